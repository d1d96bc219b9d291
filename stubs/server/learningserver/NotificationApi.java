package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/**
 * Notifications (notification host) and the push messages (FCM data) the server
 * sends to a device's Firebase token. Rows of "notifications" name their audience by classId and divisionId
 * (-1 = all) and keep the users who have seen them in "seenBy".
 */
class NotificationApi {
    private static final String[] MODEL = {"notifier", "notificationType", "description", "imagePath", "actionLink",
            "extraInfo", "showNotification", "notiActUpdateReq"};

    static void register(LearningServer s) {
        Store st = s.store;
        String n = "/notification/notifications";

        s.on("GET", n, r -> {
            st.user(r);
            List<JsonObject> rows = visible(st, ids(r.param("cln")), ids(r.param("di")));
            int size = Integer.parseInt(r.param("pageSize")), page = Integer.parseInt(r.param("pageNo"));
            if (size < 1 || page < 1) throw new ApiError(400, "pageNo and pageSize start at 1");
            JsonObject o = new JsonObject();
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, rows.size()); i++) items.add(model(rows.get(i)));
            // an empty page has no items, which the app takes as "no notifications"
            if (items.size() > 0) o.add("items", items);
            o.addProperty("currentPage", page);
            o.addProperty("totalPages", Math.max(1, (rows.size() + size - 1) / size));
            return Resp.json(o);
        });
        s.on("GET", n + "/count", r -> {
            JsonPrimitive userId = st.user(r).get("id").getAsJsonPrimitive();
            int unread = 0;
            for (JsonObject row : visible(st, ids(r.param("cln")), ids(r.param("di")))) {
                if (row.get("notiActUpdateReq").getAsBoolean() && !row.getAsJsonArray("seenBy").contains(userId)) unread++;
            }
            return Resp.json(new JsonPrimitive(unread));
        });
        // marks every notification of the user's class and division as seen
        s.on("PUT", n, r -> {
            JsonObject u = st.user(r);
            for (JsonObject row : visible(st, Arrays.asList(-1, u.get("classId").getAsInt()), Arrays.asList(-1, u.get("divisionId").getAsInt()))) {
                if (!row.getAsJsonArray("seenBy").contains(u.get("id"))) row.getAsJsonArray("seenBy").add(u.get("id"));
            }
            return Resp.text("true");
        });

        // Sends a push to the device holding this Firebase token; the reply is the FCM data the device gets.
        s.on("POST", "/notification/push", r -> {
            String token = r.param("token");
            if (st.devices.values().stream().noneMatch(d -> token.equals(Store.str(d, "firebaseToken"))))
                throw new ApiError(404, "No device has this push token");
            String act = r.param("act");
            JsonObject data = new JsonObject();
            data.addProperty("act", act);
            switch (act) {
                case "user_notification":
                    data.addProperty("data", model(st.get("notifications", Integer.parseInt(r.param("id")))).toString());
                    break;
                case "showNotification":
                    data.addProperty("notification_title", r.param("notification_title"));
                    data.addProperty("notification_desc", r.param("notification_desc"));
                    data.addProperty("logout", String.valueOf(Boolean.parseBoolean(r.params.get("logout"))));
                    break;
                case "concept_reminder":
                    if (!r.param("cids").matches("\\d+(,\\d+)*")) throw new ApiError(400, "cids must be concept ids separated by commas");
                    data.addProperty("cids", r.param("cids"));
                    data.addProperty("cnames", r.param("cnames"));
                    break;
                case "nav_scr":
                    // the screen the user is held on until endTime
                    JsonObject screen = new JsonObject();
                    screen.addProperty("preference", r.param("preference"));
                    screen.addProperty("endTime", LearningServer.date(new Date(System.currentTimeMillis()
                            + Integer.parseInt(r.param("minutes")) * 60000L)));
                    data.addProperty("target", r.param("preference"));
                    data.addProperty("data", screen.toString());
                    break;
                default:
                    throw new ApiError(400, "Unknown push action " + act);
            }
            return Resp.json(data);
        });
    }

    /** "-1,10" -> [-1, 10] */
    private static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String p : csv.split(",")) out.add(Integer.parseInt(p.trim()));
        return out;
    }

    /** The notifications for these classes and divisions, newest first. */
    private static List<JsonObject> visible(Store st, List<Integer> classIds, List<Integer> divisionIds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : st.list("notifications")) {
            if (!row.has("seenBy")) row.add("seenBy", new JsonArray());
            if (classIds.contains(row.get("classId").getAsInt()) && divisionIds.contains(row.get("divisionId").getAsInt())) out.add(row);
        }
        out.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return out;
    }

    /** The app's NotificationModel. */
    private static JsonObject model(JsonObject row) {
        JsonObject o = new JsonObject();
        for (String f : MODEL) if (row.has(f)) o.add(f, row.get(f));
        return o;
    }
}
