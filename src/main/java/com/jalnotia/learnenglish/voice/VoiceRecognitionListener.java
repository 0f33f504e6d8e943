package com.jalnotia.learnenglish.voice;

/**
 * Callbacks of a voice recognizer, all called on the UI thread.
 */
public interface VoiceRecognitionListener {
    /**
     * A listen has been started.
     */
    void onStartOfSpeech();

    /**
     * The recognizer is ready and the user may speak.
     */
    void onReadyForSpeech();

    /**
     * The sound level in dB (RMS) changed while listening.
     */
    void onSpeeching(double level);

    /**
     * level is the best similarity (0 to 1) of the heard texts to the expected phrase, and text is
     * the heard text that gave it.
     */
    void onResultOfSpeech(double level, String text);

    void onErrorOfSpeech(String error);
}
