package com.norsavik.android.sfreader.ui.nim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.nim.search.NimSearchView;

/**
 * Where a share goes: a group chat, a friend, or a colleague found by search. The shared item travels on
 * to the chosen screen as the extras book_id, book_type, name, book_cover, accessoryMsg, contentMsg,
 * note_chapter_id, note_position, and the words typed with it as moreMessage.
 */
public class NimShareActivity extends BaseActivity {

    /** Shares a book, audiobook, news article, file or video (bookType). */
    public static void start(Context context, String bookType, String id, String name, String url, String label) {
        open(context, new Intent().putExtra("book_type", bookType).putExtra("book_id", id).putExtra("name", name)
                .putExtra("book_cover", url).putExtra("contentMsg", "我学习了《" + name + "》，快去看看吧。")
                .putExtra("moreMessage", label));
    }

    /** Shares a note on a book: its text, the excerpt and where it stands. */
    public static void start(Context context, String id, String name, String url, String note, String contentMsg,
                             String chapterId, String position, String label) {
        open(context, new Intent().putExtra("book_type", "1").putExtra("book_id", id).putExtra("name", name)
                .putExtra("book_cover", url).putExtra("accessoryMsg", note).putExtra("contentMsg", contentMsg)
                .putExtra("note_chapter_id", chapterId).putExtra("note_position", position)
                .putExtra("moreMessage", label));
    }

    private static void open(Context context, Intent intent) {
        intent.setClass(context, NimShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_nim_activity_share);
        initToolBar(getString(R.string.nim_share_title));
        NimSearchView searchView = findViewById(R.id.nim_share_search);
        searchView.setShareIntent(new Intent().putExtras(getIntent()));
        findViewById(R.id.nim_share_team).setOnClickListener(v -> startActivity(new Intent().putExtras(getIntent())
                .putExtra("EXTRA_DATA_ITEM_TYPES", 131074).setClass(this, ZQNimTeamListActivity.class)));
        findViewById(R.id.nim_share_friend).setOnClickListener(v -> startActivity(new Intent().putExtras(getIntent())
                .setClass(this, NimSelectFriendActivity.class)));
    }

    @Override
    public void setPresenter() {
    }
}
