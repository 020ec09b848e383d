package net.cpacm.library.slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in: part of a small working replacement of the image slider library (net.cpacm.library),
 * which the registry doesn't serve. A slide showing one image, which the caller loads into
 * getImageView().
 */
public class ImageSliderView extends BaseSliderView {

    private final ImageView imageView;

    public ImageSliderView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    protected View getSlideView() {
        return imageView;
    }
}
