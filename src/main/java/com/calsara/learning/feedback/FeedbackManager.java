/*
 * Loads per-module rating configurations from a JSON resource into a map and decides, for each
 * entry point, whether to open a FeedbackDialog. The singleton accessor loads the config once.
 * Each show method builds a UserFeedback with a module name and one detail, looks up the config by
 * key, and consults canIShow. For random configs, canIShow stores and reschedules a per-user next
 * time through a DAO. If loading fails or the resource is absent, the map stays empty and every
 * show call returns without showing anything.
 */
package com.calsara.learning.feedback;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.db.dao.FeedbackTimeDAO;
import com.calsara.learning.db.dao.SQLLiteFeedbackTimeDAO;
import com.calsara.learning.model.User;
import com.calsara.learning.model.feedback.ModuleRatingModel;
import com.calsara.learning.model.feedback.UserFeedback;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class reads the feedback information from the feedback.json file and holds all the required information for the feedback,
 * and shows the feedback popup for a module when it is due.
 */
public class FeedbackManager {

    // Feedback file name
    private static final String FEEDBACK_JSON_FILE_NAME = "assets/feedback.json";

    /**
     * Lazily created single instance, and the only one whose map gets filled.
     */
    private static FeedbackManager feedbackManager;
    /**
     * Keyed by getFeedbackKey(module, separator). A later config entry with the same key replaces
     * an earlier one.
     */
    private Map<String, ModuleRatingModel> ratingModelMap = new HashMap<>();

    /**
     * Constant names are lowercase, so name() yields the module strings used both in keys and in
     * UserFeedback.
     */
    private enum FEEDBACK_MODULE {
        warmup, askpal, chaptercontent
    }

    private FeedbackManager() {
    }

    /**
     * Catches any Throwable raised while loading, so a broken config only logs and leaves the map
     * empty.
     */
    public void init() {
        try {
            loadFeedbackConfig();
        } catch (Throwable th) {
            System.err.println("failed to load feedback config");
            th.printStackTrace();
        }
    }

    /**
     * The first call creates and initialises the instance, and later calls return that same
     * object.
     */
    public static FeedbackManager getFeedbackManager() {
        if (feedbackManager == null) {
            feedbackManager = new FeedbackManager();
            feedbackManager.init();
        }

        return feedbackManager;
    }

    private ModuleRatingModel getRatingModule(String feedbackModuleId ) {
        return ratingModelMap.get(feedbackModuleId);
    }

    /**
     * The detail value and the feedbackId are fixed at -1, so the stored schedule depends only on
     * the user and the key.
     */
    public void showWarmupFeedback(Context context) {
        UserFeedback userFeedback = new UserFeedback();
        userFeedback.setModule(FEEDBACK_MODULE.warmup.name());
        userFeedback.addDetail("testId", -1);
        showFeedback(context, userFeedback, LearningUtil.getFeedbackKey(FEEDBACK_MODULE.warmup.name(), null), String.valueOf(-1));
    }

    public void showAskPalFeedback(Context context) {
        UserFeedback userFeedback = new UserFeedback();
        userFeedback.setModule(FEEDBACK_MODULE.askpal.name());
        userFeedback.addDetail("chapterId", -1);
        showFeedback(context, userFeedback, LearningUtil.getFeedbackKey(FEEDBACK_MODULE.askpal.name(), null), String.valueOf(-1));
    }
    
    /**
     * Same as showAskPalFeedback, but it looks up the entry whose separator is "1", so it uses a
     * different config and schedule.
     */
    public void showAskPalFeedback1(Context context) {
        UserFeedback userFeedback = new UserFeedback();
        userFeedback.setModule(FEEDBACK_MODULE.askpal.name());
        userFeedback.addDetail("chapterId", -1);
        showFeedback(context, userFeedback, LearningUtil.getFeedbackKey(FEEDBACK_MODULE.askpal.name(), "1"), String.valueOf(-1));
    }

    public void showChapterContentFeedback(Context context) {
        UserFeedback userFeedback = new UserFeedback();
        userFeedback.setModule(FEEDBACK_MODULE.chaptercontent.name());
        userFeedback.addDetail("chapterId", -1);
        showFeedback(context, userFeedback, LearningUtil.getFeedbackKey(FEEDBACK_MODULE.chaptercontent.name(), null), String.valueOf(-1));
    }

    private void showFeedback(Context context, UserFeedback userFeedback, String feedbackKey, String feedbackId) {
        ModuleRatingModel ratingModule = getRatingModule(feedbackKey);

        // When no config exists for the key, the feedback is skipped silently.
        if (ratingModule == null) {
            return;
        }

        if (canIShow(context, ratingModule, feedbackId)) {
            new FeedbackDialog(context, ratingModule, userFeedback).showDialog();
        }
    }

    private void loadFeedbackConfig() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Reads from the classpath through the thread's context class loader, and if
        // readInputStream yields null nothing is loaded.
        InputStream inputStream = classLoader.getResourceAsStream(FEEDBACK_JSON_FILE_NAME);
        byte[] feedbackBytes = LearningUtil.readInputStream(inputStream);

        if (feedbackBytes != null) {
            String json = new String(feedbackBytes);
            List<ModuleRatingModel> ratingModuleList = JsonUtils.fromJson(json, new TypeToken<List<ModuleRatingModel>>() {
            }.getType());

            for (ModuleRatingModel ratingModel : ratingModuleList) {
                String feedbackKey = LearningUtil.getFeedbackKey(ratingModel.getModule(), ratingModel.getSeparator());
                ratingModelMap.put(feedbackKey, ratingModel);
            }
        }
    }

    /**
     * This method schedules the next feedback time a random 3 to 5 days ahead for random modules.
     *
     * @return whether the popup will be shown or not.
     */
    private boolean canIShow(Context context, ModuleRatingModel ratingModel, String separatorValue) {
        // Non-random configs skip scheduling and are always shown. Random ones need a user, and
        // without one the method returns false.
        if (ratingModel.isRandom()) {
            User user = LearningUtil.getUser(context);
            boolean show = false;

            if (user != null) {
                FeedbackTimeDAO feedbackTimeDAO = new SQLLiteFeedbackTimeDAO(context);
                String feedbackKey = LearningUtil.getFeedbackKey(ratingModel.getModule(), ratingModel.getSeparator());
                // The schedule is keyed by user name, module key and separator value.
                long timeInMillis = feedbackTimeDAO.getFeedbackTime(user.getName(), feedbackKey, separatorValue);
                long now = System.currentTimeMillis();

                // If the stored time is not yet reached, the method returns false and writes
                // nothing. A stored -1 always counts as reached, since now is larger.
                if (now >= timeInMillis) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, LearningUtil.getRandomNumberInRange(3, 5));

                    // -1 is treated as no saved row, so a new row is inserted. Otherwise the
                    // existing row is moved forward.
                    if (timeInMillis == -1) {
                        feedbackTimeDAO.saveFeedbackTime(user.getName(), feedbackKey, separatorValue, calendar.getTimeInMillis());
                    } else {
                        feedbackTimeDAO.updateFeedbackTime(user.getName(), feedbackKey, separatorValue, calendar.getTimeInMillis());
                    }

                    // The first call stores now plus 3 to 5 days and returns isShowFirstTime(). A
                    // call two days later returns false, and a call after the stored time returns
                    // true and reschedules.
                    show = (timeInMillis == -1) ? ratingModel.isShowFirstTime() : true;
                }
            }
            return show;
        }
        return true;
    }
}
