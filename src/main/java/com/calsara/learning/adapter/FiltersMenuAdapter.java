/*
 * Turns an expandable navigation list into a filter picker with one radio choice per group. Each
 * child row gets a freshly built radio button whose view id is the child's menu id, and
 * childCheckStates records, for each group position, the id of the chosen button. A click unchecks
 * the group's previous choice and records the new id; rebinding a row rechecks the recorded button
 * if it lies inside that row. Callers can read the live map and empty it with clear.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsara.learning.R;
import com.calsara.learning.model.MenuModel;

import java.util.List;
import java.util.Map;

public class FiltersMenuAdapter extends NavigationListAdapter {

    /**
     * Maps group position to the checked button's id; absent keys read as 0, which means no
     * choice, so a menu id of 0 is indistinguishable from no choice.
     */
    private SparseIntArray childCheckStates = new SparseIntArray();

    public FiltersMenuAdapter(Context context, List<MenuModel> listGroupOptions, Map<MenuModel, List<MenuModel>> childDataMap, int parentLayOutId, int childLayoutId, int parentMenuId, int childMenuId) {
        super(context, listGroupOptions, childDataMap, parentLayOutId, childLayoutId, parentMenuId, childMenuId);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Inflated with no parent, so the layout params on the group layout's root are not
        // applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(parentLayOutId, null);
        }

        MenuModel group = (MenuModel) getGroup(groupPosition);
        TextView groupMenu = (TextView) convertView.findViewById(parentMenuId);
        groupMenu.setText(group.getName());

        // Both branches set a color so a recycled view does not keep the expanded or collapsed
        // color of another group.
        if (isExpanded)
            groupMenu.setTextColor(context.getResources().getColor(R.color.new_peach));
        else
            groupMenu.setTextColor(context.getResources().getColor(R.color.new_black));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The base class builds or recycles the row; its compound drawables are cleared so the
        // radio button is the only marker.
        View rowView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        TextView childMenu = (TextView) rowView.findViewById(childMenuId);
        childMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        MenuModel childModel = (MenuModel) getChild(groupPosition, childPosition);
        ViewGroup layout = (ViewGroup) rowView;
        // A recycled row still holds the radio group added on its last bind; it is found by its
        // tag and removed first, so a row never collects several buttons.
        RadioGroup rg = (RadioGroup) layout.findViewWithTag("rg");
        if (rg != null) {
            layout.removeViewInLayout(rg);
        }
        layout.addView((RadioGroup) createRadioButton(parent, groupPosition, childModel));

        // Searches only this row, so the recorded button is rechecked only when it belongs here;
        // the new button starts unchecked otherwise.
        changeRadioButtonStatus(layout, groupPosition, true);

        return rowView;
    }

    private View createRadioButton(final ViewGroup parent, final int groupPosition, MenuModel childModel) {

        // Radio Group
        final RadioGroup radioGroup = new RadioGroup(context);
        // Each child gets its own RadioGroup with one button, so RadioGroup's exclusivity never
        // works across rows, which is why clicks uncheck the previous choice by hand.
        radioGroup.setTag("rg");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = (Gravity.END | Gravity.CENTER_VERTICAL);
        radioGroup.setLayoutParams(layoutParams);
        radioGroup.setGravity(Gravity.END);

        // Radio Button 1
        RadioButton rb = new RadioButton(context);
        // This id is what gets recorded and searched for later, so menu ids need to be non-zero
        // and unique among views under the list.
        rb.setId(childModel.getMenuId());
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: group 0 holds 12 and button 15 is tapped, so 12 is unchecked if its row
                // is currently under parent, and group 0 then maps to 15.
                if (childCheckStates.get(groupPosition) != v.getId()) {
                    changeRadioButtonStatus(parent, groupPosition, false);
                }
                childCheckStates.put(groupPosition, v.getId());
            }
        });

        LinearLayout.LayoutParams layoutParamsRadioButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so this is 5 px on the right, not 5 dp.
        layoutParamsRadioButton.setMargins(0, 0, 5, 0);

        rb.setLayoutParams(layoutParamsRadioButton);

        // Adding radio button to group
        radioGroup.addView(rb);

        return radioGroup;
    }

    /**
     * Does nothing when the group has no recorded choice or its button is not under parent.
     */
    private void changeRadioButtonStatus(ViewGroup parent, int groupPosition, boolean status) {
        if (childCheckStates.get(groupPosition) != 0) {

            RadioButton radioChild1 = parent.findViewById(childCheckStates.get(groupPosition));
            if (radioChild1 != null) {
                radioChild1.setChecked(status);
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect which buttons get
     * checked.
     */
    public SparseIntArray getChildCheckStates() {
        return childCheckStates;
    }

    /**
     * Forgets every choice; buttons already on screen keep their checked state until their rows
     * are rebound with new, unchecked buttons.
     */
    public void clear(){
        childCheckStates.clear();
    }
}
