// Stand-in for zhy okhttputils' PersistentCookieStore (not served here): keeps OkHttp cookies in
// SharedPreferences "CookiePrefsPersistent", one JSON entry per cookie keyed by domain, path and
// name. A cookie that arrives already expired deletes the stored one; expired cookies are never
// returned.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in the SharedPreferences file CookiePrefsPersistent as one JSON string per cookie
 * under the key domain|path|name. A later cookie with the same three parts replaces the stored
 * one, and one that arrives already expired removes it. get keeps the cookies that match the url,
 * out of getCookies, which decodes every entry and drops the expired ones.
 */
public class PersistentCookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("CookiePrefsPersistent", Context.MODE_PRIVATE);
    }

    /** Stores the cookies url's response set, replacing those with the same domain, path and name. */
    public void add(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
            if (cookie.expiresAt() < now) {
                editor.remove(key);
            } else {
                editor.putString(key, encode(cookie));
            }
        }
        editor.apply();
    }

    /** The stored cookies that apply to url. */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        for (Cookie cookie : getCookies()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** Every stored cookie that has not expired. */
    public List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<Cookie>();
        long now = System.currentTimeMillis();
        for (Object value : prefs.getAll().values()) {
            Cookie cookie = decode((String) value);
            if (cookie.expiresAt() >= now) {
                result.add(cookie);
            }
        }
        return result;
    }

    private static String encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("expiresAt", cookie.expiresAt());
            json.put("persistent", cookie.persistent());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static Cookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .path(json.getString("path"));
            if (json.optBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            if (json.optBoolean("persistent")) {
                builder.expiresAt(json.getLong("expiresAt"));
            }
            if (json.optBoolean("secure")) {
                builder.secure();
            }
            if (json.optBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
