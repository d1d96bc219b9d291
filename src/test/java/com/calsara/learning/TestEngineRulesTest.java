/*
 * Checks the server's test rules by calling its HTTP API directly, with no screens. Covered are
 * starting, saving, submitting and cancelling a learning test, the test list's filters and paging,
 * and an assessment's assignment, start window and single submission. token signs in and reads the
 * token from the JSON reply. call parses replies that are JSON objects, while raw Host.call text
 * is used where a reply is an error message or empty. optionsWithAnswer counts options carrying
 * isCorrect, which tells whether answers are revealed.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsara.learning.host.Host;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The rules the test jobs (D1 to D14) rest on, as the stand-in server keeps them. */
public class TestEngineRulesTest extends AppTest {

    static String token(String user, String pass) throws Exception {
        // Parses the reply as JSON, so a reply without a token throws rather than being passed on.
        return json(Host.call("POST", "/learning/api/auth", null, "userName=" + user + "&passWord=" + pass)).getAsJsonObject().get("token").getAsString();
    }

    private static JsonElement json(String s) {
        return JsonParser.parseString(s);
    }

    private static JsonObject call(String method, String path, String token, String body) throws Exception {
        // Only for replies that are a JSON object; error text or an empty body goes through
        // Host.call instead.
        return json(Host.call(method, path, token, body)).getAsJsonObject();
    }

