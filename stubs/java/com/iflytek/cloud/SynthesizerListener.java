package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in: part of a small working replacement of the speech synthesis SDK (com.iflytek.cloud),
 * which the registry doesn't serve. Follows one text being spoken.
 */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
