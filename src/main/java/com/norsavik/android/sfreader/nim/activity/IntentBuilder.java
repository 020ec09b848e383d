package com.norsavik.android.sfreader.nim.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file in the app that views its type.
 */
public class IntentBuilder {

    /** suffix: the name's suffix with its dot, such as ".pdf". Throws when no app views the type. */
    public static void viewFile(Context context, String path, String suffix) throws ActivityNotFoundException {
        String extension = suffix == null ? "" : suffix.replace(".", "").toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
