// Stand-in for MPAndroidChart's BubbleChart: one solid circle per entry (height from its value, size from its size) with its value as text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;

import java.util.List;

public class BubbleChart extends Chart<BubbleData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BubbleChart(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void drawData(Canvas canvas, BubbleData data, RectF area) {
        BubbleDataSet set = data.getDataSetByIndex(0);
        List<BubbleEntry> entries = set.getEntries();
        int slots = data.getXValCount();
        float min = 0;
        float max = 0;
        float maxSize = 0;
        for (BubbleEntry e : entries) {
            slots = Math.max(slots, e.getXIndex() + 1);
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            maxSize = Math.max(maxSize, Math.abs(e.getSize()));
        }
        if (slots == 0) {
            return;
        }
        // The left axis range, when the app set one, places the bubbles.
        if (!Float.isNaN(axisLeft.getAxisMinValue())) {
            min = axisLeft.getAxisMinValue();
        }
        if (!Float.isNaN(axisLeft.getAxisMaxValue())) {
            max = axisLeft.getAxisMaxValue();
        }
        if (max <= min) {
            max = min + 1;
        }
        if (maxSize == 0) {
            maxSize = 1;
        }
        useLabelText(Paint.Align.CENTER);
        float labelRoom = paint.getFontSpacing() + dp(4);
        float slot = area.width() / slots;
        float height = area.height() - labelRoom;
        float maxRadius = Math.min(slot, height) / 4;
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            BubbleEntry e = entries.get(i);
            xs[i] = area.left + slot * (e.getXIndex() + 0.5f);
            ys[i] = area.top + height - (e.getVal() - min) / (max - min) * height;
            paint.setColor(set.getColor(i));
            canvas.drawCircle(xs[i], ys[i], maxRadius * Math.abs(e.getSize()) / maxSize, paint);
        }
        useValueText(data, Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            drawText(canvas, format(set, entries.get(i), entries.get(i).getVal()), xs[i], ys[i]);
        }
        // Only the x-labels are drawn; no axis lines, grid lines or y-axis labels are drawn here,
        // which MPAndroidChart's BubbleChart draws unless they are turned off.
        useLabelText(Paint.Align.CENTER);
        for (int i = 0; i < slots; i++) {
            drawText(canvas, data.getXVal(i), area.left + slot * (i + 0.5f), area.bottom - labelRoom / 2);
        }
    }
}
