/*
 * Hosts the four-tab main screen: a ViewPager of fragments kept in step with a bottom navigation
 * bar whose IM and user tabs carry unread-count badges. onCreate wires the pager, the bar, four
 * broadcast receivers and a login listener, then routes any push or IM notification intent;
 * onNewIntent repeats the routing for later launches, and onDestroy unregisters everything. The
 * receivers upload queued user actions and content-task times from local databases or refresh the
 * badges. onResume logs into the IM service when the login state is 1, and the presenter's update
 * check may create an update popup that then swallows back presses and touches.
 */
package com.norsavik.android.sfreader.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.DBHelper;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.bean.UserActionBean;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.sfreader.launcher.ShortcutBadger;
import com.norsavik.android.sfreader.nim.contracts.MainAppContract;
import com.norsavik.android.sfreader.nim.presenters.MainAppPresenter;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.utils.ZQNimPreferences;
import com.norsavik.android.sfreader.nim.utils.ZQNimSystemMessageUnreadManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.ui.adapter.MainFragmentAdapter;
import com.norsavik.android.sfreader.ui.profile.UpdatePOP;
import com.norsavik.android.sfreader.ui.service.MessageService;
import com.norsavik.android.sfreader.utils.ZQUtils;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.norsavik.android.sfreader.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ZQMainActivity extends BaseActivity<MainAppPresenter> implements BottomNavigationBar.OnTabSelectedListener,
        UserManager.OnUserLoginChangedListener,MainAppContract.View {

    /**
     * Extra key read by initBottomNavigation and by onNewIntent to choose the tab to select.
     */
    private static final String INTENT_EXTRA_TAB_POSITION = "tab_position";
    /**
     * Default when the extra is missing; any other value is passed straight to selectTab.
     */
    private static final int FLAG_TAB_POSITION_UNSPECIFIED = -1;

    private MainFragmentAdapter mainFragmentAdapter;
    private ViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;

    /**
     * Lets tryToLoginNimServer skip its first attempt when IM is not yet logged in; the skip
     * clears it, so every later call proceeds.
     */
    private boolean isFirst = true;

    private TextBadgeItem imBadgeItem = new TextBadgeItem();
    private TextBadgeItem userBadgeItem = new TextBadgeItem();

    /**
     * Time of the last back press that showed the exit toast; starting at 0, the first press
     * always shows the toast.
     */
    private long mTimeWhenSayBye;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-activity context; no tab extra is set,
     * so the tab selection is left unchanged.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ZQMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * tabPosition follows the order tabs are added: 0 home, 1 course, 2 IM, 3 user; passing -1
     * behaves like the overload without a tab.
     */
    public static void start(Context context, int tabPosition) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ZQMainActivity.class);
        intent.putExtra(INTENT_EXTRA_TAB_POSITION, tabPosition);
        context.startActivity(intent);
    }

    /**
     * Set only by onAppUpdate; while it is showing, onBackPressed and dispatchTouchEvent ignore
     * input.
     */
    private UpdatePOP updatePOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Paired with DBHelper.unInit in onDestroy.
        DBHelper.init();
        // 判断系统版本 拍照intent 启动时必须设置为如下
        if (Build.VERSION.SDK_INT >= 24) {
            // A policy built from a fresh builder replaces the current VM policy before any camera
            // intent is sent.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // 启动消息服务
        startMessageService();
        // 初始化 viewpager，设置 adapter
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 设置 adapter
        mainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainFragmentAdapter);
        // 设置缓存 fragment 个数
        viewPager.setOffscreenPageLimit(6);

        // Runs after the adapter is set: it adds the page listener, sets the offscreen limit to 2,
        // superseding the 6 above, and may select the tab from the launch intent.
        initBottomNavigation();
        //检查是否有推送消息跳转的 Intent
        checkPushMessageIntent(getIntent());
        // Called only to create the download manager instance now; the returned value is not kept.
        AudioDownloadManager.getInstance();
        mUserActionChangeReceiver = new ZQUserActionChangeReceiver();
        mContentTaskChangeReceiver = new ZQContentTaskChangeReceiver();
        // Every receiver registered in this method is unregistered in onDestroy, which therefore
        // assumes onCreate ran to the end.
        registerReceiver(mUserActionChangeReceiver, new IntentFilter("user_action_data_change"));
        registerReceiver(mContentTaskChangeReceiver, new IntentFilter("content_task_data_change"));
        mUserMessageChangeReceiver = new ZQUserMessageChangeReceiver();
        registerReceiver(mUserMessageChangeReceiver, new IntentFilter("user_message_data_change"));
        UserManager.getInstance().registerOnUserLoginListener(this);
        initReaderData();
        // Push routing above runs first; this opens an IM session if the launch came from an IM
        // notification.
        handleNimMessageIntent(getIntent());
        registerBroadCastReceiver();
        // The result comes back through onAppUpdate.
        presenter.updateApp();
    }
    ZQContentTaskChangeReceiver mContentTaskChangeReceiver;
    ZQUserActionChangeReceiver mUserActionChangeReceiver;
    private ZQUserMessageChangeReceiver mUserMessageChangeReceiver;

    protected void startMessageService() {
        Intent intentStartService = new Intent(ZQMainActivity.this, MessageService.class);
        startService(intentStartService);
    }


    /**
     * Looks up content tasks for the task_id extra (0 when absent) and posts each task's userTime
     * to the server; success and errors are both ignored, so no local state records the upload.
     */
    protected class ZQContentTaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long taskId = intent.getLongExtra("task_id", 0);
            List<ContentTaskBean.ContentTaskInfo> tasks = ZQContentTaskDatabase.findContentTaskInfo(taskId);
            for (ContentTaskBean.ContentTaskInfo info : tasks) {
                // The cast to int keeps only the low 32 bits of the long userTime.
                RetrofitHelper.getInstance().getZqswApis().updateStudentTask(info.id, (int) info.userTime)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object value) throws Exception {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
            }
        }
    }

    /**
     * Uploads locally queued user actions once per broadcast, deleting each row on success.
     */
    protected class ZQUserActionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 校验登录态
            if (TextUtils.isEmpty(UserManager.getInstance().getUserToken()))
                return;
            // The argument 0 matches the status failed uploads are reset to below; every row is
            // set to 1 before any request starts, so a second broadcast during the uploads does
            // not pick the same rows again.
            ArrayList<UserActionBean> actions = ZQUserActionDatabase.findUserActionInfo(0);
            for (UserActionBean action : actions) {
                ZQUserActionDatabase.updateUserActionStatus(action.actionId, 1);
            }

            for (final UserActionBean info : actions) {
                // The same name and params fill both argument pairs; info is final so each
                // callback acts on its own row.
                RetrofitHelper.getInstance().getZqswApis().userAction(info.actionName, info.actionParams, info.actionName, info.actionParams)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object value) throws Exception {
                                ZQUserActionDatabase.deleteUserAction(info.actionId);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Resetting to 0 makes the action eligible for the next broadcast.
                                ZQUserActionDatabase.updateUserActionStatus(info.actionId, 0);
                            }
                        });
            }

        }
    }
    /**
     * Only refreshes the tab and launcher badges.
     */
    protected class ZQUserMessageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            initNimRedDot();


        }
    }

    /**
     * 处理推送消息跳转
     */
    protected void checkPushMessageIntent(Intent intent) {

        // A push intent stored in ZQUtils takes priority over the one carried in the launch
        // intent; the stored one is cleared at the end in every case, so it opens at most once.
        Intent msgIntent = ZQUtils.getPushMessageIntent();
        if (msgIntent != null) {
            startActivity(msgIntent);
        } else if (intent != null) {
            boolean fromPush = intent.getBooleanExtra("from_push_message", false);
            Intent newsIntent = intent.getParcelableExtra("from_push_intent");

            // Forwarded only when marked as from a push and it resolves to an activity in this
            // app's own package.
            if (fromPush && isOwnActivityIntent(newsIntent)) {
                // Clears the URI read and write grant flags so the forwarded intent passes on no
                // URI permissions.
                newsIntent.setFlags(newsIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                startActivity(newsIntent);
            }
        }
        ZQUtils.setPushMessageIntent(null);
    }

    /**
     * A null intent or one that resolves to no activity gives false; otherwise the resolved
     * package must equal this app's.
     */
    private boolean isOwnActivityIntent(Intent target) {
        if (target == null)
            return false;
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent is not called, so getIntent() still returns the first launch intent; the null
        // check covers a call before initBottomNavigation.
        int position = intent.getIntExtra(INTENT_EXTRA_TAB_POSITION, FLAG_TAB_POSITION_UNSPECIFIED);
        if (position != FLAG_TAB_POSITION_UNSPECIFIED && bottomNavigationBar != null) {
            bottomNavigationBar.selectTab(position);
        }
        handleNimMessageIntent(intent);
        checkPushMessageIntent(intent);
    }

    /**
     * Adds the tabs in the order home, course, IM, user; those indices are the ones onTabSelected
     * passes to setCurrentItem, so the pager's page order has to match.
     */
    protected void initBottomNavigation() {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.navigation);
        bottomNavigationBar.setAutoHideEnabled(false);

        BottomNavigationItem homeItem = new BottomNavigationItem(R.drawable.ic_main_home_active, R.string.app_tab_main_home);
        homeItem.setInactiveIconResource(R.drawable.ic_main_home_inactive);
        homeItem.setInActiveColorResource(R.color.app_silver);
        homeItem.setActiveColorResource(R.color.app_jungle_green);
        bottomNavigationBar.addItem(homeItem);

        BottomNavigationItem courseItem = new BottomNavigationItem(R.drawable.ic_main_course_active, R.string.app_tab_main_course);
        courseItem.setInactiveIconResource(R.drawable.ic_main_course_inactive);
        courseItem.setInActiveColorResource(R.color.app_silver);
        courseItem.setActiveColorResource(R.color.app_jungle_green);

        bottomNavigationBar.addItem(courseItem);

        BottomNavigationItem imItem = new BottomNavigationItem(R.drawable.ic_main_im_active, R.string.app_tab_main_im);
        imBadgeItem.setBackgroundColorResource(R.color.app_cinnabar);
        imBadgeItem.setBorderWidth(2);

        imBadgeItem.setAnimationDuration(200);
        // The badge stays visible while its tab is selected; both badges start hidden and only
        // initNimRedDot shows them.
        imBadgeItem.setHideOnSelect(false);
        //Customize badge
        imBadgeItem.hide();
        imItem.setBadgeItem(imBadgeItem);

        imItem.setInactiveIconResource(R.drawable.ic_main_im_inactive);
        imItem.setInActiveColorResource(R.color.app_silver);
        imItem.setActiveColorResource(R.color.app_jungle_green);
        bottomNavigationBar.addItem(imItem);

        BottomNavigationItem userItem = new BottomNavigationItem(R.drawable.ic_main_user_active, R.string.app_tab_main_user);
        userBadgeItem.setBackgroundColorResource(R.color.app_cinnabar);
        userBadgeItem.setBorderWidth(2);

        userBadgeItem.setAnimationDuration(200);
        userBadgeItem.setHideOnSelect(false);
        //Customize badge
        userBadgeItem.hide();
        userItem.setBadgeItem(userBadgeItem);
        userItem.setInactiveIconResource(R.drawable.ic_main_user_inactive);
        userItem.setInActiveColorResource(R.color.app_silver);
        userItem.setActiveColorResource(R.color.app_jungle_green);
        bottomNavigationBar.addItem(userItem);

        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        bottomNavigationBar.setTabSelectedListener(this);
        // Must follow all addItem and style calls, since it builds the bar from them.
        bottomNavigationBar.initialise();
        // 设置缓存 fragment 的个数
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the matching tab, which reaches onTabSelected and its IM login
                // check.
                bottomNavigationBar.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The launch tab is applied after initialise so the bar already has its items.
        int position = getIntent().getIntExtra(INTENT_EXTRA_TAB_POSITION, FLAG_TAB_POSITION_UNSPECIFIED);
        if (position != FLAG_TAB_POSITION_UNSPECIFIED && bottomNavigationBar != null) {
            bottomNavigationBar.selectTab(position);
        }
    }

    @Override
    protected void onResume() {
        // Only login state 1 triggers the IM login; state 3 does not.
        if (UserManager.getInstance().getLoginState() == 1) {
            tryToLoginNimServer();
        }
        // Badges are hidden on every resume until the next initNimRedDot call.
        imBadgeItem.hide();
        userBadgeItem.hide();
        super.onResume();
    }

    @Override
    public void onTabSelected(int position) {

        // IM 页面需要已登录 IM
        if (position == 2 && !UserManager.getInstance().isNimLogin()) {
            showToast(R.string.zqsw_nim_account_error);
        } else {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    public void registerBroadCastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // mBroadcastReceiver is a field initializer, so it already exists when this runs from
        // onCreate.
        myIntentFilter.addAction("com.norsavik.android.sfreader.BROADCAST");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initNimRedDot();
        }
    };

    /**
     * Returns without change when no IM account is set. IM badge = system unread + session unread,
     * user badge = local unread messages, launcher badge = their sum; e.g. 2 system, 3 session and
     * 4 messages give IM 5, user 4, launcher 9, and a zero count hides its tab badge.
     */
    private void initNimRedDot() {
        if (TextUtils.isEmpty(NimUIKit.getAccount()))
            return;
        int sysMsgCount = ZQNimSystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
        int count = sysMsgCount + NIMClient.getService(MsgService.class).getTotalUnreadCount();
        int messageCount = ZQUserMessageDatabase.getUnreadMessageCount();
        if (count > 0) {
            imBadgeItem.show();
            imBadgeItem.setText("" + count);
        } else {
            imBadgeItem.hide();
        }
        ShortcutBadger.with(ZQMainActivity.this).count(count + messageCount);
        if (messageCount > 0) {
            userBadgeItem.show();
            userBadgeItem.setText("" + messageCount);
        } else {
            userBadgeItem.hide();
        }
    }

    protected void tryToLoginNimServer() {
        // The first call with IM not logged in only clears isFirst and returns; every later call
        // logs in with the stored user's account id and token.
        if (isFirst && !UserManager.getInstance().isNimLogin()){
            isFirst = false;
            return;
        }
        final UserInfoBean user = UserManager.getInstance().getUser();
        LoginInfo info = new LoginInfo(user.getAccId(), user.getToken());

        // On success the account, token and team key are saved, notifications enabled, caches
        // built, team members fetched and badges refreshed; failures and exceptions leave
        // everything unchanged.
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                ZQNimUtils.setLoginStatus();
                ZQNimUtils.setAccount(user.getAccId());
                ZQNimUtils.setKeyTeam("7382585");
                ZQNimPreferences.saveUserToken(user.getToken());
                ZQNimPreferences.saveUserAccount(user.getAccId());

                // 开启通知通道
                NIMClient.toggleNotification(true);
                // 构建缓存
                DataCacheManager.buildDataCacheAsync();
                // 拉群组
                TeamDataCache.getInstance().fetchTeamMemberList(ZQNimUtils.getKeyTeam(), null);

                initNimRedDot();
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * 3 秒内再次返回才退出
     */
    @Override
    public void onBackPressed() {
        // While the update popup shows, back presses are swallowed.
        if (updatePOP != null && updatePOP.isShowing()) {
            return;
        }
        long thisTimesWhenSayBye = System.currentTimeMillis();
        // Presses at 10000 and 12000 ms differ by 2000, which is not above 3000, so the second
        // exits; a press at 14000 after 10000 shows the toast again and restarts the window.
        if (thisTimesWhenSayBye - mTimeWhenSayBye > 3000) {

            mTimeWhenSayBye = thisTimesWhenSayBye;

            Resources res = getResources();
            Toast.makeText(this, res.getString(R.string.app_text_back_press_tip, res.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();

        } else {
            super.onBackPressed();
        }
    }

    // 更新弹窗显示时屏蔽触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops every touch while the popup shows.
        if (updatePOP != null && updatePOP.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister call requires that the matching registration in onCreate happened.
        DBHelper.unInit();
        unregisterReceiver(mUserActionChangeReceiver);
        unregisterReceiver(mContentTaskChangeReceiver);
        unregisterReceiver(mUserMessageChangeReceiver);
        unregisterReceiver(mBroadcastReceiver);
        UserManager.getInstance().unRegisterOnUserLoginListener(this);
    }

    @Override
    public void setPresenter() {
        presenter = new MainAppPresenter();
    }

    @Override
    public void onAppUpdate(UpdateInfo updateInfo) {
        // Only the exact string "y" forces the popup. Otherwise the time saved under the version
        // code (0 when absent) must be in the past, so an unsaved version always gets the popup.
        String isForce = updateInfo.getIsForce();
        if (isForce!= null && isForce.equals("y")){
            updatePOP = new UpdatePOP(findViewById(R.id.navigation), this, updateInfo);
        }else {
            final long timeMillis = GlobalSharedPreferences.getInstance().getSetting(updateInfo.getVersionCode(), 0L);
            if (timeMillis < System.currentTimeMillis()){
                updatePOP = new UpdatePOP(findViewById(R.id.navigation), this, updateInfo);
            }
        }
    }

    @Override
    public void onAccountChanged(int flag) {
        // No token means no reader data change.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserToken()))
            return;
        if (UserManager.getInstance().getLoginState() == 1||
                UserManager.getInstance().getLoginState() == 3) {
            // States 1 and 3 clear the reader data before resyncing, so the new account's
            // bookmarks replace the old ones.
            BookDigestsAndNoteManager.getInstance().clearBookReaderData();
            initReaderData();
        }
    }

    /**
     * 已登录时同步书签数据
     */
    public void initReaderData() {
        // Syncs only in login states 1 or 3; any other state does nothing.
        if (UserManager.getInstance().getLoginState() == 1 ||
                UserManager.getInstance().getLoginState() == 3)
        BookDigestsAndNoteManager.getInstance().synchronizeShelfMarks();
    }


    @Override
    public void onUserInfoUpdate() {

    }


    /**
     * Opens a P2P or team session for the first message in the IM notification extra; a missing
     * extra, an empty list or another session type does nothing.
     */
    protected void handleNimMessageIntent(Intent data) {
        if (data != null) {
            if (data.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ArrayList<IMMessage> messages = (ArrayList<IMMessage>) data.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if (messages != null && 1 <= messages.size()) {
                    IMMessage message = messages.get(0);
                    if (SessionTypeEnum.P2P == message.getSessionType()) {
                        ZQNimSessionHelper.startP2PSession(this, message.getSessionId());
                    } else if (SessionTypeEnum.Team == message.getSessionType()) {
                        ZQNimSessionHelper.startTeamSession(this, message.getSessionId());
                    }
                }
            }
        }
    }
}
