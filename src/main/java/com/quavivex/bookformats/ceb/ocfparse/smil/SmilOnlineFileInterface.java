/*
 * Maps an online resource's URL, content id and file name to a local path.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * 在线 SMIL 资源的本地缓存路径
 */
public interface SmilOnlineFileInterface {
	String getOnlineFilePath(String url, String contentID, String fileName);
}
