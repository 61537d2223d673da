// Stand-in for the usage-monitor SDK's server, for runs and tests on this machine (127.0.0.1):
// registration from a users data file (client keys, ambiguous clients), settings with revisions
// (URLs on itself), the four legal documents, server time, ping, IP detection, app strings,
// in-app messaging subscribe and message status, diagnostics package uploads and accessibility
// rules. In-app messaging accepts any 6-digit TOTP: the TOTP secret reaches the server
// RSA-encrypted with a key it does not hold.
// Usage: UsageMonitorServer <port> [dataDir (stubs/quavatix-server)] [uploadDir (target/quavatix-uploads)]
package com.quavatix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UsageMonitorServer {
    private final HttpServer server;
    private final File dataDir;
    private final File uploadDir;
    /** Issued client keys and the panelist (users file entry, chosen client merged in) of each. */
    private final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
    /** In-app message statuses received, as "status:messageId:clientKey". */
    private final List<String> messageStatuses = Collections.synchronizedList(new ArrayList<>());
    private volatile long clockOffsetMillis;

    public UsageMonitorServer(int port, File dataDir, File uploadDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File data = new File(args.length > 1 ? args[1] : "stubs/quavatix-server");
        File uploads = new File(args.length > 2 ? args[2] : "target/quavatix-uploads");
        UsageMonitorServer s = new UsageMonitorServer(port, data, uploads);
        s.start();
        System.out.println("Usage-monitor stand-in server on " + s.getBaseUrl());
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

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** How far the server's clock is ahead of this machine's. */
    public void setClockOffsetMillis(long offset) {
        clockOffsetMillis = offset;
    }

    public List<String> getMessageStatuses() {
        synchronized (messageStatuses) {
            return new ArrayList<>(messageStatuses);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && path.equals("/api/registration")) {
                register(ex, new JSONObject(readBody(ex)));
            } else if (post && path.equals("/api/iam/subscribe")) {
                subscribe(ex, new JSONObject(readBody(ex)));
            } else if (post && path.equals("/api/dgp")) {
                storeDgp(ex, query, readBodyBytes(ex));
            } else if (post) {
                send(ex, 405, "text/plain", "method not allowed");
            } else if (path.equals("/api/settings")) {
                settings(ex, query);
            } else if (path.startsWith("/legal/")) {
                sendFile(ex, path.substring("/legal/".length()) + ".html", "text/html; charset=utf-8");
            } else if (path.equals("/api/time")) {
                JSONObject time = new JSONObject().put("ServerTimeUtc", (System.currentTimeMillis() + clockOffsetMillis) / 1000.0);
                send(ex, 200, "application/json", time.toString());
            } else if (path.equals("/api/ping")) {
                send(ex, 200, "text/plain", "ok");
            } else if (path.equals("/api/ip/v4") || path.equals("/api/ip/v6")) {
                detectIp(ex, path.endsWith("v6"));
            } else if (path.equals("/strings")) {
                sendFile(ex, "strings.json", "application/json");
            } else if (path.startsWith("/api/iam/status/")) {
                messageStatus(ex, path.substring("/api/iam/status/".length()).split("/"));
            } else if (path.equals("/api/accessibility-rules")) {
                sendFile(ex, "accessibility-rules.json", "application/json");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(ex, 400, "application/json", "{\"error\":{\"code\":2,\"message\":\"Invalid request\"}}");
        } finally {
            ex.close();
        }
    }

    /** Registers by e-mail address and password, provisioning id, or an issued client key. */
    private void register(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        if (!body.has("deviceId") || !body.has("osName")) {
            sendError(ex, 400, 2, "Missing device details");
            return;
        }
        JSONObject user = null;
        String clientKey = body.optString("clientKey", null);
        if (clientKey != null) {
            user = clients.get(clientKey);
        } else {
            JSONArray users = new JSONArray(readData("users.json"));
            for (int i = 0; i < users.length() && user == null; i++) {
                JSONObject u = users.getJSONObject(i);
                boolean byLogin = body.has("emailAddress") && u.optString("login").equalsIgnoreCase(body.getString("emailAddress"))
                        && u.optString("password").equals(body.optString("password"));
                boolean byProvId = body.has("provId") && u.optString("provId").equals(body.getString("provId"));
                if (byLogin || byProvId) user = new JSONObject(u.toString());
            }
        }
        if (user == null) {
            sendError(ex, 401, 4, "Invalid credentials");
            return;
        }
        JSONArray choices = user.optJSONArray("clients");
        if (clientKey == null && choices != null) {
            String chosen = body.optString("clientIdentifierValue", null);
            JSONObject client = null;
            JSONArray identifiers = new JSONArray();
            for (int i = 0; i < choices.length(); i++) {
                JSONObject c = choices.getJSONObject(i);
                identifiers.put(new JSONObject().put("clientIdentifierType", c.getString("clientIdentifierType"))
                        .put("clientIdentifierValue", c.getString("clientIdentifierValue")));
                if (c.getString("clientIdentifierValue").equals(chosen)) client = c;
            }
            if (client == null) {
                send(ex, 200, "application/json", new JSONObject().put("result", "AmbiguousClient")
                        .put("clientIdentifiers", identifiers)
                        .put("clientIdentifierScreenTitle", user.optString("clientIdentifierScreenTitle", "Choose your device")).toString());
                return;
            }
            for (Iterator<String> keys = client.keys(); keys.hasNext(); ) {
                String k = keys.next();
                user.put(k, client.get(k));
            }
        }
        if (clientKey == null) {
            clientKey = "ck-" + UUID.randomUUID();
            clients.put(clientKey, user);
        }
        send(ex, 200, "application/json", new JSONObject().put("result", "Registered").put("clientKey", clientKey)
                .put("displayName", user.optString("displayName")).put("panelistId", user.optString("panelistId")).toString());
    }

    /** The settings file with URLs on this server, plus the panelist's own; {} when the client has the current revision. */
    private void settings(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
        JSONObject user = clients.get(String.valueOf(query.get("clientKey")));
        if (user == null) {
            sendError(ex, 401, 4, "Unknown client");
            return;
        }
        JSONObject settings = new JSONObject(readData("settings.json").replace("{base}", getBaseUrl()));
        JSONObject own = user.optJSONObject("settings");
        if (own != null) {
            for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                String k = keys.next();
                settings.put(k, own.get(k));
            }
        }
        int current;
        try {
            current = Integer.parseInt(String.valueOf(query.get("currentRevision")));
        } catch (NumberFormatException e) {
            current = -1;
        }
        send(ex, 200, "application/json", current >= settings.getInt("revision") ? "{}" : settings.toString());
    }

    private void detectIp(HttpExchange ex, boolean v6) throws IOException, JSONException {
        InetAddress address = ex.getRemoteAddress().getAddress();
        if ((address instanceof Inet6Address) != v6) {
            send(ex, 404, "text/plain", "no " + (v6 ? "IPv6" : "IPv4") + " address");
            return;
        }
        send(ex, 200, "application/json", new JSONObject().put(v6 ? "ipV6Address" : "ipV4Address", address.getHostAddress()).toString());
    }

    private void subscribe(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        String clientKey = authenticatedClient(ex);
        if (clientKey == null || !clientKey.equals(body.optString("clientKey"))) {
            send(ex, 401, "text/plain", "unauthorised");
            return;
        }
        JSONObject response = new JSONObject()
                .put("channels", new JSONArray().put("iam." + clientKey))
                .put("subKey", "sub-" + UUID.randomUUID())
                .put("accessControl", new JSONObject().put("token", UUID.randomUUID().toString()));
        send(ex, 200, "application/json", response.toString());
    }

    /** GET {status}/messages/{id}: records the status and answers 204. */
    private void messageStatus(HttpExchange ex, String[] parts) throws IOException {
        String clientKey = authenticatedClient(ex);
        if (clientKey == null) {
            send(ex, 401, "text/plain", "unauthorised");
            return;
        }
        if (parts.length != 3 || !(parts[0].equals("delivered") || parts[0].equals("read")) || !parts[1].equals("messages")
                || !parts[2].matches("\\d+")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        messageStatuses.add(parts[0] + ":" + parts[2] + ":" + clientKey);
        ex.sendResponseHeaders(204, -1);
    }

    /** Basic clientKey:TOTP with a known client key and any 6-digit code; null otherwise. */
    private String authenticatedClient(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (pair.length != 2 || !pair[1].matches("\\d{6}") || !clients.containsKey(pair[0])) return null;
        return pair[0];
    }

    /** Stores a diagnostics package ("DGP" 2, then the SESK and DGPD chunks) under uploadDir/clientKey/. */
    private void storeDgp(HttpExchange ex, Map<String, String> query, byte[] dgp) throws IOException, JSONException {
        String clientKey = query.get("clientKey");
        String filename = query.get("filename");
        if (clientKey == null || !clients.containsKey(clientKey)) {
            send(ex, 401, "text/plain", "unknown client");
            return;
        }
        if (filename == null || !filename.matches("[\\w.-]+") || !isDgp(dgp)) {
            send(ex, 400, "text/plain", "not a diagnostics package");
            return;
        }
        File dir = new File(uploadDir, clientKey);
        dir.mkdirs();
        Files.write(new File(dir, filename).toPath(), dgp);
        send(ex, 200, "application/json", new JSONObject().put("stored", filename).toString());
    }

    private static boolean isDgp(byte[] b) {
        if (b.length < 4 || b[0] != 'D' || b[1] != 'G' || b[2] != 'P' || b[3] != 2) return false;
        int pos = 4;
        List<String> chunks = new ArrayList<>();
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4, StandardCharsets.US_ASCII);
            long len = (b[pos + 4] & 0xFFL) | (b[pos + 5] & 0xFFL) << 8 | (b[pos + 6] & 0xFFL) << 16 | (b[pos + 7] & 0xFFL) << 24;
            pos += 8;
            if (len < 1 || pos + len > b.length) return false;
            chunks.add(id);
            pos += (int) len;
        }
        return pos == b.length && chunks.equals(List.of("SESK", "DGPD"));
    }

    private String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void sendFile(HttpExchange ex, String name, String type) throws IOException {
        File file = new File(dataDir, name);
        if (!name.matches("[\\w-]+\\.\\w+") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, type, readData(name));
    }

    private static void sendError(HttpExchange ex, int status, int code, String message) throws IOException, JSONException {
        send(ex, status, "application/json",
                new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readBodyBytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(readBodyBytes(ex), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
