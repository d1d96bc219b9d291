/*
 * Collects the string and numeric constants shared across the app: server endpoint paths,
 * configuration property keys, intent and bundle keys, action names, request codes, folder and
 * file names, HTTP header names, date patterns and a MathJax setup script. Nothing here computes a
 * value at run time. Every member is a static field, and all but four are final, so composed paths
 * such as STUDENT_SUBJECTS_URI are compile-time constants built from CONTENT_BASE_URI or
 * USERCONTENT_BASE_URI. Several templates carry a %d or %s slot that a caller fills with
 * String.format. Keys match by their string values, not by constant names, so two names sharing a
 * value address the same entry.
 */
package com.calsara.learning.util;

/**
 * Class contains all the constants uses in the app.
 *
 */
public class LearningConstants {

    /**
     * The values on these three lines are dotted configuration key names, not addresses. The base
     * URL each one names has to be looked up under that key before a relative path can be joined
     * to it.
     */
    public static final String SERVER_URL_PROP = "learning.base_url";
    public static final String REWARDS_URL_PROP = "learning.rewards.base_url";
    public static final String FEEDBACK_URL_PROP = "learning.feedback.base_url";
    /**
     * Unlike the /learning/api paths below, these two paths start directly at the resource name.
     */
    public static final String MYPAL_EVENTS_URL = "/events";
    public static final String MYPAL_MASTER_CLASS_URL = "/masterclasses";

    // Maximum User Contest Chances Constants
    public static final int MAX_CONTEST_CHANCES = 2;

    /**
     * More configuration key names. The value stored under each key, not this string, is the
     * timeout or expiry.
     */
    public static final String SERVER_TIMEOUT = "learning.server_connection_time_out";
    public static final String USER_TEST_EXPIRY_DURATION = "learning.usertest.expiry.in.mins";

    /**
     * Names of a preferences store and a settings entry. Changing either value makes code look
     * under a new name, so anything saved under the old one goes unread.
     */
    public static final String PREFERENCES = "com.learning.calsara.UserPrefrences";
    public static final String SETTINGS = "settings";

    /**
     * Account endpoints, each a path with no host part, so each must be appended to a base URL
     * before a request is made.
     */
    public static final String AUTH_URI = "/learning/api/auth";
    public static final String SIGNUP_URI = "/learning/api/signup";
    public static final String AUTH_DEVICE_URI = "/learning/api/auth_device";
    public static final String LOGOUT_URI = "/learning/api/logout";
    public static final String CHANGEPASSWORD_URI = "/learning/api/changepassword";

    public static final String TOKEN_VERIFY_URI = "/learning/api/token_verify";
    public static final String FORGOT_PASSWORD_URI = "/learning/api/password_otp"; 

    public static final String EVENT_ID = "eventId";
    public static final String VERIFY_OTP_URI = "/learning/api/verify_otp";
    public static final String RESET_PASSWORD_URI = "/learning/api/resetpassword";
    public static final String NEW_PASSWORD_PARAM = "newPassword";



    /**
     * The composed constants below are concatenated from these bases using only final constants,
     * so the results are compile-time constants. Code that uses them holds the joined text, so a
     * change here needs that code recompiled.
     */
    public static final String CONTENT_BASE_URI = "/learning/api/content";
    public static final String USERCONTENT_BASE_URI = "/learning/api/usercontent";
    /**
     * Holds the same value as STUDENT_SUBJECTS_DATA_URL: USERCONTENT_BASE_URI plus
     * /studentsubjects.
     */
    public static final String STUDENT_SUBJECTS_URI = USERCONTENT_BASE_URI + "/studentsubjects";
    public static final String ASSESSMENT_USER_SUBJECTS = "ast_usr_subs";
    /**
     * A template with one %d slot for a chapter id. String.format(CHAPTER_CONCEPTS_URI, 12) gives
     * /learning/api/content/chapters/12/concepts. A non-integer argument makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String CHAPTER_CONCEPTS_URI =  CONTENT_BASE_URI + "/chapters/%d/concepts";
    /**
     * Uses the same %d pattern on the user-content base, so chapter 12 gives
     * /learning/api/usercontent/chapters/12/markers.
     */
    public static final String CHAPTER_MARKERS_URI = USERCONTENT_BASE_URI + "/chapters/%d/markers";
    /**
     * The chapter id fills a query parameter here, so chapter 7 gives
     * /learning/api/content/revisions?chapterId=7. Any further parameters must be appended with &
     * rather than ?.
     */
    public static final String REVISION_URI = CONTENT_BASE_URI + "/revisions?chapterId=%d";

