package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.loginReg.LoginActivity;
import com.vellador.jwzk.Util.CodeUtils;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Base of the screen tests: the server stand-in runs in-process on the port that the surefire
 * setting jwzk.base.url names, with its seed reloaded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(Integer.parseInt(System.getProperty("jwzk.base.url").replaceAll(".*:", "")));
        }
        server.reset();
    }

    @After
    public void resetSingletons() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        Glide.tearDown();
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the server stand-in stopped, so each call fails with 网络错误, then starts it again. */
    protected static void serverDown(Steps steps) throws Exception {
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        try {
            steps.run();
        } finally {
            server = StubServer.start(port);
        }
    }

    /** Runs the main looper until the condition holds, as the server's replies come in. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** All the text of the dialog shown last, such as a tip or a confirmation. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : allText(dialog.getWindow().getDecorView());
    }

    /** The text of the dialog shown last if it is still up. */
    protected static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialogText() : "";
    }

    protected static void waitDialog(final String part) throws Exception {
        waitUntil(part, new Callable<Boolean>() {
            public Boolean call() {
                return shownDialog().contains(part);
            }
        });
    }

    protected static String allText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Logs in through the password screen, as a user would after logging out. */
    protected static void login(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        passwordLogin(login, phone, password);
        waitUntil("login", finishing(login));
    }

    /** Fills the password screen with the captcha it shows, submits and waits for the server's reply. */
    protected static void passwordLogin(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        type(login, R.id.code_edit, CodeUtils.getInstance().getCode());
        click(login, R.id.submit_btn);
        waitLoaded(login);
    }

    protected static void login() throws Exception {
        login(PHONE, PASSWORD);
    }

    protected static boolean loggedIn() {
        return MyApplication.pref.isLogin() && MyApplication.pref.getToken().length() > 0;
    }

    protected static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Waits until the server's reply has closed the screen's loading dialog (if one opened). */
    protected static void waitLoaded(final BaseActivity activity) throws Exception {
        waitUntil("reply", new Callable<Boolean>() {
            public Boolean call() {
                return !activity.loadDialog.isShowing();
            }
        });
    }

    /** Waits until the screen has started another, asserts it is a type screen and gives its intent. */
    protected static Intent waitStarted(final Activity activity, Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                next[0] = nextStarted(activity);
                return next[0] != null;
            }
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The web route the activity opened last (asserts it opened BrowserActivity). */
    protected static String opened(Activity activity) {
        Intent intent = nextStarted(activity);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    protected static Intent nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Waits until the screen starts a screen of type for a result (skipping plain starts); gives its intent. */
    protected static Intent forResult(final Activity activity, final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult next;
                while (found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    if (next.intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next.intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void backTo(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id inside the fragment of main tab i (tabs share view ids). */
    protected static <T extends View> T tabView(MainActivity main, int tab, int id) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_" + tab);
        return fragment.getView().findViewById(id);
    }

    /** Lays the screen out on a 1080x1920 window. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Row position of the screen's RecyclerView "recycler", the screen laid out. */
    protected static View row(Activity activity, int position) {
        layout(activity);
        return row((RecyclerView) activity.findViewById(R.id.recycler), position);
    }

    protected static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /** Waits until the screen's RecyclerView "recycler" holds n rows, laying the screen out as they come. */
    protected static void waitRows(final Activity activity, final int n) throws Exception {
        waitUntil(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                layout(activity);
                return rows(activity) == n;
            }
        });
    }

    protected static void waitCount(String what, final RecyclerView list, final int count) throws Exception {
        waitUntil(what + " (" + count + " rows)", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Scrolls the list to its end, where the refresh layout asks for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitRefreshed(final SmartRefreshLayout refresh) throws Exception {
        waitUntil("the refresh to end", new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
    }

    /** A refresh and, where a next page exists, a load-more fail with the server down and end; then that page loads. */
    protected static void failAndRetry(final RecyclerView list, final SmartRefreshLayout refresh, int first, final int next) throws Exception {
        waitCount("first page", list, first);
        serverDown(() -> {
            refresh.autoRefresh();
            waitRefreshed(refresh);
            if (next > first) {
                ShadowDialog.getLatestDialog().dismiss();
                scrollToEnd(list);
                waitDialog("网络错误");
            }
        });
        scrollToEnd(list);
        waitCount("next page", list, next);
    }

    protected static void waitText(String what, final View view, final String part) throws Exception {
        waitUntil(what, new Callable<Boolean>() {
            public Boolean call() {
                return allText(view).contains(part);
            }
        });
    }

    /** Calls the page's appHost.method(args) as the page's script would. */
    protected static void js(WebView web, String method, Object... args) throws Exception {
        Object host = shadowOf(web).getJavascriptInterface("appHost");
        for (Method m : host.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(host, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
