/*
 * Activity that lists the user's teams and handles a tap in one of three ways: forwarding a
 * message passed in the intent, sending a book-share card built from intent extras, or opening the
 * team's chat. onCreate reads the intent to pick the mode, builds a ContactDataAdapter with a
 * single-group strategy, loads it, and registers a team-data observer that reloads the list on any
 * team update or removal; onDestroy unregisters that observer. The activity also stores itself in
 * the static ZQNimOptionPopWindow.mContext, and the success paths use that context to open the
 * session or show the toast before finishing.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.activity.TActionBarActivity;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * 群分享--选择群列表
 */
public class ZQNimTeamListActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Item-type mask passed to ContactDataProvider and used to choose which team type is counted;
     * it defaults to 131074 when the intent has no such extra.
     */
    private int itemType;
    /**
     * Optional extra text, assigned by setAttachment and sent as a second message after the share
     * card.
     */
    private String moreMsg;

    // view
    private ListView lvContacts;
    private ContactDataAdapter adapter;
    private Intent mIntent;

    /**
     * Set in onCreate when a non-empty book_id extra is present; it hides the add-team button and
     * selects the share branch in onItemClick.
     */
    private boolean isShare = false;

    /**
     * @param context
     * @param itemTypes 定制显示分组、联系人列表
     */
    public static final void start(Context context, int itemTypes) {
        Intent intent = new Intent();
        intent.setClass(context, ZQNimTeamListActivity.class);
        intent.putExtra("EXTRA_DATA_ITEM_TYPES", itemTypes);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Nim_Group_In, UserAction.TimeStamp + System.currentTimeMillis());
        // Stored early so that showSuccess and showMyToast can use it; onDestroy clears it only if
        // it still points at this activity.
        ZQNimOptionPopWindow.mContext = this;
        mIntent = getIntent();
        String book_id = mIntent.getStringExtra("book_id");
        if (book_id != null && !book_id.isEmpty()) {
            isShare = true;
        }
        // A forwarded message takes priority over sharing in onItemClick, even when book_id is
        // also present.
        imMessage = (IMMessage) mIntent.getSerializableExtra("nim_message");

        itemType = getIntent().getIntExtra("EXTRA_DATA_ITEM_TYPES", 131074);
        setContentView(R.layout.zq_activity_nim_team_list);

        initToolBar(getString(R.string.nim_activity_team_list_title));
        addTeam = findViewById(R.id.iv_add_team);
        addTeam.setVisibility(isShare ? View.GONE : View.VISIBLE);
        addTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker result comes back under request code CREATE_TEAM.
                ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(null, 500);
                NimUIKit.startContactSelect(ZQNimTeamListActivity.this, option, CREATE_TEAM);
            }
        });
        lvContacts = findViewById(R.id.contact_list_view);
        findViewById(R.id.tvLetterBar).setVisibility(View.GONE);
        final ContactGroupStrategy groupStrategy = new GroupStrategy();
        ContactDataProvider provider = new ContactDataProvider("", itemType);
        adapter = new ContactDataAdapter(this, groupStrategy, provider) {
            @Override
            protected void onPreReady() {

            }

            @Override
            protected void onPostLoad(boolean firstLoad, String constraint, boolean recentReturnEmpty) {

            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }
        };

        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(2, ContactHolder.class);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // 若群数量为0，给出提示
        TeamService teamService = NIMClient.getService(TeamService.class);
        // 131074 counts advanced teams and any other value counts normal teams, but the empty-list
        // toast appears only for 131074 and 131073.
        if (teamService.queryTeamCountByTypeBlock(itemType == 131074 ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal) == 0) {
            if (itemType == 131074)
                Toast.makeText(ZQNimTeamListActivity.this, R.string.nim_toast_advance_team_null, Toast.LENGTH_SHORT).show();
            else if (itemType == 131073)
                Toast.makeText(ZQNimTeamListActivity.this, R.string.nim_toast_normal_team_null, Toast.LENGTH_SHORT).show();
        }
        // The observer is registered after the first load, and each later team update or removal
        // reloads the whole list.
        adapter.load(true);
        registerTeamUpdateObserver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Nim_Group_Out, UserAction.TimeStamp + System.currentTimeMillis());
        registerTeamUpdateObserver(false);
        if (ZQNimOptionPopWindow.mContext == this) {
            ZQNimOptionPopWindow.mContext = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows of item type 2 react to a tap; label rows and other types are ignored.
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        if (item.getItemType() == 2) {
            if (imMessage != null) {
                IMMessage forwardMessage = MessageBuilder.createForwardMessage(imMessage, ((ContactItem) item).getContact().getContactId(), SessionTypeEnum.Team);
                NIMClient.getService(MsgService.class).sendMessage(forwardMessage, false);
                showMyToast();
            } else if (isShare) {
                ShareCustomAttachment shareMsg = new ShareCustomAttachment();
                // Must run before the moreMsg check below, because setAttachment is what assigns
                // moreMsg from the intent.
                setAttachment(shareMsg);
                ContactItem contactItem = (ContactItem) item;
                String tID = contactItem.getContact().getContactId();
                IMMessage imMessage = MessageBuilder.createCustomMessage(
                        ((ContactItem) item).getContact().getContactId(), SessionTypeEnum.Team, shareMsg);
                // The card and the optional text go to the same team as separate messages, card
                // first.
                NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
                if (moreMsg != null && !moreMsg.isEmpty()) {
                    IMMessage textMessage = MessageBuilder.createTextMessage(contactItem.getContact().getContactId(), SessionTypeEnum.Team, moreMsg);
                    NIMClient.getService(MsgService.class).sendMessage(textMessage, false);
                }
                showSuccess(tID);
            } else {
                ZQNimSessionHelper.startTeamSession(ZQNimTeamListActivity.this, ((ContactItem) item).getContact().getContactId());
            }
        }
    }

    /**
     * Starts the chat from the context held in ZQNimOptionPopWindow.mContext, which onCreate set
     * to this activity, and passes true through to ZQNimSessionHelper before closing the picker.
     */
    private void showSuccess(String tId) {
        ZQNimSessionHelper.startTeamSession(ZQNimOptionPopWindow.mContext, tId, true);
        finish();
    }

    private void showMyToast() {
        // Uses the same static context for the toast, then closes the picker after forwarding.
        Toast.makeText(ZQNimOptionPopWindow.mContext, R.string.nim_msg_forward_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Copies the book, note and chapter extras into the card, passing null for any extra that is
     * absent. As a side effect it also reads moreMessage into moreMsg.
     */
    public void setAttachment(ShareCustomAttachment attachment) {
        //navagation
        attachment.setName(mIntent.getStringExtra("name"));
        attachment.setBookCoverUrl(mIntent.getStringExtra("book_cover"));
        attachment.setBookType(mIntent.getStringExtra("book_type"));
        attachment.setBookId(mIntent.getStringExtra("book_id"));
        attachment.setNote(mIntent.getStringExtra("accessoryMsg"));
        //book
        attachment.setContentMsg(mIntent.getStringExtra("contentMsg"));
        attachment.setChapterId(mIntent.getStringExtra("note_chapter_id"));
        attachment.setPosition(mIntent.getStringExtra("note_position"));

        moreMsg = mIntent.getStringExtra("moreMessage");
    }


    /**
     * Request code for the contact picker that creates a team.
     */
    private static final int CREATE_TEAM = 200;
    private ImageView addTeam;
    private IMMessage imMessage;

    /**
     * Called with true in onCreate and false in onDestroy, always with the same observer instance.
     */
    private void registerTeamUpdateObserver(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataChangedObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataChangedObserver);
        }
    }


    /**
     * 数据更新观察者
     */
    TeamDataCache.TeamDataChangedObserver teamDataChangedObserver = new TeamDataCache.TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            // The changed teams are ignored; the adapter reloads everything.
            adapter.load(true);
        }

        @Override
        public void onRemoveTeam(Team team) {
            adapter.load(true);
        }
    };

    /**
     * ***************************** 分组 **********************************
     */

    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
            add("?", 0, "");
        }

        @Override
        public String belongs(AbsContactItem item) {
            String group = null;
            switch (item.getItemType()) {
                case 2:
                    group = "?";
                    break;
            }
            return group;
        }
    }

}
