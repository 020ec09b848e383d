/*
 * Callback that receives the requesting builder and the list of granted permission names.
 */
package com.norsavik.android.sfreader.permission;

import java.util.List;

public interface OnPermissionsGrantedListener {
    void onPermissionsGranted(PermissionBuilder builder, List<String> perms);
}