    /**
     * Short parameter names. The sending and receiving sides must use identical strings, so
     * renaming a value on one side only breaks the match.
     */
    public static final String CHAPTER_ID_PARAM = "chId";
    public static final String SUBJECT_ID_PARAM = "s";
    public static final String CLASS_ID_PARAM = "cl";
    public static final String QUESTION_ID = "questionId";
    public static final String QUESTION_NUM = "q_num";
    public static final String SHOW_ANSWERS = "sa";
    public static final String PREVIOUS_QUESTION_PARAM = "pqs";
    public static final String SHOW_NOTIFICATION_ACTION = "showNotification";

    /**
     * The stored value differs from the constant's name, so matching must use this constant rather
     * than its spelled-out name.
     */
    public static final String MYPAL_CLASSROOM = "REFRESH_CLASSROOM_TEST";
    public static final String STUDENT_SUBJECTS_DATA_URL = USERCONTENT_BASE_URI + "/studentsubjects";
    public static final String VIDEO_ID_PARAM = "videoId";




    // Notification Constants
    public static final String NOTIFICATION_TITLE_PARAM = "notification_title";
    /**
     * These keys continue NOTIFICATION_TITLE_PARAM with the image path and description. TARGET and
     * URL are plain single-word keys.
     */
    public static final String NOTIFICATION_IMG_PATH_PARAM = "notification_image_path";
    public static final String NOTIFICATION_DESCRIPTION_PARAM = "notification_desc";
    public static final String TARGET = "target";
    public static final String URL = "url";

    /**
     * TESTS_LIST_URI and MY_GROUP_TESTS_LIST_URI extend the tests path, while GROUP_TESTS_LIST_URI
     * and MYTESTS_LIST_URI extend the usertests path.
     */
    public static final String TESTS_URI = "/learning/api/tests";
    public static final String GET_CLASSES = CONTENT_BASE_URI + "/classes";
    public static final String USERTESTS_URI = "/learning/api/usertests";
    public static final String USER_DETAILS_URI = "/learning/api/userdetails";
    public static final String TESTS_LIST_URI = "/learning/api/tests/report";
    public static final String GROUP_TESTS_LIST_URI = "/learning/api/usertests/gt_report";
    public static final String MY_GROUP_TESTS_LIST_URI = "/learning/api/tests/mgt_report";
    /**
     * These are relative paths without the /learning/api prefix, like the event and master-class
     * paths near the top.
     */
    public static final String ASSESSMENT_STUDENT_TEST_LIST_URI = "/usertests/forme";
    public static final String ASSESSMENT_TEST_LIST_URI = "/tests";
    public static final String MYTESTS_LIST_URI = "/learning/api/usertests/report";
    public static final String SUBJECT_ANALYSIS_URI = "/learning/api/subAnalysis";
    public static final String CHAPTER_ANALYSIS_URI = "/learning/api/chaAnalysis";
    public static final String RANDOMQUESTION_URI = "/learning/api/randomquestions";
    public static final String WARMPS_REQ_RECOMMEND_URI = "/learning/api/recommendation/required_warmpups";
    public static final String RECOMMENDATION_CONCEPT_URI = "/learning/api/recommendation/concepts";
    public static final String SUBJECT_INSIGHT_URI = "/learning/api/subInsight";
    public static final String PROFILE_PIC_URI = USERCONTENT_BASE_URI + "/profilePic";
    public static final String CURRENT_TIME_URL = "/learning/api/current_time";


