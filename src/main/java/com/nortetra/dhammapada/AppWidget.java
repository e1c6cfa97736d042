/*
 * Draws each home-screen verse widget and moves it through the verses. updateWidget reads the
 * widget's stored verse id and the display settings, then fills a RemoteViews with the background,
 * the tint, the verse text and the title. It also attaches three click actions: open the verse in
 * MainActivity, or send an update broadcast back to this provider, with or without a "previous"
 * extra. onReceive records that extra in the previous field before the base class dispatches to
 * onUpdate, which steps each widget's stored id forward or back and redraws it. onDeleted drops
 * the settings of removed widgets.
 */
package com.nortetra.dhammapada;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.text.HtmlCompat;

import compat.DialogCompat;

import com.nortetra.dhammapada.VerseText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppWidget extends AppWidgetProvider {

    /**
     * Set in onReceive and read in onUpdate during the same broadcast; the framework calls
     * onUpdate from super.onReceive, so the flag must be assigned before that call. True steps
     * back a verse, false steps forward.
     */
    private boolean previous;

    /**
     * Other classes can call this, as the configure activity does, to draw one widget without
     * changing its stored verse; only onUpdate advances the verse before calling it.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle newOptions) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        boolean bg = SettingsActivity.hasWidgetBackground(context);

        // With no background chosen the image view is made invisible rather than cleared, so it
        // still takes its place in the layout.
        if (bg) {
            views.setImageViewResource(R.id.widget_background, SettingsActivity.getWidgetBackground(context));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 128 of 255 draws the background at about half opacity; setImageAlpha is used
                // from Jelly Bean on, the older setAlpha below it.
                views.setInt(R.id.widget_background, "setImageAlpha", 128);
            } else
                views.setInt(R.id.widget_background, "setAlpha", 128);
            views.setViewVisibility(R.id.widget_background, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_background, View.INVISIBLE);
        }

        int ncolor = SettingsActivity.getWidgetColor(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The stored color carries its own alpha. OR-ing with 0xFF000000 makes the filter
            // color opaque, and the original alpha goes to the view separately; for example
            // 0x80FF0000 gives filter 0xFFFF0000 and image alpha 128.
            views.setInt(R.id.widget_color, "setColorFilter", (ncolor | 0xFF000000));
            views.setInt(R.id.widget_color, "setImageAlpha", Color.alpha(ncolor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            views.setInt(R.id.widget_color, "setColorFilter", (ncolor | 0xFF000000));
            views.setInt(R.id.widget_color, "setAlpha", Color.alpha(ncolor));
        } else {
            // older platforms: tint through the hidden setDrawableParameters method
            try {
                // Scans the declared methods by name and invokes the first setDrawableParameters
                // found; if there is none the loop ends and no tint is set. Reflection failures
                // are rethrown as unchecked exceptions.
                Method[] methods = Class.forName(RemoteViews.class.getName()).getDeclaredMethods();
                int length = methods.length;
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        Method method = methods[i];
                        if (method.getName().equals("setDrawableParameters")) {
                            method.setAccessible(true);
                            method.invoke(views, new Object[]{R.id.widget_color, false, Color.alpha(ncolor), ncolor | 0xFF000000, PorterDuff.Mode.SRC_ATOP, 0});
                            break;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        views.setViewVisibility(R.id.widget_color, View.VISIBLE);

        // fontStyle: 1=Serif, 2=Sans-serif, anything else keeps the default
        int fontStyle = SettingsActivity.getFontStyle(context);
        float wtextSize = (float) SettingsActivity.getWidgetTextSize(context);
        int id = SettingsActivity.getWidgetVerse(context, appWidgetId);
        // The id packs the chapter, counted from zero, in its second byte and the verse in its low
        // byte: id 0x0305 (773) gives chapter 3 + 1 = 4 and verse 5.
        int chapter = (id & 0xFF00) / 256 + 1;
        int verse = id & 0xFF;
        String wtext = "";
        String wtitle = "";
        try {
            VerseText vt = VerseLookup.find(context,chapter,verse);
            // Newlines become <br/> so they survive HTML parsing as line breaks; the parsed result
            // is then flattened back to a plain string without markup.
            wtext = HtmlCompat.fromHtml(vt.text.toString().replace("\n","<br/>"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
            wtitle = String.format("%s (%s)", context.getString(R.string.verse_label), vt.reference);
        }catch (Exception e) {}
        int wtextColor = SettingsActivity.getWidgetTextColor(context);

        SpannableString wcontext = new SpannableString(wtext);
        if (fontStyle == 1) {
            TypefaceSpan span = new TypefaceSpan("serif");
            wcontext.setSpan(span, 0, wtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (fontStyle == 2) {
            TypefaceSpan span = new TypefaceSpan("sans-serif");
            wcontext.setSpan(span, 0, wtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        views.setFloat(R.id.widget_text, "setTextSize", wtextSize);
        views.setInt(R.id.widget_text, "setTextColor", wtextColor);
        views.setTextViewText(R.id.widget_text, wcontext);
        views.setInt(R.id.widget_next, "setTextColor", wtextColor);
        views.setInt(R.id.widget_previous, "setTextColor", wtextColor);
        views.setInt(R.id.widget_title, "setTextColor", wtextColor);
        views.setTextViewText(R.id.widget_title, wtitle);

        // Tapping the verse or the header opens MainActivity at this chapter and verse; VIEW is
        // passed through as 4.
        Intent msgIntent = new Intent(Intent.ACTION_MAIN);
        msgIntent.putExtra("CHAPTER", chapter);
        msgIntent.putExtra("VERSE", verse);
        msgIntent.putExtra("VIEW", 4);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        msgIntent.setClass(context, MainActivity.class);
        // Each widget gets its own block of request codes: the base for the open action, base+1
        // for next, base+2 for previous. PendingIntents that match in intent and request code are
        // shared, and next and previous differ only in an extra, which matching ignores. With one
        // code, FLAG_UPDATE_CURRENT would make one button reuse the other's extras. Widget 7 uses
        // 700000, 700001 and 700002.
        int broadcastId = appWidgetId * 100000;
        PendingIntent msgPendingIntent = PendingIntent.getActivity(context, broadcastId, msgIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_verse_area, msgPendingIntent);
        views.setOnClickPendingIntent(R.id.widget_header_area, msgPendingIntent);

        int ids[] = new int[]{appWidgetId};
        // Next is a plain update broadcast for this widget alone; with no previous extra,
        // onReceive leaves the flag false and onUpdate moves forward.
        Intent nextIntent = new Intent(context, AppWidget.class);
        nextIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context,
                broadcastId + 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_next, nextPendingIntent);

        Intent prevIntent = new Intent(context, AppWidget.class);
        prevIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // This extra is what onReceive reads to make onUpdate step backwards.
        prevIntent.putExtra("previous", true);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context,
                broadcastId + 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_previous, prevPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing redraws the widget at its current verse without advancing it.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int id : appWidgetIds)
            SettingsActivity.removeWidget(context, id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Reset on every update broadcast so a value from an earlier previous tap is not
            // reused; updates the system schedules carry no extra and advance forward.
            previous = false;
            Bundle extras = intent.getExtras();
            if (extras != null)
                previous = extras.getBoolean("previous", false);
        }
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every update, including one the system schedules, advances each listed widget by one
        // verse before redrawing it.
        for (int appWidgetId : appWidgetIds) {
            int ncurrent = SettingsActivity.getWidgetVerse(context, appWidgetId);
            // The neighbouring id is stored first, because updateWidget reads the verse back from
            // settings rather than taking it as an argument.
            int nnext = (previous) ? VerseLookup.previousIndex(ncurrent) : VerseLookup.nextIndex(ncurrent);
            SettingsActivity.setWidgetVerse(context, appWidgetId, nnext);
            // Widget options are read only from Jelly Bean on; below it null is passed.
            Bundle newOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ?
                    DialogCompat.getWidgetOptions(appWidgetManager, appWidgetId) : null;
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }
}
