/*
 * Download record that can be passed between Android components as a Parcelable. writeToParcel
 * writes nine fields, and CREATOR reads them back in the same order, rebuilding the object through
 * the nine-argument constructor. Every other field does not survive a Parcel round trip: sizes
 * come back 0, filePathLocation comes back null, isOrder comes back "", and url, ticketURL,
 * timestamp, chapterTitle and tag come back unset.
 */
package com.quavivex.android.sfreader.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class DownloadInfo implements Parcelable {

	public long id;
	public int state;
	public String logoUrl;
	// 当前已下载大小
	public long current_size;
	// 文件总大小
	public long size;
	public String contentName;
	public String contentID;
	public String url, mimeType;
	public String filePathLocation;
	// 作者姓名
	public String authorName;
	public int position;
	public String contentType;

	public String isOrder = "";
	public String ticketURL;
	public long timestamp;
	public String chapterTitle;
	public Object tag;

	/**
	 * Leaves every field at its default except isOrder, which is "".
	 */
	public DownloadInfo() {
	};

	public DownloadInfo(long id, int state, String logoUrl, long current_size,
			long size, String contentName, String contentID,
			String filePathLocation, String authorName) {

		this.id = id;
		this.state = state;
		this.logoUrl = logoUrl;
		this.current_size = current_size;
		this.size = size;
		this.contentName = contentName;
		this.contentID = contentID;
		this.filePathLocation = filePathLocation;
		this.authorName = authorName;
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {

		@Override
		public DownloadInfo createFromParcel(Parcel source) {

			// 读取顺序与 writeToParcel 的写入顺序一致
			String contentID = source.readString();
			String mimeType = source.readString();
			String contentType = source.readString();
			int state = source.readInt();
			// The id is a long and is read with readLong, matching writeLong; reading it as an int
			// would shift every value after it.
			long id = source.readLong();
			int position = source.readInt();
			String contentName = source.readString();
			String logoUrl = source.readString();
			String authorName = source.readString();
			
			// current_size and size are passed as 0 and filePathLocation as null, because those
			// values are never written to the parcel.
			DownloadInfo info = new DownloadInfo(id, state, logoUrl, 0, 0,
					contentName, contentID, null, authorName);
			info.mimeType = mimeType;
			info.contentType = contentType;
			info.position = position;
			return info;
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};



	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write sequence is the wire format. Any field added here must be read at the same
		// position in createFromParcel, or all later values will be misread.
		dest.writeString(contentID);
		dest.writeString(mimeType);
		dest.writeString(contentType);
		dest.writeInt(state);
		dest.writeLong(id);
		dest.writeInt(position);
		dest.writeString(contentName);
		dest.writeString(logoUrl);
		dest.writeString(authorName);
	}

}
