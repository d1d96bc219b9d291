/*
 * Supplies the selection menu callbacks for a paragraph, one for a text view and one for a math
 * view.
 */
package com.calsara.learning.callbacks.selection;

import android.content.Context;
import android.view.View;

import com.calsara.learning.model.Paragraph;

public interface ParagraphSelectionCallback {
    SelectionMenuActionCallback getTextViewSelectionMenuCallback(final Context context, View view, Paragraph paragraph);

    SelectionMenuActionCallback getMathViewSelectionMenuCallback(final Context context, View view, Paragraph paragraph);
}
