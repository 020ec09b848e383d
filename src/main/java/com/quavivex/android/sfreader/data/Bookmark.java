/*
 * Serializable bookmark record whose only behaviour, toNewContentInfo, copies its fields into a
 * GetSystemBookmarkNew.ContentInfo for the newer bookmark interface. While copying, it stamps the
 * current time, works out the current chapter from the chapter ID according to content type, and
 * fills the user ID from DataCache. validateFields runs last, once every field has been assigned.
 */
package com.quavivex.android.sfreader.data;

import android.text.TextUtils;

import com.quavivex.android.sfreader.cache.DataCache;
import com.pelrotra.sfreader.http.GetSystemBookmarkNew;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.pelrotra.sfreader.utils.Utils;

import java.io.Serializable;

public class Bookmark implements Serializable{

    /**标签ID**/
    public String bookmarkID;
    /**内容ID**/
    public String contentID;
    /**内容名字**/
    public String contentName;

    /**作者名字**/
    public String author;
    
    /**展示时间**/
    public String showTime;
    /**操作类型**/
    public String operationType;
    
    /**章节ID**/
    public String chapterID;
    /**章节名称**/
    public String chapterName;
    
    /**状态**/
    public int status;
    
    /**内容logo地址**/
    public String logoUrl;
    
    /**书签类型**/
    public int bookmarkType;
    public String bookmarkName;
    /**阅读百分比**/
    public String readRatio;
    

    public int position;
    
    public String contentType;
    

    public String addBookmarkTime;
    /** 系列ID**/  
    public String seriesId;
    /** 系列名称**/  
    public String seriesName;

    /**
     * 转换成新的书签接口的bean
     */
    public GetSystemBookmarkNew.ContentInfo toNewContentInfo(){
        GetSystemBookmarkNew.ContentInfo info = new GetSystemBookmarkNew.ContentInfo();
        // The time is the moment of conversion, not this bookmark's own addBookmarkTime field.
        info.addBookmarkTime = Utils.getNowFormattedDateString();
        info.authorName = author;
        info.bookmarkID = bookmarkID;
        info.chapterID = chapterID;
        // currentChapter starts equal to chapterID and is overwritten below only for voice or UMD
        // content.
        info.currentChapter = chapterID;
        info.chapterName = chapterName;
        info.contentID = contentID;
        info.contentName = contentName;
        info.contentType = contentType;
        info.position = position;
        info.logoUrl = logoUrl;
        // 声频的章节ID形如 "序号,xxx"，当前章节取序号加一
        if (ContentInfo.CONTENT_TYPE_VOICE.equals(info.contentType)
				&& !TextUtils.isEmpty(info.chapterID)) {
			String[] chapterId = info.chapterID.split(",");
			// Only a two-part ID is handled: "4,abc" gives currentChapter "5". If the first part
			// is not a number, the exception is only logged and currentChapter stays equal to
			// chapterID.
			if (chapterId != null && chapterId.length == 2) {
				try {
					info.currentChapter = String.valueOf(Integer
							.valueOf(chapterId[0]) + 1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
        // This check runs after the voice branch, so it wins if both match. For UMD the whole
        // chapter ID must be a number ("3" becomes "4"). A null or non-numeric ID throws
        // NumberFormatException, which is caught and leaves the earlier value.
        if(ShelfManager.isUMD(info.contentID, info.contentType)){
        	try {
    			info.currentChapter = String.valueOf(Integer
    					.valueOf(info.chapterID) + 1);
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
        }
        info.userId = DataCache.getInstance().getUserID();
        if(TextUtils.isEmpty(info.userId)){
            // An empty or null user ID is replaced by the fixed value "00000000", so the field is
            // never empty when it is sent.
            info.userId = "00000000";
        }
        info.seriesId = seriesId;
        info.seriesName = seriesName;
        info.validateFields();
        return info;
    }
    
    

}
