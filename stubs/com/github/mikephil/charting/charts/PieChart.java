// Stand-in for MPAndroidChart's PieChart: one solid slice per entry with its value as text, an optional hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private boolean drawCenterText = true;
    private String centerText;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private float centerTextSize = 12f;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * The setting is ignored and the pie never turns by touch, unlike MPAndroidChart, where this
     * enables rotating the chart with a drag.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * Ignored, so no translucent ring is drawn around the hole, unlike MPAndroidChart's PieChart.
     */
    public void setTransparentCircleRadius(float percent) {
    }

    /**
     * Ignored, like the radius above, since no translucent ring is drawn.
     */
    public void setTransparentCircleColor(int color) {
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, PieData data, RectF area) {
        PieDataSet set = data.getDataSetByIndex(0);
        List<Entry> entries = set.getEntries();
        float total = 0;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        float radius = Math.min(area.width(), area.height()) / 2;
        float cx = area.centerX();
        float cy = area.centerY();
        float inner = drawHole ? radius * holeRadius / 100f : 0;
        float[] middles = new float[entries.size()];
        float angle = 270f;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), angle, sweep, true, paint);
            middles[i] = angle + sweep / 2;
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        float textRadius = drawHole ? (radius + inner) / 2 : radius * 0.6f;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            Entry e = entries.get(i);
            if (e.getVal() == 0) {
                continue;
            }
            String text = format(set, e, usePercentValues ? e.getVal() / total * 100f : e.getVal());
            if (drawSliceText) {
                text = data.getXVal(e.getXIndex()) + "\n" + text;
            }
            double a = Math.toRadians(middles[i]);
            useValueText(data, Paint.Align.CENTER);
            drawText(canvas, text, cx + textRadius * (float) Math.cos(a), cy + textRadius * (float) Math.sin(a));
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(centerTextSize));
            paint.setTypeface(centerTextTypeface);
            drawText(canvas, centerText, cx, cy);
            paint.setTypeface(null);
        }
    }
}