    /**
     * Action names compare by string value, and each value in this group differs from the others.
     * Changing one value must be matched everywhere that action is produced or checked.
     */
    public static final String ACTION_LOGIN = "LOGIN";
    public static final String ACTION_LOGOUT = "LOGOUT";
    public static final String ACTION_FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static final String ACTION_VERIFY_DEVICE = "VERIFY_DEVICE";
    public static final String ACTION_REGISTER_DEVICE = "REGISTER_DEVICE";
    public static final String ACTION_RESET_PASSWORD = "RESET_PASSWORD";
    public static final String DASHBOARD_ACTION = "DASHBOARD";
    public static final String ASSESSMENT_DASHBOARD_ACTION = "ASSESSMENT_DASHBOARD";
    public static final String CLASSROOM_DASHBOARD_ACTION = "CLASSROOM_DASHBOARD";
    public static final String SUBJECT_ANALYSIS_ACTION = "SUBJECT_ANALYSIS_ACTION";
    public static final String CHAPTER_INSIGHT_ACTION = "CHAPTER_INSIGHT_ACTION";
    public static final String CHAPTER_TITBITS_ACTION = "CHAPTER_TITBITS_ACTION";
    public static final String CHAPTER_RC_ACTION = "CHAPTER_RC_ACTION";
    /**
     * The stored value is CHAPTER_LIST_ACTION, not the constant's own name.
     */
    public static final String CHAPTER_LIST_VIEW_ACTION = "CHAPTER_LIST_ACTION";
    public static final String TESTS_LIST_VIEW_ACTION = "TESTS_LIST";
    public static final String TEST_ANALYSIS_ACTION = "TEST_ANALYSIS";
    public static final String RELATED_TESTS_ACTION = "RELATED_TESTS";
    public static final String OVERALLRESULTS_ACTION = "OVERALL_RESULTS";
    public static final String SHOW_TOAST_ACTION = "SHOW_TOAST";
    public static final String USERDETAILS_ACTION = "UD_ACTION";
    public static final String MASK_SCREEN_ACTION = "MASK";
    public static final String UNMASK_SCREEN_ACTION = "UNMASK";
    public static final String SHOW_MESSAGE_ACTION = "SHOW_MESSAGE";
    public static final String CONFIRM_MESSAGE_ACTION = "CONFIRM_MESSAGE";
    public static final String SHOW_ERROR_ACTION = "SHOW_ERROR";
    public static final String FETCH_USER_TEST_ACTION = "FETCH_UT";
    public static final String CANCEL_USER_TEST_ACTION = "CANCEL_UT";
    public static final String IS_TEST_FROM_MYPAL_LEARNING = "FROM_KYPAL_LEARNING";

    /**
     * The plain name and the name with _ACTION appended are separate strings, so they do not match
     * each other.
     */
    public static final String CHAPTER_SUB_TEST_ANALYSIS = "CHAPTER_SUB_TEST_ANALYSIS";
    public static final String CHAPTER_SUB_TEST_ANALYSIS_ACTION = "CHAPTER_SUB_TEST_ANALYSIS_ACTION";
    public static final String CHAPTER_TEST_ANALYSIS = "CHAPTER_TEST_ANALYSIS";
    public static final String SUBJECT_INSGIHT = "SUBJECT_INSIGHT";
    public static final String INSIGHT_ACTION = "INSIGHT_ACTION";

    /**
     * USER_SUBJECTS and ASSESSMENT_USER_SUBJECTS differ only by the ast_ prefix, so each keeps its
     * own entry.
     */
    public static final String USER_SUBJECTS = "usr_subs";
    public static final String USER_DETAILS_KEY = "user_details";
    public static final String FETCH_CHAPTER_CONTENT = "FT_CH_CNT";
    public static final String FETCH_SOLVED_EXAMPLES_CONTENT = "FETCH_SE_CONTENT";
    /**
     * These content paths are written as literals rather than built from CONTENT_BASE_URI, so they
     * do not follow a change to that base.
     */
    public static final String CREATE_USER_TITBITS = "/learning/api/content/postusertitbits";
    public static final String GET_CHAPTER_TITBITS_URL = "/learning/api/content/usertitbits";
    public static final String CREATE_USER_SOLVED_EXAMPLES = "/learning/api/content/createuserse";

    public static final String CREATE_PREVIOUS_QUESTION_PAPER = "/learning/api/content/createuserpqp";

