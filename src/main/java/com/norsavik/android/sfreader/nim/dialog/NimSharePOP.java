/*
 * Centered popup that previews an item to share and, when its button is tapped, opens the share
 * screen with the typed message. The constructor runs init, which looks up the foreground activity
 * by reflection and, if one is found, anchors to that activity's decor view instead of the given
 * view. init inflates the layout, picks the preview image from the url or the book type, shows the
 * popup, wires the button and dims the activity window to 0.7 alpha. Any dismissal restores alpha
 * 1.0 through the dismiss listener.
 */
package com.norsavik.android.sfreader.nim.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.nim.NimShareActivity;
import com.norsavik.android.sfreader.utils.ZQUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class NimSharePOP extends PopupWindow {
	private Activity mActivity;
	private View parent;
	private ImageView SharImgIv;
    private TextView label;
    private TextView nameTv;
	private View contentView;
	private LinearLayout shareBtn;
	private EditText shareInput;
	private String bookType;
	private String id;
	private String url;
	private String name;
	/**
	 * The constructor sets this to false, so clicks take the book-type path; note, contentMsg,
	 * chapterId and position are read only on the note path.
	 */
	private Boolean isNote = false;
	private String note;
	private String contentMsg;
	private String chapterId;
	private String position;
	
	public NimSharePOP(View parentView, String bookType, String id, String name, String url) {
		super(parentView.getContext());
		parent = parentView;
		this.bookType = bookType;
		this.id = id;
		this.url = url;
		this.name = name;
		this.isNote = false;
		init();
	}
	
	private void init() {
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
        // If no unpaused activity was found, parent stays as the constructor's view, and its
        // context supplies the inflater and the background.
        if (mActivity != null) {
			parent = mActivity.getWindow().getDecorView();
		}
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_share_menu, null);
		setContentView(contentView);

		setAnimationStyle(R.style.nim_share_pop_anim);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.round_bg_menu));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		
		SharImgIv = contentView.findViewById(R.id.iv_share_book);
		label = contentView.findViewById(R.id.tv_share_label);
		// A non-empty url takes priority and loads asynchronously without setting the label;
		// otherwise bookType picks the label and default image, for example "5" gives the file
		// image. On that path bookType must be non-null, because equals is called on it, and a
		// type other than 3, 4, 5, 6 or 7 leaves the label and image as the layout defines them.
		if (url != null && !url.isEmpty()) {
			ZQUtils.displayImageAsync(parent.getContext().getApplicationContext(), url, SharImgIv);
		}else if (bookType.equals("4") || bookType.equals("6") || bookType.equals("3")) {
			label.setText("分享新闻.");
			SharImgIv.setImageResource(R.drawable.default_share_news);
		}else if (bookType.equals("5")) {
			label.setText("分享文件.");
			SharImgIv.setImageResource(R.drawable.default_share_file);
		}else if (bookType.equals("7")) {
            label.setText("分享视频.");
            SharImgIv.setImageResource(R.drawable.default_share_video);
        }
		// The popup is shown before the name and button are bound; the views already exist in
		// contentView, so binding them afterwards still takes effect.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
        nameTv = contentView.findViewById(R.id.tv_share_book_name);
		// A null name is rendered as "null" by string concatenation.
		nameTv.setText("把《" + name + "》");
		shareInput = contentView.findViewById(R.id.et_share_input);
		shareBtn =contentView.findViewById(R.id.ll_share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This local shadows the label field and holds the user's typed message passed to
				// the share screen.
				String label = shareInput.getText().toString();
				if (isNote) {
					NimShareActivity.start(parent.getContext(), id, name, url, note, contentMsg, chapterId, position, label);
				}else {
					// Each of the three non-note branches makes the same call with the same
					// arguments.
					if (bookType.equals("4") || bookType.equals("3")) {
						NimShareActivity.start(parent.getContext(),bookType,id,name,url,label);
					}else if (bookType.equals("5")) {
						NimShareActivity.start(parent.getContext(), bookType, id, name, url, label);
					}else {
						NimShareActivity.start(parent.getContext(), bookType, id, name, url, label);
					}
				}
				// dismiss also fires popOnDismissListener, which sets alpha to 1.0 as well.
				dismiss();
				backgroundAlpha(1.0F);
			}
		});
		//popupWindow背景半透明
		backgroundAlpha(0.7F);
		setOnDismissListener(new popOnDismissListener());
	}
	//设置背景半透明
	public void backgroundAlpha(float bgAlpha){
		// Writes the alpha to the resolved activity's window attributes; with no activity, the
		// resulting NullPointerException is caught and printed, and the window is left unchanged.
		try {
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0
			mActivity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores full opacity whenever the popup closes, including closes from outside touches or
	 * the back key, which the outside-touchable and focusable settings allow.
	 */
	class popOnDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1.0F);
		}
		
	}
    /**
     * Reads ActivityThread's private mActivities map by reflection and returns the activity of the
     * first record, in the map's iteration order, whose paused field is false. It returns null
     * when every record is paused or the map is empty. Each step throws if the hidden method or
     * fields are absent; init catches the five checked exceptions and leaves mActivity null.
     */
    public static Activity getGlobeActivity() throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
        Class ActivityThreadClass = Class.forName("android.app.ActivityThread");
        Method method = ActivityThreadClass.getMethod("currentActivityThread");
        Object currentActivityThread = method.invoke(null);//获取currentActivityThread 对象
        Field mActivitiesField = ActivityThreadClass.getDeclaredField("mActivities");
        mActivitiesField.setAccessible(true);
        Map mActivities = (Map) mActivitiesField.get(currentActivityThread);
        for (Object binder : mActivities.values()) {
            Class activityClientRecordClass = binder.getClass();
            Field pausedField = activityClientRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(binder)) {
                Field activityField = activityClientRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(binder);
            }
        }
        return null;
    }
}
