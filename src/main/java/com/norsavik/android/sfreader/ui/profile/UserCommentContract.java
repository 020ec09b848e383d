/*
 * Defines the view callback through which the comment presenter delivers a page of comments and
 * its paging data.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public class UserCommentContract {

  interface view extends BaseView {
    void displayMyComment(int total, List<CommentBean> data, int curPage, boolean hasMore);
  }

}
