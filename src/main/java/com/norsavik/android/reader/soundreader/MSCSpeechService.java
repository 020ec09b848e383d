/*
 * Reads page text aloud with the iFlytek SpeechSynthesizer, one chunk at a time. readContent turns
 * the text elements of a PageData, from a start offset onward, into a queue of ReadContent chunks
 * and speaks the first. Each successful onCompleted pops and speaks the next, and an empty queue
 * raises onNeedMore. mCurrentReadContent and mLastOffset, updated by the synthesizer callbacks,
 * turn progress into absolute positions and let resetParam restart the current chunk where speech
 * had reached.
 */
package com.norsavik.android.reader.soundreader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

import java.util.ArrayList;
import java.util.List;

public class MSCSpeechService {
	/**
	 * Offset within the current chunk of the last progress report; reset to 0 when a chunk begins
	 * or completes.
	 */
	private int mLastOffset;
	private String DEFAULT_VOICER = "xiaoyan";
	private List<ReadContent> mReadList = new ArrayList<ReadContent>();
	private ReadContent mCurrentReadContent;
	
	SynthesizerListener mListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakBegin() {
			mLastOffset = 0;
		}

		@Override
		public void onSpeakPaused() {
			notifyOnPause();
		}

		@Override
		public void onSpeakResumed() {
			notifyOnResume();
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			if (mCurrentReadContent == null) {
				return;
			}
			// Example: current chunk startPos 1000, beginPos 30 and endPos 45 give curProgress
			// 1030 and a segment length of 15.
			mLastOffset = beginPos;
			int curProgress = mCurrentReadContent.startPos + mLastOffset;
			notifyOnProgress(percent, curProgress, endPos - beginPos);
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				ToastUtil.showToast(mCtx, error.getPlainDescription(true));
				notifyOnError();
			} else {
				mLastOffset = 0;
				ReadContent readContent = popNextParagraph();
				if (readContent != null) {
					playNextParagraph(readContent);
				} else {
					notifyOnNeedMore();
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// 以下代码用于调试，如果出错信息可以使用该id进行问题定位
			if (20001 == eventType) {
				String sid = obj.getString("session_id");
			}
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}
	};
	
	

	private SpeechSynthesizer mTts;
	private Context mCtx;
	private List<MSCListener> mMSCListeners = new ArrayList<MSCSpeechService.MSCListener>();

