/*
 * Runs the screensaver under Robolectric in a hand-built window. The tests check its first verse,
 * the outline span, the rotation timing, the layout orientation, and how DreamConfigure's settings
 * reach it. Time moves only by idling the paused main looper. The shown verse is read from the
 * TextSwitcher's current child, whose first line is the title.
 */
package com.nortetra.dhammapada;

import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.preference.*;
import android.view.*;
import android.widget.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import style.CustomCharacterStyle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class DayDreamServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DayDreamService dream;

    private DayDreamService attach() throws Exception {
        // A PhoneWindow is built by reflection, put into the dream's mWindow field and added to
        // the window manager, so the dream has a window to inflate its views into and find them
        // in.
        dream = Robolectric.buildService(DayDreamService.class).create().get();
        Window w = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
                .getConstructor(Context.class).newInstance(dream);
        ReflectionHelpers.setField(dream, "mWindow", w);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // the system's, for a bright dream
        WindowManager wm = dream.getSystemService(WindowManager.class);
        w.setWindowManager(wm, null, "dream");
        wm.addView(w.getDecorView(), w.getAttributes());
        dream.onAttachedToWindow();
        // Idling for zero seconds runs the work posted while attaching.
        idle(0);
        return dream;
    }

    private void idle(int seconds) {
        TextSwitcher t = dream.findViewById(R.id.dream_text);
        // Robolectric's showNext does not move mWhichChild, which getNextView reads
        if (t != null) ReflectionHelpers.setField(t, "mWhichChild", t.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private TextView text() {
        return (TextView) ((TextSwitcher) dream.findViewById(R.id.dream_text)).getCurrentView();
    }

    private String title() {
        return text().getText().toString().split("\n")[0];
    }

    private Object image() {
        return ((ImageView) ((ImageSwitcher) dream.findViewById(R.id.dream_images)).getCurrentView()).getDrawable();
    }

    @Test
    public void showsStoredVerseOnStart() throws Exception {
        attach().onDreamingStarted();
        Spanned s = (Spanned) text().getText();
        // The text is the title, a blank line, then the first verse. The stored id has already
        // moved on to the next verse, 1.
        assertEquals("Verse (1)\n\n" + VerseLookup.find(app, 1, 0).text, s.toString());
        TextPaint p = new TextPaint();
        // The first outline span, applied to a fresh paint, gives the accent colour as a stroke,
        // while the view's own text colour fills the glyphs.
        s.getSpans(0, s.length(), CustomCharacterStyle.class)[0].updateDrawState(p);
        assertEquals(app.getColor(R.color.dream_accent), p.getColor());
        assertEquals(Paint.Style.STROKE, p.getStyle());
        assertEquals(app.getColor(R.color.dream_text_color), text().getCurrentTextColor());
        assertNotNull(image());
        assertTrue(dream.isScreenBright());
        assertEquals(1, DreamConfigure.getVerse(app));
    }

    @Test
    public void outlineWidensWithScale() {
        TextPaint a = new TextPaint(), b = new TextPaint();
        new CustomCharacterStyle(0, 1).updateDrawState(a);
        new CustomCharacterStyle(0, 2).updateDrawState(b);
        assertTrue(b.getStrokeWidth() > a.getStrokeWidth());
    }

    @Test
    public void rotatesEveryIntervalNotBelow30sUntilStopped() throws Exception {
        // 10 seconds is asked for, but the dream waits at least 30. At 10 s verse 1 still shows,
        // at 30 s id 1 (verse 2) shows, and at 60 s id 256 (verse 21, chapter 2's first) shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dream_interval", "10").commit();
        attach().onDreamingStarted();
        Object first = image();
        idle(10);
        assertEquals("Verse (1)", title());
        idle(20);
        assertEquals("Verse (2)", title());
        assertNotNull(image());
        // Each rotation also changes the image.
        assertNotSame(first, image());
        idle(30);
        assertEquals("Verse (21)", title());
        // After the dream stops, five more minutes bring no rotation.
        dream.onDreamingStopped();
        idle(300);
        assertEquals("Verse (21)", title());
    }

    @Test
    public void containerFollowsOrientation() throws Exception {
        // Changing qualifiers alters the configuration, but onConfigurationChanged must be called
        // by hand for the container to switch.
        RuntimeEnvironment.setQualifiers("+land");
        LinearLayout c = attach().findViewById(R.id.dream_container);
        assertEquals(LinearLayout.HORIZONTAL, c.getOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        dream.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(LinearLayout.VERTICAL, c.getOrientation());
    }

    @Test
    public void configuredSettingsAreUsedByDream() throws Exception {
        DreamConfigure screen = Robolectric.buildActivity(DreamConfigure.class).setup().get();
        // Setting these two preferences writes through to the shared preferences that
        // DreamConfigure's getters read.
        assertEquals(2, screen.getPreferenceScreen().getPreferenceCount());
        ((ListPreference) screen.findPreference("dream_interval")).setValue("300");
        ((CheckBoxPreference) screen.findPreference("dream_bright")).setChecked(false);
        assertEquals(300, DreamConfigure.getInterval(app));
        attach().onDreamingStarted();
        assertFalse(dream.isScreenBright());
        // With a 300 s interval, the first verse stays until exactly 300 s have passed.
        idle(299);
        assertEquals("Verse (1)", title());
        idle(1);
        assertEquals("Verse (2)", title());
    }
}
