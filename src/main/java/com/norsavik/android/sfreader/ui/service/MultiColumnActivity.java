/*
 * Shows content columns as tabs over a ViewPager, loading the column list through
 * MultiColumnPresenter. If started with a column id, it jumps the pager to that column once the
 * list arrives, then selects its tab after a one-second delay. Each tab selection writes a
 * user-action record with the column id.
 */
package com.norsavik.android.sfreader.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.MultiColumnFragmentAdapter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MultiColumnActivity extends BaseActivity<MultiColumnContract.Presenter> implements MultiColumnContract.View {

	private long id;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private MultiColumnFragmentAdapter psFragmentAdapter;
	private Disposable scrollTabDisposable;

	/**
	 * An id of -1 means no column is preselected.
	 */
	public static void start(Context context, long id, String title) {
		Intent intent = new Intent(context, MultiColumnActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_column);
		if (getIntent() != null) {
			initToolBar(getIntent().getStringExtra("title"));
		}
		// Defaults to -1 when the extra is absent, which skips the preselect in onColumnList.
		id = getIntent().getLongExtra("id", -1);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		psFragmentAdapter = new MultiColumnFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(psFragmentAdapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int pos = tab.getPosition();
				// The position is looked up in the adapter's current data, so it is only
				// meaningful after setData has run.
				ColumnBean column = psFragmentAdapter.getColumn(pos);
				ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_LibraryMore_Column_Click,
						"columndId=" + column.getId() + "&" + UserAction.TimeStamp + System.currentTimeMillis());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		presenter.getColumnList();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending delayed tab selection so it does not run after the activity is
		// destroyed.
		if (scrollTabDisposable != null) {
			scrollTabDisposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void setPresenter() {
		presenter = new MultiColumnPresenter();
	}

	@Override
	public void onColumnList(List<ColumnBean> data) {
		psFragmentAdapter.setData(data);
		// The first column with the same id wins. For example, an id found at index 3 moves the
		// pager to page 3 without animation and queues selection of tab 3. With no match the pager
		// stays where it is.
		if (id != -1) {
			for (int i = 0; i < data.size(); i++) {
				if (id == data.get(i).getId()) {
					viewPager.setCurrentItem(i, false);
					scrollTab(i);
					break;
				}
			}
		}
	}

	public void scrollTab(final int index) {
		// Flowable.timer emits once after one second and is observed on the main thread. Each call
		// overwrites the field, so only the latest timer is disposed in onDestroy.
		scrollTabDisposable = Flowable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Exception {
				TabLayout.Tab tab = tabLayout.getTabAt(index);
				// getTabAt returns null when the index is outside the current tab range.
				if (null != tab) {
					tab.select();
				}
			}
		});
	}
}
