/*
 * Stand-in for the app's backend: the data it keeps (users, employers, sessions, keys, OTPs,
 * uploaded files), seeded from stubs/host/seed.json. No SMS or mail leaves it: the last OTP per
 * user is kept here and written to target/backend/otp.txt.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class BackendData {

    /** A Bearer session: its user, when it runs out, the key the app last used with it. */
    static final class Session {
        final String userId;
        long expiresAt;
        String key;
        boolean superseded;
        boolean loggedOut;

        Session(String userId, long expiresAt, String key) {
            this.userId = userId;
            this.expiresAt = expiresAt;
            this.key = key;
        }
    }

    /** A one-time code: sent to the phone (sign-up) or the e-mail (forgot PIN); valid for otp_minutes. */
    static final class Otp {
        final String code;
        final long expiresAt;
        boolean used;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final JsonObject seed;
    JsonObject db;
    final Map<String, Session> sessions = new HashMap<>();
    final List<String> keys = new ArrayList<>();
    /** Handshake keys past their lifetime: they open only a hello, which hands out a new key. */
    final List<String> expiredKeys = new ArrayList<>();
    final Map<String, Otp> otps = new HashMap<>();
    /** Users who proved who they are (OTP, or the old PIN when it has expired) and may set a PIN now. */
    final Map<String, Long> pinChangeAllowed = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Short-lived PDF links: path -> {user id, card id, expiry}. */
    final Map<String, String[]> pdfLinks = new HashMap<>();
    final Map<String, Integer> requestCounts = new HashMap<>();
    private int nextId;

    private BackendData(JsonObject seed) {
        this.seed = seed;
        reset();
    }

    static File home() {
        return new File(System.getProperty("backend.home", "stubs/host"));
    }

    static File dir() {
        return new File(System.getProperty("backend.dir", "target/backend"));
    }

    static BackendData load() throws IOException {
        String text = new String(Files.readAllBytes(new File(home(), "seed.json").toPath()), StandardCharsets.UTF_8);
        return new BackendData(JsonParser.parseString(text).getAsJsonObject());
    }

    void reset() {
        db = seed.deepCopy();
        sessions.clear();
        keys.clear();
        expiredKeys.clear();
        otps.clear();
        pinChangeAllowed.clear();
        files.clear();
        pdfLinks.clear();
        requestCounts.clear();
        nextId = 9000;
        LocalDate today = LocalDate.now();
        for (JsonElement element : db.getAsJsonArray("users")) {
            JsonObject user = complete(element.getAsJsonObject());
            // Colleagues' usual daily steps fill the recent days of the leaderboard.
            JsonObject steps = user.getAsJsonObject("steps");
            if (user.has("usual_steps")) {
                int usual = user.get("usual_steps").getAsInt();
                for (int day = 60; day >= 1; day--) {
                    steps.addProperty(today.minusDays(day).toString(), usual + (day * 37 % 900) - 450);
                }
            }
        }
        writeOtpFile();
    }

    /** Gives a user every list and field the endpoints keep (empty when the seed or sign-up has none). */
    static JsonObject complete(JsonObject user) {
        for (String list : new String[] {"plan_ids", "id_cards", "emergency_contacts", "family", "messages", "feedback"}) {
            if (!user.has(list)) {
                user.add(list, new JsonArray());
            }
        }
        for (String field : new String[] {"mobile", "pin", "first_name", "last_name", "dob", "gender", "employee_id", "address_line1",
                "address_line2", "city", "state", "zipcode", "profile_url", "wellness_start_date"}) {
            if (!user.has(field)) {
                user.addProperty(field, "");
            }
        }
        for (String flag : new String[] {"feedback_version", "is_demo_account", "is_family_user"}) {
            if (!user.has(flag)) {
                user.addProperty(flag, 0);
            }
        }
        for (String flag : new String[] {"show_feedback", "is_feedback", "wellnessConsent"}) {
            if (!user.has(flag)) {
                user.addProperty(flag, false);
            }
        }
        if (!user.has("change_password")) {
            user.addProperty("change_password", "0");
        }
        if (!user.has("medical_history")) {
            user.add("medical_history", JsonNull.INSTANCE);
        }
        if (!user.has("steps")) {
            user.add("steps", new JsonObject());
        }
        return user;
    }

    int nextId() {
        return ++nextId;
    }

    long sessionMillis() {
        return db.get("session_minutes").getAsLong() * 60_000L;
    }

    // ---- lookups ----

    JsonArray users() {
        return db.getAsJsonArray("users");
    }

    JsonObject userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonElement user : users()) {
            if (text(user.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject userById(String userId) {
        for (JsonElement user : users()) {
            if (text(user.getAsJsonObject(), "user_id").equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject employer(JsonObject user) {
        for (JsonElement employer : db.getAsJsonArray("employers")) {
            if (text(employer.getAsJsonObject(), "employer_id").equals(text(user, "employer_id"))) {
                return employer.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject employerByServiceKey(String serviceKey) {
        for (JsonElement employer : db.getAsJsonArray("employers")) {
            if (text(employer.getAsJsonObject(), "service_key").equalsIgnoreCase(serviceKey == null ? "" : serviceKey.trim())) {
                return employer.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean registered(JsonObject user) {
        return user != null && !text(user, "pin").isEmpty();
    }

    // ---- keys and sessions ----

    String issueKey() {
        String key = random(16, KEY_CHARS);
        keys.add(key);
        return key;
    }

    List<String> keysNewestFirst() {
        List<String> newestFirst = new ArrayList<>(keys);
        Collections.reverse(newestFirst);
        newestFirst.add(BackendServer.BOOTSTRAP_KEY);
        return newestFirst;
    }

    /** A new session for the user; the user's other sessions are superseded (multi-login). */
    String openSession(JsonObject user, String key) {
        String userId = text(user, "user_id");
        for (Session session : sessions.values()) {
            if (session.userId.equals(userId)) {
                session.superseded = true;
            }
        }
        String token = random(40, KEY_CHARS);
        sessions.put(token, new Session(userId, System.currentTimeMillis() + sessionMillis(), key));
        return token;
    }

    void expireSessions(JsonObject user) {
        for (Session session : sessions.values()) {
            if (session.userId.equals(text(user, "user_id"))) {
                session.expiresAt = 0;
            }
        }
    }

    // ---- OTPs ----

    String issueOtp(JsonObject user) {
        String code = random(6, "0123456789");
        otps.put(text(user, "user_id"), new Otp(code, System.currentTimeMillis() + db.get("otp_minutes").getAsLong() * 60_000L));
        writeOtpFile();
        return code;
    }

    /** True once for the last code issued to the user while it is valid; it is used up then (but stays readable). */
    boolean checkOtp(JsonObject user, String code) {
        Otp otp = otps.get(text(user, "user_id"));
        if (otp == null || otp.used || otp.expiresAt < System.currentTimeMillis() || !otp.code.equals(code == null ? "" : code.trim())) {
            return false;
        }
        otp.used = true;
        return true;
    }

    String lastOtp(String email) {
        JsonObject user = userByEmail(email);
        Otp otp = user == null ? null : otps.get(text(user, "user_id"));
        return otp == null ? null : otp.code;
    }

    private void writeOtpFile() {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, Otp> entry : otps.entrySet()) {
            JsonObject user = userById(entry.getKey());
            lines.append(text(user, "email")).append(' ').append(text(user, "mobile")).append(' ').append(entry.getValue().code).append('\n');
        }
        try {
            dir().mkdirs();
            Files.write(new File(dir(), "otp.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("backend stand-in: cannot write " + new File(dir(), "otp.txt") + ": " + e);
        }
    }

    void allowPinChange(JsonObject user) {
        pinChangeAllowed.put(text(user, "user_id"), System.currentTimeMillis() + db.get("otp_minutes").getAsLong() * 60_000L);
    }

    boolean mayChangePin(String userId) {
        Long until = pinChangeAllowed.get(userId);
        return until != null && until >= System.currentTimeMillis();
    }

    // ---- files: uploads, PDFs of ID cards, placeholder images, pages ----

    /** Stores an uploaded image ("data:image/...;base64, ...") and returns its path, or null if it isn't one. */
    String storeImage(String dataUrl, String name) {
        int comma = dataUrl == null ? -1 : dataUrl.indexOf("base64,");
        if (comma < 0) {
            return null;
        }
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(dataUrl.substring(comma + 7).trim());
        String path = "/files/uploads/" + name + "-" + nextId() + (bytes.length > 2 && (bytes[0] & 0xff) == 0xff ? ".jpg" : ".png");
        files.put(path, bytes);
        return path;
    }

    byte[] file(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        if (path.startsWith("/pages/")) {
            JsonElement page = db.getAsJsonObject("pages").get(path.substring(7));
            if (page == null) {
                return null;
            }
            String title = text(page.getAsJsonObject(), "title");
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + text(page.getAsJsonObject(), "text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/files/pdf/")) {
            String[] link = pdfLinks.get(path);
            if (link == null || Long.parseLong(link[2]) < System.currentTimeMillis()) {
                return null;
            }
            JsonObject user = userById(link[0]);
            JsonObject card = MemberEndpoints.card(user, link[1]);
            return card == null && !link[1].equals("benefits") ? null : MemberEndpoints.cardPdf(this, user, card);
        }
        if (path.startsWith("/files/uploads/")) {
            return null;
        }
        return path.endsWith(".png") ? png(path.hashCode()) : null;
    }

    /** A plain 320x200 PNG in one colour (the placeholder for logos and seeded card images). */
    static byte[] png(int rgb) throws IOException {
        int width = 320;
        int height = 200;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream pixels = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16 | 0x40);
                row[2 + x * 3] = (byte) (rgb >> 8 | 0x40);
                row[3 + x * 3] = (byte) (rgb | 0x40);
            }
            for (int y = 0; y < height; y++) {
                pixels.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(body.length >>> 24);
        out.write(body.length >>> 16);
        out.write(body.length >>> 8);
        out.write(body.length);
        out.write(name, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        long value = crc.getValue();
        out.write((int) (value >>> 24));
        out.write((int) (value >>> 16));
        out.write((int) (value >>> 8));
        out.write((int) value);
    }

    // ---- small JSON helpers ----

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static JsonObject pick(JsonObject from, String... names) {
        JsonObject picked = new JsonObject();
        for (String name : names) {
            JsonElement value = from.get(name);
            picked.add(name, value == null ? null : value.deepCopy());
        }
        return picked;
    }

    static String random(int length, String chars) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }

}
