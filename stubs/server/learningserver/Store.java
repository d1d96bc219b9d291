package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, in memory. Seed rows (orgs, classes, divisions, subjects, classSubjects, chapters,
 * counselTypes, users, ...) are JsonObjects in named lists; everything else is made from requests.
 */
class Store {
    static final long DAY = 24L * 3600 * 1000;

    final JsonObject seed;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** session token -> user id */
    final Map<String, Integer> sessions = new HashMap<>();
    /** mobile -> pending sign-up (the Registration as sent, plus "otp") */
    final Map<String, JsonObject> signups = new HashMap<>();
    /** user id -> password-reset OTP */
    final Map<Integer, String> resetOtps = new HashMap<>();
    /** user id -> profile picture bytes */
    final Map<Integer, byte[]> profilePics = new HashMap<>();
    /** mobile -> the last OTP texted to it */
    final Map<String, String> sms = new HashMap<>();
    /** device uid -> device */
    final Map<String, JsonObject> devices = new HashMap<>();
    /** device token (X-SYS-ID-TOKEN) -> device uid */
    final Map<String, String> deviceTokens = new HashMap<>();

    Store(Path seedFile) {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + seedFile.toAbsolutePath(), e);
        }
        for (String name : seed.keySet()) {
            if (!seed.get(name).isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray(name)) rows.add(e.getAsJsonObject().deepCopy());
            tables.put(name, rows);
        }
        long now = System.currentTimeMillis();
        for (JsonObject u : list("users")) {
            if (u.has("validDays")) u.addProperty("validUntil", now + u.get("validDays").getAsLong() * DAY);
        }
    }

    List<JsonObject> list(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject byId(String table, int id) {
        for (JsonObject o : list(table)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    JsonObject get(String table, int id) {
        JsonObject o = byId(table, id);
        if (o == null) throw new LearningServer.ApiError(404, "No " + table + " with id " + id);
        return o;
    }

    List<JsonObject> where(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(table)) if (o.has(field) && o.get(field).getAsInt() == value) out.add(o);
        return out;
    }

    int nextId(String table) {
        int max = 0;
        for (JsonObject o : list(table)) max = Math.max(max, o.get("id").getAsInt());
        return max + 1;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray ids(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o.get("id").getAsInt());
        return a;
    }

    /** The user logged in with the Authorization token, or 401 (the app then logs out). */
    JsonObject user(LearningServer.Req r) {
        String token = r.header("Authorization");
        Integer id = token == null ? null : sessions.get(token.trim());
        if (id == null) throw new LearningServer.ApiError(401, "Your session has expired. Please log in again.");
        return get("users", id);
    }

    /** The user whose login name or mobile number this is, or null. */
    JsonObject userByLogin(String login) {
        for (JsonObject u : list("users")) {
            if (login.equalsIgnoreCase(str(u, "name")) || login.equals(str(u, "mobileNo"))) return u;
        }
        return null;
    }

    JsonObject orgByCode(String code) {
        for (JsonObject o : list("orgs")) {
            String c = str(o, "orgCode");
            if (c != null && c.equalsIgnoreCase(code.trim())) return o;
        }
        return null;
    }

    static boolean expired(JsonObject user) {
        return user.has("validUntil") && user.get("validUntil").getAsLong() < System.currentTimeMillis();
    }

    /** A new session of this user: its token. */
    String newSession(JsonObject u) {
        String token = newToken();
        sessions.put(token, u.get("id").getAsInt());
        return token;
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** 4 digits, as the app's OTP field takes. No SMS can go out, so the server logs it. */
    String newOtp(String purpose, String mobile) {
        String otp = String.format("%04d", random.nextInt(10000));
        System.out.println("[learningserver] " + purpose + " OTP for " + mobile + ": " + otp);
        sms.put(mobile, otp);
        return otp;
    }
}
