package com.calsara.learning.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsara.learning.R;
import com.calsara.learning.menu.OnMark;

/*
toggles the important mark when the menu item is clicked
 */
public class ImpMenuItemClickListener extends BaseImpDiffMenuClickListener {




    /**
     * Mark 1 means important and -1 means no mark.
     */
    public ImpMenuItemClickListener(Context context, View btnMarked, OnMark onMark) {
        super(context, btnMarked, onMark);
    }

    @Override
    public void onMenuClick(View view) {

        //if important menu item clicked
        int currentMark = getOnMark().getMarkId();
        // Example: current 1 gives -1, while current 2 or -1 gives 1, replacing any difficult
        // mark.
        int newMark = currentMark == 1 ? -1 : 1;

        if(currentMark == 1) //it was marked as important, so demarking
        {
            // Loads the drawable through the stored context.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_round_button);
            ViewCompat.setBackground(getBtnMarked(), drawable);
        }
        else //it wasn't marked as important, so marking
        {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icons8_important);
            ViewCompat.setBackground(getBtnMarked(), drawable);
        }

        //apply the toggled important mark
        getOnMark().onMark(newMark);
        //if any other listeners
        if(getMenuItemClickListener() != null)
        {
            // Called only after onMark, so the chained listener sees the new mark.
            getMenuItemClickListener().onMenuClick(view);
        }

    }
}
