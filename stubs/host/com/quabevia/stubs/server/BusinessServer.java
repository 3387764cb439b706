/*
 * Stand-in for the app's business server, the HTTP service behind the base-URL setting (the
 * libzxt stand-in hands the same setting to the app). It answers the paths the app's protocol
 * classes send, checks their sign and crc headers, and keeps its own state in memory: accounts,
 * SMS codes, money, recharge cards, calls, conferences and bug reports. Content (conf, ads_conf,
 * update, service_msg, cards, accounts, images, pages, the update file) comes from the data files
 * in ${stubs.dir}/data.
 *
 * Settings, from the environment: HULA_SERVER_URL (its host and port, e.g.
 * http://127.0.0.1:18923/), HULA_SIGN_KEY, HULA_PWD_KEY.
 * Started by the tests with start(), or on its own with main().
 */
package com.quabevia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabevia.hula.util.Encrypt;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BusinessServer {

    /** One account. Money is kept in fen; expiry is "yyyy-MM-dd" or "" for none. */
    public static class Account {
        public String phone;
        public String uid;
        public String password;
        public long balance;
        public String expiry = "";
    }

    private static class Card {
        String pin;
        long value;
        boolean used;
    }

    /** 通话费率：每分钟 10 分，money 的 calltime 由余额算出 */
    private static final long FEN_PER_MINUTE = 10;

    private static final List<String> SIGNED_PATHS = Arrays.asList("user_login", "reg_code", "reg_submit",
            "find", "change_pwd", "change_bind", "bind_submit", "money", "dial", "hangup", "conf", "ads_conf",
            "update", "bug_report", "conference", "service_msg", "card_recharge", "card_pay", "clk_award");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static String sBase;
    private static String sPrefix;
    private static String sSignKey;
    private static String sPwdKey;
    private static File sData;

    private static final Map<String, Account> sAccounts = new LinkedHashMap<>();
    private static final Map<String, Card> sCards = new LinkedHashMap<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Map<String, String> sCalls = new LinkedHashMap<>();
    private static final Map<String, Map<String, boolean[]>> sConferences = new HashMap<>();
    private static final List<String> sBugReports = new ArrayList<>();
    private static final Set<String> sAwards = new HashSet<>();
    private static JsonObject sConf;
    private static JsonObject sAds;
    private static JsonObject sUpdate;
    private static JsonArray sMessages;
    private static int sNextUid;
    private static int sCallSeq;

    private BusinessServer() {
    }

    public static void main(String[] args) {
        start();
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        String url = setting("HULA_SERVER_URL");
        sBase = url.endsWith("/") ? url : url + "/";
        sSignKey = setting("HULA_SIGN_KEY");
        sPwdKey = setting("HULA_PWD_KEY");
        sData = new File(System.getProperty("stubs.dir", "stubs"), "data");
        URI uri = URI.create(sBase);
        sPrefix = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        reset();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", BusinessServer::handle);
            sExecutor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "business-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(sExecutor);
            server.start();
            sServer = server;
        } catch (IOException e) {
            throw new IllegalStateException("business server cannot listen at " + sBase, e);
        }
        System.out.println("[server] listening at " + sBase);
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /** Forgets all state and loads the data files again. */
    public static synchronized void reset() {
        sAccounts.clear();
        sCards.clear();
        sCodes.clear();
        sCalls.clear();
        sConferences.clear();
        sBugReports.clear();
        sAwards.clear();
        sNextUid = 10001;
        for (String[] f : lines("accounts.txt")) {
            Account a = addAccount(f[0], f[1], f[2]);
            a.balance = fen(f[3]);
            a.expiry = f.length > 4 ? f[4] : "";
        }
        for (String[] f : lines("cards.txt")) {
            Card c = new Card();
            c.pin = f[1];
            c.value = fen(f[2]);
            sCards.put(f[0], c);
        }
        sConf = JsonParser.parseString(text("conf.json")).getAsJsonObject();
        sAds = JsonParser.parseString(text("ads_conf.json")).getAsJsonObject();
        sUpdate = JsonParser.parseString(text("update.json")).getAsJsonObject();
        sMessages = JsonParser.parseString(text("service_msg.json")).getAsJsonArray();
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return sCodes.get(phone);
    }

    /** The bug_report texts received, oldest first. */
    public static synchronized List<String> bugReports() {
        return new ArrayList<>(sBugReports);
    }

    /** Adds (or replaces) an account with no money. */
    public static synchronized Account addAccount(String phone, String uid, String password) {
        Account a = new Account();
        a.phone = phone;
        a.uid = uid;
        a.password = password;
        sAccounts.put(uid, a);
        try {
            sNextUid = Math.max(sNextUid, Integer.parseInt(uid) + 1);
        } catch (NumberFormatException e) {
            // a non-numeric uid leaves the numbering as it is
        }
        return a;
    }

    /** The account with this uid, or null; changes to it are the server's. */
    public static synchronized Account account(String uid) {
        return sAccounts.get(uid);
    }

    /** The callids of calls dialled and not yet hung up. */
    public static synchronized List<String> activeCalls() {
        return new ArrayList<>(sCalls.keySet());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith(sPrefix) ? path.substring(sPrefix.length()) : path;
        byte[] body = ex.getRequestBody().readAllBytes();
        if (name.startsWith("files/")) {
            serveFile(ex, name.substring("files/".length()));
            return;
        }
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(body, StandardCharsets.UTF_8), p);
        int status = 200;
        JsonObject reply;
        try {
            synchronized (BusinessServer.class) {
                reply = answer(name, p, ex.getRequestHeaders());
            }
            if (reply == null) {
                status = 404;
                reply = result(404, "没有这个接口");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = result(-1, "服务器错误");
        }
        System.out.println("[server] " + name + " " + reply.get("code"));
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject answer(String name, Map<String, String> p, Headers headers) {
        if (name.equals("app_test")) {
            return result(0, "ok");
        }
        if (!SIGNED_PATHS.contains(name)) {
            return null;
        }
        String plain = signPlain(p);
        if (!Encrypt.getMD5Str(plain).equalsIgnoreCase(String.valueOf(headers.getFirst("sign")))) {
            return result(-2, "签名错误");
        }
        if (name.equals("user_login") && !Encrypt.rc4toHex(plain, sSignKey).equalsIgnoreCase(String.valueOf(headers.getFirst("crc")))) {
            return result(-3, "校验错误");
        }
        switch (name) {
            case "user_login":
                return login(p);
            case "reg_code":
                return regCode(p);
            case "reg_submit":
                return regSubmit(p);
            case "find":
                return find(p);
            case "change_pwd":
                return changePwd(p);
            case "hangup":
                return hangup(p);
            case "conf":
                return conf();
            case "update":
                return update(p);
            case "bug_report":
                sBugReports.add(value(p, "data"));
                return result(0, "已收到");
            case "service_msg":
                return serviceMsg(p);
            default:
                break;
        }
        // the rest need uid and pwd=MD5(password)
        Account a = sAccounts.get(value(p, "uid"));
        if (a == null || !Encrypt.getMD5Str(a.password).equalsIgnoreCase(value(p, "pwd"))) {
            return result(1, "账号或密码错误");
        }
        switch (name) {
            case "change_bind":
                return changeBind(a, p);
            case "bind_submit":
                return bindSubmit(a, p);
            case "money":
                return money(a);
            case "dial":
                return dial(a, p);
            case "ads_conf":
                JsonObject ads = sAds.deepCopy();
                ads.addProperty("code", 0);
                ads.addProperty("msg", "ok");
                return ads;
            case "conference":
                return conference(a, p);
            case "card_recharge":
            case "card_pay":
                return recharge(a, p);
            default:
                return award(a, p);
        }
    }

    private static JsonObject login(Map<String, String> p) {
        Account a = sAccounts.get(value(p, "uid"));
        if (a == null) {
            return result(1, "账号不存在");
        }
        if (!Encrypt.getMD5Str(a.password).equalsIgnoreCase(value(p, "pwd"))) {
            return result(2, "密码错误");
        }
        JsonObject r = result(0, "登录成功");
        r.addProperty("phone", a.phone);
        r.addProperty("uid", a.uid);
        r.addProperty("vcode", "n");
        return r;
    }

    private static JsonObject regCode(Map<String, String> p) {
        String phone = value(p, "phone");
        if (phone.isEmpty()) {
            return result(1, "请输入手机号码");
        }
        sendCode(phone);
        return result(0, "验证码已发送");
    }

    private static JsonObject regSubmit(Map<String, String> p) {
        String phone = value(p, "phone");
        if (!codeMatches(phone, value(p, "vcode"))) {
            return result(1, "验证码错误");
        }
        String pwd = Encrypt.decry_RC4(value(p, "pwd"), sSignKey);
        if (pwd.isEmpty()) {
            return result(2, "密码不能为空");
        }
        Account a = addAccount(phone, String.valueOf(sNextUid), pwd);
        JsonObject r = result(0, "注册成功");
        r.addProperty("uid", a.uid);
        return r;
    }

    private static JsonObject find(Map<String, String> p) {
        String phone = value(p, "phone");
        List<Account> found = new ArrayList<>();
        for (Account a : sAccounts.values()) {
            if (a.phone.equals(phone)) {
                found.add(a);
            }
        }
        if (found.isEmpty()) {
            return result(1, "该号码没有注册账号");
        }
        if (value(p, "vcode").isEmpty()) {
            sendCode(phone);
            return result(0, "验证码已发送");
        }
        if (!codeMatches(phone, value(p, "vcode"))) {
            return result(2, "验证码错误");
        }
        JsonArray users = new JsonArray();
        for (Account a : found) {
            JsonObject u = new JsonObject();
            u.addProperty("uid", Encrypt.rc4toHex(a.uid, sPwdKey));
            u.addProperty("pwd", Encrypt.rc4toHex(a.password, sPwdKey));
            u.addProperty("phone", a.phone);
            u.addProperty("nickname", "");
            u.addProperty("pic", "");
            users.add(u);
        }
        JsonObject r = result(0, "ok");
        r.add("users", users);
        return r;
    }

    private static JsonObject changePwd(Map<String, String> p) {
        Account a = sAccounts.get(value(p, "uid"));
        if (a == null) {
            return result(1, "账号不存在");
        }
        if (!a.password.equals(Encrypt.decry_RC4(value(p, "old_pwd"), sSignKey))) {
            return result(2, "原密码错误");
        }
        String pwd = Encrypt.decry_RC4(value(p, "new_pwd"), sSignKey);
        if (pwd.isEmpty()) {
            return result(3, "新密码不能为空");
        }
        a.password = pwd;
        return result(0, "密码修改成功");
    }

    private static JsonObject changeBind(Account a, Map<String, String> p) {
        String phone = value(p, "new_phone");
        if (phone.isEmpty()) {
            return result(2, "请输入手机号码");
        }
        sendCode(phone);
        return result(0, "验证码已发送");
    }

    private static JsonObject bindSubmit(Account a, Map<String, String> p) {
        String phone = value(p, "new_phone");
        if (!codeMatches(phone, value(p, "code"))) {
            return result(2, "验证码错误");
        }
        a.phone = phone;
        return result(0, "绑定成功");
    }

    private static JsonObject money(Account a) {
        JsonObject r = result(0, "ok");
        r.addProperty("uid", a.uid);
        r.addProperty("balance", yuan(a.balance));
        r.addProperty("calltime", String.valueOf(a.balance / FEN_PER_MINUTE));
        r.addProperty("exp_time", a.expiry);
        r.addProperty("valid_date", a.expiry);
        long left = a.expiry.isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.expiry));
        r.addProperty("left_day", Math.max(0, left));
        return r;
    }

    private static JsonObject dial(Account a, Map<String, String> p) {
        String callee = value(p, "callee");
        if (callee.isEmpty()) {
            return result(2, "请输入被叫号码");
        }
        // The reply says a callback is on its way, but this stub only records the callid with its
        // callee and places no call, so nothing rings; the pair stays in sCalls until hangup
        // removes it.
        String callid = a.uid + "-" + (++sCallSeq);
        sCalls.put(callid, callee);
        JsonObject r = result(0, "正在回拨，请注意接听");
        r.addProperty("callid", callid);
        return r;
    }

    private static JsonObject hangup(Map<String, String> p) {
        if (sCalls.remove(value(p, "callid")) == null) {
            return result(1, "通话不存在");
        }
        return result(0, "已挂断");
    }

    private static JsonObject conf() {
        JsonObject r = sConf.deepCopy();
        r.addProperty("code", 0);
        r.addProperty("msg", "ok");
        return r;
    }

    private static JsonObject update(Map<String, String> p) {
        String version = sUpdate.get("version").getAsString();
        if (!newer(version, value(p, "cv"))) {
            return result(1, "已是最新版本");
        }
        JsonObject data = new JsonObject();
        data.addProperty("down_url", sBase + "files/" + sUpdate.get("file").getAsString());
        data.addProperty("version", version);
        data.addProperty("tips", sUpdate.get("tips").getAsString());
        data.addProperty("forced_flag", sUpdate.get("forced_flag").getAsString());
        JsonObject r = result(0, "发现新版本");
        r.add("data", data);
        return r;
    }

    private static JsonObject serviceMsg(Map<String, String> p) {
        String last = value(p, "lasttime");
        String newest = last;
        JsonArray msgs = new JsonArray();
        for (JsonElement e : sMessages) {
            String time = e.getAsJsonObject().get("time").getAsString();
            if (time.compareTo(last) > 0) {
                msgs.add(e.deepCopy());
                if (time.compareTo(newest) > 0) {
                    newest = time;
                }
            }
        }
        JsonObject r = result(0, "ok");
        r.addProperty("lasttime", newest);
        r.add("service_msg", msgs);
        return r;
    }

    private static JsonObject conference(Account a, Map<String, String> p) {
        String event = value(p, "event");
        String callee = value(p, "callee");
        Map<String, boolean[]> meeting = sConferences.get(a.uid);
        if (event.equals("create")) {
            // members join at once: ringing them is telephony, which this stand-in has not
            meeting = new LinkedHashMap<>();
            for (String m : callee.split(",")) {
                if (!m.trim().isEmpty()) {
                    meeting.put(m.trim(), new boolean[] {true, false});
                }
            }
            if (meeting.isEmpty()) {
                return result(2, "请选择会议成员");
            }
            sConferences.put(a.uid, meeting);
            return result(0, "会议已创建");
        }
        if (meeting == null) {
            return result(404, "会议已结束");
        }
        boolean[] member = meeting.get(callee);
        switch (event) {
            case "list":
                JsonArray list = new JsonArray();
                for (Map.Entry<String, boolean[]> m : meeting.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("member", m.getKey());
                    o.addProperty("join", String.valueOf(m.getValue()[0]));
                    o.addProperty("metu", String.valueOf(m.getValue()[1]));
                    list.add(o);
                }
                JsonObject r = result(0, "ok");
                r.addProperty("event", "list");
                r.add("member", list);
                return r;
            case "end":
                sConferences.remove(a.uid);
                return result(0, "会议已结束");
            case "invite":
                meeting.put(callee, new boolean[] {true, false});
                return result(0, "已邀请");
            case "kick":
            case "mute":
            case "unmute":
                if (member == null) {
                    return result(3, "不是会议成员");
                }
                if (event.equals("kick")) {
                    member[0] = false;
                    member[1] = false;
                    return result(0, "已移出会议");
                }
                if (!member[0]) {
                    return result(4, "成员未接通");
                }
                member[1] = event.equals("mute");
                return result(0, member[1] ? "已静音" : "已取消静音");
            default:
                return result(2, "不支持的操作");
        }
    }

    /** card_recharge and card_pay: cno is the card number, cps its PIN, frd_uid the account to credit. */
    private static JsonObject recharge(Account a, Map<String, String> p) {
        Account target = value(p, "frd_uid").isEmpty() ? a : sAccounts.get(value(p, "frd_uid"));
        if (target == null) {
            return result(2, "充值账号不存在");
        }
        Card card = sCards.get(value(p, "cno"));
        if (card == null || !card.pin.equals(value(p, "cps"))) {
            return result(3, "卡号或密码错误");
        }
        if (card.used) {
            return result(4, "该卡已使用");
        }
        card.used = true;
        target.balance += card.value;
        JsonObject r = result(0, "充值成功");
        r.addProperty("pay_res", "充值成功，账号" + target.uid + "到账" + yuan(card.value) + "元");
        return r;
    }

    /** clk_award: the ad's money (fen) from merchant_conf or merchant_top, once per account. */
    private static JsonObject award(Account a, Map<String, String> p) {
        String adid = value(p, "adid");
        for (String key : new String[] {"merchant_conf", "merchant_top"}) {
            for (JsonElement e : sAds.getAsJsonArray(key)) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("adid").getAsString().equals(adid)) {
                    if (!sAwards.add(a.uid + ":" + adid)) {
                        return result(3, "已领取过该奖励");
                    }
                    long money = ad.get("money").getAsLong();
                    a.balance += money;
                    return result(0, "获得奖励" + yuan(money) + "元");
                }
            }
        }
        return result(2, "没有这个广告");
    }

    /**
     * Unlike a real SMS service, which texts the code to the phone, this stub only stores it and
     * prints it to standard output, so a test reads it back through lastCode.
     */
    private static void sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sCodes.put(phone, code);
        System.out.println("[sms] " + phone + " 验证码 " + code);
    }

    private static boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(sCodes.get(phone));
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(sData, "files"), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            System.out.println("[server] files/" + name + " 404");
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        System.out.println("[server] files/" + name + " 200");
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Every "k=v", sorted as whole strings, joined with nothing, then the sign key. */
    private static String signPlain(Map<String, String> p) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            pairs.add(e.getKey() + "=" + e.getValue());
        }
        pairs.sort(String::compareTo);
        return String.join("", pairs) + sSignKey;
    }

    /** True if version a is newer than b, comparing dot-separated numbers. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? number(x[i]) : 0;
            int v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u > v;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long fen(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static String setting(String name) {
        String v = System.getenv(name);
        if (v == null || v.isEmpty()) {
            throw new IllegalStateException("setting " + name + " is not set");
        }
        return v;
    }

    /** A data file with "{base}" replaced by the server's base URL. */
    private static String text(String name) {
        try {
            return new String(Files.readAllBytes(new File(sData, name).toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", sBase);
        } catch (IOException e) {
            throw new IllegalStateException("data file " + name + " cannot be read", e);
        }
    }

    /** The comma-separated lines of a data file, without blank lines and "#" comments. */
    private static List<String[]> lines(String name) {
        List<String[]> rows = new ArrayList<>();
        for (String line : text(name).split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split(",");
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                rows.add(f);
            }
        }
        return rows;
    }
}
