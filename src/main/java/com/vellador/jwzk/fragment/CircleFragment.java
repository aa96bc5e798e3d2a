/*
 * Hosts a WebView page signed in with the app's token, both as a cookie and in the page's
 * localStorage. fillView configures the WebView, exposes JSObject to page scripts as appHost,
 * copies stored cookies, hides the view and loads startUrl. The WebViewClient then drives a
 * two-pass load: the first onPageFinished writes localStorage values and reloads startUrl, and the
 * second reveals the WebView, with isWrite as the flag shared between them. Page scripts can ask
 * the app to step back in history or to open a path in BrowserActivity.
 */
package com.vellador.jwzk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.DeviceUtils;
import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.base.NotProguard;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NotProguard
public class CircleFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private String startUrl;
    private View contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle, null);
        this.inflater = inflater;
        fillView(view);
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Stays false until writeData has run. onPageFinished uses it to tell the first load from the
     * reload after it.
     */
    private boolean isWrite = false;
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("BrowserActivity", "onPageFinished  " + url);
            // localStorage belongs to the origin of the loaded page, so the values are written
            // only once a page from startUrl's site has finished. Reloading then lets the page's
            // scripts see them when they run.
            if (!isWrite) {
                writeData();
                webView.loadUrl(startUrl);
            } else {
                // Every later finished load, including in-site navigation, only keeps the view
                // visible.
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Other sites open outside the app, away from the appHost bridge.
            if (url.startsWith("http") && !Uri.parse(startUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void fillView(View contentView) {
        super.fillView(contentView);
        this.contentView = contentView;

        webView = contentView.findViewById(R.id.web_view);
        WebSettings mWebSettings = webView.getSettings();
        // 设置与Js交互的权限
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 注入一个JavaScript的书接口
        webView.addJavascriptInterface(new JSObject(), "appHost");
        webView.setWebViewClient(webViewClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only when the app is built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        //        写cookie
        syncCookie(mContext, "https://circle.example/#/");
        // Hidden until the reload that follows writeData finishes, so the first pass is never
        // shown.
        webView.setVisibility(View.INVISIBLE);
        //        加载网
        startUrl = "https://circle.example/#/qa";
        webView.loadUrl(startUrl);
    }

    //    写入cookie
    private void syncCookie(Context context, String url) {
        // Session cookies are cleared first. Then every cookie in the OkHttp persistent store is
        // copied for the given URL as name=value, and user_token is set after them. sync pushes
        // the result through the older CookieSyncManager API.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        //        保存上一次请求登录后的cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        List<Cookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
        }
        cookieManager.setCookie(url, "user_token=" + MyApplication.pref.getToken());
        CookieSyncManager.getInstance().sync();
    }

    //写入localStorage
    private void writeData() {
        String user_token = MyApplication.pref.getToken();
        String device_title = DeviceUtils.getMobileName();
        String device_id = DeviceUtils.getUniqueId();
        // evaluateJavascript exists from KitKat on. Older versions run the same setItem calls
        // through javascript: URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("window.localStorage.setItem('user_token','" + user_token + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('appsource','" + "1" + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('device_title','" + device_title + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('device_id','" + device_id + "');", null);
        } else {
            webView.loadUrl("javascript:localStorage.setItem('user_token','" + user_token + "');");
            webView.loadUrl("javascript:localStorage.setItem('appsource','" + 1 + "');");
            webView.loadUrl("javascript:localStorage.setItem('device_title','" + device_title + "');");
            webView.loadUrl("javascript:localStorage.setItem('device_id','" + device_id + "');");
        }
        isWrite = true;
    }

    @Override
    public void onClick(View v) {
    }

    Handler handler = new Handler();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void partialSelectedChange(BaseEvent.PartialSelectedChange bean) {
    }

    //    供js调用的接口
    @NotProguard
    private final class JSObject {
        @JavascriptInterface
        @NotProguard
        public void goback(int status) {
            // JavascriptInterface methods are called on a WebView background thread, so the
            // history step is posted to handler rather than touching webView directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void gotoweb(String path) {
            Log.e("gotoweb", path);
            // Drops the leading character, for example "/course/5" becomes "course/5". That
            // relative path is passed as the "url" extra, the same form CoursesFragment sends. An
            // empty path makes substring throw StringIndexOutOfBoundsException.
            String url = path.substring(1, path.length());//去除第一个字符/
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

    }

}
