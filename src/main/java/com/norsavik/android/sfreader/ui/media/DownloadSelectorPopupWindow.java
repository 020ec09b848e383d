/*
 * Shows a full-width pop-up grid of chapter ranges and reports the one the user taps. setRange
 * rebuilds the shared range list and resets the selection to the first entry. The inner adapter
 * reads that list and the selected index on each redraw. The grid's click handler updates the
 * index, passes the chosen range's bounds and label to the registered listener, and closes the
 * pop-up. The constructor must run before setRange, since it builds the adapter that setRange
 * refreshes.
 */
package com.norsavik.android.sfreader.ui.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadSelectorPopupWindow extends PopupWindow {

    private Context context;
    private View parentView;
    private RangeAdapter rangeAdapter;
    private GridView gridView;
    private OnRangeSelectedListener onRangeSelectedListener;
    /**
     * Position in rangeList that is drawn highlighted. setRange resets it to 0, so the first entry
     * starts selected, and the click handler compares against it to ignore taps on the current
     * entry.
     */
    private int selectIndex = 0;

    private List<Range> rangeList;
    public DownloadSelectorPopupWindow(Context context) {
        super(context);
        this.context = context;
        // The context must be an Activity, because its inflater is reached through a cast; any
        // other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        parentView = inflater.inflate(R.layout.popup_download_range_selector, null);
        rangeList = new ArrayList<>();
        setContentView(parentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.half_transparent)));
        // 设置点击外部可消失
        setOutsideTouchable(true);
        // 设置获取焦点
        setFocusable(true);
        initView();
    }

    /**
     * Rebuilds the list for maxCount items: first a whole-range entry (0 to maxCount) when isCache
     * is true, then 50-item slices only when maxCount exceeds 50. For maxCount 120 the slices are
     * 0-50, 50-100 and 100-120. For maxCount 40 with isCache false the list stays empty, and the
     * grid shows nothing.
     */
    public void setRange(int maxCount, boolean isCache) {
        rangeList.clear();
        selectIndex = 0;
        if(isCache) {
            Range range = new Range(0, maxCount, "全部");
            rangeList.add(range);
        }
        // split into pages of 50 chapters
        if(maxCount > 50) {
            int start = 0;
            int end;
            while (start < maxCount) {
                end = start + 50;
                // Clamps the last slice so end never passes maxCount, which also ends the loop
                // once start reaches maxCount.
                if(end > maxCount){
                    end = maxCount;
                }
                Range range = new Range(start, end);
                rangeList.add(range);
                start = end;
            }
        }
        rangeAdapter.notifyDataSetChanged();
    }

    private void initView() {
        rangeAdapter = new RangeAdapter();
        gridView = parentView.findViewById(R.id.grid_view);
        gridView.setAdapter(rangeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the already-selected entry neither notifies the listener nor closes the
                // pop-up.
                if(position == selectIndex){
                    return;
                }
                selectIndex = position;
                rangeAdapter.notifyDataSetChanged();
                Range range = rangeList.get(position);
                if(onRangeSelectedListener != null){
                    onRangeSelectedListener.onRangeSelected(range.start, range.end, range.msg);
                }
                dismiss();
            }
        });
    }

    private class Range {
        private int start;
        private int end;
        private String msg;

        public Range(int start, int end, String msg) {
            this.start = start;
            this.end = end;
            this.msg = msg;
        }

        public Range(int start, int end) {
            setRange(start, end);
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
            // start + 1 is added as numbers before concatenation, so the label shows the 1-based
            // first item and then the end value; start 50 and end 100 give 51-100.
            this.msg = String.valueOf(start + 1 + "-" + end);
        }
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener onRangeSelectedListener) {
        this.onRangeSelectedListener = onRangeSelectedListener;
    }

    private class RangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rangeList.size();
        }

        @Override
        public Range getItem(int position) {
            return rangeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.item_download_range, null);
                viewHolder.rangeTv = view.findViewById(R.id.range_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.rangeTv.setText(rangeList.get(position).msg);
            // Both branches set the background and the text colour, because a recycled row may
            // still carry the highlight from another position.
            if (position == selectIndex) {
                viewHolder.rangeTv.setBackground(context.getResources().getDrawable(R.drawable.btn_line_bg_red));
                viewHolder.rangeTv.setTextColor(context.getResources().getColor(R.color.color_F94949));
            } else {
                viewHolder.rangeTv.setBackground(null);
                viewHolder.rangeTv.setTextColor(context.getResources().getColor(R.color.color_3b3b3b));
            }
            return view;
        }
    }

    private class ViewHolder {
        private TextView rangeTv;
    }

    public interface OnRangeSelectedListener {
        void onRangeSelected(int start, int end, String msg);
    }

}
