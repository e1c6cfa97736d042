/*
 * Shows the screensaver's preference screen from R.xml.dream_preferences and gives static getters
 * and setters over the default SharedPreferences, which the screen writes and the dream reads.
 * Each read has its own default, so unset keys give 60 seconds, a bright screen and verse id 0.
 */
package com.nortetra.dhammapada;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;


/**
 * The screensaver's settings screen, and the static reads and writes of its settings over the
 * default SharedPreferences.
 */
@SuppressWarnings("deprecation")
public class DreamConfigure extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dream_preferences);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Seconds between two verses. */
    public static int getInterval(Context context) {
        // The list preference stores a string, so it is parsed on every read. A value that isn't a
        // decimal integer throws NumberFormatException.
        return Integer.parseInt(prefs(context).getString("dream_interval", "60"));
    }

    public static boolean isScreenBright(Context context) {
        return prefs(context).getBoolean("dream_bright", true);
    }

    /** The packed id of the next verse to show. */
    public static int getVerse(Context context) {
        return prefs(context).getInt("dream_verse", 0);
    }

    public static void setVerse(Context context, int verse) {
        prefs(context).edit().putInt("dream_verse", verse).apply();
    }
}
