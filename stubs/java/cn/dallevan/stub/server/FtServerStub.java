package cn.dallevan.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.dallevan.base.gson.JsonArray;
import cn.dallevan.base.gson.JsonElement;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.gson.JsonParser;
import cn.dallevan.stub.port.ChannelAccounts;

/**
 * Stand-in for the SDK's server and the analytics report server: one HTTP server on 127.0.0.1
 * that speaks the SDK's wire format (RSA-wrapped AES key and iv, AES body, gzip on df=gz_ra) and
 * answers every service of RemoteObjName from what it was sent.
 */
public class FtServerStub {

    private static final String[] SERVICES = {"system.getSecurityKey", "system.config.check",
            "res.game.check", "log.collect.sdklog", "account.login", "token.exchange",
            "pay.order.create", "pay.notify.pay"};
    private static final String KEY_FILE = "stubs/server/builtin-key.pem";
    private static final int SUCCESS = 2000000;

    // Version 2 key, the one system.getSecurityKey hands out; one per process, so requests keep
    // decrypting whichever server instance a test runs.
    private static KeyPair secondKey;

    /**
     * A request the server decrypted: service name, inner JSON sent and the JSON answered.
     */
    public static class Exchange {
        public final String service;
        public final JsonObject request;
        public final JsonObject response;

        Exchange(String service, JsonObject request, JsonObject response) {
            this.service = service;
            this.request = request;
            this.response = response;
        }
    }

    /**
     * One line of an uploaded log batch: its type and its values by the key names of logKey.
     */
    public static class LogRecord {
        public final String type;
        public final Map<String, String> fields = new LinkedHashMap<>();

        LogRecord(String type) {
            this.type = type;
        }
    }

    /**
     * A post of the analytics client: path and the JSON body.
     */
    public static class AnalyticsPost {
        public final String path;
        public final JsonElement body;

        AnalyticsPost(String path, JsonElement body) {
            this.path = path;
            this.body = body;
        }
    }

    private final PrivateKey builtinKey;
    private HttpServer server;
    private ExecutorService executor;

    private final List<Exchange> exchanges = new CopyOnWriteArrayList<>();
    private final List<LogRecord> logRecords = new CopyOnWriteArrayList<>();
    private final List<AnalyticsPost> analyticsPosts = new CopyOnWriteArrayList<>();
    // token -> user id, for the tokens issued and not yet exchanged
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger orderSeq = new AtomicInteger();
    private final Set<String> orders = ConcurrentHashMap.newKeySet();

    private volatile boolean exitUiEnabled;
    private volatile int configRefusal;
    private volatile byte[] updateFile;
    private volatile int updateVersionCode;
    private volatile String updateMsg;
    private volatile boolean silentUpdate;
    private volatile int updateFileRefusal;
    private volatile int logRefusal;
    private volatile int balance;
    private final Queue<Integer> orderFailures = new ArrayDeque<>();

