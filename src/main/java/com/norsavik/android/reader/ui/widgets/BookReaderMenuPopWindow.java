/*
 * Draws the reader's overlay menu, a top bar and a bottom bar over the page, and forwards each
 * control to the hosting BookReaderActivity, which owns bookmarks, chapters, themes and page data.
 * show() reveals the status bar and places the popup. It then refreshes the bookmark icon, seek
 * bar and theme label from the activity and slides both bars in. Most controls first call
 * exitAnimation(), which slides the bars out and dismisses the popup when the bottom bar's slide
 * ends; dismiss() always hides the status bar again. The seek bar works in 1-based page positions.
 */
package com.norsavik.android.reader.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.ui.BookReaderActivity;

public class BookReaderMenuPopWindow extends PopupWindow {

    private Context context;
    private View parentView;
    private View topMenu;
    private View bottomMenu;
    private TextView titleTv;
    private ImageView backIv;
    private ImageView markIv;
    private ImageView moreIv;
    private ImageView speechIv;
    private BookReaderSeekBar seekBar;
    private TextView preChapterTv;
    private TextView nextChapterTv;
    private View catalogView;
    private ImageView modeIv;
    private TextView modeTv;
    private View modeView;
    private View settingView;
    private TextView progressTv;
    /**
     * Same object as context, cast once; every control delegates to it.
     */
    private BookReaderActivity bookReaderActivity;

    /**
     * Used only to tag the first-entry speech record.
     */
    private long mBookId;

    public BookReaderMenuPopWindow(Context context, long bookId) {
        super(context);
        this.context = context;
        this.mBookId = bookId;
        // The context must be a BookReaderActivity, or this cast throws ClassCastException.
        bookReaderActivity = (BookReaderActivity) context;
        initView();
        // The height is the reader view's screen height minus the status bar, for example 1920 -
        // 63 = 1857 px, so the popup fills the area below the status bar. The fully transparent
        // background leaves the page visible wherever the layout draws nothing.
        setHeight(bookReaderActivity.getBookReaderView().getScreenHeight() - SystemParamsUtils.getStatusBarHeight(context));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
    }

