/*
 * Shows one verse chosen by the launching intent's CHAPTER and VERSE extras and lets the user have
 * it read aloud. The speak button and the broadcasts from the notification both go through
 * speakVerse or stopSpeaking. Every change, including each callback from the speech engine, ends
 * in refresh, which reads DhammapadaService.isSpeaking and redraws both the button and the
 * notification. The title field is shared by the shown verse, the utterance and the notification.
 */
package com.nortetra.dhammapada;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.nortetra.widget.JustifyTextView;

import res.SpeechListener;

/**
 * The launcher screen: shows one verse, reads it aloud through DhammapadaService and keeps the
 * service's notification, whose button sends SPEAK and STOP_SPEAK, current.
 */
public class MainActivity extends Activity implements SpeechListener {
    static final String ACTION_SPEAK = "com.nortetra.dhammapada.id_javanese.action.SPEAK";
    static final String ACTION_STOP_SPEAK = "com.nortetra.dhammapada.id_javanese.action.STOP_SPEAK";

    private String title = "";
    private TextView titleView;
    private JustifyTextView textView;
    private Button speakButton;

    /**
     * Only the two actions added to the filter below can reach this receiver, so any action other
     * than SPEAK is STOP_SPEAK.
     */
    private final BroadcastReceiver speechReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SPEAK.equals(intent.getAction()))
                speakVerse();
            else
                stopSpeaking();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView; otherwise the window is
        // built with the manifest's theme.
        SettingsActivity.applySettings(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleView = findViewById(R.id.verse_title);
        textView = findViewById(R.id.verse_text);
        textView.setJustified(true);
        speakButton = findViewById(R.id.speak_verse_button);
        speakButton.setOnClickListener(v -> {
            if (DhammapadaService.isSpeaking()) stopSpeaking();
            else speakVerse();
        });
        findViewById(R.id.settings_button).setOnClickListener(
                v -> startActivity(new Intent(this, SettingsActivity.class)));

        // From API 33 a receiver registered at runtime must say whether it is exported. Not
        // exported limits it to broadcasts from this app.
        IntentFilter filter = new IntentFilter(ACTION_SPEAK);
        filter.addAction(ACTION_STOP_SPEAK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(speechReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(speechReceiver, filter);

        // The listener is set before the service is started, so it is already in place when the
        // service runs.
        DhammapadaService.setListener(this);
        Intent service = new Intent(this, DhammapadaService.class);
        // From API 26 this form is needed to start the service in the foreground, and the service
        // must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(service);
        else
            startService(service);
        showVerse(getIntent());
    }

    /**
     * A widget's click brings its verse; the notification's click keeps the one shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent instead of the one that created the
        // activity.
        setIntent(intent);
        if (intent.hasExtra("CHAPTER"))
            showVerse(intent);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener keeps the service from calling back into this destroyed
        // activity.
        unregisterReceiver(speechReceiver);
        DhammapadaService.setListener(null);
        super.onDestroy();
    }

    private void showVerse(Intent intent) {
        // Without extras this is chapter 1, position 0, the book's first verse.
        int chapter = intent.getIntExtra("CHAPTER", 1);
        int verse = intent.getIntExtra("VERSE", 0);
        String text = "";
        title = "";
        // Any failure, such as a chapter or position out of range or an unreadable asset, is
        // swallowed and leaves both title and text empty.
        try {
            VerseText vt = VerseLookup.find(this, chapter, verse);
            // fromHtml treats newlines as spaces, so the verse's line breaks are turned into
            // <br/>.
            text = vt.text.replace("\n", "<br/>");
            title = String.format("%s (%s)", getString(R.string.verse_label), vt.reference);
        } catch (Exception e) {}
        titleView.setText(title);
        textView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        refresh();
    }

    private void speakVerse() {
        // QUEUE_FLUSH drops anything still queued. The spoken text is what the view shows after
        // HTML rendering, and the title is passed along with it.
        DhammapadaService.speak(textView.getText().toString(), TextToSpeech.QUEUE_FLUSH, title);
        refresh();
    }

    private void stopSpeaking() {
        DhammapadaService.stop();
        refresh();
    }

    /**
     * Shows on the button and in the notification whether the verse is being read.
     */
    private void refresh() {
        boolean speaking = DhammapadaService.isSpeaking();
        speakButton.setText(speaking ? R.string.stop : R.string.speak);
        DhammapadaService service = DhammapadaService.getInstance();
        // The notification is updated only when getInstance returns a service; otherwise only the
        // button changes.
        if (service != null)
            service.updateNotification(title, speaking ? 1 : 0,
                    DhammapadaService.createNotificationIntent(1, this));
    }

    @Override
    public void onInit(int status) {
        // These callbacks may arrive off the main thread, so refresh, which touches views, is
        // posted to the UI thread.
        runOnUiThread(this::refresh);
    }

    @Override
    public void onStart(String utteranceId) {
        runOnUiThread(this::refresh);
    }

    @Override
    public void onDone(String utteranceId) {
        runOnUiThread(this::refresh);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        runOnUiThread(this::refresh);
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        runOnUiThread(this::refresh);
    }
}
