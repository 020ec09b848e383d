/*
 * Shows the user's contacts as a list grouped by letter. A tap on a contact either forwards the
 * message passed in the "nim_message" extra, or sends a share attachment built from other intent
 * extras plus optional text, then closes the screen. Setup is posted to a handler. It creates the
 * adapter, binds the views and letter index, registers the change observers and starts the first
 * load. Friend, blacklist, user-info and login-sync events all call reload(), which
 * ReloadFrequencyControl throttles so that at most one load runs at a time.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.netease.nim.uikit.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录界面
 */
public class NimSelectFriendActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares it; it defers setup and schedules the 50
     * ms follow-up reloads.
     */
    protected static Handler mH = new Handler();
    private Intent mIntent;
    /**
     * When null, a tap sends a share attachment instead of forwarding.
     */
    private IMMessage imMessage;
    /**
     * Filled only inside setAttachment, so it must run before onItemClick reads this field.
     */
    private String moreMsg;
    Context mContext;
    View loadingFrame;
    ListView listView;
    TextView countText;

    ContactDataAdapter adapter;

    /**
     * Shared by reload and onReloadCompleted to merge requests that arrive while a load is
     * running.
     */
    ReloadFrequencyControl reloadControl = new ReloadFrequencyControl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_select_user_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Removes the user-info and friend-data observers that buildLayoutTree added.
        registerObserver(false);
        super.onDestroy();
    }

    private void initView() {
        mContext = this;
        mIntent = getIntent();
        imMessage = (IMMessage) mIntent.getSerializableExtra("nim_message");
        initToolBar(getResources().getString(R.string.activity_contact_title));
        buildLayoutTree();
    }

    private void buildLayoutTree() {
        // The order inside matters: findViews needs the adapter for setAdapter, buildLitterIdx
        // needs both adapter and listView, and the load callbacks use loadingFrame and countText.
        mH.post(new Runnable() {
            @Override
            public void run() {
                initAdapter();
                findViews();

                buildLitterIdx();
                registerObserver(true);
                reload(false);
            }
        });
    }

    protected void initAdapter() {
        final Context context = mContext;
        final ContactDataProvider data_provider = new ContactDataProvider("", 1);
        adapter = new ContactDataAdapter(context, new ContactsGroupStrategy(), data_provider) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {
                List<AbsContactItem> items = new ArrayList<>();

                return items;
            }

            @Override
            protected void onPreReady() {
                loadingFrame.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostLoad(boolean empty, String error, boolean resultLoadAll) {
                loadingFrame.setVisibility(View.GONE);
                int count = NimUIKit.getContactProvider().getMyFriendsCount();
                countText.setText("共有好友" + count + "名");
                onReloadCompleted();
            }
        };
        // Type 1 is the same value onItemClick checks before sending a share to a contact row.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
    }

    protected void findViews() {
        final Context context = mContext;
        loadingFrame = findViewById(R.id.contact_loading_frame);
        //footerView
        View footerView = View.inflate(context, R.layout.sticky_header_count_footer_view, null);
        // Footer rows come after the adapter rows, so the click positions of contacts are
        // unchanged.
        footerView.setClickable(false);
        countText = (TextView) footerView.findViewById(R.id.contact_friend_count);
        listView = (ListView) findViewById(R.id.contact_lv_group);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // One listener instance handles both plain and long clicks.
        final ContactItemClickListener l = new ContactItemClickListener();
        listView.setOnItemClickListener(l);
        listView.setOnItemLongClickListener(l);
    }


    protected void buildLitterIdx() {
        final LetterIndexView letterIdx = (LetterIndexView) findViewById(R.id.contact_liv_index);
        letterIdx.setNormalColor(getResources().getColor(R.color.gray));
        final ImageView index_fixed = (ImageView) findViewById(R.id.contact_iv_index_fixed);
        final TextView index_float = (TextView) findViewById(R.id.contact_tv_index_float);
        adapter.createLivIndex(listView, letterIdx, index_float, index_fixed).show();
    }

    ///消息转发成功提示
    private void showMyToast() {
        Toast.makeText(mContext, R.string.x_forward_success, Toast.LENGTH_SHORT).show();
        // The toast is shown before finish, so it stays visible after the picker closes.
        finish();
    }

    private void showSuccess(String sessionId) {
        // Opens the one-to-one chat with the recipient, then closes the picker.
        ZQNimSessionHelper.startP2PSession(mContext, sessionId, true);
        finish();
    }

    /**
     * Copies share details from the intent extras; a missing extra gives null for that field. As a
     * side effect it also loads moreMsg.
     */
    public void setAttachment(ShareCustomAttachment attachment) {
        attachment.setName(mIntent.getStringExtra("name"));
        attachment.setBookCoverUrl(mIntent.getStringExtra("book_cover"));
        attachment.setBookId(mIntent.getStringExtra("book_id"));
        attachment.setBookType(mIntent.getStringExtra("book_type"));
        attachment.setNote(mIntent.getStringExtra("accessoryMsg"));
        attachment.setContentMsg(mIntent.getStringExtra("contentMsg"));
        attachment.setChapterId(mIntent.getStringExtra("note_chapter_id"));
        attachment.setPosition(mIntent.getStringExtra("note_position"));
        moreMsg = mIntent.getStringExtra("moreMessage");
    }

    @Override
    public void setPresenter() {

    }

    protected void reload(boolean fetchServer) {
        // While a load is running, the request is only recorded and nothing loads now.
        if (!reloadControl.canDoReload(fetchServer)) {
            return;
        }

        if (adapter == null) {
            initAdapter();
        }
        // When load returns false, completion is signalled here so the controller is reset and a
        // queued reload can still run.
        if (!adapter.load(fetchServer)) {
            onReloadCompleted();
        }
    }

    protected void onReloadCompleted() {
        // Example: a load is running and a friend change calls reload(true). canDoReload marks
        // needReload and sets reloadParam to true. When this load completes, reload(true) runs 50
        // ms later.
        if (reloadControl.continueDoReloadWhenCompleted()) {
            mH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag must be read before resetStatus clears it.
                    boolean isInvokedAsFetchServer = reloadControl.getReloadParam();
                    reloadControl.resetStatus();
                    reload(isInvokedAsFetchServer);
                }
            }, 50);
        } else {
            reloadControl.resetStatus();
        }
    }

    /**
     * isReloading is true from an accepted reload until its completion. needReload records that at
     * least one request arrived meanwhile. Many queued requests collapse into a single follow-up.
     */
    class ReloadFrequencyControl {

        boolean isReloading = false,
                needReload = false,
                reloadParam = false;

        boolean canDoReload(boolean reloadParam) {
            if (isReloading) {
                needReload = true;
                // Only ever raised here, so one queued request for a server fetch is not undone by
                // a later request without one.
                if (reloadParam)
                    this.reloadParam = true;
                return false;
            }

            isReloading = true;
            return true;
        }

        boolean continueDoReloadWhenCompleted() {
            return needReload;
        }

        void resetStatus() {
            isReloading = false;
            needReload = false;
            reloadParam = false;
        }

        boolean getReloadParam() {
            return reloadParam;
        }
    }

    protected void registerObserver(boolean enable) {
        // Called with true from buildLayoutTree and with false from onDestroy.
        if (enable) {
            UserInfoHelper.registerObserver(userInfoObserver);
        } else {
            UserInfoHelper.unregisterObserver(userInfoObserver);
        }

        // The friend cache takes the flag itself, both to add and to remove the observer.
        FriendDataCache.getInstance().registerFriendDataChangedObserver(
                friendDataChangedObserver, enable);

        // The login-sync observer is only added, on enable.
        if (enable) {
            LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(
                    loginSyncCompletedObserver);
        }
    }

    /**
     * Every friend or blacklist change reloads with the fetch flag true and no check that the
     * account is a friend.
     */
    FriendDataCache.FriendDataChangedObserver friendDataChangedObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onAddedOrUpdatedFriends", true);
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onDeletedFriends", true);
        }

        @Override
        public void onAddUserToBlackList(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onAddUserToBlackList", true);
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onRemoveUserFromBlackList", true);
        }
    };

    protected UserInfoObservable.UserInfoObserver userInfoObserver = new UserInfoObservable.UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            // Passing false makes the reload depend on at least one changed account being a
            // friend.
            reloadWhenDataChanged(accounts, "onUserInfoChanged", true, false);
        }
    };

    protected Observer<Void> loginSyncCompletedObserver = new Observer<Void>() {
        @Override
        public void onEvent(Void v) {
            // Waits 50 ms after the sync completes before loading.
            mH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reload(false);
                }
            }, 50);
        }
    };

    private void reloadWhenDataChanged(List<String> accounts, String log, boolean isInvokedAsFetchServer) {
        reloadWhenDataChanged(accounts, log, isInvokedAsFetchServer, true);
    }

    /**
     * Example: with accounts ["a","b"] and containMyFriendAccount false, the loop reloads if
     * either "a" or "b" is a friend; if neither is, it returns without loading.
     */
    private void reloadWhenDataChanged(List<String> accounts, String log, boolean isInvokedAsFetchServer, boolean containMyFriendAccount) {
        // only a non-empty change list can trigger a reload
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        boolean needReload = false;
        if (containMyFriendAccount) {
            needReload = true;
        } else {
            for (String account : accounts) {
                if (FriendDataCache.getInstance().isMyFriend(account)) {
                    needReload = true;
                    break;
                }
            }
        }

        if (!needReload) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("ContactFragment received data changed as [" + log + "] : ");
        if (accounts != null && !accounts.isEmpty()) {
            for (String account : accounts) {
                sb.append(account);
                sb.append(" ");
            }
            sb.append(", changed size=" + accounts.size());
        }

        reload(isInvokedAsFetchServer);
    }

    protected static final class ContactsGroupStrategy extends ContactGroupStrategy {

        public ContactsGroupStrategy() {
            add("?", -1, "");
            addABC(0);
        }
    }

    protected final class ContactItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns when the adapter has no item at the tapped position.
            final AbsContactItem item = (AbsContactItem) adapter.getItem(position);
            if (item == null) {
                return;
            }
            // The attachment is built on every tap, even when the tap forwards instead. This also
            // fills moreMsg.
            ShareCustomAttachment a = new ShareCustomAttachment();
            setAttachment(a);
            // Forwarding takes priority whenever a message came in the intent, whatever the row's
            // item type.
            if (imMessage != null && item instanceof ContactItem) {
                final IMMessage imMessage1 = MessageBuilder.createForwardMessage(imMessage, ((ContactItem) item).getContact().getContactId(), SessionTypeEnum.P2P);
                NIMClient.getService(MsgService.class).sendMessage(imMessage1, false);
                showMyToast();
            } else if (item.getItemType() == 1) {
                if (!(item instanceof ContactItem)) {
                    return;
                }

                // Without a contact event listener in NimUIKit, nothing is sent and the picker
                // stays open.
                if (NimUIKit.getContactEventListener() != null) {
                    String id1;
                    final ContactItem c = (ContactItem) item;
                    id1 = c.getContact().getContactId();
                    final IMMessage imMessage1 = MessageBuilder.createCustomMessage(c.getContact().getContactId(), SessionTypeEnum.P2P, a);
                    NIMClient.getService(MsgService.class).sendMessage(imMessage1, false);
                    // The extra text goes out as a separate message after the attachment, and only
                    // when non-empty.
                    if (moreMsg != null && !moreMsg.isEmpty()) {
                        final IMMessage imMessage2 = MessageBuilder.createTextMessage(c.getContact().getContactId(), SessionTypeEnum.P2P, moreMsg);
                        NIMClient.getService(MsgService.class).sendMessage(imMessage2, false);
                    }
                    showSuccess(id1);
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    }
}
