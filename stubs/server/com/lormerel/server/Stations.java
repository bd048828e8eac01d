// Stand-in backend, gas-station area: the gas-station API (stations around a point, by keyword, all / by district /
// favourites page by page, along calculated routes) and the old /gasStation/list. Seed: stations.json.
package com.lormerel.server;

import static com.lormerel.server.StandInServer.err;
import static com.lormerel.server.StandInServer.gasErr;
import static com.lormerel.server.StandInServer.gasOk;
import static com.lormerel.server.StandInServer.obj;
import static com.lormerel.server.StandInServer.ok;
import static com.lormerel.server.StandInServer.pick;
import static com.lormerel.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Stations {
    /** Keys of a station in the gas-station API (StationInfo). */
    static final String[] INFO = {"station_id", "station_name", "address", "phone", "latitude", "longitude", "price",
            "price_unit", "stars", "union_station_type", "img_urls"};
    /** A station counts as "along" a route within this many metres of its line. */
    static final double ROUTE_RANGE_M = 1500;

    static JsonArray stations;      // seed stations
    static JsonObject favourites;   // user_id -> [station_id]

    private Stations() {
    }

    /** A gas-station API handler for a known token; data.token echoes the token sent. */
    interface GasHandler {
        Object handle(Req r, JsonObject user, String token) throws Exception;
    }

    static StandInServer.Handler gas(final StandInServer s, final GasHandler h) {
        return r -> {
            JsonObject u = s.userOf(r.token());
            return u == null ? gasErr("401", "登录已过期，请重新登录") : h.handle(r, u, r.token());
        };
    }

    static void register(final StandInServer s) {
        s.onReset(() -> {
            JsonObject seed = StandInServer.load("stations.json").getAsJsonObject();
            stations = seed.getAsJsonArray("stations");
            favourites = seed.getAsJsonObject("favourites");
        });

        // MapSearchStation*: main {longitude, latitude, order_type "-1", range (km)} -> stations within range, nearest first
        s.on("/api/v1/app/gastation/list", gas(s, (r, u, token) -> {
            double lat = num(r.p("latitude")), lng = num(r.p("longitude")), range = num(r.p("range")) * 1000;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject st : byDistance(lat, lng)) if (meters(st, lat, lng) <= range) found.add(st);
            return reply(token, "stations", infos(found));
        }));

        // StationSearchActivity, NavigationRouteActivity: main {longitude, latitude, search_keyword}
        // -> stations whose name or address holds the keyword, nearest first
        s.on("/api/v1/app/gastation/query", gas(s, (r, u, token) -> {
            String keyword = r.p("search_keyword").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject st : byDistance(num(r.p("latitude")), num(r.p("longitude")))) {
                if (!keyword.isEmpty() && (str(st, "station_name").contains(keyword) || str(st, "address").contains(keyword))) {
                    found.add(st);
                }
            }
            return reply(token, "stations", infos(found));
        }));

        // StationListActivity: main {longitude, latitude, operation_type ("-1" all, "2" district [p, c|"", d|""],
        // "1" favourites of user_id), page_count (from 1), page_size} -> that page, nearest first
        s.on("/api/v1/app/gastation/queryforpage", gas(s, (r, u, token) -> {
            String op = r.p("operation_type");
            JsonArray district = r.main.has("district") ? r.main.getAsJsonArray("district") : new JsonArray();
            JsonArray fav = favourites.has(str(u, "user_id")) ? favourites.getAsJsonArray(str(u, "user_id")) : new JsonArray();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject st : byDistance(num(r.p("latitude")), num(r.p("longitude")))) {
                if ("2".equals(op) && !inDistrict(st, district)) continue;
                if ("1".equals(op) && !fav.contains(st.get("station_id"))) continue;
                found.add(st);
            }
            int size = Math.max(1, (int) num(r.p("page_size"))), from = (Math.max(1, (int) num(r.p("page_count"))) - 1) * size;
            return reply(token, "stations", infos(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
        }));

        // NavigationRouteActivity: main {start_*, end_*, route_list [{route_name, route_length, point_list [{latitude,
        // longitude}]}]} -> route_list [{route_name, total_station, total_union_station, stations}] in the same order
        s.on("/api/v1/app/gastation/routeStation", gas(s, (r, u, token) -> {
            JsonArray routes = new JsonArray();
            for (JsonElement e : r.main.getAsJsonArray("route_list")) {
                JsonObject route = e.getAsJsonObject();
                JsonArray points = route.has("point_list") ? route.getAsJsonArray("point_list") : new JsonArray();
                List<JsonObject> along = new ArrayList<>();
                int union = 0;
                for (JsonElement st : stations) {
                    if (fromLine(st.getAsJsonObject(), points) <= ROUTE_RANGE_M) {
                        along.add(st.getAsJsonObject());
                        if ("1".equals(str(st.getAsJsonObject(), "union_station_type"))) union++;
                    }
                }
                routes.add(obj("route_name", str(route, "route_name"), "total_station", along.size(),
                        "total_union_station", union, "stations", infos(along)));
            }
            return reply(token, "route_list", routes);
        }));

        // Tab2Fragment (old list): access_token, uq_code, last_id ("0" first), page_size, longitude, latitude
        // -> {last_id, stations [{name, phone, address, distance (km), is_open, latitude, longitude, services}]}
        s.on("/gasStation/list", s.user((r, u) -> {
            double lat = num(r.p("latitude")), lng = num(r.p("longitude"));
            List<JsonObject> all = byDistance(lat, lng);
            int from = (int) num(r.p("last_id")), size = Math.max(1, (int) num(r.p("page_size")));
            if (from < 0) return err(40001, "参数错误");
            JsonArray page = new JsonArray();
            for (int i = from; i < all.size() && i < from + size; i++) {
                JsonObject st = all.get(i);
                JsonObject o = obj("name", st.get("station_name"), "phone", st.get("phone"), "address", st.get("address"),
                        "distance", String.format(Locale.US, "%.2f", meters(st, lat, lng) / 1000), "is_open", st.get("is_open"),
                        "latitude", num(str(st, "latitude")), "longitude", num(str(st, "longitude")));
                o.add("services", st.get("services"));
                page.add(o);
            }
            return ok(obj("last_id", String.valueOf(from + page.size()), "stations", page));
        }));
    }

    static JsonObject reply(String token, String key, JsonArray list) {
        return gasOk(obj("token", token, key, list));
    }

    static JsonArray infos(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject st : list) a.add(pick(st, INFO));
        return a;
    }

    static List<JsonObject> byDistance(final double lat, final double lng) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : stations) all.add(e.getAsJsonObject());
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(meters(a, lat, lng), meters(b, lat, lng));
            }
        });
        return all;
    }

    /** The request's district [province, city or "", district or ""] against the station's region ids. */
    static boolean inDistrict(JsonObject st, JsonArray want) {
        JsonArray has = st.getAsJsonArray("district");
        for (int i = 0; i < want.size() && i < has.size(); i++) {
            String w = want.get(i).getAsString();
            if (!w.isEmpty() && !w.equals(has.get(i).getAsString())) return false;
        }
        return want.size() > 0;
    }

    static double meters(JsonObject st, double lat, double lng) {
        return meters(num(str(st, "latitude")), num(str(st, "longitude")), lat, lng);
    }

    /** Great-circle metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Metres from the station to the nearest leg of the polyline (flat projection around the station). */
    static double fromLine(JsonObject st, JsonArray points) {
        double lat = num(str(st, "latitude")), lng = num(str(st, "longitude"));
        double kx = 111320 * Math.cos(Math.toRadians(lat)), ky = 110540;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            JsonObject a = points.get(i).getAsJsonObject(), b = points.get(Math.min(i + 1, points.size() - 1)).getAsJsonObject();
            double ax = (num(str(a, "longitude")) - lng) * kx, ay = (num(str(a, "latitude")) - lat) * ky;
            double bx = (num(str(b, "longitude")) - lng) * kx, by = (num(str(b, "latitude")) - lat) * ky;
            double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
            best = Math.min(best, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return best;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
