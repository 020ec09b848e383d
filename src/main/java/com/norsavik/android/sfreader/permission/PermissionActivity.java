/*
 * Runs a runtime permission request for a screen. The request is stored under its request code,
 * and then it is either answered at once when every permission is already held, shown a rationale
 * dialog first, or sent straight to the system. The system's answer comes back in
 * onRequestPermissionsResult, which looks the request up by its code. It then calls the granted or
 * denied listener, or offers the app settings when a denied permission can no longer be asked for.
 */
package com.norsavik.android.sfreader.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An activity that asks for runtime permissions: it explains why when the system wants a reason,
 * and offers the app's settings when a permission is denied for good (the request code comes back
 * in onActivityResult).
 */
public abstract class PermissionActivity<T> extends BaseActivity<T> {

    /**
     * Holds the requests by request code; a new request with the same code replaces the earlier
     * one.
     */
    private final SparseArray<PermissionBuilder> requests = new SparseArray<>();

    protected void createPermissionBuilderAndRequest(int requestCode, int rationaleRes, int deniedForeverRes,
                                                     OnPermissionsGrantedListener grantedListener,
                                                     OnPermissionsDeniedListener deniedListener,
                                                     android.content.DialogInterface.OnClickListener cancelListener,
                                                     String... permissions) {
        PermissionBuilder builder = new PermissionBuilder(rationaleRes, deniedForeverRes,
                grantedListener, deniedListener, cancelListener, permissions);
        // The request is stored before asking, so the result callback can find it by its code.
        requests.put(requestCode, builder);
        if (PermissionManager.hasPermissions(this, permissions)) {
            grantedListener.onPermissionsGranted(builder, Arrays.asList(permissions));
        } else if (PermissionManager.shouldShowRationale(this, permissions)) {
            showDialog(builder, rationaleRes, (dialog, which) ->
                    ActivityCompat.requestPermissions(this, permissions, requestCode));
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionBuilder builder = requests.get(requestCode);
        // Codes that were not started here are ignored. Empty results are ignored too; the system
        // returns them when the request was interrupted.
        if (builder == null || grantResults.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // With nothing denied, the granted listener gets the whole list. Otherwise, if the system
        // wants no rationale for any denied permission, it will not ask again, and the settings
        // dialog follows.
        if (denied.isEmpty()) {
            builder.grantedListener.onPermissionsGranted(builder, granted);
        } else if (!PermissionManager.shouldShowRationale(this, denied.toArray(new String[0]))) {
            // Denied for good: only the app's settings can grant it now.
            showDialog(builder, builder.deniedForeverRes, (dialog, which) -> startActivityForResult(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)),
                    requestCode));
        } else {
            builder.deniedListener.onPermissionsDenied(builder, denied);
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK or Cancel closes it; Cancel runs the request's
     * cancel listener.
     */
    private void showDialog(PermissionBuilder builder, int messageRes, android.content.DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, ok)
                .setNegativeButton(R.string.cancel, builder.cancelListener)
                .show();
    }
}
