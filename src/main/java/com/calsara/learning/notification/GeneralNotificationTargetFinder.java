/*
 * Shows a notification's image as a dialog instead of returning a fragment.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.BannerModel;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.util.LearningUtil;

public class GeneralNotificationTargetFinder implements NotificationTargetFinder {
    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        BannerModel bannerModel ;
        // Without an image path nothing is shown; either way null is returned, so the caller never
        // navigates.
        if (data.getImagePath() !=null) {
            bannerModel = new BannerModel();
            bannerModel.setPath(data.getImagePath());
            // The action link is copied as well, so the dialog can act on it.
            bannerModel.setActionLink(data.getActionLink());
            LearningUtil.showImageDialog(context,bannerModel);
        }
        return null;
    }
}
