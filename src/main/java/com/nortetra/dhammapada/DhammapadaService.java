/*
 * Keeps one text-to-speech engine alive behind a foreground service and exposes it through static
 * methods. onCreate records the instance, posts the foreground notification and creates the engine
 * with the service as its init listener. onInit marks the engine ready and registers the service
 * for utterance callbacks, which update the shared speaking flag and pass events on to one
 * registered SpeechListener. The engine, flags, listener and cache are static, so callers use them
 * without a service reference, and the static engine calls check for a missing engine and fall
 * back to null, false, ERROR or LANG_NOT_SUPPORTED. updateNotification redraws the same
 * notification with the current text and a speak or stop button.
 */
package com.nortetra.dhammapada;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import compat.DialogCompat;
import compat.TtsHelper;
import compat.UtteranceListener;

import res.SpeechListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("deprecation")
public class DhammapadaService extends Service implements UtteranceListener, TextToSpeech.OnInitListener {
    private NotificationCompat.Builder builder;
    private NotificationManagerCompat notifier;
    private static final Object lock = new Object();
    private static TextToSpeech tts;
    private static DhammapadaService instance;
    /**
     * True only after a successful init and until shutdown; it decides whether the notification
     * shows the speak button.
     */
    private static boolean ready;
    /**
     * Set when speech is queued or starts, and cleared by stop and by the done, error and stop
     * callbacks.
     */
    private static boolean speaking;
    private static int initStatus;
    private static SpeechListener listener;
    /**
     * Shared cache with a maximum of 4000 entries under the default size of one per entry; it
     * belongs to the class, not to a service instance.
     */
    private static LruCache<Object, Object> cache = new LruCache<>(4000);

    public static void init(Context ctx, TextToSpeech.OnInitListener init) {
        // The engine is ready for use only after its OnInitListener reports success.
        tts = TtsHelper.create(ctx, init);
    }

    @Override
    public void onInit(int status) {
        initStatus = status;
        ready = status == TextToSpeech.SUCCESS;
        // Utterance callbacks are registered only when the engine started successfully.
        if (ready)
            TtsHelper.setUtteranceListener(tts, this);
        // The listener gets the raw status either way; an exception it throws is caught here.
        if (listener != null) {
            try {
                listener.onInit(status);
            } catch (Exception e) {

            }
        }
    }

    public static Set getVoices() {
        try {
            if (tts != null)
                return TtsHelper.getVoices(tts);
        } catch (Exception e) {

        }
        return null;
    }

    public static DhammapadaService getInstance() {
        return instance;
    }

