/*
 * Collects a comment's text and posts it with the content id and type read from the launch intent.
 * sendComment trims the text, refuses empty input with a toast, disables the send button and
 * subscribes to the addComment call. On completion it shows a success toast, sets RESULT_OK and
 * finishes; on error it re-enables the button and passes the error to onNetworkError. The
 * subscription is kept so onDestroy can dispose of it if the screen closes mid-request.
 */
package com.norsavik.android.sfreader.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Writes a comment on one content. The type is the content's comment type: 1 book, 2 news,
 * 3 video, 4 cloud file. A sent comment returns RESULT_OK to the caller's request code 0, which
 * makes the caller reload its comment list.
 */
public class AddCommentActivity extends BaseActivity<Object> {
    private EditText commentEt;
    private View sendView;
    private long contentId;
    private int type;
    /**
     * Holds the running send request, and is null until the first send.
     */
    private Disposable disposable;

    public static void start(Activity activity, long contentId, int type) {
        Intent intent = new Intent(activity, AddCommentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        initToolBar(R.string.add_comment_title);
        // A missing content id reads as 0 and a missing type reads as 1.
        contentId = getIntent().getLongExtra("content_id", 0);
        type = getIntent().getIntExtra("type", 1);
        commentEt = findViewById(R.id.et_comment);
        sendView = findViewById(R.id.tv_send_comment);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    private void sendComment() {
        // The text is trimmed, so input made only of spaces counts as empty and is not sent.
        String content = commentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.add_comment_empty);
            return;
        }
        // The button stays off while the comment is on its way, so one tap sends it once.
        sendView.setEnabled(false);
        // The call runs on the io scheduler and is observed on the main thread, so the toast,
        // button and finish calls happen on the UI thread. handleResult is applied in between.
        disposable = RetrofitHelper.getInstance().getZqswApis().addComment(contentId, type, content)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, throwable -> {
                    // The button is re-enabled only on failure, so the user can retry; on success
                    // the screen closes instead.
                    sendView.setEnabled(true);
                    onNetworkError(throwable);
                }, () -> {
                    // Success is acted on only here, in the completion callback, and the emitted
                    // result value is never read.
                    showToast(R.string.add_comment_success);
                    setResult(RESULT_OK);
                    finish();
                });
    }

    @Override
    public void setPresenter() {
    }

    @Override
    protected void onDestroy() {
        // Disposing prevents setResult, finish or the toast from running after the activity is
        // destroyed.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        super.onDestroy();
    }
}
