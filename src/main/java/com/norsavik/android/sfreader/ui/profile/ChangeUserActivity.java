/*
 * Lists the accounts saved in ZQUserInfoDatabase through ChangeUserAdapter in a RecyclerView. An
 * add-new button opens ActiveActivity and closes this screen. When the database returns no
 * accounts, it starts LoginActivity and finishes. Given an Activity, start uses
 * startActivityForResult with request code 0, so the caller's onActivityResult runs when this
 * screen closes.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsavik.android.core.database.ZQUserInfoDatabase;
import com.norsavik.android.core.model.bean.ChangeUserBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.account.ActiveActivity;
import com.norsavik.android.sfreader.ui.account.LoginActivity;
import com.norsavik.android.sfreader.ui.adapter.ChangeUserAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;

import java.util.List;

/**
 * @desc 切换账号页面
 */
public class ChangeUserActivity extends BaseActivity {
    private List<ChangeUserBean> userList ;
    private RecyclerView recyclerView;
    private ChangeUserAdapter mAdapter;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangeUserActivity.class);
        // Only an Activity can receive a result, so any other context falls back to a plain start.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent,0);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user);
        userList = ZQUserInfoDatabase.getAll();

        // Covers both a null return and an empty list; finish() does not return from onCreate, so
        // the setup below still runs.
        if (userList==null||userList.size()<1){
            LoginActivity.start(this);
            finish();
        }

        initToolBar(R.string.user_change_user);
        recyclerView = findViewById(R.id.user_recycler_view);

        mAdapter = new ChangeUserAdapter(this,userList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        findViewById(R.id.user_add_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActiveActivity.start(ChangeUserActivity.this);
                // Closing this screen means backing out of activation does not return to the
                // account list.
                finish();
            }
        });

    }

    @Override
    public void setPresenter() {

    }
}
