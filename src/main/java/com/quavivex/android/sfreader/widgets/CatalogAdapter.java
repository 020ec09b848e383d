/*
 * Supplies chapter rows for a catalog list, reusing row views through a ViewHolder and
 * highlighting the current chapter. When the list is reversed, the current position is stored
 * already mirrored, so getView can compare it directly with the raw row position. Row colour
 * depends on the night flag and on whether default black text is used, and a side label appears
 * only when reading online.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.quavivex.bookformats.TOCItem;

import java.util.ArrayList;

/**
 * 章节列表适配
 * 
 */
public class CatalogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private int left, top, bottom;
	/**
	 * 章节内容
	 * */
	private ArrayList<TOCItem> mCatalogList;

	/**
	 * 当前章节的位置
	 * */
	private int mCurrentCatalogPosition;
	/**
	 * 列表是否倒序
	 */
	private boolean mReversed;
	/**
	 * 是否是夜间模式
	 */
	private boolean isNight;
	/**
	 * 是否使用默认文字颜色
	 */
	private boolean isTextColorDefault;
	private boolean isOnlineRead;//是否在线阅读
	
	public CatalogAdapter(Context context,
			ArrayList<TOCItem> catalogList,
			int currentCatalogPosition, boolean isOnlineRead) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.mCatalogList = catalogList;
		// Runs before isOnlineRead is assigned; it reads only mReversed and the list.
		setCurrentCatalogPosition(currentCatalogPosition);
		this.isOnlineRead = isOnlineRead;
	}
	
	public void setCurrentCatalogPosition(int mCurrentCatalogPosition) {
		if (mReversed) {
			if (mCatalogList != null) {
				// Mirrors the index: with 10 chapters, chapter 2 maps to row 7. With a null list
				// while reversed, the old value is kept.
				this.mCurrentCatalogPosition = (mCatalogList.size() - 1) - mCurrentCatalogPosition;
			}
		} else {
			this.mCurrentCatalogPosition = mCurrentCatalogPosition;
		}
	}

	@Override
	public int getCount() {
		return mCatalogList != null ? mCatalogList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows past the end give null instead of throwing; negative positions are not checked
		// here.
		return position < getCount() ? mCatalogList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their child views cached in the tag; recycled rows read
		// them back.
		if (convertView == null) {
			convertView = newView();

			holder = new ViewHolder();
			holder.catalogTV = (CheckedTextView) convertView.findViewById(R.id.catalog_item_tv);
			holder.freeTV = (TextView) convertView.findViewById(R.id.free_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TOCItem catalogItem = mCatalogList.get(position);
		holder.catalogTV.setText(catalogItem.getNavLabel());
		//在线阅读章节分为收费章节和免费章节
		if (isOnlineRead && (catalogItem.getType() == 0
				|| 2 == catalogItem.getType())) {
			// The label shows for chapter types 0 and 2, and only while reading online.
			holder.freeTV.setVisibility(View.VISIBLE);
		} else {
			holder.freeTV.setVisibility(View.GONE);
		}
		if(!isTextColorDefault) {
			if (isNight) {
				if (position == mCurrentCatalogPosition) {
					holder.catalogTV.setTextColor(this.mContext.getResources().getColor(
							R.color.catalog_current));//当前章节颜色
				} else {
					holder.catalogTV.setTextColor(this.mContext.getResources().getColor(
							R.color.color_E6E6E6));//非当前章节颜色
				}
			} else {//白天
				if (position == mCurrentCatalogPosition) {
					holder.catalogTV.setTextColor(Color.rgb(38,131,255));
				} else {
					holder.catalogTV.setTextColor(Color.rgb(117,117,117));
				}
			}
		} else {
			holder.catalogTV.setTextColor(Color.BLACK);
			// Default colouring also sets padding from left, top and bottom, with the right
			// padding set to 0.
			holder.catalogTV.setPadding(left, top, 0, bottom);
		}
		return convertView;
	}
	
	private class ViewHolder {
		private CheckedTextView catalogTV;
		private TextView freeTV;
	}

	private View newView() {
		// Inflated with no parent, so the layout root's own layout parameters are not applied.
		return inflater.inflate(R.layout.reader_catalog_item, null);
	}

}
