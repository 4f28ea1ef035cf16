/*
 * Stores step, sleep, activity, nutrition, water, profile, prescription, reminder, notification
 * and EHR records in a local SQLite database through ORMLite. On first open it creates the tables
 * and seeds default rows, and it upgrades older schemas step by step. Every other method reaches
 * its table through a lazily cached DAO getter. Most methods catch their own exceptions, log them
 * and fall back to null, zero, an empty string or an empty list. Single-day filters compare
 * strftime('%d-%m-%Y', column) with the shared dd-MM-yyyy formatter. Range reports bound a BETWEEN
 * with getTime, sum rows in SQL by hour, day, week or month, and fill the static nested result
 * classes at the end of the file.
 */
package com.peltatra.pro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.peltatra.pro.gps.Location;
import com.peltatra.pro.models.ActivityDetails;
import com.peltatra.pro.models.Address;
import com.peltatra.pro.models.Blog;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DataSource;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.Ehr;
import com.peltatra.pro.models.Exercise;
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
import com.peltatra.pro.models.ProfileMedical;
import com.peltatra.pro.models.ProfilePersonal;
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
import com.peltatra.pro.utils.DateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Extends ORMLite's Android open helper, so getDao and getConnectionSource come from the
 * superclass. Android calls onCreate the first time the database file is opened, and calls
 * onUpgrade when the version stored in the file is lower than DATABASE_VERSION.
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

    /**
     * One cached DAO per table, all starting null. The private getters below fill each field on
     * first use, and the rest of the class always goes through those getters rather than reading
     * the fields. close() resets the fields it lists back to null, so a later getter call fetches
     * a fresh DAO.
     */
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

    /**
     * Used for reading the seed asset, for SharedPreferenceManager's id counter, for DateUtils
     * parsing and for the file log written by upsertSleep.
     */
    private Context context;
    /**
     * CRN of the stored profile. It is copied into every hourly step summary that
     * calculateStepsSummary builds and into every water row written by the list methods. It is
     * loaded in the constructor and replaced whenever upsertProfile saves a profile with a nonzero
     * CRN.
     */
    private long crnId;

    /**
     * Shared day-only pattern that matches strftime('%d-%m-%Y', ...) in SQL. The fifth day of the
     * third month is written 05-03- followed by the year on both sides, so plain string equality
     * selects one whole calendar day. Daily reports also parse their first result column back to a
     * midnight Date with this same formatter.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Passing DATABASE_VERSION lets the superclass compare it with the version stored in the file
     * the first time the database is opened.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // crnId is still 0 at this point, so this branch always runs. The profile query opens the
        // database, which runs onCreate or onUpgrade first when needed. If no profile row exists,
        // getUserProfile returns a new Profile, and that object's CRN is stored here.
        if(crnId == 0)
            crnId = getUserProfile().getCrnID();

    }

    /**
     * Runs once, for a new database file: it creates every table and then seeds the default rows.
     * An SQLException is rethrown unchecked. Android's open helper runs onCreate inside a
     * transaction, so that exception also rolls back the tables created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Keep this table list in step with the DAO fields and with the steps in onUpgrade. A
            // fresh install and an upgraded install must end up with the same set of tables.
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

            // Seeding must come after table creation because it writes data sources, feeds,
            // questionnaire options, meal schedules and a notification setting.
            seedData();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts the fixed rows a new database needs. Only SQLException is wrapped here. Runtime
     * errors, such as a JSON parse failure from Gson, pass out of onCreate unchanged.
     */
    private void seedData(){
        try {
            // Feed keys and titles are paired by index: feedKeys.get(j) goes with
            // feedTitles.get(j). Both lists must therefore have the same length.
            List<String> feedKeys = new ArrayList<>();
            feedKeys.add("steps");
            feedKeys.add("sleep");
            List<String> feedTitles = new ArrayList<>();
            feedTitles.add("Steps");
            feedTitles.add("Sleep");
            seedDataType(feedKeys, feedTitles);

            // The anonymous TypeToken subclass keeps List<QuestionnaireOptions> available at run
            // time. Passing a plain List class instead would make Gson return generic maps rather
            // than option objects.
            Type type = new TypeToken<List<QuestionnaireOptions>>(){}.getType();
            // The asset must hold a JSON array, and each element becomes one questionnaire option
            // row. For empty input Gson returns null, and the size() call below then throws.
            List<QuestionnaireOptions> questionnaireOptionsList = new Gson().fromJson(AssetUtils.readFile(context, "options.txt"), type);
            QuestionnaireOptions questionnaireOption;
            for (int i=0; i< questionnaireOptionsList.size(); i++){
                questionnaireOption = questionnaireOptionsList.get(i);

                this.getDaoQuestionnaireOptions().create(questionnaireOption);
            }

            // Every meal time uses today's date with the hour and minute set. Seconds and
            // milliseconds are zeroed once here, and they stay zero for all later rows because
            // only the hour and minute change afterwards.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Eleven schedule rows, one per DayPart and TimePart pair: 07:00, 08:30, 09:00, 13:00,
            // 13:30, 17:00, 17:30, 20:00, 20:30, 22:00, and 06:00 for the last one.
            // getMealSchedule and getMealDateTime find a row again by those two enum ordinals.
            getDaoMealSchedule().create(new MealSchedule(DayPart.Morning, TimePart.Empty, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 30);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Morning, TimePart.Before, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Morning, TimePart.After, calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 13);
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
            // The wake-up row moves to the next day so that it falls after the 22:00 bedtime row.
            // Without the add it would be 06:00 on the same date, sixteen hours before bedtime.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            getDaoMealSchedule().create(new MealSchedule(DayPart.Sleep, TimePart.After, calendar.getTime()));

            // Pill reminders start out allowed. updateNotificationSetting later changes the
            // allowed flag for this type.
            getDaoNotificationSetting().create(new NotificationSetting(NotificationType.PILL_REMINDER, true));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes sure both built-in data sources exist, then adds one DataFeed for each source and key
     * pair. Sources are checked by key before insertion, but feeds are created with no existence
     * check. Two sources with the two keys from onCreate give 4 feed rows, and the upgrade call
     * with one key adds 2 more. Exceptions are printed and swallowed, so the caller goes on
     * seeding.
     */
    void seedDataType(List<String> feedKeys, List<String> feedTitles){
        try {
            List<DataSource> dataSources = new ArrayList<>();
            dataSources.add(new DataSource("googlefit", "Google Fit", "Google Fit tracks steps, time, distance, and calories to help you measure and achieve fitness goals.", false));
            dataSources.add(new DataSource("fitbit", "Fitbit", "Fitbit is a physical activity tracker designed to help you become more active, eat a more well-rounded diet and sleep better.", false));

            for (int i = 0; i < dataSources.size(); i++){
                // getDataSourceByKey returns null both when the key is missing and when its own
                // query fails. Either case leads to an insert here.
                if (getDataSourceByKey(dataSources.get(i).getKey()) == null)
                    getDaoDataSource().create(dataSources.get(i));
            }

            for (int i = 0; i < dataSources.size(); i++) {
                for (int j = 0; j < feedKeys.size(); j++) {
                    // Each feed takes the source's key, plus the feed key and title found at the
                    // same index, with the last flag set to false.
                    getDaoDataFeed().create(new DataFeed(dataSources.get(i).getKey(), feedKeys.get(j), feedTitles.get(j), false));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored timestamp text of the schedule row for this day part and time part, then
     * parses it with a seconds-precision pattern. DateFormat.parse reads only the leading text it
     * needs, so any trailing fraction of a second is ignored. With no matching row, queryRawFirst
     * yields null, the [0] throws, and the method logs and returns null.
     */
    Date getMealDateTime(DayPart dayPart, TimePart timePart){
        Date mealDateTime = null;
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mealDateTime = timeStampFormat.parse(getDaoMealSchedule().queryBuilder().selectRaw("timestamp").where().eq("dayPart", dayPart.ordinal()).and().eq("timePart", timePart.ordinal()).queryRawFirst()[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  mealDateTime;
    }

    /**
     * Same lookup as getMealDateTime, but re-formatted with a literal T between date and time: a
     * stored 08:30:00 comes out as ...T08:30:00. Any failure, including a missing row, returns an
     * empty string rather than null.
     */
    String getMealDateTimeStr(DayPart dayPart, TimePart timePart){
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
            // The steps run in order. A version-1 database runs only the step to 2, which builds
            // file_ehr from the current FileEhr (serverId included), and a version-2 database runs
            // only the step to 3. Any failure aborts the upgrade as a RuntimeException.
            if (oldVersion < 2) {
                upgradeToDb2();
            }
            if (oldVersion == 2) {
                upgradeToDb3();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Brings a version-1 schema up to version 2: it adds the source column to sleep and creates
     * the four tables added since. createTableIfNotExists skips a table that already exists. The
     * alter statement fails if the column is already there.
     */
    void upgradeToDb2() throws SQLException {
        getDaoSleep().executeRaw("alter table sleep add source text");
        TableUtils.createTableIfNotExists(connectionSource, HeartRateDetails.class);
        TableUtils.createTableIfNotExists(connectionSource, NotificationItem.class);
        TableUtils.createTableIfNotExists(connectionSource, Ehr.class);
        TableUtils.createTableIfNotExists(connectionSource, FileEhr.class);
        List<String> feedKeys = new ArrayList<>();
        feedKeys.add("sleep");
        List<String> feedTitles = new ArrayList<>();
        feedTitles.add("Sleep");
        // This creates either data source only if it is missing and adds only the sleep feed for
        // each of them.
        seedDataType(feedKeys, feedTitles);
    }

    /**
     * Adds the serverId column that upsertFileEhrs looks rows up by. Rows that existed before the
     * upgrade get NULL in that column.
     */
    private void upgradeToDb3() throws SQLException {
        getDaoFileEhr().executeRaw("alter table file_ehr add serverId integer");
    }

    /**
     * Pattern shared by all the DAO getters: the first call asks the superclass's getDao for the
     * table's DAO and caches it, and later calls reuse the cached instance. They throw
     * SQLException, which the public methods catch.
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

    /**
     * Matches on the cityID column, not the table's id. If several rows share the city, the first
     * one returned is used. Null comes back when none match or the query fails.
     */
    public Address getAddressById(String cityId) {
        Address address = null;
        try {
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

    /**
     * Writes one sleep row, inserting or updating by id. When requiredNewId is true, the id is
     * first replaced by the next value from SharedPreferenceManager's getAndUpdateId, so the row
     * is stored under that new id. Failures are logged, and the full stack trace is also written
     * through CommonUtils.logToFile.
     */
    public void upsertSleep(Sleep sleep, boolean requiredNewId) {
        try {
            if(requiredNewId){
                sleep.setId(SharedPreferenceManager.getInstance(context).getAndUpdateId());
            }
            getDaoSleep().createOrUpdate(sleep);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(),
                    "Upsert Sleep", ex);
            // StringWriter collects the printStackTrace output as text so the whole trace can go
            // to the file log in one call.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String stackTrace = sw.toString();
            CommonUtils.logToFile(context, stackTrace);
        }
    }

    /**
     * Inserts every sleep as a new row marked synced, each with a fresh counter id. All inserts
     * share one transaction, so a failure rolls back the rows already inserted in this call before
     * the error is logged. The passed objects are changed in place: their flag and id keep the new
     * values even after a rollback.
     */
    public void upsertSleepList(final List<Sleep> sleepList) {
        try {
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for (Sleep sleep : sleepList) {
                        sleep.setSynced(true);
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
     * Same as the one-argument form, but the caller chooses the flag. Rows stored with false are
     * later returned by getAllUnsyncedSleepData if they pass its threshold filters.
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

    /**
     * Sets isSynced on stored rows matched by timestamp, not by id. Both sides are rendered to the
     * second, so every stored row in the same second as a given sleep is updated. A sleep with no
     * stored counterpart changes nothing. All updates commit or roll back together.
     */
    public void updateSleepWithSyncStatus(final List<Sleep> sleepList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    for (Sleep sleep : sleepList) {
                        UpdateBuilder updateBuilder = getDaoSleep().updateBuilder();
                        updateBuilder.updateColumnValue("isSynced", isSynced);
                        // The pattern drops milliseconds, so the match works at one-second
                        // resolution: stored 22:15:07.480 and a given 22:15:07.010 both render as
                        // 22:15:07 and match.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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

    /**
     * Same flag update, but keyed by each sleep's id, so exactly those rows change. All updates
     * commit or roll back together.
     */
    public void updateSleepWithSyncStatus2(final List<Sleep> sleepList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoSleep().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            for (Sleep sleep : sleepList) {
                                UpdateBuilder<Sleep, Integer> updateBuilder = getDaoSleep().updateBuilder();
                                updateBuilder.updateColumnValue("isSynced", isSynced);
                                updateBuilder.where().eq("id", sleep.getId());
                                updateBuilder.update();
                            }
                            return null;
                        }
                    });
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Sleep", ex);
        }
    }

    /**
     * Removes every sleep row still marked unsynced. Errors are logged and not thrown.
     */
    private void deleteUnsyncedSleeps() {
        try {
            DeleteBuilder<Sleep, Integer> deleteBuilder = getDaoSleep().deleteBuilder();
            deleteBuilder.where().eq("isSynced", false);
            deleteBuilder.delete();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "deleteUnsyncedSleeps", ex);
        }
    }


    /**
     * Total minutes slept across sleeps that ended on the given day. Rows are picked by toTime,
     * not timestamp, and must last longer than BuildConfig.sleep_threshold minutes with
     * regularHours = 1. If the threshold were 30, rows of 420 and 35 minutes would give 455. With
     * no rows, SUM gives NULL and the result stays 0.
     */
    public long getAllSleepCount(Date timestamp) {
        long count = 0;
        try {
            String[] result = getDaoSleep().queryBuilder().selectRaw("SUM(minsSlept)").where().raw("strftime('%d-%m-%Y',toTime) = '" + simpleDateFormat.format(timestamp) + "' AND minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1").queryRawFirst();
            if (result.length > 0 && result[0] != null)
                count = Integer.valueOf(result[0]);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get sleep count", ex);
        }

        return count;
    }


    /**
     * Every sleep row, newest timestamp first. When the query fails this returns null, not an
     * empty list.
     */
    public List<Sleep> getAllSleep() {
        List<Sleep> list = null;
        try {
            list = getDaoSleep().queryBuilder().orderBy("timestamp", false).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getAllSleep", ex);
        }
        return list;
    }

    /**
     * Every raw step row, newest timestamp first. Like getAllSleep, it returns null when the query
     * fails.
     */
    public List<Step> getAllSteps() {
        List<Step> list = null;
        try {
            list = getDaoStep().queryBuilder().orderBy("timestamp", false).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getAllSleep", ex);
        }
        return list;
    }


    /**
     * get unsynced sleep data above the sleep threshold within regular hours from db
     *
     * @return - sleep data
     */
    public List<Sleep> getAllUnsyncedSleepData() {
        List<Sleep> list = new ArrayList<>();
        try {
            QueryBuilder<Sleep, Integer> builder = getDaoSleep().queryBuilder();

            // The raw fragment and the eq are joined with AND: a row must pass the threshold and
            // regularHours tests and still be unsynced. These are the same filters as
            // getAllSleepCount, with no day restriction.
            list = builder.where().raw("minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1").and().eq("isSynced", false).query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get unsynced sleep data", e);
        }

        return list;
    }


    /**
     * Get the steps summary data of the given day from database
     *
     * @return The steps summary list.
     */
    public List<StepsHourly> getAllStepsSummary(Date timeStamp) {
        List<StepsHourly> stepsSummaryList = new ArrayList<StepsHourly>();
        try {

            // Hourly summaries whose timestamp falls on the given calendar day. No orderBy is set,
            // so the row order is not guaranteed.
            stepsSummaryList = getDaoStepHourly().queryBuilder().where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllStepsSummary", ex);
        }

        return stepsSummaryList;
    }

    /**
     * Summaries still marked unsynced, across all days. calculateStepsSummary always stores its
     * summaries with the flag false, so everything it builds shows up here until the flag is
     * changed.
     */
    public List<StepsHourly> getAllUnsyncedStepsSummary() {

        List<StepsHourly> stepsSummaryList = new ArrayList<StepsHourly>();

        try {
            stepsSummaryList = getDaoStepHourly().queryBuilder().where().eq("isSynced", Boolean.FALSE).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllStepsSummary", ex);
        }

        return stepsSummaryList;
    }


    /**
     * Rolls raw step rows up into hourly summaries for a fixed source key. The window runs from
     * the hour of the newest summary for that key to the start of the current hour, both
     * exclusive, so the hour in progress is never summed. With no summary, the year is set to 1970
     * on today's month, day and hour, which takes in every stored step since then. A group is
     * stored only when its total is positive and no summary with that key and hour exists yet.
     */
    public void calculateStepsSummary() {
        StepsHourly mStepsHourly;
        try {
            mStepsHourly = getLatestStepSummaryByDataSource("watchyourhealth");
            Calendar calendar = Calendar.getInstance();
            if (mStepsHourly == null)
                calendar.set(Calendar.YEAR, 1970);
            else {
                Date timestamp = mStepsHourly.getTimestamp();
                calendar.setTime(timestamp);
            }

            // Both ends are truncated to the hour. With a newest summary at 10:00 and the clock at
            // 13:25, the window is after 10:00:00 and before 13:00:00. Steps from 10:00:01 to
            // 12:59:59 are then grouped into hours 10, 11 and 12.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Calendar currentCal = Calendar.getInstance();
            currentCal.set(Calendar.MINUTE, 0);
            currentCal.set(Calendar.SECOND, 0);
            currentCal.set(Calendar.MILLISECOND, 0);
            // The yyyy-MM-dd HH:mm:ss strings are fixed width, so comparing them as text orders
            // them the same way as the times they encode. Grouping is by hour of day only, so the
            // same hour on different days inside the window forms one group. timestamp, source and
            // granularity are not aggregated, so SQLite takes them from one row of each group.
            final GenericRawResults<String[]> rawResults = getDaoStep().queryBuilder().selectRaw("strftime('%H',timestamp) as hour", "sum(noOfSteps) as steps", "timestamp", "source", "granularity").groupByRaw("hour").where().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) > '" + simpleDateFormat.format(calendar.getTime()) + "'").and().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) < '" + simpleDateFormat.format(currentCal.getTime()) + "'").queryRaw();
            final List<StepsHourly> stepSummaryList = new ArrayList<StepsHourly>();

            // All summary writes run in one transaction. A parse or write error in any group rolls
            // back every summary stored in this pass, and the error is then logged.
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            Calendar currentCal = Calendar.getInstance();
                            for (String[] resultArray : rawResults) {
                                // Column 2 is the group's sample timestamp. It is cut to the start
                                // of its hour so the stored summary and the duplicate check both
                                // use hour boundaries: 11:42:10 becomes 11:00:00.
                                Date timestamp = DateUtils.getInstance(context).parse(resultArray[2]); // will return Date object
                                currentCal.setTime(timestamp);
                                currentCal.set(Calendar.MINUTE, 0);
                                currentCal.set(Calendar.SECOND, 0);
                                currentCal.set(Calendar.MILLISECOND, 0);
                                int steps = Integer.parseInt(resultArray[1]);
                                // Columns by index: 0 is the hour, 1 the step sum, 3 the source
                                // and 4 the granularity. crnId stamps the summary with the current
                                // profile's CRN.
                                final StepsHourly currentStepsHourly = new StepsHourly(crnId, Integer.parseInt(resultArray[0]), steps, currentCal.getTime(), resultArray[3], Integer.parseInt(resultArray[4]));
                                currentStepsHourly.setSynced(false);
                                // The window's start hour is queried again on the next run. For
                                // example, steps at 12:30 after a summary stored at 12:00 form
                                // group 12 a second time. This check, made against the same fixed
                                // key, keeps that hour from being stored twice.
                                if (steps > 0 && needToAddStepHourly("watchyourhealth", currentCal.getTime())) {
                                    stepSummaryList.add(currentStepsHourly);
                                    getDaoStepHourly().createOrUpdate(currentStepsHourly);
                                }

                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "calculate steps summary", e);
        }
    }


    /**
     * True only when the query succeeds and finds no summary with this source and this exact hour
     * timestamp. Any exception yields false, so a failing check stores nothing.
     */
    private boolean needToAddStepHourly(String source, Date timestamp) {
        boolean needToAdd = false;
        try {
            needToAdd = getDaoStepHourly().queryBuilder().where().eq("source", source).and().eq("timestamp", timestamp).query().size() == 0;
        } catch (Exception e) {

        }

        return needToAdd;
    }

    /**
     * Replaces the whole hourly summary table with the given list. clearTable empties it first,
     * then each summary is written with the given flag. Both steps run in one transaction, so if
     * any write fails the rollback restores the cleared rows. An empty list leaves the table
     * empty. SQLException is logged with its trace; other errors are logged with the message only.
     */
    public void upsertStepSummary(final List<StepsHourly> stepSummaryList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            TableUtils.clearTable(getConnectionSource(), StepsHourly.class);
                            for (StepsHourly stepsHourly : stepSummaryList) {
                                stepsHourly.setSynced(isSynced);
                                getDaoStepHourly().createOrUpdate(stepsHourly);
                            }
                            return null;
                        }
                    });

        } catch (SQLException e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary", e);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary");
        }
    }

    /**
     * Unlike upsertStepSummary, only unsynced summaries are removed before the list is written, so
     * synced history stays. deleteUnsyncedSteps catches its own errors, so a failed delete does
     * not stop the writes that follow.
     */
    public void updateStepSummaryWithSyncStatus(final List<StepsHourly> stepSummaryList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            deleteUnsyncedSteps();
                            for (StepsHourly stepsHourly : stepSummaryList) {
                                stepsHourly.setSynced(isSynced);
                                getDaoStepHourly().createOrUpdate(stepsHourly);
                            }
                            return null;
                        }
                    });

        } catch (SQLException e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary", e);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "upsertStepSummary");
        }
    }

    /**
     * Acts on the hourly summary table, not on raw step rows.
     */
    private void deleteUnsyncedSteps() {
        try {
            DeleteBuilder<StepsHourly, Integer> deleteBuilder = getDaoStepHourly().deleteBuilder();
            deleteBuilder.where().eq("isSynced", false);
            deleteBuilder.delete();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "deleteUnsyncedSteps", ex);
        }
    }

    /**
     * Always inserts a new row. The step gets a fresh id from SharedPreferenceManager's counter
     * and create writes it, so it is never merged with an earlier row. The single insert runs in a
     * transaction, and errors are logged.
     */
    public void upsertSteps(final Step step) {
        try {
            TransactionManager.callInTransaction(getDaoStep().getConnectionSource(),
                    new Callable() {
                        public Void call() throws Exception {
                            step.setId(SharedPreferenceManager.getInstance(context).getAndUpdateId());
                            getDaoStep().create(step);
                            return null;
                        }
                    }
            );
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Step", ex);
        }
    }

    /**
     * This method will get the latest date for a particular data source of Step Summary
     *
     * @param source data source of the step summary
     * @return latest updated date, or the start of today if there is none
     */
    public Date getLatestStepSummaryDateByDataSource(String source) {
        Date latestUpdatedDate = null;
        try {
            // max over no matching rows still returns one row, whose value is NULL, so
            // resultSet[0] is null. The start-of-today fallback below runs only if DateUtils.parse
            // returns null for it.
            String[] resultSet = getDaoStepHourly().queryBuilder().selectRaw("max(timestamp)").where().eq("source", source).queryRawFirst();
            latestUpdatedDate = DateUtils.getInstance(context).parse(resultSet[0]);
            if (latestUpdatedDate == null) {
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                latestUpdatedDate = today.getTime();
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getLatestDateByDataSource", ex);
        }
        return latestUpdatedDate;
    }

    /**
     * Newest hourly summary for the source, or null when there is none or the query fails.
     * calculateStepsSummary treats null as having no history.
     */
    public StepsHourly getLatestStepSummaryByDataSource(String source) {
        StepsHourly mStepsHourly = null;
        try {
            mStepsHourly = getDaoStepHourly().queryBuilder().orderBy("timestamp", false).where().eq("source", source).queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getLatestDateByDataSource", ex);
        }
        return mStepsHourly;
    }


    /**
     * Removes the raw step rows of one source on one calendar day and leaves other sources and
     * days alone. Hourly summaries already built from those rows are not touched.
     */
    public void deleteStepsByDataSource(Date timestamp, String source) {
        try {
            DeleteBuilder<Step, Integer> deleteBuilder = getDaoStep().deleteBuilder();
            deleteBuilder.where().eq("source", source)
                    .and().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timestamp) + "'");
            deleteBuilder.delete();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "deleteStepsByDataSource", ex);
        }
    }


    /**
     * Get the steps data of the given day from database
     *
     * @return The step list.
     */
    public List<Step> getAllSteps(Date timeStamp) {
        List<Step> stepList = new ArrayList<Step>();
        try {
            // Day match uses the same strftime-against-formatter equality as the other single-day
            // filters. No order is set.
            stepList = getDaoStep().queryBuilder().where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllSteps", ex);
        }

        return stepList;
    }

    /**
     * Returns the number of rows in the whole step table, across every day and source.
     */
    public long getStepsRowCount(Date timeStamp) {
        long count = 0;
        try {
            count = getDaoStep().countOf();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getStepsRowCount", ex);
        }

        return count;
    }

    /**
     * Reads lastReading from the newest step by timestamp. queryRawFirst returns null on an empty
     * table, and that case, like a NULL column value, leaves the result at 0.
     */
    public int getLastStepReading(Date timeStamp) {
        int count = 0;
        try {
            String[] result = getDaoStep().queryBuilder().selectRaw("lastReading").orderBy("timestamp", false).queryRawFirst();
            if (result != null && result.length > 0 && result[0] != null)
                count = Integer.valueOf(result[0]);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return count;
    }

    /**
     * Sets lastReading to 0 on the newest step only: the row is found by timestamp and then
     * updated by its id. Only SQLException is caught, and it is printed rather than logged.
     */
    public void resetLastReading() {
        UpdateBuilder<Step, Integer> updateBuilder = null;
        try {
            updateBuilder = getDaoStep().updateBuilder();
            updateBuilder.updateColumnValue("lastReading", 0);
            String[] result = getDaoStep().queryBuilder().selectRaw("id").orderBy("timestamp", false).queryRawFirst();
            // no step rows yet, nothing to reset
            if (result == null)
                return;
            updateBuilder.where().eq("id", result[0]);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }


    /**
     * Sum of noOfSteps for the day. A day with no rows gives NULL, and the result stays 0.
     * Integer.valueOf needs whole-number text, so a sum read as 12.0 fails to parse, and the
     * method logs and returns 0.
     */
    public int getAllStepsCount(Date timeStamp) {
        int count = 0;
        try {
            String[] result = getDaoStep().queryBuilder().selectRaw("SUM(noOfSteps)").orderBy("timestamp", false).where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").queryRawFirst();
            if (result.length > 0 && result[0] != null)
                count = Integer.valueOf(result[0]);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return count;
    }


    /**
     * One entry for each hour of the day that has steps. strftime('%H') yields two-digit text such
     * as 07, which Integer.valueOf reads as 7. Hours without rows are left out rather than set to
     * zero. A parse error stops the loop, returning the entries read so far.
     */
    public List<HourStep> getHourlyStepsCount(Date timeStamp) {
        List<HourStep> stepsList = new ArrayList<>();
        HourStep hourSteps;
        try {
            final GenericRawResults<String[]> rawResults = getDaoStep().queryBuilder().selectRaw("strftime('%H',timestamp)", "SUM(noOfSteps)").groupByRaw("strftime('%H',timestamp)").where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timeStamp) + "'").queryRaw();
            for (String[] resultArray : rawResults) {
                hourSteps = new HourStep();
                hourSteps.Hour = Integer.valueOf(resultArray[0]);
                hourSteps.Step = Integer.valueOf(resultArray[1]);

                stepsList.add(hourSteps);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return stepsList;
    }

    /**
     * Hourly calorie sums from the day's nutrition rows. Long.valueOf rejects fractional text, so
     * a sum such as 120.5 throws and the list keeps only the hours read before it. The
     * burned-calorie versions read through Double instead.
     */
    public List<HourCalorie> getHourlyCaloriesEarnedCount(Date timestamp) {
        List<HourCalorie> hourCalorieList = new ArrayList<>();
        try {
            final GenericRawResults<String[]> rawResults = getDaoNutrition().queryBuilder().selectRaw("strftime('%H',timestamp)", "SUM(calories)").groupByRaw("strftime('%H',timestamp)").where().raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(timestamp) + "'").queryRaw();

            for (String[] resultArray : rawResults) {
                HourCalorie hourCalorie = new HourCalorie();
                long calorie = Long.valueOf(resultArray[1]);
                hourCalorie.calories = calorie;
                hourCalorie.hour = Integer.valueOf(resultArray[0]);
                hourCalorieList.add(hourCalorie);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get hourly calories earned", ex);
        }

        return hourCalorieList;
    }

    /**
     * Daily calorie sums from the start of fromDate to the end of toDate. getTime widens the
     * arguments to 00:00:00.000 and 23:59:59.999, so both end days are fully included. The bounds
     * are written with milliseconds and compared as text with the stored timestamp column.
     */
    public List<DayCalories> getDailyCaloriesEarnedCount(Date startDate, Date endDate) {
        SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DayCalories> dailycaloriesList = new ArrayList<DayCalories>();
        try {


            // Grouping is by year-month-day while the label is day-month-year, so each day appears
            // once and its label parses with the shared formatter. Rows flagged deleted are
            // included here, unlike in getAllNutritionCalories.
            String query = "SELECT strftime('%d-%m-%Y',timestamp), SUM(calories) FROM `nutrition` WHERE `timestamp` BETWEEN '" + queryDateFormat.format(getTime(startDate, false)) + "' AND '" + queryDateFormat.format(getTime(endDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> rawList = getDaoNutrition().queryRaw(query).getResults();
            for (String[] resultArray : rawList) {
                DayCalories dayCalories = new DayCalories();
                dayCalories.Date = simpleDateFormat.parse(resultArray[0]);
                dayCalories.calories = Integer.valueOf(resultArray[1]);

                dailycaloriesList.add(dayCalories);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily calories count", ex);
        }

        return dailycaloriesList;
    }

    /**
     * Weekly calorie sums, each labelled with the first day of its week and, through setFromDate,
     * the last. The calendar is first moved to the locale's first weekday of fromDate's week, then
     * stepped 7 days at a time while it is before toDate. Each Calendar week number is mapped to
     * that week's start date.
     */
    public List<WeekCalories> getWeeklyCaloriesEarnedCount(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        Hashtable<Integer, Date> weekDateWise = new Hashtable<>();

        while (calendar.getTime().before(endDate)) {
            weekDateWise.put(calendar.get(Calendar.WEEK_OF_YEAR), calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<WeekCalories> weeklyCaloriesList = new ArrayList<>();
        try {

            // SQLite's %W is the week of the year with Monday as the first day, given as text such
            // as 09. A result row gets a start date only when Integer.valueOf of that text is a
            // key in weekDateWise. Otherwise FromDate and ToDate stay null.
            String query = "SELECT strftime('%W',timestamp), SUM(calories) FROM `nutrition` WHERE `timestamp` BETWEEN '" + simpleDateFormat.format(getTime(startDate, false)) + "' AND '" + simpleDateFormat.format(getTime(endDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            final GenericRawResults<String[]> rawResults = getDaoNutrition().queryRaw(query);
            for (String[] resultArray : rawResults) {
                WeekCalories calories = new WeekCalories();

                calories.Week = Integer.valueOf(resultArray[0]);
                calories.calories = Integer.valueOf(resultArray[1]);
                if (weekDateWise.containsKey(calories.Week)) {
                    calories.setFromDate(weekDateWise.get(calories.Week));
                }
                weeklyCaloriesList.add(calories);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly calories count", ex);
        }

        return weeklyCaloriesList;
    }

    /**
     * Monthly calorie sums. monthDateWise maps month numbers 1 to 12 to a date in that month,
     * starting from fromDate itself rather than the 1st and stepping one month while before
     * toDate. A range from the 20th of January to the 10th of March maps only 1 and 2, because the
     * 20th of March is not before toDate. The March sum still appears, with Date left null.
     */
    public List<MonthCalories> getMonthlyCaloriesEarnedCount(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Hashtable<Integer, Date> monthDateWise = new Hashtable<>();

        while (calendar.getTime().before(endDate)) {
            monthDateWise.put((calendar.get(Calendar.MONTH) + 1), calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<MonthCalories> monthlyCaloriesList = new ArrayList<>();
        try {


            // Grouping is by month number only: strftime('%m') gives 01 to 12, so the same month
            // of two different years falls into one sum. A later year's date also overwrites the
            // earlier one under that key in monthDateWise.
            String query = "SELECT strftime('%m',timestamp), SUM(calories) FROM `nutrition` WHERE `timestamp` BETWEEN '" + simpleDateFormat.format(getTime(startDate, false)) + "' AND '" + simpleDateFormat.format(getTime(endDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoNutrition().queryRaw(query).getResults();
            for (String[] resultArray : result) {
                MonthCalories calories = new MonthCalories();
                calories.Month = Integer.valueOf(resultArray[0]);
                calories.calories = Integer.valueOf(resultArray[1]);
                if (monthDateWise.containsKey(calories.Month)) {
                    calories.Date = monthDateWise.get(calories.Month);
                }
                monthlyCaloriesList.add(calories);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly calories count", ex);
        }

        return monthlyCaloriesList;
    }

    /**
     * Hourly calorie sums from the day's activity rows. Double.valueOf(...).longValue() truncates,
     * so 250.8 becomes 250. Activities flagged deleted are included here, unlike in
     * getAllUserActivityCalories.
     */
    public List<HourCalorie> getHourlyCaloriesBurnedCount(Date selectedDate) {

        List<HourCalorie> hourCalories = new ArrayList<>();

        try {
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryBuilder()
                    .selectRaw("strftime('%H',timestamp), SUM(calories)")
                    .groupByRaw("strftime('%H',timestamp)").where()
                    .raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate).toString() + "'")
                    .queryRaw();

            for (String[] item : rawResults) {
                HourCalorie w = new HourCalorie();
                w.calories = Double.valueOf(item[1]).longValue();
                w.hour = Integer.valueOf(item[0]);
                hourCalories.add(w);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get hourly calories burned", ex);
        }

        return hourCalories;
    }

    /**
     * Same whole-day range and day grouping as the nutrition daily report, but over the activity
     * table, with each sum truncated to whole calories.
     */
    public List<DayCalories> getDailyCaloriesBurnedCount(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayCalories> dayCalories = new ArrayList<>();

        try {
            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(calories) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] steps : result) {
                DayCalories dayCalorie = new DayCalories();
                dayCalorie.Date = simpleDateFormat.parse(steps[0]);
                dayCalorie.calories = Double.valueOf(steps[1]).longValue();
                dayCalories.add(dayCalorie);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily calories count", ex);
        }

        return dayCalories;
    }

    /**
     * The week map is built as in getWeeklyCaloriesEarnedCount. Stepping DAY_OF_MONTH by 7 crosses
     * month ends because Calendar.add carries the overflow into the month.
     */
    public List<WeekCalories> getWeeklyCaloriesBurnedCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        Hashtable<Integer, Date> weeks = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            weeks.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<WeekCalories> weekCalories = new ArrayList<>();

        try {
            String q = "SELECT strftime('%W',timestamp), SUM(calories) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryRaw(q);

            for (String[] item : rawResults) {
                WeekCalories w = new WeekCalories();
                w.Week = Integer.valueOf(item[0]);
                w.calories = Double.valueOf(item[1]).longValue();

                if (weeks.containsKey(w.Week))
                    w.setFromDate(weeks.get(w.Week));
                weekCalories.add(w);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly calories count", ex);
        }

        return weekCalories;
    }

    /**
     * Month-number map and per-month grouping as in the monthly calorie report, over activity
     * rows, with sums truncated to whole calories.
     */
    public List<MonthCalories> getMonthlyCaloriesBurnedCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> months = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            months.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<MonthCalories> monthCalories = new ArrayList<>();

        try {
            String q = "SELECT strftime('%m',timestamp), SUM(calories) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] items : result) {
                MonthCalories item = new MonthCalories();
                item.Month = Integer.valueOf(items[0]);
                item.calories = Double.valueOf(items[1]).longValue();

                if (months.containsKey(item.Month))
                    item.Date = months.get(item.Month);
                monthCalories.add(item);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly calories count", ex);
        }

        return monthCalories;
    }

    /**
     * Sum of distanceTravelled for each hour of the day, kept as a double in whatever unit the
     * activity rows store.
     */
    public List<HourDistance> getHourlyDistance(Date selectedDate) {

        List<HourDistance> hourDistances = new ArrayList<>();

        try {

            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryBuilder()
                    .selectRaw("strftime('%H',timestamp), SUM(distanceTravelled)")
                    .groupByRaw("strftime('%H',timestamp)")
                    .where()
                    .raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate).toString() + "'")
                    .queryRaw();

            for (String[] item : rawResults) {
                HourDistance hd = new HourDistance();
                hd.distance = Double.valueOf(item[1]);
                hd.hour = Integer.valueOf(item[0]);
                hourDistances.add(hd);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get hourly distance", ex);
        }

        return hourDistances;
    }

    /**
     * Per-day distance sums over the whole-day range. Labels are parsed to midnight Dates with the
     * shared formatter.
     */
    public List<DayDistance> getDailyDistance(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayDistance> dayDistances = new ArrayList<>();

        try {

            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(distanceTravelled) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] items : result) {
                DayDistance dayDistance = new DayDistance();
                dayDistance.Date = simpleDateFormat.parse(items[0]);
                dayDistance.distance = Double.valueOf(items[1]);
                dayDistances.add(dayDistance);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily distance", ex);
        }

        return dayDistances;
    }

    /**
     * Per-week distance sums, matched to week start dates by week number. A row with no match
     * keeps null dates.
     */
    public List<WeekDistance> getWeeklyDistance(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        Hashtable<Integer, Date> weeks = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            weeks.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<WeekDistance> weekDistances = new ArrayList<>();

        try {
            String q = "SELECT strftime('%W',timestamp), SUM(distanceTravelled) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> rawResults = getDaoUserActivity().queryRaw(q);

            for (String[] item : rawResults) {
                WeekDistance w = new WeekDistance();
                w.Week = Integer.valueOf(item[0]);
                w.distance = Double.valueOf(item[1]);
                if (weeks.containsKey(w.Week))
                    w.setFromDate(weeks.get(w.Week));
                weekDistances.add(w);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly distance", ex);
        }

        return weekDistances;
    }

    /**
     * Per-month distance sums grouped by month number only, with the same month map as the other
     * monthly reports.
     */
    public List<MonthDistance> getMonthlyDistance(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> months = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            months.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<MonthDistance> monthDistance = new ArrayList<>();

        try {
            String q = "SELECT strftime('%m',timestamp), SUM(distanceTravelled) FROM `activity` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoUserActivity().queryRaw(q).getResults();

            for (String[] items : result) {
                MonthDistance item = new MonthDistance();
                item.Month = Integer.valueOf(items[0]);
                item.distance = Double.valueOf(items[1]);

                if (months.containsKey(item.Month))
                    item.Date = months.get(item.Month);
                monthDistance.add(item);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly distance", ex);
        }

        return monthDistance;
    }

    /**
     * Reads weight per day from the ProfileHistory table. The kilogram and pound sums are both
     * selected, but only column 1, the kilogram sum, is kept. Because the values are summed, the
     * result equals the stored weight only when the day has a single history row.
     */
    public List<DayWeight> getDailyWeight(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayWeight> dayCalories = new ArrayList<>();

        try {
            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(weightInKgs), SUM(weightInLbs) FROM `ProfileHistory` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoProfileHistory().queryRaw(q).getResults();

            for (String[] steps : result) {
                DayWeight weight = new DayWeight();
                weight.Date = simpleDateFormat.parse(steps[0]);
                weight.weight = Double.valueOf(steps[1]);
                dayCalories.add(weight);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get daily weight", ex);
        }

        return dayCalories;
    }

    /**
     * Summed per %W week, not averaged: three daily rows of 70 kg in one week give 210.
     */
    public List<WeekWeight> getWeeklyWeight(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        Hashtable<Integer, Date> weeks = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            weeks.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<WeekWeight> weekWeights = new ArrayList<>();

        try {
            String q = "SELECT strftime('%W',timestamp), SUM(weightInKgs), SUM(weightInLbs) FROM `ProfileHistory` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> rawResults = getDaoProfileHistory().queryRaw(q);

            for (String[] item : rawResults) {
                WeekWeight weight = new WeekWeight();
                weight.Week = Integer.valueOf(item[0]);
                weight.weight = Double.valueOf(item[1]);
                if (weeks.containsKey(weight.Week))
                    weight.setFromDate(weeks.get(weight.Week));
                weekWeights.add(weight);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly weight", ex);
        }

        return weekWeights;
    }

    /**
     * Each value is the sum of all history kilograms in that month number, so it grows with the
     * number of rows in the month.
     */
    public List<MonthWeight> getMonthlyWeight(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> months = new Hashtable<>();

        while (cal.getTime().before(toDate)) {
            months.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<MonthWeight> weekWeights = new ArrayList<>();

        try {
            String q = "SELECT strftime('%m',timestamp), SUM(weightInKgs), SUM(weightInLbs) FROM `ProfileHistory` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%m',timestamp) ";
            List<String[]> result = getDaoProfileHistory().queryRaw(q).getResults();

            for (String[] items : result) {
                MonthWeight item = new MonthWeight();
                item.Month = Integer.valueOf(items[0]);
                item.weight = Double.valueOf(items[1]);

                if (months.containsKey(item.Month))
                    item.Date = months.get(item.Month);
                weekWeights.add(item);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly weight", ex);
        }

        return weekWeights;
    }

    //region User Profile
    public List<ProfileHistory> getAllWeights() {
        // Every history row, newest timestamp first.
        List<ProfileHistory> profiles = new ArrayList<ProfileHistory>();
        try {
            QueryBuilder<ProfileHistory, Integer> qb = getDaoProfileHistory().queryBuilder();
            qb.orderBy("timestamp", false);
            profiles = qb.query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get all weights from profile history", ex);
        }
        return profiles;
    }

    /**
     * Returns the weightInKgs of the newest history row by timestamp. It gives 0 when the table is
     * empty or the value is NULL.
     */
    public double getTotalWeight() {
        double total = 0;
        try {
            String[] q = getDaoProfileHistory()
                    .queryBuilder()
                    .selectRaw("weightInKgs")
                    .orderBy("timestamp", false).queryRawFirst();

            if (q != null && q.length > 0 && q[0] != null)
                total = Double.valueOf(q[0]);

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get total weight from profile history", ex);
        }

        return total;
    }

    //endregion

    //region User Steps
    // Returns the start (00:00:00.000) or the end (23:59:59.999) of the given day.
    private Date getTime(Date date, boolean end) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        // The end of the day is read first, and then the same calendar's fields are reset to
        // midnight. An input of 14:30 gives 23:59:59.999 or 00:00:00.000 of that same day, in the
        // default time zone.
        Date ed = c.getTime();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date sd = c.getTime();

        if (!end)
            return sd;
        else
            return ed;
    }

    /**
     * Daily sums of noOfSteps from the start of fromDate to the end of toDate. There is one
     * DayStep per day that has rows, dated at midnight through the shared formatter.
     */
    public List<DayStep> getDailyStepsCount(Date fromDate, Date toDate) {
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayStep> stepsCounts = new ArrayList<>();

        try {
            String q = "SELECT strftime('%d-%m-%Y',timestamp), SUM(noOfSteps) FROM `step` WHERE `timestamp` BETWEEN '" + dateForamt.format(getTime(fromDate, false)) + "' AND '" + dateForamt.format(getTime(toDate, true)) + "' GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> result = getDaoStep().queryRaw(q).getResults();


            for (String[] steps : result) {
                DayStep daySteps = new DayStep();
                daySteps.Date = simpleDateFormat.parse(steps[0]);
                daySteps.Step = Integer.valueOf(steps[1]);
                stepsCounts.add(daySteps);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", ex);
        }

        return stepsCounts;
    }

    //endregion

    public List<DatabaseHelper.WeekStep> getWeeklyStepsCount(Date fromDate, Date toDate) {
        // Weekly step sums. Week numbers are mapped to start dates by stepping from the locale's
        // first weekday of fromDate's week, and setFromDate then adds six days for ToDate.
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        int firstDayOfTheWeek = cal.getFirstDayOfWeek();
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfTheWeek);
        Hashtable<Integer, Date> weekDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            weekDates.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.WeekStep> weekSteps = new ArrayList<DatabaseHelper.WeekStep>();
        try {
            String queryStr = "SELECT strftime('%W',timestamp), SUM(noOfSteps) " +
                    "FROM `step` " +
                    "WHERE `timestamp` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%W',timestamp) ";

            GenericRawResults<String[]> results = getDaoStep().queryRaw(queryStr);
            for (String[] result : results) {
                WeekStep weekStep = new WeekStep();
                weekStep.Week = Integer.valueOf(result[0]);
                weekStep.Step = Integer.valueOf(result[1]);
                if (weekDates.containsKey(weekStep.Week)) {
                    weekStep.setFromDate(weekDates.get(weekStep.Week));
                }
                weekSteps.add(weekStep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", e);
        }
        return weekSteps;

    }

    public List<DatabaseHelper.MonthStep> getMonthlyStepsCount(Date fromDate, Date toDate) {
        // Monthly step sums grouped by month number, labelled through the month map when the
        // number is present in it.
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> monthDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            monthDates.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.MonthStep> monthSteps = new ArrayList<DatabaseHelper.MonthStep>();
        try {
            String queryStr = "SELECT strftime('%m',timestamp), SUM(noOfSteps) " +
                    "FROM `step` " +
                    "WHERE `timestamp` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%m',timestamp) ";

            List<String[]> results = getDaoStep().queryRaw(queryStr).getResults();
            for (String[] result : results) {
                DatabaseHelper.MonthStep monthStep = new DatabaseHelper.MonthStep();
                monthStep.Month = Integer.valueOf(result[0]);
                monthStep.Step = Integer.valueOf(result[1]);
                if (monthDates.containsKey(monthStep.Month)) {
                    monthStep.Date = monthDates.get(monthStep.Month);
                }
                monthSteps.add(monthStep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get step count", e);
        }
        return monthSteps;

    }

    /**
     * Newest sleep timestamp for the source. With no rows, max gives NULL and that null reaches
     * DateUtils.parse. Any exception leaves the result null instead of the start-of-day fallback.
     */
    public Date getLatestSleepDateByDataSource(String dataSource) {
        Date latestUpdatedDate = null;
        try {
            String[] results = getDaoSleep()
                    .queryBuilder()
                    .selectRaw("max(timestamp)")
                    .where()
                    .eq("source", dataSource)
                    .queryRawFirst();
            latestUpdatedDate = DateUtils.getInstance(context).parse(results[0]);
            if (latestUpdatedDate == null) {
                // No stored sleep yet: fall back to the start of today
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                latestUpdatedDate = cal.getTime();
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "getLatestSleepDateByDataSource", e);
        }
        return latestUpdatedDate;
    }

    /**
     * Newest sleep row of this source by timestamp, or null when none exists.
     */
    public Sleep getLatestSleepByDataSource(String dataSource) {
        Sleep sleep = null;
        try {
            sleep = getDaoSleep()
                    .queryBuilder()
                    .orderBy("timestamp", false)
                    .where().eq("source", dataSource)
                    .queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "getLatestSleepDateByDataSource", e);
        }
        return sleep;
    }

    /**
     * Spreads each qualifying sleep across the clock hours it covers and returns minutes per hour.
     * Sleeps must end on the given day, be longer than the threshold and fall in regular hours,
     * and they are ordered by end time. The result comes from a Hashtable's entry set, whose order
     * is not defined, so callers that need hour order must sort by Hour.
     */
    public List<DatabaseHelper.HourSleep> getHourlySleepCount(Date date) {
        List<DatabaseHelper.HourSleep> hourlySleepCounts = new ArrayList<DatabaseHelper.HourSleep>();
        try {
            Hashtable<Integer, Integer> hourlySleeps = new Hashtable<>();
            List<Sleep> sleeps = getDaoSleep()
                    .queryBuilder()
                    .orderBy("toTime", true)
                    .where()
                    .raw("strftime('%d-%m-%Y',toTime) = '" + simpleDateFormat.format(date) + "' AND minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1")
                    .query();

            if (sleeps.size() > 0) {

                // Only count sleeps starting within 24 hours of the first one
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sleeps.get(0).getFromTime());
                calendar.add(Calendar.HOUR, 24);
                Date upperLimit = calendar.getTime();

                for (Sleep sleep : sleeps) {
                    Calendar fromCalendar = Calendar.getInstance();
                    fromCalendar.setTime(sleep.getFromTime());

                    // The first sleep is the one that ends earliest, and after() is strict, so a
                    // sleep starting exactly 24 hours after it is still counted.
                    if(fromCalendar.getTime().after(upperLimit)){
                        continue;
                    }

                    int fromHour = fromCalendar.get(Calendar.HOUR_OF_DAY);

                    Calendar toCalendar = Calendar.getInstance();
                    toCalendar.setTime(sleep.getToTime());
                    int toHour = toCalendar.get(Calendar.HOUR_OF_DAY);

                    int dayofMonthFrom = fromCalendar.get(Calendar.DAY_OF_MONTH);
                    int dayofMonthTo = toCalendar.get(Calendar.DAY_OF_MONTH);

                    // Hours before midnight are counted as negative hours
                    if (dayofMonthFrom != dayofMonthTo) {
                        // Example: a sleep from 22:40 to 06:15. fromHour 22 becomes 0 - (24 - 22)
                        // = -2 and toHour stays 6, so the loop covers keys -2 to 6, where -1
                        // stands for 23:00 of the evening before.
                        fromHour = 0 - (24 - fromHour);
                    }
                    // The first hour gets 60 minus the start minute, the last hour gets the end
                    // minute, and every hour between gets 60. The example gives 20 at -2, 60 for
                    // each key from -1 to 5, and 15 at 6, which is 455 minutes, or 7 h 35 min.
                    for (int i = fromHour; i <= toHour; i++) {
                        if (!hourlySleeps.containsKey(i)) {
                            hourlySleeps.put(i, 0);
                        }

                        int hourMins = 60;

                        // Start and end in the same clock hour: only the difference counts, so
                        // 14:10 to 14:50 gives 40 at key 14. This branch is tested first; the
                        // first-hour branch would otherwise give 60 minus 10, which is 50.
                        if (fromHour == toHour) {
                            hourMins = toCalendar.get(Calendar.MINUTE) - fromCalendar.get(Calendar.MINUTE);
                        } else if (i == fromHour) {

                            hourMins = 60 - fromCalendar.get(Calendar.MINUTE);
                        } else if (i == toHour) {
                            hourMins = toCalendar.get(Calendar.MINUTE);
                        }

                        hourlySleeps.put(i, hourlySleeps.get(i) + hourMins);
                    }
                }

                for (Map.Entry<Integer, Integer> entry : hourlySleeps.entrySet()) {
                    DatabaseHelper.HourSleep daySleep = new DatabaseHelper.HourSleep();
                    daySleep.Hour = entry.getKey();
                    daySleep.Minutes = entry.getValue();
                    hourlySleepCounts.add(daySleep);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get sleep count", e);
        }
        return hourlySleepCounts;

    }

    /**
     * Hours slept per wake-up day. Sleeps are selected and grouped by toTime, so a night that
     * crosses midnight counts for the day it ended. The *1.0 makes the division real, so 450
     * minutes give 7.5, and that value is stored in the field named minutes.
     */
    public List<DatabaseHelper.DaySleep> getDailySleepCount(Date fromDate, Date toDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.DaySleep> dailySleepCounts = new ArrayList<DatabaseHelper.DaySleep>();
        try {
            String queryStr = "SELECT strftime('%d-%m-%Y',toTime), SUM(minsSlept*1.0) / 60 " +
                    "FROM `sleep` " +
                    "WHERE minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1 AND `toTime` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%Y-%m-%d',toTime) ";

            List<String[]> results = getDaoSleep().queryRaw(queryStr).getResults();
            for (String[] result : results) {
                DatabaseHelper.DaySleep daySleep = new DatabaseHelper.DaySleep();
                daySleep.Date = simpleDateFormat.parse(result[0]);
                daySleep.minutes = Double.valueOf(result[1]);
                dailySleepCounts.add(daySleep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get daily sleep count", e);
        }
        return dailySleepCounts;

    }

    /**
     * Per-week value of the summed minsSlept divided by 60 in SQL, grouped by the %W week of
     * toTime. It uses the same threshold and regularHours filters as the daily query.
     */
    public List<DatabaseHelper.WeekSleep> getWeeklySleepCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        int firstDayOfTheWeek = cal.getFirstDayOfWeek();
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfTheWeek);
        Hashtable<Integer, Date> weekDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            weekDates.put(cal.get(Calendar.WEEK_OF_YEAR), cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.WeekSleep> weekSleeps = new ArrayList<DatabaseHelper.WeekSleep>();
        try {
            String queryStr = "SELECT strftime('%W',toTime), SUM(minsSlept) / 60 " +
                    "FROM `sleep` " +
                    "WHERE minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1 AND `toTime` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%W',toTime) ";

            GenericRawResults<String[]> results = getDaoSleep().queryRaw(queryStr);
            for (String[] result : results) {
                WeekSleep weekSleep = new WeekSleep();
                weekSleep.Week = Integer.valueOf(result[0]);
                weekSleep.minutes = Double.valueOf(result[1]);
                if (weekDates.containsKey(weekSleep.Week)) {
                    weekSleep.setFromDate(weekDates.get(weekSleep.Week));
                }
                weekSleeps.add(weekSleep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get weekly sleep count", e);
        }
        return weekSleeps;

    }

    /**
     * Per-month value of the summed minsSlept divided by 60 in SQL, grouped by the month number of
     * toTime, with the month map supplying Date.
     */
    public List<DatabaseHelper.MonthSleep> getMonthlySleepCount(Date fromDate, Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        Hashtable<Integer, Date> monthDates = new Hashtable<Integer, Date>();
        while (cal.getTime().before(toDate)) {
            monthDates.put(cal.get(Calendar.MONTH) + 1, cal.getTime());
            cal.add(Calendar.MONTH, 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DatabaseHelper.MonthSleep> monthSleeps = new ArrayList<DatabaseHelper.MonthSleep>();
        try {
            String queryStr = "SELECT strftime('%m',toTime), SUM(minsSlept) / 60 " +
                    "FROM `sleep` " +
                    "WHERE minsSlept > " + BuildConfig.sleep_threshold + " AND regularHours = 1 AND `toTime` BETWEEN '" + sdf.format(getTime(fromDate, false)) + "' AND '" + sdf.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%m',toTime) ";

            List<String[]> results = getDaoSleep().queryRaw(queryStr).getResults();
            for (String[] result : results) {
                DatabaseHelper.MonthSleep monthSleep = new DatabaseHelper.MonthSleep();
                monthSleep.Month = Integer.valueOf(result[0]);
                monthSleep.minutes = (double) Double.valueOf(result[1]);
                if (monthDates.containsKey(monthSleep.Month)) {
                    monthSleep.Date = monthDates.get(monthSleep.Month);
                }
                monthSleeps.add(monthSleep);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get monthly sleep count", e);
        }
        return monthSleeps;

    }

    /**
     * Inserts a new location or updates the stored row with the same id.
     */
    public void upsertLocation(Location location) {
        try {
            getDaoLocation().createOrUpdate(location);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Location", e);
        }

    }

    /**
     * Returns the location with the highest id. The DAO's raw row mapper turns the select *
     * columns into a Location. The result is null when the table is empty or the query fails.
     */
    public Location GetLastUpdatedLocation() {

        Location location = null;
        StringBuilder builder = new StringBuilder();
        builder.append("Select * from Location WHERE id = (SELECT MAX(id) FROM Location)");
        try {
            GenericRawResults<Location> results = getDaoLocation().queryRaw(builder.toString(), getDaoLocation().getRawRowMapper());
            location = results.getFirstResult();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "GetAllCollections", e);
        }
        return location;
    }
    /**
     * First location whose entityId equals the given text, or null.
     */
    public Location GetLocationByEntityId(String id) {

        Location location = null;
        try {

            location = getDaoLocation().queryBuilder().where().eq("entityId", id).queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By Entity ID", e);
        }
        return location;
    }

    /**
     * Every stored location, newest timestamp first.
     */
    public List<Location> GetAllLocations() {

        List<Location> locationList = new ArrayList<Location>();
        try {

           QueryBuilder<Location, Integer> q = getDaoLocation().queryBuilder();
           q.orderBy("timestamp",false );
           locationList=q.query();

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By Entity ID", e);
        }
        return locationList;
    }
    /**
     * Locations recorded on one calendar day, newest first.
     */
    public List<Location> GetAllLocations(Date date) {

        List<Location> locationList = new ArrayList<Location>();
        try {

            locationList = getDaoLocation().queryBuilder().orderBy("timestamp", false).where()
                    .raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(date) + "'").query();

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By Entity ID", e);
        }
        return locationList;
    }

    /**
     * Every location linked to one activity, newest first. The numeric id is written straight into
     * the where text.
     */
    public List<Location> GetAllLocationsByActivityId(long ActivityId) {

        List<Location> locationList = new ArrayList<Location>();
        try {
            locationList = getDaoLocation().queryBuilder().orderBy("timestamp", false).where()
                    .raw("activityId=" + ActivityId).query();

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Location By activity ID", e);
        }
        return locationList;
    }


    /**
     * Copies the sync flag and server id from the given activity onto every stored activity whose
     * timestamp matches it to the second. The other columns of those rows are left as they are.
     */
    public void updateUserActivitiesByTimestamp(UserActivity userActivity) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            UpdateBuilder<UserActivity, Integer> updateBuilder = getDaoUserActivity().updateBuilder();
            updateBuilder.updateColumnValue("isSync", userActivity.isSync());
            updateBuilder.updateColumnValue("serverId", userActivity.getServerId());
            updateBuilder.where().raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) = '" + sdf.format(userActivity.getTimestamp()) + "'");
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update user activities by timestamp", e);
        }
    }

    /**
     * Returns the activity's id as it stands after the write. If the write failed, that is
     * whatever id the object already held.
     */
    public long upsertActivity(UserActivity userActivity) {

        try {
            getDaoUserActivity().createOrUpdate(userActivity);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert UserActivity", e);
        }
        return userActivity.getId();
    }

    /**
     * Reads the activity again by id so the sync decision uses the stored flag, not the caller's
     * copy. An unknown id does nothing.
     */
    public void deleteActivity(long userActivityId) {

        try {
            UserActivity userActivity = getUserActivityById(userActivityId);
            if (userActivity != null) {
                // Synced activities are only flagged as deleted so the deletion can be synced
                if (userActivity.isSync()) {
                    userActivity.setSync(false);
                    userActivity.setDeleted(true);
                    upsertActivity(userActivity);
                } else {
                    // A row that was never synced is removed outright.
                    hardDeleteUserActivity(userActivity);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "delete activity", e);
        }

    }

    public void deleteLocations(long id) {

        try {
            // Removes every location recorded for this activity id.
            DeleteBuilder<Location, Integer> deleteBuilder = getDaoLocation().deleteBuilder();
            deleteBuilder.where().eq("activityId", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "delete locations", e);
        }
        return;
    }
    /**
     * Version stored in the open database file. It equals DATABASE_VERSION once any upgrade has
     * run.
     */
    public int getDatabaseVersion(){

        return getReadableDatabase().getVersion();
    }

    /**
     * Writes each address in turn with no transaction, so an error stops the loop and keeps the
     * rows already written.
     */
    public void upsertAddress(List<Address> address) {

        try {
            for (Address address1 : address) {
                getDaoAddress().createOrUpdate(address1);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Address", e);
        }
    }

    public List<Address> getAllAddress() {

        List<Address> addresses = new ArrayList<Address>();
        try {
            addresses = getDaoAddress().queryForAll();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Address", e);
        }
        return addresses;
    }

    /**
     * Writes strengths one at a time with no transaction. An error stops the loop and keeps the
     * earlier rows.
     */
    public void upsertStrengths(List<Strength> strengths) {

        try {
            for (final Strength strength : strengths) {
                getDaoStrength().createOrUpdate(strength);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Strengths", e);
        }
    }

    /**
     * Writes cardios one at a time with no transaction. An error stops the loop and keeps the
     * earlier rows.
     */
    public void upsertCardios(List<Cardio> cardios) {

        try {
            for (final Cardio cardio : cardios) {
                getDaoCardio().createOrUpdate(cardio);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Cardios", e);
        }
    }

    /**
     * Unlike the address and exercise loops, all foods are written in one transaction, so a
     * failure stores none of them.
     */
    public void upsertFoods(final List<Food> foods) {

        try {
            TransactionManager.callInTransaction(getDaoFood().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (final Food food : foods) {
                                getDaoFood().createOrUpdate(food);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Foods", e);
        }
    }

    public void upsertFood(final Food food) {

        try {
            getDaoFood().createOrUpdate(food);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Foods", e);
        }
    }

    /**
     * Deletes by primary key. A missing id removes nothing.
     */
    public void deleteFood(int id) {

        try {
            getDaoFood().deleteById(id);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Delete Food", e);
        }

        return;
    }

    /**
     * Only rows with isJumpStart false. Jump-start rows are listed by getAllActivities instead.
     */
    public List<Strength> getAllStrengths() {
        List<Strength> strengths = new ArrayList<Strength>();
        try {
            strengths = getDaoStrength().queryBuilder().where().eq("isJumpStart", false).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get Strengths", ex);
        }
        return strengths;
    }

    /**
     * Takes up to three distinct exercise ids from strength activities, newest activity id first,
     * and maps each to its non-jump-start strength row through getOnlyStrengthDataFromDb. Ids with
     * no such row are dropped, so fewer than three can come back. The exercise type is stored as
     * the enum's ordinal.
     */
    public List<Strength> getRecentStrengthActivities() {

        List<Strength> it = new ArrayList<Strength>();
        List<Strength> listItem = new ArrayList<Strength>();
        try {

            List<UserActivity> userActivities = getDaoUserActivity().queryBuilder()
                    .distinct()
                    .selectColumns("exerciseId")
                    .orderBy("id", false)
                    .limit(3L)
                    .where()
                    .eq("exerciseType", Exercise.Strength.ordinal())
                    .query();

            for (UserActivity activity : userActivities) {
                Strength strength = getOnlyStrengthDataFromDb(activity.getExerciseId());
                if (strength != null) {
                    listItem.add(strength);
                }
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get recent strength", ex);
        }
        return listItem;
    }

    /**
     * One day's activities, leaving out rows flagged deleted.
     */
    public List<UserActivity> getAllUserActivities(Date selectedDate) {
        List<UserActivity> userActivityList = new ArrayList<>();
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            where.and();
            where.eq("isDeleted", false);
            userActivityList = qb.query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get getAllUserActivities", e);
        }
        return userActivityList;
    }

    /**
     * Includes rows flagged deleted: deleteActivity marks a synced row both unsynced and deleted,
     * so it appears here.
     */
    public List<UserActivity> getAllUnsyncUserActivities() {
        List<UserActivity> userActivityList = new ArrayList<>();
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.where().eq("isSync", false);
            userActivityList = qb.query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get all unsync UserActivities", e);
        }
        return userActivityList;
    }

    /**
     * Total calories of the day's activities that are not deleted. SUM over no rows is NULL, so an
     * empty day gives 0.0.
     */
    public double getAllUserActivityCalories(Date selectedDate) {
        double totalCalories = 0.0;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.selectRaw("SUM(calories)");
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            where.and();
            where.eq("isDeleted", false);
            String[] resultArray = qb.queryRawFirst();
            if (resultArray.length > 0 && resultArray[0] != null) {
                totalCalories = Double.valueOf(resultArray[0]);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get user activity calories", e);
        }
        return totalCalories;
    }

    /**
     * Total distance of the day's activities that are not deleted, 0.0 when there are none.
     */
    public double getAllUserActivityDistance(Date selectedDate) {
        double totalDistance = 0.0;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.selectRaw("SUM(distanceTravelled)");
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            where.and();
            where.eq("isDeleted", false);
            String[] resultArray = qb.queryRawFirst();
            if (resultArray.length > 0 && resultArray[0] != null) {
                totalDistance = Double.valueOf(resultArray[0]);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get user activity distance", e);
        }
        return totalDistance;
    }

    /**
     * The *1.0 keeps the division real, so 90 minutes give 1.5. The local called totalMinutes
     * holds that hour value.
     */
    public double getAllUserActivityHours(Date selectedDate) {
        double totalMinutes = 0.0;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.selectRaw("SUM(minutes*1.0)/60");
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            where.and();
            where.eq("isDeleted", false);
            String[] resultArray = qb.queryRawFirst();
            if (resultArray.length > 0 && resultArray[0] != null) {
                totalMinutes = Double.valueOf(resultArray[0]);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get user activity hours", e);
        }
        return totalMinutes;
    }

    /**
     * Only cardio rows with isJumpStart false.
     */
    public List<Cardio> getAllCardios() {
        List<Cardio> cardios = new ArrayList<>();
        try {
            QueryBuilder<Cardio, Integer> qb = getDaoCardio().queryBuilder();
            Where<Cardio, Integer> where = qb.where();
            where.eq("isJumpStart", false);
            cardios = qb.query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Cardios", e);
        }
        return cardios;
    }

    /**
     * Up to three distinct cardio exercise ids, newest activity id first, each mapped to its
     * non-jump-start cardio row. Ids without such a row are skipped.
     */
    public List<Cardio> getRecentCardioActivities() {
        List<UserActivity> userActivities = new ArrayList<>();
        List<Cardio> cardios = new ArrayList<>();
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.distinct().selectColumns("exerciseId");
            qb.orderBy("id", false);
            qb.limit(3L);
            Where<UserActivity, Integer> where = qb.where();
            where.eq("exerciseType", Exercise.Cardio.ordinal());
            userActivities = qb.query();
            for (UserActivity userActivity : userActivities) {
                Cardio cardio = getOnlyCardioDataFromDb(userActivity.getExerciseId());
                if (cardio != null) {
                    cardios.add(cardio);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get recent cardios", e);
        }
        return cardios;
    }

    public List<DataSource> getAllDataSources() {
        List<DataSource> dataSources = new ArrayList<>();
        try {
            dataSources = getDaoDataSource().queryForAll();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Data Sources", e);
        }
        return dataSources;
    }

    /**
     * Returns null both when no source has the key and when the query fails. seedDataType relies
     * on that null to decide whether to insert.
     */
    public DataSource getDataSourceByKey(String key) {
        DataSource dataSource = null;
        try {
            QueryBuilder<DataSource, Integer> qb = getDaoDataSource().queryBuilder();
            Where<DataSource, Integer> where = qb.where();
            where.eq("key", key);
            dataSource = where.queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Data Source by Key", e);
        }
        return dataSource;
    }

    /**
     * Feeds whose dataSource column equals the given key.
     */
    public List<DataFeed> getAllDataFeeds(String dataSourceKey) {
        List<DataFeed> dataFeeds = new ArrayList<>();
        try {
            QueryBuilder<DataFeed, Integer> qb = getDaoDataFeed().queryBuilder();
            Where<DataFeed, Integer> where = qb.where();
            where.eq("dataSource", dataSourceKey);
            dataFeeds = where.query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Data Feeds", e);
        }
        return dataFeeds;
    }

    /**
     * Every feed with this feed key, across sources. With the seeded rows, a key such as sleep
     * returns one feed per source.
     */
    public List<DataFeed> getAllDataFeedsByKey(String key) {
        List<DataFeed> dataFeeds = new ArrayList<>();
        try {
            QueryBuilder<DataFeed, Integer> qb = getDaoDataFeed().queryBuilder();
            Where<DataFeed, Integer> where = qb.where();
            where.eq("key", key);
            dataFeeds = where.query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Data Feeds By Key", e);
        }
        return dataFeeds;
    }

    /**
     * Feed by its row id, or null.
     */
    public DataFeed getDataFeed(long id) {
        DataFeed dataFeed = null;
        try {
            QueryBuilder<DataFeed, Integer> qb = getDaoDataFeed().queryBuilder();
            Where<DataFeed, Integer> where = qb.where();
            where.eq("id", id);
            dataFeed = where.queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Data Feed", e);
        }
        return dataFeed;
    }

    /**
     * The argument is compared with the feed's key column, not its dataSource column. The result
     * is the first enabled feed with that key, from any source, or null.
     */
    public DataFeed getEnabledDataFeed(String dataSource) {
        DataFeed dataFeed = null;
        try {
            QueryBuilder<DataFeed, Integer> qb = getDaoDataFeed().queryBuilder();
            Where<DataFeed, Integer> where = qb.where();
            where.eq("key", dataSource);
            where.and();
            where.eq("enabled", true);
            dataFeed = where.queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Enabled Data Feed", e);
        }
        return dataFeed;
    }

    /**
     * Turns a single feed on or off by row id.
     */
    public void updateDataFeed(long id, boolean enabled) {
        try {
            UpdateBuilder<DataFeed, Integer> updateBuilder = getDaoDataFeed().updateBuilder();
            updateBuilder.updateColumnValue("enabled", enabled);
            Where<DataFeed, Integer> where = updateBuilder.where();
            where.eq("id", id);
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Data Feed", e);
        }
    }

    /**
     * Changes every feed with this key. With the seeded data that is one row per source.
     */
    public void updateDataFeed(String key, boolean enabled) {
        try {
            UpdateBuilder<DataFeed, Integer> updateBuilder = getDaoDataFeed().updateBuilder();
            updateBuilder.updateColumnValue("enabled", enabled);
            Where<DataFeed, Integer> where = updateBuilder.where();
            where.eq("key", key);
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "updateDataFeed", e);
        }
    }

    public List<Food> getAllFoods() {
        List<Food> foods = new ArrayList<>();
        try {
            foods = getDaoFood().queryForAll();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get Foods", e);
        }
        return foods;
    }

    /**
     * Up to three distinct foodIds, newest row id first. Each is then read again through getFood,
     * which returns the first row with that foodId.
     */
    public List<Food> getRecentFoodItems() {
        List<Food> recentFoods = new ArrayList<>();
        List<Food> foods = new ArrayList<>();
        try {
            QueryBuilder<Food, Integer> qb = getDaoFood().queryBuilder();
            qb.distinct().selectColumns("foodId");
            qb.orderBy("id", false);
            qb.limit(3L);
            foods = qb.query();
            for (Food food : foods) {
                Food recentFood = getFood(food.getFoodId());
                if (recentFood != null) {
                    recentFoods.add(recentFood);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get recent food", e);
        }
        return recentFoods;
    }

    /**
     * Only SQLException is caught here. Null is returned when no row has the foodId.
     */
    public Food getFood(long foodId) {
        Food food = null;
        try {
            QueryBuilder<Food, Integer> qb = getDaoFood().queryBuilder();
            Where<Food, Integer> where = qb.where();
            where.eq("foodId", foodId);
            food = where.queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Get Food", e);
        }
        return food;
    }

    /**
     * Stores server nutrition rows as synced, copying the name from the attached food. There is no
     * transaction: a row whose getFood() is null throws, which ends the loop after the earlier
     * rows were written.
     */
    public void upsertNutritions(List<Nutrition> nutritions) {
        try {
            for (Nutrition nutrition : nutritions) {
                nutrition.setSync(true);
                nutrition.setName(nutrition.getFood().getFoodName());
                getDaoNutrition().createOrUpdate(nutrition);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert nutritions", e);
        }
    }

    /**
     * Copies the sync flag and server id onto every stored nutrition row whose timestamp matches
     * to the second.
     */
    public void updateNutritionByTimestamp(Nutrition nutrition) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            UpdateBuilder<Nutrition, Integer> updateBuilder = getDaoNutrition().updateBuilder();
            updateBuilder.updateColumnValue("isSync", nutrition.isSync());
            updateBuilder.updateColumnValue("serverId", nutrition.getServerId());
            Where<Nutrition, Integer> where = updateBuilder.where();
            where.raw("strftime('%Y-%m-%d %H:%M:%S',timestamp) = '" + simpleDateFormat.format(nutrition.getTimestamp()) + "'");
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update nutrition by timestamp", e);
        }
    }

    public void upsertNutrition(Nutrition nutrition) {
        try {
            getDaoNutrition().createOrUpdate(nutrition);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert nutrition", e);
        }
    }

    /**
     * Reads the row again by id. A synced row is flagged deleted and unsynced, so
     * getAllUnsyncNutrition returns it. A row that was never synced is removed outright. An
     * unknown id does nothing.
     */
    public void deleteNutrition(long id) {
        try {
            Nutrition nutrition = getNutritionById(id);
            if (nutrition != null) {
                if (nutrition.isSync()) {
                    nutrition.setSync(false);
                    nutrition.setDeleted(true);
                    upsertNutrition(nutrition);
                } else {
                    hardDeleteNutrition(nutrition);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "delete nutrition", e);
        }
    }

    /**
     * Deletes the row with the object's id.
     */
    public void hardDeleteNutrition(Nutrition nutrition) {
        try {
            getDaoNutrition().delete(nutrition);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete nutrition", e);
        }
    }

    public void hardDeleteUserActivity(UserActivity userActivity) {
        try {
            getDaoUserActivity().delete(userActivity);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete user activity", e);
        }
    }

    public Nutrition getNutritionById(long id) {
        Nutrition nutrition = null;
        try {
            QueryBuilder<Nutrition, Integer> qb = getDaoNutrition().queryBuilder();
            Where<Nutrition, Integer> where = qb.where();
            where.eq("id", id);
            nutrition = where.queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "get nutrition by id", e);
        }
        return nutrition;
    }

    public UserActivity getUserActivityById(long id) {
        UserActivity userActivity = null;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            Where<UserActivity, Integer> where = qb.where();
            where.eq("id", id);
            userActivity = where.queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "get nutrition by id", e);
        }
        return userActivity;
    }

    /**
     * One day's nutrition rows, leaving out those flagged deleted.
     */
    public List<Nutrition> getAllNutrition(Date selectedDate) {
        List<Nutrition> nutritionList = new ArrayList<>();
        try {
            QueryBuilder<Nutrition, Integer> qb = getDaoNutrition().queryBuilder();
            Where<Nutrition, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            where.and();
            where.eq("isDeleted", false);
            nutritionList = qb.query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get nutritions", e);
        }
        return nutritionList;
    }

    /**
     * Calories of the day's rows that are not deleted, 0.0 when there are none.
     */
    public double getAllNutritionCalories(Date selectedDate) {
        double totalCalories = 0.0;
        try {
            QueryBuilder<Nutrition, Integer> qb = getDaoNutrition().queryBuilder();
            qb.selectRaw("SUM(calories)");
            Where<Nutrition, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            where.and();
            where.eq("isDeleted", false);
            String[] resultArray = qb.queryRawFirst();
            if (resultArray.length > 0 && resultArray[0] != null) {
                totalCalories = Double.valueOf(resultArray[0]);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get nutrition calories", e);
        }
        return totalCalories;
    }

    /**
     * Every nutrition row, including those flagged deleted.
     */
    public List<Nutrition> getAllNutritions() {
        List<Nutrition> nutritions = new ArrayList<>();
        try {
            nutritions = getDaoNutrition().queryForAll();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get all nutritions", ex);
        }
        return nutritions;
    }

    public List<UserActivity> getAllUserActivities() {
        List<UserActivity> userActivities = new ArrayList<>();
        try {
            userActivities = getDaoUserActivity().queryForAll();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get all user activities", ex);
        }
        return userActivities;
    }

    /**
     * Rows still to sync, including soft-deleted ones.
     */
    public List<Nutrition> getAllUnsyncNutrition() {
        List<Nutrition> nutritions = new ArrayList<>();
        try {
            QueryBuilder<Nutrition, Integer> qb = getDaoNutrition().queryBuilder();
            qb.where().eq("isSync", false);
            nutritions = qb.query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get unsync nutritions", ex);
        }
        return nutritions;
    }

    /**
     * Sets the connected flag on the source with this key.
     */
    public void updateDataSource(String key, boolean connected) {
        try {
            UpdateBuilder<DataSource, Integer> updateBuilder = getDaoDataSource().updateBuilder();
            updateBuilder.updateColumnValue("connected", connected);
            Where<DataSource, Integer> where = updateBuilder.where();
            where.eq("key", key);
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "updateDataSource", e);
        }
    }

    /**
     * Inserts each answer or updates the stored one. For most questions the update rewrites
     * optionId, sectionId and modifiedOn on every row with that questionId. For the multi-option
     * questions the update is limited to the question and option pair, and a new option is
     * inserted next to the stored ones. There is no transaction, so an error stops the loop.
     */
    public void upsertQuestionnaire(List<Questionnaire> questionnaires) {
        try {
            for (Questionnaire questionnaire : questionnaires) {
                Questionnaire questionnaireDb = null;
                // Questions 160, 161 and 200 can hold several options, so they are matched by option too
                if (questionnaire.getQuestionId() == 160 || questionnaire.getQuestionId() == 161 || questionnaire.getQuestionId() == 200)
                    questionnaireDb = getQuestionnaire(questionnaire.getQuestionId(), questionnaire.getOptionId());
                else
                    questionnaireDb = GetQuestionnaire(String.valueOf(questionnaire.getQuestionId()));
                if (questionnaireDb == null) {
                    getDaoQuestionnaire().create(questionnaire);
                } else {
                    UpdateBuilder<Questionnaire, Integer> updateBuilder = getDaoQuestionnaire().updateBuilder();
                    updateBuilder.updateColumnValue("optionId", questionnaire.getOptionId());
                    updateBuilder.updateColumnValue("sectionId", questionnaire.getSectionId());
                    updateBuilder.updateColumnValue("modifiedOn", questionnaire.getModifiedOn());
                    Where<Questionnaire, Integer> where = updateBuilder.where();
                    if (questionnaire.getQuestionId() == 160 || questionnaire.getQuestionId() == 161 || questionnaire.getQuestionId() == 200) {
                        where.eq("questionId", questionnaire.getQuestionId());
                        where.and();
                        where.eq("optionId", questionnaire.getOptionId());
                    } else
                        where.eq("questionId", questionnaire.getQuestionId());
                    updateBuilder.update();
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Questionnaire", e);
        }
    }

    /**
     * Formats the newest modifiedOn as a two-digit day, a short month name, an apostrophe and a
     * two-digit year; the doubled quote in the pattern writes one literal apostrophe. On an empty
     * table the row is null, the format call throws, and null is returned after logging.
     */
    public String getScoreUpdatedOnDate() {
        String formattedDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM ''yy");
        try {
            QueryBuilder<Questionnaire, Integer> qb = getDaoQuestionnaire().queryBuilder();
            qb.orderBy("modifiedOn", false);
            Questionnaire questionnaire = qb.queryForFirst();
            formattedDate = formatter.format(questionnaire.getModifiedOn());
            // Dates at or before this fixed cutoff count as never updated
            if (questionnaire.getModifiedOn().compareTo(new Date(978287400000L)) <= 0) {
                formattedDate = null;
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get questionnaire updated date", e);
        }
        return formattedDate;
    }

    public void updateQuestionnaireQanId(List<Questionnaire> questionnaires) {
        try {
            for (Questionnaire questionnaire : questionnaires)
                updateQanId(questionnaire);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update Questionnaire QAN ID", e);
        }
    }

    /**
     * optionId is set to the same value it is matched on, so in effect only qanId changes.
     */
    private void updateQanId(Questionnaire questionnaire) {
        try {
            UpdateBuilder<Questionnaire, Integer> updateBuilder = getDaoQuestionnaire().updateBuilder();
            updateBuilder.updateColumnValue("qanId", questionnaire.getQanId());
            updateBuilder.updateColumnValue("optionId", questionnaire.getOptionId());
            Where<Questionnaire, Integer> where = updateBuilder.where();
            where.eq("questionId", questionnaire.getQuestionId());
            where.and();
            where.eq("optionId", questionnaire.getOptionId());
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update Questionnaire QAN ID", e);
        }
    }

    public void deleteQuestionnaires(List<Questionnaire> questionnaireList) {
        try {
            for (Questionnaire questionnaire : questionnaireList) {
                deleteQuestionnaire(questionnaire);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Delete Questionnaire", e);
        }
    }

    /**
     * Deletes by question and option together, so for a multi-option question only that option's
     * row is removed.
     */
    private void deleteQuestionnaire(Questionnaire questionnaire) {
        try {
            DeleteBuilder<Questionnaire, Integer> deleteBuilder = getDaoQuestionnaire().deleteBuilder();
            Where<Questionnaire, Integer> where = deleteBuilder.where();
            where.eq("questionId", questionnaire.getQuestionId());
            where.and();
            where.eq("optionId", questionnaire.getOptionId());
            deleteBuilder.delete();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Delete Questionnaire", e);
        }
    }

    /**
     * The CRN is passed as text and compared with the crnID column.
     */
    public void updateProfileImage(String crnID, String fileName) {
        try {
            UpdateBuilder<Profile, Integer> updateBuilder = getDaoProfile().updateBuilder();
            updateBuilder.updateColumnValue("file", fileName);
            Where<Profile, Integer> where = updateBuilder.where();
            where.eq("crnID", crnID);
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update Profile Image path", e);
        }
    }

    /**
     * Rewrites the personal columns on the profile row with this CRN. Medical columns are left
     * alone.
     */
    public void updateProfilePersonal(ProfilePersonal profilePersonal) {
        try {
            UpdateBuilder<Profile, Integer> updateBuilder = getDaoProfile().updateBuilder();
            updateBuilder.updateColumnValue("gender", profilePersonal.getGender());
            updateBuilder.updateColumnValue("name", profilePersonal.getName());
            updateBuilder.updateColumnValue("email", profilePersonal.getEmail());
            updateBuilder.updateColumnValue("mobile", profilePersonal.getMobile());
            updateBuilder.updateColumnValue("dateOfBirth", profilePersonal.getDateOfBirth());
            updateBuilder.updateColumnValue("addressID", profilePersonal.getAddressID());
            updateBuilder.updateColumnValue("address", profilePersonal.getAddress());
            updateBuilder.updateColumnValue("pincode", profilePersonal.getPincode());
            updateBuilder.updateColumnValue("countryID", profilePersonal.getCountryID());
            updateBuilder.updateColumnValue("stateID", profilePersonal.getStateID());
            updateBuilder.updateColumnValue("cityID", profilePersonal.getCityID());
            updateBuilder.updateColumnValue("bloodGroup", profilePersonal.getBloodGroup());
            Where<Profile, Integer> where = updateBuilder.where();
            where.eq("crnID", profilePersonal.getCrnID());
            updateBuilder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Update ProfilePersonal", e);
        }
    }

	/**
	 * Saves medical values to the history and then to the profile. The newest history row is
	 * updated when DateUtils.compareOnlyDate reports it equal to now. Otherwise a new history row
	 * is created, so repeated saves on one day rewrite one row. The two writes are separate, and a
	 * history error is printed inside its helper without stopping the profile update.
	 */
	public void updateProfileMedical(ProfileMedical profileMedical) {
		try {
			// Get ProfileHistory With max timestamp
			ProfileHistory profileHistory = getDaoProfileHistory().queryBuilder()
					.orderBy("timestamp", false).queryForFirst();

			boolean isEqual = false;
			if (profileHistory != null && profileHistory.getTimestamp() != null) {
				isEqual = DateUtils.getInstance(context).compareOnlyDate(
						Calendar.getInstance().getTime(),
						profileHistory.getTimestamp());
			}
			if (profileHistory == null || profileHistory.getTimestamp() == null
					|| !isEqual) {
				createNewProfileHistory(profileMedical);
			} else {
				updateProfileHistory(profileMedical, profileHistory);
			}

			UpdateBuilder<Profile, Integer> updateBuilder = getDaoProfile().updateBuilder();
			updateBuilder.updateColumnValue("heightInCms", profileMedical.getHeightInCms());
			SelectArg heightFtInArg = new SelectArg(profileMedical.getHeightInFtIn());
			updateBuilder.updateColumnValue("heightInFtIn", heightFtInArg);
			updateBuilder.updateColumnValue("heightUnit", profileMedical.getHeightUnit());
			updateBuilder.updateColumnValue("weightInKgs", profileMedical.getWeightInKgs());
			updateBuilder.updateColumnValue("weightInLbs", profileMedical.getWeightInLbs());
			updateBuilder.updateColumnValue("weightUnit", profileMedical.getWeightUnit());
			updateBuilder.updateColumnValue("waistInCms",profileMedical.getWaistInCms());
			updateBuilder.updateColumnValue("waistInInches", profileMedical.getWaistInInches());
			updateBuilder.updateColumnValue("waistUnit", profileMedical.getWaistUnit());
			updateBuilder.updateColumnValue("levelOfActivity", profileMedical.getLevelOfActivity());

			updateBuilder.updateColumnValue("isBloodPressure", profileMedical.isBloodPressure());
			updateBuilder.updateColumnValue("systolicBP", profileMedical.getSystolicBP());
			updateBuilder.updateColumnValue("diastolic", profileMedical.getDiastolic());

			updateBuilder.updateColumnValue("isDiabeties", profileMedical.isDiabeties());
			updateBuilder.updateColumnValue("fasting", profileMedical.getFasting());
			updateBuilder.updateColumnValue("nonfasting", profileMedical.getNonfasting());

			updateBuilder.updateColumnValue("isThyroid", profileMedical.isThyroid());
			updateBuilder.updateColumnValue("T3", profileMedical.getT3());
			updateBuilder.updateColumnValue("t4", profileMedical.getT4());
			updateBuilder.updateColumnValue("tsh", profileMedical.getTsh());

			updateBuilder.updateColumnValue("isCholestrol", profileMedical.isCholestrol());
			updateBuilder.updateColumnValue("cholestrol", profileMedical.getCholestrol());
			updateBuilder.updateColumnValue("triglyceride", profileMedical.getTriglyceride());
			updateBuilder.updateColumnValue("cholestrolHdl", profileMedical.getCholestrolHdl());
			updateBuilder.updateColumnValue("cholestrolLdl", profileMedical.getCholestrolLdl());

			updateBuilder.updateColumnValue("isAllergy", profileMedical.isAllergy());

			updateBuilder.updateColumnValue("isSugar", profileMedical.isSugar());
			updateBuilder.updateColumnValue("threeAM", profileMedical.getThreeAM());
			updateBuilder.updateColumnValue("bsf" , profileMedical.getBsf());
			updateBuilder.updateColumnValue("pp" , profileMedical.getPp());
			updateBuilder.updateColumnValue("bl", profileMedical.getBl());
			updateBuilder.updateColumnValue("al", profileMedical.getAl());
			updateBuilder.updateColumnValue("bd", profileMedical.getBd());
			updateBuilder.updateColumnValue("ad", profileMedical.getAd());

			updateBuilder.updateColumnValue("isLipid", profileMedical.isLipid());
			updateBuilder.updateColumnValue("lipidHdl", profileMedical.getLipidHdl());
			updateBuilder.updateColumnValue("lipidLdl", profileMedical.getLipidLdl());

			updateBuilder.updateColumnValue("isEyesightWeak", profileMedical.isEyesightWeak());
			updateBuilder.updateColumnValue("rightEye", profileMedical.getRightEye());
			updateBuilder.updateColumnValue("leftEye", profileMedical.getLeftEye());

			updateBuilder.updateColumnValue("isSmoking" ,profileMedical.isSmoking());
			updateBuilder.updateColumnValue("isDrinking" ,profileMedical.isDrinking());
			// The profile's timestamp comes from the caller's ProfileMedical, not from the clock.
			updateBuilder.updateColumnValue("timestamp" ,profileMedical.getTimestamp());
			
			
			// Only the profile row with the matching CRN changes. If none matches, the history row
			// was still written above.
			updateBuilder.where().eq("crnID", profileMedical.getCrnID());
			updateBuilder.update();

		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(),"Update profileMedical", ex);
		}
	}

	/**
	 * Applies the same medical columns to one history row, chosen by its id. SQLException is
	 * printed rather than logged.
	 */
	private void updateProfileHistory(ProfileMedical profileMedical,
			ProfileHistory profileHistory) {
		try {
			UpdateBuilder<ProfileHistory, Integer> updateBuilder = getDaoProfileHistory()
					.updateBuilder();

			updateBuilder.updateColumnValue("heightInCms", profileMedical.getHeightInCms());
			SelectArg heightFtInArg = new SelectArg(profileMedical.getHeightInFtIn());
			updateBuilder.updateColumnValue("heightInFtIn", heightFtInArg);
			updateBuilder.updateColumnValue("heightUnit", profileMedical.getHeightUnit());
			updateBuilder.updateColumnValue("weightInKgs", profileMedical.getWeightInKgs());
			updateBuilder.updateColumnValue("weightInLbs", profileMedical.getWeightInLbs());
			updateBuilder.updateColumnValue("weightUnit", profileMedical.getWeightUnit());
			updateBuilder.updateColumnValue("waistInCms", profileMedical.getWaistInCms());
			updateBuilder.updateColumnValue("waistInInches", profileMedical.getWaistInInches());
			updateBuilder.updateColumnValue("waistUnit", profileMedical.getWaistUnit());
			updateBuilder.updateColumnValue("levelOfActivity", profileMedical.getLevelOfActivity());

			updateBuilder.updateColumnValue("isBloodPressure", profileMedical.isBloodPressure());
			updateBuilder.updateColumnValue("systolicBP", profileMedical.getSystolicBP());
			updateBuilder.updateColumnValue("diastolic", profileMedical.getDiastolic());

			updateBuilder.updateColumnValue("isDiabeties", profileMedical.isDiabeties());
			updateBuilder.updateColumnValue("fasting", profileMedical.getFasting());
			updateBuilder.updateColumnValue("nonfasting", profileMedical.getNonfasting());

			updateBuilder.updateColumnValue("isThyroid", profileMedical.isThyroid());
			updateBuilder.updateColumnValue("T3", profileMedical.getT3());
			updateBuilder.updateColumnValue("t4", profileMedical.getT4());
			updateBuilder.updateColumnValue("tsh", profileMedical.getTsh());

			updateBuilder.updateColumnValue("isCholestrol",	profileMedical.isCholestrol());
			updateBuilder.updateColumnValue("cholestrol", profileMedical.getCholestrol());
			updateBuilder.updateColumnValue("triglyceride",	profileMedical.getTriglyceride());
			updateBuilder.updateColumnValue("cholestrolHdl", profileMedical.getCholestrolHdl());
			updateBuilder.updateColumnValue("cholestrolLdl", profileMedical.getCholestrolLdl());

			updateBuilder.updateColumnValue("isAllergy", profileMedical.isAllergy());

			updateBuilder.updateColumnValue("isSugar", profileMedical.isSugar());
			updateBuilder.updateColumnValue("threeAM", profileMedical.getThreeAM());
			updateBuilder.updateColumnValue("bsf" , profileMedical.getBsf());
			updateBuilder.updateColumnValue("pp" , profileMedical.getPp());
			updateBuilder.updateColumnValue("bl", profileMedical.getBl());
			updateBuilder.updateColumnValue("al", profileMedical.getAl());
			updateBuilder.updateColumnValue("bd", profileMedical.getBd());
			updateBuilder.updateColumnValue("ad", profileMedical.getAd());

			updateBuilder.updateColumnValue("isLipid", profileMedical.isLipid());
			updateBuilder.updateColumnValue("lipidHdl", profileMedical.getLipidHdl());
			updateBuilder.updateColumnValue("lipidLdl", profileMedical.getLipidLdl());

			updateBuilder.updateColumnValue("isEyesightWeak", profileMedical.isEyesightWeak());
			updateBuilder.updateColumnValue("rightEye", profileMedical.getRightEye());
			updateBuilder.updateColumnValue("leftEye", profileMedical.getLeftEye());

			updateBuilder.updateColumnValue("isSmoking" , profileMedical.isSmoking());
			updateBuilder.updateColumnValue("isDrinking" ,	profileMedical.isDrinking());
			updateBuilder.updateColumnValue("timestamp",	profileMedical.getTimestamp());
			updateBuilder.where().eq("id", profileHistory.getId());
			updateBuilder.update();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new history row field by field from the medical values. Its timestamp is the
	 * caller's, and the weight reports later group by that value.
	 */
	private void createNewProfileHistory(ProfileMedical profileMedical) {
		try {
			ProfileHistory profileHistory = new ProfileHistory();

			profileHistory.setCrnID(profileMedical.getCrnID());
			profileHistory.setHeightUnit(profileMedical.getHeightUnit());
			profileHistory.setHeightInCms(profileMedical.getHeightInCms());
			profileHistory.setHeightInFtIn(profileMedical.getHeightInFtIn());
			profileHistory.setWeightInKgs(profileMedical.getWeightInKgs());
			profileHistory.setWeightInLbs(profileMedical.getWeightInLbs());
			profileHistory.setWeightUnit(profileMedical.getWeightUnit());
			profileHistory.setWaistInInChes(profileMedical.getWaistInInches());
			profileHistory.setWaistInCms(profileMedical.getWaistInCms());
			profileHistory.setWaistUnit(profileMedical.getWaistUnit());
			profileHistory.setLevelOfActivity(profileMedical.getLevelOfActivity());

			profileHistory.setBloodPressure(profileMedical.isBloodPressure());
			profileHistory.setSystolicBP(profileMedical.getSystolicBP());
			profileHistory.setDiastolic(profileMedical.getDiastolic());

			profileHistory.setDiabeties(profileMedical.isDiabeties());
			profileHistory.setFasting(profileMedical.getFasting());
			profileHistory.setNonfasting(profileMedical.getNonfasting());

			profileHistory.setThyroid(profileMedical.isThyroid());
			profileHistory.setT3(profileMedical.getT3());
			profileHistory.setT4(profileMedical.getT4());
			profileHistory.setTsh(profileMedical.getTsh());

			profileHistory.setCholestrol(profileMedical.isCholestrol());
			profileHistory.setCholestrol(profileMedical.getCholestrol());
			profileHistory.setTriglyceride(profileMedical.getTriglyceride());
			profileHistory.setCholestrolHdl(profileMedical.getCholestrolHdl());
			profileHistory.setCholestrolLdl(profileMedical.getCholestrolLdl());

			profileHistory.setAllergy(profileMedical.isAllergy());

			profileHistory.setSugar(profileMedical.isSugar());
			profileHistory.setThreeAM(profileMedical.getThreeAM());
			profileHistory.setBsf(profileMedical.getBsf());
			profileHistory.setPp(profileMedical.getPp());
			profileHistory.setBl(profileMedical.getBl());
			profileHistory.setAl(profileMedical.getAl());
			profileHistory.setBd(profileMedical.getBd());
			profileHistory.setAd(profileMedical.getAd());

			profileHistory.setLipid(profileMedical.isLipid());
			profileHistory.setLipidHdl(profileMedical.getLipidHdl());
			profileHistory.setLipidLdl(profileMedical.getLipidLdl());

			profileHistory.setEyesightWeak(profileMedical.isEyesightWeak());
			profileHistory.setRightEye(profileMedical.getRightEye());
			profileHistory.setLeftEye(profileMedical.getLeftEye());

			profileHistory.setSmoking(profileMedical.isSmoking());
			profileHistory.setDrinking(profileMedical.isDrinking());
			profileHistory.setTimestamp(profileMedical.getTimestamp());
			
			getDaoProfileHistory().create(profileHistory);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First row for the question id, passed as text.
	 */
	public Questionnaire GetQuestionnaire(String id) {
		Questionnaire questionnaire = null;
		try {
			questionnaire = getDaoQuestionnaire().queryBuilder().where().eq("questionId", id).queryForFirst();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		return questionnaire;
	}
	
	/**
	 * All rows of the question: one per stored option for multi-option questions. Returns null on
	 * failure.
	 */
	public List<Questionnaire> GetQuestionnaires(String id) {
		List<Questionnaire> questionnaireList = null;
		try {
			questionnaireList = getDaoQuestionnaire().queryBuilder().where().eq("questionId", id).query();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		return questionnaireList;
	}
	
	/**
	 * like() without wildcards works as an equality test, which SQLite applies case-insensitively
	 * to ASCII letters. A % or _ in optId would act as a wildcard.
	 */
	public Questionnaire getQuestionnaire(int qid, String optId) {
		Questionnaire questionnaire = null;
		try {
			QueryBuilder<Questionnaire, Integer> queryBuilder = getDaoQuestionnaire().queryBuilder();
			queryBuilder.where()
					.eq("questionId", qid)
					.and()
					.like("optionId", optId);
			questionnaire = queryBuilder.queryForFirst();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		return questionnaire;
	}

	
	public List<Questionnaire> getAllQuestionnaire() {
		List<Questionnaire> questList = new ArrayList<Questionnaire>();
		try {
			questList = getDaoQuestionnaire().queryForAll();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get Questionnaires", ex);
		}
		return questList;
	}
	
	public List<Questionnaire> getAllQuestionnaireToSync() {
		List<Questionnaire> questList = new ArrayList<Questionnaire>();
		try {
			// Questions 122 and 105 are left out of the sync list.
			questList = getDaoQuestionnaire().queryBuilder().where().ne("questionId", 122).and().ne("questionId", 105).query();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get Questionnaires", ex);
		}
		return questList;
	}

	/**
	 * Option row for one question and option pair, or null.
	 */
	public QuestionnaireOptions getQuestionnaireOptions(String qId, String optId) {
		QuestionnaireOptions optionsValue = null;
		try {
			optionsValue = getDaoQuestionnaireOptions().queryBuilder().where()
					.eq("questionId", qId).and().eq("optionId", optId)
					.queryForFirst();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		
		return optionsValue;
	}

	/**
	 * Lists every jump-start exercise as ActivityDetails, cardio rows first and then strength
	 * rows. Fields the other kind lacks are set to null, and only cardio entries get
	 * setCardio(true). An SQLException returns whatever was added before it.
	 */
	public List<ActivityDetails> getAllActivities() {
		List<ActivityDetails> activitiesList = new ArrayList<ActivityDetails>();
		try {
			
			List<Cardio> cardioPreviousList = getDaoCardio().queryBuilder().where().eq("isJumpStart", true).query();
			
			for (Cardio info : cardioPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(null);
				details.setDescription(null);
				details.setDuration(null);
				details.setEcid(info.getEcid());
				details.setEstId(null);
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(info.getKcal());
				details.setRepetitions(null);
				details.setSets(null);
				details.setTime(info.getTime());
				details.setWeight(info.getWeight());
				details.setCardio(true);
				
				activitiesList.add(details);
			}
			
			List<Strength> strengthPreviousList = getDaoStrength().queryBuilder().where().eq("isJumpStart", true).query();

			for (Strength info : strengthPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(info.getCalorie());
				details.setDescription(info.getDescription());
				details.setDuration(info.getDuration());
				details.setEcid(null);
				details.setEstId(info.getEstId());
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(null);
				details.setRepetitions(info.getRepetitions());
				details.setSets(info.getSets());
				details.setTime(null);
				details.setWeight(info.getWeight());
				
				activitiesList.add(details);
			}

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Get all activities list", e);
		}
		return activitiesList;
	}

	/**
	 * Raw SQL picks up to three jump-start cardio rows whose ecid appears among activities with
	 * exerciseType 0, ordered by a matching activity id, highest first. The same is then done for
	 * strength rows by estid. Rows are rebuilt from result columns by position, so each select
	 * list and its index reads must change together.
	 */
	public List<ActivityDetails> getAllRecentActivities() {
		List<ActivityDetails> activitiesList = new ArrayList<ActivityDetails>();
		try {

			List<Cardio> cardioPreviousList = new ArrayList<Cardio>();
			
			String cardioQuery = "select id, ecid, exerciseName, activity, kcal, time, weight from cardio c where isJumpStart = 1 and ecid = (select exerciseId from activity where exerciseType = 0 and exerciseId = c.ecid) order by (select id from activity where exerciseType = 0 and exerciseId = c.ecid) desc limit 3";
			GenericRawResults<String[]> cardioResults = getDaoCardio().queryRaw(cardioQuery);
			List<String[]> cardioResultArray = cardioResults.getResults();
			for (String[] resultColumns : cardioResultArray) {
				Cardio info = new Cardio();
				// Columns are read in select order: id, ecid, exerciseName, activity, kcal, time,
				// weight.
				info.setId(Long.valueOf(resultColumns[0]));
				info.setEcid(resultColumns[1]);
				info.setExerciseName(resultColumns[2]);
				info.setActivity(resultColumns[3]);
				info.setKcal(resultColumns[4]);
				info.setTime(resultColumns[5]);
				info.setWeight(resultColumns[6]);
				
				cardioPreviousList.add(info);
			}

			for (Cardio info : cardioPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(null);
				details.setDescription(null);
				details.setDuration(null);
				details.setEcid(info.getEcid());
				details.setEstId(null);
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(info.getKcal());
				details.setRepetitions(null);
				details.setSets(null);
				details.setTime(info.getTime());
				details.setWeight(info.getWeight());
				details.setCardio(true);
				
				activitiesList.add(details);
			}

			String strengthQuery = "select activity, calorie, description, duration, estId, id, isJumpStart, repetitions, sets, weight from strength s where isJumpStart = 1 and estid = (select exerciseId from activity where exerciseType = 0 and exerciseId = s.estid) order by (select id from activity where exerciseType = 0 and exerciseId = s.estid) desc limit 3";
			GenericRawResults<String[]> strengthResults = getDaoStrength()
					.queryRaw(strengthQuery);
			List<String[]> strengthResultArray = strengthResults.getResults();
			List<Strength> strengthPreviousList = new ArrayList<Strength>();
			for (String[] resultColumns : strengthResultArray) {
				Strength info = new Strength();
				info.setActivity(resultColumns[0]);
				info.setCalorie(resultColumns[1]);
				info.setDescription(resultColumns[2]);
				info.setDuration(resultColumns[3]);
				info.setEstId(resultColumns[4]);
				info.setId(Long.valueOf(resultColumns[5]));
				// Column 6, isJumpStart, is not read. The flag is set to true, which the query's
				// isJumpStart = 1 filter already guarantees.
				info.setJumpStart(true);
				info.setRepetitions(resultColumns[7]);
				info.setSets(resultColumns[8]);
				info.setWeight(resultColumns[9]);
				
				strengthPreviousList.add(info);
			}

			for (Strength info : strengthPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(info.getCalorie());
				details.setDescription(info.getDescription());
				details.setDuration(info.getDuration());
				details.setEcid(null);
				details.setEstId(info.getEstId());
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(null);
				details.setRepetitions(info.getRepetitions());
				details.setSets(info.getSets());
				details.setTime(null);
				details.setWeight(info.getWeight());
				
				activitiesList.add(details);
			}

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Get all activities list", e);
		}
		return activitiesList;
	}

	/**
	 * Empties the profile table. crnId keeps its old value until upsertProfile saves a profile
	 * with a nonzero CRN.
	 */
	public void clearUser() {
		try {
			TableUtils.clearTable(getConnectionSource(), Profile.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the strength, cardio and food tables. Activity and nutrition rows are kept.
	 */
	public void clearPrevSyncData() {
		try {
			TableUtils.clearTable(getConnectionSource(), Strength.class);
			TableUtils.clearTable(getConnectionSource(), Cardio.class);
			TableUtils.clearTable(getConnectionSource(), Food.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one profile row exists. A failed count reports false.
	 */
	public boolean isProfilePresent() {
		boolean status = false;
		try {
			long countOf = getDaoProfile().countOf();
			if (countOf > 0)
				status = true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

    /**
     * Never returns null: on an empty table get(0) throws, and the fresh Profile built first is
     * returned. With several rows, the first one from queryForAll is used.
     */
    public Profile getUserProfile(){
        Profile profile=new Profile();
        try {
            profile=getDaoProfile().queryForAll().get(0);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Profile",e);
        }
        return profile;
    }
    public void upsertProfile(Profile profile) {
        try {
            // The stored profile's CRN stamps the rows stored after it (a new user after a log out too).
            if (profile.getCrnID()!=0)
                crnId=profile.getCrnID();
            getDaoProfile().createOrUpdate(profile);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Profile",e);
        }

    }

    public void upsertMealSchedule(MealSchedule mealSchedule) {
        try {
            getDaoMealSchedule().createOrUpdate(mealSchedule);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Meal Schedule",e);
        }

    }


    /**
     * Enums are stored by ordinal, so these ordinals must match the ones used when seeding.
     * Reordering DayPart or TimePart constants would point at different rows.
     */
    public MealSchedule getMealSchedule(DayPart dayPart, TimePart timePart) {
        MealSchedule mealSchedule = null;
        try {
            mealSchedule = getDaoMealSchedule().queryBuilder().
                    where().
                    eq("dayPart", dayPart.ordinal()).
                    and().
                    eq("timePart", timePart.ordinal()).
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get mealSchedule",e);
        }
        return mealSchedule;
    }

    /**
     * Insert or update keyed by the local id. Returns the id after the write.
     */
    public int upsertPrescription(final PrescriptionDetails prescription) {
        try {
            getDaoPrescription().createOrUpdate(prescription);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Prescriptions",e);
        }
        return prescription.getId();
    }

    /**
     * Matches by serverId, not the local id, and returns the local id held by the passed object.
     * The where clause is set before the columns; ORMLite builds the statement only when update()
     * runs, so that order is harmless.
     */
    public int updatePrescription(PrescriptionDetails prescription) {
        try {
            UpdateBuilder<PrescriptionDetails, Integer> builder=getDaoPrescription().updateBuilder();
            builder.where().eq("serverId",prescription.getServerId());
            // Text and dates go in as SelectArgs, bound as parameters.
            builder.updateColumnValue("crnID", prescription.getCrnID());
            builder.updateColumnValue("name", new SelectArg(prescription.getName()));
            builder.updateColumnValue("note", new SelectArg(prescription.getNote()));
            builder.updateColumnValue("dosage", new SelectArg(prescription.getDosage()));
            builder.updateColumnValue("dosageID", prescription.getDosageID());
            builder.updateColumnValue("dosageValue", new SelectArg(prescription.getDosageValue()));
            builder.updateColumnValue("frequency", new SelectArg(prescription.getFrequency()));
            builder.updateColumnValue("frequencyID", prescription.getFrequencyID());
            builder.updateColumnValue("frequencyValue", new SelectArg(prescription.getFrequencyValue()));
            builder.updateColumnValue("duration", new SelectArg(prescription.getDuration()));
            builder.updateColumnValue("durationID", prescription.getDurationID());
            builder.updateColumnValue("durationValue", new SelectArg(prescription.getDurationValue()));
            builder.updateColumnValue("remark", new SelectArg(prescription.getRemark()));
            builder.updateColumnValue("remarkID", prescription.getRemarkID());
            builder.updateColumnValue("remarkValue", new SelectArg(prescription.getRemarkValue()));
            builder.updateColumnValue("timestamp", new SelectArg(prescription.getTimestamp()));
            builder.updateColumnValue("startDate", new SelectArg(prescription.getStartDate()));
            builder.updateColumnValue("active", prescription.isActive());
            builder.updateColumnValue("shape", prescription.getShape());
            builder.updateColumnValue("color", prescription.getColor());
            builder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Prescriptions",e);
        }
        return prescription.getId();

    }
    /**
     * Deletes by serverId and returns the number of rows removed, or 0 on failure. Its reminders
     * are removed separately, by deleteAllPillReminders.
     */
    public int deletePrescription(int id) {
        int result=0;
        try {
            DeleteBuilder<PrescriptionDetails, Integer> builder=getDaoPrescription().deleteBuilder();
            builder.where().eq("serverId",id);
            result=   builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result ;

    }
    /**
     * Every prescription, newest timestamp first.
     */
    public List<PrescriptionDetails> getAllPrescriptions() {
        List<PrescriptionDetails> prescriptionDetailsList = new ArrayList<>();
        try {
            prescriptionDetailsList = getDaoPrescription().
                    queryBuilder().
                    orderBy("timestamp", false).
                    query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Prescriptions",e);
        }
        return prescriptionDetailsList;
    }public List<PrescriptionDetails> getAllActivePrescriptions() {
        // Only prescriptions with active true, newest first.
        List<PrescriptionDetails> prescriptionDetailsList = new ArrayList<>();
        try {
            prescriptionDetailsList = getDaoPrescription().
                    queryBuilder().
                    orderBy("timestamp", false).
                    where().eq("active",true).
                    query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Prescriptions",e);
        }
        return prescriptionDetailsList;
    }

    /**
     * Insert or update of one reminder by its id.
     */
    public void upsertPillReminder(Reminders pillReminder) {
        try {
            getDaoPillReminder().createOrUpdate(pillReminder);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Pill Reminder",e);
        }
    }
    /**
     * Reminders point at prescriptions by serverId. Name and remark are both selected, but only
     * the name is returned; a missing prescription leaves the empty string.
     */
    private String getPrescriptionNameById(long id){
        String name="";
        try {
            name= getDaoPrescription().queryBuilder().
                    selectRaw("name","remark").
                    where().
                    eq("serverId",id).
                    queryRawFirst()[0];
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Prescriptions",e);
        }
        return name;
    }
    /**
     * Keeps only reminders whose prescription exists and is active, and titles each with that
     * prescription's name. Each reminder costs one prescription lookup.
     */
    public List<Reminders> getAllActivePillReminders() {
        List<Reminders> remindersList = new ArrayList<>();
         remindersList = new ArrayList<>();
        try {
            List<Reminders> result =  getDaoPillReminder().queryForAll();

            for (Reminders reminder:result){
                PrescriptionDetails prescriptionDetails=getPrescriptionById(reminder.getPrescriptionID());
                if(prescriptionDetails!=null&&prescriptionDetails.isActive()) {

                    reminder.setReminderTitle(prescriptionDetails.getName());
                    remindersList.add(reminder);
                }
            }

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Active Pill Reminder",e);
        }
        return remindersList;
    }
    /**
     * Every reminder, each titled with its prescription's name, or an empty title when that
     * prescription is missing.
     */
    public List<Reminders> getAllPillReminders() {
        List<Reminders> remindersList = new ArrayList<>();
        try {
            remindersList = getDaoPillReminder().queryForAll();
            for (Reminders reminder:remindersList) {
                String name = getPrescriptionNameById(reminder.getPrescriptionID());
                reminder.setReminderTitle(name);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Pill Reminder",e);
        }
        return remindersList;
    }
    /**
     * Looks the prescription up by serverId, the key that reminders store.
     */
    public PrescriptionDetails getPrescriptionById(long prescriptionId) {
        PrescriptionDetails remindersList = null;
        try {
            remindersList = getDaoPrescription().queryBuilder().
                    where().
                    eq("serverId", prescriptionId).
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Prescription by id",e);
        }
        return remindersList;
    }
    /**
     * Reminders with hasNextReminder set whose nextReminderOn falls on the given day, each titled
     * with its prescription's name.
     */
    public List<Reminders> getPillRemindersByDate(Date date) {
        List<Reminders> remindersList = new ArrayList<>();
        try {
            remindersList = getDaoPillReminder().queryBuilder().
                    where().
                    eq("hasNextReminder", true).
                    and().
                    raw("strftime('%d-%m-%Y',nextReminderOn) = '"+simpleDateFormat.format(date)+"'").
                    query();
            for (Reminders reminder:remindersList) {
                String name = getPrescriptionNameById(reminder.getPrescriptionID());
                reminder.setReminderTitle(name);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Pill Reminder",e);
        }
        return remindersList;
    }

    /**
     * First reminder linked to the prescription, or null.
     */
    public Reminders getFirstReminderByPrescriptionId(int prescriptionId) {
        Reminders remindersList = null;
        try {
            remindersList = getDaoPillReminder().queryBuilder().
                    where().
                    eq("prescriptionID", prescriptionId).
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Pill Reminder",e);
        }
        return remindersList;
    }

    /**
     * All reminders of one prescription, titled. Returns null, not an empty list, on failure.
     */
    public List<Reminders> getPillRemindersByPrescriptionId(int prescriptionId) {
        List<Reminders> remindersList = null;
        try {
            remindersList = getDaoPillReminder().queryBuilder().
                    where().
                    eq("prescriptionID", prescriptionId).
                    query();
            for (Reminders reminder:remindersList) {
                String name = getPrescriptionNameById(reminder.getPrescriptionID());
                reminder.setReminderTitle(name);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Pill Reminder",e);
        }
        return remindersList;
    }
    /**
     * Removes every reminder linked to the prescription's serverId.
     */
    public void deleteAllPillReminders(int prescriptionId) {
        try {
            DeleteBuilder<Reminders, Integer> builder=getDaoPillReminder().deleteBuilder();
            builder.where().eq("prescriptionID",prescriptionId);
            builder.delete();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Delete Pill Reminder",e);
        }
    }
    public void upsertWater(Water water) {
        try {
            getDaoWater().createOrUpdate(water);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Water",e);
        }
    }
    /**
     * Stores server water rows as synced and stamps each with crnId. The transaction is opened on
     * the hourly-step DAO's connection source. Every DAO here comes from the helper's one
     * connection source, so the transaction still covers these water writes.
     */
    public void upsertWaterList(final List<Water> waterList) {
        try {
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (Water water : waterList) {
                                water.setSynced(true);
                                water.setCrnId(crnId);
                                getDaoWater().createOrUpdate(water);
                            }
                            return null;
                        }
                    });

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Water list",e);
        }
    }
    /**
     * Removes unsynced water rows, then writes the list with the given flag and crnId, all in one
     * transaction. A failed delete is caught inside its helper and the writes still run.
     */
    public void updateWaterWithSyncStatus(final List<Water> waterList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoWater().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            deleteUnsyncedWater();
                            for (Water water : waterList) {
                                water.setSynced(isSynced);
                                water.setCrnId(crnId);
                                getDaoWater().createOrUpdate(water);
                            }
                            return null;
                        }
                    });

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Water list",e);
        }
    }
    /**
     * Removes every water row still marked unsynced. Errors are logged, not thrown.
     */
    private void deleteUnsyncedWater() {
        try {
            DeleteBuilder<Water, Integer> builder=getDaoWater().deleteBuilder();
            builder.where().eq("isSynced",false);
            builder.delete();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"deleteUnsyncedWater",e);
        }
    }
    /**
     * Removes a single row: the newest water entry of the given day, so each call lowers that
     * day's count by one. A day with no entries stays as it is.
     */
    public void deleteWater(Date date) {
        Water water = null;
        try {
            water = getDaoWater().queryBuilder().
                    orderBy("timestamp", false).
                    where().
                    raw("strftime('%d-%m-%Y',timestamp) = '"+simpleDateFormat.format(date)+"'").
                    queryForFirst();
            if (water!=null)
                getDaoWater().delete(water);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Delete Water",e);
        }
    }
    /**
     * Counts the water rows of the day, one row per entry. An empty day gives 0.
     */
    public int getAllWaterCount(Date date) {
        int count = 0;
        try{
        String[] resultRaw = getDaoWater().queryBuilder().
                selectRaw("COUNT(id)").
                orderBy("timestamp", false).
                where().
                 raw("strftime('%d-%m-%Y',timestamp) = '"+simpleDateFormat.format(date)+"'").
                queryRawFirst();
        if(resultRaw.length>0&&resultRaw[0]!=null)
            count=Integer.valueOf(resultRaw[0]);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get water count",e);
        }
        return count;
    }
    /**
     * Water rows still marked unsynced, across all days.
     */
    public List<Water> getAllUnsyncedWaterData() {
        List<Water> waterDataList = new ArrayList<>();
        try {
            waterDataList = getDaoWater().queryBuilder().
                    where().
                    eq("isSynced", false).query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get unsynced water data",e);
        }
        return waterDataList;
    }


    /**
     * Setting row for one notification type, found by the enum's ordinal.
     */
    public NotificationSetting getNotificationSetting(NotificationType type) {
        NotificationSetting notificationSetting = null;
        try {
            notificationSetting = getDaoNotificationSetting().queryBuilder().
                    where().
                    eq("notificationType", type.ordinal()).
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get NotificationSetting",e);
        }
        return notificationSetting;
    }

    /**
     * Sets the allowed flag on the row for this type, found by ordinal.
     */
    public void updateNotificationSetting(NotificationType type, boolean allowed) {
        try {
            UpdateBuilder<NotificationSetting, Integer> update = getDaoNotificationSetting().updateBuilder();
            update.updateColumnValue("allowed", allowed);
            update.where().eq("notificationType", type.ordinal());
            update.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Update NotificationSetting",e);
        }
    }


    public void upsertBlog(Blog blog) {
        try {
            getDaoBlog().createOrUpdate(blog);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert blog",e);
        }
    }

    /**
     * First blog row in table order; no ordering is set.
     */
    public Blog getCachedBlog() {
        Blog blog = null;
        try {
            blog = getDaoBlog().queryBuilder().
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"get cached blog",e);
        }
        return blog;
    }

    /**
     * Number of water entries in each hour of the day. Hours with no entries are left out.
     */
    public List<HourWater> getHourlyWaterCount(Date date) {
        List<HourWater> waterList = new ArrayList<>();
        try {
            GenericRawResults<String[]> waters = getDaoWater().queryBuilder().
                    selectRaw("strftime('%H',timestamp), COUNT(id)").
                    groupByRaw("strftime('%H',timestamp)").
                    where().
                    raw("strftime('%d-%m-%Y',timestamp) = '"+simpleDateFormat.format(date)+"'").
                    queryRaw();
            for (String[] obj : waters) {
                HourWater w = new HourWater();
                w.Hour = Integer.valueOf(obj[0]);
                w.Water = Integer.valueOf(obj[1]);
                waterList.add(w);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Water count",e);
        }
        return waterList;
    }

    /**
     * Number of water entries per day over the whole-day range, dated at midnight.
     */
    public List<DayWater> getDailyWaterCount(Date fromDate, Date toDate) {
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DayWater> waterList = new ArrayList<>();
        try {
            String rawQuery = "SELECT strftime('%d-%m-%Y',timestamp), COUNT(id) " +
                    "FROM `water` " +
                    "WHERE `timestamp` BETWEEN " +
                    "'"+ format.format(getTime(fromDate,false))+"' AND '"+format.format(getTime(toDate,true))+"' " +
                    "GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> waters = getDaoWater().queryRaw(rawQuery).getResults();
            for (String[] obj : waters) {
                DayWater w = new DayWater();
                w.Date = simpleDateFormat.parse(obj[0]);
                w.Water = Integer.valueOf(obj[1]);
                waterList.add(w);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Water count",e);
        }
        return waterList;
    }

    /**
     * Weekly counts of water entries. A %W row without a matching week number keeps null dates.
     */
    public List<WeekWater> getWeeklyWaterCount(Date fromDate, Date toDate) {
        // Maps each week of the year in the range to the first day of that week
        Calendar cld= Calendar.getInstance();
        cld.setTime(fromDate);
        cld.set(Calendar.DAY_OF_WEEK,cld.getFirstDayOfWeek());
        Hashtable<Integer,Date> hash = new Hashtable<>();
        while (cld.getTime().before(toDate)){
            hash.put(cld.get(Calendar.WEEK_OF_YEAR),cld.getTime());
            cld.add(Calendar.DATE,7);
        }
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<WeekWater> weekWaterList = new ArrayList<>();
        try {
            String rawQuery = "SELECT strftime('%W',timestamp), COUNT(id) " +
                    "FROM `water` " +
                    "WHERE `timestamp` BETWEEN " +
                    "'"+ format.format(getTime(fromDate,false))+"' AND '"+format.format(getTime(toDate,true))+"' " +
                    "GROUP BY strftime('%W',timestamp) ";
            GenericRawResults<String[]> waters = getDaoWater().queryRaw(rawQuery);
            for (String[] obj : waters) {
                WeekWater w = new WeekWater();
                w.Week = Integer.valueOf(obj[0]);
                w.Water = Integer.valueOf(obj[1]);
                if(hash.containsKey(w.Week))
                    w.setFromDate(hash.get(w.Week));
                weekWaterList.add(w);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Water count",e);
        }
        return weekWaterList;
    }

    /**
     * Monthly counts of water entries, grouped by month number only.
     */
    public List<MonthWater> getMonthlyWaterCount(Date fromDate, Date toDate) {
        // Maps each month number (1-12) in the range to a date within it
        Calendar cld= Calendar.getInstance();
        cld.setTime(fromDate);
        Hashtable<Integer,Date> hash = new Hashtable<>();
        while (cld.getTime().before(toDate)){
            hash.put(cld.get(Calendar.MONTH)+1,cld.getTime());
            cld.add(Calendar.MONTH,1);
        }
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<MonthWater> monthWaterList = new ArrayList<>();
        try {
            String rawQuery = "SELECT strftime('%m',timestamp), COUNT(id) " +
                    "FROM `water` " +
                    "WHERE `timestamp` BETWEEN " +
                    "'"+ format.format(getTime(fromDate,false))+"' AND '"+format.format(getTime(toDate,true))+"' " +
                    "GROUP BY strftime('%m',timestamp) ";
            List<String[]> waters = getDaoWater().queryRaw(rawQuery).getResults();
            for (String[] obj : waters) {
                MonthWater w = new MonthWater();
                w.Month = Integer.valueOf(obj[0]);
                w.Water = Integer.valueOf(obj[1]);
                if(hash.containsKey(w.Month))
                    w.Date = hash.get(w.Month);
                monthWaterList.add(w);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Water count",e);
        }
        return monthWaterList;
    }
    /**
     * Cardio row by ecid, leaving out jump-start rows. getCardioDataFromDb below returns either
     * kind.
     */
    public Cardio getOnlyCardioDataFromDb(long cardioId) {
        Cardio thisDayData = null;
        try {
            thisDayData = getDaoCardio().queryBuilder().
                    where().
                    eq("ecid", cardioId).and().eq("isJumpStart", false).queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),"getCardioDataFromDb",e);
        }
        return thisDayData;
    }
    /**
     * First cardio row with this ecid, jump-start or not.
     */
    public Cardio getCardioDataFromDb(long cardioId) {
        Cardio thisDayData = null;
        try {
            thisDayData = getDaoCardio().queryBuilder().
                    where().
                    eq("ecid", cardioId).queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),"getCardioDataFromDb",e);
        }
        return thisDayData;
    }

    /**
     * Strength row by estId, leaving out jump-start rows.
     */
    public Strength getOnlyStrengthDataFromDb(long strengthId) {
        Strength thisDayData = null;
        try {
            thisDayData = getDaoStrength().queryBuilder().
                    where().
                    eq("estId", strengthId).and().eq("isJumpStart", false).queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),"getStrengthDataFromDb",e);
        }
        return thisDayData;
    }

    /**
     * First strength row with this estId, jump-start or not.
     */
    public Strength getStrengthDataFromDb(long strengthId) {
        Strength thisDayData = null;
        try {
            thisDayData = getDaoStrength().queryBuilder().
                    where().
                    eq("estId", strengthId).queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),"getStrengthDataFromDb",e);
        }
        return thisDayData;
    }

    /**
     * Every write, whether it inserts or updates, resets createdOn to now and marks the item
     * unread. Saving an item again therefore counts it as unread again.
     */
    public void upsertNotificationDetails(NotificationItem notificationDetails) {
        try {
            notificationDetails.setCreatedOn(Calendar.getInstance().getTime());
            notificationDetails.setRead(false);
            getDaoNotificationItem().createOrUpdate(notificationDetails);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"upsertNotificationDetails",e);
        }
    }

    /**
     * Every notification, with no ordering set.
     */
    public List<NotificationItem> getAllNotifications() {
        List<NotificationItem> notificationDetailsList = new ArrayList<>();
        try {
            notificationDetailsList = getDaoNotificationItem().queryBuilder().query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get all notifications",e);
        }
        return notificationDetailsList;
    }

    /**
     * COUNT(read) counts the rows whose read value is non-NULL and equal to 0. An empty table
     * gives 0.
     */
    public int getUnreadNotificationCount() {
        int unreadCount = 0;
        try {
            String[] resultArray = getDaoNotificationItem().queryBuilder()
                    .selectRaw("COUNT(read)")
                    .where()
                    .raw("read = 0")
                    .queryRawFirst();

            if (resultArray.length > 0 && resultArray[0] != null) {
                unreadCount = Integer.valueOf(resultArray[0]);
            }

        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get unread notification count", ex);
        }
        return unreadCount;
    }

    /**
     * Marks every unread item as read in one update.
     */
    public void resetNotificationUnreadCount() {
        try {
            UpdateBuilder<NotificationItem, Integer> updateBuilder = getDaoNotificationItem().updateBuilder();
            updateBuilder.updateColumnValue("read", true);
            updateBuilder.where().eq("read", false);
            updateBuilder.update();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Reset notification count", ex);
        }
    }

    /**
     * Scans every table listed in sqlite_master except questionnaire. Each table is checked on its
     * isSynced column if it has one, otherwise on isSync. The method returns true at the first
     * table with a row where that flag is 0. Tables with neither column are not counted. A new
     * table with either column name joins the check without changes here.
     */
    public boolean unsyncedRecordsPresent() {

        boolean flag = false;
        try {
            GenericRawResults<String[]> results = getDaoProfile().queryRaw("SELECT name FROM sqlite_master WHERE type = 'table'");
            Cursor cursor = null;
            for (String[] result : results) {
                if (!"questionnaire".equals(result[0])) {
                    if (isColumnExists(result[0], "isSynced")) {
                        cursor = this.getReadableDatabase().rawQuery("select count(*) from " + result[0] + " where isSynced = 0", null);
                    } else if (isColumnExists(result[0], "isSync")) {
                        cursor = this.getReadableDatabase().rawQuery("select count(*) from " + result[0] + " where isSync = 0", null);
                    }
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                    int rowCount = cursor.getInt(0);
                    if (rowCount > 0) {
                        flag = true;
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(getClass().getName(), "unsyncedRecordsPresent", e);
        }
        return flag;
    }

    public void upsertHearRate(HeartRateDetails heartRateDetails) {
        try {
            getDaoHeartRate().createOrUpdate(heartRateDetails);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "upsertHearRate", ex);
        }
    }

    /**
     * Newest reading by id, not by timestamp, or null.
     */
    public HeartRateDetails getLatestHearRate() {
        HeartRateDetails heartRateDetails = null;
        try {
            heartRateDetails = getDaoHeartRate().queryBuilder().orderBy("id", false).queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "getLatestHearRate", ex);
        }

        return heartRateDetails;
    }

    /**
     * Runs select * on the table only to read the cursor's column names. getColumnIndex returns -1
     * when the name is absent.
     */
    private boolean isColumnExists(String tableName, String colName) {
        Cursor res = getReadableDatabase().rawQuery("select * from " + tableName, null);
        int pos = res.getColumnIndex(colName);
        return pos != -1;
    }

    public List<Ehr> getAllEhrData() {

        List<Ehr> ehrs = new ArrayList<>();
        try {
            ehrs = getDaoEhr().queryForAll();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get Ehrs", ex);
        }

        return ehrs;
    }

    /**
     * EHR rows with this record type.
     */
    public List<Ehr> getEhrDataByType(int type) {

        List<Ehr> ehrs = new ArrayList<>();
        try {
            ehrs = getDaoEhr().queryBuilder().where().eq("recordType", type).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get Ehrs by id", ex);
        }

        return ehrs;
    }

    public Ehr getEhrById(long id) {
        Ehr ehr = null;
        try {
            ehr = getDaoEhr().queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException ex) {
            Log.e(DatabaseHelper.class.getName(), "getEHRDataFromDb", ex);
        }
        return ehr;
    }

    public void upsertEhrs(List<Ehr> ehrs) {
        try {
            for (Ehr ehr : ehrs) {
                getDaoEhr().createOrUpdate(ehr);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Ehrs", ex);
        }
    }

    /**
     * Insert or update by id. Returns the id after the write, or the id the object already held if
     * the write failed.
     */
    public long upsertEhr(Ehr ehr) {
        try {
            getDaoEhr().createOrUpdate(ehr);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert Ehr", ex);
        }

        return ehr.getId();
    }

    public List<FileEhr> getAllFileEhrs() {

        List<FileEhr> fileEhrs = new ArrayList<>();
        try {
            fileEhrs = getDaoFileEhr().queryForAll();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get File Ehrs", ex);
        }

        return fileEhrs;
    }

    /**
     * Files attached to one EHR, matched on ehrId.
     */
    public List<FileEhr> getFileEhrsById(long ehrId) {

        List<FileEhr> fileEhrs = new ArrayList<>();
        try {
            fileEhrs = getDaoFileEhr().queryBuilder().where().eq("ehrId", ehrId).query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get File Ehrs by Id", ex);
        }

        return fileEhrs;
    }

    public long upsertFileEhr(FileEhr fileEhr) {
        try {
            getDaoFileEhr().createOrUpdate(fileEhr);
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert File Ehr", ex);
        }

        return fileEhr.getId();
    }

    /**
     * The column name is passed to eq exactly as given, so it must name a column of the file
     * table. The value is compared as text.
     */
    public FileEhr getFileEhr(String columnName, String value) {

        FileEhr fileEhr = null;
        try {
            QueryBuilder<FileEhr, Integer> queryBuilder = getDaoFileEhr().queryBuilder();
            fileEhr = queryBuilder.where()
                    .eq(columnName, value)
                    .queryForFirst();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getSimpleName(), "get file ehr", ex);
        }

        return fileEhr;
    }

    /**
     * Inserts only files whose serverId is not stored yet; an existing match is left unchanged,
     * not updated. The serverId is looked up in its text form.
     */
    public void upsertFileEhrs(List<FileEhr> fileEhrs) {
        try {
            for (FileEhr fileEhr : fileEhrs) {

                FileEhr previousFileEhr = getFileEhr("serverId", String.valueOf(fileEhr.getServerId()));

                if (previousFileEhr == null) {
                    getDaoFileEhr().create(fileEhr);
                }
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Upsert File Ehrs", ex);
        }
    }

    /**
     * Number of EHR rows of one record type, 0 on failure.
     */
    public long getEhrRowQueryCount(int type) {

        long count = 0L;
        try {
            count = getDaoEhr().queryBuilder().where()
                    .eq("recordType", type)
                    .countOf();
        } catch (SQLException ex) {
            Log.e(DatabaseHelper.class.getName(), "getEhrRowQueryCount ", ex);
        }

        return count;
    }

    public void hardDeleteEhr(Ehr ehr) {
        try {
            getDaoEhr().delete(ehr);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete Ehr", e);
        }
    }

    /**
     * Deletes one file of an EHR, matched on both ehrId and file name.
     */
    public void deleteFileEhr(long ehrId, String fileName) {
        try {
            DeleteBuilder<FileEhr, Integer> deleteBuilder = getDaoFileEhr().deleteBuilder();
            deleteBuilder.where().eq("ehrId", ehrId)
                    .and()
                    .eq("fileName", fileName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete File Ehr", e);
        }
    }

    /**
     * The argument is an EHR id: every file attached to that record is deleted.
     */
    public void hardDeleteFileEhr(long id) {
        try {
            DeleteBuilder<FileEhr, Integer> deleteBuilder = getDaoFileEhr().deleteBuilder();
            deleteBuilder.where().eq("ehrId", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "hard delete File Ehr", e);
        }
    }

    /**
     * One reading per day in the range, not an average. heartRateReading is neither summed nor
     * averaged, so SQLite returns it from one row of each day's group.
     */
    public List<DayHeartRate> getDailyHeartRate(Date fromDate, Date toDate) {
        SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        List<DayHeartRate> dayHeartRateList = new ArrayList<>();
        DayHeartRate dayHeartRate;
        try {

            String sqlQuery = "SELECT strftime('%d-%m-%Y',timestamp), heartRateReading FROM `heartRate` WHERE `timestamp`" +
                    " BETWEEN '" + queryDateFormat.format(getTime(fromDate, false)) + "' AND '" + queryDateFormat.format(getTime(toDate, true)) + "' " +
                    "GROUP BY strftime('%Y-%m-%d',timestamp) ";
            List<String[]> rawResults = getDaoHeartRate().queryRaw(sqlQuery).getResults();
            for (String[] resultArray : rawResults) {
                dayHeartRate = new DayHeartRate();
                dayHeartRate.Date = simpleDateFormat.parse(resultArray[0]);
                dayHeartRate.heartRate = Integer.valueOf(resultArray[1]);
                dayHeartRateList.add(dayHeartRate);
            }
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get heart rate", ex);
        }

        return dayHeartRateList;
    }

    /**
     * Every heart rate row, newest timestamp first.
     */
    public List<HeartRateDetails> getAllHeartRate() {

        List<HeartRateDetails> heartRateDetailsList = new ArrayList<>();
        try {
            QueryBuilder<HeartRateDetails, Integer> queryBuilder = getDaoHeartRate().queryBuilder();
            queryBuilder.orderBy("timestamp", false);

            heartRateDetailsList = queryBuilder.query();
        } catch (Exception ex) {
            Log.e(DatabaseHelper.class.getName(), "Get all heart rate values", ex);
        }

        return heartRateDetailsList;
    }

    /**
     * Clears the cached DAOs listed here before the superclass closes the connection source. A
     * later call to one of their getters fetches a new DAO.
     */
    @Override
    public void close() {

        daoLocation = null;
        daoNutrition = null;
        daoStep = null;
        daoStepHour = null;
        daoUserActivity = null;
        daoStrength = null;
        daoCardio = null;
        daoFood = null;
        daoQuestionnaire = null;
        daoProfile = null;
        daoGoal = null;
        daoProfileHistory = null;
        daoWater = null;
        daoMealSchedule = null;
        daoPrescription = null;
        daoPillReminder = null;
        daoEhr = null;
        daoFileEhr = null;

        super.close();
    }

    /**
     * Row of the monthly water report: Month is 1 to 12 from SQL, and Date is the mapped date in
     * that month, or null.
     */
    public static class MonthWater {

        public int Month;
        public Date Date;
        public int Water;

        public MonthWater() {
        }

        public MonthWater(Date date, int water) {
            Date = date;
            Water = water;
        }
    }

    public static class WeekWater {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public int Water;

        public WeekWater() {
        }

        public WeekWater(int week, Date fromDate, Date toDate, int water) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            Water = water;
        }

        /**
         * ToDate is set six days after FromDate, at the same time of day, so a week starting on
         * Monday ends on Sunday.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    /**
     * Row of the daily water report, dated at midnight.
     */
    public static class DayWater {

        public Date Date;
        public int Water;

        public DayWater() {
        }

        public DayWater(Date date, int water) {
            Date = date;
            Water = water;
        }

    }

    /**
     * Entries in one hour of the day, 0 to 23.
     */
    public static class HourWater {

        public int Hour;
        public int Water;

        public HourWater() {
        }

        public HourWater(int hour, int water) {
            Hour = hour;
            Water = water;
        }
    }

    /**
     * minutes holds the month's summed sleep minutes divided by 60, as computed in
     * getMonthlySleepCount.
     */
    public static class MonthSleep {

        public int Month;
        public Date Date;
        public double minutes;

        public MonthSleep() {
        }

        /**
         * The int argument is widened into the double field.
         */
        public MonthSleep(Date date, int minutes) {
            Date = date;
            this.minutes = minutes;
        }
    }

    /**
     * Row of the weekly sleep report, holding the week's summed minutes divided by 60.
     */
    public static class WeekSleep {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public double minutes;

        public WeekSleep() {
        }

        public WeekSleep(int week, Date fromDate, Date toDate, int minutes) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.minutes = minutes;
        }

        /**
         * Same six-day rule as the other weekly rows: ToDate lands on the last day of the week.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    /**
     * Row of the daily sleep report: minutes holds hours with a fraction, such as 7.5.
     */
    public static class DaySleep {

        public Date Date;
        public double minutes;

        public DaySleep() {
        }

        public DaySleep(Date date, int minutes) {
            Date = date;
            this.minutes = minutes;
        }
    }

    /**
     * Hour can be negative for time before midnight, as produced by getHourlySleepCount. That
     * method does not set Date.
     */
    public static class HourSleep {

        public Date Date;
        public int Hour;
        public int Minutes;

        public HourSleep() {
        }

        public HourSleep(Date date, int hour, int minutes) {
            Date = date;
            Hour = hour;
            Minutes = minutes;
        }
    }

    /**
     * Row of the monthly weight report, holding the summed kilograms of that month number.
     */
    public static class MonthWeight {

        public int Month;
        public Date Date;
        public double weight;

        public MonthWeight() {
        }

        public MonthWeight(Date date, double weight) {
            Date = date;
            this.weight = weight;
        }
    }

    /**
     * Row of the weekly weight report, holding the summed kilograms of that week.
     */
    public static class WeekWeight {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public double weight;

        public WeekWeight() {
        }

        public WeekWeight(int week, Date fromDate, Date toDate, double weight) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.weight = weight;
        }

        /**
         * ToDate is FromDate plus six days.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    /**
     * Row of the daily weight report, holding the day's summed kilograms.
     */
    public static class DayWeight {

        public Date Date;
        public double weight;

        public DayWeight() {
        }

        public DayWeight(Date date, double weight) {
            Date = date;
            this.weight = weight;
        }
    }

    /**
     * Row of the monthly distance report.
     */
    public static class MonthDistance {

        public int Month;
        public Date Date;
        public double distance;

        public MonthDistance() {
        }

        public MonthDistance(Date date, double distance) {
            Date = date;
            this.distance = distance;
        }
    }

    /**
     * Row of the weekly distance report.
     */
    public static class WeekDistance {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public double distance;

        public WeekDistance() {
        }

        public WeekDistance(int week, Date fromDate, Date toDate, double distance) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.distance = distance;
        }

        /**
         * ToDate is FromDate plus six days.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    /**
     * Row of the daily distance report, dated at midnight.
     */
    public static class DayDistance {

        public Date Date;
        public double distance;

        public DayDistance() {
        }

        public DayDistance(Date date, double distance) {
            Date = date;
            this.distance = distance;
        }
    }

    /**
     * Distance in one hour of the day, 0 to 23.
     */
    public static class HourDistance {

        public int hour;
        public double distance;
    }

    /**
     * Row of the monthly calorie reports, earned or burned.
     */
    public static class MonthCalories {

        public int Month;
        public Date Date;
        public long calories;

        public MonthCalories() {
        }

        public MonthCalories(Date date, long calories) {
            Date = date;
            this.calories = calories;
        }
    }

    /**
     * Row of the weekly calorie reports, earned or burned.
     */
    public static class WeekCalories {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public long calories;

        public WeekCalories() {
        }

        public WeekCalories(int week, Date fromDate, Date toDate, long calories) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            this.calories = calories;
        }

        /**
         * ToDate is FromDate plus six days.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    /**
     * Row of the daily calorie reports, in whole calories.
     */
    public static class DayCalories {

        public Date Date;
        public long calories;

        public DayCalories() {
        }

        public DayCalories(Date date, long calories) {
            Date = date;
            this.calories = calories;
        }
    }

    /**
     * Calories in one hour of the day, in whole calories.
     */
    public static class HourCalorie {

        public int hour;
        public long calories;
    }

    /**
     * Row of the monthly step report.
     */
    public static class MonthStep {

        public int Month;
        public Date Date;
        public int Step;

        public MonthStep() {
        }

        /**
         * Leaves Step at 0 and Month unset.
         */
        public MonthStep(Date date) {
            Date = date;
        }

        public MonthStep(Date date, int step) {
            Date = date;
            Step = step;
        }
    }

    /**
     * Row of the weekly step report.
     */
    public static class WeekStep {

        public int Week;
        public Date FromDate;
        public Date ToDate;
        public int Step;

        public WeekStep() {
        }

        public WeekStep(int week, Date fromDate, Date toDate, int step) {
            Week = week;
            FromDate = fromDate;
            ToDate = toDate;
            Step = step;
        }

        /**
         * ToDate is FromDate plus six days.
         */
        public void setFromDate(Date fromDate) {
            this.FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            this.ToDate = c.getTime();
        }
    }

    /**
     * Row of the daily step report, dated at midnight.
     */
    public static class DayStep {

        public Date Date;
        public int Step;

        public DayStep() {
        }

        public DayStep(Date date, int step) {
            Date = date;
            Step = step;
        }
    }

    /**
     * Steps in one hour of the day, 0 to 23.
     */
    public static class HourStep {

        public int Hour;
        public int Step;

        public HourStep() {
        }

        public HourStep(int hour, int step) {
            Hour = hour;
            Step = step;
        }
    }

    /**
     * Row of the daily heart rate report: one reading from each day's group.
     */
    public static class DayHeartRate {
        public Date Date;
        public int heartRate;

        public DayHeartRate() {
        }

        public DayHeartRate(Date date, int heartRate) {
            Date = date;
            this.heartRate = heartRate;
        }
    }
}
