/*
 * Shows the score of one user's group test: it requests the score when the view is created and
 * fills labels from the JSON that comes back in renderUI. onCreateView restores saved state,
 * registers a UserTestReceiver for GET_GROUP_TEST_SCORE once, and then starts the fetch with
 * userTestGroupId, so the id must be set first. The parsed UserTestGroupScoreModel is shared by
 * the result labels, the details list and the section-wise link. Tapping details shows or hides a
 * horizontal list of scores merged by subject, and both the id and the loaded data are kept across
 * recreation through the instance-state bundle.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.grouptest.UserScoresRVAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.enums.AggrType;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.UserScoresModel;
import com.calsara.learning.model.UserTestGroupScoreModel;
import com.calsara.learning.recievers.UserTestReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * This class fetches and displays the score of a user's group test, with the
 * initials of its subjects and the per subject scores.
 */
public class UserTestGroupScoreFragment extends BaseFragment {

    private TextView testNameTV;

    private TextView subjectNameTV;

    private TextView scoreTV;

    private TextView totalQTV;

    private TextView rightAnsTV;

    private TextView wrongAnsTV;

    private TextView notAnsTV;

    private TextView totalTimeTV;

    private TextView avgTimeTV;

    private TextView details;

    private RecyclerView groupTestRV;

    private TextView noResultsTV;

    private LinearLayout testGroupScoreLayout;

    /**
     * Group test whose score is fetched; it comes from setUserTestGroupId or from saved state and
     * defaults to 0.
     */
    private int userTestGroupId;

    /**
     * Per-subject scores merged from groupTestScore; this stays null until the details list is
     * first opened.
     */
    private List<UserScoresModel> testScores;

    /**
     * Parsed server response read by every display path; it is null until renderUI parses a
     * non-empty response or state is restored.
     */
    private UserTestGroupScoreModel groupTestScore;

    private TextView graceMarks;

    private TableRow graceMarksRow;

    private TextView graceMarksLine;

    private TextView sectionWiseScores;

    public UserTestGroupScoreFragment() {

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Saved state is read before the fetch so that a recreated fragment requests the same
        // userTestGroupId instead of 0.
        readSavedInstanceState(savedInstanceState);
        // The receiver is registered only when none exists yet, which avoids a second registration
        // for the same action.
        if(Objects.isNull(getReceiver())) {
            registerReceiver(new UserTestReceiver(this,getContext()),
                    CallbackAction.GET_GROUP_TEST_SCORE.name());
        }
        fetchGroupTestScore();
        return super.createLayoutView(R.layout.fragment_user_group_test_score,inflater,container);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        testNameTV = view.findViewById(R.id.testNameId);
        subjectNameTV = view.findViewById(R.id.subjectName);
        scoreTV = view.findViewById(R.id.scoreId);
        totalQTV = view.findViewById(R.id.totalQId);
        rightAnsTV = view.findViewById(R.id.rightAnsId);
        wrongAnsTV = view.findViewById(R.id.wrongAnsId);
        notAnsTV = view.findViewById(R.id.notAnsId);
        totalTimeTV = view.findViewById(R.id.timeTakenId);
        avgTimeTV = view.findViewById(R.id.avgTimeSpentPerQ);
        details = view.findViewById(R.id.details);
        groupTestRV = view.findViewById(R.id.groupTestRV);
        noResultsTV = view.findViewById(R.id.noResultsTV);
        testGroupScoreLayout = view.findViewById(R.id.testGroupScoreLayout);
        graceMarks = view.findViewById(R.id.graceMarks);
        graceMarksLine = view.findViewById(R.id.graceMarksLine);
        graceMarksRow = view.findViewById(R.id.graceMarksRow);
        sectionWiseScores = view.findViewById(R.id.sectionWiseScore);

        // Named reference to this fragment, used by the click lambdas below to reach its fields
        // and context.
        UserTestGroupScoreFragment fragment = this;

        details.setOnClickListener(v -> {
            // When the list is already visible it is hidden; otherwise it is shown and rebuilt
            // with a new adapter on every opening.
            if(fragment.groupTestRV.getVisibility() == View.VISIBLE) {
                LearningUtil.hideViews(fragment.groupTestRV);
            } else {
                LearningUtil.showViews(fragment.groupTestRV);
                // The merge is redone from the current groupTestScore each time, and its result is
                // stored so onSaveInstanceState can keep it.
                testScores = LearningUtil.mergeScoresBySubject(groupTestScore.getTestScores());
                UserScoresRVAdapter scoresRVAdapter = new UserScoresRVAdapter(fragment.getContext(),testScores);

                scoresRVAdapter.setSetAppBackgroundColor(true);
                LearningUtil.setHorizontalLayoutManagerToRV(fragment.getContext(),
                        fragment.groupTestRV);
                fragment.groupTestRV.setAdapter(scoresRVAdapter);
            }
        });

        // This link is made visible in renderUI only when the model has section scores, so the
        // list passed here comes from a loaded response.
        sectionWiseScores.setOnClickListener(v -> LearningUtil.openSubTests(fragment.getContext(),groupTestScore.getSectionScores()));
    }

    @Override
    public void renderUI(String response, String action) {
        // Enum valueOf throws IllegalArgumentException for a name that is not a CallbackAction
        // constant.
        switch(CallbackAction.valueOf(action)){
            case GET_GROUP_TEST_SCORE:
                if(!LearningUtil.isEmpty(response)) {
                    // The anonymous TypeToken subclass gives Gson the full target type to
                    // deserialize into.
                    groupTestScore = JsonUtils
                            .fromJson(response,
                                    new TypeToken<UserTestGroupScoreModel>() {

                            }.getType());
                    if(Objects.nonNull(groupTestScore.getSectionScores())) {
                        LearningUtil.showViews(sectionWiseScores);
                    }
                    LearningUtil.showViews(details);
                    setTestGroupScoreDetails();
                } else {
                    // An empty response hides the whole score layout and shows the no-results
                    // message instead.
                    LearningUtil.showViews(noResultsTV);
                    LearningUtil.hideViews(testGroupScoreLayout);
                }
                break;
            default:
                break;
        }
    }

