package compat;

import android.speech.tts.Voice;

/**
 * The app's handle on one voice of the speech engine.
 */
public class VoiceInfo {
    final Voice voice;

    VoiceInfo(Voice voice) {
        this.voice = voice;
    }

    public String getName() {
        return voice.getName();
    }
}
