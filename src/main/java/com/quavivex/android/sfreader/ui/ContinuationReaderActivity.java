/*
 * Works out which books come before and after the one being read, and lets the reader step to them
 * by closing itself and opening the neighbour. checkPrevNextSetInfo fills mPrevNextSetInfo once.
 * Comic series take their neighbours from the ordered period list, and everything else asks the
 * parser for related content. Subclasses are told through sethasPrevSet and sethasNextSet.
 * hasPreSet, hasNextSet, gotoPreSet and gotoNextSet read that stored pair, and they allow offline
 * jumps only to neighbours already downloaded.
 */
package com.quavivex.android.sfreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavivex.android.sfreader.data.ContentFromSeries;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.util.DialogUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.util.ApnUtil;
import com.quavivex.android.util.LogUtil;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.regex.Pattern;

public abstract class ContinuationReaderActivity extends BaseReaderActivity{

	/**
	 * Stays null until checkPrevNextSetInfo stores a result, and also stays null after a failed
	 * lookup, so hasPreSet and hasNextSet report false meanwhile.
	 */
	private PrevNextSetInfo mPrevNextSetInfo;
	private ContinuationReaderActivity hostActivity = this;
	
	/**
	 * Subclasses update their own previous/next controls here; every call in this class passes
	 * false as the second argument.
	 */
	protected abstract void sethasPrevSet(boolean hasPrevSet,boolean isPrevNextSet);
	protected abstract void sethasNextSet(boolean hasNextSet,boolean isPrevNextSet);
	