    private void setTestGroupScoreDetails() {
        List<SubjectModel> subjects = groupTestScore.getSubjects();
        StringBuilder subjectNames = new StringBuilder();
        // Each subject adds its first letter and a separator, so Physics and Chemistry give "P | C
        // | ". A subject with an empty name adds only the separator.
        for(SubjectModel subjectModel : subjects) {
            if (!subjectModel.getName().isEmpty()) {
                subjectNames.append(subjectModel.getName().charAt(0));
            }
            subjectNames.append(" | ");
        }

        // Shown as score over maximum, e.g. 45 and 60 give "45/60".
        String score = groupTestScore.getScore()+"/"+groupTestScore.getOutOf();

        String totalTimeTaken = getContext().getResources().getString(R.string.not_available_text);

        String avgTimeSpent = getContext().getResources().getString(R.string.not_available_text);

        // The grace row is shown only for non-zero grace marks. The question count uses integer
        // division, so 5 grace marks at 2 marks per question display as "5(2)".
        if(groupTestScore.getGraceMarks() != 0) {
            LearningUtil.showViews(graceMarksLine,graceMarksRow);
            int graceQ = groupTestScore.getGraceMarks()/groupTestScore.getMarksPerQuestion();
            graceMarks.setText(String.valueOf(groupTestScore.getGraceMarks() +"("+graceQ+")"));
        }

        // When the total time is 0, both times keep the not-available text, even if an average is
        // present.
        if(groupTestScore.getTotalTimeTaken() != 0) {
            // The check is strictly greater than 60: 125 seconds gives "2 mins 5 secs", while
            // exactly 60 stays "60 secs".
            if (groupTestScore.getTotalTimeTaken() > 60) {
                int timeTakenMins = groupTestScore.getTotalTimeTaken() / 60;
                int timeTakenSecs = groupTestScore.getTotalTimeTaken() % 60;
                totalTimeTaken = String.format("%d mins %d secs", timeTakenMins, timeTakenSecs);
            } else {
                totalTimeTaken = groupTestScore.getTotalTimeTaken() + " secs";
            }
            // The average uses the same split, so 75 seconds becomes "1 mins 15 secs".
            if (groupTestScore.getAvgTimePerQuestion() > 60) {
                int minutes = groupTestScore.getAvgTimePerQuestion() / 60;
                int seconds = groupTestScore.getAvgTimePerQuestion() % 60;
                avgTimeSpent = String.format("%d mins %d secs", minutes, seconds);
            } else {
                avgTimeSpent = groupTestScore.getAvgTimePerQuestion() + " secs";
            }
        }

        testNameTV.setText(groupTestScore.getTestName());
        subjectNameTV.setText(subjectNames);
        scoreTV.setText(score);
        totalQTV.setText(String.valueOf(groupTestScore.getTotalQCnt()));
        // aggregate map keys: 1 = right answers, 2 = wrong answers
        rightAnsTV.setText(
                String.valueOf(groupTestScore.getAggrMap().get(AggrType.RIGHT.getAggrType())));
        wrongAnsTV.setText(
                String.valueOf(groupTestScore.getAggrMap().get(AggrType.WRONG.getAggrType())));
        // Not-answered is derived as total minus right minus wrong, e.g. 30, 20 and 6 give 4. The
        // Integer values from the map are unboxed here.
        notAnsTV.setText(
                String.valueOf(groupTestScore.getTotalQCnt() - (groupTestScore.getAggrMap().get(AggrType.RIGHT.getAggrType())
                        + groupTestScore.getAggrMap().get(AggrType.WRONG.getAggrType()))));
        totalTimeTV.setText(totalTimeTaken);
        avgTimeTV.setText(avgTimeSpent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userTestGroupId", userTestGroupId);
        // The list is cast because the Bundle API takes a Serializable. It is still null if
        // details were never opened.
        outState.putSerializable("testScores", (Serializable) testScores);
        outState.putSerializable("groupTestScore", groupTestScore);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (Objects.nonNull(savedInstanceState)) {
            // getInt returns 0 when the key is absent.
            userTestGroupId = savedInstanceState.getInt("userTestGroupId");
            testScores =
                    (List<UserScoresModel>) savedInstanceState.getSerializable("testScores");
            groupTestScore =
                    (UserTestGroupScoreModel) savedInstanceState.getSerializable("groupTestScore");

        }
    }

    private void fetchGroupTestScore() {
        LearningUtil.broadCastMaskAction(getContext());
        UserTestClient userTestClient = new UserTestClient(getContext());
        // The callback uses the same CallbackAction that the receiver was registered under in
        // onCreateView and that renderUI switches on.
        BaseCallback callback = CallbackFactory
                .getCallback(getContext(),
                        CallbackAction.GET_GROUP_TEST_SCORE);
        userTestClient.fetchGroupTestScores(userTestGroupId, callback);
    }

    public int getUserTestGroupId() {
        return userTestGroupId;
    }

    /**
     * Must be called before the view is created, because onCreateView fetches with this id. A
     * non-null saved-state bundle overwrites it.
     */
    public void setUserTestGroupId(int userTestGroupId) {
        this.userTestGroupId = userTestGroupId;
    }
}
