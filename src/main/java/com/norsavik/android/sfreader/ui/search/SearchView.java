/*
 * Compound search bar made of a text field, an optional icon and a type selector that opens a
 * popup. Picking a popup entry sets the selector label and the numeric search type. When the
 * keyboard's search action fires, the listener gets the trimmed keyword and that type. Callers can
 * also read the keyword and type directly, or set the text.
 */
package com.norsavik.android.sfreader.ui.search;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class SearchView extends FrameLayout implements View.OnClickListener {
	private TextView searchSpinner;
	private OnSearchActionListener onSearchActionListener;
	private Context context;
	private EditText searchEt;
	private PopupWindow popupWindow;
	/**
	 * Search type reported with each search. It starts at 0, the same value the user_tv entry
	 * sets.
	 */
	private int type = 0;
	private ImageView searchIcon;

	public SearchView(@NonNull Context context) {
		this(context, null);
	}

	public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSearchView(context);
	}

	private void initSearchView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
		searchIcon = findViewById(R.id.search_icon);
		searchEt = findViewById(R.id.search_et);
		searchSpinner = findViewById(R.id.search_spinner);
		searchSpinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupWindow(searchSpinner);
			}
		});
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// The cursor is shown only while the field has focus.
				searchEt.setCursorVisible(b);
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the IME search action is handled. Returning true consumes it, even when no
				// listener is set.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (onSearchActionListener != null && textView.getText() != null) {
						onSearchActionListener.onSearchAction(textView.getText().toString().trim(), type);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden icon or selector takes no space in the layout.
	 */
	public void setStyle(boolean showSearchIcon, boolean showSearchSpinner) {
		searchIcon.setVisibility(showSearchIcon ? VISIBLE : GONE);
		searchSpinner.setVisibility(showSearchSpinner ? VISIBLE : GONE);
	}

	private void showPopupWindow(View anchor) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_history_pop_up, null);
		contentView.findViewById(R.id.user_tv).setOnClickListener(this);
		contentView.findViewById(R.id.zmz_tv).setOnClickListener(this);
		contentView.findViewById(R.id.enterprise_tv).setOnClickListener(this);
		// A new popup is built on every selector click. The field keeps only the latest one, which
		// onClick dismisses.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor);
	}

	public void setText(String text) {
		searchEt.setText(text);
	}

	public String getSearchKeyword() {
		return searchEt.getText().toString().trim();
	}

	public int getSearchType() {
		return type;
	}

	@Override
	public void onClick(View view) {
		// The ids do not map to types in layout order: user_tv gives 0, enterprise_tv gives 1 and
		// zmz_tv gives 2.
		switch (view.getId()) {
		case R.id.user_tv:
			searchSpinner.setText(R.string.spinner_title_product);
			popupWindow.dismiss();
			type = 0;
			break;
		case R.id.zmz_tv:
			searchSpinner.setText(R.string.spinner_title_shop);
			popupWindow.dismiss();
			type = 2;
			break;
		case R.id.enterprise_tv:
			searchSpinner.setText(R.string.spinner_title_enterprise);
			popupWindow.dismiss();
			type = 1;
			break;
		}
	}

	public interface OnSearchActionListener {
		void onSearchAction(String keyword, int searchType);
	}

	public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
		this.onSearchActionListener = onSearchActionListener;
	}
}
