// Stand-in backend, fleet area: the owner's drivers and cars, driver applications, car options, car GPS position, traffic tickets.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.err;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Fleet {
    /** HttpHelper's DES key (DES/ECB/PKCS5, first 8 UTF-8 bytes, Base64). */
    static final String DES_KEY = "YOUR_DES_KEY";
    static final String OPEN_API = "/service-echannel-php/api/app/open/";
    static final String UPLOAD_URL = "http://www.app-server.example:8089/service-echannel-php/uploads/";

    static JsonArray options, mileages;
    static final Map<String, JsonObject> cars = new LinkedHashMap<>();     // by car_id
    static final Map<String, JsonObject> drivers = new LinkedHashMap<>();  // by driver_id
    static final List<JsonObject> recharges = new ArrayList<>(), consumes = new ArrayList<>();
    static final Map<String, byte[]> uploads = new LinkedHashMap<>();      // image url -> bytes
    static final List<JsonObject> tickets = new ArrayList<>();
    static long nextId;
    private static StandInServer server;  // whose lock guards this state (its requests run under it)

    private Fleet() {
    }

    static void register(final StandInServer s) {
        server = s;
        s.onReset(() -> reset(s));

        // ---- drivers (owner) ----
        // params: access_token, uq_code, last_id, page_size -> {last_id, list}: the team without applications
        s.on("/driver/list", s.user((r, u) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : teamOf(u)) {
                int st = d.get("state").getAsInt();
                if (st != 0 && st != 3) rows.add(driverJson(d));
            }
            return pageOf(r, rows, "driver_id", "list");
        }));
        s.on("/driver/verifynum", s.user((r, u) -> ok(obj("number", applications(u).size()))));
        s.on("/driver/verifylist", s.user((r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : applications(u)) list.add(driverJson(d));
            return ok(obj("list", list));
        }));
        // params: driver_id, op (agree | refuse | freeze | thaw | delete), safe_pass
        s.on("/driver/man", s.user((r, u) -> {
            JsonObject pass = checkSafePass(u, r.p("safe_pass"));
            if (pass != null) return pass;
            JsonObject d = drivers.get(r.p("driver_id"));
            if (d == null || d.get("owner").getAsLong() != u.get("user_id").getAsLong()) return err(40004, "司机不存在");
            int st = d.get("state").getAsInt();
            String op = r.p("op");
            int[] from = {0, 0, 1, 2}, to = {1, 3, 2, 1};
            int i = Arrays.asList("agree", "refuse", "freeze", "thaw").indexOf(op);
            if (op.equals("delete")) {
                drivers.remove(r.p("driver_id"));
            } else if (i >= 0 && st == from[i]) {
                d.addProperty("state", to[i]);
            } else {
                return err(40007, "当前状态不能执行该操作");
            }
            return ok(null);
        }));
        // params: name, mobile, car_id (comma-joined ids), driver_id (edit), safe_pass
        s.on("/driver/add", s.user((r, u) -> {
            JsonObject pass = checkSafePass(u, r.p("safe_pass"));
            if (pass != null) return pass;
            String name = r.p("name"), mobile = r.p("mobile"), id = r.p("driver_id");
            if (name.isEmpty()) return err(40003, "请输入司机姓名");
            if (!mobile.matches("1\\d{10}")) return err(40003, "手机号码格式不正确");
            JsonArray carIds = new JsonArray();
            if (r.params.containsKey("car_id")) {
                for (String c : r.p("car_id").split(",", -1)) {
                    JsonObject car = cars.get(c);
                    if (car == null || !owns(u, car)) return err(40004, "车辆不存在：" + c);
                    carIds.add(c);
                }
            }
            JsonObject d = drivers.get(id);
            for (JsonObject o : teamOf(u)) {
                if (o != d && str(o, "driver_mobile").equals(mobile) && o.get("state").getAsInt() != 3) {
                    return err(40005, "该司机已在您的车队中");
                }
            }
            if (d == null) {
                if (!id.isEmpty()) return err(40004, "司机不存在");
                d = obj("driver_id", String.valueOf(nextId++), "owner", u.get("user_id"), "state", 4);
                drivers.put(str(d, "driver_id"), d);
            } else if (d.get("owner").getAsLong() != u.get("user_id").getAsLong()) {
                return err(40004, "司机不存在");
            }
            d.addProperty("name", name);
            d.addProperty("driver_mobile", mobile);
            d.add("cars", carIds);
            // a registered mobile joins at once; else the driver stays "未注册" until he signs up
            if (d.get("state").getAsInt() == 4 && s.accounts.containsKey(mobile)) d.addProperty("state", 1);
            return ok(obj("driver_id", d.get("driver_id")));
        }));

        // ---- cars ----
        s.on("/car/options", s.user((r, u) -> ok(obj("options", options, "mileages", mileages))));
        // the owner's cars to give a driver: [{id, car_number}]
        s.on("/car/all", s.user((r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : cars.values()) {
                if (owns(u, c)) list.add(obj("id", c.get("car_id"), "car_number", c.get("car_number")));
            }
            return ok(list);
        }));
        // params: [type=TEAM], last_id, page_size -> {last_id, cars}; TEAM: the cars of the teams the user drives for
        s.on("/car/my", s.user((r, u) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : cars.values()) {
                if (r.p("type").equals("TEAM") ? drivenBy(u, c) : owns(u, c)) rows.add(carJson(c));
            }
            return pageOf(r, rows, "car_id", "cars");
        }));
        // params: car_id, safe_pass
        s.on("/car/del", s.user((r, u) -> {
            JsonObject pass = checkSafePass(u, r.p("safe_pass"));
            if (pass != null) return pass;
            JsonObject c = cars.get(r.p("car_id"));
            if (c == null || !owns(u, c)) return err(40004, "车辆不存在");
            cars.remove(r.p("car_id"));
            for (JsonObject d : drivers.values()) d.getAsJsonArray("cars").remove(c.get("car_id"));
            return ok(null);
        }));
        // params: car_number, brand_id, model_id, mileage, [car_id] (edit)
        s.on("/car/save", s.user((r, u) -> {
            String number = r.p("car_number"), id = r.p("car_id");
            if (!number.matches("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5,6}")) return err(40003, "车牌号格式不正确");
            if (model(r.p("brand_id"), r.p("model_id")) == null) return err(40003, "请选择车辆品牌和车型");
            if (!mileages.contains(new JsonPrimitive(r.p("mileage")))) return err(40003, "请选择行驶里程");
            JsonObject c = cars.get(id);
            if (!id.isEmpty() && (c == null || !owns(u, c))) return err(40004, "车辆不存在");
            for (JsonObject o : cars.values()) {
                if (o != c && str(o, "car_number").equals(number)) return err(40005, "该车牌号已添加");
            }
            if (c == null) {
                c = obj("car_id", String.valueOf(nextId++), "user_id", u.get("user_id"),
                        "type", str(u, "role").equals("CHEZHU") ? "TEAM" : "PERSONAL");
                cars.put(str(c, "car_id"), c);
            }
            c.addProperty("car_number", number);
            c.addProperty("brand_id", r.p("brand_id"));
            c.addProperty("model_id", r.p("model_id"));
            c.addProperty("mileage", r.p("mileage"));
            return ok(obj("car_id", c.get("car_id")));
        }));

        // ---- records of a team driver (user_id = driver_id) or of a car (car_id) ----
        StandInServer.Handler recharge = s.user((r, u) -> {
            JsonObject d = drivers.get(r.p("user_id"));
            if (d == null || d.get("owner").getAsLong() != u.get("user_id").getAsLong()) return err(40004, "司机不存在");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : recharges) {
                if (str(e, "driver_id").equals(str(d, "driver_id")) && onDay(str(e, "order_time"), r.p("recharge_date"))) {
                    JsonObject o = e.deepCopy();
                    o.remove("driver_id");
                    rows.add(o);
                }
            }
            return pageOf(r, rows, "id", "records");
        });
        StandInServer.Handler consume = s.user((r, u) -> {
            JsonObject d = drivers.get(r.p("user_id")), car = cars.get(r.p("car_id"));
            boolean byCar = r.params.containsKey("car_id");
            if (byCar ? car == null || !owns(u, car) && !drivenBy(u, car)
                    : d == null || d.get("owner").getAsLong() != u.get("user_id").getAsLong()) {
                return err(40004, byCar ? "车辆不存在" : "司机不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : consumes) {
                String of = byCar ? str(e, "car_id") : str(e, "driver_id");
                if (of.equals(byCar ? r.p("car_id") : r.p("user_id")) && onDay(str(e, "create_time"), r.p("tdate"))) {
                    rows.add(consumeJson(e));
                }
            }
            return pageOf(r, rows, "id", "records");
        });
        s.on("api.fleetcard.example", "/recharge/record", recharge);
        s.on("api.fleetcard.example", "/consume/record", consume);
        s.on("api.fleetapp.example", "/consume/record", consume);

        // ---- car GPS service (fixed IP, reached through the proxy): the last fix held for the plate ----
        s.on("/PhoneGps/GetVehicleLastData", r -> {
            for (JsonObject c : cars.values()) {
                if (str(c, "car_number").equals(r.p("vehicleNo")) && c.has("latitude")) {
                    return obj("resultCode", 0, "data", obj("vehicleNo", c.get("car_number"),
                            "latitude", c.get("latitude"), "longitude", c.get("longitude")));
                }
            }
            return obj("resultCode", 1, "msg", "未找到该车辆的定位");
        });

        // ---- traffic tickets (HttpHelper): image upload, then the DES form -> WeChat pay sign ----
        s.on(OPEN_API + "imageUpload", r -> {
            Req.Upload f = r.files.get("file");
            if (f == null || f.bytes.length == 0) return obj("status", 400, "msg", "请选择图片");
            String url = UPLOAD_URL + (nextId++) + ".jpg";
            uploads.put(url, f.bytes);
            return obj("status", 200, "msg", "", "data", url);
        });
        // params: appId, param = DES({"main":{ticketNum, punishedPerson, ticketTime, ticketLocation, ticketImage,
        // ticketFee (cents), transferFee, userId, subMobile}}); the reply body is DES too
        s.on(OPEN_API + "violationFees", r -> {
            JsonObject main;
            try {
                main = JsonParser.parseString(des(Cipher.DECRYPT_MODE, r.p("param"))).getAsJsonObject()
                        .getAsJsonObject("main");
            } catch (RuntimeException e) {
                return sealed(obj("status", 400, "msg", "参数错误"));
            }
            for (String k : new String[]{"ticketNum", "punishedPerson", "ticketTime", "ticketLocation"}) {
                if (str(main, k).isEmpty()) return sealed(obj("status", 400, "msg", "信息填写不完整"));
            }
            if (!uploads.containsKey(str(main, "ticketImage"))) return sealed(obj("status", 400, "msg", "请上传罚单照片"));
            if (!main.has("ticketFee") || main.get("ticketFee").getAsInt() <= 0) {
                return sealed(obj("status", 400, "msg", "罚款金额不能为0"));
            }
            JsonObject t = main.deepCopy();
            String prepay = "wx" + (nextId++);
            t.addProperty("order_no", prepay);
            t.addProperty("total_fee", main.get("ticketFee").getAsInt() + main.get("transferFee").getAsInt());
            t.addProperty("state", "UNPAID");
            tickets.add(t);
            // The sign is the fixed text SIGN in this stub, and the prepayid is only a local
            // counter. In WeChat Pay, the prepay id comes from WeChat's unified order call, and
            // the sign is a digest of the other payment fields made with the merchant key. A
            // client that handed this reply to the WeChat SDK would therefore have its payment
            // refused.
            JsonObject sign = obj("prepayid", prepay, "noncestr", Long.toHexString(s.random.nextLong()),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "SIGN");
            return sealed(obj("status", 200, "msg", "", "data", obj("sign", sign.toString())));
        });
    }

    static void reset(StandInServer s) {
        JsonObject seed = StandInServer.load("fleet.json").getAsJsonObject();
        JsonObject records = StandInServer.load("fleet_records.json").getAsJsonObject();
        options = seed.getAsJsonArray("options");
        mileages = seed.getAsJsonArray("mileages");
        // the team drivers who have signed up (CHESIJI), unless the accounts seed has them
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!s.accounts.containsKey(str(a, "mobile"))) s.accounts.put(str(a, "mobile"), a);
        }
        cars.clear();
        for (JsonElement e : seed.getAsJsonArray("cars")) cars.put(str(e.getAsJsonObject(), "car_id"), e.getAsJsonObject());
        drivers.clear();
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            drivers.put(str(e.getAsJsonObject(), "driver_id"), e.getAsJsonObject());
        }
        recharges.clear();
        for (JsonElement e : records.getAsJsonArray("recharges")) recharges.add(e.getAsJsonObject());
        consumes.clear();
        for (JsonElement e : records.getAsJsonArray("consumes")) consumes.add(e.getAsJsonObject());
        uploads.clear();
        tickets.clear();
        nextId = 1000;
    }

    // ---- for code among the tests (copies) ----

    public static JsonObject driver(String id) {
        synchronized (server) {
            return drivers.containsKey(id) ? drivers.get(id).deepCopy() : null;
        }
    }

    /** The car with this plate (null if none). */
    public static JsonObject car(String number) {
        synchronized (server) {
            for (JsonObject c : cars.values()) if (str(c, "car_number").equals(number)) return c.deepCopy();
            return null;
        }
    }

    public static List<JsonObject> drivers() {
        synchronized (server) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : drivers.values()) l.add(d.deepCopy());
            return l;
        }
    }

    public static List<JsonObject> tickets() {
        synchronized (server) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : tickets) l.add(t.deepCopy());
            return l;
        }
    }

    public static byte[] upload(String url) {
        synchronized (server) {
            return uploads.get(url);
        }
    }

    // ---- helpers ----

    /** null when the account's safety password is set and equals pass; else the error to answer. */
    static JsonObject checkSafePass(JsonObject u, String pass) {
        if (!str(u, "is_safe_set").equals("1")) return err(80001, "请先设置安全密码");
        return str(u, "safe_password").equals(pass) ? null : err(80002, "安全密码错误");
    }

    static List<JsonObject> teamOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : drivers.values()) {
            if (d.get("owner").getAsLong() == u.get("user_id").getAsLong()) l.add(d);
        }
        return l;
    }

    static List<JsonObject> applications(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : teamOf(u)) if (d.get("state").getAsInt() == 0) l.add(d);
        return l;
    }

    static boolean owns(JsonObject u, JsonObject car) {
        return car.get("user_id").getAsLong() == u.get("user_id").getAsLong();
    }

    /** Whether the user is a (not frozen) driver of a team that gave him this car. */
    static boolean drivenBy(JsonObject u, JsonObject car) {
        for (JsonObject d : drivers.values()) {
            if (str(d, "driver_mobile").equals(str(u, "mobile")) && d.get("state").getAsInt() == 1
                    && d.getAsJsonArray("cars").contains(car.get("car_id"))) return true;
        }
        return false;
    }

    static JsonObject driverJson(JsonObject d) {
        JsonArray list = new JsonArray();
        for (JsonElement id : d.getAsJsonArray("cars")) {
            JsonObject c = cars.get(id.getAsString());
            if (c != null) list.add(obj("id", c.get("car_id"), "car_number", c.get("car_number")));
        }
        return obj("driver_id", d.get("driver_id"), "driver_mobile", d.get("driver_mobile"), "state", d.get("state"),
                "name", d.get("name"), "car", list);
    }

    static JsonObject carJson(JsonObject c) {
        JsonObject brand = brand(str(c, "brand_id")), model = model(str(c, "brand_id"), str(c, "model_id"));
        return obj("car_id", c.get("car_id"), "car_number", c.get("car_number"), "type", c.get("type"),
                "brand_name", brand == null ? "" : brand.get("brand_name"),
                "model_name", model == null ? "" : model.get("model_name"), "mileage", c.get("mileage"));
    }

    static JsonObject consumeJson(JsonObject e) {
        JsonObject o = e.deepCopy(), d = drivers.get(str(e, "driver_id"));
        JsonObject c = cars.containsKey(str(e, "car_id")) ? carJson(cars.get(str(e, "car_id"))) : new JsonObject();
        o.addProperty("userid", str(e, "driver_id"));
        o.addProperty("cid", str(e, "car_id"));
        o.addProperty("trade_no", "T" + str(e, "id"));
        o.addProperty("total_fee", str(e, "money"));
        o.addProperty("driver", d == null ? "" : str(d, "name"));
        for (String k : new String[]{"car_number", "brand_name", "model_name"}) o.addProperty(k, str(c, k));
        return o;
    }

    static JsonObject brand(String id) {
        for (JsonElement b : options) if (str(b.getAsJsonObject(), "brand_id").equals(id)) return b.getAsJsonObject();
        return null;
    }

    static JsonObject model(String brandId, String modelId) {
        JsonObject b = brand(brandId);
        if (b != null) {
            for (JsonElement m : b.getAsJsonArray("models")) {
                if (str(m.getAsJsonObject(), "model_id").equals(modelId)) return m.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * One page, newest first (highest id first): rows after the cursor last_id ("0" or none: from the top),
     * page_size of them (20 when absent); data = {last_id: id of the page's last row, key: rows}.
     */
    static JsonObject pageOf(Req r, List<JsonObject> rows, String idKey, String key) {
        rows.sort((a, b) -> Long.compare(b.get(idKey).getAsLong(), a.get(idKey).getAsLong()));
        long after = r.p("last_id").matches("\\d+") ? Long.parseLong(r.p("last_id")) : 0;
        int size = r.p("page_size").matches("\\d+") ? Integer.parseInt(r.p("page_size")) : 20;
        JsonArray page = new JsonArray();
        String last = r.p("last_id").isEmpty() ? "0" : r.p("last_id");
        for (JsonObject row : rows) {
            long id = row.get(idKey).getAsLong();
            if ((after == 0 || id < after) && page.size() < size) {
                page.add(row);
                last = String.valueOf(id);
            }
        }
        return ok(obj("last_id", last, key, page));
    }

    /** Whether "yyyy-MM-dd HH:mm:ss" falls on the day "yyyy-M-d" (the apps' date filter; none: every day). */
    static boolean onDay(String time, String day) {
        if (day.isEmpty()) return true;
        String[] d = day.split("-");
        return d.length == 3 && time.startsWith(String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]),
                Integer.parseInt(d[2])));
    }

    /** The reply of HttpHelper's DES protocol: Base64(DES(JSON)) as the whole body. */
    static StandInServer.Reply sealed(JsonObject body) {
        return new StandInServer.Reply(200, "text/plain; charset=utf-8",
                des(Cipher.ENCRYPT_MODE, body.toString()).getBytes(StandardCharsets.UTF_8));
    }

    static String des(int mode, String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
                    new DESKeySpec(Arrays.copyOf(DES_KEY.getBytes(StandardCharsets.UTF_8), 8))));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES failed", e);
        }
    }
}
