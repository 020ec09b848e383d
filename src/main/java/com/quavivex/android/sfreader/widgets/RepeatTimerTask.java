/*
 * Calls IActionCallback.repeat on the main thread every cycle milliseconds until stop() is called.
 * Each run posts the next one only after repeat() returns, so the period counts from the end of
 * each callback.
 */
package com.quavivex.android.sfreader.widgets;

import android.os.Handler;
import android.os.Looper;

public class RepeatTimerTask implements Runnable{
    private IActionCallback mActionCallback;
    private Handler mHandler;
    private long cycle = 4000;
    private boolean isStop;
    public RepeatTimerTask(IActionCallback actionCallback) {
        mActionCallback = actionCallback;
        mHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Cancels any pending run first so only one chain is active; the first call comes one cycle
     * later.
     */
    public void scheduleAtFixedRate(long cycle){
        mHandler.removeCallbacks(this);
        isStop = false;
        this.cycle = cycle;
        mHandler.postDelayed(this, cycle);
    }
    
    public void stop(){
        isStop = true;
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if(isStop) return;
        if(mActionCallback!=null){
            mActionCallback.repeat();
        }
        // Checked again so that a stop() called from inside repeat() ends the chain.
        if(!isStop){
            mHandler.postDelayed(this, cycle);
        }
    }
    
	public static interface IActionCallback{
	    public void repeat();
	}
}
