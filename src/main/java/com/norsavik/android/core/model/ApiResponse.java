/*
 * Wraps a server reply: an int status, a payload typed by T, and a message kept as plain Object,
 * all read-only through getters.
 */
package com.norsavik.android.core.model;

public class ApiResponse<T> {

    private int status;
    private T data;
    private Object message;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public Object getMessage() {
        return message;
    }
}
