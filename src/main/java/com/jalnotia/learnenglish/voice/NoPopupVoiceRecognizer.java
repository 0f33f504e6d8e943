package com.jalnotia.learnenglish.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Listens through the platform SpeechRecognizer without the system popup. One recognizer is
 * created on the first listen and reused.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer {
    private SpeechRecognizer recognizer;
    private String expected = "";

    public NoPopupVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
        super(activity, listener);
    }

    /**
     * Starts a new listen for the expected phrase, cancelling any running one. onStartOfSpeech is
     * reported at once, before any other callback, even when the recognizer then fails.
     */
    @Override
    public void listen(String expected) {
        this.expected = expected;
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(new Listener());
        } else {
            recognizer.cancel();
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        listener.onStartOfSpeech();
        recognizer.startListening(intent);
    }

    /**
     * Cancels the running listen, so no result or error of it arrives later.
     */
    @Override
    public void stop() {
        if (recognizer != null)
            recognizer.cancel();
    }

    private static String getErrorText(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_SERVER:
                return "Server error";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client error";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognizer busy";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "No permission";
            default:
                return "Error " + error;
        }
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            listener.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            listener.onSpeeching(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            listener.onErrorOfSpeech(getErrorText(error));
        }

        /**
         * Reports the heard text closest to the expected phrase with its similarity. No text is
         * reported as the no-match error.
         */
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) {
                listener.onErrorOfSpeech(getErrorText(SpeechRecognizer.ERROR_NO_MATCH));
                return;
            }
            double best = -1;
            String bestText = "";
            for (String text : texts) {
                double level = similarity(expected, text);
                if (level > best) {
                    best = level;
                    bestText = text;
                }
            }
            listener.onResultOfSpeech(best, bestText);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
