package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Resp;

/**
 * The student dashboard's own calls: counsel requests, quick (random) questions, the spin game and its prizes;
 * and, at their least, what other areas have not served yet: Ask PAL's concepts, live classes and joining one.
 */
class DashboardApi {
    static final int MAX_SPINS = 2, PASS = 60;
    private static final Random random = new Random();

    static void register(LearningServer s) {
        Store st = s.store;
        for (JsonObject p : st.list("prizes")) p.addProperty("day", LocalDate.now().plusDays(p.get("dayOffset").getAsInt()).toString());

        // a question to the counsellor, or (type 1) a request for a phone call
        s.on("POST", "/learning/api/counsel", r -> {
            JsonObject u = st.user(r), b = r.json();
            int typeId = b.has("typeId") ? b.get("typeId").getAsInt() : 0;
            if (st.byId("counselTypes", typeId) == null) throw new ApiError(400, "Unknown counsel type " + typeId);
            String remarks = Store.str(b, "remarks");
            if (remarks == null || remarks.trim().isEmpty()) throw new ApiError(400, "Please enter the remarks");
            JsonObject c = new JsonObject();
            c.addProperty("id", st.nextId("counsels"));
            c.add("userId", u.get("id"));
            c.addProperty("typeId", typeId);
            c.addProperty("remarks", remarks.trim());
            c.addProperty("createdOn", LearningServer.date(new Date()));
            st.list("counsels").add(c);
            return Resp.json(c);
        });

        // a random choice question of the subject (a class subject of the user's class; -1 or none: any),
        // one the user has not answered yet while there are such; null when the subject has none
        s.on("GET", "/learning/api/randomquestions", r -> {
            JsonObject u = st.user(r);
            int subjectId = r.params.containsKey("subjectId") ? Integer.parseInt(r.param("subjectId")) : -1;
            List<JsonObject> fresh = new ArrayList<>(), all = new ArrayList<>();
            for (JsonObject q : st.list("questions")) {
                JsonObject cs = st.get("classSubjects", st.get("chapters", q.get("chapterId").getAsInt()).get("classSubjectId").getAsInt());
                if (!cs.get("classId").equals(u.get("classId")) || (subjectId != -1 && cs.get("id").getAsInt() != subjectId)) continue;
                if (q.getAsJsonArray("options").size() < 2) continue;
                all.add(q);
                if (answer(st, u, q.get("id").getAsInt()) == null) fresh.add(q);
            }
            List<JsonObject> from = fresh.isEmpty() ? all : fresh;
            return Resp.json(from.isEmpty() ? JsonNull.INSTANCE : question(from.get(random.nextInt(from.size()))));
        });
        s.on("POST", "/learning/api/randomquestions/{qid}", r -> {
            JsonObject u = st.user(r), q = st.get("questions", r.pathInt(0)), b = r.json();
            List<Integer> picked = b.has("options") ? ids(b.getAsJsonArray("options")) : new ArrayList<>(), offered = new ArrayList<>();
            if (picked.isEmpty()) throw new ApiError(400, "Please choose an option");
            for (JsonElement e : q.getAsJsonArray("options")) offered.add(e.getAsJsonObject().get("id").getAsInt());
            if (!offered.containsAll(picked)) throw new ApiError(400, "An option chosen is not an option of this question");
            boolean correct = correct(q).equals(new HashSet<>(picked));
            JsonObject a = answer(st, u, q.get("id").getAsInt());
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", st.nextId("quickAnswers"));
                a.add("userId", u.get("id"));
                a.add("questionId", q.get("id"));
                st.list("quickAnswers").add(a);
            }
            a.add("options", b.getAsJsonArray("options"));
            a.addProperty("correct", correct);
            return Resp.json(a);
        });
        // the solution, once the user has answered the question
        s.on("GET", "/learning/api/randomquestions/{qid}/solution", r -> {
            JsonObject q = st.get("questions", r.pathInt(0));
            if (answer(st, st.user(r), q.get("id").getAsInt()) == null) throw new ApiError(403, "Answer the question first");
            return Resp.json(TestApi.solution(q));
        });

