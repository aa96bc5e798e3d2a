/*
 * A WebView that takes no touch input itself. It also has two static helpers that wrap an HTML
 * fragment in a full page with a device-width viewport and fixed styles.
 */
package com.vellador.jwzk.ksKdlx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class KsWebView extends WebView {
    public KsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public KsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KsWebView(Context context) {
        super(context);
    }

    /**
     * Returning false claims no touch event, so this view neither scrolls nor handles taps, and
     * the event goes on to its parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The viewport turns off user zoom and images are capped at the page width. All margins are
     * zeroed, and paragraphs inside an .answer list get no indent. content is inserted into the
     * body as is, without escaping.
     */
    public static String getHtmlString(String content) {
        return "<html><head><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
                + "<style>img{max-width: 100%; border: 0; max-width: 100%; position: relative;}*{margin: 0;}.answer li p " +
                "{text-indent: 0!important;}</style></head><body>" + content + "</body></html>";
    }

    /**
     * Builds exactly the same page as getHtmlString.
     */
    public static String getItemString(String content) {
        return "<html><head><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
                + "<style>img{max-width: 100%; border: 0; max-width: 100%; position: relative;}*{margin: 0;}.answer li p " +
                "{text-indent: 0!important;}</style></head><body>" + content + "</body></html>";
    }
}
