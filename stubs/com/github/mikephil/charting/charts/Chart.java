// Stand-in for MPAndroidChart's Chart: a plain view that keeps its data and draws it, without animation or touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Touch and highlighting are not handled here, and no legend is drawn, unlike MPAndroidChart's
 * Chart, which draws its Legend and highlights values on tap.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final float[] extraOffsets = new float[4];
    private String description;
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * Returns at once and the next draw shows the final values, unlike MPAndroidChart's animateY,
     * which animates the values growing along y over the given time.
     */
    public void animateY(int durationMillis) {
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = dp(4);
        RectF area = new RectF(getPaddingLeft() + dp(extraOffsets[0]) + margin,
                getPaddingTop() + dp(extraOffsets[1]) + margin,
                getWidth() - getPaddingRight() - dp(extraOffsets[2]) - margin,
                getHeight() - getPaddingBottom() - dp(extraOffsets[3]) - margin);
        if (data != null && area.width() > 0 && area.height() > 0) {
            drawData(canvas, data, area);
        }
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(dp(9));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - margin,
                    getHeight() - getPaddingBottom() - margin, paint);
        }
    }

    protected abstract void drawData(Canvas canvas, T data, RectF area);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected String format(DataSet<?> set, Entry entry, float value) {
        ValueFormatter formatter = set.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, entry, 0, viewPortHandler)
                : new DecimalFormat("0.#").format(value);
    }

    /** Draws text, one or more lines, centred vertically on y. */
    protected void drawText(Canvas canvas, String text, float x, float y) {
        String[] lines = text.split("\r?\n");
        float lineHeight = paint.getFontSpacing();
        float baseline = y - lineHeight * (lines.length - 1) / 2 - (paint.ascent() + paint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, x, baseline, paint);
            baseline += lineHeight;
        }
    }

    protected void useValueText(T data, Paint.Align align) {
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setTextAlign(align);
    }

    protected void useLabelText(Paint.Align align) {
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(10));
        paint.setTextAlign(align);
    }
}
