package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/** Device registration, linking to users, the device token and sync (assessment host, and the learning host's device token). */
class DeviceApi {

    static void register(LearningServer s) {
        Store st = s.store;
        String dev = "/assessment/devices";

        s.on("POST", dev + "/register", r -> {
            String uid = r.param("deviceUID");
            if (uid.length() != 36) throw new ApiError(400, "deviceUID must be a 36-character id");
            JsonObject d = st.devices.get(uid);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("uid", uid);
                d.addProperty("orgId", -1);
                d.addProperty("secretId", st.newToken());
                d.add("userIds", new JsonArray());
                st.devices.put(uid, d);
            }
            d.add("firebaseToken", r.json().get("firebaseToken"));
            return Resp.json(model(st, d));
        });
        s.on("PUT", dev + "/register", r -> {
            JsonObject d = device(st, r.param("deviceUID"));
            d.add("firebaseToken", r.json().get("firebaseToken"));
            return Resp.json(model(st, d));
        });
        s.on("POST", dev + "/verify", r -> Resp.json(model(st, device(st, r.param("deviceId")))));
        s.on("POST", dev + "/{uid}/users", r -> {
            JsonObject d = device(st, r.path(0)), u = st.user(r);
            int orgId = u.get("orgId").getAsInt(), devOrg = d.get("orgId").getAsInt();
            if (devOrg != -1 && devOrg != orgId) throw new ApiError(409, "This device belongs to another organisation");
            d.addProperty("orgId", orgId);
            JsonPrimitive userId = u.get("id").getAsJsonPrimitive();
            if (!d.getAsJsonArray("userIds").contains(userId)) d.getAsJsonArray("userIds").add(userId);
            u.addProperty("deviceId", r.path(0));
            return Resp.json(model(st, d));
        });
        s.on("GET", dev + "/{uid}/registrationStatus", r -> {
            st.user(r);
            JsonObject d = st.devices.get(r.path(0));
            return Resp.text(String.valueOf(d != null && Store.str(d, "firebaseToken") != null));
        });
        s.on("POST", dev + "/{uid}/sync", r -> {
            JsonObject d = sysDevice(st, r);
            JsonObject sync = new JsonObject();
            JsonArray subjects = new JsonArray(), users = new JsonArray();
            if (d.get("orgId").getAsInt() != -1) {
                for (JsonElement classId : st.get("orgs", d.get("orgId").getAsInt()).getAsJsonArray("classIds")) {
                    for (JsonObject cs : st.where("classSubjects", "classId", classId.getAsInt())) subjects.add(SubjectApi.classSubject(st, cs));
                }
            }
            for (JsonElement id : d.getAsJsonArray("userIds")) {
                JsonObject u = st.get("users", id.getAsInt());
                for (JsonObject cs : st.where("classSubjects", "classId", u.get("classId").getAsInt())) {
                    JsonObject row = new JsonObject();
                    row.add("userId", u.get("id"));
                    row.add("username", u.get("name"));
                    row.add("firstName", u.get("firstName"));
                    row.add("lastName", u.get("lastName"));
                    // the app keeps the password for offline login Base64-encoded
                    row.addProperty("password", Base64.getEncoder().encodeToString(Store.str(u, "password").getBytes(StandardCharsets.UTF_8)));
                    row.add("classId", u.get("classId"));
                    row.add("classSubjectid", cs.get("id"));
                    users.add(row);
                }
            }
            sync.add("subjects", subjects);
            sync.add("userDetails", users);
            return Resp.json(sync);
        });
        s.on("PUT", dev + "/{uid}/sync_status", r -> {
            JsonObject d = sysDevice(st, r);
            String status = r.body.trim().replace("\"", "");
            if (!status.equals("SUCCESS") && !status.equals("FAIL")) throw new ApiError(400, "Sync status must be SUCCESS or FAIL");
            d.addProperty("syncStatus", status);
            d.addProperty("syncedOn", LearningServer.date(new java.util.Date()));
            return Resp.text("true");
        });

        // the device's own token, sent later as X-SYS-ID-TOKEN
        s.on("POST", "/learning/api/auth_device", r -> {
            JsonObject d = st.devices.get(r.param("serialNo"));
            if (d == null) throw new ApiError(401, "This device is not registered");
            if (d.has("deviceToken")) st.deviceTokens.remove(d.get("deviceToken").getAsString());
            String token = st.newToken();
            d.addProperty("deviceToken", token);
            st.deviceTokens.put(token, d.get("uid").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("device_token", token);
            return Resp.json(o);
        });
    }

    static JsonObject device(Store st, String uid) {
        JsonObject d = st.devices.get(uid);
        if (d == null) throw new ApiError(404, "This device is not registered");
        return d;
    }

    /** The device named in the path, which the X-SYS-ID-TOKEN header must belong to. */
    private static JsonObject sysDevice(Store st, Req r) {
        String token = r.header("X-SYS-ID-TOKEN");
        String uid = token == null ? null : st.deviceTokens.get(token.trim());
        if (uid == null || !uid.equals(r.path(0))) throw new ApiError(401, "Invalid device token");
        return device(st, uid);
    }

    /** The app's DeviceSetupModel: orgId (-1 = none), uid, offlineSupport, secretId, linkUser. */
    private static JsonObject model(Store st, JsonObject d) {
        JsonObject o = new JsonObject();
        int orgId = d.get("orgId").getAsInt();
        o.addProperty("orgId", orgId);
        o.add("uid", d.get("uid"));
        JsonObject settings = orgId == -1 ? null : st.get("orgs", orgId).getAsJsonObject("settings");
        o.addProperty("offlineSupport", settings != null && "true".equals(Store.str(settings, "offline.support")));
        o.add("secretId", d.get("secretId"));
        o.addProperty("linkUser", d.getAsJsonArray("userIds").size() > 0);
        return o;
    }
}
