/*
 * Feeds a list adapter view from a fixed list of items that repeats endlessly, so scrolling past
 * the last item wraps back to the first. getItem maps each position onto the list by remainder.
 * getView inflates the given layout only when no row is offered for reuse, then hands the row and
 * its item to the supplied binder to fill.
 */
package com.calsara.learning.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class CircularArrayAdapter extends ArrayAdapter<CircularArrayAdapter.Item> {
    private List<Item> items;
    private Context context;
    private int layoutId;
    private ViewDataBinder renderer;

    public CircularArrayAdapter(Context context, int layoutId, int resource, List<Item> items, ViewDataBinder dataBinder) {
        super(context, layoutId, resource, items);

        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.renderer = dataBinder;
    }

    @Override
    public int getCount() {
        // Reports a practically unbounded row count, so positions never run out; no rows when empty.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Item getItem(int position) {
        // The position wraps around the list: with 5 items, position 12 gives item 2.
        position = position % items.size();
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    /**
     * A marker with no methods; what an item holds is up to the caller and its binder.
     */
    public interface Item {

    }

    public interface ViewDataBinder {
        void bind(View v, Item item);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            // A reused row is passed to the binder unchanged, so the binder must set every field
            // it shows.
            rowView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        } else {
            rowView = convertView;
        }
        Item item = getItem(position);
        renderer.bind(rowView, item);
        return rowView;
    }

}
