/*
 * Confirmation popup that appears one second after construction and lets the user leave or stay.
 * The constructor only schedules init on handler. init finds the foreground activity by reflection
 * and gives up silently when none is found; otherwise it inflates the popup, centers it over that
 * activity's decor view and dims the window to 0.7 alpha. The back button dismisses the popup and
 * finishes that activity, the stay button only dismisses, and the dismiss listener restores alpha
 * 1.0.
 */
package com.norsavik.android.sfreader.nim.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class NimShareSuccessPOP extends PopupWindow {
	private Activity mActivity;
	private View parent;
	private View contentView;
	private TextView back;
	private TextView stay;
	
	public NimShareSuccessPOP(Context context) {
		super(context);
		// handler is already set here because field initializers run right after super(context);
		// the context argument is not stored, and the popup appears 1000 ms later.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				init();
			}
		}, 1000);
	}
	/**
	 * Built with no Looper argument, it binds to the constructing thread's Looper, so that thread
	 * must have one; handleMessage is empty because only posted Runnables are used.
	 */
	public Handler handler = new Handler(){ //创建消息处理器对象
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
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
        // With no unpaused activity, init stops here and the popup is never shown.
        if (mActivity == null) {
            return;
        }
        parent = mActivity.getWindow().getDecorView();
		// A running activity was found, so parent is set here.
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_share_dialog, null);
		setContentView(contentView);

		setAnimationStyle(R.style.nim_share_pop_anim);
		setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.round_bg_menu));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		// These flags are set after showing, so update() is needed to apply the outside-touch and
		// focus changes to the visible window.
		setOutsideTouchable(false);
		setFocusable(true);
		update();
		
		back = contentView.findViewById(R.id.tv_share_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                dismiss();
                // mActivity is non-null here because init returns early otherwise; it is the
                // activity found when init ran, which need not be the constructor's context.
                mActivity.finish();
			}
		});
		stay = contentView.findViewById(R.id.tv_share_stay);
		stay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		//popupWindow背景半透明
		backgroundAlpha(0.7F);
		setOnDismissListener(new popOnDismissListener());
	}
	//设置背景半透明
	public void backgroundAlpha(float bgAlpha){
		// mActivity is set whenever this runs, because both callers, init and the dismiss
		// listener, are reached only after the null check.
		try {
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0
			mActivity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class popOnDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1.0F);
		}
		
	}


    /**
     * Same reflective lookup as NimSharePOP.getGlobeActivity: returns the activity of the first
     * unpaused record in mActivities, or null if there is none.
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