	/**
	 * Builds a reader intent for the neighbouring book, adds the direction and a continuation
	 * flag, and starts it. It returns false without starting anything when getReaderIntent yields
	 * no intent; both callers ignore the result.
	 */
	private static boolean gotoPreNextSetReader(Context context,ContentInfo contentInfo, boolean isPre){
		BaseReaderActivity.OpenBookResult openBookResult = getReaderIntent(context, contentInfo.contentID, contentInfo.contentName, contentInfo.contentType, null);
		Intent intent = openBookResult.intent;
		if(intent == null){
			return false;
		}
		intent.putExtra("EXTRA_IS_PRE", isPre);
		intent.putExtra("extra_is_continution", true);
		context.startActivity(intent);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean hasPreSet() {
		return mPrevNextSetInfo!=null&&mPrevNextSetInfo.mPrevBook!=null;
	}
	
	@Override
	protected boolean hasNextSet() {
		return mPrevNextSetInfo!=null&&mPrevNextSetInfo.mNextBook!=null;
	}
	
	@Override
	protected void gotoPreSet() {
		if(hasPreSet()){
			gotoPreSetReader();
		}
	}

	@Override
	protected void gotoNextSet() {
		if(hasNextSet()){
			gotoNextSetReader();
		}
	}
	
	/**
	 * True only when the whole string is made of ASCII digits or the Chinese numeral characters in
	 * the class; an empty string fails because of the plus quantifier.
	 */
	protected boolean checkBookSeriesStr(String target){
		return Pattern.matches("^[0-9零一二三四五六七八九十百千壹贰叁肆伍陆柒捌玖拾]+$", target);
	}
	
	/**
	 * Opens the next set when the network is up or that book's download already exists on disk,
	 * and otherwise shows the network settings dialog. This activity is finished before the new
	 * reader starts, so the old reader is not left underneath it.
	 */
	private void gotoNextSetReader(){
		if(ApnUtil.isNetAvailable(getApplication()) || mPrevNextSetInfo.isLocalBook(false)){
			if(!isFinishing()){
				finish();
			}
			gotoPreNextSetReader(hostActivity, mPrevNextSetInfo.mNextBook, false);
		} else{
			gotoSettingNetWrok();
		} 
	}
    
	/**
	 * Same as gotoNextSetReader, but for the previous set, using the locality flag cached for the
	 * previous book.
	 */
	private void gotoPreSetReader(){
		if(ApnUtil.isNetAvailable(getApplication()) || mPrevNextSetInfo.isLocalBook(true)){
			if(!isFinishing()){
				finish();
			}
			gotoPreNextSetReader(hostActivity, mPrevNextSetInfo.mPrevBook, true);
		} else{
			gotoSettingNetWrok();
		}
	}
	
	private void gotoSettingNetWrok(){
		DialogUtil.showNetworkSettingDialogWhenInvalid(hostActivity);
	}
    
    /**
     * Does anything only while mPrevNextSetInfo is null, so once a result is stored, later calls
     * return at once. Comic series (type "2" with a series id) use the period list; other books
     * use the parser's related-content lookup.
     */
    protected void checkPrevNextSetInfo(){
    	if(mPrevNextSetInfo == null){
    		//漫画系列：从分期列表中取前后期
    		if("2".equals(mBook.type) && !TextUtils.isEmpty(mBook.seriesId)){
    			ContentInfo contentInfo = null;
    			// A network refresh is tried first, and a null result falls back to the cached
    			// series list.
    			if(ApnUtil.isNetAvailable(hostActivity)){
    				contentInfo = DownloadPresenter.loadAndSaveManhuaSeriesInfos(mBook.seriesId,mBook.contentID,true);
    			}
    			if(contentInfo == null){
    				//返回null,则使用缓存，其他直接使用
      				contentInfo = DownloadPresenter.loadManhuaSeriesInfos(mBook.seriesId);
    			}
    			if(contentInfo != null && contentInfo.periodContentList!= null && contentInfo.periodContentList.size() > 0){
    				// Finds the current book's position. For example, with three periods and the
    				// current one at index 1, preIndex 0 and nextIndex 2 are both in range and
    				// both neighbours are set.
    				int index = 0;
    				for(ContentInfo temp : contentInfo.periodContentList){
    					if(mBook.contentID.equals(temp.contentID)){
    						break;
    					}
    					index++;
    				}
    				ContentInfo mPrevBook = null;
    				ContentInfo mNextBook = null;
    				int preIndex = index - 1 ;
    				int nextIndex = index + 1 ;
    				if(preIndex >= 0 && preIndex < contentInfo.periodContentList.size()){
    					mPrevBook = contentInfo.periodContentList.get(preIndex);
    					// These list entries are changed in place, so the stamped type and series
    					// fields stay on the objects held by contentInfo.
    					mPrevBook.contentType = "2";
    					mPrevBook.serialID = mBook.seriesId;
    					mPrevBook.serialName = mBook.seriesName;
    				}
    				if(nextIndex >= 0 && nextIndex < contentInfo.periodContentList.size()){
    					mNextBook = contentInfo.periodContentList.get(nextIndex);
    					mNextBook.contentType = "2";
    					mNextBook.serialID = mBook.seriesId;
    					mNextBook.serialName = mBook.seriesName;
    				}
    				mPrevNextSetInfo = new PrevNextSetInfo(mPrevBook, mNextBook);
    			}else{
    				// Without a usable list, mPrevNextSetInfo stays null, so a later call looks
    				// again.
    				sethasPrevSet(false, false);
        			sethasNextSet(false, false);
        			return ;
    			}
    		}else{
    			ContentFromSeries contentFromSeries = null;
    			//判断获取是否正常
    			boolean failure = true;
    			try {
    				contentFromSeries = DataSaxParser.getInstance(getApplication()).getContentFromSeries(mBook.contentID);
    				failure =  false;
    			} catch (ResultCodeException e) {
    				LogUtil.e("checkPrevNextSetInfo", e);
    			} catch (ServerErrException e) {
    				LogUtil.e("checkPrevNextSetInfo", e);
    			}
    			if(contentFromSeries != null && contentFromSeries.contentInfoList != null){
    				ContentInfo mPrevBook = null;
    				ContentInfo mNextBook = null;
    				for(int i=0; i< contentFromSeries.contentInfoList.size();i++){
    					ContentInfo contentInfo = contentFromSeries.contentInfoList.get(i);
    					// relationShip 1 marks a preceding book and 2 a following one; if several
    					// entries share a code, the last one in the list wins.
    					if(contentInfo.relationShip == 1){
    						//前序
    						mPrevBook = contentInfo;
    					}else if(contentInfo.relationShip == 2){
    						//后序
    						mNextBook = contentInfo;
    					}
    				}
    				checkContentType(mPrevBook);
    				checkContentType(mNextBook);
    				mPrevNextSetInfo = new PrevNextSetInfo(mPrevBook, mNextBook);
    			}else{
    				// A successful call with no list stores an empty pair so the lookup is not
    				// repeated; after an exception the field stays null and the next call retries.
    				if(!failure){
    					mPrevNextSetInfo = new PrevNextSetInfo(null, null);
    				}
    				sethasPrevSet(false, false);
    				sethasNextSet(false, false);
    				return ;
    			}
    		}
    		sethasPrevSet(mPrevNextSetInfo != null &&  mPrevNextSetInfo.mPrevBook != null, false);
    		sethasNextSet(mPrevNextSetInfo != null &&  mPrevNextSetInfo.mNextBook != null, false);
    	}
    }

    /**
     * 检查contentType，为空或为"3"时改用当前书籍的类型
     */
    private void checkContentType(ContentInfo contentInfo){
		// The type is left unchanged when mBook is null or has an empty type.
		if(contentInfo != null && 
		   (TextUtils.isEmpty(contentInfo.contentType) 
				   	|| "3".equals(contentInfo.contentType))){
			if(mBook != null && !TextUtils.isEmpty(mBook.type)){
				contentInfo.contentType = mBook.type;
			}
		}
	}
    
    /**
     * Holds the two neighbours and whether each is already downloaded. The download check runs
     * once, in the constructor, so a download that finishes later does not change these flags.
     */
    private class PrevNextSetInfo{
    	
    	public ContentInfo mPrevBook;
    	public ContentInfo mNextBook;
    	public boolean isPrevLocalBook;
    	public boolean isNextLocalBook;
    	
    	public PrevNextSetInfo(ContentInfo prevBook, ContentInfo nextBook){
    		this.mPrevBook = prevBook;
    		this.mNextBook = nextBook;
    		this.isPrevLocalBook = isLocalBook(prevBook);
    		this.isNextLocalBook = isLocalBook(nextBook);
    	}
    	
    	public boolean isLocalBook(boolean isPreContinuition){
    		return isPreContinuition?isPrevLocalBook:isNextLocalBook;
    	}
    	
    	/**
    	 * A book counts as local only when the shelf has a download record for its content id and
    	 * the file at the recorded path exists.
    	 */
    	public boolean isLocalBook(ContentInfo contentInfo){
    		if(contentInfo == null){
    			return false;
    		}
    		boolean isLocalBook = false;
    		DownloadInfo downloadInfo = ShelfManager.getInstance().findDownloadInfoByContentId(contentInfo.contentID);
    		if(downloadInfo != null && FileUtil.isFileExists(downloadInfo.filePathLocation)){
    			isLocalBook = true;
    		}
    		return isLocalBook;
    	}
    }
}
