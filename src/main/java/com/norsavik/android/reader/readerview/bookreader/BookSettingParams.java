/*
 * Holds the layout, colour, brightness, page-turn and speech settings shared by the reader view
 * and its elements. Most values are read from ReaderSharedPreferences when the object is built,
 * and each setter that changes a stored value writes it back under the same key. Field
 * initializers run before the constructor, so initReaderTheme sees the persisted theme and
 * overwrites the text and background colours loaded with it. Page size starts as the screen size
 * and is replaced through setPageWH once the view is measured.
 */
package com.norsavik.android.reader.readerview.bookreader;

import android.content.res.Resources;
import android.graphics.Color;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.utils.ReaderInfoUtils;
import com.norsavik.android.reader.utils.ReaderSharedPreferences;

public class BookSettingParams extends ReaderSettingParams {
    // 时间与电量的边距
    public static final int TIME_BATTERY_MARGIN = ReaderInfoUtils.dp2px(4);
    /**
     * Insets of the center tap area in pixels after dp conversion; checkBookCenterArea measures
     * them from each page edge.
     */
    public static final int BOOK_CENTER_MARGIN_HORIZONTAL = ReaderInfoUtils.dp2px(90);
    public static final int BOOK_CENTER_MARGIN_VERTICAL = ReaderInfoUtils.dp2px(120);
    /**
     * Highlight colours use half-transparent alpha 0x80; the speech line colour is fully opaque.
     */
    public final static int COLOR_ORANGE = Color.argb(0x80, 0xff, 0x78, 0x00);
    public final static int COLOR_GREEN = Color.argb(0x80, 0x90, 0xcb, 0x57);
    public final static int COLOR_BLUE = Color.argb(0x80, 0x30, 0x88, 0xff);
    public final static int COLOR_PURPLE = Color.argb(0x80, 0xaa, 0x15, 0xff);
    public final static int COLOR_RED = Color.argb(0x80, 0xff, 0x5b, 0x5b);
    public final static int COLOR_TTS_LINE = Color.argb(0xff, 0xff, 0x00, 0x00);
    /**
     * These public layout values are set at construction, read directly by callers and never
     * persisted.
     */
    public int footLineSpace = ReaderInfoUtils.dp2px(8);
    public int footTextSize = ReaderInfoUtils.sp2px(10);
    public int footTextColor = Color.RED;
    public int chapterMediumSize = ReaderInfoUtils.sp2px(16);
    public int chapterLargeSize = ReaderInfoUtils.sp2px(18);
    public int chapterBigSize = ReaderInfoUtils.sp2px(20);
    public int chapterSmallSize = ReaderInfoUtils.sp2px(10);
    public int chapterColor = Color.RED;
    public int chapterTopSpace = ReaderInfoUtils.dp2px(24);
    public int chapterBottomSpace = ReaderInfoUtils.dp2px(8);
    public int chapterLineSpace = ReaderInfoUtils.dp2px(8);
    public int paddingLeft = ReaderInfoUtils.dp2px(16);
    public int paddingTop = ReaderInfoUtils.dp2px(16);
    public int paddingRight = ReaderInfoUtils.dp2px(16);
    public int paddingBottom = ReaderInfoUtils.dp2px(16);
    /**
     * Text size is stored in sp, and getTextSize converts it to pixels on each call.
     */
    private int textSize = ReaderSharedPreferences.getInstance().getSetting(
            "reader_text_size", 16);
    private int lineExtraSpace = ReaderSharedPreferences.getInstance().getSetting(
            "reader_line_space",
            ReaderInfoUtils.dp2px(4));
    private int textColor = ReaderSharedPreferences.getInstance().getSetting(
            "reader_text_color", Color.BLACK);
    /**
     * Loaded text and background colours are overwritten by initReaderTheme whenever the theme is
     * 0 to 5.
     */
    private int bgColor = ReaderSharedPreferences.getInstance().getSetting(
            "reader_bg_color", Color.WHITE);
    private int turningAnimType = ReaderSharedPreferences.getInstance().getSetting(
            "reader_turnpage_type", 0x01);
    private int brightness = ReaderSharedPreferences.getInstance().getSetting(
            "reader_brightness", 100);
    private boolean isSystemBrightness = ReaderSharedPreferences.getInstance().getSetting(
            "reader_system_brightness", true);
    private int paragraphSpace = ReaderSharedPreferences.getInstance().getSetting(
            "reader_paragraph_space",
            ReaderInfoUtils.dp2px(12));
    /**
     * The default theme 4 selects the white background in initReaderTheme.
     */
    private int theme = ReaderSharedPreferences.getInstance().getSetting(
            "reader_theme", 4);
    private int scrollPattern;
    private long scrollTime;

    private boolean volumeControl;
    private int speechSpeed;
    private String speechVoiceName;

    // 内容宽高
    public int pageWidth;
    public int pageHeight;

    public BookSettingParams() {
        // Runs after all field initializers, so theme already holds the persisted value.
        initReaderTheme();
        scrollPattern = ReaderSharedPreferences.getInstance().getSetting(
                "reader_scroll_pattern", 0);
        scrollTime = ReaderSharedPreferences.getInstance().getSetting(
                "reader_scroll_time", 6000L);

        volumeControl = ReaderSharedPreferences.getInstance().getSetting(
                "reader_volume_control", true);
        speechSpeed = ReaderSharedPreferences.getInstance().getSetting(
                "reader_speech_speed", 50);
        speechVoiceName = ReaderSharedPreferences.getInstance().getSetting(
                "reader_speech_name", "xiaoyu");
        // Screen size is only a starting value; setPageWH replaces it after layout.
        pageWidth = ReaderInfoUtils.getScreenWidth();
        pageHeight = ReaderInfoUtils.getScreenHeight();
    }

