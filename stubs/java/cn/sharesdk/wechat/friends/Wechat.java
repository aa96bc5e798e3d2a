// Stand-in for ShareSDK's Wechat platform (not served here): showUser(null) signs in without any
// app, on a background thread, with the user map from the system property stub.wechat.user (a JSON
// object; default below) and the token from stub.wechat.token (default "wx-demo-token"), then calls
// onComplete(this, 8, user). Bad JSON calls onError instead.
package cn.sharesdk.wechat.friends;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    private static final int ACTION_USER_INFO = 8;
    private static final String DEFAULT_USER = "{\"openid\":\"o-demo-openid\",\"nickname\":\"Demo\",\"sex\":\"1\","
            + "\"province\":\"Zhejiang\",\"city\":\"Hangzhou\",\"country\":\"CN\",\"headimgurl\":\"\",\"unionid\":\"u-demo\"}";

    @Override
    public void showUser(String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener listener = getPlatformActionListener();
                HashMap<String, Object> user = new HashMap<String, Object>();
                try {
                    JSONObject json = new JSONObject(System.getProperty("stub.wechat.user", DEFAULT_USER));
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        user.put(key, json.get(key));
                    }
                } catch (JSONException e) {
                    listener.onError(Wechat.this, ACTION_USER_INFO, e);
                    return;
                }
                getDb().put("token", System.getProperty("stub.wechat.token", "wx-demo-token"));
                listener.onComplete(Wechat.this, ACTION_USER_INFO, user);
            }
        }).start();
    }
}
