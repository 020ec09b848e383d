/*
 * A contact-list item with item type 4 and a null group, rendered by SearchHolder.
 */
package com.norsavik.android.sfreader.nim.session.viewholder;

import com.netease.nim.uikit.contact.core.item.AbsContactItem;

public class SearchItem extends AbsContactItem {
	@Override
	public int getItemType() {
		return 4;
	}

	@Override
	public String belongsGroup() {
		return null;
	}
}