    private static int optionsWithAnswer(JsonObject detail) {
        int n = 0;
        for (JsonElement q : detail.getAsJsonObject("test").getAsJsonArray("questions")) {
            // Counts where the key is present whatever its value, so an option with isCorrect
            // false counts too.
            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) n += o.getAsJsonObject().has("isCorrect") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aLearningTestIsScoredFromItsAnswersAndShowsAnswersOnlyWhenFinished() throws Exception {
        String asha = token("asha", "asha123");
        String url = call("POST", "/learning/api/usertests", asha, "{\"testId\":101}").get("testURL").getAsString();
        // Starting test 101 again returns the same testURL, so the running attempt is reused.
        assertEquals(url, call("POST", "/learning/api/usertests", asha, "{\"testId\":101}").get("testURL").getAsString());
        // Before submission no option reveals an answer and the solution is refused.
        assertEquals(0, optionsWithAnswer(call("GET", url, asha, null)));
        assertTrue(Host.call("GET", "/learning/api/questions/1/solution", asha, null).contains("once you have finished"));
        // Question 7 is not part of this test, so saving an answer for it is refused.
        assertTrue(Host.call("PUT", url, asha, "{\"qsnAnswers\":[{\"questionId\":7,\"options\":[71]}]}").contains("not in this test"));
        // Another student's token cannot read this attempt.
        assertTrue(Host.call("GET", url, token("ravi", "ravi123"), null).contains("This is not your test"));

        JsonObject result = call("POST", url, asha, "{\"qsnAnswers\":[{\"questionId\":1,\"options\":[12]},{\"questionId\":3,\"options\":[32]},"
                + "{\"questionId\":4,\"answer\":\"45.0\"}],\"unknownQuestions\":[2]}");
        // Worked score: option 12 on question 1 is wrong (11 is right), 32 on question 3 is right,
        // and "45.0" on question 4 is right, scoring 1.0 as numerical. That gives 2.0 of 4,
        // aggregate values 2 and 1, and question 2, sent as unknown, yields concept 12 in the UQ
        // list.
        assertEquals(2.0, result.get("score").getAsDouble(), 0);
        assertEquals(4, result.get("outOf").getAsInt());
        assertEquals(1.0, result.get("numericalScore").getAsDouble(), 0);
        JsonArray stats = result.getAsJsonArray("aggrStats");
        assertEquals(2, stats.get(0).getAsJsonObject().get("aggrValue").getAsInt());
        assertEquals(1, stats.get(1).getAsJsonObject().get("aggrValue").getAsInt());
        assertEquals("[12]", call("GET", url + "/conceptIds?type=UQ", asha, null).get("uqConceptIds").toString());

        // Once finished, 13 options carry isCorrect, and the solution is given.
        assertEquals(13, optionsWithAnswer(call("GET", url, asha, null)));
        assertTrue(Host.call("GET", "/learning/api/questions/1/solution", asha, null).contains("So the HCF is 4."));
        // A finished attempt refuses both saving and cancelling.
        assertTrue(Host.call("PUT", url, asha, "{\"qsnAnswers\":[]}").contains("already finished"));
        assertTrue(Host.call("PUT", url + "/cancel", asha, null).contains("already finished"));
    }

    @Test
    public void theTestListFollowsClassStatusFiltersAndPages() throws Exception {
        String asha = token("asha", "asha123"), ravi = token("ravi", "ravi123");
        // ravi sees one test; asha's pages of 2 come to 3, the last holding 1, so asha has 5
        // tests.
        assertEquals(1, call("POST", "/learning/api/tests/report?limit=50&pageIndex=1", ravi, "{}").getAsJsonArray("testBeans").size());
        JsonObject page3 = call("POST", "/learning/api/tests/report?limit=2&pageIndex=3", asha, "{\"conditions\":[]}");
        assertEquals(3, page3.getAsJsonObject("pagingParams").get("noOfPages").getAsInt());
        assertEquals(1, page3.getAsJsonArray("testBeans").size());

        String url = call("POST", "/learning/api/usertests", asha, "{\"testId\":103}").get("testURL").getAsString();
        // Submitting with no answers still finishes test 103, which the status filter then lists.
        call("POST", url, asha, "{\"qsnAnswers\":[]}");
        String solved = "{\"conditions\":[{\"column\":\"status\",\"op\":\"IN\",\"dataType\":\"INTEGER\",\"value\":\"10,12\"}]}";
        JsonArray beans = call("POST", "/learning/api/tests/report?limit=50&pageIndex=1", asha, solved).getAsJsonArray("testBeans");
        assertEquals(1, beans.size());
        assertEquals("Electricity Basics", beans.get(0).getAsJsonObject().get("name").getAsString());
        // Excluding statuses 10, 12 and 8 leaves the other 4 of asha's 5 tests.
        String unsolved = solved.replace("\"IN\"", "\"NOT_IN\"").replace("10,12", "10,12,8");
        assertEquals(4, call("POST", "/learning/api/tests/report?limit=50&pageIndex=1", asha, unsolved).getAsJsonArray("testBeans").size());
        // Filtering on a column the server does not know is refused.
        assertTrue(Host.call("POST", "/learning/api/tests/report?limit=50&pageIndex=1", asha, solved.replace("status", "teacher")).contains("Unknown filter column"));

        // A chapter test needs a chapter, one with questions and in the student's class.
        assertTrue(Host.call("POST", "/learning/api/usertests", asha, "{\"typeId\":2}").contains("Please choose a chapter"));
        assertTrue(Host.call("POST", "/learning/api/usertests", asha, "{\"chapterIds\":[1031],\"typeId\":2}").contains("no questions"));
        assertTrue(Host.call("POST", "/learning/api/usertests", asha, "{\"chapterIds\":[901],\"typeId\":2}").contains("not in your class"));
    }

    @Test
    public void anAssessmentTestKeepsItsWindowItsStudentsAndOneSubmission() throws Exception {
        String asha = token("asha", "asha123");
        // An assessment must be assigned and already open, and with none running runningTest
        // returns an empty body.
        assertTrue(Host.call("POST", "/assessment/usertests?testId=201", token("ravi", "ravi123"), null).contains("not assigned to you"));
        assertTrue(Host.call("POST", "/assessment/usertests?testId=203", asha, null).contains("not started yet"));
        assertEquals("", Host.call("GET", "/assessment/usertests/runningTest", asha, null));

        int id = call("POST", "/assessment/usertests?testId=202", asha, null).get("id").getAsInt();
        // Starting 202 twice gives the same attempt, which runningTest also reports.
        assertEquals(id, call("POST", "/assessment/usertests?testId=202", asha, null).get("id").getAsInt());
        assertEquals(id, call("GET", "/assessment/usertests/runningTest", asha, null).get("id").getAsInt());
        call("PUT", "/assessment/usertests/" + id, asha, "{\"answers\":[{\"questionId\":202007,\"options\":[71]}]}");
        // The saved answer and the one sent at submission both count, giving status 12 and score
        // 4.0.
        JsonObject done = call("POST", "/assessment/usertests/" + id, asha, "{\"answers\":[{\"questionId\":202009,\"answer\":\"3\"}]}");
        assertEquals(12, done.get("status").getAsInt());
        assertEquals(4.0, done.get("score").getAsDouble(), 0);
        // The submission also feeds the chapter analysis for chapter 1012.
        assertTrue(Host.call("GET", "/learning/api/chaAnalysis?chapterId=1012", asha, null).contains("{\"groupId\":1,\"aggrId\":1,\"aggrValue\":2}"));
        assertEquals("", Host.call("GET", "/assessment/usertests/runningTest", asha, null));
        // After submission nothing is running, a second submission is refused and the test cannot
        // be started again.
        assertTrue(Host.call("POST", "/assessment/usertests/" + id, asha, "{\"answers\":[]}").contains("already accepted"));
        assertTrue(Host.call("POST", "/assessment/usertests?testId=202", asha, null).contains("already taken"));
        // Even after submission the assessment's options do not reveal isCorrect.
        assertFalse(call("GET", "/assessment/usertests/" + id, asha, null).getAsJsonObject("test").getAsJsonArray("details").get(0)
                .getAsJsonObject().getAsJsonObject("question").getAsJsonArray("options").get(0).getAsJsonObject().has("isCorrect"));
    }
}
