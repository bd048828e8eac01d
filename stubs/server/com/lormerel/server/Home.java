// Stand-in backend, home area: banners (ad/get) and the app's newest version (service/get_version; update/versionInfo).
package com.lormerel.server;

import static com.lormerel.server.StandInServer.gasOk;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.pick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Home {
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

        // params: access_token, device_type ("ANDROID"), uq_code -> UpdateInfo {number, description, url}
        s.on("/service/get_version", s.user((r, u) -> {
            JsonObject v = newest(s);
            return ok(obj("number", v.get("code").getAsInt(), "description", v.get("update_info"),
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
    }

    /** The version with the highest code. */
    static JsonObject newest(StandInServer s) {
        JsonObject best = null;
        for (int i = 0; i < s.versions.size(); i++) {
            JsonObject v = s.versions.get(i).getAsJsonObject();
            if (best == null || v.get("code").getAsInt() > best.get("code").getAsInt()) best = v;
        }
        return best;
    }
}
