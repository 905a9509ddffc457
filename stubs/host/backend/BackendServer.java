/*
 * Stand-in for the app's backend (its own server can't be had): a small HTTPS server that answers
 * every endpoint the app sends, on the five host names the code names, doing the real work on the
 * data it keeps (BackendData, seeded from stubs/host/seed.json). Used by the tests and by the
 * start command only.
 *
 * Start:  mvn -B -o -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 *   (or java -cp target/test-classes:target/classes:<dependencies> backend.BackendServer from the project folder).
 * The app finds it through -Djdk.net.hosts.file=stubs/host/hosts (the five names -> 127.0.0.1) and
 * trusts it through -Djavax.net.ssl.trustStore=stubs/host/tls/truststore.p12 (password changeit).
 * No SMS or mail is sent: the last OTP issued for each user is kept in memory (lastOtp(email)) and
 * written to target/backend/otp.txt, one "e-mail phone otp" line per user.
 * Seeded sign-in (stubs/host/seed.json): alex@acme.test with PIN 123456; sam@acme.test is known
 * but not signed up; new e-mails sign up with the service key ACME2024.
 *
 * The certificate (SAN for the five hosts) and the trust store were made with:
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=app.portal.example"
 *     -ext "SAN=dns:app.portal.example,dns:app.memberportal.example,dns:app.sample-portal.example,dns:app.wellness.example,dns:app.wellness-portal.example"
 *     -keystore stubs/host/tls/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias backend -keystore stubs/host/tls/server.p12 -storepass changeit -file /tmp/backend.crt
 *   keytool -importcert -noprompt -alias backend -file /tmp/backend.crt -keystore stubs/host/tls/truststore.p12 -storetype PKCS12 -storepass changeit
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Transport of the backend stand-in: TLS, the encrypted envelope, sessions and routing.
 * Requests carry {@code encryptedRequest} (form field or JSON key) holding the Base64 AES/CBC
 * cipher text of a JSON object; replies are {@code {"response": "<cipher>"}}, encrypted with the
 * key that decrypted the request (the bootstrap key or one handed out by hello).
 */
public final class BackendServer {

    static final String BOOTSTRAP_KEY = "YOUR_PRIVATE_KEY";
    static final String IV = "YOUR_IV";
    static final String PASSWORD = "changeit";

    private static BackendServer running;

    final BackendData data;
    final Map<String, Route> routes = new HashMap<>();
    private final HttpsServer server;

    /** What a route needs: a valid session or none, how a session problem is told, the reply form. */
    static final class Route {
        final Handler handler;
        boolean open;           // no Bearer session needed
        boolean http43;         // multi-login is told by HTTP status 43 (the caller tests the HTTP code)
        boolean expiredBody;    // an expired session is told by a body status (expiredStatus)
        int expiredStatus = 2;
        boolean plain;          // the reply is plain JSON, not the envelope
        Shape shape = (code, message) -> status(code, message);

        Route(Handler handler) {
            this.handler = handler;
        }
    }

    interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    /** Builds the body that tells a status (43, 402, 2) in the fields the caller reads. */
    interface Shape {
        JsonObject of(int code, String message);
    }

    /** One request: its decrypted parameters, the key to answer with, and the signed-in user. */
    static final class Call {
        final String host;
        final String path;
        final JsonObject params;
        String key;
        String token;
        BackendData.Session session;
        JsonObject user;

        Call(String host, String path, JsonObject params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String str(String name, String fallback) {
            String value = str(name);
            return value == null ? fallback : value;
        }
    }

