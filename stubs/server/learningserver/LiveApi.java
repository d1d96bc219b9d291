package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/**
 * Videos (/video), events: MyPAL classes and their classroom (tests, questions, case studies, raised hands),
 * recorded classes, assignments; micro-learning programmes and speakers (/assessment). Seed times are minutes
 * from the server's start (startMin, endMin).
 */
class LiveApi {
    private static final long MIN = 60_000L;
    private static final int CLASS_STARTED = 52, UNFINISHED = 11, EVALUATED = 10;

    static void register(LearningServer s) {
        Store st = s.store;
        long now = System.currentTimeMillis();
        for (String table : new String[]{"events", "tests"}) {
            for (JsonObject o : st.list(table)) {
                if (!o.has("startMin")) continue;
                o.addProperty("from", now + o.get("startMin").getAsLong() * MIN);
                o.addProperty("to", now + o.get("endMin").getAsLong() * MIN);
            }
        }

        s.on("GET", "/video/videos", r -> {
            st.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : st.list("videos")) {
                String vc = r.params.get("vc");
                boolean category = vc == null || vc.equals("5") || vc.equals(v.get("vc").getAsString());
                if (category && in(r, "cln", v.get("cln")) && in(r, "di", v.get("divisionId")) && in(r, "s", v.get("subjectId"))
                        && any(r, "ch", v.get("chapterIds")) && any(r, "co", v.get("conceptIds"))) found.add(video(r, v));
            }
            return Resp.json(page(found, r));
        });
        s.on("GET", "/video/videos/{id}", r -> {
            st.user(r);
            return Resp.json(video(r, find(st, "videos", r.path(0))));
        });

        s.on("GET", "/assessment/concepts", r -> {
            st.user(r);
            JsonArray a = new JsonArray();
            for (int id : ids(r.param("conceptIds"))) {
                JsonObject c = st.byId("concepts", id);
                if (c != null) a.add(c);
            }
            return Resp.json(a);
        });
        s.on("GET", "/assessment/chapters/concepts", r -> {
            st.user(r);
            JsonArray a = new JsonArray();
            for (int id : ids(r.param("chapterIds"))) for (JsonObject c : st.where("concepts", "chapterId", id)) a.add(c);
            return Resp.json(a);
        });

