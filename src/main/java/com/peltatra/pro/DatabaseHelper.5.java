package com.peltatra.pro;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.DataFeed;
import com.peltatra.pro.models.DataSource;
import com.peltatra.pro.models.Exercise;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Nutrition;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.ProfilePersonal;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.UserActivity;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every method here catches its own exceptions and logs them, so a failure looks like no data: an
 * empty list, null, 0.0 or an unchanged table. Callers cannot tell a failed query from an empty
 * one.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared by the per-day queries. Its pattern must produce the same text as
     * strftime('%d-%m-%Y') in the raw clauses: two-digit day, two-digit month and four-digit year
     * joined by hyphens. If one side changes without the other, the day filters match nothing.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Lists the activities stamped on the chosen calendar day, leaving out rows flagged isDeleted.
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
     * Has no isDeleted filter, so flagged rows still count as pending.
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

    public double getAllUserActivityCalories(Date selectedDate) {
        double totalCalories = 0.0;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.selectRaw("SUM(calories)");
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            String[] resultArray = qb.queryRawFirst();
            // SUM over zero rows returns NULL, so a day with no rows keeps the 0.0 default and
            // never reaches Double.valueOf.
            if (resultArray.length > 0 && resultArray[0] != null) {
                totalCalories = Double.valueOf(resultArray[0]);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get user activity calories", e);
        }
        return totalCalories;
    }

    public double getAllUserActivityDistance(Date selectedDate) {
        double totalDistance = 0.0;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            qb.selectRaw("SUM(distanceTravelled)");
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
            String[] resultArray = qb.queryRawFirst();
            if (resultArray.length > 0 && resultArray[0] != null) {
                totalDistance = Double.valueOf(resultArray[0]);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Get user activity distance", e);
        }
        return totalDistance;
    }

    public double getAllUserActivityHours(Date selectedDate) {
        double totalMinutes = 0.0;
        try {
            QueryBuilder<UserActivity, Integer> qb = getDaoUserActivity().queryBuilder();
            // Multiplying by 1.0 makes SQLite use real arithmetic, so 90 minutes gives 1.5 hours
            // instead of 1 from integer division. The result is in hours, whatever the local
            // variable is called.
            qb.selectRaw("SUM(minutes*1.0)/60");
            Where<UserActivity, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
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
     * Leaves out cardios flagged isJumpStart.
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
     * Returns at most three cardios for the most recent distinct exerciseIds, newest id first. Ids
     * that getOnlyCardioDataFromDb cannot resolve are dropped, so the list can be shorter than
     * three.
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
     * Returns null when no source has the key.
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
     * Filters on the key column, not the dataSource column used by getAllDataFeeds. Returns null
     * when no enabled feed has that key.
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
     * Changes at most the one feed with this id.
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
     * Changes every feed that shares this key.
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
     * Takes up to three recent distinct foodIds from the Food table, then loads each one through
     * getFood. Unresolved ids are skipped.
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
     * Catches only SQLException, so any other runtime exception reaches the caller. Returns the
     * first row with that foodId, or null if there is none.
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
     * Each item is marked synced and takes its name from its Food before it is saved, so getFood()
     * must be non-null. A failure on one item ends the loop: earlier items stay saved and later
     * ones are skipped.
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
     * Rows are matched by timestamp down to the second, not by id. Every row stamped in that
     * second gets the same isSync and serverId. The local formatter is needed because its pattern
     * must match '%Y-%m-%d %H:%M:%S' rather than the day-only field.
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
     * A synced row is only flagged as deleted and marked unsynced, so the next sync can send the
     * deletion. A row that was never synced is removed outright. An unknown id does nothing.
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
     * Only rows stamped on the chosen day that are not flagged isDeleted.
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

    public double getAllNutritionCalories(Date selectedDate) {
        double totalCalories = 0.0;
        try {
            QueryBuilder<Nutrition, Integer> qb = getDaoNutrition().queryBuilder();
            qb.selectRaw("SUM(calories)");
            Where<Nutrition, Integer> where = qb.where();
            where.raw("strftime('%d-%m-%Y',timestamp) = '" + simpleDateFormat.format(selectedDate) + "'");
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
     * Includes soft-deleted rows.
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
     * Includes rows soft-deleted by deleteNutrition, because that method sets isSync to false.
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
     * Updates every source with this key. An unknown key changes nothing.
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
     * All questions except the multi-option ones are matched by questionId alone, so they keep one
     * row each and an update replaces that row's optionId. For the multi-option questions,
     * optionId is both matched and set, so it stays the same and only sectionId and modifiedOn
     * change. An exception ends the whole loop, and questionnaires already written stay written.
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
     * Returns the newest modifiedOn. In the pattern, '' is a literal apostrophe, so the year
     * prints as an apostrophe and two digits. On an empty table queryForFirst gives null, the
     * dereference throws, and the result is null.
     */
    public String getScoreUpdatedOnDate() {
        String formattedDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM ''yy");
        try {
            QueryBuilder<Questionnaire, Integer> qb = getDaoQuestionnaire().queryBuilder();
            qb.orderBy("modifiedOn", false);
            qb.limit(1L);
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
     * Matches on questionId and optionId and writes the same optionId back, so only qanId actually
     * changes. A questionnaire with no matching row changes nothing.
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
     * Deletes every row that has both this questionId and this optionId.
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
     * Sets the file name on every profile with this crnID. No match means no change.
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
     * Overwrites all the listed personal columns of every profile with this crnID from
     * profilePersonal, not only the fields that changed.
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
}
