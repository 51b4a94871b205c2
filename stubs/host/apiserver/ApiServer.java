// Stand-in for the cloud API at api.service.example:85 (JDK HttpServer and Gson); run alone: see README.md
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's cloud API, as OkManager and AppApiEncrypt speak it.
 * <p>
 * Requests are POSTs to {@code /v1/encrypt/<path>}: a form (or multipart form) holding the plain
 * fields AppKey and AppIv, and every other field name and value as hex of AES-CBC with the key
 * {@code "altemex_" + AppKey + "(bcd1234567)"} zero-padded to 32 bytes and the AppIv bytes as IV.
 * JSON replies {Code, Memo, Rs} are encrypted the same way; file downloads are raw bytes.
 * Code 1010 answers a token it did not issue. The pages are plain GETs under {@code /pages/}.
 * <p>
 * Sign-in is plain: a 6-digit code per phone, printed in the log and checked at login, and a token
 * that later requests carry. Codes, tokens and detector ids are kept in memory.
 * <p>
 * Read-only data (versions.properties, mac-prefixes.txt, firmware.bin, app.apk, pages/) is in
 * {@code stubs/host/apiserver/data} (system property {@code apiserver.resources}). What it is sent
 * (feedback/, errors/, uploads/) and the last task id are kept in the data folder
 * {@code target/api-stub} (system property {@code apiserver.data}).
 */
