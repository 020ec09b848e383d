/*
 * Queues downloads of books, serialised chapters and voice items into the download module's
 * content provider, and reads them back as grouped display units. bulkDownload checks storage,
 * then starts an AsyncTask on the UI thread that looks up existing rows by data0 or data4. That
 * task inserts new rows built by the get*ContentValues helpers, resets some existing rows to state
 * 0 and broadcasts a task-change intent. Serialised catalogs, manhua series info and purchase
 * records are cached as files under Constants.BOOKS_DOWNLOAD, and the series info is also held in
 * the static sManhuaSeriesCache. loadDownLoadUnits folds voice and serialised rows into group
 * units whose tag holds the member list, and computeGroupDownloadInfo and sortGroupDownloadInfo
 * then derive their progress, state and order.
 */
package com.quavivex.android.sfreader.presenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.download.DownloadAPI;
import com.quavivex.android.download.DownloadService;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.DownloadHttpEngine;
import com.quavivex.android.sfreader.net.data.ResponseData;
import com.quavivex.android.sfreader.net.parser.ContentInfoHandler;
import com.quavivex.android.sfreader.notification.DownloadNotification;
import com.quavivex.android.sfreader.util.ChangeLanguageUtil;
import com.quavivex.android.sfreader.util.Constants;
import com.quavivex.android.sfreader.util.DownLoadUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.android.util.MD5;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Holds only static members; runInUI, getContentResolver and getContext are called unqualified
 * below, so they come from BasePresenter.
 */
public class DownloadPresenter extends BasePresenter{
	static {
		//初始化Download模块
		DownloadAPI.Setting.mDownloadNotification = new DownloadNotification();
		// Runs once when the class loads, so the download module is configured before any method
		// here is used. HTTP work is handed to DownloadHttpEngine as a class, not an instance,
		// with a limit of three download threads and an empty DBUpdateRunnable subclass.
		DownloadAPI.Setting.mHttpHandler = DownloadHttpEngine.class;
		DownloadAPI.Setting.mMaxThreadSize = 3;
		DownloadAPI.Setting.mDBUpdateRunnable = new DownloadAPI.DBUpdateRunnable() {};
	}
	
	/**
	 * 停止下载模块
	 * @param context
	 */
	public static void stopDownloadModule(Context context){
		// Builds an explicit intent for DownloadService tagged with ACTION_STOP_DOWNLOAD. It is
		// passed to stopService, so the service is asked to stop rather than receiving the action
		// as a start command.
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(DownloadAPI.ACTION_STOP_DOWNLOAD);
		context.stopService(intent);
	}
	
	/**
	 * One-entry cache for loadManhuaSeriesInfos: filePath is the cache file last parsed and
	 * contentInfo is its parsed result. saveManhuaSeriesInfos clears both after any series file is
	 * rewritten.
	 */
	public static class ManhuaSeriesInfoCache{
		public String filePath;
		public ContentInfo contentInfo;
	}
	/**
	 * Shared by all callers; the series-fetch thread started in bulkDownload can clear it through
	 * saveManhuaSeriesInfos.
	 */
	public static ManhuaSeriesInfoCache sManhuaSeriesCache = new ManhuaSeriesInfoCache();
	
	/** 返回电子书下载的一些错误,如SDcard不存在 **/
	public static interface IDatchDownloadsUIRunnadle{
		/** SDcard不存在 **/
		public abstract void onSDcardNotExist();
		/** SDcard空间不足 **/
		public abstract void onFreeNotEnough();
		/** 整个下载任务准备之前在UI线程中调用，如显示progress，返回true则取消任务 **/
		public abstract boolean onPreRun();
		/** 在后台线程中调用，如果返回true整个下载任务将不执行 **/
		public abstract boolean onPreRunInThread();
		/** 整个下载任务后在UI线程中调用，如取消progress、显示已经下载任务等 **/
		public abstract void onPostRun(final int successSize, final int hasSize, final int finishedSize);
	}
	
	public interface DownloadTipRunnable{
		void postTip(int tipType, int value1, int value2);
	}
	
	/** 默认DatchDownloadsUIRunnadle实现 **/
	public static class DatchDownloadsUIRunnadle implements IDatchDownloadsUIRunnadle{
		/**
		 * Used only to show the two storage toasts.
		 */
		private Context mContext;
		public DatchDownloadsUIRunnadle(Context context){
			this.mContext = context;
		}
		@Override
		public void onSDcardNotExist() {
			ToastUtil.showToast(mContext, R.string.sdcard_no_exist_download_tip);
		}
		@Override
		public void onFreeNotEnough() {
			ToastUtil.showToast(mContext, R.string.sdcard_no_exist_Free_Not_Enough_tip);
		}
		/**
		 * Ignores the three counts, so a caller that needs them must override this method.
		 */
		@Override
		public void onPostRun(int successSize, int hasSize, int finishedSize) {
		}
		@Override
		public boolean onPreRun() {
			// Returning false lets bulkDownload's AsyncTask continue instead of cancelling it.
			return false;
		}
		@Override
		public boolean onPreRunInThread() {
			// Returning false lets doInBackground go on instead of returning -2.
			return false;
		}
	}
	/**
	 * 批量下载书籍
	 * @param contentInfoList 下载的书籍列表
	 * @param isAutoStart 是否开始下载
	 * @param datchDownloadsUIRunnadle UI封装
	 */
	public static void bulkDownloadBooks(ArrayList<ContentInfo> contentInfoList, final boolean isAutoStart,
			final IDatchDownloadsUIRunnadle datchDownloadsUIRunnadle, final DownLoadUtil.IZeroPointBuy zeroPointBuy){
		// Passes the book type, so new rows use getBookDownloadContentValues and the data0 lookup.
		// Entries with a serialID and contentType "2" also get their manhua series info
		// prefetched.
		bulkDownload(contentInfoList, isAutoStart, datchDownloadsUIRunnadle, "VALUE_DOWNLOAD_TYPE_BOOK", zeroPointBuy);
	}
	
