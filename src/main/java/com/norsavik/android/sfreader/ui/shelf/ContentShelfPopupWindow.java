/*
 * Shows a two-row drop-down menu under an anchor view and reports the chosen row to the caller's
 * Handler as message 100 for the first row or 101 for the second. While the menu is open, the host
 * activity's window is dimmed to half alpha; the dismiss listener restores full alpha and clears
 * the static activity reference. Any row click dismisses the menu, so the dim is always undone
 * through that same listener.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.reader.R;

public class ContentShelfPopupWindow {

    /**
     * Static field set on each show and read by the alpha helper. It refers to the activity of the
     * popup currently shown and is cleared when the popup is dismissed.
     */
    static Activity mContext;

    public static void show(View anchor, Activity context, final Handler handler) {
        mContext = context;
        // Fixed size of 120 by 94 dp, sized for the adapter's two rows.
        final PopupWindow win = new PopupWindow(BitmapUtils.dp2px(120), BitmapUtils.dp2px(94));
        View contentView = View.inflate(context, R.layout.popup_window_option, null);
        ListView lv = (ListView) contentView.findViewById(R.id.popup_window_option_lv);
        lv.setAdapter(new ListViewAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row index maps to the message code: 0 sends 100, 1 sends 101.
                if (0 == position) {
                    handler.sendEmptyMessage(100);
                } else if (1 == position) {

                    handler.sendEmptyMessage(101);
                }

                // Dismissing runs the dismiss listener, which undoes the dim.
                win.dismiss();
            }
        });

        win.setContentView(contentView);
        win.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_text_menu));
        // Focusable plus outside-touchable lets a tap outside the menu or the back key close it.
        win.setOutsideTouchable(true);
        win.setFocusable(true);
        // Offsets the menu 45dp to the left and 10dp below the anchor's bottom-left corner.
        win.showAsDropDown(anchor, -BitmapUtils.dp2px(45), BitmapUtils.dp2px(10));
        modifyWindowBackgroundAlpha(0.5f);

        // Registered after the dim is applied, so every dismiss path returns alpha to 1.
        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                modifyWindowBackgroundAlpha(1f);
                mContext = null;
            }
        });
    }

    /**
     * Sets the alpha of the whole window through its layout attributes: 0.5 dims and 1 restores.
     * It reads mContext, so it must run between show and the end of the dismiss listener.
     */
    protected static void modifyWindowBackgroundAlpha(float number) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = number;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Always reports two rows; getItem returns null, so each row is built from its position alone.
     */
    protected static class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is passed in; otherwise the row's title and icon
            // are overwritten.
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), R.layout.item_popup_option, null);
            }
            final TextView title_tv = (TextView) convertView.findViewById(R.id.popup_item_option_title);
            ImageView icon_iv = (ImageView) convertView.findViewById(R.id.popup_item_option_icon);
            if (0 == position) {
                title_tv.setText(R.string.select_book_main);
                icon_iv.setImageResource(R.drawable.hm61);
            } else if (1 == position) {
                title_tv.setText(R.string.select_book_sub);
                icon_iv.setImageResource(R.drawable.hm62);
            }
            return convertView;
        }
    }
}