    /**
     * Request code 1 with FLAG_CANCEL_CURRENT means each call cancels the previous PendingIntent
     * and makes a new one carrying this id. SINGLE_TOP with CLEAR_TOP brings back a running
     * MainActivity instead of stacking another.
     */
    public static PendingIntent createNotificationIntent(int id, Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationId", id);
        PendingIntent rpIntent = PendingIntent.getActivity(ctx, 1,
                intent, PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        return rpIntent;
    }

    public static LruCache<Object, Object> getCache() {
        return cache;
    }

    public static Voice getDefaultVoice() {
        try {
            if (tts != null)
                return TtsHelper.getDefaultVoice(tts);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Matches the exact voice name; returns null when nothing matches or there is no engine.
     */
    public static Voice findVoice(String name) {
        if (tts != null) {
            List<Voice> voices = new ArrayList<>();
            TtsHelper.fillVoices(tts, voices);
            for (Voice voice : voices) {
                if (voice.getName().equals(name))
                    return voice;
            }
        }
        return null;
    }

    public static void fillVoices(List voices) {
        try {
            if (tts != null)
                TtsHelper.fillVoices(tts, voices);
        } catch (Exception e) {
        }
    }

    private void showNotification() {
        int smallIcon = R.drawable.notification_icon;
        int bigIcon = R.drawable.app_icon;

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required from Android O and must exist before the builder below posts
            // to its id. It is made quiet: no sound, vibration, lights or badge.
            NotificationChannelCompat spec = new NotificationChannelCompat.Builder(
                    "com.nortetra.dhammapada.id_javanese",
                    NotificationManager.IMPORTANCE_LOW)
                    .setName(getString(R.string.notification_title))
                    .setShowBadge(false)
                    .setSound(null, null)
                    .setVibrationEnabled(false)
                    .setLightsEnabled(false)
                    .setDescription(getString(R.string.notification_title))
                    .build();
            notifier.createNotificationChannel(spec);
        }
        PendingIntent rpIntent = createNotificationIntent(1, getApplicationContext());

        // From Honeycomb the builder is kept in a field because updateNotification reuses it;
        // below that a Notification is built by hand with a custom layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new NotificationCompat.Builder(this, "com.nortetra.dhammapada.id_javanese");
            notification = builder
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setContentTitle(getString(R.string.notification_title))
                    .setContentText(getString(R.string.notification_text))
                    .setSmallIcon(smallIcon)
                    .setCategory("service")
                    .setContentIntent(rpIntent)
                    .build();
        } else {
            RemoteViews rv = new RemoteViews(getPackageName(),
                    R.layout.notification);
            rv.setTextViewText(R.id.notification_text, getString(R.string.notification_text));
            notification = new Notification(bigIcon, getString(R.string.notification_text), java.lang.System.currentTimeMillis());
            notification.contentView = rv;
            notification.contentIntent = rpIntent;
        }
        // Notification id 1 is the one updateNotification later replaces. getInstance() is
        // non-null here because onCreate sets instance before calling this.
        DialogCompat.startForeground(getInstance(), 1, notification);
    }

    public static int checkLanguage(Locale loc) {
        try {
            if (tts != null)
                return TtsHelper.isLanguageAvailable(tts, loc);
        } catch (Exception e) {

        }
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static boolean isSpeaking() {
        // Returns the flag only while an engine exists; after shutdown it reports false.
        try {
            if (tts != null)
                return speaking;
        } catch (Exception e) {

        }
        return false;
    }

    public static void setListener(SpeechListener l) {
        listener = l;
    }

    public static int setLanguage(Locale loc) {
        try {
            if (tts != null)
                return TtsHelper.setLanguage(tts, loc);
        } catch (Exception e) {

        }
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    public static int setVoice(Voice voice) {
        if (tts != null)
            return TtsHelper.setVoice(tts, voice);
        return TextToSpeech.ERROR;
    }

    public static void shutdown() {
        if (tts != null) {
            TtsHelper.shutdown(tts);
            // Clearing ready hides the speak button in later notification updates; a new init is
            // needed before speaking again.
            ready = false;
            tts = null;
        }
    }

    public static int speak(String text, int queueMode, String utteranceId) {
        int result = TextToSpeech.ERROR;
        try {
            if (tts != null) {
                result = TtsHelper.speak(tts,text,queueMode, utteranceId);
                // speaking is set as soon as the text is queued, before onStart arrives.
                if (result == TextToSpeech.SUCCESS) {
                    speaking = true;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static void stop() {
        if (tts != null)
            TtsHelper.stop(tts);
        // Cleared even when there is no engine.
        speaking = false;
    }

    @Override
    public void onDone(String utteranceId) {
        speaking = false;
        if (listener != null)
            listener.onDone(utteranceId);
    }

    @Override
    public void onRangeStart(String utteranceId, int start, int end, int frame) {

    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        speaking = false;
        if (listener != null)
            listener.onError(utteranceId, errorCode);
    }

    @Override
    public void onStart(String utteranceId) {
        speaking = true;
        if (listener != null)
            listener.onStart(utteranceId);
    }

    @Override
    public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {

    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        speaking = false;
        if (listener != null)
            listener.onStop(utteranceId, interrupted);
    }

    @Override
    public void onAudioChunk(String utteranceId, byte[] chunk) {

    }

    public void updateNotification(String notificationStr, int state, PendingIntent rpIntent) {
        // Returns without changes when notifications are turned off for the app.
        if (!notifier.areNotificationsEnabled())
            return;
        try {
            RemoteViews rv = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rv = new RemoteViews(getPackageName(), R.layout.notification_v24);
            } else {
                rv = new RemoteViews(getPackageName(),
                        R.layout.notification);
            }
            Notification notification;
            // A button is set up only with non-empty text, a ready engine and a state of 0 or
            // more. State 1 shows the stop icon and sends STOP_SPEAK; any other such state shows
            // the speak icon and sends SPEAK. Null or empty text hides the button.
            if (notificationStr != null && notificationStr.length() > 0) {
                rv.setTextViewText(R.id.notification_text, notificationStr);
                if (ready && state >= 0) {
                    rv.setImageViewResource(R.id.speak_button, state == 1 ? R.drawable.stop_icon : R.drawable.speak_icon);
                    rv.setViewVisibility(R.id.speak_button, View.VISIBLE);
                    String action = state == 1 ? "com.nortetra.dhammapada.id_javanese.action.STOP_SPEAK"
                            : "com.nortetra.dhammapada.id_javanese.action.SPEAK";
                    Intent speakIntent = new Intent(action);
                    // setPackage limits the broadcast to this app.
                    speakIntent.setPackage(getPackageName());
                    PendingIntent msgPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 115,
                            speakIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    rv.setOnClickPendingIntent(R.id.speak_button, msgPendingIntent);
                }
            } else {
                rv.setViewVisibility(R.id.speak_button, View.INVISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Uses the builder created in showNotification, which onCreate runs first.
                builder.setContent(rv);
                builder.setContentIntent(rpIntent);
                notification = builder.build();
            } else {
                notification = new Notification(R.drawable.app_icon, notificationStr,
                        java.lang.System.currentTimeMillis());
                notification.contentView = rv;
                notification.contentIntent = rpIntent;
            }
            // Same id 1 as startForeground, so this replaces the foreground notification rather
            // than adding a second one.
            notifier.notify(1, notification);
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before showNotification, which starts the foreground through
        // getInstance().
        instance = this;
        notifier = NotificationManagerCompat.from(getApplicationContext());
        showNotification();
        init(this, this);
    }

    @Override
    public void onDestroy() {
        // Speech is stopped before shutdown; clearing instance afterwards makes isRunning report
        // false.
        if (tts != null) {
            TtsHelper.stop(tts);
            shutdown();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The service ends when the user removes the app's task.
        stopSelf();
    }
}
