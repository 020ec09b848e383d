/*
 * Shows an audio book's detail page: a header with the book's info sits above a list of comments,
 * with actions to play, download, open the catalog, add to the shelf, share and write a comment.
 * onCreate builds the views first, then reads the content id and asks the presenter for the
 * details and the first page of comments. The presenter answers through displayDetail,
 * displayComment or noCommentData. bookInfo stays null until a non-null detail bean arrives, so
 * the click handlers that need it check it first. Entering and leaving the page are each recorded
 * as a user action carrying the book id and a timestamp.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.AudioBookInfoBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.BookCommentAdapter;
import com.norsavik.android.sfreader.ui.media.DownloadCatalogActivity;
import com.norsavik.android.sfreader.ui.media.MediaPlayerActivity;
import com.norsavik.android.sfreader.ui.other.AddCommentActivity;
import com.norsavik.android.sfreader.ui.shelf.ContentShelfActivity;
import com.norsavik.android.sfreader.ui.widgets.ExpandableTextView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.utils.NumberUtils;
import com.quavivex.android.sfreader.util.ToastUtil;

import java.util.List;

/**
 * 有声书简介
 */
public class AudioDetailActivity extends BaseActivity<AudioDetailContract.Presenter> implements View.OnClickListener, AudioDetailContract.View,
		RefreshRecyclerView.RefreshListener {
	private View shelfIv, shareIv;
	private View recyclerHeaderView;
	private ImageView bookCover, booTagIv;
	private TextView bookTitleTv, bookAuthorTv, bookReporterTv, bookCountTv, bookStatusTv, bookCategoryTv, bookRecommendTv, downloadTv, openReaderTv,
			addShelfTv, catalogLayout, commentTv, commentHolder, goCommentTv;
	private ExpandableTextView bookIntroduceTv;
	private RefreshRecyclerView refreshRecyclerView;
	/**
	 * Parsed from the "content_id" extra in initData and used for comment requests, the comment
	 * screen and the exit record; it stays 0 if parsing fails.
	 */
	private long bookId;
	private BookCommentAdapter commentAdapter;
	private DividerItemDecoration itemDivider;
	/**
	 * Set from the shelf manager when details arrive and again after an add succeeds, so a book is
	 * never added twice from this page.
	 */
	private boolean hasAddedShelf;// 是否已经添加过书架
	/**
	 * Null until displayDetail receives a non-null bean; the download, play, shelf, catalog and
	 * share handlers all depend on it.
	 */
	private AudioBookInfoBean bookInfo;


	/**
	 * Converts the string id with 0 passed as the fallback, then delegates to the long overload.
	 */
	public static void start(Context context, String contentId) {
		start(context, NumberUtils.toLong(contentId, 0l));
	}


	public static void start(Context context, long contentId) {
		Intent intent = new Intent();
		// The id travels as a string extra, which initData turns back into a long with
		// Long.parseLong.
		intent.putExtra("content_id", "" + contentId);
		intent.setClass(context, AudioDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_detail);
		// initView has to run first, because the presenter callbacks started by initData write
		// into the views and adapter it creates.
		initView();
		initData();
	}


	private void initData() {
		try {
			// A missing or non-numeric extra throws here, so neither request is sent, the
			// load-error toast shows and bookId keeps its default of 0.
			bookId = Long.parseLong(getIntent().getStringExtra("content_id"));
			presenter.getAudioDetail(bookId);
			// The presenter's page counter starts at 0, so this first call asks for comment page
			// 1.
			presenter.getCommentList(bookId);
			//记录打点
			ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicDetail_In, "bookId=" + bookId + "&timestamp=" + System.currentTimeMillis());
		} catch (Exception e) {
			ToastUtil.showToast(this, R.string.zqsw_common_load_error);
		}
	}


	private void initView() {
		initToolBar(R.string.zqsw_detail_tab_title);
		shelfIv = findViewById(R.id.bookshelf_iv);
		shelfIv.setVisibility(View.VISIBLE);
		shelfIv.setOnClickListener(this);

		shareIv = findViewById(R.id.iv_book_allen_shase);
		shareIv.setOnClickListener(this);

		refreshRecyclerView = findViewById(R.id.refresh_recycler_book_public_content);
		addShelfTv = findViewById(R.id.book_detail_add_shelf);
		addShelfTv.setOnClickListener(this);
		openReaderTv = findViewById(R.id.book_detail_open_reader);
		openReaderTv.setOnClickListener(this);
		downloadTv = findViewById(R.id.book_detail_downbook);
		downloadTv.setOnClickListener(this);
		// The header is inflated against the recycler so it gets matching layout params, but it is
		// not attached here; setHeaderView adds it to the list.
		recyclerHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_audio_book_detail_header, refreshRecyclerView, false);
		bookCover = recyclerHeaderView.findViewById(R.id.book_detail_book_cover);
		booTagIv = recyclerHeaderView.findViewById(R.id.book_detail_tag_icon);
		bookTitleTv = recyclerHeaderView.findViewById(R.id.book_detail_book_title);
		bookAuthorTv = recyclerHeaderView.findViewById(R.id.book_detail_book_author);
		bookReporterTv = recyclerHeaderView.findViewById(R.id.book_detail_book_mration);
		bookCountTv = recyclerHeaderView.findViewById(R.id.book_detail_book_count);
		bookStatusTv = recyclerHeaderView.findViewById(R.id.book_detail_book_status);
		bookCategoryTv = recyclerHeaderView.findViewById(R.id.book_detail_book_type);
		bookRecommendTv = recyclerHeaderView.findViewById(R.id.book_detail_book_recommend);
		bookIntroduceTv = recyclerHeaderView.findViewById(R.id.book_detai_resume);
		catalogLayout = recyclerHeaderView.findViewById(R.id.book_detail_catalog);
		catalogLayout.setOnClickListener(this);
		commentTv = recyclerHeaderView.findViewById(R.id.book_detail_comment);
		goCommentTv = recyclerHeaderView.findViewById(R.id.book_detail_go_comments);
		goCommentTv.setOnClickListener(this);

		commentHolder = recyclerHeaderView.findViewById(R.id.book_detail_comment_holder);
		// The comment count reads 0 until displayComment supplies the real total.
		commentTv.setText(getString(R.string.zqsw_detail_comment, 0));


		// 分享按钮默认隐藏，登录后才显示
		shareIv.setVisibility(View.GONE);
		itemDivider = new DividerItemDecoration(this);
		commentAdapter = new BookCommentAdapter(this);
		refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		refreshRecyclerView.setAdapter(commentAdapter);
		refreshRecyclerView.setHeaderView(recyclerHeaderView);
		refreshRecyclerView.setRefreshListener(this);
		refreshRecyclerView.enableSwipeRefresh(false);
		refreshRecyclerView.enableLoadMore(false);
	}


	@Override
	public void setPresenter() {
		presenter = new AudioDetailPresenter();
	}


	@Override
	public void displayDetail(AudioBookInfoBean bookInfo) {
		// For a null bean only a toast is shown; the header keeps its defaults and any earlier
		// bookInfo is left in place.
		if (bookInfo == null) {
			Toast.makeText(this, R.string.zqsw_book_audio_error, Toast.LENGTH_SHORT).show();
			return;
		}
		this.bookInfo = bookInfo;
		// Login state 1 is treated as logged in, and only then does the share button become
		// visible.
		if (UserManager.getInstance().getLoginState() == 1) {
			shareIv.setVisibility(View.VISIBLE);
		}
		// Shelf state is read from the local manager on every detail load, and the add button is
		// disabled when the book is already on the shelf.
		hasAddedShelf = BookDigestsAndNoteManager.getInstance().hasAddedToShelf(bookInfo.getId());
		if (hasAddedShelf) {
			addShelfTv.setEnabled(false);
			addShelfTv.setText(R.string.zqsw_has_add_shelf);
		}
		Glide.with(this).load(bookInfo.getCover()).placeholder(R.drawable.book_cover_default).error(R.drawable.book_cover_default).into(bookCover);
		bookTitleTv.setText(bookInfo.getName());
		bookAuthorTv.setText(bookInfo.getAuthor());
		bookCategoryTv.setText(bookInfo.getPrimaryClassification());
		bookRecommendTv.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(bookInfo.getAudioInfo().getAnnouncerName())) {
			bookReporterTv.setText(bookInfo.getAudioInfo().getAnnouncerName());
		} else {
			// 如果名字为空，则隐藏掉该控件
			bookReporterTv.setVisibility(View.GONE);
		}

		// The chapter count gets a suffix for display, and the same count fills the catalog label
		// below.
		bookCountTv.setText(bookInfo.getAudioInfo().getChapterCount() + "集");
		catalogLayout.setText(getString(R.string.zqsw_book_audio_catalog, bookInfo.getAudioInfo().getChapterCount()));
		if (bookInfo.getAudioInfo().getHits() > 0) {
			SpannableString spannableString = new SpannableString(getString(R.string.zqsw_book_audio_hot, bookInfo.getAudioInfo().getHits()));
			// Colors the last three characters of the formatted hit text orange. For example, a
			// 12-character string is colored from index 9 up to 12.
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zqsw_orange)), spannableString.length() - 3,
					spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			bookStatusTv.setText(spannableString);
		} else {
			bookStatusTv.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(bookInfo.getDesc())) {
			bookIntroduceTv.setVisibility(View.GONE);
		} else {
			SpannableString spannableString = new SpannableString(getString(R.string.zqsw_resume) + " " + bookInfo.getDesc());
			// Characters before index 3 keep the default color, and everything from index 3 to the
			// end, which includes the description, turns gray.
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zqsw_gray2)), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			bookIntroduceTv.setText(spannableString);
		}

		// Refreshes the list so the header shows the values bound above.
		refreshRecyclerView.notifyDataSetChanged();
	}


	@Override
	public void displayComment(int totalCount, List<CommentBean> commentList, int pageIndex, boolean hasMore) {
		// The total is refreshed on every page, not only the first.
		commentTv.setText(getString(R.string.zqsw_detail_comment, totalCount));
		// Page 1 replaces the adapter's rows, which is how a refresh after posting a comment
		// clears the old list; later pages are appended.
		if (pageIndex == 1) {// 第一页，清空数据
			commentAdapter.updateData(commentList);
		} else {
			commentAdapter.addData(commentList);
		}

		// The empty-comment placeholder shows only when the adapter has no rows, and the divider
		// is used only while rows exist.
		if (commentAdapter.getItemCount() > 0) {
			commentHolder.setVisibility(View.GONE);
			refreshRecyclerView.addItemDecoration(itemDivider);
		} else {
			commentHolder.setVisibility(View.VISIBLE);
			refreshRecyclerView.removeItemDecoration(itemDivider);
		}
		refreshRecyclerView.notifyLoadMoreFinish(hasMore);
	}


	@Override
	public void noCommentData() {
		// Runs after a failed comment request. It applies the same placeholder and divider rule to
		// whatever rows the adapter already holds, then stops any load-more state.
		if (commentAdapter.getItemCount() > 0) {
			commentHolder.setVisibility(View.GONE);
			refreshRecyclerView.addItemDecoration(itemDivider);
		} else {
			commentHolder.setVisibility(View.VISIBLE);
			refreshRecyclerView.removeItemDecoration(itemDivider);
		}
		refreshRecyclerView.enableLoadMore(false);
		refreshRecyclerView.setLoadingMore(false);
		refreshRecyclerView.notifyDataSetChanged();
	}


	@Override
	public void onSwipeRefresh() {

	}


	@Override
	public void onLoadMore() {
		// The presenter advances its own page counter, so each call fetches the page after the
		// last one requested.
		presenter.getCommentList(bookId);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.book_detail_downbook://下载入口
			{
				// Requires a loaded book with a positive id. The catalog entry below passes false
				// for the last argument where this one passes true.
				if (bookInfo != null && bookInfo.getId() > 0) {
					DownloadCatalogActivity.start(this,bookInfo.getId(),true);
				}
				break;
			}
			case R.id.book_detail_open_reader://有声书播放按钮,跳转到播放页
			{
				if(bookInfo!=null && bookInfo.getId()>0){
					MediaPlayerActivity.startActivity(this,bookInfo.getId());
				}
				break;
			}
			case R.id.book_detail_add_shelf: {
				// Returning here instead of breaking has the same effect, because nothing follows
				// the switch.
				if (bookInfo == null) {
					return;
				}
				if (!hasAddedShelf) {
					// The add result is stored, so a failed add leaves the flag false and the
					// button enabled for another try. The book is added with type 1.
					hasAddedShelf = BookDigestsAndNoteManager.getInstance().addBookToShelf(bookInfo.getId(), bookInfo.getName(), bookInfo.getCover(),
							bookInfo.getAuthor(), 1);
					if (hasAddedShelf) {
						addShelfTv.setText(R.string.zqsw_has_add_shelf);
						addShelfTv.setEnabled(false);
						ToastUtil.showToast(this, R.string.audio_shelf_add_success);
					} else {
						ToastUtil.showToast(this, R.string.zqsw_add_shelf_failed);
					}
				}

				break;
			}

			case R.id.bookshelf_iv: {
				ContentShelfActivity.start(this);
				break;
			}

			case R.id.book_detail_go_comments: {
				// Writing a comment needs login state 1; otherwise only a toast is shown.
				if (UserManager.getInstance().getLoginState() == 1) {
					AddCommentActivity.start(this, bookId, 1);
				} else {
					Toast.makeText(this, R.string.zqsw_should_login_in_first, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.book_detail_catalog: {
				if (bookInfo != null) {
					DownloadCatalogActivity.start(this, bookInfo.getId(), false);
				} else {
					ToastUtil.showToast(this, getString(R.string.zqsw_error));
				}
				break;
			}

			case R.id.iv_book_allen_shase: {
				if (bookInfo == null) {
					return;
				}
				// 添加分享条层
				NimSharePOP nimSharePOP = new NimSharePOP(shareIv,String.valueOf(bookInfo.getType()),String.valueOf(bookInfo.getId()),bookInfo.getName(),bookInfo.getCover());
				break;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a comment is posted successfully (request code 0 with RESULT_OK), the list is
		// reloaded from page 1, which replaces the adapter's rows.
		if (requestCode == 0 && resultCode == RESULT_OK) {// 评论成功
			presenter.refreshCommentList(bookId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The exit record uses the same format as the entry record; bookId is 0 if the extra
		// failed to parse.
		ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicDetail_Out, "bookId=" + bookId + "&timestamp=" + System.currentTimeMillis());
		super.onDestroy();
	}
}
