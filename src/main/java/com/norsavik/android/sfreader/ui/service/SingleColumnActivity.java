/*
 * Hosts a SingleColumnFragment for one column. start puts the column id and title into the Intent,
 * and onCreate reads them back to set the toolbar title and create the fragment.
 */
package com.norsavik.android.sfreader.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

public class SingleColumnActivity extends BaseActivity {
    public static void start(Context context, long columnId, String columnTitle){
        Intent intent = new Intent(context, SingleColumnActivity.class);
        intent.putExtra("column_id", columnId);
        intent.putExtra("column_title", columnTitle);
        context.startActivity(intent);
    }

    @Override
    public void setPresenter() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_column);
        // If no id was passed, this yields -1. SingleColumnPresenter takes -1 as a request for the
        // recommended list instead of a column.
        long columnId = getIntent().getLongExtra("column_id", -1);
        String title = getIntent().getStringExtra("column_title");
        initToolBar(title);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would place a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_container, SingleColumnFragment.newInstance(columnId));
            fragmentTransaction.commit();
        }
    }
}
