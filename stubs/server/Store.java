// Stand-in for the app's backend (the maker's server cannot be had): the stub server's in-memory
// store. It is run by the README's start and by the tests, which read and set it directly.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 内存数据库：store.json 里每个顶层数组是一张表，每行是一个 JsonObject。
 * Rows are live objects: what a handler or test changes stays changed until {@link #reset()}.
 * Uploaded files are kept in memory and also written under {@link #fileDir()}.
 */
public class Store {

    /** How long a minted upload token stays valid, as Qiniu's default policy. */
    public static final long UPLOAD_TOKEN_MILLIS = 3600_000L;

    private final String seedPath;
    private final int port;
    private final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Path fileDir;

    public Store(String seedPath, int port) {
        this.seedPath = seedPath;
        this.port = port;
        try {
            fileDir = Files.createTempDirectory("stub-qiniu");
            fileDir.toFile().deleteOnExit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reset();
    }

    /** The seed file: System property {@code stub.store}, else stubs/server/store.json under the working directory. */
    public static String defaultSeedPath() {
        return System.getProperty("stub.store", "stubs/server/store.json");
    }

    public int port() {
        return port;
    }

    public Path fileDir() {
        return fileDir;
    }

    /** Drops every change and loads the seed file again, with ${port} replaced by the server's port. */
    public synchronized void reset() {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stub store " + seedPath, e);
        }
        JsonObject seed = JsonParser.parseString(text.replace("${port}", String.valueOf(port))).getAsJsonObject();
        tables.clear();
        files.clear();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                tables.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
        // seed/ 下每个页面各自的种子数据，按表追加
        File[] more = new File(new File(seedPath).getParentFile(), "seed").listFiles();
        if (more != null) {
            Arrays.sort(more);
            for (File file : more) {
                try {
                    String part = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                            part.replace("${port}", String.valueOf(port))).getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonArray()) {
                            table(e.getKey()).addAll(e.getValue().getAsJsonArray());
                        }
                    }
                } catch (IOException ex) {
                    throw new UncheckedIOException("cannot read stub seed " + file, ex);
                }
            }
        }
        // 后台把 dictValue 存成 JSON 文本，app 再 new JSONObject(dictValue) 解析
        for (JsonObject dict : rows("dicts")) {
            JsonElement value = dict.get("dictValue");
            if (value != null && !value.isJsonPrimitive() && !value.isJsonNull()) {
                dict.addProperty("dictValue", value.toString());
            }
        }
        // 没有人生来是 VIP：只有测试自己调用 setVip 才会改
        for (JsonObject user : rows("users")) {
            user.addProperty("vip", false);
        }
        List<JsonObject> seededFiles = rows("files");
        tables.put("files", new JsonArray());
        for (JsonObject f : seededFiles) {
            byte[] bytes = Base64.getDecoder().decode(str(f, "base64"));
            putFile(str(f, "key"), bytes, str(f, "mimeType"));
        }
    }

    // ---------------------------------------------------------------- tables

    /** The live table, created empty when absent. */
    public synchronized JsonArray table(String name) {
        JsonArray t = tables.get(name);
        if (t == null) {
            t = new JsonArray();
            tables.put(name, t);
        }
        return t;
    }

    /** A copy of the table's row list; the rows themselves are live. */
    public synchronized List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Adds a row, giving it the next numeric id and a createTime when it has none. */
    public synchronized JsonObject insert(String name, JsonObject row) {
        if (!row.has("id")) {
            long max = 0;
            for (JsonObject r : rows(name)) {
                max = Math.max(max, number(r.get("id")));
            }
            row.addProperty("id", max + 1);
        }
        if (!row.has("createTime")) {
            row.addProperty("createTime", System.currentTimeMillis());
        }
        table(name).add(row);
        return row;
    }

    /** Rows whose field, as text, equals value's text (so 301 matches "301"). */
    public synchronized List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows(name)) {
            if (asText(value).equals(str(r, field))) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized JsonObject find(String name, String field, Object value) {
        List<JsonObject> list = where(name, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized int count(String name, String field, Object value) {
        return where(name, field, value).size();
    }

    /** Removes the matching rows and answers how many went. */
    public synchronized int delete(String name, String field, Object value) {
        int removed = 0;
        for (Iterator<JsonElement> it = table(name).iterator(); it.hasNext(); ) {
            if (asText(value).equals(str(it.next().getAsJsonObject(), field))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * The app's list query, {"search":[{"key","op","val"}],"sort":[...],"limit":{"pn","ps"}}, run on
     * a table. Answers {"list":[...],"total":n}; total counts the matches before paging.
     * Ops: eq, ne, like (contains), in (array or comma list), gt, ge, lt, le.
     */
    public synchronized JsonObject query(String name, JsonElement request) {
        JsonObject q = request != null && request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows(name)) {
            if (matches(r, q.get("search"))) {
                list.add(r);
            }
        }
        if (q.has("sort") && q.get("sort").isJsonArray()) {
            for (JsonElement s : q.getAsJsonArray("sort")) {
                if (s.isJsonObject()) {
                    final String key = s.getAsJsonObject().has("key") ? str(s.getAsJsonObject(), "key") : str(s.getAsJsonObject(), "field");
                    Comparator<JsonObject> c = (a, b) -> compare(a.get(key), b.get(key));
                    String dir = s.getAsJsonObject().has("dir") ? str(s.getAsJsonObject(), "dir") : str(s.getAsJsonObject(), "order");
                    list.sort("desc".equalsIgnoreCase(dir) ? c.reversed() : c);
                }
            }
        }
        int total = list.size();
        if (q.has("limit") && q.get("limit").isJsonObject()) {
            JsonObject limit = q.getAsJsonObject("limit");
            int ps = (int) number(limit.get("ps"));
            int pn = Math.max(1, (int) number(limit.get("pn")));
            if (ps > 0) {
                int from = Math.min(total, (pn - 1) * ps);
                list = list.subList(from, Math.min(total, from + ps));
            }
        }
        JsonObject page = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject r : list) {
            array.add(r);
        }
        page.add("list", array);
        page.addProperty("total", total);
        return page;
    }

    private static boolean matches(JsonObject row, JsonElement search) {
        if (search == null || !search.isJsonArray()) {
            return true;
        }
        for (JsonElement e : search.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject s = e.getAsJsonObject();
            String op = s.has("op") ? str(s, "op").toLowerCase() : "eq";
            JsonElement have = row.get(str(s, "key"));
            JsonElement want = s.get("val");
            String haveText = text(have);
            boolean ok;
            switch (op) {
                case "eq": ok = haveText != null && haveText.equals(text(want)); break;
                case "ne": ok = haveText == null || !haveText.equals(text(want)); break;
                case "like": ok = haveText != null && text(want) != null && haveText.contains(text(want)); break;
                case "in": ok = haveText != null && inList(haveText, want); break;
                case "gt": ok = have != null && compare(have, want) > 0; break;
                case "ge": ok = have != null && compare(have, want) >= 0; break;
                case "lt": ok = have != null && compare(have, want) < 0; break;
                case "le": ok = have != null && compare(have, want) <= 0; break;
                default: ok = false;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean inList(String have, JsonElement want) {
        if (want != null && want.isJsonArray()) {
            for (JsonElement w : want.getAsJsonArray()) {
                if (have.equals(text(w))) {
                    return true;
                }
            }
            return false;
        }
        String list = text(want);
        if (list == null) {
            return false;
        }
        for (String w : list.split(",")) {
            if (have.equals(w.trim())) {
                return true;
            }
        }
        return false;
    }

    private static int compare(JsonElement a, JsonElement b) {
        String x = text(a);
        String y = text(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    // ---------------------------------------------------------------- users

    public synchronized JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    public synchronized JsonObject userById(Object id) {
        return find("users", "id", id);
    }

    /** VIP is false for every user unless a test sets it here; no route sets it. */
    public synchronized void setVip(Object userId, boolean vip) {
        JsonObject user = userById(userId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        user.addProperty("vip", vip);
    }

    public synchronized boolean isVip(JsonObject user) {
        return user != null && user.has("vip") && user.get("vip").getAsBoolean();
    }

    // ---------------------------------------------------------------- push registrations

    /** 极光 registrationId：每个用户每种设备类型一条，新的 id 覆盖旧的，也记在用户上。 */
    public synchronized JsonObject registerPush(JsonObject user, String type, String registrationId) {
        String userId = str(user, "id");
        user.addProperty("registrationId", registrationId);
        for (JsonObject r : where("registrations", "userId", userId)) {
            if (type.equals(str(r, "type"))) {
                r.addProperty("registrationId", registrationId);
                r.addProperty("updateTime", System.currentTimeMillis());
                return r;
            }
        }
        JsonObject row = new JsonObject();
        row.add("userId", user.get("id"));
        row.addProperty("type", type);
        row.addProperty("registrationId", registrationId);
        return insert("registrations", row);
    }

    public synchronized List<JsonObject> registrations() {
        return rows("registrations");
    }

    // ---------------------------------------------------------------- Qiniu uploads

    /** Mints an upload token for a file type (headImage, video, ...), valid for an hour. */
    public synchronized String mintUploadToken(String type) {
        JsonObject row = new JsonObject();
        // Tokens here are random ids that are checked by looking them up in the uploadTokens
        // table. A Qiniu upload token is instead a signed policy string that is checked by its
        // signature. So only tokens minted by this store pass an upload, and they are only as
        // valid as the table's deadline.
        String token = "qn-" + UUID.randomUUID();
        row.addProperty("token", token);
        row.addProperty("type", type == null ? "" : type);
        row.addProperty("deadline", System.currentTimeMillis() + UPLOAD_TOKEN_MILLIS);
        insert("uploadTokens", row);
        return token;
    }

    /** The token's row, or null when it is unknown or past its deadline. */
    public synchronized JsonObject uploadToken(String token) {
        JsonObject row = token == null ? null : find("uploadTokens", "token", token);
        if (row == null || number(row.get("deadline")) < System.currentTimeMillis()) {
            return null;
        }
        return row;
    }

    /** Stores the bytes under key (replacing an earlier file) and answers their hex SHA-1. */
    public synchronized String putFile(String key, byte[] bytes, String mimeType) {
        // The hash is the plain hex SHA-1 of the bytes. That is not the form of the hash field in
        // a Qiniu upload reply, so code that compares hashes sees different text here than against
        // Qiniu.
        String hash = sha1(bytes);
        Path path = fileDir.resolve(key.replace('/', '_'));
        try {
            Files.write(path, bytes);
            path.toFile().deleteOnExit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(key, bytes);
        delete("files", "key", key);
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("hash", hash);
        row.addProperty("size", bytes.length);
        row.addProperty("mimeType", mimeType);
        row.addProperty("path", path.toString());
        insert("files", row);
        return hash;
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    public synchronized JsonObject fileInfo(String key) {
        return find("files", "key", key);
    }

    // ---------------------------------------------------------------- helpers

    /** The field as text, or null when absent or JSON null. */
    public static String str(JsonObject row, String field) {
        return row == null || field == null ? null : text(row.get(field));
    }

    /** A lookup value as text: a JsonElement by its value, anything else by String.valueOf. */
    private static String asText(Object value) {
        return value instanceof JsonElement ? String.valueOf(text((JsonElement) value)) : String.valueOf(value);
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            // 301 与 301.0 视为同一个值
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) {
                return String.valueOf(p.getAsLong());
            }
            return p.getAsString();
        }
        return e.toString();
    }

    private static long number(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : (long) Double.parseDouble(text(e));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
