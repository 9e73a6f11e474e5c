// Stand-in for the app's backend (the maker's server cannot be had): a small working replacement
// on the JDK's HTTP server, with an in-memory store seeded from store.json beside this file.
// It is run by the README's start and by the tests, which start it in-process.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台接口的替身。
 * <ul>
 * <li>/api/...   the app's API: a route table of method + path pattern → handler, answering
 *     {"meta":{"success","message"},"data"}; the Access-Token header names the user.</li>
 * <li>/qiniu/... Qiniu: POST /qiniu/upload (multipart token, key, file) stores a file, GET /qiniu/{key} serves it.</li>
 * <li>/h5/..., /guide/... the H5 pages and guide images the server serves.</li>
 * <li>/api/tts/open/baidu?text=... the speech service's stand-in ({@link Tts}): the text spoken by espeak-ng, as a WAV.</li>
 * </ul>
 * To add an API route: one line in {@link #routes()} and one handler method.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8360;

    /** Route needs a user (a known Access-Token) / works without one. */
    public static final boolean USER = true;
    public static final boolean OPEN = false;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    /** A route's work: reads the request, works on the store, returns the envelope's data. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** Thrown by a handler to answer success:false with this message (and HTTP status, 200 unless given). */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        public Fail(String message) {
            this(200, message);
        }

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final boolean needsUser;
        final Handler handler;

        Route(String method, String pattern, boolean needsUser, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.needsUser = needsUser;
            this.handler = handler;
        }

        /** Path parameters when path fits the pattern ({name} is one segment, {name...} the rest), else null. */
        Map<String, String> match(String[] path) {
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("...}")) {
                    if (i >= path.length) {
                        return null;
                    }
                    params.put(s.substring(1, s.length() - 4), join(path, i));
                    return params;
                }
                if (i >= path.length) {
                    return null;
                }
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return path.length == segments.length ? params : null;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final int port;

    private StubServer(int requestedPort, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        port = http.getAddress().getPort();
        store = new Store(seedPath, port);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        });
        routes();
        http.createContext("/api/", this::api);
        http.createContext("/api/tts/open/baidu", this::tts);
        http.createContext("/qiniu/", this::qiniu);
        http.createContext("/h5/", this::h5);
        http.createContext("/guide/", this::guide);
        http.createContext("/", ex -> send(ex, 404, "text/plain", bytes("not found")));
        http.setExecutor(executor);
        http.start();
    }

    // ---------------------------------------------------------------- route table

    private void routes() {
        get("open/dict", OPEN, this::dict);
        post("open/jg/registration", USER, this::registration);
        get("open/general/token", OPEN, this::uploadToken);
        get("member/user/me", USER, this::userMe);
        post("clock/user/record/task", USER, this::recordTask);
        // 各页面的接口，每个文件登记自己的路由
        AppRoutes.register(this);
        PageRoutes.register(this);
        ProfileRoutes.register(this);
        ChallengeRoutes.register(this);
        ReadingRoutes.register(this);
    }

    public void get(String pattern, boolean needsUser, Handler handler) {
        route("GET", pattern, needsUser, handler);
    }

    public void post(String pattern, boolean needsUser, Handler handler) {
        route("POST", pattern, needsUser, handler);
    }

    public void put(String pattern, boolean needsUser, Handler handler) {
        route("PUT", pattern, needsUser, handler);
    }

    public void delete(String pattern, boolean needsUser, Handler handler) {
        route("DELETE", pattern, needsUser, handler);
    }

    public synchronized void route(String method, String pattern, boolean needsUser, Handler handler) {
        routes.add(new Route(method, pattern, needsUser, handler));
    }

    // ---------------------------------------------------------------- handlers

    /** 字典：data 里的 search 条件（如 typeCode eq mini_param）过滤 dicts 表，答 {"list":[...]}。 */
    private Object dict(Request r) {
        JsonElement q = r.data();
        if (q == null && r.query.containsKey("search")) {
            JsonObject wrapped = new JsonObject();
            wrapped.add("search", Request.json(r.query.get("search")));
            q = wrapped;
        }
        return store.query("dicts", q);
    }

    /** 极光推送：data = {"jgRegistration":{"type":"ANDROID","registrationId":id}}，记在当前用户上。 */
    private Object registration(Request r) {
        JsonElement jg = r.dataObject().get("jgRegistration");
        if (jg == null || !jg.isJsonObject()) {
            throw new Fail("缺少 jgRegistration");
        }
        String id = Store.str(jg.getAsJsonObject(), "registrationId");
        if (id == null || id.isEmpty()) {
            throw new Fail("registrationId 不能为空");
        }
        String type = Store.str(jg.getAsJsonObject(), "type");
        return store.registerPush(r.user, type == null ? "ANDROID" : type, id);
    }

    /**
     * 当前用户：{"memberUser":{...}, "studentSchoolExpireDate":ms|null}；老师另有
     * teacherClassId 和 teacherClassInfo {id, name}。
     */
    private Object userMe(Request r) {
        JsonObject memberUser = r.user.deepCopy();
        memberUser.remove("token");
        JsonObject data = new JsonObject();
        data.add("memberUser", memberUser);
        data.add("studentSchoolExpireDate", r.user.get("schoolExpireDate"));
        if ("teacher".equals(Store.str(r.user, "userType"))) {
            JsonObject classInfo = store.find("classes", "teacherId", r.user.get("id"));
            if (classInfo != null) {
                data.add("teacherClassId", classInfo.get("id"));
                data.add("teacherClassInfo", classInfo);
            }
        }
        return data;
    }

    /** 打卡任务记录：data = {"taskType":...}，记一条当前用户的任务。 */
    private Object recordTask(Request r) {
        String taskType = Store.str(r.dataObject(), "taskType");
        if (taskType == null || taskType.isEmpty()) {
            throw new Fail("缺少 taskType");
        }
        JsonObject row = new JsonObject();
        row.add("userId", r.user.get("id"));
        row.addProperty("taskType", taskType);
        return store.insert("taskRecords", row);
    }

    /** 七牛上传凭证：?type=headImage|video|...，答 {"token":...}。 */
    private Object uploadToken(Request r) {
        String type = r.param("type");
        if (type == null || type.isEmpty()) {
            throw new Fail("缺少 type");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", store.mintUploadToken(type));
        return data;
    }

    // ---------------------------------------------------------------- /api/ dispatch

    private void api(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String[] segments = path.split("/");
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = Collections.emptyMap();
        if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
            form = Request.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> query = Request.parseForm(ex.getRequestURI().getRawQuery());

        Route route = null;
        Map<String, String> params = null;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route candidate : routes) {
                Map<String, String> p = candidate.match(segments);
                if (p == null) {
                    continue;
                }
                pathKnown = true;
                if (candidate.method.equals(method)) {
                    route = candidate;
                    params = p;
                    break;
                }
            }
        }
        if (route == null) {
            int status = pathKnown ? 405 : 404;
            answer(ex, status, envelope(false, (pathKnown ? "方法不支持: " : "接口不存在: ") + method + " " + path, null));
            return;
        }

        JsonObject user = store.userByToken(ex.getRequestHeaders().getFirst("Access-Token"));
        if (route.needsUser && user == null) {
            answer(ex, 200, envelope(false, "请先登录", null));
            return;
        }
        Request request = new Request(method, path, params, query, form, ex.getRequestHeaders(), user, store);
        try {
            Object data = route.handler.handle(request);
            answer(ex, 200, envelope(true, "操作成功", data));
        } catch (Fail f) {
            answer(ex, f.status, envelope(false, f.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            answer(ex, 500, envelope(false, "服务器错误: " + e, null));
        }
    }

    private static JsonObject envelope(boolean success, String message, Object data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("success", success);
        meta.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return body;
    }

    private void answer(HttpExchange ex, int status, JsonObject body) throws IOException {
        JsonObject meta = body.getAsJsonObject("meta");
        log(ex, status, meta.get("success").getAsBoolean() ? "" : meta.get("message").getAsString());
        send(ex, status, "application/json;charset=UTF-8", bytes(GSON.toJson(body)));
    }

    // ---------------------------------------------------------------- Qiniu

    private void qiniu(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/qiniu/".length());
        String method = ex.getRequestMethod().toUpperCase();
        if (method.equals("POST") && (key.isEmpty() || key.equals("upload"))) {
            upload(ex);
        } else if (method.equals("GET")) {
            serveFile(ex, key);
        } else {
            qiniuAnswer(ex, 405, error("method not allowed"));
        }
    }

    /** Multipart token, key, file. Without a key the token's saveKey "type/sha1.ext" names the file, as Qiniu does. */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, Multipart.Part> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                readAll(ex.getRequestBody()));
        String token = text(parts.get("token"));
        if (token == null || token.isEmpty()) {
            qiniuAnswer(ex, 401, error("token not specified"));
            return;
        }
        JsonObject tokenRow = store.uploadToken(token);
        if (tokenRow == null) {
            qiniuAnswer(ex, 401, error("bad token"));
            return;
        }
        Multipart.Part file = parts.get("file");
        if (file == null) {
            qiniuAnswer(ex, 400, error("file not specified"));
            return;
        }
        String key = text(parts.get("key"));
        if (key == null || key.isEmpty()) {
            String type = Store.str(tokenRow, "type");
            key = (type == null || type.isEmpty() ? "" : type + "/") + Store.sha1(file.bytes) + extension(file.filename);
        }
        String mimeType = file.contentType;
        if (mimeType == null || mimeType.equals("application/octet-stream")) {
            mimeType = URLConnection.guessContentTypeFromName(file.filename == null ? key : file.filename);
        }
        String hash = store.putFile(key, file.bytes, mimeType);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        qiniuAnswer(ex, 200, answer);
    }

    /** Serves a stored file; a Qiniu style suffix ("-r1024") falls back to the plain key. */
    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] bytes = store.file(key);
        int dash = key.lastIndexOf('-');
        // When the key has a dash after its last slash, the part from the dash on is dropped and
        // the stored bytes are served unchanged. Qiniu would apply the named style's processing,
        // such as resizing, so an image asked for with "-r1024" comes back at its uploaded size in
        // this stub.
        if (bytes == null && dash > key.lastIndexOf('/')) {
            key = key.substring(0, dash);
            bytes = store.file(key);
        }
        if (bytes == null) {
            qiniuAnswer(ex, 404, error("no such file or directory"));
            return;
        }
        log(ex, 200, "");
        send(ex, 200, contentType(key, Store.str(store.fileInfo(key), "mimeType")), bytes);
    }

    private void qiniuAnswer(HttpExchange ex, int status, JsonObject body) throws IOException {
        log(ex, status, body.has("error") ? body.get("error").getAsString() : "");
        send(ex, status, "application/json;charset=UTF-8", bytes(GSON.toJson(body)));
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    // ---------------------------------------------------------------- speech

    private void tts(HttpExchange ex) throws IOException {
        String text = Request.parseForm(ex.getRequestURI().getRawQuery()).get("text");
        byte[] wav;
        try {
            wav = Tts.wav(text == null ? "" : text);
        } catch (IOException e) {
            log(ex, 500, e.getMessage());
            send(ex, 500, "text/plain;charset=UTF-8", bytes(e.getMessage()));
            return;
        }
        log(ex, 200, "");
        send(ex, 200, "audio/wav", wav);
    }

    // ---------------------------------------------------------------- H5 pages and guide images

    /** A tiny page naming the requested H5 route; the pages' JavaScript does not run under Robolectric. */
    private void h5(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/h5/".length());
        String query = ex.getRequestURI().getQuery();
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>识字 H5 " + escape(page)
                + "</title></head>\n<body data-page=\"" + escape(page) + "\" data-query=\""
                + escape(query == null ? "" : query) + "\"></body></html>\n";
        log(ex, 200, "");
        send(ex, 200, "text/html;charset=UTF-8", bytes(html));
    }

    /** A stored file under "guide/", else an empty 200 body. */
    private void guide(HttpExchange ex) throws IOException {
        String key = "guide/" + ex.getRequestURI().getPath().substring("/guide/".length());
        byte[] bytes = store.file(key);
        log(ex, 200, "");
        send(ex, 200, contentType(key, Store.str(store.fileInfo(key), "mimeType")), bytes == null ? new byte[0] : bytes);
    }

    // ---------------------------------------------------------------- start, stop, main

    /** Starts a server on port (0 picks a free one), or returns the one already running on it in this JVM. */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            StubServer server = new StubServer(port, Store.defaultSeedPath());
            RUNNING.put(server.port, server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server cannot listen on port " + port, e);
        }
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("StubServer listening on " + server.baseUrl() + " (api/, qiniu/, h5/, guide/; store "
                + Store.defaultSeedPath() + ")");
    }

    // ---------------------------------------------------------------- helpers

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void log(HttpExchange ex, int status, String message) {
        System.out.println("stub-server " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                + (message.isEmpty() ? "" : " " + message));
    }

    private static String contentType(String key, String stored) {
        if (stored != null && !stored.isEmpty()) {
            return stored;
        }
        String guessed = URLConnection.guessContentTypeFromName(key);
        return guessed == null ? "application/octet-stream" : guessed;
    }

    private static String extension(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot > filename.lastIndexOf('/') && dot >= 0 ? filename.substring(dot) : "";
    }

    private static String text(Multipart.Part part) {
        return part == null ? null : part.text();
    }

    private static String join(String[] parts, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < parts.length; i++) {
            sb.append(i > from ? "/" : "").append(parts[i]);
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
