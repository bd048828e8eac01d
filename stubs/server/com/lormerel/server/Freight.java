// Stand-in backend, freight area: offers, grabbing and paying, orders in transit with load and sign, finished orders.
// Envelope {"code":0,"msg":"","object":...}; the freight service knows its users by the "phone" they send.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Freight {
    /** Filters of service/kamogoods: the request field and the offer field it must equal. */
    private static final String[] FILTERS = {"fromProvince", "fromCity", "fromCountry", "targetProvince", "targetCity",
            "goodsType"};
    private static final String[] OFFER = {"id", "fromProvince", "fromCity", "fromCountry", "targetProvince",
            "targetCity", "targetCountry", "goodsType", "remark", "payment", "price", "loadingFee", "unloadingFee",
            "numbers", "remaindNumbers"};
    /** finishOrdersGet pages (KamoFinishFragement.PAGE_SIZE). */
    private static final int FINISHED_PAGE = 20;

    private static double ratio;
    private static int pageSize;
    private static final List<JsonObject> goods = new ArrayList<>();
    private static final Map<String, JsonObject> going = new HashMap<>();   // phone -> order in transit
    private static final List<JsonObject> finished = new ArrayList<>();     // each with its driver's "phone"
    private static int orderSeq;

    private Freight() {
    }

    static void register(final StandInServer s) {
        s.onReset(new Runnable() {
            @Override
            public void run() {
                JsonObject seed = StandInServer.load("freight.json").getAsJsonObject();
                ratio = seed.get("ratio").getAsDouble();
                pageSize = seed.get("page_size").getAsInt();
                goods.clear();
                for (JsonElement e : seed.getAsJsonArray("goods")) goods.add(e.getAsJsonObject());
                going.clear();
                finished.clear();
                for (JsonElement e : seed.getAsJsonArray("finished")) finished.add(e.getAsJsonObject());
                orderSeq = 0;
            }
        });

        // params: phone, page (1-based), filters of FILTERS (absent = any; goodsType "全选" = any)
        // -> {"ratio", "pages", "allGoods":[offer...]}: the open offers (trucks still needed)
        s.on("/service/kamogoods", r -> {
            if (!s.accounts.containsKey(r.p("phone"))) return fail(1, "用户不存在");
            int page = toInt(r.p("page"));
            if (page < 1) return fail(1, "页码错误");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject g : goods) if (g.get("remaindNumbers").getAsInt() > 0 && matches(g, r)) hits.add(g);
            JsonArray all = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(hits.size(), page * pageSize); i++) {
                all.add(StandInServer.pick(hits.get(i), OFFER));
            }
            return ok(obj("ratio", ratio, "pages", (hits.size() + pageSize - 1) / pageSize, "allGoods", all));
        });

        // params: phone -> the order in transit, or object null (KamoProductDetailAcitivity, KamoGoingFragement)
        s.on("/service/goingOrdersGet", r -> {
            if (!s.accounts.containsKey(r.p("phone"))) return fail(1, "用户不存在");
            JsonObject o = going.get(r.p("phone"));
            return ok(o == null ? JsonNull.INSTANCE : o);
        });

        // params: phone, goods_id, safe_pass -> {"payCount"}: the grab fee (price x ratio; "0" for a free offer)
        // taken from the balance; 80001 no safety password, 80002 wrong one, 40606 balance too low.
        s.on("/service/kamoGrab", r -> {
            String phone = r.p("phone");
            JsonObject u = s.accounts.get(phone);
            if (u == null) return fail(1, "用户不存在");
            if (u.get("is_verify").getAsInt() != 2) return fail(1, "请先进行实名认证");
            if (going.containsKey(phone)) return fail(1, "您有运输中的订单，送达后才能抢单");
            JsonObject g = null;
            for (JsonObject x : goods) if (str(x, "id").equals(r.p("goods_id"))) g = x;
            if (g == null || g.get("remaindNumbers").getAsInt() <= 0) return fail(1, "该货源已被抢完");
            if (!"1".equals(str(u, "is_safe_set"))) return fail(80001, "请先设置安全密码");
            if (!str(u, "safe_password").equals(r.p("safe_pass"))) return fail(80002, "安全密码错误");
            BigDecimal fee = g.has("free") && g.get("free").getAsBoolean() ? BigDecimal.ZERO
                    : g.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(ratio)).setScale(2, java.math.RoundingMode.HALF_UP);
            BigDecimal balance = new BigDecimal(str(u, "my_balance"));
            if (balance.compareTo(fee) < 0) return fail(40606, "余额不足，请先充值");
            u.addProperty("my_balance", balance.subtract(fee).setScale(2).toPlainString());
            g.addProperty("remaindNumbers", g.get("remaindNumbers").getAsInt() - 1);
            JsonObject o = newOrder(phone, g);
            going.put(phone, o);
            return ok(obj("payCount", fee.signum() == 0 ? "0" : fee.toPlainString(), "orderNo", o.get("orderNo")));
        });

        // params: phone, order_no, load (tons) -> the order in transit is loaded now
        s.on("/service/kamoLoading", r -> {
            JsonObject o = going.get(r.p("phone"));
            if (o == null || !str(o, "orderNo").equals(r.p("order_no"))) return fail(1, "订单不存在");
            if (!str(o, "loadingTime").isEmpty()) return fail(1, "该订单已装货");
            BigDecimal load;
            try {
                load = new BigDecimal(r.p("load").trim());
            } catch (NumberFormatException e) {
                load = BigDecimal.ZERO;
            }
            if (load.signum() <= 0) return fail(1, "请输入正确的装货吨数");
            o.addProperty("load", load);
            o.addProperty("loadingTime", now());
            return ok(null);
        });

        // params: phone, order_no, sign (the signer) -> the loaded order is delivered and finished
        s.on("/service/kamoSign", r -> {
            String phone = r.p("phone");
            JsonObject o = going.get(phone);
            if (o == null || !str(o, "orderNo").equals(r.p("order_no"))) return fail(1, "订单不存在");
            if (str(o, "loadingTime").isEmpty()) return fail(1, "请先装货");
            if (r.p("sign").trim().isEmpty()) return fail(1, "请输入签收人");
            o.addProperty("signTime", now());
            o.addProperty("signer", r.p("sign").trim());
            going.remove(phone);
            finished.add(o);
            return ok(null);
        });

        // params: phone, page (1-based) -> [order...], the newest delivery first
        s.on("/service/finishOrdersGet", r -> {
            if (!s.accounts.containsKey(r.p("phone"))) return fail(1, "用户不存在");
            int page = toInt(r.p("page"));
            if (page < 1) return fail(1, "页码错误");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : finished) if (str(o, "phone").equals(r.p("phone"))) mine.add(o);
            Collections.sort(mine, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return str(b, "signTime").compareTo(str(a, "signTime"));
                }
            });
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * FINISHED_PAGE; i < Math.min(mine.size(), page * FINISHED_PAGE); i++) {
                list.add(mine.get(i));
            }
            return ok(list);
        });
    }

    static JsonObject ok(Object object) {
        JsonObject o = obj("code", 0, "msg", "");
        if (object != null) o.add("object", StandInServer.tree(object));
        return o;
    }

    static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static boolean matches(JsonObject g, Req r) {
        for (String k : FILTERS) {
            String v = r.p(k);
            if (!v.isEmpty() && !(k.equals("goodsType") && v.equals("全选")) && !v.equals(str(g, k))) return false;
        }
        return true;
    }

    /** The order a grab makes: the offer's goods and fees, sender and receiver, not yet loaded. */
    private static JsonObject newOrder(String phone, JsonObject g) {
        JsonObject from = g.getAsJsonObject("sender"), to = g.getAsJsonObject("receiver");
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return obj("phone", phone, "goodsId", g.get("id"), "orderNo", String.format("KH%s%04d", day, ++orderSeq),
                "goodsType", g.get("goodsType"), "price", g.get("price"), "loadingFee", g.get("loadingFee"),
                "unloadingFee", g.get("unloadingFee"), "payment", g.get("payment"), "remark", g.get("remark"),
                "load", 0, "contactPhone", from.get("phone"), "pickTime", now(), "loadingTime", "", "signTime", "",
                "fromAddress", address(from, g.get("fromProvince"), g.get("fromCity"), g.get("fromCountry")),
                "targetAddress", address(to, g.get("targetProvince"), g.get("targetCity"), g.get("targetCountry")));
    }

    private static JsonObject address(JsonObject who, JsonElement province, JsonElement city, JsonElement district) {
        return obj("name", who.get("name"), "phone", who.get("phone"), "province", province, "city", city,
                "district", district, "address", who.get("address"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- for code among the tests ----

    /** A copy of the order this phone has in transit (null if none). */
    public static JsonObject goingOrder(String phone) {
        JsonObject o = going.get(phone);
        return o == null ? null : o.deepCopy();
    }

    /** A copy of the offer with this id (null if none). */
    public static JsonObject offer(String id) {
        for (JsonObject g : goods) if (str(g, "id").equals(id)) return g.deepCopy();
        return null;
    }
}
