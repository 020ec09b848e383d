/*
 * Checked IOException subtype that carries only a message.
 */
package com.norsavik.android.core.model.http;

import java.io.IOException;

public class ApiException extends IOException {

    public ApiException(String msg) {
        super(msg);
    }
}
