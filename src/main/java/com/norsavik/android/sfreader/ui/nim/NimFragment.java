/*
 * Hosts the messaging screen: a toolbar, a tab strip linked to a pager of message and contact
 * pages, and a button that opens the team and friend popup. From onCreate to onDestroy it keeps
 * NIM SDK observers for other-client events, online status and unread system-message counts, plus
 * a login-change listener. A status that will not auto-login leads to kickOut. An account change
 * only sets a flag, so the next onResume rebuilds the views.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.nim.dialog.NimTeamAndFriendPOP;
import com.norsavik.android.sfreader.nim.utils.ZQNimPreferences;
import com.norsavik.android.sfreader.nim.utils.ZQNimReminderManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimSystemMessageUnreadManager;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;

import java.util.List;

/**
 * Description：消息Fragment
 */
public class NimFragment extends ViewPagerFragment implements UserManager.OnUserLoginChangedListener {

    /**
     * Set by onAccountChanged and consumed once by onResume, so a rebuild happens only after an
     * account change.
     */
    private boolean shouldRefresh = false;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager nimVp;
    private View nimFn;
    private NimFragmentAdapter nimAdapter;

    public static NimFragment newInstance() {
        return new NimFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so the observers outlive view
        // recreation. Field initializers have already run, so the observer objects exist here.
        observersRegister(true);
        UserManager.getInstance().registerOnUserLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused across calls, so the views are built only once and returning to this
        // fragment gets the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.nim_fragment_ui, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View mView) {
        toolbar = mView.findViewById(R.id.toolbar_main);
        toolbar.setContentInsetsAbsolute(0, 0);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        fixToolbar(toolbar);
        tabLayout = mView.findViewById(R.id.nim_tab_layout);
        nimVp = mView.findViewById(R.id.nim_vp);
        nimFn = mView.findViewById(R.id.nim_fn_button);
        nimFn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NimTeamAndFriendPOP.show( nimFn,getActivity());
            }
        });
        // Linked before the adapter is set; the tab layout picks up the adapter when it is
        // attached.
        tabLayout.setupWithViewPager(nimVp);
        // Uses the child fragment manager, so the two pages are nested inside this fragment.
        nimAdapter = new NimFragmentAdapter(getChildFragmentManager());
        nimVp.setAdapter(nimAdapter);
    }

    @Override
    public void setPresenter() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        observersRegister(false);
        UserManager.getInstance().unRegisterOnUserLoginListener(this);
    }


    @Override
    protected void onFragmentVisible(boolean idVisible, boolean isFirstTime) {

    }

    protected void observersRegister(boolean register) {
        // The same observer instances are passed with true and false, which lets onDestroy
        // unregister exactly what onCreate registered.
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
        NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, register);
    }

    protected Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Only statuses after which the SDK will not log in again by itself reach kickOut; all
            // other status changes are ignored.
            if (code.wontAutoLogin()) {
                kickOut(code);
            }
        }
    };

    protected Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unreadCount) {
            // The same count feeds both the contact badge and the system-message unread store.
            ZQNimReminderManager.getInstance().updateContactUnreadNum(unreadCount);
            ZQNimSystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unreadCount);
        }
    };

    protected Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {

        }
    };

    protected void kickOut(StatusCode code) {
        // Clears the stored NIM token and logs out of NIM in every case, before the app-level
        // account check.
        ZQNimPreferences.saveUserToken("");
        ZQNimUtils.logout();
        // The app account is reset to a guest only when the user is logged in through NIM. In that
        // case the main activity is started and the exit notice is shown.
        if (UserManager.getInstance().isNimLogin()) {
            GlobalSharedPreferences.getInstance().setSetting("readTime", "0.00");
            UserManager.getInstance().exitLogin();
            UserManager.getInstance().guestLogin();
            ZQMainActivity.start(getActivity());
            // Constructing the popup shows it at once, anchored to nimFn, so the view must already
            // exist.
            new NimExitPOP(nimFn, getActivity());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh) {
            // Rebuilds on the existing rootView with a new adapter, so the tabs reload for the new
            // account.
            initView(rootView);
            shouldRefresh = false;
        }
    }

    @Override
    public void onAccountChanged(int userId) {
        // Only marks the view as stale; the rebuild waits for onResume, when the fragment is back
        // in front.
        shouldRefresh = true;
    }
}
