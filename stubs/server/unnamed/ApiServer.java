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
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which cannot be had here: a JDK HttpServer on 127.0.0.1 that
 * keeps its state in memory and serves the paths the app calls. approve and cancel do to a login
 * request what the mini program does. Each call is kept in calls as "METHOD path".
 */
public final class ApiServer implements HttpHandler {
    static final long LOGIN_LIFETIME_MS = 5 * 60_000L;
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final SecureRandom random = new SecureRandom();
    final Map<String, JSONObject> logins = new ConcurrentHashMap<>();
    // Login token -> phone number of the account.
    final Map<String, String> users = new ConcurrentHashMap<>();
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
        throw new ApiException(404, "not_found");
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
