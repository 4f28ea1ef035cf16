/*
 * Static health arithmetic: conversions between feet/inches, centimetres, pounds and kilograms,
 * daily targets derived from profile values, list statistics and time differences.
 * calculateHealthScore reads stored questionnaire answers through ApplicationEx's database helper
 * on a background task. It folds them into weighted section scores, writes these into
 * Globals.profile and persists it, then broadcasts a local "health_score" intent.
 * ApplicationEx.onCreate must have run first, since every database read goes through its static
 * instance.
 */
package com.peltatra.pro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.peltatra.pro.models.MultiSelectItem;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.QuestionnaireOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Calculator {

    /**
     * Truncates rather than rounds: 10 inches is 25.4, returned as 25.
     */
    public static int inchToCentimetre(int inches) {
        Double cm = inches * 2.54;
        return cm.intValue();
    }

    /**
     * Also truncates: 170 cm is 66.93 inches, returned as 66.
     */
    public static int CentimetreToInches(int cms) {
        Double inches = cms * 0.393701;
        return inches.intValue();
    }

    /**
     * Reads the text as feet.inches, not as a decimal fraction: "5.7" gives 5 × 30.48 + 7 × 2.54 =
     * 170.18 cm. Input with no dot, or empty input, returns 0.
     */
    public static double feetToCentimeter(String feet) {
        double dCentimeter = 0;
        String tempfeet=null,tempinch=null;
        // e.g. "4.7" means 4 feet 7 inches
        if(!TextUtils.isEmpty(feet)){

            if(feet.contains(".")){
                // feet
                tempfeet = feet.split("\\.")[0];
                // A blank feet part, as in " .7", counts as 0 feet, so the inches are still added.
                if (tempfeet.trim().length()==0){
                    tempfeet="0";
                }

                if(!TextUtils.isEmpty(tempfeet)){
                    dCentimeter += Double.valueOf(tempfeet) * 30.48;
                }
            }

            if(feet.contains(".")){
                tempinch= feet.split("\\.")[1];
                if (tempinch.trim().length()==0){
                    tempinch="0";
                }
                if(!TextUtils.isEmpty(tempinch)){
                    dCentimeter +=  Double.valueOf(tempinch) * 2.54;
                }
            }


        }

        return dCentimeter;
    }


    /**
     * Produces the same feet.inches text that feetToCentimeter reads: 170 cm is 66.93 inches,
     * giving 5 whole feet, and the 6.93 inches left are rounded up to 7, giving "5.7". Empty input
     * gives "0.0".
     */
    public static String centimeterToFeet(String centemeter)
    {
        String feetInInches = "";
        int feetPart = 0;
        int inchesPart = 0;
        double dCentimeter = 0;
        if(!TextUtils.isEmpty(centemeter)){


           dCentimeter = Double.valueOf(centemeter);



            feetPart =(int) Math.floor(dCentimeter / 2.54 / 12);
           System.out.println((dCentimeter / 2.54) - (feetPart * 12));
            inchesPart =(int) Math.ceil((dCentimeter / 2.54) - (feetPart * 12));

        }

        feetInInches = feetPart+"."+inchesPart;

        return feetInInches;
    }

    /**
     * Divides by 2.2046 and keeps two decimals: 10 lb is 4.5359…, returned as 4.54.
     */
    public static double poundToKilograms(int pound){
        Double kgs = pound / 2.2046;
        return toTwoDecimals(kgs);
    }


    public static double poundToKilograms(double pound){
        Double kgs = pound / 2.2046;
        return toTwoDecimals(kgs);
    }


    /**
     * Ounces are first folded in as sixteenths of a pound: 10 lb 8 oz is 10.5 lb, about 4.76 kg.
     */
    public static double poundToKilograms(int pound, int ounce){
        Double kgs = (ounce / 16.0 + pound) / 2.2046;
        return toTwoDecimals(kgs);
    }

    /**
     * Keeps one decimal via format: 70 kg is 154.32 lb, returned as 154.3. A zero input returns -1
     * rather than 0.
     */
    public static double kgToLbConverter(double kg) {


        double lbs = kg * 2.20462262;

        return format(lbs);
    }
    /**
     * The "###.#" pattern rounds to at most one decimal, HALF_EVEN as DecimalFormat does by
     * default, and -1 marks a zero value.
     */
    private static double format(double value) {
        if(value != 0) {
            DecimalFormat df = new DecimalFormat("###.#");
            return Double.valueOf(df.format(value));
        }
        return -1;
    }

    /**
     * Picks a base by age band, then lowers it by 1000 per activity level: age 30 with activity 2
     * gives 9000 − 2000 = 7000.
     */
    public static int getTargetSteps(int age, int activity) {
        int base = 9000;

        if (age < 25)
            base = 10000;
        if (age >= 25 && age < 35)
            base = 9000;
        if (age >= 35 && age < 45)
            base = 8000;
        if (age >= 45)
            base = 7000;
        // abs keeps the target non-negative when activity × 1000 exceeds the base: age 50 with
        // activity 8 gives |7000 − 8000| = 1000.
        return Math.abs(base - (activity * 1000));
    }

    /**
     * Rounds by formatting to at most two decimals and parsing the text back, so 4.5359 becomes
     * 4.54.
     */
    private static double toTwoDecimals(double value){
        DecimalFormat df = new DecimalFormat("#.00");
        return Double.valueOf(df.format(value));
    }

    /**
     * Divides weight in kilograms by height in centimetres squared, scaled by 10000 to metres: 70
     * kg and 175 cm give 700000 / 30625 = 22.86. Any exception while formatting or parsing leaves
     * the result at 0.
     */
    public static double getBMI(double weight, double height){
        double result = 0;
        try {
            result = toTwoDecimals(10000 * weight / (height * height));
        } catch (Exception e) {} 
        return result;
    }

    /**
     * Computes 10 × weight + 6.25 × height − 5 × age, minus 161 when gender is 0 and plus 5
     * otherwise, then adds 300 or 500 for activity 2 or 3. For example, gender 1, 70 kg, 175 cm,
     * age 30 and activity 2 give 1648.75 + 300 = 1948.75.
     */
    public static double getBMR(int gender, double weight, double height, int age, int activity){
        double bmr;
        if (gender == 0)
            bmr = toTwoDecimals(Double.valueOf(new DecimalFormat("#.00").format(10 * weight + 6.25 * height - (age * 5) - 161)));
        else
            bmr = toTwoDecimals(Double.valueOf(new DecimalFormat("#.00").format(10 * weight + 6.25 * height - (age * 5) + 5)));

        if (activity == 2) //moderately active
            bmr += 300;
        if (activity == 3) //very active
            bmr += 500;

        return bmr;
    }

    /**
     * Returns the weight for a BMI of 23 at the given height in centimetres: 175 cm gives 23 ×
     * 1.75² = 70.44 kg.
     */
    public static double getTargetWeight(double height){
        double heightInMetre = height / 100;
        return toTwoDecimals(23 * (heightInMetre * heightInMetre));
    }

    /**
     * Height is truncated to whole centimetres, and the stride is 41.3% of it for gender 0 or
     * 41.5% otherwise. Steps × stride in centimetres is then divided by 100000 to get kilometres:
     * 170 cm, 10000 steps and gender 0 give 7.02.
     */
    public static double getTargetOutdoorKms(double height, int gender, int steps) {
        int heightInInteger = new Double(height).intValue();
        if (gender == 0)
            return toTwoDecimals((0.413 * heightInInteger * steps) / 100000);
        else
            return toTwoDecimals((0.415 * heightInInteger * steps) / 100000);
    }

    public static int getTargetSleep(){
        return 8;
    }

    /**
     * Allows one litre per 30 kg of body weight, plus 0.35 or 0.7 for activity 2 or 3: 60 kg at
     * activity 2 gives 2.35.
     */
    public static double getTargetWaterInLitres(double weight, int activity){
        double litres = (weight / 30);
        if (activity == 2) //moderately active
            litres += 0.35;
        if (activity == 3) //very active
            litres += 0.7;
        return toTwoDecimals(litres);
    }

    /**
     * Starts from the same unrounded litres as getTargetWaterInLitres, converts them to 250 ml
     * glasses and truncates: 2.35 litres is 9.4 glasses, returned as 9.
     */
    public static int getTargetWaterInGlasses(double weight, int activity){
        double litres = (weight / 30);
        if (activity == 2) //moderately active
            litres += 0.35;
        if (activity == 3) //very active
            litres += 0.7;
        double divideBy = 1000 * litres;
        return new Double(divideBy / 250).intValue();
    }

    /**
     * Multiplies BMR by an activity factor and truncates. Any activity outside 0 to 3 falls back
     * to the sedentary factor 1.2.
     */
    public static int getTargetCalorieEarn(double bmr, int activity){
        switch (activity){
            case 0: return new Double(1.2 * bmr).intValue();    // sedentary
            case 1: return new Double(1.375 * bmr).intValue();  // lightly active
            case 2: return new Double(1.55 * bmr).intValue();   // moderately active
            case 3: return new Double(1.725 * bmr).intValue();  // very active
        }
        return new Double(1.2 * bmr).intValue();
    }

    /**
     * Each factor is the matching getTargetCalorieEarn factor minus 1, so the burn is the part of
     * the intake above BMR: activity 1 with a BMR of 1600 gives 600. Sedentary and unknown levels
     * give 0.
     */
    public static int getTargetCalorieBurn(double bmr, int activity){
        switch (activity){
            case 0: return 0;    // sedentary
            case 1: return new Double(0.375 * bmr).intValue();  // lightly active
            case 2: return new Double(0.55 * bmr).intValue();   // moderately active
            case 3: return new Double(0.725 * bmr).intValue();  // very active
        }
        return 0;
    }

    public static double minutesToHours(long minutes){
        return toTwoDecimals((double) minutes / 60);
    }

    /**
     * Expects the feet.inches text that centimeterToFeet produces: "5.7" gives "5".
     */
    public static String getFeet(String heightInFtIn){
        String[] p = heightInFtIn.split("\\.");
        return p[0];
    }

    /**
     * Requires a dot in the input: "5.7" gives "7".
     */
    public static String getInches(String heightInFtIn){
        String[] p = heightInFtIn.split("\\.");
        return p[1];
    }

    /**
     * The caller gets no result back and learns of completion only through the "health_score"
     * local broadcast.
     */
    public static void calculateHealthScore(final Context context) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                int aboutSectionSum = 0;
                int lifestyleSectionSum = 0;
                int dietSectionSum = 0;
                int stressSectionSum = 0;
                int medicalSectionSum;

                /** HEALTH SCORE CALCULATION **/
                List<Questionnaire> questionnaires = ApplicationEx.getInstance().getDatabaseHelper().getAllQuestionnaire();
                if (questionnaires != null && questionnaires.size() > 0) {
                    for (Questionnaire answeredQuestionnaire : questionnaires) {
                        QuestionnaireOptions questionnaireOptions = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaireOptions(String.valueOf(answeredQuestionnaire.getQuestionId()), answeredQuestionnaire.getOptionId());
                        if (questionnaireOptions != null) {
                            // Question 122 counts toward the about sum and 105 toward lifestyle
                            // even when stored under another section. The checks run in order, so
                            // the first match wins, and answers whose option cannot be found add
                            // nothing.
                            if (questionnaireOptions.getQuestionId() == 122 || answeredQuestionnaire.getSectionId() == 1) {
                                aboutSectionSum += questionnaireOptions.getOptionValue();
                            } else if (questionnaireOptions.getQuestionId() == 105 || answeredQuestionnaire.getSectionId() == 3) {
                                lifestyleSectionSum += questionnaireOptions.getOptionValue();
                            } else if (answeredQuestionnaire.getSectionId() == 4) {
                                dietSectionSum += questionnaireOptions.getOptionValue();
                            } else if (answeredQuestionnaire.getSectionId() == 5) {
                                stressSectionSum += questionnaireOptions.getOptionValue();
                            }
                        }
                    }
                }

                medicalSectionSum = Calculator.getMedicalSectionSum(context);

                // Each section sum is divided by its maximum possible value and weighted:
                // About you 75 -> 10%, Diet 290 -> 30%, Lifestyle 120 -> 30%, Medical History 300 -> 20%, Mental Health 51 -> 10%
                double result = (double) (((aboutSectionSum / 75.0) * 10) + ((dietSectionSum / 290.0) * 30) + ((lifestyleSectionSum / 120.0) * 30) + ((medicalSectionSum / 300.0) * 20) + ((stressSectionSum / 51.0) * 10));

                // With each sum at or below its maximum, the weights add to 100, so the total runs
                // from 0 to 100 and is rounded up: all sections at half their maximum give 50.
                Globals.profile.setTotalScore((int) (Math.ceil(result)));

                // *** Individual Category Scores ***
                //Diet - weightage is 30% , maximum possible value is 290
                //Lifestyle - weightage is 30% , maximum possible value is 120
                //Medical History - weightage is 20% , maximum possible value is 300
                //Mental Health - weightage is 10% , maximum possible value is 51
                double scoreDiet = (((dietSectionSum / 290.0) * 30.0) / 30.0) * 100.0 / 20.0;
                double scoreLifestyle = (((lifestyleSectionSum / 120.0) * 30.0) / 30.0) * 100.0 / 20.0;
                double scoreMedical = (((medicalSectionSum / 300.0) * 20.0) / 20.0) * 100.0 / 20.0;
                double scoreStress = (((stressSectionSum / 51.0) * 10.0) / 10.0) * 100.0; // range: 0 to 100

                // Each of these three scores is its sum's fraction of the maximum times 100 / 20,
                // a 0 to 5 scale rounded up: a diet sum of 145 gives 0.5 × 5 = 2.5, stored as 3.
                Globals.profile.setDietScore((int) (Math.ceil(scoreDiet)));
                Globals.profile.setLifeStyleScore((int) (Math.ceil(scoreLifestyle)));
                Globals.profile.setMedicalScore((int) (Math.ceil(scoreMedical)));
                // Maps the 0 to 100 stress percentage to levels 1 to 5 in steps of 20, so 45
                // becomes 3. A value below 1 leaves the profile's stress score as it was.
                if (scoreStress >= 1 && scoreStress <= 20) {
                    Globals.profile.setStressScore(1);
                } else if (scoreStress > 20 && scoreStress <= 40) {
                    Globals.profile.setStressScore(2);
                } else if (scoreStress > 40 && scoreStress <= 60) {
                    Globals.profile.setStressScore(3);
                } else if (scoreStress > 60 && scoreStress <= 80) {
                    Globals.profile.setStressScore(4);
                } else if (scoreStress > 80) {
                    Globals.profile.setStressScore(5);
                }

                // Persists the profile only after every score is set, so the stored row holds the
                // full calculation.
                ApplicationEx.getInstance().getDatabaseHelper().upsertProfile(Globals.profile);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Sent from onPostExecute, so on the main thread and only after the profile has
                // been written.
                Intent intent = new Intent("health_score");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }.execute();
    }

    /**
     * Builds one item per diagnosed condition and marks it checked when an answer for its question
     * and option is stored. A checked item whose title contains "None" returns that option's value
     * at once. Otherwise each unchecked condition adds its option value, and items whose option
     * cannot be found are skipped.
     */
    private static int getMedicalSectionSum(Context context) {
        ArrayList<MultiSelectItem> items = new ArrayList<>();
        int sum = 0;
        int count = 1;

        String[] titles1 = context.getResources().getStringArray(R.array.diagnosed_conditions);
        int[] quesionIds1 = context.getResources().getIntArray(R.array.diagnosed_conditions_ques_id);
        String[] optionIds1 = context.getResources().getStringArray(R.array.diagnosed_conditions_opt_id);
        MultiSelectItem multiSelectItem;
        for (int i = 0; i < titles1.length; i++) {
            Questionnaire questionnaire = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaire(quesionIds1[i], optionIds1[i]);
            if (questionnaire != null) {
                multiSelectItem = new MultiSelectItem(titles1[i], quesionIds1[i], optionIds1[i], true, false);
            } else {
                multiSelectItem = new MultiSelectItem(titles1[i], quesionIds1[i], optionIds1[i], false, false);
            }

            items.add(multiSelectItem);
        }

        for (MultiSelectItem item : items) {
            QuestionnaireOptions questionnaireOptions = ApplicationEx.getInstance().getDatabaseHelper().getQuestionnaireOptions(String.valueOf(item.getQuestionId()), item.getOptionId());
            if (questionnaireOptions == null) {
                continue;
            }
            if (item.isChecked() && item.getTitle().contains("None")) {
                sum = questionnaireOptions.getOptionValue();
                return sum;
            } else if (!item.isChecked() && !item.getTitle().contains("None")) {
                count++;
                sum += questionnaireOptions.getOptionValue();
            }
        }

        // count starts at 1, so this holds when all but one item were counted as unchecked
        // conditions: with 6 items, 5 counted makes count 6 and the sum 0.
        if (count == items.size()) {
            sum = 0;
        }

        return sum;
    }

    /**
     * Returns 0 for an empty list, and also when every value equals Double.MAX_VALUE, because that
     * is the starting sentinel.
     */
    public static double getMinimumDouble(List<Double> numbers) {
        double min = Double.MAX_VALUE;
        for (double number : numbers) {
            if (number < min) {
                min = number;
            }
        }
        if (min == Double.MAX_VALUE)
            min = 0;
        return min;
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, so only positive entries can replace it.
     * An empty list, or one with no positive entries, returns 0.
     */
    public static double getMaximumDouble(List<Double> numbers) {
        double max = Double.MIN_VALUE;
        for (double number : numbers) {
            if (number > max) {
                max = number;
            }
        }
        if (max == Double.MIN_VALUE)
            max = 0;
        return max;
    }

    public static double getAverageDouble(List<Double> numbers) {
        if (numbers.size() == 0)
            return 0;
        double sum = 0;
        for (double number : numbers) {
            sum += number;
        }
        return sum / numbers.size();
    }

    public static int getMinimumInteger(List<Integer> numbers) {
        int min = Integer.MAX_VALUE;
        for (int number : numbers) {
            if (number < min) {
                min = number;
            }
        }
        if (min == Integer.MAX_VALUE)
            min = 0;
        return min;
    }

    public static int getMaximumInteger(List<Integer> numbers) {
        int max = Integer.MIN_VALUE;
        for (int number : numbers) {
            if (number > max) {
                max = number;
            }
        }
        if (max == Integer.MIN_VALUE)
            max = 0;
        return max;
    }

    /**
     * Integer division truncates the mean, so [1, 2] gives 1. Empty input returns 0.
     */
    public static int getAverageInteger(List<Integer> numbers) {
        if (numbers.size() == 0)
            return 0;
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return sum / numbers.size();
    }

    /**
     * Formats as HH:mm:ss with hours taken modulo 24, so whole days are dropped: 90061000 ms is 25
     * h 1 min 1 s, shown as 01:01:01.
     */
    public static String getTimeDifferenceString(long diffInMillisec) {
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
        long sec = diffInSec % 60;
        long min = (diffInSec / 60) % 60;
        long hrs = (diffInSec / 60 / 60) % 24;
        return String.format("%02d", hrs) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
    }

    /**
     * Subtracts end from start, so the result is positive only when startTime is later, and
     * truncates to whole minutes: 150 seconds gives 2.
     */
    public static long getTimeDifference(Date startTime, Date endTime) {
        long diffInMillisec = startTime.getTime() - endTime.getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
        return TimeUnit.SECONDS.toMinutes(diffInSec);
    }

    /**
     * Takes the same difference as getTimeDifference, but divides by 60.0 and casts to long, which
     * truncates toward zero: 150 s gives 2.0 and −150 s gives −2.0.
     */
    public static double getJumpStartTimeDifference(Date startTime, Date endTime) {
        long diffInMillisec = startTime.getTime() - endTime.getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
        return (long) (diffInSec / 60.0);
    }
}
