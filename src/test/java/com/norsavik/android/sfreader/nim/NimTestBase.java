package com.norsavik.android.sfreader.nim;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shell's test base, signed in to the app as 李华 (lihua) with the main screen open, which signs in to chat.
 * Colleagues take part from their own devices on the chat server's stand-in.
 */
public abstract class NimTestBase extends ShellTestBase {

    protected ActivityController<ZQMainActivity> mainController;

    protected ZQMainActivity signIn() throws Exception {
        signIn("13800000002");
        mainController = Robolectric.buildActivity(ZQMainActivity.class).setup();
        waitFor(() -> "lihua".equals(NimUIKit.getAccount()));
        return mainController.get();
    }

    /** A colleague's own device, signed in on the chat server; what it receives goes to inbox. */
    protected static LocalServer.Device device(String account, final List<IMMessage> inbox) {
        return LocalServer.get().login(account, "nim-" + account, new LocalServer.Sink() {
            @Override
            public void onMessage(IMMessage stored) {
                inbox.add(stored);
            }

            @Override
            public void onKicked() {
            }

            @Override
            public void onTeams(List<Team> teams) {
            }

            @Override
            public void onUsers(List<NimUserInfo> users) {
            }
        });
    }

    /** Lets the main looper run for a while: callbacks, animations, answers. */
    protected static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the next activity of type to be started (others started meanwhile are passed over). */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        T activity = open(found[0]);
        idle();
        return activity;
    }

    /** The first shown view under root whose text holds text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that holds view. */
    protected static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view with this text: the row of a list, else the nearest view that takes taps. */
    protected void tap(View root, String text) throws Exception {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AbsListView)
                && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            assertTrue(row.performClick());
        }
        idle();
    }
}
