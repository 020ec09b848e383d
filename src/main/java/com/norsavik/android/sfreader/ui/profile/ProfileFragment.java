/*
 * Drives the profile tab: a header with name, company, avatar, score and read time, an
 * unread-message badge, a read-statistics list and entry rows to the personal pages. showUser
 * fills these from UserManager and the message database on resume, on each user-info update and
 * whenever the tab becomes visible. Becoming visible also asks the presenter for server user info,
 * update info and read info. These arrive through displayUserInfo, displayUpdateInfo and
 * displayHeader and overwrite the matching views. The root view is inflated once and reused, so
 * views and listeners are set up only the first time.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.bean.UserReaderInfoBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.contracts.NimUserInfoContract;
import com.norsavik.android.sfreader.nim.presenters.NimUserInfoPresenter;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.account.ActiveActivity;
import com.norsavik.android.sfreader.ui.account.LoginActivity;
import com.norsavik.android.sfreader.ui.adapter.StudyRankStatisticAdapter;
import com.norsavik.android.sfreader.ui.shelf.ContentShelfActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我的：用户信息、学分与勋章，阅读统计，以及个人各页面的入口
 */
public class ProfileFragment extends ViewPagerFragment<NimUserInfoPresenter> implements NimUserInfoContract.View {

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView companyTv;
    private TextView scoreTv;
    private TextView readTimeTv;
    private TextView messageCountTv;
    private View activeBtn;
    private View newVersionTv;
    /**
     * Gets rows only from displayHeader, and only when the server sends a read info list.
     */
    private StudyRankStatisticAdapter readInfoAdapter;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so updates can arrive while no
        // view exists. showUser guards against that case.
        UserManager.getInstance().registerOnUserLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is already set, it is returned as is and none of the setup below runs
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            avatarIv = rootView.findViewById(R.id.profile_avatar_iv);
            nameTv = rootView.findViewById(R.id.profile_name_tv);
            companyTv = rootView.findViewById(R.id.profile_company_tv);
            scoreTv = rootView.findViewById(R.id.profile_score_tv);
            readTimeTv = rootView.findViewById(R.id.profile_read_time_tv);
            messageCountTv = rootView.findViewById(R.id.profile_message_count_tv);
            activeBtn = rootView.findViewById(R.id.profile_active_btn);
            newVersionTv = rootView.findViewById(R.id.profile_new_version_tv);
            RecyclerView readInfoRv = rootView.findViewById(R.id.profile_read_info_rv);
            readInfoRv.setLayoutManager(new LinearLayoutManager(getContext()));
            // Nested scrolling is turned off so this list scrolls with the outer page rather than
            // on its own.
            readInfoRv.setNestedScrollingEnabled(false);
            readInfoAdapter = new StudyRankStatisticAdapter(getContext());
            readInfoRv.setAdapter(readInfoAdapter);
            rootView.findViewById(R.id.profile_header_layout).setOnClickListener(v -> {
                // Uses the same == 1 test that showUser uses for loggedIn. Any other state opens
                // the login screen.
                if (UserManager.getInstance().getLoginState() == 1) {
                    UserInfoDetailActivity.start(getContext());
                } else {
                    LoginActivity.start(getContext());
                }
            });
            activeBtn.setOnClickListener(v -> {
                // Records the tap with the value TimeStamp followed by the current milliseconds,
                // then opens the activation screen.
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_VIPActivate_Click,
                        UserAction.TimeStamp + System.currentTimeMillis());
                ActiveActivity.start(getContext());
            });
            rootView.findViewById(R.id.profile_study_rank_layout).setOnClickListener(v -> StudyRankActivity.start(getContext()));
            rootView.findViewById(R.id.profile_medal_wall_layout).setOnClickListener(v -> MedalWallActivity.start(getContext()));
            rootView.findViewById(R.id.profile_my_medal_layout).setOnClickListener(v -> MyMedalActivity.start(getContext()));
            rootView.findViewById(R.id.profile_task_layout).setOnClickListener(v -> UserTaskActivity.start(getContext()));
            rootView.findViewById(R.id.profile_shelf_layout).setOnClickListener(v -> ContentShelfActivity.start(getContext()));
            rootView.findViewById(R.id.profile_note_layout).setOnClickListener(v -> UserNoteActivity.start(getContext()));
            rootView.findViewById(R.id.profile_comment_layout).setOnClickListener(v -> UserCommentActivity.start(getContext()));
            rootView.findViewById(R.id.profile_footprint_layout).setOnClickListener(v -> UserFootprintActivity.start(getContext()));
            rootView.findViewById(R.id.profile_message_layout).setOnClickListener(v -> UserMessageActivity.start(getContext()));
            rootView.findViewById(R.id.profile_setting_layout).setOnClickListener(v -> SetActivity.start(getContext()));
            rootView.findViewById(R.id.profile_about_layout).setOnClickListener(v -> AboutActivity.start(getContext()));
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisible(boolean isVisible, boolean isFirst) {
        // Data is requested only when the tab is visible and its view exists. isFirst is not
        // checked, so every showing requests again.
        if (isVisible && rootView != null) {
            showUser();
            presenter.getNimUserInfo();
            presenter.getUpdateInfo();
            presenter.getReadInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onUserInfoUpdate() {
        showUser();
    }

    /**
     * 已登录显示姓名和企业；游客显示“游客”并可激活账号
     */
    private void showUser() {
        // Guards listener calls that arrive before the view is built or after detachment, when
        // getString would throw.
        if (rootView == null || getContext() == null) {
            return;
        }
        UserInfoBean user = UserManager.getInstance().getUser();
        boolean loggedIn = user.getLoginState() == 1;
        // The guest label shows when logged out, and also when logged in with an empty user name.
        nameTv.setText(loggedIn && !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : getString(R.string.profile_guest));
        companyTv.setText(loggedIn ? user.getCompany() : getString(R.string.profile_login_tip));
        activeBtn.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        scoreTv.setText(getString(R.string.profile_score, user.getStudyScore()));
        // The read time is cast to int for the format argument, so any fraction is dropped.
        readTimeTv.setText(getString(R.string.profile_read_time, (int) user.getReadTime()));
        showAvatar(user.getUserHead());
        int unread = ZQUserMessageDatabase.getUnreadMessageCount();
        // When the count is zero the badge is hidden, but its text is still set, so it is current
        // the next time it shows.
        messageCountTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        messageCountTv.setText(String.valueOf(unread));
    }

    private void showAvatar(String userHead) {
        // Binding to the fragment ties the load to its lifecycle. A failed load shows
        // portrait_null.
        Glide.with(this).load(userHead).placeholder(R.drawable.portrait_null).error(R.drawable.portrait_null)
                .bitmapTransform(new CropCircleTransformation(getContext())).into(avatarIv);
    }

    @Override
    public void onDestroy() {
        UserManager.getInstance().unRegisterOnUserLoginListener(this);
        super.onDestroy();
    }

    @Override
    public void setPresenter() {
        presenter = new NimUserInfoPresenter(getContext());
    }

    @Override
    public void displayUserInfo(NimUserInfo userInfo) {
        // Server values overwrite those set by showUser. A later showUser, on resume or on an
        // update, puts the local values back until the next response.
        nameTv.setText(userInfo.getUserName());
        scoreTv.setText(getString(R.string.profile_score, userInfo.getCredit()));
        showAvatar(userInfo.getUserHead());
    }

    @Override
    public void displayUpdateInfo(UpdateInfo updateInfo) {
        // Any update info the presenter delivers makes the new-version marker visible, and nothing
        // in this class hides it again.
        newVersionTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayHeader(UserReaderInfoBean userReaderInfoBean) {
        // Replaces the local read time with the server's total. The statistics list is left as it
        // was when the server sends no list.
        readTimeTv.setText(getString(R.string.profile_read_time, (int) userReaderInfoBean.getReadTotalTimeM()));
        if (userReaderInfoBean.getUserReadInfoList() != null) {
            readInfoAdapter.setData(userReaderInfoBean.getUserReadInfoList());
        }
    }
}
