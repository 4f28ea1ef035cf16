/*
 * Holds app-wide constants shared across screens. These include relative server endpoint paths,
 * intent extra, broadcast and preference keys, sync account identifiers, request codes for started
 * activities, content provider URIs, banner and food image resource lists, user-facing messages
 * and HTTP status codes. Being static finals, the primitive and string values are compile-time
 * constants inlined into callers, so callers must be rebuilt together after a change.
 */
package com.peltatra.pro;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members and is never instantiated here.
 */
public class Constants {
    /**
     * Action string for location broadcasts sent within the app.
     */
    public static final String LOCAL_BROADCAST_FILTER_LOCATION = "com.peltatra.pro.broadcaster_location";

    public static final int LOCATION_INTERVAL = 10000;
    public static final int DISTANCE_THRESHOLD = 2;

    /**
     * Also serves as the host of the step content URIs further down, so changing it moves those
     * URIs too.
     */
    public static final String AUTHORITY = "com.peltatra.pro.provider";
    public static final String ACCOUNT_TYPE = "com.peltatra.pro.account";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "full_access";

    /**
     * Key names for values passed between components, for example a retry counter and a sync
     * status.
     */
    public static final String RETRY_COUNT = "retryCount";
    public static final String KEY_Email = "email";
    public static final String KEY_SYNC_STATUS = "status";

    public static final String BROADCAST_SYNC_PROGRESS = "syncProgress";
    public static final String SYNC_TYPE = "syncType";
    public static final String ARG_ACCOUNT_TYPE = "argAccountType";
    public static final String ARG_AUTH_TYPE = "argAuthType";

    /**
     * CardioActivity reads this as a boolean extra to decide whether its JSON payload is a Model
     * or a Cardio.
     */
    public static final String IS_EDIT = "is_edit";

    public static final String LOGIN_URL = "/Api/AppUser/Login";
    public static final String REGISTER_URL = "/Api/AppUser/Register";
    public static final String FORGOT_PWD_URL = "/Api/AppUser/ForgotPassword";
    public static final String GENERATE_OTP_URL = "/Api/AppUser/GetOtp";

    /**
     * This path is shared with CHECK_USER_URL and PROFILE_GET_URL. The three are independent
     * constants, so editing one leaves the others unchanged.
     */
    public static final String CHECK_EMAIL_MOBILE_URL = "/Api/AppUser/Get";
    public static final String CHECK_USER_URL = "/Api/AppUser/Get";

    public static final String ACRA_LOG_URL = "/Api/AcraLog/Post";

    public static final String EXERCISE_URL = "/Api/Exercise/Get";

    public static final String FOOD_URL = "/Api/Food/Get";
    public static final String FOOD_SEARCH_URL = "/api/Food/Search";

    /**
     * Key and endpoint pair used for syncing table data.
     */
    public static final String SYNC_TABLE_LIST = "syncTableList";
    public static final String SYNC_GET_URL = "/Api/AppUser/SyncDetails";

    public static final String STEPS_POST_URL = "/Api/StepSummary/Post";
    public static final String STEPS_GET_URL = "/Api/StepSummary/Get";

    public static final String PROFILE_GET_URL = "/Api/AppUser/Get";
    public static final String PROFILE_POST_URL = "/Api/AppUser/Put";
    public static final String PROFILE_PERSONAL_URL = "/Api/Profile/Personal";
    public static final String PROFILE_MEDICAL_URL = "/Api/Profile/Medical";

    public static final String ACTIVITY_POST_URL = "/Api/Activity/Post";
    public static final String ACTIVITY_GET_URL = "/Api/Activity/Get";

    public static final String NUTRITION_POST_URL = "/Api/Nutrition/Post";
    public static final String NUTRITION_GET_URL = "/Api/Nutrition/Get";

    public static final String SLEEP_POST_URL = "/Api/Sleep/Post";
    public static final String SLEEP_GET_URL = "/Api/Sleep/Get";

    public static final String QUESTIONNAIRE_POST_URL = "/Api/Questionnaire/Post";
    public static final String QUESTIONNAIRE_GET_URL = "/Api/Questionnaire/Get";

    public static final String POST_WATER_DATA_URL = "/api/Water/Post";
    public static final String GET_WATER_DATA_URL = "/api/Water/Get";

    public static final String UPLOAD_FILE_URL = "/Api/File/Upload";

    public static final String BASE_URL = "http://pro.fitservice.example";
    public static final String VIEW_IMAGE_URL = "/Uploads/Images/";
    /**
     * Holds the same path as SUBMIT_PROFILE_PICTURE_URL, as two separately editable constants.
     */
    public static final String PROFILE_PIC_UPDATE_URL="/api/Profile/Picture";
    public static final String SUBMIT_PROFILE_PICTURE_URL = "/api/Profile/Picture";

    public static final String GET_UPDATED_REMINDERS_URL = "/Api/Prescription/GetReminders";

