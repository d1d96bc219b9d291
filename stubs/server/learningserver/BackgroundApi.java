package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/**
 * Background work: offline tests (the engine's tests) a school's devices import and export
 * (X-SYS-ID-TOKEN), the user activity log, the client error
 * log and the webhook it names, whose stand-in is this server's own /hooks endpoint.
 * An import or export is one request to all devices of the test's organisation; each device's
 * status is kept in the record's "devices" map (uid -> 202 done, 204 downloading, 205 failed).
 */
class BackgroundApi {
    private static final int DEVICE_SUCCESS = 202;

    static void register(LearningServer s) {
        Store st = s.store;
        String a = "/assessment";

        s.on("GET", a + "/imports/inprogress", r -> pending(st, r, "offlineImports", false));
        s.on("GET", a + "/exports/inprogress", r -> pending(st, r, "offlineExports", true));
        s.on("PUT", a + "/imports/{id}", r -> setStatus(st, r, "offlineImports"));
        s.on("PUT", a + "/exports/{id}", r -> setStatus(st, r, "offlineExports"));
        s.on("GET", a + "/imports/{id}", r -> Resp.json(st.get("offlineImports", r.pathInt(0))));
        s.on("GET", a + "/exports/{id}", r -> Resp.json(st.get("offlineExports", r.pathInt(0))));

        s.on("POST", a + "/tests/{testId}/offline", r -> {
            JsonObject d = device(st, r), t = orgTest(st, d, r.pathInt(0));
            JsonElement body = JsonParser.parseString(r.body);
            if (!body.isJsonArray()) throw new ApiError(400, "A list of user tests is required");
            JsonArray received = t.has("offlineAnswers") ? t.getAsJsonArray("offlineAnswers") : new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject ut = e.getAsJsonObject();
                JsonObject u = ut.has("userId") ? st.byId("users", ut.get("userId").getAsInt()) : null;
                if (u == null || u.get("orgId").getAsInt() != t.get("orgId").getAsInt())
                    throw new ApiError(400, "Answers from a user outside the test's organisation");
                JsonObject row = new JsonObject();
                row.add("userId", ut.get("userId"));
                row.add("answers", ut.get("answers"));
                row.add("totalTimeTaken", ut.get("totalTimeTaken"));
                row.addProperty("device", d.get("uid").getAsString());
                received.add(row);
            }
            t.add("offlineAnswers", received);
            return Resp.text("true");
        });
        s.on("GET", a + "/tests/{testId}/offline", r -> {
            JsonObject t = st.get("tests", r.pathInt(0));
            return Resp.json(t.has("offlineAnswers") ? t.get("offlineAnswers") : new JsonArray());
        });

        // user activity log
        s.on("POST", "/activity/activities", r -> logActivity(st, r, st.user(r)));
        s.on("POST", "/activity/activities/noauth", r -> logActivity(st, r, null));
        s.on("GET", "/activity/activities", r -> {
            int userId = st.user(r).get("id").getAsInt();
            JsonArray out = new JsonArray();
            for (JsonObject o : st.where("activities", "userId", userId)) out.add(o);
            return Resp.json(out);
        });

        // client errors and the webhook named for them
        s.on("POST", "/learning/api/client_errors", r -> {
            if (r.body.trim().isEmpty()) throw new ApiError(400, "An error text is required");
            JsonObject e = new JsonObject();
            e.addProperty("id", st.nextId("clientErrors"));
            Integer userId = r.header("Authorization") == null ? null : st.sessions.get(r.header("Authorization").trim());
            e.addProperty("userId", userId);
            e.addProperty("text", r.body);
            e.addProperty("at", LearningServer.date(new Date()));
            st.list("clientErrors").add(e);
            return Resp.text("true");
        });
        s.on("GET", "/learning/api/client_errors", r -> Resp.json(array(st, "clientErrors")));
        s.on("GET", "/learning/api/webhooks", r -> {
            st.user(r);
            JsonArray out = new JsonArray();
            for (JsonObject w : st.list("webhooks")) {
                if (w.get("app").getAsString().equalsIgnoreCase(r.param("app")) && w.get("type").getAsString().equals(r.param("t"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", "http://" + r.header("Host") + w.get("path").getAsString());
                    out.add(o);
                }
            }
            return Resp.json(out);
        });
        s.on("POST", "/hooks/{channel}", r -> {
            JsonObject p = r.json();
            if (!p.has("attachments") && !p.has("text")) throw new ApiError(400, "invalid_payload");
            p.addProperty("id", st.nextId("hook_" + r.path(0)));
            st.list("hook_" + r.path(0)).add(p);
            return Resp.text("ok");
        });
        s.on("GET", "/hooks/{channel}", r -> Resp.json(array(st, "hook_" + r.path(0))));
    }

    /** The device the X-SYS-ID-TOKEN header belongs to (the device token call gave it), or 401. */
    private static JsonObject device(Store st, Req r) {
        String token = r.header("X-SYS-ID-TOKEN");
        String uid = token == null ? null : st.deviceTokens.get(token.trim());
        if (uid == null) throw new ApiError(401, "Invalid device token");
        return st.devices.get(uid);
    }

    private static JsonObject orgTest(Store st, JsonObject device, int testId) {
        JsonObject t = st.get("tests", testId);
        if (t.get("orgId").getAsInt() != device.get("orgId").getAsInt()) throw new ApiError(403, "This test is not for this device's organisation");
        return t;
    }

    /** Imports of tests not yet over, or exports of tests that are over, this device has not completed. */
    private static Resp pending(Store st, Req r, String table, boolean over) {
        JsonObject d = device(st, r);
        JsonArray out = new JsonArray();
        for (JsonObject rec : st.list(table)) {
            JsonObject t = st.get("tests", rec.get("testId").getAsInt());
            if (t.get("orgId").getAsInt() != d.get("orgId").getAsInt() || (t.get("end").getAsLong() < System.currentTimeMillis()) != over) continue;
            JsonElement status = rec.has("devices") ? rec.getAsJsonObject("devices").get(d.get("uid").getAsString()) : null;
            if (status != null && status.getAsInt() == DEVICE_SUCCESS) continue;
            JsonObject o = new JsonObject();
            o.add("id", rec.get("id"));
            o.add("value", rec.get("testId"));
            out.add(o);
        }
        return Resp.json(out);
    }

    private static Resp setStatus(Store st, Req r, String table) {
        JsonObject d = device(st, r), rec = st.get(table, r.pathInt(0));
        orgTest(st, d, rec.get("testId").getAsInt());
        JsonObject b = r.json();
        int status = b.has("status") ? b.get("status").getAsInt() : 0;
        if (status < 201 || status > 206) throw new ApiError(400, "Unknown device status " + status);
        if (!rec.has("devices")) rec.add("devices", new JsonObject());
        rec.getAsJsonObject("devices").addProperty(d.get("uid").getAsString(), status);
        return Resp.json(rec);
    }

    private static Resp logActivity(Store st, Req r, JsonObject user) {
        JsonObject act = r.json();
        if (Store.str(act, "action") == null || Store.str(act, "app") == null) throw new ApiError(400, "An action and an app are required");
        act.addProperty("userId", user == null ? 0 : user.get("id").getAsInt());
        st.list("activities").add(act);
        return Resp.noContent();
    }

    private static JsonArray array(Store st, String table) {
        JsonArray out = new JsonArray();
        for (JsonObject o : st.list(table)) out.add(o);
        return out;
    }
}
