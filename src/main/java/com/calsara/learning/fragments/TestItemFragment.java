/*
 * Shows one test name with a solve button; a click passes that name to the listener set through
 * setItemClickListener.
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

public class TestItemFragment extends BaseFragment {

    private String testName;
    private TextView testNameView;
    private Button button;
    private TestItemClickListener itemClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createLayoutView inflates fragment_test_item, and initializeUIComponents fills its
        // views.
        return createLayoutView(R.layout.fragment_test_item, inflater, container);
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void renderUI(String callbackInfo, String error) {
    }

    /**
     * Must be called before the view is built, because initializeUIComponents copies the name into
     * the label only once.
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View rootView) {
        this.testNameView = rootView.findViewById(R.id.testNameId);
        this.testNameView.setText(testName);
        this.button = rootView.findViewById(R.id.solveBtnId);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current testName field, so a later setTestName changes what is
                // reported even though the label is not updated. The listener must be set before
                // any click, since it is not checked for null.
                itemClickListener.onClick(testName);
            }
        });
    }

    public void setItemClickListener(TestItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Implemented by the owner of this item to learn which test was chosen, identified only by its
     * name.
     */
    public interface TestItemClickListener {
        public void onClick(String testName);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
