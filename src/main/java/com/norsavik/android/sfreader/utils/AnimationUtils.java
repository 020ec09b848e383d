/*
 * Static helpers that show or hide a view with an optional fade, and slide a right-side drawer in
 * or out of a RelativeLayout. The two slide helpers pair up: hiding leaves the view pushed past
 * the parent's right edge by its own width, and showing moves it back by that width. Layout params
 * are rewritten when each slide ends because a view animation moves only the drawing, not the
 * layout.
 */
package com.norsavik.android.sfreader.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 *
 * 动画工具类
 */
public class AnimationUtils {

    /**
     * 
     * 透明效果隐藏
     * @param v
     * @param isAmin    是否有动画(true有动画，false无动画)
     */
    public static void alphaHideAnimation(final View v,boolean isAmin,int duration){
        v.clearAnimation();
        // Visibility changes before the fade starts; the parent still draws a child whose
        // animation is running, so the fade stays visible and the view is hidden when it ends.
        v.setVisibility(View.INVISIBLE);
        if(isAmin){
            AlphaAnimation aua = new AlphaAnimation( 1, 0 );
            aua.setDuration(duration);
            v.startAnimation(aua);
        }
    }

    /**
     *
     * 透明效果显示
     * @param v
     * @param isAmin    是否有动画(true有动画，false无动画)
     */
    public static void alphaShowAnimation(final View v,boolean isAmin,int duration){
        v.clearAnimation();
        v.setVisibility(View.VISIBLE);
        if(isAmin){
            AlphaAnimation aua = new AlphaAnimation( 0, 1 );
            aua.setDuration(duration);
            v.startAnimation(aua);
        }
    }

    /**
     * 从屏幕右=>修正位抽屉动画
     * @param v
     */
    public static void translateFromScreenRightAndFixAnimation(final View v,int duration){
        v.setVisibility(View.VISIBLE);
        v.clearAnimation();
        // Example: with width 300 the view slides 300 pixels left, from just past the right edge
        // to flush against it; a view not yet laid out has width 0 and does not move.
        TranslateAnimation anim = new TranslateAnimation(0, -v.getWidth(), 0, 0);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                // Only width and height carry over from the old params, so earlier rules and
                // margins are replaced by the ones set here; the parent must be a RelativeLayout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getLayoutParams());
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                v.setLayoutParams(lp);
            }
        });
        v.startAnimation(anim);
    }

    /**
     * 从修正位=>屏幕右(最右边不显示)抽屉动画
     * @param v
     */
    public static void translateToScreenRightAndFixAnimation(final View v,int duration){
        v.setVisibility(View.INVISIBLE);
        v.clearAnimation();
        TranslateAnimation anim = new TranslateAnimation(0, v.getWidth(), 0, 0);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getLayoutParams());
                // A negative right margin equal to the width places the view just outside the
                // parent's right edge, where the slide-in animation expects to start.
                lp.setMargins(0, 0, -v.getWidth(), 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                v.setLayoutParams(lp);
            }
        });
        v.startAnimation(anim);
    }
}
