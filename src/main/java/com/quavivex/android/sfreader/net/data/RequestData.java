/*
 * Mutable holder for one request: DataProcess sets the method, the RequestMessage payload, the
 * action and the flags, then passes it to DataConnectInterface.connection.
 */
package com.quavivex.android.sfreader.net.data;

/**
 * 请求数据对象
 * 
 */
public class RequestData {
	public String requestMethod;// "GET" or "POST";
	public String sendData;
	public String action;
	public String actionName;
	public String searchWord;
	public int contentType;

	/** 请求是否进行订购 */
	public boolean isOrder = false;
	public String pathRecord;
	public String path;
	/** 是否进行gzip压缩 */
	public boolean useGzip;

	/** 进行上传文件请求 */
	public boolean isUpLoadFile = false;
	/** 上传的二进制数据是否为文件数据 */
	public boolean isUploadData;
	/** 上传的数据 */
	public byte[] uploadData;
}
