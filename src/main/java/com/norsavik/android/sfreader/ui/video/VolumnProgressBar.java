/*
 * Vertical volume slider for the music stream, drawn by rotating a standard horizontal
 * ProgressBar. init reads the stream's maximum and current volume; a drag offset from the player
 * is turned into a new volume in proportion to screen height, applied through AudioManager and
 * shown at ten times the volume's resolution. The owner sets the mIsTouchScrolling latch once it
 * recognises a vertical drag, which also reloads the baseline volume, and hide clears it.
 */
package com.norsavik.android.sfreader.ui.video;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

/**
 * 处理音量的自定义，自定义的Seek音量调节器
 */
public class VolumnProgressBar extends ProgressBar {

    private boolean mIsTouchScrolling;
    private int fullHeight;
    private int mTouchSlop;

    private int mMaxVolumn;//最大音量值
    private float mNowVolumn;//当前音量值

    //系统声音管理器
    private AudioManager mAudioManager;

    public VolumnProgressBar(Context context) {
        super(context);
        init(context);
    }

    public VolumnProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumnProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.mNowVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setMax(mMaxVolumn);
        setProgress((int) mNowVolumn);
        // Drag distance is scaled against the full screen height, not the height of this view.
        fullHeight = context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 初始时计算最新的滑动位置
     *
     * @param deltaX X方向偏移量
     * @param deltaY Y方向偏移量
     */
    public void onTouchScroll(float deltaX, float deltaY) {
        show();
        if (mMaxVolumn <= 0) {
            return;
        }
        //滑动的百分比
        float momentVolumn = deltaY * mMaxVolumn * 1.0f / fullHeight;
        float currentVolumem = mNowVolumn - momentVolumn;

        if (currentVolumem < 0) {
            currentVolumem = 0;
        } else if (currentVolumem > mMaxVolumn) {
            currentVolumem = mMaxVolumn;
        }
        //根据当前进度改变音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolumem, 0);
        //更新进度条
        setProgress((int) (currentVolumem * 10));
    }


    public void show() {
        setVisibility(VISIBLE);
        //提高精度
        setMax(mMaxVolumn * 10);
        setProgress((int) (this.mNowVolumn * 10));
    }

    public void hide() {
        setVisibility(INVISIBLE);
        // Clearing the latch means each new gesture has to be recognised again.
        mIsTouchScrolling = false;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are passed swapped so the superclass sizes its drawable for the
        // unrotated horizontal bar.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the view's height makes the horizontal bar fill
        // from the bottom upward.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs and then swapped back, so a horizontal bar takes on the
        // view's vertical shape.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        Log.d("aaaa", "setProgress:" + progress);
        invalidate();
    }

    public boolean ismIsTouchScrolling() {
        return mIsTouchScrolling;
    }


    public void setmIsTouchScrolling(boolean mIsTouchScrolling) {
        this.mIsTouchScrolling = mIsTouchScrolling;

        // Latching reloads the maximum and current volume, so the drag starts from the volume as
        // it is now, including changes made elsewhere since init.
        mMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mNowVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
