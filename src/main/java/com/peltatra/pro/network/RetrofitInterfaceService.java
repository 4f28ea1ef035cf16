/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates an implementation whose
 * methods each return a Call for the caller to execute or enqueue. Requests cover registration,
 * login and OTP, profile edits, health records and their files, and per-user logs of steps, sleep,
 * nutrition, water, activity and questionnaires, plus food, exercise, location and prescription
 * data. Every path starts with a slash, so Retrofit resolves it against the host of the base URL
 * and discards any path segment the base URL carries. Several methods share one path and differ
 * only in query parameter or result type.
 */
package com.peltatra.pro.network;

import com.peltatra.pro.models.Address;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.ImageResponse;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.Otp;
import com.peltatra.pro.models.Place;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.PrescriptionMasters;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.ProfileMedical;
import com.peltatra.pro.models.ProfilePersonal;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.SyncDetails;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitInterfaceService {

    /**
     * Sends fileType as a query parameter, a description part, and each file as its own prebuilt
     * part, which must already carry its form name and file name.
     */
    @Multipart
    @POST("/Api/File/Upload")
    Call<List<ImageResponse>> uploadMultipleFiles(@Query("fileType") int fileType, @Part("description") RequestBody description, @Part List<MultipartBody.Part> files);

    @POST("/Api/AppUser/Register")
    Call<Profile> registerUser(@Body Profile profile);

    @GET("/Api/AppUser/GetOtp")
    Call<Otp> generateOTP(@Query("mobile") String mobile);

    // Steps Hourly Service Endpoints

    @POST("/Api/StepSummary/Post")
    Call<List<StepsHourly>> submitStepsSummary(@Body List<StepsHourly> stepsHourlyList);

    /**
     * Per-user reads across this interface pass crnId as a String query value, while
     * getUpdatedReminders and userProfilePicUpdate take it as a number.
     */
    @GET("/Api/StepSummary/Get")
    Call<List<StepsHourly>> getStepSummary(@Query("crnId") String crnId);

    // Profile Edit Service Endpoints

    @PUT("/Api/AppUser/Put")
    Call<Profile> submitProfile(@Body Profile profile);

    /**
     * Personal and medical profile sections are updated separately from the account record that
     * submitProfile sends.
     */
    @PUT("/Api/Profile/Personal")
    Call<ProfilePersonal> submitProfilePersonal(@Body ProfilePersonal profilePersonal);

    @PUT("/Api/Profile/Medical")
    Call<ProfileMedical> submitProfileMedical(@Body ProfileMedical profileMedical);

    /**
     * The same path also serves checkUserEmail and checkUserMobile below; the three calls differ
     * only in the query parameter they send.
     */
    @GET("/Api/AppUser/Get")
    Call<Profile> getProfile(@Query("crnId") String crnId);

    // Sleep Data Service Endpoints

    @POST("/Api/Sleep/Post")
    Call<List<Sleep>> submitSleepData(@Body List<Sleep> sleepDataList);

    @GET("/Api/Sleep/Get")
    Call<List<Sleep>> getSleepData(@Query("crnId") String crnId);


    // Nutrition API Endpoints
    @POST("/Api/Nutrition/Post")
    Call<List<Nutrition>> submitNutrition(@Body List<Nutrition> mealDetails);

    @GET("/Api/Nutrition/Get")
    Call<List<Nutrition>> getNutrition(@Query("crnId") String crnId);

    // Login User

    @FormUrlEncoded
    @POST("/Api/AppUser/Login")
    Call<Profile> userLogin(@Field("Email") String strEmail, @Field("Password") String strPassword);


    // User Forgot Password

    @GET("/Api/AppUser/ForgotPassword")
    Call<Profile> userForgotPassword(@Query("email") String strEmail);


    // Check User By Email

    @GET("/Api/AppUser/Get")
    Call<Profile> checkUserEmail(@Query("email") String strEmail);


    // Check User By Mobile

    @GET("/Api/AppUser/Get")
    Call<Profile> checkUserMobile(@Query("mobile") String strMobile);

    // Profile Edit Service Endpoints

    @POST("/api/Profile/Picture")
    Call<ResponseBody> userProfilePicUpdate(@Query("crnId") int crnId, @Query("filePath") String filePath);

    // EHR API Endpoints

    @POST("/api/Ehr/Post")
    Call<Ehr> submitEhr(@Body Ehr ehr);

    @PUT("/api/Ehr/Put")
    Call<Ehr> updateEhr(@Body Ehr ehr);

    @HTTP(method = "DELETE", path = "/api/Ehr/Delete", hasBody = true)
    Call<Ehr> deleteEhr(@Body Ehr ehr);

    // EHR API Endpoints

    @HTTP(method = "DELETE", path = "/api/Ehr/DeleteFiles", hasBody = true)
    Call<List<FileEhr>> deleteEhrFiles(@Body List<FileEhr> fileEhr);

    /**
     * Takes and returns a list, so several files are attached in one request.
     */
    @POST("/api/Ehr/PostFiles")
    Call<List<FileEhr>> postFileEhr(@Body List<FileEhr> fileEhr);

    // Questionnaire API Endpoints

    @POST("/Api/Questionnaire/Post")
    Call<List<Questionnaire>> submitQuestionnaire(@Body List<Questionnaire> questionnaires);

    @GET("/Api/Questionnaire/Get")
    Call<List<Questionnaire>> getQuestionnaires(@Query("crnId") String crnId);

    // Sync Details Endpoint

    @GET("/Api/AppUser/SyncDetails")
    Call<SyncDetails> getSyncDetails();

    // Food API Endpoints

    @GET("/api/Food/Search")
    Call<List<Food>> searchFood(@Query("wildcard") String strWildcard);

    /**
     * Pulls the food catalogue one page at a time with a caller-chosen page number, while
     * searchFood above matches a wildcard string instead.
     */
    @GET("/Api/Food/Get")
    Call<List<Food>> syncFood(@Query("page") int page);


    // Location API Endpoints

    @GET("/Api/Location/Get")
    Call<List<Address>> getAddress();

    // Google Places API
    @GET("/maps/api/place/nearbysearch/json")
    Call<Place> getGooglePlaces(@Query("location") String location, @Query("radius") int radius, @Query("keyword") String keyword, @Query("key") String apiKey);


    // User Activity API Endpoints

    @POST("/Api/Activity/Post")
    Call<List<UserActivity>> submitUserActivities(@Body List<UserActivity> userActivities);

    /**
     * syncCardio and syncStrength below both call the Exercise Get path; they differ in the
     * exerciseType value passed and in the model the response is parsed into.
     */
    @GET("/Api/Activity/Get")
    Call<List<UserActivity>> getUserActivities(@Query("crnId") String crnId);

    // Cardio API Endpoints
    @GET("/Api/Exercise/Get")
    Call<List<Cardio>> syncCardio(@Query("exerciseType") int exerciseType);

    // Prescription API Endpoints
    @POST("/api/Prescription/Post")
    Call<PrescriptionDetails> submitPrescription(@Body PrescriptionDetails prescriptionDetails);

    @GET("/api/Prescription/GetMasters")
    Call<PrescriptionMasters> getPrescriptionMasters();

    // Water API Endpoints

    @POST("/api/Water/Post")
    Call<List<Water>> submitWaterData(@Body List<Water> waterDataList);

    @GET("/api/Water/Get")
    Call<List<Water>> getWaterData(@Query("crnId") String crnId);

    // Exercise API Endpoints
    @GET("/Api/Exercise/Get")
    Call<List<Strength>> syncStrength(@Query("exerciseType") int exerciseType);

    /**
     * Sends crnId as a long together with six meal-time strings, one for before and after each of
     * breakfast, lunch and dinner, each as its own query parameter; Retrofit leaves a null string
     * out of the URL.
     */
    @GET("/Api/Prescription/GetReminders")
    Call<List<PrescriptionDetails>> getUpdatedReminders(@Query("crnId") long crnId, @Query("beforeBreakfast") String beforeBreakfast, @Query("afterBreakfast") String afterBreakfast,
                                                        @Query("beforeLunch") String beforeLunch, @Query("afterLunch") String afterLunch, @Query("beforeDinner") String beforeDinner,
                                                        @Query("afterDinner") String afterDinner);
}
