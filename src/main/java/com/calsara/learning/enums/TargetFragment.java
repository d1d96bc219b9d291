/*
 * Three navigation target constants with no attached data.
 */
package com.calsara.learning.enums;

public enum TargetFragment {
    CHAPTER_RC,
    ASSESSMENT_DASHBOARD, USER_NOTIFICATION;

}
