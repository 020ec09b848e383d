/*
 * Dialog for adjusting speech while a book is read aloud, with a speed seek bar, a row of voice
 * choices and a quit button. Speed and voice changes are written to the reader's BookSettingParams
 * and announced through onParamChanged. Quitting calls onExitSpeech, records a user action and
 * clears the app's speech flag. IconItemAdapter un-highlights the initially selected voice on the
 * first tap, and chooseIcon un-highlights the row tapped before.
 */
package com.norsavik.android.reader.soundreader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.reader.ui.widgets.BaseDialog;
import com.pelrotra.sfreader.ui.widget.AdapterHorizontalScrollView;

import java.util.ArrayList;

public class SoundSettingDialog extends BaseDialog implements IconChooseListener {
	private BookSettingParams bookSettingParams;
	private TextView oldTextView;
	private View oldView;
	private OnMSCSettingsListener mListener;
	private SeekBar seekbar;
	private TextView quitBtn;
	private IconItemAdapter adapter;
	private AdapterHorizontalScrollView scrollBar;
	private String mVoicer;
	private long mBookId;
	private View contentView;
	private Context context;

	public static interface OnMSCSettingsListener {
		public void onParamChanged();

		public void onExitSpeech();
	}

	public SoundSettingDialog(Context context,OnMSCSettingsListener listener,long bookId) {
		super(context, R.style.BookReaderDialog);
		this.context=context;
		mBookId = bookId;
		// The context must be a BookReaderActivity; its reader view supplies the settings this
		// dialog edits.
		bookSettingParams = ((BookReaderActivity)context).getBookReaderView().getSettingParams();
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
	    
	    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sound_setting, null);
		setContentView(contentView);
		seekbar = (SeekBar)contentView.findViewById(R.id.speed_seekBar);
		quitBtn = (TextView)contentView.findViewById(R.id.quit_voice_read);
		scrollBar = (AdapterHorizontalScrollView)contentView.findViewById(R.id.choose_scrollbar);

		// Order matters: the views must be found first, and initParam sets mVoicer before the
		// voice bar is built from it.
		initParam();
		initChooseVoiseBar();
		initViewAction();
	}

	private void initParam() {
		mVoicer = bookSettingParams.getSpeechVoiceName();
		int speed = bookSettingParams.getSpeechSpeed();
		
		if (seekbar != null) {
			seekbar.setProgress(speed);
		}
	}

	private void initViewAction() {
		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onExitSpeech();
				}
				
				// Logs the exit with the book id and current time as a query-style string.
				ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderSpeechOut, "bookId="+mBookId+"&timestamp="+System.currentTimeMillis());
				
				ReaderApp.getInstance().bookReaderSpeechIsIn = false;
				
				if(isShowing()){
					dismiss();
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					seekBar.setProgress(progress);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Speed is saved only when the drag ends, snapped to tens. Below 10 becomes 10,
				// and 10 to 94 drops to the lower multiple of ten (47 becomes 40, since integer
				// division already discards the remainder). 95 to 100 becomes 100. A value above
				// 100 saves nothing, though onParamChanged still fires.
				int progress = seekBar.getProgress();
				if( progress < 10){
					progress = 10;
					bookSettingParams.setSpeechSpeed(progress);
				}else if(progress < 95){
					int result =Math.round(progress / 10);
					bookSettingParams.setSpeechSpeed(result * 10);
				}else if(progress >=95 && progress <= 100){
					bookSettingParams.setSpeechSpeed(100);
				}
				if(mListener != null){
					mListener.onParamChanged();
				}
			}
		});
	}

	private void initChooseVoiseBar() {
		ArrayList<IconItemPO> list =new ArrayList<IconItemPO>();
		list.add(new IconItemPO("xiaoyu",R.drawable.man_voice,R.string.man_voice));
		list.add(new IconItemPO("xiaoyan",R.drawable.woman_voice,R.string.woman_voice));
		list.add(new IconItemPO("aisdalong",R.drawable.guangdong_man_voice,R.string.guangdong_voice));
		list.add(new IconItemPO("xiaomei",R.drawable.guangdong_woman_voice,R.string.guangdong_voice));
		list.add(new IconItemPO("aisxrong",R.drawable.sichuan_voice,R.string.sichuan_voice));
		list.add(new IconItemPO("aisxqian",R.drawable.northeast_voice,R.string.northeast_voice));
		list.add(new IconItemPO("aisxqiang",R.drawable.hunan_voice,R.string.hunan_voice));
		list.add(new IconItemPO("aisxkun",R.drawable.henan_voice,R.string.henan_voice));
		// With no saved voice, xiaoyan is preselected.
		if(TextUtils.isEmpty(mVoicer)){
			mVoicer = "xiaoyan";
		}
		adapter = new IconItemAdapter(context,R.layout.dialog_sound_voice_choose_item,list,mVoicer);
		adapter.setListener(this);
		scrollBar.setAdapter(context, adapter);
	}

	/**
	 * Saves the tapped voice, notifies the listener, then restores the plain look of the
	 * previously tapped row unless it is the same row. Example: with xiaoyan preselected, tapping
	 * xiaoyu lets the adapter clear xiaoyan while oldView is still null; tapping aisxrong next
	 * clears xiaoyu here.
	 */
	@Override
	public void chooseIcon(int position,View newView,TextView newTextView) {
		if(adapter != null){
			IconItemPO item = adapter.getItem(position);
			// An empty name leaves the setting unchanged, but the row is still tracked below.
			if(!TextUtils.isEmpty(item.getName())){
				bookSettingParams.setSpeechVoiceName(item.getName());
				if(mListener != null){
					mListener.onParamChanged();
				}
			}
			if(oldView !=null && oldView != newView){
				try{
				oldView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_button_white));
				oldTextView.setTextColor(context.getResources().getColor(R.color.common_text_black));
				}catch(Exception e){
				}
			}
			oldView = newView;
			oldTextView = newTextView;
		}
	}
}
