/*
 * Shows the signed-in user's study score, rank and medal, plus two lists loaded from the server.
 * onCreate logs an entry action, binds the views, and fills the header from the user cached in
 * UserManager. It then asks the presenter for the read detail. The presenter answers through
 * displayRankList, displayCountList and UpdateUserInfo; the last one re-runs initData after the
 * cached user has been refreshed, so the header shows the server values. onDestroy logs the
 * matching exit action.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.bean.UserReaderColumnBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.StudyRankAdapter;
import com.norsavik.android.sfreader.ui.other.H5WebActivity;
import com.norsavik.android.sfreader.ui.widgets.MoneyTextView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class StudyRankActivity extends BaseActivity<StudyRankContract.Presenter> implements StudyRankContract.View {

    private MoneyTextView userScoreTv;
    private MoneyTextView userRankTv;
    private ImageView userAvatar;
    private ImageView userMedalIv;
    private ImageView userBg;
    private RecyclerView studyScoreList;
    private RecyclerView studyCountList;
    private TextView studyRankTv;
    private TextView studyCountTv;

    private StudyRankAdapter rankAdapter;
    private StudyRankAdapter countAdapter;
    private TextView subTitleTv;

    /**
     * Starts the screen with no extras, because everything it shows comes from UserManager and the
     * presenter.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, StudyRankActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyrank);

        // Records the entry action with a value made of UserAction.TimeStamp followed by the
        // current time in milliseconds; onDestroy records Profile_MyRank_Out the same way.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyRank_In, UserAction.TimeStamp + System.currentTimeMillis());

        initToolBar(R.string.mine_exclusive_achievements);

        // initView must run before initData, because initData writes into the views that initView
        // looks up. getReadDetail runs last so that the presenter's callbacks find the adapters
        // already attached.
        initView();

        initData();
        //获取阅读学床数据
        presenter.getReadDetail();
    }

    private void initView() {
        userScoreTv = findViewById(R.id.study_score_tv);
        userRankTv = findViewById(R.id.study_rank_tv);
        userAvatar = findViewById(R.id.studyControm_iv_head);
        userMedalIv = findViewById(R.id.studyControm_iv_medal);
        userBg = findViewById(R.id.studyControm_iv_bg);

        subTitleTv = findViewById(R.id.title_tv);
        studyRankTv = findViewById(R.id.study_rank);
        // Both section headings stay hidden until their list arrives non-empty in displayRankList
        // or displayCountList.
        studyRankTv.setVisibility(View.GONE);
        studyCountTv = findViewById(R.id.study_count);
        studyCountTv.setVisibility(View.GONE);
        subTitleTv.setOnClickListener(view -> {
            H5WebActivity.start(this, "http://wap.reader.example/static/zqsw/dyttx/learnRule.html", "学分规则");
        });
        // Each list gets its own adapter instance, so the two lists keep their data apart.
        rankAdapter = new StudyRankAdapter(this);
        countAdapter = new StudyRankAdapter(this);
        studyScoreList = findViewById(R.id.study_score_list);
        studyScoreList.setLayoutManager(new LinearLayoutManager(this));
        studyScoreList.addItemDecoration(new DividerItemDecoration(this));
        studyScoreList.setAdapter(rankAdapter);
        studyCountList = findViewById(R.id.study_count_list);
        studyCountList.setLayoutManager(new LinearLayoutManager(this));
        studyCountList.addItemDecoration(new DividerItemDecoration(this));
        studyCountList.setAdapter(countAdapter);
    }

    /**
     * Fills the header from the cached user, both on create and again from UpdateUserInfo. getUser
     * is used without a null check, so a user must already be cached when the screen opens.
     */
    private void initData() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUser();

        long score = userInfoBean.getStudyScore();

        userScoreTv.setMoneyText(String.format(getString(R.string.study_user_point), score));
        // The rank shows a placeholder string until UpdateUserInfo writes the real rank.
        userRankTv.setMoneyText(getString(R.string.study_user_rank_temp));

        Glide.with(this)
                .load(userInfoBean.getUserHead())
                .error(R.drawable.zqsw_icon_person)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(userAvatar);

        // The same avatar is drawn blurred as the header background, shown white while loading or
        // if loading fails.
        Glide.with(this)
                .load(userInfoBean.getUserHead())
                .error(R.color.white)
                .placeholder(R.color.white)
                .bitmapTransform(new BlurTransformation(this))
                .into(userBg);

        // The medal follows the honor level: for example, 3 shows the gold emblem. Any value
        // outside 1 to 5, such as 0, hides the medal.
        long rank = userInfoBean.getStudyRank();
        userMedalIv.setVisibility(View.VISIBLE);
//        1-铜、2-银、3-金、4-钻石、5王者
        if (rank == 1) {
            userMedalIv.setImageResource(R.drawable.emblem_copper);
        } else if (rank == 2) {
            userMedalIv.setImageResource(R.drawable.emblem_silver);
        } else if (rank == 3) {
            userMedalIv.setImageResource(R.drawable.emblem_gold);
        } else if (rank == 4) {
            userMedalIv.setImageResource(R.drawable.emblem_diamond);
        } else if (rank == 5) {
            userMedalIv.setImageResource(R.drawable.emblem_king);
        } else {
            userMedalIv.setVisibility(View.GONE);
        }

    }

    @Override
    public void setPresenter() {
        presenter = new StudyRankPresenter();
    }

    @Override
    protected void onDestroy() {
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyRank_Out, UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }

    @Override
    public void displayRankList(List<UserReaderColumnBean> list) {
        // A null or empty list leaves the heading hidden and does not touch the adapter, so any
        // earlier data stays on screen.
        if (list != null && list.size() > 0) {
            studyRankTv.setVisibility(View.VISIBLE);
            rankAdapter.setData(list);
        }
    }

    @Override
    public void displayCountList(List<UserReaderColumnBean> list) {
        if (list != null && list.size() > 0) {
            studyCountTv.setVisibility(View.VISIBLE);
            countAdapter.setData(list);
        }
    }

    @Override
    public void UpdateUserInfo(long rank) {
        // initData re-reads the cached user, which the presenter updated just before this call.
        // The placeholder rank is then replaced, for example rank 12 is formatted into
        // study_user_rank.
        initData();
        userRankTv.setMoneyText(String.format(getString(R.string.study_user_rank), rank));
    }


}
