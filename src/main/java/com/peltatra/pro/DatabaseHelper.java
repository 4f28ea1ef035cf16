package com.peltatra.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.peltatra.pro.gps.Location;
import com.peltatra.pro.models.Address;
import com.peltatra.pro.models.Blog;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DataSource;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.FileEhr;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Goal;
import com.peltatra.pro.models.HeartRateDetails;
import com.peltatra.pro.models.MealSchedule;
import com.peltatra.pro.models.NotificationItem;
import com.peltatra.pro.models.NotificationSetting;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.QuestionnaireOptions;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.models.Sleep;
import com.peltatra.pro.models.Step;
import com.peltatra.pro.models.StepsHourly;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.models.UserActivity;
import com.peltatra.pro.models.Water;
import com.peltatra.pro.utils.AssetUtils;
import com.peltatra.pro.utils.CommonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This is the ORMLite open helper for the app database. onCreate builds every table and seeds
 * defaults, onUpgrade migrates step by step up to DATABASE_VERSION, and the public methods wrap
 * DAO access and log errors instead of throwing.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The name of the database file on the file system
     */
    private static final String DATABASE_NAME = "WatchYourHealth.db";

    /**
     * The version of the database that this class understands.
     */
    private static final int DATABASE_VERSION = 3;

    private Dao<Location, Integer> daoLocation = null;
    private Dao<Nutrition, Integer> daoNutrition = null;
    private Dao<Step, Integer> daoStep = null;
    private Dao<StepsHourly, Integer> daoStepHour = null;
    private Dao<UserActivity, Integer> daoUserActivity = null;
    private Dao<Strength, Integer> daoStrength = null;
    private Dao<Cardio, Integer> daoCardio = null;
    private Dao<Food, Integer> daoFood = null;
    private Dao<Questionnaire, Integer> daoQuestionnaire = null;
    private Dao<Profile, Integer> daoProfile = null;
    private Dao<ProfileHistory, Integer> daoProfileHistory = null;
    private Dao<Sleep, Integer> daoSleep = null;
    private Dao<Address, Integer> daoAddress = null;
    private Dao<Goal, Integer> daoGoal = null;
    private Dao<DataSource, Integer> daoDataSource = null;
    private Dao<DataFeed, Integer> daoDataFeed = null;
    private Dao<QuestionnaireOptions, Integer> daoQuestionnaireOptions = null;
    private Dao<Water, Integer> daoWater = null;
    private Dao<MealSchedule, Integer> daoMealSchedule = null;
    private Dao<PrescriptionDetails, Integer> daoPrescription = null;
    private Dao<Reminders, Integer> daoPillReminder = null;
    private Dao<NotificationSetting, Integer> daoNotificationSetting = null;
    private Dao<NotificationItem, Integer> daoNotification = null;
    private Dao<Blog, Integer> daoBlog = null;
    private Dao<HeartRateDetails, Integer> daoHeartRate = null;
    private Dao<Ehr, Integer> daoEhr = null;
    private Dao<FileEhr, Integer> daoFileEhr = null;

    private Context context;
    private long crnId;

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // crnId is still 0 when the constructor runs, so this lookup happens on every
        // construction.
        if(crnId == 0)
            crnId = getUserProfile().getCrnID();

    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Nutrition.class);
            TableUtils.createTable(connectionSource, Step.class);
            TableUtils.createTable(connectionSource, StepsHourly.class);
            TableUtils.createTable(connectionSource, UserActivity.class);
            TableUtils.createTable(connectionSource, Strength.class);
            TableUtils.createTable(connectionSource, Cardio.class);
            TableUtils.createTable(connectionSource, Food.class);
            TableUtils.createTable(connectionSource, Questionnaire.class);
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, ProfileHistory.class);
            TableUtils.createTable(connectionSource, Sleep.class);
            TableUtils.createTable(connectionSource, Address.class);
            TableUtils.createTable(connectionSource, Goal.class);
            TableUtils.createTable(connectionSource, DataSource.class);
            TableUtils.createTable(connectionSource, DataFeed.class);
            TableUtils.createTable(connectionSource, QuestionnaireOptions.class);
            TableUtils.createTable(connectionSource, Water.class);
            TableUtils.createTable(connectionSource, MealSchedule.class);
            TableUtils.createTable(connectionSource, PrescriptionDetails.class);
            TableUtils.createTable(connectionSource, Reminders.class);
            TableUtils.createTable(connectionSource, NotificationSetting.class);
            TableUtils.createTable(connectionSource, NotificationItem.class);
            TableUtils.createTable(connectionSource, Blog.class);
            TableUtils.createTable(connectionSource, HeartRateDetails.class);
            TableUtils.createTable(connectionSource, Ehr.class);
            TableUtils.createTable(connectionSource, FileEhr.class);

            // Seeding must come after every createTable above, because it writes into DataSource,
            // DataFeed, QuestionnaireOptions, MealSchedule and NotificationSetting.
            seedData();
        } catch (SQLException e) {
            // A failure here aborts opening the database rather than leaving a partly built schema
            // unreported.
            throw new RuntimeException(e);
        }
    }

    private void seedData(){
        try {
            List<String> feedKeys = new ArrayList<>();
            feedKeys.add("steps");
            feedKeys.add("sleep");
            List<String> feedTitles = new ArrayList<>();
            feedTitles.add("Steps");
            feedTitles.add("Sleep");
            seedDataType(feedKeys, feedTitles);

            Type type = new TypeToken<List<QuestionnaireOptions>>(){}.getType();
            // options.txt is expected to hold a JSON array of QuestionnaireOptions. Each element
            // is inserted as its own row.
            List<QuestionnaireOptions> questionnaireOptionsList = new Gson().fromJson(AssetUtils.readFile(context, "options.txt"), type);
            QuestionnaireOptions questionnaireOption;
            for (int i=0; i< questionnaireOptionsList.size(); i++){
                questionnaireOption = questionnaireOptionsList.get(i);

                this.getDaoQuestionnaireOptions().create(questionnaireOption);
            }

            // All rows share the calendar date of the moment the database is created. Only the
            // time of day is set, and seconds and milliseconds are zeroed so the stored values are
            // whole minutes.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            getDaoMealSchedule().create(new MealSchedule(DayPart.Morning, TimePart.Empty, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 30);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Morning, TimePart.Before, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Morning, TimePart.After, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            // 00 is an octal literal equal to 0. A value like 08 or 09 written this way would not
            // compile.
            calendar.set(Calendar.MINUTE, 00);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Afternoon, TimePart.Before, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            calendar.set(Calendar.MINUTE, 30);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Afternoon, TimePart.After, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 00);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Evening, TimePart.Before, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 30);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Evening, TimePart.After, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 00);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Night, TimePart.Before, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 30);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Night, TimePart.After, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Sleep, TimePart.Before, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);
            // Only the Sleep/After row moves to the next day. That way 06:00 sorts after the 22:00
            // Sleep/Before row instead of before the morning rows.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Sleep, TimePart.After, calendar.getTime()));

            getDaoNotificationSetting().create(new NotificationSetting(NotificationType.PILL_REMINDER, true));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    void seedDataType(List<String> feedKeys, List<String> feedTitles){
        try {
            List<DataSource> dataSources = new ArrayList<>();
            dataSources.add(new DataSource("googlefit", "Google Fit", "Google Fit tracks steps, time, distance, and calories to help you measure and achieve fitness goals.", false));
            dataSources.add(new DataSource("fitbit", "Fitbit", "Fitbit is a physical activity tracker designed to help you become more active, eat a more well-rounded diet and sleep better.", false));

            for (int i = 0; i < dataSources.size(); i++){
                getDaoDataSource().create(dataSources.get(i));
            }

            for (int i = 0; i < dataSources.size(); i++) {
                for (int j = 0; j < feedKeys.size(); j++) {
                    // Every source gets one feed per key, e.g. 2 sources × 2 keys = 4 DataFeed
                    // rows. Titles are paired with keys by index, so feedTitles must be at least
                    // as long as feedKeys.
                    getDaoDataFeed().create(new DataFeed(dataSources.get(i).getKey(), feedKeys.get(j), feedTitles.get(j), false));
                }
            }
        } catch (SQLException e) {
            // Errors are only printed, so a failed seed does not abort onCreate or the upgrade.
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored meal time for one day-part/time-part slot as a Date.
     */
    Date getMealDateTime(DayPart dayPart, TimePart timePart){
        Date mealDateTime = null;
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stored timestamp is read back as raw text and must be in "yyyy-MM-dd HH:mm:ss"
            // form to parse. If no row matches, queryRawFirst gives null and the index throws.
            // That is caught, so the method returns null.
            mealDateTime = timeStampFormat.parse(getDaoMealSchedule().queryBuilder().selectRaw("timestamp").where().eq("dayPart", dayPart.ordinal()).and().eq("timePart", timePart.ordinal()).queryRawFirst()[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  mealDateTime;
    }

    String getMealDateTimeStr(DayPart dayPart, TimePart timePart){
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // This is the same lookup as getMealDateTime. It returns the time re-rendered with a
            // 'T' separator, e.g. "... 08:30:00" becomes "...T08:30:00", or "" on any failure.
            Date mealDateTime = timeStampFormat.parse(getDaoMealSchedule().queryBuilder().selectRaw("timestamp").where().eq("dayPart", dayPart.ordinal()).and().eq("timePart", timePart.ordinal()).queryRawFirst()[0]);
            SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return fmtOut.format(mealDateTime);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The steps are cumulative and run in order. A version-1 database runs both, and a
            // version-2 database runs only the step to 3. Any failure aborts the upgrade as a
            // RuntimeException.
            if (oldVersion < 2) {
                upgradeToDb2();
            }
            if (oldVersion < 3) {
                upgradeToDb3();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    void upgradeToDb2() throws SQLException {
        // This fails if the column already exists. The SQLException reaches onUpgrade and is
        // rethrown there. Existing rows get null for source.
        getDaoSleep().executeRaw("alter table sleep add source text");
        // These tables did not exist at version 1. The IfNotExists form keeps the step from
        // failing if they are already present.
        TableUtils.createTableIfNotExists(connectionSource, HeartRateDetails.class);
        TableUtils.createTableIfNotExists(connectionSource, NotificationItem.class);
        TableUtils.createTableIfNotExists(connectionSource, Ehr.class);
        TableUtils.createTableIfNotExists(connectionSource, FileEhr.class);
        List<String> feedKeys = new ArrayList<>();
        feedKeys.add("sleep");
        List<String> feedTitles = new ArrayList<>();
        feedTitles.add("Sleep");
        // This calls create for both data sources again and adds only the sleep feed for each of
        // them.
        seedDataType(feedKeys, feedTitles);
    }

    private void upgradeToDb3() throws SQLException {
        // Existing file_ehr rows get a null serverId.
        getDaoFileEhr().executeRaw("alter table file_ehr add serverId integer");
    }

    /**
     * Each DAO is looked up once and then reused from its field. The other getDao... methods
     * follow the same pattern.
     */
    private Dao<NotificationItem, Integer> getDaoNotificationItem() throws SQLException {
        if (daoNotification == null) {
            daoNotification = getDao(NotificationItem.class);
        }
        return daoNotification;
    }

    private Dao<Address, Integer> getDaoAddress() throws SQLException {
        if (daoAddress == null) {
            daoAddress = getDao(Address.class);
        }
        return daoAddress;
    }

    public Address getAddressById(String cityId) {
        Address address = null;
        try {
            // This matches on the cityID column and returns the first row. It returns null when
            // nothing matches or the query fails.
            address = getDaoAddress().queryBuilder().where().eq("cityID", cityId).queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(),
                    "Get Address by ID", ex);
        }
        return address;
    }

    private Dao<Goal, Integer> getDaoGoal() throws SQLException {
        if (daoGoal == null) {
            daoGoal = getDao(Goal.class);
        }
        return daoGoal;
    }

    private Dao<Location, Integer> getDaoLocation() throws SQLException {
        if (daoLocation == null) {
            daoLocation = getDao(Location.class);
        }
        return daoLocation;
    }

    private Dao<Nutrition, Integer> getDaoNutrition() throws SQLException {
        if (daoNutrition == null) {
            daoNutrition = getDao(Nutrition.class);
        }
        return daoNutrition;
    }

    private Dao<Profile, Integer> getDaoProfile() throws SQLException {
        if (daoProfile == null) {
            daoProfile = getDao(Profile.class);
        }
        return daoProfile;
    }

    private Dao<ProfileHistory, Integer> getDaoProfileHistory() throws SQLException {
        if (daoProfileHistory == null) {
            daoProfileHistory = getDao(ProfileHistory.class);
        }
        return daoProfileHistory;
    }

    private Dao<StepsHourly, Integer> getDaoStepHourly() throws SQLException {
        if (daoStepHour == null) {
            daoStepHour = getDao(StepsHourly.class);
        }
        return daoStepHour;
    }

    private Dao<Step, Integer> getDaoStep() throws SQLException {
        if (daoStep == null) {
            daoStep = getDao(Step.class);
        }
        return daoStep;
    }

    private Dao<UserActivity, Integer> getDaoUserActivity() throws SQLException {
        if (daoUserActivity == null) {
            daoUserActivity = getDao(UserActivity.class);
        }
        return daoUserActivity;
    }

    private Dao<Questionnaire, Integer> getDaoQuestionnaire() throws SQLException {
        if (daoQuestionnaire == null) {
            daoQuestionnaire = getDao(Questionnaire.class);
        }
        return daoQuestionnaire;
    }

    private Dao<Strength, Integer> getDaoStrength() throws SQLException {
        if (daoStrength == null) {
            daoStrength = getDao(Strength.class);
        }
        return daoStrength;
    }

    private Dao<Cardio, Integer> getDaoCardio() throws SQLException {
        if (daoCardio == null) {
            daoCardio = getDao(Cardio.class);
        }
        return daoCardio;
    }

    private Dao<Ehr, Integer> getDaoEhr() throws SQLException {
        if (daoEhr == null) {
            daoEhr = getDao(Ehr.class);
        }
        return daoEhr;
    }

    private Dao<FileEhr, Integer> getDaoFileEhr() throws SQLException {
        if (daoFileEhr == null) {
            daoFileEhr = getDao(FileEhr.class);
        }
        return daoFileEhr;
    }

    private Dao<Water, Integer> getDaoWater() throws SQLException {
        if (daoWater == null) {
            daoWater = getDao(Water.class);
        }
        return daoWater;
    }

    private Dao<MealSchedule, Integer> getDaoMealSchedule() throws SQLException {
        if (daoMealSchedule == null) {
            daoMealSchedule = getDao(MealSchedule.class);
        }
        return daoMealSchedule;
    }

    private Dao<PrescriptionDetails, Integer> getDaoPrescription() throws SQLException {
        if (daoPrescription == null) {
            daoPrescription = getDao(PrescriptionDetails.class);
        }
        return daoPrescription;
    }

    private Dao<Reminders, Integer> getDaoPillReminder() throws SQLException {
        if (daoPillReminder == null) {
            daoPillReminder = getDao(Reminders.class);
        }
        return daoPillReminder;
    }

    private Dao<Food, Integer> getDaoFood() throws SQLException {
        if (daoFood == null) {
            daoFood = getDao(Food.class);
        }
        return daoFood;
    }

    private Dao<Sleep, Integer> getDaoSleep() throws SQLException {
        if (daoSleep == null) {
            daoSleep = getDao(Sleep.class);
        }
        return daoSleep;
    }

    private Dao<DataSource, Integer> getDaoDataSource() throws SQLException {
        if (daoDataSource == null) {
            daoDataSource = getDao(DataSource.class);
        }
        return daoDataSource;
    }

    private Dao<DataFeed, Integer> getDaoDataFeed() throws SQLException {
        if (daoDataFeed == null) {
            daoDataFeed = getDao(DataFeed.class);
        }
        return daoDataFeed;
    }

    private Dao<QuestionnaireOptions, Integer> getDaoQuestionnaireOptions() throws SQLException {
        if (daoQuestionnaireOptions == null) {
            daoQuestionnaireOptions = getDao(QuestionnaireOptions.class);
        }
        return daoQuestionnaireOptions;
    }

    private Dao<NotificationSetting, Integer> getDaoNotificationSetting() throws SQLException {
        if (daoNotificationSetting == null) {
            daoNotificationSetting = getDao(NotificationSetting.class);
        }
        return daoNotificationSetting;
    }

    private Dao<Blog, Integer> getDaoBlog() throws SQLException {
        if (daoBlog == null) {
            daoBlog = getDao(Blog.class);
        }
        return daoBlog;
    }

    private Dao<HeartRateDetails, Integer> getDaoHeartRate() throws SQLException {
        if (daoHeartRate == null) {
            daoHeartRate = getDao(HeartRateDetails.class);
        }
        return daoHeartRate;
    }

    public void upsertSleep(Sleep sleep, boolean requiredNewId) {
        try {
            if(requiredNewId){
                // A fresh id is taken from the shared counter only when requested. Otherwise
                // createOrUpdate keys on the id the Sleep already carries.
                sleep.setId(SharedPreferenceManager.getInstance(context).getAndUpdateId());
            }
            getDaoSleep().createOrUpdate(sleep);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(),
                    "Upsert Sleep", ex);
            // Failures are not rethrown. The stack trace is logged and also appended to a file
            // through CommonUtils.logToFile.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String stackTrace = sw.toString();
            CommonUtils.logToFile(context, stackTrace);
        }
    }

    public void upsertSleepList(final List<Sleep> sleepList) {
        try {
            // The whole list is inserted in one transaction, so a failure on any row rolls back
            // the batch. The error is only logged.
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for (Sleep sleep : sleepList) {
                        sleep.setSynced(true);
                        // Every row gets a fresh id from the shared counter, so each one is
                        // inserted as a new row and marked synced.
                        sleep.setId(SharedPreferenceManager.getInstance(context).getAndUpdateId());
                        getDaoSleep().create(sleep);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Sleep", ex);
        }
    }

    /**
     * This is the same batch insert as the overload above, but the sync flag comes from the
     * caller.
     */
    public void upsertSleepList(final List<Sleep> sleepList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for (Sleep sleep : sleepList) {
                        sleep.setSynced(isSynced);
                        sleep.setId(SharedPreferenceManager.getInstance(context).getAndUpdateId());
                        getDaoSleep().create(sleep);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Sleep", ex);
        }
    }

    public void updateSleepWithSyncStatus(final List<Sleep> sleepList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for (Sleep sleep : sleepList) {
                        UpdateBuilder updateBuilder = getDaoSleep().updateBuilder();
                        updateBuilder.updateColumnValue("isSynced", isSynced);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Rows are matched on the timestamp truncated to whole seconds, so every
                        // sleep row stored within that same second gets the new sync flag, and
                        // milliseconds play no part. strftime reformats the stored column so it
                        // compares against the Java-formatted text, e.g. "2000-01-01 22:05:09".
                        updateBuilder.where().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) = '" + simpleDateFormat.format(sleep.getTimestamp()) + "'");
                        updateBuilder.update();
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Sleep", ex);
        }
    }

}
