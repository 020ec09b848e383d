package com.iflytek.cloud;

/**
 * Stand-in: part of a small working replacement of the speech synthesis SDK (com.iflytek.cloud),
 * which the registry doesn't serve. Reports the end of the synthesizer's set-up: 0 is success.
 */
public interface InitListener {
    void onInit(int code);
}
