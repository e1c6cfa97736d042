/*
 * Receives every UtteranceProgressListener callback as TtsHelper forwards it. The deprecated
 * one-argument onError is mapped to an error code, and onAudioAvailable becomes onAudioChunk.
 */
package compat;

/**
 * Every progress callback of the speech engine for one utterance.
 */
public interface UtteranceListener {
    void onStart(String utteranceId);

    void onDone(String utteranceId);

    void onError(String utteranceId, int errorCode);

    void onStop(String utteranceId, boolean interrupted);

    void onRangeStart(String utteranceId, int start, int end, int frame);

    void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount);

    void onAudioChunk(String utteranceId, byte[] chunk);
}
