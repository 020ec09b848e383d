/*
 * Renders one service list item from a ServiceInfoBean. The constructors inflate a fixed layout
 * into this LinearLayout and cache its child views. attachObjEvent then fills those views from
 * bean.contentInfo and bean.createTime. The numeric contentType picks the coloured type dot and,
 * when a cover URL exists, the cover height, the description line limit and the Glide placeholder.
 * canShowNew uses createTime to decide whether the new badge shows and the title is indented.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.model.bean.ServiceInfoBean;
import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.service.ZQServiceInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceColumnView extends LinearLayout {
    private View coverLayout, parentView;
    private ImageView cover, tagIv, typeIv, newIv;
    private TextView titleTv, sourceTv, descTv, dateTv;

    public ServiceColumnView(Context context) {
        super(context);
        initView();
    }

    public ServiceColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflating with attachToRoot true adds the layout as children of this view and returns this
     * view itself, so each findViewById below searches those children. The fields stay null until
     * this has run, and both constructors call it.
     */
    private void initView() {
        final View v = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_service_thirdpart_item, this,
                true);
        coverLayout = v.findViewById(R.id.service_image);
        parentView = v.findViewById(R.id.book_detail_cover_layout);
        cover = (ImageView) v.findViewById(R.id.services_image);
        tagIv = (ImageView) v.findViewById(R.id.iv_read_tag);
        titleTv = (TextView) v.findViewById(R.id.tv_service_name);
        sourceTv = (TextView) v.findViewById(R.id.service_source);
        typeIv = (ImageView) v.findViewById(R.id.iv_service_type);
        descTv = (TextView) v.findViewById(R.id.tv_services_info);
        dateTv = (TextView) v.findViewById(R.id.service_date);
        newIv = (ImageView) v.findViewById(R.id.is_new);
    }


    /**
     * Binds the bean to the cached views and replaces the click listener. A null bean or null
     * contentInfo returns before anything changes, leaving the previous bind on screen. A
     * contentType string that is not an integer makes Integer.parseInt throw NumberFormatException
     * before any view is touched.
     */
    public void attachObjEvent(final ServiceInfoBean bean) {
        if(bean==null||bean.contentInfo==null) return;
        int contentType = Integer.parseInt(bean.contentInfo.contentType);
        // Only contentType 1 can show tagIv, and only values 1 to 7 set typeIv. Any other value
        // leaves typeIv as an earlier bind left it.
        tagIv.setVisibility(View.GONE);
        if (contentType == 1) {
            // A bookType of "2", compared ignoring case, shows tagIv with a red dot. Any other
            // bookType gets a blue dot and keeps tagIv hidden.
            if (bean.contentInfo.bookType.compareToIgnoreCase("2") == 0) {
                tagIv.setVisibility(View.VISIBLE);
                typeIv.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_circle_12dp_red));
            } else {
                tagIv.setVisibility(View.GONE);
                typeIv.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_circle_12dp_blue));
            }
        } else if (4 == contentType) {
            typeIv.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_circle_12dp_yellow));
        } else if (2 == contentType) {
            typeIv.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_circle_12dp_green));
        } else if (3 == contentType) {
            typeIv.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_circle_12dp_purple));
        } else if (5 == contentType) {
            typeIv.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_circle_12dp_green));
        } else if (6 == contentType) {
            typeIv.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_circle_12dp_green));
        } else if (7 == contentType) {
            typeIv.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_circle_12dp_blue));
        }

        // An empty or null cover URL hides the whole cover area and leaves descTv's max line count
        // as an earlier bind set it.
        if (TextUtils.isEmpty(bean.contentInfo.cover)) {
            coverLayout.setVisibility(View.GONE);
        } else {
            coverLayout.setVisibility(View.VISIBLE);
            // contentType 1 gets a cover area of dp2px(120), four description lines and the book
            // cover placeholder. Every other type gets dp2px(90), two lines and the find image
            // placeholder.
            if (contentType == 1) {
                descTv.setMaxLines(4);
                ViewGroup.LayoutParams params = parentView
                        .getLayoutParams();
                params.height = BitmapUtils.dp2px(120);
                parentView.setLayoutParams(params);
                this.requestLayout();

                // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the image loads at
                // its own pixel size rather than the target view's. The placeholder shows while
                // loading, and the same drawable replaces a failed load.
                Glide.with(getContext())
                        .load(bean.contentInfo.cover)
                        .placeholder(R.drawable.book_cover_default).error(R.drawable.book_cover_default)
                        .override(Integer.MIN_VALUE,
                                Integer.MIN_VALUE)
                        .into(cover);
            } else {
                descTv.setMaxLines(2);
                ViewGroup.LayoutParams params = parentView
                        .getLayoutParams();
                params.height = BitmapUtils.dp2px(90);
                parentView.setLayoutParams(params);
                this.requestLayout();
                Glide.with(getContext())
                        .load(bean.contentInfo.cover)
                        .placeholder(R.drawable.find_image_default)
                        .error(R.drawable.find_image_default)
                        .override(Integer.MIN_VALUE,
                                Integer.MIN_VALUE)
                        .into(cover);
            }
        }
        // When the badge shows, three ideographic spaces (U+3000) go in front of the title,
        // shifting its text right by three full-width characters. Otherwise the plain title is
        // set, so a rebind also drops an earlier prefix.
        if (canShowNew(bean.createTime)) {
            newIv.setVisibility(View.VISIBLE);
            titleTv.setText("\u3000\u3000\u3000"
                    + bean.contentInfo.contentTitle);
        } else {
            newIv.setVisibility(View.GONE);
            titleTv.setText(bean.contentInfo.contentTitle);
        }
        sourceTv.setText(bean.contentInfo.resource);
        descTv.setText(bean.contentInfo.desc);
        // Keeps only the text before the first space. For a value in the yyyy-MM-dd HH:mm:ss form
        // that canShowNew parses, that is the date part; a value with no space is shown whole.
        dateTv.setText(bean.createTime.split(" ")[0]);
        // A new listener is installed on every bind, so a click dispatches the bean most recently
        // bound rather than one captured by an earlier bind.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ZQServiceInfoActivity.dispatchServiceInfoItemClick(getContext(), bean);
            }
        });
    }

    /**
     * Parses createTime in the device's default time zone with a fresh formatter per call. An
     * unparseable value logs the stack trace and returns false, so the badge stays hidden.
     */
    public boolean canShowNew(String createTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            date1 = sdf.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // The limit used next is 24 * 3600 * 3000 = 259,200,000 ms, or 72 hours, which fits in an
        // int. A createTime in the future gives a negative difference and so also counts as new.
        long createddate = date1.getTime();

        // created within the last three days
        return (System.currentTimeMillis() - createddate) <= (24 * 3600 * 3000);
    }
}
