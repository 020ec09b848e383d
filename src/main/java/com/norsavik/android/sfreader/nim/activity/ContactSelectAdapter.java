/*
 * Lists one org level as rows: the child orgs of the current org first, then the users loaded for
 * it, each user row showing a check state. userCheckMap holds checked users by account id and
 * survives user-list swaps, so checks persist while navigating orgs; only setNimOrgList clears it.
 * Every check change, from a row tap, addUser or removeUser, updates the map first and then
 * reports to the listener with the map, which may undo it. Check toggles redraw through
 * refreshView's adapter, while the list setters notify this adapter.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.netease.nim.uikit.ImageLoaderKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RefreshRecyclerView refreshView;

    /**
     * Every org from the department list; branchOrgList is the subset whose parent is the current
     * org.
     */
    private List<NimOrgInfo> nimOrgList;
    private List<NimUserInfo> nimUserList;
    private List<NimOrgInfo> branchOrgList;

    /**
     * Accounts drawn with a disabled checkbox and no click handler, so they cannot be toggled.
     */
    private List<String> alreadySelectList;
    private Map<String, NimUserInfo> userCheckMap;

    public ContactSelectAdapter(Context context, RefreshRecyclerView refreshView) {
        this.context = context;
        this.refreshView = refreshView;
        nimOrgList = new ArrayList<>();
        nimUserList = new ArrayList<>();
        branchOrgList = new ArrayList<>();
        alreadySelectList = new ArrayList<>();
        userCheckMap = new HashMap<>();
    }

    public interface OnNimContractSelectListener {
        void onOrgClickListener(NimOrgInfo nimOrgInfo);

        /**
         * Receives the live check map, so the receiver can revert the change being reported.
         */
        void onUserSelectListener(Map<String, NimUserInfo> checkUserList, NimUserInfo checkUser, boolean isCheck);
    }

    private OnNimContractSelectListener listener;

    public void setAlreadySelectList(List<String> alreadySelectList) {
        this.alreadySelectList.clear();
        this.alreadySelectList.addAll(alreadySelectList);
        notifyDataSetChanged();
    }

    public void setNimOrgList(List<NimOrgInfo> nimOrgList) {
        userCheckMap.clear();
        this.nimOrgList.clear();
        this.nimOrgList.addAll(nimOrgList);
        notifyDataSetChanged();
    }

    /**
     * Id 0 is replaced by 1010 as the parent to match, so the root level lists orgs whose parent
     * id is 1010; any other id matches itself.
     */
    public void setNimOrgId(int orgId) {
        branchOrgList.clear();
        for (int i = 0; i < this.nimOrgList.size(); i++) {
            if (this.nimOrgList.get(i).getParentId() == (orgId == 0 ? 1010 : orgId)) {
                branchOrgList.add(this.nimOrgList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void setNimUserList(List<NimUserInfo> nimUserList) {
        this.nimUserList.clear();
        this.nimUserList.addAll(nimUserList);
        notifyDataSetChanged();
    }

    /**
     * Appends a later page without touching the checks.
     */
    public void addNimUserList(List<NimUserInfo> addNimUserListinfos) {
        nimUserList.addAll(addNimUserListinfos);
        notifyDataSetChanged();
    }

    /**
     * Ignores null and accounts already checked, so the listener hears at most once for each newly
     * checked account.
     */
    public void addUser(NimUserInfo user) {
        if (user == null){
            return;
        }
        if (!userCheckMap.containsKey(user.getAccId())) {
            userCheckMap.put(user.getAccId(), user);
            refreshView.getRefreshRecycleAdapter().notifyDataSetChanged();
            if (listener != null) {
                listener.onUserSelectListener(userCheckMap, user, true);
            }
        }
    }

    /**
     * An unknown account id does nothing; the listener hears only about a real removal.
     */
    public void removeUser(String accId) {
        NimUserInfo user = userCheckMap.remove(accId);
        if (user != null) {
            refreshView.getRefreshRecycleAdapter().notifyDataSetChanged();
            if (listener != null) {
                listener.onUserSelectListener(userCheckMap, user, false);
            }
        }
    }

    public void setListener(OnNimContractSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_user_list_org, parent, false);
            return new OrgViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_user_list_person_select, parent, false);
            return new UserViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions below branchOrgList.size() are org rows, and user rows subtract that size; for
        // example, with 2 orgs, position 3 binds user 1.
        if (holder instanceof OrgViewHolder) {
            final NimOrgInfo nimOrgInfo = branchOrgList.get(position);
            OrgViewHolder orgViewHolder = (OrgViewHolder) holder;
            orgViewHolder.orgTv.setText(nimOrgInfo.getName());
            orgViewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOrgClickListener(nimOrgInfo);
                }
            });
            // Only the last org row hides its divider and shows lastView.
            if (position == branchOrgList.size() - 1) {
                orgViewHolder.dividerView.setVisibility(View.GONE);
                orgViewHolder.lastView.setVisibility(View.VISIBLE);
            } else {
                orgViewHolder.dividerView.setVisibility(View.VISIBLE);
                orgViewHolder.lastView.setVisibility(View.GONE);
            }
        } else {
            final NimUserInfo nimUserInfo = nimUserList.get(position - branchOrgList.size());
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            ImageLoaderKit.loadAvatar(userViewHolder.userIcon, nimUserInfo.getUserHead(),
                    R.mipmap.ic_default_male_avatar);
            userViewHolder.userName.setText(nimUserInfo.getUserName());
            boolean isAlreadySelect = alreadySelectList.contains(nimUserInfo.getAccId());
            boolean isUserSelect = userCheckMap.containsKey(nimUserInfo.getAccId());

            // Already-selected accounts take precedence over the check map and get no click
            // handler. Other rows toggle the map, redraw the position captured at bind time, then
            // notify the listener.
            if (isAlreadySelect) {
                userViewHolder.userCheckIv.setImageResource(R.mipmap.ic_checkbox_normal_disable);
                userViewHolder.itemView.setOnClickListener(null);
            } else if (isUserSelect) {
                userViewHolder.userCheckIv.setImageResource(R.mipmap.ic_checkbox_checked);
                userViewHolder.itemView.setOnClickListener(v -> {
                    userCheckMap.remove(nimUserInfo.getAccId());
                    refreshView.getRefreshRecycleAdapter().notifyItemChanged(position);
                    if (listener != null) {
                        listener.onUserSelectListener(userCheckMap, nimUserInfo, false);
                    }
                });
            } else {
                userViewHolder.userCheckIv.setImageResource(R.mipmap.ic_checkbox_normal);
                userViewHolder.itemView.setOnClickListener(v -> {
                    userCheckMap.put(nimUserInfo.getAccId(), nimUserInfo);
                    refreshView.getRefreshRecycleAdapter().notifyItemChanged(position);
                    if (listener != null) {
                        listener.onUserSelectListener(userCheckMap, nimUserInfo, true);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for org rows and 1 for user rows; onCreateViewHolder treats any non-zero type
        // as a user row.
        if (position < branchOrgList.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return branchOrgList.size() + nimUserList.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView userIcon;
        TextView userName;
        ImageView userCheckIv;

        public UserViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.item_user_icon);
            userName = itemView.findViewById(R.id.item_user_name);
            userCheckIv = itemView.findViewById(R.id.item_user_check);
        }
    }

    class OrgViewHolder extends RecyclerView.ViewHolder {
        TextView orgTv;
        View dividerView;
        View lastView;

        public OrgViewHolder(View itemView) {
            super(itemView);
            orgTv = itemView.findViewById(R.id.item_org_text);
            dividerView = itemView.findViewById(R.id.item_org_divider);
            lastView = itemView.findViewById(R.id.item_org_last);
        }
    }
}
