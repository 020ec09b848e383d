/*
 * Video detail screen: a header with cover, title, source with time and introduction, followed by
 * a list of comments. On start it parses the id from the intent and asks VideoInfoPresenter for
 * the info and the first comment page. Results come back through onGetVideoInfo, displayComment or
 * noCommentData. Tapping the cover opens VideoPlayActivity, and sharing and commenting need login
 * state 1. A successful return with request code 0 reloads comments from page 1.
 */
package com.norsavik.android.sfreader.ui.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQVideoBean;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.BookCommentAdapter;
import com.norsavik.android.sfreader.ui.other.AddCommentActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.utils.ZQUtils;

import java.util.List;

/**
 * 视频详情
 */

public class VideoPlayDetailActivity extends BaseActivity<VideoInfoPresenter> implements View.OnClickListener, VideoInfoContract.View, RefreshRecyclerView.RefreshListener {

    ImageView videoCover;
    TextView videoTitle;
    TextView videoFrom;
    TextView videoDesc;
    TextView mCommentCount;
    TextView mComment;
    TextView mCommentEmpty;
    View mShare;

    BookCommentAdapter commentAdapter;
    private RefreshRecyclerView refreshView;

    private View headView;

    private String title;
    /**
     * Parsed from the content_id string extra and used for every request and for the player,
     * comment and share screens.
     */
    long video_id;

    public static void start(Context context, String contentId) {
        Intent intent = new Intent(context, VideoPlayDetailActivity.class);
        intent.putExtra("content_id", contentId);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_activity);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The extra must be a decimal number string; a missing or non-numeric value makes
        // parseLong throw.
        video_id = Long.parseLong(intent.getStringExtra("content_id"));
        initView();
    }

    private void initView() {

        this.initToolBar("视频详情");

        mShare = findViewById(R.id.id_share_icon);
        mShare.setOnClickListener(this);
        // Hidden unless the login state is 1, as checked here.
        mShare.setVisibility(View.GONE);
        if (UserManager.getInstance().getLoginState() == 1) {
            mShare.setVisibility(View.VISIBLE);
        }
        refreshView = findViewById(R.id.refresh_view);
        // Inflated against the list so its layout params fit, but not attached; it is then
        // installed as the list header.
        headView = LayoutInflater.from(this).inflate(R.layout.video_head_info, refreshView, false);
        videoCover = headView.findViewById(R.id.id_video_img);
        videoCover.setOnClickListener(this);
        videoTitle = headView.findViewById(R.id.id_video_title);
        videoFrom = headView.findViewById(R.id.id_video_from);
        videoDesc = headView.findViewById(R.id.id_video_desc);

        mComment = headView.findViewById(R.id.btn_comment);
        mCommentCount = headView.findViewById(R.id.book_comment_count);
        mCommentEmpty = headView.findViewById(R.id.comment_empty);
        mCommentCount.setText(getString(R.string.book_comment_count, 0));

        commentAdapter = new BookCommentAdapter(this);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        refreshView.setAdapter(commentAdapter);
        refreshView.addItemDecoration(new DividerItemDecoration(this));
        refreshView.setHeaderView(headView);
        refreshView.setRefreshListener(this);

        // Pull-to-refresh and load-more both start off; onSwipeRefresh is left empty.
        refreshView.enableSwipeRefresh(false);
        refreshView.enableLoadMore(false);

        //评论
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only login state 1 may open the comment editor; anyone else gets a login notice.
                if (UserManager.getInstance().getLoginState() == 1) {
                    AddCommentActivity.start(VideoPlayDetailActivity.this, video_id, 3);
                } else {
                    Toast.makeText(VideoPlayDetailActivity.this, R.string.notice_login, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both requests go out together and may answer in either order, since they fill separate
        // views.
        presenter.getVideoInfo(video_id);
        presenter.getCommentList(video_id);
    }


    @Override
    public void setPresenter() {
        presenter = new VideoInfoPresenter();
    }

    @Override
    public void onGetVideoInfo(ZQVideoBean videoInfo) {

        if (videoInfo != null) {
            // The cover loads only if a URL string is present; otherwise the image view keeps what
            // the layout gave it.
            if (!TextUtils.isEmpty(videoInfo.cover)) ZQUtils.displayImageAsync(this, videoInfo.cover, videoCover);
            // Kept for the share popup; it stays null until this callback has run.
            title = videoInfo.name;
            videoTitle.setText(title);
            videoFrom.setText(videoInfo.source + "    " + DateUtils.convertTimeToFormat(videoInfo.modifyTime));
            videoDesc.setText("简介：" + videoInfo.introduction);
        }
    }

    @Override
    public void displayComment(int total, List<CommentBean> comments, int page, boolean b) {

        if (total > 0) {
            mCommentEmpty.setVisibility(View.GONE);
        } else {
            mCommentEmpty.setVisibility(View.VISIBLE);
        }
        mCommentCount.setText(getString(R.string.book_comment_count, total));

        // Page 1 replaces the list, so a refresh after posting drops the old rows; later pages
        // append.
        if (page == 1) {
            commentAdapter.updateData(comments);
        } else {
            commentAdapter.addData(comments);
        }

        // b is the presenter's more-pages flag, computed as page * 15 < total.
        refreshView.notifyLoadMoreFinish(b);
    }

    @Override
    public void noCommentData() {
        // After a failed or empty later page, the empty notice stays hidden while earlier comments
        // are listed. It shows only when the adapter holds nothing.
        if (commentAdapter.getItemCount() > 0) {
            mCommentEmpty.setVisibility(View.GONE);
        } else {
            mCommentEmpty.setVisibility(View.VISIBLE);
        }
        // Load-more is turned off here, so no further pages are requested after this.
        refreshView.enableLoadMore(false);
        refreshView.setLoadingMore(false);
        refreshView.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        if (v == videoCover) {
            VideoPlayActivity.start(this, video_id);
        } else if (v == mShare) {
            new NimSharePOP(mShare, "7", video_id + "", title, "");
        }
    }

    @Override
    public void onLoadMore() {
        // Each call advances the presenter's page by one.
        presenter.getCommentList(video_id);
    }

    @Override
    public void onSwipeRefresh() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 with RESULT_OK reloads. refreshCommentList resets the page, so the
        // reply replaces the list.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.refreshCommentList(video_id);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
