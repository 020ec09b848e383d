/*
 * Player screen. It reads a video id from its launch intent, asks VideoInfoPresenter for the
 * video's details and, once they arrive, adds a VideoPlayFragment that does the playing. The
 * contract's two comment callbacks are left empty here. On destroy it records how long the screen
 * was open, both in the user action log and as content task time.
 */
package com.norsavik.android.sfreader.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQVideoBean;
import com.norsavik.android.sfreader.ui.BaseActivity;

import java.util.List;

/**
 * 视频播放
 */

public class VideoPlayActivity extends BaseActivity<VideoInfoPresenter> implements VideoInfoContract.View {

    long video_id;
    private UserAction userAction = new UserAction();

    public static void start(Context context, long videoId) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norsavik.android.sfreader.R.layout.video_main);
        userAction.setStartTime(System.currentTimeMillis());
        // Both timers start before the intent check, so onDestroy always has start times. If the
        // activity finishes for lack of an intent, video_id stays 0 in what it records.
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Defaults to 0 when the extra is absent.
        video_id = intent.getLongExtra("video_id", 0L);

        presenter.getVideoInfo(video_id);
    }

    long startTime;

    @Override
    public void setPresenter() {
        presenter = new VideoInfoPresenter();
    }

    @Override
    public void onGetVideoInfo(ZQVideoBean videoInfo) {
        if (videoInfo != null) {
            // R here is the design support library's R, so container is that library's id. A null
            // info adds nothing, and the screen stays without a player.
            addFragmentSafe(R.id.container, VideoPlayFragment.newInstance(videoInfo), "video");
        }
    }

    public void addFragmentSafe(int id, Fragment fragment, String tag) {

        // Adding is skipped if anything already occupies this container id or a fragment with this
        // tag exists, so a repeated info reply does not add a second player.
        if (id > 0) {
            if (findFragmentById(id) != null) {
                return;
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            if (findFragmentByTag(tag) != null) {
                return;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(id, fragment, tag);
        // Allowing state loss lets the commit go through even when the network reply arrives after
        // the activity's state was saved.
        ft.commitAllowingStateLoss();
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void onDestroy() {
        userAction.setEndTime(System.currentTimeMillis());
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.VideoPlayerOpen, "videoId=" + video_id + "&timeLength=" + userAction.getTimeLength());
        super.onDestroy();
        long endTime = System.currentTimeMillis();
        // Elapsed time from onCreate to here, in milliseconds, stored against the id turned into a
        // string.
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(video_id + "", endTime - startTime);
    }

    @Override
    public void displayComment(int total, List<CommentBean> comments, int page, boolean b) {

    }

    @Override
    public void noCommentData() {

    }
}
