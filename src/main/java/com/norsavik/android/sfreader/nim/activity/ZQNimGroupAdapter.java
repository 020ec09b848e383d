/*
 * Adapter for a RecyclerView that shows one level of an organization tree: first the child
 * organizations of a chosen parent, then member users. setNimOrgList stores the full organization
 * list, setNimOrgId filters it into branchOrgList, and setNimUserList or addNimUserList supply the
 * users; each call refreshes the whole list. Positions below branchOrgList.size() are organization
 * rows (view type 0), and later positions map onto nimUserList. Clicks go to the optional
 * OnNimGroupListener.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.netease.nim.uikit.ImageLoaderKit;

import java.util.ArrayList;
import java.util.List;

public class ZQNimGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Full organization list; rows are never drawn from it directly, only through the filtered
     * branchOrgList.
     */
    private List<NimOrgInfo> nimOrgList;
    private List<NimUserInfo> nimUserList;
    /**
     * Children of the parent chosen in setNimOrgId; its size is the boundary between organization
     * rows and user rows.
     */
    private List<NimOrgInfo> branchOrgList;

    private OnNimGroupListener listener;

    public interface OnNimGroupListener {
        void onOrgClickListener(NimOrgInfo orgInfo);

        void onUserClickListener(NimUserInfo userInfo);
    }

    public ZQNimGroupAdapter(Context context) {
        this.context = context;
        nimOrgList = new ArrayList<>();
        nimUserList = new ArrayList<>();
        branchOrgList = new ArrayList<>();
    }

    /**
     * 设置公司组织关系
     *
     * @param nimOrgList
     */
    public void setNimOrgList(List<NimOrgInfo> nimOrgList) {
        this.nimOrgList.clear();
        this.nimOrgList.addAll(nimOrgList);
        notifyDataSetChanged();
    }

    /**
     * 设置下一级节点组织
     *
     * @param id 父节点id
     */
    public void setNimOrgId(int id) {
        // Filters the stored full list, so setNimOrgList must be called first, or no organization
        // rows appear. A later setNimOrgList call does not recompute this branch list.
        this.branchOrgList.clear();
        for (int i = 0; i < nimOrgList.size(); i++) {
            // An id of 0 is matched as parent 1010, so setNimOrgId(0) and setNimOrgId(1010) select
            // the same children.
            if (nimOrgList.get(i).getParentId() == (id == 0 ? 1010 : id)) {
                branchOrgList.add(nimOrgList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置公司成员
     *
     * @param nimUserList
     */
    public void setNimUserList(List<NimUserInfo> nimUserList) {
        this.nimUserList.clear();
        this.nimUserList.addAll(nimUserList);
        notifyDataSetChanged();
    }

    public void addNimUserList(List<NimUserInfo> nimUserList) {
        // Appends without clearing, so passing the same users twice shows them twice.
        this.nimUserList.addAll(nimUserList);
        notifyDataSetChanged();
    }

    public void setListener(OnNimGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int orgOrUserTag) {
        if (orgOrUserTag == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.nim_item_org_info, viewGroup, false);
            return new OrgViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.nim_item_user_info, viewGroup, false);
            return new UserViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof OrgViewHolder) {
            // Organization rows only occur at positions below branchOrgList.size(), so position
            // indexes that list directly.
            NimOrgInfo orgInfo = branchOrgList.get(position);
            OrgViewHolder orgViewHolder = (OrgViewHolder) viewHolder;
            orgViewHolder.orgTv.setText(orgInfo.getName());
            orgViewHolder.itemView.setOnClickListener(v-> {
                if (listener != null) {
                    listener.onOrgClickListener(orgInfo);
                }
            });
            // Both views are set in each branch because recycled holders keep the visibility from
            // their previous row. Only the final organization row shows lastView in place of the
            // divider.
            if (position == branchOrgList.size() - 1) {
                orgViewHolder.dividerView.setVisibility(View.GONE);
                orgViewHolder.lastView.setVisibility(View.VISIBLE);
            } else {
                orgViewHolder.dividerView.setVisibility(View.VISIBLE);
                orgViewHolder.lastView.setVisibility(View.GONE);
            }
        } else {
            // Skips past the organization rows: with 2 organizations and 3 users, position 3 maps
            // to user index 1.
            NimUserInfo userInfo = nimUserList.get(position - branchOrgList.size());
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
            ImageLoaderKit.loadAvatar(userViewHolder.userIcon, userInfo.getUserHead(), R.drawable.icon_zhongqing_default_user_image);
            String userName = userInfo.getUserName();
            try {
                // For any login state other than 1, only the first 8 characters of the name are
                // shown, after a prefix. A null name or one shorter than 8 characters makes
                // substring throw, and the catch then leaves the name as it was.
                if (UserManager.getInstance().getLoginState() != 1) {
                    userName = "游客_" + userName.substring(0, 8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userViewHolder.userName.setText(userName);
            userViewHolder.itemView.setOnClickListener(v-> {
                if (listener != null) {
                    listener.onUserClickListener(userInfo);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and onBindViewHolder, which both treat type 0 as an
        // organization row.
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

    class OrgViewHolder extends RecyclerView.ViewHolder {

        TextView orgTv;
        View dividerView, lastView;

        public OrgViewHolder(View itemView) {
            super(itemView);
            orgTv = itemView.findViewById(R.id.nim_org_tv);
            dividerView = itemView.findViewById(R.id.nim_divider_view);
            lastView = itemView.findViewById(R.id.nim_last_view);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView userIcon;
        TextView userName;

        public UserViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.nim_user_icon);
            userName = itemView.findViewById(R.id.nim_user_name);
        }
    }
}
