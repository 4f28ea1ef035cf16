package com.peltatra.pro;

import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.peltatra.pro.models.Blog;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.DayPart;
import com.peltatra.pro.models.MealSchedule;
import com.peltatra.pro.models.NotificationItem;
import com.peltatra.pro.models.NotificationSetting;
import com.peltatra.pro.models.NotificationType;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.Reminders;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.models.TimePart;
import com.peltatra.pro.models.Water;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Day format must stay "dd-MM-yyyy" to match strftime('%d-%m-%Y') in the raw queries, which
     * compare whole day strings. getDailyWaterCount also parses query output with it.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * CRN stamped on every water row written in bulk. 0 means not yet known. It is set only from
     * upsertProfile.
     */
    private long crnId;
    /**
     * Holder for one month's water entry count. Month is 1-12, and Date is a day inside that month
     * when one was found.
     */
    public static class MonthWater {
        public MonthWater() {
        }

        public MonthWater(Date Current, int water) {
            this.Date = Current;
            this.Water = water;
        }

        public int Month;
        public int Water;
        public Date Date;

    }public static class WeekWater {
        public WeekWater() {
        }

        public WeekWater(int week, Date fromDate, Date todate, int water) {
            Week = week;
            FromDate = fromDate;
            ToDate = todate;
            Water = water;
        }

        public int Week;
        public int Water;
        public Date FromDate;
        public Date ToDate;

        /**
         * ToDate is six days after FromDate, so the pair spans seven days inclusive.
         */
        public void setFromDate(Date fromDate) {
            FromDate = fromDate;
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, 6);
            ToDate = c.getTime();
        }
    }
    /**
     * Holder for one day's water entry count.
     */
    public static class DayWater {
        public DayWater() {
        }

        public DayWater(Date Current, int water) {
            this.Date = Current;
            this.Water = water;
        }

        public Date Date;
        public int Water;

    }
    /**
     * Holder for one hour's water entry count. Hour is 0-23.
     */
    public static class HourWater {
        public HourWater() {
        }

        public HourWater(int hour, int water) {
            Hour = hour;
            Water = water;
        }

        public int Hour;
        public int Water;

    }


    public Profile getUserProfile(){
        Profile profile=new Profile();
        try {
            // With no stored profile, get(0) throws and is logged. A new empty Profile is
            // returned, never null.
            profile=getDaoProfile().queryForAll().get(0);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Profile",e);
        }
        return profile;
    }
    public void upsertProfile(Profile profile) {
        try {
            // Only the first non-zero CRN is kept; a later profile with a different CRN does not
            // replace it.
            if (crnId==0&&profile.getCrnID()!=0)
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

    public int upsertPrescription(final PrescriptionDetails prescription) {
        try {
            getDaoPrescription().createOrUpdate(prescription);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Prescriptions",e);
        }
        // Returns the id the object holds after the call, even if the write failed and was only
        // logged.
        return prescription.getId();
    }

    public int updatePrescription(PrescriptionDetails prescription) {
        try {
            UpdateBuilder<PrescriptionDetails, Integer> builder=getDaoPrescription().updateBuilder();
            builder.where().eq("serverId",prescription.getServerId());
            builder.update();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Prescriptions",e);
        }
        return prescription.getId();

    }
    /**
     * The argument is matched against serverId, not the local id. Returns the number of rows
     * deleted, 0 on error.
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

    public void upsertPillReminder(Reminders pillReminder) {
        try {
            getDaoPillReminder().createOrUpdate(pillReminder);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Upsert Pill Reminder",e);
        }
    }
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
    public List<Reminders> getAllActivePillReminders() {
        List<Reminders> remindersList = new ArrayList<>();
         remindersList = new ArrayList<>();
        try {
            List<Reminders> result =  getDaoPillReminder().queryForAll();

            for (Reminders reminder:result){
                // Reminders whose prescription is missing or inactive are dropped. This issues one
                // query per reminder.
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
    public List<Reminders> getAllPillReminders() {
        List<Reminders> remindersList = new ArrayList<>();
        try {
            remindersList = getDaoPillReminder().queryForAll();
            for (Reminders reminder:remindersList) {
                // One name lookup per reminder. An unknown prescription leaves the title "".
                String name = getPrescriptionNameById(reminder.getPrescriptionID());
                reminder.setReminderTitle(name);
            }
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Pill Reminder",e);
        }
        return remindersList;
    }
    public PrescriptionDetails getPrescriptionById(long prescriptionId) {
        PrescriptionDetails remindersList = null;
        try {
            // Looks up by serverId, so reminder prescription IDs are server ids. Null when not
            // found.
            remindersList = getDaoPrescription().queryBuilder().
                    where().
                    eq("serverId", prescriptionId).
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Prescription by id",e);
        }
        return remindersList;
    }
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

    public Reminders getFirstReminderByPrescriptionId(int prescriptionId) {
        Reminders remindersList = null;
        try {
            // First matching reminder in no defined order, or null.
            remindersList = getDaoPillReminder().queryBuilder().
                    where().
                    eq("prescriptionID", prescriptionId).
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get Pill Reminder",e);
        }
        return remindersList;
    }

    public List<Reminders> getPillRemindersByPrescriptionId(int prescriptionId) {
        // Unlike the other list getters, this returns null rather than an empty list when the
        // query fails.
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
    public void upsertWaterList(final List<Water> waterList) {
        try {
            TransactionManager.callInTransaction(getDaoStepHourly().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // All rows are marked synced and stamped with the cached crnId. An
                            // exception rolls back the whole batch, and it is then only logged.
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
    public void updateWaterWithSyncStatus(final List<Water> waterList, final boolean isSynced) {
        try {
            TransactionManager.callInTransaction(getDaoWater().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Unsynced rows are removed first and the list is written afterwards,
                            // both in one transaction. A failing write therefore rolls back the
                            // deletion too. deleteUnsyncedWater logs its own errors, so a failed
                            // delete does not abort the rest.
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
    private void deleteUnsyncedWater() {
        try {
            DeleteBuilder<Water, Integer> builder=getDaoWater().deleteBuilder();
            builder.where().eq("isSynced",false);
            builder.delete();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"deleteUnsyncedWater",e);
        }
    }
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
    public int getAllWaterCount(Date date) {
        int count = 0;
        try{
        // COUNT always yields one row, so no entries gives "0". The result is also 0 when the
        // query fails.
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

    public void updateNotificationSetting(NotificationType type, boolean allowed) {
        try {
            UpdateBuilder<NotificationSetting, Integer> update = getDaoNotificationSetting().updateBuilder();
            // Updates every row of this type. If none exists nothing is inserted.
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

    public Blog getCachedBlog() {
        Blog blog = null;
        try {
            // No ordering, so this is whichever row comes first. Null when the table is empty.
            blog = getDaoBlog().queryBuilder().
                    queryForFirst();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"get cached blog",e);
        }
        return blog;
    }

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

    public List<DayWater> getDailyWaterCount(Date fromDate, Date toDate) {
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<DayWater> waterList = new ArrayList<>();
        try {
            // BETWEEN compares timestamps as text, so the bounds must use the same "yyyy-MM-dd
            // HH:mm:ss.SSS" layout as stored values. Groups are per calendar day, and each yields
            // one "dd-MM-yyyy" label. Days with no entries are absent rather than zero.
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

    public List<WeekWater> getWeeklyWaterCount(Date fromDate, Date toDate) {
        // Maps each week of the year in the range to the first day of that week
        Calendar cld= Calendar.getInstance();
        cld.setTime(fromDate);
        // Moves to the locale's first day of the week of fromDate, which may fall before fromDate.
        cld.set(Calendar.DAY_OF_WEEK,cld.getFirstDayOfWeek());
        Hashtable<Integer,Date> hash = new Hashtable<>();
        while (cld.getTime().before(toDate)){
            // Keys are Calendar week-of-year numbers. Rows below are matched by number only,
            // against SQLite's %W (Monday-based, 00-53). A week with no matching key keeps null
            // FromDate and ToDate.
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

    public List<MonthWater> getMonthlyWaterCount(Date fromDate, Date toDate) {
        // Maps each month number (1-12) in the range to a date within it
        Calendar cld= Calendar.getInstance();
        cld.setTime(fromDate);
        Hashtable<Integer,Date> hash = new Hashtable<>();
        // The first key maps to fromDate itself and later keys to the same day-of-month in
        // following months. A month that starts at or after toDate gets no key.
        while (cld.getTime().before(toDate)){
            // Calendar.MONTH is 0-based while SQLite %m gives "01"-"12", hence +1. For example,
            // March is Calendar month 2, so its key is 3, and the SQL row "03" parses to 3.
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
    public Cardio getCardioDataFromDb(long cardioId) {
        Cardio thisDayData = null;
        try {
            // Any row with this ecid, jump-start or not.
            thisDayData = getDaoCardio().queryBuilder().
                    where().
                    eq("ecid", cardioId).queryForFirst();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),"getCardioDataFromDb",e);
        }
        return thisDayData;
    }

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

    public void upsertNotificationDetails(NotificationItem notificationDetails) {
        try {
            // Every upsert resets createdOn to now and marks the item unread, even when it updates
            // an existing row.
            notificationDetails.setCreatedOn(Calendar.getInstance().getTime());
            notificationDetails.setRead(false);
            getDaoNotificationItem().createOrUpdate(notificationDetails);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"upsertNotificationDetails",e);
        }
    }

    public List<NotificationItem> getAllNotifications() {
        List<NotificationItem> notificationDetailsList = new ArrayList<>();
        try {
            // No ordering; rows come back in storage order.
            notificationDetailsList = getDaoNotificationItem().queryBuilder().query();
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(),"Get all notifications",e);
        }
        return notificationDetailsList;
    }

}
