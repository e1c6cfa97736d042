package compat;

/**
 * Told once the speech engine has started, with TextToSpeech.SUCCESS or ERROR.
 */
public interface InitListener {
    void onInit(int status);
}
