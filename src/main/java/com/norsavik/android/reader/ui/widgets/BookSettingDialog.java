/*
 * Shows a reader settings dialog that edits the BookSettingParams held by the reader view and
 * applies each change to that view at once. The constructor takes the view and its params from the
 * activity. onCreate inflates the layout, wires the brightness, font size, theme and page-turning
 * controls, and then runs the init methods so the controls show the current values. Each handler
 * writes the new value into the params before calling an update method. That method reruns the
 * matching init method to restyle the dialog and then tells the BookReaderView to apply the
 * change. A font size change re-splits the text on an IO thread while the activity's loading view
 * is shown.
 */
package com.norsavik.android.reader.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.ui.BookReaderActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The dialog keeps no settings of its own. Every control reads from and writes to the params
 * object shared with the reader view, so changes are live and are never batched or cancelled.
 */
public class BookSettingDialog extends BaseDialog {

    /**
     * Kept so the font size update can show and hide the activity's loading view around the
     * background re-split.
     */
    private BookReaderActivity bookReaderActivity;
    /**
     * Taken from the reader view in the constructor, so writes here are the same values the view
     * reads when its update methods run.
     */
    private BookSettingParams bookSettingParams;
    private BookReaderView bookReaderView;
    private View parentView;

    private BookReaderSeekBar brightnessSeekBar;
    private TextView systemBrightness;
    private TextView fontSizeTv;
    private TextView fontSubTv;
    private TextView fontAddTv;

    private FrameLayout wheatTheme;
    private FrameLayout paleGreenTheme;
    private FrameLayout lightCyanTheme;
    private FrameLayout plumTheme;
    private FrameLayout whiteTheme;
    private FrameLayout nightTheme;

    private TextView pageTv;
    private TextView transTv;
    private TextView nopeTv;

    /**
     * The activity must already have its reader view, because the constructor dereferences it to
     * fetch the params.
     */
    public BookSettingDialog(Context context, BookReaderActivity bookReaderActivity) {
        super(context, R.style.BookReaderDialog);
        this.bookReaderActivity = bookReaderActivity;
        this.bookReaderView = bookReaderActivity.getBookReaderView();
        this.bookSettingParams = bookReaderView.getSettingParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and kept in parentView, so every control below
        // is looked up through it.
        parentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_book_setting, null);
        setContentView(parentView);

