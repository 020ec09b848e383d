package net.cpacm.library.slider;

/**
 * Stand-in: part of a small working replacement of the image slider library (net.cpacm.library),
 * which the registry doesn't serve. Reports a tap on a slide.
 */
public interface OnSliderClickListener {
    void onSliderClick(BaseSliderView slider);
}
