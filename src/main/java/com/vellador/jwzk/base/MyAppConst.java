/*
 * Holds the server URLs and the update and video settings as mutable statics. Relative paths
 * become absolute URLs by joining them onto IMAGE_BASE_URL with one slash between. The hashing,
 * random and timestamp helpers are static functions with no shared state.
 */
package com.vellador.jwzk.base;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Server addresses and the values appInit hands out, plus the helpers RequestBean signs with.
 */
public class MyAppConst {
    /**
     * The server, without a trailing slash; the system property jwzk.base.url points it elsewhere.
     */
    public static String BASE_URL = System.getProperty("jwzk.base.url", "http://h5.example");
    /**
     * This copies BASE_URL once, at class initialization. Assigning BASE_URL later does not change
     * IMAGE_BASE_URL.
     */
    public static String IMAGE_BASE_URL = BASE_URL;
    public static JSONObject polyv;
    public static boolean isUpdate = false;
    public static String updateVersion = "";
    public static String updateUrl = "";
    public static final String Local_url_kdlx_list = "file:///android_asset/kdlx/index.html";

    public static String getImagUrlString(String path) {
        return join(IMAGE_BASE_URL, path);
    }

    public static String getUrlString(String path) {
        return join(IMAGE_BASE_URL, path);
    }

    public static String getVideoUrl(String vid) {
        // polyv's video_url is used as a prefix only when it is non-empty. vid is appended
        // directly, so that prefix must end with any separator it needs. Otherwise, for example,
        // vid abc gives BASE_URL/video/abc.
        if (polyv != null && polyv.optString("video_url").length() > 0) {
            return polyv.optString("video_url") + vid;
        }
        return BASE_URL + "/video/" + vid;
    }

    private static String join(String base, String path) {
        // Null passes through as null, and paths starting with http are returned untouched. A
        // trailing slash on base is dropped, so base a/ with path b, and base a with path /b, both
        // give a/b.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static String getMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte prints
                // as exactly two lowercase hex digits. The 16-byte MD5 digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // A new Random is created on each call. Each of the length characters is drawn from the 36
        // symbols above, and length 0 gives an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
