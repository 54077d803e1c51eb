/*
 * Stand-in for the app's server (the real one cannot be had here).
 *
 * Answers every address in com.cn.solmevik.contract.Contracts on 127.0.0.1 (GET or POST, form
 * fields UTF-8), in the JSON shapes of the app's beans (com.cn.solmevik.bean), with status 200
 * (other paths get 404). All state lives in memory: accounts (username = phone number), SMS
 * codes, sessions (the session val is the member id the app then posts as "mid"), favourites,
 * balances and purchases, questions and replies, recharge orders, feedback. The catalogue
 * (categories and tags, albums with their videos, banners, hot search tags, the offered
 * versionCode) is read from stubs/server/catalogue.json relative to the working directory (the
 * project root).
 * Pictures (/pic/<name>.png), videos (/video/<videoId>.mp4) and the upgrade package
 * (/apk/SolmeVik.apk) are placeholders made in code.
 * SMS codes are not sent anywhere: each is printed on the console as "SMS to <phone>: <code>"
 * and can be read with the test hook smsCode(phone).
 * Run alone: java -cp target/test-classes:<class path> server.StandInServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.map.ObjectMapper;

public class StandInServer {
    private static final String CATALOGUE = "stubs/server/catalogue.json";
    private static final int VIDEO_BYTES = 200 * 1024;

    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService pool;

    /** 目录（数据文件） */
    private final Map<String, Object> data;
    private final List<Map<String, Object>> albums;
    private final Map<String, Map<String, Object>> categoryOfTag = new HashMap<>();
    private final Map<String, String> tagTitle = new HashMap<>();

    /** 服务器状态 */
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Question> questions = new ArrayList<>();
    private final List<Collect> collects = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private int versionCode;
    private volatile boolean down;
    private int nextUser = 10001, nextQuestion = 1, nextCollect = 1;

    private static class User {
        String id, username, password, otherUid, inviteCode, inviter, place, face = "";
        int balance;
        final Set<String> bought = new LinkedHashSet<>();
    }

    private static class Question {
        String id, aid, parentId, uid, username, content;
        long ctime;
    }

    private static class Collect {
        String oid, uid, aid;
    }

    @SuppressWarnings("unchecked")
    private StandInServer(int port) throws IOException {
        data = json.readValue(new File(CATALOGUE), Map.class);
        albums = (List<Map<String, Object>>) data.get("albums");
        versionCode = (Integer) data.get("versionCode");
        for (Map<String, Object> cat : list(data, "categories")) {
            for (Map<String, Object> tag : list(cat, "tags")) {
                categoryOfTag.put(s(tag, "id"), cat);
                tagTitle.put(s(tag, "id"), s(tag, "title"));
            }
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** 在 127.0.0.1 的 port 端口（0 为任一空闲端口）启动 */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/"，即 App 的 solmevik.server */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        new CountDownLatch(1).await();
    }

    // ---- 测试钩子 ----

    /** 测试钩子：最近一次发往该号码的短信验证码（没有则 null） */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 测试钩子：给用户加金币 */
    public synchronized void credit(String username, int amount) {
        User u = users.stream().filter(x -> x.username.equals(username)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no user " + username));
        u.balance += amount;
    }

    /** 测试钩子：UPDATEURL 提供的 versionCode（默认取数据文件，与 App 相同，即不升级） */
    public synchronized void setVersionCode(int code) {
        versionCode = code;
    }

    /** 测试钩子：down 为 true 时对一切请求答 503（服务器不可用） */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** 测试钩子：收到的意见反馈 */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** 测试钩子：用邀请码（HOMEURL 的 inviteCode）注册的用户的邀请人用户名，没有则 null */
    public synchronized String inviter(String username) {
        User u = byName(username);
        return u == null ? null : u.inviter;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> f = form(ex);
            if (down) {
                send(ex, 503, "text/plain; charset=utf-8", "down".getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("pic/[\\w-]+\\.png")) {
                // Every pic/ address gets a generated 32x32 solid-colour PNG rather than a stored
                // picture: the mask 0x7f7f7f keeps the low seven bits of each channel of the
                // path's hash, and OR 0x404040 sets bit six, so each channel lands in 64..127 and
                // the same path always gets the same colour.
                send(ex, 200, "image/png", png(path.hashCode() & 0x7f7f7f | 0x404040));
            } else if (path.startsWith("video/") && path.endsWith(".mp4") && hasVideo(path.substring(6, path.length() - 4))) {
                send(ex, 200, "video/mp4", videoBytes(path));
            } else if (path.equals("apk/SolmeVik.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                Object answer;
                synchronized (this) {
                    answer = answer(path, f);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such address".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(answer));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** 查询串与表单体中的字段（UTF-8） */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        fields(ex.getRequestURI().getRawQuery(), f);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        fields(body.toString("UTF-8"), f);
        return f;
    }

    private static void fields(String s, Map<String, String> f) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            f.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    // ---- 接口 ----

    /** 各接口的应答；未知地址为 null */
    private Object answer(String path, Map<String, String> f) throws Exception {
        User u = users.stream().filter(x -> x.id.equals(f.get("mid"))).findFirst().orElse(null);
        Map<String, Object> a = album(f.get("aid"));
        switch (path) {
            case "version":
                return m("versionCode", versionCode, "edition", versionCode + ".0");
            case "user/sms":
                return sms(f);
            case "user/register":
                return register(f);
            case "user/returnpwd":
                return returnPwd(f);
            case "user/qq":
            case "user/sina":
                return sdkLogin(path.substring(5), f);
            case "user/home":
                return m("balance", u == null ? 0 : u.balance,
                        "newSign", String.valueOf(u == null ? 0 : messages(u).size()),
                        "faceUrl", u == null || u.face.isEmpty() ? url() + "pic/face.png" : u.face,
                        "inviteCode", u == null ? "" : u.inviteCode);
            case "user/unbind":
                return m("result", u == null ? 0 : 1);
            case "index/recommend":
                return m("bigtitle", data.get("bigtitle"),
                        "albumlist", map(page(albums, f.get("page"), f.get("totle"), 8), this::indexAlbum));
            case "find":
                return m("albumlist", map(albums, this::indexAlbum));
            case "index/banner":
                return m("bannerList", map(list(data, "banners"), b -> m("id", s(b, "aid"),
                        "title", s(b, "title"), "path", url() + "pic/banner" + s(b, "aid") + ".png",
                        "classType", s(category(album(s(b, "aid"))), "classType"))));
            case "category":
                return category(f.get("cid"));
            case "album/list":
                return m("albumlist", map(page(albums.stream()
                        .filter(x -> empty(f.get("cid")) || cid(x).equals(f.get("cid").trim()))
                        .filter(x -> empty(f.get("pid")) || s(x, "pid").equals(f.get("pid").trim()))
                        .collect(Collectors.toList()), f.get("page"), f.get("totle"), 12), this::albumBean));
            case "album/detail":
                return a == null ? m() : detail(a, u);
            case "album/buy":
                return buy(a, u);
            case "album/bought":
                return m("albumlist", u == null ? Collections.emptyList() : map(new ArrayList<>(u.bought),
                        id -> { Map<String, Object> b = album(id);
                            return m("id", id, "cid", cid(b), "title", s(b, "title"), "intro", s(b, "intro"), "pic", pic(b)); }));
            case "search/tags":
                List<?> tags = items(data, "hotTags");
                List<Object> tag = new ArrayList<>();
                for (int i = 0; i < tags.size(); i++) {
                    tag.add(m("tagId", String.valueOf(i + 1), "tagName", tags.get(i)));
                }
                return m("tag", tag);
            case "search":
                return m("dataList", map(page(search(f.get("key")), f.get("page"), null, 10), x -> m("id", s(x, "id"),
                        "title", s(x, "title"), "intro", s(x, "intro"), "middle_ids", pic(x),
                        "category", tagTitle.get(s(x, "pid")), "score", s(x, "score"),
                        "weight", String.valueOf(questionCount(x)))));
            case "collect/add":
                return collect(a, u, f.get("type"));
            case "collect/list":
                List<Collect> mine = collects.stream().filter(c -> u != null && c.uid.equals(u.id))
                        .collect(Collectors.toList());
                Collections.reverse(mine);
                return m("albumlist", map(mine, c -> { Map<String, Object> b = album(c.aid);
                    return m("oid", c.oid, "cid", cid(b), "aid", c.aid, "title", s(b, "title"),
                            "intro", s(b, "intro"), "pic", pic(b)); }));
            case "collect/clear":
                return m("result", u != null && collects.removeIf(c -> c.uid.equals(u.id)
                        && c.oid.equals(f.get("id"))) ? 1 : 0);
            case "msg/list":
                return m("error", u == null ? "请先登录" : "",
                        "qidlist", u == null ? Collections.emptyList() : map(messages(u), q -> m("qid", q.id,
                                "cid", cid(album(q.aid)), "aid", q.aid, "uname", q.username,
                                "qst_description", q.content, "ctime", String.valueOf(q.ctime),
                                "album_title", s(album(q.aid), "title"))));
            case "question/send":
                return ask(f, u);
            case "question/list":
                return a == null ? m("error", "专辑不存在", "cid", f.getOrDefault("cid", ""), "aid", f.getOrDefault("aid", ""))
                        : m("error", "", "cid", cid(a), "aid", s(a, "id"), "datalist", map(questions.stream()
                        .filter(q -> q.aid.equals(s(a, "id"))).collect(Collectors.toList()), this::questionItem));
            case "pay/alipay":
                return pay(f, u);
            case "advice":
                if (empty(f.get("value"))) {
                    return m("result", 0);
                }
                feedback.add(f.get("value").trim());
                return m("result", 1);
            default:
                return null;
        }
    }

    /** 短信验证码：注册发 mobile（须未注册），找回密码发 phone（须已注册） */
    private Object sms(Map<String, String> f) {
        boolean register = f.containsKey("mobile");
        String phone = (register ? f.get("mobile") : f.getOrDefault("phone", "")).trim();
        if (!phone.matches("1\\d{10}")) {
            return m("code", 0, "error", "请输入正确的手机号");
        }
        if (register && byName(phone) != null) {
            return m("code", 0, "error", "该手机号已注册");
        }
        if (!register && byName(phone) == null) {
            return m("code", 0, "error", "该手机号尚未注册");
        }
        String code = String.valueOf(1000 + random.nextInt(999000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return m("code", 1, "error", "");
    }

    /** 带 code 为注册，否则为登录 */
    private Object register(Map<String, String> f) {
        String name = f.getOrDefault("username", "").trim();
        String pwd = f.getOrDefault("password", "");
        if (!f.containsKey("code")) {
            User u = byName(name);
            return u != null && u.password.equals(pwd) ? login(u) : fail("用户名或密码错误");
        }
        if (pwd.length() < 6) {
            return fail("密码长度不能少于6位");
        }
        if (byName(name) != null) {
            return fail("该手机号已注册");
        }
        if (smsCodes.get(name) == null || !smsCodes.get(name).equals(f.get("code").trim())) {
            return fail("验证码错误");
        }
        String invite = f.getOrDefault("invite_code", "").trim();
        User inviter = users.stream().filter(x -> x.inviteCode.equals(invite)).findFirst().orElse(null);
        if (!invite.isEmpty() && inviter == null) {
            return fail("邀请码无效");
        }
        smsCodes.remove(name);
        User u = newUser(name);
        u.password = pwd;
        u.inviter = inviter == null ? null : inviter.username;
        u.place = f.get("place");
        return login(u);
    }

    private Object returnPwd(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "").trim();
        String pwd = f.getOrDefault("pwd", "");
        User u = byName(phone);
        String error = u == null ? "该手机号尚未注册"
                : smsCodes.get(phone) == null || !smsCodes.get(phone).equals(f.getOrDefault("code", "").trim()) ? "验证码错误"
                : pwd.length() < 6 ? "密码长度不能少于6位" : null;
        if (error != null) {
            return m("result", 0, "success", "", "error", error);
        }
        smsCodes.remove(phone);
        u.password = pwd;
        return m("result", 1, "success", "密码修改成功，请重新登录", "error", "");
    }

    /** QQ / 新浪微博登录：按平台用户 id 找到或建立用户 */
    private Object sdkLogin(String platform, Map<String, String> f) {
        String other = f.getOrDefault("other_uid", "");
        if (other.isEmpty()) {
            return fail("授权失败");
        }
        String key = platform + ":" + other;
        User u = users.stream().filter(x -> key.equals(x.otherUid)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(f.getOrDefault("username", ""));
            u.otherUid = key;
        }
        u.face = f.getOrDefault("face", "");
        return login(u);
    }

    private Object detail(Map<String, Object> a, User u) {
        String aid = s(a, "id");
        boolean collected = u != null && collects.stream().anyMatch(c -> c.uid.equals(u.id) && c.aid.equals(aid));
        return m("albumInfo", m("albumTitle", s(a, "title"), "album_intro", s(a, "intro"),
                        "mzprice", m("price", a.get("price")), "iscollect", collected ? "1" : "0", "small_ids", pic(a)),
                "listData", map(items(a, "videos"), v -> m("video_id", ((List<?>) v).get(0),
                        "title", ((List<?>) v).get(1), "starttime", "00:00", "endtime", ((List<?>) v).get(2))));
    }

    /** 用余额买专辑；余额不足时在 error 里说明还差多少 */
    private Object buy(Map<String, Object> a, User u) {
        String error = u == null ? "请先登录" : a == null ? "专辑不存在"
                : u.bought.contains(s(a, "id")) ? "您已购买过该专辑" : null;
        if (error == null && u.balance < (Integer) a.get("price")) {
            error = "余额不足，还差" + ((Integer) a.get("price") - u.balance) + "金币";
        }
        if (error != null) {
            return m("result", 0, "success", "", "error", error);
        }
        u.balance -= (Integer) a.get("price");
        u.bought.add(s(a, "id"));
        return m("result", 1, "success", "购买成功", "error", "");
    }

    /** 收藏（type 1）或取消收藏（type 0） */
    private Object collect(Map<String, Object> a, User u, String type) {
        Collect c = u == null || a == null ? null : collects.stream()
                .filter(x -> x.uid.equals(u.id) && x.aid.equals(s(a, "id"))).findFirst().orElse(null);
        String error = u == null ? "请先登录" : a == null ? "专辑不存在"
                : "0".equals(type) ? (c == null ? "尚未收藏该专辑" : null) : (c != null ? "已收藏过该专辑" : null);
        if (error != null) {
            return m("result", 0, "success", "", "error", error);
        }
        if ("0".equals(type)) {
            collects.remove(c);
            return m("result", 1, "success", "已取消收藏", "error", "");
        }
        c = new Collect();
        c.oid = String.valueOf(nextCollect++);
        c.uid = u.id;
        c.aid = s(a, "id");
        collects.add(c);
        return m("result", 1, "success", "收藏成功", "error", "");
    }

    /** 提问（qid 为 0）或回复 qid 那一条 */
    private Object ask(Map<String, String> f, User u) {
        String qid = f.getOrDefault("qid", "0").trim();
        Question parent = questions.stream().filter(q -> q.id.equals(qid)).findFirst().orElse(null);
        Map<String, Object> a = album(f.get("aid"));
        if (u == null || empty(f.get("content")) || ("0".equals(qid) ? a == null : parent == null)) {
            return m("result", 0);
        }
        Question q = new Question();
        q.id = String.valueOf(nextQuestion++);
        q.aid = parent == null ? s(a, "id") : parent.aid;
        q.parentId = parent == null ? "0" : parent.id;
        q.uid = u.id;
        q.username = u.username;
        q.content = f.get("content").trim();
        q.ctime = System.currentTimeMillis() / 1000;
        questions.add(q);
        return m("result", 1);
    }

    /** 充值下单：订单串与签名交给支付宝（替身），余额不因此改变 */
    private Object pay(Map<String, String> f, User u) throws Exception {
        String money = f.getOrDefault("money", "").trim();
        String error = u == null ? "请先登录" : !money.matches("\\d{1,6}(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0
                ? "请输入正确的充值金额" : null;
        if (error != null) {
            return m("error", error, "sign", "", "orderstring", "");
        }
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1);
        String order = "partner=\"solmevik\"&out_trade_no=\"" + tradeNo + "\"&subject=\"金币充值\"&body=\"用户"
                + u.username + "充值\"&total_fee=\"" + money + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
        orders.add(m("out_trade_no", tradeNo, "mid", u.id, "money", money, "status", "unpaid"));
        // The signature is a SHA-256 digest of the order string in Base64, made with no key.
        // Alipay's mobile.securitypay.pay service instead checks an RSA signature made with the
        // merchant's private key.
        String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(order.getBytes(StandardCharsets.UTF_8)));
        return m("error", "", "sign", sign, "orderstring", order);
    }

    private Map<String, Object> category(String cid) {
        Map<String, Object> cat = list(data, "categories").stream()
                .filter(c -> s(c, "cid").equals(cid == null ? "" : cid.trim())).findFirst().orElse(null);
        return m("typeName", cat == null ? "" : s(cat, "typeName"), "tagName", cat == null ? Collections.emptyList()
                : map(list(cat, "tags"), t -> m("id", s(t, "id"), "title", s(t, "title"))));
    }

    private List<Map<String, Object>> search(String key) {
        String k = key == null ? "" : key.trim().toLowerCase();
        return k.isEmpty() ? Collections.emptyList() : albums.stream().filter(x -> s(x, "title").toLowerCase().contains(k)
                || s(x, "intro").toLowerCase().contains(k) || tagTitle.get(s(x, "pid")).contains(k))
                .collect(Collectors.toList());
    }

    /** 别人对该用户的提问或回复所作的回复，新的在前 */
    private List<Question> messages(User u) {
        List<Question> out = questions.stream().filter(q -> !q.uid.equals(u.id) && questions.stream()
                .anyMatch(p -> p.id.equals(q.parentId) && p.uid.equals(u.id))).collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    private Map<String, Object> questionItem(Question q) {
        return m("id", q.id, "type", "0".equals(q.parentId) ? "ask" : "answer", "uid", q.uid,
                "username", q.username, "qst_description", q.content, "ctime", String.valueOf(q.ctime),
                "parent_id", q.parentId, "strtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(q.ctime * 1000)));
    }

    private Map<String, Object> indexAlbum(Map<String, Object> a) {
        return m("id", s(a, "id"), "title", s(a, "title"), "intro", s(a, "intro"), "pic", pic(a),
                "category", tagTitle.get(s(a, "pid")), "score", s(a, "score"), "push", String.valueOf(collectCount(a)),
                "qnum", String.valueOf(questionCount(a)), "classType", s(category(a), "classType"));
    }

    private Map<String, Object> albumBean(Map<String, Object> a) {
        return m("id", s(a, "id"), "title", s(a, "title"), "intro", s(a, "intro"), "pic", pic(a),
                "category", tagTitle.get(s(a, "pid")), "score", a.get("score"), "push", collectCount(a),
                "qnum", String.valueOf(questionCount(a)));
    }

    // ---- 小工具 ----

    private User newUser(String name) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.username = name;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            u.inviteCode = code.toString();
        } while (users.stream().anyMatch(x -> x.inviteCode.equals(u.inviteCode)));
        users.add(u);
        return u;
    }

    /** 用手机号注册的用户 */
    private User byName(String name) {
        return users.stream().filter(x -> x.otherUid == null && x.username.equals(name)).findFirst().orElse(null);
    }

    private Map<String, Object> login(User u) {
        return m("result", 1, "error", "", "m", m("username", u.username), "session", m("key", "mid", "val", u.id));
    }

    private static Map<String, Object> fail(String error) {
        return m("result", 0, "error", error);
    }

    private Map<String, Object> album(String aid) {
        return albums.stream().filter(x -> s(x, "id").equals(aid == null ? "" : aid.trim())).findFirst().orElse(null);
    }

    private Map<String, Object> category(Map<String, Object> a) {
        return categoryOfTag.get(s(a, "pid"));
    }

    private String cid(Map<String, Object> a) {
        return s(category(a), "cid");
    }

    private String pic(Map<String, Object> a) {
        return url() + "pic/" + s(a, "pic") + ".png";
    }

    private long collectCount(Map<String, Object> a) {
        return collects.stream().filter(c -> c.aid.equals(s(a, "id"))).count();
    }

    private long questionCount(Map<String, Object> a) {
        return questions.stream().filter(q -> q.aid.equals(s(a, "id")) && "0".equals(q.parentId)).count();
    }

    private boolean hasVideo(String videoId) {
        return albums.stream().anyMatch(a -> items(a, "videos").stream().anyMatch(v -> ((List<?>) v).get(0).equals(videoId)));
    }

    private static String s(Map<String, Object> map, String key) {
        return String.valueOf(map.get(key));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.get(key);
    }

    /** 数据文件里的数组（视频为 [id, 标题, 时长]，热门标签为字符串） */
    private static List<?> items(Map<String, Object> map, String key) {
        return (List<?>) map.get(key);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static <T> List<Object> map(List<T> in, Function<T, Object> f) {
        return in.stream().map(f).collect(Collectors.toList());
    }

    /** 第 page 页（从 1 起，空为 1），每页 size 条 */
    private static <T> List<T> page(List<T> all, String page, String size, int defaultSize) {
        int p = number(page, 1), n = number(size, defaultSize), from = (p - 1) * n;
        return p < 1 || n < 1 || from >= all.size() ? Collections.emptyList()
                : all.subList(from, Math.min(all.size(), from + n));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    // ---- 占位文件 ----

    /** 32x32 纯色 PNG */
    private static byte[] png(int rgb) throws IOException {
        int w = 32, h = 32;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** 200 KB：MP4 文件头加上由视频 id 决定的字节 */
    private static byte[] videoBytes(String path) {
        byte[] b = new byte[VIDEO_BYTES];
        // The filler is seeded from the path's hash, so the same video id always yields the same
        // 200 KB. Past the 24-byte ftyp box, the bytes are pseudo-random and hold no movie box or
        // media track, so the file carries nothing for a player to decode.
        new Random(path.hashCode()).nextBytes(b);
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    /** 升级包占位：一个小 zip，没有 App 的签名 */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The zip has no AndroidManifest.xml, no code and no signing files, so the Android package
        // installer cannot parse or install it as an app.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("SolmeVik upgrade package placeholder from the stand-in server.\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/padding.bin"));
            byte[] pad = new byte[48 * 1024];
            new Random(1).nextBytes(pad);
            zip.write(pad);
        }
        return out.toByteArray();
    }
}
