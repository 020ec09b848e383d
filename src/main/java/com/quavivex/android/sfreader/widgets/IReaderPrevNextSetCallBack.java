package com.quavivex.android.sfreader.widgets;

/**
 * 阅读视图翻页后通知页码文字（如 "封面"、"第4/8页"）
 */
public interface IReaderPrevNextSetCallBack {
	void onSetPageNums(String pageNumsText);
}
