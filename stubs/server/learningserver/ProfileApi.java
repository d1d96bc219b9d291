package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Resp;

/** The profile photo, joining another organisation with its code, and feedback ratings. */
class ProfileApi {

    static void register(LearningServer s) {
        Store st = s.store;
        String pic = "/learning/api/usercontent/profilePic";

        s.on("PUT", pic, r -> {
            int userId = st.user(r).get("id").getAsInt();
            if (!isImage(r.bytes)) throw new ApiError(400, "Please pick a JPEG or PNG picture");
            st.profilePics.put(userId, r.bytes);
            return Resp.text("true");
        });
        s.on("DELETE", pic, r -> Resp.text(String.valueOf(st.profilePics.remove(st.user(r).get("id").getAsInt()) != null)));

        // "0": joined now (an open organisation); else the id of the request waiting for approval
        s.on("PUT", "/assessment/requests/orgs", r -> {
            JsonObject u = st.user(r), org = st.orgByCode(r.param("oc"));
            if (org == null) throw new ApiError(404, "No organisation has this code");
            int orgId = org.get("id").getAsInt(), userId = u.get("id").getAsInt();
            if (orgId == u.get("orgId").getAsInt()) throw new ApiError(400, "You already belong to this organisation");
            if (org.has("openJoin") && org.get("openJoin").getAsBoolean()) {
                u.addProperty("orgId", orgId);
                u.addProperty("divisionId", 0);
                return Resp.text("0");
            }
            for (JsonObject q : st.where("joinRequests", "userId", userId)) {
                if (q.get("orgId").getAsInt() == orgId) return Resp.text(q.get("id").getAsString());
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", st.nextId("joinRequests"));
            q.addProperty("userId", userId);
            q.addProperty("orgId", orgId);
            q.addProperty("requestedOn", LearningServer.date(new Date()));
            st.list("joinRequests").add(q);
            return Resp.text(q.get("id").getAsString());
        });

        // UserFeedback: rating (absent when the pop-up was closed), module, reasons, details
        s.on("POST", "/feedback/userratings/{module}", r -> {
            JsonObject u = st.user(r), f = r.json().deepCopy();
            if (!r.path(0).equals(Store.str(f, "module"))) throw new ApiError(400, "The rating is for another module");
            f.addProperty("id", st.nextId("userRatings"));
            f.add("userId", u.get("id"));
            f.addProperty("ratedOn", LearningServer.date(new Date()));
            st.list("userRatings").add(f);
            return Resp.json(f);
        });
        s.on("GET", "/feedback/ratings/{module}", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject f : st.where("userRatings", "userId", st.user(r).get("id").getAsInt())) {
                if (r.path(0).equals(Store.str(f, "module"))) a.add(f);
            }
            return Resp.json(a);
        });
    }

    private static boolean isImage(byte[] b) {
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }
}
