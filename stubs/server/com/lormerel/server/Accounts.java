// Stand-in backend, accounts area: SMS codes (service/captcha), login, profile (user/get), push token, location,
// completing the profile (user/complete; car/options is the fleet area's), real-name verification (verify/upload,
// verify/info, a reviewer), mobile change, safety password (set, change, reset), feedback, balance reminder.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.err;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.pick;
import static com.lormerel.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Accounts {
    /** Fields of login's user_info (LogInActivity.sendLogin). */
    static final String[] LOGIN_INFO = {"member_id", "user_id", "role", "state", "my_balance", "is_safe_set",
            "team_balance", "mobile", "show_max"};
    /** Fields of user/get (Tab4Fragment, Tab4OwnerFrameworkFragment, Tab3*): the profile, without secrets. */
    static final String[] PROFILE = {"user_id", "member_id", "mobile", "name", "role", "state", "my_balance",
            "team_balance", "total_recharge", "total_cash_back", "score", "is_safe_set", "show_max", "identity",
            "driving", "is_verify", "verify_score", "reminder"};

    /** The safety questions to choose from (data/settings.json). */
    static JsonObject settings;
    /** Uploaded verification images, by the number in their URL. */
    static final List<byte[]> images = new ArrayList<>();

    private Accounts() {
    }

    static void register(final StandInServer s) {
        s.onReset(() -> {
            settings = StandInServer.load("settings.json").getAsJsonObject();
            images.clear();
        });

        // params: mobile, type ("login" | "safepass"), client_code, uq_code
        s.on("/service/captcha", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) return err(40003, "手机号码格式不正确");
            String code = String.format("%06d", s.random.nextInt(1000000));
            String captchaToken = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
            s.sms.put(mobile, new StandInServer.Sms(code, captchaToken,
                    System.currentTimeMillis() + StandInServer.SMS_TTL_MS));
            System.out.println("SMS to " + mobile + ": " + code);
            // timestamp: seconds until the app lets the user ask again
            return ok(obj("captcha_token", captchaToken, "timestamp", 60));
        });

        // params: mobile, code, captcha_token, uq_code
        s.on("/account/login", r -> {
            String mobile = r.p("mobile");
            if (!checkCode(s, mobile, r.p("code"), r.p("captcha_token"))) return err(40002, "验证码错误");
            s.sms.remove(mobile);
            JsonObject a = s.accounts.get(mobile);
            if (a == null) a = newAccount(s, mobile);
            String token = s.newToken(mobile);
            JsonArray ads = s.banners.has("HOME") ? s.banners.getAsJsonArray("HOME") : new JsonArray();
            return ok(obj("access_token", token, "user_info", pick(a, LOGIN_INFO), "ad_info", ads));
        });

        // params: access_token, uq_code
        s.on("/user/get", s.user((r, u) -> {
            JsonObject data = pick(u, PROFILE);
            if (str(u, "is_safe_set").equals("1")) data.add("safe_question", u.get("safe_question"));
            data.add("coupons", couponCounts(u));
            return ok(data);
        }));

        // params: access_token, uq_code, push_token ("" on logout)
        s.on("/user/push_token", s.user((r, u) -> {
            u.addProperty("push_token", r.p("push_token"));
            return ok(null);
        }));

        // params: access_token, lat, lng (AppController's one fix at start)
        s.on("/user/location", s.user((r, u) -> {
            u.add("location", obj("lat", r.p("lat"), "lng", r.p("lng")));
            return ok(null);
        }));

        // Apache HttpClient form post. params: access_token, uq_code, lat, lng, name, [invite_mobile], role
        // (SIJI + car_number, brand_id, model_id, mileage | CHESIJI + owner_mobile | CHEZHU)
        s.on("/user/complete", s.user((r, u) -> {
            String role = r.p("role"), name = r.p("name").trim();
            if (name.isEmpty()) return err(40020, "请输入真实姓名");
            if (role.equals("SIJI")) {
                if (r.p("car_number").isEmpty()) return err(40021, "请输入车牌号");
                if (r.p("brand_id").isEmpty() || r.p("model_id").isEmpty()) return err(40022, "请选择车型");
                u.add("car", obj("car_number", r.p("car_number"), "brand_id", r.p("brand_id"),
                        "model_id", r.p("model_id"), "mileage", r.p("mileage")));
            } else if (role.equals("CHESIJI")) {
                JsonObject owner = s.accounts.get(r.p("owner_mobile"));
                if (owner == null || !str(owner, "role").equals("CHEZHU")) return err(40023, "车队老板手机号不存在");
                u.addProperty("owner_mobile", r.p("owner_mobile"));
            } else if (!role.equals("CHEZHU")) {
                return err(40024, "请选择用户类型");
            }
            u.addProperty("role", role);
            u.addProperty("name", name);
            if (!r.p("invite_mobile").isEmpty()) u.addProperty("invite_mobile", r.p("invite_mobile"));
            return ok(pick(u, "role", "name"));
        }));

        // multipart: access_token, type ("identity" | "driving"), file part "image" -> {"url"}
        s.on("/verify/upload", s.user((r, u) -> {
            Req.Upload image = r.files.get("image");
            String type = r.p("type");
            if (image == null || image.bytes.length == 0) return err(40025, "请选择图片");
            if (!type.equals("identity") && !type.equals("driving")) return err(40026, "图片类型错误");
            images.add(image.bytes);
            String url = "https://" + r.host + "/verify/images/" + images.size() + ".jpg";
            u.addProperty(type, url);
            return obj("errcode", 0, "url", url);
        }));

        s.on("/verify/images/*", r -> {
            String n = r.path.replaceAll("\\D", "");
            int i = n.isEmpty() ? 0 : Integer.parseInt(n);
            if (i < 1 || i > images.size()) return StandInServer.json(404, err(404, "no such image"));
            return new StandInServer.Reply(200, "image/jpeg", images.get(i - 1));
        });

        // params: access_token, name: hands the uploaded images in for review
        s.on("/verify/info", s.user((r, u) -> {
            if (u.get("is_verify").getAsInt() == 2) return err(40027, "您已完成实名认证");
            if (r.p("name").trim().isEmpty()) return err(40020, "请输入真实姓名");
            if (str(u, "identity").isEmpty() || str(u, "driving").isEmpty()) return err(40028, "请先上传证件照片");
            u.addProperty("name", r.p("name").trim());
            u.addProperty("is_verify", 1);
            return done("提交成功，请等待审核");
        }));

        // params: access_token, [password], mobile (the new one), code (sent to it), captcha_token
        s.on("/settings/resetmobile", s.user((r, u) -> {
            String mobile = r.p("mobile"), old = str(u, "mobile");
            if (str(u, "is_safe_set").equals("1") && !r.p("password").equals(str(u, "safe_password"))) {
                return err(40030, "安全密码错误");
            }
            if (!mobile.matches("1\\d{10}")) return err(40003, "手机号码格式不正确");
            if (s.accounts.containsKey(mobile)) return err(40031, "该手机号已注册");
            if (!checkCode(s, mobile, r.p("code"), r.p("captcha_token"))) return err(40002, "验证码错误");
            s.sms.remove(mobile);
            s.accounts.remove(old);
            u.addProperty("mobile", mobile);
            s.accounts.put(mobile, u);
            for (Map.Entry<String, String> t : s.tokens.entrySet()) if (t.getValue().equals(old)) t.setValue(mobile);
            return done("手机号码修改成功");
        }));

        // params: access_token, uq_code -> the questions to choose from (the key is spelt so)
        s.on("/account/safe_questions", s.user((r, u) -> ok(obj("safe_qestions", settings.get("safe_questions")))));

        // params: access_token, uq_code, safe_question, answer, password, repassword; to change one already
        // set also original_password (and the answer must be the stored one)
        s.on("/account/set_safe_password", s.user((r, u) -> {
            boolean change = str(u, "is_safe_set").equals("1");
            if (change) {
                if (!r.p("original_password").equals(str(u, "safe_password"))) return err(40041, "原安全密码错误");
                if (!r.p("answer").equals(str(u, "safe_answer"))) return err(40042, "安全问题答案错误");
            } else {
                if (!settings.getAsJsonArray("safe_questions").contains(StandInServer.tree(r.p("safe_question")))) {
                    return err(40043, "请选择安全问题");
                }
                if (r.p("answer").trim().isEmpty()) return err(40044, "请输入安全问题答案");
            }
            JsonObject bad = checkPassword(r);
            if (bad != null) return bad;
            if (!change) {
                u.addProperty("safe_question", r.p("safe_question"));
                u.addProperty("safe_answer", r.p("answer").trim());
                u.addProperty("is_safe_set", "1");
            }
            u.addProperty("safe_password", r.p("password"));
            return done(change ? "安全密码修改成功" : "安全密码设置成功");
        }));

        // params: access_token, safe_question, answer, password, repassword, code (sent to the account's
        // mobile), captcha_token
        s.on("/settings/resetpass", s.user((r, u) -> {
            if (!str(u, "is_safe_set").equals("1")) return err(80001, "您还未设置安全密码");
            if (!checkCode(s, str(u, "mobile"), r.p("code"), r.p("captcha_token"))) return err(40002, "验证码错误");
            if (!r.p("answer").equals(str(u, "safe_answer"))) return err(40042, "安全问题答案错误");
            JsonObject bad = checkPassword(r);
            if (bad != null) return bad;
            s.sms.remove(str(u, "mobile"));
            u.addProperty("safe_password", r.p("password"));
            return done("安全密码重置成功");
        }));

        // params: access_token, uq_code, content (1-200 characters): kept with the account
        s.on("/service/feedback", s.user((r, u) -> {
            String content = r.p("content");
            if (content.trim().isEmpty() || content.length() > 200) return err(40050, "反馈内容为1-200个字");
            if (!u.has("feedback")) u.add("feedback", new JsonArray());
            u.getAsJsonArray("feedback").add(content);
            System.out.println("feedback from " + str(u, "mobile") + ": " + content);
            return ok(null);
        }));

        // params: access_token, uq_code, reminder (balance below which the owner is told)
        s.on("/user/reminder", s.user((r, u) -> {
            if (!r.p("reminder").matches("\\d+(\\.\\d{1,2})?")) return err(40051, "请输入正确的金额");
            u.addProperty("reminder", r.p("reminder"));
            return ok(null);
        }));
    }

    /** The reviewer of real-name verifications: passes (is_verify 2, verify_score points given) or fails (0). */
    public static void review(StandInServer s, String mobile, boolean pass) {
        synchronized (s) {
            JsonObject u = s.accounts.get(mobile);
            if (u == null || u.get("is_verify").getAsInt() != 1) return;
            u.addProperty("is_verify", pass ? 2 : 0);
            if (pass) {
                long score = Long.parseLong(str(u, "score").isEmpty() ? "0" : str(u, "score"));
                u.addProperty("score", String.valueOf(score + u.get("verify_score").getAsLong()));
            }
        }
    }

    /** errcode 0 with the message the app shows. */
    static JsonObject done(String msg) {
        JsonObject o = ok(null);
        o.addProperty("errmsg", msg);
        return o;
    }

    /** A safety password is six digits, typed twice alike; null when it is. */
    static JsonObject checkPassword(Req r) {
        if (!r.p("password").matches("\\d{6}")) return err(40045, "请输入6位数字密码");
        if (!r.p("password").equals(r.p("repassword"))) return err(40046, "两次密码输入不一致");
        return null;
    }

    /** Whether the code is the one last sent to this mobile, still within its 5 minutes, with its captcha token. */
    static boolean checkCode(StandInServer s, String mobile, String code, String captchaToken) {
        StandInServer.Sms m = s.sms.get(mobile);
        return m != null && m.expires > System.currentTimeMillis() && m.code.equals(code)
                && m.captchaToken.equals(captchaToken);
    }

    /** A mobile seen for the first time: a new account without role (the app then asks to complete it). */
    static JsonObject newAccount(StandInServer s, String mobile) {
        long id = 10000;
        for (JsonObject a : s.accounts.values()) id = Math.max(id, a.get("user_id").getAsLong());
        id++;
        JsonObject a = obj("mobile", mobile, "user_id", id, "member_id", "M" + id, "role", "UNKNOWN", "name", "",
                "state", "NORMAL", "my_balance", "0.00", "team_balance", "0.00", "total_recharge", "0.00",
                "total_cash_back", "0.00", "score", "0", "is_safe_set", "0", "show_max", "0", "identity", "",
                "driving", "", "is_verify", 0, "verify_score", 0, "reminder", "0");
        s.accounts.put(mobile, a);
        return a;
    }

    /** {"unuse","used","expired"}: the account's coupons counted by status. */
    static JsonObject couponCounts(JsonObject u) {
        int unuse = 0, used = 0, expired = 0;
        if (u.has("coupons")) {
            for (JsonElement e : u.getAsJsonArray("coupons")) {
                String st = str(e.getAsJsonObject(), "status");
                if (st.equals("unuse")) unuse++;
                else if (st.equals("used")) used++;
                else if (st.equals("expired")) expired++;
            }
        }
        return obj("unuse", unuse, "used", used, "expired", expired);
    }
}
