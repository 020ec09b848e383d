package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in: a small working replacement of the pull-to-refresh library (com.handmark.pulltorefresh,
 * in the fork with setHeaderUI), which the registry doesn't serve. A header above the refreshable
 * view grows as the user pulls down from the top of it; the state goes PULL_TO_REFRESH, then
 * RELEASE_TO_REFRESH past the header's full height, then RESET when let go, and each change
 * reaches the OnPullEventListener. The header shows the pull or the release label.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {DISABLED, PULL_FROM_START}

    public enum State {RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH}

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final TextView header;
    private final T refreshableView;
    private final int releaseHeight, touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnPullEventListener<T> listener;
    private String releaseLabel = "松开", pullLabel = "下拉";
    private float downY, downX;
    private boolean pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        releaseHeight = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so that a pull down may start. */
    protected abstract boolean isReadyForPull();

    /** Children given in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.DISABLED) setPull(0);
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        this.listener = listener;
    }

    public void setHeaderUI(String releaseLabel, String pullLabel) {
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        header.setText(state == State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mode != Mode.DISABLED && track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) return false;
        if (track(event) && event.getAction() == MotionEvent.ACTION_MOVE) {
            setPull((int) Math.max(0, (event.getY() - downY) / 2));
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            setPull(0);
        }
        return true;
    }

    /** Follows a gesture; true once it is a pull down that starts at the top of the refreshable view. */
    private boolean track(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            pulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulling) {
            float dy = event.getY() - downY;
            pulling = dy > touchSlop && dy > Math.abs(event.getX() - downX) && isReadyForPull();
        }
        return pulling;
    }

    private void setPull(int distance) {
        header.getLayoutParams().height = distance;
        header.requestLayout();
        State next = distance == 0 ? State.RESET
                : distance >= releaseHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (next == state) return;
        state = next;
        header.setText(state == State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
        if (listener != null) listener.onPullEvent(this, state, Mode.PULL_FROM_START);
    }
}
