// Stand-in for the app's backend: one in-memory server (JDK com.sun.net.httpserver) that answers every URL the app calls.
// Reached by JVM settings only: hosts file stubs/server/hosts (all backend names -> 127.0.0.1; TLS on 443 with the keystore
// of -Dtest.keystore, trusted by the test trust store), plain HTTP on 80/8089, and http proxy 127.0.0.1:8888. SMS codes go to its log.
package com.lormerel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final int PROXY_PORT = 8888;
    /** Money.failNext's path and the error that its next logged-in request answers. */
    static String failPath;
    static JsonObject failReply;
    static final long SMS_TTL_MS = 5 * 60 * 1000L;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One endpoint: returns a JsonElement (sent as JSON, HTTP 200) or a {@link Reply}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An endpoint that needs a logged-in user (the account of the request's access_token). */
    public interface UserHandler {
        Object handle(Req r, JsonObject user) throws Exception;
    }

    /** A reply with its own HTTP status and content type. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Sms {
        final String code, captchaToken;
        final long expires;

        Sms(String code, String captchaToken, long expires) {
            this.code = code;
            this.captchaToken = captchaToken;
            this.expires = expires;
        }
    }

    private static StandInServer shared;

    final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    /** "path" or "host/path"; a key ending in "*" matches every path that starts with what precedes it. */
    private final Map<String, Handler> routes = new HashMap<>();

    // State (seeded from stubs/server/data by reset()).
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();   // by mobile
    final Map<String, String> tokens = new HashMap<>();              // access_token -> mobile
    final Map<String, Sms> sms = new HashMap<>();                     // by mobile
    JsonObject banners;                                               // ad type -> [{img,url,title}]
    JsonArray versions;                                               // app versions, oldest first

    /** Each area's own state goes back to its seed data with the server's (see onReset). */
    private final List<Runnable> resets = new ArrayList<>();

    public StandInServer() {
        Accounts.register(this);
        Home.register(this);
        Money.register(this);
        Fleet.register(this);
        Stations.register(this);
        Freight.register(this);
        Shop.register(this);
        reset();
    }

    /** Starts one instance per JVM (tests call this). */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            StandInServer s = new StandInServer();
            try {
                s.start();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            shared = s;
        }
        return shared;
    }

    public void start() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("test.keystore"))) {
            store.load(in, pw);
        }
        // JDK's own TLS (SunJSSE), also when Robolectric has put other providers first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        mount(https);
        mount(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        mount(HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0));
        mount(HttpServer.create(new InetSocketAddress("127.0.0.1", PROXY_PORT), 0));
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        synchronized (StandInServer.class) {
            if (shared == this) shared = null;
        }
    }

    /** Back to the seed data: accounts, banners and versions reloaded; tokens and SMS codes dropped. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        sms.clear();
        for (JsonElement e : load("accounts.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            accounts.put(a.get("mobile").getAsString(), a);
        }
        banners = load("banners.json").getAsJsonObject();
        versions = load("versions.json").getAsJsonArray();
        for (Runnable r : resets) r.run();
    }

    /** An area's reset, run by reset() (and so at start), after the accounts are reloaded. */
    void onReset(Runnable r) {
        resets.add(r);
    }

    /** A seed file of the data directory (-Dstandin.data, default stubs/server/data under the working dir). */
    static JsonElement load(String name) {
        File f = new File(System.getProperty("standin.data", "stubs/server/data"), name);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed data missing: " + f.getAbsolutePath(), e);
        }
    }

    // ---- routes ----

    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** For a path that two hosts serve with different replies. */
    public void on(String host, String path, Handler h) {
        routes.put(host + path, h);
    }

    /** Wraps an endpoint that needs a valid access_token: unknown or empty -> errcode 40006; Money.failNext's error once. */
    public Handler user(final UserHandler h) {
        return new Handler() {
            @Override
            public Object handle(Req r) throws Exception {
                JsonObject u = userOf(r.token());
                if (u != null && r.path.equals(failPath)) {
                    failPath = null;
                    return failReply;
                }
                return u == null ? err(40006, "登录已过期，请重新登录") : h.handle(r, u);
            }
        };
    }

    private Handler find(String host, String path) {
        Handler h = routes.get(host + path);
        if (h == null) h = routes.get(path);
        if (h != null) return h;
        String best = null;
        for (String k : routes.keySet()) {
            if (k.endsWith("*") && k.startsWith("/") && path.startsWith(k.substring(0, k.length() - 1))
                    && (best == null || k.length() > best.length())) best = k;
        }
        return best == null ? null : routes.get(best);
    }

    // ---- envelopes ----

    /** Legacy API: {"errcode":0,"errmsg":"","data":...}. */
    public static JsonObject ok(Object data) {
        JsonObject o = obj("errcode", 0, "errmsg", "");
        if (data != null) o.add("data", tree(data));
        return o;
    }

    public static JsonObject err(int code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    /** Gas-station API: {"status":"200","msg":"","data":...}; status is compared as a string. */
    public static JsonObject gasOk(Object data) {
        JsonObject o = obj("status", "200", "msg", "");
        if (data != null) o.add("data", tree(data));
        return o;
    }

    public static JsonObject gasErr(String status, String msg) {
        return obj("status", status, "msg", msg);
    }

    /** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean, Map, List...). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    /** The given fields of an object (absent ones left out). */
    public static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    // ---- state helpers ----

    JsonObject userOf(String token) {
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : accounts.get(mobile);
    }

    String newToken(String mobile) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String t = sb.toString();
        tokens.put(t, mobile);
        accounts.get(mobile).addProperty("access_token", t);
        return t;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- for code among the tests ----

    /** The last SMS code sent to this mobile (null if none). */
    public synchronized String lastSmsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    /** The account's current access_token; issues one if it has none (a test's way to start logged in). */
    public synchronized String tokenFor(String mobile) {
        JsonObject a = accounts.get(mobile);
        if (a == null) return null;
        String t = str(a, "access_token");
        return t.isEmpty() ? newToken(mobile) : t;
    }

    /** The push token last uploaded for this account ("" after logout, null if none or no account). */
    public synchronized String pushToken(String mobile) {
        JsonObject a = accounts.get(mobile);
        return a == null || !a.has("push_token") ? null : a.get("push_token").getAsString();
    }

    /** A copy of the stored account (null if none). */
    public synchronized JsonObject account(String mobile) {
        JsonObject a = accounts.get(mobile);
        return a == null ? null : a.deepCopy();
    }

    // ---- transport ----

    private void mount(HttpServer s) {
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        s.start();
        servers.add(s);
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            }
            URI uri = ex.getRequestURI();
            // Through the proxy port the request line holds the absolute URI; else the Host header names the host.
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            host = host.replaceAll(":\\d+$", "");
            line = ex.getRequestMethod() + " " + host + uri.getPath();
            Req r = new Req(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), buf.toByteArray());
            Object result;
            synchronized (this) {
                Handler h = find(host, uri.getPath());
                result = h == null ? null : h.handle(r);
            }
            if (result == null) {
                reply = json(404, err(404, "unknown path"));
            } else {
                reply = result instanceof Reply ? (Reply) result : json(200, tree(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, err(500, "stand-in error: " + e));
        }
        System.out.println("[stand-in] " + line + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Standalone run for a look by hand: java ... -Dtest.keystore=server.p12 com.lormerel.server.StandInServer */
    public static void main(String[] args) throws Exception {
        shared();
        System.out.println("[stand-in] listening on 127.0.0.1:443, 80, 8089, " + PROXY_PORT);
    }
}
