/*
 * Feeds a navigation menu to an ExpandableListView. parentMenu lists the groups in order, and
 * menuModelMap maps each group's MenuModel to its list of children. The row layouts and text view
 * ids come from the constructor, so one adapter can drive different layouts. Group rows size their
 * icon and divider from dimension resources named after the menu id and change text color when
 * expanded. Child rows show a name with a leading icon.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsara.learning.R;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;
import java.util.Map;

/**
 * Adapter for left navigation menu.
 * Note that this Adaptet will handle only 2 level menu, and no sub child.
 */
public class NavigationListAdapter extends BaseExpandableListAdapter {

    protected List<MenuModel> parentMenu;
    /**
     * Keyed by the same MenuModel objects found in parentMenu. Lookups depend on MenuModel's
     * equals and hashCode.
     */
    protected Map<MenuModel, List<MenuModel>> menuModelMap;
    protected Context context;
    protected int parentLayOutId, childLayoutId, parentMenuId, childMenuId;

    public NavigationListAdapter(Context context, List<MenuModel> parentMenu,
                                 Map<MenuModel, List<MenuModel>> menuModelMap,
                                 int parentLayOutId, int childLayoutId, int parentMenuId, int childMenuId) {
        this.parentMenu = parentMenu;
        this.menuModelMap = menuModelMap;
        this.context = context;
        this.parentLayOutId = parentLayOutId;
        this.childLayoutId = childLayoutId;
        this.parentMenuId = parentMenuId;
        this.childMenuId = childMenuId;
    }

    @Override
    public int getGroupCount() {
        return parentMenu.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the map has no children instead of causing an error.
        if (menuModelMap.get(parentMenu.get(groupPosition)) == null) return 0;
        return menuModelMap.get(parentMenu.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentMenu.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects the group to have a child list. The list view calls this only for positions
        // below getChildrenCount.
        return menuModelMap.get(parentMenu.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when there is one and inflates a new one only otherwise.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(parentLayOutId, null);
        }
        MenuModel navItem = (MenuModel) getGroup(groupPosition);
        TextView menuNameTV = (TextView) view.findViewById(parentMenuId);
        menuNameTV.setText(navItem.getName());
        ImageView iconImageView = (ImageView) view.findViewById(R.id.navIcon);

        // The icon size comes from per-item dimension resources named after the menu id. For menu
        // id 5, this looks up "@dimen/leftnav_icon_width_5" and "@dimen/leftnav_icon_height_5".
        final String widthName = "@dimen/leftnav_icon_width_" + navItem.getMenuId();
        final String heightName = "@dimen/leftnav_icon_height_" + navItem.getMenuId();
        int resIdW = context.getResources().getIdentifier(widthName, null, context.getPackageName());
        int widthDp = (int)LearningUtil.getDimension(context, resIdW);
        int resIdH = context.getResources().getIdentifier(heightName, null, context.getPackageName());
        int heightDp = (int)LearningUtil.getDimension(context, resIdH);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthDp, heightDp);
        iconImageView.setLayoutParams(layoutParams);
        iconImageView.setImageDrawable(context.getResources().getDrawable(navItem.getIconId()));
        iconImageView.setTag(navItem.getMenuId());
        TextView navLine = (TextView) view.findViewById(R.id.navLine);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) navLine.getLayoutParams();
        // The divider is inset on both sides by the icon width, so its length follows each item's
        // icon size.
        layoutParams1.leftMargin = widthDp;
        layoutParams1.rightMargin = widthDp;
        navLine.setLayoutParams(layoutParams1);
        // The item with menu id 10 shows no divider. Every other item shows it, and the else
        // branch resets visibility on recycled rows.
        if (navItem.getMenuId() == 10) {
            navLine.setVisibility(View.GONE);
        } else {
            navLine.setVisibility(View.VISIBLE);
        }
        // Expanded groups get peach text and collapsed groups get black text. This is reapplied on
        // each call because rows are reused.
        if (isExpanded) {
            menuNameTV.setTextColor(context.getResources().getColor(R.color.new_peach));
        } else {
            menuNameTV.setTextColor(context.getResources().getColor(R.color.new_black));
        }
        return view;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MenuModel navItem = (MenuModel) getChild(groupPosition, childPosition);

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(childLayoutId, null);
        }
        TextView menuNameTV = (TextView) view.findViewById(childMenuId);
        menuNameTV.setText(navItem.getName());
        // An icon id of 0 means the item has no icon, so a default outline label drawable is shown
        // to its left.
        if (navItem.getIconId() != 0) {
            menuNameTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(navItem.getIconId()), null, null, null);
        } else {
            menuNameTV.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_label_outline), null, null, null);
        }
        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