    private BackendServer(BackendData data) throws Exception {
        this.data = data;
        AccountEndpoints.register(this);
        MemberEndpoints.register(this);
        CareEndpoints.register(this);
        WellnessEndpoints.register(this);
        server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    Route add(String path, Handler handler) {
        Route route = new Route(handler);
        routes.put(path, route);
        return route;
    }

    /**
     * Starts the server once per JVM (later calls return it). Tests reach it through
     * testsupport.Backend, which always calls the copy of the system class loader, so Robolectric's
     * sandboxes share one server; a second copy in another class loader refuses to start. A port
     * held by another process is waited for (backend.portWaitSeconds, default 300) so parallel test
     * runs take turns.
     */
    public static synchronized BackendServer start() throws Exception {
        if (running != null) {
            return running;
        }
        if (System.getProperty("backend.instance") != null) {
            throw new IllegalStateException("the backend stand-in runs under another class loader: use testsupport.Backend");
        }
        BackendServer backend = new BackendServer(BackendData.load());
        long waitUntil = System.currentTimeMillis() + 1000L * Long.getLong("backend.portWaitSeconds", 300);
        // The address the hosts file gives the five names (another 127.x.y.z lets two runs share a machine).
        String address = System.getProperty("backend.address", "127.0.0.1");
        while (true) {
            try {
                backend.server.bind(new InetSocketAddress(address, 443), 50);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > waitUntil) {
                    throw new IllegalStateException("port 443 of " + address + " stays in use by another process", e);
                }
                Thread.sleep(500);
            }
        }
        backend.server.start();
        running = backend;
        System.setProperty("backend.instance", String.valueOf(BackendServer.class.getClassLoader()));
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in answers on https://127.0.0.1:443 for app.portal.example, "
                + "app.memberportal.example, app.sample-portal.example, app.wellness.example, "
                + "app.wellness-portal.example. OTPs: " + new File(BackendData.dir(), "otp.txt").getAbsolutePath());
    }

    // ---- accessors for tests and the start command (plain JDK types, so any class loader can call them) ----

