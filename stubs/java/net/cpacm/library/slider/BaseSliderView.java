package net.cpacm.library.slider;

import android.content.Context;
import android.view.View;

/**
 * Stand-in: part of a small working replacement of the image slider library (net.cpacm.library),
 * which the registry doesn't serve. One slide: its view, and the listener told when it is tapped.
 */
public abstract class BaseSliderView {

    protected final Context context;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
    }

    /** The slide's view, made once; a tap on it reaches the listener. */
    public View getView() {
        View view = getSlideView();
        view.setOnClickListener(v -> {
            if (listener != null) listener.onSliderClick(this);
        });
        return view;
    }

    protected abstract View getSlideView();
}
