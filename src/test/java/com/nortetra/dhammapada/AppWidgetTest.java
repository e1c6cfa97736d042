/*
 * Drives the home-screen widget through Robolectric's shadow AppWidgetManager. The tests place
 * widgets with a stored packed verse id, click views in their drawn layouts, and check the stored
 * ids, the drawn text and the intents sent. They also run the configure screen and the settings
 * screen, and rely on the asset's chapter names and verse numbers.
 */
package com.nortetra.dhammapada;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.*;

import com.nortetra.widget.ImageListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import style.ShadowStyle;

import static android.appwidget.AppWidgetManager.*;
import static com.nortetra.dhammapada.SettingsActivity.getWidgetVerse;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The verse is stored before updateWidget, so the first drawing already shows it.
     */
    private int place(int verse) {
        int id = home.createWidget(AppWidget.class, R.layout.app_widget);
        SettingsActivity.setWidgetVerse(app, id, verse);
        AppWidget.updateWidget(app, AppWidgetManager.getInstance(app), id, null);
        return id;
    }

    private View click(int id, int view) {
        home.getViewFor(id).findViewById(view).performClick();
        // A click posts its work to the main looper. Idling runs that work, so the view read back
        // is the redrawn one.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getViewFor(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void placingConfirmsOrCancels() {
        int id = home.createWidget(AppWidget.class, R.layout.app_widget);
        Intent start = new Intent().putExtra(EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(AppWidgetConfigure.class, start).setup().get();
        View root = screen.getWindow().getDecorView();
        Spanned title = (Spanned) ((TextView) screen.findViewById(R.id.configure_title)).getText();
        assertEquals(1, title.getSpans(0, title.length(), ShadowStyle.class).length);
        assertEquals("1. Yamaka (The Pairs), from verse 1", text(root, R.id.verse_selector));
        screen.findViewById(R.id.pick_verse_button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker has one row per chapter: 26, the length of CHAPTER_SIZES.
        assertEquals(26, picker.getListView().getAdapter().getCount());
        // Row 2 is chapter 3, whose first verse is 33. Confirming stores its packed id, 2*256+0 =
        // 512.
        shadowOf(picker).clickOnItem(2);
        assertEquals("3. Citta (The Mind), from verse 33", text(root, R.id.verse_selector));
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(512, getWidgetVerse(app, id));
        View drawn = home.getViewFor(id);
        assertEquals("Verse (33)", text(drawn, R.id.widget_title));
        assertEquals("Verse 33, first line.\nSecond line.", text(drawn, R.id.widget_text));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());

        Activity cancelled = Robolectric.buildActivity(AppWidgetConfigure.class, start).setup().get();
        cancelled.findViewById(R.id.cancel_button).performClick();
        // Cancelling, and starting with no EXTRA_APPWIDGET_ID at all, both finish with
        // RESULT_CANCELED.
        for (Activity a : new Activity[]{cancelled, Robolectric.buildActivity(AppWidgetConfigure.class).setup().get()}) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void nextAndPreviousStepOnlyTheirWidget() {
        // Next turns id 1 into 256, chapter 2's first verse, 21. Previous turns id 0 into
        // 25*256+1, verse 384. Each widget keeps its own id.
        int id = place(1), other = place(0);
        assertEquals("Verse (21)", text(click(id, R.id.widget_next), R.id.widget_title));
        assertEquals("Verse (384)", text(click(other, R.id.widget_previous), R.id.widget_title));
        assertEquals(256, getWidgetVerse(app, id));
        assertEquals(25 * 256 + 1, getWidgetVerse(app, other));
    }

    @Test
    public void verseAndHeaderOpenTheShownVerse() {
        // Packed id 2*256+1 opens with CHAPTER 3, counted from 1, and VERSE 1, a position counted
        // from 0.
        int id = place(2 * 256 + 1);
        for (int area : new int[]{R.id.widget_verse_area, R.id.widget_header_area}) {
            click(id, area);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(3, opened.getIntExtra("CHAPTER", 0));
            assertEquals(1, opened.getIntExtra("VERSE", 0));
        }
    }

    @Test
    public void settingsReachTheDrawnWidget() {
        View v = home.getViewFor(place(0));
        // By default the background is hidden and the colour layer takes the alpha 0x80 of
        // #80000000.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.widget_background).getVisibility());
        assertEquals(0x80, ((ImageView) v.findViewById(R.id.widget_color)).getImageAlpha());

        // commit writes synchronously, so the next place draws with these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widget_background", "1")
                .putString("widget_color", "#400D47A1").putString("widget_text_color", "#FFFFEB3B")
                .putString("widget_text_size", "20").putString("font_style", "1").commit();
        v = home.getViewFor(place(0));
        ImageView bg = v.findViewById(R.id.widget_background);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertNotNull(bg.getDrawable());
        ImageView color = v.findViewById(R.id.widget_color);
        // The alpha 0x40 of #400D47A1 goes to the image alpha, while the filter gets the same
        // colour made opaque.
        assertEquals(new PorterDuffColorFilter(0xFF0D47A1, PorterDuff.Mode.SRC_ATOP), color.getColorFilter());
        assertEquals(0x40, color.getImageAlpha());
        TextView t = v.findViewById(R.id.widget_text);
        assertEquals(0xFFFFEB3B, t.getCurrentTextColor());
        // The size is in sp, so the pixel size is 20 times scaledDensity. font_style 1 yields a
        // serif TypefaceSpan.
        assertEquals(20 * app.getResources().getDisplayMetrics().scaledDensity, t.getTextSize(), 0.01);
        assertEquals("serif", ((Spanned) t.getText()).getSpans(0, t.length(), TypefaceSpan.class)[0].getFamily());
    }

    @Test
    public void deletingRemovesTheStoredVerse() {
        int id = place(512);
        app.sendBroadcast(new Intent(ACTION_APPWIDGET_DELETED).setClass(app, AppWidget.class)
                .putExtra(EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Since 512 was stored first, reading the default 0 shows that the key was removed.
        assertEquals(0, getWidgetVerse(app, id));
    }

    @Test
    public void settingsScreenListsItsPreferences() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen has six top-level preferences, and the background one uses
        // ImageListPreference.
        assertEquals(6, s.getPreferenceScreen().getPreferenceCount());
        assertTrue(s.findPreference("widget_background") instanceof ImageListPreference);
    }
}
