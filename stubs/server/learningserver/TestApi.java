package learningserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import learningserver.LearningServer.ApiError;
import learningserver.LearningServer.Req;
import learningserver.LearningServer.Resp;

/**
 * The test engine: seeded tests and questions, user tests on the learning host (/learning/api/usertests, warm-ups)
 * and on the assessment host (scheduled practice and graded tests, test groups), saving, submitting, scoring,
 * results and scores. A user test row: id, userId, testId, status, created, answers, unknown, timings
 * and, for a group attempt, groupId. Answer question ids are the app's: the question id on the learning host,
 * a test detail id (testId * 1000 + question id) on the assessment host.
 */
class TestApi {
    static final int CANCELLED = 8, EVALUATED = 10, UNFINISHED = 11, A_EVALUATED = 12;
    private final Store st;
    private int answerIds = 1000;

    private TestApi(Store st) {
        this.st = st;
        long now = System.currentTimeMillis();
        for (String table : new String[]{"tests", "testGroups"}) {
            for (JsonObject t : st.list(table)) {
                if (!t.has("startMin")) continue;
                t.addProperty("start", now + t.get("startMin").getAsLong() * 60000);
                t.addProperty("end", now + t.get("endMin").getAsLong() * 60000);
            }
        }
        for (JsonObject ut : st.list("userTests")) {
            ut.addProperty("created", now + (ut.has("createdMin") ? ut.get("createdMin").getAsLong() : 0) * 60000);
            if (!ut.has("unknown")) ut.add("unknown", new JsonArray());
            if (!ut.has("timings")) ut.add("timings", new JsonObject());
            // a seeded evaluated test counts in the analyses as a submitted one: its aggrStats from its answers
            if (evaluated(ut) && !ut.has("aggrStats")) ut.add("aggrStats", result(ut).get("aggrStats"));
        }
        for (JsonObject g : st.list("userTestGroups")) if (g.has("createdMin")) g.addProperty("created", now + g.get("createdMin").getAsLong() * 60000);
    }

    static void register(LearningServer s) {
        new TestApi(s.store).routes(s);
    }

