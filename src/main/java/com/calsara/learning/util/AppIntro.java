/*
 * Builds a guided tour of highlighted views and plays it as a TapTargetSequence. forView and
 * forToolbarNavigationIcon add styled targets in call order, and addTapTarget adds one the caller
 * styled. listener and activity set optional parts and return this for chaining. start shows the
 * collected targets on the activity in the order they were added. An activity must be set, through
 * the constructor or activity(), before start.
 */
package com.calsara.learning.util;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.calsara.learning.R;

import java.util.ArrayList;
import java.util.List;

public class AppIntro {
    private List<TapTarget> tapTargets = new ArrayList<TapTarget>();

    private Activity activity;

    private TapTargetSequence.Listener listener;

    /**
     * Leaves activity null; call activity(...) before start.
     */
    public AppIntro() {

    }

    public AppIntro(Activity activity) {
        this.activity = activity;
    }

    public  AppIntro forView(View view,String title,String description) {
        // View targets are not cancelable, so tapping outside doesn't dismiss them, while toolbar
        // targets below are.
        TapTarget tapTarget = TapTarget.forView(view,title,description)
                .targetCircleColor(R.color.colorAccent)
                .titleTextColor(R.color.white)
                .titleTextSize(25)
                .descriptionTextSize(15)
                .descriptionTextColor(R.color.white)
                .drawShadow(true)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(true)
                .outerCircleColor(R.color.blueColor);

        tapTargets.add(tapTarget);

        return this;
    }

    /**
     * Added unstyled and not chainable, unlike the builder methods.
     */
    public void addTapTarget(TapTarget tapTarget) {
        tapTargets.add(tapTarget);
    }

    public  AppIntro forToolbarNavigationIcon(Toolbar toolbar,String title,String description) {
        TapTarget tapTarget = TapTarget.forToolbarNavigationIcon(toolbar,title,description)
                .targetCircleColor(R.color.colorAccent)
                .titleTextColor(R.color.white)
                .titleTextSize(25)
                .descriptionTextSize(15)
                .descriptionTextColor(R.color.white)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(true)
                .transparentTarget(true)
                .outerCircleColor(R.color.blueColor);

        tapTargets.add(tapTarget);

        return this;
    }

    public AppIntro listener(TapTargetSequence.Listener listener) {
        this.listener = listener;
        return this;
    }

    public AppIntro activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Each call builds a new sequence from the same accumulated list; the listener is attached
     * only when one was set.
     */
    public void start() {
        TapTargetSequence tapTargetSequence = new TapTargetSequence(activity)
                .targets(tapTargets);
        if(listener != null) {
            tapTargetSequence.listener(listener);
        }
        tapTargetSequence.start();
    }
}
