/*
 * Shows one cloud-library file's details and its comments, and lets the user open the file in an
 * external office reader app or download that app first. initView parses the id extra and builds a
 * header holding the cover, title, date and buttons. It then asks CloudFilePresenter for the file
 * and the first comment page; answers come back through onGetCloudFile, displayComment and
 * noCommentData. onGetCloudFile fills downloadUrl and downloadTitle, which the read button passes
 * to CloudFilePlugin to open a saved copy or download one. onResume picks which button to show,
 * and onDestroy logs viewing time, pauses downloads and unregisters the receiver.
 */
package com.norsavik.android.sfreader.ui.cloudfile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQCloudFileBean;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.BookCommentAdapter;
import com.norsavik.android.sfreader.ui.other.AddCommentActivity;
import com.norsavik.android.sfreader.ui.widgets.ProgressBarButton;
import com.norsavik.android.sfreader.ui.widgets.dialog.FileDownloadDialog;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.util.List;

public class CloudFileActivity extends BaseActivity<CloudFilePresenter> implements
        View.OnClickListener, CloudFileContract.View, RefreshRecyclerView.RefreshListener {

    ImageView fileCover;
    TextView fileTv;
    TextView fileDate;
    TextView mCommentCount;

    TextView mCommentEmpty;
    TextView mComment;
    ProgressBarButton wpsDownloadBtn;
    ProgressBarButton wpsReadBtn;

    View mShare;

    private View headView;
    private RefreshRecyclerView refreshView;
    long fileId;

    /**
     * Both stay null until onGetCloudFile runs; downloadTitle is also the saved file name that
     * CloudFilePlugin.tryOpenDoc looks for.
     */
    String downloadUrl;
    String downloadTitle;

    BookCommentAdapter commentAdapter;

    FileDownloadDialog fileDownloadDialog;

    /**
     * The id travels as a String extra under "content_id" and initView reads it with
     * Long.parseLong, so it must be a decimal number such as "42"; any other text makes parseLong
     * throw.
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent();
        starter.setClass(context, CloudFileActivity.class);
        starter.putExtra("content_id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file);
        // userAction spans onCreate to onDestroy; onDestroy sets its end time and logs
        // getTimeLength() together with the file id.
        userAction.setStartTime(System.currentTimeMillis());
        initView();
    }

    /**
     * Set at the end of initView; onDestroy passes the current time minus this value, in
     * milliseconds, to ZQContentTaskDatabase as the time spent on this content.
     */
    long mReadWpsTime = 0;

    /**
     * A field initializer, so the object exists when the constructor finishes, before onCreate
     * calls setStartTime on it.
     */
    private UserAction userAction = new UserAction();


    private void initView() {

        String fileddd = getIntent().getStringExtra("content_id");
        fileId = Long.parseLong(fileddd);

        if (fileId == -1) {
            this.finish();
        }
        initToolBar("云库文件详情");
        mShare = findViewById(R.id.iv_toolbar_share);
        // Hidden until a file has loaded; onGetCloudFile shows it only for a logged-in user.
        mShare.setVisibility(View.GONE);
        refreshView = findViewById(R.id.rv);

        // Inflated against refreshView without attaching it, so it takes list layout params;
        // setHeaderView below places it above the comments.
        headView = LayoutInflater.from(this).inflate(R.layout.cloud_file_head, refreshView, false);

        fileCover = headView.findViewById(R.id.book_cover);
        fileTv = headView.findViewById(R.id.book_tv);
        fileDate = headView.findViewById(R.id.book_date);
        mComment = headView.findViewById(R.id.tv_comment_did);
        mCommentCount = headView.findViewById(R.id.tv_comment_count);
        mCommentEmpty = headView.findViewById(R.id.tv_comment_empty);

        wpsDownloadBtn = headView.findViewById(R.id.btn_wps_download);
        wpsDownloadBtn.setOnClickListener(this);

        wpsReadBtn = headView.findViewById(R.id.btn_wps_read);
        wpsReadBtn.setOnClickListener(this);

        // Shows a count of zero until displayComment replaces it with the server total.
        mCommentCount.setText(getString(R.string.cloud_file_comment_count, 0));

        // Paired with the unregisterReceiver call in onDestroy, so this registration has to happen
        // on every create.
        registerWpsBroadCast();

        commentAdapter = new BookCommentAdapter(this);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        refreshView.setAdapter(commentAdapter);
        refreshView.addItemDecoration(new DividerItemDecoration(this));
        refreshView.setHeaderView(headView);
        refreshView.setRefreshListener(this);
        // Swipe refresh and load-more start disabled; comments are reloaded through
        // presenter.refreshCommentList from onGetCloudFile and onActivityResult.
        refreshView.enableSwipeRefresh(false);
        refreshView.enableLoadMore(false);

        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state 1 is what this class treats as logged in, as onGetCloudFile does for
                // the share button; the 4 sent with fileId matches the type code the presenter
                // passes to getCommentlist.
                if (UserManager.getInstance().getLoginState() == 1) {
                    AddCommentActivity.start(CloudFileActivity.this, fileId, 4);
                } else {
                    Toast.makeText(CloudFileActivity.this, R.string.cloud_file_login_first, Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Both requests run at once; the file reply later calls refreshCommentList, which resets
        // the presenter's page so comments are fetched again as page 1 and replace the adapter
        // data.
        presenter.getCloudFile(fileId);
        presenter.getCommentList(fileId);

        mReadWpsTime = System.currentTimeMillis();


    }

    /**
     * A non-empty fileImage is loaded by Glide with both source and transformed images
     * disk-cached. Otherwise the icon comes from substring tests on ext, tried in order: "docx"
     * matches the first test, "pptx" the third, and an extension such as "rtf" falls through to
     * ic_file_other.
     */
    private void setFileIcon(String fileImage, String ext) {
        if (TextUtils.isEmpty(fileImage)) {
            if (ext.contains("doc") || ext.contains("wps")) {  //word file
                fileCover.setImageResource(R.drawable.ic_file_word);
            } else if (ext.contains("xls") || ext.contains("et")) {//excel file
                fileCover.setImageResource(R.drawable.ic_file_excel);
            } else if (ext.contains("ppt") || ext.contains("dps")) {//ppt file
                fileCover.setImageResource(R.drawable.ic_file_ppt);
            } else if (ext.contains("pdf") || ext.contains("wdl") || ext.contains("pdg")) {//pdf file
                fileCover.setImageResource(R.drawable.ic_file_pdf);
            } else if (ext.contains("txt") || ext.contains("ini") || ext.contains("log")) {//text file
                fileCover.setImageResource(R.drawable.ic_file_txt);
            } else {
                fileCover.setImageResource(R.drawable.ic_file_other);
            }
        } else {
            Glide.with(this)
                    .load(fileImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(fileCover);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the package installer swaps the download
        // button for the read button.
        if (CloudFilePlugin.hasInstalledWps(this)) {
            wpsReadBtn.setVisibility(View.VISIBLE);
            wpsDownloadBtn.setVisibility(View.GONE);
        } else {
            wpsReadBtn.setVisibility(View.GONE);
            wpsDownloadBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        userAction.setEndTime(System.currentTimeMillis());
        // Query-style log payload, for example fileId=42&timeLength= followed by the value from
        // getTimeLength().
        String extra = "fileId=" + fileId + "&timeLength=" + userAction.getTimeLength();
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.CloudFileOpen, extra);

        super.onDestroy();
        // Matches the registration made by registerWpsBroadCast in initView.
        unregisterReceiver(wpsReceiver);

        // Pausing by listener stops any document or app download still reporting to this
        // activity's listeners; exceptions are swallowed so the rest of teardown still runs.
        try {
            CloudFilePlugin.cancelDownload(docDownloadListener);
            CloudFilePlugin.cancelDownload(wpsDownloadListener);
        } catch (Exception e) {
        }

        // The empty-string concatenation turns the id into the String key this method takes.
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(fileId + "", System.currentTimeMillis() - mReadWpsTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // On ok, the dialog installs an installer file left by an earlier download if one
            // exists, otherwise starts the app download; either way it then closes.
            case R.id.btn_wps_download://下载wps
                //通过弹框，提示用户需要先下载wps软件，才能阅读文档
                fileDownloadDialog = new FileDownloadDialog(this);
                fileDownloadDialog.setOnFileDownloadListener(new FileDownloadDialog.OnFileDownloadListener() {
                    @Override
                    public void ok() {
                        if (!CloudFilePlugin.tryInstallWps(CloudFileActivity.this)) {
                            downloadWpsFile();
                        }
                        fileDownloadDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        fileDownloadDialog.dismiss();
                    }
                });
                fileDownloadDialog.show();

                break;
            case R.id.btn_wps_read://阅读文件

                // Opens a copy already saved under downloadTitle when there is one; otherwise
                // downloads it, and docDownloadListener opens it once complete.
                if (!CloudFilePlugin.tryOpenDoc(this, downloadTitle)) {
                    downloadDoc();
                }

                break;
            default:
                break;
        }
    }

    private void downloadDoc() {
        // A tap before onGetCloudFile has filled the address only shows a toast.
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(this, R.string.cloud_file_url_empty, Toast.LENGTH_SHORT).show();
            return;
        } else {
            CloudFilePlugin.downloadDoc(downloadUrl, downloadTitle, docDownloadListener);
        }
    }

    private void downloadWpsFile() {
        // Clearing the listener ignores repeat taps while the download runs; wpsDownloadListener
        // puts it back on completion or error.
        wpsDownloadBtn.setOnClickListener(null);
        CloudFilePlugin.downloadWps(wpsDownloadListener);
    }

    /**
     * Reports the document download on wpsReadBtn and opens the file in the reader when it
     * completes.
     */
    private FileDownloadListener docDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            wpsReadBtn.setProgressText("准备下载", 1);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Percent from bytes: 512 of 2048 gives 512 * 100.0 / 2048 = 25, shown as "25%"; the
            // float multiply keeps large byte counts from overflowing int.
            int progress = (int) (soFarBytes * 100.0f / totalBytes);
            String text = progress + "%";
            wpsReadBtn.setProgressText(text, progress);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            wpsReadBtn.setProgressText("下载完成", 1);
            // task.getPath() is the docPath built from downloadTitle, so a later tap on the read
            // button finds this file through tryOpenDoc.
            CloudFilePlugin.openFileInWps(CloudFileActivity.this, new File(task.getPath()));
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Resets the read button's click handler so the user can try again after a failure.
            wpsReadBtn.setOnClickListener(CloudFileActivity.this);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Reports the app installer download on wpsDownloadBtn; on completion it launches the system
     * installer for the saved file and re-enables the button that downloadWpsFile disabled.
     */
    private FileDownloadListener wpsDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            wpsDownloadBtn.setProgress(1);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Same byte-to-percent arithmetic as the document listener, for example 1000 of 4000
            // bytes shows "25%".
            int progress = (int) (soFarBytes * 100.0f / totalBytes);
            String text = progress + "%";
            wpsDownloadBtn.setProgressText(text, progress);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            wpsDownloadBtn.setProgress(100);
            CloudFilePlugin.installWpsApk(CloudFileActivity.this, new File(task.getPath()));
            wpsDownloadBtn.setOnClickListener(CloudFileActivity.this);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            wpsDownloadBtn.setOnClickListener(CloudFileActivity.this);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };


    @Override
    public void setPresenter() {
        // Supplies the CloudFilePresenter that initView, the button handlers and the comment
        // callbacks call.
        presenter = new CloudFilePresenter();
    }

    @Override
    public void onGetCloudFile(ZQCloudFileBean bean) {
        if (bean != null) {
            setFileIcon(bean.coverUrl, bean.originalExt);
            fileTv.setText(bean.title);
            fileDate.setText(DateUtils.convertTimeToFormat(bean.modifyTime));
            downloadUrl = bean.fileUrl;
            // Local file name for the download, for example title "Report", id 7 and ext "pdf"
            // give "Report_7.pdf"; docPath later replaces slashes in it.
            downloadTitle = bean.title + "_" + String.valueOf(bean.id) + "." + bean.originalExt;

            if (UserManager.getInstance().getLoginState() == 1) {
                mShare.setVisibility(View.VISIBLE);
            }
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NimSharePOP nimSharePOP = new NimSharePOP(mShare, "5", fileId + "", bean.title, "");
                }
            });

            // Restarts the comment list from page 1, keyed by the id the server returned.
            presenter.refreshCommentList(bean.id);
        }
    }

    @Override
    public void noCommentData() {
        // Reached for a zero total and after any comment request error; the empty label appears
        // only when the adapter reports no items, so an error on a later page leaves shown
        // comments in place.
        if (commentAdapter.getItemCount() > 0) {
            mCommentEmpty.setVisibility(View.GONE);
        } else {
            mCommentEmpty.setVisibility(View.VISIBLE);
        }
        refreshView.enableLoadMore(false);
        refreshView.setLoadingMore(false);
        refreshView.notifyDataSetChanged();

    }

    @Override
    public void displayComment(int total, List<CommentBean> commentList, int page, boolean hasMore) {

        if (total > 0) {
            mCommentEmpty.setVisibility(View.GONE);
        } else {
            mCommentEmpty.setVisibility(View.VISIBLE);
        }

        mCommentCount.setText(getString(R.string.cloud_file_comment_count, total));

        // Page 1 replaces the list, which covers refreshCommentList; higher pages append to what
        // is shown.
        if (page == 1) {
            commentAdapter.updateData(commentList);
        } else {
            commentAdapter.addData(commentList);
        }
        // hasMore comes from the presenter's check that pages times 15 is still below the total.
        refreshView.notifyLoadMoreFinish(hasMore);
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        super.onNetworkError(throwable);
    }

    @Override
    public void onSwipeRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Each call advances the presenter's page counter by one before requesting.
        presenter.getCommentList(fileId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 1 is the WPS reader, not the comment screen
        if (resultCode == Activity.RESULT_OK && 1 != requestCode) {
            // Any other OK result, such as returning from AddCommentActivity, reloads the comments
            // from page 1 so new ones appear.
            presenter.refreshCommentList(fileId);
        }
    }

    /**
     * Listens for the close action that openFileInWps asks the reader to broadcast through its
     * SendCloseBroad flag.
     */
    private void registerWpsBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.wps.moffice.file.close");
        registerReceiver(wpsReceiver, filter);
    }

    private BroadcastReceiver wpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

}
