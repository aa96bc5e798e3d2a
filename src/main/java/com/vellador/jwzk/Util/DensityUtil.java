/*
 * Screen measurements in pixels, using the density of a given Context or the application context.
 */
package com.vellador.jwzk.Util;

import android.content.Context;

import com.vellador.jwzk.base.MyApplication;

/**
 * dp to px conversion and the screen width.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, so 10 dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int widthPixels() {
        return MyApplication.mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
