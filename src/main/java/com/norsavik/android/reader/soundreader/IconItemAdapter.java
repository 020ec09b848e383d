/*
 * Binds each IconItemPO to a row showing its icon and label, and highlights the row whose name
 * matches the voicer passed to the constructor. A tap on any row first un-highlights that initial
 * row, once, and clears voicer. It then highlights the tapped row and reports it through the
 * IconChooseListener. Un-highlighting rows tapped later is left to that listener. setListener must
 * be called before any row is tapped, since the click handler calls the listener without a null
 * check.
 */
package com.norsavik.android.reader.soundreader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.pelrotra.sfreader.ui.adapter.BaseListArrayAdapter;
import com.pelrotra.sfreader.ui.adapter.ViewHolder;

import java.util.List;

public class IconItemAdapter extends BaseListArrayAdapter<IconItemPO> {
	private final Context ctx;
	/**
	 * Row of the voice that matched voicer when bound, together with mDefaultText; both are
	 * cleared on the first tap.
	 */
	private View mDefaultView;
	/**
	 * Set to empty after the first tap, so any later rebind highlights no row as the default.
	 */
	private String voicer;
	private TextView mDefaultText;
	private IconChooseListener mListener;
	
	public IconItemAdapter(Context context, int textViewResourceId,
			List<IconItemPO> objects,String voicer) {
		super(context, textViewResourceId, objects);
		ctx = context;
		this.voicer =voicer;
	}
	
	public void setListener(IconChooseListener listener) {
		mListener = listener;
	}

	public class InnerViewHolder extends ViewHolder {
		private final View      mItem;
		private final ImageView mIcon;
		private final TextView 	mText;

		public InnerViewHolder(View convertView) {
			this.mItem = get(convertView, R.id.choose_voice_rl);
			this.mIcon = (ImageView) get(convertView, R.id.choose_voice);
			this.mText = (TextView) get(convertView,R.id.choose_voice_tv);
		}

		public void initData(final IconItemPO item) {
			// Captured at bind time and kept by the click handler to tell the listener which item
			// was tapped.
			final int position = getCurrentPosition();
			// Ids of zero or less fall back to a fixed placeholder icon and an empty label.
			if (item.getResId() > 0) {
				mIcon.setImageResource(item.getResId());
			} else {
				mIcon.setImageResource(R.drawable.user_header_secret);
			}
			if(item.getStringId() >0){
				mText.setText(ctx.getText(item.getStringId()));
			}else{
				mText.setText("");
			}
			if(item.getName().equals(voicer)){
				mDefaultView =mItem;
				mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voice_choose_bg));
				mText.setTextColor(ctx.getResources().getColor(R.color.reader_tag_day));
				mDefaultText = mText;
			}else{
				mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_white));
				mText.setTextColor(ctx.getResources().getColor(R.color.common_text_black));
			}	
			mItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs only while the initial default row is still tracked; once voicer is
					// empty this branch is skipped.
					if(!TextUtils.isEmpty(voicer)&& mDefaultView != null && mDefaultText !=null){
						mDefaultView.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.corner_button_white));
						mDefaultText.setTextColor(ctx.getResources().getColor(R.color.common_text_black));
						voicer ="";
						mDefaultView = null;
						mDefaultText = null;
					}
					mItem.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.voice_choose_bg));
					mText.setTextColor(ctx.getResources().getColor(R.color.reader_tag_day));
					mListener.chooseIcon(position,mItem,mText);
				}
			});
		}
	}

	@Override
	protected ViewHolder view2Holder(View convertView) {
		return new InnerViewHolder(convertView);
	}

	@Override
	protected void bindView(ViewHolder holder, IconItemPO item) {
		InnerViewHolder h = (InnerViewHolder) holder;
		h.initData(item);
	}	
}
