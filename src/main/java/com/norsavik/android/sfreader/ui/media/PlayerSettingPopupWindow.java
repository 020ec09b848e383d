/*
 * Popup menu for the media player screen whose entries call back into the MediaPlayerActivity that
 * created it. The constructor inflates the menu layout and wires the items only when the context
 * is that activity. The detail and add-to-shelf entries forward to the activity and then close the
 * popup.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class PlayerSettingPopupWindow extends PopupWindow {

    private TextView detailTv;
    private TextView timerTv;
    private TextView addShelfTv;
    private View parentView;
    private MediaPlayerActivity mediaPlayerActivity;

    public PlayerSettingPopupWindow(Context context) {
        super(context);
        // Any other context returns here with no content view and with null fields, so initView
        // never runs.
        if(!(context instanceof MediaPlayerActivity))return;
        mediaPlayerActivity = (MediaPlayerActivity) context;
        parentView = mediaPlayerActivity.getLayoutInflater().inflate(R.layout.pop_player_setting_layout, null);
        setContentView(parentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a tap outside close the
        // popup; focusable lets the popup receive the back key.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        initView();
    }

    private void initView() {
        detailTv = (TextView) parentView.findViewById(R.id.detail);
        timerTv = (TextView) parentView.findViewById(R.id.timer);
        addShelfTv = (TextView) parentView.findViewById(R.id.add_to_shelf);
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity null check guards the click path; dismiss runs whether or not the
                // call was made.
                if(mediaPlayerActivity != null){
                    mediaPlayerActivity.gotoAudioDetail();
                }
                dismiss();
            }
        });
        timerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addShelfTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayerActivity != null){
                    mediaPlayerActivity.addAlbumToShelf();
                }
                dismiss();
            }
        });
    }

}
