// Stand-in for ShareSDK's PlatformDb (not served here): what a platform keeps about the signed-in
// account (in memory): its "token".
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> data = new HashMap<String, String>();

    public synchronized void put(String key, String value) {
        data.put(key, value);
    }

    /** The token of the signed-in account, "" when none. */
    public synchronized String getToken() {
        String token = data.get("token");
        return token == null ? "" : token;
    }

    /** Everything kept, as a JSON object text. */
    public synchronized String exportData() {
        return new JSONObject(data).toString();
    }

    synchronized void clear() {
        data.clear();
    }
}
