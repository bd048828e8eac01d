// Stand-in backend, home, money and coupons area: news, activities, top-up orders, recharge and consumption records, paying a consumption, coupons, points orders.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.err;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.pick;
import static com.lormerel.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Money {
    /** Fields of a coupon as coupon/list and consume/info send it (Coupons.parseJsonInfo). */
    static final String[] COUPON = {"id", "money", "title", "state", "limit", "limit_gas", "invalid_time", "subtitle"};
    /** coupon/list's type -> the stored status (2 unused, 3 used, 4 expired) and back for "state". */
    static final String[] STATUS = {"", "", "unuse", "used", "expired"};

    // State: seeded from money*.json by reset; records of every user, newest (highest id) first.
    static List<JsonObject> news, activities, orders, recharges, consumptions;
    private static StandInServer server;

    private Money() {
    }

    static void register(final StandInServer s) {
        server = s;
        s.onReset(new Runnable() {
            @Override
            public void run() {
                reset(s);
            }
        });

        // params: access_token, uq_code, last_id, page_size -> {last_id, list:[{title,thumb,url,create_time}]}
        on(s, null, "/news/list", (r, u) -> ok(page(news, null, r, "list")));
        on(s, null, "/activity/list", (r, u) -> ok(page(activities, null, r, "list")));

        // params: access_token, uq_code, last_id, page_size -> {"errcode":0,"last_id":..,"data":[{status,score,create_time,product}]}
        on(s, null, "/exchange/order", (r, u) -> {
            JsonObject p = page(orders, u, r, "list");
            JsonObject o = ok(p.get("list"));
            o.add("last_id", p.get("last_id"));
            return o;
        });

        // params: access_token, uq_code, money -> {sign: "<JSON text: prepayid, noncestr, timestamp, sign>"}
        on(s, null, "/recharge/order", (r, u) -> {
            double money = amount(r.p("money"));
            if (!(money > 0)) return err(40003, "充值金额不正确");
            String prepayid = "wx" + hex(s, 14);
            JsonObject order = obj("id", nextId(recharges), "mobile", str(u, "mobile"), "pay_type", "WECHATPAY",
                    "pay_state", 1, "order_time", LocalDateTime.now().format(TIME), "money", fmt(money),
                    "station", "", "coupon", new JsonArray(), "prepayid", prepayid);
            recharges.add(0, order);
            String sign = obj("prepayid", prepayid, "noncestr", hex(s, 8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", hex(s, 16)).toString();
            return ok(obj("sign", sign));
        });

        // params: access_token, uq_code, last_id, page_size, [recharge_date yyyy-M-d], [pay_type]
        on(s, "api.payservice.example", "/recharge/record", (r, u) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : of(recharges, u)) {
                if (matches(o, "order_time", r.p("recharge_date"))
                        && (r.p("pay_type").isEmpty() || r.p("pay_type").equals(str(o, "pay_type")))) {
                    mine.add(pick(o, "id", "pay_type", "pay_state", "order_time", "coupon", "station", "money"));
                }
            }
            return ok(page(mine, null, r, "records"));
        });

        // params: access_token, uq_code, last_id, page_size, [tdate yyyy-M-d]
        on(s, "api.app.example", "/consume/record", (r, u) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : of(consumptions, u)) {
                if (matches(o, "create_time", r.p("tdate"))) mine.add(o);
            }
            return ok(page(mine, null, r, "records"));
        });

        // params: access_token, uq_code, trade_no -> the record + balance + coupons usable for it
        on(s, null, "/consume/info", (r, u) -> {
            JsonObject c = consumption(u, r.p("trade_no"));
            if (c == null) return err(40004, "消费记录不存在");
            JsonObject data = c.deepCopy();
            data.remove("mobile");
            data.addProperty("balance", str(u, "my_balance"));
            JsonArray usable = new JsonArray();
            for (JsonObject k : coupons(u)) {
                if (usableFor(k, c)) usable.add(coupon(k));
            }
            data.add("coupons", usable);
            return ok(data);
        });

        // params: access_token, uq_code, trade_no, [coupon_id], safe_pass: the balance pays, after the safety password
        on(s, null, "/consume/pay", (r, u) -> {
            JsonObject c = consumption(u, r.p("trade_no"));
            if (c == null) return err(40004, "消费记录不存在");
            if (c.get("state").getAsInt() != 0) return err(40005, "该笔消费已支付");
            if (!"1".equals(str(u, "is_safe_set"))) return err(80001, "您还未设置安全密码");
            if (!str(u, "safe_password").equals(r.p("safe_pass"))) return err(80002, "安全密码错误");
            JsonObject k = null;
            if (!r.p("coupon_id").isEmpty()) {
                for (JsonObject x : coupons(u)) if (str(x, "id").equals(r.p("coupon_id"))) k = x;
                if (k == null || !usableFor(k, c)) return err(40007, "优惠券不可用");
            }
            double due = Math.max(0, amount(str(c, "money")) - (k == null ? 0 : k.get("money").getAsDouble()));
            double balance = amount(str(u, "my_balance"));
            if (balance + 1e-9 < due) return err(40606, "余额不足");
            u.addProperty("my_balance", fmt(balance - due));
            c.addProperty("state", 1);
            c.addProperty("total_fee", fmt(due));
            if (k != null) {
                k.addProperty("status", "used");
                c.add("choose_coupon", coupon(k));
            }
            return ok(null);
        });

        // params: access_token, uq_code, type (2 unused, 3 used, 4 expired), [last_id], [page_size]
        on(s, null, "/coupon/list", (r, u) -> {
            int type = r.p("type").matches("[234]") ? Integer.parseInt(r.p("type")) : 0;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject k : coupons(u)) {
                if (type > 0 && STATUS[type].equals(str(k, "status"))) list.add(coupon(k));
            }
            return ok(page(list, null, r, "list"));
        });
    }

    // ---- for code among the tests ----

    /** The next request to this path (of any host) answers this error instead (a failing backend). */
    public static void failNext(String path, int errcode, String errmsg) {
        synchronized (server) {
            StandInServer.failPath = path;
            StandInServer.failReply = err(errcode, errmsg);
        }
    }

    /** Copies of this mobile's recharge records, newest first (top-ups made through the app come first). */
    public static List<JsonObject> recharges(String mobile) {
        synchronized (server) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : recharges) if (mobile.equals(str(o, "mobile"))) out.add(o.deepCopy());
            return out;
        }
    }

    /** A copy of the consumption record with this trade number (null if none). */
    public static JsonObject consumption(String tradeNo) {
        synchronized (server) {
            for (JsonObject o : consumptions) if (tradeNo.equals(str(o, "trade_no"))) return o.deepCopy();
            return null;
        }
    }

    // ---- state ----

    static void reset(StandInServer s) {
        StandInServer.failPath = null;
        JsonObject seed = StandInServer.load("money.json").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            s.accounts.put(a.get("mobile").getAsString(), a);
        }
        news = list(seed, "news");
        activities = list(seed, "activities");
        orders = list(seed, "orders");
        JsonObject records = StandInServer.load("money_records.json").getAsJsonObject();
        recharges = list(records, "recharges");
        consumptions = list(records, "consumptions");
        for (Map.Entry<String, JsonElement> e : StandInServer.load("money_coupons.json").getAsJsonObject().entrySet()) {
            JsonObject a = s.accounts.get(e.getKey());
            if (a != null) a.add("coupons", e.getValue());
        }
    }

    /** Registers a logged-in endpoint (for one host when host is given). */
    private static void on(StandInServer s, String host, final String path, final StandInServer.UserHandler h) {
        StandInServer.Handler handler = s.user(h);
        if (host == null) s.on(path, handler);
        else s.on(host, path, handler);
    }

    /** The seed array, highest id first. */
    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        out.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return out;
    }

    private static List<JsonObject> of(List<JsonObject> records, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : records) if (str(o, "mobile").equals(str(u, "mobile"))) out.add(o);
        return out;
    }

    /**
     * One page of rows (newest first, of user u when given): those after last_id ("0" or absent: from the top),
     * page_size of them (20 when absent) -> {last_id: id of the page's last row, key: rows}.
     */
    static JsonObject page(List<JsonObject> rows, JsonObject u, Req r, String key) {
        if (u != null) rows = of(rows, u);
        String last = r.p("last_id");
        int size = r.p("page_size").matches("\\d+") ? Integer.parseInt(r.p("page_size")) : 20;
        int from = 0;
        if (!last.isEmpty() && !last.equals("0")) {
            while (from < rows.size() && !str(rows.get(from), "id").equals(last)) from++;
            from++;
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && out.size() < size; i++) {
            JsonObject row = rows.get(i).deepCopy();
            row.remove("mobile");
            row.remove("prepayid");
            out.add(row);
            last = str(row, "id");
        }
        return obj("last_id", last.isEmpty() ? "0" : last, key, out);
    }

    /** Whether the record's time (yyyy-MM-dd ...) falls on the day asked for (yyyy-M-d; "" matches all). */
    private static boolean matches(JsonObject o, String field, String day) {
        if (day.isEmpty()) return true;
        try {
            return LocalDate.parse(day, DateTimeFormatter.ofPattern("yyyy-M-d"))
                    .equals(LocalDate.parse(str(o, field).substring(0, 10)));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JsonObject consumption(JsonObject u, String tradeNo) {
        for (JsonObject o : of(consumptions, u)) if (str(o, "trade_no").equals(tradeNo)) return o;
        return null;
    }

    private static List<JsonObject> coupons(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        if (u.has("coupons")) for (JsonElement e : u.getAsJsonArray("coupons")) out.add(e.getAsJsonObject());
        return out;
    }

    /** An unused coupon whose minimum spend ("limit") the consumption reaches. */
    private static boolean usableFor(JsonObject k, JsonObject c) {
        return "unuse".equals(str(k, "status")) && amount(str(k, "limit")) <= amount(str(c, "money"));
    }

    private static JsonObject coupon(JsonObject k) {
        JsonObject o = pick(k, COUPON);
        int state = 2;
        while (state < STATUS.length && !STATUS[state].equals(str(k, "status"))) state++;
        o.addProperty("state", state);
        return o;
    }

    private static long nextId(List<JsonObject> rows) {
        long id = 0;
        for (JsonObject o : rows) id = Math.max(id, o.get("id").getAsLong());
        return id + 1;
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return String.format("%.2f", d);
    }

    private static String hex(StandInServer s, int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", s.random.nextInt(256)));
        return sb.toString();
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
}
