/*
 * Shows one related test: its name, how many users have taken it, and a solve button. Tapping the
 * button builds a TestRequest carrying the test's id and passes it to LearningUtil.createUserTest
 * with the host activity. setTestBean must be called before initializeUIComponents, which reads
 * testBean directly.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.model.TestBean;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.util.LearningUtil;

public class RelatedTestFragment extends BaseFragment{

    private Button button;
    private TextView testNameView;
    private TextView takenByView;

    private TestBean testBean;

    public RelatedTestFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

         return createLayoutView(R.layout.fragment_relatedtests_item, inflater,container);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void renderUI(String jsonResult, String resultActionType) {
    }

    @Override
    public void setTitle() {
    }

    public TestBean getTestBean() {
        return testBean;
    }

    public void setTestBean(TestBean testBean) {
        this.testBean = testBean;
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container,View rootview) {
        testNameView = (TextView) rootview.findViewById(R.id.rt_testNameId);
        testNameView.setText(testBean.getName());

        takenByView = (TextView) rootview.findViewById(R.id.rt_takenByUsers);
        takenByView.setText(String.valueOf(testBean.getNoOfUsersTaken()));

        button = (Button) rootview.findViewById(R.id.rt_solveBtnId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestRequest testRequest = new TestRequest();
                // Only the test id is put on the request, and other TestRequest fields are left at
                // their defaults.
                testRequest.setTestId(testBean.getTestId());
                LearningUtil.createUserTest(getActivity(),testRequest);
            }
        });
    }

}