    public static final String CHAPTER_IDS_PARAM = "ch";
    public static final String CONCEPT_IDS_PARAM = "co";
    public static final String SYNOPSIS_PARAM = "syn";
    public static final String VIDEO_PARAM = "vi";
    public static final String IS_FROM_SQLITEDB = "FROM_DB";
    public static final String USER_TEST_ID_PARAM = "usrTestId";
    public static final String TEST_GROUP_ID = "testGroupId";
    public static final String OFFLINE_PARAM = "offline";
    public static final String NAME_PARAM = "name";
    public static final String USER_NAME_PARAM = "userName";
    public static final String PASSWORD_PARAM = "passWord";
    /**
     * TEST_ID_PARAM and TEST_ID both hold testId, so either name reads and writes the same key.
     */
    public static final String TEST_ID_PARAM = "testId";
    public static final String CHAPTER_NAME = "chap_name";
    public static final String TITBITS_CHAPTER = "tb_chapter";
    public static final String SUB_NAME = "sub_name";
    public static final String TEST_ID = "testId";
    public static final String TEST_URL_KEY = "testURL";
    public static final String RIGHT_ANSWERS_KEY = "rt_ans";
    public static final String IS_RESTART = "isrestart";
    public static final String IS_WARMUP_FT = "is_wu_ft";
    public static final String OFFLINE_TOKEN = "off_token";

    /**
     * Each folder name is a single path segment that has to be joined under a base directory.
     */
    public static final String CHAPTER_SOLVED_DIR = "Chapter_Solved_Images";
    public static final String CHAPTER_IMAGE_DIR = "Chapter_Images";
    public static final String CHAPTER_PREV_QUE_PAPER_DIR = "Chapter_PrevQuePaper_Images";
    public static final String QUESTION_IMAGE_DIR = "Question_Images";
    public static final String DOCUMENT_DIRECTORY = "docs";
    public static final String PICTURES_FOLDER = "MyPal_Pictures";
    public static final String MYPAL_IMAGES_BASE_FOLDER_INTERNAL = "mypal";
    public static final String PROFILES_DIR = "Profiles";

    /**
     * Neither file name carries an extension.
     */
    public static final String QUESTION_IMAGE_FILENAME = "q_image";
    public static final String PROFILE_PIC_NAME = "prof_pic";

    public static final String DEVICE_TOKEN_KEY = "d_token";
    public static final String TOKEN_KEY = "token";
    public static final String EXCEPTION_KEY = "_exp";
    public static final String WIDGET_NAME_KEY = "widgetName";
    public static final String WIDGET_ACTION_KEY = "widgetAction";
    public static final String DATA_KEY = "data";
    public static final String TOAST_KEY = "toast";
    public static final String USER_SIGNUP = "userSignUp";
    public static final String SHOW_MSG_KEY = "msgString";
    public static final String MSG_KEY = "mesage";
    public static final String CONFIRM_MSG_KEY = "conString";
    public static final String ERR_MSG_KEY = "errMsg";

    public static final String IS_APP_INTRO_VIEWED = "IS_APP_INTRO_VIEWED_V";
    public static final String IS_ASKPAL_APP_INTRO_VIEWED = "IS_ASKPAL_APP_INTRO_VIEWED";

    /**
     * Ends with an underscore so an appended suffix stays separated. For example, this prefix + 3
     * gives dashboard_subject_selected_position_3.
     */
    public static final String DASHBOARD_SUBJECT_SELECTED_POSITION = "dashboard_subject_selected_position_";
    public static final String DASHBOARD_CHAPTER_SELECTED_POSITION = "dashboard_chap_selected_positon_";

    // RESPONSE KEYS
    public static final String RESP_CODE_KEY = "respCode";
    /**
     * These keys carry a response body, widget response and error flag alongside RESP_CODE_KEY.
     */
    public static final String RESP_STR_KEY = "resp";
    public static final String WIDGET_RESP_KEY = "widgetResp";
    public static final String HAS_ERROR_KEY = "hasError";

    public static final String INDEX_PARAM = "idx";
    public static final String MENU_ID_PARAM = "menuId";

    /**
     * The ID params name the record, and the ACTION params hold the short values imptest and
     * exptest.
     */
    public static final String IMPORT_ID_PARAM = "importId";
    public static final String EXPORT_ID_PARAM = "exportId";
    public static final String IMPORT_ACTION_PARAM = "imptest";
    public static final String EXPORT_ACTION_PARAM = "exptest";

    // Group test statistic types
    public static final int GROUP_RIGHT_WRONG_STAT = 1;
    /**
     * These continue GROUP_RIGHT_WRONG_STAT = 1, so the three statistic types are 1, 2 and 3.
     */
    public static final int GROUP_EVALUATION_STAT = 2;
    public static final int GROUP_DIFFICULTY_LEVEL_STAT = 3;

