package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's HTTP API server (Req, base api.base) and its update server (UpdateManager,
 * base update.base), listening on loopback. Endpoints (matched by their ending, so a base with a
 * path such as /active works):
 * POST /device/registerProjection {projectionCode, deviceType, deviceName, deviceMac, ip, port, deviceId}
 *      the PC stand-in registers the code it shows;
 * POST /device/getProjectionInfo {data: {projectionCode}} -> the device registered under it;
 * POST /file/upload (multipart form, part "file") -> stores the file, data.url;
 * POST /device/feedback {data: {type, errCode, content}} -> records it (feedback.jsonl);
 * POST /ota/appUpdate {appVersionCode, ...} -> the newest version it holds, compared with the caller's;
 * GET /files/NAME -> a stored file (uploads and the APK).
 * Replies: {"code":200,"msg":"success","data":...}; a failure has another code.
 * Start: java -cp target/classes:GSON_JAR standin.api.ApiServer PORT DIR
 *        [APK VERSION_CODE VERSION_NAME NOTES FORCE(0|1)]
 */
public final class ApiServer {
    public static final int FAIL = 40000;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Path dir;
    private final Map<String, JsonObject> projections = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    private volatile Map<String, Object> newest;

    public ApiServer(int port, Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
        Files.createDirectories(dir.resolve("files"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void registerProjection(String code, Map<String, Object> device) {
        projections.put(code, gson.toJsonTree(device).getAsJsonObject());
    }

    /** Holds a new version; its APK is served under /files. */
    public void publish(Path apk, int versionCode, String versionName, String notes, boolean force) throws IOException {
        Files.copy(apk, dir.resolve("files").resolve(apk.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Map<String, Object> v = new HashMap<>();
        v.put("appName", apk.getFileName().toString());
        v.put("appVersionCode", versionCode);
        v.put("appVersionName", versionName);
        v.put("updateContents", notes);
        v.put("isForce", force ? 1 : 0);
        v.put("appSize", String.valueOf(Files.size(apk)));
        v.put("file", apk.getFileName().toString());
        newest = v;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                Path file = dir.resolve("files").resolve(Paths.get(path.substring(7)).getFileName());
                if (!Files.isRegularFile(file)) {
                    send(ex, 404, "application/octet-stream", new byte[0]);
                } else {
                    send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                }
            } else if (path.endsWith("/device/registerProjection")) {
                JsonObject device = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                if (device == null || !device.has("projectionCode")) {
                    reply(ex, FAIL, "projectionCode missing", null);
                    return;
                }
                projections.put(device.remove("projectionCode").getAsString(), device);
                reply(ex, 200, "success", null);
            } else if (path.endsWith("/device/getProjectionInfo")) {
                JsonObject data = data(body);
                JsonObject device = data.has("projectionCode") ? projections.get(data.get("projectionCode").getAsString()) : null;
                if (device == null) {
                    reply(ex, FAIL, "unknown projection code", null);
                } else {
                    reply(ex, 200, "success", device);
                }
            } else if (path.endsWith("/device/feedback")) {
                JsonObject data = data(body);
                Map<String, Object> record = new HashMap<>();
                for (String key : new String[]{"type", "errCode", "content"}) {
                    record.put(key, data.has(key) ? data.get(key).getAsString() : null);
                }
                feedback.add(record);
                Files.write(dir.resolve("feedback.jsonl"), (gson.toJson(record) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                reply(ex, 200, "success", null);
            } else if (path.endsWith("/file/upload")) {
                upload(ex, body);
            } else if (path.endsWith("/ota/appUpdate")) {
                JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                int installed = request != null && request.has("appVersionCode") ? request.get("appVersionCode").getAsInt() : 0;
                Map<String, Object> v = newest;
                Map<String, Object> data = new HashMap<>();
                if (v == null || (int) v.get("appVersionCode") <= installed) {
                    data.put("updatesAvailable", 0);
                } else {
                    data.putAll(v);
                    data.remove("file");
                    data.put("updatesAvailable", 1);
                    data.put("downloadUrl", base(ex) + "/files/" + v.get("file"));
                }
                reply(ex, 200, "success", data);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, FAIL, "bad request: " + e, null);
        }
    }

    /** The endpoint's own fields, which BaseRequest carries under data. */
    private JsonObject data(byte[] body) {
        JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return request != null && request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            reply(ex, FAIL, "not a multipart form", null);
            return;
        }
        String delimiter = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String url = null;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                String stored = UUID.randomUUID() + "-" + Paths.get(fileName.group(1)).getFileName();
                Files.write(dir.resolve("files").resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
                url = base(ex) + "/files/" + stored;
                fields.put(name.group(1), stored);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (url == null) {
            reply(ex, FAIL, "no file part", null);
            return;
        }
        uploads.add(fields);
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        reply(ex, 200, "success", data);
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> envelope = new HashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ApiServer PORT DIR [APK VERSION_CODE VERSION_NAME NOTES FORCE(0|1)]");
            System.exit(2);
        }
        ApiServer api = new ApiServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        if (args.length >= 7) {
            api.publish(Paths.get(args[2]), Integer.parseInt(args[3]), args[4], args[5], "1".equals(args[6]));
        }
        api.start();
        System.out.println("ApiServer on http://127.0.0.1:" + api.getPort());
    }
}