        brightnessSeekBar = parentView.findViewById(R.id.setting_brightness_seekbar);
        systemBrightness = parentView.findViewById(R.id.setting_system_brightness);
        // The seek bar range 0 to 255 is the same scale stored by setBrightness and read back by
        // initBrightness.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. Progress set in code, such as initBrightness
                // restoring the stored value, does not write back into the params.
                if (fromUser) {
                    brightnessSeekBar.setProgress(progress);
                    bookSettingParams.setBrightness(progress);
                    updateBrightness();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        systemBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click writes brightness in both branches. When the params report system
                // brightness, the current stored value is written back. Otherwise -1 is stored.
                // updateBrightness then restyles this button from isSystemBrightness and applies
                // the result to the view.
                if (bookSettingParams.isSystemBrightness()) {
                    int brightness = bookSettingParams.getBrightness();
                    bookSettingParams.setBrightness(brightness);
                } else {
                    bookSettingParams.setBrightness(-1);
                }
                updateBrightness();
            }
        });

        fontSubTv = parentView.findViewById(R.id.setting_font_sub);
        fontSizeTv = parentView.findViewById(R.id.setting_font_size);
        fontAddTv = parentView.findViewById(R.id.setting_font_add);
        fontSubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Font size moves in steps of 2 and is limited to 10 through 24. For example, at
                // 10 a tap here computes 8, which is below 10, so a toast is shown and nothing
                // changes.
                int fontSize = bookSettingParams.getRealTextSize() - 2;
                if (fontSize < 10) {
                    Toast.makeText(getContext(), "已到最小字体尺寸", Toast.LENGTH_SHORT).show();
                    return;
                }
                bookSettingParams.setTextSize(fontSize);
                updateFontSize();
            }
        });
        fontAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 24 a tap here computes 26, which is above 24, so a toast is shown and the
                // size stays at 24. At 22 the result is 24, which is accepted.
                int fontSize = bookSettingParams.getRealTextSize() + 2;
                if (fontSize > 24) {
                    Toast.makeText(getContext(), "已到最大字体尺寸", Toast.LENGTH_SHORT).show();
                    return;
                }
                bookSettingParams.setTextSize(fontSize);
                updateFontSize();
            }
        });

        wheatTheme = parentView.findViewById(R.id.setting_theme_wheat);
        wheatTheme.setOnClickListener(themeClickListener);
        paleGreenTheme = parentView.findViewById(R.id.setting_theme_palegreen);
        paleGreenTheme.setOnClickListener(themeClickListener);
        lightCyanTheme = parentView.findViewById(R.id.setting_theme_lightcyan);
        lightCyanTheme.setOnClickListener(themeClickListener);
        plumTheme = parentView.findViewById(R.id.setting_theme_plum);
        plumTheme.setOnClickListener(themeClickListener);
        whiteTheme = parentView.findViewById(R.id.setting_theme_white);
        whiteTheme.setOnClickListener(themeClickListener);
        nightTheme = parentView.findViewById(R.id.setting_theme_night);
        nightTheme.setOnClickListener(themeClickListener);

        pageTv = parentView.findViewById(R.id.setting_turning_page);
        pageTv.setOnClickListener(turningListener);
        transTv = parentView.findViewById(R.id.setting_translation);
        transTv.setOnClickListener(turningListener);
        nopeTv = parentView.findViewById(R.id.setting_nope);
        nopeTv.setOnClickListener(turningListener);

        // This must run after every findViewById above, because the init methods style those views
        // directly.
        initBookSettingParams();
    }

    /**
     * All six theme tiles share this listener and tell the source apart by view id. Wheat through
     * night map to theme indexes 0 to 5, matching the switch in initTheme.
     */
    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.setting_theme_wheat) {
                bookSettingParams.setTheme(0);
                updateTheme();
            } else if (v.getId() == R.id.setting_theme_palegreen) {
                bookSettingParams.setTheme(1);
                updateTheme();
            } else if (v.getId() == R.id.setting_theme_lightcyan) {
                bookSettingParams.setTheme(2);
                updateTheme();
            } else if (v.getId() == R.id.setting_theme_plum) {
                bookSettingParams.setTheme(3);
                updateTheme();
            } else if (v.getId() == R.id.setting_theme_white) {
                bookSettingParams.setTheme(4);
                updateTheme();
            } else if (v.getId() == R.id.setting_theme_night) {
                bookSettingParams.setTheme(5);
                updateTheme();
            }
        }
    };

    /**
     * Only the values 0, 1 and 3 are written here, for page, translation and none. initTuringAnim
     * highlights a button only for those three values.
     */
    private View.OnClickListener turningListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.setting_turning_page) {
                bookSettingParams.setTurningAnimType(0);
                updateTurningAnim();
            } else if (v.getId() == R.id.setting_translation) {
                bookSettingParams.setTurningAnimType(1);
                updateTurningAnim();
            } else if (v.getId() == R.id.setting_nope) {
                bookSettingParams.setTurningAnimType(3);
                updateTurningAnim();
            }
        }
    };

    private void initBookSettingParams() {
        // When either object is null, all initialization is skipped and the controls keep their
        // layout defaults.
        if (bookSettingParams == null || bookReaderView == null) return;
        initBrightness();
        initFontSize();
        initTheme();
        initTuringAnim();
    }

    /**
     * The system brightness button is styled in the accent color and selected background only
     * while the params report system brightness. The seek bar is then moved to the stored value in
     * both cases.
     */
    private void initBrightness() {
        if (bookSettingParams.isSystemBrightness()) {
            systemBrightness.setTextColor(getContext().getResources().getColor(R.color.readerAccent));
            systemBrightness.setBackground(getContext().getResources().getDrawable(R.drawable.reader_button_select_background));
        } else {
            systemBrightness.setTextColor(getContext().getResources().getColor(R.color.gray));
            systemBrightness.setBackground(getContext().getResources().getDrawable(R.drawable.reader_button_background));
        }
        int brightness = bookSettingParams.getBrightness();
        brightnessSeekBar.setProgress(brightness);
    }

    private void initFontSize() {
        int fontSize = bookSettingParams.getRealTextSize();
        fontSizeTv.setText(String.valueOf(fontSize));
    }

    /**
     * Child 1 of each theme FrameLayout acts as its selection marker. All six are hidden first,
     * then only the one for the current index is shown. An index outside 0 to 5 leaves no marker
     * visible.
     */
    private void initTheme() {
        int theme = bookSettingParams.getTheme();
        wheatTheme.getChildAt(1).setVisibility(View.GONE);
        paleGreenTheme.getChildAt(1).setVisibility(View.GONE);
        lightCyanTheme.getChildAt(1).setVisibility(View.GONE);
        plumTheme.getChildAt(1).setVisibility(View.GONE);
        whiteTheme.getChildAt(1).setVisibility(View.GONE);
        nightTheme.getChildAt(1).setVisibility(View.GONE);
        switch (theme) {
            case 5:
                nightTheme.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 3:
                plumTheme.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 1:
                paleGreenTheme.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 4:
                whiteTheme.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 0:
                wheatTheme.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 2:
                lightCyanTheme.getChildAt(1).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Every button is reset to unselected and gray first, so tapping a new type never leaves two
     * highlighted. The one matching the stored type is then selected and turned white.
     */
    private void initTuringAnim() {
        pageTv.setSelected(false);
        pageTv.setTextColor(getContext().getResources().getColor(R.color.gray));
        transTv.setSelected(false);
        transTv.setTextColor(getContext().getResources().getColor(R.color.gray));
        nopeTv.setSelected(false);
        nopeTv.setTextColor(getContext().getResources().getColor(R.color.gray));

        int turningType = bookSettingParams.getTurningAnimType();
        switch (turningType) {
            case 0:
                pageTv.setSelected(true);
                pageTv.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case 1:
                transTv.setSelected(true);
                transTv.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case 3:
                nopeTv.setSelected(true);
                nopeTv.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * The dialog is refreshed before setAppBrightness is called, so the view reads the brightness
     * just stored in the shared params.
     */
    private void updateBrightness() {
        initBrightness();
        bookReaderView.setAppBrightness();
    }

    private void updateFontSize() {
        initFontSize();
        // The loading view is hidden on both the success and the error path below, so a failed
        // re-split does not leave it on screen.
        bookReaderActivity.showLoadingView(true);
        Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // reSplitFontSize runs on an IO thread, off the UI thread. Its Integer
                        // result is handed to updateFontSize on the main thread.
                        return bookReaderView.reSplitFontSize();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        bookReaderView.updateFontSize(integer);
                        bookReaderActivity.showLoadingView(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bookReaderActivity.showLoadingView(false);
                    }
                });
    }

    /**
     * initTheme redraws the markers from the index the listener just stored, then the reader view
     * applies that theme.
     */
    private void updateTheme() {
        initTheme();
        bookReaderView.updateTheme();
    }

    /**
     * The buttons are restyled from the stored type before the reader view switches its
     * page-turning animation to match.
     */
    private void updateTurningAnim() {
        initTuringAnim();
        bookReaderView.updateTurningAnim();
    }

}
