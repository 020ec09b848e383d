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
import com.norsavik.android.core.UserManager;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API server's stand-in, signs in to the app as 李华 (lihua) and opens the main screen, which
 * signs in to chat. Colleagues take part from their own devices on the chat server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class NimTestBase {

    protected static ApiStubServer server;
    protected ActivityController<ZQMainActivity> mainController;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start(0, new File("stubs/server/data"));
        System.setProperty("norsavik.api.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected ZQMainActivity signIn() throws Exception {
        UserManager.getInstance().doLogin("13800000002", "123456")
                .subscribe(e -> UserManager.getInstance().getUserInfoFromServer(), Throwable::printStackTrace);
        waitFor(() -> "lihua".equals(UserManager.getInstance().getUser().getAccId()));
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

    protected static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** Lets the main looper run for a while: callbacks, animations, answers. */
    protected static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Builds the next activity of type to be started (others started meanwhile are passed over). */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        T activity = Robolectric.buildActivity(type, found[0]).setup().get();
        idle();
        return activity;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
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
    protected static void tap(View root, String text) throws Exception {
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void assertStarted(Intent intent, Class<?> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
