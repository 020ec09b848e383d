/*
 * Shows a chat account's profile in two steps. onCreate fills the avatar and display name from the
 * chat SDK's user cache, then asks the presenter for the directory list for that account. When
 * onUserListData arrives, the first user whose account id equals the shown account overwrites the
 * avatar and name and fills department, phone and mail. Without a match the cached view stays as
 * it is. The send button is hidden for a missing account or for the signed-in user, and otherwise
 * opens a one-to-one chat.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.contracts.NimSearchUserListContract;
import com.norsavik.android.sfreader.nim.presenters.NimSearchUserListPresenter;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.ui.BaseActivity;

import java.util.List;

/**
 * A colleague's profile: the chat profile at once, then the company directory's entry for the account
 * (name, department, phone, mail). Another user's profile offers to start a chat.
 */
public class ZQNimUserProfileActivity extends BaseActivity<NimSearchUserListPresenter>
        implements NimSearchUserListContract.View {

    private static final String EXTRA_ACCOUNT = "account";
    private String account;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, ZQNimUserProfileActivity.class).putExtra(EXTRA_ACCOUNT, account);
        // A context that isn't an activity has no task to start into, so the new activity needs a
        // new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_nim_activity_user_profile);
        initToolBar(getString(R.string.nim_user_profile_title));
        // Null when the activity is started without the extra; the send button then stays hidden.
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // The cached chat profile may be null, and the avatar is then loaded from a null url with
        // the default image.
        com.netease.nimlib.sdk.uinfo.model.NimUserInfo chatUser = NimUserInfoCache.getInstance().getUserInfo(account);
        ImageLoaderKit.loadAvatar(findViewById(R.id.nim_profile_avatar), chatUser == null ? null : chatUser.getAvatar(),
                R.mipmap.ic_default_male_avatar);
        ((TextView) findViewById(R.id.nim_profile_name)).setText(UserInfoHelper.getUserDisplayName(account));
        View send = findViewById(R.id.nim_profile_send);
        send.setVisibility(account == null || account.equals(NimUIKit.getAccount()) ? View.GONE : View.VISIBLE);
        send.setOnClickListener(v -> ZQNimSessionHelper.startP2PSession(this, account));
        // Runs last, once the views are set up, because the answer comes back through
        // onUserListData and writes into them. The presenter exists here because the base onCreate
        // built it through setPresenter.
        presenter.refreshUserListData(account);
    }

    @Override
    public void setPresenter() {
        // The base activity calls this to build the presenter, which it then attaches.
        presenter = new NimSearchUserListPresenter();
    }

    @Override
    public void onUserListData(List<NimUserInfo> users, int page, boolean hasNextPage) {
        // The search may return several users; only an exact account id match is used, and the
        // loop stops at the first.
        for (NimUserInfo user : users) {
            if (user.getAccId() != null && user.getAccId().equals(account)) {
                ImageLoaderKit.loadAvatar((ImageView) findViewById(R.id.nim_profile_avatar), user.getUserHead(),
                        R.mipmap.ic_default_male_avatar);
                ((TextView) findViewById(R.id.nim_profile_name)).setText(user.getUserName());
                ((TextView) findViewById(R.id.nim_profile_department)).setText(user.getDepartmentalName());
                ((TextView) findViewById(R.id.nim_profile_mobile)).setText(user.getMobile());
                ((TextView) findViewById(R.id.nim_profile_email)).setText(user.getEmail());
                return;
            }
        }
    }
}