    // Membership Constants
    public static final int USER_ACCOUNT_EXPIRY_DAYS_REMAINING = 10;

    // Request code constants
    public static final int DOWNLOAD_REQ_CODE = 100;
    /**
     * The request codes are 101, 11 and 1, next to DOWNLOAD_REQ_CODE = 100. FILE_REQUEST_CODE
     * further down also uses 100, so a result handler cannot tell those two apart by code alone.
     */
    public static final int EVENT_TEST_REQ_CODE = 101;
    public static final int REFRESH_MYPAL_CLASSROOM = 11;
    public static final int SCREEN_NAVIGATION = 1;
    public static final String NAVIGATE_SCREEN = "nav_scr";

    /**
     * Dotted setting names. The stored setting, not these strings, decides behaviour.
     */
    public static final String SETTINGS_OFFLINE_SUPPORT = "offline.support";
    public static final String SETTINGS_COLLEGE_OWNED = "device.owned.by.college";
    public static final String SETTINGS_SHOW_GAME_WIDGET = "show.game.widget";


    public static final String CHANGEPASSWORD_ACTION = "CHG_PASS_ACTION";
    public static final String OLD_PASSWORD_PARAM = "oldPassword";
    /**
     * The standard text form of a UUID is 32 hex digits plus 4 hyphens, which gives 36.
     */
    public static final int UUID_LENGTH = 36;
    /**
     * ACTION_KEY is A and ACTION_PARAM is act. They are different keys and are not
     * interchangeable.
     */
    public static final String ACTION_KEY = "A";
    public static final String ACTION_PARAM = "act";
    /**
     * HTTP header names. HTTP matches header names case-insensitively, but the value is sent
     * exactly as written.
     */
    public static final String X_MYPAL_APP = "X-MYPAL-APP";
    public static final String X_DEVICE_ID = "X-DEVICE-ID";
    /**
     * A YouTube embed template with one %s slot for the video id. enablejsapi=1 turns on the
     * player's JavaScript API in the embedded frame.
     */
    public static final String YOUTUBE_EMBED_URL = "https://www.youtube.com/embed/%s?enablejsapi=1";

    public static final String CONCEPT_REMINDER_ACTION = "concept_reminder";

    public static final String SYS_ID_TOKEN_HEADER = "X-SYS-ID-TOKEN";

    // Content Types
    public static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

    // Mathjax Constants
    public static final String MATHJAX_CONFIG  = "MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
            "   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
            "MathJax.Hub.processSectionDelay = 0\n" +
            "MathJax.Hub.processUpdateTime = 0\n" +
            "MathJax.Hub.processUpdateDelay = 0";

    // Quick Question WidgetConstants
    public static final String QUICK_QUE_WIDGET_SEL_SUB_ID = "QQ_SEL_SUB_ID";

    /**
     * Keys for a quiz count and a generic count, plus a notification action name.
     */
    public static final String USER_QUIZ_COUNT = "user_quiz_count";

    public static final String COUNT = "count";
    public static final String USER_NOTIFICATION_ACTION = "user_notification";

    // SQL-Lite Date Format
    public static final String SQLITE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Like SQLITE_DATE_FORMAT, but with an underscore in place of the space between date and time.
     * The colons stay.
     */
    public static final String FILE_DATE_FORMAT = "yyyy-MM-dd_HH:mm:ss";
    public static final int FILE_REQUEST_CODE = 100;
    /**
     * MMddyyyy runs month, day and year together with no separators. Z appends the zone offset in
     * RFC 822 form, such as +0530.
     */
    public static final String DEFAULT_DATE_FORMAT = "MMddyyyy HH:mm:ssZ";
    /**
     * SimpleDateFormat patterns: EEE is the short weekday and MMM the short month name. A single d
     * drops the leading zero, and hh with aa gives a 12-hour clock with AM or PM.
     */
    public static final String DATE_FORMAT_NEW = "dd/MM/yyyy";
    public static final String DATE_FORMAT_NEW1 = "EEE dd MMM yyyy";
    public static final String DATE_FORMAT_NEW2 = "dd-MMM-yyyy";
    public static final String DATE_FORMAT_NEW3 = "d MMM yyyy";
    public static final String DATE_FORMAT_NEW4 = "EEE dd MMM yyyy hh:mm aa";

