/*
 * Shows named items as tappable text rows and tracks which are chosen, in single- or multi-select
 * mode. Single mode keeps one selectedPosition. Multi mode keeps a SparseArray from adapter
 * position to item, which the four-argument constructor creates when isMultiSelect is true, or
 * which comes in through setItems or setSelectedPositions. Each tap updates that state, tells the
 * OnItemChange listener and calls notifyDataSetChanged, so every row is rebound and restyled.
 * onBindViewHolder paints selected rows orange and the others with a blue border, unless
 * background changes are turned off.
 */
package com.calsara.learning.adapter.common;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class ItemSelectRVAdapter extends RecyclerView.Adapter<ItemSelectRVAdapter.ViewHolder> {

    private Context context;
    private List<Item> items;
    private OnItemChange onItemChange;
    /**
     * In single mode the first row starts out selected.
     */
    private int selectedPosition = 0;
    private boolean modifyBackground = true;
    /**
     * When true in multi mode, every row is drawn as selected whatever the selection state.
     */
    private boolean selectedItemsNoChange = false;
    /**
     * -1 means multi mode accepts any number of selected items.
     */
    private int maxSelectItems = -1;
    private boolean isMultiSelect;
    private SparseArray<Item> selectedPositions;

    public ItemSelectRVAdapter(Context context, List<Item> items, OnItemChange onItemChange) {
        this.context = context;
        this.items = items;
        this.onItemChange = onItemChange;
    }

    public ItemSelectRVAdapter(Context context, List<Item> items, OnItemChange onItemChange, boolean isMultiSelect) {
        this.context = context;
        this.items = items;
        this.onItemChange = onItemChange;
        this.isMultiSelect = isMultiSelect;
        if (isMultiSelect) {
            selectedPositions = new SparseArray<>();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int pos) {
        final Item item = items.get(pos);
        holder.itemView.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = true;
                if (isMultiSelect) {
                    // A row counts as selected when its adapter position has an entry in the map,
                    // and tapping it toggles that entry.
                    Item itemSelected = selectedPositions.get(holder.getAdapterPosition());
                    if (itemSelected == null) {
                        // With maxSelectItems 3 and three entries already in the map, tapping a
                        // fourth unselected row shows a toast and returns before any state change,
                        // callback or refresh.
                        if (maxSelectItems != -1 && selectedPositions.size() >= maxSelectItems) {
                            LearningUtil.showToast(ItemSelectRVAdapter.this.context, context.getString(R.string.max_items_to_select_msg, maxSelectItems));
                            return;
                        }
                        selectedPositions.put(holder.getAdapterPosition(), item);
                    } else {
                        selected = false;
                        selectedPositions.remove(holder.getAdapterPosition());
                    }
                    if (onItemChange != null) {
                        onItemChange.onItemChange(item, selected);
                    }
                } else {
                    // Single mode calls the one-argument callback; multi mode calls the
                    // two-argument one with the new selected state.
                    selectedPosition = holder.getAdapterPosition();
                    if (onItemChange != null) {
                        onItemChange.onItemChange(item);
                    }
                }
                // Rebinding every row is what clears the old highlight from rows that are no
                // longer selected.
                notifyDataSetChanged();
            }
        });
        // Styling reads the same state the click handler writes, looked up by the position being
        // bound.
        if (modifyBackground) {
            if (isMultiSelect) {
                if (selectedPositions.get(pos) != null) {
                    changeColor(holder.itemView, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
                } else {
                    changeColor(holder.itemView, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
                }

            } else {
                if (selectedPosition == pos) {
                    changeColor(holder.itemView, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
                } else {
                    changeColor(holder.itemView, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
                }
            }
        }
        // Runs after the normal styling, so it overrides it.
        if (selectedItemsNoChange && isMultiSelect) {
            changeColor(holder.itemView, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
        }
    }

    private void changeColor(@NonNull TextView v, int backgroundDrawableId, int bgColor, int txtColor) {
        // From Jelly Bean on, the row gets the drawable background; older versions get only the
        // plain background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(context.getResources().getDrawable(backgroundDrawableId));
        } else {
            v.setBackgroundColor(context.getResources().getColor(bgColor));
        }
        v.setTextColor(context.getResources().getColor(txtColor));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the items and the selection map together, so the map's positions must refer to the
     * new list.
     */
    public void setItems(List<Item> items, SparseArray<Item> selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Does not refresh rows; the caller must notify the adapter before the change shows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setModifyBackground(boolean modifyBackground) {
        this.modifyBackground = modifyBackground;
    }

    public void setOnItemChangeListener(OnItemChange onItemChange) {
        this.onItemChange = onItemChange;
    }

    /**
     * Rows display getName(), while getItem() carries the value the caller works with.
     */
    public interface Item<T> {
        String getName();

        T getItem();

    }

    public int getMaxSelectItems() {
        return maxSelectItems;
    }

    public void setMaxSelectItems(int maxSelectItems) {
        this.maxSelectItems = maxSelectItems;
    }

    public boolean isSelectedItemsNoChange() {
        return selectedItemsNoChange;
    }

    public void setSelectedItemsNoChange(boolean selectedItemsNoChange) {
        this.selectedItemsNoChange = selectedItemsNoChange;
    }

    public SparseArray<Item> getSelectedPositions() {
        return selectedPositions;
    }

    public void setSelectedPositions(SparseArray<Item> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemView;

        ViewHolder(View viewGroup) {
            super(viewGroup);
            itemView = viewGroup.findViewById(R.id.itemButton);
        }
    }

    /**
     * Listeners implement both forms, and which one fires depends on the adapter's mode.
     */
    public interface OnItemChange<T> {
        void onItemChange(Item<T> item);

        void onItemChange(Item<T> item, boolean selected);

    }
}