    public FtServerStub() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(KEY_FILE)), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        builtinKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        synchronized (FtServerStub.class) {
            if (secondKey == null) {
                secondKey = newKeyPair();
            }
        }
    }

    private static KeyPair newKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // --- what a test sets

    public void setExitUiEnabled(boolean enabled) {
        exitUiEnabled = enabled;
    }

    /**
     * system.config.check answers this failure code; 0 answers normally again.
     */
    public void refuseConfigCheck(int code) {
        configRefusal = code;
    }

    /**
     * res.game.check reports an update to version code versionCode, whose URL serves these bytes,
     * to a game below that version; null: no update.
     */
    public void setUpdate(int versionCode, byte[] file, String msg, boolean silent) {
        updateVersionCode = versionCode;
        updateMsg = msg;
        silentUpdate = silent;
        updateFile = file;
    }

    /**
     * The update file URL answers this HTTP status (e.g. 404, 500) with no body; 0 serves it.
     */
    public void refuseUpdateFile(int status) {
        updateFileRefusal = status;
    }

    /**
     * log.collect.sdklog answers this failure code and keeps nothing; 0 answers normally again.
     */
    public void refuseLogs(int code) {
        logRefusal = code;
    }

    /**
     * The next pay.order.create requests answer these codes (e.g. 5000000, 5000003), one each.
     */
    public void failNextOrders(int... codes) {
        synchronized (orderFailures) {
            for (int code : codes) {
                orderFailures.add(code);
            }
        }
    }

    public void setBalance(int value) {
        balance = value;
    }

    // --- what a test reads

    public List<Exchange> exchanges() {
        return new ArrayList<>(exchanges);
    }

    public List<Exchange> exchanges(String service) {
        List<Exchange> found = new ArrayList<>();
        for (Exchange e : exchanges) {
            if (e.service.equals(service)) {
                found.add(e);
            }
        }
        return found;
    }

    public List<LogRecord> logRecords() {
        return new ArrayList<>(logRecords);
    }

    public List<AnalyticsPost> analyticsPosts() {
        return new ArrayList<>(analyticsPosts);
    }

    // --- HTTP

    private void handle(HttpExchange http) throws IOException {
        try {
            String path = http.getRequestURI().getPath();
            if (path.startsWith("/api/v2/devices")) {
                handleAnalytics(http, path);
            } else if (path.equals("/files/update.apk")) {
                handleUpdateFile(http);
            } else {
                handleService(http, path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (http.getResponseCode() == -1) {
                http.sendResponseHeaders(400, -1);
            }
        } finally {
            http.close();
        }
    }

    private void handleService(HttpExchange http, String service) throws Exception {
        boolean gzip = String.valueOf(http.getRequestURI().getQuery()).contains("df=gz_ra");
        JsonObject payload = JsonParser.parseString(
                new String(readAll(http.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        int version = payload.get("v").getAsInt();
        Base64.Decoder b64 = Base64.getMimeDecoder();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, version == 1 ? builtinKey : secondKey.getPrivate());
        byte[] key = rsa.doFinal(b64.decode(payload.get("k").getAsString()));
        byte[] iv = rsa.doFinal(b64.decode(payload.get("i").getAsString()));
        byte[] body = aes(Cipher.DECRYPT_MODE, key, iv, b64.decode(payload.get("d").getAsString()));
        if (gzip) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();

        JsonObject response = answer(service, request.getAsJsonObject("data"));
        if (response == null) {
            http.sendResponseHeaders(404, -1);
            return;
        }
        exchanges.add(new Exchange(service, request, response));

        byte[] out = response.toString().getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("c", 1);
        envelope.addProperty("d", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, out)));
        send(http, 200, envelope.toString());
    }

    private JsonObject answer(String service, JsonObject data) throws Exception {
        JsonObject out = new JsonObject();
        switch (service) {
            case "system.getSecurityKey":
                out.addProperty("securityKey", "2|" + Base64.getEncoder().encodeToString(
                        secondKey.getPublic().getEncoded()));
                return ok(out);
            case "system.config.check":
                if (configRefusal != 0) {
                    return state(configRefusal, "config check refused", out);
                }
                return ok(configData());
            case "res.game.check":
                byte[] file = data.get("gameVerCode").getAsInt() < updateVersionCode ? updateFile : null;
                out.addProperty("hasUpdate", file != null);
                out.addProperty("updateUrl", file != null ? baseUrl() + "files/update.apk" : "");
                out.addProperty("msg", file != null ? updateMsg : "");
                out.addProperty("silentUpdate", file != null && silentUpdate);
                return ok(out);
            case "log.collect.sdklog":
                if (logRefusal != 0) {
                    return state(logRefusal, "logs refused", out);
                }
                keepLogs(data);
                return ok(out);
            case "account.login":
                JsonObject ex = data.getAsJsonObject("ex");
                String uid = ex != null && ex.has("uid") ? ex.get("uid").getAsString() : null;
                String session = ex != null && ex.has("session") ? ex.get("session").getAsString() : null;
                if (!ChannelAccounts.check(uid, session)) {
                    out.addProperty("message", "The channel did not sign this player in.");
                    return state(4000001, "login refused", out);
                }
                return ok(ticket("ft-" + uid));
            case "token.exchange":
                String userId = tokens.remove(string(data, "token"));
                if (userId == null) {
                    return state(4001001, "unknown token", out);
                }
                return ok(ticket(userId));
            case "pay.order.create":
                Integer failure;
                synchronized (orderFailures) {
                    failure = orderFailures.poll();
                }
                if (failure != null) {
                    return state(failure, "order refused", out);
                }
                if (!tokens.containsKey(string(data, "token"))) {
                    return state(4001003, "token invalid", out);
                }
                String orderId = "DS" + System.currentTimeMillis() + "-" + orderSeq.incrementAndGet();
                orders.add(orderId);
                out.addProperty("dsOrderId", orderId);
                out.add("ex", new JsonObject());
                return ok(out);
            case "pay.notify.pay":
                if (!tokens.containsKey(string(data, "token"))) {
                    return state(4001003, "token invalid", out);
                }
                if (!orders.contains(string(data, "orderId"))) {
                    return state(4002001, "unknown order", out);
                }
                out.addProperty("balance", balance);
                out.addProperty("rate", 10);
                return ok(out);
            default:
                return null;
        }
    }

    private JsonObject configData() {
        JsonArray scope = new JsonArray();
        for (String name : SERVICES) {
            scope.add(name);
        }
        JsonObject route = new JsonObject();
        route.addProperty("type", "service");
        route.add("scope", scope);
        route.addProperty("url", baseUrl());
        JsonArray routes = new JsonArray();
        routes.add(route);

        JsonObject log = new JsonObject();
        log.addProperty("minUploadInterval", 5);
        log.addProperty("minCacheInterval", 1);
        JsonObject exitUi = new JsonObject();
        exitUi.addProperty("enabled", exitUiEnabled);

        JsonObject clientConfig = new JsonObject();
        clientConfig.add("route", routes);
        clientConfig.add("log", log);
        clientConfig.add("exitUi", exitUi);

        JsonObject data = new JsonObject();
        data.addProperty("si", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("payType", 1);
        data.add("clientConfig", clientConfig);
        return data;
    }

    private JsonObject ticket(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("token", token);
        ticket.addProperty("userId", userId);
        ticket.addProperty("expiresIn", 7200L);
        ticket.addProperty("message", "");
        return ticket;
    }

    /**
     * logValue holds "type`v1`v2..." lines; logKey names the values of each type.
     */
    private void keepLogs(JsonObject data) {
        JsonObject logKey = data.getAsJsonObject("logKey");
        for (String line : string(data, "logValue").split("\n")) {
            String[] values = line.split("`", -1);
            LogRecord record = new LogRecord(values[0]);
            String keys = logKey != null && logKey.has(values[0]) ? logKey.get(values[0]).getAsString() : "";
            String[] names = keys.split("`", -1);
            for (int i = 1; i < values.length; i++) {
                record.fields.put(i - 1 < names.length ? names[i - 1] : String.valueOf(i - 1), values[i]);
            }
            logRecords.add(record);
        }
    }

    private void handleAnalytics(HttpExchange http, String path) throws IOException {
        JsonElement body = JsonParser.parseString(new String(readAll(http.getRequestBody()), StandardCharsets.UTF_8));
        analyticsPosts.add(new AnalyticsPost(path, body));
        send(http, 200, "{}");
    }

    /**
     * Serves the update file, from the offset of a "bytes=N-" Range with 206.
     */
    private void handleUpdateFile(HttpExchange http) throws IOException {
        byte[] file = updateFile;
        if (updateFileRefusal != 0 || file == null) {
            http.sendResponseHeaders(file == null ? 404 : updateFileRefusal, -1);
            return;
        }
        String range = http.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        http.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            http.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        http.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
        try (OutputStream os = http.getResponseBody()) {
            os.write(file, from, file.length - from);
        }
    }

    // --- helpers

    private static JsonObject ok(JsonObject data) {
        return state(SUCCESS, "ok", data);
    }

    private static JsonObject state(int code, String msg, JsonObject data) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        JsonObject response = new JsonObject();
        response.add("state", state);
        response.add("data", data);
        return response;
    }

    private static String string(JsonObject json, String name) {
        return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data);
    }

    private static void send(HttpExchange http, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json");
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = http.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
