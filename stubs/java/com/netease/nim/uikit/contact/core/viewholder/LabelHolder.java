package com.netease.nim.uikit.contact.core.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.contact.core.item.LabelItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** A group title row. */
public class LabelHolder extends AbsContactViewHolder<LabelItem> {
    private TextView label;

    @Override
    public View inflate(LayoutInflater inflater) {
        label = new TextView(inflater.getContext());
        label.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        label.setTextColor(Color.DKGRAY);
        label.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(3), 0, ScreenUtil.dip2px(3));
        return label;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        label.setText(item.getText());
    }
}
