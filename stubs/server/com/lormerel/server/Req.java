// One request to the stand-in backend, parsed: query string, form-urlencoded or multipart body, and the
// gas-station API's single form field `params` = {"main":{...},"extend":{...}}.
package com.lormerel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    /** A file part of a multipart body. */
    public static final class Upload {
        public final String field, filename;
        public final byte[] bytes;

        Upload(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final String method, host, path;
    public final byte[] body;
    /** Query parameters, then form or multipart fields (a body field wins over a query one). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The gas-station API's `params` JSON: its "main" and "extend" objects (empty when absent). */
    public JsonObject main = new JsonObject(), extend = new JsonObject();

    Req(String method, String host, String path, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body;
        parseForm(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(contentType);
        } else if (!type.contains("json") && body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String json = params.get("params");
        if (json != null && json.trim().startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                if (o.has("main") && o.get("main").isJsonObject()) main = o.getAsJsonObject("main");
                if (o.has("extend") && o.get("extend").isJsonObject()) extend = o.getAsJsonObject("extend");
            } catch (RuntimeException ignored) {
                // not JSON: left as a plain field
            }
        }
    }

    /** A form/query field, or else a field of the gas-station "main" object; "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        if (v == null && main.has(name) && !main.get(name).isJsonNull()) {
            JsonElement e = main.get(name);
            v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return v == null ? "" : v;
    }

    public String token() {
        return p("access_token");
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps bytes 1:1 to chars, so the parts can be cut as text and turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                files.put(name, new Upload(name, filename, bytes));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
