/*
 * Pages through the questions of one or more user tests, one QuestionFragmentNew per question, and
 * holds the state all pages share: a SparseArray of the user's answers keyed by question id and a
 * list of question ids marked as not known. The single-test constructor reads flags and questions
 * from one UserTestDetail and reorders them; the multi-test constructor merges several details
 * grouped by subject. Fragments receive the shared map and list on creation, and setPrimaryItem
 * tracks the page on screen.
 */
package com.calsara.learning.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.enums.TestType;
import com.calsara.learning.fragments.QuestionFragmentNew;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.model.UserTestDetail;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserTestPagerAdapter extends BasePagerAdapter {

    private UserTestDetail userTestDetail;
    private List<Question> questions   = null;
    private boolean showAnswers = false;
    private boolean readOnly;
    private int testTypeId;
    private SparseArray<UserTestAnswer> userTestAnswerMap;
    private List<Integer> unknownQsnList;
    private QuestionFragmentNew currentFragment;
    private QuestionFragmentNew.OnAnswered onAnswered;

    /**
     * Leaves questions and all state null; getCount then reports one page and getFragment returns
     * a fragment with no question.
     */
    public UserTestPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public UserTestPagerAdapter(UserTestDetail userTestDetail, FragmentManager fm) {
        super(fm);
        this.userTestDetail = userTestDetail;
        userTestAnswerMap = new SparseArray<>();
        unknownQsnList = new ArrayList<>();
        testTypeId = userTestDetail.getTest().getTypeId();
        readOnly = LearningUtil.isTestForReadOnly(userTestDetail);
        showAnswers = userTestDetail.getTest().getDisplayAnswers() == 1 && LearningUtil.isShowSolutions(userTestDetail);
        questions = userTestDetail.getTest().getQuestions();
        moveNumQToLast(questions);
        // Answers must be loaded before moveWrongQToFirst below, because isAnsweredWrong looks
        // each question up in the answer map.
        populateAnswerMap(userTestDetail.getAnswers());
        populateUnknownQsnList(userTestDetail.getUnknownQuestionsIds());

        // For a read-only warm-up both stable sorts combine: with [N1 wrong, A right, B wrong, N2
        // unanswered], N being numerical, the first sort gives [A, B, N1, N2] and the second [B,
        // N1, A, N2].
        if (testTypeId == TestType.WARMUP.getType() && readOnly) {
            moveWrongQToFirst(questions);
        }
    }

    public UserTestPagerAdapter(List<UserTestDetail> userTestDetails, boolean readyonly, boolean showAnswers, FragmentManager fm, Integer sortBySubject) {
        super(fm);
        questions = new ArrayList<>();
        this.readOnly = readyonly;
        this.showAnswers = showAnswers;
        userTestAnswerMap = new SparseArray<>();
        unknownQsnList = new ArrayList<>();
        // The LinkedHashMap keeps subjects in the order they first appear among the details;
        // answers from every detail go into one map, so a repeated question id keeps the later
        // answer.
        Map<Integer, List<Question>> subjectWiseQsnMap = new LinkedHashMap<>();

        for (UserTestDetail utdl : userTestDetails) {
            populateAnswerMap(utdl.getAnswers());

            SubjectModel subject = AssessmentSubjectsHolder.getInstance().getClassSubject(utdl.getTest().getSubjectId()).getSubject();
            List<Question> qsns = subjectWiseQsnMap.get(subject.getId());

            if (qsns == null) {
                qsns = new ArrayList<>();
                subjectWiseQsnMap.put(subject.getId(), qsns);
            }
            qsns.addAll(utdl.getTest().getQuestions());
        }

        Set<Integer> subjectIds = subjectWiseQsnMap.keySet();
        for (Integer subjectId : subjectIds) {
            List<Question> qsn = subjectWiseQsnMap.get(subjectId);
            // Only -1 moves numerical questions last within each subject; any other value keeps
            // each subject's questions in their received order.
            if (sortBySubject.intValue() == -1)
              moveNumQToLast(qsn);
            questions.addAll(qsn);
        }
    }

    private void moveNumQToLast(List<Question> list) {
        // Stable sort: non-numerical questions first, numerical ones after
        Collections.sort(list, (q1, q2) -> Boolean.compare(q1.isNumerical(), q2.isNumerical()));
    }

    private void moveWrongQToFirst(List<Question> list) {
        // Stable sort: answered-wrong questions first, all others keep their order after them
        Collections.sort(list, (q1, q2) -> Boolean.compare(isAnsweredWrong(q2), isAnsweredWrong(q1)));
    }

    /**
     * A question with no recorded answer counts as not wrong, so it stays among the others after
     * the wrong ones.
     */
    private boolean isAnsweredWrong(Question q) {
        UserTestAnswer ua = userTestAnswerMap.get(q.getId());
        if (ua == null) {
            return false; //Can't do much
        }
        return !LearningUtil.isAnsweredCorrect(q, ua);
    }

    public void setOnAnsweredListener(QuestionFragmentNew.OnAnswered onAnswered) {
        this.onAnswered = onAnswered;
    }

    private void populateUnknownQsnList(List<Integer> unknownQuestionsIds) {
        if (unknownQuestionsIds != null) {
            for (Integer qsnId : unknownQuestionsIds) {
                unknownQsnList.add(qsnId);
            }
        }
    }

    protected void populateAnswerMap(List<UserTestAnswer> answers) {
        if (answers != null) {
            for (UserTestAnswer answer : answers) {
                userTestAnswerMap.put(answer.getQuestionId(), answer);
            }
        }
    }

    public Fragment getFragment(int position) {

        QuestionFragmentNew itemFragment = new QuestionFragmentNew();
        itemFragment.setHideQuestionHeader(true);
        // The listener is read when the page is created, so setOnAnsweredListener must be called
        // before pages are built for them to get it.
        itemFragment.setOnAnsweredListener(onAnswered);

        Bundle bundle = new Bundle();

        if (questions != null && questions.size() > 0) {
            Question question = questions.get(position);
            bundle.putInt("q_num", position + 1);
            itemFragment.setQuestion(question);
            // Every page gets the adapter's own answer map and unknown list instances rather than
            // per-page data.
            itemFragment.setUserAnswerMap(userTestAnswerMap);
            itemFragment.setQsnDontKnowList(unknownQsnList);
            itemFragment.setTestTypeId(testTypeId);
            itemFragment.setReadOnly(readOnly);
            itemFragment.setShowAnswers(showAnswers);
            itemFragment.setArguments(bundle);
        }

        return itemFragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentFragment = ((QuestionFragmentNew) object);
    }

    @Override
    public int getCount() {
        // An empty or null question list still reports one page, which getFragment fills with a
        // bare fragment.
        return (questions == null || questions.size() == 0) ? 1 : questions.size();
    }

    public SparseArray<UserTestAnswer> getUserTestAnswerMap() {
        return userTestAnswerMap;
    }

    public List<Integer> getUnknownQsnList() {
        return unknownQsnList;
    }

    public void reloadAnswerMap(List<UserTestAnswer> answers) {
        // Clearing and refilling keeps the same SparseArray instance, so the object already given
        // to pages and callers is the one updated.
        userTestAnswerMap.clear();
        populateAnswerMap(answers);
    }

    public QuestionFragmentNew getCurrentFragment() {
        return currentFragment;
    }

    public boolean showAnswers() {
        // Reads only the display flag, without the isShowSolutions check the single-test
        // constructor adds, and needs userTestDetail, which only that constructor sets.
        return userTestDetail.getTest().getDisplayAnswers() == 1;
    }

    private void shuffleQuestions() {
        Collections.shuffle(userTestDetail.getTest().getQuestions());
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
