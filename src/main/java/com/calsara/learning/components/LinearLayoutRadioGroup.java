package com.calsara.learning.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.RequiresApi;

/**
 * RadioGroup whose children are LinearLayouts, each holding a RadioButton as its first child. The
 * tracker keeps only one of these buttons checked.
 */
public class LinearLayoutRadioGroup extends RadioGroup {

    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // pass-through listener
    private OnHierarchyChangeListener hierarchyChangeListener;


    public LinearLayoutRadioGroup(Context context) {
        super(context);
        init();
    }

    public LinearLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        checkedChangeListener = new CheckedStateTracker();
        hierarchyChangeListener = null;
        // Registered through super because the override below only stores the listener.
        super.setOnHierarchyChangeListener(new PassThroughHierarchyChangeListener());

    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // only stores the listener; the internal listener stays registered and forwards to it
        hierarchyChangeListener = listener;

    }


    /**
     * Internal hierarchy listener that registers the radio button wrapped
     * in each LinearLayout child with the group's checked state tracker.
     */
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {

        /**
         * View.generateViewId needs API 17.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onChildViewAdded(View parent, View child) {
            // registers the radio button of the new child

            if (parent instanceof RadioGroup && child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;
                // Runs when the LinearLayout is added, so its RadioButton must already be its
                // first child. Any other view there makes this cast throw.
                RadioButton radioButton = (RadioButton) linearLayout.getChildAt(0);
                if (radioButton.getId() == View.NO_ID) {
                    // generates an id if it's missing
                    radioButton.setId(View.generateViewId());
                }
                // Replaces any checked-change listener already set on the button.
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
            }
            if (hierarchyChangeListener != null) {
                hierarchyChangeListener.onChildViewAdded(parent, child);
            }

        }

        public void onChildViewRemoved(View parent, View child) {
            if (parent instanceof RadioGroup && child instanceof LinearLayout) {
                View first = ((LinearLayout) child).getChildAt(0);
                if (first instanceof RadioButton) {
                    ((RadioButton) first).setOnCheckedChangeListener(null);
                }
            }
            if (hierarchyChangeListener != null) {
                hierarchyChangeListener.onChildViewRemoved(parent, child);
            }


        }
    }

    /**
     * <p>This set of listeners is used to track checked state in the group's children
     * and their descendants.</p>
     * <p>
     * <p>When the checked state of a RadioButton is changed to "checked", we
     * must clear the previously checked RadioButton in the group.</p>
     */
    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // check() looks the button up by id, which is why every button gets an id. This also
            // runs when a button is unchecked.
            check(id);
        }
    }
}
