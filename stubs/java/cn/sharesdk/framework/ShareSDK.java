// Stand-in for ShareSDK (not served here): hands out the sign-in platforms by name; one instance
// per platform, so its signed-in state lasts for the process.
package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static Wechat wechat;

    /** The platform called name (only Wechat.NAME is known), or null. */
    public static synchronized Platform getPlatform(String name) {
        if (!Wechat.NAME.equals(name)) {
            return null;
        }
        if (wechat == null) {
            wechat = new Wechat();
        }
        return wechat;
    }

    /** Nothing to do: the stand-in platforms open no screens. */
    public static void setActivity(Activity activity) {
    }
}
