/*
 * Builds Bookmark objects and stores them through the bookmark content provider, keeping user
 * bookmarks (type 1) apart from system reading-position bookmarks (type 2). Rows are scoped by
 * user_id, taken either from ClientInfoUtil for the current user or from the fixed guest ID
 * "00000000". Saving a user bookmark first looks for a row at the same content, chapter and word
 * index, updating it if found and inserting otherwise. Status 4 marks a soft-deleted user
 * bookmark: normal reads exclude such rows and a separate query lists them.
 * getBookmarkContentValues and getBookmark map between Bookmark fields and provider columns.
 */
package com.quavivex.android.sfreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.util.ClientInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookmarkDBHanlder {

	/**
	 * Used by newBookmark to turn the millisecond timestamp in addBookmarkTime into the readable
	 * showTime string.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	/**
	 *初始化一个书签 
	 */
	public static Bookmark newBookmark(String bookmarkID, String bookmarkName, String addBookmarkTime, String contentID,
			String chapterID, String chapterName, int position, int bookmarkType, String contentType,
			String contentName, String author, int status,String logoUrl)
	{
		Bookmark bookmark=new Bookmark();
		bookmark.bookmarkID = bookmarkID;
		bookmark.bookmarkName = bookmarkName;
		bookmark.addBookmarkTime = addBookmarkTime;
		bookmark.contentID = contentID;
		bookmark.chapterID = chapterID;
		bookmark.chapterName = chapterName;
		bookmark.position = position;
		bookmark.bookmarkType = bookmarkType;
		bookmark.contentType = contentType;
		bookmark.contentName = contentName;
		bookmark.author = author;
		bookmark.status = status;
		bookmark.logoUrl = logoUrl;
		// addBookmarkTime must be epoch milliseconds as a decimal string; a null or non-numeric
		// value throws NumberFormatException, which is caught, and showTime is left unset.
		try {
			long addTime = Long.valueOf(bookmark.addBookmarkTime);
			bookmark.showTime = sdf.format(new Date(addTime));
		} catch (NumberFormatException e) {
		}
		return bookmark;
	}
	
	/**
	 *初始化一个书签 ，logoUrl空
	 */
	public static Bookmark newBookmark(String bookmarkID, String bookmarkName, String addBookmarkTime, String contentID,
			String chapterID, String chapterName, int position, int bookmarkType, String contentType,
			String contentName, String author, int status)
	{
		// Delegates with a null logoUrl, so this path stores no logo.
		Bookmark bookmark=newBookmark(bookmarkID, bookmarkName, addBookmarkTime, contentID,
				chapterID, chapterName, position, bookmarkType, contentType,
				contentName, author, status,null);
		return bookmark;
	}
	
	/**
	 * 本地新建书签
	 */
	public static Bookmark newLocalSystemBookmark(String contentID,
			String chapterID, String chapterName, int position,
			String contentType, String contentName, String author,String logoUrl,String seriesId,
			String seriesName) {
		// Server ID "-1", type 2 and status 2 mark a locally created system bookmark. The current
		// time in milliseconds becomes its timestamp, so showTime is always filled. The series
		// fields are set afterwards because newBookmark has no parameters for them.
		Bookmark bookmark = newBookmark("-1", "system bookmark", System.currentTimeMillis()+"", contentID,
				chapterID, chapterName, position, 2,contentType, contentName, author,
				2,logoUrl);
		bookmark.seriesId = seriesId;
		bookmark.seriesName = seriesName;
		return bookmark;
	}
	
	/**
	 * 本地新建系统书签（状态为0）
	 */
	public static Bookmark newLocalUnCEBSystemBookmark(String contentID,
			String chapterID, String chapterName, int position,
			String contentType, String contentName, String author) {
		// Same shape as newLocalSystemBookmark, but status 0 and no logo or series fields.
		Bookmark bookmark = newBookmark("-1", "system bookmark", System.currentTimeMillis()+"", contentID,
				chapterID, chapterName, position, 2,contentType, contentName, author,
				0);
		return bookmark;
	}
	
	 /**
     * 内部添加
     */
    private static boolean saveBookmark(Context con,Bookmark b) {
    	// Returns true regardless of what the provider's insert returns.
    	ContentValues values = getBookmarkContentValues(b);
    	con.getContentResolver().insert(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI, values);
        return true;
    }
    
    /**
     * 内部更新
     */
    private static boolean updateUserBookmark(Context con,Bookmark b) {
    	ContentValues values = getBookmarkContentValues(b);
    	// Matches on the same five conditions as hasUserBookmarkAndSoftDelet, so the row found
    	// there is the one overwritten. If that row was soft-deleted, its status is replaced by
    	// b.status.
    	String where = "content_info_id = ? AND user_id = ? AND type = ? AND chapter_id = ? AND word_index = ?";
    	String[] whereArgs = new String[]{b.contentID,ClientInfoUtil.getUserID(),"1",
    			b.chapterID,b.position+""};
    	int num = con.getContentResolver().update(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI,values , where, whereArgs);
        return num > 0;
    }
    
    /**
     * 获取value值
     */
    private static ContentValues getBookmarkContentValues(Bookmark b){
    	// user_id comes from the current user rather than from the Bookmark, so the row is stored
    	// under whoever is signed in at save time.
    	ContentValues values = new ContentValues();
		values.put("bookmark_id_server", b.bookmarkID);
		values.put("name", b.bookmarkName);
		values.put("create_time", b.addBookmarkTime);
		values.put("content_info_id", b.contentID);
		values.put("chapter_id", b.chapterID);
		values.put("chapter_name", b.chapterName);
		values.put("word_index", b.position);
		values.put("type", b.bookmarkType);
		values.put("content_info_type", b.contentType);
		values.put("content_info_name", b.contentName);
		values.put("author", b.author);
		values.put("status", b.status);
		values.put("user_id", ClientInfoUtil.getUserID());
		values.put("logo_url", b.logoUrl);
		return values;
    }
    
    /**
     * 根据类型保存书签
     */
    private static boolean saveBookmark(Context con, Bookmark b, int type){
    	if(b == null){
    		return false;
    	}
    	// Sets bookmarkType on the caller's object before inserting, so the passed-in Bookmark is
    	// changed.
    	b.bookmarkType = type;
    	return saveBookmark(con, b);
    }
    
    /**
     * 保存用户書簽
     * @param values
     */
    public static void saveUserBookmarks(Context con,ArrayList<Bookmark> values){
    	// A null list throws here, while null entries are skipped by saveUserBookmark.
    	for(Bookmark value:values){
    		saveUserBookmark(con,value);
    	}
    }
    
    /**
     * 保存一个用户书签
     */
    public static boolean saveUserBookmark(Context con, Bookmark b){
    	if(b == null){
    		return false;
    	}
    	// Identity is by content, chapter and word index, so two saves at the same spot produce
    	// one row. Example: saving twice at chapter "5", index 120 inserts once and then updates.
    	if(hasUserBookmarkAndSoftDelet(con, b)){
    		return updateUserBookmark(con, b);
    	}else{
    		return saveBookmark(con,b, 1);
    	}
    }
    
    /**
     * 获取书签
     */
    private static Bookmark getBookmark(Cursor cursor){
		// Every column is looked up by name, so the query must select all columns (a null
		// projection).
		String bookmarkID = cursor.getString(cursor.getColumnIndex("bookmark_id_server"));
		String bookmarkName = cursor.getString(cursor.getColumnIndex("name"));
		String addBookmarkTime = cursor.getString(cursor.getColumnIndex("create_time"));
		String contentID = cursor.getString(cursor.getColumnIndex("content_info_id"));
		String chapterID = cursor.getString(cursor.getColumnIndex("chapter_id"));
		String chapterName = cursor.getString(cursor.getColumnIndex("chapter_name"));
		int position = cursor.getInt(cursor.getColumnIndex("word_index"));
		int bookmarkType = cursor.getInt(cursor.getColumnIndex("type"));
		String contentType = cursor.getString(cursor.getColumnIndex("content_info_type"));
		String contentName = cursor.getString(cursor.getColumnIndex("content_info_name"));
		String author = cursor.getString(cursor.getColumnIndex("author"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		String logoUrl = cursor.getString(cursor.getColumnIndex("logo_url"));
		Bookmark bookmark = newBookmark(bookmarkID, bookmarkName, addBookmarkTime, contentID, chapterID, chapterName, position, bookmarkType, contentType, contentName, author, status,logoUrl);
		return bookmark;
    }
 
    /**
     * 获取游客书签
     * @param contentID
     */
    public static ArrayList<Bookmark> getGuestUserBookmarks(Context con,String contentID){
    	// The guest's bookmarks live under the fixed user_id "00000000", which is shared by all
    	// guest data.
    	return getUserBookmarks( con,contentID, "00000000");
    }
    
    /**
     * 获取用户书签
     * 移除已经删除的
     * @param contentID
     */
    public static ArrayList<Bookmark> getUserBookmarks(Context con,String contentID){
    	return getUserBookmarks( con,contentID, ClientInfoUtil.getUserID());
    }
    
    /**
     * 获取用户书签
     * 移除已经删除的
     * @param contentID
     */
    private static ArrayList<Bookmark> getUserBookmarks(Context con,String contentID,String userId){
    	ArrayList<Bookmark> datas = new ArrayList<Bookmark>();
    	// Type 1 with status other than 4 returns the user's visible bookmarks for one content
    	// item, leaving out system bookmarks and soft-deleted ones.
    	String bookmarkSelect="content_info_id = ? AND user_id = ? AND type = ? AND status != ?";
    	String[] selectArgs = new String[]{contentID, userId, "1","4"};
    	Cursor cursor = con.getContentResolver().query(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI,null,
    			bookmarkSelect,selectArgs,null);
		// A null cursor yields an empty list rather than null.
		if (cursor==null) {
			return datas;
		}
		 boolean move = cursor.moveToFirst();
		 while(move){
        	Bookmark bookmark = getBookmark(cursor);
        	if(bookmark!=null){
        		datas.add(bookmark);
        		bookmark = null;
        	}
        	move = cursor.moveToNext();
        }
        cursor.close();
        return datas;
    }

    /**
     * 获取所有用户被软删书签
     */
    public static ArrayList<Bookmark> getAllUserSoftDeleteUserBookmarks(Context con){
    	ArrayList<Bookmark> datas = new ArrayList<Bookmark>();
    	// Status 4 rows are the soft-deleted ones, and they are collected across all content for
    	// the current user.
    	String where = "type = ? AND user_id = ? AND status = ?";
    	String[] selectArgs = new String[]{"1",ClientInfoUtil.getUserID(),"4"};
    	Cursor cursor = con.getContentResolver().query(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI,null,where, selectArgs, null);
    	if (cursor==null) {
			return datas;
		}
    	boolean move = cursor.moveToFirst();
		while(move){
        	Bookmark bookmark = getBookmark(cursor);
        	if(bookmark!=null){
        		datas.add(bookmark);
        		bookmark = null;
        	}
        	move = cursor.moveToNext();
        }
        cursor.close();
        return datas;
    }
    
    /**
     * 查看是否存在用户书签和用户删除的书签,是以位置为准的
     * @param b
     */
    private static boolean hasUserBookmarkAndSoftDelet(Context con,Bookmark b){
    	if(b==null){
    		return false;
    	}else{
    		int result = 0;
    		// Without a content ID no lookup is made, so saveUserBookmark falls through to an
    		// insert.
    		if(TextUtils.isEmpty(b.contentID)){
    			return false;
    		}
    		String where = "content_info_id = ? AND user_id = ? AND type = ? AND chapter_id = ? AND word_index = ?";
        	String[] selectArgs = new String[]{b.contentID,ClientInfoUtil.getUserID(),"1",
        			b.chapterID,b.position+""};
        	Cursor cursor = con.getContentResolver().query(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI,null,where, selectArgs, null);
        	if(cursor!=null){
        		// Only the match count matters, and the cursor is closed immediately.
        		result = cursor.getCount();
        		cursor.close();
        		cursor = null;
        	}
    		return result>0;
    	}
    }
    
    /**
     * 删除 用戶書簽
     * @param contentID
     */
    public static boolean deleteUserBookmarks(Context con, String contentID){
    	return deleteUserBookmarks(con, contentID, ClientInfoUtil.getUserID());
    }
    
    public static boolean deleteUserBookmarks(Context con, String contentID, String userId){
    	int num = 0;
    	// Removes type 1 rows outright, without marking status 4, and leaves system bookmarks
    	// untouched; returns false when nothing matched.
    	String where = "content_info_id = ? AND user_id = ? AND type = ?";
    	String[] whereArgs = new String[]{contentID, userId,"1" };
    	num = con.getContentResolver().delete(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI, where, whereArgs);
    	return num > 0;
    }
    
	/**
	 * 本地获取所有旧系统的BOOK书签
	 */
	public static List<Bookmark> getAllOldSystemBookmarks(Context con,String userId) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    	// Takes system bookmarks of both the given user and the guest, ordered newest first.
    	String where = "user_id IN (?,?) AND type = ?";
    	// create_time holds a millisecond string, so it is cast to a number for ordering; a text
    	// sort would misplace values with fewer digits.
    	String orderBy = "CAST(create_time AS LONG) DESC";
    	String[] whereArgs = new String[]{userId,"00000000","2"};
    	// 最多取100条
    	int limit = 100 ;
    	// The cap is sent as a URI parameter for the provider to apply, and the loop below also
    	// stops after 100 rows, so the result never exceeds 100 even if the provider ignores the
    	// parameter.
    	Uri uri = BookmarkProvider.BookmarkTableMetaData.CONTENT_URI.buildUpon()
    	.appendQueryParameter("limit", limit+"")
    	.build();
    	Cursor cursor = con.getContentResolver().query(uri, null, where, whereArgs, orderBy);
    	int i = 0;
    	if (cursor==null) {
			return bookmarks;
		}
    	boolean move = cursor.moveToFirst();
        while(i<limit&&move){
        	Bookmark bookmark = getBookmark(cursor);
        	if(bookmark!=null){
        		bookmarks.add(bookmark);
        		bookmark = null;
        	}
        	move = cursor.moveToNext();
        	i++;
        }
        cursor.close();
    	return bookmarks;
	}

	/**
	 * @param userId
	 * 删除该用户及游客的所有系统书签
	 */
	public static boolean deleteAllBookSystemBookmark(Context con, String userId) {
		int num = 0;
    	// Deletes type 2 rows for the user and the guest alike; returns true only when at least
    	// one row was removed.
    	String where = "user_id IN (?,?) AND type = ?";
    	String[] whereArgs = new String[]{userId, "00000000","2"};
    	num = con.getContentResolver().delete(BookmarkProvider.BookmarkTableMetaData.CONTENT_URI, where, whereArgs);
    	return num > 0;
	}
}
