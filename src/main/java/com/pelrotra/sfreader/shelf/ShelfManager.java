/*
 * Keeps the reader's bookshelf in memory and in ShelfDB. It holds top-level shown items, folder
 * contents nested one level below them, and hidden items. It merges server bookmark records and
 * rows from the older bookmark table into those lists, and announces each change as an EventBus
 * event. The singleton's constructor loads everything through initShelfItems, then
 * getShelfItemsFromDB, categoriesList, sort and synchronizeShelfItems. After that, callers mutate
 * the lists through the add, remove, rearrange and folder methods. Every mutation sets an item's
 * itemUpdated flag, and a later save pass writes the flagged items. Side work such as guest-id
 * updates goes onto a TaskLoop, and toasts go through a Handler on the main looper.
 */
package com.pelrotra.sfreader.shelf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavivex.android.download.DownloadAPI;
import com.quavivex.android.sfreader.cache.DataCache;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.pelrotra.epubreader.util.EpubRecordHelper;
import com.pelrotra.sfreader.http.GetSystemBookmarkNew;
import com.pelrotra.sfreader.utils.SharedPreferencesUtil;
import com.pelrotra.sfreader.utils.TaskLoop;
import com.pelrotra.sfreader.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Most methods lock on the instance. addToRecords, saveAllIfNeeded, saveListIfNeeded and
 * getShelfItemsFromDB are not synchronized themselves and only hold the lock inside the
 * synchronized methods they call. Lists returned by getShownItemList and getHiddenItemList are the
 * live lists, not copies.
 */
public class ShelfManager {
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile ShelfManager sInstance;
	
    /**
     * Built from the application context when the class initialises, so ReaderApp must already
     * have a context the first time ShelfManager is touched.
     */
    public final static String ACTION_REQUEST_ADD_ON_SHELF = ReaderApp.getInstance().getContext().getPackageName() + ".RequestAddOnShelf";
    public final static String KEY_BOOKMARK = ReaderApp.getInstance().getContext().getPackageName() + ".bookmark";
    public final static String KEY_HIDE = ReaderApp.getInstance().getContext().getPackageName() + ".hide";
	
	/**
	 * Compared against "00000000" by initShelfItems and changeGuestIdToUserId, and copied into
	 * items that arrive without a user id.
	 */
	private String mUserId;
	
	// get from server.
	private List<GetSystemBookmarkNew.ContentInfo> mServerItemList = new ArrayList<GetSystemBookmarkNew.ContentInfo>();
	//all items for showing on the shelf, (contain hidden and shown lists)
	private CategorisedLists mCategorisedLists = new CategorisedLists();
	
	private ArrayList<Object> mShelfContentList = new ArrayList<Object>();
	
	/**
	 * Bound to the main looper so that showToast can be called from any thread while the toast is
	 * shown on the UI thread.
	 */
	private Handler mOnLoadedHandler = new Handler(Looper.getMainLooper()) {      
        @Override  
        public void handleMessage(Message msg) {    
            switch (msg.what) {
                case MSG_OPERATE_FAILED:
                	// Only an Integer payload above zero is treated as a string resource id; any
                	// other payload is dropped silently.
                	if(msg.obj instanceof Integer){
                		Integer toastResid = (Integer)msg.obj;
                		if(toastResid > 0){
                			ToastUtil.showToast(ReaderApp.getInstance().getContext(), toastResid);
                		}
                	}
                	break;
               default:
            	   	break;
            }  
        }    
    };
    
    /**
     * Searched by findDownloadInfoByContentId and reset by onDownloadStopped.
     */
    private List<DownloadInfo> mDownloadInfoList = new ArrayList<DownloadInfo>();
	 
