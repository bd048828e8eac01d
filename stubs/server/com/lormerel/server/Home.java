// Stand-in backend, home area: banners (ad/get), the app's newest published version (service/get_version;
// update/versionInfo) and its APK download, and the web site's account pages (m.site.example).
package com.lormerel.server;

import static com.lormerel.server.StandInServer.gasOk;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.pick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public final class Home {
    /** Where update/versionInfo's relative "url" is fetched from (DownloadVersionService). */
    static final String DOWNLOAD_HOST = "http://203.0.113.10/";

    private Home() {
    }

    static void register(final StandInServer s) {
        // params: access_token, uq_code, type ("INDEX": NewNavigtionActivity) -> [{img,url,title}]
        s.on("/ad/get", s.user((r, u) -> {
            String type = r.p("type");
            return ok(s.banners.has(type) ? s.banners.getAsJsonArray(type) : new JsonArray());
        }));

        // params: access_token, device_type ("ANDROID"), uq_code -> UpdateInfo {number, description, url};
        // description is plain text (the app shows it as is): the seed's HTML line breaks become new lines
        s.on("/service/get_version", s.user((r, u) -> {
            JsonObject v = newest(s);
            String text = v.get("update_info").getAsString().replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
            return ok(obj("number", v.get("code").getAsInt(), "description", text,
                    "url", DOWNLOAD_HOST + v.get("url").getAsString()));
        }));

        // gas-station envelope; params = {"extend":{terminal "2", version, device_id}} -> VersionData
        s.on("/api/v1/app/update/versionInfo", r -> {
            JsonObject v = newest(s);
            JsonObject data = pick(v, "version", "app_size", "update_info", "publish_status",
                    "force_update_status", "url");
            data.addProperty("code", v.get("code").getAsString());
            return gasOk(data);
        });

        // DOWNLOAD_HOST + a version's url (through the proxy): the app's own APK stands for each version's file
        s.on("/apk/*", r -> {
            for (int i = 0; i < s.versions.size(); i++) {
                JsonObject v = s.versions.get(i).getAsJsonObject();
                if (r.path.equals("/" + v.get("url").getAsString()) && v.get("publish_status").getAsInt() == 1) {
                    return new StandInServer.Reply(200, "application/vnd.android.package-archive", appApk());
                }
            }
            return StandInServer.json(404, StandInServer.err(404, "no such file"));
        });

        // The account pages AboutMeActivity opens (with ?access_token=): about, terms, service, refunds, game
        String[][] pages = {{"/about", "关于我们"}, {"/user", "用户协议"}, {"/question", "我的客服"},
                {"/refund", "我的退款"}, {"/game", "游戏"}};
        for (final String[] page : pages) {
            s.on("m.site.example", page[0], r -> {
                boolean known = s.userOf(r.token()) != null;
                String html = "<html><head><title>" + page[1] + "</title></head><body><h1>" + page[1] + "</h1>"
                        + (known ? "<a href=\"javascript:Android.goBack()\">返回</a> "
                        + "<a href=\"javascript:Android.logout()\">退出登录</a>" : "<p>请先登录</p>") + "</body></html>";
                return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    /** A test's or run's way to release the version of that code (seed versions start unpublished but the first). */
    public static void publish(StandInServer s, int code, boolean force) {
        synchronized (s) {
            for (int i = 0; i < s.versions.size(); i++) {
                JsonObject v = s.versions.get(i).getAsJsonObject();
                if (v.get("code").getAsInt() == code) {
                    v.addProperty("publish_status", 1);
                    v.addProperty("force_update_status", force ? 1 : 0);
                }
            }
        }
    }

    /** The published version with the highest code. */
    static JsonObject newest(StandInServer s) {
        JsonObject best = null;
        for (int i = 0; i < s.versions.size(); i++) {
            JsonObject v = s.versions.get(i).getAsJsonObject();
            if (v.get("publish_status").getAsInt() == 1
                    && (best == null || v.get("code").getAsInt() > best.get("code").getAsInt())) best = v;
        }
        return best;
    }

    /** The app's APK as the build made it (Robolectric's test_config.properties names it). */
    static byte[] appApk() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Home.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
    }
}
