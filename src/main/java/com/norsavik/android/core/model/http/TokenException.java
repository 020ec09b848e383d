/*
 * Message-only IOException subtype, separate by type so catch blocks can tell it apart.
 */
package com.norsavik.android.core.model.http;

import java.io.IOException;

public class TokenException extends IOException {

    public TokenException(String msg) {
        super(msg);
    }
}
