/*
 * Holds ContentInfo, one shelf entry stored as a flat set of public fields. Its helpers fill
 * default values, compare entries on a few key fields, copy or clone every field, and build a
 * Bookmark from an entry. The outer abstract class adds nothing to BasicInfo beyond this nested
 * type.
 */
package com.pelrotra.sfreader.http;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.Bookmark;
import com.pelrotra.sfreader.http.common.BasicInfo;
import com.pelrotra.sfreader.utils.Utils;

/**
 * 同步书架响应
 */
public abstract class GetSystemBookmarkNew extends BasicInfo {

	/**
	 * ContentInfo表示书架上的一条内容
	 */
	public static class ContentInfo {

		/**
		 * 添加书签时间
		 */
		public String addBookmarkTime = null;

		/**
		 * 作者名
		 */
		public String authorName;

		/**
		 * 书签ID
		 * -1表示无书签
		 */
		public String bookmarkID = "-1";

		/**
		 * 章节id列表ID
		 * -1表示无章节
		 */
		public String chapterID = "-1";

		/**
		 * 内容的id
		 */
		public String contentID;

		/**
		 * 内容的名称
		 */
		public String contentName;

		/**
		 * 内容的类型
		 */
		public String contentType;

		/**
		 * 图片地址
		 */
		public String logoUrl;

		/**
		 * 现在被用来表示书签在书架中的位置
		 */
		public int position;

		/**
		 * 章节名称
		 */
		public String chapterName;

		/**
		 * Empty or null chapter and bookmark IDs become the "-1" no-value marker. A missing add
		 * time is set to the current formatted time.
		 */
		public void validateFields() {
			if (TextUtils.isEmpty(chapterID)) {
				chapterID = "-1";
			}
			if (TextUtils.isEmpty(bookmarkID)) {
				bookmarkID = "-1";
			}
			if (TextUtils.isEmpty(addBookmarkTime)) {
				addBookmarkTime = Utils.getNowFormattedDateString();
			}
		}

		/**
		 * 用户账号
		 */
		public String userId;

		/**
		 * 当前章节，代表系列的最新章节书籍是否有更新
		 */
		public String currentChapter = "-1";

		/**
		 * 最新更新时间，代表系列的最新章节书籍是否有更新
		 */
		public String updateTime;

		/**
		 * 系列Id
		 */
		public String seriesId;
		/**
		 * 系列名称
		 */
		public String seriesName;

		/**
		 * 书籍类型
		 */
		public int bookType;
		/**
		 * 更新状态
		 */
		public int bookStatus;
		/**
		 * 最后一次时间标记
		 */
		public long lastTime;

		/**
		 * super.equals is the identity check. Otherwise only contentID, bookmarkID, chapterID,
		 * contentType, userId and position count, so two entries that differ only in name or logo
		 * are equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (super.equals(o)) {
				return true;
			}
			if (!(o instanceof ContentInfo)) {
				return false;
			}
			ContentInfo oc = (ContentInfo) o;
			// 只比较以下字段
			return TextUtils.equals(contentID, oc.contentID)
					&& TextUtils.equals(bookmarkID, oc.bookmarkID)
					&& TextUtils.equals(chapterID, oc.chapterID)
					&& TextUtils.equals(contentType, oc.contentType)
					&& TextUtils.equals(userId, oc.userId)
					&& position == oc.position;
		}

		/**
		 * @param that
		 *            another ContentInfo from which fields are copied to self
		 */
		public void assignWith(ContentInfo that) {
			// Copies every one of the 18 fields, Strings by reference. A null argument throws
			// NullPointerException.
			contentID = that.contentID;
			bookmarkID = that.bookmarkID;
			chapterID = that.chapterID;
			contentType = that.contentType;
			userId = that.userId;
			position = that.position;
			addBookmarkTime = that.addBookmarkTime;
			contentName = that.contentName;
			logoUrl = that.logoUrl;
			chapterName = that.chapterName;
			authorName = that.authorName;
			currentChapter = that.currentChapter;
			updateTime = that.updateTime;
			seriesId = that.seriesId;
			seriesName = that.seriesName;
			bookType = that.bookType;
			bookStatus = that.bookStatus;
			lastTime = that.lastTime;
		}

		/**
		 * 克隆一个新的ContentInfo
		 */
		public ContentInfo clone() {
			// Builds the copy through assignWith rather than Object.clone, so the result is a new
			// ContentInfo with every field set.
			ContentInfo newContentInfo = new ContentInfo();
			newContentInfo.assignWith(this);
			return newContentInfo;
		}

		/**
		 * 用此ContentInfo的信息构造Bookmark
		 */
		public Bookmark createBookmark() {
			// userId, currentChapter, updateTime, bookType, bookStatus and lastTime are not
			// carried over. Type, operation type and status get fixed values, bookmarkName is
			// null, and showTime is the moment of the call.
			Bookmark bookmark = new Bookmark();
			bookmark.addBookmarkTime = this.addBookmarkTime;
			bookmark.author = this.authorName;
			bookmark.bookmarkID = this.bookmarkID;
			bookmark.bookmarkName = null;
			bookmark.bookmarkType = 2;
			bookmark.chapterID = this.chapterID;
			bookmark.chapterName = this.chapterName;
			bookmark.contentID = this.contentID;
			bookmark.contentName = this.contentName;
			bookmark.contentType = this.contentType;
			bookmark.logoUrl = this.logoUrl;
			bookmark.operationType = "2";
			bookmark.position = this.position;
			bookmark.showTime = Utils.getNowFormattedDateString();
			bookmark.status = 1;
			bookmark.seriesId = this.seriesId;
			bookmark.seriesName = this.seriesName;
			return bookmark;
		}

	}

}