	public MSCSpeechService(Context context, MSCListener callback) {
		mCtx = context;
		addListener(callback);
		mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
			@Override
			public void onInit(int status) {
				if (status != 0) {
					notifyOnError();
				}
			}
		});
		setParam();
	}

	public void readContent(int startPos, PageData pd) {
		if (pd == null || pd.content == null || pd.resList == null
				|| pd.resList.size() <= 0) {
			notifyOnError();
			return;
		}
		if (startPos < 0) {
			notifyOnError();
			return;
		}
		mReadList.clear();
		ReadContent readContent = null;
		for (ResElement resElement : pd.resList) {
			if ("text".equals(resElement.getTag())) {
				// The start cannot be both below and above startPos, so this skips only elements
				// that begin before startPos and end at or before it. With startPos 100, an
				// element from 50 to 120 is kept and one from 20 to 90 is skipped.
				if (resElement.getStartIndex() < startPos && (resElement.getStartIndex() > startPos
						|| resElement.getEndIndex() <= startPos)) {
					continue;
				}
				if (readContent != null) {
					//大于一个分段的最大限制范围，另外开辟一段
					if(resElement.getEndIndex() - readContent.startPos < ReadContent.MAX_SIZE){
						readContent.content += resElement.getContent(resElement.getStartIndex());
					}else{
						readContent = null;
					}
				}
				if(readContent == null){
					readContent = new ReadContent();
					// An element that began before startPos is read from startPos; e.g. startPos
					// 100 in an element starting at 50 gives content from index 100.
					readContent.startPos = resElement.getStartIndex() > startPos ? resElement.getStartIndex() : startPos;
					readContent.content = resElement.getContent(readContent.startPos);
					if(readContent.isValid()){
						mReadList.addAll(readContent.splitIfTooLong());
					}
				}
			}
		}
		if (mTts != null) {
			mTts.stopSpeaking();
		}
		readContent = popNextParagraph();
		if (readContent != null) {
			playNextParagraph(readContent);
		} else {
			notifyOnError();
		}
	}

	/**
	 * Also records the popped chunk as current, so progress and resetParam refer to the chunk
	 * being spoken; an empty queue sets it to null.
	 */
	private ReadContent popNextParagraph() {
		if (mReadList.size() > 0) {
			return mCurrentReadContent = mReadList.remove(0);
		} else {
			return mCurrentReadContent = null;
		}
	}
	
	/**
	 * Clears earlier parameters, then applies each stored preference. Empty values fall back to
	 * the cloud engine, DEFAULT_VOICER, pitch 50, volume 50 and stream type 3; speed is applied as
	 * stored.
	 */
	public void setParam() {
		mTts.setParameter("params", null);
		String engineType = PreferencesUtil.getInstance(mCtx).getTagEngineType();
		if(!TextUtils.isEmpty(engineType)){
			mTts.setParameter("engine_type", engineType);
		}else{
			mTts.setParameter("engine_type", "cloud");
		}
		
		String voicer = PreferencesUtil.getInstance(mCtx).getTagVoicer();
		if(!TextUtils.isEmpty(voicer)){
			mTts.setParameter("voice_name", voicer);
		}else{
			mTts.setParameter("voice_name", DEFAULT_VOICER);
		}
		int speed = PreferencesUtil.getInstance(mCtx).getTagSpeed();
		mTts.setParameter("speed", String.valueOf(speed));
		String pitch = PreferencesUtil.getInstance(mCtx).getTagPitch();
		if(!TextUtils.isEmpty(pitch)){
			mTts.setParameter("pitch", pitch);
		}else{
			mTts.setParameter("pitch", "50");
		}
		String volume = PreferencesUtil.getInstance(mCtx).getTagVolume();
		if(!TextUtils.isEmpty(volume)){
			mTts.setParameter("volume", volume);
		}else{
			mTts.setParameter("volume", "50");
		}
		String streamType = PreferencesUtil.getInstance(mCtx).getTagStreamType();
		if(!TextUtils.isEmpty(streamType)){
			mTts.setParameter("stream_type", streamType);
		}else{
			mTts.setParameter("stream_type", "3");
		}
		mTts.setParameter("request_audio_focus", "true");
	}

	private boolean playNextParagraph(ReadContent readContent) {
		if (mTts == null) {
			notifyOnError();
			return false;
		}
		int code = mTts.startSpeaking(readContent.content, mListener);
		if (code != 0) {
			notifyOnError();
			return false;
		}
		return true;
	}

	/**
	 * Restarts the current chunk from the last reported offset with the new settings. Example: a
	 * 500-character chunk at startPos 1000 with mLastOffset 120 becomes 380 characters at startPos
	 * 1120, and mLastOffset returns to 0 because progress is then relative to the trimmed text.
	 * Without a valid current chunk, the settings are only applied to the synthesizer.
	 */
	public void resetParam() {
		if (mTts == null) {
			return;
		}
		setParam();
		if(mTts.isSpeaking()){
			mTts.stopSpeaking();
		}
		if (mCurrentReadContent != null && mCurrentReadContent.isValid()) {
			mCurrentReadContent.startPos += mLastOffset;
			if (mLastOffset > mCurrentReadContent.content.length() -1) {
				notifyOnError();
				return;
			}
			mCurrentReadContent.content = mCurrentReadContent.content.substring(mLastOffset);
			mLastOffset = 0;
			if (mTts.startSpeaking(mCurrentReadContent.content, mListener) != 0) {
				notifyOnError();
			}
		}
	}

	/**
	 * Listeners get onDestroy before the list is cleared, so none receives later events.
	 */
	public void destroySpeech() {
		if (mTts != null) {
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
			}
			mTts.destroy();
		}
		mTts = null;
		notifyOnDestroy();
		mMSCListeners.clear();
	}

	public static class ReadContent {
		/**
		 * Largest number of characters sent to the synthesizer in one call.
		 */
		public static final int MAX_SIZE = 800;
		public int startPos;
		public String content;

		public boolean isValid() {
			return !TextUtils.isEmpty(content) && startPos >= 0;
		}
		
		public boolean isTooLong(){
			return content.length() > MAX_SIZE;
		}
		
		/**
		 * A short chunk is returned as itself; a long one is cut into 800-character pieces with
		 * matching startPos values. Example: 1700 characters at startPos 0 gives pieces at 0, 800
		 * and 1600, the last one 100 long. With exactly 1600 characters, the empty piece at 1600
		 * is dropped by isValid.
		 */
		public List<ReadContent> splitIfTooLong(){
			List<ReadContent> list = new ArrayList<ReadContent>();
			if(!isTooLong()){
				list.add(this);
			}else{
				int length =content.length();
				int position = 0;
				while(position <= length){
					int end = position + MAX_SIZE;
					if(end > length){
						end = length;
					}
					ReadContent item = new ReadContent();
					item.startPos = startPos + position;
					item.content = content.substring(position, end);
					if(item.isValid()){
						list.add(item);
					}
					position += MAX_SIZE;
				}
			}
			return list;
		}
	}

	public static interface MSCListener {
		public void onPause();

		public void onResume();

		/**
		 * curProgress is the absolute text position, chunk startPos plus offset; segmentProgress
		 * is the length of the span being spoken.
		 */
		public void onProgress(int percent, int curProgress,
				int segmentProgress);

		public void onError();

		public void onDestroy();

		public void onNeedMore();
	}
	
	public void addListener(MSCListener listener){
		// Duplicates by equals are ignored, so each listener is notified once per event.
		if(!mMSCListeners.contains(listener)){
			mMSCListeners.add(listener);
		}
	}
	
	private void notifyOnPause(){
		for(MSCListener listener : mMSCListeners){
			listener.onPause();
		}
	}
	
	private void notifyOnResume(){
		for(MSCListener listener : mMSCListeners){
			listener.onResume();
		}
	}
	
	private void notifyOnError(){
		for(MSCListener listener : mMSCListeners){
			listener.onError();
		}
	}
	
	private void notifyOnProgress(int percent, int curProgress,int segmentProgress){
		for(MSCListener listener : mMSCListeners){
			listener.onProgress(percent, curProgress, segmentProgress);
		}
	}
	
	private void notifyOnNeedMore(){
		for(MSCListener listener : mMSCListeners){
			listener.onNeedMore();
		}
	}
	
	private void notifyOnDestroy(){
		for(MSCListener listener : mMSCListeners){
			listener.onDestroy();
		}
	}

}
