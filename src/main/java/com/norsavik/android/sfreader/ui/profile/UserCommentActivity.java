/*
 * Shows a list of the user's comments with their total count, and opens the commented book or
 * audio item when a row is tapped. onCreate sets the layout, finds the views and asks the
 * presenter for page 1. The presenter answers through displayMyComment, which stores the rows and
 * builds a new adapter over them. The adapter reads its items from the activity's mCommonItems
 * field, so that field must be set before the adapter is created.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;
import com.norsavik.android.sfreader.utils.ZQUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCommentActivity extends BaseActivity<UserCommentPresenter> implements UserCommentContract.view {

  /**
   * Backing list for the adapter; displayMyComment replaces it with the fetched rows just before
   * CommentAdapter is constructed with it.
   */
  List<CommentBean> mCommonItems = new ArrayList<>();
  RefreshRecyclerView refreshLayout;
  CommentAdapter commentAdapter;
  /**
   * Stays 1 here: only the first page is requested, and paging is turned off in displayMyComment.
   */
  private int currentPage = 1;
  private TextView commentCount;

  public static void start(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, UserCommentActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initActivityData looks up the views by id.
    setContentView(R.layout.activity_profile_my_comment);
    initActivityData();
  }

  private void initActivityData() {
    initToolBar(getString(R.string.profile_my_comment));
    refreshLayout = (RefreshRecyclerView) findViewById(R.id.llRecyclerView);
    commentCount = (TextView) findViewById(R.id.tvCommentCount);

    // The view fields above must already be assigned, because the result callback writes to them.
    presenter.getMyComment(currentPage);
  }

  @Override
  public void setPresenter() {
    presenter = new UserCommentPresenter();
  }

  @Override
  public void displayMyComment(int total, List<CommentBean> rows, int curPage, boolean hasMore) {
    // Concatenating an empty string turns the int into text; passing the int alone would pick the
    // setText overload that treats it as a string resource id.
    commentCount.setText(total + "");

    mCommonItems = rows;
    // Each call builds a new adapter, which reads the mCommonItems list assigned just above.
    commentAdapter = new CommentAdapter();
    refreshLayout.addItemDecoration(new DividerItemDecoration(this));
    refreshLayout.setLayoutManager(new LinearLayoutManager(this));
    refreshLayout.setAdapter(commentAdapter);
    // Load-more and swipe-refresh are both off, so the screen shows only the rows from the single
    // first-page response.
    refreshLayout.enableLoadMore(false);
    refreshLayout.enableSwipeRefresh(false);
  }

  protected class CommentAdapter extends ZQRecyclerViewAdapter<CommentBean> {

    CommentAdapter() {
      super(UserCommentActivity.this, mCommonItems, R.layout.layout_comment_item);
    }

    @Override
    protected void onBindData(ZQRecyclerViewHolder holder, int position, CommentBean viewType) {
      View view = holder.getItemView();
      ImageView cover = (ImageView) view.findViewById(R.id.imgCover);
      // Resets to the placeholder first so a recycled row does not keep an earlier item's cover;
      // the async load below replaces it when content info is present.
      cover.setImageDrawable(getResources().getDrawable(R.drawable.book_cover_default));

      TextView commentTime = (TextView) view.findViewById(R.id.tvTime);
      TextView commentContent = (TextView) view.findViewById(R.id.tvCommentContent);
      TextView bookName = (TextView) view.findViewById(R.id.bookName);

      CommentBean bean = mCommonItems.get(position);

      // If bean or its content info is null, the row keeps the placeholder cover and its texts are
      // not set for this item.
      if (bean != null) {
        commentTime.setText(bean.getCreateTime());
        commentContent.setText(bean.getCommentContent());
        if (bean.getContentInfo() != null) {
          ZQUtils.displayImageAsync(UserCommentActivity.this, bean.getContentInfo().getCover(),
              cover);
          bookName.setText(bean.getContentInfo().getContentTitle());
        }
      }

      holder.getItemView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Taps on a row without content info do nothing.
          if (bean != null && bean.getContentInfo() != null) {

            // 1: book, 2: audio
            int bookType = bean.getContentInfo().getBookType();
            // A bookType other than 1 or 2 is ignored; for example, 3 opens no screen.
            if (bookType == 1) {
              BookDetailActivity.start(UserCommentActivity.this,
                  bean.getContentInfo().getContentId());
            } else if (bookType == 2) {
              AudioDetailActivity.start(UserCommentActivity.this,
                  bean.getContentInfo().getContentId());
            }
          }
        }
      });
    }
  }

}
