/*
 * Holds menu entry ids as int constants, which Status looks up through Menus.getMenu. Each value
 * is distinct, but the ranges have gaps, so a new id must be checked against all existing ones.
 */
package com.calsara.learning.enums;

public class Menu {

    /**
     * Main navigation entries use ids 1 to 15, with gaps.
     */
    public static final int DASHBOARD_MENU_ID = 1;
    public static final int TESTS_MENU_ID = 2;
    public static final int MYTESTS_MENU_ID = 3;
    public static final int SUBJECTS_MENU_ID = 4;
    public static final int SETTINGS_MENU_ID = 5;
    public static final int ASSIGNMENT_ID = 6;
    public static final int LOGOUT_MENU_ID = 10;
    public static final int CHAPTERLIST_MENU_ID = 11;
    public static final int ASSESSMENT_DASHBOARD_MENU_ID = 12;
    public static final int ASSESSMENT_RESULTS_MENU_ID = 13;
    public static final int HELP_MENU_ID = 15;

    /**
     * Single-test actions use 30 to 42; SUBJECTS_MENU (42) differs from SUBJECTS_MENU_ID (4), as
     * DIFFICULTY_MENU (41) does from DIFFICULT_MENU (71).
     */
    public static final int TAKE_TEST_MENU_ID = 30;
    public static final int RETAKE_TEST_MENU_ID = 31;
    public static final int VIEW_TEST_RESULTS_MENU_ID = 33;
    public static final int OVERALLRESULTS_MENU_ID = 34;
    public static final int TEST_DETAILS_MENU_ID = 35;
    public static final int MYPAL_EVENT_DETAILS_MENU = 36;
    public static final int MYPAL_CLASSROOM_MENU = 37;
    public static final int MYPAL_DELETE_ASSIGNMENT_MENU = 38;
    public static final int STATUS_MENU = 40;
    public static final int DIFFICULTY_MENU = 41;
    public static final int SUBJECTS_MENU = 42;

    /**
     * Status filters use the 50s and difficulty filters the 60s.
     */
    public static final int STATUS_SOLVED_MENU = 50;
    public static final int STATUS_UNSOLVED_MENU = 51;
    public static final int STATUS_CANCELLED_MENU = 52;
    public static final int DIFFICULTY_EASY_MENU = 61;
    public static final int DIFFICULTY_MEDIUM_MENU = 62;
    public static final int DIFFICULTY_DIFFICULT_MENU = 63;
    /**
     * Out of numeric order: IMPORTANT_MENU is 72 and DIFFICULT_MENU below it is 71.
     */
    public static final int IMPORTANT_MENU = 72;
    public static final int DIFFICULT_MENU = 71;
    public static final int GROUP_TEST_RESULT_MENU_ID = 73;
    public static final int START_TEST_MENU_ID = 74;
    public static final int GROUP_TEST_DETAILS_MENU_ID = 82;
    public static final int PHYSICS_MENU_ID = 100;
}