    /**
     * A time-only pattern on a 12-hour clock. aaa prints the same AM or PM marker as aa.
     */
    public static final String TIME_FORMAT_NEW = "hh:mm aaa";
    /**
     * This field is not final, so it can be reassigned at run time. Its value is read from the
     * field rather than inlined into callers.
     */
    public static  String NOTIFICATION_TYPE = "notification_type";
    public static final String ALL_SUBJECTS = "all_subs";
    public static final String ORG_SUBJECTS = "org_subs";
    public static final String ORG_DIVISIONS = "org_divisions";
    /**
     * Keys for a notification's JSON payload, an update-request flag, its source and a count.
     */
    public static final String NOTIFICATION_JSON = "notification_json";
    public static final String NOTIFICATION_ACTIVITY_UPDATE_REQ = "notiActUpdReq";
    public static final String SOURCE_NOTIFACTION = "s_notification";
    public static final String NOTIFICATIONS_COUNT = "notifications_count";

    public static final String ID = "id";

    public final static String EXTRA_PARAMS_KEY = "extraParams";
    public final static String ACTIVITY_PAYLOAD = "payload";

    /**
     * The limit is in bytes: 1 * 1024 * 1024 = 1048576.
     */
    public static final int MAX_UPLOAD_FILE_SIZE = 1 * 1024 * 1024; // 1MB
    /**
     * This limit is in megabytes, not bytes, so it must be compared with a size converted to MB,
     * not with the byte count of MAX_UPLOAD_FILE_SIZE.
     */
    public static final int ASSIGNMENT_UPLOAD_NOTES_MAX_SIZE = 1; // 1MB

    /**
     * These three endpoints are static but not final, so they are not compile-time constants. Any
     * reader sees whatever value the field holds at the moment of reading.
     */
    public static String GET_COUNSEL_TYPE_URL = "/learning/api/counsel/counseltypes";
    public static String GET_COUNSEL_REPLY_COUNT_URL = "/learning/api/counsel/counselreplycount";
    public static String CREATE_COUNSEL_URL = "/learning/api/counsel";



    //Counseling Constants
    public static final String COUNSEL_TYPE = "counsel_type";
    /**
     * Key for the reply count, paired with COUNSEL_TYPE.
     */
    public static final String COUNSEL_REPLY_COUNT = "counsel_reply_count";


    // Classroom Constants
    public static final String TEACHER_ROLE_NAME = "teacher";

    /**
     * These paths are also literals under the content path rather than built from
     * CONTENT_BASE_URI.
     */
    public static final String GET_PREVIOUS_QUESTION_PAPER_URL = "/learning/api/content/previousqp";
    public static final String GET_RC_PREVIOUS_QUESTION_PAPER_URL = "/learning/api/content/rprecviousqp";
    public static final String GET_RC_SOLVED_EXAMPLES_URL = "/learning/api/content/solvedexamplesrc";
    public static final String GET_SOLVED_EXAMPLES_URL =  "/learning/api/content/solvedexamples" ;
    public static final String GET_CASE_STUDIES =  "/learning/api/content/casestudies" ;

    /**
     * The values are FETCH_SE and FETCH_PQP. FETCH_SOLVED_EXAMPLES_CONTENT holds FETCH_SE_CONTENT,
     * a different string.
     */
    public static final String FETCH_SOLVED_EXAMPLES_ACTION =  "FETCH_SE" ;
    public static final String FETCH_PREVIOUS_QUESTION_PAPER_ACTION =  "FETCH_PQP" ;
    public static final String SOLVED_EXAMPLES_NUM = "se_num";
    public static final String CONTENT_SE_URI = "/learning/api/content/chaptersolvedexamples";
    public static final String CONCEPT_IDS = "cids";
    public static final String CONCEPT_NAMES = "cnames";

    /**
     * Account endpoints for registration details, renewal and resending an OTP.
     */
    public static final String UPDATE_COLLEGE_DETAIL = "/learning/api/registered_users";

    public static final String RENEW_ACCOUNT = "/learning/api/accounts/renew_account";
    public static final String RESEND_OTP = "/learning/api/resend_otp";
}
