/*
 * Single callback through which shelf views report a numbered action and its payload.
 */
package com.norsavik.android.sfreader.ui.shelf;

/**
 * 事件回调接口
 */
public interface ActionHandler {

	void onAction(int action, Object obj);
}
