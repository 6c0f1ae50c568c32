/*
 * Stub server: the portal part of the stand-in backend (no part of the app). Answers are computed from its
 * in-memory data (seeded from portal.json, users from Users) and the request.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.Users.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class PortalApi {
    /** Items a page; tests may change it. */
    public static int PAGE = 10;
    static final int COMMENT_PAGE = 5;
    static final String IMG = "http://images.example:8080/img/";

    public static class Column {
        public String catid, parentid, title, english, model = "", type = "0", layout = "0", url = "";
    }

    public static class Item {
        String id, catid, title, description, source = "国广资讯", videourl, body;
        int hits, ago;
        public boolean slide, notice;
        JsonArray images;
        transient long addtime;
    }

    static class Comment {
        String id, docid, userid, username, content;
        int ago;
    }

    private static final JsonObject seed = StubServer.seed("portal.json");
    private static final Gson gson = new Gson();
    private static final long started = System.currentTimeMillis() / 1000;
    /** Tests may change columns and items (holding the PortalApi class lock) and put them back. */
    public static final List<Column> columns = Arrays.asList(gson.fromJson(seed.get("columns"), Column[].class));
    public static final List<Item> items = new ArrayList<>(Arrays.asList(gson.fromJson(seed.get("items"), Item[].class)));
    static final List<Comment> comments = new ArrayList<>(Arrays.asList(gson.fromJson(seed.get("comments"), Comment[].class)));
    /** The latest app version the server announces (home and the about-us version row); tests may change it. */
    public static String version = seed.get("version").getAsString();
    /** Codes that phoneverify issued, by phone. */
    static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static {
        for (Item it : items) {
            it.addtime = started - it.ago * 60L;
        }
        items.sort(Comparator.comparingLong((Item it) -> -it.addtime));
    }

    static synchronized Response handle(Request req) throws IOException {
        if (req.path.equals("/api.php")) {
            return "ggt_api".equals(req.get("op")) ? api(req) : null;
        } else if (req.path.equals("/app.apk")) {
            return apk();
        }
        JsonElement page = seed.getAsJsonObject("pages").get(req.path);
        if (page == null) {
            return null;
        }
        JsonArray p = page.getAsJsonArray();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + p.get(0).getAsString() + "</title></head><body><h3>"
                + p.get(0).getAsString() + "</h3><p>" + p.get(1).getAsString() + "</p></body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Response api(Request req) throws IOException {
        String action = String.valueOf(req.get("action"));
        switch (action) {
            case "home":
                return Response.json(home(req.getInt("page", 1)));
            case "lists":
                return lists(req.get("catid"), req.getInt("page", 1));
            case "search":
            case "searchv":
                return search(text(req.get("q")), req.getInt("page", 1), action.equals("searchv"));
            case "show":
                return show(req.get("id"), req.get("catid"));
            case "commentshow":
                return comments(req.get("docid"), req.getInt("page", 1));
            case "aboutus":
                return Response.json(aboutus());
            case "login":
                return login(req.get("username"), req.get("password"));
            case "register":
                return register(req.get("username"), req.get("password"), req.get("phone"), req.get("verify"));
            case "phoneverify":
                return phoneverify(req.get("phone"));
            case "users":
                return "1".equals(req.get("type")) ? changePassword(req.get("userid"), req.get("password")) : null;
            case "usericon":
                return usericon(req.get("type"), req.get("userid"), req.get("usericon"));
            default:
                return null;
        }
    }

    // ---- news and video ----

    static JsonObject home(int page) {
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("weather", seed.get("weather").getAsString());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonArray ads = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("appad")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("startdate").getAsString().compareTo(today) <= 0 && ad.get("enddate").getAsString().compareTo(today) >= 0) {
                ads.add(ad);
            }
        }
        o.add("appad", ads);
        JsonArray notice = new JsonArray();
        for (Item it : select(it -> it.notice)) {
            JsonObject n = new JsonObject();
            n.addProperty("id", it.id);
            n.addProperty("catid", it.catid);
            n.addProperty("model", column(it.catid).model);
            n.addProperty("title", it.title);
            notice.add(n);
        }
        o.add("notice", notice);
        o.add("slide", slides(select(it -> true)));
        List<Column> topColumns = children("0");
        o.add("menu", menus(topColumns));
        List<Column> second = new ArrayList<>();
        for (Column c : topColumns) {
            second.addAll(children(c.catid));
        }
        o.add("menusub", menus(second));
        List<Item> news = select(it -> column(it.catid).model.equals("news"));
        List<Item> part = page(news, page, PAGE);
        if (!part.isEmpty()) {
            o.add("list", list(part, news.size()));
        }
        List<Item> videos = select(it -> column(it.catid).model.equals("video"));
        o.add("vnotice", list(videos.subList(0, Math.min(4, videos.size())), videos.size()));
        o.add("rec", seed.get("rec"));
        return o;
    }

    /** A column's items (with those of its sub-columns), its tabs (sub-columns, or its siblings), sub-sub-columns, slides. */
    static Response lists(String catid, int page) {
        Column c = column(catid);
        if (c == null) {
            return err("栏目不存在");
        }
        List<Item> all = select(it -> within(it.catid, c.catid));
        List<Column> childColumns = children(c.catid);
        List<Column> tabs = childColumns;
        if (tabs.isEmpty() && !c.parentid.equals("0")) {
            tabs = children(c.parentid);
        }
        List<Column> sub = new ArrayList<>();
        for (Column t : childColumns) {
            sub.addAll(children(t.catid));
        }
        if (sub.isEmpty()) {
            sub = childColumns;
        }
        JsonObject o = new JsonObject();
        o.add("menu", menus(tabs));
        o.add("menusub", menus(page(sub, page, PAGE)));
        o.add("slide", slides(all));
        o.add("list", list(page(all, page, PAGE), all.size()));
        return Response.json(o);
    }

    static Response search(String q, int page, boolean videoOnly) {
        if (q.isEmpty()) {
            return err("请输入搜索内容");
        }
        String k = q.toLowerCase();
        List<Item> found = select(it -> (!videoOnly || column(it.catid).model.equals("video"))
                && (it.title.toLowerCase().contains(k) || it.description.toLowerCase().contains(k)));
        JsonObject o = new JsonObject();
        if (videoOnly) {
            o.add("list", list(found, found.size()));
        } else if (found.isEmpty()) {
            return err("没有找到与“" + q + "”相关的内容");
        } else {
            o.add("list", list(page(found, page, PAGE), found.size()));
        }
        return Response.json(o);
    }

    /** The detail of one item; JSON null when there is no such item in that column. */
    static Response show(String id, String catid) {
        Item it = item(id);
        if (it == null || catid != null && !catid.isEmpty() && !catid.equals("null") && !catid.equals(it.catid)) {
            return Response.json("null");
        }
        it.hits++;
        JsonObject o = entry(it, 0);
        o.addProperty("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(it.addtime * 1000)));
        o.addProperty("copyfrom", it.source);
        o.addProperty("body", it.body != null ? it.body : it.description);
        o.add("img", it.images != null ? it.images : new JsonArray());
        return Response.json(o);
    }

    /** "[]" for an item without comments, else {"<docid>": [the page's comments, newest first]}. */
    static Response comments(String docid, int page) {
        List<Comment> all = new ArrayList<>();
        for (Comment c : comments) {
            if (c.docid.equals(docid)) {
                all.add(c);
            }
        }
        if (all.isEmpty()) {
            return Response.json("[]");
        }
        all.sort(Comparator.comparingInt(c -> c.ago));
        JsonArray arr = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Comment c : page(all, page, COMMENT_PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("userid", c.userid);
            o.addProperty("username", c.username);
            o.addProperty("content", c.content);
            o.addProperty("creat_at", f.format(new Date((started - c.ago * 60L) * 1000)));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add(docid, arr);
        return Response.json(o);
    }

    static JsonArray aboutus() {
        JsonArray rows = seed.getAsJsonArray("aboutus").deepCopy();
        for (JsonElement e : rows) {
            if ("version".equals(e.getAsJsonObject().get("englist").getAsString())) {
                e.getAsJsonObject().addProperty("value", version);
            }
        }
        return rows;
    }

    /** A download that is not this app (a zip without a manifest), so the app's package and signature check refuses it. */
    static Response apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("update.txt"));
            zip.write(("stub update " + version + ": not an Android package\n").getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    // ---- users ----

    static Response login(String name, String md5) {
        if (empty(name) || empty(md5)) {
            return err("用户名和密码不能为空");
        }
        User u = Users.login(name, md5);
        if (u == null) {
            return err(Users.byName(name) == null ? "用户不存在" : "密码错误");
        }
        return Response.json(session(u));
    }

    static Response register(String name, String md5, String phone, String verify) {
        if (empty(name) || empty(md5) || empty(phone) || empty(verify)) {
            return err("请填写完整的注册信息");
        }
        if (Users.byName(name) != null) {
            return err("用户名已存在");
        }
        if (Users.byName(phone) != null) {
            return err("该手机号已注册");
        }
        if (!verify.equals(codes.get(phone))) {
            return err("验证码错误");
        }
        codes.remove(phone);
        Users.add(name, md5, phone);
        return Response.json(session(Users.login(name, md5)));
    }

    /** Issues a code for the phone and "sends" it: the stub's SMS gateway is stdout. */
    static Response phoneverify(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return err("手机号格式不正确");
        }
        if (Users.byName(phone) != null) {
            return err("该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("info", "验证码已发送");
        return Response.json(o);
    }

    static Response changePassword(String userid, String md5) {
        User u = Users.byId(String.valueOf(userid));
        if (u == null) {
            return err("用户不存在");
        }
        if (empty(md5)) {
            return err("密码不能为空");
        }
        synchronized (Users.class) {
            u.password = md5;
        }
        return ok();
    }

    /** type=0: the user's avatar (a placeholder until one is uploaded); type=1: stores the Base64 image as the avatar. */
    static Response usericon(String type, String userid, String base64) throws IOException {
        User u = Users.byId(String.valueOf(userid));
        if ("0".equals(type)) {
            byte[] png = u != null && u.avatar != null ? u.avatar : StubServer.placeholder("/avatar/" + userid);
            return new Response(200, "image/png", png);
        } else if (!"1".equals(type)) {
            return null;
        } else if (u == null) {
            return err("用户不存在");
        }
        byte[] png = png(base64);
        if (png == null) {
            return err("图片无效");
        }
        u.avatar = png;
        return ok();
    }

    /** The login answer: the portal user, then (but for a portal-only user) the market user with its session and the forum's cookies. */
    static JsonObject session(User u) {
        JsonObject cms = new JsonObject();
        cms.addProperty("userid", u.userid);
        cms.addProperty("username", u.username);
        cms.addProperty("mobile", u.mobile);
        cms.addProperty("email", u.email);
        JsonObject o2o = new JsonObject();
        o2o.addProperty("status", 1);
        o2o.addProperty("info", "登录成功");
        o2o.addProperty("id", u.userid);
        o2o.addProperty("user_name", u.username);
        o2o.addProperty("user_pwd", u.password);
        o2o.addProperty("email", u.email);
        o2o.addProperty("mobile", u.mobile);
        o2o.addProperty("sess_id", u.sess_id);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        String[][] cookies = {{"activationauth", ""}, {"auth", Users.md5(u.userid + u.password)},
                {"checkfollow", "1"}, {"lastact", now + "\tforum.php\t"}, {"lastcheckfeed", u.userid + "|" + now},
                {"lastvisit", now}, {"lip", "127.0.0.1," + now}, {"loginuser", u.username}, {"pmnum", "0"},
                {"saltkey", Users.md5(u.sess_id).substring(0, 8)}, {"security_cookiereport", ""},
                {"sid", u.sess_id.substring(0, 6)}, {"ulastactivity", now}};
        JsonObject bbs = new JsonObject();
        for (String[] c : cookies) {
            bbs.addProperty("Qamg_2132_" + c[0], c[1]);
        }
        JsonObject o = new JsonObject();
        o.add("cms", cms);
        if (!u.portalOnly) {
            o.add("o2o", o2o);
            o.add("cookies", bbs);
        }
        return o;
    }

    // ---- helpers ----

    static Column column(String catid) {
        for (Column c : columns) {
            if (c.catid.equals(catid)) {
                return c;
            }
        }
        return null;
    }

    static List<Column> children(String catid) {
        List<Column> l = new ArrayList<>();
        for (Column c : columns) {
            if (c.parentid.equals(catid)) {
                l.add(c);
            }
        }
        return l;
    }

    /** Whether column catid is column root or lies below it. */
    static boolean within(String catid, String root) {
        for (Column c = column(catid); c != null; c = column(c.parentid)) {
            if (c.catid.equals(root)) {
                return true;
            }
        }
        return false;
    }

    static Item item(String id) {
        for (Item it : items) {
            if (it.id.equals(id)) {
                return it;
            }
        }
        return null;
    }

    /** The items that pass the test, newest first. */
    static List<Item> select(Predicate<Item> test) {
        List<Item> l = new ArrayList<>();
        for (Item it : items) {
            if (test.test(it)) {
                l.add(it);
            }
        }
        return l;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + size, all.size()));
    }

    static JsonArray menus(List<Column> cols) {
        JsonArray arr = new JsonArray();
        for (Column c : cols) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.catid);
            o.addProperty("title", c.title);
            o.addProperty("english", c.english);
            o.addProperty("image", IMG + "menu" + c.catid + ".jpg");
            o.addProperty("model", c.model);
            o.addProperty("requestid", c.catid);
            o.addProperty("type", c.type);
            o.addProperty("url", c.url);
            o.addProperty("layout", c.layout);
            arr.add(o);
        }
        return arr;
    }

    /** The items marked as slides, or else the newest two; each also routable as an ad (102 article, 103 video). */
    static JsonArray slides(List<Item> all) {
        List<Item> l = new ArrayList<>();
        for (Item it : all) {
            if (it.slide) {
                l.add(it);
            }
        }
        if (l.isEmpty()) {
            l = all.subList(0, Math.min(2, all.size()));
        }
        JsonArray arr = new JsonArray();
        for (Item it : l) {
            String model = column(it.catid).model;
            JsonObject o = new JsonObject();
            o.addProperty("id", it.id);
            o.addProperty("catid", it.catid);
            o.addProperty("model", model);
            o.addProperty("title", it.title);
            o.addProperty("img", thumb(it));
            o.addProperty("type", model.equals("video") ? "103" : "102");
            o.addProperty("relid", it.catid);
            o.addProperty("showid", it.id);
            o.addProperty("linkurl", "");
            o.addProperty("name", it.title);
            arr.add(o);
        }
        return arr;
    }

    static JsonArray list(List<Item> part, int total) {
        JsonArray arr = new JsonArray();
        for (Item it : part) {
            arr.add(entry(it, total));
        }
        return arr;
    }

    /** One item with the keys of a list row (MainListCMS). */
    static JsonObject entry(Item it, int total) {
        Column c = column(it.catid);
        int cv = 0;
        for (Comment cm : comments) {
            if (cm.docid.equals(it.id)) {
                cv++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        o.addProperty("model", c.model);
        o.addProperty("title", it.title);
        o.addProperty("description", it.description);
        o.addProperty("url", "http://news.example/show.php?id=" + it.id);
        o.addProperty("thumb", thumb(it));
        o.addProperty("source", it.source);
        o.addProperty("islink", "0");
        o.addProperty("videourl", it.videourl != null ? it.videourl
                : c.model.equals("video") ? "http://video.example/vod/" + it.id + ".mp4" : "");
        o.addProperty("hits", String.valueOf(it.hits));
        o.addProperty("cv", String.valueOf(cv));
        o.addProperty("catid", it.catid);
        o.addProperty("catname", c.title);
        o.addProperty("addtime", String.valueOf(it.addtime));
        o.addProperty("totalnums", String.valueOf(total));
        return o;
    }

    static String thumb(Item it) {
        return IMG + column(it.catid).model + it.id + ".jpg";
    }

    /** A Base64 image (line breaks allowed) as PNG bytes, or null when it is no image. */
    static byte[] png(String base64) throws IOException {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(String.valueOf(base64))));
            if (img == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String text(String s) {
        return s == null ? "" : s.trim();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Response ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return Response.json(o);
    }

    static Response err(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERR");
        o.addProperty("msg", msg);
        return Response.json(o);
    }
}
