// Stand-in for the app's production server: the in-memory state (seeded from seed.json) and the rules of
// every API method. One instance per seed load; its entry points are synchronized.
package com.vellador.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Loads the seed JSON into in-memory maps and then answers API calls against them. While loading,
 * the constructor fills defaults, letters each subject's options A to H into lsAnswer, and cuts
 * each test's paper from the start of its bank. handle resolves the envelope's usertoken to a
 * caller, refuses any method outside PUBLIC when there is no caller, and dispatches by method
 * name; every refusal is thrown as Refusal. Each token-issuing login path ends in loggedIn, which
 * records the device, and SMS codes work once. testSubmit stores per-user answers and per-subject
 * counts, which the bank, error and analysis queries read back.
 */
final class Rules {
    /** Methods answered without a login; every other one needs a valid usertoken. */
    private static final Set<String> PUBLIC = Set.of("appInit", "login", "sendsm", "sendsms", "smsLogin", "register",
            "verifySmsCode", "findPwd", "wechatLogin", "wechatregister", "getPartialList", "getHomeData", "clsList",
            "infogetlist", "kdlxIndex", "getRechargeList", "testgetlist", "testshow", "getNoteList");
    private static final Set<String> SMS_ACTIONS = Set.of("LOGIN", "REGISTER", "FINDPWD");
    private static final String LETTERS = "ABCDEFGH";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A refusal: the reply gets out_status 0 and this message. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String msg) {
            super(msg, null, false, false);
        }
    }

    /** One API call: envelope, parsed in_bodydata, the caller once known, and what goes into the envelope. */
    static final class Call {
        final String method;
        final Map<String, String> env;
        final JsonObject body;
        String userId;
        String issuedToken;
        String msg = "操作成功";

        Call(String method, Map<String, String> env, JsonObject body) {
            this.method = method;
            this.env = env;
            this.body = body;
        }
    }

    private final String baseUrl;
    volatile String lowVersion;
    private int seq = 1000;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();             // token -> {userId, deviceId}
    private final Map<String, Map<String, String>> devices = new HashMap<>(); // userId -> deviceId -> title
    private final Map<String, String> codes = new HashMap<>();                // mobile|action -> unused code
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> verifiedForReset = new HashSet<>();             // mobiles past verifySmsCode FINDPWD
    private final Map<String, JsonObject> bindkeys = new HashMap<>();         // bindkey -> WeChat user
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, JsonObject> activation = new HashMap<>();
    private final JsonArray recharge, categories, banners, menus, news;
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonObject> curricula = new LinkedHashMap<>();
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> banks = new LinkedHashMap<>();
    private final Map<String, JsonObject> subjects = new LinkedHashMap<>();
    private final Map<String, JsonObject> notes = new LinkedHashMap<>();
    private final Set<String> likes = new HashSet<>();                        // userId|ACTION|id
    private final Set<String> collected = new HashSet<>();                    // userId|subjectId
    private final Map<String, Map<String, JsonObject>> answers = new HashMap<>(); // userId -> subjectId -> {right, labels}
    private final Map<String, int[]> subjectStats = new HashMap<>();          // subjectId -> {answered, right}
    private final Map<String, JsonObject> tests = new LinkedHashMap<>();
    private final Map<String, List<Integer>> testMarks = new HashMap<>();
    private final Map<String, JsonObject> histories = new HashMap<>();

    Rules(Path seedFile, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("seed not readable: " + seedFile.toAbsolutePath(), e);
        }
        lowVersion = str(seed, "low_version");
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(str(e, "ID"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("activation_codes")) activation.put(str(e, "CODE").toUpperCase(), e.getAsJsonObject());
        recharge = seed.getAsJsonArray("recharge");
        categories = seed.getAsJsonArray("categories");
        banners = seed.getAsJsonArray("banners");
        menus = seed.getAsJsonArray("menus");
        news = seed.getAsJsonArray("news");
        for (JsonElement e : news) e.getAsJsonObject().addProperty("IMG_URL", "img/news-" + str(e, "ID") + ".png");
        for (JsonElement e : seed.getAsJsonArray("courses")) courses.put(str(e, "ID"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("curricula")) {
            JsonObject k = e.getAsJsonObject();
            k.addProperty("IMG_URL", "img/class-" + str(k, "ID") + ".png");
            defaults(k, "courses", new JsonArray());
            curricula.put(str(k, "ID"), k);
        }
        for (Map.Entry<String, JsonElement> cat : seed.getAsJsonObject("posts").entrySet()) {
            for (JsonElement e : cat.getValue().getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("cat", cat.getKey());
                defaults(p, "COUNT_OF_EVALUATE", 0, "COUNT_OF_ZAN", 0, "NICK_NAME", "资讯小编");
                defaults(p, "AVATAR", "img/author-" + Integer.toHexString(str(p, "NICK_NAME").hashCode()) + ".png");
                posts.put(str(p, "ID"), p);
            }
        }
        for (JsonElement b : seed.getAsJsonArray("banks")) {
            JsonObject bank = b.getAsJsonObject();
            banks.put(str(bank, "ID"), bank);
            for (JsonElement e : bank.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                String id = str(s, "ID");
                s.addProperty("bank", str(bank, "ID"));
                defaults(s, "IMG_URL", "", "ANSWER_IMG_URL", "", "right", "", "options", new JsonArray());
                JsonArray ls = new JsonArray();
                JsonArray options = s.getAsJsonArray("options");
                for (int i = 0; i < options.size(); i++) {
                    String letter = LETTERS.substring(i, i + 1);
                    ls.add(obj("ID", id + letter, "SORT_TITLE", letter, "CONTENTS", options.get(i).getAsString(),
                            "IS_SUCCESS", str(s, "right").contains(letter) ? 1 : 0));
                }
                s.add("lsAnswer", ls);
                subjects.put(id, s);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("notes")) notes.put(str(e, "ID"), e.getAsJsonObject());
        JsonObject def = seed.getAsJsonObject("test_default");
        for (Map.Entry<String, JsonElement> cat : seed.getAsJsonObject("tests").entrySet()) {
            for (JsonElement e : cat.getValue().getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> d : def.entrySet()) if (!t.has(d.getKey())) t.add(d.getKey(), d.getValue());
                t.addProperty("cat", cat.getKey());
                t.addProperty("SHOW_ID", str(t, "ID"));
                defaults(t, "isBuy", 0);
                JsonArray paper = new JsonArray();
                for (JsonElement s : banks.get(str(t, "bank")).getAsJsonArray("subjects")) {
                    if (paper.size() < num(t, "count", Integer.MAX_VALUE)) paper.add(str(s, "ID"));
                }
                t.add("paper", paper);
                defaults(t, "DESCRIPTION", "本试卷共" + paper.size() + "题，满分" + num(t, "MARK", 0) + "分，"
                        + num(t, "NO_MARK", 0) + "分及格，考试时间" + num(t, "TIME", 0) + "分钟。");
                tests.put(str(t, "ID"), t);
            }
        }
    }

    synchronized JsonObject handle(Call c) {
        String[] t = tokens.get(c.env.get("usertoken"));
        if (t != null) c.userId = t[0];
        if (c.userId == null && !PUBLIC.contains(c.method)) throw new Refusal("请先登录");
        JsonObject b = c.body;
        switch (c.method) {
            case "appInit": return obj("img_url", baseUrl, "polyv", obj("video_url", baseUrl + "/video/"),
                    "low_version", lowVersion, "download", "/download");
            case "login": return login(c);
            case "sendsm": return sendsm(c);
            case "sendsms": return sendsms(c);
            case "smsLogin": return smsLogin(c);
            case "register": return register(c);
            case "verifySmsCode": return verifySmsCode(c);
            case "findPwd": return findPwd(c);
            case "updatepassword": return updatePassword(c);
            case "wechatLogin": return wechatLogin(c);
            case "wechatregister": return wechatRegister(c);
            case "userIndex": return obj("user", profile(user(c)), "account", obj("VIRTUAL_BALANCE", user(c).get("VIRTUAL_BALANCE")));
            case "updateInfo": return updateInfo(c);
            case "uploadAvatar": return uploadAvatar(c);
            case "active": return active(c);
            case "getUserBindAppList": return deviceList(c);
            case "userUnBindApp": return unbind(c);
            case "getRechargeList": return obj("list", recharge);
            case "orderConfirm": return orderConfirm(c);
            case "myClassList": return myClassList(c);
            case "myClassCourse": return myClassCourse(c);
            case "courseVideo": return courseVideo(c);
            case "getPartialList": return obj("lsCategory", categories);
            case "getHomeData": return homeData(c);
            case "clsList": return clsList(c);
            case "infogetlist": return infoList(c);
            case "zan": return zan(c);
            case "kdlxIndex": return kdlxIndex();
            case "kdlxSelect": return kdlxSelect(c);
            case "getSelectResult": return selectResult(c);
            case "errorsubject": return errorGroups(c);
            case "getErrorSubject": return errorSubjects(c);
            case "getAnswerContent": return answerContent(c);
            case "getNoteList": return noteList(c);
            case "addnote": return addNote(c);
            case "collection": return collection(c);
            case "testgetlist": return testList(c);
            case "testshow": return obj("modelTest", testView(test(b)));
            case "practiceGetResult": return startTest(c, 0);
            case "examGetResult": return startTest(c, 1);
            case "testSubmit": return testSubmit(c);
            case "setTestUse": return setTestUse(c);
            case "getTestHistorySub": history(c, need(b, "hid")); return new JsonObject();
            default: throw new Refusal("未知接口");
        }
    }

    synchronized String lastCode(String mobile, String action) {
        return lastCodes.get(mobile + "|" + action);
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    boolean hasVideo(String vid) {
        for (JsonObject co : courses.values()) {
            for (JsonElement v : co.getAsJsonArray("videos")) if (vid.equals(str(v, "VID"))) return true;
        }
        return false;
    }

    // ---- accounts -------------------------------------------------------------------------------

    private JsonObject login(Call c) {
        String mobile = need(c.body, "username", "请输入手机号");
        String password = need(c.body, "password", "请输入密码");
        JsonObject u = userByMobile(mobile);
        if (u == null || !password.equals(str(u, "PASSWORD"))) throw new Refusal("用户名或密码错误");
        return loggedIn(c, u);
    }

    private JsonObject sendsm(Call c) {
        String mobile = mobile(c.body, "mobile");
        String action = need(c.body, "action");
        if (!SMS_ACTIONS.contains(action)) throw new Refusal("参数错误：action");
        boolean known = userByMobile(mobile) != null;
        if (action.equals("REGISTER") && known) return obj("status", 0, "msg", "手机号已注册");
        if (!action.equals("REGISTER") && !known) return obj("status", 0, "msg", "手机号未注册");
        sendCode(mobile, action);
        return obj("status", 1);
    }

    /** The bind-phone screen's code: for a new or an existing mobile, always action REGISTER. */
    private JsonObject sendsms(Call c) {
        String mobile = mobile(c.body, "mobile");
        sendCode(mobile, "REGISTER");
        c.msg = "验证码已发送";
        return obj("status", 1);
    }

    private JsonObject smsLogin(Call c) {
        String mobile = mobile(c.body, "username");
        String code = need(c.body, "smscode", "请输入验证码");
        JsonObject u = userByMobile(mobile);
        if (u == null) throw new Refusal("手机号未注册");
        useCode(mobile, "LOGIN", code);
        return loggedIn(c, u);
    }

    private JsonObject register(Call c) {
        String mobile = mobile(c.body, "username");
        String password = need(c.body, "password", "请输入密码");
        String code = need(c.body, "smscode", "请输入验证码");
        if (userByMobile(mobile) != null) throw new Refusal("手机号已注册");
        useCode(mobile, "REGISTER", code);
        JsonObject u = newUser(mobile, "用户" + mobile.substring(7), 1, "img/avatar-default.png");
        u.addProperty("PASSWORD", password);
        return loggedIn(c, u);
    }

    private JsonObject verifySmsCode(Call c) {
        String mobile = mobile(c.body, "username");
        String action = need(c.body, "action");
        useCode(mobile, action, need(c.body, "smscode", "请输入验证码"));
        if (action.equals("FINDPWD")) verifiedForReset.add(mobile);
        return new JsonObject();
    }

    private JsonObject findPwd(Call c) {
        String mobile = mobile(c.body, "mobile");
        String password = need(c.body, "password", "请输入新密码");
        if (!password.equals(str(c.body, "refpassword"))) throw new Refusal("两次输入的密码不一致");
        if (!verifiedForReset.contains(mobile)) throw new Refusal("请先验证手机号");
        JsonObject u = userByMobile(mobile);
        if (u == null) throw new Refusal("手机号未注册");
        u.addProperty("PASSWORD", password);
        verifiedForReset.remove(mobile);
        return new JsonObject();
    }

    private JsonObject updatePassword(Call c) {
        String old = need(c.body, "oldpwd", "请输入原密码");
        String pwd = need(c.body, "newpwd", "请输入新密码");
        if (!pwd.equals(str(c.body, "qarpwd"))) throw new Refusal("两次输入的密码不一致");
        JsonObject u = user(c);
        if (!old.equals(str(u, "PASSWORD"))) throw new Refusal("原密码错误");
        u.addProperty("PASSWORD", pwd);
        return new JsonObject();
    }

    private JsonObject wechatLogin(Call c) {
        String openid = need(c.body, "openid", "微信授权失败");
        need(c.body, "access_token", "微信授权失败");
        for (JsonObject u : users.values()) {
            if (openid.equals(str(u, "OPENID"))) {
                JsonObject r = loggedIn(c, u);
                r.addProperty("isBind", 0);
                return r;
            }
        }
        String key = randomHex(24);
        bindkeys.put(key, c.body.deepCopy());
        return obj("isBind", 1, "bindkey", key);
    }

    private JsonObject wechatRegister(Call c) {
        String key = need(c.body, "bindkey");
        JsonObject wx = found(bindkeys.get(key), "绑定信息已失效，请重新授权");
        String mobile = mobile(c.body, "mobile");
        useCode(mobile, "REGISTER", need(c.body, "smscode", "请输入验证码"));
        String openid = str(wx, "openid");
        JsonObject u = userByMobile(mobile);
        if (u != null && u.has("OPENID") && !openid.equals(str(u, "OPENID"))) throw new Refusal("该手机号已绑定其他微信");
        if (u == null) {
            String nick = opt(wx, "nickname", "用户" + mobile.substring(7));
            String head = opt(wx, "headimgurl", "");
            u = newUser(mobile, nick, "2".equals(str(wx, "sex")) ? 0 : 1, head.startsWith("http") ? head : "img/avatar-default.png");
        }
        u.addProperty("OPENID", openid);
        bindkeys.remove(key);
        return loggedIn(c, u);
    }

    private JsonObject updateInfo(Call c) {
        String nick = need(c.body, "user_nick", "请输入昵称");
        String sex = need(c.body, "sex");
        if (!sex.equals("0") && !sex.equals("1")) throw new Refusal("参数错误：sex");
        JsonObject u = user(c);
        u.addProperty("NICK_NAME", nick);
        u.addProperty("sex", Integer.parseInt(sex));
        return profile(u);
    }

    private JsonObject uploadAvatar(Call c) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(need(c.body, "dataurl", "请选择图片"));
        } catch (IllegalArgumentException e) {
            throw new Refusal("图片格式错误");
        }
        JsonObject u = user(c);
        int n = num(u, "AVATAR_SEQ", 0) + 1;
        u.addProperty("AVATAR_SEQ", n);
        String name = "avatar-" + c.userId + "-" + n + ".png";
        uploads.put(name, bytes);
        u.addProperty("AVATAR", "img/" + name);
        return obj("AVATAR", "img/" + name);
    }

    private JsonObject active(Call c) {
        JsonObject code = found(activation.get(need(c.body, "code", "请输入激活码").toUpperCase()), "激活码无效");
        if (code.has("USED_BY")) throw new Refusal("激活码已被使用");
        JsonObject u = user(c);
        if (str(code, "TYPE").equals("CLASS")) {
            JsonObject owned = u.getAsJsonObject("classes");
            if (owned.has(str(code, "VALUE"))) throw new Refusal("您已拥有该班级");
            owned.addProperty(str(code, "VALUE"), 0);
        } else {
            u.addProperty("VIRTUAL_BALANCE", num(u, "VIRTUAL_BALANCE", 0) + num(code, "VALUE", 0));
        }
        code.addProperty("USED_BY", c.userId);
        return obj("TYPE", code.get("TYPE"), "VALUE", code.get("VALUE"));
    }

    private JsonObject deviceList(Call c) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> d : devices.getOrDefault(c.userId, Map.of()).entrySet()) {
            list.add(obj("BINDID", d.getKey(), "TITLE", d.getValue(), "STATUS", 0));
        }
        return obj("list", list);
    }

    /** Removes the device and ends the logins made from it. */
    private JsonObject unbind(Call c) {
        String deid = need(c.body, "deid");
        Map<String, String> mine = devices.get(c.userId);
        if (mine == null || mine.remove(deid) == null) throw new Refusal("设备不存在");
        tokens.values().removeIf(t -> t[0].equals(c.userId) && deid.equals(t[1]));
        return new JsonObject();
    }

    // ---- money and classes ----------------------------------------------------------------------

    private JsonObject orderConfirm(Call c) {
        String id = need(c.body, "id", "请选择充值金额");
        JsonObject item = null;
        for (JsonElement e : recharge) if (id.equals(str(e, "ID"))) item = e.getAsJsonObject();
        if (item == null) throw new Refusal("充值项不存在");
        String type = need(c.body, "payment_type", "请选择支付方式");
        if (!type.equals("Alipay") && !type.equals("WeChat")) throw new Refusal("不支持的支付方式");
        String code = "ORD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
        orders.add(obj("ordercode", code, "USER_ID", c.userId, "RECHARGE_ID", id, "PAYMENT_TYPE", type,
                "PRICE", item.get("PRICE"), "STATUS", "UNPAID"));
        String price = str(item, "PRICE");
        if (type.equals("Alipay")) {
            String subject = URLEncoder.encode(str(item, "VIRTUAL_COUNT") + "学习币", StandardCharsets.UTF_8);
            String order = "app_id=ALIPAY_APP_ID_PLACEHOLDER&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + code
                    + "&total_amount=" + price + "&subject=" + subject + "&sign_type=RSA2&sign=UNSIGNED";
            return obj("paydata", obj("LinkUrl", order), "ordercode", code);
        }
        Map<String, String> req = new TreeMap<>();
        req.put("appid", opt(c.body, "appid", ""));
        req.put("partnerid", "PARTNER_ID_PLACEHOLDER");
        req.put("prepayid", "wx" + code);
        req.put("noncestr", randomHex(16));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        JsonObject pkg = new JsonObject();
        for (Map.Entry<String, String> e : req.entrySet()) if (!e.getKey().equals("appid")) pkg.addProperty(e.getKey(), e.getValue());
        pkg.addProperty("sign", StubServer.md5(sb + "key=PAY_KEY_PLACEHOLDER").toUpperCase());
        return obj("package", pkg, "ordercode", code);
    }

    private JsonObject myClassList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : user(c).getAsJsonObject("classes").entrySet()) {
            list.add(obj("modelUserCurriculum", obj("ID", e.getKey(), "STUDY_RATIO", e.getValue()),
                    "modelCurriculum", curriculumView(curricula.get(e.getKey()))));
        }
        return page(c.body, list);
    }

    private JsonObject myClassCourse(Call c) {
        String id = need(c.body, "id");
        if (!user(c).getAsJsonObject("classes").has(id)) throw new Refusal("您还没有该班级");
        JsonArray rows = new JsonArray();
        for (JsonElement co : curricula.get(id).getAsJsonArray("courses")) {
            JsonObject course = courses.get(co.getAsString());
            rows.add(obj("modelUserCurriculumProduct", obj("ID", str(course, "ID")),
                    "modelCourse", obj("TITLE", str(course, "TITLE"))));
        }
        return obj("modelUserCurriculum", obj("modelCurriculum", curriculumView(curricula.get(id))),
                "lsUserCurriculumProduct", rows);
    }

    private JsonObject courseVideo(Call c) {
        String id = need(c.body, "id");
        JsonObject course = found(courses.get(id), "课程不存在");
        boolean owned = false;
        for (String k : user(c).getAsJsonObject("classes").keySet()) {
            owned |= curricula.get(k).getAsJsonArray("courses").contains(new JsonPrimitive(id));
        }
        if (!owned) throw new Refusal("您还没有该课程");
        JsonArray list = new JsonArray();
        for (JsonElement v : course.getAsJsonArray("videos")) list.add(obj("ID", str(v, "ID"), "TITLE", str(v, "TITLE"), "VID", str(v, "VID")));
        return obj("list", list);
    }

    private static JsonObject curriculumView(JsonObject k) {
        return obj("ID", str(k, "ID"), "TITLE", str(k, "TITLE"), "IMG_URL", str(k, "IMG_URL"), "MIN_PRICE", k.get("MIN_PRICE"));
    }

    // ---- home, courses, circle ------------------------------------------------------------------

    /** The home category: the envelope's jtk_category_id if known, else the first one. */
    private String category(Call c) {
        String id = c.env.get("jtk_category_id");
        for (JsonElement e : categories) if (str(e, "ID").equals(id)) return id;
        return str(categories.get(0), "ID");
    }

    private JsonObject homeData(Call c) {
        String cat = category(c);
        JsonArray lsBanner = new JsonArray();
        for (JsonElement e : banners) {
            if (cat.equals(str(e, "cat"))) lsBanner.add(obj("FILE_PATH", str(e, "FILE_PATH"), "LINK_URL", str(e, "LINK_URL")));
        }
        return obj("lsBanner", lsBanner, "lsMenu", menus, "lsHotDot", newsList(cat, "hot"),
                "lsNews", newsList(cat, "news"), "lsPolicy", newsList(cat, "policy"));
    }

    private JsonObject newsList(String cat, String kind) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : news) {
            String itemCat = str(e, "cat");
            if (kind.equals(str(e, "kind")) && (itemCat == null || itemCat.equals(cat))) items.add(e.getAsJsonObject());
        }
        items.sort(Comparator.comparing((JsonObject n) -> str(n, "time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : items.subList(0, Math.min(5, items.size()))) {
            list.add(obj("title", str(n, "title"), "time", str(n, "time"), "model", obj("SHOW_ID", str(n, "ID"),
                    "IMG_URL", str(n, "IMG_URL"))));
        }
        return obj("list", list);
    }

    private JsonObject clsList(Call c) {
        String cat = category(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : curricula.values()) if (cat.equals(str(k, "cat"))) list.add(curriculumView(k));
        return page(c.body, list);
    }

    private JsonObject infoList(Call c) {
        String cat = need(c.body, "category_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (!cat.equals(str(p, "cat"))) continue;
            list.add(obj("model", obj("ID", str(p, "ID"), "TITLE", str(p, "TITLE"), "COUNT_OF_CLICK", p.get("COUNT_OF_CLICK"),
                            "COUNT_OF_EVALUATE", p.get("COUNT_OF_EVALUATE"), "COUNT_OF_ZAN", p.get("COUNT_OF_ZAN"),
                            "ADD_TIME", str(p, "ADD_TIME")),
                    "modelUser", obj("AVATAR", str(p, "AVATAR"), "NICK_NAME", str(p, "NICK_NAME")),
                    "isZan", likes.contains(c.userId + "|INFO|" + str(p, "ID")) ? 1 : 0));
        }
        list.sort(Comparator.comparing((JsonObject o) -> str(o.getAsJsonObject("model"), "ADD_TIME")).reversed());
        return page(c.body, list);
    }

    /** Like or unlike a post (INFO) or a note (NOTE) for the caller; status 1 = now liked. */
    private JsonObject zan(Call c) {
        String id = need(c.body, "id");
        String action = need(c.body, "action");
        if (!action.equals("INFO") && !action.equals("NOTE")) throw new Refusal("参数错误：action");
        JsonObject target = found((action.equals("INFO") ? posts : notes).get(id), "内容不存在");
        String key = c.userId + "|" + action + "|" + id;
        boolean now = likes.add(key);
        if (!now) likes.remove(key);
        target.addProperty("COUNT_OF_ZAN", Math.max(0, num(target, "COUNT_OF_ZAN", 0) + (now ? 1 : -1)));
        return obj("status", now ? 1 : 0);
    }

    // ---- question banks -------------------------------------------------------------------------

    private JsonObject kdlxIndex() {
        JsonArray list = new JsonArray();
        for (JsonObject b : banks.values()) list.add(obj("ID", str(b, "ID"), "TITLE", str(b, "TITLE"), "COUNT", b.getAsJsonArray("subjects").size(), "TEST_ID", str(b, "TEST_ID")));
        return obj("list", list);
    }

    private JsonObject bank(JsonObject body, String key) {
        return found(banks.get(need(body, key)), "题库不存在");
    }

    private List<JsonObject> bankSubjects(JsonObject bank) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : bank.getAsJsonArray("subjects")) list.add(e.getAsJsonObject());
        return list;
    }

    /** The caller's last submitted answer to the subject: {right: true/false (null for subjective), labels}. */
    private JsonObject answerOf(String userId, String subjectId) {
        return answers.getOrDefault(userId, Map.of()).get(subjectId);
    }

    private boolean wrong(String userId, JsonObject s) {
        JsonObject a = answerOf(userId, str(s, "ID"));
        return a != null && a.get("right").isJsonPrimitive() && !a.get("right").getAsBoolean();
    }

    private JsonObject kdlxSelect(Call c) {
        int dan = 0, duo = 0, zhu = 0, yd = 0, ct = 0;
        List<JsonObject> all = bankSubjects(bank(c.body, "id"));
        for (JsonObject s : all) {
            int cat = num(s, "CATEGORY", 0);
            if (cat == 1) duo++; else if (cat == 3) zhu++; else dan++;
            if (answerOf(c.userId, str(s, "ID")) != null) yd++;
            if (wrong(c.userId, s)) ct++;
        }
        return obj("totalCount", all.size(), "totalDan", dan, "totalDuo", duo, "totalZhu", zhu,
                "totalYd", yd, "totalWd", all.size() - yd, "totalCt", ct);
    }

    /** category 0 all / 1 single (incl. true-false) / 2 multi / 4 subjective; type 0 all / 1 answered / 2 unanswered / 3 wrong. */
    private JsonObject selectResult(Call c) {
        List<JsonObject> all = bankSubjects(bank(c.body, "id"));
        String category = need(c.body, "category");
        String type = need(c.body, "type");
        if (!Set.of("0", "1", "2", "4").contains(category)) throw new Refusal("参数错误：category");
        if (!Set.of("0", "1", "2", "3").contains(type)) throw new Refusal("参数错误：type");
        int count = num(c.body, "count", 30);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject s : all) {
            int cat = num(s, "CATEGORY", 0);
            boolean catOk = category.equals("0") || (category.equals("2") ? cat == 1 : category.equals("4") ? cat == 3 : cat != 1 && cat != 3);
            boolean answered = answerOf(c.userId, str(s, "ID")) != null;
            boolean typeOk = type.equals("0") || (type.equals("1") ? answered : type.equals("2") ? !answered : wrong(c.userId, s));
            if (catOk && typeOk && picked.size() < count) picked.add(s);
        }
        return obj("list", subjectItems(picked));
    }

    private JsonObject errorGroups(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject b : banks.values()) {
            int n = 0;
            for (JsonObject s : bankSubjects(b)) if (wrong(c.userId, s)) n++;
            list.add(obj("title", str(b, "TITLE"), "count", n, "id", str(b, "ID")));
        }
        return obj("list", list);
    }

    private JsonObject errorSubjects(Call c) {
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject s : bankSubjects(bank(c.body, "course_id"))) if (wrong(c.userId, s)) picked.add(s);
        return obj("list", subjectItems(picked));
    }

    private static JsonArray subjectItems(List<JsonObject> list) {
        JsonArray items = new JsonArray();
        for (JsonObject s : list) {
            items.add(obj("modelSubject", obj("ID", str(s, "ID"), "CATEGORY", s.get("CATEGORY"), "TITLE", str(s, "TITLE"),
                    "IMG_URL", str(s, "IMG_URL")), "index", items.size() + 1, "lsAnswer", s.get("lsAnswer")));
        }
        return items;
    }

    private JsonObject subject(JsonObject body, String key) {
        return found(subjects.get(need(body, key)), "试题不存在");
    }

    private JsonObject answerContent(Call c) {
        JsonObject s = subject(c.body, "subject_id");
        JsonObject mine = answerOf(c.userId, str(s, "ID"));
        boolean mineWrong = wrong(c.userId, s);
        int[] st = subjectStats.getOrDefault(str(s, "ID"), new int[2]);
        return obj("isCollect", collected.contains(c.userId + "|" + str(s, "ID")) ? 1 : 0,
                "answer_contents", str(s, "analysis"), "answer_img_url", str(s, "ANSWER_IMG_URL"),
                "modelSuccess", obj("SORT_TITLE", str(s, "right")),
                "modelError", obj("SORT_TITLE", mineWrong ? str(mine, "labels") : ""),
                "totalCount", st[0], "rate", st[0] == 0 ? 0 : Math.round(st[1] * 1000.0 / st[0]) / 10.0);
    }

    private JsonObject noteList(Call c) {
        String sid = str(subject(c.body, "subject_id"), "ID");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notes.values()) {
            if (!sid.equals(str(n, "SUBJECT"))) continue;
            list.add(obj("modelNote", obj("ID", str(n, "ID"), "CONTENTS", str(n, "CONTENTS"), "COUNT_OF_ZAN", n.get("COUNT_OF_ZAN"),
                            "ADD_TIME", str(n, "ADD_TIME")),
                    "modelUser", obj("NICK_NAME", str(n, "NICK_NAME")),
                    "isZan", likes.contains(c.userId + "|NOTE|" + str(n, "ID")) ? 1 : 0));
        }
        list.sort(Comparator.comparing((JsonObject o) -> str(o.getAsJsonObject("modelNote"), "ADD_TIME")).reversed());
        return page(c.body, list);
    }

    private JsonObject addNote(Call c) {
        JsonObject s = subject(c.body, "id");
        String text = need(c.body, "contents", "请输入笔记内容");
        String id = newId("N", notes);
        notes.put(id, obj("ID", id, "SUBJECT", str(s, "ID"), "CONTENTS", text, "COUNT_OF_ZAN", 0,
                "ADD_TIME", LocalDateTime.now().format(TIME), "NICK_NAME", str(user(c), "NICK_NAME"), "USER_ID", c.userId));
        return obj("ID", id);
    }

    private JsonObject collection(Call c) {
        String key = c.userId + "|" + str(subject(c.body, "id"), "ID");
        boolean now = collected.add(key);
        if (!now) collected.remove(key);
        return obj("status", now ? 1 : 0);
    }

    // ---- tests ----------------------------------------------------------------------------------

    private JsonObject test(JsonObject body) {
        return found(tests.get(need(body, "id")), "试卷不存在");
    }

    private JsonObject testList(Call c) {
        String cat = need(c.body, "test_category_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tests.values()) {
            if (cat.equals(str(t, "cat"))) {
                list.add(obj("model", obj("ID", str(t, "ID"), "TITLE", str(t, "TITLE"), "COUNT_OF_VSET", t.get("COUNT_OF_VSET")),
                        "isBuy", t.get("isBuy")));
            }
        }
        return page(c.body, list);
    }

    private static JsonObject testView(JsonObject t) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"ID", "SHOW_ID", "TITLE", "TIME", "MARK", "NO_MARK", "YEAR", "COUNT_OF_VSET", "DESCRIPTION", "BEFORE_DESCRIPTION"}) {
            v.add(k, t.get(k));
        }
        return v;
    }

    private JsonObject newHistory(Call c, JsonObject test, int type) {
        String id = newId("H", histories);
        JsonObject h = obj("ID", id, "USER_ID", c.userId, "TEST_ID", str(test, "ID"), "TYPE", type,
                "ADD_TIME", LocalDateTime.now().format(TIME), "SUBMITTED", false);
        histories.put(id, h);
        return h;
    }

    private JsonObject history(Call c, String id) {
        JsonObject h = histories.get(id);
        if (h == null || !c.userId.equals(str(h, "USER_ID"))) throw new Refusal("试卷记录不存在");
        return h;
    }

    private JsonObject startTest(Call c, int type) {
        JsonObject t = test(c.body);
        JsonObject h = newHistory(c, t, type);
        List<JsonObject> paper = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("paper")) paper.add(subjects.get(e.getAsString()));
        return obj("modelHistory", obj("ID", str(h, "ID")), "list", subjectItems(paper));
    }

    /** id is the test's SHOW_ID, which is its ID. */
    private JsonObject setTestUse(Call c) {
        return obj("hid", str(newHistory(c, test(c.body), "1".equals(str(c.body, "type")) ? 1 : 0), "ID"));
    }

    /**
     * Scores a paper: each subject is worth MARK / (subjects in the paper); an objective subject is right when the
     * chosen answer set equals the correct set; subjective ones are kept as answered but not scored.
     */
    private JsonObject testSubmit(Call c) {
        JsonObject h = history(c, need(c.body, "history_id"));
        if (h.get("SUBMITTED").getAsBoolean()) throw new Refusal("试卷已提交");
        JsonObject t = tests.get(str(h, "TEST_ID"));
        JsonArray paper = t.getAsJsonArray("paper");
        Map<String, JsonObject> mine = answers.computeIfAbsent(c.userId, k -> new HashMap<>());
        int right = 0;
        for (JsonElement e : c.body.getAsJsonArray("lsData")) {
            String sid = str(e, "subject_id");
            if (!paper.contains(new JsonPrimitive(sid))) continue;
            JsonObject s = subjects.get(sid);
            if (num(s, "CATEGORY", 0) == 3) {
                mine.put(sid, obj("right", null, "labels", ""));
                continue;
            }
            Set<String> chosen = new TreeSet<>();
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("list")) chosen.add(p.getAsString());
            Set<String> correct = new TreeSet<>();
            StringBuilder labels = new StringBuilder();
            for (JsonElement a : s.getAsJsonArray("lsAnswer")) {
                if (num(a, "IS_SUCCESS", 0) == 1) correct.add(str(a, "ID"));
                if (chosen.contains(str(a, "ID"))) labels.append(str(a, "SORT_TITLE"));
            }
            boolean ok = chosen.equals(correct);
            if (ok) right++;
            mine.put(sid, obj("right", ok, "labels", labels.toString()));
            int[] st = subjectStats.computeIfAbsent(sid, k -> new int[2]);
            st[0]++;
            if (ok) st[1]++;
        }
        int mark = (int) Math.round(right * num(t, "MARK", 0) / (double) paper.size());
        h.addProperty("SUBMITTED", true);
        h.addProperty("MARK", mark);
        List<Integer> marks = testMarks.computeIfAbsent(str(t, "ID"), k -> new ArrayList<>());
        marks.add(mark);
        t.addProperty("COUNT_OF_VSET", num(t, "COUNT_OF_VSET", 0) + 1);
        int area = (int) Math.round(marks.stream().mapToInt(Integer::intValue).average().orElse(0));
        return obj("MARK", mark, "SUCCESS_RATIO", (int) Math.round(right * 100.0 / paper.size()), "AREA_MARK", area);
    }

    // ---- helpers --------------------------------------------------------------------------------

    private JsonObject user(Call c) {
        return users.get(c.userId);
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values()) if (mobile.equals(str(u, "MOBILE"))) return u;
        return null;
    }

    private JsonObject newUser(String mobile, String nick, int sex, String avatar) {
        String id = newId("U", users);
        JsonObject u = obj("ID", id, "MOBILE", mobile, "NICK_NAME", nick, "sex", sex, "AVATAR", avatar,
                "VIRTUAL_BALANCE", 0, "classes", new JsonObject());
        users.put(id, u);
        return u;
    }

    private static JsonObject profile(JsonObject u) {
        return obj("ID", str(u, "ID"), "AVATAR", str(u, "AVATAR"), "NICK_NAME", str(u, "NICK_NAME"), "MOBILE", str(u, "MOBILE"), "sex", u.get("sex"));
    }

    /** Issues a token (sent in the envelope as out_usertoken, and in the body as "token"). */
    private JsonObject loggedIn(Call c, JsonObject u) {
        String token = randomHex(32);
        c.userId = str(u, "ID");
        c.issuedToken = token;
        tokens.put(token, new String[]{c.userId, c.env.get("device_id")});
        devices.computeIfAbsent(c.userId, k -> new LinkedHashMap<>()).put(c.env.get("device_id"), c.env.get("device_title"));
        return obj("token", token);
    }

    private String mobile(JsonObject body, String key) {
        String m = need(body, key, "请输入手机号");
        if (!m.matches("1\\d{10}")) throw new Refusal("手机号格式错误");
        return m;
    }

    private void sendCode(String mobile, String action) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(mobile + "|" + action, code);
        lastCodes.put(mobile + "|" + action, code);
        System.out.println("[SMS] " + mobile + " " + action + " code " + code);
    }

    /** A code is good once. */
    private void useCode(String mobile, String action, String code) {
        if (!code.equals(codes.get(mobile + "|" + action))) throw new Refusal("验证码错误");
        codes.remove(mobile + "|" + action);
    }

    private static JsonObject page(JsonObject body, List<JsonObject> items) {
        int limit = num(body, "limit", 15);
        int from = Math.min(items.size(), (num(body, "page", 1) - 1) * limit);
        JsonArray list = new JsonArray();
        for (JsonObject o : items.subList(from, Math.min(items.size(), from + limit))) list.add(o);
        return obj("list", list);
    }

    /** A fresh id: prefix + the next number that the map does not hold yet (seed ids are never reused). */
    private String newId(String prefix, Map<String, ?> taken) {
        String id;
        do {
            id = prefix + (++seq);
        } while (taken.containsKey(id));
        return id;
    }

    static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return sb.toString();
    }

    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonElement o, String key) {
        return o != null && o.isJsonObject() ? str(o.getAsJsonObject().get(key)) : null;
    }

    /** A required parameter: missing, blank or the text "null" is refused with msg. */
    private static String need(JsonObject body, String key, String msg) {
        String v = str(body, key);
        if (v == null || v.trim().isEmpty() || v.equals("null")) throw new Refusal(msg);
        return v.trim();
    }

    private static String need(JsonObject body, String key) {
        return need(body, key, "缺少参数：" + key);
    }

    /** The looked-up value, or a refusal with msg when there is none. */
    private static <T> T found(T value, String msg) {
        if (value == null) throw new Refusal(msg);
        return value;
    }

    private static String opt(JsonObject body, String key, String def) {
        String v = str(body, key);
        return v == null || v.trim().isEmpty() || v.equals("null") ? def : v.trim();
    }

    private static int num(JsonElement o, String key, int def) {
        try {
            String v = str(o, key);
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void defaults(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) o.add((String) kv[i], el(kv[i + 1]));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }
}
