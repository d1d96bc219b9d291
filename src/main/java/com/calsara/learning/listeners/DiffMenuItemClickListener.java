/*
 * Toggles the difficult mark (value 2) on an OnMark target. It swaps the marked button's
 * background to match, stores the new mark, then forwards the click to any chained listener.
 */
package com.calsara.learning.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsara.learning.R;
import com.calsara.learning.menu.OnMark;

public class DiffMenuItemClickListener extends BaseImpDiffMenuClickListener {


    public DiffMenuItemClickListener(Context context, View btnMarked, OnMark onMark) {
        super(context, btnMarked, onMark);
    }

    @Override
    public void onMenuClick(View view) {

        int currentMark = getOnMark().getMarkId();
        // Toggle rule: 2 becomes -1 and anything else becomes 2, so a target marked important (1)
        // is switched straight to difficult.
        int newMark = currentMark == 2 ? -1 : 2;

        if(currentMark == 2) //it was marked as difficult, so demarking
        {
            // The drawable is loaded through the clicked view's context, while the background is
            // set on the stored marked button.
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_round_button);
            ViewCompat.setBackground(getBtnMarked(), drawable);
        }
        else //it wasn't marked as difficult, so marking
        {
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.icons8_difficult);
            ViewCompat.setBackground(getBtnMarked(), drawable);
        }

        //apply the toggled difficult mark
        getOnMark().onMark(newMark);
        //if any other listeners
        if(getMenuItemClickListener() != null)
        {
            getMenuItemClickListener().onMenuClick(view);
        }

    }
}
