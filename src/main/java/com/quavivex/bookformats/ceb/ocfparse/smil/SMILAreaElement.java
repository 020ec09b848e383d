/*
 * A clickable SMIL area: its id, its target href and its region id.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * 热区域：点击后打开 href
 */
public class SMILAreaElement {
	public String id;
	public String href;
	public String regionId;

	public SMILAreaElement(String id, String href, String regionId) {
		this.id = id;
		this.href = href;
		this.regionId = regionId;
	}
}
