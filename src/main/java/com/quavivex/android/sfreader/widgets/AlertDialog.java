/*
 * A dialog built on BaseDialog that shows either a message or a view the caller supplies, with
 * optional OK and Cancel buttons. The constructor inflates the layout and wires both buttons. The
 * button row stays hidden until setButton supplies the texts and listeners. Each button runs its
 * caller listener, if there is one, and then dismisses the dialog, so callers never need to
 * dismiss it themselves.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ui.widgets.BaseDialog;

public class AlertDialog extends BaseDialog {

	private TextView mContentTV;
	private Button mBtnOk, mBtnCancel;
	private View.OnClickListener mOkOnClickListener, mCancelOnClickListener, mBackOnClickListener;
	private LinearLayout mContentLay;
	
	public AlertDialog(Context context) {
		super(context, R.style.CustomDialogNoPadding);
		init();
	}

	private void init() {
		// Tapping outside the dialog closes it without running either button listener.
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.dialog_alert_common);
		mContentTV = (TextView)this.findViewById(R.id.dialog_content);
		mBtnOk = (Button)this.findViewById(R.id.dialog_ok);
		mBtnCancel = (Button)this.findViewById(R.id.dialog_cancel);
		findViewById(R.id.btn_lay).setVisibility(View.GONE);
		mContentLay = (LinearLayout)this.findViewById(R.id.dialog_content_lay);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mOkOnClickListener!=null){
					mOkOnClickListener.onClick(arg0);
				}
				// Dismiss runs after the caller's listener, so that listener still sees the dialog
				// open.
				dismiss();
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mCancelOnClickListener!=null){
					mCancelOnClickListener.onClick(arg0);
				}
				dismiss();
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves every key, Back included, to the dialog's default
				// handling.
				return false;
			}
		});
	}
	
	public void setContentLayout(View view){
		if(view!=null){
			mContentLay.addView(view);
			// The default text view is hidden only when a view was actually added, so a null view
			// leaves the dialog unchanged. Each call appends another view rather than replacing
			// the last one.
			mContentTV.setVisibility(View.GONE);
		}
	}
	
	public void setButton(int okTextResId, android.view.View.OnClickListener okListener, int cancleTextResid, 
			android.view.View.OnClickListener cancelListener){
		// The same cancel listener is stored in both the Cancel field and the back field. Either
		// listener may be null, and the matching button then just dismisses.
		mBackOnClickListener = cancelListener;
		mBtnOk.setText(okTextResId);
		mBtnCancel.setText(cancleTextResid);
		mOkOnClickListener = okListener;
		mCancelOnClickListener = cancelListener;
		this.findViewById(R.id.btn_lay).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTitle(int titleId) {
		if(titleId==-1){
			return;
		}
	}
	
	@Override
	public void setOnShowListener(OnShowListener listener) {
		super.setOnShowListener(listener);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}
