// Stand-in for the app's backend (the maker's server cannot be had): one API request as a route
// handler sees it. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个 /api/ 请求：方法、路径参数、查询参数、表单字段、解析好的 data JSON、请求头和当前用户。
 * The app sends most arguments as one field {@code data} holding URL-encoded JSON, in the form
 * body (POST, PUT) or the query (GET, DELETE).
 */
public class Request {

    public final String method;
    /** The path under /api/, e.g. "open/dict". */
    public final String path;
    public final Map<String, String> pathParams;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final Headers headers;
    /** The user named by the Access-Token header, or null. */
    public final JsonObject user;
    public final Store store;

    Request(String method, String path, Map<String, String> pathParams, Map<String, String> query,
            Map<String, String> form, Headers headers, JsonObject user, Store store) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.form = form;
        this.headers = headers;
        this.user = user;
        this.store = store;
    }

    /** A path parameter, else a query parameter, else a form field; null when none has it. */
    public String param(String name) {
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        return query.containsKey(name) ? query.get(name) : form.get(name);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The {@code data} field (form first, then query) parsed as JSON; null when absent. */
    public JsonElement data() {
        String raw = form.containsKey("data") ? form.get("data") : query.get("data");
        return json(raw);
    }

    /** {@link #data()} as an object; an empty object when absent. */
    public JsonObject dataObject() {
        JsonElement data = data();
        if (data == null) {
            return new JsonObject();
        }
        if (!data.isJsonObject()) {
            throw new StubServer.Fail("data 应为 JSON 对象");
        }
        return data.getAsJsonObject();
    }

    /** Parses a field's JSON text, decoding once more when the caller URL-encoded it twice. */
    public static JsonElement json(String raw) {
        if (raw == null || raw.trim().isEmpty() || "null".equals(raw.trim())) {
            return null;
        }
        String text = raw.trim();
        if (text.startsWith("%7B") || text.startsWith("%7b") || text.startsWith("%5B") || text.startsWith("%5b")) {
            text = decode(text);
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new StubServer.Fail("data 不是合法的 JSON");
        }
    }

    /** Parses "a=1&b=2" into a map, decoding each name and value. */
    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /** URL-decodes, leaving text that is not valid percent-encoding (or JSON sent raw) as it is. */
    static String decode(String s) {
        String t = s.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
