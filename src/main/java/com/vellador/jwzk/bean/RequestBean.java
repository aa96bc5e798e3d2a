/*
 * Builds the signed parameter set sent with each API request. The body is turned into JSON by
 * Gson, and a client id, a six-character random string and a timestamp come from the app
 * preferences and MyAppConst. Both constructors and getRequestBean fill the same fields, and
 * getSign has to run after the body, client id, random string and timestamp are set, because it
 * reads them. The category id, user token and device fields are filled afterwards and are not
 * signed. getMap flattens everything into the string map the caller sends, and getMapString
 * returns that map as JSON.
 */
package com.vellador.jwzk.bean;

import com.google.gson.Gson;
import com.vellador.jwzk.Util.DeviceUtils;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RequestBean {
    /**
     * in_appid and in_source are fixed values that go into both the signature and the map.
     */
    private String in_appid = "APP_ID_PLACEHOLDER";
    private String in_source = "3";
    private String in_clientid;
    private String in_random;
    private String in_timestamp;
    private String in_bodydata;
    private String in_sign;
    private String jtk_category_id;
    private String usertoken;
    private String device_title;
    private String device_id;
    public RequestBean() {
        // With no parameters the body is an empty JSON object, so the signature still covers a
        // JSON body.
        in_bodydata = "{}";
        in_clientid = MyApplication.pref.getClienId();
        in_random = MyAppConst.getRandomString(6);
        in_timestamp = MyAppConst.getTimestamp();
        // This must follow the four assignments above, since getSign reads them.
        in_sign=getSign();
        jtk_category_id= MyApplication.pref.gettId();
        usertoken=MyApplication.pref.getToken();
        device_title= DeviceUtils.getMobileName();
        device_id= DeviceUtils.getUniqueId();
    }
    public RequestBean(Map<String,String> stringMap) {
        // A map {"page":"1","limit":"15"} becomes the string {"page":"1","limit":"15"}, and that
        // string is what the signature covers.
        in_bodydata = new Gson().toJson(stringMap);
        in_clientid = MyApplication.pref.getClienId();
        in_random = MyAppConst.getRandomString(6);
        in_timestamp = MyAppConst.getTimestamp();
        in_sign=getSign();
        jtk_category_id= MyApplication.pref.gettId();
        usertoken=MyApplication.pref.getToken();
        device_title= DeviceUtils.getMobileName();
        device_id= DeviceUtils.getUniqueId();
    }

    public static RequestBean getRequestBean(Object object) {
        // The no-arg constructor has already filled and signed the bean with a "{}" body. The
        // steps below overwrite those values, and the sign is computed again only once the new
        // body, random string and timestamp are in place.
        RequestBean bean = new RequestBean();
        bean.in_clientid = MyApplication.pref.getClienId();
        bean.in_random = MyAppConst.getRandomString(6);
        bean.in_bodydata = new Gson().toJson(object);
        bean.in_timestamp = MyAppConst.getTimestamp();
        bean.in_sign = bean.getSign();
        bean.jtk_category_id= MyApplication.pref.gettId();
        bean.usertoken=MyApplication.pref.getToken();
        bean.device_title=DeviceUtils.getMobileName();
        bean.device_id= DeviceUtils.getUniqueId();
        return bean;
    }

    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("in_appid", in_appid);
        map.put("in_bodydata", in_bodydata);
        map.put("in_clientid", in_clientid);
        map.put("in_random", in_random);
        map.put("in_source", in_source);
        map.put("in_timestamp", in_timestamp);
        map.put("in_sign",in_sign);
        map.put("jtk_category_id", jtk_category_id);
        map.put("usertoken", usertoken);
        // The device title and id are read again from DeviceUtils here, not from the fields.
        map.put("device_title", DeviceUtils.getMobileName());
        map.put("device_id", DeviceUtils.getUniqueId());
        return map;
    }

    // Signature: MD5 of the key-sorted "key=value&..." string followed by the salt
    private String getSign() {
        // A TreeMap keeps keys in alphabetical order, so every call joins them in the same order:
        // in_appid, in_bodydata, in_clientid, in_random, in_source, in_timestamp. Only these six
        // keys are signed.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("in_appid", in_appid);
        map.put("in_bodydata", in_bodydata);
        map.put("in_clientid", in_clientid);
        map.put("in_random", in_random);
        map.put("in_source", in_source);
        map.put("in_timestamp", in_timestamp);

        StringBuilder result = new StringBuilder();
        Set<?> set = map.keySet();
        Iterator<?> iterator = set.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next().toString();
            result.append(str).append("=").append(map.get(str)).append("&");
        }
        // Cutting off the last character removes the trailing "&", so "a=1&b=2&" becomes "a=1&b=2"
        // before the salt is added and the MD5 is taken. The map always holds six entries, so the
        // substring never goes out of range.
        return MyAppConst.getMD5(result.substring(0, result.length() - 1) + "SIGN_SALT_PLACEHOLDER");
    }

    @Override
    public String toString() {
        // Gson writes every field, in_sign included, using the field names as JSON keys.
        return new Gson().toJson(this);
    }

    public String getMapString(){
        Map<String, String> map=getMap();
        return new Gson().toJson(map);
    }

}
