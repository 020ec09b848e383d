/*
 * Plain holder for one catalog entry: its fields are public, most members are plain getters and
 * setters, and needBuy holds the one rule.
 */
package com.quavivex.bookformats;

/**
 * 目录项：一个章节。type 0 免费，1 收费未购买，2 已购买
 */
public class TOCItem {
	public String id;
	public String navLabel;
	public String contentSrc;
	public int type;
	/**
	 * Kept as text, not as a number.
	 */
	public String playOrder;
	public String volumeId;
	public String volumeLabel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNavLabel() {
		return navLabel;
	}

	public void setNavLabel(String navLabel) {
		this.navLabel = navLabel;
	}

	public void setContentSrc(String contentSrc) {
		this.contentSrc = contentSrc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeLabel() {
		return volumeLabel;
	}

	public void setVolumeLabel(String volumeLabel) {
		this.volumeLabel = volumeLabel;
	}

	/** 收费且尚未购买 */
	public boolean needBuy() {
		// Only type 1 needs buying; free (0), bought (2) and any other value all return false.
		return type == 1;
	}
}
