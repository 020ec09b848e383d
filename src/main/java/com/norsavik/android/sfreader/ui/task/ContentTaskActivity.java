/*
 * A screen that lists content tasks with pull-to-refresh and opens the matching content when a
 * task's buttons are tapped. onCreate builds the RecyclerView and refresh layout and posts an
 * initial refresh. onRefresh asks ContentTaskPresenter for the list, and the presenter calls back
 * onGetContentTaskList or onNetworkError. The callback rebuilds mRecyclerDataList, which the
 * adapter reads, stores each row in ZQContentTaskDatabase and stops the spinner. The adapter uses
 * each task's type as the view type and picks one of three holders. The holders' buttons send the
 * task to handleContentTaskAction or handleContentTaskComment, which start an activity chosen by
 * contentType.
 */
package com.norsavik.android.sfreader.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.media.MediaPlayerActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.push.PushMessageNotice;
import com.norsavik.android.sfreader.ui.push.PushMessageUrl;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;

import java.util.ArrayList;

public class ContentTaskActivity extends BaseActivity<ContentTaskPresenter> implements SwipeRefreshLayout.OnRefreshListener, ContentTaskContract.View {

  /**
   * Set in initActivityData and used by the adapter to get a LayoutInflater, so it must be set
   * before the adapter creates any holder.
   */
  Context mContext;

  /**
   * Launches this screen from any Context with an explicit intent.
   */
  static public void start(Context act) {
    Intent intent = new Intent();
    intent.setClass(act, ContentTaskActivity.class);
    act.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initActivityData, whose findViewById calls would otherwise
    // return null.
    setContentView(R.layout.activity_content_task);

    initActivityData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  protected void initActivityData() {
    mContext = this;

    initToolBar(R.string.study_task_recent);

    mRecyclerView = (RecyclerView) findViewById(R.id.study_task_list);

    mRecyclerViewDataAdapter =
        new ContentTaskRecyclerViewDataAdapter();

    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.setAdapter(mRecyclerViewDataAdapter);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(this));

    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    swipeRefreshLayout.setOnRefreshListener(this);
    // Starts the first load straight away, so the user does not have to pull to see tasks.
    startSwipeAfterViewCreate();
  }

  @Override
  public void onRefresh() {
    // Passes 1 and 100 as the presenter's page and sn arguments. Each refresh reloads the same
    // request, and the result replaces the whole list.
    presenter.getContentTaskList(1, 100);
  }

  /**
   * Posting defers the spinner and the first request until the refresh layout's message queue
   * runs, after onCreate has returned.
   */
  public void startSwipeAfterViewCreate() {
    swipeRefreshLayout.post(new Runnable() {

      @Override
      public void run() {
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
      }
    });
  }

  @Override
  public void setPresenter() {
    presenter = new ContentTaskPresenter();
  }

  @Override
  public void onGetContentTaskList(ContentTaskBean contentTaskBean) {
    // The list is cleared before the result is checked, so a null bean or a total of 0 leaves an
    // empty list and a toast rather than stale rows.
    mRecyclerDataList.clear();

    if (contentTaskBean == null || contentTaskBean.total == 0) {
      showToast("没有查询到学习任务");
    } else {
      // The database is only touched when rows arrive. Each row is then saved by id with its
      // content and userTime, so an empty or failed response leaves stored tasks as they were.
      // rows must be non-null whenever total is non-zero.
      ZQContentTaskDatabase.deleteContentTask(0L);
      for (ContentTaskBean.ContentTaskInfo contentTaskInfo : contentTaskBean.rows) {
        RecyclerViewData taskRecyclerViewData = new RecyclerViewData();
        taskRecyclerViewData.mTaskType = contentTaskInfo.type;
        taskRecyclerViewData.mContentTaskInfo = contentTaskInfo;
        mRecyclerDataList.add(taskRecyclerViewData);

        ZQContentTaskDatabase.insertOrUpdateContentTask(contentTaskInfo.id, contentTaskInfo.content, contentTaskInfo.userTime);
      }
    }
    // The adapter is notified only after the list is fully rebuilt, and the spinner stops on both
    // the empty path and the filled path.
    mRecyclerViewDataAdapter.notifyDataSetChanged();
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void onNetworkError(Throwable ex) {
    super.onNetworkError(ex);
    // The spinner is stopped after the base class has handled the error, so the user can pull to
    // try again.
    swipeRefreshLayout.setRefreshing(false);
  }

  RecyclerView mRecyclerView;
  /**
   * Backing list for the adapter. It is only changed in onGetContentTaskList, which the presenter
   * calls on the main thread.
   */
  ArrayList<RecyclerViewData> mRecyclerDataList = new ArrayList<>();
  ContentTaskRecyclerViewDataAdapter mRecyclerViewDataAdapter;
  SwipeRefreshLayout swipeRefreshLayout;

  /**
   * One list row: the task plus its type, which the adapter returns as the RecyclerView view type.
   */
  protected static class RecyclerViewData {

    ContentTaskBean.ContentTaskInfo mContentTaskInfo;
    int mTaskType;
  }

  protected class ContentTaskRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each row's view type is the task's own type value, so onCreateViewHolder receives that same
     * number.
     */
    public int getItemViewType(int position) {

      return mRecyclerDataList.get(position).mTaskType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerViewHolder_Study mRecyclerViewHolder_Study;
      RecyclerViewHolder_Investigate mRecyclerViewHolder_Investigate;
      RecyclerViewHolder_Test mRecyclerViewHolder_Test;
      Context context = mContext;
      // view type: 1 study, 2 investigate, 3 test
      if (1 == viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches holder views itself.
        View view = layoutInflater.inflate(R.layout.activity_content_task_study_item, parent, false);
        mRecyclerViewHolder_Study = new RecyclerViewHolder_Study(view);
        return mRecyclerViewHolder_Study;
      } else if (2 == viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.activity_content_task_investigate_item, parent, false);
        mRecyclerViewHolder_Investigate = new RecyclerViewHolder_Investigate(view);
        return mRecyclerViewHolder_Investigate;
      } else if (3 == viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.activity_content_task_test_item, parent, false);
        mRecyclerViewHolder_Test = new RecyclerViewHolder_Test(view);
        return mRecyclerViewHolder_Test;
      }

