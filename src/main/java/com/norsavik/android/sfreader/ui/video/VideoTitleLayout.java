/*
 * Title-bar overlay with a back button, the video title and an optional description panel that
 * slides in from the right. Clicks are reported to a VideoTitleImp listener that the owner sets
 * after construction; VideoPlayer uses it to close the activity and to stop auto-hide while the
 * panel is open. The owner drives show and hide, and the fades and slides each last 500 ms.
 */
package com.norsavik.android.sfreader.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.utils.AnimationUtils;

import net.cpacm.library.R;

/**
 * 视频播放标题布局
 *
 */
public class VideoTitleLayout extends FrameLayout implements View.OnClickListener {

    private View titleLayout; //标题部分
    private TextView titleTv; //视频标题
    private TextView detailTv; //更多简介图标
    private View detailLayout; //视频简介说明布局
    private TextView detailTitleView;//侧滑的简介标题
    private TextView detailContentView;//侧滑的简介内容

    private VideoTitleImp videoTitleListener;

    public VideoTitleLayout(Context context) {
        super(context);
        initView(context);
    }

    public VideoTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated in every constructor, so the child views exist before setVideoInfo or the
        // listener is set.
        inflate(context, R.layout.video_title_layout, this);
        titleLayout = findViewById(R.id.video_title_layout);
        // The title area falls to the default branch in onClick, but registering a click listener
        // makes it clickable, so touches on it are consumed and do not reach the player's touch
        // handling.
        titleLayout.setOnClickListener(this);
        initTitleLayout();

    }

    private void initTitleLayout() {
        ImageView backView = titleLayout.findViewById(R.id.video_title_back);
        backView.setOnClickListener(this);
        titleTv = findViewById(R.id.title);
        detailTv = findViewById(R.id.video_title_detail);
        detailTv.setOnClickListener(this);
        detailLayout = findViewById(R.id.video_detail_layout);
        detailTitleView = findViewById(R.id.video_detail_title);
        detailContentView = findViewById(R.id.video_detail_content);
    }

    public void setVideoInfo(String title, String des) {
        // An empty title leaves whatever text the layout already holds in both the bar and the
        // panel.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            detailTitleView.setText(title);
        }

        if (!TextUtils.isEmpty(des)) {
            detailContentView.setText(des);
        } else {
            // Without a description the detail button is removed, so the panel cannot be opened.
            detailTv.setVisibility(GONE);
        }
    }


    //隐藏标题布局动画
    private void hideTitleLayout() {
        // Always animated, unlike hide(animated).
        AnimationUtils.alphaHideAnimation(titleLayout, true, 500);
    }

    public void hide(boolean animated) {
        // An open description panel slides back out to the right whenever the overlay hides; show
        // does not bring it back.
        if (detailLayout.getVisibility() == VISIBLE) {
            AnimationUtils.translateToScreenRightAndFixAnimation(detailLayout, 500);
        }
        if (titleLayout.getVisibility() == VISIBLE) {
            AnimationUtils.alphaHideAnimation(titleLayout, animated, 500);
        }
    }

    public void show(boolean animated) {
        AnimationUtils.alphaShowAnimation(titleLayout, animated, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.video_title_back:
                if (videoTitleListener != null) {
                    videoTitleListener.back();
                }
                break;
            //更多简介
            case R.id.video_title_detail:
                // The listener is told first so the owner stops auto-hide and hides its
                // controller; then the panel slides in and the title bar fades out.
                videoTitleListener.cancelTitleHide();
                detailLayout.setVisibility(VISIBLE);
                AnimationUtils.translateFromScreenRightAndFixAnimation(detailLayout, 500);
                hideTitleLayout();
                break;
            default:
                break;
        }
    }

    public VideoTitleImp getVideoTitleListener() {
        return videoTitleListener;
    }

    public void setVideoTitleListener(VideoTitleImp videoTitleListener) {
        this.videoTitleListener = videoTitleListener;
    }

    /**
     * Callbacks from the title bar to its owner: back for the back button, cancelTitleHide when
     * the description panel opens.
     */
    public interface VideoTitleImp {
        void back();

        void cancelTitleHide();
    }
}
