/*
 * Stand-in for the app's back end: the servers behind the host names the app posts JSON to
 * (sealist, artlist, artinfo, hot, sea, appgetuserart, appgetuserinfo, appgetartdata, appaddart,
 * applogin) and the REST routes of APIManager (/api/1/search, /api/1/tag, /api/1/article,
 * /api/1/suggestion, /data/selnonex_api/loaders). It answers from stubs/server/data.json (read
 * again on every start; contributions live in memory) on port 80 of the address localhost
 * resolves to (127.0.0.1; stubs/hosts points the app's host names and localhost there). Routes go by path, whatever the host name.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final String DATA_FILE = "stubs/server/data.json";

    static class Art { long id; String title, author, grade, text; List<String> categories; int count; long updateTime; }
    static class User { String uid, account, password, penName, grade, sex, pic, fansNums, followNums, inteNums; }
    static class Comp { String id, uid, title, cate, active, content; int state; long addtime; }
    static class Item { String id, title; }
    static class Data { List<String> hot; List<Item> hems, active; List<User> users; List<Comp> comps; List<Art> articles; }

    /** Word-count bucket starts of FilterView.WORDS: csize=300 means 300..399 words. */
    private static final int[] WORDS = {200, 300, 400, 500, 600, 800, 1000, 1200};
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static Data data;

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("back end on http://127.0.0.1:80/");
    }

    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Data.class);
            data.articles.sort((x, y) -> Long.compare(y.updateTime, x.updateTime));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Takes the back end away (port 80 refuses connections) until the next ensureStarted(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (BackendServer.class) {
                answer = route(path, path.substring(path.lastIndexOf('/') + 1), query(ex.getRequestURI().getRawQuery()), body(ex.getRequestBody()));
            }
            if (answer == null) {
                status = 404;
                answer = map("code", "0", "msg", "not found: " + path);
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = map("code", "0", "msg", e.toString());
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(String path, String last, Map<String, String> q, JsonObject b) {
        if (path.startsWith("/api/1/search/")) {
            return search(last, null, q.get("category1"), null, range(q), q.get("start"), q.get("rows"));
        }
        if (path.startsWith("/api/1/tag/")) {
            return search(null, last, null, null, range(q), q.get("start"), q.get("rows"));
        }
        if (path.startsWith("/api/1/suggestion/")) {
            return map("result", suggest(last));
        }
        JsonObject r = b.has("request") ? b.getAsJsonObject("request") : new JsonObject();
        switch (last) {
            case "sealist":
                return search(str(r, "serachkey"), null, str(r, "category1"), str(r, "grade"), csize(str(r, "csize")), str(r, "start"), str(r, "rows"));
            case "artlist":
                return search(null, str(b, "action"), str(r, "category1"), str(r, "grade"), csize(str(r, "csize")), str(r, "start"), str(r, "rows"));
            case "artinfo":
                return article(str(b, "path"));
            case "article":
                return article(q.get("path"));
            case "hot":
            case "loaders":
                return map("result", data.hot);
            case "sea":
                return map("result", suggest(str(b, "keyword")));
            case "applogin":
                return login(b);
            case "appgetuserinfo": {
                User u = user(str(b, "uid"));
                return u == null ? map("code", "0", "msg", "用户不存在") : map("code", "1", "msg", "", "data", info(u));
            }
            case "appgetuserart":
                return compositions(b);
            case "appgetartdata":
                return map("code", "1", "msg", "", "data", map("hems", data.hems, "active", data.active));
            case "appaddart":
                return addComposition(b);
            default:
                return null;
        }
    }

    /**
     * Articles with the key in title or text, in the category (list action or tag), in any of the
     * "A,B," categories and grades of HttpUtil.parseSelection (the exam list sends composition
     * types as grade, so a grade also matches a category), within the word range {min, max) or
     * year; newest first, one page from offset start. With a key the answer carries related terms.
     */
    private static Map<String, Object> search(String key, String category, String cats, String grades, long[] size, String start, String rows) {
        List<Art> found = new ArrayList<>();
        for (Art a : data.articles) {
            if ((key == null || a.title.contains(key) || a.text.contains(key))
                    && (category == null || a.categories.contains(category))
                    && anyOf(cats, a.categories) && (anyOf(grades, Collections.singletonList(a.grade)) || anyOf(grades, a.categories))
                    && a.count >= size[0] && a.count < size[1]
                    && (size[2] == 0 || Instant.ofEpochSecond(a.updateTime).atZone(ZoneOffset.ofHours(8)).getYear() == size[2])) {
                found.add(a);
            }
        }
        int from = (int) Math.min(num(start, 0), found.size());
        int to = (int) Math.min(found.size(), from + num(rows, 15));
        List<Object> results = new ArrayList<>();
        for (Art a : found.subList(from, to)) {
            results.add(map("sourceId", a.id, "title", a.title, "content", a.text, "author", a.author, "link", path(a),
                    "categories", a.categories, "count", a.count, "updateTime", a.updateTime));
        }
        Map<String, Object> answer = map("result", map("totalCount", found.size(), "start", from, "rows", results.size(), "results", results));
        if (key != null) answer.put("related", related(key));
        return answer;
    }

    /** True when the comma list names none (no filter) or one of the values. */
    private static boolean anyOf(String list, List<String> values) {
        Set<String> wanted = new HashSet<>(Arrays.asList(list == null ? new String[0] : list.split(",")));
        wanted.remove("");
        return wanted.isEmpty() || !Collections.disjoint(wanted, values);
    }

    /** FilterView's csize: "200字以下", a WORDS bucket start, or a year (考试年份); {min, max, year}. */
    private static long[] csize(String c) {
        long n = num(c == null ? "" : c.replaceAll("[^0-9]", ""), 0);
        if (n == 0) return new long[]{0, Long.MAX_VALUE, 0};
        if (c.contains("以下")) return new long[]{0, n, 0};
        if (n >= 1900) return new long[]{0, Long.MAX_VALUE, n};
        for (int i = 0; i < WORDS.length - 1; i++) {
            if (WORDS[i] == n) return new long[]{n, WORDS[i + 1], 0};
        }
        return new long[]{n, Long.MAX_VALUE, 0};
    }

    /** APIManager's count_min/count_max, both inclusive. */
    private static long[] range(Map<String, String> q) {
        return new long[]{num(q.get("count_min"), 0), num(q.get("count_max"), Long.MAX_VALUE - 1) + 1, 0};
    }

    /** Hot words and article titles sharing a character with the key, at most six. */
    private static List<String> related(String key) {
        Set<String> terms = new LinkedHashSet<>(data.hot);
        for (Art a : data.articles) terms.add(a.title);
        List<String> out = new ArrayList<>();
        for (String t : terms) {
            if (out.size() < 6 && !t.equals(key) && t.chars().anyMatch(ch -> key.indexOf(ch) >= 0)) out.add(t);
        }
        return out;
    }

    /** Hot words and titles that start with the text, then those containing it, at most ten. */
    private static List<String> suggest(String text) {
        Set<String> terms = new LinkedHashSet<>(data.hot);
        for (Art a : data.articles) terms.add(a.title);
        Set<String> out = new LinkedHashSet<>();
        if (text != null && !text.isEmpty()) {
            for (String t : terms) if (t.startsWith(text)) out.add(t);
            for (String t : terms) if (t.contains(text)) out.add(t);
        }
        return new ArrayList<>(out).subList(0, Math.min(10, out.size()));
    }

    private static String path(Art a) {
        return "art/" + a.id;
    }

    /** The article at path with up to three related ones (most shared categories, then newest). */
    private static Object article(String path) {
        for (Art a : data.articles) {
            if (path(a).equals(path)) {
                List<Art> rel = new ArrayList<>();
                for (Art o : data.articles) if (o != a && !Collections.disjoint(o.categories, a.categories)) rel.add(o);
                rel.sort((x, y) -> common(y, a) - common(x, a));
                List<Object> related = new ArrayList<>();
                for (Art o : rel.subList(0, Math.min(3, rel.size()))) related.add(article(o, path(o)));
                Map<String, Object> m = article(a, path);
                m.put("relatedArticles", related);
                return map("result", m);
            }
        }
        return null;
    }

    private static Map<String, Object> article(Art a, String cpath) {
        return map("id", String.valueOf(a.id), "title", a.title, "summary", a.text.substring(0, Math.min(30, a.text.length())),
                "author", a.author, "content", a.text, "link", path(a), "cpath", cpath,
                "spath", " http://www.app-home.example/" + path(a), "count", a.count, "categories", a.categories);
    }

    private static int common(Art x, Art y) {
        int n = 0;
        for (String c : x.categories) if (y.categories.contains(c)) n++;
        return n;
    }

    /** LoginActivity sends the account and the lower-case hex MD5 of the password. */
    private static Object login(JsonObject b) {
        for (User u : data.users) {
            if (u.account.equals(str(b, "account")) && md5(u.password).equals(str(b, "password"))) {
                return map("code", "1", "msg", "", "data", info(u));
            }
        }
        return map("code", "0", "msg", "账号或密码错误");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static User user(String uid) {
        for (User u : data.users) if (u.uid.equals(uid)) return u;
        return null;
    }

    private static Map<String, Object> info(User u) {
        return map("uid", u.uid, "penName", u.penName, "grade", u.grade, "sex", u.sex, "pic", u.pic,
                "fansNums", u.fansNums, "followNums", u.followNums, "inteNums", u.inteNums);
    }

    /** The user's compositions in a state, newest first; start is a page number of rows each. */
    private static Object compositions(JsonObject b) {
        String uid = str(b, "uid");
        int state = (int) num(str(b, "state"), 1), rows = (int) num(str(b, "rows"), 10), start = (int) num(str(b, "start"), 0);
        List<Comp> mine = new ArrayList<>();
        for (Comp c : data.comps) if (c.uid.equals(uid) && c.state == state) mine.add(c);
        mine.sort((x, y) -> Long.compare(y.addtime, x.addtime));
        List<Object> page = new ArrayList<>();
        for (Comp c : mine.subList(Math.min(start * rows, mine.size()), Math.min((start + 1) * rows, mine.size()))) {
            page.add(map("id", c.id, "addtime", String.valueOf(c.addtime), "title", c.title, "cate", c.cate, "active", c.active));
        }
        return user(uid) == null ? map("code", "0", "msg", "用户不存在", "data", page) : map("code", "1", "msg", "", "data", page);
    }

    /** Stores a contribution under the user in state 2 (being checked). */
    private static Object addComposition(JsonObject b) {
        Item cate = item(data.hems, str(b, "cateId")), active = item(data.active, str(b, "eid"));
        String title = str(b, "title"), content = str(b, "content");
        if (user(str(b, "uid")) == null || cate == null || active == null || title == null || title.isEmpty() || content == null || content.isEmpty()) {
            return map("code", "0", "msg", "投稿信息不完整");
        }
        Comp c = new Comp();
        long max = 0;
        for (Comp o : data.comps) max = Math.max(max, Long.parseLong(o.id));
        c.id = String.valueOf(max + 1);
        c.uid = str(b, "uid");
        c.state = 2;
        c.addtime = System.currentTimeMillis() / 1000;
        c.title = title;
        c.content = content;
        c.cate = cate.title;
        c.active = active.title;
        data.comps.add(c);
        return map("code", "200", "msg", "", "data", Collections.singletonList(c.id));
    }

    private static Item item(List<Item> items, String id) {
        for (Item i : items) if (i.id.equals(id)) return i;
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(String s, long def) {
        try {
            return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        try {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return m;
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String s = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }
}
