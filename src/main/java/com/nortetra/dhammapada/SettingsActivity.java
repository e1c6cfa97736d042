/*
 * Backs the app's preference screen and exposes each setting as a typed static read over the
 * default SharedPreferences. Nothing is cached: list values are stored as strings and parsed on
 * every read, so a change shows at the next read. Each widget's packed verse id is stored under a
 * key built from its widget id.
 */
package com.nortetra.dhammapada;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;


/**
 * The app's settings screen, and the static reads and writes of those settings over the default
 * SharedPreferences. The defaults here match the ones of the preferences XML.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applySettings(this, this);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sets the activity's theme from the theme setting; called before super.onCreate.
     */
    public static void applySettings(Context context, Activity activity) {
        // Only the exact value "dark" picks the dark theme. A missing value, or any other value,
        // gives the light theme.
        activity.setTheme("dark".equals(prefs(context).getString("theme", "light"))
                ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light);
    }

    /** Position in the array of widget backgrounds; 0 is none. */
    private static int backgroundIndex(Context context) {
        return Integer.parseInt(prefs(context).getString("widget_background", "0"));
    }

    public static boolean hasWidgetBackground(Context context) {
        return backgroundIndex(context) > 0;
    }

    public static int getWidgetBackground(Context context) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.widget_backgrounds);
        // A slot that holds no resource gives id 0. The TypedArray is recycled only after the
        // read.
        int id = backgrounds.getResourceId(backgroundIndex(context), 0);
        backgrounds.recycle();
        return id;
    }

    public static int getWidgetColor(Context context) {
        // parseColor takes #RRGGBB or #AARRGGBB, and the default #80000000 has alpha 0x80. An
        // unknown string throws IllegalArgumentException.
        return Color.parseColor(prefs(context).getString("widget_color", "#80000000"));
    }

    public static int getWidgetTextColor(Context context) {
        return Color.parseColor(prefs(context).getString("widget_text_color", "#FFFFFFFF"));
    }

    /** In sp. */
    public static int getWidgetTextSize(Context context) {
        // A stored string that isn't numeric makes this read, and the other parseInt reads, throw
        // NumberFormatException.
        return Integer.parseInt(prefs(context).getString("widget_text_size", "14"));
    }

    /** 0 default, 1 serif, 2 sans-serif. */
    public static int getFontStyle(Context context) {
        return Integer.parseInt(prefs(context).getString("font_style", "0"));
    }

    public static int getWidgetVerse(Context context, int appWidgetId) {
        // Each widget keeps its own packed verse id. A widget that was never set, or whose key was
        // removed, reads 0, which is the book's first verse.
        return prefs(context).getInt("widget_verse_" + appWidgetId, 0);
    }

    public static void setWidgetVerse(Context context, int appWidgetId, int verse) {
        prefs(context).edit().putInt("widget_verse_" + appWidgetId, verse).apply();
    }

    public static void removeWidget(Context context, int appWidgetId) {
        // Once the key is removed, getWidgetVerse falls back to 0.
        prefs(context).edit().remove("widget_verse_" + appWidgetId).apply();
    }
}
