/*
 * Stub server: the market part of the stand-in backend (no part of the app). Answers are computed from its
 * in-memory data (seeded from market.json) and the request: POST /mapi/index.php with the body requestData=<Base64 JSON>&ctl=..&act=..
 * The JSON's ctl and act route the call (the URL's stand in when the JSON has none); the user is the one whose
 * session is sess_id, else the one that email (user name) and pwd name.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.Users.User;

public class MarketApi {
    private static final int PAGE_SIZE = 4;
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final LocalDateTime T0 = LocalDateTime.now().withSecond(0).withNano(0);
    private static final String[] TIMES = {"begin", "end", "submit_end", "create"};
    private static final Gson gson = new Gson();
    private static final JsonObject db = load();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static int nextId = 1000;
    /** The calls that need a signed-in user, by ctl/act. */
    private static final Map<String, Call> USER_CALLS = new HashMap<>();

    private interface Call {
        JsonObject run(JsonObject a, JsonObject q, User u, String ctl);
    }

    static {
        USER_CALLS.put("cart/addcart", (a, q, u, ctl) -> addCart(a, q, u));
        USER_CALLS.put("deal/add_collect", (a, q, u, ctl) -> addCollect(a, q, u));
        USER_CALLS.put("youhui/download_youhui", (a, q, u, ctl) -> download(a, q, u));
        USER_CALLS.put("event/do_submit", (a, q, u, ctl) -> submit(a, q, u));
        USER_CALLS.put("dp/add_dp", (a, q, u, ctl) -> addReview(a, q, u));
        USER_CALLS.put("user/dophbind", (a, q, u, ctl) -> bind(a, q, u));
        USER_CALLS.put("user_center/", (a, q, u, ctl) -> center(a, u));
        USER_CALLS.put("cart/", (a, q, u, ctl) -> cart(a, u));
        USER_CALLS.put("cart/del", (a, q, u, ctl) -> {
            JsonObject c = mineById("carts", u, str(q, "id"));
            if (c == null) {
                return fail(a, "购物车中没有该商品");
            }
            delete("carts", c);
            return ok(a, "删除成功");
        });
        USER_CALLS.put("cart/check_cart", (a, q, u, ctl) -> checkCart(a, q, u));
        USER_CALLS.put("cart/check", (a, q, u, ctl) -> choices(cart(a, u), u, cartItems(u)));
        USER_CALLS.put("cart/count_buy_total", (a, q, u, ctl) -> costs(a, cartItems(u), str(q, "delivery_id"), str(q, "payment")));
        USER_CALLS.put("cart/done", (a, q, u, ctl) -> done(a, q, u, null));
        USER_CALLS.put("cart/order_done", (a, q, u, ctl) -> {
            JsonObject or = mineById("orders", u, str(q, "order_id"));
            return or == null || d(or, "pay_status") != 0 ? fail(a, "订单不存在") : done(a, q, u, or);
        });
        USER_CALLS.put("cart/order", (a, q, u, ctl) -> order(a, q, u));
        USER_CALLS.put("cart/count_order_total", (a, q, u, ctl) -> {
            JsonObject or = mineById("orders", u, str(q, "id"));
            return or == null ? fail(a, "订单不存在") : costs(a, orderItems(or), str(q, "delivery_id"), str(q, "payment"));
        });
        USER_CALLS.put("payment/done", (a, q, u, ctl) -> payment(a, q, u));
        USER_CALLS.put("uc_order/", (a, q, u, ctl) -> orders(a, q, u));
        USER_CALLS.put("uc_order/cancel", (a, q, u, ctl) -> cancel(a, q, u));
        USER_CALLS.put("uc_address/", (a, q, u, ctl) -> addresses(a, u));
        USER_CALLS.put("uc_address/save", (a, q, u, ctl) -> saveAddress(a, q, u));
        USER_CALLS.put("uc_address/del", (a, q, u, ctl) -> delAddress(a, q, u));
        USER_CALLS.put("uc_address/set_default", (a, q, u, ctl) -> setDefault(a, q, u));
        USER_CALLS.put("uc_collect/", (a, q, u, ctl) -> collects(a, q, u));
        USER_CALLS.put("uc_coupon/", (a, q, u, ctl) -> tickets(a, ctl, q, u));
        USER_CALLS.put("uc_youhui/", (a, q, u, ctl) -> tickets(a, ctl, q, u));
        USER_CALLS.put("uc_event/", (a, q, u, ctl) -> tickets(a, ctl, q, u));
        USER_CALLS.put("uc_review/", (a, q, u, ctl) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : mine("reviews", u)) {
                mine.add(0, reviewRow(r));
            }
            return page(a, "item", mine, q, 10);
        });
    }

    static synchronized Response handle(Request req) {
        if (!req.path.endsWith("/mapi/index.php") || req.get("requestData") == null) {
            return null;
        }
        byte[] raw = Base64.getMimeDecoder().decode(req.get("requestData"));
        JsonObject q = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        String ctl = str(q, "ctl") != null ? str(q, "ctl") : clean(req.get("ctl"));
        String act = str(q, "ctl") != null ? str(q, "act") : clean(req.get("act"));
        JsonObject a = answer(ctl == null ? "" : ctl, act == null ? "" : act, q, user(q));
        return a == null ? null : Response.json(a);
    }

    private static JsonObject answer(String ctl, String act, JsonObject q, User u) {
        JsonObject a = o("return", 1, "status", 1, "info", "", "ctl", ctl, "act", act, "city_name", db.get("city_name"),
                "user_login_status", u == null ? 0 : 1, "sess_id", u != null ? u.sess_id : str(q, "sess_id"));
        switch (ctl + "/" + act) {
            case "index/": return index(a, q);
            case "stores/": case "tuan/": case "goods/": case "scores/": case "events/": case "youhuis/":
                return list(a, ctl, q);
            case "store/": return str(q, "id") == null ? list(a, "stores", q) : store(a, q);
            case "deal/": return deal(a, q, u);
            case "youhui/": return youhui(a, q);
            case "event/": return event(a, q, u);
            case "notice/": return notices(a, q);
            case "notice/detail": return notice(a, q);
            case "dp/": return reviews(a, q, u);
            case "user/dologin": return login(a, q);
            case "user/doregister": return register(a, q);
            case "sms/send_sms_code": return sms(a, q);
            case "delivery_region/": a.add("region_list", db.get("regions")); return a;
        }
        Call call = USER_CALLS.get(ctl + "/" + act);
        if (call == null) {
            return null;
        }
        return u == null ? fail(a, "请先登录") : call.run(a, q, u, ctl);
    }

    // ---- home, lists and details

    private static JsonObject index(JsonObject a, JsonObject q) {
        a.addProperty("page_title", "首页");
        a.add("advs", db.get("advs"));
        a.add("indexs", db.get("indexs"));
        List<JsonObject> stores = rows("stores");
        stores.sort(Comparator.comparingDouble(st -> -avg("store", s(st, "id"))));
        a.add("supplier_list", shape(stores.subList(0, Math.min(3, stores.size())), st -> storeRow(st, q)));
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : rows("events")) {
            if (!past(s(e, "end"))) {
                events.add(e);
            }
        }
        events.sort(Comparator.comparing(e -> s(e, "begin")));
        a.add("event_list", shape(events.subList(0, Math.min(3, events.size())), e -> eventRow(e, q)));
        a.add("deal_list", top("tuan"));
        a.add("supplier_deal_list", top("goods"));
        List<JsonObject> youhuis = rows("youhuis");
        youhuis.sort(Comparator.comparingDouble(y -> -d(y, "down_count")));
        a.add("youhui_list", shape(youhuis.subList(0, Math.min(4, youhuis.size())), MarketApi::youhuiRow));
        return a;
    }

    private static JsonArray top(String kind) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonObject d : rows("deals")) {
            if (kind.equals(s(d, "kind")) && !past(s(d, "end"))) {
                deals.add(d);
            }
        }
        deals.sort(Comparator.comparingDouble(d -> -d(d, "buy_count")));
        return shape(deals.subList(0, Math.min(4, deals.size())), MarketApi::dealRow);
    }

    /** The six list screens: filters cate_id, tid, qid or quan_id (area), bid (brand); order_type; page. */
    private static JsonObject list(JsonObject a, String ctl, JsonObject q) {
        String table = ctl.equals("stores") || ctl.equals("events") || ctl.equals("youhuis") ? ctl : "deals";
        String kind = ctl.equals("tuan") ? "tuan" : ctl.equals("goods") ? "goods" : ctl.equals("scores") ? "score" : null;
        String cate = str(q, "cate_id"), tid = str(q, "tid"), quan = str(q, "qid", "quan_id"), brand = str(q, "bid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : rows(table)) {
            JsonObject st = table.equals("stores") ? r : storeOf(r);
            if (kind != null && !kind.equals(s(r, "kind"))
                    || isCate(cate) && !cate.equals(s(r, "cate_id")) && !cate.equals(s(r, "sub_id"))
                    || set(tid) && !tid.equals(s(r, "sub_id")) && !tid.equals(s(r, "cate_id"))
                    || set(quan) && !quan.equals(s(st, "area_id")) && !quan.equals(s(st, "quan_id"))
                    || set(brand) && !brand.equals(s(r, "brand_id"))) {
                continue;
            }
            found.add(r);
        }
        String type = type(table);
        String order = str(q, "order_type") == null ? "default" : str(q, "order_type");
        found.sort(Comparator.comparingDouble(r -> sortKey(r, type, order, q)));
        a.addProperty("page_title", ctl.equals("stores") ? "商家" : ctl.equals("tuan") ? "团购" : ctl.equals("goods") ? "商品"
                : ctl.equals("scores") ? "积分商城" : ctl.equals("events") ? "活动" : "优惠券");
        a.add("bcate_list", tree("categories", "全部分类", "bcate_type", "cate_id"));
        a.add("quan_list", tree("areas", "全城", "quan_sub", "pid"));
        a.add("brand_list", brands());
        a.add("navs", db.getAsJsonObject("navs").get(kind == null ? ctl : kind.equals("score") ? "scores" : "deals"));
        List<JsonObject> shaped = new ArrayList<>();
        for (JsonObject r : found) {
            shaped.add(table.equals("stores") ? storeRow(r, q) : table.equals("events") ? eventRow(r, q)
                    : table.equals("youhuis") ? youhuiRow(r) : dealRow(r));
        }
        return page(a, "item", shaped, q, PAGE_SIZE);
    }

    private static double sortKey(JsonObject r, String type, String order, JsonObject q) {
        switch (order) {
            case "avg_point": return -avg(type, s(r, "id"));
            case "distance": return km(q, type.equals("store") ? r : storeOf(r));
            case "buy_count": case "submit_count": case "down_count": return -d(r, order);
            case "price_asc": return d(r, "current_price");
            case "price_desc": return -d(r, "current_price");
            case "score_asc": return d(r, "deal_score");
            case "newest": return -d(r, "id");
            default: return d(r, "id");
        }
    }

    /**
     * The categories or the areas as the lists' filter menus take them: first allName for all of them, then each class
     * with its subs under subsKey, each sub naming its class under parentKey.
     */
    private static JsonArray tree(String table, String allName, String subsKey, String parentKey) {
        JsonArray all = new JsonArray();
        all.add(o("id", "0", "name", allName, subsKey, arr(o("id", "0", parentKey, "0", "name", "全部"))));
        for (JsonObject c : rows(table)) {
            // 全部 carries its class's id: goods and points lists send a row's id as cate_id, the others send it as tid
            JsonArray subs = arr(o("id", s(c, "id"), parentKey, s(c, "id"), "name", "全部"));
            for (JsonElement sub : c.getAsJsonArray("subs")) {
                subs.add(o("id", s((JsonObject) sub, "id"), parentKey, s(c, "id"), "name", s((JsonObject) sub, "name")));
            }
            all.add(o("id", s(c, "id"), "name", s(c, "name"), subsKey, subs));
        }
        return all;
    }

    private static JsonArray brands() {
        JsonArray all = new JsonArray();
        all.add(o("id", "0", "name", "全部品牌", "quan_sub", arr(o("id", "0", "pid", "0", "name", "全部品牌"))));
        for (JsonObject b : rows("brands")) {
            all.add(o("id", s(b, "id"), "name", s(b, "name"), "quan_sub", arr(o("id", s(b, "id"), "pid", s(b, "id"), "name", s(b, "name")))));
        }
        return all;
    }

    private static JsonObject deal(JsonObject a, JsonObject q, User u) {
        JsonObject d = byId("deals", str(q, "id"));
        if (d == null) {
            return fail(a, "商品不存在");
        }
        merge(a, dealRow(d));
        JsonArray tags = new JsonArray();
        for (JsonElement t : d.getAsJsonArray("tags")) {
            tags.add(o("k", tags.size() + 1, "v", t.getAsString()));
        }
        a.add("deal_tags", tags);
        a.addProperty("page_title", s(d, "sub_name"));
        a.addProperty("begin_time", s(d, "begin"));
        a.addProperty("end_time", s(d, "end"));
        a.addProperty("last_time_format", left(s(d, "end"), "剩余"));
        a.addProperty("description", s(d, "description"));
        a.addProperty("is_delivery", s(d, "delivery"));
        a.addProperty("is_collect", u != null && collected(u, s(d, "id")) ? 1 : 0);
        a.add("supplier_location_list", storesOf(d, q));
        return withReviews(a, "deal", s(d, "id"));
    }

    private static JsonObject youhui(JsonObject a, JsonObject q) {
        JsonObject y = byId("youhuis", str(q, "id"));
        if (y == null) {
            return fail(a, "优惠券不存在");
        }
        JsonObject info = youhuiRow(y);
        merge(info, o("avg_point", average("youhui", s(y, "id")), "user_count", s(y, "down_count"),
                "total_num", String.valueOf((int) (d(y, "total_num") - d(y, "down_count"))), "user_limit", s(y, "user_limit"),
                "score_limit", s(y, "score_limit"), "last_time_format", left(s(y, "end"), "剩余"), "expire_day", s(y, "expire_day")));
        a.add("youhui_info", info);
        a.addProperty("page_title", s(y, "name"));
        a.add("other_supplier_location", storesOf(y, q));
        return withReviews(a, "youhui", s(y, "id"));
    }

    private static JsonObject event(JsonObject a, JsonObject q, User u) {
        JsonObject e = byId("events", str(q, "id"));
        if (e == null) {
            return fail(a, "活动不存在");
        }
        JsonObject info = eventRow(e, q);
        JsonArray fields = new JsonArray();
        for (JsonElement f : e.getAsJsonArray("fields")) {
            JsonObject field = ((JsonObject) f).deepCopy();
            field.addProperty("event_id", s(e, "id"));
            fields.add(field);
        }
        merge(info, o("point_limit", point("event", s(e, "id")), "avg_point", point("event", s(e, "id")),
                "score_limit", s(e, "score_limit"), "event_begin_time_format", s(e, "begin"), "event_end_time_format", s(e, "end"),
                "submit_end_time_format", s(e, "submit_end"), "content", s(e, "content"), "event_fields", fields,
                "is_submit", u != null && signup(u, s(e, "id")) != null ? 1 : 0));
        a.add("event_info", info);
        a.addProperty("page_title", s(e, "name"));
        return withReviews(a, "event", s(e, "id"));
    }

    private static JsonObject store(JsonObject a, JsonObject q) {
        JsonObject st = byId("stores", str(q, "id"));
        if (st == null) {
            return fail(a, "商家不存在");
        }
        String id = s(st, "id");
        a.addProperty("id", id);
        a.addProperty("page_title", s(st, "name"));
        a.add("store_info", storeRow(st, q));
        List<JsonObject> others = new ArrayList<>(), tuan = new ArrayList<>(), goods = new ArrayList<>();
        List<JsonObject> events = new ArrayList<>(), youhuis = new ArrayList<>();
        for (JsonObject o : rows("stores")) {
            if (!o.equals(st) && s(o, "cate_id").equals(s(st, "cate_id"))) {
                others.add(storeRow(o, q));
            }
        }
        for (JsonObject d : rows("deals")) {
            if (d.getAsJsonArray("store_ids").contains(st.get("id"))) {
                (s(d, "kind").equals("tuan") ? tuan : goods).add(dealRow(d));
            }
        }
        for (JsonObject e : rows("events")) {
            if (s(e, "store_id").equals(id)) {
                events.add(eventRow(e, q));
            }
        }
        for (JsonObject y : rows("youhuis")) {
            if (y.getAsJsonArray("store_ids").contains(st.get("id"))) {
                youhuis.add(youhuiRow(y));
            }
        }
        a.add("other_supplier_location", gson.toJsonTree(others));
        a.add("tuan_list", gson.toJsonTree(tuan));
        a.add("deal_list", gson.toJsonTree(goods));
        a.add("event_list", gson.toJsonTree(events));
        a.add("youhui_list", gson.toJsonTree(youhuis));
        return withReviews(a, "store", id);
    }

    private static JsonObject withReviews(JsonObject a, String type, String id) {
        JsonArray dp = new JsonArray();
        for (JsonObject r : reviewsOf(type, id)) {
            dp.add(reviewRow(r));
        }
        a.add("dp_list", dp);
        a.addProperty("dp_count", String.valueOf(dp.size()));
        return a;
    }

    private static JsonObject notices(JsonObject a, JsonObject q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : rows("notices")) {
            list.add(o("id", s(n, "id"), "name", s(n, "name"), "title", s(n, "name"), "brief", s(n, "brief"),
                    "create_time", s(n, "create")));
        }
        a.addProperty("page_title", "公告");
        return page(a, "list", list, q, 10);
    }

    private static JsonObject notice(JsonObject a, JsonObject q) {
        JsonObject n = byId("notices", str(q, "id"));
        if (n == null) {
            a.add("result", o("content", "公告不存在"));
            return fail(a, "公告不存在");
        }
        a.addProperty("page_title", s(n, "name"));
        a.add("result", o("id", s(n, "id"), "name", s(n, "name"), "content", s(n, "content"), "create_time", s(n, "create")));
        return a;
    }

    /** Reviews of one thing: type store, deal, event or youhui, and data_id. */
    private static JsonObject reviews(JsonObject a, JsonObject q, User u) {
        String type = str(q, "type"), id = str(q, "data_id");
        List<JsonObject> list = new ArrayList<>();
        int[] stars = new int[6];
        double sum = 0;
        for (JsonObject r : reviewsOf(type, id)) {
            list.add(reviewRow(r));
            stars[(int) d(r, "point")]++;
            sum += d(r, "point");
        }
        String name = subjectName(type, id);
        merge(a, o("allow_dp", u != null && name != null ? 1 : 0, "name", name == null ? "" : name,
                "page_title", (name == null ? "" : name) + "的点评", "buy_dp_sum", String.valueOf(list.size()),
                "buy_dp_avg", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0));
        for (int i = 1; i <= 5; i++) {
            a.addProperty("star_" + i, String.valueOf(stars[i]));
        }
        return page(a, "item", list, q, 10);
    }

    // ---- actions on the things

    private static JsonObject addCart(JsonObject a, JsonObject q, User u) {
        JsonObject d = byId("deals", str(q, "deal_id"));
        if (d == null) {
            return fail(a, "商品不存在");
        }
        if (past(s(d, "end"))) {
            return fail(a, "该商品已过期");
        }
        JsonObject c = null;
        for (JsonObject r : mine("carts", u)) {
            if (s(r, "deal_id").equals(s(d, "id"))) {
                c = r;
            }
        }
        if (c == null) {
            insert("carts", o("id", id(), "user_id", u.userid, "deal_id", s(d, "id"), "number", 1));
        } else {
            c.addProperty("number", (int) d(c, "number") + 1);
        }
        a.addProperty("cart_count", mine("carts", u).size());
        return ok(a, "已加入购物车");
    }

    private static JsonObject addCollect(JsonObject a, JsonObject q, User u) {
        JsonObject d = byId("deals", str(q, "deal_id"));
        if (d == null) {
            return fail(a, "商品不存在");
        }
        if (collected(u, s(d, "id"))) {
            return ok(a, "您已经收藏过该商品");
        }
        insert("collects", o("id", id(), "user_id", u.userid, "deal_id", s(d, "id")));
        return ok(a, "收藏成功");
    }

    private static JsonObject download(JsonObject a, JsonObject q, User u) {
        JsonObject y = byId("youhuis", str(q, "id"));
        if (y == null) {
            return fail(a, "优惠券不存在");
        }
        int mineCount = 0;
        for (JsonObject c : mine("coupons", u)) {
            mineCount += s(c, "youhui_id").equals(s(y, "id")) ? 1 : 0;
        }
        if (past(s(y, "end"))) {
            return fail(a, "优惠券已过期");
        } else if (d(y, "down_count") >= d(y, "total_num")) {
            return fail(a, "优惠券已被领完");
        } else if (mineCount >= d(y, "user_limit")) {
            return fail(a, "每人限领" + s(y, "user_limit") + "张");
        } else if (u.score < d(y, "score_limit")) {
            return fail(a, "积分不足，需要" + s(y, "score_limit") + "积分");
        }
        String id = id();
        String sn = "YH" + s(y, "id") + id;
        insert("coupons", o("id", id, "user_id", u.userid, "youhui_id", s(y, "id"), "youhui_sn", sn, "used", 0, "create", now()));
        y.addProperty("down_count", (int) d(y, "down_count") + 1);
        a.addProperty("youhui_sn", sn);
        return ok(a, "领取成功，序列号：" + sn);
    }

    /** Event sign-up: field_values is [{"<field id>": "<answer>"}], one answer for each of the event's fields. */
    private static JsonObject submit(JsonObject a, JsonObject q, User u) {
        JsonObject e = byId("events", str(q, "event_id"));
        if (e == null) {
            return fail(a, "活动不存在");
        }
        JsonElement values = q.get("field_values");
        JsonObject answers = values != null && values.isJsonArray() && values.getAsJsonArray().size() > 0
                && values.getAsJsonArray().get(0).isJsonObject() ? values.getAsJsonArray().get(0).getAsJsonObject() : new JsonObject();
        for (JsonElement f : e.getAsJsonArray("fields")) {
            if (s(answers, s((JsonObject) f, "id")).trim().isEmpty()) {
                return fail(a, "请填写" + s((JsonObject) f, "field_show_name"));
            }
        }
        JsonObject mine = signup(u, s(e, "id"));
        if (past(s(e, "submit_end"))) {
            return fail(a, "报名已截止");
        } else if (mine != null) {
            mine.add("answers", answers);
            return ok(a, "修改报名成功");
        } else if (d(e, "submit_count") >= d(e, "total_count")) {
            return fail(a, "报名人数已满");
        } else if (u.score < d(e, "score_limit")) {
            return fail(a, "积分不足，需要" + s(e, "score_limit") + "积分");
        }
        String id = id();
        insert("signups", o("id", id, "user_id", u.userid, "event_id", s(e, "id"), "event_sn", "HD" + s(e, "id") + id,
                "answers", answers, "used", 0, "create", now()));
        e.addProperty("submit_count", (int) d(e, "submit_count") + 1);
        return ok(a, "报名成功");
    }

    private static JsonObject addReview(JsonObject a, JsonObject q, User u) {
        String type = str(q, "type"), id = str(q, "data_id"), content = str(q, "content");
        int point = num(q, 0, "point");
        if (subjectName(type, id) == null) {
            return fail(a, "点评对象不存在");
        } else if (content == null || content.trim().isEmpty()) {
            return fail(a, "请填写点评内容");
        } else if (point < 1 || point > 5) {
            return fail(a, "请选择评分");
        }
        insert("reviews", o("id", id(), "type", type, "data_id", id, "user_id", u.userid, "content", content,
                "point", point, "create", now(), "images", new JsonArray()));
        return ok(a, "点评成功");
    }

    // ---- users

    private static JsonObject login(JsonObject a, JsonObject q) {
        String name = str(q, "user_key"), pwd = str(q, "user_pwd");
        if (name == null || pwd == null) {
            return fail(a, "请输入用户名和密码");
        }
        User u = Users.byName(name);
        if (u == null || !pwdOk(u, pwd)) {
            return fail(a, "用户名或密码错误");
        }
        Users.startSession(u);
        return ok(merge(a, userJson(u)), "登录成功");
    }

    private static JsonObject register(JsonObject a, JsonObject q) {
        String email = str(q, "user_email"), name = str(q, "user_name"), pwd = str(q, "user_pwd");
        if (name == null || pwd == null || email == null) {
            return fail(a, "请填写邮箱、用户名和密码");
        } else if (Users.byName(name) != null) {
            return fail(a, "用户名已被注册");
        }
        synchronized (Users.class) {
            for (User o : Users.all) {
                if (email.equalsIgnoreCase(o.email)) {
                    return fail(a, "邮箱已被注册");
                }
            }
        }
        User u = Users.add(name, Users.md5(pwd), "");
        u.email = email;
        return ok(merge(a, userJson(u)), "注册成功");
    }

    private static JsonObject userJson(User u) {
        return o("id", u.userid, "user_name", u.username, "user_pwd", u.password, "email", u.email, "mobile", u.mobile,
                "sess_id", u.sess_id, "user_money", u.money, "user_score", u.score);
    }

    /** Sends a code to a mobile: printed here, as an SMS gateway would deliver it. */
    private static JsonObject sms(JsonObject a, JsonObject q) {
        String mobile = str(q, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(a, "手机号格式不正确");
        }
        if (num(q, 0, "unique") == 1 && Users.byName(mobile) != null) {
            return fail(a, "该手机号已注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS " + mobile + "] 您的验证码是" + code);
        return ok(a, "验证码已发送");
    }

    private static JsonObject bind(JsonObject a, JsonObject q, User u) {
        String mobile = str(q, "mobile"), code = str(q, "sms_verify");
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            return fail(a, "验证码错误");
        }
        User other = Users.byName(mobile);
        if (other != null && other != u) {
            return fail(a, "该手机号已被其他账号绑定");
        }
        smsCodes.remove(mobile);
        u.mobile = mobile;
        return ok(a, "绑定成功");
    }

    private static JsonObject center(JsonObject a, User u) {
        int unpaid = 0;
        for (JsonObject or : mine("orders", u)) {
            unpaid += d(or, "pay_status") == 0 ? 1 : 0;
        }
        return merge(a, o("page_title", "我的账户", "user_name", u.username, "user_avatar", u.icon,
                "user_money", u.money, "user_money_format", "¥" + money2(u.money), "user_score", u.score,
                "coupon_count", String.valueOf(countTag("tickets", u, 1)), "youhui_count", String.valueOf(countTag("coupons", u, 1)),
                "not_pay_order_count", String.valueOf(unpaid)));
    }

    // ---- cart, orders, payment

    private static JsonObject cart(JsonObject a, User u) {
        JsonObject list = new JsonObject();
        double total = 0;
        for (JsonObject row : cartItems(u)) {
            list.add(s(row, "id"), row);
            total += d(row, "total_price");
        }
        a.add("cart_list", list);
        a.addProperty("total_price", total);
        a.addProperty("page_title", "购物车");
        return a;
    }

    /** A cart row or an order's item as the cart and the confirm screen show it. */
    private static JsonObject itemRow(String id, JsonObject d, int number, double unit) {
        return o("id", id, "deal_id", s(d, "id"), "icon", s(d, "icon"), "sub_name", s(d, "sub_name"), "number", String.valueOf(number),
                "unit_price", unit, "total_price", unit * number, "deal_score", (int) d(d, "deal_score"),
                "return_score", (int) d(d, "deal_score") * number, "is_delivery", s(d, "delivery"));
    }

    private static List<JsonObject> cartItems(User u) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : mine("carts", u)) {
            JsonObject d = byId("deals", s(c, "deal_id"));
            rows.add(itemRow(s(c, "id"), d, (int) d(c, "number"), d(d, "current_price")));
        }
        return rows;
    }

    private static List<JsonObject> orderItems(JsonObject or) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : or.getAsJsonArray("items")) {
            JsonObject it = (JsonObject) e;
            rows.add(itemRow(String.valueOf(rows.size() + 1), byId("deals", s(it, "deal_id")), (int) d(it, "number"), d(it, "unit_price")));
        }
        return rows;
    }

    /** Checkout: takes the counts the user set (num: cart id to count); a user with no phone must bind one first. */
    private static JsonObject checkCart(JsonObject a, JsonObject q, User u) {
        JsonObject num = q.get("num") instanceof JsonObject ? q.getAsJsonObject("num") : new JsonObject();
        for (JsonObject c : mine("carts", u)) {
            if (num.has(s(c, "id"))) {
                c.addProperty("number", Math.max(1, num.get(s(c, "id")).getAsInt()));
            }
        }
        if (u.mobile == null || u.mobile.isEmpty()) {
            return fail(a, "请先绑定手机号");
        }
        return ok(a, mine("carts", u).isEmpty() ? "购物车为空" : "");
    }

    private static boolean needsDelivery(List<JsonObject> items) {
        for (JsonObject it : items) {
            if (s(it, "is_delivery").equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** Payments, and for things to be delivered the deliveries, the default address and the count of addresses. */
    private static JsonObject choices(JsonObject a, User u, List<JsonObject> items) {
        boolean need = needsDelivery(items);
        JsonObject address = defaultAddress(u);
        a.add("payment_list", db.get("payments"));
        a.add("delivery_list", need ? db.get("deliveries") : new JsonArray());
        a.add("consignee_info", need && address != null ? addressRow(address) : JsonNull.INSTANCE);
        a.addProperty("consignee_count", need ? String.valueOf(mine("addresses", u).size()) : "");
        a.addProperty("page_title", "确认订单");
        return a;
    }

    private static JsonObject costs(JsonObject a, List<JsonObject> items, String deliveryId, String paymentId) {
        double goods = 0;
        int score = 0;
        for (JsonObject it : items) {
            goods += d(it, "total_price");
            score += (int) d(it, "return_score");
        }
        boolean need = needsDelivery(items);
        JsonObject delivery = need ? byId("deliveries", deliveryId) : null;
        double fee = delivery == null ? 0 : d(delivery, "fee");
        JsonArray info = arr(o("name", "商品总价", "value", "¥" + money2(goods)));
        if (score > 0) {
            info.add(o("name", "所需积分", "value", score + "积分"));
        }
        if (need) {
            info.add(o("name", "运费", "value", "¥" + money2(fee)));
        }
        JsonObject payment = byId("payments", paymentId);
        if (payment != null) {
            info.add(o("name", "支付方式", "value", s(payment, "name")));
        }
        info.add(o("name", "应付总额", "value", "¥" + money2(goods + fee)));
        a.add("feeinfo", info);
        a.addProperty("pay_price", goods + fee);
        a.addProperty("pay_score", score);
        return a;
    }

    /** Submits the cart as a new order (or, given an unpaid order, changes its payment, delivery and message). */
    private static JsonObject done(JsonObject a, JsonObject q, User u, JsonObject or) {
        List<JsonObject> items = or == null ? cartItems(u) : orderItems(or);
        boolean need = needsDelivery(items);
        JsonObject address = defaultAddress(u);
        if (items.isEmpty()) {
            return fail(a, "购物车为空");
        } else if (need && address == null) {
            return fail(a, "请选择配送地址");
        } else if (need && byId("deliveries", str(q, "delivery_id")) == null) {
            return fail(a, "请选择配送方式");
        } else if (byId("payments", str(q, "payment")) == null) {
            return fail(a, "请选择支付方式");
        }
        if (or == null) {
            JsonArray lines = new JsonArray();
            for (JsonObject it : items) {
                lines.add(o("deal_id", s(it, "deal_id"), "number", (int) d(it, "number"), "unit_price", d(it, "unit_price")));
                delete("carts", byId("carts", s(it, "id")));
            }
            or = o("id", id(), "user_id", u.userid, "items", lines, "pay_status", 0, "create", now());
            insert("orders", or);
        }
        or.addProperty("delivery_id", need ? str(q, "delivery_id") : "0");
        or.addProperty("payment_id", str(q, "payment"));
        or.addProperty("address_id", need ? s(address, "id") : "0");
        or.addProperty("memo", str(q, "content") == null ? s(or, "memo") : str(q, "content"));
        a.addProperty("order_id", s(or, "id"));
        a.addProperty("order_sn", orderSn(or));
        return ok(a, "订单已提交，请尽快付款");
    }

    private static JsonObject order(JsonObject a, JsonObject q, User u) {
        JsonObject or = mineById("orders", u, str(q, "id"));
        if (or == null || d(or, "pay_status") != 0) {
            return fail(a, "订单不存在");
        }
        JsonObject list = new JsonObject();
        List<JsonObject> items = orderItems(or);
        for (JsonObject it : items) {
            list.add(s(it, "id"), it);
        }
        a.add("cart_list", list);
        a.addProperty("order_id", s(or, "id"));
        a.addProperty("memo", s(or, "memo"));
        return choices(a, u, items);
    }

    /** The order's payment: it stays unpaid, nothing here pays it. */
    private static JsonObject payment(JsonObject a, JsonObject q, User u) {
        JsonObject or = mineById("orders", u, str(q, "id"));
        if (or == null) {
            return fail(a, "订单不存在");
        }
        JsonObject pay = byId("payments", s(or, "payment_id"));
        String name = pay == null ? "" : s(pay, "name");
        String total = money2(d(orderRow(or), "total_price"));
        String sn = orderSn(or);
        boolean paid = d(or, "pay_status") == 1;
        String info = paid ? "订单" + sn + "已支付" : "订单" + sn + "待支付，应付金额 ¥" + total + "，请使用" + name + "付款";
        String spec = "out_trade_no=\"" + sn + "\"&subject=\"订单" + sn + "\"&total_fee=\"" + total + "\"";
        JsonObject config = o("total_fee", total, "order_spec", spec);
        if (pay != null && s(pay, "code").equals("Wxapp")) {
            // what WeChat's PayReq takes; the WeChat stand-in checks none of it
            String nonce = Users.md5(spec).substring(0, 16), stamp = String.valueOf(System.currentTimeMillis() / 1000);
            merge(config, o("appid", "wx_stub_app", "partnerid", "stub_partner", "prepayid", "wx" + sn, "noncestr", nonce,
                    "timestamp", stamp, "packagevalue", "Sign=WXPay", "sign", Users.md5(sn + nonce + stamp).toUpperCase()));
        }
        a.add("payment_code", o("payment_name", name, "pay_info", info, "config", config));
        return merge(a, o("pay_status", paid ? 1 : 0, "pay_info", info, "order_id", s(or, "id"), "order_sn", sn,
                "total_price", total, "page_title", "订单支付"));
    }

    private static JsonObject orderRow(JsonObject or) {
        JsonArray lines = new JsonArray();
        double total = 0;
        int count = 0;
        for (JsonObject it : orderItems(or)) {
            lines.add(o("deal_id", s(it, "deal_id"), "deal_icon", s(it, "icon"), "sub_name", s(it, "sub_name"), "number", s(it, "number"),
                    "unit_price", money2(d(it, "unit_price")), "total_price", money2(d(it, "total_price"))));
            total += d(it, "total_price");
            count += (int) d(it, "number");
        }
        JsonObject delivery = byId("deliveries", s(or, "delivery_id"));
        total += delivery == null ? 0 : d(delivery, "fee");
        boolean paid = d(or, "pay_status") == 1;
        return o("id", s(or, "id"), "order_sn", orderSn(or), "total_price", money2(total), "c", count,
                "pay_status", paid ? 1 : 0, "status", paid ? "已付款" : "待付款", "create_time", s(or, "create"),
                "memo", s(or, "memo"), "deal_order_item", lines);
    }

    private static JsonObject orders(JsonObject a, JsonObject q, User u) {
        int status = num(q, 0, "pay_status");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject or : mine("orders", u)) {
            if (d(or, "pay_status") == status) {
                list.add(0, orderRow(or));
            }
        }
        a.addProperty("page_title", status == 1 ? "已付款订单" : "待付款订单");
        return page(a, "item", list, q, 10);
    }

    private static JsonObject cancel(JsonObject a, JsonObject q, User u) {
        JsonObject or = mineById("orders", u, str(q, "id"));
        if (or == null) {
            return fail(a, "订单不存在");
        } else if (d(or, "pay_status") != 0) {
            return fail(a, "已付款的订单不能取消");
        }
        delete("orders", or);
        return ok(a, "订单已取消");
    }

    private static String orderSn(JsonObject or) {
        return s(or, "create").replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(s(or, "id")));
    }

    // ---- addresses

    private static JsonObject addresses(JsonObject a, User u) {
        JsonArray list = new JsonArray();
        for (JsonObject ad : mine("addresses", u)) {
            list.add(addressRow(ad));
        }
        a.add("consignee_list", list);
        a.addProperty("page_title", "配送地址");
        return a;
    }

    private static JsonObject addressRow(JsonObject ad) {
        JsonObject row = ad.deepCopy();
        row.remove("user_id");
        for (int i = 1; i <= 4; i++) {
            JsonObject region = byId("regions", s(ad, "region_lv" + i));
            row.addProperty("region_lv" + i + "_name", region == null ? "" : s(region, "name"));
        }
        return row;
    }

    private static JsonObject defaultAddress(User u) {
        for (JsonObject ad : mine("addresses", u)) {
            if (s(ad, "is_default").equals("1")) {
                return ad;
            }
        }
        return null;
    }

    private static JsonObject saveAddress(JsonObject a, JsonObject q, User u) {
        String id = str(q, "id");
        JsonObject ad = set(id) ? mineById("addresses", u, id) : o("id", id(), "user_id", u.userid,
                "is_default", mine("addresses", u).isEmpty() ? "1" : "0");
        if (ad == null) {
            return fail(a, "地址不存在");
        }
        for (String k : new String[] {"consignee", "mobile", "address"}) {
            if (str(q, k) == null) {
                return fail(a, "请填写完整的收货信息");
            }
        }
        for (String k : new String[] {"consignee", "mobile", "address", "zip", "region_lv1", "region_lv2", "region_lv3", "region_lv4"}) {
            ad.addProperty(k, str(q, k) == null ? "" : str(q, k));
        }
        if (!set(id)) {
            insert("addresses", ad);
        }
        a.addProperty("id", s(ad, "id"));
        return ok(a, "保存成功");
    }

    private static JsonObject delAddress(JsonObject a, JsonObject q, User u) {
        JsonObject ad = mineById("addresses", u, str(q, "id"));
        if (ad == null) {
            return fail(a, "地址不存在");
        }
        delete("addresses", ad);
        List<JsonObject> left = mine("addresses", u);
        if (s(ad, "is_default").equals("1") && !left.isEmpty()) {
            left.get(0).addProperty("is_default", "1");
        }
        return ok(a, "删除成功");
    }

    private static JsonObject setDefault(JsonObject a, JsonObject q, User u) {
        JsonObject ad = mineById("addresses", u, str(q, "id"));
        if (ad == null) {
            return fail(a, "地址不存在");
        }
        for (JsonObject o : mine("addresses", u)) {
            o.addProperty("is_default", o == ad ? "1" : "0");
        }
        return ok(a, "设置成功");
    }

    // ---- the user's lists

    private static JsonObject collects(JsonObject a, JsonObject q, User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : mine("collects", u)) {
            JsonObject row = dealRow(byId("deals", s(c, "deal_id")));
            row.addProperty("collect_id", s(c, "id"));
            list.add(0, row);
        }
        a.addProperty("page_title", "我的收藏");
        return page(a, "goods_list", list, q, 10);
    }

    /** Tickets (uc_coupon), coupons (uc_youhui) and sign-ups (uc_event) by tag: 2 all, 1 unused, 3 used, 0 expired. */
    private static JsonObject tickets(JsonObject a, String ctl, JsonObject q, User u) {
        String table = ctl.equals("uc_coupon") ? "tickets" : ctl.equals("uc_youhui") ? "coupons" : "signups";
        int tag = num(q, 2, "tag");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : mine(table, u)) {
            if (tag == 2 || tag(table, t) == tag) {
                list.add(0, table.equals("tickets") ? ticketRow(t) : table.equals("coupons") ? couponRow(t) : signupRow(t));
            }
        }
        a.addProperty("tag", tag);
        a.addProperty("page_title", ctl.equals("uc_coupon") ? "我的团购券" : ctl.equals("uc_youhui") ? "我的优惠券" : "我的活动");
        return page(a, "item", list, q, 10);
    }

    private static int tag(String table, JsonObject t) {
        String end = table.equals("tickets") ? ticketEnd(t) : table.equals("coupons") ? couponEnd(t)
                : s(byId("events", s(t, "event_id")), "end");
        return d(t, "used") == 1 ? 3 : past(end) ? 0 : 1;
    }

    private static int countTag(String table, User u, int tag) {
        int n = 0;
        for (JsonObject t : mine(table, u)) {
            n += tag(table, t) == tag ? 1 : 0;
        }
        return n;
    }

    private static String ticketEnd(JsonObject t) {
        return t.has("end") ? s(t, "end") : s(byId("deals", s(t, "deal_id")), "end");
    }

    private static String couponEnd(JsonObject c) {
        JsonObject y = byId("youhuis", s(c, "youhui_id"));
        return LocalDateTime.parse(s(c, "create"), FMT).plusDays((long) d(y, "expire_day")).format(FMT);
    }

    private static JsonObject ticketRow(JsonObject t) {
        JsonObject d = byId("deals", s(t, "deal_id"));
        JsonObject st = storeOf(d);
        return o("id", s(t, "id"), "deal_id", s(d, "id"), "order_id", s(t, "order_id"), "name", s(d, "name"), "password", s(t, "password"),
                "qrcode", img("qrcode_" + s(t, "password")), "end_time", ticketEnd(t), "dealIcon", s(d, "icon"), "spName", s(st, "name"),
                "spTel", s(st, "tel"), "spAddress", s(st, "address"), "status", tag("tickets", t));
    }

    private static JsonObject couponRow(JsonObject c) {
        JsonObject y = byId("youhuis", s(c, "youhui_id"));
        return o("id", s(c, "youhui_id"), "youhui_id", s(y, "id"), "name", s(y, "name"), "youhui_sn", s(c, "youhui_sn"),
                "qrcode", img("qrcode_" + s(c, "youhui_sn")), "create_time", s(c, "create"), "expire_time", couponEnd(c),
                "status", tag("coupons", c));
    }

    private static JsonObject signupRow(JsonObject sg) {
        JsonObject e = byId("events", s(sg, "event_id"));
        return o("id", s(sg, "id"), "event_id", s(e, "id"), "name", s(e, "name"), "event_sn", s(sg, "event_sn"),
                "qrcode", img("qrcode_" + s(sg, "event_sn")), "event_begin_time", s(e, "begin"), "event_end_time", s(e, "end"),
                "create_time", s(sg, "create"), "status", tag("signups", sg));
    }

    private static JsonObject signup(User u, String eventId) {
        for (JsonObject sg : mine("signups", u)) {
            if (s(sg, "event_id").equals(eventId)) {
                return sg;
            }
        }
        return null;
    }

    private static boolean collected(User u, String dealId) {
        for (JsonObject c : mine("collects", u)) {
            if (s(c, "deal_id").equals(dealId)) {
                return true;
            }
        }
        return false;
    }

    // ---- rows as the screens read them

    private static JsonObject storeRow(JsonObject st, JsonObject q) {
        return o("id", s(st, "id"), "name", s(st, "name"), "preview", s(st, "preview"),
                "avg_point", average("store", s(st, "id")),
                "dp_count", String.valueOf(reviewsOf("store", s(st, "id")).size()), "address", s(st, "address"), "tel", s(st, "tel"),
                "brief", s(st, "brief"), "distance", distance(q, st), "xpoint", d(st, "lng"), "ypoint", d(st, "lat"));
    }

    private static JsonObject dealRow(JsonObject d) {
        return o("id", s(d, "id"), "name", s(d, "name"), "sub_name", s(d, "sub_name"), "icon", s(d, "icon"), "brief", s(d, "brief"),
                "origin_price", money(d(d, "origin_price")), "current_price", money(d(d, "current_price")),
                "buy_count", s(d, "buy_count"), "auto_order", s(d, "auto_order"), "deal_score", s(d, "deal_score"),
                "return_score_show", s(d, "deal_score"), "avg_point", point("deal", s(d, "id")));
    }

    private static JsonObject eventRow(JsonObject e, JsonObject q) {
        return o("id", s(e, "id"), "name", s(e, "name"), "icon", s(e, "icon"), "brief", s(e, "brief"), "address", s(e, "address"),
                "submit_count", s(e, "submit_count"), "total_count", s(e, "total_count"), "sheng_time_format", left(s(e, "end"), ""),
                "distance", distance(q, storeOf(e)), "event_begin_time", s(e, "begin"), "event_end_time", s(e, "end"));
    }

    private static JsonObject youhuiRow(JsonObject y) {
        return o("id", s(y, "id"), "name", s(y, "name"), "icon", s(y, "icon"), "list_brief", s(y, "list_brief"),
                "down_count", s(y, "down_count"), "begin_time", s(y, "begin"), "end_time", s(y, "end"));
    }

    private static JsonObject reviewRow(JsonObject r) {
        JsonArray images = new JsonArray(), oimages = new JsonArray();
        for (JsonElement i : r.getAsJsonArray("images")) {
            images.add(img(i.getAsString() + "_s"));
            oimages.add(img(i.getAsString()));
        }
        User by = Users.byId(s(r, "user_id"));
        return o("id", s(r, "id"), "type", s(r, "type"), "data_id", s(r, "data_id"), "name", subjectName(s(r, "type"), s(r, "data_id")),
                "user_name", by == null ? "" : by.username, "content", s(r, "content"), "point", s(r, "point"),
                "create_time", s(r, "create"), "images", images, "oimages", oimages);
    }

    private static JsonArray storesOf(JsonObject thing, JsonObject q) {
        JsonArray list = new JsonArray();
        for (JsonElement id : thing.getAsJsonArray("store_ids")) {
            list.add(storeRow(byId("stores", id.getAsString()), q));
        }
        return list;
    }

    private static JsonObject storeOf(JsonObject thing) {
        return byId("stores", thing.has("store_id") ? s(thing, "store_id") : thing.getAsJsonArray("store_ids").get(0).getAsString());
    }

    private static String subjectName(String type, String id) {
        JsonObject r = type == null ? null : byId(type.equals("deal") ? "deals" : type + "s", id);
        return r == null ? null : type.equals("deal") ? s(r, "sub_name") : s(r, "name");
    }

    private static List<JsonObject> reviewsOf(String type, String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows("reviews")) {
            if (s(r, "type").equals(type) && s(r, "data_id").equals(id)) {
                list.add(0, r);
            }
        }
        return list;
    }

    private static double avg(String type, String id) {
        double sum = 0;
        List<JsonObject> list = reviewsOf(type, id);
        for (JsonObject r : list) {
            sum += d(r, "point");
        }
        return list.isEmpty() ? 0 : sum / list.size();
    }

    /** The rating as the screens parse it: a whole number. */
    private static String point(String type, String id) {
        return String.valueOf(Math.round(avg(type, id)));
    }

    /** An average rating as a server gives it, to one decimal (e.g. "4.5"). */
    private static String average(String type, String id) {
        return String.valueOf(Math.round(avg(type, id) * 10) / 10.0);
    }

    private static String type(String table) {
        return table.equals("deals") ? "deal" : table.substring(0, table.length() - 1);
    }

    // ---- distances and times

    private static double km(JsonObject q, JsonObject st) {
        double lat = dbl(q, "m_latitude"), lng = dbl(q, "m_longitude");
        if (lat == 0 || st == null) {
            return 0;
        }
        double dLat = Math.toRadians(d(st, "lat") - lat), dLng = Math.toRadians(d(st, "lng") - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d(st, "lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static String distance(JsonObject q, JsonObject st) {
        return String.format("%.1f", km(q, st));
    }

    private static boolean past(String time) {
        return LocalDateTime.parse(time, FMT).isBefore(LocalDateTime.now());
    }

    private static String left(String end, String prefix) {
        Duration d = Duration.between(LocalDateTime.now(), LocalDateTime.parse(end, FMT));
        if (d.isNegative()) {
            return "已结束";
        }
        return prefix + (d.toDays() > 0 ? d.toDays() + "天" + d.toHoursPart() + "小时" : d.toHoursPart() + "小时" + d.toMinutesPart() + "分");
    }

    private static String now() {
        return LocalDateTime.now().format(FMT);
    }

    // ---- helpers

    /** The seed, with its day offsets turned into times. */
    private static JsonObject load() {
        JsonObject seed = StubServer.seed("market.json");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    for (String k : TIMES) {
                        JsonObject r = row.getAsJsonObject();
                        if (r.has(k)) {
                            r.addProperty(k, T0.plusMinutes(Math.round(r.get(k).getAsDouble() * 1440)).format(FMT));
                        }
                    }
                }
            }
        }
        for (JsonElement or : seed.getAsJsonArray("orders")) {
            for (JsonElement it : or.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject line = it.getAsJsonObject();
                for (JsonElement d : seed.getAsJsonArray("deals")) {
                    if (d.getAsJsonObject().get("id").equals(line.get("deal_id"))) {
                        line.add("unit_price", d.getAsJsonObject().get("current_price"));
                    }
                }
            }
        }
        return seed;
    }

    private static List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static void insert(String table, JsonObject row) {
        db.getAsJsonArray(table).add(row);
    }

    private static void delete(String table, JsonObject row) {
        db.getAsJsonArray(table).remove(row);
    }

    private static JsonObject byId(String table, String id) {
        for (JsonObject r : rows(table)) {
            if (s(r, "id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static List<JsonObject> mine(String table, User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows(table)) {
            if (s(r, "user_id").equals(u.userid)) {
                list.add(r);
            }
        }
        return list;
    }

    private static JsonObject mineById(String table, User u, String id) {
        for (JsonObject r : mine(table, u)) {
            if (s(r, "id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static User user(JsonObject q) {
        User u = Users.bySession(str(q, "sess_id"));
        if (u == null && str(q, "email") != null && str(q, "pwd") != null) {
            u = Users.byName(str(q, "email"));
            u = u != null && pwdOk(u, str(q, "pwd")) ? u : null;
        }
        return u;
    }

    /** A password as typed or as its MD5. */
    private static boolean pwdOk(User u, String pwd) {
        return pwd.equalsIgnoreCase(u.password) || Users.md5(pwd).equalsIgnoreCase(u.password);
    }

    /** A category or sub-category id; others (the lists' own defaults, e.g. "8") filter nothing. */
    private static boolean isCate(String id) {
        for (JsonObject c : rows("categories")) {
            for (JsonElement sub : c.getAsJsonArray("subs")) {
                if (set(id) && (s(c, "id").equals(id) || s((JsonObject) sub, "id").equals(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean set(String id) {
        return id != null && !id.equals("0");
    }

    private static JsonObject page(JsonObject a, String key, List<JsonObject> rows, JsonObject q, int size) {
        int page = Math.max(1, num(q, 1, "page"));
        int total = rows.size();
        a.add(key, gson.toJsonTree(PortalApi.page(rows, page, size)));
        a.add("page", o("page", page, "page_size", size, "data_total", total, "page_total", (total + size - 1) / size));
        return a;
    }

    private static JsonArray shape(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            list.add(f.apply(r));
        }
        return list;
    }

    private static JsonObject ok(JsonObject a, String info) {
        a.addProperty("status", 1);
        a.addProperty("info", info);
        return a;
    }

    private static JsonObject fail(JsonObject a, String info) {
        a.addProperty("status", 0);
        a.addProperty("info", info);
        return a;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray arr(JsonObject... rows) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            list.add(r);
        }
        return list;
    }

    /** A request value: the first of the keys that holds something other than null or the text "null". */
    private static String str(JsonObject q, String... keys) {
        for (String k : keys) {
            JsonElement e = q.get(k);
            String v = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            if (clean(v) != null) {
                return v;
            }
        }
        return null;
    }

    private static String clean(String v) {
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static int num(JsonObject q, int dflt, String... keys) {
        return str(q, keys) == null ? dflt : (int) dbl(q, keys);
    }

    private static double dbl(JsonObject q, String... keys) {
        try {
            return Double.parseDouble(str(q, keys));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static String money2(double v) {
        return String.format("%.2f", v);
    }

    private static String img(String name) {
        return PortalApi.IMG + name + ".jpg";
    }

    private static String id() {
        return String.valueOf(nextId++);
    }
}