    private void initView() {
        parentView = LayoutInflater.from(context).inflate(R.layout.popwin_bookreader_menu, null);
        setContentView(parentView);

        topMenu = parentView.findViewById(R.id.reader_top_menu);
        // Consumes taps on the top bar so they do not fall through to the root view's listener,
        // which would close the menu.
        topMenu.setClickable(true);
        titleTv = (TextView) parentView.findViewById(R.id.reader_title);
        backIv = (ImageView) parentView.findViewById(R.id.reader_back);
        markIv = (ImageView) parentView.findViewById(R.id.reader_mark);
        moreIv = (ImageView) parentView.findViewById(R.id.reader_more);
        speechIv = (ImageView) parentView.findViewById(R.id.reader_speech);

        bottomMenu = parentView.findViewById(R.id.reader_bottom_menu);
        seekBar = (BookReaderSeekBar) parentView.findViewById(R.id.reader_progress_seekbar);
        preChapterTv = (TextView) parentView.findViewById(R.id.reader_pre_chapter);
        nextChapterTv = (TextView) parentView.findViewById(R.id.reader_next_chapter);
        catalogView = parentView.findViewById(R.id.reader_catalog);

        modeView = parentView.findViewById(R.id.reader_mode);
        modeTv = (TextView) parentView.findViewById(R.id.reader_mode_name);
        modeIv = (ImageView) parentView.findViewById(R.id.reader_mode_icon);
        settingView = parentView.findViewById(R.id.reader_setting);
        progressTv = (TextView) parentView.findViewById(R.id.reader_progress_tip);

        // Taps on the transparent area outside the bars reach the root view and close the menu
        // with the slide-out animation.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back skips the animation: the popup closes at once, then the activity handles
                // back as if the key had been pressed.
                dismiss();
                bookReaderActivity.onBackPressed();
            }
        });

        // Falls back to a fixed title when the activity's book name is null or empty.
        titleTv.setText(TextUtils.isEmpty(bookReaderActivity.getBookName()) ? "智慧党建阅读器" : bookReaderActivity.getBookName());

        // Sets the initial icon; show() refreshes it each time the menu opens.
        updateMark();
        markIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bookmark based on the current state and redraws the icon; the menu
                // stays open.
                if (bookReaderActivity.hasUserBookMark()) {
                    bookReaderActivity.deleteUserMarks();
                } else {
                    bookReaderActivity.addUserMarks();
                }
                updateMark();
            }
        });

        catalogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
                bookReaderActivity.openCatalogFragment();
            }
        });

        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
                bookReaderActivity.openBookDetailDialog();
            }
        });

        speechIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
                bookReaderActivity.openSpeechServiceDialog();
                // record the first entry into speech mode
                if (!ReaderApp.getInstance().bookReaderSpeechIsIn) {
                    // The shared app-wide flag is set before the insert, so later taps skip the
                    // record while it stays true. The data string has the form
                    // bookId=12&timestamp=<millis>.
                    ReaderApp.getInstance().bookReaderSpeechIsIn = true;
                    String speechdata = "bookId=" + mBookId + "&timestamp=" + System.currentTimeMillis();
                    ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderSpeechIn, speechdata);
                }
            }
        });

        preChapterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
                bookReaderActivity.gotoPreChapter();
            }
        });

        nextChapterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
                bookReaderActivity.gotoNextChapter();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are adjusted. Position 0 is bumped to 1 and pushed back into the
                // bar; that setProgress call re-enters this method with fromUser false, so it does
                // not loop. With max 20, a drag to 0 shows 1/20.
                if (fromUser) {
                    int max = seekBar.getMax();
                    progress = progress == 0 ? progress + 1 : progress;
                    seekBar.setProgress(progress);
                    progressTv.setText(String.valueOf(progress + "/" + max));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shows the tip as soon as a drag starts, using the same 0-to-1 bump so it matches
                // onProgressChanged.
                int max = seekBar.getMax();
                int progress = seekBar.getProgress();
                progress = progress == 0 ? progress + 1 : progress;
                progressTv.setText(String.valueOf(progress + "/" + max));
                progressTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The activity is told only once, when the drag ends, with the final bar value,
                // which the bump above keeps at 1 or more after a drag to 0.
                progressTv.setVisibility(View.GONE);
                bookReaderActivity.setChapterProgress(seekBar.getProgress());
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
                bookReaderActivity.openBookSettingDialog();
            }
        });

        modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Theme 5 switches to 4 and any other value switches to 5, then the icon and label
                // are redrawn; the menu stays open.
                if(bookReaderActivity.getReaderTheme()== 5){
                    bookReaderActivity.setReaderTheme(4);
                }else{
                    bookReaderActivity.setReaderTheme(5);
                }
                updateReaderTheme();
            }
        });
    }

    private void updateReaderTheme() {
        // Theme 5 gets the book_menu_ic_day icon and its label, and every other theme gets the
        // other pair, matching the toggle in the mode click handler.
        if(bookReaderActivity.getReaderTheme()==5){
            modeIv.setImageResource(R.drawable.book_menu_ic_day);
            modeTv.setText("日间");
        }else{
            modeIv.setImageResource(R.drawable.book_menu_ic_night);
            modeTv.setText("夜间");
        }
    }

    private void updateMark() {
        markIv.setImageResource(bookReaderActivity.hasUserBookMark() ? R.drawable.icon_bookmark_fill : R.drawable.icon_bookmark_blank);
    }

    private void updateProgress(){
        // Leaves the seek bar unchanged when the activity has no current page. Otherwise the
        // zero-based page index becomes a 1-based position: index 4 of 10 pages gives 5/10.
        if(bookReaderActivity.getCurrentBookPageData()==null){
            return;
        }
        setProgress(bookReaderActivity.getCurrentBookPageData().getPageIndex()+1,bookReaderActivity.getCurrentBookPageData().getPageNums());
    }

    /**
     * Max is set before progress because SeekBar clamps progress to the current max. With an old
     * max of 10, setting 15 first would stick at 10.
     */
    public void setProgress(int progress, int max) {
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }


    /**
     * Slides the top bar down from one of its own heights above, and the bottom bar up from one
     * height below, both over 200 ms. Clearing each animation at its end leaves the views at their
     * laid-out positions.
     */
    public void enterAnimation() {
        TranslateAnimation topAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        topAni.setDuration(200);
        topAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (topMenu != null) {
                    topMenu.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (topMenu != null) {
            topMenu.startAnimation(topAni);
        }

        TranslateAnimation bottomAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        bottomAni.setDuration(200);
        bottomAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomMenu != null) {
                    bottomMenu.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (bottomMenu != null) {
            bottomMenu.startAnimation(bottomAni);
        }
    }

    /**
     * The reverse of enterAnimation. Only the bottom bar's end callback dismisses, so the popup
     * stays up until that slide finishes, about 200 ms after the call.
     */
    public void exitAnimation() {
        TranslateAnimation topAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        topAni.setDuration(200);
        topAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (topMenu != null) {
                    topMenu.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (topMenu != null) {
            topMenu.startAnimation(topAni);
        }

        TranslateAnimation bottomAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        bottomAni.setDuration(200);
        bottomAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomMenu != null) {
                    bottomMenu.clearAnimation();
                    dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (bottomMenu != null) {
            bottomMenu.startAnimation(bottomAni);
        }
    }

    /**
     * Every dismissal path, animated or not, ends here and returns the activity to immersive
     * fullscreen.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        hideStatusBar();
    }

    /**
     * The status bar is revealed before the popup is placed at the bottom of the reader view.
     * Bookmark, progress and theme are read fresh on each show, alongside the slide-in.
     */
    public void show() {
        showStatusBar();
        showAtLocation(bookReaderActivity.getBookReaderView(), Gravity.BOTTOM, 0, 0);
        updateMark();
        updateProgress();
        enterAnimation();
        updateReaderTheme();
    }

    /**
     * Hides the status bar with sticky immersive mode, so a swipe shows it only briefly; the
     * layout flags keep content laid out beneath it.
     */
    private void hideStatusBar() {

        bookReaderActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * Drops the fullscreen flag so the status bar appears, but keeps layout fullscreen so the page
     * does not shift down when it does.
     */
    private void showStatusBar() {
        bookReaderActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


}
