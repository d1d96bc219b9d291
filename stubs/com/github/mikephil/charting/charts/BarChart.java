// Stand-in for MPAndroidChart's BarChart: one solid bar per entry with its value as text and the x-labels beside the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context) {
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

    boolean isHorizontal() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data, RectF area) {
        BarDataSet set = data.getDataSetByIndex(0);
        List<BarEntry> entries = set.getEntries();
        int slots = data.getXValCount();
        // The value range comes only from the entries, with zero kept inside it; a range set
        // through getAxisLeft is ignored here, unlike MPAndroidChart's BarChart, which applies the
        // axis minimum and maximum.
        float min = 0;
        float max = 0;
        for (BarEntry e : entries) {
            slots = Math.max(slots, e.getXIndex() + 1);
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        if (slots == 0) {
            return;
        }
        if (max == min) {
            max = min + 1;
        }
        boolean horizontal = isHorizontal();
        // Room for the labels (under vertical bars, left of horizontal ones) and for the value text.
        useLabelText(Paint.Align.CENTER);
        float labelRoom = paint.getFontSpacing();
        if (horizontal) {
            labelRoom = 0;
            for (int i = 0; i < slots; i++) {
                labelRoom = Math.max(labelRoom, paint.measureText(data.getXVal(i)));
            }
        }
        labelRoom += dp(4);
        useValueText(data, Paint.Align.CENTER);
        float valueRoom = dp(4) + (horizontal ? paint.measureText("00000") : paint.getFontSpacing());
        float slot = (horizontal ? area.height() : area.width()) / slots;
        float thickness = slot * (1 - set.getBarSpacePercent() / 100f);
        float length = (horizontal ? area.width() : area.height()) - labelRoom - 2 * valueRoom;
        float zero = labelRoom + valueRoom + (0 - min) / (max - min) * length;

        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float mid = slot * (e.getXIndex() + 0.5f);
            float end = labelRoom + valueRoom + (e.getVal() - min) / (max - min) * length;
            float valueAt = end + (e.getVal() < 0 ? -valueRoom : valueRoom) / 2;
            String value = format(set, e, e.getVal());
            paint.setColor(set.getColor(i));
            if (horizontal) {
                canvas.drawRect(area.left + Math.min(zero, end), area.top + mid - thickness / 2,
                        area.left + Math.max(zero, end), area.top + mid + thickness / 2, paint);
                useValueText(data, Paint.Align.CENTER);
                drawText(canvas, value, area.left + valueAt, area.top + mid);
            } else {
                canvas.drawRect(area.left + mid - thickness / 2, area.bottom - Math.max(zero, end),
                        area.left + mid + thickness / 2, area.bottom - Math.min(zero, end), paint);
                useValueText(data, Paint.Align.CENTER);
                drawText(canvas, value, area.left + mid, area.bottom - valueAt);
            }
        }

        // Only the x-labels are drawn; no axis lines, grid lines or y-axis labels are drawn here,
        // which MPAndroidChart's BarChart draws unless they are turned off.
        useLabelText(horizontal ? Paint.Align.RIGHT : Paint.Align.CENTER);
        for (int i = 0; i < slots; i++) {
            float mid = slot * (i + 0.5f);
            if (horizontal) {
                drawText(canvas, data.getXVal(i), area.left + labelRoom - dp(4), area.top + mid);
            } else {
                drawText(canvas, data.getXVal(i), area.left + mid, area.bottom - labelRoom / 2);
            }
        }
    }
}