public class ApiServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 85;
    static final String PREFIX = "/v1/encrypt";

    // Names as the app's src/main/res/values/strings.xml gives them.
    static final String F_APP_KEY = "AppKey", F_APP_IV = "AppIv", F_TOKEN = "token";
    static final String RS_SESSION = "jsessionId";

    static final String P_PHONE_VALID = "/user/phone/valid", P_PHONE_LOGIN = "/user/phone/login",
            P_APP_VERSION = "/app/version", P_APP_DOWNLOAD = "/app/download",
            P_FEEDBACK = "/app/feedback", P_ERROR_REPORT = "/app/errorReport",
            P_DETECTOR_ID = "/detector/id", P_FIRMWARE = "/device/firmware",
            P_FIRMWARE_DOWNLOAD = "/device/firmware/download", P_DEVICE_SECRET = "/device/secret",
            P_LIBRARY = "/feature/library", P_ANALYZE_FULL = "/analyze/full", P_ANALYZE_POINT = "/analyze/point";

    private static ApiServer instance;
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File resources;
    private final File data;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger seq = new AtomicInteger();
    private final Properties overrides = new Properties();
    private final Map<String, String> codes = new HashMap<>();        // phone -> its last code
    private final Map<String, String> sessions = new HashMap<>();     // token -> phone
    private final Map<String, Integer> detectors = new HashMap<>();   // MAC -> detector id
    private HttpServer http;

    private ApiServer(File resources, File data) {
        this.resources = resources;
        this.data = data;
        data.mkdirs();
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = ensureStarted();
        if (server.http == null) {
            System.err.println("[api-stub] port " + PORT + " is in use");
            System.exit(1);
        }
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM. If another process holds the port, that one answers. */
    public static synchronized ApiServer ensureStarted() {
        if (instance == null) {
            instance = new ApiServer(
                    new File(System.getProperty("apiserver.resources", "stubs/host/apiserver/data")).getAbsoluteFile(),
                    new File(System.getProperty("apiserver.data", "target/api-stub")).getAbsoluteFile());
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
                s.createContext("/", instance::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "api-stub");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                instance.http = s;
                log("listening on http://" + HOST + ":" + PORT + ", resources " + instance.resources + ", data " + instance.data);
            } catch (BindException e) {
                log("port " + PORT + " already in use: the server listening there answers");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The last 6-digit code made for this phone, or null. */
    public String codeFor(String phone) {
        synchronized (LOCK) {
            return codes.get(phone);
        }
    }

    /** Where feedback/, errors/ and uploads/ are stored. */
    public File dataFolder() {
        return data;
    }

    /**
     * Overrides one entry of data/versions.properties (e.g. "app.VersionCode" to offer an update)
     * until the server restarts; null removes the override.
     */
    public void putVersion(String key, String value) {
        synchronized (LOCK) {
            if (value == null) overrides.remove(key); else overrides.setProperty(key, value);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        String path, appKey, appIv;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<String[]> fileNames = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();
    }

    private static final class Reply {
        int status = 200;
        String contentType;
        byte[] body;
        Object json;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pages/")) {
                servePage(ex, path.substring("/pages/".length()));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(PREFIX)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req();
            req.path = path.substring(PREFIX.length());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            List<String[]> raw = new ArrayList<>();
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type, raw, req);
            } else {
                for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) raw.add(new String[]{URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
                }
            }
            for (String[] kv : raw) {
                if (F_APP_KEY.equals(kv[0])) req.appKey = kv[1];
                if (F_APP_IV.equals(kv[0])) req.appIv = kv[1];
            }
            if (req.appKey == null || req.appIv == null) {
                send(ex, 400, "text/plain", "AppKey/AppIv missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                for (String[] kv : raw) {
                    if (F_APP_KEY.equals(kv[0]) || F_APP_IV.equals(kv[0])) continue;
                    req.params.put(decryptHex(req, kv[0]), decryptHex(req, kv[1]));
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                log(req.path + ": undecryptable form (" + e + ")");
                send(ex, 400, "text/plain", "bad encryption".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Reply reply = answer(req);
            String json = reply.json != null ? GSON.toJson(reply.json) : null;
            log(req.path + " " + safeParams(req.params) + " -> " + (json != null ? json
                    : reply.status + (reply.body != null ? " (" + reply.body.length + " bytes)" : "")));
            if (json != null) {
                send(ex, 200, "application/octet-stream",
                        aes(Cipher.ENCRYPT_MODE, req, json.getBytes(StandardCharsets.UTF_8)));
            } else {
                send(ex, reply.status, reply.contentType != null ? reply.contentType : "application/octet-stream",
                        reply.body != null ? reply.body : new byte[0]);
            }
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> safeParams(Map<String, String> params) {
        Map<String, String> m = new LinkedHashMap<>(params);
        if (m.containsKey(F_TOKEN)) m.put(F_TOKEN, "***");
        return m;
    }

    private Reply answer(Req req) throws Exception {
        switch (req.path) {
            case P_PHONE_VALID: return phoneValid(req);
            case P_PHONE_LOGIN: return phoneLogin(req);
            case P_ERROR_REPORT: return errorReport(req);
            default: break;
        }
        boolean download = P_APP_DOWNLOAD.equals(req.path) || P_FIRMWARE_DOWNLOAD.equals(req.path);
        String phone;
        synchronized (LOCK) {
            phone = sessions.get(req.params.get(F_TOKEN));
        }
        if (phone == null) {
            if (download) return status(401);
            return result(1010, "登录失效，请重新登录", null);
        }
        switch (req.path) {
            case P_APP_VERSION: return appVersion(req);
            case P_APP_DOWNLOAD: return appDownload();
            case P_FEEDBACK: return feedback(req, phone);
            case P_DETECTOR_ID: return detectorId(req);
            case P_FIRMWARE: return firmware();
            case P_FIRMWARE_DOWNLOAD: return firmwareDownload(req);
            case P_DEVICE_SECRET: return deviceSecret(req);
            case P_LIBRARY: return library();
            case P_ANALYZE_POINT: return analyze(req, req.params.get("Devices"), null);
            case P_ANALYZE_FULL: return analyze(req, req.params.get("AwMacs"), phone);
            default: return status(404);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Reply phoneValid(Req req) {
        String phone = req.params.getOrDefault("Phone", "");
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (LOCK) {
            codes.put(phone, code);
        }
        log("SMS code for " + phone + ": " + code);
        return result(0, "验证码已发送", null);
    }

    private Reply phoneLogin(Req req) {
        String phone = req.params.getOrDefault("Phone", "");
        String code = req.params.getOrDefault("ValidCode", "");
        String token;
        synchronized (LOCK) {
            if (code.isEmpty() || !code.equals(codes.get(phone))) {
                return result(1003, "验证码错误", null);
            }
            token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, phone);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put(RS_SESSION, token);
        rs.put("Phone", phone);
        return result(0, "登录成功", rs);
    }

    private Reply errorReport(Req req) throws IOException {
        File f = store("errors", req.params.getOrDefault("TimeTag", String.valueOf(System.currentTimeMillis())) + ".txt", null);
        writeParams(f, req.params);
        return result(0, "已收到错误报告", null);
    }

    private Reply feedback(Req req, String phone) throws IOException {
        if (req.params.getOrDefault("Title", "").isEmpty() || req.params.getOrDefault("Content", "").isEmpty()) {
            return result(1002, "请填写反馈标题和内容", null);
        }
        Map<String, String> stored = new LinkedHashMap<>(req.params);
        stored.remove(F_TOKEN);
        stored.put("Phone", phone);
        File f = store("feedback", stamp() + ".txt", null);
        writeParams(f, stored);
        return result(0, "反馈已收到", null);
    }

    private Reply appVersion(Req req) {
        Properties v = versions();
        Map<String, Object> rs = new LinkedHashMap<>();
        for (String k : new String[]{"Id", "VersionCode", "VersionName", "ForceUpdateAppVersion", "UpdateContent",
                "FirmwareMin", "FirmwareMax", "CreateTime"}) {
            rs.put(k, v.getProperty("app." + k, ""));
        }
        return result(0, "执行成功", rs);
    }

    private Reply appDownload() throws IOException {
        return file(new File(resources, versions().getProperty("app.File", "app.apk")));
    }

    private Reply detectorId(Req req) {
        String mac = req.params.getOrDefault("MacAddress", "").trim().toUpperCase(Locale.ROOT);
        if (mac.isEmpty()) return result(1002, "缺少设备MAC", null);
        int id;
        synchronized (LOCK) {
            id = detectors.computeIfAbsent(mac, m -> detectors.size() + 1);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("DetectorId", id);
        rs.put("MacAddress", mac);
        return result(0, "执行成功", rs);
    }

    private Reply firmware() throws Exception {
        Properties v = versions();
        File bin = new File(resources, v.getProperty("firmware.File", "firmware.bin"));
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("Id", Integer.parseInt(v.getProperty("firmware.Id", "1")));
        rs.put("VersionCode", v.getProperty("firmware.VersionCode", ""));
        rs.put("MD5", hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(bin.toPath()))));
        rs.put("UpdateContent", v.getProperty("firmware.UpdateContent", ""));
        rs.put("CreateTime", v.getProperty("firmware.CreateTime", ""));
        return result(0, "执行成功", rs);
    }

    private Reply firmwareDownload(Req req) throws IOException {
        Properties v = versions();
        if (!v.getProperty("firmware.Id", "1").equals(req.params.get("FirmwareId"))) return status(404);
        return file(new File(resources, v.getProperty("firmware.File", "firmware.bin")));
    }

    private Reply library() {
        Properties v = versions();
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("Version", v.getProperty("library.Version", ""));
        rs.put("VersionTime", v.getProperty("library.VersionTime", ""));
        return result(0, "执行成功", rs);
    }

    /** One StringPair per MAC sent (DeviceInfo's "c"): First the secret, Second the MAC. */
    private Reply deviceSecret(Req req) throws Exception {
        List<Object> rs = new ArrayList<>();
        for (Map<?, ?> dev : dataList(req.params.get("WifiDevices"))) {
            String mac = str(dev, "c", "Mac", "mac");
            if (mac.isEmpty()) continue;
            byte[] h = MessageDigest.getInstance("SHA-256")
                    .digest(("altemex-secret:" + mac.toUpperCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("first", hex(h).substring(0, 12));
            pair.put("second", mac);
            rs.add(pair);
        }
        return result(0, "执行成功", rs);
    }

    /** CameraAnaInfo for the devices named in {"Data":[...]}, typed by mac-prefixes.txt. */
    private Reply analyze(Req req, String devices, String uploader) throws IOException {
        if (uploader != null && req.files.isEmpty()) return result(1002, "缺少扫描数据", null);
        int taskId;
        synchronized (LOCK) {
            Properties tasks = load("tasks");
            taskId = Integer.parseInt(tasks.getProperty("last", "0")) + 1;
            tasks.setProperty("last", String.valueOf(taskId));
            save("tasks", tasks);
        }
        for (int i = 0; i < req.files.size(); i++) {
            String name = new File(req.fileNames.get(i)[1]).getName();
            Files.write(store("uploads", taskId + "-" + name, null).toPath(), req.files.get(i));
        }
        if (uploader != null) {
            Map<String, String> meta = new LinkedHashMap<>(req.params);
            meta.remove(F_TOKEN);
            meta.put("Phone", uploader);
            writeParams(store("uploads", taskId + ".txt", null), meta);
        }
        List<String[]> table = new ArrayList<>();
        for (String line : Files.readAllLines(new File(resources, "mac-prefixes.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) table.add(line.split("\\|", -1));
        }
        List<Object> results = new ArrayList<>();
        for (Map<?, ?> dev : dataList(devices)) {
            String mac = str(dev, "Mac", "mac").toUpperCase(Locale.ROOT);
            if (mac.isEmpty()) continue;
            String[] row = null;
            for (String[] r : table) {
                // The quick scan sends plain hex, ARP gives colons: compare the hex digits only.
                if (mac.replaceAll("[-:]", "").startsWith(r[0].replace(":", "").toUpperCase(Locale.ROOT))) row = r;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Mac", mac);
            r.put("Ip", str(dev, "Ip", "ip"));
            r.put("Type", row != null ? Integer.parseInt(row[1]) : 0);
            r.put("DeviceType", row != null ? Integer.parseInt(row[2]) : 0);
            r.put("Manufacturer", row != null ? row[3] : "");
            r.put("ManufacturerAddress", row != null && row.length > 5 ? row[5] : "");
            r.put("Name", row != null ? row[4] : "");
            r.put("Marked", false);
            r.put("RecordCamId", 0);
            results.add(r);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("TaskId", taskId);
        rs.put("Results", results);
        return result(0, "执行成功", rs);
    }

    private void servePage(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(resources, "pages"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Reply result(int code, String memo, Object rs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Memo", memo);
        m.put("Rs", rs);
        Reply r = new Reply();
        r.json = m;
        return r;
    }

    private static Reply status(int status) {
        Reply r = new Reply();
        r.status = status;
        return r;
    }

    private static Reply file(File f) throws IOException {
        if (!f.isFile()) return status(404);
        Reply r = new Reply();
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    private Properties versions() {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(resources, "versions.properties")), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            log("versions.properties: " + e);
        }
        synchronized (LOCK) {
            p.putAll(overrides);
        }
        return p;
    }

    private Properties load(String name) {
        Properties p = new Properties();
        synchronized (LOCK) {
            File f = new File(data, name + ".properties");
            if (f.isFile()) {
                try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                    p.load(in);
                } catch (IOException e) {
                    log(f + ": " + e);
                }
            }
        }
        return p;
    }

    private void save(String name, Properties p) {
        synchronized (LOCK) {
            data.mkdirs();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(data, name + ".properties")), StandardCharsets.UTF_8)) {
                p.store(out, "api stand-in");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private File store(String folder, String name, byte[] content) throws IOException {
        File dir = new File(data, folder);
        dir.mkdirs();
        File f = new File(dir, name);
        if (content != null) Files.write(f.toPath(), content);
        return f;
    }

    private String stamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date()) + "-" + seq.incrementAndGet();
    }

    private static void writeParams(File f, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        log("stored " + f);
    }

    private static List<Map<?, ?>> dataList(String json) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return out;
        Object root = GSON.fromJson(json, Object.class);
        Object list = root instanceof Map ? ((Map<?, ?>) root).get("Data") : root;
        if (list instanceof List) {
            for (Object o : (List<?>) list) if (o instanceof Map) out.add((Map<?, ?>) o);
        }
        return out;
    }

    private static String str(Map<?, ?> m, String... keys) {
        for (String k : keys) {
            Object v = m.get(k);
            if (v != null) return String.valueOf(v);
        }
        return "";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void log(String s) {
        System.out.println("[api-stub] " + s);
    }

    // ---------------------------------------------------------------- crypto (AppApiEncrypt's)

    private static byte[] aes(int mode, Req req, byte[] in) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(("altemex_" + req.appKey + "(bcd1234567)").getBytes(StandardCharsets.UTF_8), 32);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(req.appIv.getBytes(StandardCharsets.UTF_8)));
        return c.doFinal(in);
    }

    private static String decryptHex(Req req, String hex) throws GeneralSecurityException {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex");
            b[i] = (byte) (hi << 4 | lo);
        }
        return new String(aes(Cipher.DECRYPT_MODE, req, b), StandardCharsets.UTF_8);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---------------------------------------------------------------- multipart

    private static void parseMultipart(byte[] body, String type, List<String[]> raw, Req req) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + "boundary=".length()).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                name = attr(line, "name");
                filename = attr(line, "filename");
            }
            if (filename != null) {
                req.fileNames.add(new String[]{name, filename});
                req.files.add(content);
            } else if (name != null) {
                raw.add(new String[]{name, new String(content, StandardCharsets.UTF_8)});
            }
            pos = next;
        }
    }

    private static String attr(String line, String attr) {
        for (String part : line.split(";")) {
            String p = part.trim();
            if (p.startsWith(attr + "=")) return p.substring(attr.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON
}
