/*
 * Shows a pushed notice whose title comes from the "content_name" extra and whose body text is the
 * "content_id" extra. It times the visit from initActivityData to onDestroy and stores the elapsed
 * milliseconds against the content id through ZQContentTaskDatabase.
 */
package com.norsavik.android.sfreader.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

public class PushMessageNotice extends BaseActivity<PushMessagePresenter> implements PushMessageContract.View {
    Context mContext;
    String mContentId;
    long mStartTime;

    /**
     * The extra keys set here must match the ones initActivityData reads back.
     */
    public static void start(Context context, String contentId, String contentName) {
        Intent intent = new Intent();
        intent.putExtra("content_id", contentId);
        intent.putExtra("content_name", contentName);
        intent.setClass(context, PushMessageNotice.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_notice);
        initActivityData();
    }

    protected void initActivityData() {
        mContext = this;
        Intent mIntent = getIntent();
        String contentName = mIntent.getStringExtra("content_name");
        // A missing or empty name falls back to a fixed title.
        if (TextUtils.isEmpty(contentName))
            initToolBar("消息详情");
        else
            initToolBar(contentName);

        // Start of the timed visit that onDestroy closes.
        mStartTime = System.currentTimeMillis();
        mContentId = mIntent.getStringExtra("content_id");
        TextView mTextView = (TextView) findViewById(R.id.textView);
        mTextView.setText(mContentId);
    }

    @Override
    public void setPresenter() {
        presenter = new PushMessagePresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Elapsed milliseconds since initActivityData; the content id may be null if the extra was
        // never set.
        long mDeventTime = System.currentTimeMillis() - mStartTime;
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(mContentId, mDeventTime);
    }
}
