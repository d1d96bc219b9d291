package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Resp;

/** The user's subjects and chapters, the organisation (settings, divisions, teacher code) and counsel types. */
class SubjectApi {

    static void register(LearningServer s) {
        Store st = s.store;

        s.on("GET", "/learning/api/usercontent/studentsubjects", r -> {
            JsonObject u = st.user(r);
            JsonArray a = new JsonArray();
            for (JsonObject cs : st.where("classSubjects", "classId", u.get("classId").getAsInt())) a.add(subject(st, cs, u));
            return Resp.json(a);
        });
        s.on("GET", "/assessment/subjects", r -> {
            JsonObject u = st.user(r);
            JsonArray usr = new JsonArray(), all = new JsonArray();
            for (JsonObject cs : st.where("classSubjects", "classId", u.get("classId").getAsInt())) usr.add(classSubject(st, cs));
            for (JsonElement classId : st.get("orgs", u.get("orgId").getAsInt()).getAsJsonArray("classIds")) {
                for (JsonObject cs : st.where("classSubjects", "classId", classId.getAsInt())) all.add(classSubject(st, cs));
            }
            JsonObject o = new JsonObject();
            o.add("usr", usr);
            o.add("all", all);
            return Resp.json(o);
        });

        String orgs = "/assessment/organizations";
        s.on("GET", orgs + "/validate_orgcode", r -> {
            String code = r.params.get("oc");
            return Resp.text(String.valueOf(code != null && st.orgByCode(code) != null));
        });
        s.on("GET", orgs + "/{orgId}", r -> {
            JsonObject org = ownOrg(st, r);
            JsonObject o = AccountApi.idName(org);
            o.add("orgCode", org.get("orgCode"));
            return Resp.json(o);
        });
        s.on("GET", orgs + "/{orgId}/settings", r -> Resp.json(ownOrg(st, r).getAsJsonObject("settings")));
        s.on("GET", orgs + "/{orgId}/divisions", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject d : st.where("divisions", "orgId", ownOrg(st, r).get("id").getAsInt())) {
                JsonObject o = AccountApi.idName(d);
                o.add("classId", d.get("classId"));
                a.add(o);
            }
            return Resp.json(a);
        });

        s.on("GET", "/learning/api/counsel/counseltypes", r -> {
            st.user(r);
            String group = r.params.get("groupId");
            JsonArray a = new JsonArray();
            for (JsonObject t : st.list("counselTypes")) {
                if (group == null || t.get("groupId").getAsString().equals(group)) a.add(AccountApi.idName(t));
            }
            return Resp.json(a);
        });
        s.on("GET", "/learning/api/counsel/counselreplycount", r -> {
            int count = 0;
            for (JsonObject c : st.where("counsels", "userId", st.user(r).get("id").getAsInt())) if (c.has("reply")) count++;
            JsonObject o = new JsonObject();
            o.addProperty("replyCount", count);
            return Resp.json(o);
        });
    }

    /** The organisation in the path, which must be the logged-in user's. */
    private static JsonObject ownOrg(Store st, LearningServer.Req r) {
        JsonObject u = st.user(r);
        int orgId = r.pathInt(0);
        if (u.get("orgId").getAsInt() != orgId) throw new ApiError(403, "You do not belong to this organisation");
        return st.get("orgs", orgId);
    }

    /** The app's Subject: a class subject of the user's class, with its chapters and test counts. */
    static JsonObject subject(Store st, JsonObject cs, JsonObject user) {
        JsonObject sub = st.get("subjects", cs.get("subjectId").getAsInt());
        JsonObject clz = st.get("classes", cs.get("classId").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", cs.get("id"));
        o.add("name", sub.get("name"));
        o.add("classId", clz.get("id"));
        o.add("className", clz.get("name"));
        o.add("actualSubId", sub.get("id"));
        o.add("clientMenuId", cs.get("id"));
        o.add("drawableIcon", sub.get("drawableIcon"));
        JsonArray chapters = new JsonArray();
        for (JsonObject ch : st.where("chapters", "classSubjectId", cs.get("id").getAsInt())) {
            JsonObject c = AccountApi.idName(ch);
            c.add("subName", sub.get("name"));
            c.add("classSubjectId", cs.get("id"));
            int tests = 0, taken = 0;
            for (JsonObject t : st.list("tests")) {
                if (!t.has("chapterIds") || !t.getAsJsonArray("chapterIds").contains(ch.get("id"))) continue;
                // a warm-up is its owner's, as in the tests list
                if (t.has("ownerId") && !t.get("ownerId").equals(user.get("id"))) continue;
                tests++;
                for (JsonObject ut : st.where("userTests", "userId", user.get("id").getAsInt())) {
                    if (ut.get("testId").equals(t.get("id"))) { taken++; break; }
                }
            }
            c.addProperty("testCount", tests);
            c.addProperty("testTakenCount", taken);
            chapters.add(c);
        }
        o.add("chapters", chapters);
        return o;
    }

    /** The app's ClassSubject: id, clz{id, name}, subject{id, name, courseId, drawableIcon}, chapters[{id, name}]. */
    static JsonObject classSubject(Store st, JsonObject cs) {
        JsonObject sub = st.get("subjects", cs.get("subjectId").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", cs.get("id"));
        o.add("clz", AccountApi.idName(st.get("classes", cs.get("classId").getAsInt())));
        JsonObject sm = AccountApi.idName(sub);
        sm.add("courseId", sub.get("courseId"));
        sm.add("drawableIcon", sub.get("drawableIcon"));
        o.add("subject", sm);
        JsonArray chapters = new JsonArray();
        for (JsonObject ch : st.where("chapters", "classSubjectId", cs.get("id").getAsInt())) {
            JsonObject c = AccountApi.idName(ch);
            c.add("classSubjectId", cs.get("id"));
            chapters.add(c);
        }
        o.add("chapters", chapters);
        return o;
    }
}
