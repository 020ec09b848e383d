/*
 * Changes reader settings through the settings dialog and the menu, closes the reader, reopens it
 * for the same book and checks that each came back: text size, theme, page-turn animation, window
 * brightness and the resulting layout. firstLineLength reads the first line of the current page,
 * so larger type shows up as fewer characters a line.
 */
package com.norsavik.android.reader;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.readerview.element.BookLineData;
import com.norsavik.android.reader.ui.BookReaderActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReaderSettingsTest extends ReaderTestBase {

    private int firstLineLength() {
        // The first element of the page is cast to BookLineData; any other element type fails
        // here.
        return ((BookLineData) readerView.getCurrentPageData().getDataList().get(0)).getContent().length();
    }

    @Test
    public void settingsAreKeptAcrossStarts() throws Exception {
        Intent intent = new Intent().putExtra("book_id", 1001L);
        ActivityController<BookReaderActivity> reader = openReader(intent);
        // Line length at the default size, the baseline for the larger type.
        int lineLength = firstLineLength();
        menu(R.id.reader_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        // larger type: the chapter is laid out again with fewer characters a line
        dialog.findViewById(R.id.setting_font_add).performClick();
        // The chapter is laid out again asynchronously, so the shorter line is polled.
        waitFor(() -> firstLineLength() < lineLength);
        int largerLineLength = firstLineLength();
        dialog.findViewById(R.id.setting_theme_palegreen).performClick();
        dialog.findViewById(R.id.setting_nope).performClick();
        // a brightness of its own: a drag along the seek bar
        View seekBar = dialog.findViewById(R.id.setting_brightness_seekbar);
        // Width stays 0 until the dialog is laid out, and the touch needs the real midpoint.
        waitFor(() -> seekBar.getWidth() > 0);
        long down = android.os.SystemClock.uptimeMillis();
        // Down and up at the centre with one down time make a tap halfway along the bar, so
        // brightness lands near 0.5, within the 0.3 to 0.7 the assert allows.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f, down);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f, down);
        float brightness = reader.get().getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0.3f && brightness < 0.7f);
        dialog.dismiss();
        // night mode from the menu
        menu(R.id.reader_mode);
        // Night mode sets theme 5, the number the reopened reader's params must keep.
        assertEquals(5, reader.get().getReaderTheme());
        close(reader);

        reader = openReader(intent);
        BookSettingParams params = readerView.getSettingParams();
        assertEquals(18, params.getRealTextSize());
        assertEquals(5, params.getTheme());
        assertEquals(3, params.getTurningAnimType());
        // The window gets back the brightness saved before closing, within 0.001.
        assertEquals(brightness, reader.get().getWindow().getAttributes().screenBrightness, 0.001f);
        // The same line length as after enlarging shows the page is laid out with the restored
        // size, not just the stored number.
        assertEquals(largerLineLength, firstLineLength());
        close(reader);
    }
}
