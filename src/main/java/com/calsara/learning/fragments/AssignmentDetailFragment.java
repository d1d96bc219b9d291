/*
 * Reuses the live class detail screen for assignments by hiding the live-class-only layout and the
 * video image.
 */
package com.calsara.learning.fragments;

import com.calsara.learning.util.LearningUtil;

public class AssignmentDetailFragment extends LiveClassDetailFragment{

    @Override
    protected void injectUnCommonData() {

    }

    @Override
    protected void bindUnCommonComponent() {
        LearningUtil.hideViews(unCommonLiveClassLayout,videoImg);

    }
}
