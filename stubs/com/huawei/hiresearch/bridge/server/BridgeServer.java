/*
 * Stand-in for the research platform's bridge server, the sign-in service that this machine
 * lacks: a small HTTP server on 127.0.0.1 at the port it is given. It answers the auth API
 * (bridge.rest.a.a): the three sign-in forms and the refresh, with sessions it issues (random
 * tokens, expiry = now + the session time it is given, one health code per account); and any GET
 * under /echo with the headers it got and the session's account. Its errors: 400 for a sign-in
 * without its fields, 401 for an unknown or expired session or reauth token, 412 (with the
 * session) for an account that must consent first, 404 for any other path.
 */
package com.huawei.hiresearch.bridge.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;

    private final long sessionMillis;

    /** Sessions by session token. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    private final Map<String, String> healthCodes = new ConcurrentHashMap<>();

    private final Set<String> mustConsent = ConcurrentHashMap.newKeySet();

    /**
     * Starts serving.
     *
     * @param port port on 127.0.0.1
     * @param sessionMillis how long an issued session lasts
     */
    public BridgeServer(int port, long sessionMillis) throws IOException {
        this.sessionMillis = sessionMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/signIn/hw", ex -> signIn(ex, "accessToken", null));
        server.createContext("/auth/signIn/mobile", ex -> signIn(ex, "phone", "verifyCode"));
        server.createContext("/auth/signIn/hwMobile", ex -> signIn(ex, "phone", "accessToken"));
        server.createContext("/auth/refresh", this::refresh);
        server.createContext("/echo", this::echo);
        server.createContext("/", ex -> answer(ex, 404, message("no such path " + ex.getRequestURI())));
        server.start();
    }

    /** From now on the account (access token or phone) must consent before it gets a session. */
    public void requireConsent(String account) {
        mustConsent.add(account);
    }

    /** Lets every session issued so far expire now. */
    public void expireSessions() {
        for (JsonObject session : sessions.values()) {
            session.addProperty("expireAt", System.currentTimeMillis());
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs in the account named by the body's field {@code account}; {@code other} must be there too. */
    private void signIn(HttpExchange ex, String account, String other) throws IOException {
        JsonObject body = read(ex);
        if (!body.has(account) || (other != null && !body.has(other))) {
            answer(ex, 400, message("sign-in needs " + account + (other == null ? "" : " and " + other)));
            return;
        }
        issue(ex, body.get(account).getAsString());
    }

    private void refresh(HttpExchange ex) throws IOException {
        JsonObject body = read(ex);
        String healthCode = ex.getRequestHeaders().getFirst("healthCode");
        for (JsonObject old : sessions.values()) {
            if (body.has("refreshToken") && body.get("refreshToken").getAsString().equals(old.get("reauthToken").getAsString())
                    && old.get("healthCode").getAsString().equals(healthCode)) {
                sessions.remove(old.get("sessionToken").getAsString());
                issue(ex, old.get("account").getAsString());
                return;
            }
        }
        answer(ex, 401, message("unknown reauth token"));
    }

    private void issue(HttpExchange ex, String account) throws IOException {
        JsonObject session = new JsonObject();
        session.addProperty("account", account);
        session.addProperty("sessionToken", UUID.randomUUID().toString());
        session.addProperty("reauthToken", UUID.randomUUID().toString());
        session.addProperty("healthCode", healthCodes.computeIfAbsent(account, k -> UUID.randomUUID().toString()));
        session.addProperty("expireAt", System.currentTimeMillis() + sessionMillis);
        session.addProperty("consented", !mustConsent.contains(account));
        sessions.put(session.get("sessionToken").getAsString(), session);
        answer(ex, mustConsent.contains(account) ? 412 : 200, session);
    }

    private void echo(HttpExchange ex) throws IOException {
        JsonObject echo = new JsonObject();
        for (String header : new String[] {"User-Agent", "Accept-Language", "projectCode", "sessionToken"}) {
            echo.addProperty(header, ex.getRequestHeaders().getFirst(header));
        }
        String token = ex.getRequestHeaders().getFirst("sessionToken");
        if (token != null) {
            JsonObject session = sessions.get(token);
            if (session == null || session.get("expireAt").getAsLong() <= System.currentTimeMillis()) {
                answer(ex, 401, message("session expired"));
                return;
            }
            if (mustConsent.contains(session.get("account").getAsString())) {
                session.addProperty("consented", false);
                answer(ex, 412, session);
                return;
            }
            echo.addProperty("account", session.get("account").getAsString());
        }
        answer(ex, 200, echo);
    }

    private static JsonObject read(HttpExchange ex) throws IOException {
        JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static void answer(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
