/*
 * Shows medals one rank at a time: a ViewPager of five MedalWallView pages for ranks 1 to 5, with
 * prev and next arrows, above a RecyclerView listing the selected rank's medals. Each page
 * selection, plus the initial call for page 0, updates the arrows and calls loadData with position
 * + 1. loadData shows the progress bar and asks the presenter for that rank 200 ms later.
 * onMedalList drops results whose rank no longer matches the current page and then shows either
 * the list with a count or the blank text; onNetworkError also shows the blank text.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.MedalBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.MedalWallAdapter;
import com.norsavik.android.sfreader.ui.adapter.MedalWallPagerAdapter;
import com.norsavik.android.sfreader.ui.widgets.MedalWallView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;

import java.util.List;

public class MedalWallActivity extends BaseActivity<MedalWallContract.Presenter> implements
    View.OnClickListener, MedalWallContract.View {

    /**
     * Holds the RecyclerView that lists the medals of the selected rank.
     */
    private RecyclerView refreshLayout;
    private ViewPager viewPager;
    private TextView medalCount;
    private ImageView prevIv;
    private ImageView nextIv;
    private MedalWallAdapter medalWallAdapter;

    private MedalWallPagerAdapter medalWallPagerAdapter;
    private ProgressBar loadPb;
    private TextView blankTv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MedalWallActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_wall);

        refreshLayout = this.findViewById(R.id.recycler_view);
        viewPager = this.findViewById(R.id.medal_wall_vp);
        medalCount = this.findViewById(R.id.medal_amount);

        prevIv = this.findViewById(R.id.medal_indicator_prev);
        nextIv = this.findViewById(R.id.medal_indicator_next);

        // setMedalArrowState later replaces or removes these listeners according to the page
        // position.
        prevIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);

        loadPb = this.findViewById(R.id.load_pb);
        blankTv = this.findViewById(R.id.load_tv);
        initToolBar(R.string.medal_wall);
        // Has to follow the findViewById calls above, since its call to setMedalArrowState(0)
        // touches the arrows and the loading views.
        initViewPager();

        medalWallAdapter = new MedalWallAdapter(this);
        refreshLayout.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.addItemDecoration(new DividerItemDecoration(this));
        refreshLayout.setAdapter(medalWallAdapter);
        refreshLayout.setNestedScrollingEnabled(false);
    }

    private void initViewPager() {
        medalWallPagerAdapter = new MedalWallPagerAdapter();
        // The page at index i - 1 holds rank i, which is why callers add 1 to a position to get a
        // rank.
        for (int i = 1; i <= 5; i++) {
            MedalWallView medalWallView = new MedalWallView(this);
            medalWallView.setRank(i);
            medalWallPagerAdapter.addWallView(medalWallView);
        }
        viewPager.setAdapter(medalWallPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setMedalArrowState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager does not fire onPageSelected for the first page, so this call sets the arrows
        // and starts the rank 1 load.
        setMedalArrowState(0);
    }

    private void setMedalArrowState(int position) {
        // On the first page the prev arrow loses its listener and gets the disabled image; on the
        // last page, position 4 with five views, the next arrow does the same.
        prevIv.setOnClickListener(position == 0 ? null : this);
        prevIv.setImageDrawable(getResources().getDrawable(position == 0 ? R.drawable.icon_zqsw_blue_prev_disable
                                                               : R.drawable.icon_zqsw_blue_prev));
        nextIv.setOnClickListener(position == medalWallPagerAdapter.getCount() - 1 ? null : this);
        nextIv.setImageDrawable(getResources().getDrawable(
            position == medalWallPagerAdapter.getCount() - 1 ? R.drawable.icon_zqsw_blue_next_disable
            : R.drawable.icon_zqsw_blue_next));

        // Every page change starts a load, so revisiting a page asks the presenter again.
        loadData(position + 1);
    }

    private void loadData(int rank) {
        // Hides list, count and blank text and shows the progress bar until onMedalList or
        // onNetworkError changes them.
        blankTv.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        medalCount.setVisibility(View.GONE);
        loadPb.setVisibility(View.VISIBLE);

        // The request is posted on the list view 200 ms later with rank captured, so a fast swipe
        // can queue several loads, each filtered later in onMedalList.
        refreshLayout.postDelayed(() -> presenter.getMedalList(rank), 200L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.medal_indicator_prev:
                // The bounds checks keep the item index within 0 to getCount() - 1 for any click
                // that still arrives.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
                break;
            case R.id.medal_indicator_next:
                if (viewPager.getCurrentItem() + 1 < medalWallPagerAdapter.getCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                break;
        }
    }

    @Override
    public void setPresenter() {
        presenter = new MedalWallPresenter();
    }

    @Override
    public void onMedalList(int rank, List<MedalBean> medalList) {
        // For example, swiping from page 0 to page 2 queues ranks 1 and 3; if the rank 1 result
        // lands while getCurrentItem() is 2, then 1 != 3 and it is ignored.
        if (rank != viewPager.getCurrentItem() + 1) {
            return;
        }
        // medalList must be non-null here, and a size of zero counts as empty.
        if (medalList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            blankTv.setVisibility(View.GONE);
            loadPb.setVisibility(View.GONE);

            medalCount.setVisibility(View.VISIBLE);
            // The medal_count format string receives the list size as its only argument.
            medalCount.setText(String.format(getString(R.string.medal_count), medalList.size()));
            medalWallAdapter.setData(medalList);
        } else {
            refreshLayout.setVisibility(View.GONE);
            blankTv.setVisibility(View.VISIBLE);
            loadPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        // After the base handling, the list gives way to the blank text, and the count stays
        // hidden as loadData left it.
        super.onNetworkError(throwable);
        refreshLayout.setVisibility(View.GONE);
        blankTv.setVisibility(View.VISIBLE);
        loadPb.setVisibility(View.GONE);
    }
}
