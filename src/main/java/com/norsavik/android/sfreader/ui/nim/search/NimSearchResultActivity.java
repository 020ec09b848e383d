/*
 * Shows the users that match a search keyword and acts on whichever user is tapped. onCreate reads
 * the keyword and the optional share fields from the launching Intent, storing the share fields in
 * static fields, then asks the presenter for matching users. onUserListData builds the adapter
 * over the returned list, with refresh and load-more both turned off. A tap sends a share message
 * to that user's account if a share name was passed. Otherwise it returns the user to the caller
 * with result code 200 when opened for selection, or opens the user's profile. The static share
 * helpers read the static fields filled by the latest onCreate.
 */
package com.norsavik.android.sfreader.ui.nim.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.contracts.NimSearchUserListContract;
import com.norsavik.android.sfreader.nim.presenters.NimSearchUserListPresenter;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;
import com.norsavik.android.sfreader.utils.ZQUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class NimSearchResultActivity extends BaseActivity<NimSearchUserListPresenter> implements
    NimSearchUserListContract.View {

  /**
   * Extra key marking a launch as a contact pick; onCreate reads it into isSelect, defaulting to
   * false when absent.
   */
  private static String IS_CONTACT_SELECT = "isContactSelect";
  private static String KEY = "key";
  private boolean isSelect = false;

  /**
   * Reuses the caller's intent so any share extras it carries, such as "name" or "book_id", reach
   * onCreate; setClass replaces whatever target the intent had, and a null intent becomes an empty
   * one.
   */
  public static void open(Context context, String key, Intent intent) {
    if (intent == null) {
      intent = new Intent();
    }
    intent.setClass(context, NimSearchResultActivity.class);
    intent.putExtra(KEY, key);
    context.startActivity(intent);
  }

  /**
   * The context is cast to Activity, so it must be one; the caller receives the picked user
   * through onActivityResult with this requestCode and result code 200, not RESULT_OK.
   */
  public static void startActivityForResult(Context context, String key, int requestCode) {
    Intent intent = new Intent();
    intent.setClass(context, NimSearchResultActivity.class);
    intent.putExtra(KEY, key);
    intent.putExtra(IS_CONTACT_SELECT, true);
    ((Activity) context).startActivityForResult(intent,requestCode);
  }

  private String keyword;
  /**
   * Static so the static share helpers can show a toast. It holds the application context.
   */
  static Context mContext;
  private RefreshRecyclerView refreshView;
  private List<NimUserInfo> listData = new ArrayList<>();
  private NimSearchResultAdapter searchResultAdapter;
  /**
   * These share fields are static so nimShare can read them; each onCreate overwrites all of them,
   * and any extra that is absent leaves its field null.
   */
  private static String bookId;
  private static String bookType;
  private static String name;
  private static String bookCover;
  private static String msg;
  private static String content;
  private static String chapterId;
  private static String position;
  private Intent mIntent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nim_search_result_activity);
    initToolBar(getResources().getString(R.string.ZQSearch));
    mContext = getApplicationContext();
    mIntent = getIntent();
    bookId = mIntent.getStringExtra("book_id");
    bookType = mIntent.getStringExtra("book_type");
    name = mIntent.getStringExtra("name");
    bookCover = mIntent.getStringExtra("book_cover");
    msg = mIntent.getStringExtra("accessoryMsg");
    content = mIntent.getStringExtra("contentMsg");
    chapterId = mIntent.getStringExtra("note_chapter_id");
    position = mIntent.getStringExtra("note_position");
    // A non-empty "name" extra takes priority over this flag when a row is tapped.
    isSelect = mIntent.getBooleanExtra(IS_CONTACT_SELECT,false);
    refreshView = findViewById(R.id.refresh_view);
    keyword = getIntent().getStringExtra(KEY);
    // An empty keyword only shows a toast; the presenter is still called with it.
    if (TextUtils.isEmpty(keyword)) {
      Toast.makeText(this, "无效的搜索词", Toast.LENGTH_SHORT).show();
    }

    // Results come back through onUserListData.
    presenter.refreshUserListData(keyword);
 }

      @Override
      public void setPresenter() {
        presenter = new NimSearchUserListPresenter();
      }

      @Override
      public void onUserListData(List<NimUserInfo> users, int total, boolean hasNext) {
        // The field is replaced before the adapter is built, because the adapter constructor reads
        // listData and so receives the new list.
        this.listData = users;
        searchResultAdapter = new NimSearchResultAdapter();
        refreshView.setAdapter(searchResultAdapter);
        // 不允许刷新和加载更多
        refreshView.enableLoadMore(false);
        refreshView.enableSwipeRefresh(false);

      }

      class NimSearchResultAdapter extends ZQRecyclerViewAdapter<NimUserInfo> {

        NimSearchResultAdapter() {
          super(NimSearchResultActivity.this, NimSearchResultActivity.this.listData, R.layout.im_user_item);
        }

        @Override
        protected void onBindData(ZQRecyclerViewHolder holder,
            int position, final NimUserInfo item) {

          View view = holder.getItemView();

          // When the head URL is empty, no image load starts and the row keeps whatever the header
          // view already shows.
          if (!TextUtils.isEmpty(item.getUserHead())) {
            ImageView header = view.findViewById(R.id.iv_header);
            ZQUtils.displayImageAsync(NimSearchResultActivity.this, item.getUserHead(), header);
          }


          // Rows with no user name show the mobile number instead.
          if (!TextUtils.isEmpty(item.getUserName())) {
            holder.setText(R.id.tv_name, item.getUserName());
          } else {
            holder.setText(R.id.tv_name, item.getMobile());
          }
          holder.setText(R.id.tv_department,item.getDepartmentalName());
          holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Sharing is checked first, so a launch that carries a share name shares even in
              // contact-pick mode.
              if (name != null && !name.isEmpty()){
                nimShare(item.getAccId());
                finish();
                }
              else {
                if (isSelect){
                  Intent intent = new Intent();
                  intent.putExtra("RESULT_DATA",item);
                  // The user travels back to the caller in the "RESULT_DATA" extra.
                  NimSearchResultActivity.this.setResult(200,intent);
                  finish();
                }
                else {
                  ZQNimUserProfileActivity
                      .start(NimSearchResultActivity.this, item.getAccId());
                }
              }
            }
          });
        }
      }

      /**
       * Builds a custom attachment from the static share fields and sends it as a P2P message to
       * the given account through the NIM message service. The toast appears right after the send
       * call, without waiting for its outcome.
       */
      public static void nimShare(String id){
        ShareCustomAttachment attachment = new ShareCustomAttachment();
        setAttachment(attachment);
        IMMessage message = MessageBuilder.createCustomMessage(id, SessionTypeEnum.P2P, attachment);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        showMyToast();
      }
      /**
       * Uses the static application context so it can run from the static share path; onCreate
       * must have set it first.
       */
      private static void showMyToast(){
        Toast.makeText(mContext, "已发送", Toast.LENGTH_LONG).show();
      }
      /**
       * Copies all eight static fields onto the attachment, and any that are null stay null.
       */
      private static void setAttachment(ShareCustomAttachment attachment){
        attachment.setName(name);
        attachment.setBookCoverUrl(bookCover);
        attachment.setBookId(bookId);
        attachment.setBookType(bookType);
        attachment.setNote(msg);
        attachment.setContentMsg(content);
        attachment.setChapterId(chapterId);
        attachment.setPosition(position);
      }
}
