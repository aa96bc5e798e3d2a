/*
 * Loads one agreement page from the server's web app into a WebView, with the title chosen by the
 * "index" extra.
 */
package com.vellador.jwzk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.base.MyAppConst;

/**
 * Agreement pages: extra "index" 0 is the user agreement, 1 the privacy policy.
 */
public class XyBrowserActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_browser);
        // Any index other than 0 is titled as the privacy policy, but the URL uses the number as
        // given, so 2 loads "/#/agreement/2".
        int index = getIntent().getIntExtra("index", 0);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(index == 0 ? "用户协议" : "隐私政策");
        webView = findViewById(R.id.web_view);
        // The path after '#' is never sent to the server and is only read by script in the page,
        // so JavaScript must be on for the right page to appear.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MyAppConst.BASE_URL + "/#/agreement/" + index);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView's resources are released with the
        // activity.
        webView.destroy();
        super.onDestroy();
    }
}
