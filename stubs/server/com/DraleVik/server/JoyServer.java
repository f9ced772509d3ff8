package com.DraleVik.server;

import com.google.gson.Gson;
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
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's game server (not the real one, which can't be had): a small HTTP server
 * on the loopback address, at the address the manifest's joyServerUrl setting gives, with its
 * state in memory and the games it serves in the data folder beside it. Each area of the SDK
 * registers its endpoints from its own *Routes class. Answers are {"code":0,"msg":...,"data":...}
 * or a refusal with another code and its message.
 */
public class JoyServer {

    /** An endpoint: the request's form and query parameters in, the answer out. */
    public interface Route {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** Thrown by a route to refuse a request with a message (code 1 unless given). */
    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(String message) {
            this(1, message);
        }

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Thrown by a route for a resource it does not serve: HTTP 404. */
    public static class NotFound extends RuntimeException {
    }

    /** A user as the server keeps it. */
    public static class User {
        public String uid;
        public String account;
        public String phone;
        public String password;
        public String nickName = "";
        public String token;
        public long loginAt;
        /** -1 while not verified, else 0 adult or 1 minor. */
        public int realNameCode = -1;
    }

    /** A role a user reported through submitExtraData. */
    public static class Role {
        public String serverId;
        public String serverName;
        public String roleId;
        public String roleName;
        public String level;
    }

    public final Gson gson = new Gson();
    public final File dataDir;
    /** What the server printed, the SMS gateway's codes among them. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** uid → the roles that user reported, in order. */
    public final Map<String, List<Role>> roles = new ConcurrentHashMap<>();
    /** The SMS gateway: phone → the last code sent to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> games = new LinkedHashMap<>();
    /** The state each of these registered its routes with: what their of(server) returns. */
    final PayRoutes payRoutes;
    final RoleRoutes roleRoutes;
    final MoreGameRoutes moreGameRoutes;
    private HttpServer server;
    private int nextUid = 10000;

    public JoyServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject all = JsonParser.parseString(read("games.json")).getAsJsonObject();
        for (String id : all.keySet()) {
            games.put(id, all.getAsJsonObject(id));
        }
        // each area of the SDK registers its endpoints here
        InitRoutes.register(this);
        RealNameRoutes.register(this);
        AccountRoutes.register(this);
        payRoutes = PayRoutes.register(this);
        roleRoutes = RoleRoutes.register(this);
        GiftRoutes.register(this);
        LoginRoutes.register(this);
        moreGameRoutes = MoreGameRoutes.register(this);
        DownloadRoutes.register(this);
    }

    public String read(String dataFile) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, dataFile).toPath()), StandardCharsets.UTF_8);
    }

    /** The game of that id from the data file; an unknown one is refused. */
    public JsonObject game(String gameId) {
        JsonObject game = gameId == null ? null : games.get(gameId);
        if (game == null) {
            throw new Refusal("游戏不存在: " + gameId);
        }
        return game;
    }

    /** Registers an endpoint; "sdk/init" and "/sdk/init" name the same path. */
    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path.substring(1) : path, route);
    }

    public void log(String line) {
        System.out.println("[JoyServer] " + line);
        log.add(line);
    }

    public synchronized User newUser() {
        User user = new User();
        user.uid = String.valueOf(++nextUid);
        users.put(user.uid, user);
        return user;
    }

    /** The user a request names by its uid or token; a missing one is refused. */
    public User user(Map<String, String> params) {
        User user = params.get("uid") == null ? null : users.get(params.get("uid"));
        if (user == null) {
            user = userByToken(params.get("token"));
        }
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        return user;
    }

    /** The user holding that token, or null. */
    User userByToken(String token) {
        if (token != null) {
            for (User u : users.values()) {
                if (token.equals(u.token)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** Sends a new six-digit code to the phone: the gateway keeps it and prints it to the log. */
    public String sendSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal("手机号格式不正确");
        }
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        smsCodes.put(phone, code);
        log("sms " + phone + " " + code);
        return code;
    }

    /** Uses up the phone's code; a wrong or missing one is refused. */
    public void checkSmsCode(String phone, String code) {
        if (code == null || phone == null || !code.equals(smsCodes.get(phone))) {
            throw new Refusal("验证码错误");
        }
        smsCodes.remove(phone);
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "success");
        answer.put("data", data);
        return answer;
    }

    /** Decrypts what ParamEncryptor encrypted with that key; what does not decrypt is refused. */
    public static String decrypt(String data, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal("参数解密失败");
        }
    }

    /** Starts serving at the URL's host and port, e.g. http://127.0.0.1:18423/. */
    public void start(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + url);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Route route = routes.get(exchange.getRequestURI().getPath().substring(1));
            if (route == null) {
                throw new NotFound();
            }
            Object answer = route.handle(params(exchange));
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } catch (Refusal e) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            parse(buffer.toString(StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
