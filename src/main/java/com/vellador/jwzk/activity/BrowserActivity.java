/*
 * Hosts the app's H5 pages in a WebView and links them to native features. onCreate copies the
 * stored cookies and the user token into the WebView cookie store, then loads the requested page.
 * The first time a page on the app host finishes loading, writeData fills localStorage and the
 * start URL is loaded again so the page can read those values. Pages call back through the appHost
 * JavaScript object to go back, play video, pay, share or open practice and exam screens. Payment
 * results come either from the Alipay thread through MyHandler or as an EventBus PayReuslt event;
 * both end in payResult, which loads a success or error page for the saved orderCode.
 */
package com.vellador.jwzk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.DeviceUtils;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.base.NotProguard;
import com.vellador.jwzk.bean.PayResult;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxCountActivity;
import com.vellador.jwzk.ksKdlx.ks.page.KsStartActivity;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NotProguard
public class BrowserActivity extends BaseActivity {

    private WebView webView;
    /**
     * Set by the error callbacks while a load runs. onPageFinished reads it to choose between
     * showing the navigation bar and injecting the back-button script, then clears it.
     */
    private boolean loadError;
    /**
     * The URL first loaded, after any relative path has been expanded. Back navigation treats
     * reaching this URL as the root, and the page is loaded once more after localStorage is
     * filled.
     */
    private String startUrl;
    /**
     * False until writeData has run or a page on another host has finished loading; it guards the
     * one-time fill-and-reload in onPageFinished.
     */
    private boolean isWrite = false;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        navigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
        // The bar's back button walks WebView history before closing the activity; unlike
        // onBackPressed, it does not stop at startUrl.
        findViewById(R.id.navigation_back).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // Exposes JSObject to page scripts as window.appHost. It is added before the first
        // loadUrl, so the first page already sees it.
        webView.addJavascriptInterface(new JSObject(), "appHost");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView follows the app's debuggable flag, so only
            // debuggable builds turn it on.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);  //开启DomStorage缓存
        // The Mixed Content mode allows an HTTPS parent frame to load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Cookies are pushed before the first load so that the first request already carries the
        // stored session and the usertoken.
        syncCookie(this, "https://h5.example/#/");
        loadError = false;
        loadDialog.show();
        // A relative extra such as test/home/3 gets the H5 base URL put in front of it. Any value
        // that starts with http, https included, is used as it is.
        String url = getIntent().getStringExtra("url");
        if (!url.startsWith("http"))
            url = "https://h5.example/#/" + url;

