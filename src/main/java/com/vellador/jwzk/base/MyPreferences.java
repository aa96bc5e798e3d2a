/*
 * Wraps one private SharedPreferences file, jwzk, with typed getters and setters. Each setter
 * writes with apply, so the in-memory value changes at once and the disk write happens in the
 * background. Getters fall back to an empty string, false, or {} when a key is absent.
 */
package com.vellador.jwzk.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings: login state, token, chosen category, the user last loaded and the
 * avatar cache suffix.
 */
public class MyPreferences {
    private SharedPreferences sp;

    /**
     * The constructor is package-private, so only code in com.vellador.jwzk.base, such as
     * MyApplication, can create one.
     */
    MyPreferences(Context context) {
        sp = context.getSharedPreferences("jwzk", Context.MODE_PRIVATE);
    }

    /**
     * A random id made on first use and kept for this installation.
     */
    public String getClienId() {
        String id = sp.getString("clientId", "");
        // An empty stored id counts as missing. A 32-character hex UUID without dashes is then
        // stored and returned, and later calls get that same id.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientId", id).apply();
        }
        return id;
    }

    public String gettId() {
        return sp.getString("tId", "");
    }

    public void settId(String tId) {
        sp.edit().putString("tId", tId).apply();
    }

    public String getToken() {
        return sp.getString("token", "");
    }

    public void setToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    public boolean isLogin() {
        return sp.getBoolean("login", false);
    }

    public void setLogin(boolean login) {
        sp.edit().putBoolean("login", login).apply();
    }

    public String getUserString() {
        return sp.getString("user", "{}");
    }

    public void setUserString(String user) {
        sp.edit().putString("user", user).apply();
    }

    public String getUrlTimeStamp() {
        return sp.getString("urlTimeStamp", "");
    }

    public void setUrlTimeStamp(String timeStamp) {
        sp.edit().putString("urlTimeStamp", timeStamp).apply();
    }
}
