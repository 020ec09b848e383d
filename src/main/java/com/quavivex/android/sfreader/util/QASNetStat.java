/*
 * Lazily created singleton whose init forwards the context, app id and report policy to
 * NetStat.init, but only while isQASOpen allows it, which currently always returns true.
 */
package com.quavivex.android.sfreader.util;

import android.content.Context;

import com.mellerex.network.stat.NetStat;

/**
 * 网络统计
 */

public class QASNetStat {
	private static QASNetStat instance = null;
	
    public static QASNetStat getInstance() {
        if(instance == null) {
             instance = new QASNetStat();
        }
        return instance;
    }
    
    private QASNetStat() {
    }
    
    public void init(Context context, short appId, int reportPolicy) {
    	if(isQASOpen()) {
    		NetStat.init(context, appId, 2, reportPolicy, 0);
    	}
    }
    
    public static boolean isQASOpen(){
    	return true;
    }
}
