package com.norsavik.android.sfreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.BaseDao;
import com.norsavik.android.reader.db.BookDownloadManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shell's screens run from the app's start against the API server's stand-in. Each test is a
 * new process: the app's singletons are made again from that test's application.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ShellTestBase {

    protected static ApiStubServer server;
    protected Application app;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start(0, new File("stubs/server/data"));
        System.setProperty("norsavik.api.url", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("norsavik.wps.url", "http://127.0.0.1:" + server.port() + "/files/apk/WPSmoffice_10.3.1.apk");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BaseDao.close();
        set(UserManager.class, "instance", null);
        set(BookDownloadManager.class, "instance", null);
        set(GlobalSharedPreferences.class, "instance", null);
        // The image loader keeps its cache in this test's app folders.
        set(com.bumptech.glide.Glide.class, "glide", null);
        set(com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class, "wrapper", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // What the file downloader kept from the last test goes with its process: the news it had handed to the main
        // looper's queue (dropped with that test; else it waits for their delivery and hands on no more), and the tasks
        // that waited for its service (else this test's service starts them).
        clear(FileDownloadMessageStation.getImpl(), "waitingQueue");
        clear(FileDownloadMessageStation.getImpl(), "disposingList");
        Object lostConnection = get(FileDownloader.getImpl(), "mLostConnectedHandler");
        if (lostConnection != null) {
            clear(lostConnection, "mWaitingList");
        }
        // Android hands a bound service's binder to the app; here the test does, for the downloader's service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, FileDownloadService.SeparateProcessService.class),
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        // On Android the app and that service have a message flow each, in their own processes; here they share one,
        // which the service's handler took when made. The app's side, set up by the first download only, takes it back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // On Android the service is bound moments after the first download starts; here only when the test next runs
        // the main looper, and a task paused meanwhile is started all the same once it is. So it is bound before the test.
        FileDownloader.getImpl().bindService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeScreens() {
        // The next test's app binds its own downloader's service.
        FileDownloader.getImpl().unBindService();
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    /** The field of type with this name, whatever its access. */
    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    private static void clear(Object owner, String name) throws Exception {
        ((Collection<?>) get(owner, name)).clear();
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** Signs in as the splash screen does for a new user, and waits for the guest's token. */
    protected void signInAsGuest() throws Exception {
        UserManager.getInstance().guestLogin();
        waitFor(() -> UserManager.getInstance().getLoginState() == 3);
    }

    /** Signs in with an account of one enterprise (password 123456) and syncs its user info. */
    protected void signIn(String phone) throws Exception {
        UserManager.getInstance().doLogin(phone, "123456").subscribe(list -> UserManager.getInstance().getUserInfoFromServer());
        waitFor(() -> UserManager.getInstance().getLoginState() == 1
                && phone.equals(UserManager.getInstance().getUser().getPhoneNumber())
                && !UserManager.getInstance().getUser().getAccId().isEmpty());
    }

    /** Checks the radio button of the enterprise row at position, as a tap does. */
    protected static void pick(android.widget.ListView list, int position) {
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.enterprise_item_cb).performClick();
    }

    /** Taps the row or tile that shows text, once it shows: the nearest view around it that listens for clicks. */
    protected void tapText(Activity activity, String text) throws Exception {
        waitFor(() -> findByText(root(activity), text) != null);
        View view = findByText(root(activity), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(new Intent(app, type));
    }

    /** Opens the screen that the given one started next (waiting for it), as Android would. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    /** Runs the main looper and gives the network threads time, until cond holds (10 s at most). */
    protected void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (cond.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        fail("timed out");
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list row that shows text, or null. */
    protected static View row(Activity activity, String text) {
        View view = findByText(root(activity), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first shown view under root whose text is text. */
    protected static View findByText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
