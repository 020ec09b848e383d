package com.iflytek.cloud;

/**
 * Stand-in: part of a small working replacement of the speech synthesis SDK (com.iflytek.cloud),
 * which the registry doesn't serve. An error with its code and description.
 */
public class SpeechError extends Exception {

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码：" + code + "）" : getMessage();
    }
}
