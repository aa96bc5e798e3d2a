/*
 * Sets up the process-wide statics in onCreate: the context, the preferences, and a Retrofit
 * HttpServer over an OkHttp client. Any code that reads httpServer or pref must run after
 * onCreate, since both are null until then.
 */
package com.vellador.jwzk.base;

import android.app.Application;
import android.content.Context;

import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app-wide server interface, preferences and context. The OkHttp client keeps the
 * server's cookies in the PersistentCookieStore that the web pages copy into their WebViews.
 */
public class MyApplication extends Application {
    public static HttpServer httpServer;
    public static MyPreferences pref;
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        pref = new MyPreferences(this);
        // The cookie jar sends both directions to this one store. Cookies saved from any response
        // are handed back on later requests whose URL the store matches.
        final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.add(url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookieStore.get(url);
                    }
                })
                .build();
        // BASE_URL has no trailing slash, so one is added here. Retrofit needs a base URL ending
        // in a slash for relative paths such as api/login to resolve beneath it rather than
        // replace its last segment.
        httpServer = new Retrofit.Builder()
                .baseUrl(MyAppConst.BASE_URL + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpServer.class);
    }
}
