/*
 * Draws an input box for a short code as a row of underlines with one character centered above
 * each, in place of the normal background. The number of slots comes from mMaxLength, 4 here. init
 * converts the dp sizes to pixels and installs a click handler that moves the cursor to the end
 * before forwarding the click to any listener set through setOnClickListener. onDraw spaces the
 * underlines across the padded width and draws only as many characters as there are slots.
 */
package com.calsara.learning.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.calsara.learning.R;

public class OtpEditText extends AppCompatEditText {

    /**
     * A copy of the text paint with the line stroke width and the primary dark color.
     */
    private Paint mLinesPaint;
    /**
     * A negative value switches onDraw to gaps as wide as one underline.
     */
    private float mSpace = 24; //24 dp by default, space between the lines
    private float mNumChars = 4;
    private float mLineSpacing = 8; //8dp by default, height of the text from our lines
    /**
     * Sets the slot count in init; it does not limit how many characters can be typed.
     */
    private int mMaxLength = 4;
    private OnClickListener mClickListener;
    private float mLineStroke = 2; //2dp by default

    public OtpEditText(Context context) {
        super(context);
        init(context, null);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OtpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Density multiplier for dp to pixels; at density 2, the stroke becomes 4px, the space
        // 48px and the line spacing 16px.
        float multi = context.getResources().getDisplayMetrics().density;
        mLineStroke = multi * mLineStroke;

        mLinesPaint = new Paint(getPaint());
        mLinesPaint.setStrokeWidth(mLineStroke);
        mLinesPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        // Removing the background drops the default edit-text underline, so only the drawn slots
        // show.
        setBackgroundResource(0);

        mSpace = multi * mSpace; //convert to pixels for our density
        mLineSpacing = multi * mLineSpacing; //convert to pixels for our density
        mNumChars = mMaxLength;

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the cursor at the end so each new digit lands after the previous ones.
                setSelection(getText().length());
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stores the listener; the internal handler set in init stays registered and calls it
        // after moving the cursor.
        mClickListener = l;
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float lineWidth;
        if (mSpace < 0) {
            // With gaps as wide as lines, n slots use 2n - 1 equal widths; at 4 slots and 280px,
            // each line is 40px.
            lineWidth = availableWidth / (mNumChars * 2 - 1);
        } else {
            // Example: 300px available, 48px space and 4 slots gives (300 - 48 * 3) / 4 = 39px per
            // line.
            lineWidth = (availableWidth - (mSpace * (mNumChars - 1))) / mNumChars;
        }
        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        //Text Width
        Editable text = getText();
        int textLength = text.length();
        float[] textWidths = new float[textLength];
        // Per-character widths let each character be centered over its own underline.
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);
        for (int i = 0; i < mNumChars; i++) {
            canvas.drawLine(startX, bottom, startX + lineWidth, bottom, mLinesPaint);
            if (getText().length() > i) {
                float middle = startX + lineWidth / 2;
                // The character's left edge is half its width before the line's midpoint, and its
                // baseline sits mLineSpacing above the line.
                canvas.drawText(text, i, i + 1, middle - textWidths[i] / 2, bottom - mLineSpacing, getPaint());
            }
            if (mSpace < 0) {
                startX += lineWidth * 2;
            } else {
                startX += lineWidth + mSpace;
            }
        }
    }

}