    private void routes(LearningServer s) {
        String ut = "/learning/api/usertests", a = "/assessment";
        s.on("GET", "/learning/api/current_time", r -> Resp.text(String.valueOf(System.currentTimeMillis())));

        // ---- the learning host: the test list, warm-ups, a user test by its testURL
        s.on("POST", "/learning/api/tests/report", r -> report(r, false));
        s.on("POST", ut + "/report", r -> report(r, true));
        s.on("POST", ut, r -> {
            JsonObject u = st.user(r), req = r.json();
            JsonObject t = req.has("testId") && req.get("testId").getAsInt() > 0 ? learningTest(u, req.get("testId").getAsInt()) : warmUp(u, req);
            JsonObject run = null;
            for (JsonObject x : mine(u)) if (x.get("testId").equals(t.get("id")) && status(x) == UNFINISHED) run = x;
            JsonObject o = new JsonObject();
            o.addProperty("testURL", ut + "/" + (run != null ? run : newUserTest(st, u, t, 0)).get("id").getAsInt());
            return Resp.json(o);
        });
        s.on("GET", ut + "/{id}", r -> Resp.json(detail(own(r))));
        s.on("PUT", ut + "/{id}", r -> {
            JsonObject x = open(own(r)), b = r.json();
            store(x, b.getAsJsonArray("qsnAnswers"), true);
            if (b.has("unknownQuestions")) x.add("unknown", b.get("unknownQuestions"));
            JsonObject o = new JsonObject();
            o.add("qsnAnswers", x.get("answers"));
            o.add("unknownQuestions", x.get("unknown"));
            return Resp.json(o);
        });
        s.on("POST", ut + "/{id}", r -> {
            JsonObject x = open(own(r)), b = r.json();
            store(x, b.getAsJsonArray("qsnAnswers"), true);
            if (b.has("unknownQuestions")) x.add("unknown", b.get("unknownQuestions"));
            x.addProperty("status", EVALUATED);
            JsonObject result = result(x);
            x.add("aggrStats", result.get("aggrStats"));
            JsonObject u = st.user(r);
            if (!x.get("testId").equals(u.get("regTestId"))) return Resp.json(result);
            // the placement test done, the login it held back ends with a new session
            u.remove("regTestId");
            JsonObject o = new JsonObject();
            o.addProperty("token", st.newSession(u));
            return Resp.json(o);
        });
        s.on("PUT", ut + "/{id}/timings", r -> {
            JsonObject x = own(r);
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) x.getAsJsonObject("timings").add(e.getKey(), e.getValue());
            return Resp.text("true");
        });
        s.on("PUT", ut + "/{id}/cancel", r -> {
            open(own(r)).addProperty("status", CANCELLED);
            return Resp.text("true");
        });
        s.on("GET", ut + "/{id}/result", r -> {
            JsonObject x = own(r);
            return status(x) == EVALUATED || status(x) == A_EVALUATED ? Resp.json(result(x)) : Resp.noContent();
        });
        s.on("GET", ut + "/{id}/conceptIds", r -> {
            JsonObject x = own(r);
            if (!"UQ".equals(r.params.get("type"))) throw new ApiError(400, "Unknown concept type " + r.params.get("type"));
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonElement q : x.getAsJsonArray("unknown")) ids.add(st.get("questions", q.getAsInt()).get("conceptId").getAsInt());
            JsonObject o = new JsonObject();
            o.add("id", x.get("id"));
            o.add("uqConceptIds", json(ids));
            return Resp.json(o);
        });
        s.on("GET", ut + "/{id}/ukquestions", r -> {
            JsonObject x = own(r), t = test(x);
            JsonArray a2 = new JsonArray();
            for (JsonElement q : x.getAsJsonArray("unknown")) a2.add(question(st.get("questions", q.getAsInt()), t, revealed(x)));
            return Resp.json(a2);
        });
        s.on("PUT", "/learning/api/registered_users", r -> {
            JsonObject u = st.user(r), b = r.json();
            String name = Store.str(b, "collegeName"), place = Store.str(b, "collegePlace");
            if (name == null || name.trim().isEmpty() || place == null || place.trim().isEmpty())
                throw new ApiError(400, "Please fill in the college name and place");
            u.addProperty("collegeName", name.trim());
            u.addProperty("collegePlace", place.trim());
            return Resp.text("true");
        });
        s.on("GET", "/learning/api/questions/{id}/solution", r -> {
            JsonObject u = st.user(r), q = st.get("questions", r.pathInt(0));
            boolean seen = false;
            for (JsonObject x : mine(u)) seen |= revealed(x) && ids(test(x), "questionIds").contains(q.get("id").getAsInt());
            if (!seen) throw new ApiError(403, "The solution is shown once you have finished a test with this question");
            return Resp.json(solution(q));
        });

        // ---- tests: related tests, concepts, overall results
        s.on("GET", "/learning/api/tests/{id}/related", r -> {
            JsonObject u = st.user(r), t = st.get("tests", r.pathInt(0));
            JsonArray out = new JsonArray();
            for (JsonObject o : listed(u)) {
                if (o == t) continue;
                for (int ch : ids(o, "chapterIds")) if (ids(t, "chapterIds").contains(ch)) { out.add(bean(o, u, latest(u, o))); break; }
            }
            return out.size() == 0 ? Resp.noContent() : Resp.json(out);
        });
        s.on("GET", "/learning/api/tests/{id}/concepts", r -> {
            st.user(r);
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonObject q : questions(st.get("tests", r.pathInt(0)))) ids.add(q.get("conceptId").getAsInt());
            JsonArray out = new JsonArray();
            for (int id : ids) out.add(AccountApi.idName(st.get("concepts", id)));
            return Resp.json(out);
        });
        s.on("GET", "/learning/api/tests/{id}/overallresults", r -> {
            st.user(r);
            boolean group = "true".equals(r.params.get("isGroupTest"));
            List<JsonObject> best = new ArrayList<>();
            int marks = 0;
            for (JsonObject x : st.list(group ? "userTestGroups" : "userTests")) {
                if (x.get(group ? "testGroupId" : "testId").getAsInt() != r.pathInt(0) || !evaluated(x)) continue;
                JsonObject sc = group ? groupScore(x) : result(x);
                marks = sc.get("outOf").getAsInt();
                JsonObject row = new JsonObject();
                JsonObject stu = st.get("users", x.get("userId").getAsInt());
                row.addProperty("studentName", stu.get("firstName").getAsString() + " " + stu.get("lastName").getAsString());
                row.add("score", sc.get("score"));
                row.add("status", x.get("status"));
                best.removeIf(b -> b.get("studentName").equals(row.get("studentName")));
                best.add(row);
            }
            best.sort((p, q) -> Float.compare(q.get("score").getAsFloat(), p.get("score").getAsFloat()));
            JsonObject o = new JsonObject();
            JsonArray scores = new JsonArray();
            float sum = 0;
            for (int i = 0; i < best.size(); i++) {
                best.get(i).addProperty("rank", i + 1);
                sum += best.get(i).get("score").getAsFloat();
                scores.add(best.get(i));
            }
            o.addProperty("marks", marks);
            o.addProperty("avgScore", best.isEmpty() ? 0 : Math.round(sum * 100 / best.size()) / 100f);
            o.add("scores", scores);
            return Resp.json(o);
        });

        // ---- the assessment host: scheduled tests and their user tests
        s.on("GET", a + "/tests/{id}", r -> {
            if (r.header("X-SYS-ID-TOKEN") == null || !st.deviceTokens.containsKey(r.header("X-SYS-ID-TOKEN").trim())) st.user(r);
            return Resp.json(testModel(st.get("tests", r.pathInt(0)), false));
        });
        s.on("GET", a + "/tests/{id}/usertest", r -> {
            JsonObject x = latest(st.user(r), st.get("tests", r.pathInt(0)));
            return Resp.text(String.valueOf(x == null ? -1 : x.get("id").getAsInt()));
        });
        s.on("GET", a + "/testcategories/{id}", r -> {
            st.user(r);
            JsonObject o = new JsonObject();
            o.add("name", st.get("testCategories", r.pathInt(0)).get("name"));
            return Resp.json(o);
        });
        s.on("GET", a + "/usertests/forme", r -> {
            JsonObject u = st.user(r);
            JsonArray out = new JsonArray();
            for (JsonObject t : st.list("tests")) {
                if (!ours(t) || !t.has("start") || !assigned(u, t) || !online(t) || t.get("typeId").getAsInt() != Integer.parseInt(r.param("ty"))) continue;
                JsonObject x = latest(u, t);
                JsonObject m = x != null ? userTestModel(x, false) : new JsonObject();
                if (x == null) m.add("test", testModel(t, false));
                out.add(m);
            }
            return Resp.json(out);
        });
        s.on("GET", a + "/usertests/runningTest", r -> {
            JsonObject u = st.user(r), o = new JsonObject();
            for (JsonObject x : mine(u)) {
                if (status(x) != UNFINISHED || x.has("groupId") || !test(x).has("start") || ms(test(x), "end") < System.currentTimeMillis()) continue;
                o.add("id", x.get("id"));
                o.addProperty("groupTest", false);
            }
            for (JsonObject g : st.where("userTestGroups", "userId", u.get("id").getAsInt())) {
                if (status(g) == UNFINISHED && ms(st.get("testGroups", g.get("testGroupId").getAsInt()), "end") > System.currentTimeMillis()) {
                    o.add("id", g.get("id"));
                    o.addProperty("groupTest", true);
                }
            }
            // offline tests on now: the app resumes one it has begun on the device
            JsonArray offline = new JsonArray();
            for (JsonObject t : st.list("tests")) {
                if (ours(t) && !online(t) && t.has("start") && assigned(u, t) && ms(t, "start") <= System.currentTimeMillis() && ms(t, "end") > System.currentTimeMillis()) offline.add(t.get("id"));
            }
            if (offline.size() > 0) o.add("testIds", offline);
            return o.size() > 0 ? Resp.json(o) : Resp.text("");
        });
        s.on("POST", a + "/usertests", r -> {
            JsonObject u = st.user(r), t = st.get("tests", Integer.parseInt(r.param("testId")));
            if (!t.has("start") || !assigned(u, t) || !online(t)) throw new ApiError(403, "This test is not assigned to you");
            checkOpen(t);
            JsonObject x = latest(u, t);
            if (x != null && status(x) != UNFINISHED) throw new ApiError(400, "You have already taken this test");
            return Resp.json(userTestModel(x != null ? x : newUserTest(st, u, t, 0), true));
        });
        s.on("GET", a + "/usertests/{id}", r -> Resp.json(userTestModel(own(r), true)));
        s.on("GET", a + "/usertests/{id}/status", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", st.byId("userTests", r.pathInt(0)) == null ? -1 : status(own(r)));
            return Resp.json(o);
        });
        s.on("PUT", a + "/usertests/{id}", r -> {
            JsonObject x = open(own(r));
            store(x, r.json().getAsJsonArray("answers"), false);
            return Resp.json(userTestModel(x, false));
        });
        s.on("POST", a + "/usertests/{id}", r -> {
            JsonObject x = own(r), b = r.json();
            if (status(x) != UNFINISHED) throw new ApiError(400, "Your answers to this test were already accepted");
            submit(x, b, b.getAsJsonObject("timePerQuestion"));
            return Resp.json(userTestModel(x, false));
        });
        s.on("GET", a + "/userscores", r -> {
            JsonObject u = st.user(r);
            String ev = r.params.get("ev");
            JsonArray evTests = null;
            for (JsonObject e : st.list("events")) if (e.get("id").getAsString().equals(ev)) evTests = e.has("testIds") ? e.getAsJsonArray("testIds") : new JsonArray();
            if (ev != null && evTests == null) throw new ApiError(404, "No class with id " + ev);
            JsonArray out = new JsonArray();
            for (JsonObject x : mine(u)) {
                if ((evTests == null || evTests.contains(x.get("testId"))) && status(x) == A_EVALUATED && !x.has("groupId") && test(x).has("start")) out.add(scores(x));
            }
            return Resp.json(out);
        });

        // ---- test groups
        s.on("GET", a + "/testgroups/{id}", r -> {
            st.user(r);
            return Resp.json(testGroup(st.get("testGroups", r.pathInt(0))));
        });
        s.on("GET", a + "/testgroups/{id}/tests", r -> {
            st.user(r);
            JsonArray out = new JsonArray();
            for (JsonObject t : st.where("tests", "testGroupId", r.pathInt(0))) out.add(testModel(t, false));
            return Resp.json(out);
        });
        s.on("GET", a + "/testgroups/{id}/usertestgroup", r -> {
            JsonObject g = latestGroup(st.user(r), r.pathInt(0));
            return Resp.text(String.valueOf(g == null ? -1 : g.get("id").getAsInt()));
        });
        s.on("GET", a + "/usertestgroups", r -> groups(r, "true".equals(r.params.get("self")), false));
        s.on("GET", a + "/usertestgroups/mine", r -> groups(r, false, true));
        s.on("POST", a + "/usertestgroups", r -> {
            JsonObject u = st.user(r), tg = st.get("testGroups", Integer.parseInt(r.param("testGroupId")));
            if (!assigned(u, tg)) throw new ApiError(403, "This test is not assigned to you");
            checkOpen(tg);
            JsonObject g = latestGroup(u, tg.get("id").getAsInt());
            if (g != null && status(g) != UNFINISHED) throw new ApiError(400, "You have already taken this test");
            if (g == null) {
                g = new JsonObject();
                g.addProperty("id", st.nextId("userTestGroups"));
                g.add("userId", u.get("id"));
                g.add("testGroupId", tg.get("id"));
                g.addProperty("status", UNFINISHED);
                g.addProperty("created", System.currentTimeMillis());
                st.list("userTestGroups").add(g);
                for (JsonObject t : st.where("tests", "testGroupId", tg.get("id").getAsInt())) newUserTest(st, u, t, g.get("id").getAsInt());
            }
            return Resp.json(userTestGroup(g, true));
        });
        s.on("GET", a + "/usertestgroups/{id}", r -> Resp.json(userTestGroup(ownGroup(r), true)));
        s.on("GET", a + "/usertestgroups/{id}/status", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", st.byId("userTestGroups", r.pathInt(0)) == null ? -1 : status(ownGroup(r)));
            return Resp.json(o);
        });
        s.on("POST", a + "/usertestgroups/{id}", r -> {
            JsonObject g = ownGroup(r), b = r.json();
            if (status(g) != UNFINISHED) throw new ApiError(400, "Your answers to this test were already accepted");
            JsonObject times = b.has("timePerQuestion") ? b.getAsJsonObject("timePerQuestion") : new JsonObject();
            for (JsonElement e : b.getAsJsonArray("userTests")) {
                JsonObject m = e.getAsJsonObject(), x = st.get("userTests", m.get("id").getAsInt());
                if (!g.get("id").equals(x.get("groupId"))) throw new ApiError(400, "User test " + x.get("id") + " is not part of this test");
                submit(x, m, times.getAsJsonObject(m.get("id").getAsString()));
            }
            for (JsonObject x : st.where("userTests", "groupId", g.get("id").getAsInt())) x.addProperty("status", A_EVALUATED);
            g.addProperty("status", A_EVALUATED);
            return Resp.json(userTestGroup(g, false));
        });
        s.on("GET", a + "/usergroupscores", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : st.where("userTestGroups", "userId", st.user(r).get("id").getAsInt())) if (evaluated(g)) out.add(groupScore(g));
            return Resp.json(out);
        });
        s.on("GET", a + "/usergroupscores/{id}", r -> {
            JsonObject g = ownGroup(r);
            return evaluated(g) ? Resp.json(groupScore(g)) : Resp.noContent();
        });
    }

    // ---- lists

    /** All tests of the user's class (not scheduled, not in a group), or the user's own attempts; filtered, paged. */
    private Resp report(Req r, boolean mine) {
        JsonObject u = st.user(r);
        List<JsonObject> rows = new ArrayList<>();
        if (mine) {
            List<JsonObject> all = mine(u);
            for (int i = all.size() - 1; i >= 0; i--) if (!test(all.get(i)).has("start") && !all.get(i).has("groupId")) rows.add(bean(test(all.get(i)), u, all.get(i)));
        } else {
            for (JsonObject t : listed(u)) rows.add(bean(t, u, latest(u, t)));
        }
        JsonObject f = r.body.trim().isEmpty() ? new JsonObject() : r.json();
        if (f.has("conditions")) {
            for (JsonElement c : f.getAsJsonArray("conditions")) rows.removeIf(b -> !matches(b, c.getAsJsonObject()));
        }
        int limit = Integer.parseInt(r.params.getOrDefault("limit", "50")), page = Integer.parseInt(r.params.getOrDefault("pageIndex", "1"));
        if (limit < 1 || page < 1) throw new ApiError(400, "limit and pageIndex start at 1");
        JsonArray beans = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) beans.add(rows.get(i));
        JsonObject o = new JsonObject(), paging = new JsonObject();
        paging.addProperty("noOfPages", (rows.size() + limit - 1) / limit);
        o.add("pagingParams", paging);
        o.add("testBeans", beans);
        return Resp.json(o);
    }

    private boolean matches(JsonObject bean, JsonObject c) {
        String col = Store.str(c, "column"), op = Store.str(c, "op");
        JsonObject t = st.get("tests", bean.get("testId").getAsInt());
        List<Integer> have = new ArrayList<>();
        if ("status".equals(col)) have.add(bean.get("userTestStatus").getAsInt());
        else if ("diff".equals(col)) have.add(t.get("levelId").getAsInt());
        else if ("chap".equals(col)) have.addAll(ids(t, "chapterIds"));
        else throw new ApiError(400, "Unknown filter column " + col);
        List<Integer> want = new ArrayList<>();
        for (String v : Store.str(c, "value").split(",")) want.add(Integer.parseInt(v.trim()));
        boolean any = false;
        for (int h : have) any |= want.contains(h);
        switch (op == null ? "" : op) {
            case "EQUALS": case "IN": return any;
            case "NOT_EQUALS": case "NOT_IN": return !any;
            case "LESS_THAN": return !have.isEmpty() && have.get(0) < want.get(0);
            case "GREATER_THAN": return !have.isEmpty() && have.get(0) > want.get(0);
            default: throw new ApiError(400, "Unsupported filter operator " + op);
        }
    }

    /** Tests the learning host lists for this user: practice and graded tests of the user's class. */
    private List<JsonObject> listed(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.list("tests")) {
            if (ours(t) && t.get("typeId").getAsInt() != 2 && !t.has("start") && !t.has("testGroupId") && !placement(t) && assigned(u, t)) out.add(t);
        }
        return out;
    }

    /** A placement test, which an organisation's new users take at their first login (AccountApi). */
    private boolean placement(JsonObject t) {
        for (JsonObject org : st.list("orgs")) if (t.get("id").equals(org.get("regTestId"))) return true;
        return false;
    }

    private JsonObject bean(JsonObject t, JsonObject u, JsonObject x) {
        JsonObject b = new JsonObject(), cs = st.get("classSubjects", t.get("subjectId").getAsInt());
        b.add("testId", t.get("id"));
        int level = t.get("levelId").getAsInt();
        b.addProperty("level", level < 5 ? 1 : level < 8 ? 2 : 3);
        b.add("name", t.get("name"));
        Set<Integer> takers = new LinkedHashSet<>();
        for (JsonObject o : st.where("userTests", "testId", t.get("id").getAsInt())) if (evaluated(o)) takers.add(o.get("userId").getAsInt());
        b.addProperty("noOfUsersTaken", takers.size());
        b.add("subjectName", st.get("subjects", cs.get("subjectId").getAsInt()).get("name"));
        StringBuilder chaps = new StringBuilder();
        int i = 1;
        for (int ch : ids(t, "chapterIds")) chaps.append('\n').append(i++).append("- ").append(st.get("chapters", ch).get("name").getAsString());
        b.addProperty("chapNames", chaps.toString());
        b.addProperty("userTestId", x == null ? 0 : x.get("id").getAsInt());
        b.addProperty("userTestStatus", x == null ? -1 : status(x));
        b.addProperty("marks", (float) ids(t, "questionIds").size() * marks(t));
        if (x != null && evaluated(x)) b.add("score", result(x).get("score"));
        b.add("className", st.get("classes", cs.get("classId").getAsInt()).get("name"));
        b.add("typeId", t.get("typeId"));
        if (t.has("testCategoryId")) b.add("testCategoryId", t.get("testCategoryId"));
        return b;
    }

    private Resp groups(Req r, boolean current, boolean mineOnly) {
        JsonObject u = st.user(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tg : st.list("testGroups")) {
            JsonObject g = latestGroup(u, tg.get("id").getAsInt());
            if (!assigned(u, tg) || (mineOnly && g == null) || (current && ms(tg, "end") < System.currentTimeMillis())) continue;
            JsonObject m = g != null ? userTestGroup(g, false) : new JsonObject();
            if (g == null) m.add("testGroup", testGroup(tg));
            rows.add(m);
        }
        int size = Integer.parseInt(r.params.getOrDefault("pageSize", "40")), page = Integer.parseInt(r.params.getOrDefault("pageNo", "1"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(rows.size(), page * size); i++) out.add(rows.get(i));
        return Resp.json(out);
    }

    // ---- user tests

    private List<JsonObject> mine(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : st.where("userTests", "userId", u.get("id").getAsInt())) if (ours(st.byId("tests", x.get("testId").getAsInt()))) out.add(x);
        return out;
    }

    /** The shared tables hold other areas' tests (class and placement tests) too; the test engine's have questions. */
    private static boolean ours(JsonObject t) {
        return t != null && t.has("questionIds");
    }

    private JsonObject latest(JsonObject u, JsonObject t) {
        JsonObject last = null;
        for (JsonObject x : mine(u)) if (x.get("testId").equals(t.get("id"))) last = x;
        return last;
    }

    private JsonObject latestGroup(JsonObject u, int testGroupId) {
        JsonObject last = null;
        for (JsonObject g : st.where("userTestGroups", "userId", u.get("id").getAsInt())) if (g.get("testGroupId").getAsInt() == testGroupId) last = g;
        return last;
    }

    /** A new unfinished user test of this test (in a group attempt when groupId > 0). */
    static JsonObject newUserTest(Store st, JsonObject u, JsonObject t, int groupId) {
        JsonObject x = new JsonObject();
        x.addProperty("id", st.nextId("userTests"));
        x.add("userId", u.get("id"));
        x.add("testId", t.get("id"));
        x.addProperty("status", UNFINISHED);
        x.addProperty("created", System.currentTimeMillis());
        x.add("answers", new JsonArray());
        x.add("unknown", new JsonArray());
        x.add("timings", new JsonObject());
        if (groupId > 0) x.addProperty("groupId", groupId);
        st.list("userTests").add(x);
        return x;
    }

    /** A test the user may take on the learning host. */
    private JsonObject learningTest(JsonObject u, int testId) {
        JsonObject t = st.get("tests", testId);
        if (!LiveApi.eventTest(st, u, t) && !listed(u).contains(t) && !(t.has("ownerId") && t.get("ownerId").equals(u.get("id")))) throw new ApiError(403, "This test is not available to you");
        return t;
    }

    /** A new warm-up test from the questions of the chosen chapters (and concepts), at most five. */
    private JsonObject warmUp(JsonObject u, JsonObject req) {
        List<Integer> chapters = req.has("chapterIds") ? ids(req, "chapterIds") : new ArrayList<>();
        List<Integer> concepts = req.has("conceptIds") ? ids(req, "conceptIds") : new ArrayList<>();
        if (chapters.isEmpty()) throw new ApiError(400, "Please choose a chapter to warm up on");
        JsonObject first = st.get("chapters", chapters.get(0));
        int classSubject = first.get("classSubjectId").getAsInt();
        for (int ch : chapters) {
            if (!st.get("classSubjects", st.get("chapters", ch).get("classSubjectId").getAsInt()).get("classId").equals(u.get("classId")))
                throw new ApiError(403, "This chapter is not in your class");
        }
        JsonArray qs = new JsonArray();
        for (JsonObject q : st.list("questions")) {
            if (qs.size() < 5 && chapters.contains(q.get("chapterId").getAsInt()) && (concepts.isEmpty() || concepts.contains(q.get("conceptId").getAsInt()))) qs.add(q.get("id"));
        }
        if (qs.size() == 0) throw new ApiError(404, "There are no questions for this chapter yet");
        JsonObject t = new JsonObject();
        t.addProperty("id", st.nextId("tests"));
        String name = Store.str(req, "name");
        t.addProperty("name", name != null && !name.trim().isEmpty() ? name.trim() : "Warm-up: " + first.get("name").getAsString());
        t.addProperty("typeId", 2);
        t.addProperty("subjectId", classSubject);
        t.add("chapterIds", json(chapters));
        t.addProperty("levelId", 1);
        t.addProperty("duration", 0);
        t.addProperty("displayAnswers", req.has("displayAnswers") ? req.get("displayAnswers").getAsInt() : 1);
        t.add("questionIds", qs);
        t.add("ownerId", u.get("id"));
        st.list("tests").add(t);
        return t;
    }

    private JsonObject own(Req r) {
        JsonObject u = st.user(r), x = st.get("userTests", r.pathInt(0));
        if (!x.get("userId").equals(u.get("id"))) throw new ApiError(403, "This is not your test");
        return x;
    }

    private JsonObject ownGroup(Req r) {
        JsonObject u = st.user(r), g = st.get("userTestGroups", r.pathInt(0));
        if (!g.get("userId").equals(u.get("id"))) throw new ApiError(403, "This is not your test");
        return g;
    }

    /** A user test that still takes answers. */
    private JsonObject open(JsonObject x) {
        if (status(x) != UNFINISHED) throw new ApiError(400, "This test is already finished");
        JsonObject t = test(x);
        if (t.has("end") && ms(t, "end") < System.currentTimeMillis()) throw new ApiError(400, "The time for this test is over");
        return x;
    }

    private void checkOpen(JsonObject t) {
        long now = System.currentTimeMillis();
        if (ms(t, "start") > now) throw new ApiError(400, "This test has not started yet");
        if (ms(t, "end") < now) throw new ApiError(400, "This test has ended");
    }

    /** Stores answers: on the learning host the list replaces the answers, on the assessment host it updates them. */
    private void store(JsonObject x, JsonArray answers, boolean replace) {
        List<Integer> qids = ids(test(x), "questionIds");
        JsonArray kept = replace ? new JsonArray() : x.getAsJsonArray("answers");
        if (answers != null) {
            for (JsonElement e : answers) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (!qids.contains(qid(test(x), a.get("questionId").getAsInt()))) throw new ApiError(400, "Question " + a.get("questionId") + " is not in this test");
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (kept.get(i).getAsJsonObject().get("questionId").equals(a.get("questionId"))) kept.remove(i);
                }
                if (!answered(a)) continue;
                if (!a.has("id") || a.get("id").getAsInt() <= 0) a.addProperty("id", ++answerIds);
                kept.add(a);
            }
        }
        x.add("answers", kept);
    }

    private void submit(JsonObject x, JsonObject m, JsonObject times) {
        store(x, m.getAsJsonArray("answers"), false);
        if (times != null) for (Map.Entry<String, JsonElement> e : times.entrySet()) x.getAsJsonObject("timings").add(e.getKey(), e.getValue());
        for (String f : new String[]{"totalTimeTaken", "avgTimePerQuestion"}) if (m.has(f)) x.add(f, m.get(f));
        x.addProperty("status", A_EVALUATED);
        x.add("aggrStats", result(x).get("aggrStats"));
    }

    // ---- scoring

    private static boolean answered(JsonObject a) {
        String ans = Store.str(a, "answer");
        return (ans != null && !ans.trim().isEmpty()) || (a.has("options") && a.get("options").isJsonArray() && a.getAsJsonArray("options").size() > 0);
    }

    private boolean right(JsonObject q, JsonObject a) {
        Set<Integer> correct = new LinkedHashSet<>();
        String value = null;
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("isCorrect") && o.get("isCorrect").getAsInt() == 1) { correct.add(o.get("id").getAsInt()); value = o.get("description").getAsString(); }
        }
        if (q.has("numerical") && q.get("numerical").getAsBoolean()) {
            try {
                return new BigDecimal(Store.str(a, "answer").trim()).compareTo(new BigDecimal(value)) == 0;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return a.has("options") && new LinkedHashSet<>(ids(a, "options")).equals(correct);
    }

    /** The app's UserTestResult of a finished user test, from its stored answers. */
    private JsonObject result(JsonObject x) {
        JsonObject t = test(x), o = new JsonObject();
        int marks = marks(t), right = 0, wrong = 0, numQ = 0, numRight = 0, numWrong = 0;
        int[][] groups = new int[10][1];
        JsonObject rightAns = new JsonObject();
        boolean a = t.has("start") || t.has("testGroupId");
        for (JsonObject q : questions(t)) {
            boolean num = q.has("numerical") && q.get("numerical").getAsBoolean();
            if (num) numQ++;
            JsonObject ans = answer(x, q);
            JsonArray ids = new JsonArray();
            for (JsonElement e : q.getAsJsonArray("options")) if (e.getAsJsonObject().has("isCorrect")) ids.add(e.getAsJsonObject().get("id"));
            rightAns.add(String.valueOf(a ? t.get("id").getAsInt() * 1000 + q.get("id").getAsInt() : q.get("id").getAsInt()), ids);
            if (ans == null) continue;
            if (right(q, ans)) {
                right++;
                if (num) numRight++;
                groups[q.get("evaluationTypeId").getAsInt()][0]++;
                groups[6 + q.get("levelId").getAsInt()][0]++;
            } else {
                wrong++;
                if (num) numWrong++;
            }
        }
        int total = questions(t).size();
        o.add("testId", t.get("id"));
        o.add("userTestId", x.get("id"));
        o.addProperty("score", (float) right * marks);
        o.addProperty("outOf", total * marks);
        o.addProperty("totalQCnt", total);
        o.addProperty("chapterId", ids(t, "chapterIds").isEmpty() ? -1 : ids(t, "chapterIds").get(0));
        o.add("typeId", t.get("typeId"));
        o.addProperty("warmupsReq", 0);
        o.addProperty("numericalScore", (float) numRight * marks);
        o.addProperty("numericalOutOf", numQ * marks);
        o.addProperty("numericalQCnt", numQ);
        o.addProperty("graceMarks", 0);
        o.addProperty("marksPerQuestion", marks);
        o.add("rightAnsMap", rightAns);
        JsonArray aggr = new JsonArray();
        aggr.add(stat(1, 1, right));
        aggr.add(stat(1, 2, wrong));
        for (int i = 3; i <= 6; i++) aggr.add(stat(2, i, groups[i][0]));
        for (int i = 7; i <= 9; i++) aggr.add(stat(3, i, groups[i][0]));
        o.add("aggrStats", aggr);
        o.add("unknownQuestions", x.get("unknown"));
        o.addProperty("numRight", numRight);
        o.addProperty("numWrong", numWrong);
        // the time taken: what the assessment host was sent, else the sum of the stored timings
        int time = 0;
        for (Map.Entry<String, JsonElement> e : x.getAsJsonObject("timings").entrySet()) time += e.getValue().getAsInt();
        o.addProperty("totalTime", x.has("totalTimeTaken") ? x.get("totalTimeTaken").getAsInt() : time);
        o.addProperty("avgTimePerQ", x.has("avgTimePerQuestion") ? x.get("avgTimePerQuestion").getAsInt() : total == 0 ? 0 : time / total);
        return o;
    }

    private static JsonObject stat(int group, int id, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", group);
        o.addProperty("aggrId", id);
        o.addProperty("aggrValue", value);
        return o;
    }

    /** The app's UserScoresModel of an evaluated assessment user test. */
    private JsonObject scores(JsonObject x) {
        JsonObject res = result(x), t = test(x), o = new JsonObject();
        o.add("userTestId", x.get("id"));
        o.add("testId", t.get("id"));
        o.add("testName", t.get("name"));
        o.add("subjectId", t.get("subjectId"));
        for (String f : new String[]{"score", "outOf", "totalQCnt", "numericalScore", "numericalOutOf", "numericalQCnt", "graceMarks", "marksPerQuestion"}) o.add(f, res.get(f));
        o.addProperty("totalTimeTaken", x.has("totalTimeTaken") ? x.get("totalTimeTaken").getAsInt() : 0);
        o.addProperty("avgTimePerQuestion", x.has("avgTimePerQuestion") ? x.get("avgTimePerQuestion").getAsInt() : 0);
        JsonObject aggr = new JsonObject();
        JsonArray stats = res.getAsJsonArray("aggrStats");
        aggr.add("1", stats.get(0).getAsJsonObject().get("aggrValue"));
        aggr.add("2", stats.get(1).getAsJsonObject().get("aggrValue"));
        aggr.add("10", res.get("numRight"));
        aggr.add("11", res.get("numWrong"));
        o.add("aggrMap", aggr);
        o.addProperty("isGroupTest", x.has("groupId"));
        return o;
    }

    /** The app's UserTestGroupScoreModel: the sums over the group's tests, per test and per section. */
    private JsonObject groupScore(JsonObject g) {
        JsonObject tg = st.get("testGroups", g.get("testGroupId").getAsInt()), o = new JsonObject();
        JsonArray tests = new JsonArray(), sections = new JsonArray(), subjects = new JsonArray();
        float score = 0, numScore = 0;
        int outOf = 0, total = 0, time = 0, right = 0, wrong = 0, numQ = 0, numOut = 0, marks = 0;
        for (JsonObject x : st.where("userTests", "groupId", g.get("id").getAsInt())) {
            JsonObject sc = scores(x), t = test(x);
            tests.add(sc);
            score += sc.get("score").getAsFloat();
            outOf += sc.get("outOf").getAsInt();
            total += sc.get("totalQCnt").getAsInt();
            time += sc.get("totalTimeTaken").getAsInt();
            numScore += sc.get("numericalScore").getAsFloat();
            numQ += sc.get("numericalQCnt").getAsInt();
            numOut += sc.get("numericalOutOf").getAsInt();
            marks = sc.get("marksPerQuestion").getAsInt();
            right += sc.getAsJsonObject("aggrMap").get("1").getAsInt();
            wrong += sc.getAsJsonObject("aggrMap").get("2").getAsInt();
            JsonObject section = sc.deepCopy();
            section.add("subjectId", st.get("classSubjects", t.get("subjectId").getAsInt()).get("subjectId"));
            for (JsonElement sub : tg.getAsJsonArray("subjects")) {
                for (JsonElement p : sub.getAsJsonObject().getAsJsonArray("quePatterns")) {
                    if (p.getAsJsonObject().get("id").equals(t.get("quePatternId"))) section.add("section", p.getAsJsonObject().get("section"));
                }
            }
            sections.add(section);
            subjects.add(subjectModel(st.get("subjects", section.get("subjectId").getAsInt())));
        }
        o.add("userTestId", g.get("id"));
        o.add("testId", tg.get("id"));
        o.add("testName", tg.get("name"));
        o.addProperty("score", score);
        o.addProperty("outOf", outOf);
        o.addProperty("totalQCnt", total);
        o.addProperty("totalTimeTaken", time);
        o.addProperty("avgTimePerQuestion", total == 0 ? 0 : time / total);
        o.addProperty("numericalScore", numScore);
        o.addProperty("numericalOutOf", numOut);
        o.addProperty("numericalQCnt", numQ);
        o.addProperty("graceMarks", 0);
        o.addProperty("marksPerQuestion", marks);
        JsonObject aggr = new JsonObject();
        aggr.addProperty("1", right);
        aggr.addProperty("2", wrong);
        o.add("aggrMap", aggr);
        o.addProperty("isGroupTest", true);
        o.add("subjects", subjects);
        o.add("testScores", tests);
        o.add("sectionScores", sections);
        return o;
    }

    // ---- the app's models

    /** The app's UserTestDetail (learning host). */
    private JsonObject detail(JsonObject x) {
        JsonObject t = test(x), o = new JsonObject(), m = new JsonObject();
        o.add("id", x.get("id"));
        o.add("userId", x.get("userId"));
        o.add("status", x.get("status"));
        o.addProperty("createdOn", LearningServer.date(new Date(ms(x, "created"))));
        o.addProperty("time", LearningServer.date(new Date()));
        o.add("answers", x.get("answers"));
        o.add("unknownQuestionsIds", x.get("unknown"));
        JsonArray metrics = new JsonArray();
        for (Map.Entry<String, JsonElement> e : x.getAsJsonObject("timings").entrySet()) {
            JsonObject me = new JsonObject();
            me.addProperty("userTestId", x.get("id").getAsInt());
            me.addProperty("questionId", Integer.parseInt(e.getKey()));
            me.add("timeSpent", e.getValue());
            metrics.add(me);
        }
        if (metrics.size() > 0) o.add("metrics", metrics);
        for (String f : new String[]{"id", "name", "typeId", "subjectId", "duration", "displayAnswers", "chapterIds"}) m.add(f, t.get(f));
        JsonArray names = new JsonArray(), qs = new JsonArray();
        for (int ch : ids(t, "chapterIds")) names.add(st.get("chapters", ch).get("name"));
        for (JsonObject q : questions(t)) qs.add(question(q, t, revealed(x)));
        m.add("chapterNames", names);
        m.add("questions", qs);
        o.add("test", m);
        return o;
    }

    /** The app's Question (learning host); the right options only once the answers may be shown. */
    private JsonObject question(JsonObject q, JsonObject t, boolean reveal) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("actualQId", q.get("id"));
        for (String f : new String[]{"chapterId", "conceptId", "description", "levelId", "evaluationTypeId"}) o.add(f, q.get(f));
        o.addProperty("hasMultiAns", false);
        o.addProperty("isNumerical", q.has("numerical") && q.get("numerical").getAsBoolean());
        o.addProperty("score", marks(t));
        o.addProperty("solutionUrl", "/learning/api/questions/" + q.get("id").getAsInt() + "/solution");
        o.add("options", options(q, reveal));
        return o;
    }

    private JsonArray options(JsonObject q, boolean reveal) {
        JsonArray out = new JsonArray();
        if (!reveal && q.has("numerical") && q.get("numerical").getAsBoolean()) return out;
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject op = e.getAsJsonObject().deepCopy();
            if (!reveal) op.remove("isCorrect");
            else if (!op.has("isCorrect")) op.addProperty("isCorrect", 0);
            out.add(op);
        }
        return out;
    }

    /** The app's TestModel (assessment host), with its questions as details. */
    private JsonObject testModel(JsonObject t, boolean reveal) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "name", "typeId", "orgId", "subjectId", "levelId", "duration", "displayAnswers", "testCategoryId", "testGroupId", "quePatternId"}) {
            if (t.has(f)) o.add(f, t.get(f));
        }
        o.add("displayName", t.get("createdBy"));
        o.add("chapters", t.get("chapterIds"));
        List<JsonObject> qs = questions(t);
        o.addProperty("noOfQuestions", qs.size());
        o.addProperty("marks", qs.size() * marks(t));
        JsonObject span = t.has("start") ? t : t.has("testGroupId") ? st.get("testGroups", t.get("testGroupId").getAsInt()) : null;
        if (span != null) {
            o.addProperty("startTime", LearningServer.date(new Date(ms(span, "start"))));
            o.addProperty("endTime", LearningServer.date(new Date(ms(span, "end"))));
            o.addProperty("startTimeMillis", ms(span, "start"));
            o.addProperty("timeLeft", Math.max(0, (ms(span, "start") - System.currentTimeMillis()) / 1000));
        }
        o.addProperty("serverTime", LearningServer.date(new Date()));
        o.addProperty("online", online(t));
        o.addProperty("publish", true);
        o.addProperty("linked", t.has("testGroupId"));
        JsonArray details = new JsonArray();
        for (JsonObject q : qs) {
            JsonObject d = new JsonObject(), qm = new JsonObject();
            d.addProperty("id", t.get("id").getAsInt() * 1000 + q.get("id").getAsInt());
            for (String f : new String[]{"id", "chapterId", "conceptId", "levelId", "evaluationTypeId", "description", "imageUrl"}) qm.add(f, q.get(f));
            boolean num = q.has("numerical") && q.get("numerical").getAsBoolean();
            qm.addProperty("isNumerical", num);
            qm.addProperty("isObjType", !num);
            qm.addProperty("score", marks(t));
            qm.addProperty("solutionUrl", "/learning/api/questions/" + q.get("id").getAsInt() + "/solution");
            qm.add("options", options(q, reveal));
            d.add("question", qm);
            details.add(d);
        }
        o.add("details", details);
        return o;
    }

    /** The app's UserTestModel (assessment host). */
    private JsonObject userTestModel(JsonObject x, boolean withTest) {
        JsonObject t = test(x), o = new JsonObject();
        o.add("id", x.get("id"));
        o.addProperty("createdOn", LearningServer.date(new Date(ms(x, "created"))));
        o.add("userId", x.get("userId"));
        o.add("status", x.get("status"));
        o.addProperty("time", LearningServer.date(new Date()));
        o.add("answers", x.get("answers"));
        o.add("test", testModel(t, revealed(x) && withTest));
        if (!withTest) o.getAsJsonObject("test").remove("details");
        o.addProperty("totalQCnt", ids(t, "questionIds").size());
        if (evaluated(x)) {
            JsonObject res = result(x);
            for (String f : new String[]{"score", "outOf", "numericalScore", "numericalOutOf", "numericalQCnt"}) o.add(f, res.get(f));
        }
        for (String f : new String[]{"totalTimeTaken", "avgTimePerQuestion"}) if (x.has(f)) o.add(f, x.get(f));
        return o;
    }

    /** The app's TestGroupModel. */
    private JsonObject testGroup(JsonObject tg) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "name", "classId", "duration", "examPattern", "showResult", "displayAnswers", "multiOrg"}) o.add(f, tg.get(f));
        JsonArray divisions = new JsonArray();
        for (JsonElement d : tg.getAsJsonArray("divisionIds")) {
            JsonObject cd = new JsonObject();
            cd.add("classId", tg.get("classId"));
            cd.add("divisionId", d);
            divisions.add(cd);
        }
        o.add("divisions", divisions);
        o.addProperty("startTime", LearningServer.date(new Date(ms(tg, "start"))));
        o.addProperty("endTime", LearningServer.date(new Date(ms(tg, "end"))));
        o.addProperty("startTimeMillis", ms(tg, "start"));
        o.addProperty("timeLeft", Math.max(0, (ms(tg, "start") - System.currentTimeMillis()) / 1000));
        JsonArray subjects = new JsonArray();
        for (JsonElement e : tg.getAsJsonArray("subjects")) {
            JsonObject s = e.getAsJsonObject(), so = new JsonObject(), sub = st.get("subjects", s.get("subjectId").getAsInt());
            so.add("id", s.get("id"));
            so.add("testGroupId", tg.get("id"));
            so.add("serial", s.get("serial"));
            so.add("subject", subjectModel(sub));
            JsonArray patterns = new JsonArray();
            int n = 0;
            for (JsonElement p : s.getAsJsonArray("quePatterns")) {
                JsonObject po = p.getAsJsonObject().deepCopy();
                po.add("testGrpSubId", s.get("id"));
                po.add("subjectModel", subjectModel(sub));
                n += po.get("noOfQuestions").getAsInt();
                patterns.add(po);
            }
            so.addProperty("noOfQuestions", n);
            so.add("quePatterns", patterns);
            subjects.add(so);
        }
        o.add("subjects", subjects);
        return o;
    }

    /** A question's solution as the app's one-page content. */
    static JsonObject solution(JsonObject q) {
        JsonObject p = new JsonObject(), para = new JsonObject();
        p.addProperty("pageNo", 1);
        para.addProperty("paragraphNo", 1);
        para.add("content", q.get("solution"));
        para.addProperty("mediaType", "TEXT");
        JsonArray paras = new JsonArray();
        paras.add(para);
        p.add("paragraphs", paras);
        return p;
    }

    private JsonObject userTestGroup(JsonObject g, boolean withTests) {
        JsonObject tg = st.get("testGroups", g.get("testGroupId").getAsInt()), o = new JsonObject();
        o.add("id", g.get("id"));
        o.addProperty("createdOn", LearningServer.date(new Date(ms(g, "created"))));
        o.add("userId", g.get("userId"));
        o.add("status", g.get("status"));
        o.addProperty("time", LearningServer.date(new Date()));
        o.add("testGroup", testGroup(tg));
        JsonArray tests = new JsonArray();
        for (JsonObject x : st.where("userTests", "groupId", g.get("id").getAsInt())) {
            JsonObject m = userTestModel(x, withTests);
            if (withTests && evaluated(g) && tg.get("displayAnswers").getAsBoolean()) m.add("test", testModel(test(x), true));
            tests.add(m);
        }
        o.add("userTests", tests);
        if (evaluated(g)) {
            JsonObject sc = groupScore(g);
            for (String f : new String[]{"score", "outOf", "totalQCnt", "totalTimeTaken", "avgTimePerQuestion"}) o.add(f, sc.get(f));
        }
        return o;
    }

    private static JsonObject subjectModel(JsonObject sub) {
        JsonObject o = AccountApi.idName(sub);
        o.add("courseId", sub.get("courseId"));
        o.add("drawableIcon", sub.get("drawableIcon"));
        return o;
    }

    // ---- small helpers

    private JsonObject test(JsonObject x) {
        return st.get("tests", x.get("testId").getAsInt());
    }

    private List<JsonObject> questions(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids(t, "questionIds")) out.add(st.get("questions", id));
        return out;
    }

    private JsonObject answer(JsonObject x, JsonObject q) {
        for (JsonElement e : x.getAsJsonArray("answers")) {
            if (qid(test(x), e.getAsJsonObject().get("questionId").getAsInt()) == q.get("id").getAsInt()) return e.getAsJsonObject();
        }
        return null;
    }

    /** Assigned to the user: a test or group of the user's class, of no or the user's organisation, of no or the user's division. */
    private boolean assigned(JsonObject u, JsonObject t) {
        int classId = t.has("classId") ? t.get("classId").getAsInt() : st.get("classSubjects", t.get("subjectId").getAsInt()).get("classId").getAsInt();
        return classId == u.get("classId").getAsInt()
                && (!t.has("orgId") || t.get("orgId").equals(u.get("orgId")))
                && (!t.has("divisionIds") || t.getAsJsonArray("divisionIds").contains(u.get("divisionId")))
                && (!t.has("ownerId") || t.get("ownerId").equals(u.get("id")));
    }

    private boolean revealed(JsonObject x) {
        return status(x) != UNFINISHED && test(x).get("displayAnswers").getAsInt() == 1;
    }

    private static boolean online(JsonObject t) {
        return !t.has("online") || t.get("online").getAsBoolean();
    }

    private static boolean evaluated(JsonObject x) {
        return status(x) == EVALUATED || status(x) == A_EVALUATED;
    }

    private static int status(JsonObject x) {
        return x.get("status").getAsInt();
    }

    private static int marks(JsonObject t) {
        return t.has("markPerQ") ? t.get("markPerQ").getAsInt() : 1;
    }

    /** The question of an answer's question id: a test detail id (above testId * 1000) on the assessment host, the question id itself on the learning host. */
    private static int qid(JsonObject t, int questionId) {
        int detail = questionId - t.get("id").getAsInt() * 1000;
        return detail > 0 ? detail : questionId;
    }

    private static long ms(JsonObject o, String f) {
        return o.get(f).getAsLong();
    }

    private static List<Integer> ids(JsonObject o, String f) {
        List<Integer> out = new ArrayList<>();
        if (o.has(f) && o.get(f).isJsonArray()) for (JsonElement e : o.getAsJsonArray(f)) out.add(e.getAsInt());
        return out;
    }

    private static JsonArray json(Iterable<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) a.add(new JsonPrimitive(id));
        return a;
    }
}
