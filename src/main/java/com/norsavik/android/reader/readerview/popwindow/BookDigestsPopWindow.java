/*
 * Shows a popup over the book reader for working with highlighted passages, in one of three modes
 * driven by a BookTextSelectorElement through the OnPopWinSelectorListener callbacks. The digests
 * mode offers highlight, copy and note actions for the current selection. The edit mode offers
 * delete, copy and note actions plus color swatches for an existing digest that was touched. The
 * note mode shows only that digest's saved note next to its tip area. Each open callback toggles
 * section visibility, measures the content, places the popup above or below its anchor and then
 * moves or shows it, and actions go through BookDigestsAndNoteManager before the selector element
 * is told to record the change and clear the selection.
 */
package com.norsavik.android.reader.readerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.readerview.element.BookTextSelectorElement;
import com.norsavik.android.reader.utils.ReaderInfoUtils;

public class BookDigestsPopWindow extends PopupWindow implements View.OnClickListener, OnPopWinSelectorListener {

    /**
     * Fallback popup sizes in pixels, used when measuring yields zero or less; the margin is the
     * gap kept between the popup and its anchor.
     */
    private int defaultPopWidth;
    private int defaultPopHeight;
    private int defaultPopMargin;
    private int defaultPopEditHeight;
    private View parentView;

    // 笔记菜单
    private View digestsMenu;
    private View addDigestsLayout;
    private View editDigestsLayout;
    private View tipDigestsLayout;
    private View editColorLayout;
    private TextView highlightTv;
    private TextView copyTv;
    private TextView noteTv;
    private TextView deleteEtv;
    private TextView copyEtv;
    private TextView noteEtv;
    private TextView tipTv;

    // 笔记颜色
    private RelativeLayout orangeView;
    private RelativeLayout greenView;
    private RelativeLayout blueView;
    private RelativeLayout purpleView;
    private RelativeLayout redView;
    private RelativeLayout currentColor;
    /**
     * Index order must match the swatch handling in onClick and updateDigests: orange, green,
     * blue, purple, red.
     */
    private int[] colors;

    private BookTextSelectorElement bookTextSelectorElement;
    private Context context;
    /**
     * Pending swatch color; updateColorLayout compares it with the touched digest's color to
     * decide whether to recolor and upload.
     */
    private int selectColor;

    private BookDigestsEditDialog digestsEditDialog;

