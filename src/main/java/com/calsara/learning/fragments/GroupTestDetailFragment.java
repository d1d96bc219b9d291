/*
 * Shows the name, classes, subjects and schedule of one group test, and lists the tests linked to
 * it. onCreateView registers the receiver and sends the linked-tests request.
 * initializeUIComponents looks up the views and fills the header through injectData. The reply
 * arrives in renderUI, which fills the list. testGroupModel is the state they share:
 * fetchLinkedTests reads its id and injectData reads its other fields.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.LinkTestsAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.AssessmentClient;
import com.calsara.learning.model.TestClassDivisionModel;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.TestGroupSubjectModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.recievers.AssessmentTestReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.UserSubjectsHolder;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Details of one group test (menu 82 of the group test row) and the tests linked to it. A linked
 * test opens LinkTestDetailFragment. setTestGroupModel must be called before the view is created.
 */
public class GroupTestDetailFragment extends BaseFragment {

    /**
     * Read by both the request and the header, and never changed here after setTestGroupModel.
     */
    private TestGroupModel testGroupModel;

    /**
     * Kept from onAttach and used for the layout manager, the adapter, the class names and
     * setTitle's cast to Activity.
     */
    private Context context;

    private TextView nameView;
    private TextView classView;
    private TextView subjectsView;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private RecyclerView linkedTestsRV;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers only when BaseFragment holds no receiver yet, so running onCreateView again on
        // the same instance does not add a second one.
        if (getReceiver() == null) {
            registerReceiver(new AssessmentTestReceiver(this, getContext()), CallbackAction.ASSESSMENT_GET_LINKED_TESTS.name());
        }

        // The request goes out before the layout is inflated. Its reply is handled later in
        // renderUI.
        fetchLinkedTests();
        return createLayoutView(R.layout.fragment_group_test_detail, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        nameView = view.findViewById(R.id.gtd_name);
        classView = view.findViewById(R.id.gtd_className);
        subjectsView = view.findViewById(R.id.gtd_subjectNames);
        startDateView = view.findViewById(R.id.gtd_startDate);
        startTimeView = view.findViewById(R.id.gtd_startTime);
        endTimeView = view.findViewById(R.id.gtd_endTime);
        durationView = view.findViewById(R.id.gtd_duration);
        linkedTestsRV = view.findViewById(R.id.gtd_linkedTestsRV);
        ImageView backButton = view.findViewById(R.id.gtd_backButtonId);

        backButton.setOnClickListener(LearningUtil.onBackClickListener());
        linkedTestsRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // injectData writes into the views found above, so it must run after them.
        injectData();
    }

    private void injectData() {
        // No locale is passed, so the device's default locale is used. The date pattern gives a
        // two-digit day, a short month name and a four-digit year. The time pattern gives a
        // 12-hour time with an AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm aaa");

        nameView.setText(testGroupModel.getName());

        // As in the group test row: without divisions the class comes from the class id.
        List<TestClassDivisionModel> divisions = testGroupModel.getDivisions();
        if (divisions != null && divisions.size() > 0) {
            classView.setText(LearningUtil.getClassAndDivisionNames(divisions, context));
        } else {
            classView.setText(UserSubjectsHolder.getInstance().getclass(testGroupModel.getClassId()));
        }

        StringBuilder subjectNames = new StringBuilder();
        // ", " is added only between names: subjects A and B give "A, B", and a single subject
        // gives just its name.
        for (TestGroupSubjectModel m : testGroupModel.getSubjects()) {
            if (subjectNames.length() > 0) {
                subjectNames.append(", ");
            }
            subjectNames.append(m.getSubject().getName());
        }
        subjectsView.setText(subjectNames);

        // The date and the first time both come from the start time. The end time is shown as a
        // time only.
        startDateView.setText(simpleDateFormat.format(testGroupModel.getStartTime()));
        startTimeView.setText(simpleTimeFormat.format(testGroupModel.getStartTime()));
        endTimeView.setText(simpleTimeFormat.format(testGroupModel.getEndTime()));
        // The duration is the format argument of the group_test_duration string.
        durationView.setText(getString(R.string.group_test_duration, testGroupModel.getDuration()));
    }

    @Override
    public void renderUI(String data, String callbackName) {
        // The receiver listens only for ASSESSMENT_GET_LINKED_TESTS, so that is the only case
        // handled.
        switch (CallbackAction.valueOf(callbackName)) {
            case ASSESSMENT_GET_LINKED_TESTS: {
                // A TypeToken is used because a generic List type is erased at runtime. The JSON
                // array is parsed into TestModel items.
                List<TestModel> tests = JsonUtils.fromJson(data, new TypeToken<List<TestModel>>() {}.getType());
                linkedTestsRV.setAdapter(new LinkTestsAdapter(context, true, tests));
            }
            break;
        }
    }

    @Override
    public void setTitle() {
        ((Activity) context).setTitle(getString(R.string.testdetail_title));
    }

    public void setTestGroupModel(TestGroupModel testGroupModel) {
        this.testGroupModel = testGroupModel;
    }

    /**
     * Masks the screen, then asks for the tests linked to this group's id. The reply comes back
     * under ASSESSMENT_GET_LINKED_TESTS, the action the receiver was registered for.
     */
    private void fetchLinkedTests() {
        LearningUtil.broadCastMaskAction(getContext());
        AssessmentClient client = new AssessmentClient(getContext());
        BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.ASSESSMENT_GET_LINKED_TESTS);
        client.getLinkedTests(testGroupModel.getId(), callback);
    }
}
