/*
 * Chart value formatter that shows each value as a whole number; the int cast truncates toward
 * zero, so 3.9 shows "3" and -2.7 shows "-2".
 */
package com.calsara.learning.charts.formatters;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class IntValueFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.valueOf((int) value);
    }

}