	/**
	 * Runs queued TaskInfo objects and dispatches on their type. Each branch checks the payload's
	 * runtime class first and does nothing on a mismatch.
	 */
	private TaskLoop.TaskRunner mTaskRunner = new TaskLoop.TaskRunner() {
		@Override
		public void run(Object o) {
			if (o instanceof TaskInfo) {
				TaskInfo ti = (TaskInfo) o;
				if (TaskInfo.TYPE_DELETE_DOWNLOAD_TASKS == ti.type) {
					if (ti.info instanceof List) {
					  	// The true flag is passed straight through to DownloadPresenter.deleteDB
					  	// along with the list.
					  	DownloadPresenter.deleteDB((List) ti.info, true);
					}
				} else if (TaskInfo.TYPE_DELETE_BOOK_FILES == ti.type) {
					if (ti.info instanceof List) {
						List<String> l = (List<String>) ti.info;
						for (String path : l) {
							File f = new File(path);
							// Paths whose file no longer exists are skipped. The result of delete
							// is not checked.
							if (f.exists()) {
								f.delete();
							}
						}
					}
				} else if (TaskInfo.TYPE_DELETE_EPUB_RECORD == ti.type) {
					if (ti.info instanceof List) {
						List<String> l = (List<String>) ti.info;
						for (String path : l) {
							EpubRecordHelper.deleteEpubRecord(ReaderApp.getInstance().getContext(), path, true);
						}
					}
				} else if (TaskInfo.TYPE_UPDATE_DB_GUEST_ID == ti.type) {
					if (ti.info instanceof ShelfItemInfo) {
						ShelfItemInfo si = (ShelfItemInfo) ti.info;
						// The payload is the clone made by the TaskInfo constructor, so edits made
						// to the live item after queuing are not part of this write.
						ShelfDB.getInstance().updateGuestId(si);
					}
				} else if (TaskInfo.TYPE_UPDATE_SERIELIZE_BOOK_STATE == ti.type) {
					if (ti.info instanceof String) {
						final String cid = (String) ti.info;
						try {
							ContentResolver cr = ReaderApp.getInstance().getContext().getContentResolver();
							String whereStr = "data0 = ? AND state = 3";
							// Selects the download rows for this content id whose state column is
							// 3. The row count is then compared with the finished-chapter count
							// stored in SharedPreferencesUtil.
							Cursor c = cr.query(DownloadAPI.CONTENT_URI, null, whereStr, new String[] { cid }, null);
							if (c != null) {
								// The book is recorded as fully downloaded only when the counts
								// match exactly. For example, 12 matching rows against a stored
								// count of 12 records it, while 11 rows do not.
								if (c.getCount() == SharedPreferencesUtil.getFinishedBookChapterCount(cid)) {
									// 已全部下载
									SharedPreferencesUtil.addDownloadedAllAndFinishedSerielizeBook(cid);
								}
								c.close();
								// The shelf item is refreshed whether or not the counts matched,
								// and only when the book is currently shown on the shelf.
								ShelfItemInfo itemInfo = ShelfManager.getInstance().findOnShelfItem(cid, null, ShelfItemInfo.ITEM_TYPE_BOOK);
								if (itemInfo != null) {
									EventBus.getDefault().post(new ShelfEventItemUpdated(itemInfo));
								}
							}
						}
						catch (Exception e) {
							// Any failure in the query or the preference writes is logged here. It
							// does not propagate out of the runner.
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Receives guest-id updates from updateGuestIdInDB, and mTaskRunner executes them.
	 */
	private TaskLoop mTaskLoop = new TaskLoop(mTaskRunner);
	
	/**
	 * Items of type ITEM_TYPE_OPEN_LOCAL_BOOK always sort first. Two positioned items sort by
	 * position, with equal positions ordered newest addBookmarkTime first. If either item lacks a
	 * position (-1), the pair is ordered newest-first by addBookmarkTime, compared as strings. For
	 * example, positions 2 and 0 put the item at 0 first, and two items at position 3 put the
	 * later-added one first.
	 */
	private final static Comparator<ShelfItemInfo> sItemPositionComparator = new Comparator<ShelfItemInfo>() {
		@Override
		public int compare(ShelfItemInfo e1, ShelfItemInfo e2) {
			// Stays -1 when either argument is null, or when e1's position is smaller than e2's.
			int ret = -1;
			if (e1 != null && e2 != null) {
				if (e1.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK || e2.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK) {
					ret = e1.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK ? -1 : 1;
					if (e1.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK && e2.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK) {
					        ret = 0;
					}
				} else if (e1.itemPositionInContainer != -1 && e2.itemPositionInContainer != -1) {
					if (e1.itemPositionInContainer > e2.itemPositionInContainer) {
						ret = 1;
					}
					else if (e1.itemPositionInContainer >= e2.itemPositionInContainer ){
						ret = e2.contentInfo.addBookmarkTime.compareTo(e1.contentInfo.addBookmarkTime);
					}
				} else {
					ret = e2.contentInfo.addBookmarkTime.compareTo(e1.contentInfo.addBookmarkTime);
				}
			}
			return ret;
		}
	};
	
	/**
	 * Orders newest addBookmarkTime first by plain string comparison. mergeManhuaSeries uses it so
	 * that index 0 of a series group is the most recently added item.
	 */
	private final static Comparator<ShelfItemInfo> sItemTimeComparator = new Comparator<ShelfItemInfo>() {
		@Override
		public int compare(ShelfItemInfo e1, ShelfItemInfo e2) {
			return e2.contentInfo.addBookmarkTime.compareTo(e1.contentInfo.addBookmarkTime);
		}
	};
	
	/**
	 * Given to each new or recovered item that canBeChecked accepts, in addToShelfInternal.
	 */
	private CHECK_STATUS mDefaultCheckStatusForNewRecord = CHECK_STATUS.NONE;
    /**
     * Filled in as the author of a newly added item whose authorName is empty.
     */
    private String mDefaultAuthor = ReaderApp.getInstance().getContext().getString(R.string.unknown_name);
    /**
     * Base name that findValidFolderName extends with a numeric suffix when a folder with that
     * name already exists.
     */
    private String mDefaultFolderName = ReaderApp.getInstance().getContext().getString(R.string.folder_name);
    private ZQSWApis zqswApis;
	
	/**
	 * Loading starts in the constructor, so the first getInstance call pays for the database read
	 * and the initial sort and save.
	 */
	private ShelfManager() {
		zqswApis = RetrofitHelper.getInstance().getZqswApis();
		initShelfItems(DataCache.getInstance().getUserID());
	}

	public static ShelfManager getInstance() {
		if (sInstance == null) {
			synchronized(ShelfManager.class) {
				if (sInstance == null) {
					sInstance = new ShelfManager();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Only "2" maps to MANHUA, and only "3" or "6" map to ZAZHI. Null, empty and every other value
	 * give UNKNOWN, which findOnShelfSeriesItem treats as no series match.
	 */
	public static SERIES_TYPE getSeriesTypeByContentType(String contentType) {
		if (TextUtils.isEmpty(contentType)) {
			return SERIES_TYPE.UNKNOWN;
		} else if ("2".equals(contentType)) {
			return SERIES_TYPE.MANHUA;
		} else if ("3".equals(contentType)
				|| "6".equals(contentType)) {
			return SERIES_TYPE.ZAZHI;
		} else {
			return SERIES_TYPE.UNKNOWN;
		}
	}
	
	/**
	 * Returns the live list. Callers that add, remove or reorder its entries bypass
	 * markPositionUpdate and the save flags.
	 */
	public synchronized List<ShelfItemInfo> getShownItemList() {
		return mCategorisedLists == null ? null : mCategorisedLists.shownItemList;
	}
	
	public synchronized List<ShelfItemInfo> getHiddenItemList() {
		return mCategorisedLists == null ? null : mCategorisedLists.hiddenItemList;
	}
	
	/**
	 * The userId argument is not read. When mUserId differs from "00000000", including the first
	 * call where it is still null, the lists are reset, mUserId becomes "00000000" and the shelf
	 * is reloaded from ShelfDB. On later calls only the server step runs.
	 */
	public synchronized void initShelfItems(String userId) {
        if (!TextUtils.equals("00000000", mUserId)) {
			// reset shelf lists.
			mServerItemList.clear();
            mCategorisedLists = new CategorisedLists();
			mUserId = "00000000";
			// Must run before getShelfItemsFromDB, because that method's synchronizeShelfItems
			// merges and then clears mServerItemList.
			getShelfItemsFromServer();
			getShelfItemsFromDB(mUserId);
		} else {
			getShelfItemsFromServer();
		}

        // merge manhua series, clear old manhua version
        mergeManhuaSeries(null);
	}
	
	/**
	 * Builds mCategorisedLists from the records stored for userId. The order matters: guest ids
	 * are reconciled before categorising, sorting happens before synchronizeShelfItems renumbers
	 * positions, and the save happens last.
	 */
	protected void getShelfItemsFromDB(String userId) {
		List<ShelfItemInfo> l = ShelfDB.getInstance().queryRecordsByUser(userId);
		// Rows from the older bookmark table are converted and then cleared only when ShelfDB has
		// no records for this user. That is a one-time migration, because the converted items are
		// marked updated and are saved into ShelfDB later.
		if (l == null || l.size() == 0) {
			l = getOldSystemBookmarkFromDB(userId);
			clearOldSystemBookmarkFromDB(userId);
		}
		
		// Runs before categorisation so that the items carried over are placed in the right shown,
		// hidden or folder list under the current user.
		changeGuestIdToUserId(l);

		mCategorisedLists = categoriesList(l);

		// Top-level items and each folder's contents are sorted separately, because
		// itemPositionInContainer is only meaningful within its own container.
		sort(getShownItemList());
		for (ShelfItemInfo itemInfo : getShownItemList()) {
			if (itemInfo.folderContentList != null) {
				sort(itemInfo.folderContentList);
			}
		}
		
		synchronizeShelfItems();
	}
	
	/**
	 * Converts each old bookmark into a shelf item owned by userId. A status of 6 or 4 marks it
	 * hidden. itemUpdated is set so that the next save pass writes it to ShelfDB.
	 */
	private synchronized List<ShelfItemInfo> getOldSystemBookmarkFromDB(String userId) {
		Context c = ReaderApp.getInstance().getContext();
		List<ShelfItemInfo> ret = new ArrayList<ShelfItemInfo>();
		List<Bookmark> bmList = BookmarkDBHanlder.getAllOldSystemBookmarks(c, userId);
		if (bmList != null) {
			for (Bookmark bm : bmList) {
				ShelfItemInfo ti = new ShelfItemInfo();
				ti.contentInfo = bm.toNewContentInfo();
				ti.contentInfo.userId = userId;
				ti.itemHidden = bm.status == 6 || bm.status == 4;
				ti.itemUpdated = true;
				ret.add(ti);
			}
		}
		return ret;
	}
	
	private synchronized void clearOldSystemBookmarkFromDB(String userId) {
		Context c = ReaderApp.getInstance().getContext();
		BookmarkDBHanlder.deleteAllBookSystemBookmark(c, userId);
	}
	
	/**
	 * Runs only for a real user id, meaning one that is not empty and not "00000000". Items with
	 * an empty userId or "00000000" are moved into guestItems. For each content id held by both
	 * sides, the copy with the earlier addBookmarkTime is deleted from ShelfDB and dropped. On a
	 * tie, the user's copy is the one dropped. The guest items that remain are relabelled with
	 * mUserId and appended back to items.
	 */
	private synchronized void changeGuestIdToUserId(List<ShelfItemInfo> items) {
		if (!TextUtils.isEmpty(mUserId) && !"00000000".equals(mUserId)) {
			List<ShelfItemInfo> guestItems = new ArrayList<ShelfItemInfo>();
			for (Iterator<ShelfItemInfo> iter = items.iterator(); iter.hasNext(); ) {
				ShelfItemInfo ti = iter.next();
				String userId = ti.contentInfo.userId;
				if (TextUtils.isEmpty(userId) || "00000000".equals(userId)) {
					iter.remove();
					guestItems.add(ti);
				}
			}
			
			// An empty addBookmarkTime on either side is first stamped with the current time, so
			// the string comparison below always has two values to compare.
			for (Iterator<ShelfItemInfo> guestIter = guestItems.iterator(); guestIter.hasNext(); ) {
				ShelfItemInfo gti = guestIter.next();
				for (Iterator<ShelfItemInfo> iter = items.iterator(); iter.hasNext(); ) {
					ShelfItemInfo ti = iter.next();
					if (gti.contentInfo.contentID.equals(ti.contentInfo.contentID)) {
						if (TextUtils.isEmpty(gti.contentInfo.addBookmarkTime)) {
							gti.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
						}
						if (TextUtils.isEmpty(ti.contentInfo.addBookmarkTime)) {
							ti.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
						}
						if (gti.contentInfo.addBookmarkTime.compareTo(ti.contentInfo.addBookmarkTime) < 0) {
							guestIter.remove();
							deleteInfoFromDB(gti);
						} else {
							iter.remove();
							deleteInfoFromDB(ti);
						}
					}
				}
			}
			
			// Relabelled guest items keep their position unless another item already occupies the
			// same slot in the same container. In that case the position becomes -1, and sorting
			// places the item by time instead.
			for (ShelfItemInfo gti : guestItems) {
				gti.contentInfo.userId = mUserId;
				gti.itemUpdated = true;
				
				if (gti.itemPositionInContainer != -1) {
					boolean positionConflict = false;
					for (ShelfItemInfo si : items) {
						if (positionConflicts(gti, si)) {
							positionConflict = true;
							break;
						}
					}
					
					if (positionConflict) {
						gti.itemPositionInContainer = -1;
					}
				}
				
				// The database write is queued on mTaskLoop with a clone, and itemUpdated is
				// cleared here. The regular save pass therefore does not write the item a second
				// time.
				updateGuestIdInDB(gti);
			}
			
			items.addAll(guestItems);
		}
	}
	
	/**
	 * Reports a clash only when both positions are set, both are equal, and both items share a
	 * container: both top-level, or both in the same folder. For example, two top-level items at
	 * position 3 clash, while a top-level item at 3 and an item at 3 inside folder F do not.
	 */
	private static boolean positionConflicts(ShelfItemInfo gti, ShelfItemInfo si) {
		if (gti.itemPositionInContainer != -1
				&& si.itemPositionInContainer != -1) {
			if (gti.itemPositionInContainer != si.itemPositionInContainer) {
				return false;
			}
			if (!TextUtils.isEmpty(gti.itemInWhichFolder)
					&& !gti.itemInWhichFolder.equals(si.itemInWhichFolder)) {
				return false;
			}
			return TextUtils.isEmpty(si.itemInWhichFolder)
					|| si.itemInWhichFolder.equals(gti.itemInWhichFolder);
		}
		
		return false;
	}
	
	/**
	 * Merges any pending server records, then moves hidden-list entries whose itemHidden is false
	 * back onto the shelf. It saves the hidden list, then sorts, renumbers and saves the shelf and
	 * each folder. Duplicate manhua volumes are pruned after that, and finally listeners receive
	 * the initialized and recent-updated events.
	 */
	private synchronized void synchronizeShelfItems() {
		mergeServerItemList(mServerItemList, false);
		// Cleared after the merge so that a later synchronizeShelfItems call cannot merge the same
		// server records twice.
		mServerItemList.clear();
		
		reviveHiddenItemsIfNeeded(getHiddenItemList());
		saveListIfNeeded(getHiddenItemList());
		sortAndSaveList(getShownItemList());
		for (ShelfItemInfo itemInfo : getShownItemList()) {
			if (itemInfo.folderContentList != null && itemInfo.folderContentList.size() > 0) {
				sortAndSaveList(itemInfo.folderContentList);
			}
		}
		
		// Runs after the sort and save so that the pruning compares addBookmarkTime values that
		// have already been settled.
		mergeManhuaSeries(null);
		
		EventBus.getDefault().post(new ShelfEventInitialized());
		EventBus.getDefault().post(new ShelfEventRecentUpdated());
	}
	
	/**
	 * Sorting before markPositionUpdate makes each itemPositionInContainer equal its list index,
	 * and only the items whose position changed get flagged for saving.
	 */
	private synchronized void sortAndSaveList(List<ShelfItemInfo> list) {
		sort(list);
		markPositionUpdate(list);
		saveListIfNeeded(list);
	}
	
	// revive hidden items.
	private synchronized void reviveHiddenItemsIfNeeded(List<ShelfItemInfo> list) {
		// Entries here with itemHidden false come from merge, which can unhide an item when the
		// server copy is newer. They are moved to the top level and the shelf is re-sorted.
		for (Iterator<ShelfItemInfo> iter = list.iterator(); iter.hasNext(); ) {
			ShelfItemInfo ti = iter.next();
			if (!ti.itemHidden) {
				iter.remove();
				reviveItemInfo(ti);
				addToMainItemList(ti, true);
			}
		}
	}
	
	/**
	 * Clears the recent-list exclusion, the folder and the position, and stamps the current time.
	 * A revived item is therefore unpositioned, and the position comparator ranks it among the
	 * newest entries.
	 */
	private synchronized void reviveItemInfo(ShelfItemInfo itemInfo) {
		if (itemInfo.itemExcludeFromRecent) {
			itemInfo.itemExcludeFromRecent = false;
		}
		if (!TextUtils.isEmpty(itemInfo.itemInWhichFolder)) {
			itemInfo.itemInWhichFolder = null;
		}
		itemInfo.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
		if (itemInfo.itemPositionInContainer != -1) {
			itemInfo.itemPositionInContainer = -1;
		}
		itemInfo.itemUpdated = true;
	}
	
	/**
	 * Open-local-book entries go to index 0. Any other item is inserted right after the leading
	 * run of open-local-book entries. For example, with [L, L, B] a new book goes in at index 2.
	 * The list is then renumbered, which flags every item whose index moved.
	 */
	private synchronized void addToMainItemList(ShelfItemInfo itemInfo, boolean sort) {
		if (itemInfo.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK) {
			getShownItemList().add(0, itemInfo);
		} else {
			int tmp = 0;
			Iterator<ShelfItemInfo> iterator = getShownItemList().iterator();
			while (iterator.hasNext()) {
				ShelfItemInfo info = iterator.next();
				if (info.itemType == ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK) {
					tmp++;
				} else {
					break;
				}
			}
			getShownItemList().add(tmp, itemInfo);
		}
		// Callers that add several items pass false and sort later, which avoids a full sort on
		// every insertion.
		if (sort) {
			sort(getShownItemList());
		}
		markPositionUpdate(getShownItemList());
		
	}
	
	// merge items using new bookmark list.
	private synchronized void mergeServerItemList(List<GetSystemBookmarkNew.ContentInfo> items, boolean bookmarkIdOnly) {
		// Each server record is matched against the top-level items first, then each folder's
		// contents, then the hidden list. It stops at the first item whose merge reports a match.
		// If nothing matches in full-merge mode, the record becomes a new unpositioned book on the
		// shelf.
		for (GetSystemBookmarkNew.ContentInfo cni : items) {
			boolean merged = false;
			for (ShelfItemInfo ti : mCategorisedLists.shownItemList) {
				// mergeBookmarkIdOnly always returns false, so in that mode the scan visits every
				// candidate, and no new item is ever created for the record.
				if (bookmarkIdOnly ? mergeBookmarkIdOnly(ti, cni) : merge(ti, cni)) {
					merged = true;
					break;
				}
				for (ShelfItemInfo tii : ti.folderContentList) {
					if (bookmarkIdOnly ? mergeBookmarkIdOnly(tii, cni) : merge(tii, cni)) {
						merged = true;
						break;
					}
				}
				if (merged) {
					break;
				}
			}
				
			if (!merged) {
				for (ShelfItemInfo ti : mCategorisedLists.hiddenItemList) {
					if (bookmarkIdOnly ? mergeBookmarkIdOnly(ti, cni) : merge(ti, cni)) {
						merged = true;
						break;
					}
				}
				
				if (!merged) {
					if (!bookmarkIdOnly) {
						ShelfItemInfo ti = new ShelfItemInfo();
						// Shifts the server time back before it becomes the new item's
						// addBookmarkTime, which ranks server-only books slightly older than local
						// activity at the same moment.
						adjustServerTime(cni);
						ti.contentInfo = cni;
						ti.itemType = ShelfItemInfo.ITEM_TYPE_BOOK;
						ti.itemUpdated = true;
						ti.itemPositionInContainer = -1;
						addToMainItemList(ti, true);
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites cni.addBookmarkTime in place and returns the matching Date. If the shifted time
	 * still compares, as a string, later than the current formatted time, the base is replaced
	 * through getAdjustedTimestamp(null, -30), so the result is never a future time string.
	 */
	private Date adjustServerTime(GetSystemBookmarkNew.ContentInfo cni) {
		String oldTime = cni.addBookmarkTime;
		Date serverTime = Utils.getAdjustedTimestamp(cni.addBookmarkTime, -30);
		cni.addBookmarkTime = Utils.getFormattedTimeString(serverTime);// 减30分钟，time可能大于当前时间,需要重新来
		String now = Utils.getNowFormattedDateString();
		if (cni.addBookmarkTime.compareTo(now) > 0) {
			serverTime = Utils.getAdjustedTimestamp(null, -30);
			cni.addBookmarkTime = Utils.getFormattedTimeString(serverTime);
		}
		return serverTime;
	}
	
	/**
	 * Applies a server record to a local book that has the same content id or the same bookmark
	 * id. Non-empty server values replace the bookmark id, name and type. The logo is only filled
	 * when the local one is empty, and updateTime only moves forward. Afterwards the local
	 * addBookmarkTime is compared with the adjusted server time to decide which copy wins. Returns
	 * true on any id match, even when nothing changed.
	 */
	private synchronized boolean merge(ShelfItemInfo ti, GetSystemBookmarkNew.ContentInfo cni) {
		if (ti.itemType == ShelfItemInfo.ITEM_TYPE_BOOK) {
			boolean contentEquals = cni.contentID.equals(ti.contentInfo.contentID);
			boolean bookmarkEquals = cni.bookmarkID.equals(ti.contentInfo.bookmarkID);
			if (contentEquals || bookmarkEquals) {
				if (!TextUtils.isEmpty(cni.bookmarkID) && !cni.bookmarkID.equals(ti.contentInfo.bookmarkID)) {
					ti.contentInfo.bookmarkID = cni.bookmarkID;
					ti.itemUpdated = true;
				}
				if (!TextUtils.isEmpty(cni.contentName) && !cni.contentName.equals(ti.contentInfo.contentName)) {
					ti.contentInfo.contentName = cni.contentName;
					ti.itemUpdated = true;
				}
				if (!TextUtils.isEmpty(cni.contentType) && !cni.contentType.equals(ti.contentInfo.contentType)) {
					ti.contentInfo.contentType = cni.contentType;
					ti.itemUpdated = true;
				}
				updateSeriesIdAndSeriesName(cni, ti, false);
				// The local logo is kept once it is set. Only an empty logo takes the server
				// value.
				if (TextUtils.isEmpty(ti.contentInfo.logoUrl)) {
					ti.contentInfo.logoUrl = cni.logoUrl;
					ti.itemUpdated = true;
				}
				
				if (!TextUtils.isEmpty(cni.updateTime)
						&& (TextUtils.isEmpty(ti.contentInfo.updateTime) 
							|| cni.updateTime.compareTo(ti.contentInfo.updateTime) > 0)){
					ti.contentInfo.updateTime = cni.updateTime;
					ti.itemUpdated = true;
				}
				
				Date serverTime = null;
				// A local time that cannot be parsed is replaced with the current time. The local
				// copy then counts as the newest, so only the chapter can be updated from the
				// server.
				Date addBookmarkTime = Utils.getDateFromFormattedDateStringMayReturnNull(ti.contentInfo.addBookmarkTime);
				if (addBookmarkTime == null) {
					addBookmarkTime = new Date();
					ti.contentInfo.addBookmarkTime = Utils.getFormattedTimeString(addBookmarkTime);
					ti.itemUpdated = true;
				}
				serverTime = adjustServerTime(cni);
				int result = addBookmarkTime.compareTo(serverTime);
				// The local copy is newer. For example, a local time of 10:00 against a server
				// time of 10:20, which is shifted to 09:50, gives a positive result, and the
				// server may only supply a chapter the local copy lacks.
				if (result > 0) {
					// only update chapter id.
					if (!TextUtils.isEmpty(cni.currentChapter) && !"-1".equals(cni.currentChapter)
							&& (TextUtils.isEmpty(ti.contentInfo.currentChapter) || "-1".equals(ti.contentInfo.currentChapter))) {
						ti.contentInfo.currentChapter = cni.currentChapter;
						ti.itemUpdated = true;
					}
				} else {
					// update whole record, and maintain chapter id.
					boolean hasDiff = false;
					if (result < 0) {
						// refresh time.
						ti.contentInfo.addBookmarkTime = cni.addBookmarkTime;
						hasDiff = true;
					}
					if (TextUtils.equals(cni.chapterID, ti.contentInfo.chapterID)
							&& !TextUtils.isEmpty(ti.contentInfo.currentChapter) && !"-1".equals(ti.contentInfo.currentChapter)) {
						// 章节id没有更新，而且本地已经有正确的章节id，则用本地的。
						cni.currentChapter = ti.contentInfo.currentChapter;
					}
					// The server copy is newer and differs, so the whole ContentInfo object is
					// replaced. The owner is reset to mUserId, or to "00000000" when that is
					// empty.
					if (result < 0 && !cni.equals(ti.contentInfo)) {
						hasDiff = true;
						ti.contentInfo = cni;
						ti.contentInfo.userId = mUserId;
						if (TextUtils.isEmpty(ti.contentInfo.userId)) {
							ti.contentInfo.userId = "00000000";
						}
					}
					// An item hidden locally reappears when the server copy is newer.
					// synchronizeShelfItems then moves it out of the hidden list.
					if (ti.itemHidden && result < 0) {
						hasDiff = true;
						ti.itemHidden = false;
					}
					if (hasDiff) {
						ti.itemUpdated = true;
					}
					
					if (result < 0 && !TextUtils.isEmpty(cni.currentChapter) && !"-1".equals(cni.currentChapter)
							&& !cni.currentChapter.equals(ti.contentInfo.currentChapter)) {
						// last chapter change.
						ti.contentInfo.currentChapter = cni.currentChapter;
						ti.itemUpdated = true;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies only a differing, non-empty bookmark id onto a book with the same content id.
	 * Returning false keeps mergeServerItemList scanning, so every such book on the shelf, in
	 * folders and in the hidden list is updated.
	 */
	private synchronized boolean mergeBookmarkIdOnly(ShelfItemInfo ti, GetSystemBookmarkNew.ContentInfo cni) {
		if (ti.itemType == ShelfItemInfo.ITEM_TYPE_BOOK) {
			if (cni.contentID.equals(ti.contentInfo.contentID)) {
				if (!TextUtils.isEmpty(cni.bookmarkID) && !cni.bookmarkID.equals(ti.contentInfo.bookmarkID)) {
					ti.contentInfo.bookmarkID = cni.bookmarkID;
					ti.itemUpdated = true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Hidden items go to hiddenItemList and unfoldered shown items go to shownItemList. Foldered
	 * items are attached to the top-level item whose contentID equals their itemInWhichFolder. An
	 * item whose folder is not found is moved to the top level with its folder cleared and flagged
	 * for saving.
	 */
	private synchronized CategorisedLists categoriesList(List<ShelfItemInfo> items) {
		CategorisedLists lists = new CategorisedLists();
		if (items != null) {
			List<ShelfItemInfo> folderItems = new ArrayList<ShelfItemInfo>();
			for(ShelfItemInfo ti : items) {
				if (!ti.itemHidden) {
					if (TextUtils.isEmpty(ti.itemInWhichFolder)) {						
						lists.shownItemList.add(ti);
					} else {
						folderItems.add(ti);
					}
				} else {
					lists.hiddenItemList.add(ti);
				}
			}
			
			for (ShelfItemInfo item : folderItems) {
				boolean cotainedInFolder = false;
				for (ShelfItemInfo fdr : lists.shownItemList) {
					// The match is by contentID alone, so any top-level item with that id can
					// receive folder contents, not only items of ITEM_TYPE_FOLDER.
					if (TextUtils.equals(fdr.contentInfo.contentID, item.itemInWhichFolder)) {
						if (fdr.folderContentList == null) {
							fdr.folderContentList = new ArrayList<ShelfItemInfo>();
						}
						fdr.folderContentList.add(item);
						cotainedInFolder = true;
						break;
					}
				}
				if (!cotainedInFolder) {
					item.itemInWhichFolder = null;
					item.itemUpdated = true;
					lists.shownItemList.add(item);
				}
			}
		}
		
		return lists;
	}

	/**
	 * A null list is ignored.
	 */
	private synchronized void sort(List<ShelfItemInfo> list) {
		if (list == null) {
			return;
		}
		// Collections.sort can throw IllegalArgumentException when a comparator's results are
		// inconsistent. The exception is logged here, and the method returns without further
		// sorting.
		try {
			Collections.sort(list, sItemPositionComparator);
		} catch(IllegalArgumentException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	private synchronized void sortByTime(List<ShelfItemInfo> list) {
		try {
			Collections.sort(list, sItemTimeComparator);
		} catch(IllegalArgumentException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	private synchronized boolean canBeShownOnShelf(ShelfItemInfo ti) {
		return !ti.itemHidden;
	}
	
	/**
	 * An item reaches the recent list only as a shown book that is not excluded and has a chapter
	 * set to something other than empty or "-1".
	 */
	private synchronized boolean canAddToRecent(ShelfItemInfo ti) {
		return !ti.itemExcludeFromRecent 
				&& ti.itemType == ShelfItemInfo.ITEM_TYPE_BOOK
				&& canBeShownOnShelf(ti)
				&& !TextUtils.isEmpty(ti.contentInfo.currentChapter) 
				&& !ti.contentInfo.currentChapter.equals("-1");
	}

	/**
	 * Only books are kept in the hidden list. Other hidden types are deleted from ShelfDB by
	 * saveInfoToDBIfNeeded.
	 */
	private synchronized boolean canAddToHidden(ShelfItemInfo ti) {
		return ti.itemType == ShelfItemInfo.ITEM_TYPE_BOOK;
	}
	
	/**
	 * Enforces the invariant that itemPositionInContainer equals the list index. For example, [A
	 * at 0, B at 5, C at -1] becomes 0, 1 and 2, and only B and C are flagged.
	 */
	private synchronized void markPositionUpdate(List<ShelfItemInfo> list) {
		int pos = 0;
		for (ShelfItemInfo ti : list) {
			if (ti.itemPositionInContainer != pos) {
				ti.itemPositionInContainer = pos;
				ti.itemUpdated = true;
			}
			++pos;
		}
	}

	/**
	 * Writes only the entries flagged with itemUpdated, through saveInfoToDBIfNeeded.
	 */
	protected void saveListIfNeeded(List<ShelfItemInfo> list) {
		for (ShelfItemInfo tti : list) {
			saveInfoToDBIfNeeded(tti);
		}
	}
	
	private synchronized void saveInfoToDBIfNeeded(ShelfItemInfo si) {
		if (si.itemUpdated) {
			// A hidden item of a type other than book is deleted from ShelfDB rather than stored.
			// A removed folder is an example.
			if (si.itemHidden && !canAddToHidden(si)) {
				deleteInfoFromDB(si);
			} else {
				updateInfoInDB(si);
			}
		}
	}
	
	private synchronized void deleteInfoFromDB(ShelfItemInfo ti) {
		ShelfDB.getInstance().deleteRecord(ti.contentInfo.contentID, ti.contentInfo.userId);
	}

	/**
	 * Leaves itemUpdated set after the write. updateGuestIdInDB, by contrast, clears it.
	 */
	private synchronized void updateInfoInDB(ShelfItemInfo ti) {
		ShelfDB.getInstance().updateRecord(ti);
		ti.itemUpdated = true;
	}
	
	private synchronized void updateGuestIdInDB(ShelfItemInfo ti) {
		// TaskInfo's constructor clones the item, so the queued task does not see later changes.
		mTaskLoop.addTask(new TaskInfo(TaskInfo.TYPE_UPDATE_DB_GUEST_ID, ti));
		ti.itemUpdated = false;
	}
	
	/**
	 * Needs a non-empty contentID and fills an empty userId from mUserId. If the item is already
	 * on the shelf, its ContentInfo is replaced, the events are posted and false is returned.
	 * Otherwise a new item is added, hidden when book is false, and true is returned. With outter
	 * true, the save of the whole shelf is skipped.
	 */
	public boolean addToRecords(GetSystemBookmarkNew.ContentInfo contentInfo, boolean book, boolean showToast, boolean outter) {
		if (contentInfo == null || TextUtils.isEmpty(contentInfo.contentID)) {
			return false;
		}
		
		if (TextUtils.isEmpty(contentInfo.userId)) {
			contentInfo.userId = mUserId;
		}

		String contentID = contentInfo.contentID;
		
		int itemType = contentTypeToItemType(contentInfo.contentType);

		ShelfItemInfo item = findOnShelfItem(contentID, null, itemType);
		if (item != null) {
			// The incoming object replaces the existing one, but itemUpdated is not set here.
			// saveInfoToDBIfNeeded therefore only writes the item if it was already flagged.
			item.contentInfo = contentInfo;
			saveInfoToDBIfNeeded(item);
			if (canBeShownOnShelf(item)) {
				EventBus.getDefault().post(new ShelfEventAdd(item));
                if (showToast)
                   	showToast(R.string.add_to_shelf_success);
			}
            if (canAddToRecent(item)) {
				EventBus.getDefault().post(new ShelfEventRecentUpdated());
			}
			return false;
		}

		item = new ShelfItemInfo();
		item.itemHidden = !book;
		item.contentInfo = contentInfo;
		item.itemType = itemType;
		// May return a recovered hidden item instead of the new one. Later steps use the returned
		// item.
		item = addToShelfInternal(item);
		item.itemExcludeFromRecent = false;
		// Copies the chapter onto the returned item's ContentInfo. When a hidden record was
		// recovered, that object differs from contentInfo.
		if (!TextUtils.isEmpty(contentInfo.currentChapter) && !"-1".equals(contentInfo.currentChapter)) {
			item.contentInfo.currentChapter = contentInfo.currentChapter;
		}
		
		if (!outter) {
			saveAllIfNeeded();
		}
		
		if (canBeShownOnShelf(item)) {
			EventBus.getDefault().post(new ShelfEventAdd(item));
            if (showToast)
			    showToast(R.string.add_to_shelf_success);
		}
        if (canAddToRecent(item)) {
			EventBus.getDefault().post(new ShelfEventRecentUpdated());
		}
		
		// clear old same series manhua
		mergeManhuaSeries(item);
		// Returned after pruning older items of the same manhua series. The pruning may have moved
		// the new item into a folder.
		return true;
	}
	
	/**
	 * Needs a non-empty chapterID. "-1" values for the chapter or current chapter are not copied.
	 * A shown item is updated, timestamped, possibly hidden, saved, and, unless hidden, moved to the
	 * front of its container. A hidden item is updated and, with book true, put back on the shelf.
	 * Returns false only on empty arguments or when the item is in neither list.
	 */
	public synchronized boolean updateShelfItem(String contentID, String chapterID, int position, String currentChapter, 
			boolean book, boolean showToast, boolean saveImmediately, int itemType) {
		// Both ids are required here, so the non-empty checks further down only filter out "-1" in
		// practice.
		if (TextUtils.isEmpty(contentID) || TextUtils.isEmpty(chapterID)) {
			return false;
		}
		
		ShelfItemInfo item = findOnShelfItem(contentID, null, itemType);
		if (item != null) {
			if (!TextUtils.isEmpty(chapterID) && !"-1".equals(chapterID)) {
				item.contentInfo.chapterID = chapterID;
			}
			item.contentInfo.position = position;
			if (!TextUtils.isEmpty(currentChapter) && !"-1".equals(currentChapter)) {
				item.contentInfo.currentChapter = currentChapter;
			}
			item.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
			item.itemHidden = !book;
			item.itemExcludeFromRecent = false;
			item.itemUpdated = true;
			
			// Moving a hidden item out of the shown list or its folder renumbers that container
			// before anything is saved.
			if (item.itemHidden) {
				moveHiddenItemToHiddenList(item);
			}
			if (saveImmediately) {
				saveInfoToDBIfNeeded(item);
			} else {
				saveAllIfNeeded();
			}
			if (canBeShownOnShelf(item)) {
				EventBus.getDefault().post(new ShelfEventItemUpdated(item));
				// The containing folder is refreshed too, so that its view of the contents matches
				// the change.
				if (!TextUtils.isEmpty(item.itemInWhichFolder)) {
					ShelfItemInfo folder = findOnShelfItem(item.itemInWhichFolder, null, ShelfItemInfo.ITEM_TYPE_FOLDER);
					EventBus.getDefault().post(new ShelfEventItemUpdated(folder));
				}
			}
			// A shown item is moved to index 0 of its container after the save, which ranks it as
			// most recently read.
			if (!item.itemHidden) {
				recentReadingSort(item);
			}
		}  else {
			// This branch handles items that are only in the hidden list. It always returns true
			// once the item is found, whether or not it goes back on the shelf.
			item = findHiddenItem(contentID, null, itemType);
			if (item != null){
				if (!TextUtils.isEmpty(chapterID) && !"-1".equals(chapterID)) {
					item.contentInfo.chapterID = chapterID;
				}
				item.contentInfo.position = position;
				if (!TextUtils.isEmpty(currentChapter) && !"-1".equals(currentChapter)) {
					item.contentInfo.currentChapter = currentChapter;
				}
				item.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
				item.itemHidden = !book;
				item.itemUpdated = true;
				
				if (!item.itemHidden) {
					if (addToShelf(item) && showToast) {
						showToast(R.string.add_to_shelf_success);
					}
					if (canAddToRecent(item)) {
						EventBus.getDefault().post(new ShelfEventRecentUpdated());
					}
				}
				saveAllIfNeeded();
				// A plain broadcast with no extras, sent only when a hidden item was updated.
				ReaderApp.getInstance().getContext().sendBroadcast(new Intent("ACTION_SYSTEM_BOOKMARK_UPDATE"));
				return true;
			} else {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Relies on each item's itemPositionInContainer matching its index. A book inside a folder
	 * moves to index 0 of the folder, then the folder moves to index 0 of the shelf.
	 */
	private synchronized void recentReadingSort(ShelfItemInfo item) {
		if (!item.isInFolder()) {
			recentShelfSort(item);
		} else {
			rearrangeShelfItems(item.itemInWhichFolder, item.itemPositionInContainer, 0, false);
			ShelfItemInfo itemInfo = findOnShelfItem(item.itemInWhichFolder, null, ShelfItemInfo.ITEM_TYPE_FOLDER);
			if (itemInfo != null) {
				recentShelfSort(itemInfo);
			}
		}
	}
	
	private synchronized void recentShelfSort(ShelfItemInfo item) {
		rearrangeShelfItems(item.itemInWhichFolder, item.itemPositionInContainer, 0, false);
	}
	
	/**
	 * Refuses to add an item that is already on the shelf with the same content id and type, and
	 * shows a toast chosen by type. An item without a content id is refused silently.
	 */
	private synchronized boolean addToShelf(ShelfItemInfo item) {
		if (item != null && item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
			ShelfItemInfo si = findOnShelfItem(item.contentInfo.contentID, null, item.itemType);
			if (si != null) {
				if (si.itemType == ShelfItemInfo.ITEM_TYPE_VOICE_BOOK) {
					showToast(R.string.already_in_shelf_mp);
				} else if (si.itemType == ShelfItemInfo.ITEM_TYPE_SERIES_COLLECTION) {
					showToast(R.string.already_in_shelf_series);
				} else {
					showToast(R.string.already_in_shelf);
				}
				return false;
			}
		} else {
			return false;
		}
		
		item = addToShelfInternal(item);
		saveAllIfNeeded();
		if (canBeShownOnShelf(item)) {
			EventBus.getDefault().post(new ShelfEventAdd(item));
		}
		
		// clear old same series manhua
		mergeManhuaSeries(item);
		return true;
	}
	
	/**
	 * Fills an empty userId from DataCache, or "00000000" when that is empty, and stamps a missing
	 * addBookmarkTime. A hidden record with the same id and type is reused when one exists, and
	 * that reused item is returned instead of the argument.
	 */
	private synchronized ShelfItemInfo addToShelfInternal(ShelfItemInfo item) {
		GetSystemBookmarkNew.ContentInfo contentInfo = item.contentInfo;
		ShelfItemInfo recoverItem = null;
		
		String contentID = contentInfo.contentID;
		
		if (TextUtils.isEmpty(contentInfo.userId)) {
			contentInfo.userId = DataCache.getInstance().getUserID();
			if (TextUtils.isEmpty(contentInfo.userId)) {
				contentInfo.userId = "00000000";
			}
		}
		
		if (TextUtils.isEmpty(contentInfo.addBookmarkTime)) {
			contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
		}
		
		recoverItem = findHiddenItem(contentID, null, item.itemType);
		
		// The recovered record takes the new book status, book type and series data. It returns to
		// the shelf, with its folder, position and recent exclusion reset, only when the incoming
		// item is not hidden.
		if (recoverItem != null) {
			recoverItem.contentInfo.bookStatus = item.contentInfo.bookStatus;
			recoverItem.contentInfo.bookType = item.contentInfo.bookType;
			updateSeriesIdAndSeriesName(contentInfo, recoverItem, false);
			
			if (recoverItem.itemHidden != item.itemHidden) {
				recoverItem.itemHidden = item.itemHidden;
				recoverItem.itemUpdated = true;
			}
			if (!recoverItem.itemHidden) {
				getHiddenItemList().remove(recoverItem);
				
				reviveItemInfo(recoverItem);
				addToMainItemList(recoverItem, false);
			}
		}
		
		if (recoverItem == null) {
			item.itemUpdated = true;
			if (TextUtils.isEmpty(item.contentInfo.authorName)) {
                item.contentInfo.authorName = mDefaultAuthor;
			}
			
			// A new hidden item is not added to the shown list. It goes straight to the hidden
			// list, or is deleted from ShelfDB if it is not a book.
			if (item.itemHidden) {
				moveHiddenItemToHiddenList(item);
			} else {
				addToMainItemList(item, false);
			}
		} else {
			item = recoverItem;
		}
		
		if (canBeChecked(item)) {
			item.itemCheckStatus = mDefaultCheckStatusForNewRecord;
		}
		
		return item;
	}
	
	/**
	 * Removes the item from the top level or from the first folder that holds it, and renumbers
	 * that container. A book is then appended to the hidden list and that list is saved. Any other
	 * type is saved alone, which deletes it from ShelfDB.
	 */
	private synchronized void moveHiddenItemToHiddenList(ShelfItemInfo ti) {
		boolean removed = getShownItemList().remove(ti);
		if (removed) {
			markPositionUpdate(getShownItemList());
		} else {
			for (ShelfItemInfo tti : getShownItemList()) {
				removed = tti.folderContentList.remove(ti);
				if (removed) {
					markPositionUpdate(tti.folderContentList);
					break;
				}
			}
		}
		
		if (canAddToHidden(ti)) {
			getHiddenItemList().add(ti);
			saveListIfNeeded(getHiddenItemList());
		} else {
			saveInfoToDBIfNeeded(ti);
		}
	}
	
	/*
	 * 查找item是否已经在书架上了，查找标准item 的 contentid和itemtype相同
	 */
	public synchronized boolean isAlreadyOnShelf(String contentID, int itemType) {
		if (TextUtils.isEmpty(contentID)) {
			return false;
		}

		return findOnShelfItem(contentID, null, itemType) != null;
	}
	
	/*
	 * 查找item是否已经在书架上了（包括放在了隐藏分类中），查找标准item 的 contentid和itemtype相同
	 */
	public synchronized boolean isAlreadyInRecords(String contentID, int itemType) {
		if (TextUtils.isEmpty(contentID)) {
			return false;
		}

		return findAllItem(contentID, null, itemType) != null;
	}

	/**
	 * Searches the shown items and folder contents first, then the hidden list. exceptTi is
	 * skipped by identity, which lets a caller look for another record with the same id.
	 */
	public synchronized ShelfItemInfo findAllItem(String contentID, ShelfItemInfo exceptTi, int itemType) {
		if (TextUtils.isEmpty(contentID)) {
			return null;
		}
		
		ShelfItemInfo recoverItem = findOnShelfItem(contentID, exceptTi, itemType);
		if (recoverItem == null) {
			recoverItem = findHiddenItem(contentID, exceptTi, itemType);
		}
		return recoverItem;
	}
	
	private synchronized ShelfItemInfo findHiddenItem(String contentID, ShelfItemInfo exceptTi, int itemType) {
		if (TextUtils.isEmpty(contentID)) {
			return null;
		}
		
		for(ShelfItemInfo tti : mCategorisedLists.hiddenItemList) {
			if (contentID.equals(tti.contentInfo.contentID) && itemType == tti.itemType && tti != exceptTi) {
				return tti;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first match in shelf order. Each top-level item is checked before its own folder
	 * contents. Matching needs both contentID and itemType.
	 */
	public synchronized ShelfItemInfo findOnShelfItem(String contentID, ShelfItemInfo exceptTi, int itemType) {
		if (TextUtils.isEmpty(contentID)) {
			return null;
		}
		
		ShelfItemInfo ret = null;
		
		for (ShelfItemInfo ti : getShownItemList()) {
			if (contentID.equals(ti.contentInfo.contentID) && itemType == ti.itemType && ti != exceptTi) {
				ret = ti;
				break;
			}

			for (ShelfItemInfo tti : ti.folderContentList) {
				if (contentID.equals(tti.contentInfo.contentID) && itemType == tti.itemType && tti != exceptTi) {
					ret = tti;
					break;
				}
			}
			
			if (ret != null)
				break;
		}
		
		return ret;
	}
	
	/*
	 * 查找系列合集是否已经在书架上了
	 */
	public synchronized boolean isSeriesAlreadyOnShelf(String seriesId, String contentType) {
		if (TextUtils.isEmpty(seriesId)) {
			return false;
		}

		List<ShelfItemInfo> items = findOnShelfSeriesItem(seriesId, null, contentType);
		return items != null && items.size() > 0;
	}
	
	/**
	 * Collects every shown item and folder item whose seriesId and series kind match. The item
	 * type is not checked. An empty seriesId or an UNKNOWN series kind returns an empty list.
	 */
	public synchronized List<ShelfItemInfo> findOnShelfSeriesItem(String seriesId, ShelfItemInfo exceptTi, String contentType) {
		List<ShelfItemInfo> ret = new ArrayList<ShelfItemInfo>();
		if (TextUtils.isEmpty(seriesId)) {
			return ret;
		}
		
		SERIES_TYPE expected = ShelfManager.getSeriesTypeByContentType(contentType);
		if (SERIES_TYPE.UNKNOWN == expected) {
			return ret;
		}
		for (ShelfItemInfo ti : getShownItemList()) {
			if (seriesId.equals(ti.contentInfo.seriesId) 
					&& ShelfManager.getSeriesTypeByContentType(ti.contentInfo.contentType) == expected 
						&& ti != exceptTi) {
				ret.add(ti);
			}

			for (ShelfItemInfo tti : ti.folderContentList) {
				if (seriesId.equals(tti.contentInfo.seriesId) 
						&& ShelfManager.getSeriesTypeByContentType(tti.contentInfo.contentType) == expected 
						&& tti != exceptTi) {
					ret.add(tti);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Covers hidden books as well as shown ones, and returns null when neither list holds the id.
	 */
	public synchronized Bookmark findBookmark(String contentID) {
		ShelfItemInfo ti = findAllItem(contentID, null, ShelfItemInfo.ITEM_TYPE_BOOK);
		if (ti != null) {
			return ti.contentInfo.createBookmark();
		}
		return null;
	}
	
	/**
	 * Excludes the item from the recent list first, then takes it off the shelf and hides it.
	 * Returns false when no shown item or folder item matches.
	 */
	public synchronized boolean removeFromShelf(String contentID, int itemType, boolean anim) {
		removeFromRecent(contentID, itemType);
		
		ShelfItemInfo ti = removeFromShelfTemporarily(contentID, itemType, anim);
		if (ti != null) {
			hide(ti);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes the first matching shown item or folder item. It renumbers and saves that container
	 * and posts a delete event with the index it had. For a top-level item the folder id in the
	 * event is null. A folder emptied by the removal is itself removed through removeFromShelf.
	 */
	private synchronized ShelfItemInfo removeFromShelfTemporarily(String contentID, int itemType, boolean anim) {
		if (TextUtils.isEmpty(contentID)) {
			return null;
		}
		
		ShelfItemInfo ret = null;
		int index = 0;
		for(Iterator<ShelfItemInfo> iterator = mCategorisedLists.shownItemList.iterator(); iterator.hasNext();) {
			ShelfItemInfo ti = iterator.next();
			if (contentID.equals(ti.contentInfo.contentID) && itemType == ti.itemType) {
				iterator.remove();
				markPositionUpdate(mCategorisedLists.shownItemList);
				saveListIfNeeded(mCategorisedLists.shownItemList);
				// The index is counted over the top-level items scanned so far, and folder
				// contents do not add to it. For example, removing the third top-level item posts
				// index 2.
				EventBus.getDefault().post(new ShelfEventDelete(null, index, anim));
				ret = ti;
				break;
			}
			
			int folderIndex = 0;
			for (Iterator<ShelfItemInfo> iteratorTti = ti.folderContentList.iterator(); iteratorTti.hasNext(); ) {
				ShelfItemInfo tti = iteratorTti.next();
				if (contentID.equals(tti.contentInfo.contentID) && itemType == tti.itemType) {
					iteratorTti.remove();
					markPositionUpdate(ti.folderContentList);
					saveListIfNeeded(ti.folderContentList);
					EventBus.getDefault().post(new ShelfEventDelete(tti.itemInWhichFolder, folderIndex, anim));
					if (ti.folderContentList.size() > 0) {
						EventBus.getDefault().post(new ShelfEventItemUpdated(ti));
					} else {
						// The recursion changes shownItemList while this iterator is open. Both
						// loops break right after, so the iterator is not advanced again.
						removeFromShelf(ti.contentInfo.contentID, ShelfItemInfo.ITEM_TYPE_FOLDER, anim);
					}
					ret = tti;
					break;
				} else {
					++folderIndex;
				}
			}
			
			if (ret != null) {
				break;
			}
			
			++index;
		}
		
		return ret;
	}
	
	/**
	 * Books go into the hidden list and are saved there. Other types are deleted from ShelfDB by
	 * the save step.
	 */
	private synchronized void hide(ShelfItemInfo ti) {
		ti.itemHidden = true;
		ti.itemUpdated = true;
		if (canAddToHidden(ti)) {
			getHiddenItemList().add(ti);
			saveListIfNeeded(getHiddenItemList());
		} else {
			saveInfoToDBIfNeeded(ti);
		}
	}
	
	/**
	 * Moves the entry at from to index to inside the named folder, or the top level when
	 * inWhichFolder is empty or not found. It returns the final index, or from when nothing moved.
	 * For example, with 5 items, from 1 and to 9, to is clamped to 4, the item is moved to the
	 * end, positions are renumbered 0 to 4, and 4 is returned.
	 */
	public synchronized int rearrangeShelfItems(String inWhichFolder, int from, int to, boolean anim) {
		if (from == to) {
			return from;
		}
		
		List<ShelfItemInfo> list = mCategorisedLists.shownItemList;
		
		if (!TextUtils.isEmpty(inWhichFolder)) {
			for (ShelfItemInfo ti : list) {
				if (inWhichFolder.equals(ti.contentInfo.contentID)) {
					list = ti.folderContentList;
					break;
				}
			}
		}
		
		if (to > list.size() - 1) { // clamp the target index to the end of the list
			to = list.size() - 1;
		}

		// Both indexes must be in range and both entries must be editable, so open-local-book
		// entries never move and are never displaced. An empty list gives a clamped to of -1 and
		// no move.
		if (isValidIndex(from, list) && isValidIndex(to, list)) {
			ShelfItemInfo fromItem = list.remove(from);
			list.add(to, fromItem);
			markPositionUpdate(list);
			saveListIfNeeded(list);
			EventBus.getDefault().post(new ShelfEventRearrange(inWhichFolder, from, to, anim));
			if (!TextUtils.isEmpty(inWhichFolder)) {
				ShelfItemInfo folder = findOnShelfItem(inWhichFolder, null, ShelfItemInfo.ITEM_TYPE_FOLDER);
				EventBus.getDefault().post(new ShelfEventItemUpdated(folder));
			}
			return to;
		} else {
			return from;
		}
	}
	
	private synchronized boolean isValidIndex(int index, List<ShelfItemInfo> list) {
		return index >= 0 && index <= list.size() - 1 && list.get(index).isEditable(); //check if original is editable
	}
	
	/**
	 * Only a book can be moved, and only onto a top-level book or folder. A book target is
	 * replaced in place by a new folder holding it. For example, moving C onto A in [A, B, C]
	 * yields [F, B] with F holding [C, A].
	 */
	public synchronized void moveToFolder(ShelfItemInfo srcInfo, ShelfItemInfo outDstInfo, boolean anim) {
		if (srcInfo.itemType != ShelfItemInfo.ITEM_TYPE_BOOK) {
			//只允许书籍移进文件夹/替换其他书籍(建立文件夹)
			return;
		}
		if (outDstInfo.itemType != ShelfItemInfo.ITEM_TYPE_BOOK
				&& outDstInfo.itemType != ShelfItemInfo.ITEM_TYPE_FOLDER) {
			return;
		}
		if (outDstInfo.isInFolder()) {
			return;
		}
		ShelfItemInfo dstInfo = outDstInfo;
		// The new folder is inserted at the target's itemPositionInContainer. This relies on
		// positions matching list indexes.
		if (dstInfo.itemType == ShelfItemInfo.ITEM_TYPE_BOOK) {
			//替换其他书籍,创建文件夹
			ShelfItemInfo folder = new ShelfItemInfo();
			folder.contentInfo = transformBookContentInfoToFolderContentInfo(dstInfo.contentInfo);//create folder
			folder.itemType = ShelfItemInfo.ITEM_TYPE_FOLDER;
			folder.itemUpdated = true;
			folder.itemPositionInContainer = dstInfo.itemPositionInContainer;
			folder.itemDownloadState = -1;
			getShownItemList().remove(dstInfo);
			getShownItemList().add(dstInfo.itemPositionInContainer, folder);
			dstInfo.itemInWhichFolder = folder.contentInfo.contentID;
			// The original book follows the moved book, which is added at index 0 further down.
			// markPositionUpdate then settles the folder's contents as 0 and 1.
			dstInfo.itemPositionInContainer = 1;
			dstInfo.itemUpdated = true;
			folder.folderContentList.add(dstInfo); //update the original book
			dstInfo = folder;
		}
		// The source is taken out of its current container first, and that step posts its delete
		// event. If the source was the last item in another folder, that folder is removed as
		// well.
		removeFromShelfTemporarily(srcInfo.contentInfo.contentID, srcInfo.itemType, anim);
		srcInfo.itemInWhichFolder = dstInfo.contentInfo.contentID;
		srcInfo.itemPositionInContainer = 0;
		srcInfo.itemUpdated = true;
		dstInfo.folderContentList.add(0, srcInfo);
		markPositionUpdate(dstInfo.folderContentList);
		saveListIfNeeded(dstInfo.folderContentList);
		
		EventBus.getDefault().post(new ShelfEventAdd(srcInfo));
		
		// The top level is renumbered after both the folder insertion and the source removal,
		// which may have shifted indexes.
		markPositionUpdate(getShownItemList());
		saveListIfNeeded(getShownItemList());
		EventBus.getDefault().post(new ShelfEventItemUpdated(dstInfo));
	}
	
	/**
	 * Builds a new folder record: a unique default name, or the book's name if the default name is
	 * empty, an empty logo, the book's owner, the current time, and an id derived from the clock.
	 */
	private synchronized GetSystemBookmarkNew.ContentInfo transformBookContentInfoToFolderContentInfo(GetSystemBookmarkNew.ContentInfo contentInfo) {
		GetSystemBookmarkNew.ContentInfo folderContentInfo = new GetSystemBookmarkNew.ContentInfo();
		folderContentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
		folderContentInfo.contentName = findValidFolderName(mDefaultFolderName, null, 0);
		if (TextUtils.isEmpty(folderContentInfo.contentName)) {
            folderContentInfo.contentName = contentInfo.contentName;
		}
		folderContentInfo.logoUrl = "";
		folderContentInfo.userId = contentInfo.userId;
		folderContentInfo.contentID = getFolderId();
		return folderContentInfo;
	}

	/**
	 * Two folders created within the same millisecond would get the same id.
	 */
	private String getFolderId() {
		return "folder" + System.currentTimeMillis();
	}
	
	/**
	 * Appends " 1", " 2" and so on until no top-level folder has the name. For example, with
	 * folders "X" and "X 1", the first match leads to "X 1", the second match leads to "X 2",
	 * which is returned. Each suffix restarts the scan, and folder contents are not checked.
	 */
	protected String findValidFolderName(String folderName, String fullName, int suffix) {
		if (TextUtils.isEmpty(folderName)) {
			return null;
		}
		
		if (TextUtils.isEmpty(fullName)) {
			fullName = folderName;
		}
		
		for (ShelfItemInfo ti : getShownItemList()) {
			if (ti.itemType == ShelfItemInfo.ITEM_TYPE_FOLDER
					&& fullName.equals(ti.contentInfo.contentName)) {
				++suffix;
				return findValidFolderName(folderName, folderName + " " + suffix, suffix);
			}
		}
		return fullName;
	}
	
	/**
	 * Sets itemExcludeFromRecent on the first matching shown item or folder item and saves its
	 * container. The recent event is posted only when a match was found.
	 */
	public synchronized boolean removeFromRecent(String contentID, int itemType) {
		if (TextUtils.isEmpty(contentID)) {
			return false;
		}
		
		boolean found = false;
		for(ShelfItemInfo ti : mCategorisedLists.shownItemList) {
			if (contentID.equals(ti.contentInfo.contentID) && ti.itemType == itemType) {
				removeRecentInfo(ti);
				saveListIfNeeded(mCategorisedLists.shownItemList);
				found = true;
				break;
			}

			for (ShelfItemInfo tti : ti.folderContentList) {
				if (contentID.equals(tti.contentInfo.contentID) && tti.itemType == itemType) {
					removeRecentInfo(tti);
					saveListIfNeeded(ti.folderContentList);
					found = true;
					break;
				}
			}
			
			if (found)
				break;
		}
		
		if (found) {
			EventBus.getDefault().post(new ShelfEventRecentUpdated());
		}
		
		return found;
	}
	
	/**
	 * Flags the item only when the exclusion actually changes, so repeated calls add no writes.
	 */
	private synchronized void removeRecentInfo(ShelfItemInfo itemInfo) {
		if (!itemInfo.itemExcludeFromRecent) {
			itemInfo.itemExcludeFromRecent = true;
			itemInfo.itemUpdated = true;
		}
	}
	
	public synchronized DownloadInfo findDownloadInfoByContentId(String cid) {
		DownloadInfo ret = null;

		if (TextUtils.isEmpty(cid)) {
			return ret;
		}
		
		for (DownloadInfo di : mDownloadInfoList) {
			if (cid.equals(di.contentID)) {
				ret = di;
				break;
			}
		}

		return ret;
	}

	/**
	 * Saves the top level, each folder's contents and the hidden list. Only flagged items are
	 * written.
	 */
	public void saveAllIfNeeded() {
		saveListIfNeeded(getShownItemList());
		for (ShelfItemInfo ti : getShownItemList()) {
			saveListIfNeeded(ti.folderContentList);
		}
		saveListIfNeeded(getHiddenItemList());
	}
	
	/**
	 * Requires a file name ending in "umd", ignoring case, and the text content type. Empty input
	 * on either side gives false.
	 */
	public synchronized static boolean isUMD(String fileName, String contentType) {
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(contentType)) {
			return false;
		}

		return fileName.toLowerCase().endsWith("umd")
				&& ContentInfo.CONTENT_TYPE_TEXT.equals(contentType);
	}
	
	/**
	 * Queued on the main-thread handler under MSG_OPERATE_FAILED, even for success messages.
	 */
	private void showToast(int stringId) {
		mOnLoadedHandler.sendMessage(mOnLoadedHandler.obtainMessage(MSG_OPERATE_FAILED, stringId));
	}
	
	/**
	 * "-1" and "-2" map to the voice type, "-3" to series collection and "-5" to open-local-book.
	 * Everything else, including null, becomes a book.
	 */
	public static int contentTypeToItemType(String contentType) {
		if ("-1".equals(contentType) || "-2".equals(contentType)) {
			return ShelfItemInfo.ITEM_TYPE_VOICE_BOOK;
		} else if ("-3".equals(contentType)) {
			return ShelfItemInfo.ITEM_TYPE_SERIES_COLLECTION;
		} else if ("-5".equals(contentType)) {
			return ShelfItemInfo.ITEM_TYPE_OPEN_LOCAL_BOOK;
		}
		return ShelfItemInfo.ITEM_TYPE_BOOK;
	}

	// for item checking.
	public static synchronized boolean canBeChecked(ShelfItemInfo ti) {
		// Folders and open-local-book entries cannot be checked.
		if (ti == null) {
			return false;
		}
		return ti.itemType != ShelfItemInfo.ITEM_TYPE_FOLDER && ti.isEditable();
	}
	
	/**
	 * The literal string "null", in any case, is treated as no series id on both sides. Only
	 * non-empty, differing server values overwrite local ones. Every caller in this class passes
	 * save as false, so changes are only flagged.
	 */
	private synchronized void updateSeriesIdAndSeriesName(GetSystemBookmarkNew.ContentInfo cni, ShelfItemInfo ti, boolean save) {
		if (cni == null || ti == null || ti.contentInfo == null) {
			return;
		}
		
		if ("null".equalsIgnoreCase(cni.seriesId)) {
			cni.seriesId = null;
		}
		if (!TextUtils.isEmpty(cni.seriesId) && !cni.seriesId.equals(ti.contentInfo.seriesId)) {
			ti.contentInfo.seriesId = cni.seriesId;
			ti.itemUpdated = true;
		}
		if ("null".equalsIgnoreCase(ti.contentInfo.seriesId)) {
			ti.contentInfo.seriesId = null;
			ti.itemUpdated = true;
		}
		if (!TextUtils.isEmpty(cni.seriesName) && !cni.seriesName.equals(ti.contentInfo.seriesName)) {
			ti.contentInfo.seriesName = cni.seriesName;
			ti.itemUpdated = true;
		}
		if (save && ti.itemUpdated) {
			saveInfoToDBIfNeeded(ti);
		}
	}
	
	// keeps only the newest manhua item of each series on the shelf.
	private synchronized void mergeManhuaSeries(ShelfItemInfo newItem) {
		// The early return counts top-level entries only. A shelf with a single folder is not
		// pruned, whatever the folder holds.
		List<ShelfItemInfo> shownList = getShownItemList();
		if (shownList.size() <= 1) {
			return;
		}
		
		// One group is made per seriesId, collected from top-level items and from items inside
		// folders.
		List<List<ShelfItemInfo>> seriesLists = new ArrayList<List<ShelfItemInfo>>();
		for (ShelfItemInfo ti : shownList) {
			categoriesManhuaSeriesLists(ti, seriesLists);
			if (ti.itemType == ShelfItemInfo.ITEM_TYPE_FOLDER && ti.folderContentList != null) {
				for (ShelfItemInfo tti : ti.folderContentList) {
					categoriesManhuaSeriesLists(tti, seriesLists);
				}
			}
		}
		
		// beginTransaction does nothing. endTransaction saves everything that the removals
		// flagged.
		beginTransaction();
		for (List<ShelfItemInfo> seriesList : seriesLists) {
			removeOldItemsInOneManhuaSeries(seriesList, newItem);
		}
		endTransaction();
	}
	
	/**
	 * Only books that are manhua and have a series id are grouped. The group key is the series id
	 * of the group's first member.
	 */
	private synchronized void categoriesManhuaSeriesLists(ShelfItemInfo ti, List<List<ShelfItemInfo>> seriesLists) {
		if (!ti.isManhua() || !ti.isInSeries()) {
			return;
		}
		
		boolean added = false;
		for (List<ShelfItemInfo> seriesList : seriesLists) {
			if (seriesList.size() != 0 && ti.contentInfo.seriesId.equals(seriesList.get(0).contentInfo.seriesId)) {
				seriesList.add(ti);
				added = true;
				break;
			}
		}
		if (!added) {
			List<ShelfItemInfo> seriesList = new ArrayList<ShelfItemInfo>();
			seriesList.add(ti);
			seriesLists.add(seriesList);
		}
	}
	
	/**
	 * Groups of one item are left alone. Other groups are ordered newest first. Without newItem,
	 * the newest item stays and the rest are removed from the shelf. With newItem, it is taken out
	 * of the group and every other member is removed. If the newest remaining member sat in a
	 * folder, newItem is first moved into that folder.
	 */
	private synchronized void removeOldItemsInOneManhuaSeries(List<ShelfItemInfo> seriesList, ShelfItemInfo newItem) {
		if (seriesList.size() > 1) {
			sortByTime(seriesList);
			if (newItem != null) {
				seriesList.remove(newItem);
				ShelfItemInfo latest = seriesList.get(0);
				if (latest.isInFolder()) {
					moveToFolder(newItem, findOnShelfItem(latest.itemInWhichFolder, null, ShelfItemInfo.ITEM_TYPE_FOLDER), false);
				}
				for (ShelfItemInfo ti : seriesList) {
					removeFromShelf(ti.contentInfo.contentID, ShelfItemInfo.ITEM_TYPE_BOOK, false);
				}
			} else {
				seriesList.remove(0);
				for (ShelfItemInfo ti : seriesList) {
					removeFromShelf(ti.contentInfo.contentID, ShelfItemInfo.ITEM_TYPE_BOOK, false);
				}
			}
		}
	}
	
	public synchronized void beginTransaction() {
	}
	
	public synchronized void endTransaction() {
		saveAllIfNeeded();
	}
	
	/**
	 * Clears any ArrayList tag and resets each download entry whose state is not 3 to -1. Every
	 * shelf item and folder item gets a ratio of 0, and those whose state is not 3 are set to -1
	 * and refreshed.
	 */
	public synchronized void onDownloadStopped() {
		for (DownloadInfo di : mDownloadInfoList) {
			if (di.state != 3) {
				di.state = -1;
			}
			if (di.tag instanceof ArrayList) {
				((ArrayList) di.tag).clear();
			}
		}
		
		for (ShelfItemInfo ti : getShownItemList()) {
			ti.downloadRatio = 0;
			if (ti.itemDownloadState != 3) {
				ti.itemDownloadState = -1;
				EventBus.getDefault().post(new ShelfEventItemUpdated(ti));
			}
			
			for (ShelfItemInfo tti : ti.folderContentList) {
				tti.downloadRatio = 0;
				if (tti.itemDownloadState != 3) {
					tti.itemDownloadState = -1;
					EventBus.getDefault().post(new ShelfEventItemUpdated(tti));
				}
			}
		}
	}
	
	/**
	 * Does nothing for a null argument or a book already on the shelf. Otherwise it broadcasts a
	 * request to add the content, carrying a bookmark built from it. For manhua whose series is
	 * already on the shelf, KEY_HIDE is set to true.
	 */
	public static synchronized void noticeDownloadStarted(ContentInfo cb, boolean listenBook) {
		if (cb == null || getInstance().isAlreadyOnShelf(cb.contentID, ShelfItemInfo.ITEM_TYPE_BOOK)) {
			return;
		}
		
		Intent intent = new Intent(ACTION_REQUEST_ADD_ON_SHELF);
		Bookmark bookmark = contentInfoToBookmark(cb);
		if (listenBook) {
			bookmark.contentID = bookmark.contentType;
			bookmark.contentType = ContentInfo.CONTENT_TYPE_VOICE;
		}
		intent.putExtra(KEY_BOOKMARK, bookmark);
		if (cb != null) {
			if (getSeriesTypeByContentType(cb.contentType) == SERIES_TYPE.MANHUA) {
				if (getInstance().isSeriesAlreadyOnShelf(cb.serialID, cb.contentType)) {
					intent.putExtra(KEY_HIDE, true);
				}
			}
		}
		ReaderApp.getInstance().getContext().sendBroadcast(intent);
	}
	
	/**
	 * The chapter is set to "-1", the position to 0, and the second string argument is empty.
	 */
	public static Bookmark contentInfoToBookmark(ContentInfo cb) {
		return BookmarkDBHanlder.newLocalSystemBookmark(cb.contentID, "-1", "", 0, cb.contentType, cb.contentName, cb.authorName, cb.logoUrl, cb.serialID, cb.serialName);
	}

	public enum CHECK_STATUS {
		NONE,
		CHECKED,
		UNCHECKED
	}
    
	/**
	 * The constructor only accepts a ShelfItemInfo and stores a clone of it, so later changes to
	 * the item never reach the queued task.
	 */
	public static class TaskInfo {
		final static int TYPE_DELETE_DOWNLOAD_TASKS = 2;
		final static int TYPE_DELETE_BOOK_FILES = 3;
		final static int TYPE_DELETE_EPUB_RECORD = 4;
		final static int TYPE_UPDATE_DB_GUEST_ID = 5;
		final static int TYPE_UPDATE_SERIELIZE_BOOK_STATE = 6;

		public int type;
		Object info;
		
		public TaskInfo(int type, ShelfItemInfo ti) {
			this.type = type;
			info = ti.clone();
		}

		public String toString() {
			return "";
		}
	}
	
	public enum SERIES_TYPE {
		UNKNOWN,
		MANHUA,
		ZAZHI
	}
	
    /**
     * Top-level shown items keep their folder contents in folderContentList. Hidden items are kept
     * flat, without nesting.
     */
    public static class CategorisedLists {
    	List<ShelfItemInfo> shownItemList = new ArrayList<ShelfItemInfo>();
    	List<ShelfItemInfo> hiddenItemList = new ArrayList<ShelfItemInfo>();
	}

    public static class ShelfEventInitialized {
		@Override
		public String toString() {
			return "ShelfEventInitialized";
		}
    }
    
	/**
	 * pos is copied when the event is built, so renumbering that happens afterwards does not
	 * change it.
	 */
	public static class ShelfEventAdd {
		public int pos;
		public ShelfItemInfo info;

		public ShelfEventAdd(ShelfItemInfo ti) {
			info = ti;
			pos = ti.itemPositionInContainer;
		}

		@Override
		public String toString() {
			return "ShelfEventAdd at:" + pos + " : " + info.toString();
		}
	}
	
	/**
	 * fromWhichFolder is null for a top-level removal. index is the position the item had in its
	 * container before removal.
	 */
	public static class ShelfEventDelete {
		public int index;
		public String fromWhichFolder;
		public boolean anim;

		public ShelfEventDelete(String fromWhichFolder, int index, boolean anim) {
			this.fromWhichFolder = fromWhichFolder;
			this.index = index;
			this.anim = anim;
		}

		@Override
		public String toString() {
			return "ShelfEventDelete:" + index + " from:" + fromWhichFolder;
		}
	}
	
	/**
	 * folderId is empty or null when the move happened at the top level.
	 */
	public static class ShelfEventRearrange {
		public String folderId;
		public int from;
		public int to;
		public boolean anim;

		public ShelfEventRearrange(String folderId, int from, int to, boolean anim) {
			this.from = from;
			this.to = to;
			this.folderId = folderId;
			this.anim = anim;
		}
		
		@Override
		public String toString() {
			return "ShelfEventRearrange from:" + from + " to:" + to + " folder:" + folderId;
		}
	}
	
	/**
	 * pos and inWhichFolder are copied at construction, while toString reads the item's current
	 * fields. The two can differ after a later move.
	 */
	public static class ShelfEventItemUpdated {
		public int pos;
		public String inWhichFolder;
		public ShelfItemInfo sii;
		
		public ShelfEventItemUpdated(ShelfItemInfo sii) {
			this.sii = sii;
			pos = sii.itemPositionInContainer;
			inWhichFolder = sii.itemInWhichFolder;
		}
		
		@Override
		public String toString() {
			return "ShelfEventItemUpdated index:" + sii.itemPositionInContainer + " fdr:" + sii.itemInWhichFolder;
		}
	}
	
	public static class ShelfEventRecentUpdated {

		@Override
		public String toString() {
			return "ShelfEventRecentUpdated";
		}
	}
	
    /**
     * One shelf entry, which can be a book, a voice book, a folder, a series collection or an
     * open-local-book entry. It carries the persisted ContentInfo, the item's place in its
     * container, and UI state such as the download and check fields.
     */
    public static class ShelfItemInfo {
    	/**
    	 * 具体的书籍，包括网上的各种书籍，本地TXT,EPAPER,ZIP等
    	 */
    	final public static int ITEM_TYPE_BOOK = 0;
    	/**
    	 * 畅听书籍，伴音等
    	 */
    	final public static int ITEM_TYPE_VOICE_BOOK = 1;
    	/**
    	 * 文件夹，不能执行（打开/下载）等操作
    	 */
    	final public static int ITEM_TYPE_FOLDER = 2;
    	
    	final public static int ITEM_TYPE_SERIES_COLLECTION = 3;
    	
    	/**
    	 * 伪类型，不参与总排序，不能执行操作
    	 */
    	final public static int ITEM_TYPE_OPEN_LOCAL_BOOK = 4;

    	/**
    	 * Can be replaced outright, for example by merge or addToRecords, so other code should not
    	 * hold on to this reference.
    	 */
    	public GetSystemBookmarkNew.ContentInfo contentInfo = new GetSystemBookmarkNew.ContentInfo();
    	/**
    	 * The position of this item in its container, -1 if not positioned yet.
    	 */
    	public int itemPositionInContainer = -1;
    	/**
    	 * The folderID
    	 */
    	public String itemInWhichFolder;
    	/**
    	 * One of the ITEM_TYPE_* values.
    	 */
    	public int itemType;
    	/**
    	 * Whether this item needs to be saved to db
    	 */
    	public boolean itemUpdated;
    	
    	/**
    	 * Set by removeFromRecent and cleared when the item is revived or re-added. canAddToRecent
    	 * reads it.
    	 */
    	public boolean itemExcludeFromRecent;
    	
    	/**
    	 * Decides whether the item belongs to the hidden list or the shown list.
    	 */
    	public boolean itemHidden;
    	
        /**
         * -1 is the value used for no active download, and onDownloadStopped treats 3 as a state
         * it leaves unchanged.
         */
        public int itemDownloadState = -1;
        public float downloadRatio;
        
        /**
         * Only filled for top-level entries. categoriesList and moveToFolder place items here, one
         * level deep.
         */
        public List<ShelfItemInfo> folderContentList = new ArrayList<ShelfItemInfo>();
        
        public CHECK_STATUS itemCheckStatus = CHECK_STATUS.NONE;
        
        /**
         * folderContentList and downloadRatio are not copied, so a clone starts with an empty
         * folder list and a ratio of 0.
         */
        @Override
        public ShelfItemInfo clone() {
            ShelfItemInfo newObj = new ShelfItemInfo();
            
            newObj.assignWith(this);
            
            return newObj;
        }
        
        public void assignWith(ShelfItemInfo si) {
        	this.contentInfo.assignWith(si.contentInfo);
            this.itemPositionInContainer = si.itemPositionInContainer;
            this.itemInWhichFolder = si.itemInWhichFolder;
            this.itemType = si.itemType;
            this.itemUpdated = si.itemUpdated;
            this.itemExcludeFromRecent = si.itemExcludeFromRecent;
            this.itemHidden = si.itemHidden;
            this.itemDownloadState = si.itemDownloadState;
            this.itemCheckStatus = si.itemCheckStatus;
		}

		public String toString() {
        	String str = "";
            if (!TextUtils.isEmpty(itemInWhichFolder)) {
                str += " * ";
            } else if (itemType == ShelfItemInfo.ITEM_TYPE_FOLDER) {
                str += " # ";
            }
            
            return str + "name:" + contentInfo.contentName + " ps:" + itemPositionInContainer  
                    + " cd:"  + contentInfo.contentID + ":" + contentInfo.position + " pd:" + contentInfo.chapterID 
                    + " cc:" + contentInfo.currentChapter + " at:" + contentInfo.addBookmarkTime + " fd:" + itemInWhichFolder 
                    + " it:" + itemType + " efr:" + itemExcludeFromRecent + " tp:" + contentInfo.contentType 
                    + " ut:" + contentInfo.updateTime + " hd:" + itemHidden + " mk:" + contentInfo.bookmarkID
                    + " ud:" + itemUpdated + " si:" + contentInfo.seriesId + " sn:" + contentInfo.seriesName;
        }
        
        /**
         * Any non-empty itemInWhichFolder counts, whether or not a folder with that id is on the
         * shelf.
         */
        public boolean isInFolder() {
        	return !TextUtils.isEmpty(itemInWhichFolder);
        }

        /**
         * Counts the items in this folder whose CHECK_STATUS is CHECKED.
         */
		public int getCheckedNumInFolder() {
			if (this.itemType != ShelfItemInfo.ITEM_TYPE_FOLDER) {
				return 0;
			}
			
			int checkedCount = 0;
			for (ShelfItemInfo ttti : this.folderContentList) {
				if (ttti.itemCheckStatus == CHECK_STATUS.CHECKED) {
					++checkedCount;
				}
			}
			
			return checkedCount;
		}

		public boolean isEditable() {
			return this.itemType != ITEM_TYPE_OPEN_LOCAL_BOOK;
		}
		
		/**
		 * True only for books, so series data on any other type is ignored by the manhua grouping.
		 */
		public boolean isInSeries() {
	    	return this.isBook() && !TextUtils.isEmpty(this.contentInfo.seriesId);
		}
		
		public boolean isManhua() {
	    	return this.isBook() 
	    			&& ShelfManager.getSeriesTypeByContentType(this.contentInfo.contentType) == SERIES_TYPE.MANHUA;
		}
		
		public boolean isBook() {
	    	return this.itemType == ITEM_TYPE_BOOK;
		}
    }
    
	/**
	 * Used as the message what for every showToast request, and it is the only value the handler
	 * acts on.
	 */
	private final static int MSG_OPERATE_FAILED = 4;
    
    /**
     * The body is empty, so no code in this class adds entries to mServerItemList and its server
     * merge has nothing to apply. Because the method is protected, a subclass can override it.
     */
    protected void getShelfItemsFromServer() {
    }
}
