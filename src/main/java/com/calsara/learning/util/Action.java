/*
 * User actions passed to UserActivityLogger, which stores the chosen constant on each
 * UserActivityModel through setAction.
 */
package com.calsara.learning.util;

public enum Action {
    SAVE,
    SUBMIT,
    ASKPAL_VIEW,
    SYNOPSIS_VIEW,
    VIDEO_VIEW,
    CONCEPT_WARMUP_PL2,
    CONCEPT_REVISION_PL2,
    NOTIFICATION_VIEW,
    CONCEPT_NOTIFICATION_VIEW,
    CONTENT_NOTIFICATION_VIEW,
    CONTEST_VIEW,
    CONTEST_SPIN_VIEW,

    NEW_WARMUP,
    CHECK_ANSWERS,
    REVISE_UNKNW_Q,
    WARMUP_CANCEL,
    QQ_SUBMIT,
    QQ_SOL_VIEW,
    HOME_PAGE,
    TEST_SOL_VIEW,
    NOTIFICATION_BTN_CLK,
    PREV_Q_CLK,
    UNKNWN_Q_SEL,
    STUDENT_SIGNUP
}
