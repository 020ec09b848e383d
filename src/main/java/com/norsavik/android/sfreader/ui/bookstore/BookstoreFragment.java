/*
 * Builds the bookstore home screen: a cycling banner slider, up to four recommended-service tiles,
 * a scrolling message ticker, two suggested-service blocks, four featured books and six
 * reading-room columns. A pull-to-refresh, or the fragment becoming visible, calls
 * presenter.getHomeData(), and the BookstoreContract.View callbacks below fill each block with
 * whatever they receive, hiding a block when its data is null or empty. The refresh spinner is
 * stopped by onSuggestService, onSuggestService2, onReadingRoomCols and onNetworkError, and the
 * swipe gesture is only enabled while the app bar is fully expanded. The app bar's scroll offset
 * also drives an animation that widens or narrows the search box, with isExpended shared between
 * the offset listener and the animators. The root view is inflated once and reused, so every
 * lookup and listener in initView is set up a single time.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.BannerBean;
import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.core.model.bean.RecommendServiceBean;
import com.norsavik.android.core.model.bean.ServiceInfoBean;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.profile.UserMessageActivity;
import com.norsavik.android.sfreader.ui.push.PushMessageUrl;
import com.norsavik.android.sfreader.ui.search.SearchActivity;
import com.norsavik.android.sfreader.ui.service.MultiColumnActivity;
import com.norsavik.android.sfreader.ui.service.SingleColumnActivity;
import com.norsavik.android.sfreader.ui.service.ZQServiceInfoActivity;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;
import com.norsavik.android.sfreader.ui.widgets.BookHorizontalView;
import com.norsavik.android.sfreader.ui.widgets.BookVerticalView;
import com.norsavik.android.sfreader.ui.widgets.ServiceColumnView;
import com.norsavik.android.sfreader.ui.widgets.TipsTextSwitcher;

import java.util.List;

import net.cpacm.library.SimpleSliderLayout;
import net.cpacm.library.indicator.ViewpagerIndicator.CirclePageIndicator;
import net.cpacm.library.slider.BaseSliderView;
import net.cpacm.library.slider.ImageSliderView;
import net.cpacm.library.slider.OnSliderClickListener;

/**
 * 书城
 */

