/*
 * Sorts a touch sequence into a drag or a tap, and on a tap asks the callback to show the
 * auto-play settings view. The ACTION_DOWN state is kept in fields and read by the MOVE and UP
 * events that follow.
 */
package com.quavivex.android.sfreader.widgets;

import android.graphics.PointF;
import android.view.MotionEvent;

public class AutoTypeLRTouchHandler{
	
	private AutoTypeLRTouchCallback mAutoTypeLRTouchCallback;
	boolean isDown = false;
	private PointF mTouchDownPoint = new PointF();
	private boolean isMove = false;
	private boolean mHasConsume;
	
	/**
	 * @param autoTypeLRTouchCallback
	 */
	public AutoTypeLRTouchHandler(AutoTypeLRTouchCallback autoTypeLRTouchCallback){
		mAutoTypeLRTouchCallback = autoTypeLRTouchCallback;
	}
	
	/**
	 * 触摸屏幕手势判断
	 * @return true表示需要拦截触摸事件,不再传递下去。
	 */
	public boolean handleTouch(MotionEvent event){
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mHasConsume=true;
				isDown = true;
				isMove = false;
				mTouchDownPoint.set(event.getX(),event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if(isDown){
					float distance = PointF.length(event.getX()-mTouchDownPoint.x, event.getY()-mTouchDownPoint.y);
					
					// A movement counts as a drag only beyond 50 px from the down point. A move of
					// (+30, +40) is exactly 50, so it still counts as a tap.
					if(distance>50){
						isMove = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(isMove){
					isMove = false;
					return true;
				}else if(isDown){
					if(mAutoTypeLRTouchCallback!=null){
						mAutoTypeLRTouchCallback.showAutoAnimSettingView();
					}
				}
				break;
		}
		// After the first ACTION_DOWN this stays true, so every later event is reported as
		// consumed. Before any down it is false.
		return mHasConsume;
	}
	
	/**
	 * 点击回调
	 */
	public interface AutoTypeLRTouchCallback{
		/**
		 * 显示自动播放设置界面
		 */
		public void showAutoAnimSettingView();
	}
}
