// Backend stand-in: one request as handlers see it (path params, query, JSON body, the caller's user).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Req {
    public final String method;
    public final String host;
    public final String path;
    public final Store store;
    public final byte[] rawBody;
    final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private JsonObject body;

    public Req(Store store, String method, String host, String path, String rawQuery,
               Map<String, String> headers, byte[] body) {
        this.store = store;
        this.method = method.toUpperCase();
        this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        this.path = path;
        this.rawBody = body == null ? new byte[0] : body;
        if (headers != null) this.headers.putAll(headers);
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String part : rawQuery.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = decode(eq < 0 ? part : part.substring(0, eq));
                String v = eq < 0 ? "" : decode(part.substring(eq + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- path params ----

    public String param(String name) {
        return params.get(name);
    }

    /** A numeric path param; a non-number is a 404 (no such id). */
    public int paramInt(String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            throw ApiError.notFound("资源不存在");
        }
    }

    // ---- query ----

    /** First value of a query key, or null (blank values count as absent). */
    public String query(String key) {
        List<String> v = query.get(key);
        if (v == null || v.isEmpty() || v.get(0).isBlank()) return null;
        return v.get(0);
    }

    public int queryInt(String key, int def) {
        String v = query(key);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Every value of key, key[] repeated, or a comma-joined single value. */
    public List<String> queryList(String key) {
        List<String> out = new ArrayList<>();
        for (String k : List.of(key, key + "[]")) {
            for (String v : query.getOrDefault(k, Collections.emptyList())) {
                for (String p : v.split(",")) if (!p.isBlank()) out.add(p.trim());
            }
        }
        return out;
    }

    public int page() {
        return Math.max(1, queryInt("page", 1));
    }

    public int perPage(int def) {
        int n = queryInt("per_page", queryInt("page_size", queryInt("limit", def)));
        return n < 1 ? def : Math.min(n, 200);
    }

    // ---- headers ----

    public String header(String name) {
        return headers.get(name);
    }

    /** The bearer token, or null. */
    public String token() {
        String h = header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = h.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    // ---- body ----

    /** The JSON object body (an empty object when there is no body). 400 when it isn't JSON. */
    public JsonObject body() {
        if (body == null) {
            String s = new String(rawBody, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) {
                body = new JsonObject();
            } else {
                try {
                    JsonElement e = JsonParser.parseString(s);
                    body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw ApiError.badRequest("请求格式错误");
                }
            }
        }
        return body;
    }

    /** Whether the body names the key (even with null). */
    public boolean has(String key) {
        return body().has(key);
    }

    private JsonElement el(String key) {
        JsonElement e = body().get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** A body field as a string (numbers too), or null. */
    public String str(String key) {
        JsonElement e = el(key);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The first of several alias keys that is present. */
    public String str(String... keys) {
        for (String k : keys) {
            String v = str(k);
            if (v != null) return v;
        }
        return null;
    }

    public Integer integer(String key) {
        JsonElement e = el(key);
        if (e == null) return null;
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            throw ApiError.invalid(key, key + " 必须是整数");
        }
    }

    public Double number(String key) {
        JsonElement e = el(key);
        if (e == null) return null;
        try {
            return Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            throw ApiError.invalid(key, key + " 必须是数字");
        }
    }

    public Boolean bool(String key) {
        JsonElement e = el(key);
        if (e == null) return null;
        String s = e.getAsString();
        return s.equals("true") || s.equals("1");
    }

    public JsonArray array(String key) {
        JsonElement e = el(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public List<String> strList(String key) {
        JsonArray a = array(key);
        if (a == null) return null;
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) if (!e.isJsonNull()) out.add(e.getAsString());
        return out;
    }

    public List<Integer> intList(String key) {
        List<String> s = strList(key);
        if (s == null) return null;
        List<Integer> out = new ArrayList<>();
        try {
            for (String v : s) out.add((int) Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw ApiError.invalid(key, key + " 必须是整数数组");
        }
        return out;
    }

    /** A required non-blank body string; 422 with the given message when missing. */
    public String required(String key, String message) {
        String v = str(key);
        if (v == null || v.isBlank()) throw ApiError.invalid(key, message);
        return v;
    }

    // ---- caller ----

    /** The signed-in user; 401 when the token is missing, unknown or logged out. */
    public Model.User user() {
        Model.User u = viewer();
        if (u == null) throw ApiError.unauthorized();
        return u;
    }

    /** The signed-in user, or null for a guest. */
    public Model.User viewer() {
        return store.userByToken(token());
    }

    /** The signed-in user's id, or 0 for a guest. */
    public int viewerId() {
        Model.User u = viewer();
        return u == null ? 0 : u.id;
    }
}
