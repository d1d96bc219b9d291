/*
 * Shows the worked solution of a question given through setQuestion. Creating the view inflates
 * the layout, registers a receiver for GET_QUESTION_SOLUTION and requests the question's solution
 * URL. renderUI parses the reply as a page and renders its content into the layout, drawing images
 * from a folder named after the question. setQuestion has to be called before the view is created;
 * with no question nothing is requested.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.Question;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.File;

public class QuestionSolutionFragment extends BaseFragment {

    private Question question;
    private LinearLayout questionSolutionLayout;
    private TextView questionSolutionError;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createLayoutView(R.layout.fragment_question_solution,inflater, container);
        // Registered before the request so the reply reaches renderUI.
        registerReceiver(new ContentReceiver(this, getContext()), CallbackAction.GET_QUESTION_SOLUTION.name());
        fetchQuestionSolution();
        return view;
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View rootView) {
        questionSolutionLayout = (LinearLayout) rootView.findViewById(R.id.questionSolutionContentId);
        questionSolutionError = (TextView) rootView.findViewById(R.id.questionSolutionErrorId);
    }


    private void fetchQuestionSolution() {
        // With no question set, no request is made and the screen is not masked.
        if (question!= null) {
            LearningUtil.broadCastMaskAction(getContext());
            ContentClient contentClient = new ContentClient(getContext());
            BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.GET_QUESTION_SOLUTION);
            contentClient.fetchQuestionSolution(question.getSolutionUrl(),callback);
        }
    }


    @Override
    public void renderUI(String response,String action) {
        // The action argument is not checked; any null or empty reply shows this dialog and leaves
        // the layout empty.
        if (LearningUtil.isNull(response) || LearningUtil.isEmpty(response)) {
            LearningUtil.showMessageDialog(getContext(), "Solution does not exist for question");
            return;
        }
        try {
            Page page = JsonUtils.fromJson(response, new TypeToken<Page>() {
            }.getType());
            // Images are read from a folder built from the question's actual id: with "/" as the
            // separator, id 512 gives "Question_Images/512".
            LearningUtil.renderPageContent(getContext(),page,questionSolutionLayout,null,null,null,
                    "Question_Images" + File.separator + question.getActualQId());
        } catch (Exception e) {
            e.printStackTrace();
            LearningUtil.showViews(questionSolutionError);
        }
    }

    @Override
    public void setTitle() {
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
