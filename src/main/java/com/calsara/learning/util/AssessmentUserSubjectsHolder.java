/*
 * Eagerly created singleton whose class-subject data comes from LearningUtil.getSubjects under the
 * key "ast_usr_subs"; load(activity) must run before the inherited lookups.
 */
package com.calsara.learning.util;

import android.app.Activity;

import com.calsara.learning.model.ClassSubject;

import java.util.List;

public class AssessmentUserSubjectsHolder extends BaseSubjectsHolder {
    private static AssessmentUserSubjectsHolder userSubjectsHolder = new AssessmentUserSubjectsHolder();

    private AssessmentUserSubjectsHolder() {

    }

    public static AssessmentUserSubjectsHolder getInstance() {
        return userSubjectsHolder;
    }

    @Override
    public List<ClassSubject> getClassSubjects(Activity activity) {
        return LearningUtil.getSubjects(activity,"ast_usr_subs");
    }
}
