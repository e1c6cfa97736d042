/*
 * MainActivity implements this interface and refreshes its button and notification on each
 * callback.
 */
package res;

/**
 * What DhammapadaService reports of its speech engine to the screen that listens.
 */
public interface SpeechListener {
    void onInit(int status);

    void onStart(String utteranceId);

    void onDone(String utteranceId);

    void onError(String utteranceId, int errorCode);

    void onStop(String utteranceId, boolean interrupted);
}
