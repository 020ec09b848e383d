/*
 * Binds a list of book digests, each a passage with its chapter, date and optional note, to list
 * rows, with day and night styling and an edit mode that shows checkboxes. getView reuses rows
 * through a ViewHolder kept in the view tag and fills each row from getItem. The edit button opens
 * a remarks dialog, and when that dialog reports a change the list is re-sorted newest first and
 * redrawn. Share taps from a row or from the dialog go to the listener set by setShareListener.
 * Both row buttons ignore taps while edit mode is on.
 */
package com.quavivex.android.sfreader.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.widgets.text.TextSelectHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class BookDigestsItemAdapter extends BaseAdapter {
	
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<BookDigests> mBookDigests;	
	/**
	 * Selected digests are keyed by list position, so getView checks a row's box when its position
	 * is present here.
	 */
	private HashMap<Integer, BookDigests> mSelectBookDigests;
	private boolean mIsEdit;
	private boolean isNight;
	private TextSelectHandler mTextSelectHandler;
	
	public BookDigestsItemAdapter(Activity context, TextSelectHandler textHandler){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mSelectBookDigests = new HashMap<Integer, BookDigests>();
		mTextSelectHandler = textHandler;
	}
	
	private onShareListener mOnShareListener;
	
	public interface onShareListener {
		public void onShare(BookDigests bd);
	}
	
	public void setShareListener(onShareListener onShareListener){
		mOnShareListener = onShareListener;
	}
	
	@Override
	public int getCount() {
		// A list that has not been set yet shows as empty.
		if(mBookDigests != null){
			return mBookDigests.size();
		}
		return 0;
	}

	@Override
	public BookDigests getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if(position < getCount()){
			return mBookDigests.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and its child views are looked up once. A recycled row gets them
		// back from its tag.
		if(convertView == null){
			convertView = newView();
			mHolder = new ViewHolder();
			mHolder.titleTV = (TextView)convertView.findViewById(R.id.bookdigests_title_tv);
			mHolder.msgTV = (TextView)convertView.findViewById(R.id.bookdigests_msg_tv);
			mHolder.contentTV = (TextView)convertView.findViewById(R.id.bookdigests_name_tv);
			mHolder.timeTV = (TextView)convertView.findViewById(R.id.bookdigests_time_tv);
			mHolder.checkBox = (CheckBox)convertView.findViewById(R.id.bookdigests_cb);
			mHolder.remarkBtn = (Button)convertView.findViewById(R.id.bookdigests_remark_btn);
			mHolder.shareBtn = (Button)convertView.findViewById(R.id.bookdigests_share_btn);
			mHolder.msglay = (LinearLayout)convertView.findViewById(R.id.bookdigest_msg_lay);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		final BookDigests item = getItem(position);
		if(mIsEdit){
			mHolder.checkBox.setVisibility(View.VISIBLE);
			// The checkbox is set on every bind, whether checked or not, because a recycled row
			// may still carry another position's state.
			if(mSelectBookDigests.containsKey(position)){
				mHolder.checkBox.setChecked(true);
			}else{
				mHolder.checkBox.setChecked(false);
			}
		}else{
			mHolder.checkBox.setVisibility(View.GONE);
		}
		mHolder.titleTV.setText(item.getChapterName());
		mHolder.contentTV.setText(item.getContent());
		mHolder.timeTV.setText(getTime(Long.valueOf(item.getDate())));
		
		String msg = item.getMsg();
		// An empty or null note is replaced by a placeholder string before it is colored.
		if(TextUtils.isEmpty(msg)){
			msg = mContext.getString(R.string.reader_bookdigest_msg_none);
		}
		
		if(this.isNight) {
			// The message is a format string filled with two font-tagged parts, the label and the
			// note, and rendered through Html.fromHtml.
			mHolder.msgTV.setText(Html.fromHtml(
					mContext.getString(R.string.reader_bookdigest_msg,
					textColorSetPart1(mContext.getString(R.string.reader_bookdigest_msg_part1)),
					textColorSetPart2(msg))));
			mHolder.contentTV.setTextColor(mContext.getResources().getColor(R.color.color_E6E6E6));
			mHolder.titleTV.setTextColor(mContext.getResources().getColor(R.color.color_E6E6E6));
			mHolder.msglay.setBackgroundResource(R.drawable.bookdigest_msg_bg);
			mHolder.remarkBtn.setBackgroundResource(R.drawable.bookdigest_edit);
			mHolder.shareBtn.setBackgroundResource(R.drawable.bookdigest_share);
		}else{
			mHolder.msgTV.setText(Html.fromHtml(
					mContext.getString(R.string.reader_bookdigest_msg,
					textColorDaySetPart1(mContext.getString(R.string.reader_bookdigest_msg_part1)),
					textColorDaySetPart2(msg))));
			mHolder.contentTV.setTextColor(Color.rgb(0x75, 0x75, 0x75));
			mHolder.titleTV.setTextColor(Color.rgb(0x75, 0x75, 0x75));
			mHolder.msglay.setBackgroundResource(R.drawable.my_note_message);
			mHolder.remarkBtn.setBackgroundResource(R.drawable.btn_edit);
			mHolder.shareBtn.setBackgroundResource(R.drawable.btn_share);
		}
		mHolder.remarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsEdit){
					return;
				}
				/***
				 * 点击编辑按钮事件
				 */
				final BookDigestsRemarksDialog dialog = new BookDigestsRemarksDialog(mContext, R.style.BookReaderDialog, mTextSelectHandler, item);
				dialog.show();
				dialog.setOnCloseDialogLisenter(new BookDigestsRemarksDialog.OnCloseDialogLisenter() {
					
					@Override
					public void onCloseDialog(boolean bool) {
						// Only a true result re-sorts and refreshes the list and closes the
						// dialog. On false the dialog stays open.
						if (bool) {
							//排序
							Collections.sort(mBookDigests, new SortByDate());
							notifyDataSetChanged();
							dialog.cancel();
						}
					}
				});
				
				dialog.setDialogShareListener(new BookDigestsRemarksDialog.OnDialogShareListener() {
					
					@Override
					public void onShareListener(BookDigests digests) {
						//点击分享按钮监听
						mOnShareListener.onShare(item);
					}
				});
				
			}
		});
		mHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsEdit){
					return;
				}
				mOnShareListener.onShare(item);
			}
		});
		return convertView;
	}
	
	/**
	 * 日间模式设置前段文字颜色
	 */
	private static String textColorDaySetPart1(String msg){
        // Wraps the text in a font tag in the day-mode label color. The four color helpers differ
        // only in the color they use.
        return "<font color=\"#808080\">" + msg + "</font>";
	}
	
	/**
	 * 日间模式设置后段文字颜色
	 */
	private static String textColorDaySetPart2(String msg){
		return "<font color=\"#0078FF\">" + msg + "</font>";
	}
	
	/**
	 * 夜间模式设置前段文字颜色
	 */
	private static String textColorSetPart1(String msg){
        return "<font color=\"#888888\">" + msg + "</font>";
	}
	
	/**
	 * 夜间模式设置后段文字颜色
	 */
	private static String textColorSetPart2(String msg){
		return "<font color=\"#eeeeee\">" + msg + "</font>";
	}
	
	private class ViewHolder {
		public Button shareBtn, remarkBtn;
		public TextView titleTV, contentTV, timeTV, msgTV;
		public CheckBox checkBox;
		public LinearLayout msglay;
	}

	/**
	 * 转换时间格式
	 * @param time
	 *            时间
	 */
	private String getTime(Long time) {
		// The millisecond time is first formatted as yyyy-MM-dd HH:mm:ss in the default time zone,
		// and CommonUtil.getNowDay turns that string into the text shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		date.setTime(time);
		String time_str = sdf.format(date);
		return CommonUtil.getNowDay(time_str);
	}

	private View newView() {
		// The row is inflated with no parent, and the list view attaches it later.
		View view = mLayoutInflater.inflate(R.layout.reader_bookdigests_item, null);
		return view;
	}
	
	class SortByDate implements Comparator<BookDigests>{

		@Override
		public int compare(BookDigests lhs, BookDigests rhs) {
			// Sorts newest first. With dates 200 and 100 the result is -1, so the digest dated 200
			// comes before the one dated 100. Equal dates give 0.
			return lhs.getDate() < rhs.getDate() ? 1 : (lhs.getDate() > rhs.getDate() ? -1 : 0);
		}
		
	}
}