    private void initReaderTheme() {
        Resources res = (ReaderApp.getInstance().getContext()).getResources();
        // Themes 0–4 share black text and day tag colours and differ only in background, while 5
        // switches all four colours to night resources. Any other value keeps the colours already
        // set.
        switch (theme) {
            case 0:
                textColor = res.getColor(R.color.reader_text_black);
                bgColor = res.getColor(R.color.reader_bg_wheat);
                footTextColor = res.getColor(R.color.reader_tag_day);
                chapterColor = res.getColor(R.color.reader_tag_day);
                break;
            case 1:
                textColor = res.getColor(R.color.reader_text_black);
                bgColor = res.getColor(R.color.reader_bg_palegreen);
                footTextColor = res.getColor(R.color.reader_tag_day);
                chapterColor = res.getColor(R.color.reader_tag_day);
                break;
            case 2:
                textColor = res.getColor(R.color.reader_text_black);
                bgColor = res.getColor(R.color.reader_bg_lightcyan);
                footTextColor = res.getColor(R.color.reader_tag_day);
                chapterColor = res.getColor(R.color.reader_tag_day);
                break;
            case 3:
                textColor = res.getColor(R.color.reader_text_black);
                bgColor = res.getColor(R.color.reader_bg_plum);
                footTextColor = res.getColor(R.color.reader_tag_day);
                chapterColor = res.getColor(R.color.reader_tag_day);
                break;
            case 4:
                textColor = res.getColor(R.color.reader_text_black);
                bgColor = res.getColor(R.color.reader_bg_white);
                footTextColor = res.getColor(R.color.reader_tag_day);
                chapterColor = res.getColor(R.color.reader_tag_day);
                break;
            case 5:
                textColor = res.getColor(R.color.reader_text_night);
                bgColor = res.getColor(R.color.reader_bg_night);
                footTextColor = res.getColor(R.color.reader_tag_night);
                chapterColor = res.getColor(R.color.reader_tag_night);
                break;
            default:
                break;
        }
    }

    /**
     * Persists the theme and recomputes the four colours; the view still has to redraw, as
     * BookReaderView.setReaderTheme does.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        ReaderSharedPreferences.getInstance().setSetting(
                "reader_theme", theme);
        initReaderTheme();
    }

    public int getTheme() {
        return theme;
    }

    public void setPageWH(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public boolean checkBookCenterArea(float x, float y) {
        // Bounds are inclusive. With a 1080×1920 page and margins of 270 and 360 px, the area is x
        // 270–810 and y 360–1560. A page narrower than twice the horizontal margin has no center
        // area, and every touch returns false.
        int margin = BOOK_CENTER_MARGIN_VERTICAL ;
        int hMargin = BOOK_CENTER_MARGIN_HORIZONTAL  ;
        int right = pageWidth - hMargin;
        int buttom = pageHeight -  margin;
        if (x >= hMargin && x <= right && y >= margin && y <= buttom) {
            return true;
        }
        return false;
    }

    public int getTextSize() {
        // Converts the stored sp value on each call; getRealTextSize returns the raw stored
        // number.
        return ReaderInfoUtils.sp2px(textSize);
    }

    public int getRealTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        ReaderSharedPreferences.getInstance().setSetting(
                "reader_text_size", textSize);
    }

    public int getSpeechSpeed() {
        return speechSpeed;
    }

    public String getSpeechVoiceName() {
        return speechVoiceName;
    }

    public void setSpeechSpeed(int speechSpeed) {
        this.speechSpeed = speechSpeed;
        ReaderSharedPreferences.getInstance().setSetting(
                "reader_speech_speed", speechSpeed);
    }

    public void setSpeechVoiceName(String speechVoiceName) {
        this.speechVoiceName = speechVoiceName;
        ReaderSharedPreferences.getInstance().setSetting(
                "reader_speech_name", speechVoiceName);
    }

    public int getLineExtraSpace() {
        return lineExtraSpace;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTurningAnimType() {
        return turningAnimType;
    }

    public void setTurningAnimType(int turningAnimType) {
        this.turningAnimType = turningAnimType;
        ReaderSharedPreferences.getInstance().setSetting(
                "reader_turnpage_type", turningAnimType);
    }

    public int getBrightness() {
        return brightness;
    }

    public int getParagraphSpace() {
        return paragraphSpace;
    }

    public boolean isSystemBrightness() {
        return isSystemBrightness;
    }

    public void setBrightness(int brightness) {
        // Passing -1 switches to system brightness and leaves the stored manual level unchanged.
        // Any other value becomes the manual level, which setAppBrightness divides by 255.
        if (brightness == -1) {
            isSystemBrightness = true;
            ReaderSharedPreferences.getInstance().setSetting(
                    "reader_system_brightness", isSystemBrightness);
        } else {
            isSystemBrightness = false;
            this.brightness = brightness;
            ReaderSharedPreferences.getInstance().setSetting(
                    "reader_system_brightness", isSystemBrightness);
            ReaderSharedPreferences.getInstance().setSetting(
                    "reader_brightness", brightness);
        }
    }


}
