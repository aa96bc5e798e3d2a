package com.vellador.jwzk.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.vellador.jwzk.base.MyApplication;

import java.util.UUID;

/**
 * Device name and a stable device id, sent with every request and shown in the device list.
 */
public class DeviceUtils {
    private static final String PREF_NAME = "device_id";
    private static final String KEY_UUID = "uuid";

    public static String getMobileName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * ANDROID_ID; when the system has none, a random UUID made once and kept in preferences.
     */
    public static String getUniqueId() {
        Context context = MyApplication.mContext;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        id = sp.getString(KEY_UUID, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }
}
