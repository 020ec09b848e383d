/*
 * Does the actual playback. It takes a ZQVideoBean from its arguments, binds a VideoPlayer
 * controller to a VideoPlayView and starts playing once the view exists. It pauses and lets the
 * screen sleep in onPause, restores playback and keeps the screen on in onResume, and releases the
 * controller in onDestroy.
 */
package com.norsavik.android.sfreader.ui.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norsavik.android.core.model.bean.ZQVideoBean;

import java.io.Serializable;

import net.cpacm.library.R;

/**
 * 视频播放页面
 */

public class VideoPlayFragment extends Fragment {

    private VideoPlayer mController;

    private VideoPlayView videoView;

    private ZQVideoBean videoInfo;

    /**
     * The argument is declared Serializable, but onCreate casts it to ZQVideoBean, so callers must
     * pass that type.
     */
    public static VideoPlayFragment newInstance(Serializable videoInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoinfo", videoInfo);
        VideoPlayFragment fragment = new VideoPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) videoInfo = (ZQVideoBean) getArguments().getSerializable("videoinfo");
    }

    @Nullable
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the XML root are not applied; the
        // lint warning for that is suppressed.
        return inflater.inflate(com.norsavik.android.sfreader.R.layout.video_activity_video, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initVideoController(view);
    }

    private void initVideoController(View view) {
        // screen comes from the library's R, while controller below comes from the app's R.
        videoView = (VideoPlayView) view.findViewById(R.id.screen);
        videoView.requestFocus();
        // When the view is created again, the previous controller is released before the new one
        // is looked up.
        if (mController != null) mController.onDestroy();
        mController = (VideoPlayer) view.findViewById(com.norsavik.android.sfreader.R.id.controller);
        mController.init(videoView, videoInfo);
        // Auto-hide is enabled before the controller is shown without animation, and playback
        // starts immediately after.
        mController.setAutoHideEnabled(true);
        mController.show(false);
        mController.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mController.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.pause();
        keepScreenOn(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated, so mController is set by the time this runs.
        mController.playAndRestore();
        keepScreenOn(true);
    }

    /**
     * 保持屏幕常亮
     */
    private void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