    public static final String POST_EHR_URL = "/api/Ehr/Post";
    public static final String POST_EHR_FILE_URL = "/api/Ehr/PostFiles";
    public static final String PUT_EHR_URL = "/api/Ehr/Put";
    public static final String DELETE_EHR_URL = "/api/Ehr/Delete";
    public static final String DELETE_EHR_FILE_URL = "/api/Ehr/DeleteFiles";

    public static final String PRESCRIPTION_MASTERS_GET_URL = "/api/Prescription/GetMasters";
    public static final String PRESCRIPTION_POST_URL = "/api/Prescription/Post";

    /**
     * User-facing messages for network failure and general server errors.
     */
    public static final String INTERNET_CONNECTION_FAILURE="No Internet Connection. Please try later.";
    public static final String SERVER_ERROR="Some error occurred.";

    /**
     * Each screen has its own code, so results returned to one activity can be told apart. The
     * values run from 1001 to 1011 for screens, plus 100 and 101 for gallery and PDF pickers, and
     * they are not declared in numeric order.
     */
    public static final int JUMPSTART_ACTIVITY_REQUEST_CODE = 1003;
    public static final int STRENGTH_ACTIVITY_REQUEST_CODE = 1002;
    public static final int CARDIO_ACTIVITY_REQUEST_CODE = 1001;
    public static final int PICK_GALLERY_REQUEST_CODE = 100;
    public static final int CHOOSE_PDF_REQUEST_CODE = 101;
    public static final int FOOD_ACTIVITY_REQUEST_CODE = 1004;
    public static final int MEDICAL_ACTIVITY_REQUEST_CODE = 1007;
    public static final int FORGOTPASSWORD_ACTIVITY_REQUEST_CODE = 1005;
    public static final int SIGNUP_ACTIVITY_REQUEST_CODE=1006;
    public static final int PERSONAL_PROFILE_ACTIVITY_REQUEST_CODE = 1008;
    public static final int EHR_ENTRY_ACTIVITY_REQUEST_CODE = 1009;
    public static final int EHR_DETAILS_ACTIVITY_REQUEST_CODE = 1010;
    public static final int EHR_LISTING_ACTIVITY_REQUEST_CODE = 1011;

    /**
     * Intent extra keys for passing an exercise, a list position and a meal type between screens.
     */
    public static final String KEY_EXERCISE = "exercise";
    public static final String KEY_POSITION = "position";
    public static final String KEY_MEAL_TYPE = "mealType";
    public static final String ON_DRAWER_OPENED_ACTION = "onDrawerOpenedAction";

    //Application Specific URLS - BLOG and SHOP
    public static final String BLOG_URL = "http://blog.fitservice.example/";
    public static final String BLOG_FEED_URL = "http://blog.fitservice.example/feed";
    public static final String BOOKLAB_URL = "http://shop.fitservice.example/";

    //Top banner images
    public static final List<Integer> topImages = Arrays.asList(
            R.drawable.indoor_cardio,
            R.drawable.outdoor_cardio,
            R.drawable.aerobics,
            R.drawable.alternate_dumbbell,
            R.drawable.horse_riding);

    //Food Images
    public static final List<Integer> foodImages = Arrays.asList(
            R.drawable.food_south,
            R.drawable.food_south);

    public static final String PLEASE_WAIT = "Please wait...";

    public static final Uri STEP_CONTENT_URI = Uri.parse("content://" + Constants.AUTHORITY + "/step");
    public static final Uri STEP_HOUR_CONTENT_URI = Uri.parse("content://" + Constants.AUTHORITY + "/stephour");

    /**
     * Event names used to tag broadcasts about countdowns, step counts, step restarts and the
     * health score.
     */
    public static final String BROADCAST_EVENT_COUNT_DOWN = "countDown";
    public static final String BROADCAST_EVENT_STEPS = "step-counter";
    public static final String BROADCAST_STEP_RESTART = "step-restart";
    public static final String BROADCAST_EVENT_STEPS_STEPS = "steps";
    public static final String BROADCAST_HEALTH_SCORE = "health_score";

    /**
     * Separate accelerometer event names distinguish general accelerometer updates from sleep
     * tracking.
     */
    public static final String BROADCAST_EVENT_ACCELEROMETER = "accelerometer";
    public static final String BROADCAST_EVENT_ACCELEROMETER_SLEEP = "accelerometer-sleep";

    public static final String GOOGLE_PLACES_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";

    public static final String ADDRESS_GET_URL = "/Api/Location/Get";

    /**
     * Preference key under which the chosen sleep method is stored.
     */
    public static final String PREFERENCE_SLEEP_METHOD = "sleep_method";

    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";


    /**
     * Standard HTTP status codes to compare against responses. Interface fields are implicitly
     * public, static and final.
     */
    public interface ResponseCode {
        int SUCCESS = 200;
        int CREATED = 201;
        int UNAUTHORIZED = 401;
        int NOT_FOUND = 404;

    }

}
