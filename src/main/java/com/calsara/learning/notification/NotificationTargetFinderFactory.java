/*
 * Maps a notification type to a new finder instance, and the finder decides which screen a tapped
 * notification leads to.
 */
package com.calsara.learning.notification;

import com.calsara.learning.enums.NotificationType;

public class NotificationTargetFinderFactory {
    public static NotificationTargetFinder getTargetFinder(NotificationType notificationType) {

        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // type.
        switch (notificationType) {
            case PREVIOUS_QUESTION:
                return new PrevQsnNotificationTargetFinder();
            case VIDEO:
                return new VideoNotificationTargetFinder();
            case SYNOPSIS:
                return new SynopsisNotificationTargetFinder();
            case QUESTION:
                return new QuestionNotificationTargetFinder();
            case GENERAL:
                return new GeneralNotificationTargetFinder();
            case VIEW_SOLUTION:
                return new TestViewSolutionNotificationTargetFinder();
            case ASSIGNMENT:
                return new AssignmentNotificationTargetFinder();
            // Falls through, so group tests and single tests share the same dashboard finder.
            case NEW_GROUP_TEST:
            case NEW_TEST:
                return new NewTestNotificationTargetFinder();
        }

        // Any type without a case above gets null, so callers must check before using the result.
        return null;
    }
}
