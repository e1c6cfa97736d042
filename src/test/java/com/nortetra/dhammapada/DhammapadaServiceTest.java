/*
 * Drives DhammapadaService through its static helpers in Robolectric. Before each test a recording
 * listener is installed, the service is created, and the test calls the shadow engine's init
 * listener with SUCCESS so that speak, stop and the voice helpers have a ready engine. Speech
 * callbacks are kept in order as strings in heard. Notifications are read back from the shadow
 * NotificationManager under id 1. The service is destroyed after each test.
 */
package com.nortetra.dhammapada;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import res.SpeechListener;

import java.util.*;

import static android.speech.tts.TextToSpeech.*;
import static com.nortetra.dhammapada.DhammapadaService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DhammapadaServiceTest {
    /**
     * Serves as the notification channel id and also as the prefix of the SPEAK and STOP_SPEAK
     * broadcast actions, as the assertions show.
     */
    private static final String ID = "com.nortetra.dhammapada.id_javanese";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Each callback appends its name followed by its arguments run together, so onInit(0) becomes
     * "init0" and onStop("w", true) becomes "stopwtrue". One toString can then check the whole
     * order of events.
     */
    private final List<String> heard = new ArrayList<>();
    private ServiceController<DhammapadaService> service;
    private TextToSpeech tts;

    @Before
    public void create() {
        // Installed before the engine reports ready, so the init0 report from the setup below is
        // recorded too.
        setListener(new SpeechListener() {
            public void onInit(int s) { heard.add("init" + s); }
            public void onStart(String u) { heard.add("start" + u); }
            public void onDone(String u) { heard.add("done" + u); }
            public void onError(String u, int c) { heard.add("error" + u + c); }
            public void onStop(String u, boolean i) { heard.add("stop" + u + i); }
        });
        service = Robolectric.buildService(DhammapadaService.class).create();
        // Taken right after create, so this is the last engine made, the one built while the
        // service was created.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test plays the engine's part by calling the captured init listener with SUCCESS,
        // which is 0 and gives the "init0" entry.
        shadowOf(tts).getOnInitListener().onInit(SUCCESS);
    }

    @After
    public void destroy() {
        service.destroy();
    }

    @Test
    public void createPostsForegroundNotification() {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertSame(n, shadowOf(nm).getNotification(1));
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(ID).getImportance());
        assertEquals(ID, n.getChannelId());
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_text), n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(isRunning());
    }

    @Test
    public void speaksAndReportsProgress() {
        // isSpeaking stays true until the main looper runs the queued start and done reports,
        // which add "startu" and "doneu".
        assertEquals(SUCCESS, speak("hi", QUEUE_FLUSH, "u"));
        assertEquals("hi", shadowOf(tts).getLastSpokenText());
        assertTrue(isSpeaking());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isSpeaking());
        speak("hi", QUEUE_FLUSH, "v");
        // stop() clears isSpeaking, yet the expected list below holds no entry for "v".
        stop();
        assertFalse(isSpeaking());
        // This is the progress listener the service put on the engine. Calling it directly feeds
        // the service the engine's stop and error reports.
        UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        speak("hi", QUEUE_FLUSH, "w");
        engine.onStop("w", true);
        assertFalse(isSpeaking());
        speak("hi", QUEUE_FLUSH, "x");
        engine.onError("x", ERROR_NETWORK);
        assertFalse(isSpeaking());
        // The error code -6 is ERROR_NETWORK written into the string. Apart from init, only the
        // utterances u, w and x leave a trace.
        assertEquals("[init0, startu, doneu, stopwtrue, errorx-6]", heard.toString());
    }

    /**
     * Posts through updateNotification and then inflates the RemoteViews of notification 1, so the
     * test can read real views and click them.
     */
    private View show(String text, int state) {
        service.get().updateNotification(text, state, null);
        return shadowOf(nm).getNotification(1).contentView.apply(app, null);
    }

    @Test
    public void notificationButtonSpeaksOrStops() {
        // State 0 gives a speak button that broadcasts SPEAK to this package only, and state 1
        // swaps its icon to stop_icon and makes it send STOP_SPEAK. Empty text hides the button.
        View v = show("text", 0);
        assertEquals("text", ((TextView) v.findViewById(R.id.notification_text)).getText().toString());
        v.findViewById(R.id.speak_button).performClick();
        // Broadcasts build up in order, so index 0 is this click and index 1 is the click further
        // down.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ID + ".action.SPEAK", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        ImageView stop = show("text", 1).findViewById(R.id.speak_button);
        assertEquals(R.drawable.stop_icon, shadowOf(stop.getDrawable()).getCreatedFromResId());
        stop.performClick();
        assertEquals(ID + ".action.STOP_SPEAK", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertEquals(View.INVISIBLE, show("", 0).findViewById(R.id.speak_button).getVisibility());
        // The manager is cleared first, so the count of 0 shows that the update below posted
        // nothing while notifications are disabled.
        nm.cancelAll();
        shadowOf(nm).setNotificationsEnabled(false);
        service.get().updateNotification("text", 0, null);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void voicesAnswerFromEngineOrNeutral() {
        // addVoice and addLanguageAvailability put the voice and Locale.US into the shadow
        // engine's static state, which the service's helpers then read.
        Voice voice = new Voice("v1", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        ShadowTextToSpeech.addVoice(voice);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        List<Voice> voices = new ArrayList<>();
        fillVoices(voices);
        assertEquals("v1", voices.get(0).getName());
        assertNull(findVoice("v2"));
        assertEquals(SUCCESS, setVoice(findVoice("v1")));
        assertSame(voice, shadowOf(tts).getCurrentVoice());
        assertNull(getDefaultVoice()); // the stand-in has no default voice
        assertEquals(LANG_COUNTRY_VAR_AVAILABLE, setLanguage(Locale.US));
        // With only Locale.US registered, the UK locale matches on language alone and gives
        // LANG_AVAILABLE.
        assertEquals(LANG_AVAILABLE, checkLanguage(Locale.UK));
        // After shutdown every helper gives a neutral answer: an empty list, null, ERROR or
        // LANG_NOT_SUPPORTED.
        shutdown();
        voices.clear();
        fillVoices(voices);
        assertTrue(voices.isEmpty());
        assertNull(findVoice("v1"));
        assertEquals(ERROR, setVoice(null));
        assertEquals(LANG_NOT_SUPPORTED, setLanguage(Locale.US));
        assertEquals(LANG_NOT_SUPPORTED, checkLanguage(Locale.US));
    }

    @Test
    public void destroyStopsAndShutsEngineDown() {
        // Destroying the service both stops and shuts down the engine and clears isRunning.
        service.destroy();
        assertTrue(shadowOf(tts).isStopped());
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(isRunning());
    }
}
