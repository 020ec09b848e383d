/*
 * Holds the messages and listeners of one permission request. PermissionActivity keeps it by
 * request code and reads its package-private fields when the result arrives.
 */
package com.norsavik.android.sfreader.permission;

import android.content.DialogInterface;

/**
 * One permission request of a PermissionActivity: what it asks for and whom it answers.
 */
public class PermissionBuilder {

    final int rationaleRes;
    final int deniedForeverRes;
    final OnPermissionsGrantedListener grantedListener;
    final OnPermissionsDeniedListener deniedListener;
    final DialogInterface.OnClickListener cancelListener;
    final String[] permissions;

    /**
     * Only code in this package can create one, and the permissions array is kept as it was
     * passed.
     */
    PermissionBuilder(int rationaleRes, int deniedForeverRes, OnPermissionsGrantedListener grantedListener,
                      OnPermissionsDeniedListener deniedListener, DialogInterface.OnClickListener cancelListener, String[] permissions) {
        this.rationaleRes = rationaleRes;
        this.deniedForeverRes = deniedForeverRes;
        this.grantedListener = grantedListener;
        this.deniedListener = deniedListener;
        this.cancelListener = cancelListener;
        this.permissions = permissions;
    }
}
