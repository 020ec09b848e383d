/*
 * Cycles an array of short texts through a TextSwitcher. setTexts shows the entry at the current
 * index, and scrollText starts an RxJava timer that advances the index every three seconds on the
 * main thread, wrapping to the start. Each change slides the old line up and out while the new one
 * slides in from below. stopScrollText cancels the timer, and because scrollText clears the shared
 * CompositeDisposable before adding, it holds at most one running subscription.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norsavik.android.reader.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TipsTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    protected CompositeDisposable compositeDisposable;
    private String[] texts;
    /**
     * Position of the shown text. It is kept across setTexts calls and is advanced only by the
     * timer tick.
     */
    private int index = 0;

    public TipsTextSwitcher(Context context) {
        super(context);
        initView();
    }

    public TipsTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    /**
     * The in-animation moves from one parent height below to rest, and the out-animation from rest
     * to one parent height above, each over 1000 ms. setFactory must run before any setText,
     * because that is when the switcher asks makeView for its two child TextViews.
     */
    private void initView() {
        compositeDisposable = new CompositeDisposable();
        TranslateAnimation in = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        in.setDuration(1000);


        TranslateAnimation out = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f
        );
        out.setDuration(1000);
        this.setInAnimation(in);
        this.setOutAnimation(out);
        this.setFactory(this);
    }


    public void setTexts(String[] array) {
        texts = array;
        // An empty array is stored but nothing is shown. Otherwise the entry at the current index
        // is displayed without starting the timer.
        if (array.length <= 0) {
            return;
        }
        this.setText(array[index]);
    }

    public void scrollText() {
        // With no texts or a single one there is nothing to rotate, so no timer starts.
        if (texts == null || texts.length <= 1) {
            return;
        }
        stopScrollText();
        // interval first fires three seconds after subscribing, so the current text stays for one
        // full period. With three texts shown from index 0, the index then runs 1, 2, 0, 1 and so
        // on.
        Disposable scrollDisposable = Flowable.interval(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())    // UI线程中进行界面更新
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        index++;
                        if (index >= texts.length) {
                            index = 0;
                        }
                        TipsTextSwitcher.this.setText(texts[index]);
                    }
                });

        compositeDisposable.add(scrollDisposable);
    }

    /**
     * clear disposes the running timer but leaves the container usable, so scrollText can be
     * called again afterwards.
     */
    public void stopScrollText() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    @Override
    public View makeView() {
        TextView t =new TextView(getContext());
        t.setMaxLines(1);
        t.setTextColor(getResources().getColor(R.color.colorText3));
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return t;
    }
}
