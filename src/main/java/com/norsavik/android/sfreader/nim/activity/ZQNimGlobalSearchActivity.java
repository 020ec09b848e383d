/*
 * Searches contacts and teams as the user types and opens the chosen chat. onCreate connects a
 * ContactDataAdapter to the list; the adapter is fed by a ContactDataProvider and grouped by
 * SearchGroupStrategy. Every text change re-runs adapter.query with the current text, and the list
 * is shown only while that text is non-empty. Clicking a result of item type 1 opens a one-to-one
 * session, type 2 opens a team session, and the activity then finishes. Scrolling the list hides
 * the soft keyboard through showKeyboard(false), and the cancel text just finishes.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.contact.core.viewholder.LabelHolder;

/**
 * 搜索联系人（单聊、群聊），点击后进入对应的聊天界面
 */
public class ZQNimGlobalSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private EditText searchView;
    private ListView lvContacts;
    private TextView cancelView;
    private ContactDataAdapter adapter;

    /**
     * Launches this screen with an explicit intent and no extras.
     */
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ZQNimGlobalSearchActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_nim_activity_global_search);
        lvContacts = (ListView) findViewById(R.id.xlListviewContacts);
        // Hidden until the first non-empty query, so an empty field shows no results.
        lvContacts.setVisibility(View.GONE);
        SearchGroupStrategy strategy = new SearchGroupStrategy();
        // The provider is created with item types 1 and 2, the same two types that get
        // ContactHolder below and that onItemClick and SearchGroupStrategy handle.
        ContactDataProvider provider = new ContactDataProvider("",  1, 2);
        adapter = new ContactDataAdapter(this , strategy , provider);
        // Type -1 rows are group labels; clicking one matches no case in onItemClick and does
        // nothing.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
        adapter.addViewHolder(2 , ContactHolder.class);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        // Any change of scroll state, including the start of a drag, hides the keyboard so it does
        // not cover the results.
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 隐藏键盘
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchView = (EditText) findViewById(R.id.edtserch);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {
                if (StringUtil.isEmpty(s.toString())) {
                    lvContacts.setVisibility(View.GONE);
                } else {
                    lvContacts.setVisibility(View.VISIBLE);
                }
                // The query runs even for empty text, so the adapter also follows a cleared field,
                // though the list stays hidden.
                adapter.query(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {

            }

            @Override
            public void afterTextChanged(Editable e) {

            }
        });
        cancelView = (TextView) findViewById(R.id.textview_cancel);
        cancelView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setPresenter() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because searchView is only assigned in onCreate; clearing focus on each resume
        // leaves the field unfocused when the user comes back.
        if (null != searchView) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's rows, labels included, so the row is taken as the
        // common AbsContactItem before its type is checked.
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        switch (item.getItemType()) {
            case 1:

                // Type 1 rows are contacts, so the cast to ContactItem holds, and the contact id
                // names the peer of the one-to-one session.
                ZQNimSessionHelper.startP2PSession(this, ((ContactItem) item).getContact().getContactId());
                // Finishing removes the search screen, so leaving the chat does not return here.
                finish();
                break;
            case 2:
                ZQNimSessionHelper.startTeamSession(this, ((ContactItem) item).getContact().getContactId());
                finish();
                break;

        }
    }

    /**
     * 显示或隐藏键盘
     *
     * @param open true 显示，false 隐藏
     */
    protected void showKeyboard(boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            if (getCurrentFocus() == null) {
                // 没有获得焦点的 View 时强制切换软键盘
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            // Hiding needs a focused view's window token; with nothing focused the call is
            // skipped.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Puts type 2 results in a "TEAM" section and type 1 results in a "FRIEND" section; the
     * constructor registers each key with a number and a header label, plus a "?" group with an
     * empty label.
     */
    private static class SearchGroupStrategy extends ContactGroupStrategy {

        SearchGroupStrategy() {
            add("?", 0, "");
            add("TEAM", 1, "群组");
            add("FRIEND", 2, "好友");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {

                case 1:
                    return "FRIEND";
                case 2:
                    return "TEAM";

            }

            // Any other item type gets null, meaning this strategy gives it no group key.
            return null;
        }
    }

}
