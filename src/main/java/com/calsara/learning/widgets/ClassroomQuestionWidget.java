/*
 * Shows the user's classroom questions for an event as a horizontal, snapping list and sends the
 * user's answers. loadData asks the live service for the user's questions on the event.
 * _renderWidget builds a fresh adapter from the reply, registers this widget as its submit
 * listener and sets up the list. Answers pass through onSubmitQuestion and submitAnswer, and
 * addOrRemoveQuestion adds or drops single questions in the current adapter. eventId, set in
 * loadData, must be in place before any request.
 */
package com.calsara.learning.widgets;

import static com.calsara.learning.util.LearningUtil.broadCastMaskAction;
import static com.calsara.learning.util.LearningUtil.broadCastUnMaskAction;
import static com.calsara.learning.util.LearningUtil.hideViews;
import static com.calsara.learning.util.LearningUtil.showToast;
import static com.calsara.learning.util.LearningUtil.showViews;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.ClassroomQuestionsRVAdapter;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.listeners.SubmitQuestionListener;
import com.calsara.learning.model.EventQuestionModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.UserEventQuestionModel;
import com.calsara.learning.paging.DefaultPaginationScrollListener;
import com.calsara.learning.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ClassroomQuestionWidget extends AbstractWidget implements SubmitQuestionListener {

    final Context context;
    private String eventId;
    RecyclerView rvClassroomQuestions;
    private TextView noClassroomQuestions;

    ClassroomQuestionWidget(Context context, WidgetName widgetName, String authToken, WidgetAction action, BaseFragment fragment) {
        super(context, widgetName, authToken, action, fragment);
        this.context = context;
        this.authToken = authToken;
        noClassroomQuestions = getContainerView().findViewById(R.id.noClassroomQuestions);
        rvClassroomQuestions = getContainerView().findViewById(R.id.rv_classroom_questions);
    }


    @Override
    void _renderWidget(String response) {
        // Only GET_CLASSROOM_QUESTIONS is handled. The adapter is built even for an empty reply,
        // so questions added later through addOrRemoveQuestion have an adapter to go into.
        switch (this.widgetAction) {
            case GET_CLASSROOM_QUESTIONS:
                Type questions = new TypeToken<List<UserEventQuestionModel>>() {
                }.getType();
                List<UserEventQuestionModel> eventQuestionList = JsonUtils.fromJson(response, questions);
                if (eventQuestionList == null || eventQuestionList.size() == 0){
                    showAdapterItems(false);
                }else
                    showAdapterItems(true);

                ClassroomQuestionsRVAdapter classroomQuestionsRVAdapter
                        = new ClassroomQuestionsRVAdapter(context, eventQuestionList);
                classroomQuestionsRVAdapter.setSubmitQuestionListener(this);
                LinearLayoutManager linearLayoutManager
                        = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
                // attachToRecyclerView throws IllegalStateException if a fling listener is already
                // set. On a view that already has one, such as after an earlier render, the snap
                // helper is skipped.
                if (rvClassroomQuestions.getOnFlingListener() == null){
                    linearSnapHelper.attachToRecyclerView(rvClassroomQuestions);
                    rvClassroomQuestions.setOnFlingListener(linearSnapHelper);
                }

                rvClassroomQuestions.setClipToPadding(false);
                rvClassroomQuestions.setLayoutManager(linearLayoutManager);
                rvClassroomQuestions.setItemAnimator(new DefaultItemAnimator());
                rvClassroomQuestions.setAdapter(classroomQuestionsRVAdapter);

                DefaultPaginationScrollListener paginationScrollLoader = new DefaultPaginationScrollListener<>(
                        linearLayoutManager, new PageResponse(1, 1),
                        (page) -> {
                        });

                // Each render is a new widget, so the listener of the previous render is kept on the
                // shared view and removed from it.
                Object previousLoader = rvClassroomQuestions.getTag(R.id.rv_classroom_questions);
                if (previousLoader != null)
                    rvClassroomQuestions.removeOnScrollListener((RecyclerView.OnScrollListener) previousLoader);
                // The view's own id serves as the tag key, because setTag(int, Object) accepts
                // only resource ids as keys.
                rvClassroomQuestions.setTag(R.id.rv_classroom_questions, paginationScrollLoader);
                rvClassroomQuestions.addOnScrollListener(paginationScrollLoader);
        }
    }

    /**
     * optionsMap maps a question id to the chosen option id. With question 5 and the map {5: 21},
     * option 21 is set and the answer is submitted. If there is no entry for 5, a toast asks for a
     * selection and no request is made.
     */
    @Override
    public void onSubmitQuestion(final UserEventQuestionModel userEventQuestionModel
            , Map<Integer, Integer> optionsMap) {
        Integer optionId = optionsMap.get(userEventQuestionModel.getEventQuestion().getQuestion().getId());
        if (optionId != null) {
            userEventQuestionModel.setOptionId(optionId);
            submitAnswer(userEventQuestionModel);
        } else {
            showToast(context, "Please select option");
        }
    }

    /**
     * Masks the screen while the answer is posted, and unmasks it on the UI thread in every
     * outcome. On success, the server's id for the answer is stored on the submitted model and the
     * adapter is refreshed so the item can reflect it.
     */
    private void submitAnswer(final UserEventQuestionModel userEventQuestionModel) {
        broadCastMaskAction(context);
        final ClassroomQuestionWidget classroomQuestionWidget = this;
        LiveClient liveClient = new LiveClient(context);
        liveClient.submitUserEventQuestion(userEventQuestionModel, (context, b) -> {
            broadCastMaskAction(classroomQuestionWidget.context);
            ((Activity) classroomQuestionWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    broadCastUnMaskAction(classroomQuestionWidget.context);
                    if (!b.getBoolean("hasError")) {
                        Type reference = new TypeToken<UserEventQuestionModel>() {
                        }.getType();
                        UserEventQuestionModel eventQuestionModel = JsonUtils.fromJson(b.getString("data"), reference);
                        if (eventQuestionModel != null)
                            userEventQuestionModel.setId(eventQuestionModel.getId());
                        ClassroomQuestionsRVAdapter classroomQuestionsRVAdapter
                                = (ClassroomQuestionsRVAdapter) classroomQuestionWidget.rvClassroomQuestions.getAdapter();
                        if (classroomQuestionsRVAdapter != null)
                            classroomQuestionsRVAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
    }

    /**
     * Depends on eventId, which only loadData assigns.
     */
    private void fetchClassroomQuestions(AsyncHttpResponseHandler responseHandler) {
        LiveClient liveClient = new LiveClient(context);
        liveClient.getUserEventQuestions(eventId, responseHandler);
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> params) {
        // A non-String eventId entry throws ClassCastException here, and a missing one leaves
        // eventId null for the request.
        this.eventId = (String) params.get("eventId");
        fetchClassroomQuestions(responseHandler);
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {
    }

    /**
     * Adding fetches the question only when the current adapter has no item for this id, and
     * removing acts only on an item that is present. When the last item is removed, the view
     * switches to the empty-state text. With no adapter yet, an add still fetches and a remove
     * does nothing.
     */
    public void addOrRemoveQuestion(int questionId, boolean adding) {
        UserEventQuestionModel eventQuestionAvailable = null;
        ClassroomQuestionsRVAdapter classroomQuestionsRVAdapter
                = (ClassroomQuestionsRVAdapter) rvClassroomQuestions.getAdapter();
        if (classroomQuestionsRVAdapter != null)
            eventQuestionAvailable = classroomQuestionsRVAdapter.isItemAvailable(questionId);

        if (adding){
            if (eventQuestionAvailable == null)
                addUserEventQuestionModel(questionId);
        }else{
            if (eventQuestionAvailable != null) {
                classroomQuestionsRVAdapter.remove(eventQuestionAvailable);
                if (classroomQuestionsRVAdapter.getItemCount() == 0)
                    showAdapterItems(false);
            }
        }
    }

    /**
     * Fetches one event question and handles the reply on the UI thread. The question is wrapped
     * in a fresh UserEventQuestionModel, added to the current adapter, and the list is shown. An
     * error or unparsable reply changes nothing.
     */
    private void addUserEventQuestionModel(int questionId) {
        ResponseCallback responseCallback = (context, b) -> {
            ((Activity) context).runOnUiThread(()-> {

                if (!b.getBoolean("hasError")) {

                    Type reference = new TypeToken<EventQuestionModel>() {
                    }.getType();
                    EventQuestionModel eventQuestionModel = JsonUtils.fromJson(b.getString("data"), reference);
                    if (eventQuestionModel == null) return;
                    UserEventQuestionModel userEventQuestionModel= new UserEventQuestionModel();
                    userEventQuestionModel.setEventQuestion(eventQuestionModel);
                    ClassroomQuestionsRVAdapter classroomQuestionsRVAdapter
                            = (ClassroomQuestionsRVAdapter) rvClassroomQuestions.getAdapter();
                    if (classroomQuestionsRVAdapter != null)
                        classroomQuestionsRVAdapter.add(userEventQuestionModel);
                    showAdapterItems(true);
                }
            });
        };
        new LiveClient(context).getEventQuestion(eventId, questionId, responseCallback);
    }

    /**
     * true shows the list and hides the empty-state text, and false does the reverse.
     */
    private void showAdapterItems(boolean val) {
        if (val) {
            hideViews(noClassroomQuestions);
            showViews(rvClassroomQuestions);
        } else {
            showViews(noClassroomQuestions);
            hideViews(rvClassroomQuestions);
        }
    }


}
