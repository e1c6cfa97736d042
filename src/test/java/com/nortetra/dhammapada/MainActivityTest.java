/*
 * Checks MainActivity together with DhammapadaService. It covers the verse picked by intent
 * extras, the service the screen starts, and speaking or stopping from either the screen button or
 * the notification button, where each side shows the other's state. The launch helper replays the
 * system's part. Expected texts follow the "Verse N, first line.\nSecond line." pattern that the
 * lookup test checks.
 */
package com.nortetra.dhammapada;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call launch, which is why the teardown checks it.
     */
    private ServiceController<DhammapadaService> service;

    /** Launches the screen, then does the system's part: creates the service, the engine is ready. */
    private MainActivity launch(Intent intent) {
        // The order matters: the activity must request the service first, and the engine can be
        // reported ready only after the service has built it.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(DhammapadaService.class, started).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Lets posted work reach the notification before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private String text(MainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View notificationView() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1).contentView.apply(app, null);
    }

    /**
     * Gives back the resource id the button's drawable was made from, to compare against
     * speak_icon or stop_icon.
     */
    private int notificationButtonIcon() {
        ImageView button = notificationView().findViewById(R.id.speak_button);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheVerseOfItsIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        // With no extras the first verse is shown.
        assertEquals("Verse (1)", text(controller.get(), R.id.verse_title));
        assertEquals("Verse 1, first line.\nSecond line.", text(controller.get(), R.id.verse_text));
        // newIntent reaches the running activity, and the title changes to verse 34, so the extras
        // are read again for each new intent and not only on create.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("CHAPTER", 3).putExtra("VERSE", 1));
        assertEquals("Verse (34)", text(controller.get(), R.id.verse_title));

        // Chapter 26, verse 0 shows reference 383, whatever the action and the VIEW extra.
        MainActivity fromWidget = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("CHAPTER", 26).putExtra("VERSE", 0).putExtra("VIEW", 4)).setup().get();
        assertEquals("Verse (383)", text(fromWidget, R.id.verse_title));
    }

    @Test
    public void startsTheServiceWhoseNotificationShowsTheVerse() {
        launch(new Intent(app, MainActivity.class));
        assertTrue(DhammapadaService.isRunning());
        View content = notificationView();
        assertEquals("Verse (1)", ((TextView) content.findViewById(R.id.notification_text)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.speak_button).getVisibility());
        assertEquals(R.drawable.speak_icon, notificationButtonIcon());
    }

    @Test
    public void speakAndStopFromTheScreenAndTheNotification() {
        MainActivity screen = launch(new Intent(app, MainActivity.class));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        View speak = screen.findViewById(R.id.speak_verse_button);
        // The first click speaks the verse and turns the screen label into "Stop" and the
        // notification icon into stop_icon. The second click stops speech.
        speak.performClick();
        assertEquals("Verse 1, first line.\nSecond line.", shadowOf(engine).getLastSpokenText());
        assertEquals("Stop", text(screen, R.id.speak_verse_button));
        assertEquals(R.drawable.stop_icon, notificationButtonIcon());
        speak.performClick();
        assertTrue(shadowOf(engine).isStopped());
        assertEquals("Speak", text(screen, R.id.speak_verse_button));

        // The notification click sends a broadcast, and the idle delivers it so the service speaks
        // a second time.
        notificationView().findViewById(R.id.speak_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(engine).getSpokenTextList().size());
        // The idle above also delivered the engine's done report. So this click starts speech
        // again, and the notification button, now a stop button, ends it after the next idle.
        speak.performClick();
        notificationView().findViewById(R.id.speak_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(engine).isStopped());
        assertFalse(DhammapadaService.isSpeaking());
        assertEquals(R.drawable.speak_icon, notificationButtonIcon());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        // No intent and no service: the test checks only the activity start that Robolectric
        // records.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
