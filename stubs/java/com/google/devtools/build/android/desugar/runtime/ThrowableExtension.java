package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in: a small working replacement of the desugar runtime's ThrowableExtension, which the
 * registry doesn't serve. Only the member the code calls: printing a stack trace.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
