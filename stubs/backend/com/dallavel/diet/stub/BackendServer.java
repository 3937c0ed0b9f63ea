// Stand-in for the app's own backend, which can't be had here; it isn't part of the app and is
// built with the tests. It serves addUser.php, checkUserVersion.php and update_fcm.php on the JDK's
// HTTP server, bound to 127.0.0.1, and routes on the file name whatever folder comes before /api/.
package com.dallavel.diet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers form-encoded request bodies with JSON. addUser checks the security code, gives out ids
 * counting up from 1, each with a random 32-hex-digit token, and keeps users in a concurrent map.
 * checkUserVersion and updateFcm first need a known user_id with its matching user_token, and
 * otherwise reply with state false. A versionCode that is missing or isn't a number counts as 0
 * before it is compared with the lowest allowed one. updateFcm keeps the latest fcm_token, which
 * fcmToken reads back, and any other file name gets a 404 with no body.
 */
public class BackendServer {

    private static class User {
        final String token;
        volatile String fcmToken;

        User(String token) {
            this.token = token;
        }
    }

    private final HttpServer server;
    private final String securityCode;
    private final int lowestVersionCode;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicInteger lastUserId = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /**
     * Starts the server on the port (0 for any free one) with its security code and the lowest
     * versionCode that may run.
     */
    public BackendServer(int port, String securityCode, int lowestVersionCode) throws IOException {
        this.securityCode = securityCode;
        this.lowestVersionCode = lowestVersionCode;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address for Remote Config's "domain". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The fcm_token that the user uploaded last, or null. */
    public String fcmToken(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.fcmToken;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String answer;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "addUser.php":
                answer = addUser(form);
                break;
            case "checkUserVersion.php":
                answer = checkUserVersion(form);
                break;
            case "update_fcm.php":
                answer = updateFcm(form);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String addUser(Map<String, String> form) {
        if (!securityCode.equals(form.get("security_code"))) {
            return "{\"state\": false}";
        }
        String userId = String.valueOf(lastUserId.incrementAndGet());
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        users.put(userId, new User(token.toString()));
        return "{\"state\": true, \"user_profile\": [{\"user_id\": \"" + userId + "\", \"user_token\": \"" + token + "\"}]}";
    }

    private String checkUserVersion(Map<String, String> form) {
        if (knownUser(form) == null) {
            return "{\"state\": false}";
        }
        int versionCode;
        try {
            versionCode = Integer.parseInt(form.get("versionCode"));
        } catch (NumberFormatException e) {
            versionCode = 0;
        }
        return "{\"state\": true, \"version_status\": " + (versionCode >= lowestVersionCode ? 1 : 0) + "}";
    }

    private String updateFcm(Map<String, String> form) {
        User user = knownUser(form);
        if (user == null) {
            return "{\"state\": false}";
        }
        user.fcmToken = form.get("fcm_token");
        return "{\"state\": true}";
    }

    /** The user that user_id names, when user_token is its token. */
    private User knownUser(Map<String, String> form) {
        String userId = form.get("user_id");
        User user = userId == null ? null : users.get(userId);
        return user != null && user.token.equals(form.get("user_token")) ? user : null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Arguments: port, security code, lowest versionCode that may run. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
        System.out.println("Backend stand-in at " + server.url());
    }
}
