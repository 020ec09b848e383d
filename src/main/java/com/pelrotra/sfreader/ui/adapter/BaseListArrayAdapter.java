package com.pelrotra.sfreader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose rows are inflated from one layout and bound through a ViewHolder kept in
 * the row's tag.
 */
public abstract class BaseListArrayAdapter<T> extends ArrayAdapter<T> {
	protected final Context mContext;
	private final int mResource;

	public BaseListArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
	}

	protected abstract ViewHolder view2Holder(View convertView);

	protected abstract void bindView(ViewHolder holder, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
			holder = view2Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setCurrentPosition(position);
		bindView(holder, getItem(position));
		return convertView;
	}
}
