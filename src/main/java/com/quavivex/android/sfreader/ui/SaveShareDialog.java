/*
 * Pops up a small centred menu offering to save a page bitmap as a picture. Tapping Save dismisses
 * the popup and then writes the bitmap as a JPEG to the external DCIM directory. After writing, it
 * notifies the media scanner and reports the result in a toast. The share button is hidden, so
 * saving is the only reachable action.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.sfreader.util.DateCompareUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.sfreader.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveShareDialog extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
    private TextView saveTextView, shareTextView;
    private Bitmap bitmap;
    
	public SaveShareDialog(Activity activity, Bitmap bitmap, String pageContent, String fileName, int number, int all) {
		super(activity.getLayoutInflater().inflate(R.layout.dialog_save_share_img, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mActivity = activity;
		this.bitmap = bitmap;
        this.saveTextView = (TextView)getContentView().findViewById(R.id.dialog_save);
        this.saveTextView.setOnClickListener(this);
        this.shareTextView = (TextView)getContentView().findViewById(R.id.dialog_share);
        this.shareTextView.setOnClickListener(this);
        //目前屏蔽分享功能
    	this.shareTextView.setVisibility(View.GONE);
		// A background drawable is set so that, together with outside touchability, a tap outside
		// the popup dismisses it; being focusable lets it receive key events such as Back.
		this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// The popup closes before either action; a null bitmap reports failure instead of saving.
		dismiss();
		if(v.equals(saveTextView)){
			if(bitmap != null){
				saveImg(bitmap);
			}else{
				ToastUtil.showToastWithStatus(mActivity, R.string.fail_save, false);
			}
		}else if(v.equals(shareTextView)){

		}
	}

	/**
	 * Names the file from the current date string, writes JPEG at quality 80, and shows a toast
	 * with the outcome. It returns false when there is no SD card or when any exception occurs
	 * while writing.
	 */
	public boolean saveImg(Bitmap bitmap) {
		boolean result = false;
		//检查SD卡是否存在
		if (!FileUtil.isSDcardExist()) {
			ToastUtil.showToast(mActivity, R.string.sdcard_no_exist_save_photo);  
			return false;
		}
		File storageDirectory = FileUtil.getExternalStorageDcimDirectory(); 
		if(!storageDirectory.exists()){
			storageDirectory.mkdir();
		}
		//得到图片文件 
		String fileName = DateCompareUtil.getCurrentDate();
		// Saving twice with the same date string overwrites the earlier file, since
		// FileOutputStream truncates an existing one.
		File outFile = new File(storageDirectory, fileName+".jpg");  
		BufferedOutputStream output = null;
		try {  
			output = new BufferedOutputStream(
					new FileOutputStream(outFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);  
			output.flush();  
			output.close();
			result = true;
			String mUri = "file://"+outFile.getAbsolutePath(); 
			Log.d("TYYD","Save:"+mUri);
			// Asks the media scanner to index the new file so gallery apps can list it.
			ReaderApp.getInstance().getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(mUri)));
		} catch (Exception e) { 
			result = false; 
			// On failure the stream is closed quietly, and errors from closing are ignored.
			if (output != null) {
				try {
					output.close();
				} catch (Exception ignored) {
				}
			}
			ToastUtil.showToast(mActivity, R.string.fail_save);
			return result;
		}
		ToastUtil.showToast(mActivity, R.string.success_save);
		return result; 
	}
    
    /**
     * Centred over the activity's decor view, so the activity window must already be attached when
     * this is called.
     */
    public void show(){
    	showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