    /** The last OTP issued to the user with this e-mail (sign-up, forgot PIN), or null. */
    public static String lastOtp(String email) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            return d.lastOtp(email);
        }
    }

    /** Drops every change, session and OTP: the data is the seed again. */
    public static void reset() throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.reset();
        }
    }

    /** The stored user as JSON text (profile, contacts, cards, messages, steps...), or null. */
    public static String userJson(String email) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            JsonObject user = d.userByEmail(email);
            return user == null ? null : user.toString();
        }
    }

    /** Sets one field of a stored user (value as JSON text), e.g. ("change_password", "\"1\""). */
    public static void setUserField(String email, String field, String jsonValue) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.userByEmail(email).add(field, JsonParser.parseString(jsonValue));
        }
    }

    /** Sets one field of the app version config (value as JSON text). */
    public static void setConfigField(String field, String jsonValue) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.db.getAsJsonObject("config").add(field, JsonParser.parseString(jsonValue));
        }
    }

    /** Sets one field of the user's employer (value as JSON text), e.g. ("talk_to_doctor_has_webview_url", "\"1\""). */
    public static void setEmployerField(String email, String field, String jsonValue) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.employer(d.userByEmail(email)).add(field, JsonParser.parseString(jsonValue));
        }
    }

    /** Signs the user in on another device: the app's session then gets the multi-login status 43. */
    public static void signInElsewhere(String email) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.openSession(d.userByEmail(email), BOOTSTRAP_KEY);
        }
    }

    /** Lets the handshake keys handed out so far run out: requests in them get 401 until a new hello. */
    public static void expireKeys() throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.expiredKeys.addAll(d.keys);
        }
    }

    /** Lets the user's sessions run out, as after the idle time. */
    public static void expireSessions(String email) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            d.expireSessions(d.userByEmail(email));
        }
    }

    /** How many requests reached this path since the start or the last reset. */
    public static int requestCount(String path) throws Exception {
        BackendData d = start().data;
        synchronized (d) {
            return d.requestCounts.getOrDefault(path, 0);
        }
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            if (path.startsWith("/files/") || path.startsWith("/pages/")) {
                byte[] body;
                synchronized (data) {
                    body = data.file(path);
                }
                String type = path.endsWith(".pdf") ? "application/pdf" : path.startsWith("/pages/") ? "text/html; charset=utf-8"
                        : path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                send(exchange, body == null ? 404 : 200, type, body);
                return;
            }
            Route route = routes.get(host + path);
            if (route == null) {
                route = routes.get(path.startsWith("/api/v4/getIdCard/") ? "/api/v4/getIdCard/" : path);
            }
            if (route == null) {
                send(exchange, 404, null, null);
                return;
            }
            byte[] raw = readAll(exchange.getRequestBody());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (data) {
                data.requestCounts.merge(path, 1, Integer::sum);
                reply(exchange, route, host, path, new String(raw, StandardCharsets.UTF_8), authorization);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    private void reply(HttpExchange exchange, Route route, String host, String path, String body, String authorization)
            throws Exception {
        String cipherText = envelope(body);
        Call call;
        String key = null;
        String token = bearer(authorization);
        if (cipherText == null) {
            call = new Call(host, path, new JsonObject());
        } else {
            BackendData.Session known = data.sessions.get(token);
            String[] opened = open(cipherText, known == null ? null : known.key);
            if (opened == null) {
                send(exchange, 400, null, null);
                return;
            }
            key = opened[0];
            if (data.expiredKeys.contains(key) && !path.equals("/api/v4/hello")) {
                send(exchange, 401, null, null);
                return;
            }
            call = new Call(host, path, JsonParser.parseString(opened[1]).getAsJsonObject());
        }
        if (token.isEmpty()) {
            token = bearer(call.str("auth_token"));
        }
        call.token = token;
        BackendData.Session session = data.sessions.get(token);
        call.key = key != null ? key : session != null ? session.key : BOOTSTRAP_KEY;
        if (!route.open) {
            if (session == null || session.loggedOut) {
                send(exchange, 401, null, null);
                return;
            }
            if (session.superseded) {
                if (route.http43) {
                    send(exchange, 43, null, null);
                } else {
                    answer(exchange, route, call, route.shape.of(43, "You are signed in on another device."));
                }
                return;
            }
            if (session.expiresAt < System.currentTimeMillis()) {
                if (route.expiredBody) {
                    answer(exchange, route, call, route.shape.of(route.expiredStatus, "Your session has expired. Please sign in again."));
                } else {
                    send(exchange, 401, null, null);
                }
                return;
            }
            session.expiresAt = System.currentTimeMillis() + data.sessionMillis();
            session.key = call.key;
            call.session = session;
            call.user = data.userById(session.userId);
            if (call.user == null) {
                send(exchange, 401, null, null);
                return;
            }
            if ("1".equals(BackendData.text(call.user, "change_password"))) {
                answer(exchange, route, call, route.shape.of(402, "Your PIN has expired. Please set a new PIN."));
                return;
            }
        } else if (session != null && !session.loggedOut && !session.superseded) {
            call.session = session;
            call.user = data.userById(session.userId);
        }
        answer(exchange, route, call, route.handler.handle(call));
    }

    private void answer(HttpExchange exchange, Route route, Call call, JsonObject reply) throws Exception {
        String text = reply.toString();
        if (!route.plain) {
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("response", encrypt(text, call.key));
            text = wrapped.toString();
        }
        send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The token of "Bearer <token>" (header or the auth_token parameter), "" when there is none. */
    static String bearer(String value) {
        if (value == null) {
            return "";
        }
        String token = value.trim();
        if (token.regionMatches(true, 0, "Bearer", 0, 6)) {
            token = token.substring(6).trim();
        }
        return "null".equals(token) ? "" : token;
    }

    /** The cipher text of a form body ({@code encryptedRequest=...&}) or a JSON body, or null. */
    static String envelope(String body) {
        String text = body.trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.startsWith("{")) {
            JsonElement value = JsonParser.parseString(text).getAsJsonObject().get("encryptedRequest");
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("encryptedRequest")) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).replace(' ', '+');
            }
        }
        return null;
    }

    /** Decrypts with the session's key, then every key handed out (newest first), then the bootstrap key. */
    private String[] open(String cipherText, String preferred) {
        List<String> keys = data.keysNewestFirst();
        if (preferred != null) {
            keys.add(0, preferred);
        }
        for (String key : keys) {
            try {
                String plain = decrypt(cipherText.trim(), key).trim();
                if (plain.startsWith("{") && JsonParser.parseString(plain).isJsonObject()) {
                    return new String[] {key, plain};
                }
            } catch (Exception wrongKey) {
                // not this key
            }
        }
        return null;
    }

    static String encrypt(String plain, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String cipherText, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(IV)));
        return cipher;
    }

    private static byte[] bytes16(String value) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), 16);
    }

    static JsonObject status(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * The server's TLS context (SunJSSE). Robolectric puts Conscrypt first among the providers, and
     * SunJSSE's first use then fails on Conscrypt's EC parameters, so SunJSSE is set up once with
     * Conscrypt set aside; the providers' order is restored right after.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(BackendData.home(), "tls/server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        Provider first = Security.getProviders()[0];
        boolean setAside = !first.getName().equals("SUN");
        if (setAside) {
            Security.removeProvider(first.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (setAside) {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }
}