      return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The row is fetched by position and sent to the holder by its class; each holder reads only
      // the fields its layout shows.
      final RecyclerViewData recyclerViewData = mRecyclerDataList.get(position);
      if (holder instanceof RecyclerViewHolder_Study) {
        ((RecyclerViewHolder_Study) holder).updateData(recyclerViewData);
      } else if (holder instanceof RecyclerViewHolder_Investigate) {
        ((RecyclerViewHolder_Investigate) holder).updateData(recyclerViewData);
      } else if (holder instanceof RecyclerViewHolder_Test) {
        ((RecyclerViewHolder_Test) holder).updateData(recyclerViewData);
      }
    }

    @Override
    public int getItemCount() {
      return mRecyclerDataList.size();
    }

    protected class RecyclerViewHolder_Study extends RecyclerView.ViewHolder {

      TextView mStudyContinue;
      TextView mStudyTitle;
      TextView mStudyAlready;
      TextView mStudyLeast;
      TextView mStudySource;
      TextView mStudyContent;
      TextView mStudyComment;
      TextView mStudyAction;
      View mStudyFinish;

      public RecyclerViewHolder_Study(View itemView) {
        super(itemView);

        mStudyContinue = (TextView) itemView.findViewById(R.id.study_continue);
        mStudyTitle = (TextView) itemView.findViewById(R.id.study_title);
        mStudyAlready = (TextView) itemView.findViewById(R.id.study_already);
        mStudyLeast = (TextView) itemView.findViewById(R.id.study_least);
        mStudySource = (TextView) itemView.findViewById(R.id.study_source);
        mStudyContent = (TextView) itemView.findViewById(R.id.study_content);
        mStudyComment = (TextView) itemView.findViewById(R.id.study_comment);
        mStudyAction = (TextView) itemView.findViewById(R.id.study_action);
        mStudyFinish = itemView.findViewById(R.id.study_task_finsih);
      }

      /**
       * The click listeners are replaced on every bind and capture this row's task, so a recycled
       * holder always acts on the item it currently shows.
       */
      public void updateData(RecyclerViewData recyclerViewData) {
        final ContentTaskBean.ContentTaskInfo contentTaskInfo = recyclerViewData.mContentTaskInfo;

        mStudyContinue.setText(contentTaskInfo.startTime + "至" + contentTaskInfo.endTime);

        mStudyTitle.setText(contentTaskInfo.title);
        mStudyAlready.setText("已学" + contentTaskInfo.userTime + "分钟");
        mStudyLeast.setText("最少学习时长" + contentTaskInfo.studentTime + "分钟");
        mStudySource.setText("来源: " + contentTaskInfo.resource);
        mStudyContent.setText("说明: " + contentTaskInfo.desc);
        // The finished marker shows once the minutes studied reach the required minimum; for
        // example userTime 30 against studentTime 30 shows it, and 29 hides it.
        if (contentTaskInfo.userTime >= contentTaskInfo.studentTime) {
          mStudyFinish.setVisibility(View.VISIBLE);
        } else {
          mStudyFinish.setVisibility(View.GONE);
        }
        mStudyAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handleContentTaskAction(contentTaskInfo);
          }
        });
        // Only study rows wire the comment button, so handleContentTaskComment is reached only
        // from this holder.
        mStudyComment.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handleContentTaskComment(contentTaskInfo);
          }
        });
      }
    }

    protected class RecyclerViewHolder_Investigate extends RecyclerView.ViewHolder {

      TextView mInvestigateContinue;
      TextView mInvestigateTitle;

      TextView mInvestigateAction;

      public RecyclerViewHolder_Investigate(View itemView) {
        super(itemView);

        mInvestigateContinue = (TextView) itemView.findViewById(R.id.investigate_continue);
        mInvestigateTitle = (TextView) itemView.findViewById(R.id.investigate_title);
        mInvestigateAction = (TextView) itemView.findViewById(R.id.investigate_action);
      }

      /**
       * The investigate row shows just the period, the title and the action button.
       */
      public void updateData(RecyclerViewData recyclerViewData) {
        final ContentTaskBean.ContentTaskInfo contentTaskInfo = recyclerViewData.mContentTaskInfo;

        mInvestigateContinue.setText(contentTaskInfo.startTime + "至" + contentTaskInfo.endTime);

        mInvestigateTitle.setText(contentTaskInfo.title);
        mInvestigateAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handleContentTaskAction(contentTaskInfo);
          }
        });
      }
    }

    protected class RecyclerViewHolder_Test extends RecyclerView.ViewHolder {

      TextView mTestContinue;
      TextView mTestTitle;
      TextView mTestAction;

      public RecyclerViewHolder_Test(View itemView) {
        super(itemView);

        mTestContinue = (TextView) itemView.findViewById(R.id.test_continue);
        mTestTitle = (TextView) itemView.findViewById(R.id.test_title);
        mTestAction = (TextView) itemView.findViewById(R.id.test_action);
      }

      /**
       * The test row shows the same three fields as the investigate row, bound from its own layout
       * ids.
       */
      public void updateData(RecyclerViewData recyclerViewData) {
        final ContentTaskBean.ContentTaskInfo contentTaskInfo = recyclerViewData.mContentTaskInfo;

        mTestContinue.setText(contentTaskInfo.startTime + "至" + contentTaskInfo.endTime);

        mTestTitle.setText(contentTaskInfo.title);
        mTestAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handleContentTaskAction(contentTaskInfo);
          }
        });
      }
    }
  }

  /**
   * Routes by contentType. For 1, bookType is compared case-insensitively with "2" to choose
   * MediaPlayerActivity over BookReaderActivity, and bookType must then be non-null. Types 1 and 7
   * parse content as a long, so content must be a decimal number or parseLong throws
   * NumberFormatException. Types 2 to 6 pass content through as a string, and any other value
   * starts nothing.
   */
  protected void handleContentTaskAction(ContentTaskBean.ContentTaskInfo contentTaskInfo) {
    if (1 == contentTaskInfo.contentType) {
      if (0 == contentTaskInfo.bookType.compareToIgnoreCase("2")) {
        MediaPlayerActivity.startActivity(this, Long.parseLong(contentTaskInfo.content));
      } else {
        BookReaderActivity.openBookReader(this, Long.parseLong(contentTaskInfo.content));
      }
    } else if (2 == contentTaskInfo.contentType) {
      EnterpriseNewsActivity.start(this, contentTaskInfo.content, contentTaskInfo.title);
    } else if (3 == contentTaskInfo.contentType) {
      VideoPlayDetailActivity.start(this, contentTaskInfo.content);
    } else if (4 == contentTaskInfo.contentType) {
      CloudFileActivity.start(this, contentTaskInfo.content);
    } else if (5 == contentTaskInfo.contentType) {
      PushMessageNotice.start(this, contentTaskInfo.content, contentTaskInfo.title);
    } else if (6 == contentTaskInfo.contentType) {
      PushMessageUrl.start(this, contentTaskInfo.content, contentTaskInfo.title, false);
    } else if (7 == contentTaskInfo.contentType) {
      BookReaderActivity.openBookReader(this, Long.parseLong(contentTaskInfo.content));
    }
  }

  /**
   * Uses the same routing as handleContentTaskAction, except that types 1 and 7 open
   * AudioDetailActivity or BookDetailActivity instead of a player or reader. Types 2 to 6 open the
   * same screens as the action button.
   */
  protected void handleContentTaskComment(ContentTaskBean.ContentTaskInfo contentTaskInfo) {
    if (1 == contentTaskInfo.contentType) {
      if (0 == contentTaskInfo.bookType.compareToIgnoreCase("2")) {
        AudioDetailActivity.start(this, Long.parseLong(contentTaskInfo.content));
      } else {
        BookDetailActivity.start(this, Long.parseLong(contentTaskInfo.content));
      }
    } else if (2 == contentTaskInfo.contentType) {
      EnterpriseNewsActivity.start(this, contentTaskInfo.content, contentTaskInfo.title);
    } else if (3 == contentTaskInfo.contentType) {
      VideoPlayDetailActivity.start(this, contentTaskInfo.content);
    } else if (4 == contentTaskInfo.contentType) {
      CloudFileActivity.start(this, contentTaskInfo.content);
    } else if (5 == contentTaskInfo.contentType) {
      PushMessageNotice.start(this, contentTaskInfo.content, contentTaskInfo.title);
    } else if (6 == contentTaskInfo.contentType) {
      PushMessageUrl.start(this, contentTaskInfo.content, contentTaskInfo.title, false);
    } else if (7 == contentTaskInfo.contentType) {
      BookDetailActivity.start(this, Long.parseLong(contentTaskInfo.content));
    }
  }
}
