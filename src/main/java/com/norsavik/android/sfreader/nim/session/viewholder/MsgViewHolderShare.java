/*
 * Displays a shared item as a cover, a title and an optional note, and opens a detail screen on
 * tap. A numeric type string picks both the placeholder image during binding and the screen opened
 * on click. Binding stores the attachment and resolves mActivity, first through getGlobeActivity,
 * which reads ActivityThread's private activity records by reflection, then from the row's own
 * context. onItemClick reads both fields, so it depends on a bind having run first.
 */
package com.norsavik.android.sfreader.nim.session.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;
import com.norsavik.android.sfreader.utils.ZQUtils;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ZQBookInfo;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MsgViewHolderShare extends MsgViewHolderBase {
    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView note;
    /**
     * Set in bindContentView and read by onItemClick; null until the first bind.
     */
    private ShareCustomAttachment msgAttachment;
    /**
     * Used to start detail screens. It stays null when reflection finds no unpaused record and the
     * row context is not an Activity, and onItemClick then passes null to the start methods.
     */
    private Activity mActivity;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bookshare;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = (ImageView) view.findViewById(R.id.message_item_file_icon_iv);
        fileNameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        note = view.findViewById(R.id.message_item_file_note);
    }

    @Override
    protected void bindContentView() {

        msgAttachment = (ShareCustomAttachment) message.getAttachment();

        // The Activity is looked up by reflection on every bind. Any reflective failure is printed
        // and leaves mActivity as it was; if it is still null, the row's own context is used when
        // that is an Activity.
        try {
            mActivity = getGlobeActivity();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (mActivity == null && view.getContext() instanceof Activity) {
            mActivity = (Activity) view.getContext();
        }

        // A cover URL wins. Without one, the type picks a placeholder: "3", "4" and "6" get the
        // default image, "5" the cloud-file image and "7" the video image. Any other type clears
        // the icon.
        if (msgAttachment.getBookCoverUrl() != null && !msgAttachment.getBookCoverUrl().isEmpty()) {
            ZQUtils.displayImageAsync(view.getContext().getApplicationContext(),
                    msgAttachment.getBookCoverUrl(), fileIcon);
        } else if (msgAttachment.getBookType() != null && (msgAttachment.getBookType().equalsIgnoreCase("3") || msgAttachment.getBookType().equalsIgnoreCase("4") ||msgAttachment.getBookType().equalsIgnoreCase("6"))) {
            fileIcon.setImageResource(R.drawable.request_backimage_default);
        } else if (msgAttachment.getBookType() != null && msgAttachment.getBookType().equalsIgnoreCase("5")) {
            fileIcon.setImageResource(R.drawable.request_backimage_cloudfile);
        } else if (msgAttachment.getBookType() != null && msgAttachment.getBookType().equalsIgnoreCase("7")) {
            fileIcon.setImageResource(R.drawable.request_backimage_video);
        } else {
            fileIcon.setImageDrawable(null);
        }
        // The title comes from getContentMsg. getName is used only as the book name in
        // onItemClick.
        fileNameLabel.setText(msgAttachment.getContentMsg());
        String n = msgAttachment.getNote();
        // The note row is shown only for non-empty text and is otherwise set to GONE, so a reused
        // row does not keep an old note.
        if (n != null && !n.isEmpty()) {
            note.setVisibility(View.VISIBLE);
            note.setText(n);
        }else {
            note.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick() {
        ZQBookInfo bookInfo = new ZQBookInfo();
        bookInfo.reserved = 1;
        bookInfo.bookId = msgAttachment.getBookId();
        bookInfo.bookName = msgAttachment.getName();
        bookInfo.bookCover = msgAttachment.getBookCoverUrl();

        String bookType = msgAttachment.getBookType();
        // A missing type counts as 1, the first branch below. A non-numeric type is printed, and
        // this code then never assigns bookType2.
        if (bookType == null || bookType.isEmpty()) {
            bookInfo.bookType2 = 1;
        } else {
            try {
                bookInfo.bookType2 = Integer.parseInt(bookType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String position = msgAttachment.getPosition();
        if (position == null || position.isEmpty()) {
            //如果position 为空,直接进入
            if (bookInfo.bookType2 == 1) {
                BookDetailActivity.start(mActivity, bookInfo.bookId);
            } else if (bookInfo.bookType2 == 2) {
                AudioDetailActivity.start(mActivity, bookInfo.bookId);
            } else if (bookInfo.bookType2 == 4) {
                EnterpriseNewsActivity.start(mActivity, bookInfo.bookId, bookInfo.bookName);
            } else if (bookInfo.bookType2 == 5) {
                CloudFileActivity.start(mActivity, bookInfo.bookId);
            } else if (bookInfo.bookType2 == 7) {
                VideoPlayDetailActivity.start(mActivity, bookInfo.bookId);
            }
        }else{
            Bookmark bookmark = new Bookmark();
            bookmark.contentID = msgAttachment.getBookId();
            bookmark.logoUrl = msgAttachment.getBookCoverUrl();
            bookmark.chapterID = msgAttachment.getChapterId();
            try {
                bookmark.position = Integer.parseInt(position);
            } catch (NumberFormatException e) {
            e.printStackTrace();
            }
        }
    }

    /**
     * Walks the values of ActivityThread's private mActivities map and returns the Activity of the
     * first record, in the map's iteration order, whose paused flag is false. It returns null when
     * the map is empty or every record is paused. It depends on the private field names
     * mActivities, paused and activity; a missing one throws, and the caller keeps its previous
     * mActivity.
     */
    public static Activity getGlobeActivity() throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
        //反射ActivityThread 获取当前Activity
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Method method = activityThreadClass.getMethod("currentActivityThread");
        // currentActivityThread is static, so invoke takes a null receiver and returns the
        // process's ActivityThread.
        Object activityThread = method.invoke(null);

        Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
        mActivitiesField.setAccessible(true);
        // An unchecked cast. Each value's record class is read per entry below rather than
        // assumed.
        Map<Object, Object> map = (Map<Object, Object>) mActivitiesField.get(activityThread);
        for (Object activityRecord : map.values()) {
            Class<?> activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            }
        }
        return null;
    }


    @Override
    protected void setSendArrows(ImageView vSending, ImageView vArrows) {
        vSending.setVisibility(View.GONE);
        vArrows.setImageResource(R.drawable.message_arrow_gray_down);
        vArrows.setVisibility(View.VISIBLE);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
