/*
 * Shows a ZQCustomAttachment as a chat bubble and opens a matching screen when it is tapped.
 * inflateContentView finds the icon, label and note views in the layout named by getContentResId.
 * bindContentView then casts and caches the message's attachment, caches a foreground Activity
 * found by reflection, and fills the views. onItemClick reads those cached fields, so it depends
 * on an earlier bind. The attachment's bookType string selects both the icon and the screen that
 * opens.
 */
package com.norsavik.android.sfreader.ui.nim.custom;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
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
import java.util.Map;

public class ZQMsgViewHolderFile extends MsgViewHolderBase {

    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView note;
    private ZQCustomAttachment msgAttachment;
    /**
     * These codes are compared with the parsed bookType2 in onItemClick: 1 book, 2 audio, 4
     * enterprise news, 5 cloud file, 7 video. Any other value opens nothing.
     */
    private int TYPE_BOOK = 1;
    private int TYPE_AUDIO = 2;
    private int TYPE_ENTERPRISE_NEWS = 4;
    private int TYPE_FILE = 5;
    private int TYPE_VIDEO = 7;
    /**
     * Set on each bind and may be null when the reflection lookup fails or finds no unpaused
     * activity. It is passed unchecked to the start methods.
     */
    private Activity mActivity;

    @Override
    protected int getContentResId() {
        return R.layout.layout_msg_view_holder_file;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = (ImageView) view.findViewById(R.id.message_item_file_icon);
        fileNameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        note = (TextView) view.findViewById(R.id.message_item_file_note);
    }

    @Override
    protected void bindContentView() {
        // Assumes every message bound here carries a ZQCustomAttachment; any other attachment
        // class throws ClassCastException.
        msgAttachment = (ZQCustomAttachment) message.getAttachment();
		// Checked reflection failures are only logged, and mActivity keeps its earlier value.
		// IllegalArgumentException and SecurityException are unchecked and not caught here, so
		// they propagate.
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

        // A cover URL wins. Otherwise type "3", "4" or "6" shows the book icon, "5" the document
        // icon and "7" the video icon. A null or other type leaves fileIcon with whatever image it
        // already held.
        if(msgAttachment.getBookCoverUrl() != null && !msgAttachment.getBookCoverUrl().isEmpty()) {
			ZQUtils.displayImageAsync(view.getContext().getApplicationContext(), msgAttachment.getBookCoverUrl(), fileIcon);
		} else if(msgAttachment.bookType != null && (msgAttachment.bookType.equalsIgnoreCase("3") || msgAttachment.bookType.equalsIgnoreCase("4") || msgAttachment.bookType.equalsIgnoreCase("6"))) {
			fileIcon.setImageResource(R.drawable.ic_book);
		} else if(msgAttachment.bookType != null && msgAttachment.bookType.equalsIgnoreCase("5")) {
			fileIcon.setImageResource(R.drawable.ic_doc);
		} else if(msgAttachment.bookType != null && msgAttachment.bookType.equalsIgnoreCase("7")) {
			fileIcon.setImageResource(R.drawable.ic_video);
		}
        fileNameLabel.setText(msgAttachment.getContentMsg());
        String noteStr = msgAttachment.getNote();
        // An empty note hides the view entirely (GONE), so it takes no space in the bubble.
        if(noteStr != null && !noteStr.isEmpty()) {
			note.setVisibility(View.VISIBLE);
			note.setText(noteStr);
		} else {
			note.setVisibility(View.GONE);
		}
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_item_left_white_selector;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_item_right_white_selector;
    }

    @Override
    protected void onItemClick() {
        ZQBookInfo book= new ZQBookInfo();
		book.reserved = 1;
        book.bookId = msgAttachment.getBookId();
        book.bookName = msgAttachment.getName();
        book.bookCover = msgAttachment.getBookCoverUrl();
        String bookType = msgAttachment.getBookType();
        // An empty type defaults to 1, the book screen. A non-numeric type such as "x" fails to
        // parse and leaves bookType2 at ZQBookInfo's own value.
        if(bookType != null && !bookType.isEmpty()) {
			try {
        		book.bookType2 = Integer.parseInt(bookType);
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			book.bookType2 = 1;
		}
		String position = msgAttachment.getPosition();
		if(position != null && !position.isEmpty()) {
			Bookmark mark = new Bookmark();
			mark.contentID = msgAttachment.getBookId();
			mark.logoUrl = msgAttachment.getBookCoverUrl();
			mark.chapterID = msgAttachment.getChapterId();
			try {
				mark.position = Integer.parseInt(position);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			// Reached only when the attachment has no position. For example, type "5" parses to 5
			// and opens CloudFileActivity, while type "3" parses to 3, matches no branch and opens
			// nothing.
			if (book.bookType2 == TYPE_BOOK) {
				BookDetailActivity.start(mActivity, book.bookId);
			} else if (book.bookType2 == TYPE_AUDIO) {
				AudioDetailActivity.start(mActivity, book.bookId);
			} else if (book.bookType2 == TYPE_ENTERPRISE_NEWS) {
				// Only the news screen also receives the book name.
				EnterpriseNewsActivity.start(mActivity, book.bookId, book.bookName);
			} else if (book.bookType2 == TYPE_FILE) {
				CloudFileActivity.start(mActivity, book.bookId);
			} else if (book.bookType2 == TYPE_VIDEO) {
				VideoPlayDetailActivity.start(mActivity, book.bookId);
			}
		}
    }

	// 反射得到当前Activity
	public static Activity getGlobeActivity() throws ClassNotFoundException,
			IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, NoSuchFieldException {
		// Reaches ActivityThread's current instance and its private mActivities map through
		// reflection, then scans the activity records in the map's iteration order. That order
		// decides which record is returned when several are unpaused.
		Class activityThread = Class.forName("android.app.ActivityThread");
		Object currentActivityThread = activityThread.getMethod("currentActivityThread").invoke(null);
		Field mActivitiesField = activityThread.getDeclaredField("mActivities");
		// The fields read here are not public, so each one needs setAccessible before get
		// succeeds.
		mActivitiesField.setAccessible(true);
		Map activities = (Map) mActivitiesField.get(currentActivityThread);
		for (Object activityRecord : activities.values())
		{
			Class activityRecordClass = activityRecord.getClass();
			Field pausedField = activityRecordClass.getDeclaredField("paused");
			pausedField.setAccessible(true);
			if (!pausedField.getBoolean(activityRecord))  //取第一个未暂停的Activity
			{
				Field activityField = activityRecordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				Activity activity = (Activity) activityField.get(activityRecord);
				return activity;
			}
		}
		// Returned when the map is empty or every record is paused.
		return null;
	}
}
