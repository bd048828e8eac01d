// Stand-in backend, accounts area: SMS codes (service/captcha), login, profile (user/get), push token, location.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.err;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.pick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Accounts {
    /** Fields of login's user_info (LogInActivity.sendLogin). */
    static final String[] LOGIN_INFO = {"member_id", "user_id", "role", "state", "my_balance", "is_safe_set",
            "team_balance", "mobile", "show_max"};
    /** Fields of user/get (Tab4Fragment, Tab4OwnerFrameworkFragment, Tab3*): the profile, without secrets. */
    static final String[] PROFILE = {"user_id", "member_id", "mobile", "name", "role", "state", "my_balance",
            "team_balance", "total_recharge", "total_cash_back", "score", "is_safe_set", "show_max", "identity",
            "driving", "is_verify", "verify_score", "reminder"};

    private Accounts() {
    }

    static void register(final StandInServer s) {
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
            if (StandInServer.str(u, "is_safe_set").equals("1")) data.add("safe_question", u.get("safe_question"));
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
            for (com.google.gson.JsonElement e : u.getAsJsonArray("coupons")) {
                String st = StandInServer.str(e.getAsJsonObject(), "status");
                if (st.equals("unuse")) unuse++;
                else if (st.equals("used")) used++;
                else if (st.equals("expired")) expired++;
            }
        }
        return obj("unuse", unuse, "used", used, "expired", expired);
    }
}