public class BookstoreFragment extends ViewPagerFragment<BookstoreContract.Presenter> implements
        SwipeRefreshLayout.OnRefreshListener, BookstoreContract.View {
    /**
     * Container of the message ticker; hidden until onHomeMessage receives at least one message,
     * and a click opens the user message screen.
     */
    private View messageLayout;
    private TipsTextSwitcher tipsTextSwitcher;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleSliderLayout simpleSliderLayout;
    private CirclePageIndicator circlePageIndicator;
    private AppBarLayout appBarLayout;
    private RelativeLayout searchContainer;
    private FrameLayout searchLayout;
    private TextView searchTv;

    /**
     * The four recommended-service tiles; attachRecommendLayoutEvent casts child 0 of each to
     * ImageView and child 1 to TextView, so the layouts must keep that order.
     */
    private ViewGroup recommendLayout1, recommendLayout2, recommendLayout3, recommendLayout4;
    private View recommendParentLayout;

    /**
     * Second suggested-service block, filled only by onSuggestService2.
     */
    private View serviceParentLayout2;
    private TextView suggestName2, suggestMore2;
    private ServiceColumnView suggestFirstLayout2, suggestSecondLayout2;

    /**
     * First suggested-service block, filled only by onSuggestService.
     */
    private View serviceParentLayout;
    private TextView suggestName, suggestMore;
    private ServiceColumnView suggestFirstLayout, suggestSecondLayout;

    /**
     * Featured books block: one horizontal view for the first book and three vertical views for
     * the next three.
     */
    private TextView focusMore;
    private BookHorizontalView firstBookLayout;
    private BookVerticalView secondBookLayout, thirdBookLayout, fourthBookLayout;

    private TextView columnMore;
    /**
     * Reading-room column labels, filled in this order by onReadingRoomCols; attachColumnEvent
     * casts child 1 of each label's parent to ImageView.
     */
    private TextView leaderTv, characterTv, businessTv, managerTv, workspaceTv, politicsTv;

    /**
     * Search box widths in pixels: expandedSearchWidth is re-measured from searchContainer on
     * every expand, and collapsedSearchWidth is measured once on the first expand, where 0 means
     * not yet measured.
     */
    private int expandedSearchWidth;
    private int collapsedSearchWidth;
    /**
     * True from the start of an expand animation until the start of the next collapse, so repeated
     * offset callbacks do not restart the same animation.
     */
    private boolean isExpended = false;

    public BookstoreFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static BookstoreFragment newInstance() {
        BookstoreFragment fragment = new BookstoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for login events; onDestroy removes the same registration, so the manager
        // holds this fragment only between these two callbacks.
        UserManager.getInstance().registerOnUserLoginListener(this);
    }

    @Override
    protected void onFragmentVisible(boolean isVisibleToUser, boolean hasFragmentVisiable) {
        // Loads data only when the fragment is visible and the base class reports
        // hasFragmentVisiable; becoming hidden just stops the spinner, and the case
        // visible-but-not-hasFragmentVisiable does nothing.
        if (isVisibleToUser && hasFragmentVisiable) {
            startSwipeAfterViewCreate();
        } else if (!isVisibleToUser) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives onCreateView calls, so returning the same view keeps the loaded data
        // and avoids binding listeners twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookstore_fragment, container, false);
            initView(rootView);
        }
        return rootView;
    }


    private void initView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");
        fixToolbar(toolbar);

        // Slider cycles automatically and in a loop, and the linked indicator follows its pages.
        simpleSliderLayout = view.findViewById(R.id.bookstore_slideshow);
        circlePageIndicator = view.findViewById(R.id.bookstore_indicator);
        simpleSliderLayout.setCycling(true);
        simpleSliderLayout.setAutoCycling(true);
        simpleSliderLayout.setViewPagerIndicator(circlePageIndicator);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bookstore_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.tab_text_color_pressed);
        swipeRefreshLayout.setOnRefreshListener(this);

        searchContainer = (RelativeLayout) view.findViewById(R.id.bookstore_search_layout);
        searchLayout = (FrameLayout) view.findViewById(R.id.layout_bookstore_search);
        // 0.8 alpha is the collapsed look; the expand animation ends at 1 and the collapse
        // animation returns to 0.8.
        searchLayout.setAlpha(0.8f);
        searchTv = (TextView) view.findViewById(R.id.bookstore_search_title);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // fraction is 0 with the app bar fully shown and 1 fully collapsed; e.g. range 300
                // and offset -285 give 0.95, which expands the search box, while offset -20 gives
                // about 0.07, which collapses it. Between 0.1 and 0.9 nothing changes, so small
                // scrolls do not flip the box back and forth. A range of 0 makes 0/0f NaN, and
                // both comparisons are then false.
                int scrollRange = appBarLayout.getTotalScrollRange();
                float fraction = Math.abs(verticalOffset) / (float) scrollRange;
                if (fraction > 0.9f && !isExpended) {
                    searchExpandAnimation();
                } else if (fraction < 0.1f && isExpended) {
                    searchCollapseAnimation();
                }
                // Pull-to-refresh works only while the app bar sits at offset 0; once it scrolls
                // up any running spinner is cancelled and the gesture disabled.
                if (verticalOffset >= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity());
            }
        });

        recommendLayout1 = view.findViewById(R.id.bookstore_recommend_layout_1);
        recommendLayout2 = view.findViewById(R.id.bookstore_recommend_layout_2);
        recommendLayout3 = view.findViewById(R.id.bookstore_recommend_layout_3);
        recommendLayout4 = view.findViewById(R.id.bookstore_recommend_layout_4);
        recommendParentLayout = view.findViewById(R.id.bookstore_recommend_parent_layout);

        tipsTextSwitcher = view.findViewById(R.id.main_bookstore_post);
        messageLayout = view.findViewById(R.id.main_bookstore_message_layout);
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMessageActivity.start(getContext());
            }
        });
        // Hidden until onHomeMessage has messages to show.
        messageLayout.setVisibility(View.GONE);

        suggestName = (TextView) view.findViewById(R.id.bookstore_suggest_1_name);
        suggestMore = (TextView) view.findViewById(R.id.bookstore_more_1);
        suggestFirstLayout = (ServiceColumnView) view.findViewById(R.id.bookstore_suggest_1_layout_1);
        suggestSecondLayout = (ServiceColumnView) view.findViewById(R.id.bookstore_suggest_1_layout_2);
        serviceParentLayout = view.findViewById(R.id.bookstore_suggest_1_parent);

        suggestName2 = (TextView) view.findViewById(R.id.bookstore_suggest_2_name);
        suggestMore2 = (TextView) view.findViewById(R.id.bookstore_more_2);
        suggestFirstLayout2 = (ServiceColumnView) view.findViewById(R.id.bookstore_suggest_2_layout_1);
        suggestSecondLayout2 = (ServiceColumnView) view.findViewById(R.id.bookstore_suggest_2_layout_2);
        serviceParentLayout2 = view.findViewById(R.id.bookstore_suggest_2_parent);

        focusMore = (TextView) view.findViewById(R.id.bookstore_focus_more);
        focusMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click with a value made of UserAction.TimeStamp followed by the current
                // time in milliseconds.
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_RecommendMore_Click, UserAction.TimeStamp + System.currentTimeMillis());
                // Passes -1L instead of a real column id, unlike attachColumnEvent which passes
                // the chosen column's id.
                SingleColumnActivity.start(getContext(), -1L, "精品推荐");
            }
        });
        firstBookLayout = (BookHorizontalView) view.findViewById(R.id.bookstore_focus_layout_1);
        secondBookLayout = (BookVerticalView) view.findViewById(R.id.bookstore_focus_layout_2);
        thirdBookLayout = (BookVerticalView) view.findViewById(R.id.bookstore_focus_layout_3);
        fourthBookLayout = (BookVerticalView) view.findViewById(R.id.bookstore_focus_layout_4);

        columnMore = (TextView) view.findViewById(R.id.bookstore_column_more);
        leaderTv = (TextView) view.findViewById(R.id.bookstore_column_tv_1);
        characterTv = (TextView) view.findViewById(R.id.bookstore_column_tv_2);
        businessTv = (TextView) view.findViewById(R.id.bookstore_column_tv_3);
        managerTv = (TextView) view.findViewById(R.id.bookstore_column_tv_4);
        workspaceTv = (TextView) view.findViewById(R.id.bookstore_column_tv_5);
        politicsTv = (TextView) view.findViewById(R.id.bookstore_column_tv_6);

        columnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logging pattern as the focus "more" link, under the reading-room action.
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_LibraryMore_Click, UserAction.TimeStamp + System.currentTimeMillis());
                MultiColumnActivity.start(getContext(), -1L, "阅览室");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ticker scrolls only between onStart and onStop; onHomeMessage also restarts it when new
        // texts arrive.
        tipsTextSwitcher.scrollText();
    }

    @Override
    public void onStop() {
        super.onStop();
        tipsTextSwitcher.stopScrollText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().unRegisterOnUserLoginListener(this);
    }


    /**
     * Delays the first load by 500 ms with a Handler on the calling thread, then shows the spinner
     * and calls onRefresh directly, because setRefreshing(true) does not notify the refresh
     * listener.
     */
    public void startSwipeAfterViewCreate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        // One call requests every block; each block's result arrives through its own View
        // callback, so blocks can fill in any order.
        presenter.getHomeData();
    }

    @Override
    public void onBanners(List<BannerBean> banners) {
        // Clears the previous slides so a second refresh does not add duplicates.
        simpleSliderLayout.removeAllSlider();
        for (final BannerBean bean : banners) {
            // Called on each bean before its slide is built; dispatchBannerTypeClick later reads
            // getType() from the same bean.
            bean.updateBookType();
            ImageSliderView imageSliderView = new ImageSliderView(getActivity());
            Glide.with(getActivity())
                    .load(bean.getImageUrl())
                    .into(imageSliderView.getImageView());
            imageSliderView.setOnSliderClickListener(new OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    // Logs the banner id, then opens the screen chosen by the banner type.
                    ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_Banner_Click, "bannerId=" + bean.getId());
                    dispatchBannerTypeClick(bean);
                }
            });
            simpleSliderLayout.addSlider(imageSliderView);
        }
        // Re-lays out the indicator so its dots match the new number of slides.
        circlePageIndicator.requestLayout();
    }

    @Override
    public void onRecommendServices(List<RecommendServiceBean> recommendServices) {
        // Null or empty hides the whole recommended row.
        if (recommendServices == null || recommendServices.size() <= 0) {
            recommendParentLayout.setVisibility(View.GONE);
            return;
        }

        recommendParentLayout.setVisibility(View.VISIBLE);
        // Each tile gets the item at its index, or null with isEmpty true when the list is
        // shorter; e.g. a list of 2 shows tiles 1 and 2 and hides 3 and 4, and items past the
        // fourth are ignored.
        attachRecommendLayoutEvent(recommendLayout1, recommendServices.size() < 1 ? null : recommendServices.get(0), recommendServices.size() < 1 ? true : false);
        attachRecommendLayoutEvent(recommendLayout2, recommendServices.size() < 2 ? null : recommendServices.get(1), recommendServices.size() < 2 ? true : false);
        attachRecommendLayoutEvent(recommendLayout3, recommendServices.size() < 3 ? null : recommendServices.get(2), recommendServices.size() < 3 ? true : false);
        attachRecommendLayoutEvent(recommendLayout4, recommendServices.size() < 4 ? null : recommendServices.get(3), recommendServices.size() < 4 ? true : false);
    }

    /**
     * Hides the tile when empty; otherwise loads the cover into child 0, sets the app name on
     * child 1 and binds a click that logs appType and appId and opens the service info screen.
     */
    private void attachRecommendLayoutEvent(ViewGroup viewGroup, final RecommendServiceBean recommendServiceBean, boolean isEmpty) {
        if (isEmpty || recommendServiceBean == null) {
            viewGroup.setVisibility(View.GONE);
            return;
        }
        viewGroup.setVisibility(View.VISIBLE);
        // Same small placeholder for loading and for a failed load.
        Glide.with(this).load(recommendServiceBean.getCover()).placeholder(R.drawable.default_image_loading_small).error(R.drawable.default_image_loading_small).into(((ImageView) viewGroup.getChildAt(0)));
        ((TextView) viewGroup.getChildAt(1)).setText(recommendServiceBean.getAppName());
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_Channel_Click, "appType=" + recommendServiceBean.getAppType() + "&appId=" + recommendServiceBean.getAppId());
                ZQServiceInfoActivity.startWithApplicationInfo(getContext(), recommendServiceBean.getAppId(), Integer.valueOf(recommendServiceBean.getAppType()), recommendServiceBean.getAppName());
            }
        });
    }

    @Override
    public void onHomeMessage(List<UserMessageBean> messageBeans) {
        // An empty or null list hides the ticker instead of scrolling an empty array.
        if (messageBeans == null || messageBeans.size() <= 0) {
            messageLayout.setVisibility(View.GONE);
            return;
        }

        messageLayout.setVisibility(View.VISIBLE);
        // Copies each message title into the ticker's array in list order.
        String[] texts = new String[messageBeans.size()];
        for (int i = 0; i < messageBeans.size(); i++)
            texts[i] = messageBeans.get(i).getTitle();

        tipsTextSwitcher.setTexts(texts);
        tipsTextSwitcher.scrollText();
    }

    @Override
    public void onSuggestService(final RecommendServiceBean recommendServices) {
        // Hides this block when the bean, its resource list or the list's contents are missing;
        // the spinner is then left to the other callbacks.
        if (recommendServices == null || recommendServices.getResources() == null || recommendServices.getResources().size() <= 0) {
            serviceParentLayout.setVisibility(View.GONE);
            return;
        }

        serviceParentLayout.setVisibility(View.VISIBLE);
        // Stops the spinner as soon as this block has data to show.
        swipeRefreshLayout.setRefreshing(false);
        suggestName.setText(recommendServices.getAppName());
        // The "more" link opens the whole service, using the same app id, type and name as the
        // block header.
        suggestMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQServiceInfoActivity.startWithApplicationInfo(getContext(), recommendServices.getAppId(), Integer.valueOf(recommendServices.getAppType()), recommendServices.getAppName());
            }
        });
        if (recommendServices.getResources().size() < 1)
            return;
        // The first resource always fills the first tile; the second tile is shown only when there
        // are at least two, and resources past the second are ignored.
        suggestFirstLayout.attachObjEvent(((ServiceInfoBean) recommendServices.getResources().get(0)));

        // E.g. a single resource hides the second tile, so a stale second item from a previous
        // refresh does not stay visible.
        if (recommendServices.getResources().size() < 2) {
            suggestSecondLayout.setVisibility(View.GONE);
            return;
        }
        suggestSecondLayout.setVisibility(View.VISIBLE);
        suggestSecondLayout.attachObjEvent(((ServiceInfoBean) recommendServices.getResources().get(1)));
    }

    /**
     * Same logic as onSuggestService, applied to the second block's views.
     */
    @Override
    public void onSuggestService2(final RecommendServiceBean recommendServices) {
        if (recommendServices == null || recommendServices.getResources() == null || recommendServices.getResources().size() <= 0) {
            serviceParentLayout2.setVisibility(View.GONE);
            return;
        }

        serviceParentLayout2.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        suggestName2.setText(recommendServices.getAppName());
        suggestMore2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQServiceInfoActivity.startWithApplicationInfo(getContext(), recommendServices.getAppId(), Integer.valueOf(recommendServices.getAppType()), recommendServices.getAppName());
            }
        });
        if (recommendServices.getResources().size() < 1)
            return;
        suggestFirstLayout2.attachObjEvent(((ServiceInfoBean) recommendServices.getResources().get(0)));

        if (recommendServices.getResources().size() < 2) {
            suggestSecondLayout2.setVisibility(View.GONE);
            return;
        }
        suggestSecondLayout2.setVisibility(View.VISIBLE);
        suggestSecondLayout2.attachObjEvent(((ServiceInfoBean) recommendServices.getResources().get(1)));
    }

    @Override
    public void onFocusBookList(List<ColumnContentBean> books) {
        // Fills slots in order and stops at the first missing index; e.g. three books fill the
        // horizontal view and two vertical views, and the fourth view is left untouched.
        if (books.size() < 1)
            return;
        firstBookLayout.attachObjEvent(books.get(0));
        if (books.size() < 2)
            return;
        secondBookLayout.attachObjEvent(books.get(1));
        if (books.size() < 3)
            return;
        thirdBookLayout.attachObjEvent(books.get(2));
        if (books.size() < 4)
            return;
        fourthBookLayout.attachObjEvent(books.get(3));
    }

    @Override
    public void onReadingRoomCols(List<ColumnBean> columns) {
        // Stops the spinner before the size checks, so even an empty column list ends the refresh.
        swipeRefreshLayout.setRefreshing(false);
        // Same cascade as the featured books, across up to six labels; columns past the sixth are
        // ignored.
        if (columns.size() < 1)
            return;
        attachColumnEvent(leaderTv, columns.get(0));
        if (columns.size() < 2)
            return;
        attachColumnEvent(characterTv, columns.get(1));
        if (columns.size() < 3)
            return;
        attachColumnEvent(businessTv, columns.get(2));
        if (columns.size() < 4)
            return;
        attachColumnEvent(managerTv, columns.get(3));
        if (columns.size() < 5)
            return;
        attachColumnEvent(workspaceTv, columns.get(4));
        if (columns.size() < 6)
            return;
        attachColumnEvent(politicsTv, columns.get(5));
    }

    /**
     * Sets the column name on the label, loads its cover into child 1 of the label's parent, and
     * makes the whole parent clickable, logging the column id and opening the reading room at that
     * column.
     */
    private void attachColumnEvent(TextView tv, final ColumnBean bean) {
        ViewGroup viewGroup = (ViewGroup) tv.getParent();
        tv.setText(bean.getName());
        Glide.with(this).load(bean.getCover()).placeholder(R.drawable.default_image_loading_color).error(R.drawable.default_image_loading_color).into(((ImageView) viewGroup.getChildAt(1)));
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_LibraryColumn_Click, "columnId=" + bean.getId());
                MultiColumnActivity.start(getContext(), bean.getId(), "阅览室");
            }
        });
    }

    private void dispatchBannerTypeClick(BannerBean bean) {
        // Chooses the screen from the banner type: types 1 and 7 both open book detail, types 2 to
        // 4 pass the object id as a string, and type 6 passes the object name with the banner
        // name. Types not listed, such as 5, do nothing.
        switch (bean.getType()) {
            case 0:
                AudioDetailActivity.start(getActivity(), bean.getObjectId());
                break;
            case 1:
                BookDetailActivity.start(getActivity(), bean.getObjectId());
                break;
            case 2:
                EnterpriseNewsActivity.start(getActivity(), bean.getObjectId() + "", bean.getBannerName());
                break;
            case 3:
                VideoPlayDetailActivity.start(getActivity(), bean.getObjectId() + "");
                break;
            case 4:
                CloudFileActivity.start(getActivity(), bean.getObjectId() + "");
                break;
            case 6:
                PushMessageUrl.start(getActivity(), bean.getObjectName(), bean.getBannerName(), false);
                break;
            case 7:
                BookDetailActivity.start(getActivity(), bean.getObjectId());
                break;
        }
    }


    /**
     * Must run before searchCollapseAnimation, which animates back between the widths stored here.
     */
    public void searchExpandAnimation() {
        // Re-measured on each expand so the target follows the container's current width.
        expandedSearchWidth = searchContainer.getMeasuredWidth();
        if (collapsedSearchWidth == 0)
            collapsedSearchWidth = searchLayout.getMeasuredWidth();

        final ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
        // Animates the box width from collapsed to expanded over 300 ms, updating layout params
        // each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedSearchWidth, expandedSearchWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Integer division switches the text partway through; e.g. with an expanded width
                // of 900, 900 / value equals 2 only for values from 301 to 450. If the collapsed
                // width is already above half the expanded width, this never matches, and
                // onAnimationEnd sets the text instead.
                if ((expandedSearchWidth / value) == 2) {
                    searchTv.setText(R.string.fragment_bookstore_search_title);
                }
                layoutParams.width = value;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set at the start rather than the end, so offset callbacks during the 300 ms run
                // do not start a second expand.
                isExpended = true;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the exact final width, title text and full opacity at the end, so the final
                // state holds even if no update frame landed on the end value.
                layoutParams.width = expandedSearchWidth;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
                searchTv.setText(R.string.fragment_bookstore_search_title);
                searchLayout.setAlpha(1);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    public void searchCollapseAnimation() {
        final ViewGroup.LayoutParams layoutParams = searchLayout.getLayoutParams();
        // Reverses the expand animation with the widths stored by searchExpandAnimation; it is
        // only reached after an expand, since isExpended must be true.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedSearchWidth, collapsedSearchWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Same window as the expand check, crossed in the other direction, restoring the
                // hint text.
                if ((expandedSearchWidth / value) == 2) {
                    searchTv.setText(R.string.fragment_bookstore_search_hint);
                }
                layoutParams.width = value;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at the start so the offset listener can trigger a new expand right away.
                isExpended = false;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the collapsed width, hint text and 0.8 alpha, matching the state set in
                // initView.
                layoutParams.width = collapsedSearchWidth;
                searchLayout.setLayoutParams(layoutParams);
                searchLayout.requestLayout();
                searchTv.setText(R.string.fragment_bookstore_search_hint);
                searchLayout.setAlpha(0.8f);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    @Override
    public void setPresenter() {
        // Creates the presenter that onRefresh calls for home data.
        presenter = new BookstorePresenter();
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        // swipeRefreshLayout stays null until initView runs, so this check lets an error arrive
        // before the view exists.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        super.onNetworkError(throwable);
    }
}
