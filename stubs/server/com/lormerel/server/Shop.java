// Stand-in backend, shop area: the shop page, receipt addresses and regions.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.err;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Shop {
    private static final String HOST = "shop.demoapp.example";
    private static final List<JsonObject> regions = new ArrayList<>();   // region_id, region_name, parent_id ("0": top)
    private static final List<JsonObject> addresses = new ArrayList<>(); // each with its account's mobile as "owner"
    private static JsonArray products;
    private static int lastAid;

    private Shop() {
    }

    static void register(final StandInServer s) {
        s.onReset(new Runnable() {
            @Override
            public void run() {
                JsonObject seed = StandInServer.load("shop.json").getAsJsonObject();
                regions.clear();
                for (JsonElement e : seed.getAsJsonArray("regions")) regions.add(e.getAsJsonObject());
                addresses.clear();
                lastAid = 0;
                for (JsonElement e : seed.getAsJsonArray("addresses")) {
                    addresses.add(e.getAsJsonObject());
                    lastAid = Math.max(lastAid, e.getAsJsonObject().get("aid").getAsInt());
                }
                products = seed.getAsJsonArray("products");
            }
        });

        // The shop site (Tab3Fragment_back's WebView, ?token=): its pages call the app's "Android" bridge.
        s.on(HOST, "/", r -> page(s.userOf(r.p("token")), null));
        s.on(HOST, "/product", r -> page(s.userOf(r.p("token")), r.p("id")));

        // params: access_token, uq_code, [parent_id] (absent: provinces) -> {"regions":[{region_id, region_name}]}
        s.on("/region/list", s.user((r, u) -> {
            String parent = r.p("parent_id").isEmpty() ? "0" : r.p("parent_id");
            JsonArray list = new JsonArray();
            for (JsonObject g : regions) {
                if (str(g, "parent_id").equals(parent)) list.add(StandInServer.pick(g, "region_id", "region_name"));
            }
            return ok(obj("regions", list));
        }));

        // params: access_token, uq_code -> {"list":[address with province/city/area names]}
        s.on("/address/list", s.user((r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : mine(u)) {
                JsonObject o = a.deepCopy();
                o.remove("owner");
                o.addProperty("province_name", name(str(a, "province_id")));
                o.addProperty("city_name", name(str(a, "city_id")));
                o.addProperty("area_name", name(str(a, "area_id")));
                list.add(o);
            }
            return ok(obj("list", list));
        }));

        // params: access_token, uq_code, name, mobile, address, province_id, city_id, area_id, [aid] (edit)
        // A user's first address becomes the default.
        s.on("/address/save", s.user((r, u) -> {
            if (r.p("name").trim().isEmpty() || r.p("mobile").trim().isEmpty() || r.p("address").trim().isEmpty()) {
                return err(40003, "请填写收货人、联系电话和详细地址");
            }
            if (!"0".equals(parentOf(r.p("province_id"))) || !r.p("province_id").equals(parentOf(r.p("city_id")))
                    || !r.p("city_id").equals(parentOf(r.p("area_id")))) {
                return err(40003, "请选择正确的省市区");
            }
            JsonObject a;
            if (r.p("aid").isEmpty()) {
                a = obj("aid", String.valueOf(++lastAid), "owner", u.get("mobile"), "is_default", mine(u).isEmpty() ? 1 : 0);
                addresses.add(a);
            } else if ((a = find(u, r.p("aid"))) == null) {
                return err(40004, "地址不存在");
            }
            for (String k : new String[] {"name", "mobile", "address", "province_id", "city_id", "area_id"}) {
                a.addProperty(k, r.p(k).trim());
            }
            return ok(obj("aid", a.get("aid")));
        }));

        // params: access_token, uq_code, aid, op ("del" | "default")
        s.on("/address/op", s.user((r, u) -> {
            JsonObject a = find(u, r.p("aid"));
            if (a == null) return err(40004, "地址不存在");
            if (r.p("op").equals("del")) {
                addresses.remove(a);
            } else if (r.p("op").equals("default")) {
                for (JsonObject x : mine(u)) x.addProperty("is_default", x == a ? 1 : 0);
            } else {
                return err(40003, "操作类型错误");
            }
            return ok(null);
        }));
    }

    private static List<JsonObject> mine(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : addresses) if (str(a, "owner").equals(str(u, "mobile"))) list.add(a);
        return list;
    }

    private static JsonObject find(JsonObject u, String aid) {
        for (JsonObject a : mine(u)) if (str(a, "aid").equals(aid)) return a;
        return null;
    }

    private static JsonObject region(String id) {
        for (JsonObject g : regions) if (str(g, "region_id").equals(id)) return g;
        return null;
    }

    private static String name(String id) {
        JsonObject g = region(id);
        return g == null ? "" : str(g, "region_name");
    }

    private static String parentOf(String id) {
        JsonObject g = region(id);
        return g == null ? null : str(g, "parent_id");
    }

    /** For code among the tests: copies of the account's stored addresses, oldest first. */
    public static List<JsonObject> addresses(String mobile) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : mine(obj("mobile", mobile))) list.add(a.deepCopy());
        return list;
    }

    /** The shop's start page (product null) or a product page, for the user of the token. */
    private static StandInServer.Reply page(JsonObject u, String product) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>商城</title></head><body>");
        if (u == null) {
            b.append("<p>登录已过期，请重新登录</p><button onclick=\"Android.goBack('')\">返回</button>");
        } else if (product == null) {
            b.append("<h3>积分商城</h3><p>").append(str(u, "name")).append(" 积分 ").append(str(u, "score")).append("</p>");
            for (JsonElement e : products) {
                JsonObject p = e.getAsJsonObject();
                b.append("<p><a href=\"#\" onclick=\"Android.openSubUrl('https://").append(HOST).append("/product?id=")
                        .append(str(p, "id")).append("&token=").append(str(u, "access_token")).append("')\">")
                        .append(str(p, "name")).append(" ¥").append(str(p, "price")).append("</a></p>");
            }
            b.append("<button onclick=\"Android.showAdress()\">收货地址</button>")
                    .append("<button onclick=\"Android.openVervify()\">实名认证</button>");
        } else {
            for (JsonElement e : products) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "id").equals(product)) b.append("<h3>").append(str(p, "name")).append("</h3><p>¥")
                        .append(str(p, "price")).append("</p><button onclick=\"Android.showAdress('')\">选择收货地址</button>");
            }
        }
        return new StandInServer.Reply(200, "text/html; charset=utf-8",
                b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
