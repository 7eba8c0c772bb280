// Replacement for the app's own server (API.BASE_URL): a small in-memory HTTP service on 127.0.0.1 (JDK httpserver + Gson).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    /** The secret the app signs with (API.APPSECRET); a setting. */
    public static final String SECRET = System.getProperty("backend.secret", "YOUR_APP_SECRET");
    static final long TOKEN_SECONDS = 7 * 24 * 3600;
    static final long SMS_SECONDS = 300;

    /** A refused request: HTTP status and the message key the screens compare. */
    public static class ApiError extends Exception {
        final int status;

        ApiError(int status, String key) {
            super(key);
            this.status = status;
        }
    }

    interface Route {
        Object handle(Call call) throws ApiError, IOException;
    }

    /** An answer sent as it is, not wrapped in {"code":200,"data":…}. */
    public static class Raw {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** One request: its query, its JSON body and, once checked, its user. */
    class Call {
        final HttpExchange exchange;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            raw = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (raw.length > 0 && (type == null || type.contains("json"))) {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        /** The logged-in user of this request: its token must be the account's current one. */
        JsonObject user() throws ApiError {
            return user(false);
        }

        /** As user(), but an expired current token passes when it is being renewed. */
        JsonObject user(boolean renewing) throws ApiError {
            String token = query.get("token");
            String uid = token == null ? null : tokens.get(token);
            if (uid == null) throw new ApiError(401, "TokenError");
            if (!token.equals(currentToken.get(uid))) throw new ApiError(504, "LoggedInElsewhere");
            if (!renewing && expiry.get(token) < now()) throw new ApiError(401, "TokenExpired");
            return users.get(uid);
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> currentToken = new HashMap<>();
    /** Each token's expiry (seconds), which the tests move back: public. */
    public final Map<String, Long> expiry = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** Each area's records by id (card-case cards, friend requests, rewards, materials, works, …), kept by its route class. */
    final Map<String, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, JsonObject> friendApplies = new LinkedHashMap<>();
    final Map<String, JsonObject> rewards = new LinkedHashMap<>();
    final Map<String, JsonObject> materials = new LinkedHashMap<>();
    final Map<String, JsonObject> works = new LinkedHashMap<>();
    final Map<String, JsonObject> approvals = new LinkedHashMap<>();
    /** Custom-shoot orders (Home), which the staff read: public for the tests. */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int nextId = 1;
    final JsonObject seed;
    final File files;
    /** Pictures that ship with the seed data (stubs/files), served under /files/ too. */
    private final File shipped;
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;

    public Backend(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(
                System.getProperty("backend.seed", "stubs/seed.json")).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        files = Files.createTempDirectory("backend-files").toFile();
        shipped = new File(new File(System.getProperty("backend.seed", "stubs/seed.json")).getAbsoluteFile().getParentFile(), "files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        Account.register(this);
        Approve.register(this);
        Cards.register(this);
        Templates.register(this);
        Materials.register(this);
        Home.register(this);
        Rewards.register(this);
        Ocr.register(this);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8090));
        backend.start();
        System.out.println("backend on " + backend.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A route of the app's API: its requests must carry a valid sign. */
    void route(String path, Route route) {
        routes.put(path, route);
        signed.put(path, true);
    }

    /** A route that is not signed (pages, the upload server, the recognition service). */
    void open(String path, Route route) {
        routes.put(path, route);
        signed.put(path, false);
    }

    synchronized String nextId() {
        return String.valueOf(nextId++);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String out;
        try {
            if (path.startsWith("/files/")) {
                File f = new File(files, path.substring(7));
                if (!f.isFile()) f = new File(shipped, path.substring(7));
                send(exchange, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0], "image/png");
                return;
            }
            Route route = routes.get(path);
            if (route == null) throw new ApiError(404, "NotFound");
            Call call = new Call(exchange);
            if (signed.get(path)) checkSign(call);
            Object data = route.handle(call);
            if (data instanceof Raw) {
                Raw raw = (Raw) data;
                for (Map.Entry<String, String> h : raw.headers.entrySet()) {
                    exchange.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                send(exchange, raw.status, raw.body, raw.type);
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.add("data", new Gson().toJsonTree(data == null ? new JsonObject() : data));
            out = answer.toString();
        } catch (ApiError e) {
            status = e.status;
            JsonObject answer = new JsonObject();
            answer.addProperty("code", e.status);
            answer.addProperty("message", e.getMessage());
            out = answer.toString();
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            out = "{\"code\":500,\"message\":\"ServerError\"}";
        }
        send(exchange, status, out.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** sign = md5(secret + timestamp [+ token]), as API.getBaseBody / getLoginedBaseBody / newParams build it. */
    private void checkSign(Call call) throws ApiError {
        String timestamp = call.query.get("timestamp");
        String sign = call.query.get("sign");
        String token = call.query.get("token");
        if (timestamp == null || sign == null
                || !sign.equals(md5(SECRET + timestamp + (token == null ? "" : token)))) {
            throw new ApiError(400, "SignError");
        }
    }

    static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- accounts, tokens and SMS codes, shared by the routes ----

    JsonObject newUser() {
        JsonObject user = new JsonObject();
        String uid = String.valueOf(nextUid++);
        user.addProperty("uid", uid);
        user.addProperty("setPassword", 0);
        user.addProperty("personalAuth", 0);
        user.addProperty("companyAuth", 0);
        user.addProperty("card_show_url", url() + "/card?uid=" + uid);
        user.addProperty("card_weixin_url", url() + "/card?uid=" + uid + "&from=weixin");
        users.put(uid, user);
        return user;
    }

    JsonObject findUser(String field, String value) {
        if (value == null) return null;
        for (JsonObject user : users.values()) {
            JsonElement e = user.get(field);
            if (e != null && !e.isJsonNull() && value.equals(e.getAsString())) return user;
        }
        return null;
    }

    /** A new token for the user; the token it had before now answers 504. */
    JsonObject login(JsonObject user) {
        String uid = user.get("uid").getAsString();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = md5(uid + new String(bytes, StandardCharsets.ISO_8859_1));
        long expires = now() + TOKEN_SECONDS;
        tokens.put(token, uid);
        currentToken.put(uid, token);
        expiry.put(token, expires);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("expires_in", expires);
        return data;
    }

    /** Makes a code for this phone and scenario and "sends" it by printing it (the SMS gateway is an outside service). */
    void sendSms(String phone, String scenario) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + scenario, new String[]{code, String.valueOf(now() + SMS_SECONDS)});
        System.out.println("[sms] " + phone + " " + scenario + " code " + code);
    }

    /** The code last sent to this phone for this scenario, as its SMS inbox would show it. */
    public String smsCode(String phone, String scenario) {
        String[] sent = smsCodes.get(phone + "/" + scenario);
        return sent == null ? null : sent[0];
    }

    void checkSms(String phone, String scenario, String code) throws ApiError {
        String[] sent = smsCodes.get(phone + "/" + scenario);
        if (sent == null || code == null || !sent[0].equals(code)) throw new ApiError(400, "SmsCodeError");
        if (Long.parseLong(sent[1]) < now()) throw new ApiError(400, "SmsCodeOvertime");
        smsCodes.remove(phone + "/" + scenario);
    }

    /** Sets an SMS code's expiry (seconds from now), as time passing would. */
    public void ageSms(String phone, String scenario, long secondsLeft) {
        smsCodes.get(phone + "/" + scenario)[1] = String.valueOf(now() + secondsLeft);
    }

    /** Stores an uploaded image (Base64 PNG/JPEG, as the app sends it) and returns its URL. */
    String saveImage(String base64) throws IOException {
        String clean = base64.replaceAll("\\.jpg$", "").replaceAll("\\s", "");
        byte[] bytes = java.util.Base64.getDecoder().decode(clean);
        String name = md5(clean) + ".png";
        Files.write(new File(files, name).toPath(), bytes);
        return url() + "/files/" + name;
    }

    JsonArray seedList(String name) {
        return seed.getAsJsonArray(name);
    }
}
