// Stand-in for the app's production server: the HTTP side (wire envelope, in_sign check, routing of
// POST /api/<method> to Rules, images, placeholder videos, download page). JDK httpserver + Gson only.
package com.vellador.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a loopback JDK HttpServer on four daemon threads, and every context passes through serve,
 * which turns any RuntimeException into a 500 and always closes the exchange. /api/ bodies are
 * read by envelope from JSON or a form and checked by recomputing the MD5 sign over six in_* keys
 * plus SIGN_SALT. They then go to the current Rules, whose result or Refusal message becomes an
 * out_* reply sent with HTTP 200. /img/ returns a stored upload or a cached one-colour PNG,
 * /video/ builds a tiny MP4 only for videos Rules knows, and /download shows lowVersion. start
 * assigns rules before http.start, and reset swaps in a fresh Rules.
 */
public final class StubServer {
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, byte[]> PNG_CACHE = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path seed;
    private volatile Rules rules;

    private StubServer(HttpServer http, Path seed) {
        this.http = http;
        this.seed = seed;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", ex -> serve(ex, () -> api(ex)));
        http.createContext("/img/", ex -> serve(ex, () -> image(ex)));
        http.createContext("/video/", ex -> serve(ex, () -> video(ex)));
        http.createContext("/download", ex -> serve(ex, () -> download(ex)));
        http.createContext("/", ex -> serve(ex, () -> send(ex, 404, "text/plain; charset=utf-8", bytes("not found"))));
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the seed loaded. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StubServer s = new StubServer(http, Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
            s.rules = new Rules(s.seed, s.url());
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed and forgets everything else (tokens, codes, uploads, answers, orders...). */
    public void reset() {
        rules = new Rules(seed, url());
    }

    /** The last SMS code "sent" to mobile for action (LOGIN, REGISTER, FINDPWD), or null. */
    public String smsCode(String mobile, String action) {
        return rules.lastCode(mobile, action);
    }

    public void setLowVersion(String v) {
        rules.lowVersion = v;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in at " + s.url() + "  (point the app at it: -Djwzk.base.url=" + s.url() + ")");
        System.out.println("Account: 13800000000 / 123456   activation codes: VIP-K02-0001 (class), COIN-50-0001 (50 coins)");
        Thread.currentThread().join();
    }

    // ---- /api/<method> --------------------------------------------------------------------------

    private void api(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> env = envelope(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply;
        if (!sign(env).equals(env.get("in_sign"))) {
            reply = reply(0, "签名错误", null, null);
        } else {
            Rules.Call c = new Rules.Call(method, env, JsonParser.parseString(env.get("in_bodydata")).getAsJsonObject());
            try {
                JsonObject out = rules.handle(c);
                reply = reply(1, c.msg, out, c.issuedToken);
            } catch (Rules.Refusal e) {
                reply = reply(0, e.getMessage(), null, null);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(reply)));
    }

    /** The 11 envelope keys, from a JSON RequestBean or an x-www-form-urlencoded form. */
    static Map<String, String> envelope(String raw) {
        Map<String, String> env = new HashMap<>();
        if (raw.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(raw).getAsJsonObject().entrySet()) {
                env.put(e.getKey(), Rules.str(e.getValue()));
            }
        } else {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                env.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return env;
    }

    /** As RequestBean.getSign: MD5 of the six sorted in_* pairs joined by '&' plus the salt; null is "null". */
    static String sign(Map<String, String> env) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"in_appid", "in_bodydata", "in_clientid", "in_random", "in_source", "in_timestamp"}) {
            if (sb.length() > 0) sb.append('&');
            sb.append(k).append('=').append(env.get(k));
        }
        return md5(sb + SIGN_SALT);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject reply(int status, String msg, JsonObject body, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("out_status", status);
        o.addProperty("out_msg", msg);
        o.addProperty("out_bodydata", GSON.toJson(body == null ? new JsonObject() : body));
        o.addProperty("out_code", status == 1 ? "0" : "1");
        o.addProperty("out_random", Rules.randomHex(6));
        o.addProperty("out_timestamp", String.valueOf(System.currentTimeMillis()));
        o.addProperty("out_refjtkcategory", 0);
        o.addProperty("out_refusertoken", token == null ? 0 : 1);
        if (token != null) o.addProperty("out_usertoken", token);
        return o;
    }

    // ---- files ----------------------------------------------------------------------------------

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] upload = rules.upload(name);
        if (upload != null) {
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(upload));
            send(ex, 200, type == null ? "application/octet-stream" : type, upload);
            return;
        }
        send(ex, 200, "image/png", PNG_CACHE.computeIfAbsent(name, StubServer::solidPng));
    }

    /** A small PNG of one colour derived from the name (banners wider than tall). */
    private static byte[] solidPng(String name) {
        System.setProperty("java.awt.headless", "true");
        boolean wide = name.startsWith("banner");
        BufferedImage img = new BufferedImage(wide ? 360 : 96, wide ? 160 : 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void video(HttpExchange ex) throws IOException {
        String vid = ex.getRequestURI().getPath().substring("/video/".length());
        if (!rules.hasVideo(vid)) {
            send(ex, 404, "text/plain; charset=utf-8", bytes("no such video"));
            return;
        }
        // An MP4 'ftyp' box followed by a 'free' box naming the video: placeholder bytes, no picture.
        byte[] note = bytes("placeholder video " + vid);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
        int len = note.length + 8;
        out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len, 'f', 'r', 'e', 'e'});
        out.write(note);
        send(ex, 200, "video/mp4", out.toByteArray());
    }

    private void download(HttpExchange ex) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", bytes("教育题库 安装包下载\n最新版本：" + rules.lowVersion
                + "\n（服务器替身：这里没有安装包，请从开发环境安装新版本。）\n"));
    }

    // ---- plumbing -------------------------------------------------------------------------------

    private interface Job {
        void run() throws IOException;
    }

    private static void serve(HttpExchange ex, Job job) throws IOException {
        try {
            job.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