    /**
     * The context must be an Activity, because its layout inflater is obtained through a cast.
     * Width and height wrap the content, so the size of each mode comes from its visible sections.
     */
    public BookDigestsPopWindow(Context context, BookTextSelectorElement bookTextSelectorElement) {
        super(context);
        this.context = context;
        this.bookTextSelectorElement = bookTextSelectorElement;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        parentView = inflater.inflate(R.layout.popwin_book_digests, null);
        setContentView(parentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(null);

        defaultPopWidth = context.getResources().getDimensionPixelSize(R.dimen.reader_selector_popwin_width);
        defaultPopHeight = context.getResources().getDimensionPixelSize(R.dimen.reader_selector_popwin_height);
        defaultPopEditHeight = context.getResources().getDimensionPixelSize(R.dimen.reader_selector_popwin_edit_height);
        // The margin is 16dp converted to pixels; the other defaults come from dimension
        // resources.
        defaultPopMargin = ReaderInfoUtils.dp2px(16);

        colors = new int[] {
                BookSettingParams.COLOR_ORANGE, BookSettingParams.COLOR_GREEN,
                BookSettingParams.COLOR_BLUE, BookSettingParams.COLOR_PURPLE,
                BookSettingParams.COLOR_RED
        };

        initView();
    }

    private void initView() {
        digestsMenu = parentView.findViewById(R.id.digests_menu);
        addDigestsLayout = parentView.findViewById(R.id.digests_add_layout);
        editDigestsLayout = parentView.findViewById(R.id.digests_edit_layout);
        tipDigestsLayout = parentView.findViewById(R.id.digests_tip_layout);
        editColorLayout = parentView.findViewById(R.id.digests_color_layout);

        highlightTv = (TextView) parentView.findViewById(R.id.action_highlight);
        copyTv = (TextView) parentView.findViewById(R.id.action_copy);
        noteTv = (TextView) parentView.findViewById(R.id.action_note);
        highlightTv.setOnClickListener(this);
        copyTv.setOnClickListener(this);
        noteTv.setOnClickListener(this);

        deleteEtv = (TextView) parentView.findViewById(R.id.edit_delete);
        copyEtv = (TextView) parentView.findViewById(R.id.edit_copy);
        noteEtv = (TextView) parentView.findViewById(R.id.edit_note);
        deleteEtv.setOnClickListener(this);
        copyEtv.setOnClickListener(this);
        noteEtv.setOnClickListener(this);

        tipTv = (TextView) parentView.findViewById(R.id.digests_tip);

        orangeView = (RelativeLayout) parentView.findViewById(R.id.digests_color_orange);
        greenView = (RelativeLayout) parentView.findViewById(R.id.digests_color_green);
        blueView = (RelativeLayout) parentView.findViewById(R.id.digests_color_blue);
        purpleView = (RelativeLayout) parentView.findViewById(R.id.digests_color_purple);
        redView = (RelativeLayout) parentView.findViewById(R.id.digests_color_red);
        orangeView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        blueView.setOnClickListener(this);
        purpleView.setOnClickListener(this);
        redView.setOnClickListener(this);
    }

    @Override
    public void onOpenDigestsView(float x, float y) {
        // Mode for a fresh text selection: only the add actions are shown.
        digestsMenu.setVisibility(View.VISIBLE);
        addDigestsLayout.setVisibility(View.VISIBLE);
        editDigestsLayout.setVisibility(View.GONE);
        editColorLayout.setVisibility(View.GONE);
        tipDigestsLayout.setVisibility(View.GONE);


        // Width is fixed to the default and height is left free, so the measured height reflects
        // the visible rows; a non-positive result falls back to the default.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(defaultPopWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(defaultPopHeight, View.MeasureSpec.UNSPECIFIED);
        digestsMenu.measure(widthSpec, heightSpec);

        int popWidth = digestsMenu.getMeasuredWidth() <= 0 ? defaultPopWidth : digestsMenu.getMeasuredWidth();
        int popHeight = digestsMenu.getMeasuredHeight() <= 0 ? defaultPopHeight : digestsMenu.getMeasuredHeight();

        Rect leftCursor = bookTextSelectorElement.getLeftCursor();
        // Centers the popup across the selector element's width.
        int popX = (bookTextSelectorElement.getWidth() - popWidth) / 2;
        // Goes above the left cursor when it fits and below it otherwise. With a 48px margin and a
        // 150px popup, a cursor top of 100 gives 100 - 48 = 52 < 150, so popY is the cursor bottom
        // + 48. A cursor top of 400 gives 352 >= 150, so popY = 400 - 150 - 48 = 202.
        int popY = leftCursor.top - defaultPopMargin < popHeight ?
                leftCursor.bottom + defaultPopMargin : leftCursor.top - popHeight - defaultPopMargin;

        // A popup already on screen is only moved; -1 keeps its current width and height.
        if(this.isShowing()) {
            update(popX, popY, -1, -1, false);
        } else {
            showAtLocation(bookTextSelectorElement.getBookReaderView(), Gravity.NO_GRAVITY, popX, popY);
        }
    }

    @Override
    public void onOpenEditView(float x, float y) {
        // Mode for a tapped existing digest: the edit actions and the color swatches are shown.
        digestsMenu.setVisibility(View.VISIBLE);
        addDigestsLayout.setVisibility(View.GONE);
        editDigestsLayout.setVisibility(View.VISIBLE);
        editColorLayout.setVisibility(View.VISIBLE);
        tipDigestsLayout.setVisibility(View.GONE);

        BookDigests bookDigests = bookTextSelectorElement.getTouchDigests();
        // Syncs selectColor and the marker with the touched digest. Because selectColor is set to
        // the digest's own color first, marking the swatch here does not trigger an upload.
        updateDigests(bookDigests);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(defaultPopWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(defaultPopEditHeight, View.MeasureSpec.UNSPECIFIED);
        digestsMenu.measure(widthSpec, heightSpec);

        int popWidth = digestsMenu.getMeasuredWidth() <= 0 ? defaultPopWidth : digestsMenu.getMeasuredWidth();
        int popHeight = digestsMenu.getMeasuredHeight() <= 0 ? defaultPopEditHeight : digestsMenu.getMeasuredHeight();

        int popX = (bookTextSelectorElement.getWidth() - popWidth) / 2;

        // Anchors on the touch y instead of a cursor, using the same above-or-below rule with the
        // taller edit default.
        int _y = (int) y;
        int popY = _y - defaultPopMargin < popHeight ? _y + defaultPopMargin : _y - popHeight - defaultPopMargin;

        if(this.isShowing()) {
            update(popX, popY, -1, -1, false);
        } else {
            showAtLocation(bookTextSelectorElement.getBookReaderView(), Gravity.NO_GRAVITY, popX, popY);
        }
    }

    @Override
    public void onOpenNoteView(float x, float y) {
        // Mode that shows only the tapped digest's saved note, anchored to its tip area.
        digestsMenu.setVisibility(View.GONE);
        addDigestsLayout.setVisibility(View.GONE);
        editDigestsLayout.setVisibility(View.GONE);
        editColorLayout.setVisibility(View.GONE);
        tipDigestsLayout.setVisibility(View.VISIBLE);

        BookDigests bookDigests = bookTextSelectorElement.getTouchDigests();
        Rect tipArea = bookDigests.getTipArea();
        tipTv.setText(bookDigests.getMsg());

        // Both dimensions are unspecified, so the popup wraps the note text.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(defaultPopWidth, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(defaultPopHeight, View.MeasureSpec.UNSPECIFIED);
        tipDigestsLayout.measure(widthSpec, heightSpec);

        int popWidth = tipDigestsLayout.getMeasuredWidth() <= 0 ? defaultPopWidth : tipDigestsLayout.getMeasuredWidth();
        int popHeight = tipDigestsLayout.getMeasuredHeight() <= 0 ? defaultPopHeight : tipDigestsLayout.getMeasuredHeight();

        // Centers the popup on the tip area; for example, a tip area centered at x 300 with a
        // 200px popup gives popX 200.
        int popX = tipArea.centerX() - popWidth / 2;

        // Uses half the margin, so with a 48px margin the gap above or below the tip area is 24px.
        int popY = tipArea.top - defaultPopMargin / 2 < popHeight ?
                tipArea.bottom + defaultPopMargin / 2 : tipArea.top - popHeight - defaultPopMargin / 2;

        if(this.isShowing()) {
            update(popX, popY, -1, -1, false);
        } else {
            showAtLocation(bookTextSelectorElement.getBookReaderView(), Gravity.NO_GRAVITY, popX, popY);
        }
    }

    @Override
    public void onCloseView() {
        if(this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Swatch taps and action taps are handled by two separate chains. A swatch tap changes the
        // pending color and, through updateColorLayout, may immediately recolor and upload the
        // touched digest.
        if(view.getId() == R.id.digests_color_orange) {
            selectColor = colors[0];
            updateColorLayout(orangeView);
        } else if(view.getId() == R.id.digests_color_green) {
            selectColor = colors[1];
            updateColorLayout(greenView);
        } else if(view.getId() == R.id.digests_color_blue) {
            selectColor = colors[2];
            updateColorLayout(blueView);
        } else if(view.getId() == R.id.digests_color_purple) {
            selectColor = colors[3];
            updateColorLayout(purpleView);
        } else if(view.getId() == R.id.digests_color_red) {
            selectColor = colors[4];
            updateColorLayout(redView);
        }

        if(view.getId() == R.id.action_highlight){
            highlightDigests();
        } else if(view.getId() == R.id.action_copy) {
            copyDigests(false);
        } else if(view.getId() == R.id.action_note) {
            addDigests();
        } else if(view.getId() == R.id.edit_delete) {
            deleteDigests();
        } else if(view.getId() == R.id.edit_copy) {
            copyDigests(true);
        } else if(view.getId() == R.id.edit_note) {
            modifyDigests();
        }
    }

    private void updateDigests(BookDigests bookDigests) {
        // This must run before updateColorLayout: otherwise an older pending color would differ
        // from the digest's color, and updateColorLayout would overwrite and upload it. A color
        // matching none of the swatches leaves the marker unchanged.
        selectColor = bookDigests.getBGColor();
        if(colors[0] == bookDigests.getBGColor()) {
            updateColorLayout(orangeView);
        } else if(colors[1] == bookDigests.getBGColor()) {
            updateColorLayout(greenView);
        } else if(colors[2] == bookDigests.getBGColor()) {
            updateColorLayout(blueView);
        } else if(colors[3] == bookDigests.getBGColor()) {
            updateColorLayout(purpleView);
        } else if(colors[4] == bookDigests.getBGColor()) {
            updateColorLayout(redView);
        }
    }

    /**
     * Moves the marker, which is the swatch's second child, to the given swatch. When a touched
     * digest exists and the pending color differs from its color, the color is applied,
     * flashCurrentPageSnapshot is called on the reader view, and the change is updated and
     * uploaded at once, with no separate save step.
     */
    private void updateColorLayout(RelativeLayout colorRl) {
        if(currentColor != null) {
            currentColor.getChildAt(1).setVisibility(View.INVISIBLE);
        }
        currentColor = colorRl;
        currentColor.getChildAt(1).setVisibility(View.VISIBLE);

        BookDigests bookDigests = bookTextSelectorElement.getTouchDigests();
        if(bookDigests != null && selectColor != bookDigests.getBGColor()){
            bookDigests.setBGColor(selectColor);
            bookTextSelectorElement.getBookReaderView().flashCurrentPageSnapshot();
            BookDigestsAndNoteManager.getInstance().updateDigestsAndUpload(bookDigests);
        }
    }

    /**
     * Saves the current selection as a highlight. The selector element records it and clears the
     * selection only when saving succeeds, so a failed save leaves the selection in place.
     */
    private void highlightDigests() {
        BookDigests bookDigests = bookTextSelectorElement.getCurrentSelectDigests();
        if(bookDigests == null) {
            return;
        }
        boolean success = BookDigestsAndNoteManager.getInstance().saveDigests(bookDigests);
        if(success){
            bookTextSelectorElement.saveCurrentSelectDigests();
            bookTextSelectorElement.setSelect(false);
        }
    }

    /**
     * touch chooses the tapped existing digest (edit mode) over the current selection (digests
     * mode). Null or empty content shows the failure message, and the selection is cleared in
     * every case.
     */
    private void copyDigests(boolean touch) {
        String content = null;
        if(touch) {
            BookDigests bookDigests = bookTextSelectorElement.getTouchDigests();
            if(bookDigests != null) {
                content = bookDigests.getContent();
            }
        } else {
            BookDigests bookDigests = bookTextSelectorElement.getCurrentSelectDigests();
            if(bookDigests != null) {
                content = bookDigests.getContent();
            }
        }
        if(!TextUtils.isEmpty(content)) {
            ReaderInfoUtils.setPrimaryClip(context, content);
            Snackbar.make(bookTextSelectorElement.getBookReaderView(), R.string.reader_copy_success, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(bookTextSelectorElement.getBookReaderView(), R.string.reader_copy_fail, Snackbar.LENGTH_SHORT).show();
        }
        bookTextSelectorElement.setSelect(false);
    }

    /**
     * Opens the edit dialog on the current selection. The dialog writes the note and color into
     * this same object before onSave, so the saved digest carries them.
     */
    private void addDigests() {
        BookDigests bookDigests = bookTextSelectorElement.getCurrentSelectDigests();
        if(bookDigests == null) {
            return;
        }
        digestsEditDialog = new BookDigestsEditDialog(context, bookDigests);
        digestsEditDialog.setOnSaveDigestsListener(new BookDigestsEditDialog.OnSaveDigestsListener() {
            @Override
            public void onSave(BookDigests bookDigests) {
                // Same success rule as highlightDigests: the selection is recorded and cleared
                // only after a successful save.
                boolean success = BookDigestsAndNoteManager.getInstance().saveDigests(bookDigests);
                if(success){
                    bookTextSelectorElement.saveCurrentSelectDigests();
                    bookTextSelectorElement.setSelect(false);
                }
            }
        });
        digestsEditDialog.show();
    }

    /**
     * Removes the tapped digest from storage first, and from the selector element only if that
     * succeeds.
     */
    private void deleteDigests() {
        BookDigests bookDigests = bookTextSelectorElement.getTouchDigests();
        if(bookDigests == null) {
            return;
        }

        boolean success = BookDigestsAndNoteManager.getInstance().deleteDigests(bookDigests);
        if(success){
            bookTextSelectorElement.deleteTouchDigest();
            bookTextSelectorElement.setSelect(false);
        }
    }

    /**
     * Edits the tapped digest in place. Unlike addDigests, the result is updated and uploaded
     * instead of saved as new, and nothing is recorded again in the selector element.
     */
    private void modifyDigests() {
        BookDigests bookDigests = bookTextSelectorElement.getTouchDigests();
        if(bookDigests == null) {
            return;
        }
        // Each call builds a new dialog and replaces the reference to any earlier one.
        digestsEditDialog = new BookDigestsEditDialog(context, bookDigests);
        digestsEditDialog.setOnSaveDigestsListener(new BookDigestsEditDialog.OnSaveDigestsListener() {
            @Override
            public void onSave(BookDigests bookDigests) {
                boolean success = BookDigestsAndNoteManager.getInstance().updateDigestsAndUpload(bookDigests);
                if(success){
                    bookTextSelectorElement.setSelect(false);
                }
            }
        });
        digestsEditDialog.show();
    }
}
