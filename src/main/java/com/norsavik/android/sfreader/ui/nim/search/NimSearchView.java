/*
 * A FrameLayout that provides a two-state search bar: a collapsed bar with an icon and a hint, and
 * an expanded input with a dimmed background and a list of recent searches. Tapping the collapsed
 * bar runs openSearch. When its animation ends, it swaps the layouts, focuses the field, shows the
 * keyboard, reloads history and sets isSearch. Tapping the background, pressing Back or launching
 * a search runs closeSearch. It restores the collapsed layout when the animation starts and clears
 * the text and isSearch when it ends. A search from the keyboard or a history row opens
 * NimSearchResultActivity. With setContactSelect(true) it opens for a result with request code 1,
 * otherwise plainly with the intent given to setShareIntent.
 */
package com.norsavik.android.sfreader.ui.nim.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class NimSearchView extends FrameLayout {

  private Context context;
  private View searchOutsideLayout;
  private View searchInsideLayout;
  private ImageView searchIcon;
  private TextView searchHint;
  private EditText searchEt;
  private View searchBackground;
  private RecyclerView recentList;
  private SearchHistoryAdapter historyAdapter;
  private boolean isSearch;
  /**
   * Passed to NimSearchResultActivity.open, which retargets and reuses it, so its extras ride
   * along; while null, open builds a fresh intent.
   */
  private Intent intent;
  /**
   * Must be set before a search is triggered; when true, results come back to the hosting Activity
   * through onActivityResult.
   */
  private boolean isContactSelect = false;

  public NimSearchView(@NonNull Context context) {
    this(context, null);
  }

  public NimSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NimSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initSearchView(context);
  }

  private void initSearchView(Context context) {
    this.context = context;
    // Inflating with attachToRoot true makes the layout's views children of this view, which the
    // findViewById calls below rely on.
    LayoutInflater.from(context).inflate(R.layout.ui_search_view, this, true);
    searchOutsideLayout = findViewById(R.id.ll_search_start);
    searchInsideLayout = findViewById(R.id.ll_search_result);
    searchBackground = findViewById(R.id.search_bg);
    searchIcon = findViewById(R.id.iv_search_icon);
    searchHint = findViewById(R.id.tv_hint);
    searchEt = findViewById(R.id.et_key);
    recentList = findViewById(R.id.rv_recent_list);
    historyAdapter = new SearchHistoryAdapter(context);
    recentList.setLayoutManager(new LinearLayoutManager(context));
    recentList.setAdapter(historyAdapter);
    historyAdapter.setOnHistoryItemListener(new SearchHistoryAdapter.OnHistoryItemListener() {
      @Override
      public void onHistoryItemClick(int position, String keyword, View view) {
        if (isContactSelect){
          // This path casts the context to Activity, so the view must sit in an Activity context.
          NimSearchResultActivity.startActivityForResult(context, keyword, 1);}
        else {
          NimSearchResultActivity.open(context, keyword, intent);
        }
        closeSearch();
      }
    });
    searchOutsideLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        openSearch();
      }
    });
    searchBackground.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        closeSearch();
      }
    });
    searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The listener always returns false, so the editor's own handling of the action still runs
        // afterwards.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
          // Acts when a KeyEvent comes with the action, or when the soft keyboard sends SEARCH without one.
          if(event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 当没start输入文本时不跳转
            if(TextUtils.isEmpty(v.getText())) {
              // With empty text nothing is stored or launched, and the search stays open.
              return false;
            }

            // Saved before launching, so the next openSearch lists this keyword first.
            SearchUtils.setSearchHistory(context, v.getText().toString());

            if (isContactSelect){
              NimSearchResultActivity.startActivityForResult(context, v.getText().toString(), 1);}
            else {
              NimSearchResultActivity.open(context, v.getText().toString(), intent);
            }

            closeSearch();
          }
        }
        return false;
      }
    });

    // The view starts collapsed.
    isSearch = false;
  }

  public void setShareIntent(Intent intent){this.intent = intent;}

  /**
   * The layouts are switched only when the slide animation ends, so isSearch stays false during
   * the 150 ms slide and Back is not intercepted yet.
   */
  public void openSearch() {
    SearchUtils.translateXAndDisappear(searchIcon, searchHint, new SearchUtils.AnimationListener() {
      @Override
      public boolean onAnimationStart(View... views) {
        return false;
      }

      @Override
      public boolean onAnimationEnd(View... views) {
        searchOutsideLayout.setVisibility(GONE);
        searchInsideLayout.setVisibility(VISIBLE);
        searchEt.requestFocus();
        showKeyboard(searchEt);
        searchBackground.setVisibility(VISIBLE);
        recentList.setVisibility(VISIBLE);
        historyAdapter.update();
        // 动画执行完成标志搜索出于打开状态
        isSearch = true;
        return false;
      }

      @Override
      public boolean onAnimationCancel(View... views) {
        return false;
      }
    });
  }

  /**
   * The expanded parts and keyboard are hidden as the animation starts, while the text and flag
   * are reset only when it ends.
   */
  public void closeSearch() {
    SearchUtils.translateXAndShow(searchIcon, searchHint, new SearchUtils.AnimationListener() {
      @Override
      public boolean onAnimationStart(View... views) {
        searchOutsideLayout.setVisibility(VISIBLE);
        searchInsideLayout.setVisibility(GONE);
        searchBackground.setVisibility(GONE);
        recentList.setVisibility(GONE);
        hideKeyboard(searchEt);
        return false;
      }

      @Override
      public boolean onAnimationEnd(View... views) {
        searchEt.setText("");
        isSearch = false;
        return false;
      }

      @Override
      public boolean onAnimationCancel(View... views) {
        return false;
      }
    });
  }

  public void hideKeyboard(View v) {
    InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public void showKeyboard(View v) {
    // On API 10 and lower, a view that already has focus loses it first, so the requestFocus below
    // gains focus again.
    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && v.hasFocus()) {
      v.clearFocus();
    }
    v.requestFocus();
    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.showSoftInput(v, 0);
  }

  public boolean isSearch() {
    return isSearch;
  }

  /**
   * Changes only the flag; it neither animates nor changes visibility, so it can drift from what
   * is shown.
   */
  public void setSearch(boolean search) {
    isSearch = search;
  }

  public void setContactSelect(boolean contactSelect) {
    isContactSelect = contactSelect;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed only while the search is open; otherwise the default key handling runs.
    if(keyCode == KeyEvent.KEYCODE_BACK && isSearch()) {
      closeSearch();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
