/*
 * Serves added slides through its own ViewPager. A Runnable posted four seconds ahead moves one
 * page on, back to the first only with cycling, and reposts itself. addSlider, setAutoCycling and
 * attaching reschedule it, detaching cancels it, and it is posted only while auto cycling,
 * attached and holding more than one slide.
 */
package net.cpacm.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.cpacm.library.indicator.ViewpagerIndicator.CirclePageIndicator;
import net.cpacm.library.slider.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a small working replacement of the image slider library's SimpleSliderLayout
 * (net.cpacm.library), which the registry doesn't serve. Pages through its slides; with auto
 * cycling it turns to the next slide every few seconds while it is shown, and with cycling it
 * goes from the last slide back to the first.
 */
public class SimpleSliderLayout extends FrameLayout {

    private static final long CYCLE_MILLIS = 4000;

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPager pager;
    private boolean cycling, autoCycling, attached;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= sliders.size() && cycling) next = 0;
            if (next < sliders.size()) pager.setCurrentItem(next);
            scheduleTurn();
        }
    };

    public SimpleSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = sliders.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCycling(boolean cycling) {
        this.cycling = cycling;
    }

    public void setAutoCycling(boolean autoCycling) {
        this.autoCycling = autoCycling;
        scheduleTurn();
    }

    public void setViewPagerIndicator(CirclePageIndicator indicator) {
        indicator.setViewPager(pager);
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        pager.getAdapter().notifyDataSetChanged();
        scheduleTurn();
    }

    public void removeAllSlider() {
        sliders.clear();
        pager.getAdapter().notifyDataSetChanged();
    }

    private void scheduleTurn() {
        removeCallbacks(turn);
        if (autoCycling && attached && sliders.size() > 1) postDelayed(turn, CYCLE_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