        String ev = "/assessment/events";
        s.on("GET", ev, r -> {
            JsonObject u = st.user(r);
            String et = r.params.get("et");
            Long day = r.params.containsKey("dt") ? parseDate(r.params.get("dt")) : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : st.list("events")) {
                String type = e.get("eventType").getAsString();
                long from = e.get("from").getAsLong();
                if (!visible(u, e) || (et != null ? !et.equals(type) : !type.equals("LIVE") && !type.equals("RECORDED"))) continue;
                if (day == null || (from >= day && from < day + Store.DAY)) found.add(e);
            }
            found.sort(Comparator.comparingLong(e -> e.get("from").getAsLong()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : found) out.add(event(st, u, e, r));
            return Resp.json(page(out, r));
        });
        s.on("GET", ev + "/{id}", r -> {
            JsonObject u = st.user(r);
            return Resp.json(event(st, u, event(st, u, r.path(0)), r));
        });
        s.on("GET", ev + "/{id}/status/", r -> Resp.json(event(st, st.user(r), r.path(0)).get("status")));
        s.on("POST", ev + "/{id}/attendance", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0));
            long now2 = System.currentTimeMillis();
            if (now2 < e.get("from").getAsLong() - 5 * MIN || now2 > e.get("to").getAsLong())
                throw new ApiError(400, "This class is not on now");
            if (attendance(st, u, e) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("id", st.nextId("attendance"));
                a.add("eventId", e.get("id"));
                a.add("userId", u.get("id"));
                a.addProperty("time", LearningServer.date(new Date(now2)));
                st.list("attendance").add(a);
            }
            return Resp.json(attendance(st, u, e));
        });
        s.on("GET", ev + "/{id}/tests/{testId}", r -> {
            JsonObject e = event(st, st.user(r), r.path(0));
            int testId = r.pathInt(1);
            boolean ofEvent = (e.has("testId") && e.get("testId").getAsInt() == testId)
                    || (e.has("testIds") && e.getAsJsonArray("testIds").contains(new JsonPrimitive(testId)));
            if (!ofEvent) throw new ApiError(404, "This class has no such test");
            return Resp.json(test(st.get("tests", testId)));
        });
        s.on("GET", ev + "/{id}/usertests", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0));
            JsonArray a = new JsonArray();
            if (e.has("testIds")) {
                for (JsonElement id : e.getAsJsonArray("testIds")) {
                    JsonObject ut = userTest(st, u, id.getAsInt());
                    JsonObject o = ut == null ? new JsonObject() : ut.deepCopy();
                    if (ut == null) o.addProperty("id", 0);
                    o.remove("aggrMap");
                    o.add("userId", u.get("id"));
                    o.add("test", test(st.get("tests", id.getAsInt())));
                    a.add(o);
                }
            }
            return Resp.json(a);
        });

        // raise or lower a hand: at most one raised hand per user and class, only while the class is on
        s.on("GET", ev + "/{id}/doubts/", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0));
            JsonArray a = new JsonArray();
            JsonObject d = doubt(st, u, e);
            if (d != null) a.add(idString(d));
            return Resp.json(a);
        });
        s.on("POST", ev + "/{id}/doubts/", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0));
            if (e.get("status").getAsInt() != CLASS_STARTED || System.currentTimeMillis() > e.get("to").getAsLong())
                throw new ApiError(400, "You can raise your hand only while the class is on");
            JsonObject d = doubt(st, u, e);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("id", st.nextId("doubts"));
                d.add("eventId", e.get("id"));
                d.add("userId", u.get("id"));
                st.list("doubts").add(d);
            }
            return Resp.json(idString(d));
        });
        s.on("DELETE", ev + "/{id}/doubts/{doubtId}", r -> {
            JsonObject u = st.user(r), d = doubt(st, u, event(st, u, r.path(0)));
            if (d == null || !d.get("id").getAsString().equals(r.path(1))) throw new ApiError(404, "Your hand is not raised");
            st.list("doubts").remove(d);
            return Resp.json(new JsonPrimitive(true));
        });

        // live questions: one answer per user and question, while the class has not ended
        s.on("GET", ev + "/{id}/usereventquestions", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0));
            JsonArray a = new JsonArray();
            for (JsonObject q : st.list("eventQuestions")) {
                if (q.get("eventId").equals(e.get("id"))) a.add(userEventQuestion(q, answer(st, u, q)));
            }
            return Resp.json(a);
        });
        s.on("GET", ev + "/{id}/questions/{eqId}", r -> {
            JsonObject u = st.user(r);
            return Resp.json(eventQuestion(st, event(st, u, r.path(0)), r.pathInt(1)).deepCopy());
        });
        s.on("POST", ev + "/{id}/usereventquestions", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0)), b = r.json();
            if (System.currentTimeMillis() > e.get("to").getAsLong()) throw new ApiError(400, "This class has ended");
            if (!b.has("eventQuestion") || !b.getAsJsonObject("eventQuestion").has("id")) throw new ApiError(400, "Which question is this answer for?");
            JsonObject q = eventQuestion(st, e, b.getAsJsonObject("eventQuestion").get("id").getAsInt());
            int optionId = b.has("optionId") ? b.get("optionId").getAsInt() : 0;
            if (!hasOption(q.getAsJsonObject("question"), optionId)) throw new ApiError(400, "Please choose one of the options");
            if (answer(st, u, q) != null) throw new ApiError(409, "You have already answered this question");
            JsonObject a = new JsonObject();
            a.addProperty("id", st.nextId("userEventQuestions"));
            a.add("userId", u.get("id"));
            a.add("eventQuestionId", q.get("id"));
            a.addProperty("optionId", optionId);
            st.list("userEventQuestions").add(a);
            return Resp.json(userEventQuestion(q, a));
        });

        // case studies: the event's list, their content, then the user's attempt (save, submit)
        s.on("GET", ev + "/{id}/casestudies", r -> {
            JsonObject e = event(st, st.user(r), r.path(0));
            JsonArray a = new JsonArray();
            for (JsonObject c : st.list("eventCaseStudies")) if (c.get("eventId").equals(e.get("id"))) a.add(c);
            return Resp.json(a);
        });
        s.on("GET", ev + "/{id}/casestudies/{csId}", r -> Resp.json(eventCaseStudy(st, event(st, st.user(r), r.path(0)), r.pathInt(1))));
        s.on("GET", "/learning/api/content/casestudies", r -> {
            st.user(r);
            JsonArray a = new JsonArray();
            for (int id : ids(r.param("caseStudyIds"))) a.add(caseStudyContent(st.get("caseStudies", id)));
            JsonObject o = new JsonObject();
            o.add("content", a);
            return Resp.json(o);
        });
        s.on("GET", "/learning/api/content/casestudies/{id}", r -> {
            st.user(r);
            return Resp.json(caseStudyContent(st.get("caseStudies", r.pathInt(0))));
        });
        s.on("POST", "/assessment/usercasestudies", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.param("eventId"));
            int csId = Integer.parseInt(r.param("caseStudyId"));
            eventCaseStudy(st, e, csId);
            for (JsonObject ucs : st.where("userCaseStudies", "userId", u.get("id").getAsInt())) {
                if (ucs.get("eventId").equals(e.get("id")) && ucs.get("caseStudyId").getAsInt() == csId) return Resp.json(userCaseStudy(st, ucs));
            }
            JsonObject ucs = new JsonObject();
            ucs.addProperty("id", st.nextId("userCaseStudies"));
            ucs.add("userId", u.get("id"));
            ucs.add("eventId", e.get("id"));
            ucs.addProperty("caseStudyId", csId);
            ucs.addProperty("typeId", Integer.parseInt(r.param("typeId")));
            ucs.addProperty("status", UNFINISHED);
            ucs.add("answers", new JsonArray());
            st.list("userCaseStudies").add(ucs);
            return Resp.json(userCaseStudy(st, ucs));
        });
        s.on("PUT", "/assessment/usercasestudies/{id}", r -> Resp.json(userCaseStudy(st, saveAnswers(st, r))));
        s.on("POST", "/assessment/usercasestudies/{id}", r -> {
            JsonObject ucs = saveAnswers(st, r), cs = st.get("caseStudies", ucs.get("caseStudyId").getAsInt());
            int right = 0;
            for (JsonElement a : ucs.getAsJsonArray("answers")) {
                JsonObject q = question(cs, a.getAsJsonObject().get("questionId").getAsInt());
                int chosen = a.getAsJsonObject().getAsJsonArray("options").get(0).getAsInt();
                for (JsonElement o : q.getAsJsonArray("options")) {
                    if (o.getAsJsonObject().get("id").getAsInt() == chosen && o.getAsJsonObject().get("isCorrect").getAsInt() == 1) right++;
                }
            }
            ucs.addProperty("score", right);
            ucs.addProperty("outOf", cs.getAsJsonArray("questions").size());
            ucs.addProperty("status", EVALUATED);
            return Resp.json(userCaseStudy(st, ucs));
        });

        // assignments: one PDF answer per user, uploaded or deleted until the assignment closes
        s.on("POST", ev + "/{id}/userassignments", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0));
            if (!e.get("eventType").getAsString().equals("ASSIGNMENT")) throw new ApiError(400, "This is not an assignment");
            if (System.currentTimeMillis() > e.get("to").getAsLong()) throw new ApiError(400, "The last date for this assignment has passed");
            if (userAssignment(st, u, e) != null) throw new ApiError(409, "You have already submitted this assignment");
            List<String> names = pdfFiles(r);
            JsonObject o = new JsonObject();
            JsonArray urls = new JsonArray();
            for (String name : names) {
                JsonObject ua = new JsonObject();
                int id = st.nextId("userAssignments");
                ua.addProperty("id", id);
                ua.add("userId", u.get("id"));
                ua.add("eventId", e.get("id"));
                ua.addProperty("url", "/static/assignments/" + id + ".pdf");
                ua.addProperty("fileName", id + ".pdf");
                ua.addProperty("orgFileName", name);
                st.list("userAssignments").add(ua);
                urls.add(ua.get("url"));
            }
            o.add("notesurls", urls);
            return Resp.json(o);
        });
        s.on("DELETE", ev + "/{id}/userassignments/{uaId}", r -> {
            JsonObject u = st.user(r), e = event(st, u, r.path(0)), ua = userAssignment(st, u, e);
            if (ua == null || ua.get("id").getAsInt() != r.pathInt(1)) throw new ApiError(404, "No such answer of yours");
            boolean open = System.currentTimeMillis() <= e.get("to").getAsLong();
            if (open) st.list("userAssignments").remove(ua);
            return Resp.json(new JsonPrimitive(open));
        });

        // micro-learning programmes (and master classes) and their speakers
        s.on("GET", "/assessment/masterclasses", r -> {
            JsonObject u = st.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : st.list("masterClasses")) {
                String et = r.params.get("et");
                if ((et == null || et.equals(m.get("kind").getAsString())) && any(r, "co", m.get("conceptIds"))) found.add(masterClass(st, u, m, r));
            }
            return Resp.json(page(found, r));
        });
        s.on("POST", "/assessment/masterclasses/{id}/subscribers", r -> {
            JsonObject u = st.user(r), m = find(st, "masterClasses", r.path(0));
            if (subscriber(st, u, m) != null) throw new ApiError(409, "You have already shown interest in this programme");
            if (m.has("maxSubscribers") && subscribers(st, m) >= m.get("maxSubscribers").getAsInt()) throw new ApiError(400, "This programme is full");
            JsonObject sub = new JsonObject();
            sub.addProperty("id", st.nextId("subscribers"));
            sub.add("masterClassId", m.get("id"));
            sub.add("userId", u.get("id"));
            st.list("subscribers").add(sub);
            return Resp.json(subscriberModel(sub));
        });
        s.on("GET", "/assessment/speakers/{id}", r -> {
            st.user(r);
            return Resp.json(find(st, "speakers", r.path(0)));
        });
    }

    // ---- lookups

    private static JsonObject find(Store st, String table, String id) {
        for (JsonObject o : st.list(table)) if (o.get("id").getAsString().equals(id)) return o;
        throw new ApiError(404, "No " + table + " with id " + id);
    }

    static boolean visible(JsonObject u, JsonObject e) {
        return e.get("orgId").equals(u.get("orgId")) && e.get("classId").equals(u.get("classId"))
                && e.getAsJsonArray("divisionIds").contains(u.get("divisionId"));
    }

    /** A test that one of the user's events sets (a class's tests, a recorded class's follow-up test). */
    static boolean eventTest(Store st, JsonObject u, JsonObject t) {
        for (JsonObject e : st.list("events")) {
            if (visible(u, e) && (t.get("id").equals(e.get("testId")) || (e.has("testIds") && e.getAsJsonArray("testIds").contains(t.get("id"))))) return true;
        }
        return false;
    }

    /** An event of the user's class and division, or 404. */
    private static JsonObject event(Store st, JsonObject u, String id) {
        JsonObject e = find(st, "events", id);
        if (!visible(u, e)) throw new ApiError(404, "No events with id " + id);
        return e;
    }

    private static JsonObject firstOf(Store st, String table, JsonObject u, JsonObject e) {
        for (JsonObject o : st.where(table, "userId", u.get("id").getAsInt())) if (o.get("eventId").equals(e.get("id"))) return o;
        return null;
    }

    private static JsonObject attendance(Store st, JsonObject u, JsonObject e) {
        return firstOf(st, "attendance", u, e);
    }

    private static JsonObject doubt(Store st, JsonObject u, JsonObject e) {
        return firstOf(st, "doubts", u, e);
    }

    private static JsonObject userAssignment(Store st, JsonObject u, JsonObject e) {
        return firstOf(st, "userAssignments", u, e);
    }

    /** The user's latest attempt of a test, or null. */
    private static JsonObject userTest(Store st, JsonObject u, int testId) {
        JsonObject found = null;
        for (JsonObject ut : st.where("userTests", "userId", u.get("id").getAsInt())) if (ut.get("testId").getAsInt() == testId) found = ut;
        return found;
    }

    private static JsonObject eventQuestion(Store st, JsonObject e, int id) {
        JsonObject q = st.get("eventQuestions", id);
        if (!q.get("eventId").equals(e.get("id"))) throw new ApiError(404, "This class has no such question");
        return q;
    }

    private static JsonObject answer(Store st, JsonObject u, JsonObject q) {
        for (JsonObject a : st.where("userEventQuestions", "userId", u.get("id").getAsInt())) {
            if (a.get("eventQuestionId").equals(q.get("id"))) return a;
        }
        return null;
    }

    private static JsonObject eventCaseStudy(Store st, JsonObject e, int caseStudyId) {
        for (JsonObject c : st.list("eventCaseStudies")) {
            if (c.get("eventId").equals(e.get("id")) && c.get("caseStudyId").getAsInt() == caseStudyId) return c;
        }
        throw new ApiError(404, "This class has no such case study");
    }

    private static JsonObject question(JsonObject caseStudy, int id) {
        for (JsonElement q : caseStudy.getAsJsonArray("questions")) if (q.getAsJsonObject().get("id").getAsInt() == id) return q.getAsJsonObject();
        throw new ApiError(400, "The case study has no question " + id);
    }

    private static boolean hasOption(JsonObject question, int optionId) {
        for (JsonElement o : question.getAsJsonArray("options")) if (o.getAsJsonObject().get("id").getAsInt() == optionId) return true;
        return false;
    }

    private static JsonObject subscriber(Store st, JsonObject u, JsonObject m) {
        for (JsonObject sub : st.where("subscribers", "userId", u.get("id").getAsInt())) if (sub.get("masterClassId").equals(m.get("id"))) return sub;
        return null;
    }

    private static int subscribers(Store st, JsonObject m) {
        int n = 0;
        for (JsonObject sub : st.list("subscribers")) if (sub.get("masterClassId").equals(m.get("id"))) n++;
        return n;
    }

    /** The user's answers for an unfinished case study of theirs, from the body's answers [{questionId, options[1]}]. */
    private static JsonObject saveAnswers(Store st, Req r) {
        JsonObject u = st.user(r), ucs = st.get("userCaseStudies", r.pathInt(0));
        if (!ucs.get("userId").equals(u.get("id"))) throw new ApiError(404, "No such case study of yours");
        if (ucs.get("status").getAsInt() != UNFINISHED) throw new ApiError(400, "This case study has already been submitted");
        JsonObject cs = st.get("caseStudies", ucs.get("caseStudyId").getAsInt());
        JsonArray answers = new JsonArray();
        JsonElement given = r.json().get("answers");
        if (given != null && given.isJsonArray()) {
            for (JsonElement a : given.getAsJsonArray()) {
                JsonObject q = question(cs, a.getAsJsonObject().get("questionId").getAsInt());
                JsonArray options = a.getAsJsonObject().getAsJsonArray("options");
                if (options == null || options.size() != 1 || !hasOption(q, options.get(0).getAsInt()))
                    throw new ApiError(400, "Choose one option of question " + q.get("id"));
                answers.add(a);
            }
        }
        ucs.add("answers", answers);
        return ucs;
    }

    /** The names of the PDF files in a multipart body (part "files"); 400 when there is none or another kind. */
    private static List<String> pdfFiles(Req r) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new ApiError(400, "Send the answer as multipart/form-data");
        List<String> names = new ArrayList<>();
        for (String part : r.body.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end < 0 ? "" : part.substring(0, end);
            int f = head.indexOf("filename=\"");
            if (!head.contains("name=\"files\"") || f < 0) continue;
            String name = head.substring(f + 10, head.indexOf('"', f + 10));
            if (!name.toLowerCase().endsWith(".pdf") || !head.toLowerCase().contains("application/pdf"))
                throw new ApiError(400, "Only PDF files can be submitted");
            names.add(name);
        }
        if (names.isEmpty()) throw new ApiError(400, "Choose a PDF file to submit");
        return names;
    }

    // ---- the app's models

    private static String absolute(Req r, String path) {
        return path == null || path.startsWith("http") ? path : "http://" + r.header("Host") + path;
    }

    /** VideoModel {id, name, description, videoId, thumbnailUrl (absolute), subjectId, chapterIds, conceptIds}. */
    private static JsonObject video(Req r, JsonObject v) {
        JsonObject o = v.deepCopy();
        for (String f : new String[]{"vc", "cln", "divisionId"}) o.remove(f);
        if (o.has("thumbnailUrl")) o.addProperty("thumbnailUrl", absolute(r, o.get("thumbnailUrl").getAsString()));
        return o;
    }

    /** EventsModel as this user sees it: times, server time, their uploaded answer; plus "attended" (ignored by the app). */
    private static JsonObject event(Store st, JsonObject u, JsonObject e, Req r) {
        JsonObject o = e.deepCopy();
        for (String f : new String[]{"orgId", "divisionIds", "testIds", "startMin", "endMin", "from", "to"}) o.remove(f);
        long from = e.get("from").getAsLong(), to = e.get("to").getAsLong(), now = System.currentTimeMillis();
        o.addProperty("fromDate", LearningServer.date(new Date(from)));
        o.addProperty("toDate", LearningServer.date(new Date(to)));
        o.addProperty("fromDateInMillis", from);
        o.addProperty("toDateInMillis", to);
        o.addProperty("currentTime", now);
        o.addProperty("serverTime", LearningServer.date(new Date(now)));
        if (e.get("eventType").getAsString().equals("ASSIGNMENT")) {
            o.addProperty("validUpTo", LearningServer.date(new Date(to)));
            o.addProperty("validUpToDays", (to - now) / Store.DAY);
        }
        if (o.has("video")) o.add("video", video(r, o.getAsJsonObject("video")));
        JsonObject ua = userAssignment(st, u, e);
        if (ua != null) {
            JsonObject note = ua.deepCopy();
            note.addProperty("id", ua.get("id").getAsString());
            note.remove("userId");
            note.remove("eventId");
            o.add("userAssignment", note);
        }
        o.addProperty("attended", attendance(st, u, e) != null);
        return o;
    }

    /** TestModel {id, name, typeId, subjectId, noOfQuestions, marks, duration, online, startTime, endTime, startTimeMillis, serverTime}. */
    private static JsonObject test(JsonObject t) {
        JsonObject o = t.deepCopy();
        for (String f : new String[]{"startMin", "endMin", "from", "to"}) o.remove(f);
        o.addProperty("startTime", LearningServer.date(new Date(t.get("from").getAsLong())));
        o.addProperty("endTime", LearningServer.date(new Date(t.get("to").getAsLong())));
        o.add("startTimeMillis", t.get("from"));
        o.addProperty("serverTime", LearningServer.date(new Date()));
        return o;
    }

    /** UserEventQuestionModel {id (0: not answered), optionId, userId, eventQuestion}; the options carry isCorrect, as the app redraws an answered card from them (a pushed question too). */
    private static JsonObject userEventQuestion(JsonObject q, JsonObject answer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", answer == null ? 0 : answer.get("id").getAsInt());
        if (answer != null) {
            o.add("optionId", answer.get("optionId"));
            o.add("userId", answer.get("userId"));
        }
        o.add("eventQuestion", q.deepCopy());
        return o;
    }

    /** SPRContent {sprData{id, chapterId, subId, description}, pageMap{content: pages}}. */
    private static JsonObject caseStudyContent(JsonObject cs) {
        JsonObject data = new JsonObject(), pageMap = new JsonObject(), o = new JsonObject();
        for (String f : new String[]{"id", "chapterId", "subId", "description"}) data.add(f, cs.get(f));
        pageMap.add("content", cs.get("pages"));
        o.add("sprData", data);
        o.add("pageMap", pageMap);
        return o;
    }

    /** UserCaseStudyModel {id, eventId, typeId, status, caseStudy{id, questions}, answers, score, outOf, totalQCnt}. */
    private static JsonObject userCaseStudy(Store st, JsonObject ucs) {
        JsonObject cs = st.get("caseStudies", ucs.get("caseStudyId").getAsInt()), o = new JsonObject(), c = new JsonObject();
        for (String f : new String[]{"id", "eventId", "typeId", "status", "answers", "score", "outOf"}) if (ucs.has(f)) o.add(f, ucs.get(f));
        JsonArray questions = new JsonArray();
        for (JsonElement q : cs.getAsJsonArray("questions")) {
            JsonObject qo = q.getAsJsonObject().deepCopy();
            if (!ucs.has("score")) for (JsonElement option : qo.getAsJsonArray("options")) option.getAsJsonObject().remove("isCorrect");
            questions.add(qo);
        }
        c.add("id", cs.get("id"));
        c.add("questions", questions);
        o.add("caseStudy", c);
        o.addProperty("totalQCnt", questions.size());
        return o;
    }

    /** MasterClassModel: the programme with its subscriber count and this user's subscription (subscriberModel). */
    private static JsonObject masterClass(Store st, JsonObject u, JsonObject m, Req r) {
        JsonObject o = m.deepCopy();
        o.remove("kind");
        o.addProperty("currentSubscribers", subscribers(st, m));
        if (o.has("video")) o.add("video", video(r, o.getAsJsonObject("video")));
        JsonObject sub = subscriber(st, u, m);
        if (sub != null) o.add("subscriberModel", subscriberModel(sub));
        return o;
    }

    private static JsonObject subscriberModel(JsonObject sub) {
        JsonObject o = new JsonObject();
        o.addProperty("id", sub.get("id").getAsString());
        o.add("masterClassId", sub.get("masterClassId"));
        o.addProperty("subscribed", true);
        return o;
    }

    private static JsonObject idString(JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("id", row.get("id").getAsString());
        return o;
    }

    // ---- parameters

    private static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String id : csv.split(",")) if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
        return ids;
    }

    /** No such parameter, or the value is one of its comma-separated ids. */
    private static boolean in(Req r, String param, JsonElement value) {
        String csv = r.params.get(param);
        return csv == null || csv.isEmpty() || (value != null && ids(csv).contains(value.getAsInt()));
    }

    /** No such parameter, or one of the values is among its ids. */
    private static boolean any(Req r, String param, JsonElement values) {
        String csv = r.params.get(param);
        if (csv == null || csv.isEmpty()) return true;
        if (values != null) for (JsonElement v : values.getAsJsonArray()) if (ids(csv).contains(v.getAsInt())) return true;
        return false;
    }

    private static long parseDate(String s) {
        try {
            return new SimpleDateFormat("MMddyyyy HH:mm:ssZ").parse(s).getTime();
        } catch (ParseException e) {
            throw new ApiError(400, "Dates look like MMddyyyy HH:mm:ssZ");
        }
    }

    /** PageResponse {items (absent when none), totalPages, currentPage}; pageNo from 1, pageSize 40 unless given. */
    private static JsonObject page(List<JsonObject> rows, Req r) {
        int no = Integer.parseInt(r.params.getOrDefault("pageNo", "1")), size = Integer.parseInt(r.params.getOrDefault("pageSize", "40"));
        if (no < 1 || size < 1) throw new ApiError(400, "Pages and page sizes start at 1");
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) items.add(rows.get(i));
        if (items.size() > 0) o.add("items", items);
        o.addProperty("totalPages", (rows.size() + size - 1) / size);
        o.addProperty("currentPage", no);
        return o;
    }
}
