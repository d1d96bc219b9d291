/*
 * Pages through a list of questions, one UnknownQuestionsItemFragment each, always read-only with
 * answers shown, and numbers each page through the "q_num" argument.
 */
package com.calsara.learning.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.fragments.UnknownQuestionsItemFragment;
import com.calsara.learning.model.Question;

import java.util.List;

public class UnknownQuestionsPagerAdapter extends BasePagerAdapter {

    private List<Question> questions;

    public UnknownQuestionsPagerAdapter(FragmentManager fm, List<Question> questions) {
        super(fm);
        this.questions = questions;
    }

    @Override
    public Fragment getFragment(int position) {

        UnknownQuestionsItemFragment itemFragment = new UnknownQuestionsItemFragment();
        Bundle bundle = new Bundle();

        // q_num is one-based, so position 0 is question 1; an empty list leaves the fragment
        // without a question or arguments.
        if (questions != null && questions.size() > 0) {
            Question question = questions.get(position);
            bundle.putInt("q_num", position + 1);
            itemFragment.setQuestion(question);
            itemFragment.setReadOnly(true);
            itemFragment.setShowAnswers(true);
            itemFragment.setArguments(bundle);
        }

        return itemFragment;
    }

    @Override
    public int getCount() {
        // Needs a non-null questions list, unlike getFragment, which checks for null.
        return questions.size();
    }
}
