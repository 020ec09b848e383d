/*
 * End-to-end chat tests under Robolectric, built on NimTestBase. Each test signs in with signIn,
 * which builds the main activity and waits until the chat account is set. Other accounts join
 * through device, which logs a sink into LocalServer and appends every message it is sent to an
 * inbox list. Tests drive screens with tap, find and row, and follow each screen change with next,
 * which waits for a started intent of the wanted class and opens it. Checks read either visible
 * text in the view tree or what the other device's inbox collected. Where a test checks an inbox,
 * that device is logged in before the action whose message it looks for.
 */
package com.norsavik.android.sfreader.nim;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.activity.MessageActivity;
import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ContactSelectActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimGlobalSearchActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamMemberActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.ZQStubActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.nim.NimSelectBookActivity;
import com.norsavik.android.sfreader.ui.nim.NimSelectContractActivity;
import com.norsavik.android.sfreader.ui.nim.NimSelectFriendActivity;
import com.norsavik.android.sfreader.ui.nim.NimShareActivity;
import com.norsavik.android.sfreader.ui.nim.search.NimSearchResultActivity;
import com.norsavik.android.sfreader.ui.nim.search.SearchUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NimJobsTest extends NimTestBase {

    /**
     * Scans a copy of the inbox, so the loop cannot fail if the sink adds to the list during the
     * scan. Because && binds tighter than ||, a message matches when its text content equals text
     * exactly, or when it has attachment JSON that contains text. Custom messages such as shares
     * and cards hold their data only in that JSON, so a book name or an account is found there as
     * a substring. A plain text message is matched by its content alone.
     */
    private static boolean received(List<IMMessage> inbox, String text) {
        for (IMMessage m : new ArrayList<>(inbox)) {
            if (text.equals(m.getContent()) || m.getAttachJson() != null && m.getAttachJson().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A colleague's text arrives while the chat tab is showing. Its recent-chat row must show an
     * unread count of 1 and the sender's display name, and the bottom navigation must show a badge
     * of 1. Opening the chat must then hide that row's unread view.
     */
    @Test
    public void chatTabListsRecentChatsWithUnreadBadgesAndContacts() throws Exception {
        ZQMainActivity main = signIn();
        // Tab index 2 is the chat page here; the same index as a guest only shows a toast (see
        // ShellJobsTest).
        main.onTabSelected(2);
        device("zhangming", new ArrayList<>()).send(MessageBuilder.createTextMessage("lihua", SessionTypeEnum.P2P, "下午三点开会"));
        waitFor(() -> find(root(main), "下午三点开会") != null);
        // row climbs from the matched text to its list row, so the unread count and the name are
        // read from that same row and not from another chat.
        assertEquals("1", text(row(find(root(main), "下午三点开会")), R.id.nim_recent_unread));
        assertEquals("张明", text(row(find(root(main), "下午三点开会")), R.id.nim_recent_name));
        // the chat tab's badge
        waitFor(() -> find(main.findViewById(R.id.navigation), "1") != null);
        // the contacts page lists the colleague as a friend
        assertTrue(find(root(main), "张明") != null);
        // opening the chat reads it
        tap(root(main), "下午三点开会");
        // The chat must show the message itself, not only the recent-chat preview.
        MessageActivity chat = next(MessageActivity.class);
        assertTrue(find(root(chat), "下午三点开会") != null);
        // Finds the row again on every check rather than keeping the earlier one, and waits until
        // its unread view is no longer shown.
        waitFor(() -> find(root(main), "下午三点开会") != null && !row(find(root(main), "下午三点开会"))
                .findViewById(R.id.nim_recent_unread).isShown());
    }

    /**
     * Logging in the account that signIn waits for from a second device ends the app's chat
     * session. The test expects the chat account to become null, a popup with the exit message,
     * and an app-level login state other than 1.
     */
    @Test
    public void signedOutWhenTheAccountSignsInOnAnotherDevice() throws Exception {
        ZQMainActivity main = signIn();
        main.onTabSelected(2);
        // The device's own sink is never checked; only the app's reaction to the second login
        // matters.
        device("lihua", new ArrayList<>());
        waitFor(() -> NimUIKit.getAccount() == null);
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        assertTrue(find(notice.getContentView(), main.getString(R.string.nim_exit_msg)) != null);
        assertNotEquals(1, UserManager.getInstance().getLoginState());
    }

    /**
     * Walks the company directory: department, then colleague, then profile, then a chat whose
     * account extra is the colleague's account.
     */
    @Test
    public void companyDirectoryOpensAColleaguesProfile() throws Exception {
        ZQMainActivity main = signIn();
        main.onTabSelected(2);
        tap(root(main), main.getString(R.string.nim_contact_group));
        ZQNimGroupActivity group = next(ZQNimGroupActivity.class);
        tap(root(group), "技术部");
        tap(root(group), "张明");
        ZQNimUserProfileActivity profile = next(ZQNimUserProfileActivity.class);
        // The department field fills in after the profile activity opens, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> "技术部".equals(text(root(profile), R.id.nim_profile_department)));
        assertEquals("张明", text(root(profile), R.id.nim_profile_name));
        profile.findViewById(R.id.nim_profile_send).performClick();
        assertEquals("zhangming", next(MessageActivity.class).getIntent().getStringExtra("account"));
    }

    /**
     * A search started with the Enter key opens the result screen and records the keyword.
     * Reopening the search box lists that keyword under recent searches, and tapping it searches
     * again with the same key extra.
     */
    @Test
    public void searchingUsersKeepsTheKeywordInHistory() throws Exception {
        ZQMainActivity main = signIn();
        ZQNimGroupActivity.start(main, 3, "");
        ZQNimGroupActivity group = next(ZQNimGroupActivity.class);
        View search = group.findViewById(R.id.layout_search);
        search.findViewById(R.id.ll_search_start).performClick();
        waitFor(() -> search.findViewById(R.id.et_key).isShown());
        EditText key = search.findViewById(R.id.et_key);
        key.setText("王");
        // Only the key-down event of Enter is sent; it is enough to start the search.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        NimSearchResultActivity result = next(NimSearchResultActivity.class);
        tap(root(result), "王芳");
        assertEquals("wangfang", next(ZQNimUserProfileActivity.class).getIntent().getStringExtra("account"));
        // One search leaves exactly one history entry, read from the group activity's context.
        assertEquals(Collections.singletonList("王"), SearchUtils.getSearchHistory(group));
        // The group activity opened earlier is still in use after the result and profile screens
        // were opened on top of it.
        search.findViewById(R.id.ll_search_start).performClick();
        RecyclerView recent = search.findViewById(R.id.rv_recent_list);
        waitFor(recent::isShown);
        tap(recent, "王");
        assertEquals("王", next(NimSearchResultActivity.class).getIntent().getStringExtra("key"));
    }

    /**
     * Same search flow as the previous test, but started by the keyboard's search action instead
     * of the Enter key.
     */
    @Test
    public void theKeyboardsSearchKeySearchesUsers() throws Exception {
        ZQMainActivity main = signIn();
        ZQNimGroupActivity.start(main, 3, "");
        ZQNimGroupActivity group = next(ZQNimGroupActivity.class);
        View search = group.findViewById(R.id.layout_search);
        search.findViewById(R.id.ll_search_start).performClick();
        waitFor(() -> search.findViewById(R.id.et_key).isShown());
        EditText key = search.findViewById(R.id.et_key);
        key.setText("王");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        NimSearchResultActivity result = next(NimSearchResultActivity.class);
        assertEquals("王", result.getIntent().getStringExtra("key"));
        // The result screen loads its matches after it opens, so the name is waited for.
        waitFor(() -> find(root(result), "王芳") != null);
    }

    /**
     * Creates a team from the chat tab's function menu. The picker's button counts the picks,
     * giving the OK label plus " (1)" for one colleague. Confirming opens a Team session whose
     * creation tip appears in the chat, and text sent there reaches the picked colleague's inbox.
     */
    @Test
    public void createsAGroupChatFromPickedColleaguesAndSendsText() throws Exception {
        List<IMMessage> inbox = new ArrayList<>();
        // The device logs in before signIn so the picked colleague already has a session that can
        // receive the team's messages.
        device("zhaoqiang", inbox);
        ZQMainActivity main = signIn();
        main.onTabSelected(2);
        main.findViewById(R.id.nim_fn_button).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layer_team).performClick();
        ContactSelectActivity select = next(ContactSelectActivity.class);
        tap(root(select), "赵强");
        // The label is built from the OK string plus the pick count in parentheses; one pick gives
        // " (1)".
        assertEquals(select.getString(R.string.ok) + " (1)", text(root(select), R.id.select_btn));
        select.findViewById(R.id.select_btn).performClick();
        MessageActivity chat = next(MessageActivity.class);
        assertEquals(SessionTypeEnum.Team, chat.getIntent().getSerializableExtra("type"));
        waitFor(() -> find(root(chat), "成功创建群") != null);
        ((EditText) chat.findViewById(R.id.nim_message_input)).setText("大家好");
        chat.findViewById(R.id.nim_message_send).performClick();
        // The colleague's inbox is the proof that the message went out, not the local chat view.
        waitFor(() -> received(inbox, "大家好"));
        // the team list shows the new team
        ZQNimTeamListActivity.start(main, 131074);
        assertTrue(find(root(next(ZQNimTeamListActivity.class)), "私人讨论群") != null);
    }

    /**
     * With maxSelectNum at 1, a second pick is refused: the button count stays at 1 and the second
     * colleague's checkbox keeps its unchecked drawable.
     */
    @Test
    public void aColleaguePickedPastTheLimitStaysUnchecked() throws Exception {
        ZQMainActivity main = signIn();
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.maxSelectNum = 1;
        ContactSelectActivity.startActivityForResult(main, option, 1);
        ContactSelectActivity select = next(ContactSelectActivity.class);
        tap(root(select), "赵强");
        // Tapping the department opens it so that the second colleague's row can be reached.
        tap(root(select), "市场部");
        tap(root(select), "王芳");
        assertEquals(select.getString(R.string.ok) + " (1)", text(root(select), R.id.select_btn));
        ImageView check = row(find(root(select), "王芳")).findViewById(R.id.item_user_check);
        // The check state is read from the resource the drawable was built from, since the image
        // view holds no checked flag.
        assertEquals(R.mipmap.ic_checkbox_normal, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    /**
     * Another account creates an Advanced team with the signed-in user as member. The chat's first
     * menu item opens the member picker, and confirming a pick must add that member on the server
     * and finish the picker.
     */
    @Test
    public void addsMembersToATeamFromItsChat() throws Exception {
        device("zhaoqiang", new ArrayList<>());
        Team team = LocalServer.get().createTeam(null, "zhaoqiang", "项目组", TeamTypeEnum.Advanced, Collections.singletonList("lihua"));
        ZQMainActivity main = signIn();
        ZQNimSessionHelper.startTeamSession(main, team.getId());
        MessageActivity chat = next(MessageActivity.class);
        assertTrue(shadowOf(chat).clickMenuItem(android.view.Menu.FIRST));
        ContactSelectActivity select = next(ContactSelectActivity.class);
        tap(root(select), "市场部");
        tap(root(select), "王芳");
        select.findViewById(R.id.select_btn).performClick();
        // Waits on the Team object returned by createTeam, so the added member has to show up in
        // that object's member list.
        waitFor(() -> team.getMembers().contains("wangfang"));
        assertTrue(select.isFinishing());
    }

    /**
     * Shares one book twice from the share popup. To a friend it must deliver both the book name
     * and the typed note, and show the share text in the opened chat. Into a team it must open
     * that team's chat, with the team id as the account extra, and deliver exactly one custom team
     * message.
     */
    @Test
    public void sharesABookToAFriendAndIntoATeam() throws Exception {
        List<IMMessage> inbox = new ArrayList<>();
        device("zhangming", inbox);
        Team team = LocalServer.get().createTeam(null, "zhangming", "读书会", TeamTypeEnum.Advanced, Collections.singletonList("lihua"));
        ZQMainActivity main = signIn();
        // Building the popup shows it anchored on the function button; the test takes it from the
        // latest popup window.
        new NimSharePOP(main.findViewById(R.id.nim_fn_button), "1", "1002", "沟通的艺术", "");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_share_input)).setText("值得一读");
        pop.getContentView().findViewById(R.id.ll_share_btn).performClick();
        NimShareActivity share = next(NimShareActivity.class);

        // The share screen stays open behind the friend chat, so its team button can still be
        // clicked afterwards.
        share.findViewById(R.id.nim_share_friend).performClick();
        NimSelectFriendActivity friends = next(NimSelectFriendActivity.class);
        tap(root(friends), "张明");
        waitFor(() -> received(inbox, "沟通的艺术") && received(inbox, "值得一读"));
        MessageActivity chat = next(MessageActivity.class);
        waitFor(() -> find(root(chat), "我学习了《沟通的艺术》") != null);

        share.findViewById(R.id.nim_share_team).performClick();
        tap(root(next(ZQNimTeamListActivity.class)), "读书会");
        assertEquals(team.getId(), next(MessageActivity.class).getIntent().getStringExtra("account"));
        // Counts only custom messages with a Team session type. The friend share is P2P and is
        // left out, so an inbox holding one P2P share and one team share gives 1. A share sent
        // twice to the team would give 2 and fail.
        int shares = 0;
        for (IMMessage m : new ArrayList<>(inbox)) {
            shares += m.getSessionType() == SessionTypeEnum.Team && m.getMsgType() == MsgTypeEnum.custom ? 1 : 0;
        }
        assertEquals(1, shares);
    }

    /**
     * Sends a contact card and a shelf book from the chat's input panel. The book is first put on
     * the shelf from its detail screen. Each pick screen is a separate activity, so its result is
     * handed back to the chat by hand with receiveResult.
     */
    @Test
    public void sendsAContactCardAndABookFromTheShelfFromTheChatsInputPanel() throws Exception {
        List<IMMessage> inbox = new ArrayList<>();
        device("zhangming", inbox);
        ZQMainActivity main = signIn();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("content_id", "1002")).setup().get();
        TextView add = detail.findViewById(R.id.tv_add_shelf);
        // Clicks again on every check until the add button turns disabled, because the detail
        // screen may not be ready for the first click.
        waitFor(() -> {
            add.performClick();
            return !add.isEnabled();
        });
        ZQNimSessionHelper.startP2PSession(main, "zhangming");
        MessageActivity chat = next(MessageActivity.class);
        chat.findViewById(R.id.nim_message_more).performClick();

        tap(root(chat), chat.getString(R.string.input_panel_card));
        // Keeps the intent of the pick request so the result can be delivered to the chat under
        // that same request.
        Intent pickIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        NimSelectContractActivity pick = next(NimSelectContractActivity.class);
        tap(root(pick), "赵强");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pick::isFinishing);
        // Robolectric does not pass a result from one built activity to another, so the pick's
        // result intent is given to the chat here.
        shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The card is a custom message, so the picked account is found inside its attachment JSON.
        waitFor(() -> received(inbox, "zhaoqiang"));
        waitFor(() -> find(root(chat), "赵强") != null);

        tap(root(chat), chat.getString(R.string.input_panel_collection));
        Intent bookIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        NimSelectBookActivity books = next(NimSelectBookActivity.class);
        RecyclerView grid = books.findViewById(R.id.shelf_layout);
        // Exactly one shelf entry is expected: the book added at the start of the test.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_confirm_btn).performClick();
        // The pick finishes as soon as the confirm button is clicked, before any result is
        // delivered.
        assertTrue(books.isFinishing());
        shadowOf(chat).receiveResult(bookIntent, Activity.RESULT_OK, shadowOf(books).getResultIntent());
        waitFor(() -> received(inbox, "沟通的艺术"));
        waitFor(() -> find(root(chat), "我学习了《沟通的艺术》") != null);
    }

    /**
     * A received share with a note but no extract shows the note after its label, and shows "..."
     * where the extract would go.
     */
    @Test
    public void showsAReceivedNoteShareWithoutAnExtract() throws Exception {
        ZQMainActivity main = signIn();
        ShareCustomAttachment note = new ShareCustomAttachment();
        note.setBookId("1002");
        note.setBookType("1");
        note.setName("沟通的艺术");
        note.setNote("值得一读");
        device("zhangming", new ArrayList<>()).send(MessageBuilder.createCustomMessage("lihua", SessionTypeEnum.P2P, note));
        ZQNimSessionHelper.startP2PSession(main, "zhangming");
        MessageActivity chat = next(MessageActivity.class);
        waitFor(() -> find(root(chat), "我的想法：值得一读") != null);
        assertTrue(find(root(chat), "我学习了《沟通的艺术》，文摘“...”，快去看看吧。") != null);
    }

    /**
     * A file message arrives marked as not downloaded. The first tap downloads it and changes the
     * status label. The second tap starts a VIEW intent with the PDF type whose data path holds
     * the same bytes that were sent.
     */
    @Test
    public void receivesDownloadsAndOpensAFileMessage() throws Exception {
        // The temp file's name differs from the display name given to the message; the test finds
        // the row by the display name.
        File file = File.createTempFile("report", ".pdf");
        Files.write(file.toPath(), "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8));
        ZQMainActivity main = signIn();
        device("zhangming", new ArrayList<>()).send(MessageBuilder.createFileMessage("lihua", SessionTypeEnum.P2P, file, "计划.pdf"));
        ZQNimSessionHelper.startP2PSession(main, "zhangming");
        MessageActivity chat = next(MessageActivity.class);
        waitFor(() -> find(root(chat), "计划.pdf") != null);
        View row = row(find(root(chat), "计划.pdf"));
        assertTrue(text(row, R.id.message_item_file_status_label).contains(chat.getString(R.string.file_not_download)));
        tap(root(chat), "计划.pdf");
        // Looks the row up again on every check while the download updates its label.
        waitFor(() -> !text(row(find(root(chat), "计划.pdf")), R.id.message_item_file_status_label)
                .contains(chat.getString(R.string.file_not_download)));
        tap(root(chat), "计划.pdf");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("%PDF-1.4 plan", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The key-team page lists members other than the signed-in user, whose own name must be
     * absent, and tapping a member opens a chat with them. Global search then finds a friend by
     * one keyword and a team by another, and a team chat carries the team id as its account extra.
     */
    @Test
    public void searchesFriendsAndTeamsAndListsTheKeyTeam() throws Exception {
        device("zhangming", new ArrayList<>());
        ZQMainActivity main = signIn();
        main.onTabSelected(2);
        tap(root(main), main.getString(R.string.nim_contract_key_team));
        ZQNimTeamMemberActivity members = next(ZQNimTeamMemberActivity.class);
        waitFor(() -> find(root(members), "王芳") != null);
        assertNull(find(root(members), "李华"));
        tap(root(members), "赵强");
        assertEquals("zhaoqiang", next(MessageActivity.class).getIntent().getStringExtra("account"));

        // The main activity is still tapped after other activities were opened on top of it.
        tap(root(main), main.getString(R.string.nim_recent_search_hint));
        ZQNimGlobalSearchActivity search = next(ZQNimGlobalSearchActivity.class);
        ((EditText) search.findViewById(R.id.edtserch)).setText("张");
        tap(root(search), "张明");
        assertEquals("zhangming", next(MessageActivity.class).getIntent().getStringExtra("account"));
        ((EditText) search.findViewById(R.id.edtserch)).setText("重点");
        tap(root(search), "重点团队");
        assertEquals("7382585", next(MessageActivity.class).getIntent().getStringExtra("account"));
    }

    /**
     * A message arriving outside any chat posts a notification. Its content intent is replayed
     * through the stub launcher activity; the intent that carries the notify-content extra is
     * taken from the started activities and handed to the existing main activity, which then opens
     * the sender's chat.
     */
    @Test
    public void opensTheChatFromItsNotification() throws Exception {
        ZQMainActivity main = signIn();
        device("zhangming", new ArrayList<>()).send(MessageBuilder.createTextMessage("lihua", SessionTypeEnum.P2P, "在吗"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ZQStubActivity.class, tap).setup();
        Intent next;
        // Passes over other activities the stub starts until one carries the notification extra.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!next.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT"));
        // Delivered to the already open main activity as a new intent rather than building a
        // second one.
        mainController.newIntent(next);
        assertEquals("zhangming", next(MessageActivity.class).getIntent().getStringExtra("account"));
    }
}
