/*
 * Shows the user's saved books as a three-column grid that ends in an add tile, and lets the user
 * open, select and delete entries. onRefresh reloads the list from BookDigestsAndNoteManager and
 * then appends a shared placeholder whose book id is -1. The adapter reads mContentShelfBookItems
 * directly, so every change to that list is followed by notifyDataSetChanged. Selection mode has
 * no flag of its own: it is on while mShelfBack is GONE, which startHandleContentShelf sets and
 * endHandleContentShelf undoes, and each BookMark's reserved value records whether it is ticked.
 * The popup menu reaches this screen through mH with message codes 100 and 101.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.classify.ZQContentClassifyActivity;
import com.norsavik.android.sfreader.ui.media.DownloadCompleteActivity;
import com.norsavik.android.sfreader.ui.media.MediaPlayerActivity;
import com.norsavik.android.sfreader.utils.ZQUtils;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.util.ArrayList;

public class ContentShelfActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Starts the shelf with an explicit intent and no extras, since onCreate reads none.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ContentShelfActivity.class);
        context.startActivity(intent);
    }


    /**
     * Set to this in initActivityData and used by the adapter and mH for inflating, toasts and
     * starting screens.
     */
    Context mContext;
    View mShelfTopFinish;
    View mShelfBack;
    TextView mShelfHeaderTitle;
    /**
     * Header badge showing how many real books are ticked; updateSelectedFrame sizes it and shows
     * or hides it.
     */
    View mShelfHeaderSelectedFrame;
    View mShelfHeaderSelectedImage;
    TextView mShelfHeaderSelectedText;
    protected View mShelfTopFunction;

    TextView mShelfTopSelect;
    /**
     * Bottom panel holding the delete action; it slides in on entering selection mode and out on
     * leaving it.
     */
    View mFunctionTable;
    /**
     * Built the first time delete is confirmed and reused on later deletes.
     */
    Dialog mDeleteBookDialog;
    View mFunctionToDelete;

    protected RecyclerView mContentShelfRecyclerView;
    ContentShelfRecyclerViewDataAdapter mContentShelfRecyclerViewAdapter;

    // == 下拉刷新
    SwipeRefreshLayout swipeRefreshLayout;

    // == 全选 Button 有时反选，有时全选
    boolean mbAllBookItemsChecked = false;

    // == 书架，末尾附加一个 bookId 为 -1 的"添加"项
    BookMark mContentShelfBookJump = new BookMark();
    /**
     * Backing list for the adapter, indexed by grid position; after each reload its last element
     * is mContentShelfBookJump, so counting, selecting and deleting all skip book id -1.
     */
    ArrayList<BookMark> mContentShelfBookItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_shelf_layout);
        // Records entering the shelf with the current time; onDestroy writes the matching exit
        // record.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyShelf_In, UserAction.TimeStamp + System.currentTimeMillis());
        initActivityData();
    }

    protected void initActivityData() {
        mContext = this;
        // The id -1 is the marker that every loop and the adapter use to recognise the add tile.
        mContentShelfBookJump.setBookId(-1);

        // == 顶部
        mShelfTopFunction = findViewById(R.id.title_bar_right_image);
        mShelfTopSelect = (TextView) findViewById(R.id.shelf_menut_option_select_text);
        mShelfTopFinish = findViewById(R.id.shelf_menut_option_select_finish);

        mShelfHeaderTitle = (TextView) findViewById(R.id.title_bar_content);
        mShelfHeaderSelectedFrame = findViewById(R.id.shelf_header_selected_image_frame);
        mShelfHeaderSelectedImage = findViewById(R.id.shelf_header_selected_image);
        mShelfHeaderSelectedText = (TextView) findViewById(R.id.shelf_header_selected_count);

        // == 初始化书架数据！！！
        mContentShelfRecyclerView = (RecyclerView) findViewById(R.id.shelf_layout);
        // Three cells per row, so four books plus the add tile fill two rows (3 + 2).
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mContentShelfRecyclerView.setLayoutManager(mgr);
        mContentShelfRecyclerViewAdapter = new ContentShelfRecyclerViewDataAdapter();
        mContentShelfRecyclerView.setAdapter(mContentShelfRecyclerViewAdapter);


        // == 底部
        mShelfBack = findViewById(R.id.bottom_back);
        mFunctionTable = findViewById(R.id.function_choose_table);
        mFunctionToDelete = mFunctionTable.findViewById(R.id.function_to_delete);

        mFunctionToDelete.setOnClickListener(this);

        mShelfBack.setOnClickListener(this);
        mShelfTopFunction.setOnClickListener(this);
        mShelfTopSelect.setOnClickListener(this);
        mShelfTopFinish.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_red);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load goes through the same path as pull-to-refresh.
        onRefresh();
    }


    // == 下拉刷新的数据刷新！！！
    @Override
    public void onRefresh() {
        // Refresh is refused in selection mode so the list the user is ticking is not replaced;
        // the spinner is stopped because no reload will run.
        if (View.GONE == mShelfBack.getVisibility()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Posted to mH, so the reload runs on mH's thread after the current callback returns.
        ContentShelfActivity.this.mH.post(new Runnable() {
            @Override
            public void run() {
                // == 重新加载书架图书
                mContentShelfBookItems.clear();
                // A null or empty result leaves the list holding only the add tile.
                ArrayList<BookMark> classTextNameFromLocalBooks = (ArrayList<BookMark>) BookDigestsAndNoteManager.getInstance().getBookMarksFromShelf();
                if (classTextNameFromLocalBooks != null && classTextNameFromLocalBooks.size() > 0) {
                    mContentShelfBookItems.addAll(classTextNameFromLocalBooks);
                }

                // Appended after the books so the add tile is always the last grid cell.
                addJumpAction();
                mContentShelfRecyclerViewAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Appends the one shared placeholder instance; it relies on the list having been cleared
     * first, or the same object would appear twice.
     */
    public void addJumpAction() {
        mContentShelfBookItems.add(mContentShelfBookJump);
    }


    @Override
    public void onClick(View view) {
        // Routes the five click listeners registered in initActivityData by view id.
        switch (view.getId()) {
            case R.id.bottom_back: {
                finish();
            }
            break;
            case R.id.shelf_menut_option_select_finish: {
                endHandleContentShelf();
            }
            break;
            case R.id.title_bar_right_image: {
                setShelfTopFunction();
            }
            break;
            case R.id.shelf_menut_option_select_text: {
                setShelfTopSelect();
            }
            break;
            case R.id.function_to_delete: {
                onFunctionToDeleteClicked();
            }
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen returning here triggers a reload whatever the request or result code, so
        // books added from the classify screen show up.
        onRefresh();
    }

    /**
     * Counts items with reserved 1 and skips the placeholder. For example, after select-all on
     * three books, all four items are 1 but the count is 3.
     */
    protected void updateSelectedFrame() {
        int selectedCount = 0;
        for (int i = 0; i < mContentShelfBookItems.size(); i++) {
            BookMark bookMark = mContentShelfBookItems.get(i);
            if (1 == bookMark.getReserved()) {
                if (-1 != bookMark.getBookId()) {
                    selectedCount++;
                }
            }
        }

        if (selectedCount > 0) {
            View mShelfHeaderSelectedImageFinal = mShelfHeaderSelectedImage;
            TextView mShelfHeaderSelectedTextFinal = mShelfHeaderSelectedText;
            mShelfHeaderSelectedTextFinal.setText("" + selectedCount);

            // The badge is made square: the measured text width plus BitmapUtils.dp2px(8). If
            // dp2px(8) returns 16 and "3" measures 12px, the badge is 28px on each side.
            int textWidth = (int) mShelfHeaderSelectedTextFinal.getPaint().measureText("" + selectedCount);
            int realSize = BitmapUtils.dp2px(4 + 4) + textWidth;

            ViewGroup.LayoutParams layoutParams = mShelfHeaderSelectedImageFinal.getLayoutParams();
            layoutParams.width = realSize;
            layoutParams.height = realSize;
            mShelfHeaderSelectedImageFinal.setLayoutParams(layoutParams);

            mShelfHeaderSelectedFrame.setVisibility(View.VISIBLE);
        } else {
            mShelfHeaderSelectedFrame.setVisibility(View.GONE);
        }
    }


    /**
     * Enters selection mode: hiding mShelfBack is the mode switch that onRefresh and the adapter
     * read. It then clears all ticks, resets the select-all toggle, rebinds so checkers appear,
     * and slides the panel in.
     */
    protected void startHandleContentShelf() {
        mShelfBack.setVisibility(View.GONE);
        mShelfTopFinish.setVisibility(View.VISIBLE);
        mShelfTopSelect.setVisibility(View.VISIBLE);
        mShelfTopFunction.setVisibility(View.GONE);
        mShelfTopSelect.setText(getString(R.string.select_all));
        mbAllBookItemsChecked = false;

        mShelfHeaderTitle.setText(R.string.select_book_title);

        for (int i = 0; i < mContentShelfBookItems.size(); i++) {
            BookMark bookMark = mContentShelfBookItems.get(i);
            bookMark.setReserved(0);
        }
        updateSelectedFrame();

        mContentShelfRecyclerViewAdapter.notifyDataSetChanged();

        // Vertical offset moves from one full panel height down to zero, so the panel rises from
        // below.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);

        translateAnimation.setDuration(200);
        mFunctionTable.setVisibility(View.VISIBLE);
        mFunctionTable.startAnimation(translateAnimation);
    }

    /**
     * Leaves selection mode, restores the normal header and buttons, slides the panel down, and
     * clears every tick before rebinding.
     */
    protected void endHandleContentShelf() {
        mShelfBack.setVisibility(View.VISIBLE);
        mShelfTopFinish.setVisibility(View.GONE);
        mShelfTopSelect.setVisibility(View.GONE);
        mShelfTopFunction.setVisibility(View.VISIBLE);
        mShelfHeaderSelectedFrame.setVisibility(View.GONE);

        mShelfHeaderTitle.setText(R.string.select_main_shelf);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);

        translateAnimation.setDuration(200);
        mFunctionTable.startAnimation(translateAnimation);
        // INVISIBLE rather than GONE keeps the panel's space in the layout.
        mFunctionTable.setVisibility(View.INVISIBLE);
        for (int i = 0; i < mContentShelfBookItems.size(); i++) {
            BookMark bookMark = mContentShelfBookItems.get(i);
            bookMark.setReserved(0);
        }
        mContentShelfRecyclerViewAdapter.notifyDataSetChanged();
    }

    protected void setShelfTopFunction() {
        // Passes mH so the chosen menu row comes back as message 100 or 101.
        ContentShelfPopupWindow.show(mShelfTopFunction, this, mH);
    }

    /**
     * Toggles between ticking everything and clearing everything. The placeholder is ticked too,
     * but every count and delete skips id -1. The flag flips only after the label is set, so the
     * label shows the next action.
     */
    protected void setShelfTopSelect() {
        for (int i = 0; i < mContentShelfBookItems.size(); i++) {
            BookMark bookMark = mContentShelfBookItems.get(i);
            bookMark.setReserved(mbAllBookItemsChecked ? 0 : 1);
        }
        updateSelectedFrame();

        if (mbAllBookItemsChecked) {
            mShelfTopSelect.setText(getString(R.string.select_all));
        } else {
            mShelfTopSelect.setText(getString(R.string.cancel));
        }
        mbAllBookItemsChecked = !mbAllBookItemsChecked;
        mContentShelfRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Checks in order: at least one real book ticked, then network present, then the user
     * confirms. Each failed check shows a toast and returns.
     */
    protected void onFunctionToDeleteClicked() {
        boolean haveBookToDelete = false;
        for (int i = 0; i < mContentShelfBookItems.size(); i++) {
            BookMark bookMark = mContentShelfBookItems.get(i);
            if (1 == bookMark.getReserved() && -1 != bookMark.getBookId()) {
                haveBookToDelete = true;
                break;
            }
        }
        if (!haveBookToDelete) {
            ToastUtil.showToast(this, R.string.delete_book_err_no_choose);
            return;
        }

        if (!SystemParamsUtils.isNetworkConnected()) {
            ToastUtil.showToast(this, R.string.errcode_no_network);
            return;
        }

        // The listener reads mContentShelfBookItems when it is clicked, so reusing the dialog
        // still acts on the current ticks.
        if (null == mDeleteBookDialog) {
            mDeleteBookDialog = CommonUtil.createSpecialConfirmDialog2(this, R.string.delete_book_tatle, new CommonUtil.ConfirmListener() {
                @Override
                public void onClick(View view) {
                    mDeleteBookDialog.dismiss();

                    // == 删除
                    ArrayList<BookMark> bookMarks = new ArrayList<>();
                    for (BookMark bookMark : mContentShelfBookItems) {
                        if (1 == bookMark.getReserved()) {
                            if (-1 != bookMark.getBookId()) {
                                bookMarks.add(bookMark);
                            }
                        }
                    }

                    for (BookMark bookMark : bookMarks) {
                        mContentShelfBookItems.remove(bookMark);
                        // Each book is removed both from the in-memory list and from the stored
                        // shelf by id; the placeholder stays in the list.
                        BookDigestsAndNoteManager.getInstance().removeBookFromShelf(bookMark.getBookId());
                    }
                    mContentShelfRecyclerViewAdapter.notifyDataSetChanged();

                    // Leaves selection mode, which also clears the remaining ticks and rebinds.
                    endHandleContentShelf();
                }
            }, new CommonUtil.CancelListener() {
                @Override
                public void onClick(View view) {
                    mDeleteBookDialog.dismiss();
                }
            }, R.string.btn_text_delete, R.string.cancel);
        }
        mDeleteBookDialog.show();
    }


    /**
     * Receives the popup's choices: 100 from the first row, 101 from the second.
     */
    protected Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int whatMsg = msg.what;
            if (100 == whatMsg) {
                // A size of 1 means only the add tile is present, so there is nothing to select
                // and a toast is shown instead.
                if (1 == mContentShelfBookItems.size()) {
                    ToastUtil.showToast(mContext, "没有要整理的书籍");
                } else {
                    startHandleContentShelf();
                }
            } else if (101 == whatMsg) {
                DownloadCompleteActivity.start(mContext, true);
            }
        }

    };

    @Override
    public void setPresenter() {
        // Assigns the inherited presenter field.
        presenter = new ContentShelfPresenter();
    }

    @Override
    protected void onDestroy() {
        // Exit record paired with the entry record written in onCreate.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyShelf_Out, UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }

    /**
     * Needs network. Content type 1 opens the media player and any other type opens the reader,
     * both with request code 0, so returning reloads the shelf through onActivityResult.
     */
    protected void onItemClick(final BookMark obj) {
        if (!NetworkUtil.isNetAvailable(ContentShelfActivity.this)) {
            ToastUtil.showToast(ContentShelfActivity.this, R.string.errcode_no_network);
        } else {
            if (1 == obj.getContentType()) {
                MediaPlayerActivity.startActivityForResult(ContentShelfActivity.this, obj.getBookId(), 0);
            } else {
                BookReaderActivity.openBookReaderForResult(ContentShelfActivity.this, obj.getBookId(), 0);
            }
        }
    }


    /**
     * Uses a single view type: every cell inflates the same layout, and updateData switches it
     * between add tile and book.
     */
    protected class ContentShelfRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View child = LayoutInflater.from(mContext).inflate(R.layout.item_content_shelf_layout, parent, false);
            return new RecyclerViewHolder_Data(child);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes straight into mContentShelfBookItems, whose last element is the
            // placeholder.
            BookMark obj = mContentShelfBookItems.get(position);
            RecyclerViewHolder_Data viewHolder_data = (RecyclerViewHolder_Data) holder;
            viewHolder_data.updateData(obj, position);
        }

        @Override
        public int getItemCount() {
            return mContentShelfBookItems.size();
        }

        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {
            View mItemView;

            View mItemLayout;
            TextView mItemName;
            TextView mItemAuthor;
            View mItemAdd;
            ImageView mItemCover;
            ImageView mItemType;
            TextView mItemChecker;
            View mItemRecent;

            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);
                mItemView = itemView;
                mItemLayout = itemView.findViewById(R.id.item_healthy_book_content);
                mItemName = (TextView) itemView.findViewById(R.id.item_book_name);
                mItemAuthor = (TextView) itemView.findViewById(R.id.item_book_author);
                mItemAdd = itemView.findViewById(R.id.back_icon_add);

                mItemCover = (ImageView) itemView.findViewById(R.id.small_front_book_preview);
                mItemType = (ImageView) itemView.findViewById(R.id.type_image_res);
                mItemChecker = (TextView) itemView.findViewById(R.id.type_check);

                mItemRecent = itemView.findViewById(R.id.is_recent_image);
            }


            /**
             * Holders are recycled between add-tile and book cells, so each branch resets every
             * visibility and replaces the click listener.
             */
            public void updateData(final BookMark item, final int position) {
                final Context context = mContext;

                if (-1 == item.getBookId()) {
                    mItemLayout.setVisibility(View.GONE);
                    mItemName.setVisibility(View.GONE);
                    mItemAuthor.setVisibility(View.GONE);
                    mItemAdd.setVisibility(View.VISIBLE);
                    mItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Leaving selection mode here means the refresh that runs when the
                            // classify screen returns is not refused.
                            ZQContentClassifyActivity.startForResult((Activity) context, 0, 0);
                            if (View.GONE == mShelfBack.getVisibility()) {
                                endHandleContentShelf();
                            }
                        }
                    });
                } else {

                    mItemLayout.setVisibility(View.VISIBLE);
                    mItemName.setVisibility(View.VISIBLE);
                    mItemAuthor.setVisibility(View.VISIBLE);
                    mItemAdd.setVisibility(View.GONE);

                    // The default cover is set before the async load so a recycled cell does not
                    // show the previous book's cover while loading.
                    mItemCover.setImageDrawable(getResources().getDrawable(R.drawable.book_cover_default));
                    ZQUtils.displayImageAsync(context, item.getLogoUrl(), mItemCover);
                    if (1 == item.getContentType()) {
                        mItemType.setVisibility(View.VISIBLE);
                        mItemType.setImageResource(R.drawable.type_video);
                    } else {
                        mItemType.setVisibility(View.GONE);
                    }

                    // A null or empty name falls back to a fixed label.
                    if (TextUtils.isEmpty(item.getBookName())) {
                        mItemName.setText("佚名");
                    } else {
                        mItemName.setText(item.getBookName());
                    }

                    // Positions 0 and 1 get the recent marker, so the marker follows the order the
                    // manager returned.
                    if (1 >= position) {
                        mItemRecent.setVisibility(View.VISIBLE);
                    } else {
                        mItemRecent.setVisibility(View.GONE);
                    }

                    mItemAuthor.setText(item.getAuthor());
                    if (View.GONE == mShelfBack.getVisibility()) {
                        mItemChecker.setVisibility(View.VISIBLE);


                        // reserved 0 shows the checker unselected; any other value shows it
                        // selected.
                        if (0 == item.getReserved()) {
                            mItemChecker.setEnabled(true);
                            mItemChecker.setSelected(false);

                        } else {
                            mItemChecker.setEnabled(true);
                            mItemChecker.setSelected(true);
                        }
                        // A tap flips reserved on the BookMark itself and updates this checker
                        // directly without rebinding the grid, then refreshes the count badge.
                        mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (0 == item.getReserved()) {
                                    item.setReserved(1);

                                    mItemChecker.setEnabled(true);
                                    mItemChecker.setSelected(true);
                                } else {
                                    item.setReserved(0);

                                    mItemChecker.setEnabled(true);
                                    mItemChecker.setSelected(false);
                                }
                                updateSelectedFrame();
                            }
                        });
                    } else {
                        mItemChecker.setVisibility(View.GONE);
                        mItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In normal mode a tap opens the book or media item.
                                onItemClick(item);
                            }
                        });
                    }
                }
            }
        }
    }
}
