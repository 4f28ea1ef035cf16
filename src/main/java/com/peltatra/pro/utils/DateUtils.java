/*
 * Formats and parses dates for display and storage, building a new SimpleDateFormat on each call,
 * so results use the default locale and time zone. Most display methods that take a string first
 * read it with parseGmt and then format it through the private rawformat helper;
 * getDatePrintableOnly reads with a caller-supplied pattern instead. Parse methods swallow
 * failures and return null. The display methods then catch the exception that null causes, log it,
 * and return an empty string or a fixed fallback such as "01" or "1900". getInstance caches one
 * shared instance.
 */
package com.peltatra.pro.utils;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /**
     * Once set, this instance is shared, so later getInstance calls ignore the context they pass.
     */
    static DateUtils instance;
    Context context;
    public DateUtils(Context context){
        this.context =context;
    }

    /**
     * Synchronized so two first calls made at the same moment cannot create two instances; the
     * public constructor still lets callers build separate ones.
     */
    public static synchronized DateUtils getInstance(Context context){
        if (instance==null){
            instance = new DateUtils(context);
        }

        return instance;
    }

    /**
     * Gives an empty string instead of throwing when formatting fails, for example for a null
     * date. A time of 14:07:09 is written with its date as "yyyy-MM-dd 14:07:09".
     */
    public String sqliteFormat(Date date){
        String outDate="";

        try{
            outDate = rawformat(date, "yyyy-MM-dd HH:mm:ss");
        }catch(Exception e){}
        return outDate;
    }


    /**
     * Does not catch anything, so a null date or an invalid pattern throws back to the caller,
     * whose own try block decides the fallback.
     */
    private String rawformat(Date date, String formatString){
        SimpleDateFormat fmtOut;
        String outDate="";
        fmtOut = new SimpleDateFormat(formatString);
        outDate+=fmtOut.format(date);
        return outDate;
    }

    /**
     * The month abbreviation from "MMM" depends on the default locale.
     */
    public String format(Date date){
        SimpleDateFormat fmtOut;
        String outDate="";
        fmtOut = new SimpleDateFormat("dd MMM yyyy");
        outDate+=fmtOut.format(date);
        return outDate;
    }
    /**
     * The trailing Z is quoted literal text; the fields come out in the default time zone because
     * the formatter's zone is never set.
     */
    public String formatGmt(Date date){
        SimpleDateFormat fmtOut;
        String outDate="";
        fmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        outDate+=fmtOut.format(date);
        return outDate;
    }

    /**
     * Returns null on any failure, including null content or an invalid pattern. The formatter is
     * lenient, so out-of-range fields roll over (month 13 becomes January of the next year), and
     * text after the matched part is ignored.
     */
    public Date parseRaw(String content, String pattern){
        SimpleDateFormat fmt;
        Date date = null;
        try{
            fmt = new SimpleDateFormat(pattern);
            date = fmt.parse(content);
        }catch (Exception e){}
        return date;
    }

    /**
     * Reads the same "yyyy-MM-dd HH:mm:ss" layout that sqliteFormat writes and returns null when
     * parsing fails.
     */
    public Date parse(String content){
        SimpleDateFormat fmt;
        Date date = null;
        try{
            fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = fmt.parse(content);
        }catch (Exception e){}
        return date;
    }

    /**
     * Does the same steps as parseGmt: strips the offset, reads the rest in the default zone, and
     * returns null on failure.
     */
    public Date parseGmt1(String content){
        Date date = null;
        try{
            content = content.replace("+05:30","");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date = format.parse(content);
        }catch (Exception e){}
        return date;
    }
    /**
     * Only the exact "+05:30" suffix is removed. Another offset such as "+00:00", or fractional
     * seconds, is left as trailing text, which the parse ignores, so no offset is ever applied.
     */
    public Date parseGmt(String content){
        Date date = null;
        try{
            // The "+05:30" offset is dropped and the time is read in the default time zone
            content = content.replace("+05:30","");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date = format.parse(content);
        }catch (Exception e){}
        return date;
    }

    /**
     * Picks one of three shapes. A date in another year gives "dd MMM yyyy". A date today gives
     * "Today " plus "hh:mma" with no space before the marker, so 21:05 becomes "Today 09:05PM".
     * Any other day gives "dd MMM hh:mma". An input that fails to parse reaches c.setTime as null,
     * throws, and returns "".
     */
    public String getDatePrintable(String date) {
        String outdateTime="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // The year test runs first, so only dates in the current year reach isToday.
            if(Calendar.getInstance().get(Calendar.YEAR)!= c.get(Calendar.YEAR)){
                outdateTime = rawformat(d, "dd MMM yyyy");
            }else{
                if(isToday(c)) outdateTime = "Today "+rawformat(d, "hh:mma");
                else outdateTime = rawformat(d, "dd MMM hh:mma");
            }
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
            outdateTime ="";
        }
        return outdateTime;
    }

    /**
     * Same choice as the string overload, but with a space before the AM/PM marker, for example
     * "Today 09:05 PM". A null date throws in setTime and returns "".
     */
    public String getDatePrintable(Date date) {
        String outdateTime="";
        try{
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            if(Calendar.getInstance().get(Calendar.YEAR)!= c.get(Calendar.YEAR)){
                outdateTime = rawformat(date, "dd MMM yyyy");
            }else{
                if(isToday(c)) outdateTime = "Today "+rawformat(date, "hh:mm a");
                else outdateTime = rawformat(date, "dd MMM hh:mm a");
            }
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
            outdateTime ="";
        }
        return outdateTime;
    }
    /**
     * Parses with the caller's pattern and drops the time. The result is "Today", "dd MMM" for
     * other days this year, or "dd MMM yyyy" for other years. A failed parse returns "".
     */
    public String getDatePrintableOnly(String date,String format) {
        String outdateTime="";
        try{
            Date d = parseRaw(date, format);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            if(Calendar.getInstance().get(Calendar.YEAR)!= c.get(Calendar.YEAR)){
                outdateTime = rawformat(d, "dd MMM yyyy");
            }else{
                if(isToday(c)) outdateTime = "Today";
                else outdateTime = rawformat(d, "dd MMM");
            }
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
            outdateTime ="";
        }
        return outdateTime;
    }

    /**
     * Compares year, month and day-of-month. The argument's fields are read in its own calendar's
     * zone, and the current date in the default zone.
     */
    public boolean isToday(Calendar c){
        Calendar pC = Calendar.getInstance();
        int fMonth = c.get(Calendar.MONTH);
        int fDay = c.get(Calendar.DAY_OF_MONTH);
        int fYear = c.get(Calendar.YEAR);
        return (pC.get(Calendar.MONTH)==fMonth
                && pC.get(Calendar.YEAR)==fYear
                && pC.get(Calendar.DAY_OF_MONTH)==fDay);
    }

    /**
     * Always writes the full date and time, for example "dd MMM yyyy 09:05PM", with no "Today"
     * shortcut; failures return "".
     */
    public String getDatePrintable1(String date) {
        String outdateTime="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            outdateTime = rawformat(d, "dd MMM yyyy hh:mma");

        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
            outdateTime ="";
        }
        return outdateTime;
    }

    public String getDisplayDate(String date){
        String dateOutput="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dateOutput = rawformat(d, "dd MMM yyyy");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="";
        }
        return dateOutput;
    }

    public String getDisplayDate(Date date){
        String dateOutput="";
        try{
            dateOutput = rawformat(date, "dd MMM yyyy");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="";
        }
        return dateOutput;
    }

    /**
     * Uses a 12-hour clock with a marker, so 21:05 gives "09:05 PM"; failures return "".
     */
    public String getDisplayTime(String date){
        String dateOutput="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dateOutput = rawformat(d, "hh:mm a");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="";
        }
        return dateOutput;
    }
    public String getDisplayTime(Date date){
        String dateOutput="";
        try{
            dateOutput = rawformat(date, "hh:mm a");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="";
        }
        return dateOutput;
    }

    /**
     * On failure it returns "01" rather than "", so callers always get a number-shaped string;
     * getMonth and getYear fall back to "01" and "1900" in the same way.
     */
    public String getDay(String date){
        String dateOutput="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dateOutput = rawformat(d, "dd");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="01";
        }
        return dateOutput;
    }

    public String getMonth(String date){
        String dateOutput="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dateOutput = rawformat(d, "MM");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="01";
        }
        return dateOutput;
    }

    public String getYear(String date){
        String dateOutput="";
        try{
            Date d = parseGmt(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            dateOutput = rawformat(d, "yyyy");
        }catch(Exception e){
            Log.i(getClass().getSimpleName(), e.toString());
            dateOutput="1900";
        }
        return dateOutput;
    }
    /**
     * Zeroes each time field and compares the two calendars, so 08:00 and 23:59 on the same day
     * give true. Both calendars come from getInstance, so the other settings that equals also
     * checks match. A null argument throws here, because this method has no try block.
     */
    public boolean compareOnlyDate(Date d1 ,Date d2){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        c1.set(Calendar.HOUR_OF_DAY,0);
        c1.set(Calendar.MINUTE,0);
        c1.set(Calendar.SECOND,0);
        c1.set(Calendar.MILLISECOND,0);

        c2.set(Calendar.HOUR_OF_DAY,0);
        c2.set(Calendar.MINUTE,0);
        c2.set(Calendar.SECOND,0);
        c2.set(Calendar.MILLISECOND,0);

        if(c1.equals(c2))return true;
        else return false;
    }

    /**
     * Splits a duration into whole hours, the minutes left over and the seconds left over. For
     * 3,725,000 ms this gives 1 hour, 62-60=2 minutes and 3725-3720=5 seconds, so "1 hr 2 min 5
     * sec " with a trailing space. Hours are not capped at 24, so 90,000,000 ms gives "25 hr 0 min
     * 0 sec ".
     */
    public String getDisplayFormattedTime(long timeInMillis){
        String durationInHr = String.valueOf(TimeUnit.MILLISECONDS.toHours(timeInMillis));
        String durationInMin = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeInMillis)-TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillis)));
        String durationInSec = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeInMillis)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis)));
        String duration = durationInHr+" hr "+durationInMin+" min "+durationInSec+" sec ";
        return duration;
    }

}
