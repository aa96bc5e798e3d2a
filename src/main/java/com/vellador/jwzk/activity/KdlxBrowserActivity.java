/*
 * Hosts a local web page for a list of practice items, feeds it data fetched from the kdlxIndex
 * call, and hands taps in the page back to native screens. The page load and the data request run
 * at the same time. webLoaded and dataLoaded record which has finished, and whichever finishes
 * second calls setData, which passes the list to the page's setData JavaScript function and hides
 * the native navigation bar. Load errors, flagged by the WebViewClient, keep the navigation bar
 * visible so the user can go back, and tapping the error page reloads. Calls from the page arrive
 * through JSObject, registered as appHost, and mostly go through handler to the UI thread before
 * they close the screen or open the login or test screens.
 */
package com.vellador.jwzk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.base.NotProguard;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxCountActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsStartActivity;

import org.json.JSONObject;

@NotProguard
public class KdlxBrowserActivity extends BaseActivity {


    private WebView webView;


    /**
     * Set by the error callbacks during a load, then read and reset in onPageFinished, so each
     * load starts clean.
     */
    private boolean loadError;

    /**
     * Each flag is set by its own callback; together they hold setData back until both the page
     * and the data are ready, whichever arrives last.
     */
    private boolean webLoaded = false, dataLoaded = false;
    private JSONObject jsonData;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        navigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
        findViewById(R.id.navigation_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back steps through the page history first and closes the screen only
                        // when there is none.
                        if (webView.canGoBack()) webView.goBack();
                        else finish();
                    }
                }
        );



        webView = (WebView) findViewById(R.id.web_view);

        // Page scripts reach JSObject's annotated methods as window.appHost.
        webView.addJavascriptInterface(new JSObject(), "appHost");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Remote debugging of the page is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  //debug开关
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        loadError = false;
        loadDialog.show();

        // The data request starts before the page load, so both run in parallel and neither order
        // is assumed.
        getData();
        webView.loadUrl(MyAppConst.Local_url_kdlx_list);

        findViewById(R.id.error_page).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadDialog.show();
                        webView.reload();
                    }
                }
        );
    }

    private void getData(){
        MyApplication.httpServer.kdlxIndex(
                new RequestBean())
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("kdlxIndex", data.toString());
                        jsonData = data;
                        dataLoaded = true;
                        // If the page is not ready yet, onPageFinished calls setData later using
                        // the jsonData saved above.
                        if (webLoaded){
                            setData();
                            loadDialog.dismiss();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        Log.e("kdlxIndex", msg);
                        // dataLoaded stays false after a failure, so setData is not called for
                        // this load.
                        loadDialog.dismiss();
                    }
                });
    }

    private void setData() {
        // The list is written into the script as a JSON array literal, so the page's setData
        // receives it as a JavaScript array argument.
        webView.evaluateJavascript("javascript:setData("+jsonData.optJSONArray("list").toString()+")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e("onReceiveValue", s);
                // The bar is hidden only after the script has run, so it stays visible if the page
                // never gets data.
                navigationBar.setVisibility(View.GONE);
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.e("BrowserActivity","onPageFinished  " +url);

            // Reaching a URL that ends in user/home closes the browser instead of showing that
            // page.
            if (url.endsWith("user/home")){
                finish();
                return;
            }

            loadDialog.dismiss();

            // After a failed load the bar stays visible so the back button can be used, and
            // webLoaded is not set, so no data is pushed into the error page.
            if (loadError) navigationBar.setVisibility(View.VISIBLE);
            else {
                webLoaded = true;
                if (dataLoaded){
                    setData();
                    loadDialog.dismiss();
                }
            }

            // Cleared so the next load, such as a reload from the error page, is judged only on
            // its own errors.
            loadError = false;
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("BrowserActivity","shouldOverrideUrlLoading  " +url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("BrowserActivity","onPageStarted  " +url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            loadError = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only status 500 counts as a failed load; other HTTP errors still let the page be
            // treated as loaded. The check is guarded by the API 21 version test.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && errorResponse.getStatusCode() == 500) {
                loadError = true;
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true claims the file request without opening any picker.
            return true;
        }
    };

    /**
     * Built when the activity object is created on the main thread, so the runnables posted to it
     * run on the UI thread.
     */
    Handler handler = new Handler();

    @NotProguard
    private final class JSObject {

        @JavascriptInterface
        @NotProguard
        public void goback(int id) {
            // JavaScript interface methods are called off the UI thread, so finish is posted to
            // the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void gobackLast(int id) {
            // Behaves the same as goback; the id argument does not change the result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void ToKdlx(String id) {
            // Without a login the user is sent to the login screen instead of the count screen;
            // otherwise the page's id is passed on as showId. This method starts its activity
            // directly rather than through handler.
            if (!MyApplication.pref.isLogin()){
                Intent intent = new Intent(KdlxBrowserActivity.this, WechatLoginActivity.class);
                startActivity(intent);
            }
            else {
                Log.e("ToKdlx", id + "");
                Intent intent = new Intent(KdlxBrowserActivity.this, KdlxCountActivity.class);
                intent.putExtra("showId", id);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        @NotProguard
        public void ToTest(final int id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!MyApplication.pref.isLogin()){
                        Intent intent = new Intent(KdlxBrowserActivity.this, WechatLoginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Log.e("ToTest", id + "");
                        Log.e("ToTest", webView.getUrl());
                        Intent intent = new Intent(KdlxBrowserActivity.this, KsStartActivity.class);
                        // The test screen gets a title extra only when the page is at the route
                        // ending in /#/test/home/3; id is sent as a String, the same type ToKdlx
                        // uses for showId.
                        if (webView.getUrl().endsWith("/#/test/home/3"))intent.putExtra("title", "模拟试题");
                        intent.putExtra("showId", String.valueOf(id));
                        startActivity(intent);
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bridge is removed and the WebView destroyed after super.onDestroy, and the field is
        // set to null so the view is not held after the screen closes.
        webView.removeJavascriptInterface("appHost");
        webView.destroy();
        webView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

}
