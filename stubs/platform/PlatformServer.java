/*
 * Stand-in for the platform's account and statistics servers (oauth.bindsdk.example,
 * oauth.gamesdk.example, tj.demo-platform.example), which can't be reached here: HTTPS on
 * 127.0.0.1:443, with the key store that the JVM trusts (javax.net.ssl.trustStore; the build makes it
 * and a hosts file that points those names here). Answers are computed from the requests, and every
 * request is kept so that a run can show what the SDK sent.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;

public final class PlatformServer {

    private static HttpsServer server;
    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Registered user names and their user ids. */
    private static final Map<String, String> users = new HashMap<>();

    /** Starts the server once in this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PlatformServer::handle);
        server.start();
    }

    /** Every request so far, as "host path?query body". */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestHeaders().getFirst("Host") + " " + path + (query == null ? "" : "?" + query) + " " + body);
        Map<String, String> form = parse(body);
        String answer;
        try {
            answer = answer(path, form);
        } catch (Exception e) {
            answer = "{\"ret\":0,\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.equals("") ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/user/quickRegV3": {
                // A device's guest name and password follow from its device id, so it gets the same ones again.
                String deviceId = new JSONObject(form.get("extra_data")).optString("device_id");
                String digest = Cryptography.md5(deviceId);
                return new JSONObject().put("ret", 1).put("content", "bn" + digest.substring(0, 10) + "|" + digest.substring(10, 22)).toString();
            }
            case "/user/userRegV3": {
                String name = form.get("user_name");
                synchronized (users) {
                    if (name == null || users.containsKey(name)) {
                        return new JSONObject().put("ret", 0).put("msg", "用户名已存在").toString();
                    }
                    String userId = String.valueOf(100000 + users.size() + 1);
                    users.put(name, userId);
                    return new JSONObject().put("ret", 1).put("content", new JSONObject().put("user_id", userId)).toString();
                }
            }
            case "/bnuser/bind":
                synchronized (users) {
                    return users.containsValue(form.get("bnUid")) ? "{\"ret\":0}" : "{\"ret\":1,\"msg\":\"unknown bnUid\"}";
                }
            case "/fxapp":
                return "{\"ret\":1}";
            default:
                return "";
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
