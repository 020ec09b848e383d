package com.norsavik.android.sfreader.ui.nim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimGlobalSearchActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.session.extension.CustomAttachment;
import com.norsavik.android.sfreader.nim.utils.ZQNimReminderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tab's first page: the recent chats, latest first, each with its last message and unread count.
 * A change of the unread total is passed on to the badges.
 */
public class NimMessageFragment extends Fragment {

    private final RecentAdapter adapter = new RecentAdapter();
    private TextView emptyView;

    public static NimMessageFragment newInstance() {
        return new NimMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nim_message_fragment, container, false);
        view.findViewById(R.id.nim_recent_search).setOnClickListener(v -> ZQNimGlobalSearchActivity.start(getActivity()));
        RecyclerView list = view.findViewById(R.id.nim_recent_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.nim_recent_empty);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        show(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
    }

    private final Observer<List<RecentContact>> recentObserver = this::show;

    private void show(List<RecentContact> recents) {
        adapter.recents = recents;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
        int unread = 0;
        for (RecentContact recent : recents) {
            unread += recent.getUnreadCount();
        }
        ZQNimReminderManager.getInstance().updateSessionUnreadNum(unread);
    }

    /** The text that stands for a message in the list. */
    static String describe(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.text) {
            return message.getContent();
        }
        if (message.getMsgType() == MsgTypeEnum.tip) {
            Object tip = message.getRemoteExtension() == null ? null : message.getRemoteExtension().get("content");
            return tip == null ? message.getContent() : tip.toString();
        }
        if (message.getAttachment() instanceof CustomAttachment) {
            return ((CustomAttachment) message.getAttachment()).getTagMsg();
        }
        if (message.getAttachment() instanceof FileAttachment) {
            return "[文件] " + ((FileAttachment) message.getAttachment()).getDisplayName();
        }
        return NIMClient.getStrings().status_bar_unsupported_message;
    }

    private static class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<RecentContact> recents = new ArrayList<>();

        @Override
        public int getItemCount() {
            return recents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nim_recent_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RecentContact recent = recents.get(position);
            View view = holder.itemView;
            ImageView avatar = view.findViewById(R.id.nim_recent_avatar);
            TextView name = view.findViewById(R.id.nim_recent_name);
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                Team team = NIMClient.getService(TeamService.class).queryTeamBlock(recent.getContactId());
                name.setText(team == null ? recent.getContactId() : team.getName());
                avatar.setImageResource(R.drawable.norsavik_card_community);
            } else {
                NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(recent.getContactId());
                name.setText(UserInfoHelper.getUserDisplayName(recent.getContactId()));
                ImageLoaderKit.loadAvatar(avatar, user == null ? null : user.getAvatar(), R.drawable.nim_avatar_default);
            }
            ((TextView) view.findViewById(R.id.nim_recent_content)).setText(describe(recent.getLastMessage()));
            ((TextView) view.findViewById(R.id.nim_recent_time)).setText(DateFormat.format("MM-dd HH:mm", recent.getTime()));
            TextView unread = view.findViewById(R.id.nim_recent_unread);
            int count = recent.getUnreadCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setOnClickListener(v -> {
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    ZQNimSessionHelper.startTeamSession(v.getContext(), recent.getContactId());
                } else {
                    ZQNimSessionHelper.startP2PSession(v.getContext(), recent.getContactId());
                }
            });
        }
    }
}