        // the spin game: MAX_SPINS spins a day; today's prize goes to the spin that brings the day's spins to its spinsToWin
        String g = "/gamification";
        s.on("GET", g + "/spins/count", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", spinsToday(st, st.user(r).get("id").getAsInt()).size());
            return Resp.json(o);
        });
        s.on("PUT", g + "/spins/increase", r -> {
            JsonObject u = st.user(r);
            if (spinsToday(st, u.get("id").getAsInt()).size() >= MAX_SPINS) throw new ApiError(400, "No spins left today");
            JsonObject spin = new JsonObject();
            spin.addProperty("id", st.nextId("spins"));
            spin.add("userId", u.get("id"));
            spin.addProperty("day", LocalDate.now().toString());
            spin.addProperty("number", spinsToday(st, -1).size() + 1);
            st.list("spins").add(spin);
            JsonObject o = new JsonObject();
            o.addProperty("count", spinsToday(st, u.get("id").getAsInt()).size());
            return Resp.json(o);
        });
        s.on("GET", g + "/prizes/today", r -> {
            st.user(r);
            JsonObject p = todaysPrize(st);
            return p == null ? Resp.noContent() : Resp.json(AccountApi.idName(p));
        });
        s.on("GET", g + "/prizes/{id}/winner", r -> Resp.text(String.valueOf(wins(st, st.user(r), r.pathInt(0)) != null)));
        s.on("POST", g + "/prizes/{id}/winner", r -> {
            JsonObject u = st.user(r), spin = wins(st, u, r.pathInt(0));
            if (spin == null) throw new ApiError(409, "This spin has not won the prize");
            JsonObject p = st.get("prizes", r.pathInt(0));
            p.add("winnerUserId", u.get("id"));
            spin.addProperty("claimed", true);
            return Resp.json(AccountApi.idName(p));
        });
        // joining a live class gives its room while it is on (from 5 minutes before), 404 before that, 400 once it is over
        s.on("GET", "/assessment/events/{id}/joinURL", r -> {
            JsonObject u = st.user(r), e = null;
            for (JsonObject x : st.list("events")) if (x.get("id").getAsString().equals(r.path(0)) && LiveApi.visible(u, x)) e = x;
            if (e == null) throw new ApiError(403, "This class is not yours");
            long now = System.currentTimeMillis();
            if (now < e.get("from").getAsLong() - 5 * 60000) throw new ApiError(404, "The class has not started yet");
            if (now > e.get("to").getAsLong()) throw new ApiError(400, "The class is over");
            JsonObject o = new JsonObject();
            o.add("url", e.get("joinUrl"));
            o.addProperty("status", "200");
            return Resp.json(o);
        });

        // Ask PAL (the minimum the dashboard needs): the chapter's concepts scored from the user's finished tests;
        // under PASS percent they are recommended (weakest first), the rest are strong; titbits of the concepts not yet strong
        s.on("GET", "/learning/api/recommendation/concepts", r -> {
            JsonObject u = st.user(r), ch = st.get("chapters", Integer.parseInt(r.param("chapterId")));
            Map<Integer, int[]> tally = new LinkedHashMap<>();
            int right = 0, answered = 0;
            for (JsonObject ut : st.where("userTests", "userId", u.get("id").getAsInt())) {
                int status = ut.get("status").getAsInt();
                if ((status != 10 && status != 12) || !ut.has("answers")) continue;
                for (JsonElement e : ut.getAsJsonArray("answers")) {
                    JsonObject a = e.getAsJsonObject(), q = st.byId("questions", a.get("questionId").getAsInt());
                    if (q == null || !q.has("conceptId") || !q.get("chapterId").equals(ch.get("id"))) continue;
                    int[] t = tally.computeIfAbsent(q.get("conceptId").getAsInt(), k -> new int[2]);
                    boolean ok = q.has("numerical") && q.get("numerical").getAsBoolean()
                            ? q.getAsJsonArray("options").get(0).getAsJsonObject().get("description").getAsString().equals(String.valueOf(Store.str(a, "answer")).trim())
                            : a.has("options") && correct(q).equals(new HashSet<>(ids(a.getAsJsonArray("options"))));
                    t[0] += ok ? 1 : 0;
                    t[1]++;
                    right += ok ? 1 : 0;
                    answered++;
                }
            }
            List<JsonObject> weak = new ArrayList<>();
            JsonArray strong = new JsonArray(), titbits = new JsonArray();
            Set<Integer> strongIds = new HashSet<>();
            for (Map.Entry<Integer, int[]> e : tally.entrySet()) {
                JsonObject c = AccountApi.idName(st.get("concepts", e.getKey()));
                c.addProperty("score", 100f * e.getValue()[0] / e.getValue()[1]);
                if (c.get("score").getAsFloat() < PASS) weak.add(c);
                else { strong.add(c); strongIds.add(e.getKey()); }
            }
            weak.sort((a, b) -> Float.compare(a.get("score").getAsFloat(), b.get("score").getAsFloat()));
            JsonArray concepts = new JsonArray();
            weak.forEach(concepts::add);
            for (JsonObject t : st.where("titbits", "chapterId", ch.get("id").getAsInt())) {
                if (strongIds.contains(t.get("conceptId").getAsInt())) continue;
                JsonObject o = new JsonObject();
                o.add("Id", t.get("id"));
                o.addProperty("markId", -1);
                o.addProperty("utId", -1);
                o.add("description", t.get("description"));
                o.add("conceptId", t.get("conceptId"));
                titbits.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("concepts", concepts);
            o.add("strongConcepts", strong);
            o.add("titbits", titbits);
            o.addProperty("overallScore", answered == 0 ? 0 : 100f * right / answered);
            return Resp.json(o);
        });
    }

    private static Set<Integer> correct(JsonObject q) {
        Set<Integer> out = new HashSet<>();
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject op = e.getAsJsonObject();
            if (op.has("isCorrect") && op.get("isCorrect").getAsInt() == 1) out.add(op.get("id").getAsInt());
        }
        return out;
    }

    private static List<Integer> ids(JsonArray a) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsInt());
        return out;
    }

    private static JsonObject answer(Store st, JsonObject u, int questionId) {
        for (JsonObject a : st.where("quickAnswers", "userId", u.get("id").getAsInt())) {
            if (a.get("questionId").getAsInt() == questionId) return a;
        }
        return null;
    }

    /** The app's Question, its right options marked: the dashboard checks the answer itself. */
    private static JsonObject question(JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("actualQId", q.get("id"));
        for (String f : new String[]{"chapterId", "conceptId", "description", "levelId", "evaluationTypeId"}) o.add(f, q.get(f));
        int right = 0;
        JsonArray options = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject op = e.getAsJsonObject().deepCopy();
            if (!op.has("isCorrect")) op.addProperty("isCorrect", 0);
            right += op.get("isCorrect").getAsInt();
            options.add(op);
        }
        o.addProperty("hasMultiAns", right > 1);
        o.addProperty("isNumerical", false);
        o.addProperty("solutionUrl", "/learning/api/randomquestions/" + q.get("id").getAsInt() + "/solution");
        o.add("options", options);
        return o;
    }

    /** Today's spins of this user (of everyone for -1), in order. */
    private static List<JsonObject> spinsToday(Store st, int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sp : st.list("spins")) {
            if (sp.get("day").getAsString().equals(LocalDate.now().toString()) && (userId == -1 || sp.get("userId").getAsInt() == userId)) out.add(sp);
        }
        return out;
    }

    private static JsonObject todaysPrize(Store st) {
        for (JsonObject p : st.list("prizes")) if (p.get("day").getAsString().equals(LocalDate.now().toString())) return p;
        return null;
    }

    /** The user's last spin today when it wins this prize (today's, not yet won), else null. */
    private static JsonObject wins(Store st, JsonObject u, int prizeId) {
        JsonObject p = todaysPrize(st);
        List<JsonObject> spins = spinsToday(st, u.get("id").getAsInt());
        if (p == null || p.get("id").getAsInt() != prizeId || p.has("winnerUserId") || spins.isEmpty()) return null;
        JsonObject last = spins.get(spins.size() - 1);
        return !last.has("claimed") && last.get("number").getAsInt() == p.get("spinsToWin").getAsInt() ? last : null;
    }
}
