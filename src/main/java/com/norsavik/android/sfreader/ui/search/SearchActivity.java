/*
 * Search screen. A keyword typed in SearchView, or taken from a hot or history tag, goes to
 * SearchPresenter.searchBook in pages of 15, and the results replace the history layout in a
 * RefreshRecyclerView. Swipe-refresh reloads page 1 of the last keyword, and load-more asks for
 * the next page. onSearchResult clears the list on page 1, appends the rows and turns load-more
 * off once the adapter holds the reported total. New keywords are stored through UserSearchDao and
 * shown as history tags, with a limit of 10. Back first closes the results and only then leaves.
 * Entry and exit are recorded as user actions with the current time.
 */
package com.norsavik.android.sfreader.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.UserSearchDao;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.BookHorizontalView;
import com.norsavik.android.sfreader.ui.widgets.TagGroup;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;
import com.quavivex.android.sfreader.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity<SearchPresenter> implements View.OnClickListener, SearchContract.View, SearchView.OnSearchActionListener,
        TagGroup.OnTagListener, RefreshRecyclerView.RefreshListener {

    private Toolbar toolbar;
    private ImageView backIv;
    private SearchView searchView;
    private TagGroup historyGroup;
    private ImageView clearIv;
    private Dialog confirmDialog;
    private TagGroup tagGroup;

    private View searchLayout;
    private View hotTagLayout;
    private ImageView refreshIv;
    private ValueAnimator updateAnimator;
    private ImageView searchIv;

    private RefreshRecyclerView refreshRecyclerView;
    private SearchViewRecyclerViewDataAdapter searchAdapter;

    /**
     * Backing list handed to the adapter, which fills and clears it.
     */
    ArrayList<ZQClassifyInfoBean.ZQClassifyBookInfo> mSearchResultList = new ArrayList<>();

    private int totalPage;
    /**
     * Page last requested: 1 on a new search or a swipe-refresh, incremented by load-more.
     */
    private int currentPage;
    /**
     * Last searched key, which refresh and load-more reuse. It starts empty so the first real
     * search differs from it and is stored.
     */
    private String keyword;
    private UserSearchDao userSearchDao;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        // Entry record; onDestroy writes the matching exit record.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_Search_In, UserAction.TimeStamp + System.currentTimeMillis());
        initView();
        totalPage = 1;
        currentPage = 1;
        keyword = "";
        // Created after initView because loadHistoryKeyword reads from it and fills historyGroup.
        userSearchDao = new UserSearchDao();
        loadHistoryKeyword();
    }

    @Override
    public void setPresenter() {
        presenter = new SearchPresenter();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchLayout = findViewById(R.id.hotlayout);
        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);

        searchIv = (ImageView) findViewById(R.id.iv_search);
        searchIv.setOnClickListener(this);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setStyle(false, false);
        searchView.setOnSearchActionListener(this);
        refreshIv = (ImageView) findViewById(R.id.refresh_iv);
        refreshIv.setOnClickListener(this);

        clearIv = (ImageView) findViewById(R.id.clear_iv);
        clearIv.setOnClickListener(this);

        View  noDataView = getLayoutInflater().inflate(R.layout.no_data_default,null,false);
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.refresh_gv);
        refreshRecyclerView.setViewHolder(noDataView);
        refreshRecyclerView.setRefreshListener(this);
        // Both gestures stay off until a search; onSearchAction turns load-more on.
        refreshRecyclerView.enableSwipeRefresh(false);
        refreshRecyclerView.enableLoadMore(false);
        searchAdapter = new SearchViewRecyclerViewDataAdapter();
        refreshRecyclerView.setAdapter(searchAdapter);

        hotTagLayout = findViewById(R.id.hot_layout);
        hotTagLayout.setVisibility(View.GONE);
        tagGroup = (TagGroup) findViewById(R.id.hot_group);
        tagGroup.setOnTagListener(this);

        historyGroup = (TagGroup) findViewById(R.id.history_group);
        historyGroup.setOnTagListener(this);

    }

    private void updateHotTag() {
        startUpdateAnimation();
    }

    private void loadHistoryKeyword() {
        List<String> historys = userSearchDao.getAllHistory();
        // The limit is set before the early return, so it applies even when there is no stored
        // history yet.
        historyGroup.setLimit(10);
        if (historys == null || historys.isEmpty()) {
            return;
        }
        // Adds the stored entries from the last one back to the first.
        for (int i = historys.size() - 1; i >= 0; i--) {
            historyGroup.addHistoryTag(historys.get(i));
        }
    }

    @Override
    public void onTagClick(String tag) {
        searchView.setText(tag);
        onSearchAction(tag, searchView.getSearchType());
    }

    /**
     * Spins the refresh icon 0 to 360 degrees in 500 ms. Twenty repeats make 21 turns, about 10.5
     * seconds. Both the end and a cancel reset the rotation to 0.
     */
    private void startUpdateAnimation() {
        updateAnimator = ValueAnimator.ofFloat(0, 360);
        updateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                refreshIv.setRotation(value);
            }
        });
        updateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                refreshIv.setRotation(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refreshIv.setRotation(0);
            }
        });
        updateAnimator.setDuration(500);
        updateAnimator.setRepeatCount(20);
        updateAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // With results on screen, back clears them and the search box and shows the history layout
        // again instead of leaving.
        if (refreshRecyclerView.getVisibility() == View.VISIBLE) {
            searchAdapter.clear();
            searchView.setText("");
            refreshRecyclerView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.iv_search:
                // An empty keyword is still passed on; onSearchAction answers it with a toast.
                String searchWord = searchView.getSearchKeyword();
                if (!TextUtils.isEmpty(searchWord)) {

                }
                onSearchAction(searchWord, searchView.getSearchType());
                break;
            case R.id.refresh_iv:
                updateHotTag();
                break;
            case R.id.clear_iv:
                // Kept in a field so both listeners can dismiss it. Confirming removes the stored
                // history and the shown tags.
                confirmDialog = CommonUtil.createSpecialConfirmDialog2(this, R.string
                        .clear_all_history, new CommonUtil.ConfirmListener() {
                    @Override
                    public void onClick(View v) {
                        userSearchDao.cleanAllHistory();
                        historyGroup.clearTags();
                        confirmDialog.dismiss();
                    }
                }, new CommonUtil.CancelListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }, R.string.ISure, R.string.cancel);
                confirmDialog.show();
                break;
        }
    }

    @Override
    public void onSearchAction(String key, int searchType) {
        // An empty key stops here, before history, page or visibility change.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, getString(R.string.search_word_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Besides storing history, this sets keyword, which refresh and load-more later use.
        addSearchHistory(key);
        refreshRecyclerView.startSwipeAfterViewCreate();
        refreshRecyclerView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        currentPage = 1;
        refreshRecyclerView.enableLoadMore(true);
        presenter.searchBook(currentPage, 15, key);
    }

    public void addSearchHistory(String key) {
        // Repeating the previous key stores nothing. A tag is added only when the DAO reports the
        // key as added.
        if (!keyword.equals(key)) {
            keyword = key;
            if( userSearchDao.addSearchHistory(keyword)) {
                historyGroup.addHistoryTag(keyword);
            }
        }

    }

    @Override
    public void onSwipeRefresh() {
        currentPage = 1;
        presenter.searchBook(currentPage, 15, keyword);
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        presenter.searchBook(currentPage, 15, keyword);
    }

    @Override
    public void onSearchResult(ZQClassifyInfoBean zqClassifyInfo) {
        // A first-page result clears the list before adding the new rows.
        if (currentPage == 1) {
            searchAdapter.clear();
        }
        // A missing or empty result shows a toast and adds nothing; the swipe still finishes
        // below.
        if (zqClassifyInfo == null || zqClassifyInfo.total == 0) {
            showToast("没有查找到您要的书籍");
        } else {
            searchAdapter.addAll(zqClassifyInfo.rows);
            refreshRecyclerView.notifyDataSetChanged();
            // For example, with total 32 and pages of 15, the adapter holds 30 after page 2, so
            // more may load; after page 3 it holds 32, so load-more stops.
            if (searchAdapter.getItemCount() >= zqClassifyInfo.total) {
                refreshRecyclerView.notifyLoadMoreFinish(false);
            } else {
                refreshRecyclerView.notifyLoadMoreFinish(true);
            }
        }
        refreshRecyclerView.notifySwipeFinish();
    }

    @Override
    protected void onDestroy() {
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_Search_Out, UserAction.TimeStamp + System.currentTimeMillis());
        // Null unless the refresh icon was tapped; cancelling resets its rotation.
        if (updateAnimator != null) {
            updateAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds each book from mSearchResultList into the BookHorizontalView of its row.
     */
    protected class SearchViewRecyclerViewDataAdapter extends ZQRecyclerViewAdapter<ZQClassifyInfoBean.ZQClassifyBookInfo> {

        SearchViewRecyclerViewDataAdapter() {
            super(SearchActivity.this, mSearchResultList, R.layout.include_star_view_gv);
        }

        @Override
        protected void onBindData(ZQRecyclerViewHolder holder, final int position, final ZQClassifyInfoBean.ZQClassifyBookInfo dataItem) {
            BookHorizontalView mBookHorizontalView = (BookHorizontalView) holder.getView(R.id.my_working);
            mBookHorizontalView.attachObjEventClassifyInfo(dataItem);
        }
    }
}
