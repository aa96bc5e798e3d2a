/*
 * Tests the app's WebViews: the circle tab inside MainActivity and the standalone BrowserActivity.
 * Robolectric's WebView loads nothing, so the tests read the shadow's last loaded URL and
 * WebViewClient, fire onPageFinished by hand through pageFinished, and call the page's bridge
 * methods with js(). ScriptLog is installed for every test by @Config. It records each script
 * passed to evaluateJavascript and the debugging flag, and both are cleared before each test. The
 * checks follow the token from MyApplication.pref into cookies and localStorage, and each bridge
 * call into a started intent, a loaded URL or a finished activity.
 */
package com.vellador.jwzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.activity.MainActivity;
import com.vellador.jwzk.activity.PlayerActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxCountActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsStartActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The circle tab's H5 page and the web page (BrowserActivity) with the token in
 * cookie and localStorage and the page's JS bridge (appHost), whose methods are called directly.
 */
@Config(shadows = WebTest.ScriptLog.class)
public class WebTest extends AppTest {

    /** Keeps every script a WebView is asked to run (the plain shadow keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static, so scripts from every WebView in a test collect in one place until
         * clearScripts empties it.
         */
        static final List<String> scripts = new ArrayList<>();
        static boolean debugging;

        /**
         * The tests assert this flag stays false, meaning the app never switches WebView debugging
         * on.
         */
        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded before delegating, so the shadow's own behaviour is kept as
            // it was.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void clearScripts() {
        ScriptLog.scripts.clear();
        ScriptLog.debugging = false;
    }

    /** The page finished loading (a Robolectric WebView loads nothing and reports nothing). */
    static void pageFinished(WebView web) {
        // This calls the client the app installed, with the last loaded URL; a WebView with no
        // client set would throw here. Idling the main looper then runs any work posted from
        // onPageFinished.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike MineTest's helper, this returns the full class name, or null when nothing was
     * started.
     */
    static String started(Activity activity) {
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void circleTabLoadsWithTokenAndOpensPosts() throws Exception {
        login();
        String token = MyApplication.pref.getToken();
        // Index 2 opens the third tab, which is why main_tab_3 must be selected.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("gotoFragmentIndex", 2));
        assertTrue(main.findViewById(R.id.main_tab_3).isSelected());
        WebView web = tabView(main, 2, R.id.web_view);
        assertEquals("https://circle.example/#/qa", shadowOf(web).getLastLoadedUrl());
        // The circle site gets the cookie user_token, while the h5 pages use usertoken.
        assertTrue(CookieManager.getInstance().getCookie("https://circle.example/").contains("user_token=" + token));
        pageFinished(web);
        // The localStorage script is only run after the page finishes, so pageFinished must come
        // before this check.
        assertTrue(ScriptLog.scripts.contains("window.localStorage.setItem('user_token','" + token + "');"));
        // The route loses its leading slash on the way: "/jrq/show/P05" opens "jrq/show/P05".
        js(web, "gotoweb", "/jrq/show/P05");
        assertEquals("jrq/show/P05", opened(main));
        assertFalse(ScriptLog.debugging);
        // Returning true means the WebView does not load the URL itself. The app starts an intent
        // for it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals("http://other.example/", nextStarted(main).getDataString()); // outside the app
    }

    @Test
    public void webPageSendsOtherSitesOutDialsAndCancelsPicks() throws Exception {
        BrowserActivity page = start(BrowserActivity.class, new Intent().putExtra("url", "news/show/1"));
        WebView web = page.findViewById(R.id.web_view);
        assertFalse(ScriptLog.debugging);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // False for the h5 host, which the WebView loads itself. True for another host, which goes
        // out as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.example/#/news/show/2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page")); // no bridge there
        Intent out = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://other.example/page", out.getDataString());
        // The call permission is granted first; even so, the started intent is ACTION_DIAL.
        shadowOf(page.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        assertEquals(Intent.ACTION_DIAL, nextStarted(page).getAction()); // the user places the call

        // The array starts with a non-null marker, so a null afterwards proves the callback ran
        // and received null.
        final Uri[][] picked = {{Uri.EMPTY}};
        page.mUploadMessageForAndroid5 = new ValueCallback<Uri[]>() { // as the page's file input asked
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        };
        // A cancelled chooser result with no data intent.
        page.onActivityResult(BrowserActivity.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]); // the pick was cancelled
    }

    @Test
    public void webPageLoadsRouteWithTokenAndServesItsBridge() throws Exception {
        BrowserActivity page = start(BrowserActivity.class, new Intent().putExtra("url", "test/home/3"));
        WebView web = page.findViewById(R.id.web_view);
        // Logged out, both exam bridge calls open the login screen instead of their targets.
        js(web, "ToKdlx", 101);
        assertEquals(WechatLoginActivity.class.getName(), started(page));
        js(web, "ToTest", "4001");
        assertEquals(WechatLoginActivity.class.getName(), started(page));

        login();
        String token = MyApplication.pref.getToken();
        page = start(BrowserActivity.class, new Intent().putExtra("url", "test/home/3"));
        web = page.findViewById(R.id.web_view);
        // The route is appended after "#/" to the h5 base.
        String url = "https://h5.example/#/test/home/3";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("usertoken=" + token));
        pageFinished(web);
        assertTrue(ScriptLog.scripts.contains("window.localStorage.setItem('usertoken','" + token + "');"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl()); // loaded again with the storage written

        // The numeric id 101 arrives as the string extra "101".
        js(web, "ToKdlx", 101);
        Intent intent = nextStarted(page);
        assertEquals(KdlxCountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("showId"));
        js(web, "ToTest", "4001");
        intent = nextStarted(page);
        assertEquals(KsStartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4001", intent.getStringExtra("showId"));
        assertEquals("模拟试题", intent.getStringExtra("title"));

        js(web, "player", "vid-101");
        intent = nextStarted(page);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vid-101", intent.getStringExtra("vid"));

        js(web, "share", "{\"title\":\"备考经验\",\"text\":\"三个月通过\",\"url\":\"http://h5.example/#/news/show/3\",\"imgUrl\":\"\"}");
        // share starts a chooser whose EXTRA_INTENT is the SEND intent. Its text is the share text
        // and the URL joined by a newline.
        Intent send = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("备考经验", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("三个月通过\nhttp://h5.example/#/news/show/3", send.getStringExtra(Intent.EXTRA_TEXT));

        // This is a final copy for the anonymous Callable, because web was reassigned above.
        final WebView shown = web;
        // paytype 0 ends asynchronously on the error page for order A100, hence the wait.
        js(web, "pay", "{\"ordercode\":\"A100\",\"paytype\":0,\"paydata\":{\"LinkUrl\":\"app_id=1&biz_content=x\"}}");
        waitUntil("the payment error page", new Callable<Boolean>() {
            public Boolean call() {
                return "https://h5.example/#/payment/error/A100".equals(shadowOf(shown).getLastLoadedUrl());
            }
        });
        // paytype 1 leaves the page as it was. A successful PayReuslt posted on the default
        // EventBus then loads the success page for order W200, the last order paid. Idling the
        // looper delivers the event on the main thread.
        js(web, "pay", "{\"ordercode\":\"W200\",\"paytype\":1,\"paydata\":{\"prepayid\":\"p1\",\"sign\":\"s\"}}");
        assertEquals("https://h5.example/#/payment/error/A100", shadowOf(web).getLastLoadedUrl()); // no WeChat here
        EventBus.getDefault().post(new BaseEvent.PayReuslt(true)); // as WXPayEntryActivity on a paid answer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://h5.example/#/payment/success/W200", shadowOf(web).getLastLoadedUrl());

        // None of the payment steps started an activity, and the page is still open.
        assertNull(nextStarted(page));
        assertFalse(page.isFinishing());
        // goback with 1 finishes the page.
        js(web, "goback", 1);
        assertTrue(page.isFinishing());
    }
}