	/**
	 * The type selects the content-values builder, the lookup column and the follow-up caching:
	 * "VALUE_DOWNLOAD_TYPE_VOICE", "VALUE_DOWNLOAD_TYPE_SERIALISE", and anything else as a book.
	 * The method returns at once; the database work runs in an AsyncTask and its result arrives
	 * through onPostRun.
	 */
	public static void bulkDownload(final ArrayList<ContentInfo> contentInfoList, final boolean isAutoStart,
			final IDatchDownloadsUIRunnadle datchDownloadsUIRunnadle, final String type, final DownLoadUtil.IZeroPointBuy zeroPointBuy)
	{
		// Exceptions thrown during setup are logged and swallowed here; code inside the AsyncTask
		// and the threads runs later and is not covered by this catch.
		try {
			// A null or empty list does nothing and calls no callback.
			if (contentInfoList == null || contentInfoList.size() == 0) {
				return;
			}
			if(!FileUtil.isSDcardExist()){
				if(datchDownloadsUIRunnadle != null)
					datchDownloadsUIRunnadle.onSDcardNotExist();
				return;
			}
			// Only the smallest file size among the entries is compared with free storage. For
			// example, with sizes 30 and 500 and 100 free, 30 passes and the batch goes on.
			long minSize = 0;
			if(contentInfoList.size() >= 1){
				minSize = contentInfoList.get(0).fileSize;
				for(ContentInfo item : contentInfoList){
					minSize = Math.min(minSize, item.fileSize);
				}
			}
			if(minSize > FileUtil.getStorageSize()){
				if(datchDownloadsUIRunnadle != null)
					datchDownloadsUIRunnadle.onFreeNotEnough();
				return;
			}
			// AsyncTask is created and executed on the main thread through runInUI, so
			// onPreExecute also runs there before doInBackground.
			runInUI(new Runnable() {//在UI线程做一些初始化工作  用于显示下载进度
				@Override
				public void run() {
					new AsyncTask<Integer, Integer, Integer>() {
						// Counters read in onPostExecute: successSize counts new rows queued for
						// insert, hasSize counts existing rows not in state 3, and finishedSize
						// counts existing rows in state 3.
						int successSize = 0, hasSize = 0, finishedSize = 0;
						boolean isStop = false;
						@Override
						protected void onPostExecute(final Integer result) {
							// A negative result is passed in all three count slots so the callback
							// can tell it apart from real counts: -2 when onPreRunInThread vetoed
							// the batch, -1 when the query gave no cursor.
							if(result < 0){
								if(datchDownloadsUIRunnadle != null)
									datchDownloadsUIRunnadle.onPostRun(result ,result, result);
							}else{
								if(datchDownloadsUIRunnadle != null)
									datchDownloadsUIRunnadle.onPostRun(successSize ,hasSize, finishedSize);
							}
						}
						
						@Override
						protected void onPreExecute() {
							successSize = 0;
							hasSize = 0;
							finishedSize = 0;
							if(datchDownloadsUIRunnadle != null)
								isStop = datchDownloadsUIRunnadle.onPreRun();
							// cancel(true) marks the task cancelled, so onPostExecute is not
							// called for it; doInBackground also checks isStop and returns -1.
							if(isStop){
								cancel(true);
							}
						}
						
						@Override
						protected Integer doInBackground(Integer... params) {
							// Runs on the worker thread before anything else, so a callback can
							// still veto the batch after the UI step.
							if(datchDownloadsUIRunnadle != null && datchDownloadsUIRunnadle.onPreRunInThread()){
								return -2;
							}
							if(isStop)
								return -1;
							// The zero-point purchase hook runs on the background thread before
							// any database access.
							if(zeroPointBuy != null){
								zeroPointBuy.onZeroPointBuy();
							}
							final ContentResolver contentResolver = getContentResolver();
							final ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
							final ArrayList<ContentValues> bulkInsertContentValues = new ArrayList<ContentValues>();
							boolean isVoice = "VALUE_DOWNLOAD_TYPE_VOICE".equals(type);
							// The whole batch is looked up by the first entry's key. Voice batches
							// match data4 against its contentType, and all others match data0
							// against its contentID. Entries whose key differs find no existing
							// row and are inserted as new.
							ContentInfo tempFirstContentInfo = contentInfoList.get(0);
							ShelfManager.noticeDownloadStarted(tempFirstContentInfo, isVoice);
							String where = null;
							String contentType = null;
							if(isVoice){//VALUE_DOWNLOAD_TYPE_VOICE 批量下载是用contentType来判断是不是同一本精品,所以这里取出第一位的contentType
								contentType = tempFirstContentInfo.contentType;
								where = "data4=?";
							}else{
								contentType = tempFirstContentInfo.contentID;
								where = "data0=?";
							}
							Cursor cursor = contentResolver.query(DownloadAPI.CONTENT_URI, null, where, new String[]{contentType}, null);
							// A null cursor ends the task with -1 before any insert or broadcast.
							if(cursor == null) return -1;
							ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
							while(cursor.moveToNext()){//取出数据库中下载信息
								DownloadInfo downloadInfo = getDownloadUnit(cursor);
								downloadInfoList.add(downloadInfo);
							}
							cursor.close();
							
							boolean isSerialise = "VALUE_DOWNLOAD_TYPE_SERIALISE".equals(type);
							// Entries are walked from last to first, so new rows are built, and
							// later bulk-inserted, in reverse list order. Null entries and entries
							// without a contentID are skipped and counted nowhere.
							for (int i= contentInfoList.size()-1;i>=0;i--) {
								ContentInfo contentInfo = contentInfoList.get(i);
								if (contentInfo == null || TextUtils.isEmpty(contentInfo.contentID)) {
									continue;
								}
								DownloadInfo downloadInfo = null;
								// Serialised chapters share one contentID, so an existing row must
								// match both contentID and position. Other types match contentID
								// alone and take the first matching row.
								if(isSerialise){
									//要比较连载的位置
									for(DownloadInfo infoItem : downloadInfoList){
										if(contentInfo.contentID.equals(infoItem.contentID) 
												&& contentInfo.position == infoItem.position){
											downloadInfo = infoItem;
											break;
										}
									}
								}else{
									for(DownloadInfo infoItem : downloadInfoList){
										if(contentInfo.contentID.equals(infoItem.contentID)){
											downloadInfo = infoItem;
											break;
										}
									}
								}
								ContentValues contentValues = null;
								//数据库中不存在的插入数据库
								if(downloadInfo == null){
									if("VALUE_DOWNLOAD_TYPE_VOICE".equals(type)){
										downloadInfo = getDownloadInfo(contentInfo);
										contentValues = getVoiceDownloadContentValues(downloadInfo);
									}else if("VALUE_DOWNLOAD_TYPE_SERIALISE".equals(type)){
										downloadInfo = getDownloadInfo(contentInfo);
										contentValues = getSerialiseDownloadContentValues(downloadInfo);
									}else{
										downloadInfo = getDownloadInfo(contentInfo);
										contentValues = getBookDownloadContentValues(downloadInfo);
									}
									// mimeType is set only on the in-memory object; the stored
									// type comes from data7 in the content values.
									downloadInfo.mimeType = type;
									downloadInfos.add(downloadInfo);
									bulkInsertContentValues.add(contentValues);
									// Each new row counts once in successSize and skips the state
									// handling below.
									successSize++;
									continue;
								}
								//已存在的下载任务，自动开始时把失败或暂停的任务重置为等待状态
								int state = downloadInfo.state;
								// Existing tasks in states 2, 4 or 5 go back to 0 only when
								// isAutoStart is set. The update matches only this row by its
								// id.
								if(isAutoStart && (state == 2 
										|| state == 4 
										|| state == 5)){
									// Only the state column of this one row is updated, and the
									// update runs synchronously on this thread, unlike the
									// inserts.
									ContentValues values = new ContentValues();
									values.put("state", 0);
									downloadInfo.state = 0;
									downloadInfos.add(downloadInfo);
									contentResolver.update(DownloadAPI.CONTENT_URI, values, "id=?", new String[]{String.valueOf(downloadInfo.id)});
								}
								// Counting uses the state read before any reset, so a row reset
								// from 2 still counts in hasSize. State 3 counts as finished
								// whatever isAutoStart is.
								if(state == 3){//已经下载完成
									finishedSize ++;
								}else{
									hasSize ++;
								}
							}
							// New rows are copied into an array for bulkInsert; an empty array
							// skips the insert, but the broadcast is still sent.
							final ContentValues[] values = new ContentValues[bulkInsertContentValues.size()];
							bulkInsertContentValues.toArray(values);
							final Intent intent = new Intent(DownloadAPI.ACTION_ON_DOWNLOAD_TASK_CHANGE);
							// The Tasks extra is the lookup key plus the current time in
							// milliseconds, so each broadcast for the same item carries a distinct
							// value.
							intent.putExtra("Tasks", contentType+ System.currentTimeMillis());
							//在线程中批量插入数据库
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									if(values != null && values.length > 0){
										//插入到数据库中
										getContentResolver().bulkInsert(DownloadAPI.CONTENT_URI, values);
									}
									// The broadcast is sent after bulkInsert returns, so receivers
									// that query on it see the new rows.
									ReaderApp.getInstance().getContext().sendBroadcast(intent);
								}
							}).start();
							// Returns 0 before the insert thread finishes, so onPostRun can run
							// while rows are still being inserted.
							return 0;
						}
					}.execute();
				}
			});
			
			// Runs right after runInUI posts the task and does not wait for it. The catalog is
			// fetched only when its file is missing, is not a regular file, or is empty.
			if("VALUE_DOWNLOAD_TYPE_SERIALISE".equals(type) && contentInfoList.size() > 0){
				//另起线程获取连载目录并缓存到本地
				new Thread(new Runnable() {
					public void run() {
						String contentID = contentInfoList.get(0).contentID;
						File file = new File(DownloadPresenter.getSerialiseDownloadCatalogPath(contentID));
						if(!file.exists() || !file.isFile() || file.length() <= 0){
							// Passing false saves the response without parsing it.
							loadAndSaveSerialiseInfos(contentID, false);
						}
					}
				}).start();
			}else if("VALUE_DOWNLOAD_TYPE_BOOK".equals(type) && contentInfoList.size() > 0){
				//取出是否有漫画下载
				boolean isHasManhua = false;
				// Starts a thread only if at least one entry has a serialID and contentType "2".
				// The thread scans again and fetches each such series whose cache file is missing
				// or empty.
				for(ContentInfo info : contentInfoList){
					if(!TextUtils.isEmpty(info.serialID) && "2".equals(info.contentType)){
						isHasManhua = true;
						break;
					}
				}
				if(isHasManhua){
					//另起线程获取漫画系列信息并缓存到本地
					new Thread(new Runnable() {
						public void run() {
							for(ContentInfo info : contentInfoList){
								if(!TextUtils.isEmpty(info.serialID) && "2".equals(info.contentType)){
									String serialID = info.serialID;
									File file = new File(DownloadPresenter.getManhuaSeriesCachePath(serialID));
									if(!file.exists() || !file.isFile() || file.length() <= 0){
										loadAndSaveManhuaSeriesInfos(serialID, info.contentID, false);
									}
								}
							}
						}
					}).start();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}
	/**
	 * 删除下载信息
	 * @param downloadInfos 需要删除的下载信息
	 * @param isDeleteFile 是否删除本地文件
	 * @return 删除的数据库记录数
	 */
	public static int deleteDB(List<DownloadInfo> downloadInfos, boolean isDeleteFile){
		// Null or empty input returns 0 without touching files or rows.
		if(downloadInfos == null || downloadInfos.size() == 0) return 0;
		//记录电子书ID和有声ID
		List<String> ebookIdList = new ArrayList<String>();//书籍id集合
		List<String> voiceIdList = new ArrayList<String>();//精品id集合
		DownloadInfo downloadInfo = null;
		
		SparseArray<DownloadInfo> downloadUnits = new SparseArray<DownloadInfo>();
		for (int index = 0; index < downloadInfos.size(); index++) {
			downloadInfo = downloadInfos.get(index);
			if(downloadInfo == null) continue;
			
			//记录ID
			if("VALUE_DOWNLOAD_TYPE_VOICE".equals(downloadInfo.mimeType)){
				// Voice units are deleted by their data4 column and all others by data0. For a
				// voice group unit, contentID holds the group key from getGroupDownloadInfoId.
				voiceIdList.add(downloadInfo.contentID);
			}else{
				ebookIdList.add(downloadInfo.contentID);
			}
			//删除存在本地的文件
			if(isDeleteFile){
				// A book owns one file at filePathLocation. Voice and serialised units instead
				// have their member rows reloaded, and each member's file is deleted.
				boolean isVoice = "VALUE_DOWNLOAD_TYPE_VOICE".equals(downloadInfo.mimeType)
								 || "VALUE_DOWNLOAD_TYPE_SERIALISE".equals(downloadInfo.mimeType);
				if(!isVoice){
					deleteFile(downloadInfo.filePathLocation);
				}else{
					// downloadUnits is a scratch map reused for each item; only the returned group
					// units are used.
					downloadUnits.clear();
					String where = null;
					boolean isSerialise = "VALUE_DOWNLOAD_TYPE_SERIALISE".equals(downloadInfo.mimeType);
					// A serialised group is keyed by contentID in data0 and a voice group by the
					// contentType stored in data4, matching getGroupDownloadInfoId.
					if(isSerialise){
						where = "data0=?";
					}else{
						where = "data4=?";
					}
					// A null contentID skips file deletion; the null already added to the ID list
					// is dropped later by deleteByIds.
					if (downloadInfo.contentID == null) {
						continue;
					}
					ArrayList<DownloadInfo> units = loadDownLoadUnits(where, new String[]{downloadInfo.contentID}, downloadUnits);
					if (units == null) {
						continue;
					}
					for (DownloadInfo tempDownloadInfo : units) {
						// Every voice and serialised row is placed in a group by
						// loadDownLoadUnits, so member files are reached through the group's
						// ArrayList tag.
						if(tempDownloadInfo.tag instanceof ArrayList){
							ArrayList<DownloadInfo> items = (ArrayList<DownloadInfo>) tempDownloadInfo.tag;
							for (DownloadInfo item : items) {
								deleteFile(item.filePathLocation);
							}
						}
					}
				}
			}
		}
		// Rows are deleted only after all files, in two statements; the return value is the sum of
		// rows removed.
		int count = 0;
		// 删除数据
		count += deleteByIds("data0", ebookIdList);
		// 删除数据
		count += deleteByIds("data4", voiceIdList);
		
		
		return count;
	}
	
	/**
	 * Builds one IN clause with a ? for each non-empty id. For example, ids [a, "", b] give "data0
	 * IN (?,?)" with args [a, b]. With no usable id it returns 0 without querying. The column name
	 * is concatenated into the SQL, while the ids are bound as arguments; both callers pass fixed
	 * column names.
	 */
	private static int deleteByIds(String column, List<String> ids) {
		List<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String id : ids) {
			if (TextUtils.isEmpty(id)) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(id);
		}
		if (args.isEmpty()) {
			return 0;
		}
		return getContentResolver().delete(DownloadAPI.CONTENT_URI, column + " IN (" + placeholders + ")",
				args.toArray(new String[args.size()]));
	}
	
	/**
	 * 删除本地文件
	 * @param filePathLocation
	 */
	public static void deleteFile(String filePathLocation) {
		// Null or empty paths are ignored, and the result of delete is not checked.
		if (TextUtils.isEmpty(filePathLocation)) {
			return;
		}
		File downloadFile = null;
		downloadFile = new File(filePathLocation);
		if(downloadFile.exists()){
			downloadFile.delete();
		}
	}
	/**
	 * Copies the key and display fields from the ContentInfo, mapping chapterName to chapterTitle;
	 * id and state are not set here.
	 */
	private static DownloadInfo getDownloadInfo(ContentInfo contentInfo) {
		DownloadInfo downloadInfo = new DownloadInfo();
		//下载单元数据表公用字段   0下载单元唯一id（bookid，精品唯一标识）
		downloadInfo.contentID = contentInfo.contentID;
		//下载内容名称
		downloadInfo.contentName = contentInfo.contentName;
		//下载内容作者
		downloadInfo.authorName = contentInfo.authorName;
		//下载内容图书子类
		downloadInfo.contentType = contentInfo.contentType;
		//缓存图片的网络地址
		downloadInfo.logoUrl = contentInfo.logoUrl;
		//连载章节位置
		downloadInfo.position = contentInfo.position;
		//章节标题
		downloadInfo.chapterTitle = contentInfo.chapterName;
		return downloadInfo;
	}
	
	public static boolean hasSerializeDownloadInfo(String contentID){
		// Looks only at the first row whose data0 equals contentID and returns true when its data4
		// column is the string "4". No rows or a null cursor give false, and every path with a
		// cursor closes it.
		Cursor query = getContentResolver().query(DownloadAPI.CONTENT_URI, null,"data0=?", new String[]{contentID}, null);
		if(query!=null){
			if (query.moveToFirst()) {
				if ("4".equals(query.getString(query.getColumnIndex("data4")))) {
					query.close();
					return true;
				}
			}
			query.close();
		}
		return false;
	}
	
	private static ContentValues getBookDownloadContentValues(DownloadInfo downloadInfo){
		// data0 holds contentID, data2 and file_name the name, data3 the author, data4 the content
		// type, data6 the logo URL, and data7 the type string that getDownloadUnit reads back as
		// mimeType.
		ContentValues contentValues = new ContentValues();
		contentValues.put("data0",downloadInfo.contentID );
		contentValues.put("data2", downloadInfo.contentName);
		contentValues.put("file_name", downloadInfo.contentName);
		contentValues.put("data3", downloadInfo.authorName);
		contentValues.put("data4", downloadInfo.contentType);
		contentValues.put("data6", downloadInfo.logoUrl);
		contentValues.put("data7", "VALUE_DOWNLOAD_TYPE_BOOK");
		// Book files are named contentID plus ".ceb", directly under Constants.BOOKS_DOWNLOAD.
		contentValues.put("file_path", Constants.BOOKS_DOWNLOAD + downloadInfo.contentID + ".ceb");
		return contentValues;
	}
	
	private static ContentValues getSerialiseDownloadContentValues(DownloadInfo downloadInfo){
		// Same columns as a book plus data11 for position and data9 for chapter title. Each
		// chapter's file is BOOKS_DOWNLOAD/contentID/position.content; for example, contentID 77
		// at position 3 gives 77/3.content.
		ContentValues contentValues = new ContentValues();
		contentValues.put("data0",downloadInfo.contentID );
		contentValues.put("data2", downloadInfo.contentName);
		contentValues.put("file_name", downloadInfo.contentName);
		contentValues.put("data3", downloadInfo.authorName);
		contentValues.put("data4", downloadInfo.contentType);
		contentValues.put("data6", downloadInfo.logoUrl);
		contentValues.put("data7", "VALUE_DOWNLOAD_TYPE_SERIALISE");
		contentValues.put("file_path", getSerialiseDownloadPath(downloadInfo.contentID, downloadInfo.position +""));
		contentValues.put("data11", downloadInfo.position);
		contentValues.put("data9", downloadInfo.chapterTitle);
		return contentValues;
	}
	
	private static ContentValues getVoiceDownloadContentValues(DownloadInfo downloadInfo){
		ContentValues contentValues = new ContentValues();
		contentValues.put("data0",downloadInfo.contentID );
		contentValues.put("data2", downloadInfo.contentName);
		contentValues.put("file_name", downloadInfo.contentName);
		contentValues.put("data3", downloadInfo.authorName);
		contentValues.put("data4", downloadInfo.contentType);
		contentValues.put("data6", downloadInfo.logoUrl);
		contentValues.put("data7", "VALUE_DOWNLOAD_TYPE_VOICE");

		// Every voice row with the same contentID gets the same file path, since position is not
		// part of it.
		contentValues.put("file_path", getVoiceDownloadPath(downloadInfo.contentID));
		contentValues.put("data11", downloadInfo.position);
		contentValues.put("data9", downloadInfo.chapterTitle);
		return contentValues;
	}
	
	/**
	 * 获取有声下载的存储路径
	 * @param voiceDownldoadId
	 * 			体现下载作用的ID
	 * @return
	 * 			下载路径
	 */
	public static String getVoiceDownloadPath(String voiceDownldoadId){
		// The type string is used literally in the file name; for example, id 12 gives
		// BOOKS_DOWNLOAD + "VALUE_DOWNLOAD_TYPE_VOICE12.mp3".
		return Constants.BOOKS_DOWNLOAD + "VALUE_DOWNLOAD_TYPE_VOICE" + voiceDownldoadId +".mp3";
	}
	/**
	 * 获取系列下载目录的记录信息地址信息接口
	 * @param contentID
	 * 			精品ID
	 * @return
	 * 			Catalog存储路径
	 */
	public static String getSerialiseDownloadCatalogPath(String contentID){
		// The catalog lives in the same per-item folder as the chapter .content files and the
		// authenticate file.
		return Constants.BOOKS_DOWNLOAD + contentID +"/"+ "VALUE_DOWNLOAD_TYPE_SERIALISE" + ".catalog";
	}
	/**
	 * 获取漫画系列信息缓存文件的路径
	 * @param contentID
	 * 			漫画系列ID
	 * @return
	 * 			缓存文件存储路径
	 */
	public static String getManhuaSeriesCachePath(String contentID){
		// This path string is also the key compared against sManhuaSeriesCache.filePath.
		return Constants.BOOKS_DOWNLOAD + "manhuaSeries"+ contentID +"/"+ "VALUE_CACHE_TYPE_MANHUA_SERIES" + ".catalog";
	}
	/**
	 * 获取系列下载目录的订购信息
	 * @param contentID
	 * @return
	 */
	public static String getSerialiseAuthenticatePath(String contentID){
		// Shared by saveSerialiseAuthenticateInfos and checkSerialiseAuthenticateInfos.
		return Constants.BOOKS_DOWNLOAD + contentID +"/"+ "authenticate.authenticate";
	}
	/**
	 * 
	 * @param contentID
	 *            精品ID
	 * @param position
	 *            精品（连载集)下载位置信息
	 */
	public static String getSerialiseDownloadPath(String contentID, String position){
		return Constants.BOOKS_DOWNLOAD + contentID +"/"+position+".content";
	}
	
	/**
	 * 加载服务器的精品信息并写入到本地文件
	 * 
	 * @param contentID
	 * 			精品ID
	 * @param isReturnContentInfo
	 * 			是否解析并返回精品信息
	 * @return
	 * 		返回获取到的精品信息，不需要返回时为null
	 */
	public static ContentInfo loadAndSaveSerialiseInfos(String contentID, boolean isReturnContentInfo) {
		ResponseData responseData = DataSaxParser.getInstance(getContext()).getContentInfoResponseData(contentID);
		if (responseData != null && isValid(responseData)) {// 连载缓存到本地
			// 判断是否含有订购信息
			if (hasSerializeDownloadInfo(contentID)) {
				saveSerialiseInfos(contentID, responseData);
			}
		}
		// Parsing also runs for a response that isValid rejected; with a null response the handler
		// parses nothing, and whatever its getContentInfo gives is returned.
		if(isReturnContentInfo){
			ContentInfoHandler contentInfoHandler = new ContentInfoHandler();
			if (responseData != null) {
				DataSaxParser.getInstance(getContext()).parserXml(contentInfoHandler, responseData.resultContent);
			}
			return contentInfoHandler.getContentInfo();
		}
		return null;
	}
	
	public static boolean isValid(ResponseData contentResponseData){
		// Requires resultCode to be exactly "0" and resultContent to be non-null. Both callers
		// check the response for null first.
		return "0".equals(contentResponseData.resultCode)
				&& contentResponseData.resultContent != null;
	}
	
	/**
	 * 将获取到的服务器上的精品信息记录到本地文件中
	 * 
	 * @param contentID
	 *            精品ID
	 * @param responseData
	 *            服务器数据
	 * @return 保存成功返回true否则为false
	 */
	public static boolean saveSerialiseInfos(String contentID, ResponseData responseData) {
		try {
			String path = getSerialiseDownloadCatalogPath(contentID);
			// Overwrites the catalog (append false) with the raw response bytes. checkPathDir
			// gates the write, and any exception, including one from a null resultContent, is
			// logged and gives false.
			if (responseData != null && FileUtil.checkPathDir(path)) {
				File file = new File(path);
				FileOutputStream outStream = new FileOutputStream(file, false);
				try {
					outStream.write(responseData.resultContent.toByteArray());
				} finally {
					outStream.close();
				}
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 加载服务器的漫画系列信息并写入到本地文件
	 * 
	 * @param serialID, contentID
	 * 			漫画系列ID, contentID
	 * @return
	 * 		返回获取到的漫画系列信息
	 */
	public static ContentInfo loadAndSaveManhuaSeriesInfos(String serialID, String contentID, boolean isReturnContentInfo) {
		// Fetches by contentID with the no-catalog request but saves under the serialID path.
		ResponseData responseData = DataSaxParser.getInstance(getContext()).getContentInfoResponseDataNoCatalog(contentID);
		if (responseData != null && isValid(responseData)) {
			saveManhuaSeriesInfos(serialID, responseData);
		}
		
		if(isReturnContentInfo){
			ContentInfoHandler contentInfoHandler = new ContentInfoHandler();
			if (responseData != null) {
				DataSaxParser.getInstance(getContext()).parserXml(contentInfoHandler, responseData.resultContent);
			}
			return contentInfoHandler.getContentInfo();
		}
		return null;
	}
	
	/**
	 * 将获取到的服务器上的漫画系列信息记录到本地文件中
	 * 
	 * @param serialID
	 * 			漫画系列ID
	 * @param responseData
	 * 			服务器数据
	 * @return 保存成功返回true否则为false
	 */
	private static boolean saveManhuaSeriesInfos(String serialID, ResponseData responseData) {
		try {
			String path = getManhuaSeriesCachePath(serialID);
			if (responseData != null && FileUtil.checkPathDir(path)) {
				File file = new File(path);
				FileOutputStream outStream = new FileOutputStream(file, false);
				outStream.write(responseData.resultContent.toByteArray());
				outStream.close();
				// The in-memory cache is cleared after any successful write, even one for another
				// serialID, so the next loadManhuaSeriesInfos reads from disk again.
				sManhuaSeriesCache.filePath = null;
				sManhuaSeriesCache.contentInfo = null;
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 记录精品订购信息，以 MD5(时间戳_章节ID) 加逗号的形式追加到本地文件
	 */
	public static void saveSerialiseAuthenticateInfos(String contentID,
			String chapterID, String timestamp) {
		// Pairs already recorded are skipped, so repeated calls with the same timestamp and
		// chapter do not append them again.
		if (checkSerialiseAuthenticateInfos(contentID, chapterID, timestamp)) {
			return;
		}
		try {
			// Each record is the MD5 of timestamp, underscore and chapterID, followed by a comma;
			// for example, timestamp t and chapter 9 store MD5("t_9") and then ",".
			String md5 = MD5.getMD5(timestamp + "_" + chapterID);
			String path = getSerialiseAuthenticatePath(contentID);
			if (FileUtil.checkPathDir(path)) {
				File file = new File(path);
				// Opens the file in append mode, so earlier records are kept.
				FileOutputStream outStream = new FileOutputStream(file, true);
				outStream.write((md5 + ",").getBytes());
				outStream.close();
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}
	
	/**
	 * 验证精品的连载集的订购信息
	 * @param contentID
	 * 			整个系列ID
	 * @param chapterID
	 * 			章节ID
	 * @param timestamp
	 * 			时间戳
	 * @return
	 * 			存在返回true否则返回false,false包含不存在，订购信息,读取失败等情况)
	 */
	public static boolean checkSerialiseAuthenticateInfos(String contentID, String chapterID, String timestamp){
		String path = getSerialiseAuthenticatePath(contentID);
		File file = new File(path);
		// A missing file gives false without hashing.
		if (!file.exists()) {
			return false;
		}
		boolean result = false;
		try {
			String md5 = MD5.getMD5(timestamp + "_" + chapterID);
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[10240];
			ByteArrayBuffer bab = new ByteArrayBuffer(10240);
			int len = 0;
			// Reads in 10240-byte chunks into a buffer that grows as needed, so the whole file
			// ends up in memory.
			while ((len = fis.read(buffer)) != -1) {
				bab.append(buffer, 0, len);
			}
			fis.close();

			// A substring search over the whole file, decoded with the platform charset, decides
			// the result; read errors are logged and give false.
			result = (new String(bab.toByteArray())).indexOf(md5) != -1;
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
			return false;
		}
		return result;
	}
	
	/**
	 * 加载本地存储的精品信息
	 * @param contentID
	 * 			精品ID
	 * @return
	 * 			成功则返回ContentInfo对象否则为null
	 */
	public static ContentInfo loadSerialiseInfos(String contentID){
		String path = getSerialiseDownloadCatalogPath(contentID);
		File file = new File(path);
		// A missing catalog gives null.
		if (!file.exists()) {
			return null;
		}
		ContentInfoHandler contentInfoHandler = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[10240];
			ByteArrayBuffer bab = new ByteArrayBuffer(10240);
			int len = 0;
			try {
				while ((len = fis.read(buffer)) != -1) {
					bab.append(buffer, 0, len);
				}
			} finally {
				fis.close();
			}
			// The handler is created only after the file is fully read. A read error therefore
			// leaves it null and returns null, while a parse error returns whatever partial result
			// the handler holds.
			contentInfoHandler = new ContentInfoHandler();
			DataSaxParser.getInstance(getContext()).parserXml(contentInfoHandler, bab);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		if(contentInfoHandler == null){
			return null;
		}
		return contentInfoHandler.getContentInfo();
	}
	
	/**
	 * 加载本地存储的漫画系列信息(优化获取)
	 * @param serialID
	 * 			漫画系列ID
	 * @return
	 */
	public static ContentInfo loadManhuaSeriesInfos(String serialID){
		String path = getManhuaSeriesCachePath(serialID);
		// A cache hit needs both the same path and a non-null parsed result; a miss rereads the
		// file and replaces the single cached entry.
		if(path.equals(sManhuaSeriesCache.filePath) && sManhuaSeriesCache.contentInfo != null){
			return sManhuaSeriesCache.contentInfo;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ContentInfoHandler contentInfoHandler = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[10240];
			ByteArrayBuffer bab = new ByteArrayBuffer(10240);
			int len = 0;
			try {
				while ((len = fis.read(buffer)) != -1) {
					bab.append(buffer, 0, len);
				}
			} finally {
				fis.close();
			}
			contentInfoHandler = new ContentInfoHandler();
			DataSaxParser.getInstance(getContext()).parserXml(contentInfoHandler, bab);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		// If reading fails, null is returned and the cache is left unchanged.
		if(contentInfoHandler == null){
			return null;
		}
		ContentInfo contentInfo = contentInfoHandler.getContentInfo();
		// A null parse result is still stored, but the check above ignores null entries, so that
		// file is read again next time.
		sManhuaSeriesCache.filePath = path;
		sManhuaSeriesCache.contentInfo = contentInfo;
		return contentInfo;
	}
	
	public static ArrayList<DownloadInfo> loadDownLoadUnits(String where, SparseArray<DownloadInfo> downloadUnits) {
		// Passes no selection args, so the where text must hold literal values.
		return loadDownLoadUnits(where, null, downloadUnits);
	}
	
	/**
	 * Rows are queried newest first (id DESC) and then walked from the last row backwards, oldest
	 * first. Each new unit is pushed to the front of the list, so the result is newest first, and
	 * a group sits where its oldest member was seen. Example: ids 1 (book), 2 and 3 (voice group
	 * A), 4 (book) give [4, A, 1].
	 */
	private static ArrayList<DownloadInfo> loadDownLoadUnits(String where, String[] whereArgs, SparseArray<DownloadInfo> downloadUnits) {
		//普通书籍单独作为一个下载单元，连载和有声按分组ID合并为一个分组下载单元
		//加入分组 <分组id，分组信息>
		HashMap<String, DownloadInfo> serialiseGroup = new HashMap<String, DownloadInfo>();
		LinkedList<DownloadInfo> downloadList = new LinkedList<DownloadInfo>();
		Cursor cursor = getContentResolver().query(DownloadAPI.CONTENT_URI, null, where, whereArgs, "id DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (downloadUnits != null) {
					// downloadUnits is cleared only when rows exist, so an empty result leaves its
					// earlier entries in place.
					downloadUnits.clear();
				}
				
				cursor.moveToLast();
				do {
					DownloadInfo downloadInfo = getDownloadUnit(cursor);
					if(downloadUnits != null){
						// Row ids are narrowed to int for the SparseArray key.
						downloadUnits.put((int)downloadInfo.id, downloadInfo);
					}
					if ("VALUE_DOWNLOAD_TYPE_VOICE".equals(downloadInfo.mimeType)
							|| "VALUE_DOWNLOAD_TYPE_SERIALISE".equals(downloadInfo.mimeType)) {
						//所有连载集和有声都加到分组里面
						HashMap<String, DownloadInfo> tempGroup = null;
						// Voice rows group by contentType and serialised rows by contentID. Both
						// kinds share one map, so a voice key equal to a serialised contentID
						// lands in the same group.
						String id = getGroupDownloadInfoId(downloadInfo);
						tempGroup = serialiseGroup;
						DownloadInfo tempDownloadInfo = tempGroup.get(id);
						if (tempDownloadInfo == null) {
							// The group copies id, state and display fields from its first, oldest
							// member.
							tempDownloadInfo = newGroupDownloadInfo(downloadInfo, id);
							tempGroup.put(id, tempDownloadInfo);
							downloadList.add(0, tempDownloadInfo);
						}
						// Each member's tag points at its group, while the group's tag is the
						// member list; isGroupDownloadInfo tells them apart by the ArrayList type.
						downloadInfo.tag = tempDownloadInfo;
						((ArrayList<DownloadInfo>)tempDownloadInfo.tag).add(downloadInfo);
					} else {
						downloadList.add(0, downloadInfo);
					}
				} while (cursor.moveToPrevious());
				
				// Progress and state are derived only after all members are collected, and then
				// members are sorted by position.
				Collection<DownloadInfo> tempSerialise = serialiseGroup.values();
				for (DownloadInfo info2 : tempSerialise) {
					if(isGroupDownloadInfo(info2)){
						computeGroupDownloadInfo(info2);
						//按章节位置排序
						sortGroupDownloadInfo(info2);
					}
				}
			}
			cursor.close();
		}
		// Returns an empty list for a null cursor or no rows.
		return new ArrayList<DownloadInfo>(downloadList);
	}
	
	public static void sortGroupDownloadInfo(DownloadInfo info){
		if (!isGroupDownloadInfo(info)) {
			 return;
		 }
		// Sorts members in place by ascending position; equal positions keep their relative order
		// because Collections.sort is stable.
		Collections.sort((ArrayList<DownloadInfo>)info.tag, new Comparator<DownloadInfo>() {
			@Override
			public int compare(DownloadInfo lhs, DownloadInfo rhs) {
				if (lhs.position < rhs.position) {
					return -1;
				} else if(lhs.position == rhs.position){
					return 0;
				}
				return 1;
			}
		});
	}
	
	public static void computeGroupDownloadInfo(DownloadInfo info) {
		 if (!isGroupDownloadInfo(info)) {
			 return;
		 }
		 // Each member contributes up to 100 points, so size is the member count times 100. For
		 // example, one member finished with its file present and one at 50 of 200 bytes give
		 // current 125 out of size 200.
		 ArrayList<DownloadInfo> items = (ArrayList<DownloadInfo>) info.tag;
		 long size = items.size() * 100;
		 long current = 0;
		 
		 boolean hasSuccessFinish = false;
		 boolean hasWaitForRun = false;
		 boolean hasPause = false;
		 boolean hasFail = false;
		 for (DownloadInfo tempDownloadInfo : items) {
			 //已完成但文件不存在的按失败处理
			 if(tempDownloadInfo.state == 3){
				 // A member in state 3 whose file is missing is set to state 2 on the shared
				 // object, which also changes the member the caller holds.
				 if(FileUtil.isFileExists(tempDownloadInfo.filePathLocation)){
					 current += 100;
					 hasSuccessFinish = true;
				}else{
					tempDownloadInfo.state = 2;
				}
			} else if(tempDownloadInfo.size > 0){
				// Members with size 0 add nothing, and the running sum is narrowed back to a long
				// each time.
				current += (tempDownloadInfo.current_size * 1.0f / tempDownloadInfo.size) * 100;
			}
			 
			 if(tempDownloadInfo.state == 0
					 || tempDownloadInfo.state == 1){
				 hasWaitForRun = true;
			 }
			 if(tempDownloadInfo.state == 4
					 || tempDownloadInfo.state == 5){
				 hasPause = true;
			 }
			 if(tempDownloadInfo.state == 2){
				 hasFail = true;
			 }
		}
		 info.current_size = current;
		 info.size = size;
		 
		 // Group state priority: any finished member gives 3; else any member in 0 or 1 gives 1;
		 // else any in 4 or 5 gives 4; else any in 2 gives 2. A group with no members, or only
		 // other states, gives 3.
		 if(hasSuccessFinish){
			info.state = 3;
		}else if(hasWaitForRun){
			info.state = 1;
		}else if(hasPause){
			info.state = 4;
		}else if(hasFail){
			info.state = 2;
		}else{
			info.state = 3;
		}
		 
	}

	/**
	 * 获取分组下载的ID
	 * @param info
	 * @return
	 */
	public static String getGroupDownloadInfoId(DownloadInfo info){
		boolean isVoice = "VALUE_DOWNLOAD_TYPE_VOICE".equals(info.mimeType);
		// The voice group key is the contentType column (data4), which bulkDownload and deleteDB
		// also use to look up voice rows; other types use contentID.
		return isVoice ? info.contentType : info.contentID;
	}
	
	/**
	 * 检测下载信息是不是为组类型<br>
	 * (是不是合并的多章节连载下载)
	 * @param info
	 * @return
	 */
	public static boolean isGroupDownloadInfo(DownloadInfo info){
		// Members carry their group object as tag, not a list, so they test false.
		return info != null && info.tag instanceof ArrayList<?>;
	}
	
	public static DownloadInfo newGroupDownloadInfo(DownloadInfo data, String id){
		// contentID is replaced by the group key, so for voice groups it holds the contentType
		// value. size, current_size and filePathLocation are not set here;
		// computeGroupDownloadInfo fills the sizes later.
		DownloadInfo tempDownloadInfo = new DownloadInfo();
		tempDownloadInfo.id = data.id;
		tempDownloadInfo.state = data.state;
		tempDownloadInfo.logoUrl = data.logoUrl;
		tempDownloadInfo.contentName = data.contentName;
		tempDownloadInfo.contentID = id;
		tempDownloadInfo.authorName = data.authorName;
		tempDownloadInfo.position = data.position;
		tempDownloadInfo.mimeType = data.mimeType;
		tempDownloadInfo.contentType = data.contentType;
		tempDownloadInfo.tag = new ArrayList<DownloadInfo>();
		return tempDownloadInfo;
	}
	
	public static DownloadInfo getDownloadUnit(Cursor cursor){
		// Reads back the columns written by the get*ContentValues builders; data2 and data3 pass
		// through ChangeLanguageUtil first. getColumnIndexOrThrow throws if any column is absent.
		DownloadInfo downloadInfo = new DownloadInfo(
				cursor.getLong(cursor.getColumnIndexOrThrow("id"))
				, cursor.getInt(cursor.getColumnIndexOrThrow("state"))
				, cursor.getString(cursor.getColumnIndexOrThrow("data6"))//图片
				, cursor.getLong(cursor.getColumnIndexOrThrow("file_byte_current_size"))
				, cursor.getLong(cursor.getColumnIndexOrThrow("file_byte_size"))
				, ChangeLanguageUtil.changeLocalString(cursor.getString(cursor.getColumnIndexOrThrow("data2")))//书名
				, cursor.getString(cursor.getColumnIndexOrThrow("data0"))//contentID
				, cursor.getString(cursor.getColumnIndexOrThrow("file_path"))
				, ChangeLanguageUtil.changeLocalString(cursor.getString(cursor.getColumnIndexOrThrow("data3")))//作者名
		);
		// data11 is written only for voice and serialised rows.
		downloadInfo.position = cursor.getInt(cursor.getColumnIndexOrThrow("data11"));//连载集位置信息
		
		downloadInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("data7"));
		downloadInfo.contentType = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
		downloadInfo.chapterTitle = cursor.getString(cursor.getColumnIndexOrThrow("data9"));
		return downloadInfo;
	}

}
