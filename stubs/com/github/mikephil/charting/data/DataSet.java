// Stand-in for MPAndroidChart's DataSet: the entries of one series with their colours and value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private int[] colors = {Color.GRAY};
    private ValueFormatter valueFormatter;

    /**
     * The label is dropped and not kept, unlike the library's DataSet, which stores it for the
     * legend.
     */
    public DataSet(List<E> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void clear() {
        entries.clear();
    }

    public void addEntry(E entry) {
        entries.add(entry);
    }

    public List<E> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
