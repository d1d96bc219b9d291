/*
 * Shows a dialog that hosts a QuestionListFragment for one case study and lets the user save or
 * submit the answers. setEventCaseStudyModel must be called before the view is created, because
 * initializeComponents hands that model to the child fragment. The Save and Submit buttons each
 * ask the child to record its answers, then send the model held by the child's adapter through
 * LiveClient; both replies unmask the screen and report errors on the UI thread. The child reports
 * the case study's status through getQuestionUpdate, which shows both buttons only while the
 * status is unfinished.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.calsara.learning.R;
import com.calsara.learning.adapter.ClassroomCaseStudyQuestionRVAdapter;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.EventCaseStudyModel;
import com.calsara.learning.model.UserCaseStudyModel;
import com.calsara.learning.util.LearningUtil;

public class QuestionDialogFragment extends DialogFragment implements QuestionListFragment.GetQuestionsListner {
    private EventCaseStudyModel eventCaseStudyModel;

    /**
     * The inflated layout; initializeComponents looks up every control from it.
     */
    private View view=null;
    private Context context;
    private ImageView closeBtn;
    private QuestionListFragment questionListFragment;
    private Button btnSubmit;
    private Button btnSave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_empty_content, container, false);
        initializeComponents();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widens the dialog to full width and wraps its height; getDialog is null when the
        // fragment is not shown as a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initializeComponents() {
        closeBtn=view.findViewById(R.id.btnClose);
        btnSubmit=(Button)view.findViewById(R.id.btnSubmit);
        btnSave=(Button)view.findViewById(R.id.btnSave);
        QuestionDialogFragment dialogFragment = this;
        // The close button is wired only when a dialog exists.
        if (getDialog() != null) {
            closeBtn.setOnClickListener(view -> {
                dialogFragment.getDialog().cancel();
            });
        }
        context= getContext();
        questionListFragment=new QuestionListFragment();
        questionListFragment.setGetQuestionsListner(this);
        questionListFragment.setEventCaseStudyModel(eventCaseStudyModel);
        FragmentTransaction fragmentTx = getChildFragmentManager().beginTransaction();
        // The question list replaces anything in contentId under the Question tag and is kept off
        // the back stack.
        fragmentTx.replace(R.id.contentId, questionListFragment, Tag.Question.name());
        fragmentTx.disallowAddToBackStack();
        fragmentTx.commit();

        btnSubmit.setOnClickListener(view -> {

            // The reply is moved onto the UI thread of the activity passed as mContext; on success
            // a message is shown and the dialog is closed, and on hasError the errMsg text is
            // shown and the server error is broadcast.
            ResponseCallback callback = (mContext, data) -> {
                ((Activity) mContext).runOnUiThread(() -> {
                    LearningUtil.broadCastUnMaskAction(mContext);
                    if(data.getBoolean("hasError")) {
                        String errMsg = data.getString("errMsg");
                        LearningUtil.broadCastServerError(mContext, data);
                        LearningUtil.showErrorDialog(mContext, errMsg);
                    } else {
                        LearningUtil.showMessageDialog(mContext, "Case Study Submitted Successfully");
                        if(dialogFragment.getDialog() != null)
                            dialogFragment.getDialog().cancel();
                    }
                });
            };

            ClassroomCaseStudyQuestionRVAdapter classroomCaseStudyRVAdapter=dialogFragment.questionListFragment.getClassroomCaseStudyRVAdapter();
            // Runs before getModel, so the model read from the adapter comes after whatever the
            // child records.
            dialogFragment.questionListFragment.saveQuestionAnswerDetails();
            UserCaseStudyModel userCaseStudyModel = classroomCaseStudyRVAdapter.getModel();
            LiveClient liveClient=new LiveClient(dialogFragment.context);
            liveClient.submitUserCaseStudyAnswer(userCaseStudyModel, callback);
        });

        btnSave.setOnClickListener(view -> {

            ClassroomCaseStudyQuestionRVAdapter classroomCaseStudyRVAdapter=dialogFragment.questionListFragment.getClassroomCaseStudyRVAdapter();
            dialogFragment.questionListFragment.saveQuestionAnswerDetails();
            UserCaseStudyModel userCaseStudyModel = classroomCaseStudyRVAdapter.getModel();
            // Unlike submit, a successful save only shows a toast and leaves the dialog open.
            ResponseCallback callback = (mContext, data) -> {
                ((Activity) mContext).runOnUiThread(() -> {
                    LearningUtil.broadCastUnMaskAction(mContext);
                    if(data.getBoolean("hasError")) {
                        String errMsg = data.getString("errMsg");
                        LearningUtil.broadCastServerError(mContext, data);
                        LearningUtil.showErrorDialog(mContext, errMsg);
                    } else {
                        LearningUtil.showToast(mContext,"Answers saved successfully");
                    }
                });
            };
            LiveClient liveClient=new LiveClient(dialogFragment.context);
            liveClient.saveUserCaseStudyAnswer(userCaseStudyModel,callback);
        });

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    public EventCaseStudyModel getEventCaseStudyModel() {
        return eventCaseStudyModel;
    }

    public void setEventCaseStudyModel(EventCaseStudyModel eventCaseStudyModel) {
        this.eventCaseStudyModel = eventCaseStudyModel;
    }

    @Override
    public void getQuestionUpdate(Integer status) {
        // Any status other than UNFINISHED, including null, hides both Save and Submit.
        if(status != null && status == Status.UNFINISHED.getStatus()) {
            LearningUtil.showViews(btnSave,btnSubmit);
        } else {
            LearningUtil.hideViews(btnSave,btnSubmit);
        }
    }
}
