/*
 * Wraps a TextToSpeech engine in static calls and adapts its UtteranceProgressListener to the
 * app's UtteranceListener, forwarding every callback with the same utterance id. create makes the
 * engine, and its listener hears when the engine is ready. The other calls need that instance and
 * only pass on the engine's result.
 */
package compat;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static calls over TextToSpeech, so that the service holds the engine through the app's own
 * utterance listener.
 */
public final class TtsHelper {

    public static TextToSpeech create(Context context, TextToSpeech.OnInitListener listener) {
        return new TextToSpeech(context, listener);
    }

    public static void setUtteranceListener(TextToSpeech tts, UtteranceListener listener) {
        // The engine keeps a single progress listener, so this adapter replaces any listener set
        // before.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                listener.onStart(utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                listener.onDone(utteranceId);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onError(String utteranceId) {
                listener.onError(utteranceId, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                listener.onError(utteranceId, errorCode);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                listener.onStop(utteranceId, interrupted);
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                listener.onRangeStart(utteranceId, start, end, frame);
            }

            @Override
            public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
                listener.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
            }

            @Override
            public void onAudioAvailable(String utteranceId, byte[] chunk) {
                listener.onAudioChunk(utteranceId, chunk);
            }
        });
    }

    public static Set<Voice> getVoices(TextToSpeech tts) {
        return tts.getVoices();
    }

    public static Voice getDefaultVoice(TextToSpeech tts) {
        return tts.getDefaultVoice();
    }

    @SuppressWarnings("unchecked")
    public static void fillVoices(TextToSpeech tts, List voices) {
        // getVoices can return null, for example before the engine is ready. In that case the list
        // is left unchanged.
        Set<Voice> all = tts.getVoices();
        if (all != null)
            voices.addAll(all);
    }

    public static int isLanguageAvailable(TextToSpeech tts, Locale locale) {
        // Returns one of the engine's LANG_ codes, such as LANG_AVAILABLE or LANG_NOT_SUPPORTED.
        return tts.isLanguageAvailable(locale);
    }

    public static int setLanguage(TextToSpeech tts, Locale locale) {
        return tts.setLanguage(locale);
    }

    public static int setVoice(TextToSpeech tts, Voice voice) {
        return tts.setVoice(voice);
    }

    public static int speak(TextToSpeech tts, String text, int queueMode, String utteranceId) {
        // No parameter bundle is passed. The result is SUCCESS or ERROR from the engine.
        return tts.speak(text, queueMode, null, utteranceId);
    }

    public static void stop(TextToSpeech tts) {
        tts.stop();
    }

    public static void shutdown(TextToSpeech tts) {
        // After shutdown the instance can't be used again; a new one must come from create.
        tts.shutdown();
    }
}
