/*
 * A contact-list holder for the search row. It inflates the search item layout, keeps a reference
 * to the search container, and leaves the row unchanged in refresh for every position and item.
 */
package com.norsavik.android.sfreader.nim.session.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;

public class SearchHolder extends AbsContactViewHolder<SearchItem> {
	private View searchView;
	@Override
	public View inflate(LayoutInflater layoutInflater) {
		View rootView = layoutInflater.inflate(R.layout.nim_contact_search_item, null);
		searchView = rootView.findViewById(R.id.contact_search_layout);
		return rootView;
	}
	@Override
	public void refresh(ContactDataAdapter contactAdapter, int position, SearchItem item) {
	}
}
