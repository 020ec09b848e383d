/*
 * Lets the user pick contacts by walking an organisation tree, then either adds them to an
 * existing team or creates a new advanced team with them. onCreate must run initView,
 * parseIntentData and initContactSelectArea in that order: parsing writes into the list adapter
 * that initView creates, and the selection area reads the parsed option. The presenter sends the
 * department list and paged user lists back through displayList and onUserListDepartmentData,
 * while orgId and the hierarchy bar track which org is shown. Checked users live in the list
 * adapter's map and are mirrored in the avatar strip, whose contents the select button submits to
 * onSelected.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.contracts.NimGroupContract;
import com.norsavik.android.sfreader.nim.presenters.NimGroupPresenter;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.nim.search.NimSearchView;
import com.norsavik.android.sfreader.ui.widgets.HierarchyTextView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.contact_selector.adapter.ContactSelectAvatarAdapter;
import com.netease.nim.uikit.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list adapter's selection listener, the presenter's view and the refresh view's
 * listener, so all three report back into this activity.
 */
public class ContactSelectActivity extends BaseActivity<NimGroupPresenter>
        implements View.OnClickListener, ContactSelectAdapter.OnNimContractSelectListener, NimGroupContract.View,
        RefreshRecyclerView.RefreshListener {

    public enum ContactSelectType {
        BUDDY, // 从好友中选择
        TEAM_MEMBER,// 从群成员中选择
        TEAM // 从群中选择
    }

    /**
     * Serializable so it can travel as the EXTRA_DATA intent extra; parseIntentData fills in
     * either tip that is left empty.
     */
    public static class Option implements Serializable {
        public ContactSelectType type = ContactSelectType.BUDDY;// 选择联系人的来源过滤项，可选自好友、群成员、自己加入的群
        /**
         * A non-null teamId makes onSelected add the chosen accounts to that team; null makes it
         * create a new team from them.
         */
        public String teamId = null; // 当类型为群成员时，该值为群ID
        public String title = "联系人选择器";
        /**
         * When false, the bottom panel with the select button is hidden, arrangeSelected does
         * nothing and onActivityResult ignores returned users.
         */
        public boolean multi = true;
        /**
         * Compared with the strip's item count when a user is unchecked, and with the submitted
         * list size in checkMinMaxSelection.
         */
        public int minSelectNum = 1;
        public String minSelectedTip = null;
        public int maxSelectNum = 2000;
        public String maxSelectedTip = null;
        public boolean showContactSelectArea = true;// if show contact selected area
        // accounts that are already selected and cannot be toggled
        public ArrayList<String> alreadySelectedAccounts = null;
        public ContactItemFilter itemFilter = null;
        public ContactItemFilter itemDisableFilter = null;
        /**
         * When true, the select button stays enabled whatever the strip holds.
         */
        public boolean allowSelectEmpty = false;
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; the option goes under
     * EXTRA_DATA, which parseIntentData reads back.
     */
    public static void startActivityForResult(Context context, Option option, int requestCode) {
        Intent intent = new Intent();
        {
            intent.putExtra("EXTRA_DATA", option);
            intent.putExtra("EXTRA_DATA_ITEM_TYPES", 3);
            intent.setClass(context, ContactSelectActivity.class);
        }

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private RefreshRecyclerView refreshView;
    private NimSearchView nimSearchView;

    private RelativeLayout bottomPanel;
    private FrameLayout scrollViewSelected;
    private RecyclerView imageSelectedGridView;
    // if multi select, will show the select bar
    private Button btnSelect;

    private Option option;
    /**
     * Org currently listed, 0 being the root. onLoadMore pages this id, so every navigation path
     * goes through loadOrgUserData to keep it current.
     */
    private int orgId = 0;
    private HierarchyTextView hierarchyTv;

    private HashSet<String> selects = new HashSet<String>();

    private ContactSelectAdapter selectAdapter;
    private ContactSelectAvatarAdapter contactSelectedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_contact_selector);
        initView();
        parseIntentData();
        initContactSelectArea();
    }

    /**
     * When the hierarchy bar reports it can go back, the activity closes normally. Otherwise the
     * deepest floor is dropped and the org id stored in the new last floor's bundle is reloaded.
     * The keyboard is hidden in both cases.
     */
    @Override
    public void onBackPressed() {
        if (hierarchyTv.canBack()) {
            super.onBackPressed();
        } else {
            hierarchyTv.removeLastFloor();
            Bundle bundle = hierarchyTv.getLastFloor().getBundle();
            loadOrgUserData(bundle.getInt("org_id"));
        }
        showKeyboard(false);
    }

    /**
     * With no focused view there is nothing to attach the keyboard to, so showing falls back to a
     * forced toggle and hiding is skipped.
     */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * An empty tip is replaced by text built from its limit; for example, maxSelectNum 2000 gives
     * a tip naming 2000 people. EXTRA_DATA must be present, or option is null and the first field
     * access throws.
     */
    private void parseIntentData() {
        option = (Option) getIntent().getSerializableExtra("EXTRA_DATA");
        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }

        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }

        if (option.alreadySelectedAccounts != null) {
            selectAdapter.setAlreadySelectList(option.alreadySelectedAccounts);
        }

        initToolBar(option.title);
    }

    /**
     * Wires the list adapter, loading footer and swipe refresh. It then seeds the hierarchy bar
     * with a root floor for id 0 and starts a swipe refresh once the view exists.
     */
    private void initView() {
        nimSearchView = findViewById(R.id.nimSearchView);
        nimSearchView.setContactSelect(true);
        refreshView = findViewById(R.id.refreshView);
        selectAdapter = new ContactSelectAdapter(this, refreshView);
        selectAdapter.setListener(this);
        refreshView.setRefreshListener(this);
        refreshView.setViewHolder(
                LayoutInflater.from(this).inflate(R.layout.layout_loading_circle, refreshView, false));
        refreshView.enableSwipeRefresh(true);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        refreshView.setAdapter(selectAdapter);
        hierarchyTv = findViewById(R.id.layout_hierarchy);
        hierarchyTv.addLastFloor(new HierarchyTextView.Floor(getResources().getString(R.string.nim_contract), 0));
        // Tapping a floor reloads the org whose id is stored in that floor's bundle.
        hierarchyTv.setOnFloorClickListener(new HierarchyTextView.OnFloorClickListener() {
            @Override
            public void onFloorClick(int index, HierarchyTextView.Floor floor) {
                Bundle bundle = floor.getBundle();
                int id = bundle.getInt("org_id");
                loadOrgUserData(id);
            }
        });
        refreshView.startSwipeAfterViewCreate();
    }

    /**
     * Fetches the whole department list and then disables swipe refresh, so pull-to-refresh is
     * available only once; later reloads go through loadOrgUserData.
     */
    @Override
    public void onSwipeRefresh() {
        presenter.getDepartmentalList();
        refreshView.enableSwipeRefresh(false);
    }

    /**
     * Pages the org held in the orgId field, which loadOrgUserData keeps in step with the shown org.
     */
    @Override
    public void onLoadMore() {
        presenter.loadUserListDepartmentMore(orgId);
    }


    /**
     * Without allowSelectEmpty the button starts disabled until arrangeSelected enables it. In
     * multi mode the panel shows and showContactSelectArea decides whether the strip and button
     * appear; in single mode the whole panel is hidden.
     */
    private void initContactSelectArea() {
        btnSelect = findViewById(R.id.select_btn);
        if (!option.allowSelectEmpty) {
            btnSelect.setEnabled(false);
        } else {
            btnSelect.setEnabled(true);
        }
        btnSelect.setOnClickListener(this);
        bottomPanel = findViewById(R.id.select_bottom_panel);
        scrollViewSelected = findViewById(R.id.selected_layout);
        if (option.multi) {
            bottomPanel.setVisibility(View.VISIBLE);
            if (option.showContactSelectArea) {
                scrollViewSelected.setVisibility(View.VISIBLE);
                btnSelect.setVisibility(View.VISIBLE);
            } else {
                scrollViewSelected.setVisibility(View.GONE);
                btnSelect.setVisibility(View.GONE);
            }
            btnSelect.setText(getOKBtnText(0));
        } else {
            bottomPanel.setVisibility(View.GONE);
        }

        contactSelectedAdapter = new ContactSelectAvatarAdapter(this);
        imageSelectedGridView = findViewById(R.id.selected_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageSelectedGridView.setLayoutManager(layoutManager);
        imageSelectedGridView.setAdapter(contactSelectedAdapter);

        // Tapping an avatar unchecks that user in the list. removeUser calls back
        // onUserSelectListener, which drops the avatar only while above minSelectNum, and
        // arrangeSelected then refreshes the button.
        contactSelectedAdapter.setOnItemClickListener(position -> {
            try {
                if (contactSelectedAdapter.getItem(position) == null) {
                    return;
                }
                selectAdapter.removeUser(contactSelectedAdapter.getItem(position).getAccId());
                arrangeSelected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Single mode has no button, so nothing happens there. Without allowSelectEmpty the button is
     * enabled only when the strip holds more than one item: 1 item leaves it disabled and 2 enable
     * it.
     */
    private void arrangeSelected() {
        if (option.multi) {
            int selectNum = contactSelectedAdapter.getItemCount();
            if (!option.allowSelectEmpty) {
                btnSelect.setEnabled(selectNum <= 1 ? false : true);
            } else {
                btnSelect.setEnabled(true);
            }

            btnSelect.setText(getOKBtnText(selectNum));

            contactSelectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one less than the strip count, never below zero: 0 and 1 both give (0), and 3 gives
     * (2).
     */
    private String getOKBtnText(int num) {
        String ok = getString(R.string.ok);
        num = num < 1 ? 0 : num - 1;
        return ok + " (" + num + ")";
    }


    /**
     * Drills into a child org by reloading it and pushing a floor that carries its id, so back
     * presses and floor taps can return to it.
     */
    @Override
    public void onOrgClickListener(NimOrgInfo nimOrgInfo) {
        orgId = nimOrgInfo.getId();
        loadOrgUserData(orgId);
        hierarchyTv.addLastFloor(new HierarchyTextView.Floor(nimOrgInfo.getName(), orgId));
    }

    /**
     * The adapter has already updated its check map before calling. This decides whether the
     * avatar strip follows. Adding is allowed while the strip holds at most maxSelectNum items.
     * Removing is allowed only while it holds more than minSelectNum; otherwise the matching tip
     * is shown and the check is undone, so the list shows what the strip submits.
     */
    @Override
    public void onUserSelectListener(Map<String, NimUserInfo> userCheckMap, NimUserInfo nimUserInfo, boolean selected) {
        if (selected) {
            if (contactSelectedAdapter.getItemCount() <= option.maxSelectNum) {
                contactSelectedAdapter.addContact(nimUserInfo);
            } else {
                userCheckMap.remove(nimUserInfo.getAccId());
                Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (contactSelectedAdapter.getItemCount() > option.minSelectNum) {
                contactSelectedAdapter.removeContact(nimUserInfo);
            } else {
                userCheckMap.put(nimUserInfo.getAccId(), nimUserInfo);
                Toast.makeText(this, option.minSelectedTip, Toast.LENGTH_SHORT).show();
            }
        }
        arrangeSelected();
    }

    /**
     * Submits the account ids held by the avatar strip, in the strip's order. allowSelectEmpty
     * skips the bounds check, so an empty list can reach onSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_btn:
                List<NimUserInfo> userList = contactSelectedAdapter.getSelectedContacts();
                if (option.allowSelectEmpty) {
                    ArrayList<String> selects = new ArrayList<String>();
                    for (int i = 0; i < userList.size(); i++) {
                        selects.add(userList.get(i).getAccId());
                    }
                    onSelected(selects);
                } else {
                    if (checkMinMaxSelection(userList.size())) {
                        ArrayList<String> selects = new ArrayList<String>();
                        for (int i = 0; i < userList.size(); i++) {
                            selects.add(userList.get(i).getAccId());
                        }
                        onSelected(selects);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The minimum is checked first. With min 1 and max 2000, size 0 shows the min tip, 2001 shows
     * the max tip, and 5 passes.
     */
    private boolean checkMinMaxSelection(int size) {
        if (option.minSelectNum > size) {
            return showMaxMinSelectTip(true);
        }

        if (option.maxSelectNum < size) {
            return showMaxMinSelectTip(false);
        }

        return true;
    }

    /**
     * Always returns false, so checkMinMaxSelection can return its result directly.
     */
    private boolean showMaxMinSelectTip(boolean isMin) {
        if (isMin) {
            Toast.makeText(this, option.minSelectedTip, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * When adding to an existing team, more than 500 accounts are sent in two calls, the first 500
     * and the rest; for example, 1200 become 500 and 700. The success toast and finish follow at
     * once, without waiting for the calls' results.
     */
    public void onSelected(ArrayList<String> accounts) {
        if (option.teamId != null) {
            if (500 < accounts.size()) {
                NIMClient.getService(TeamService.class).addMembers(option.teamId, accounts.subList(0, 500));
                NIMClient.getService(TeamService.class).addMembers(option.teamId, accounts.subList(500, accounts.size()));
            } else {
                NIMClient.getService(TeamService.class).addMembers(option.teamId, accounts);
            }
            Toast.makeText(this, R.string.add_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            createAdvancedTeam(accounts);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and creates an advanced team with the fixed group
     * name and BeInviteMode set to NoAuth. Every callback path dismisses the dialog and finishes
     * the activity.
     */
    private void createAdvancedTeam(List<String> accounts) {
        final String teamName = "私人讨论群";
        DialogMaker.showProgressDialog(this, getString(R.string.empty), false);

        TeamTypeEnum teamType = TeamTypeEnum.Advanced;
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, teamName);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        NIMClient.getService(TeamService.class).createTeam(fields, teamType, "", accounts).setCallback(new RequestCallback<CreateTeamResult>() {

            @Override
            public void onSuccess(CreateTeamResult result) {
                // onCreateSuccess opens the team session before this activity finishes.
                ContactSelectActivity.this.onCreateSuccess(result);

                DialogMaker.dismissProgressDialog();
                ContactSelectActivity.this.finish();
            }

            @Override
            public void onFailed(int code) {
                // Codes 801 and 806 get their own capacity messages; any other code shows the
                // generic failure text with the code appended.
                String tip = getString(R.string.create_team_failed) + ", code=" + code;
                if (code == 801) {
                    tip = getString(R.string.over_team_member_capacity);
                } else if (code == 806) {
                    tip = getString(R.string.over_team_capacity);
                }
                Toast.makeText(ContactSelectActivity.this, tip, Toast.LENGTH_SHORT).show();
                DialogMaker.dismissProgressDialog();
                ContactSelectActivity.this.finish();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(ContactSelectActivity.this, R.string.create_team_failed, Toast.LENGTH_SHORT).show();
                DialogMaker.dismissProgressDialog();
                ContactSelectActivity.this.finish();
            }
        });
    }

    /**
     * A null result or team skips everything here, though onSuccess still finishes the activity.
     * Accounts that could not be invited go to TeamHelper in place of the success toast.
     */
    private void onCreateSuccess(CreateTeamResult result) {
        if (result == null) {
            return;
        }

        Team team = result.getTeam();
        if (team == null) {
            return;
        }

        // 邀请失败的成员
        ArrayList<String> failedInvites = result.getFailedInviteAccounts();
        if (failedInvites != null && !failedInvites.isEmpty()) {
            TeamHelper.onMemberTeamNumOverrun(failedInvites, this);
        } else {
            Toast.makeText(ZQNimUtils.getContext(), R.string.create_team_success, Toast.LENGTH_SHORT).show();
        }

        // 插入一条tip消息
        Map<String, Object> content = new HashMap<>(1);
        content.put("content", "成功创建群");
        IMMessage msg = MessageBuilder.createTipMessage(team.getId(), SessionTypeEnum.Team);
        msg.setRemoteExtension(content);
        // enableUnreadCount lets this locally saved tip count toward the team's unread total.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = true;
        msg.setConfig(config);
        msg.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);

        // Opens the team chat last, after the tip message is stored.
        ZQNimSessionHelper.startTeamSession(this, team.getId());
    }

    /**
     * Only resultCode 200 with data is handled. The returned user is checked through addUser,
     * which ignores null and duplicates and then applies the usual onUserSelectListener bounds;
     * single mode drops it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200 && data != null) {
            NimUserInfo selected = (NimUserInfo) data.getSerializableExtra("RESULT_DATA");
            if (option.multi) {
                selectAdapter.addUser(selected);
            }
        }
    }

    /**
     * A null or empty list keeps the previous orgs, while a non-empty one replaces them and clears
     * all checks. Either way the root, id 0, is loaded next.
     */
    @Override
    public void displayList(List<NimOrgInfo> nimOrgInfoList) {
        if (nimOrgInfoList != null && nimOrgInfoList.size() > 0) {
            selectAdapter.setNimOrgList(nimOrgInfoList);
        }
        loadOrgUserData(0);
    }

    /**
     * Records the id for onLoadMore, recomputes the child orgs listed above the users, then asks
     * the presenter for fresh user data.
     */
    public void loadOrgUserData(int orgId) {
        this.orgId = orgId;
        selectAdapter.setNimOrgId(orgId);
        presenter.refreshUserListDepartmentData(orgId);
    }

    /**
     * Page 1 replaces the user rows and later pages append. Both indicators are then closed, and
     * hasMore decides whether load-more stays available.
     */
    @Override
    public void onUserListDepartmentData(List<NimUserInfo> nimUserInfoList, int page, boolean hasMore) {
        if (page == 1) {
            selectAdapter.setNimUserList(nimUserInfoList);
        } else {
            selectAdapter.addNimUserList(nimUserInfoList);
        }
        refreshView.notifyLoadMoreFinish(hasMore);
        refreshView.notifySwipeFinish();
    }

    /**
     * Passing false stops load-more until the next successful load passes hasMore again.
     */
    @Override
    public void onNetworkError(Throwable throwable) {
        refreshView.notifyLoadMoreFinish(false);
        refreshView.notifySwipeFinish();
    }

    @Override
    public void setPresenter() {
        presenter = new NimGroupPresenter();
    }
}