        startUrl = url;
        webView.loadUrl(url);
        // The view stays hidden until onPageFinished decides the page is final, so the user does
        // not see the page before localStorage is filled and the page reloads.
        webView.setVisibility(View.INVISIBLE);
        // Tapping the error page shows the loading dialog again and reloads the current page.
        findViewById(R.id.error_page).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDialog.show();
                webView.reload();
            }
        });
        // Registers for the PayReuslt event handled by wechatPay; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    //同步cookie
    private void syncCookie(Context context, String url) {
        // The sync manager instance has to exist before the getInstance().sync() call at the end
        // of this method.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies already in the WebView are dropped before the persisted ones are copied
        // in.
        cookieManager.removeSessionCookie();//移除

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        List<Cookie> cookies = cookieStore.getCookies();

        // Each cookie from the OkHttp persistent store is set by name and value only, all under
        // the one URL passed in, so the stored domain, path and expiry are not copied.
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
        }
        // The token is set last, so it replaces any stored cookie that is also named usertoken.
        cookieManager.setCookie(url, "usertoken=" + MyApplication.pref.getToken());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns true only for http or https URLs whose host matches the app's H5 host, ignoring
     * case; null, other schemes or a missing host give false. The part after # is not part of the
     * host, so every route on that host counts.
     */
    private static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String appHost = Uri.parse("http://h5.example/#/").getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(appHost);
    }

    /**
     * Fills the page's localStorage with the token, category id, device name, device id and fixed
     * app identifiers, then sets isWrite. The scripts run in the page loaded at that moment, so
     * they reach the app host's storage only when called after an app-host page has finished
     * loading, as onPageFinished does.
     */
    private void writeData() {
        String token = MyApplication.pref.getToken();
        String tId = MyApplication.pref.gettId();
        String deviceName = DeviceUtils.getMobileName();
        String uid = DeviceUtils.getUniqueId();
        // KitKat and later run the scripts with evaluateJavascript; older versions run the same
        // statements as javascript: URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("window.localStorage.setItem('usertoken','" + token + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('appsource','3');", null);
            webView.evaluateJavascript("window.localStorage.setItem('jtk_category_id','" + tId + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('device_title','" + deviceName + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('murmur','" + uid + "');", null);
            webView.evaluateJavascript("window.localStorage.setItem('appid','YOUR_APP_ID');", null);
            webView.evaluateJavascript("window.localStorage.setItem('appkey','YOUR_APP_KEY');", null);
        } else {
            webView.loadUrl("javascript:localStorage.setItem('usertoken','" + token + "');");
            webView.loadUrl("javascript:localStorage.setItem('appsource','3');");
            webView.loadUrl("javascript:localStorage.setItem('jtk_category_id','" + tId + "');");
            webView.loadUrl("javascript:localStorage.setItem('device_title','" + deviceName + "');");
            webView.loadUrl("javascript:localStorage.setItem('murmur','" + uid + "');");
            webView.loadUrl("javascript:localStorage.setItem('appid','YOUR_APP_ID');");
            webView.loadUrl("javascript:localStorage.setItem('appkey','YOUR_APP_KEY');");
        }
        isWrite = true;
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("BrowserActivity", "onPageFinished  " + url);
            // A URL ending in #/ is the H5 root route. Instead of showing it, the activity opens
            // MainActivity with fragment index 0 and returns, leaving the dialog and the view's
            // visibility as they were.
            if (url.endsWith("#/")) {
                Intent intent = new Intent(BrowserActivity.this, MainActivity.class);
                intent.putExtra("gotoFragmentIndex", 0);
                startActivity(intent);
                return;
            }
            loadDialog.dismiss();
            if (loadError) {
                navigationBar.setVisibility(View.VISIBLE);
            } else {
                // After a successful load, this jQuery snippet binds the page header's back span
                // to appHost.gobackLast, so that control uses the native back logic. It depends on
                // the page having jQuery loaded as $.
                String js = "$(document).ready(function(){" +
                        "   $(\".header.headernormal>span\").click(function(){" +
                        "       appHost.gobackLast(1);" +
                        "  })" +
                        "  }) ";
                webView.loadUrl("javascript:" + js);
            }
            // Cleared so the next navigation starts with no error recorded.
            loadError = false;

            // On the first finish on an app page, isWrite is false, so storage is filled and
            // startUrl is loaded again with the view still hidden. On that second finish isWrite
            // is true, so the else branch shows the view and hides the bar. A first page on
            // another host skips the fill and is shown at once.
            if (!isWrite && isAppPage(url)) {
                writeData();
                webView.loadUrl(startUrl);
            } else {
                isWrite = true;
                webView.setVisibility(View.VISIBLE);
                navigationBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("BrowserActivity", "shouldOverrideUrlLoading  " + url);
            // tel links are never loaded in the WebView. On Android M and later, the dial intent
            // is sent here only when CALL_PHONE is already granted; otherwise only the permission
            // request is made. ACTION_DIAL opens the dialer with the number filled in.
            if (url.startsWith("tel")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(BrowserActivity.this,
                            "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BrowserActivity.this,
                                new String[]{"android.permission.CALL_PHONE"},
                                REQUEST_CODE_ASK_CALL_PHONE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            } else if (url.startsWith("http") && !isAppPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("BrowserActivity", "onPageStarted  " + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A resource error reported here marks the current load as failed.
            loadError = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only HTTP 500 responses count as failures; other error statuses leave loadError
                // as it was.
                if (errorResponse.getStatusCode() == 500) {
                    loadError = true;
                }
            }
        }
    };

    /**
     * Created with the activity on the main thread. Bridge calls arrive on a WebView background
     * thread, so bridge methods that touch the WebView post their work here.
     */
    Handler handler = new Handler();

    @NotProguard
    private final class JSObject {

        /**
         * The delta argument is ignored. The work is posted to the main thread, where backPrePage
         * steps back one history entry or closes the activity.
         */
        @JavascriptInterface
        @NotProguard
        public void goback(int delta) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    backPrePage();
                }
            });
        }

        /**
         * Same behaviour as goback; this is the name the injected header script calls.
         */
        @JavascriptInterface
        @NotProguard
        public void gobackLast(int delta) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    backPrePage();
                }
            });
        }

        /**
         * Opens PlayerActivity for the given video id with a fixed title. It starts the activity
         * straight from the bridge thread, without posting.
         */
        @JavascriptInterface
        @NotProguard
        public void player(String vid) {
            Log.e("player", vid);
            Intent intent = new Intent(BrowserActivity.this, PlayerActivity.class);
            intent.putExtra("vid", vid);
            intent.putExtra("title", "试听");
            startActivity(intent);
        }

        /**
         * Expects JSON with ordercode, paytype and a paydata object. paytype 0 runs the Alipay
         * flow, and a missing paytype also reads as 0 through optInt; any other number sends a
         * WeChat PayReq. Malformed JSON is only logged.
         */
        @JavascriptInterface
        @NotProguard
        public void pay(String payData) {
            Log.e("pay", payData);
            try {
                JSONObject json = new JSONObject(payData);

                //订单号
                orderCode = json.optString("ordercode");
                if (json.optInt("paytype") == 0) {
                    //支付宝支付
                    JSONObject paydata = json.optJSONObject("paydata");
                    final String orderInfo = paydata.optString("LinkUrl");   // 订单信息

                    // payV2 blocks until the user finishes, so it runs on a new thread and hands
                    // its result map to mHandler with what set to 0.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(BrowserActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    //调起微信app支付
                    IWXAPI api = WXAPIFactory.createWXAPI(BrowserActivity.this,
                            "YOUR_WECHAT_APP_ID", true);
                    // 将该app注册到微信
                    api.registerApp("YOUR_WECHAT_APP_ID");

                    JSONObject paydata = json.optJSONObject("paydata");
                    // Each PayReq field is copied from the matching lowercase key of paydata, with
                    // appId fixed on the native side.
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = paydata.optString("partnerid");
                    request.prepayId = paydata.optString("prepayid");
                    request.nonceStr = paydata.optString("noncestr");
                    request.timeStamp = paydata.optString("timestamp");
                    request.packageValue = paydata.optString("package");
                    request.sign = paydata.optString("sign");
                    api.sendReq(request);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Parses the share JSON and passes it to showShare; malformed JSON is only logged.
         */
        @JavascriptInterface
        @NotProguard
        public void share(String shareData) {
            Log.e("share", shareData);
            try {
                JSONObject json = new JSONObject(shareData);
                showShare(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * With no login it opens WechatLoginActivity instead. Otherwise the int id is passed to
         * KdlxCountActivity as a string extra named showId.
         */
        @JavascriptInterface
        @NotProguard
        public void ToKdlx(int showId) {
            if (!MyApplication.pref.isLogin()) {
                Intent intent = new Intent(BrowserActivity.this, WechatLoginActivity.class);
                startActivity(intent);
                return;
            }
            Log.e("ToKdlx", showId + "");
            Intent intent = new Intent(BrowserActivity.this, KdlxCountActivity.class);
            intent.putExtra("showId", String.valueOf(showId));
            startActivity(intent);
        }

        /**
         * Posted to the main thread because it reads webView.getUrl(), and the WebView must be
         * used on that thread. The mock-test title is added only when the current URL ends with
         * /#/test/home/3; otherwise KsStartActivity gets no title extra.
         */
        @JavascriptInterface
        @NotProguard
        public void ToTest(final String id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!MyApplication.pref.isLogin()) {
                        Intent intent = new Intent(BrowserActivity.this, WechatLoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    Log.e("ToTest", id);
                    Log.e("ToTest", webView.getUrl());
                    Intent intent = new Intent(BrowserActivity.this, KsStartActivity.class);
                    if (webView.getUrl().endsWith("/#/test/home/3"))
                        intent.putExtra("title", "模拟试题");
                    intent.putExtra("showId", id);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps the JSON keys title, url, text and imgUrl onto OnekeyShare. The url value serves as the
     * title link, the share link and the site link, and the site name is the app name.
     */
    private void showShare(JSONObject jsonObject) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(jsonObject.optString("title"));
        oks.setTitleUrl(jsonObject.optString("url"));
        oks.setText(jsonObject.optString("text"));
        oks.setImageUrl(jsonObject.optString("imgUrl"));
        oks.setUrl(jsonObject.optString("url"));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(jsonObject.optString("url"));
        oks.show(this);
    }

    /**
     * Both storage permissions are requested together when write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    /**
     * Makes sure the mypic folder exists on external storage to hold the camera output file. The
     * permission request does not block, so mkdir runs without waiting for the user's answer, and
     * its result is only logged.
     */
    private void creatFile() {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = Environment.getExternalStorageDirectory() + "/mypic";
        File file = new File(path);
        //判断文件夹不存在就创建
        if (!file.exists()) {
            boolean mkdirs = file.mkdir();
            Log.e("creatFile", String.valueOf(mkdirs));
        }

    }

    /**
     * Back walks WebView history first. Once the page is startUrl, it leaves the activity even if
     * history remains, so entries behind the start page are not revisited with this key.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack() && !webView.getUrl().equals(startUrl))
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Same rule as onBackPressed but calls finish directly; the JavaScript back calls use it on
     * the main thread.
     */
    private void backPrePage() {
        Log.e("url", webView.getUrl());
        if (webView.canGoBack() && !webView.getUrl().equals(startUrl))
            webView.goBack();
        else
            finish();
    }

    /**
     * Set by pay before a payment starts and read when a result arrives; it keeps the last order
     * until the next payment.
     */
    private String orderCode;

    /**
     * Loads the H5 payment route with the order code appended; for example, order A1 with true
     * gives payment/success/A1, and with false gives payment/error/A1.
     */
    private void payResult(boolean result) {
        String url = "https://h5.example/#/payment/";
        if (result)
            url += "success/" + orderCode;
        else
            url += "error/" + orderCode;

        webView.loadUrl(url);
    }

    /**
     * Receives the EventBus payment result on the main thread, since payResult loads a URL in the
     * WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatPay(BaseEvent.PayReuslt reuslt) {
        payResult(reuslt.isResult());
    }

    /**
     * Holds the activity weakly so a pending Alipay result does not keep a destroyed activity in
     * memory; results that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BrowserActivity> mActivity;

        MyHandler(BrowserActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e("handleMessage", msg.obj.toString() + "   " + msg.obj);
            BrowserActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Only what 0, the Alipay result, is handled. Status 9000 and the two other listed
            // codes all lead to the success page; any other status string leads to the error page.
            switch (msg.what) {
                case 0:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (resultStatus.equals("9000") ||
                            resultStatus.equals("8000") ||
                            resultStatus.equals("6004")) {
                        activity.payResult(true);
                    } else {
                        activity.payResult(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // After the base class teardown, the bridge is removed and the WebView destroyed. The
        // field is set to null so the destroyed view is not reused.
        super.onDestroy();
        webView.removeJavascriptInterface("appHost");
        webView.destroy();
        webView = null;
        EventBus.getDefault().unregister(this);
    }

    private final MyHandler mHandler = new MyHandler(this);


    private WebChromeClient webChromeClient = new WebChromeClient() {
        public boolean onShowFileChooser(WebView
                                                 webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            mUploadMessageForAndroid5 = filePathCallback;
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            openFileChooserImpl(uploadMsg);
        }
    };
    /**
     * Request codes: 1 for the single-Uri picker, 2 for the Android 5 chooser and 123 for the
     * CALL_PHONE permission request.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;

    /**
     * Older-platform path: opens any openable image with ACTION_GET_CONTENT, and onActivityResult
     * returns the picked Uri, or null on cancel.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        this.mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE);
    }

    public ValueCallback<Uri> mUploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A data Uri is read only from a successful result that carries an intent.
        Uri uri = null;
        if (intent != null && resultCode == Activity.RESULT_OK) {
            uri = intent.getData();
        }
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (null == mUploadMessage)
                    return;
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
                break;
            case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                if (null == mUploadMessageForAndroid5)
                    return;
                // The Android 5 chooser has three outcomes. A returned Uri is passed on; OK with
                // no data is treated as the camera case, and the fixed mypic/my.png file is
                // returned; anything else returns null. The callback is cleared after each of
                // them.
                if (uri != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});
                } else if (resultCode == Activity.RESULT_OK) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/mypic";
                    uri = Uri.fromFile(new File(path, "my.png"));
                    if (uri != null) {
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});
                    }
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }
                mUploadMessageForAndroid5 = null;
                break;

        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds a chooser with a gallery pick plus a camera capture that writes to mypic/my.png. The
     * empty file is created ahead of time and the same path is reused for every capture, which is
     * why onActivityResult can return that fixed file when the camera sends no data.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        creatFile();


        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent();
        contentSelectionIntent.setAction(Intent.ACTION_PICK); // 图片／照片
        contentSelectionIntent.setType("image/*");

        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定开启系统相机的Action
        String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/mypic";
        File fileDir = new File(filePath, "my.png");
        if (!fileDir.exists()) {
            try {
                fileDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("createNewFile", e.toString());
            }
        }
        Uri imageUri = Uri.fromFile(fileDir);
        cameraIntent.putExtra("PhotoPath", fileDir.getAbsolutePath());
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent,
                "请选择...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent}); // 将拍照加入选择列表
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /**
     * The pending Android 5 callback; it is set when the chooser opens and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private Uri imageUri;
}
