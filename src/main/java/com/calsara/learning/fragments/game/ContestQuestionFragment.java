/*
 * Loads a random question from the server, shows it in a QuestionFragmentNew and judges the user's
 * answer against a per-user record kept through ContestLastAnsweredDAO. onCreateView registers the
 * CONTEST_QUESTION receiver and requests the question. initializeUIComponents loads or creates the
 * user's record and leaves the screen if the record already shows a correct answer. renderUI
 * builds the child question fragment with this fragment as its answer listener. onAnswered counts
 * attempts: a correct answer opens the spinning-game reward, while a wrong answer allows one more
 * try and then leaves.
 */
package com.calsara.learning.fragments.game;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.db.dao.ContestLastAnsweredDAO;
import com.calsara.learning.db.dao.SQLContestLastAnsweredDAO;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.QuestionFragmentNew;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.model.rewards.ContestLastAnsweredModel;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;
import java.util.Set;

public class ContestQuestionFragment extends BaseFragment implements QuestionFragmentNew.OnAnswered {

    private Question question = null;
    /**
     * Holds the user's attempt count and correct-answer flag. initializeUIComponents reassigns it
     * from the DAO.
     */
    private ContestLastAnsweredModel model = null;
    private ContestLastAnsweredDAO dao = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        registerReceiver(new DefaultBroadCastReceiver(this, getContext()),
                CallbackAction.CONTEST_QUESTION.name());

        // Must exist before initializeUIComponents reads the user's record through it.
        dao = new SQLContestLastAnsweredDAO(getContext());
        getRandomQuestion();

        UserActivityLogger.log(getContext(), Action.CONTEST_VIEW, null, null);

        return createLayoutView(R.layout.fragment_contestquestion, inflater, container);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            super.readSavedInstanceState(savedInstanceState);
            model = (ContestLastAnsweredModel) savedInstanceState.getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("model", model);
    }

    private void getRandomQuestion() {
        CommonsClient client = new CommonsClient(getContext());
        client.get("/learning/api/randomquestions",
                new DefaultCallback(getContext(), CallbackAction.CONTEST_QUESTION));
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup parent, View rootView) {

        User user = LearningUtil.getUser(getContext());
        model = dao.get(user.getId());
        // No stored record: any row for the user is deleted and a fresh one is added. A matching
        // in-memory model starts at count 0, today's date and not correct, and later dao.update
        // calls write it back.
        if (model == null) {
            dao.delete(user.getId());
            dao.add(user.getId());

            model = new ContestLastAnsweredModel();
            model.setUserId(user.getId());
            model.setCount(0);
            model.setAnsDate(LearningUtil.today());
            model.setAnswdCorrect(false);
        } else{
            // Already answered correctly: leave the contest screen
            if(model.isAnswdCorrect()){
                // The question request sent in onCreateView is still outstanding when the screen
                // is left here.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void renderUI(String data, String responseType) {
        question = JsonUtils.fromJson(data, new TypeToken<Question>() {}.getType());
        QuestionFragmentNew questionFragment = new QuestionFragmentNew();
        // Starts with an empty answer map, so no option is preselected.
        SparseArray<UserTestAnswer> userAnswerMap = new SparseArray<>();
        questionFragment.setShowAnswers(false);
        questionFragment.setUserAnswerMap(userAnswerMap);
        questionFragment.setQuestion(question);
        questionFragment.setShowAnswers(false);
        questionFragment.setReadOnly(false);
        questionFragment.setOnAnsweredListener(this);

        LearningUtil.replaceFragment(getActivity(), R.id.questionContentId, questionFragment, Tag.ContestQuestion, false);
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void onAnswered(int index, Question question, UserTestAnswer userAnswer) {
        // Options are walked in the Set's iteration order, not the order the user picked them. A
        // selection that matches no option leaves the answer wrong.
        Set<Option> options = question.getOptions();
        List<Integer> userOptions = userAnswer.getOptions();
        boolean isUserAnswerCorrect = false;
        // The first selected option decides the result
        for(Option opt : options){
            if(userOptions.contains(opt.getId())){
                isUserAnswerCorrect = opt.getIsCorrect()==1;
                break;
            }
        }

        // The count and flag are persisted before the reward screen opens, so a return visit
        // leaves immediately at initializeUIComponents.
        if(isUserAnswerCorrect){
            model.setCount(model.getCount() + 1);
            model.setAnswdCorrect(true);
            dao.update(model);

            SpinningGameFragment spinningGameFragment = new SpinningGameFragment();
            spinningGameFragment.setRewardFor(question.getActualQId());
            LearningUtil.replaceFragment(getActivity(), R.id.main_content, spinningGameFragment, Tag.SpinGame);
        } else {
            // A first wrong answer raises count 0 to 1 and shows the first-chance error while
            // staying on screen. A second raises it to 1 to 2 and shows a dialog whose OK leaves
            // the screen. At count 2 or more, the error shows and the screen closes without
            // updating the record.
            if(model.getCount()< 2) {
                model.setCount(model.getCount() + 1);
                model.setAnswdCorrect(false);
                dao.update(model);
                if (model.getCount() < 2) {
                    LearningUtil.showErrorDialog(getContext(), getString(R.string.first_chance_contest_answered_wrong));
                } else {
                    LearningUtil.showMessageDialog(getContext(), getString(R.string.second_chance_contest_answered_wrong), R.string.btnOk, -1, (dialog, which) -> {
                        getActivity().onBackPressed();
                    }, null);
                }
            } else {
                LearningUtil.showErrorDialog(getContext(), getString(R.string.second_chance_contest_answered_wrong));
                getActivity().onBackPressed();
            }
        }
    }

}
