/*
 * Runs a background sync between the local database and a REST service, in either direction, as a
 * chain of asynchronous Retrofit calls. onPerformSync picks the direction from the extras. Each
 * request's callback stores or marks data and then enqueues the next request, so the steps run
 * strictly one after another, and any failed or non-success response stops the chain. Progress and
 * errors leave the adapter only as "syncProgress" broadcasts. The callbacks share two pieces of
 * instance state: the currentCount progress counter and the pageNo cursor for food pages.
 */
package com.peltatra.pro.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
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
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.utils.RetrofitManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Define a sync adapter for the app.
 * <p>
 * <p>This class is instantiated in {@link WYHSyncService}, which also binds SyncAdapter to the system.
 * <p>
 * <p>The system calls onPerformSync() via an RPC call through the IBinder object supplied by
 * SyncService.
 */
public class WYHSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Values accepted in the "syncType" extra. LOCAL_TO_SERVER is also what onPerformSync uses
     * when the extra is absent or unrecognised.
     */
    public static final String SERVER_TO_LOCAL = "serverToLocal";
    public static final String LOCAL_TO_SERVER = "LocalToServer";
    public static final String FULL_SYNC = "fullSync";
    /**
     * Holds the direction chosen by the latest onPerformSync. It is static, so every adapter
     * instance shares it.
     */
    public static String syncType;
    private final DatabaseHelper databaseHelper;
    private final RetrofitInterfaceService retrofitInterfaceService;
    private final android.accounts.AccountManager mAccountManager;
    private final Context context;
    private Retrofit retrofit;
    private List<Integer> tablesToSync;
    /**
     * Number of steps reported so far. Only getPercentage advances it, and both the download and
     * the upload callbacks call getPercentage.
     */
    private int currentCount;
    /**
     * Built on the thread that constructs the adapter, so posted work runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Zero-based index of the next food page to request. It grows by one after each non-empty
     * page.
     */
    private int pageNo = 0;

    /**
     * Set up the sync adapter
     */
    public WYHSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        mAccountManager = AccountManager.get(context);
        databaseHelper = new DatabaseHelper(context);
        // Every request in this class goes through this one shared service.
        retrofitInterfaceService = RetrofitManager.getInstance().getRetrofitInterfaceService();
    }


    /**
     * Called by the Android system in response to a request to run the sync adapter.
     * <p>
     * <p>The "syncType" extra selects the direction of the sync; the network calls are
     * queued and continue in the callbacks below.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            // Bundle.getString with a default returns "LocalToServer" both when the key is missing
            // and when it maps to null.
            syncType = extras.getString("syncType", "LocalToServer");
            if (syncType != null) {
                if (SERVER_TO_LOCAL.equals(syncType)) {
                    // onPerformSync returns as soon as the first request is enqueued. The rest of
                    // the chain runs later in the callbacks, outside this try block.
                    syncServerToLocal();
                } else if (LOCAL_TO_SERVER.equals(syncType)) {
                    syncLocalToServer();
                } else if (FULL_SYNC.equals(syncType)) {
                    // A full sync starts no work here.
                } else {
                    // Any other value falls back to an upload.
                    syncLocalToServer();
                }
            } else {
                if (tablesToSync.size() != 0) {
                    for (int table : tablesToSync) {
                        switch (table) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    syncLocalToServer();
                }
            }
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the upload chain: unsynced hourly steps, then unsynced nutrition, then unsynced user
     * activities. Each step is enqueued from the previous step's success callback. A null list
     * enqueues nothing, so the whole upload is skipped.
     */
    void syncLocalToServer() {
        List<StepsHourly> stepSummaryDataList = databaseHelper.getAllUnsyncedStepsSummary();
        if (stepSummaryDataList != null) {
            Call<List<StepsHourly>> stepSummaryCall = retrofitInterfaceService.submitStepsSummary(stepSummaryDataList);
            stepSummaryCall.enqueue(stepsSummaryCallback);
        }
    }

    private Callback<List<StepsHourly>> stepsSummaryCallback = new Callback<List<StepsHourly>>() {
        @Override
        public void onResponse(Call<List<StepsHourly>> call, Response<List<StepsHourly>> response) {
            // Uploads accept 200 or 201. The returned step rows are not written back; success only
            // moves the chain on to nutrition.
            if (response.code() == 200 || response.code() == 201) {
                syncNutritionToServer(ApplicationEx.getInstance().getDatabaseHelper().getAllUnsyncNutrition());
            } else {
                // The error text is the status code and the body joined by a dash. For example, a
                // 500 whose body Retrofit leaves null gives "500-null".
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<StepsHourly>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    /**
     * Last download step: fetches activities for the profile's CRN id, sent as a string.
     */
    private void syncActivitiesToLocal() {
        Call<List<UserActivity>> getUserActivitiesCall = retrofitInterfaceService.getUserActivities(String.valueOf(
                ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
        getUserActivitiesCall.enqueue(getUserActivitiesCallBack);
    }

    private void syncActivitiesToServer(List<UserActivity> userActivities) {
        // Every activity is stamped with the stored profile's CRN id before upload. An empty list
        // is still posted.
        long crnId = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID();
        for (UserActivity userActivity : userActivities) {
            userActivity.setCrnId(crnId);
        }
        Call<List<UserActivity>> postUserActivitiesCall = retrofitInterfaceService.submitUserActivities(userActivities);
        postUserActivitiesCall.enqueue(postUserActivitiesCallBack);
    }

    private void syncNutritionToLocal() {
        Call<List<Nutrition>> getNutritionCall = retrofitInterfaceService.getNutrition(String.valueOf(
                ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
        getNutritionCall.enqueue(getNutritionCallBack);
    }

    private void syncNutritionToServer(List<Nutrition> nutritionList) {
        // As with activities, each entry gets the local CRN id, and the list is posted even when
        // empty.
        long crnId = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID();
        for (Nutrition nutrition : nutritionList) {
            nutrition.setCrnId(crnId);
        }
        Call<List<Nutrition>> postNutritionCall = retrofitInterfaceService.submitNutrition(nutritionList);
        postNutritionCall.enqueue(postNutritionCallBack);
    }

    /**
     * Download chain order: strength, cardio, profile, address, questionnaires, step summary, the
     * food pages, nutrition with foods, then user activities. Any error stops the chain and broadcasts a
     * message.
     */
    void syncServerToLocal() {
        // Sends the ordinal of Exercise.Strength as the exercise type. The cardio step does the
        // same with Exercise.Cardio.
        Call<List<Strength>> strengthCall = retrofitInterfaceService.syncStrength(Exercise.Strength.ordinal());
        strengthCall.enqueue(strengthCallback);
    }

    private void startQuestionnaireSync() {
        Call<List<Questionnaire>> questionnaireCall = retrofitInterfaceService.getQuestionnaires(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
        questionnaireCall.enqueue(questionnaireCallback);
    }

    private void syncStepSummary() {
        Call<List<StepsHourly>> stepSummaryCall = retrofitInterfaceService.getStepSummary(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
        stepSummaryCall.enqueue(stepSummaryCallback);
    }

    /**
     * Sets the "status" preference to "true". This runs once questionnaires are stored, while the
     * step summary, food, nutrition and activity downloads are still to come.
     */
    private void updateSyncFlagInPrefs() {
        SharedPreferenceManager.getInstance(context.getApplicationContext()).saveTo("status", "true");
    }

    private void startFoodSync() {
        // Requests the page at pageNo. foodCallback calls this again after every non-empty page
        // until the server returns an empty one.
        Call<List<Food>> foodCall = retrofitInterfaceService.syncFood(pageNo);
        foodCall.enqueue(foodCallback);
    }

    private Callback<List<Strength>> strengthCallback = new Callback<List<Strength>>() {
        @Override
        public void onResponse(Call<List<Strength>> call, Response<List<Strength>> response) {
            // The strength and cardio steps also demand a non-empty list. An empty 200 response is
            // treated as an error and reported as "200-0".
            if (response.code() == 200 && response.body() != null && response.body().size() > 0) {
                List<Strength> strengths = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertStrengths(strengths);
                // On a fresh adapter this is the first progress report: currentCount 1 gives 1 *
                // 100 / 5 = 20.
                sendProgress(String.valueOf(getPercentage()), true);
                Call<List<Cardio>> cardioCall = retrofitInterfaceService.syncCardio(Exercise.Cardio.ordinal());
                cardioCall.enqueue(cardioCallback);
            } else {
                sendError(response.code() + "-" + (response.body() == null ? null : response.body().size()));
            }
        }

        @Override
        public void onFailure(Call<List<Strength>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<List<Cardio>> cardioCallback = new Callback<List<Cardio>>() {
        @Override
        public void onResponse(Call<List<Cardio>> call, Response<List<Cardio>> response) {
            if (response.code() == 200 && response.body() != null && response.body().size() > 0) {
                List<Cardio> cardios = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertCardios(cardios);
                sendProgress(String.valueOf(getPercentage()), true);
                // The profile is requested with the CRN id already stored locally, and the
                // downloaded profile then overwrites that stored profile.
                Call<Profile> profileCall = retrofitInterfaceService.getProfile(String.valueOf(ApplicationEx.getInstance().getDatabaseHelper().getUserProfile().getCrnID()));
                profileCall.enqueue(profileCallback);
            } else {
                sendError(response.code() + "-" + (response.body() == null ? null : response.body().size()));
            }
        }

        @Override
        public void onFailure(Call<List<Cardio>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<Profile> profileCallback = new Callback<Profile>() {
        @Override
        public void onResponse(Call<Profile> call, Response<Profile> response) {
            // Only 200 counts as success in the download callbacks, whereas the upload callbacks
            // also accept 201.
            if (response.code() == 200) {
                Profile profile = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertProfile(profile);
                sendProgress(String.valueOf(getPercentage()), true);
                // Unlike the other download requests, the address request sends no CRN id.
                Call<List<Address>> addressCall = retrofitInterfaceService.getAddress();
                addressCall.enqueue(addressCallback);
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<Profile> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<List<Address>> addressCallback = new Callback<List<Address>>() {
        @Override
        public void onResponse(Call<List<Address>> call, Response<List<Address>> response) {
            if (response.code() == 200) {
                List<Address> addresses = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertAddress(addresses);
                sendProgress(String.valueOf(getPercentage()), true);
                startQuestionnaireSync();
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<Address>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<List<Questionnaire>> questionnaireCallback = new Callback<List<Questionnaire>>() {
        @Override
        public void onResponse(Call<List<Questionnaire>> call, Response<List<Questionnaire>> response) {
            if (response.code() == 200) {
                List<Questionnaire> questionnaires = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertQuestionnaire(questionnaires);
                sendProgress(String.valueOf(getPercentage()), true);
                // The flag is saved before the remaining download steps run, so a later error in
                // those steps leaves it set.
                updateSyncFlagInPrefs();
                syncStepSummary();
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<Questionnaire>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    /**
     * Divisor for progress. Five download steps (strength, cardio, profile, address,
     * questionnaires) report 20 to 100; the food step's sixth report would be 120 and is capped at
     * 100.
     */
    int noOfAPIs = 5;

    private Callback<List<StepsHourly>> stepSummaryCallback = new Callback<List<StepsHourly>>() {
        @Override
        public void onResponse(Call<List<StepsHourly>> call, Response<List<StepsHourly>> response) {
            if (response.code() == 200 || response.code() == 201) {
                // This step sends no progress broadcast of its own; it passes straight on to the
                // paged food download.
                List<StepsHourly> stepSummaryList = response.body();
                ApplicationEx.getInstance().getDatabaseHelper().upsertStepSummary(stepSummaryList, true);
                // Step summary reports no progress of its own. Foods come next; their last page
                // starts the nutrition download.
                startFoodSync();
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<StepsHourly>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<List<UserActivity>> getUserActivitiesCallBack = new Callback<List<UserActivity>>() {
        @Override
        public void onResponse(Call<List<UserActivity>> call, Response<List<UserActivity>> response) {
            if (response.code() == 200) {
                List<UserActivity> userActivities = response.body();
                if (userActivities != null) {
                    for (UserActivity userActivity : userActivities) {
                        // Downloaded activities are marked as synced before they are stored.
                        userActivity.setSync(true);
                        ApplicationEx.getInstance().getDatabaseHelper().upsertActivity(userActivity);
                    }
                }
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<UserActivity>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<List<UserActivity>> postUserActivitiesCallBack = new Callback<List<UserActivity>>() {
        @Override
        public void onResponse(Call<List<UserActivity>> call, Response<List<UserActivity>> response) {
            // A successful upload marks each returned activity as synced and stores it through
            // updateUserActivitiesByTimestamp.
            if (response.code() == 200 || response.code() == 201) {
                List<UserActivity> userActivities = response.body();
                if (userActivities != null) {
                    for (UserActivity userActivity : userActivities) {
                        userActivity.setSync(true);
                        ApplicationEx.getInstance().getDatabaseHelper().updateUserActivitiesByTimestamp(userActivity);
                    }
                }
                // Rows flagged as deleted are removed for good only after the activity upload
                // succeeds.
                hardDeleteUserActivities();
                // This report shares the counter with the nutrition upload. On a fresh adapter the
                // two upload reports read 20, then 40.
                sendProgress(String.valueOf(getPercentage()), true);
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<UserActivity>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.getMessage());
        }
    };

    private Callback<List<Nutrition>> getNutritionCallBack = new Callback<List<Nutrition>>() {
        @Override
        public void onResponse(Call<List<Nutrition>> call, Response<List<Nutrition>> response) {
            if (response.code() == 200) {
                List<Nutrition> nutritionList = response.body();
                if (nutritionList != null) {
                    // The nutrition rows are stored first, then each entry's embedded food is
                    // upserted one at a time.
                    ApplicationEx.getInstance().getDatabaseHelper().upsertNutritions(nutritionList);
                    for (Nutrition nutrition : nutritionList) {
                        ApplicationEx.getInstance().getDatabaseHelper().upsertFood(nutrition.getFood());
                    }
                }
                // The activity download starts even when the body is null, so a 200 with no
                // content does not stop the chain.
                syncActivitiesToLocal();
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<Nutrition>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    private Callback<List<Nutrition>> postNutritionCallBack = new Callback<List<Nutrition>>() {
        @Override
        public void onResponse(Call<List<Nutrition>> call, Response<List<Nutrition>> response) {
            if (response.code() == 200 || response.code() == 201) {
                List<Nutrition> nutritionList = response.body();
                if (nutritionList != null) {
                    for (Nutrition nutrition : nutritionList) {
                        nutrition.setSync(true);
                        // Returned entries are marked as synced and written back through
                        // updateNutritionByTimestamp.
                        ApplicationEx.getInstance().getDatabaseHelper().updateNutritionByTimestamp(nutrition);
                    }
                }
                hardDeleteNutritions();
                // The activity upload is only enqueued here. This step's progress broadcast goes
                // out without waiting for that upload.
                syncActivitiesToServer(ApplicationEx.getInstance().getDatabaseHelper().getAllUnsyncUserActivities());
                sendProgress(String.valueOf(getPercentage()), true);
            } else {
                sendError(response.code() + "-" + response.body());
            }
        }

        @Override
        public void onFailure(Call<List<Nutrition>> call, Throwable t) {
            sendError(t.getMessage());
            Log.e("ERROR", t.toString());
        }
    };

    /**
     * Loads every nutrition row and removes those flagged as deleted. It runs only after a
     * successful nutrition upload.
     */
    private void hardDeleteNutritions() {
        List<Nutrition> allNutritions = ApplicationEx.getInstance().getDatabaseHelper().getAllNutritions();
        for (Nutrition nutrition : allNutritions) {
            if (nutrition.isDeleted())
                ApplicationEx.getInstance().getDatabaseHelper().hardDeleteNutrition(nutrition);
        }
    }

    /**
     * Same sweep for user activities. It runs only after a successful activity upload.
     */
    private void hardDeleteUserActivities() {
        List<UserActivity> userActivityList = ApplicationEx.getInstance().getDatabaseHelper().getAllUserActivities();
        for (UserActivity userActivity : userActivityList) {
            if (userActivity.isDeleted())
                ApplicationEx.getInstance().getDatabaseHelper().hardDeleteUserActivity(userActivity);
        }
    }

    /**
     * Advances currentCount and returns it as a truncated percentage of noOfAPIs, capped at 100.
     * For example, count 3 gives 60, and count 6 gives 120, which is returned as 100.
     */
    private int getPercentage() {
        ++currentCount;
        return currentCount * 100 / noOfAPIs <= 100 ? currentCount * 100 / noOfAPIs : 100;
    }

    /**
     * Error and progress broadcasts share the "syncProgress" action and differ only in their
     * extras: errors carry "message", while progress carries "isProgress" and "progress".
     */
    public void sendError(String text) {
        Intent sendSyncBroadcast = new Intent("syncProgress");
        Bundle bundle = new Bundle();
        bundle.putString("message", text);
        sendSyncBroadcast.putExtras(bundle);
        context.sendBroadcast(sendSyncBroadcast);
    }

    void sendProgress(String progress, boolean isProgress) {
        Intent sendSyncBroadcast = new Intent("syncProgress");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isProgress", isProgress);
        bundle.putString("progress", progress);
        sendSyncBroadcast.putExtras(bundle);
        context.sendBroadcast(sendSyncBroadcast);
    }

    private Callback<List<Food>> foodCallback = new Callback<List<Food>>() {
        @Override
        public void onResponse(Call<List<Food>> call, Response<List<Food>> response) {
            if (response.body() != null) {
                if (response.code() == 200 && response.body().size() > 0) {
                    final List<Food> foods = response.body();
                    // The page index is advanced before the next request is made, so startFoodSync
                    // asks for the following page.
                    pageNo = pageNo + 1;
                    Log.v("Page number", pageNo + "");
                    // The insert is posted to the handler's looper rather than run inline, and the
                    // next page is requested without waiting for the insert to finish.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationEx.getInstance().getDatabaseHelper().upsertFoods(foods);
                        }
                    });
                    startFoodSync();
                } else if (response.code() == 200 && response.body().size() == 0) {
                    sendProgress(String.valueOf(getPercentage()), true);
                    syncNutritionToLocal();
                } else {
                    sendError(response.code() + "-" + response.body());
                }
            }
        }

        @Override
        public void onFailure(Call<List<Food>> call, Throwable t) {
            Log.e("ERROR", t.toString());
            sendError(t.getMessage());
        }
    };
}
