/*
 * Forwards a click to the owning QuickQuestionWidget, together with the button, fragment, item
 * view and question captured at construction, so the widget's onRenderClick gets the context of
 * the row that was clicked.
 */
package com.calsara.learning.widgets;

import android.view.View;
import android.widget.Button;

import com.calsara.learning.fragments.QuestionFragment;
import com.calsara.learning.model.Question;

public final class QuickQuestionClickListener implements View.OnClickListener {
    private final Button button;
    private final View itemView;
    private final Question question;
    private final QuestionFragment fragment;
    private final QuickQuestionWidget widget;

    public QuickQuestionClickListener(QuickQuestionWidget widget, Button button, QuestionFragment fragment, View itemView,
                                      Question question) {
        this.widget = widget;
        this.button = button;
        this.fragment = fragment;
        this.itemView = itemView;
        this.question = question;
    }

    @Override
    public final void onClick(View view) {
        // Both the captured button and the view that received the click are passed on.
        widget.onRenderClick(button, fragment, itemView, question, view);
    }
}
