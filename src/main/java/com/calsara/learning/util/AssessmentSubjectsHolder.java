/*
 * Eagerly created singleton whose class-subject data comes from LearningUtil.getSubjects under the
 * key "all_subs"; load(activity) must run before the inherited lookups.
 */
package com.calsara.learning.util;

import android.app.Activity;

import com.calsara.learning.model.ClassSubject;

import java.util.List;

public class AssessmentSubjectsHolder extends BaseSubjectsHolder {
    private static AssessmentSubjectsHolder subjectsHolder = new AssessmentSubjectsHolder();

    private AssessmentSubjectsHolder() {

    }

    public static AssessmentSubjectsHolder getInstance() {
        return subjectsHolder;
    }

    @Override
    public List<ClassSubject> getClassSubjects(Activity activity) {
        return LearningUtil.getSubjects(activity,"all_subs");
    }
}
