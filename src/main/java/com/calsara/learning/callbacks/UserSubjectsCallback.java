/*
 * Caches subject lists from a server response in user preferences, then counts down the shared
 * latch whatever the outcome, including a server error.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.model.ClassSubject;
import com.calsara.learning.model.Subject;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserSubjectsCallback extends BaseCallback {

    public UserSubjectsCallback(Context ctx, CallbackAction action) {
        super(ctx, action);
    }

    @Override
    public void processResponse(Context ctx, Bundle response) {

        if (response.getBoolean("hasError") == true) {
            LearningUtil.broadCastServerError(ctx, response);
        } else {
            // For the all-subjects action the payload is a map whose "usr" and "all" entries are
            // stored separately. Every other action expects a plain list of subjects.
            if (CallbackAction.GET_ALL_SUBJECTS.name().equals(getAction().name())) {
                String data = response.getString("data");
                TypeToken<Map<String, List<ClassSubject>>> typeToken = new TypeToken<Map<String, List<ClassSubject>>>() {
                };
                Map<String, List<ClassSubject>> subjMap = JsonUtils.fromJson(data, typeToken.getType());
                List<ClassSubject> userSubjects = subjMap.get("usr");
                List<ClassSubject> allSubjects = subjMap.get("all");
                LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "ast_usr_subs", JsonUtils.toJson(userSubjects, List.class));
                LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "all_subs", JsonUtils.toJson(allSubjects, List.class));
            } else {
                TypeToken<List<Subject>> typeToken = new TypeToken<List<Subject>>() {
                };
                String data = response.getString("data");
                List<Subject> subjects = JsonUtils.fromJson(data, typeToken.getType());
                // The list is sorted with the shared subject comparator before it is stored, so
                // readers of "usr_subs" get it already in order.
                Collections.sort(subjects, LearningUtil.getSubjectsComparator());
                LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "usr_subs", JsonUtils.toJson(subjects, List.class));

            }

        }

        // Reached after both the error branch and the success branch, so a waiting caller is
        // released even when the server reports an error.
        if (getCountDownLatch() != null) {
            getCountDownLatch().countDown();
        }

    }
}
