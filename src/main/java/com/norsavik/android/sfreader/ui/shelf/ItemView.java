/*
 * A shelf cell that shows either a book cover or a folder icon with title, progress text and a
 * check badge, all driven by the ShelfItemInfo set as its tag. Once inflation finishes, init looks
 * up the child views; setTag then calls updateUIAccordingToTag, which gathers cover URLs, lets
 * updateItemView pick the mode and labels, and sets the badge. Touch events only toggle a pressed
 * mask overlay. Down marks it pressed, while up, cancel, leaving the bounds, long-click or detach
 * clear it. A ShelfItemInfo tag must not be set before onFinishInflate, because the child view
 * fields stay null until init runs.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.ArrayList;
import java.util.List;

public class ItemView extends LinearLayout {

    public enum MODE {
        BOOK,
        FOLDER
    }

    private ViewGroup mCoverLayout;
    private ImageView mCoverImage;
    private ImageView mFolder;
    private ImageView Book_type;
    private TextView mChecker;
    private TextView tvName;
    private TextView tvIHaveAlreadRead;
    private TextView tvRecent;
    private ThumbView mThumbView;

    private int mAcceptDropIndent;

    private Rect mMyRect = new Rect();

    private MODE mMode = MODE.BOOK;

    private CheckForTap mPendingCheckForTap;
    private UnsetPressedState mUnsetPressedState;

    private boolean mPressed;

    private View mMask;

    /**
     * Logo URL of each entry in the folder's content list, in list order; it is cleared and
     * refilled on every tag update.
     */
    private List<String> mThumbUrls = new ArrayList<>();

    private String mCoverUrl;

    private boolean mResourceUpdated = true;

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Runs from onFinishInflate because findViewById only finds children once the layout's XML
     * children have been added.
     */
    private void init() {
        mAcceptDropIndent = getContext().getResources().getDimensionPixelSize(R.dimen.shelf_item_move_accept_indent);
        mCoverLayout = (ViewGroup) findViewById(R.id.cover_layout);
        mFolder = (ImageView) findViewById(R.id.iv_folder);
        mThumbView = (ThumbView) findViewById(R.id.thumb_view);
        mUnsetPressedState = new UnsetPressedState();
        mMask = findViewById(R.id.item_mask);
        mCoverImage = (ImageView) findViewById(R.id.iv_cover);
        mChecker = (TextView) findViewById(R.id.check_status);

        tvName = (TextView) this.findViewById(R.id.tv_cover_title);
        tvIHaveAlreadRead = (TextView) this.findViewById(R.id.tv_i_have_already_read);
        tvRecent = (TextView) this.findViewById(R.id.tv_recent);
        Book_type = (ImageView) this.findViewById(R.id.iv_book_type);
    }

    /**
     * Visibility changes only when the mode actually changes, so repeated calls with the same mode
     * cost nothing. Animations on this view and the cover are cleared first so a running animation
     * cannot override the new visibility. INVISIBLE rather than GONE keeps the hidden view's
     * space, so the cell is the same size in both modes.
     */
    public void setMode(MODE mode) {
        if (mMode != mode) {
            clearAnimation();
            mCoverLayout.clearAnimation();
            if (mode == MODE.FOLDER) {
                mCoverLayout.setVisibility(INVISIBLE);
                mFolder.setVisibility(VISIBLE);
            } else {
                mCoverLayout.setVisibility(VISIBLE);
                mFolder.setVisibility(INVISIBLE);
            }
        }
        mMode = mode;
    }

    /**
     * Setting the tag is what refreshes the cell, so callers rebind a recycled view just by giving
     * it a new item.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        updateUIAccordingToTag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each branch only changes the pressed mask; the event is always passed on to super so
        // click and long-click handling still happen.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }

                // The tap runnable is run at once rather than posted, so the mask shows pressed as
                // soon as the finger touches down.
                mPendingCheckForTap.run();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mPressed) {
                    // Unpressing is delayed by the platform's pressed-state duration so even a
                    // very quick tap shows the highlight briefly.
                    postDelayed(mUnsetPressedState, ViewConfiguration.getPressedStateDuration());
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Coordinates are relative to this view, so a finger at x = -1 or x = getWidth()
                // counts as outside and clears the press immediately.
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
                    mUnsetPressedState.run();
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clears the pressed state and drops any posted unset runnable so it cannot fire later on a
     * view that is detached or being reused.
     */
    private void removeUnsetPressCallback() {
        if (mPressed) {
            mPressed = false;
            mMask.setPressed(false);
            if (mUnsetPressedState != null) {
                removeCallbacks(mUnsetPressedState);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeUnsetPressCallback();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        removeUnsetPressCallback();
    }

    /**
     * The mask is unpressed before the long-click is handled so it does not stay highlighted while
     * the long-press action runs.
     */
    @Override
    public boolean performLongClick() {
        mPressed = false;
        mMask.setPressed(false);
        invalidate();
        return super.performLongClick();
    }

    private final class UnsetPressedState implements Runnable {
        @Override
        public void run() {
            mPressed = false;
            mMask.setPressed(false);
            invalidate();
        }
    }

    private final class CheckForTap implements Runnable {
        @Override
        public void run() {
            mPressed = true;
            mMask.setPressed(true);
            invalidate();
        }
    }

    /**
     * Does nothing for a null or non-ShelfItemInfo tag. folderContentList must be non-null, since
     * it is iterated without a check.
     */
    public void updateUIAccordingToTag() {
        Object tag = getTag();
        if (!(tag instanceof ShelfManager.ShelfItemInfo)) {
            return;
        }
        ShelfManager.ShelfItemInfo itemInfo = (ShelfManager.ShelfItemInfo) tag;

        mThumbUrls.clear();
        for (ShelfManager.ShelfItemInfo subItemItem : itemInfo.folderContentList) {
            mThumbUrls.add(subItemItem.contentInfo.logoUrl);
        }
        mCoverUrl = itemInfo.contentInfo.logoUrl;

        updateItemView(itemInfo);

        mResourceUpdated = true;

        // The badge text is cleared first so a count from a previous item never shows on a checked
        // or unchecked item.
        if (!TextUtils.isEmpty(mChecker.getText())) {
            mChecker.setText("");
        }
        // NONE means the item itself is not in checking mode; the badge then shows how many items
        // inside the folder are checked, disabled and unselected. For example 5 shows "5" at 15dp,
        // 120 shows "99+" at 13dp, and 0 hides the badge.
        if (itemInfo.itemCheckStatus == ShelfManager.CHECK_STATUS.NONE) {
            int checkedNum = itemInfo.getCheckedNumInFolder();
            if (checkedNum > 0) {
                if (mChecker.getVisibility() != VISIBLE) {
                    mChecker.setVisibility(VISIBLE);
                }
                mChecker.setEnabled(false);
                mChecker.setSelected(false);
                if (checkedNum > 99) {
                    mChecker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    mChecker.setText("99+");
                } else {
                    mChecker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    mChecker.setText(String.valueOf(checkedNum));
                }
            } else {
                if (mChecker.getVisibility() != INVISIBLE) {
                    mChecker.setVisibility(INVISIBLE);
                }
            }
        } else {
            // In checking mode the badge is enabled and its selected state mirrors the item's
            // check status. Any other status leaves those flags as they were but still shows the
            // badge.
            switch (itemInfo.itemCheckStatus) {
                case CHECKED:
                    mChecker.setEnabled(true);
                    mChecker.setSelected(true);
                    break;
                case UNCHECKED:
                    mChecker.setEnabled(true);
                    mChecker.setSelected(false);
                    break;
            }
            if (mChecker.getVisibility() != VISIBLE) {
                mChecker.setVisibility(VISIBLE);
            }
        }
        invalidate();
    }

    /**
     * The first three lines reset visibility to a baseline, so each branch only overrides what
     * differs and nothing is left over from the item this view showed before.
     */
    private void updateItemView(ShelfManager.ShelfItemInfo itemInfo) {

        tvName.setVisibility(View.VISIBLE);
        tvIHaveAlreadRead.setVisibility(View.VISIBLE);
        Book_type.setVisibility(View.GONE);

        // itemType 2 selects folder mode. The second line is the all_book_size string formatted
        // with the number of entries in the folder.
        if (itemInfo.itemType == 2) {
            setMode(MODE.FOLDER);

            tvName.setText(itemInfo.contentInfo.contentName);
            String result = String.format(getResources().getString(R.string.all_book_size), String.valueOf(itemInfo.folderContentList.size()));
            tvIHaveAlreadRead.setText(result);
            tvRecent.setVisibility(View.GONE);
        } else {
            setMode(MODE.BOOK);

            // bookType 2 takes the first label and a right padding of 50 px; every other type
            // takes the second label with no padding.
            if (2 == itemInfo.contentInfo.bookType) {
                tvRecent.setText("最近收听");
                tvRecent.setPadding(0, 0, 50, 0);
            } else {
                tvRecent.setText("最近阅读");
                tvRecent.setPadding(0, 0, 0, 0);
            }
            // The recent label appears only for top-level items at positions 0 and 1. Items inside
            // a folder, and later positions, hide it and show the book-type icon only when
            // bookType is 2.
            if (itemInfo.isInFolder()) {
                tvRecent.setVisibility(View.GONE);
                if (itemInfo.contentInfo.bookType == 2) {
                    Book_type.setVisibility(View.VISIBLE);
                } else {
                    Book_type.setVisibility(View.GONE);
                }
            } else {
                if (itemInfo.itemPositionInContainer < 2) {
                    tvRecent.setVisibility(View.VISIBLE);
                } else {
                    tvRecent.setVisibility(View.GONE);
                    if (itemInfo.contentInfo.bookType == 2) {
                        Book_type.setVisibility(View.VISIBLE);
                    } else {
                        Book_type.setVisibility(View.GONE);
                    }
                }
            }

            tvName.setText(itemInfo.contentInfo.contentName);

            String content = "";

            // Progress text is chosen in this order: bookType 2 first, then bookStatus 4, then
            // bookType 3, and any other item takes the last form.
            if (itemInfo.contentInfo.bookType == 2) {
                content = "已收听" + 1L + "章";
                tvIHaveAlreadRead.setText(content);
            } else if (4 == itemInfo.contentInfo.bookStatus){
                String name = (String) itemInfo.contentInfo.contentName.subSequence(0,itemInfo.contentInfo.contentName.lastIndexOf(".") < 0 ? itemInfo.contentInfo.contentName.length() : itemInfo.contentInfo.contentName.lastIndexOf("."));
                content = "已阅读" + 1 + "页";
                tvIHaveAlreadRead.setText(content);
            }else if (3 == itemInfo.contentInfo.bookType){
                content = "已阅读" + 1 + "页";
                tvIHaveAlreadRead.setText(content);
            } else {
                content = "已阅读" + 1 + "章";
                tvIHaveAlreadRead.setText(content);
            }


            if (3 != itemInfo.contentInfo.bookStatus && 4 != itemInfo.contentInfo.bookStatus) {
                int type = itemInfo.contentInfo.bookType;
            }
        }
    }
}
