package learningserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Date;

import learningserver.LearningServer.Resp;

/** What home asks on opening: the screen a teacher set, the user's running test, the organisation banner. */
class HomeApi {

    static void register(LearningServer s) {
        Store st = s.store;
        long now = System.currentTimeMillis();
        for (JsonObject sc : st.list("screens")) {
            sc.addProperty("start", now + sc.get("startsInMins").getAsLong() * 60000);
            sc.addProperty("end", now + sc.get("endsInMins").getAsLong() * 60000);
        }

        // the screen set for the user's class or division that is on now, or null
        s.on("GET", "/assessment/screen/loading", r -> {
            JsonObject u = st.user(r);
            long t = System.currentTimeMillis();
            for (JsonObject sc : st.list("screens")) {
                if (!sc.get("orgId").equals(u.get("orgId")) || !sc.get("classId").equals(u.get("classId"))) continue;
                if (sc.has("divisionId") && !sc.get("divisionId").equals(u.get("divisionId"))) continue;
                if (sc.get("start").getAsLong() > t || sc.get("end").getAsLong() <= t) continue;
                JsonObject o = new JsonObject();
                o.add("preference", sc.get("preference"));
                o.addProperty("endTime", LearningServer.date(new Date(sc.get("end").getAsLong())));
                return Resp.json(o);
            }
            return Resp.json(JsonNull.INSTANCE);
        });

        s.on("GET", "/assessment/organizations/{orgId}/banner", r -> {
            if (st.user(r).get("orgId").getAsInt() != r.pathInt(0)) throw new LearningServer.ApiError(403, "You do not belong to this organisation");
            JsonObject banner = null;
            for (JsonObject b : st.where("banners", "orgId", r.pathInt(0))) banner = b;
            if (banner == null) return Resp.json(JsonNull.INSTANCE);
            JsonObject o = new JsonObject();
            o.add("path", banner.get("path"));
            o.add("actionLink", banner.get("actionLink"));
            return Resp.json(o);
        });
    }
}
