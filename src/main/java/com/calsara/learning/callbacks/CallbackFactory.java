/*
 * Maps each request action to the callback type that will process its response. It passes the
 * context and action through so the callback can later branch on that same action. Actions are
 * grouped by feature area, and several groups share a class whose processResponse switches on the
 * action. Actions with no case here get null, so callers must check the result before using it.
 */
package com.calsara.learning.callbacks;

import android.content.Context;

public class CallbackFactory {

    /**
     * A null action throws a NullPointerException at the switch, because switching on an enum
     * reads its ordinal.
     */
    public static BaseCallback getCallback(Context context, CallbackAction action) {
        switch (action) {
            case GET_PROFILE_PIC:
            case UPDATE_PROFILE_PIC:
            case FETCH_USERDETAILS:
            case UPDATE_USERDETAILS:
            case CHANGE_PASSWORD:
            case FORGOT_PASSWORD:
            case RESET_PASSWORD:

                return new UserDetailsCallback(context, action);


            case CREATE_USERTEST:
            case GET_USERTEST:
            case USERTEST_RESULT:
            case CANCEL_USERTEST:
            case GET_USERTEST_FILTER:
            case UPDATE_USERTEST_TIMINGLOGS:
            case GET_UNKNOWN_QUESTIONS:
            case GET_UNKNOWN_QUESTIONS_CONCEPT_IDS:
            // This group test score action is handled as a user test response, separate from the
            // assessment group test score action further down.
            case GET_GROUP_TEST_SCORE:
                return new UserTestCallback(context, action);

            case GET_TESTLIST:
            case RELATED_TESTS:
            case OVERALL_RESULTS:
            case TEST_ANALYSIS:
            case SUBJECT_INSIGHT:
            case CHAPTER_SUB_ANALYSIS:
            case GET_GROUP_TESTS:
            case GET_MY_GROUP_TESTS:
                return new TestsCallback(context, action);

            case GET_USERSUBJECTS:
            case GET_ALL_SUBJECTS:
                return new UserSubjectsCallback(context, action);

            case CREATE_COUNSEL:
            case GET_COUNSEL_REPLY_COUNT:
            case GET_COUNSEL_TYPE:
                return new CounselCallback(context, action);

            case CREATE_TITBITS:
            case GET_USER_CHAPTER_TITBITS:
            case CHAPTER_TITBITS:
                return new TitbitsCallback(context, action);

            case GET_CHAPTER_CONTENT:
            case MARK_CHAPTER_TEXT:
            case GET_SOLVED_EXAMPLES:
            case GET_RC_SOLVED_EXAMPLES:
            case GET_SOLVED_EXAMPLES_CONTENT:
            case CREATE_USER_SOLVED_EXAMPLES:
            case CREATE_USER_PREVIOUS_QUESTION_PAPER:
            case GET_PREVIOUS_QUESTION_PAPER:
            case GET_QUESTION:
            case GET_QUESTION_SOLUTION:
            case GET_REVISION:
            case REMOVE_CHAPTER_MARKED_TEXT:
                return new ContentCallback(context, action);

            case GET_WARMPUPS_REQ_TO_RECOMMEND:
            case GET_RECOMMENDATION_CONCEPT:

                return new RecommendationCallback(context, action);

            // Only one action maps to the common callback, and that callback reacts only to this
            // action.
            case SAVE_USERANSWER:
                return new CommonsCallback(context,action);

            case REWARDS_FOR_TEST:
            case TOTAL_REWARDS_OF_USER:
            case AGGR_USER_REWARDS:
            case PRODUCT_CATALOG:
            case FETCH_PRODUCT:
            case REDEEM_PRODUCT:
            case USER_REDEMPTIONS:
                return new RewardsNProductCatalogCallback(context,action);

            case JOIN_MASTER_CLASS:
            case JOIN_LIVE:
                return new LiveEventsCallback(context,action);
            case ASSESSMENT_GET_LINKED_TESTS:
            case ASSESSMENT_GET_GROUP_TEST:
            case ASSESSMENT_GET_GROUPTEST_SCORES:
                return new AssessmentCallback(context,action);
            // These actions need no special processing. The generic callback broadcasts their data
            // or errors under the action's own name.
            case ASSESSMENT_GET_USERTEST:
            case ASSESSMENT_CREATE_USERTEST:
            case ASSESSMENT_SUBMIT_USERTEST:
            case ASSESSMENT_SAVE_USERTEST:
            case ASSESSMENT_GET_USERTEST_RESULT:
            case ASSESSMENT_CANCEL_USERTEST:
            case GET_SPEAKER_DETAIL:
            case SUBSCRIBE_MICRO_LEARNING:
            case SUBSCRIBE_MICRO_LEARNING_ACTIVITY:
            case SET_CONCEPT_REMINDER:
            case CANCEL_CONCEPT_REMINDER:
            case ASSIGNMENT_LIST:
                return new DefaultCallback(context, action);
            // Divisions are stored in preferences rather than broadcast, so they get their own
            // callback type.
            case GET_DIVISIONS:
                return new DivisionsCallback(context, action);

        }
        // Reached for any action without a case above.
        return null;
    }
}
