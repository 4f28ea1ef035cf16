package com.peltatra.pro;

import com.peltatra.pro.models.Profile;

import java.util.Date;

/**
 * State shared across screens for the life of the process.
 */
public class Globals {

    /**
     * The signed-in user's profile, loaded from the database or from the server's reply.
     */
    public static Profile profile;

    /**
     * The day chosen in the diary; null until the diary picks one.
     */
    public static Date diarySelectedDate;

    /**
     * Whether the step counting service is running.
     */
    public static boolean stepServiceRunning;
}
