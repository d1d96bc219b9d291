/*
 * Central receiver for the home screen. Shared actions are tried first through handleAction, then
 * logout, running-test, banner, notification-count and navigation actions are handled here. The
 * running-test path resumes an offline test found in the local database, opens a group or practice
 * graded test online, or falls back to a target fragment named in "extraParams" or to the student
 * dashboard. Navigation actions are posted to the handler given at construction, and unauthorized
 * errors log the user out. The stored context is cast to Activity for every broadcast and to
 * HomePageActivity for running-test and notification-count actions.
 */
package com.calsara.learning.recievers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.AssessmentUserTestFragment;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.http.HttpResponseCode;
import com.calsara.learning.model.BannerModel;
import com.calsara.learning.model.RunningTestModel;
import com.calsara.learning.model.User;
import com.calsara.learning.services.AuthenticationService;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.TargetFragmentFactory;

import java.lang.reflect.Type;

public class HomePageBroadCastReceiver extends CommonBaseBroadCastReceiver {

    /**
     * Receives "nav_scr" intents as messages with what 1.
     */
    private Handler handler;

    public HomePageBroadCastReceiver(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        Activity activity = (Activity) this.context;
        String action = intent.getAction();
        // Shared actions take priority.
        if (handleAction(intent)) {
            return;
        } else if ("LOGOUT".equals(action)) {
            logout(activity);
        } else if (CallbackAction.GET_RUNNING_TEST.name().equals(action)) {
            handleRunningTest(intent, (HomePageActivity) activity);
        } else if (CallbackAction.GET_BANNER.name().equals(action)) {
            // The banner JSON is parsed and shown as an image dialog only when "data" is non-empty
            // and LearningUtil.isNull returns false for it; otherwise nothing is shown.
            Type bannerTypeToken = new TypeToken<BannerModel>() {
            }.getType();
            String banner = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(banner) && !LearningUtil.isNull(banner)) {
                BannerModel bannerObj = JsonUtils.fromJson(banner, bannerTypeToken);
                LearningUtil.showImageDialog(this.context, bannerObj);
            }
        } else if ("notifications_count".equals(action)) {
            // A missing "count" extra is read as 0.
            int notificationsCnt = intent.getIntExtra("count", 0);
            ((HomePageActivity) activity).setPendingNotificationsCount(notificationsCnt);
        } else if ("nav_scr".equals(action)) {
            // Navigation is not done here; the intent goes to the handler as message what 1 with
            // the intent as obj.
            this.handler.obtainMessage(1, intent).sendToTarget();
        }
    }

    @Override
    public void handleErrorAction(Intent intent) {

        // A missing "respCode" reads as -1; only a code equal to UNAUTHORIZED_RESP_CODE logs out,
        // anything else shows the "errMsg" dialog.
        int code = intent.getIntExtra("respCode", -1);
        if (code == HttpResponseCode.UNAUTHORIZED_RESP_CODE) {
            logout((Activity) context);
        } else {
            displayError(context, intent);
        }
    }

    /**
     * Branch order sets the priority: a non-empty test id list, then the group-test flag, then a
     * plain id opened as an online practice graded test. An error extra, empty data, a parse
     * failure or a model matching no branch all fall back to navigateToTargetFragment.
     */
    private void handleRunningTest(Intent intent, HomePageActivity activity) {
        Type runningTestTypeToken = new TypeToken<RunningTestModel>() {
        }.getType();
        if (intent.hasExtra("hasError")) {
            navigateToTargetFragment(intent, activity);
        } else {
            try {
                String runningTest = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(runningTest) && !LearningUtil.isNull(runningTest)) {
                    RunningTestModel runningTestModel = JsonUtils.fromJson(runningTest, runningTestTypeToken);
                    AssessmentUserTestFragment userTestFragment = new AssessmentUserTestFragment();
                    // Example: testIds [7, 9] with the DAO returning 9 resumes user test 9
                    // offline; if it returns -1 the app falls back to target navigation, and the
                    // group and id branches are not tried.
                    if (runningTestModel.getTestIds() != null && runningTestModel.getTestIds().size() > 0) {
                        User user = LearningUtil.getUser(context);
                        int userTestId = new SQLLiteUserTestOfflineDAO(context).getRunningUserTestId(user.getId(), runningTestModel.getTestIds());

                        if (userTestId != -1) {
                            userTestFragment.setOnline(false);
                            userTestFragment.setUserTestId(userTestId);
                            // The offline resume replaces the content at once, without the
                            // back-stack clearing and delay that navigateToAUF uses.
                            LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content,
                                    userTestFragment, Tag.AssessmentUserTest);
                        } else {
                            navigateToTargetFragment(intent, activity);
                        }
                    } else if (runningTestModel.getGroupTest() != null && runningTestModel.getGroupTest()) {
                        userTestFragment.setGroupTest(true);
                        userTestFragment.setUserTestGroupId(runningTestModel.getId());
                        userTestFragment.setOnline(true);
                        navigateToAUF(activity, userTestFragment);

                    } else if (runningTestModel.getId() != null) {
                        userTestFragment.setUserTestId(runningTestModel.getId());
                        userTestFragment.setOnline(true);
                        userTestFragment.setPracticeGradedTest(true);
                        navigateToAUF(activity, userTestFragment);  //Practice Graded Test
                    } else {
                        navigateToTargetFragment(intent, activity);
                    }
                } else {
                    navigateToTargetFragment(intent, activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                navigateToTargetFragment(intent, activity);
            }
        }
    }

    /**
     * Clears the whole back stack, then posts the test fragment replace 500 ms later on the
     * current thread's looper; popBackStack is asynchronous, and the delay lets the pop be
     * processed before the new fragment goes in.
     */
    private void navigateToAUF(HomePageActivity activity, AssessmentUserTestFragment userTestFragment) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content,
                        userTestFragment, Tag.AssessmentUserTest, true);
            }
        }, 500);
    }

    /**
     * Opens the screen named by the "target" extra, or the student dashboard when none is named or
     * the factory returns null. The fragment is added when getTopFragment finds none and replaced
     * otherwise. With no target, an existing stack is cleared and the dashboard replace is delayed
     * 500 ms, as in navigateToAUF.
     */
    private void navigateToTargetFragment(Intent intent, HomePageActivity activity) {
        Fragment topFragment = LearningUtil.getTopFragment(activity.getSupportFragmentManager());
        Bundle extraParams = intent.getBundleExtra("extraParams");
        if (extraParams != null && extraParams.getString("target") != null) {
            // When "notiActUpdReq" is true, both the stored and the shown pending-notification
            // counts are reset to 0 and the user's notification activity is updated through
            // LearningUtil.
            boolean notiUpdRequired = extraParams.getBoolean("notiActUpdReq");
            if (notiUpdRequired) {
                activity.stroreNotificationsCount(0);
                activity.setPendingNotificationsCount(0);
                LearningUtil.updateUserNotificationActivity(context);
            }

            // A fresh intent carries only target, data and the nav_scr flag (false when absent) to
            // the factory, so other extras of the broadcast do not reach the target fragment.
            Intent intentCtx = new Intent();
            intentCtx.putExtra("target", extraParams.getString("target"));
            intentCtx.putExtra("data", extraParams.getString("data"));
            intentCtx.putExtra("nav_scr", extraParams.getBoolean("nav_scr", false));
            BaseFragment targetFragment = TargetFragmentFactory.getTargetFragment(context, intentCtx);
            // A null top fragment means the container holds no fragment yet, so the target is
            // added rather than replaced.
            if (topFragment != null) {
                if (targetFragment != null) {
                    LearningUtil.replaceFragment(activity, R.id.main_content,
                            targetFragment, targetFragment.getFragmentTag());
                } else {
                    LearningUtil.replaceFragment(activity, R.id.main_content,
                            new StudentDashboardFragment(), Tag.StudentDashboard);
                }
            } else {
                if (targetFragment != null) {
                    LearningUtil.addFragment(activity, R.id.main_content,
                            targetFragment, targetFragment.getFragmentTag());
                } else {
                    LearningUtil.addFragment(activity, R.id.main_content,
                            new StudentDashboardFragment(), Tag.StudentDashboard);
                }
            }
        } else {

            if (topFragment != null) {
                try {
                    activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                }
                new Handler().postDelayed(() -> {
                    LearningUtil.replaceFragment(activity, R.id.main_content,
                            new StudentDashboardFragment(), Tag.StudentDashboard);
                }, 500);
            } else {
                LearningUtil.addFragment(activity, R.id.main_content,
                        new StudentDashboardFragment(), Tag.StudentDashboard);
            }
        }
    }

    /**
     * Clears stored preferences and stops the logout service before opening LoginActivity;
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login instance, and finish()
     * closes this activity so back does not return to it.
     */
    private void logout(Activity activity) {
        LearningUtil.removePreferenceValues(activity);
        AuthenticationService.stopLogoutService(activity);
        Intent loginScreen = new Intent(activity, LoginActivity.class);
        loginScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(loginScreen);
        activity.finish();
    }
}
