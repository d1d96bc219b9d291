package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/**
 * Chapter study: pages with the user's text markers, concepts and concept reminders, titbits, previous question
 * papers (marks, error reports), revision, the warm-ups Ask PAL still needs. Also the least of what those screens show from other areas: chapter and
 * subject analysis summed from the stored user tests' aggrStats, and the videos of a chapter or concept.
 */
class ContentApi {
    static final List<String> SLOTS = Arrays.asList("07:00 AM", "01:00 PM", "06:00 PM", "09:00 PM");
    static final List<String> FREQUENCIES = Arrays.asList("DAILY", "ALTERNATE", "WEEKLY");
    static final List<Integer> MARKS = Arrays.asList(-1, 1, 2);
    static final int WARMUP = 2, WARMUPS_FOR_ADVICE = 3;

    static void register(LearningServer s) {
        Store st = s.store;
        String c = "/learning/api/content", uc = "/learning/api/usercontent";

        s.on("GET", uc + "/subjects/{subjectId}/chapters/{chapterId}", r -> {
            JsonObject u = st.user(r);
            int ch = st.get("chapters", r.pathInt(1)).get("id").getAsInt();
            int segment = intParam(r, "offset"), limit = intParam(r, "limit");
            List<JsonObject> pages = sorted(st.where("pages", "chapterId", ch), "pageNo");
            JsonArray content = new JsonArray();
            for (JsonObject p : pages) {
                int no = p.get("pageNo").getAsInt();
                if (no > (segment - 1) * limit && no <= segment * limit) content.add(page(st, p, u));
            }
            JsonObject o = new JsonObject();
            o.addProperty("current_page", segment);
            o.addProperty("total_pages", pages.size());
            o.add("content", content);
            return Resp.json(o);
        });
        s.on("GET", uc + "/chapters/{chapterId}/markers", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : markers(st, st.user(r), r.pathInt(0))) a.add(marker(m));
            return Resp.json(a);
        });
        s.on("POST", uc + "/chapters/{chapterId}/markers", r -> {
            int uid = st.user(r).get("id").getAsInt(), ch = r.pathInt(0);
            JsonObject b = r.json();
            int pageNo = b.get("pageNo").getAsInt(), paraNo = b.get("paragraphNo").getAsInt();
            String text = null;
            for (JsonObject p : st.where("pages", "chapterId", ch)) {
                if (p.get("pageNo").getAsInt() != pageNo) continue;
                for (JsonElement para : p.getAsJsonArray("paragraphs")) {
                    if (para.getAsJsonObject().get("paragraphNo").getAsInt() == paraNo) text = Store.str(para.getAsJsonObject(), "content");
                }
            }
            if (text == null) throw new ApiError(404, "No paragraph " + paraNo + " on page " + pageNo + " of chapter " + ch);
            List<JsonObject> kept = new ArrayList<>();
            JsonArray set = b.has("userTextMarkerSet") ? b.getAsJsonArray("userTextMarkerSet") : new JsonArray();
            for (JsonElement e : set) {
                JsonObject idx = e.getAsJsonObject().getAsJsonObject("markedIndex");
                int first = idx.get("first").getAsInt(), second = idx.get("second").getAsInt();
                if (first < 0 || second <= first || second > text.length()) throw new ApiError(400, "A marker lies outside the paragraph");
                JsonObject m = null;
                for (JsonObject old : st.where("userMarkers", "userId", uid)) {
                    if (same(old, ch, pageNo, paraNo) && old.get("first").getAsInt() == first && old.get("second").getAsInt() == second) m = old;
                }
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("id", st.nextId("userMarkers"));
                    m.addProperty("userId", uid);
                    m.addProperty("chapterId", ch);
                    m.addProperty("pageNo", pageNo);
                    m.addProperty("paragraphNo", paraNo);
                    m.addProperty("first", first);
                    m.addProperty("second", second);
                    m.addProperty("markedText", text.substring(first, second));
                    st.list("userMarkers").add(m);
                }
                kept.add(m);
            }
            st.list("userMarkers").removeIf(m -> m.get("userId").getAsInt() == uid && same(m, ch, pageNo, paraNo) && !kept.contains(m));
            JsonArray a = new JsonArray();
            for (JsonObject m : kept) a.add(marker(m));
            return Resp.json(a);
        });
        s.on("DELETE", c + "/chapters/{chapterId}/markers/{markerId}", r -> {
            JsonObject u = st.user(r), m = st.get("userMarkers", r.pathInt(1));
            if (!m.get("userId").equals(u.get("id")) || m.get("chapterId").getAsInt() != r.pathInt(0))
                throw new ApiError(404, "No such marker in this chapter");
            st.list("userMarkers").remove(m);
            return Resp.json(m.get("id"));
        });

        s.on("GET", c + "/chapters/{chapterId}/concepts", r -> {
            st.user(r);
            JsonArray a = new JsonArray();
            for (JsonObject k : st.where("concepts", "chapterId", r.pathInt(0))) a.add(AccountApi.idName(k));
            return Resp.json(a);
        });

        s.on("GET", c + "/usertitbits", r -> {
            JsonObject u = st.user(r);
            JsonArray a = new JsonArray();
            for (JsonObject t : st.where("titbits", "chapterId", intParam(r, "chapterId"))) a.add(titbit(st, t, u));
            return Resp.json(a);
        });
        s.on("POST", c + "/postusertitbits", r -> {
            JsonObject b = r.json();
            JsonObject t = st.get("titbits", b.get("Id").getAsInt());
            JsonObject m = mark(st, "userTitbits", st.user(r), t, b.get("markId").getAsInt());
            JsonObject o = new JsonObject();
            o.add("utId", m.get("id"));
            return Resp.json(o);
        });

        s.on("GET", c + "/previousqp", r -> {
            JsonObject u = st.user(r);
            int ch = intParam(r, "chapterId"), segment = intParam(r, "offset"), limit = intParam(r, "limit");
            List<String> concepts = Arrays.asList(r.params.getOrDefault("conceptIds", "").split(","));
            List<JsonObject> qs = new ArrayList<>();
            for (JsonObject q : st.where("previousQuestions", "chapterId", ch)) {
                if (concepts.get(0).isEmpty() || concepts.contains(q.get("conceptId").getAsString())) qs.add(q);
            }
            JsonArray content = new JsonArray();
            for (int i = (segment - 1) * limit; i < Math.min(qs.size(), segment * limit); i++) content.add(spr(st, qs.get(i), u, "userPrevQuestions"));
            JsonObject o = new JsonObject();
            o.addProperty("current_page", segment);
            o.addProperty("total_pages", qs.size());
            o.add("content", content);
            return Resp.json(o);
        });
        s.on("POST", c + "/createuserpqp", r -> {
            JsonObject b = r.json();
            JsonObject m = mark(st, "userPrevQuestions", st.user(r), st.get("previousQuestions", b.get("id").getAsInt()),
                    b.get("marked").getAsInt());
            JsonObject o = new JsonObject();
            o.add("userSPRId", m.get("id"));
            return Resp.json(o);
        });
        s.on("POST", c + "/previousqp/{contentId}/errors", r -> {
            JsonObject u = st.user(r), b = r.json();
            st.get("previousQuestions", r.pathInt(0));
            JsonArray sections = b.getAsJsonArray("sectionId"), texts = b.getAsJsonArray("description");
            if (sections == null || sections.size() == 0) throw new ApiError(400, "Say which part of the question is wrong");
            if (texts == null || texts.size() != sections.size()) throw new ApiError(400, "Give one description for each part");
            for (JsonElement e : sections) {
                if (e.getAsInt() < 1 || e.getAsInt() > 4) throw new ApiError(400, "Unknown part " + e);
            }
            JsonObject e = new JsonObject();
            e.addProperty("id", st.nextId("contentErrors"));
            e.add("userId", u.get("id"));
            e.addProperty("contentId", r.pathInt(0));
            e.add("typeId", b.get("typeId"));
            e.add("sectionId", sections);
            e.add("description", texts);
            st.list("contentErrors").add(e);
            return Resp.json(e);
        });

        s.on("GET", c + "/revisions", r -> {
            JsonObject u = st.user(r);
            int ch = intParam(r, "chapterId");
            JsonArray titbits = new JsonArray(), markers = new JsonArray(), papers = new JsonArray(), notes = new JsonArray();
            for (JsonObject t : st.where("titbits", "chapterId", ch)) {
                JsonObject o = titbit(st, t, u);
                if (o.get("markId").getAsInt() > 0) titbits.add(o);
            }
            for (JsonObject m : markers(st, u, ch)) markers.add(marker(m));
            for (JsonObject q : st.where("previousQuestions", "chapterId", ch)) {
                JsonObject o = spr(st, q, u, "userPrevQuestions");
                if (o.getAsJsonObject("sprData").get("marked").getAsInt() > 0) papers.add(o);
            }
            for (JsonObject n : st.where("revisionNotes", "chapterId", ch)) notes.add(spr(st, n, u, null));
            JsonArray a = new JsonArray();
            revision(a, "TITBITS", titbits);
            revision(a, "CHAPTERMARKERS", markers);
            revision(a, "PREVQUEPAPERS", papers);
            revision(a, "REVISIONCONTENT", notes);
            return Resp.json(a);
        });

        String n = "/notification/conceptreminders";
        s.on("GET", n, r -> {
            JsonObject u = st.user(r);
            List<String> concepts = Arrays.asList(r.params.getOrDefault("cin", "").split(","));
            JsonArray items = new JsonArray();
            for (JsonObject m : st.where("conceptReminders", "userId", u.get("id").getAsInt())) {
                if (concepts.contains(m.get("conceptId").getAsString())) items.add(reminder(m));
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("currentPage", 1);
            o.addProperty("totalPages", 1);
            return Resp.json(o);
        });
        s.on("GET", n + "/slots", r -> {
            st.user(r);
            JsonArray a = new JsonArray();
            SLOTS.forEach(a::add);
            return Resp.json(a);
        });
        s.on("POST", n, r -> {
            JsonObject u = st.user(r), b = r.json();
            int concept = st.get("concepts", b.get("conceptId").getAsInt()).get("id").getAsInt();
            if (!b.has("frequency") || !FREQUENCIES.contains(b.get("frequency").getAsString()))
                throw new ApiError(400, "Choose daily, alternate days or weekly");
            JsonArray slots = b.getAsJsonArray("timeslots");
            if (slots == null || slots.size() == 0) throw new ApiError(400, "Choose a time slot");
            for (JsonElement e : slots) {
                if (!SLOTS.contains(e.getAsString())) throw new ApiError(400, "No such time slot: " + e.getAsString());
            }
            st.list("conceptReminders").removeIf(m -> m.get("userId").equals(u.get("id")) && m.get("conceptId").getAsInt() == concept);
            JsonObject m = new JsonObject();
            m.addProperty("id", st.nextId("conceptReminders"));
            m.add("userId", u.get("id"));
            m.addProperty("conceptId", concept);
            m.add("frequency", b.get("frequency"));
            m.add("timeslots", slots);
            st.list("conceptReminders").add(m);
            return Resp.json(reminder(m));
        });
        s.on("DELETE", n + "/{id}", r -> {
            JsonObject u = st.user(r), m = st.byId("conceptReminders", r.pathInt(0));
            if (m == null || !m.get("userId").equals(u.get("id"))) throw new ApiError(404, "No such reminder");
            st.list("conceptReminders").remove(m);
            return Resp.noContent();
        });

        // Ask PAL advises on a chapter once the user has done enough warm-up tests on it.
        s.on("GET", "/learning/api/recommendation/required_warmpups", r -> {
            JsonObject u = st.user(r);
            JsonPrimitive ch = new JsonPrimitive(st.get("chapters", intParam(r, "chapterId")).get("id").getAsInt());
            int done = 0;
            for (JsonObject ut : st.where("userTests", "userId", u.get("id").getAsInt())) {
                JsonObject t = st.byId("tests", ut.get("testId").getAsInt());
                if (t != null && t.has("chapterIds") && t.get("typeId").getAsInt() == WARMUP && t.getAsJsonArray("chapterIds").contains(ch)) done++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", Math.max(0, WARMUPS_FOR_ADVICE - done));
            return Resp.json(o);
        });

        // The test engine's chapter and subject analysis, at its least: the stored user tests' aggrStats, summed.
        s.on("GET", "/learning/api/chaAnalysis", r -> {
            JsonObject u = st.user(r), ch = st.get("chapters", intParam(r, "chapterId"));
            JsonObject o = new JsonObject();
            o.add("chaId", ch.get("id"));
            o.add("chapterName", ch.get("name"));
            o.add("aggrStats", aggrStats(st, u, Arrays.asList(ch.get("id").getAsInt())));
            JsonArray a = new JsonArray();
            a.add(o);
            return Resp.json(a);
        });
        s.on("GET", "/learning/api/subAnalysis", r -> {
            JsonObject u = st.user(r);
            String only = r.params.get("subjectId");
            JsonArray a = new JsonArray();
            for (JsonObject cs : st.where("classSubjects", "classId", u.get("classId").getAsInt())) {
                if (only != null && !only.equals(cs.get("id").getAsString())) continue;
                List<Integer> chapters = new ArrayList<>();
                for (JsonObject ch : st.where("chapters", "classSubjectId", cs.get("id").getAsInt())) chapters.add(ch.get("id").getAsInt());
                JsonObject o = new JsonObject();
                o.add("subId", cs.get("subjectId"));
                o.add("classId", cs.get("classId"));
                o.add("aggrStats", aggrStats(st, u, chapters));
                a.add(o);
            }
            return Resp.json(a);
        });
    }

    private static int intParam(Req r, String name) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a number");
        }
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String field) {
        rows.sort(Comparator.comparingInt(o -> o.get(field).getAsInt()));
        return rows;
    }

    private static boolean same(JsonObject m, int ch, int pageNo, int paraNo) {
        return m.get("chapterId").getAsInt() == ch && m.get("pageNo").getAsInt() == pageNo && m.get("paragraphNo").getAsInt() == paraNo;
    }

    /** The user's markers in a chapter, in reading order. */
    private static List<JsonObject> markers(Store st, JsonObject u, int ch) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.where("userMarkers", "userId", u.get("id").getAsInt())) if (m.get("chapterId").getAsInt() == ch) out.add(m);
        out.sort(Comparator.comparingInt((JsonObject m) -> m.get("pageNo").getAsInt())
                .thenComparingInt(m -> m.get("paragraphNo").getAsInt()).thenComparingInt(m -> m.get("first").getAsInt()));
        return out;
    }

    /** UserChapterMarkedText. */
    private static JsonObject marker(JsonObject m) {
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.add("chapterId", m.get("chapterId"));
        o.add("markedText", m.get("markedText"));
        return o;
    }

    /** A Page of a chapter; each paragraph carries the user's markers as the JSON string the app reads back. */
    private static JsonObject page(Store st, JsonObject p, JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("pageNo", p.get("pageNo"));
        JsonArray paras = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("paragraphs")) {
            JsonObject para = e.getAsJsonObject().deepCopy();
            JsonArray set = new JsonArray();
            for (JsonObject m : markers(st, u, p.get("chapterId").getAsInt())) {
                if (!same(m, p.get("chapterId").getAsInt(), p.get("pageNo").getAsInt(), para.get("paragraphNo").getAsInt())) continue;
                JsonObject idx = new JsonObject(), mk = new JsonObject();
                idx.add("first", m.get("first"));
                idx.add("second", m.get("second"));
                mk.add("markedIndex", idx);
                mk.add("markedText", m.get("markedText"));
                set.add(mk);
            }
            if (set.size() > 0) para.addProperty("markedBoundaries", set.toString());
            paras.add(para);
        }
        o.add("paragraphs", paras);
        return o;
    }

    /** The user's mark on a titbit or question: one row per user and item; markId/marked -1 clears it. */
    private static JsonObject mark(Store st, String table, JsonObject u, JsonObject item, int markId) {
        if (!MARKS.contains(markId)) throw new ApiError(400, "A mark is 1 (important), 2 (difficult) or -1 (none)");
        JsonObject m = own(st, table, u, item);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("id", st.nextId(table));
            m.add("userId", u.get("id"));
            m.add("itemId", item.get("id"));
            st.list(table).add(m);
        }
        m.addProperty("markId", markId);
        return m;
    }

    private static JsonObject own(Store st, String table, JsonObject u, JsonObject item) {
        for (JsonObject m : st.where(table, "itemId", item.get("id").getAsInt())) if (m.get("userId").equals(u.get("id"))) return m;
        return null;
    }

    /** How many users marked the item important (1) or difficult (2). */
    private static int count(Store st, String table, JsonObject item, int markId) {
        int n = 0;
        for (JsonObject m : st.where(table, "itemId", item.get("id").getAsInt())) if (m.get("markId").getAsInt() == markId) n++;
        return n;
    }

    /** UserTitbits, with the user's own mark. */
    private static JsonObject titbit(Store st, JsonObject t, JsonObject u) {
        JsonObject m = own(st, "userTitbits", u, t);
        JsonObject o = new JsonObject();
        o.add("Id", t.get("id"));
        o.addProperty("markId", m == null ? -1 : m.get("markId").getAsInt());
        o.add("userId", u.get("id"));
        o.addProperty("utId", m == null ? -1 : m.get("id").getAsInt());
        o.add("description", t.get("description"));
        o.add("conceptId", t.get("conceptId"));
        o.add("chapterConcept", st.get("concepts", t.get("conceptId").getAsInt()).get("name"));
        o.addProperty("countOfImportant", count(st, "userTitbits", t, 1));
        o.addProperty("countOfDifficult", count(st, "userTitbits", t, 2));
        return o;
    }

    /** SPRContent: the question's (or note's) data with the user's mark and everyone's totals, and its one page. */
    private static JsonObject spr(Store st, JsonObject q, JsonObject u, String marks) {
        JsonObject m = marks == null ? null : own(st, marks, u, q), chapter = st.get("chapters", q.get("chapterId").getAsInt());
        JsonObject d = new JsonObject();
        for (String f : new String[]{"id", "chapterId", "conceptId", "difficultyLevel", "evaluationTypeId", "evaluationName", "examAppeared"}) {
            if (q.has(f)) d.add(f, q.get(f));
        }
        d.add("subId", st.get("classSubjects", chapter.get("classSubjectId").getAsInt()).get("subjectId"));
        d.add("conceptName", st.get("concepts", q.get("conceptId").getAsInt()).get("name"));
        d.add("userId", u.get("id"));
        d.addProperty("userSPRId", m == null ? -1 : m.get("id").getAsInt());
        d.addProperty("marked", m == null ? -1 : m.get("markId").getAsInt());
        d.addProperty("totalImportantMarked", marks == null ? 0 : count(st, marks, q, 1));
        d.addProperty("totalDifficultMarked", marks == null ? 0 : count(st, marks, q, 2));
        JsonObject page = new JsonObject(), pageMap = new JsonObject();
        page.addProperty("pageNo", 1);
        page.add("paragraphs", q.get("paragraphs"));
        JsonArray pages = new JsonArray();
        pages.add(page);
        pageMap.add("content", pages);
        JsonObject o = new JsonObject();
        o.add("sprData", d);
        o.add("pageMap", pageMap);
        return o;
    }

    private static void revision(JsonArray out, String type, JsonArray value) {
        if (value.size() == 0) return;
        JsonObject o = new JsonObject();
        o.addProperty("revisionType", type);
        o.add("value", value);
        out.add(o);
    }

    private static JsonObject reminder(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("id").getAsString());
        o.add("conceptId", m.get("conceptId"));
        o.add("frequency", m.get("frequency"));
        o.add("timeslots", m.get("timeslots"));
        return o;
    }

    /** The user's tests on any of these chapters: their aggrStats summed per group and aggregate. */
    private static JsonArray aggrStats(Store st, JsonObject u, List<Integer> chapters) {
        Map<String, Integer> sums = new TreeMap<>();
        for (JsonObject ut : st.where("userTests", "userId", u.get("id").getAsInt())) {
            JsonObject t = st.byId("tests", ut.get("testId").getAsInt());
            if (t == null || !ut.has("aggrStats") || !t.has("chapterIds")) continue;
            boolean on = false;
            for (JsonElement id : t.getAsJsonArray("chapterIds")) on |= chapters.contains(id.getAsInt());
            if (!on) continue;
            for (JsonElement e : ut.getAsJsonArray("aggrStats")) {
                JsonObject a = e.getAsJsonObject();
                sums.merge(a.get("groupId").getAsInt() + ":" + a.get("aggrId").getAsInt(), a.get("aggrValue").getAsInt(), Integer::sum);
            }
        }
        JsonArray out = new JsonArray();
        sums.forEach((k, v) -> {
            JsonObject a = new JsonObject();
            a.addProperty("groupId", Integer.parseInt(k.split(":")[0]));
            a.addProperty("aggrId", Integer.parseInt(k.split(":")[1]));
            a.addProperty("aggrValue", v);
            out.add(a);
        });
        return out;
    }
}
