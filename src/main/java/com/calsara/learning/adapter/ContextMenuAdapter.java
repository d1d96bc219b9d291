/*
 * Backs a list menu where each row shows a model's drawable and text. Rows are reused through the
 * view holder pattern: a new row is inflated and its two views are stored as the row's tag, while
 * a recycled row reads them back from that tag. Item ids come from each model's getId, widened to
 * long.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsara.learning.R;
import com.calsara.learning.model.ContextMenuModel;

import java.util.List;

public class ContextMenuAdapter extends BaseAdapter {

    Context context;
    List<ContextMenuModel> listContextMenuItems;
    /**
     * Fetched from the context again whenever a new row has to be inflated.
     */
    LayoutInflater inflater;

    public ContextMenuAdapter(Context context, List<ContextMenuModel> listContextMenuItems) {
        this.context = context;
        this.listContextMenuItems = listContextMenuItems;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_context_menu_item, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_menu);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView_menu);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so no view lookups are repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.imageView.setImageDrawable(listContextMenuItems.get(position).getDrawable());
        viewHolder.textView.setText(listContextMenuItems.get(position).getText());

        return convertView;
    }

    @Override
    public int getCount() {
        return listContextMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listContextMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listContextMenuItems.get(position).getId();
    }

    static class ViewHolder {
        protected ImageView imageView;
        protected TextView textView;
    }
}
