/*
 * Callback that receives the requesting builder and the list of denied permission names.
 */
package com.norsavik.android.sfreader.permission;

import java.util.List;

public interface OnPermissionsDeniedListener {
    void onPermissionsDenied(PermissionBuilder builder, List<String> perms);
}
