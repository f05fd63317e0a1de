package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which cannot be had here: a JDK HttpServer on 127.0.0.1 that
 * keeps its state in memory and serves the paths the app calls. approve and cancel do to a login
 * request what the mini program does. Each call is kept in calls as "METHOD path".
 */
public final class ApiServer implements HttpHandler {
    static final long LOGIN_LIFETIME_MS = 5 * 60_000L;
    static final long REMOTE_LIFETIME_S = 600;
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final SecureRandom random = new SecureRandom();
    final Map<String, JSONObject> logins = new ConcurrentHashMap<>();
    // Login token -> phone number of the account.
    final Map<String, String> users = new ConcurrentHashMap<>();
    // By id; each record names its account's phone.
    final Map<String, JSONObject> handoffs = new ConcurrentHashMap<>();
    final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    // Remote token -> {phone, handoff, expires}.
    final Map<String, JSONObject> remotes = new ConcurrentHashMap<>();
    final HttpServer http;

    public ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The mini program approves the login request: its account gets a new login token. */
    public synchronized String approve(String id) throws Exception {
        String token = hex(24);
        users.put(token, login(id).put("status", "approved").put("token", token).getString("phone"));
        return token;
    }

    public synchronized void cancel(String id) throws Exception {
        login(id).put("status", "cancelled");
    }

    /** A computer of the account that holds this login token; its id comes back. */
    public synchronized String addDevice(String token, String name) throws Exception {
        String id = UUID.randomUUID().toString();
        devices.put(id, new JSONObject().put("id", id).put("name", name).put("phone", user(token)));
        return id;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        calls.add(call);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        int status = 200;
        byte[] out;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = answer(call, call.split("/"), text.isEmpty() ? new JSONObject() : new JSONObject(text), bearer);
            out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (ApiException e) {
            status = e.status;
            out = ("{\"error\":\"" + e.code + "\"}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            out = "{\"error\":\"bad_request\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    // part[4] is the id in "POST /api/auth/qr/<id>/poll" and the like.
    Object answer(String call, String[] part, JSONObject body, String bearer) throws Exception {
        if (call.equals("POST /api/auth/remote-login")) {
            String phone = body.optString("phone");
            if (!phone.matches("\\+?[0-9]{5,15}") || !body.optBoolean("accepted")) {
                throw new ApiException(400, "invalid_phone");
            }
            String id = hex(12);
            JSONObject login = new JSONObject().put("phone", phone).put("secret", hex(16)).put("status", "pending")
                    .put("expires", System.currentTimeMillis() + LOGIN_LIFETIME_MS);
            logins.put(id, login);
            return new JSONObject().put("id", id).put("poll_secret", login.get("secret"))
                    .put("image_url", "/api/auth/qr/" + id + "/image");
        }
        if (call.matches("GET /api/auth/qr/\\w+/image")) {
            login(part[4]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(address() + "/qr/" + part[4],
                    BarcodeFormat.QR_CODE, 240, 240), "PNG", png);
            return png.toByteArray();
        }
        if (call.matches("POST /api/auth/qr/\\w+/(poll|mini-link)")) {
            JSONObject login = login(part[4]);
            if (!login.getString("secret").equals(body.optString("secret"))) {
                throw new ApiException(403, "forbidden");
            }
            if (part[5].equals("mini-link")) {
                return new JSONObject().put("url", "https://mini.example/login?code=" + part[4]);
            }
            if (login.getString("status").equals("pending") && System.currentTimeMillis() > login.getLong("expires")) {
                login.put("status", "expired");
            }
            JSONObject answer = new JSONObject().put("status", login.getString("status"));
            return login.has("token") ? answer.put("result", new JSONObject().put("token", login.get("token"))) : answer;
        }
        if (call.equals("POST /api/auth/mini-entry")) {
            return new JSONObject().put("url", "https://mini.example/entry?t=" + hex(8));
        }
        if (call.equals("POST /api/auth/logout")) {
            user(bearer);
            users.remove(bearer);
            return new JSONObject().put("ok", true);
        }
        if (call.equals("POST /api/remote/handoffs")) {
            String id = UUID.randomUUID().toString();
            handoffs.put(id, new JSONObject().put("phone", user(bearer)).put("ticket", hex(16)));
            return new JSONObject().put("id", id).put("ticket", handoffs.get(id).get("ticket"));
        }
        if (call.equals("POST /api/remote/handoffs/redeem")) {
            for (Map.Entry<String, JSONObject> handoff : handoffs.entrySet()) {
                // A ticket is good once.
                if (handoff.getValue().has("ticket") && handoff.getValue().getString("ticket").equals(body.optString("ticket"))) {
                    handoff.getValue().remove("ticket");
                    String token = hex(24);
                    long expires = System.currentTimeMillis() / 1000 + REMOTE_LIFETIME_S;
                    remotes.put(token, new JSONObject().put("phone", handoff.getValue().get("phone"))
                            .put("handoff", handoff.getKey()).put("expires", expires));
                    return new JSONObject().put("token", token).put("expires", expires).put("scope", "remote");
                }
            }
            throw new ApiException(401, "invalid_ticket");
        }
        if (call.matches("DELETE /api/remote/handoffs/[-a-f0-9]+")) {
            owned(handoffs, part[4], user(bearer));
            handoffs.remove(part[4]);
            remotes.values().removeIf(remote -> part[4].equals(remote.optString("handoff")));
            return new JSONObject().put("ok", true);
        }
        if (call.matches("PUT /api/devices/[-a-f0-9]+")) {
            return owned(devices, part[3], user(bearer)).put("name", body.getString("name"));
        }
        String phone = remote(bearer);
        if (call.equals("GET /api/remote/devices")) {
            JSONArray list = new JSONArray();
            devices.values().stream().filter(device -> phone.equals(device.optString("phone"))).forEach(list::put);
            return new JSONObject().put("devices", list);
        }
        if (call.equals("POST /api/remote/sessions")) {
            owned(devices, body.optString("device_id"), phone);
            String id = UUID.randomUUID().toString();
            sessions.put(id, new JSONObject().put("id", id).put("device_id", body.getString("device_id")).put("phone", phone));
            return sessions.get(id);
        }
        if (call.matches("(GET|DELETE|POST) /api/remote/sessions/[-a-f0-9]+(/join)?")) {
            JSONObject session = owned(sessions, part[4], phone);
            if (call.startsWith("DELETE")) {
                sessions.remove(part[4]);
            }
            return call.endsWith("/join") ? session.put("joined", true) : session;
        }
        throw new ApiException(404, "not_found");
    }

    String user(String token) throws ApiException {
        String phone = users.get(token);
        if (phone == null) {
            throw new ApiException(401, "login_required");
        }
        return phone;
    }

    String remote(String token) throws Exception {
        JSONObject remote = remotes.get(token);
        if (remote == null || remote.getLong("expires") * 1000 < System.currentTimeMillis()) {
            throw new ApiException(401, "remote_token_required");
        }
        return remote.getString("phone");
    }

    static JSONObject owned(Map<String, JSONObject> records, String id, String phone) throws ApiException {
        JSONObject record = records.get(id);
        if (record == null || !phone.equals(record.optString("phone"))) {
            throw new ApiException(404, "not_found");
        }
        return record;
    }

    JSONObject login(String id) throws ApiException {
        JSONObject login = logins.get(id);
        if (login == null) {
            throw new ApiException(404, "not_found");
        }
        return login;
    }

    String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder out = new StringBuilder();
        for (byte b : value) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
