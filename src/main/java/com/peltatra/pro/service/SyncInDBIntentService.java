/*
 * Runs a background sync between the local database and a REST API through Retrofit, choosing the
 * direction from the "syncType" extra of each intent handled on the IntentService worker thread.
 * Uploads read unsynced rows, post them synchronously and mark them synced. Downloads fetch
 * records by the user's CRN ID and upsert them locally. Each step reports progress or errors as
 * "syncProgress" broadcasts, and upload failures may schedule a retry alarm. onHandleIntent must
 * set the helper and Retrofit fields before any sync method runs.
 */
package com.peltatra.pro.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.OperationCanceledException;
import android.util.Log;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.DatabaseHelper;
import com.peltatra.pro.SharedPreferenceManager;
import com.peltatra.pro.models.Address;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;
import com.peltatra.pro.network.RetrofitInterfaceService;
import com.peltatra.pro.utils.CommonUtils;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncInDBIntentService extends IntentService {

    /**
     * Created fresh in onHandleIntent. The step, water and sleep uploads read through it, while
     * the other paths use the helper held by ApplicationEx.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Set in onHandleIntent from RetrofitManager. Every request builder here dereferences it, so
     * no sync method may run before that assignment.
     */
    private RetrofitInterfaceService retrofitInterfaceService;
    private List<Integer> tablesToSync;

    /**
     * Static so other components can see whether a sync is under way. It is set true at the start
     * of onHandleIntent and false in onDestroy.
     */
    public static boolean syncServiceRunning = false;

    public static final String SERVER_TO_LOCAL = "serverToLocal";
    public static final String LOCAL_TO_SERVER = "LocalToServer";
    public static final String FULL_SYNC = "fullSync";
    /**
     * Holds the mode of the intent handled last. Being static, it stays readable after this
     * instance is gone.
     */
    public static String syncType;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * service. Food upserts are posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Page requested next from the food endpoint. It starts at 0 and rises by one for each
     * non-empty page.
     */
    private int pageNo = 0;
    /**
     * Set by setSyncFailed whenever a retry alarm is scheduled.
     */
    boolean localToServerSyncFailed = false;

    /**
     * Denominator for getPercentage. Progress reaches 100 after four steps and is capped there.
     */
    int noOfAPIs = 4;
    /**
     * Count of finished steps, bumped on each getPercentage call and never reset within a service
     * instance.
     */
    private int currentCount;

    public SyncInDBIntentService() {
        super("SyncInDBIntentService");
    }

    /**
     * Uploads in a fixed order (steps, nutrition, activities, water, sleep) with a two-second
     * pause between each on the worker thread. Each upload handles its own errors, so one failure
     * does not stop the next. Only an interrupt during a pause skips the remaining uploads.
     */
    void syncLocalToServer()
    {
        Log.d("Local to server", "Inside Local to server");
        try {
            syncStepSummaryToServer();
            Thread.sleep(2000);
            syncNutritionToServer(ApplicationEx.getInstance().getDatabaseHelper().getAllUnsyncNutrition());
            Thread.sleep(2000);
            syncActivitiesToServer(ApplicationEx.getInstance().getDatabaseHelper().getAllUnsyncUserActivities());
            Thread.sleep(2000);
            syncWaterToServer();
            Thread.sleep(2000);
            syncSleepToServer();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    //1. Step
    void syncStepSummaryToServer() {

        Log.d("LocalToServer", "Steps");

        // A null or empty list means nothing is sent, and neither progress nor an error is
        // broadcast.
        List<StepsHourly> stepSummaryDataList = databaseHelper.getAllUnsyncedStepsSummary();
        if (stepSummaryDataList != null && stepSummaryDataList.size() > 0) {
            Call<List<StepsHourly>> stepSummaryCall = retrofitInterfaceService.submitStepsSummary(stepSummaryDataList);
            try {
                // execute() blocks the worker thread until the server answers. Network errors
                // surface as exceptions, caught below.
                Response<List<StepsHourly>> response = stepSummaryCall.execute();
                //noinspection Constant Conditions
                if (response.code() != 200 && response.code() != 201) {
                    // Any status other than 200 or 201 counts as failure. It asks setSyncFailed
                    // for a retry before broadcasting the code and body.
                    setSyncFailed();
                    sendError(response.code() + "-" + String.valueOf(response.body()));
                } else {
                    // Marks the rows returned by the server as synced, not the list that was sent.
                    ApplicationEx.getInstance().getDatabaseHelper().updateStepSummaryWithSyncStatus(response.body(), true);
                }
            } catch (Exception e) {
                setSyncFailed();
                sendError(e.getMessage());
                Log.e("ERROR", e.toString());
            }
        }
    }

    //2. User Activity
    private void syncActivitiesToLocal() {
        Log.d("ServerToLocal", "User activity");
        // Downloads every activity for the user's CRN ID. Each one is flagged synced before the
        // upsert, so the local copy is recorded as already on the server.
        Call<List<UserActivity>> getUserActivitiesCall =
                retrofitInterfaceService.getUserActivities(String.valueOf(ApplicationEx.getInstance()
                        .getDatabaseHelper().getUserProfile().getCrnID()));
        try {
            Response<List<UserActivity>> response = getUserActivitiesCall.execute();
            if (response.code() == 200) {
                final List<UserActivity> userActivityList = response.body();
                if (userActivityList != null) {
                    for (UserActivity userActivity : userActivityList) {
                        userActivity.setSync(true);
                        ApplicationEx.getInstance().getDatabaseHelper().upsertActivity(userActivity);
                    }
                }
            } else {
                // Download failures only broadcast an error. Unlike uploads, they never call
                // setSyncFailed, so no retry alarm is set.
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());

        }
    }

    private void syncActivitiesToServer(List<UserActivity> userActivities) {
        Log.d("LocalToServer", "User Activity");
        // Read before the empty check, so a user profile must exist even when there is nothing to
        // upload.
        long crnId = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID();
        if (userActivities != null && userActivities.size() > 0) {
            for (UserActivity userActivity : userActivities) {
                // Stamps the current user's CRN ID on every row before posting, changing the
                // objects in the list passed in.
                userActivity.setCrnId(crnId);
            }
            Call<List<UserActivity>> postUserActivitiesCall = retrofitInterfaceService.submitUserActivities(userActivities);
            try {
                Response<List<UserActivity>> response = postUserActivitiesCall.execute();
                if (response.code() != 200 && response.code() != 201) {
                    setSyncFailed();
                    sendError(response.code() + "-" + String.valueOf(response.body()));
                } else {
                    List<UserActivity> userActivitiesResponse = response.body();
                    if (userActivitiesResponse != null) {
                        for (UserActivity userActivity : userActivitiesResponse) {
                            userActivity.setSync(true);
                            // Local rows are matched by timestamp, and the server's returned
                            // copies are what gets written back.
                            ApplicationEx.getInstance().getDatabaseHelper().updateUserActivitiesByTimestamp(userActivity);
                        }
                    }
                    // Soft-deleted rows are removed for good only after a successful upload. On
                    // failure they are kept.
                    hardDeleteUserActivities();
                    // Uploads share the step counter with downloads. With noOfAPIs at 4, the first
                    // success of the run reports 25.
                    sendProgress(String.valueOf(getPercentage()), true);
                }
            } catch (Exception e) {
                setSyncFailed();
                sendError(e.getMessage());
                Log.e("ERROR", e.toString());
            }
        }
    }

    //3. Nutrition
    private void syncNutritionToLocal() {
        Log.d("ServerToLocal", "Nutrition");
        Call<List<Nutrition>> getNutritionCall =
                retrofitInterfaceService.getNutrition(String.valueOf(ApplicationEx.getInstance()
                        .getDatabaseHelper().getUserProfile().getCrnID()));
        try {
            Response<List<Nutrition>> response = getNutritionCall.execute();
            if (response.code() == 200) {
                final List<Nutrition> nutritionList = response.body();
                if (nutritionList != null) {
                    // Nutrition rows are stored first, then the food of each entry, so every food
                    // referenced by a downloaded record is saved locally too.
                    ApplicationEx.getInstance().getDatabaseHelper().upsertNutritions(nutritionList);

                    for (Nutrition nutritionItem : nutritionList) {
                        ApplicationEx.getInstance().getDatabaseHelper().upsertFood(nutritionItem.getFood());
                    }
                }
            } else {
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    private void syncNutritionToServer(List<Nutrition> nutritionList) {
        Log.d("LocalToServer", "Nutrition");
        long crnId = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID();
        if (nutritionList != null && nutritionList.size() > 0) {
            for (Nutrition nutrition : nutritionList) {
                nutrition.setCrnId(crnId);
            }
            Call<List<Nutrition>> call = retrofitInterfaceService.submitNutrition(nutritionList);
            try {
                Response<List<Nutrition>> response = call.execute();
                if (response.code() != 200 && response.code() != 201) {
                    setSyncFailed();
                    sendError(response.code() + "-" + String.valueOf(response.body()));
                } else {
                    List<Nutrition> nutritionListResponse = response.body();
                    if (nutritionListResponse != null) {
                        for (Nutrition nutrition : nutritionListResponse) {
                            nutrition.setSync(true);
                            ApplicationEx.getInstance().getDatabaseHelper().updateNutritionByTimestamp(nutrition);
                        }
                    }
                    hardDeleteNutritions();
                    sendProgress(String.valueOf(getPercentage()), true);
                }
            } catch (Exception e) {
                setSyncFailed();
                sendError(e.getMessage());
                Log.e("ERROR", e.toString());
            }
        }
    }

    /**
     * Downloads run one after another on the worker thread, except startFoodSync. That call only
     * enqueues the first food page and returns, so the nutrition, activity and water downloads
     * proceed while food pages are still arriving.
     */
    void syncServerToLocal() {
        syncStrengthToLocal();
        syncCardioToLocal();
        syncAddressToLocal();
        startQuestionnaireSync();
        startFoodSync();
        syncNutritionToLocal();
        syncActivitiesToLocal();
        syncWaterData();
    }

    private void syncStrengthToLocal() {

        Log.d("ServerToLocal", "Strength");
        // The exercise type is sent as the enum ordinal, so reordering the Exercise constants
        // changes what is requested.
        Call<List<Strength>> strengthCall = retrofitInterfaceService.syncStrength(Exercise.Strength.ordinal());
        try {
            Response<List<Strength>> response = strengthCall.execute();
            // An empty list takes the error branch. A null body throws on size() and is reported
            // through the catch instead.
            if (response.code() == 200 && response.body().size() > 0) {
                final List<Strength> strengths = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertStrengths(strengths);
                sendProgress(String.valueOf(getPercentage()), true);
            } else {
                sendError(response.code() + "-" + response.body().size());
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    private void syncCardioToLocal() {
        Log.d("ServerToLocal", "Cardio");
        Call<List<Cardio>> cardioCall = retrofitInterfaceService.syncCardio(Exercise.Cardio.ordinal());
        try {
            Response<List<Cardio>> response = cardioCall.execute();
            if (response.code() == 200 && response.body().size() > 0) {
                final List<Cardio> cardios = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertCardios(cardios);
                sendProgress(String.valueOf(getPercentage()), true);
            } else {
                sendError(response.code() + "-" + response.body().size());
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    private void syncAddressToLocal() {
        // Requested without a CRN ID. Any 200 response counts as success, even an empty list.
        Call<List<Address>> addressCall = retrofitInterfaceService.getAddress();
        try {
            Response<List<Address>> response = addressCall.execute();
            if (response.code() == 200) {
                final List<Address> addresses = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertAddress(addresses);
                sendProgress(String.valueOf(getPercentage()), true);
            } else {
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    private void startQuestionnaireSync() {
        Log.d("ServerToLocal", "Questionnaire");
        Call<List<Questionnaire>> questionnaireCall =
                retrofitInterfaceService.getQuestionnaires(String.valueOf(ApplicationEx.getInstance()
                        .getDatabaseHelper().getUserProfile().getCrnID()));

        try {
            Response<List<Questionnaire>> response = questionnaireCall.execute();
            if (response.code() == 200) {
                final List<Questionnaire> questionnaires = response.body();
                // Two locally built questions are appended before storing, so a successful
                // download always stores the BMI and activity-level questions. A null body throws
                // here and is reported by the catch.
                questionnaires.add(Questionnaire.getBMIQuestion());
                questionnaires.add(Questionnaire.getActivityLevelQuestion());
                ApplicationEx.getInstance().getDatabaseHelper().upsertQuestionnaire(questionnaires);

                //progress
                sendProgress(String.valueOf(getPercentage()), true);

                // The flag is written only after the questionnaires are stored and progress is
                // sent.
                updateSyncFlagInPrefs();
            } else {
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Downloads hourly step summaries for the user and upserts a non-empty list, passing true to
     * upsertStepSummary.
     */
    private void syncStepSummary() {
        Log.d("ServerToLocal", "Step");
        Call<List<StepsHourly>> stepSummaryCall = retrofitInterfaceService.getStepSummary(String.valueOf(ApplicationEx.getInstance()
                .getDatabaseHelper().getUserProfile().getCrnID()));
        try {
            Response<List<StepsHourly>> response = stepSummaryCall.execute();
            if (response.code() == 200) {
                List<StepsHourly> stepSummaryList = response.body();
                if (stepSummaryList != null && stepSummaryList.size() != 0) {

                    ApplicationEx.getInstance().getDatabaseHelper().upsertStepSummary(stepSummaryList, true);
                }
            } else {
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Downloads sleep records for the user's CRN ID and upserts a non-empty list. An empty list is
     * skipped without any broadcast.
     */
    private void syncSleep() {

        Log.d("ServerToLocal", "Sleep");

        Call<List<Sleep>> sleepCall = retrofitInterfaceService.getSleepData(String.valueOf(ApplicationEx.getInstance()
                .getDatabaseHelper().getUserProfile().getCrnID()));
        try {
            Response<List<Sleep>> response = sleepCall.execute();
            if (response.code() == 200) {
                List<Sleep> sleepList = response.body();
                if (sleepList != null && sleepList.size() != 0) {
                    ApplicationEx.getInstance().getDatabaseHelper().upsertSleepList(sleepList);
                }
            } else {
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Follows the same pattern as the sleep download but for water records. It is the last call in
     * syncServerToLocal.
     */
    private void syncWaterData() {

        Log.d("ServerToLocal", "Water");

        Call<List<Water>> waterDataCall = retrofitInterfaceService.getWaterData(String.valueOf(ApplicationEx.getInstance()
                .getDatabaseHelper().getUserProfile().getCrnID()));
        try {
            Response<List<Water>> response = waterDataCall.execute();
            if (response.code() == 200) {
                List<Water> waterList = response.body();
                if (waterList != null && waterList.size() != 0) {
                    ApplicationEx.getInstance().getDatabaseHelper().upsertWaterList(waterList);
                }
            } else {
                sendError(response.code() + "-" + String.valueOf(response.body()));
            }
        } catch (Exception e) {
            sendError(e.getMessage());
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Stores the string "true", not a boolean, under the "status" key.
     */
    private void updateSyncFlagInPrefs() {
        SharedPreferenceManager.getInstance(getApplicationContext()).saveTo("status", "true");
    }

    /**
     * Drives the paged food download. Each non-empty 200 page is stored and triggers the next
     * request, so pages chain until the server returns an empty list. For example, if pages 0 and
     * 1 hold items and page 2 is empty, pageNo ends at 2 and progress is sent once.
     */
    private Callback<List<Food>> foodCallback = new Callback<List<Food>>() {
        @Override
        public void onResponse(Call<List<Food>> call, Response<List<Food>> response) {

            // A null body ends the chain with neither progress nor an error broadcast.
            if (response.body() != null) {
                if (response.code() == 200 && response.body().size() > 0) {
                    final List<Food> foods = response.body();
                    pageNo++;
                    Log.v("Page number", "" + pageNo);
                    // The upsert is posted to the handler, so the database write runs on that
                    // handler's looper rather than inside this callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationEx.getInstance().getDatabaseHelper().upsertFoods(foods);
                        }
                    });

                    // The next page is requested right after posting, so writes for earlier pages
                    // may still be queued when the next page arrives.
                    startFoodSync();
                } else if (response.code() == 200 && response.body().size() == 0) {

                    sendProgress(String.valueOf(getPercentage()), true);
                } else {
                    sendError(response.code() + "-" + String.valueOf(response.body()));
                }
            }
        }

        @Override
        public void onFailure(Call<List<Food>> call, Throwable t) {
            Log.e("ERROR", t.toString());
            sendError(t.getMessage());
        }
    };

    /**
     * Unlike the other requests here, this one is asynchronous: enqueue returns at once and
     * results arrive through foodCallback.
     */
    private void startFoodSync() {
        Call<List<Food>> foodCall = retrofitInterfaceService.syncFood(pageNo);
        foodCall.enqueue(foodCallback);
    }

    private void syncWaterToServer() {
        Log.d("LocalToServer", "Water");
        List<Water> waterSummaryDataList = databaseHelper.getAllUnsyncedWaterData();
        if (waterSummaryDataList != null && waterSummaryDataList.size() > 0) {
            // Follows the step upload pattern: a 200 or 201 marks the rows in the response body as
            // synced.
            Call<List<Water>> stepSummaryCall = retrofitInterfaceService.submitWaterData(waterSummaryDataList);
            try {
                Response<List<Water>> response = stepSummaryCall.execute();
                //noinspection Constant Conditions
                if (response.code() != 200 && response.code() != 201) {
                    setSyncFailed();
                    sendError(response.code() + "-" + String.valueOf(response.body()));
                } else {
                    ApplicationEx.getInstance().getDatabaseHelper().updateWaterWithSyncStatus(response.body(), true);
                }
            } catch (Exception e) {
                setSyncFailed();
                sendError(e.getMessage());
                Log.e("ERROR", e.toString());
            }
        }
    }

    private void syncSleepToServer() {
        Log.d("LocalToServer", "Sleep");
        List<Sleep> sleepDataList = databaseHelper.getAllUnsyncedSleepData();
        if (sleepDataList != null && sleepDataList.size() > 0) {
            Call<List<Sleep>> sleepCall = retrofitInterfaceService.submitSleepData(sleepDataList);
            try {
                Response<List<Sleep>> response = sleepCall.execute();
                //noinspection Constant Conditions
                if (response.code() == 201) {
                    ApplicationEx.getInstance().getDatabaseHelper().updateSleepWithSyncStatus2(sleepDataList, true);
                } else {
                    setSyncFailed();
                    sendError(response.code() + "-" + String.valueOf(response.body()));
                }
            } catch (Exception e) {
                setSyncFailed();
                sendError(e.getMessage());
                Log.e("ERROR", e.toString());
            }
        }
    }

    /**
     * Schedules a retry alarm five minutes ahead and bumps the persisted retryCount, but only
     * while the count is below 3. Nothing in this class resets it. For example, at count 2 an
     * alarm is set and 3 is stored; the next failure does nothing.
     */
    void setSyncFailed() {
        int retryCount = SharedPreferenceManager.getInstance(this).getPreferences().getInt("retryCount", 0);
        if (retryCount < 3) {
            localToServerSyncFailed = true;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 5);
            CommonUtils.setAlarm(calendar, this);
            // The pre-increment stores the raised count, and commit() writes it before returning.
            SharedPreferenceManager.getInstance(this).getPreferences().edit().putInt("retryCount", ++retryCount).commit();
        }
    }

    /**
     * Loads every nutrition row and hard-deletes those flagged as deleted, one at a time.
     */
    private void hardDeleteNutritions() {
        List<Nutrition> allNutritions = ApplicationEx.getInstance().getDatabaseHelper().getAllNutritions();
        for (Nutrition nutrition : allNutritions) {
            if (nutrition.isDeleted()) {
                ApplicationEx.getInstance().getDatabaseHelper().hardDeleteNutrition(nutrition);
            }
        }
    }

    private void hardDeleteUserActivities() {
        List<UserActivity> userActivityList = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivities();
        for (UserActivity userActivity : userActivityList) {
            if (userActivity.isDeleted()) {
                ApplicationEx.getInstance().getDatabaseHelper().hardDeleteUserActivity(userActivity);
            }
        }
    }

    /**
     * Increments the shared counter and returns its share of noOfAPIs as a whole percent, capped
     * at 100. For example, counts 1 to 4 give 25, 50, 75 and 100, while a fifth call computes 125
     * and returns 100. Integer division truncates the result.
     */
    private int getPercentage() {
        currentCount = currentCount + 1;
        if ((100 * currentCount / noOfAPIs) > 100)
            return 100;
        else
            return 100 * currentCount / noOfAPIs;
    }

    /**
     * Error broadcasts carry only a "message" extra and no "isProgress" flag, which sets them
     * apart from sendProgress broadcasts on the same action.
     */
    public void sendError(String text) {
        Intent sendSyncBroadcast = new Intent("syncProgress");
        Bundle myData = new Bundle();
        myData.putString("message", text);
        sendSyncBroadcast.putExtras(myData);
        sendBroadcast(sendSyncBroadcast);
    }

    /**
     * The percentage travels as a string, next to the boolean flag.
     */
    void sendProgress(String progress, boolean isProgress) {
        Intent sendSyncBroadcast = new Intent("syncProgress");
        Bundle myData = new Bundle();
        myData.putBoolean("isProgress", isProgress);
        myData.putString("progress", progress);
        sendSyncBroadcast.putExtras(myData);
        sendBroadcast(sendSyncBroadcast);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The helper and Retrofit
     * service are created first because every sync method uses them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("onHandleIntent","Reached onHandleIntent");
        syncServiceRunning = true;
        databaseHelper = new DatabaseHelper(this);
        retrofitInterfaceService = RetrofitManager.getInstance().getRetrofitInterfaceService();

        try {
            // A missing "syncType" key defaults to local-to-server. An intent with no extras at
            // all throws here, so the catch below prints the trace and no sync runs.
            syncType = intent.getExtras().getString("syncType", LOCAL_TO_SERVER);
            if (syncType != null) {
                if (SERVER_TO_LOCAL.equals(syncType)) {
                    syncServerToLocal();
                    Log.d("onHandleIntent","Server to local");
                } else if (LOCAL_TO_SERVER.equals(syncType)) {
                    Log.d("onHandleIntent","Local to server 1");
                    syncLocalToServer();
                } else if (FULL_SYNC.equals(syncType)) {

                } else {
                    // Any unrecognised mode uploads local data, just like LOCAL_TO_SERVER.
                    Log.d("onHandleIntent","Local to server 2");
                    syncLocalToServer();
                }
            } else {
                if (tablesToSync.size() != 0) {
                    for (int tableDto : tablesToSync) {
                    }
                } else {
                    Log.d("onHandleIntent","Local to server 3");
                    syncLocalToServer();
                }
            }
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Exceptions that escape the sync steps are only printed. No error broadcast is sent
            // for them.
            e.printStackTrace();
        }
    }

    /**
     * Clears the running flag when the service stops, which IntentService does after handling its
     * queued intents.
     */
    @Override
    public void onDestroy() {
        syncServiceRunning = false;
        super.onDestroy();
    }
}
