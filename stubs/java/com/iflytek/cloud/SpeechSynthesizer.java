package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: a small working replacement of the speech synthesizer of the speech SDK
 * (com.iflytek.cloud), which the registry doesn't serve. The speech service isn't here, so it
 * speaks nothing: it walks the given text phrase by phrase on the main thread, at a pace set by the
 * "speed" parameter, and reports begin, progress and completion to the listener as the real one
 * does, so that reading aloud moves on.
 */
public class SpeechSynthesizer {

    /** Init failure when SpeechUtility.createUtility was not called first. */
    private static final int ERROR_NO_UTILITY = 21001;
    /** startSpeaking was given no text. */
    private static final int ERROR_EMPTY_TEXT = 20009;
    /** Milliseconds per character at speed 50. */
    private static final int CHAR_MILLIS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Runnable step;

    private SpeechSynthesizer() {
    }

    /** The init result arrives later on the main thread, as with the real SDK. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            final int code = SpeechUtility.getUtility() != null ? 0 : ERROR_NO_UTILITY;
            synthesizer.handler.post(() -> listener.onInit(code));
        }
        return synthesizer;
    }

    /** A null value clears the parameter; key "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Returns 0 once speaking has started, or an error code. A running speech is stopped first. */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        if (text == null || text.isEmpty()) {
            return ERROR_EMPTY_TEXT;
        }
        int speed = 50;
        try {
            speed = Math.max(1, Math.min(100, Integer.parseInt(params.get("speed"))));
        } catch (RuntimeException ignored) {
            // no or bad speed: the default
        }
        final long charMillis = CHAR_MILLIS * 50L / speed;
        step = new Runnable() {
            int begin = -1;

            @Override
            public void run() {
                if (begin < 0) {
                    begin = 0;
                    listener.onSpeakBegin();
                } else if (begin >= text.length()) {
                    step = null;
                    listener.onCompleted(null);
                    return;
                }
                int end = phraseEnd(text, begin);
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakProgress(end * 100 / text.length(), begin, end);
                long delay = (end - begin) * charMillis;
                begin = end;
                handler.postDelayed(this, delay);
            }
        };
        handler.post(step);
        return 0;
    }

    /** The end (exclusive) of the phrase that starts at begin: up to and with the next punctuation mark. */
    private static int phraseEnd(String text, int begin) {
        for (int i = begin; i < text.length(); i++) {
            if ("，。！？；：、,.!?;:\n".indexOf(text.charAt(i)) >= 0) {
                return i + 1;
            }
        }
        return text.length();
    }

    public boolean isSpeaking() {
        return step != null;
    }

    /** Stops at once; the listener hears nothing more. */
    public void stopSpeaking() {
        if (step != null) {
            handler.removeCallbacks(step);
            step = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
