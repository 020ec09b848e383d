/*
 * Shows a cover image cropped to a circle and spins the fragment's root view like a record.
 * newInstance stores the image URL in the arguments, and onCreateView reads it back and loads it
 * with Glide. onViewCreated builds a slow, linear rotation animator, which startRotate and
 * pauseRotate drive from outside. The animator is also put on the root view as its tag. onDestroy
 * cancels and drops the animator, so both control methods do nothing after that.
 */
package com.norsavik.android.sfreader.ui.media;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseFragment;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PlayerDiscFragment extends BaseFragment {


    /**
     * Argument key under which newInstance stores the cover URL and onCreateView reads it back.
     */
    private static final String IMG_URL = "imgurl";
    private ImageView cover;
    private String imgUrl;
    private ObjectAnimator rotateAnimator;

    public static PlayerDiscFragment newInstance(String imgUrl) {
        PlayerDiscFragment discFragment = new PlayerDiscFragment();
        Bundle args = new Bundle();
        args.putString(IMG_URL, imgUrl);
        discFragment.setArguments(args);
        return discFragment;
    }

    @Override
    public void setPresenter() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_main_audio_disc, container, false);
        cover = (ImageView) view.findViewById(R.id.cover);
        // imgUrl stays null when the fragment was created without arguments, for example not
        // through newInstance.
        if (getArguments() != null) {
            imgUrl = getArguments().getString(IMG_URL);
        }
        // The same placeholder is used while loading and on failure, so a missing cover still
        // looks like an empty disc.
        Glide.with(getActivity()).load(imgUrl)
                .bitmapTransform(new CropCircleTransformation(getActivity()))
                .placeholder(R.drawable.ic_audio_disc_placeholder)
                .error(R.drawable.ic_audio_disc_placeholder)
                .into(cover);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One full turn takes 25 seconds at constant speed, and the repeat count is so large that
        // the spin never ends in practice.
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotateAnimator.setRepeatCount(Integer.MAX_VALUE - 1);
        rotateAnimator.setDuration(25000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        if (getView() != null) {
            // Storing the animator as the tag lets code that holds only the view reach the
            // animator.
            getView().setTag(rotateAnimator);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void startRotate() {
        // The isRunning check makes repeated calls harmless; nothing happens before onViewCreated
        // or after onDestroy, because the field is null then.
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void pauseRotate() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // cancel leaves the view at its current angle instead of jumping to the end value.
            rotateAnimator.cancel();
            // resume later from the current angle
            float value = (Float) rotateAnimator.getAnimatedValue();
            // The next start continues from the paused angle: paused at 90 degrees, the next run
            // goes from 90 to 450, which keeps one turn per 25 seconds.
            rotateAnimator.setFloatValues(value, 360 + value);
        }
    }
}
