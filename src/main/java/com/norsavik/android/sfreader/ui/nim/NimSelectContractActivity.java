/*
 * Reuses the group contact screen as a picker for a single user and turns on contact-select mode
 * in its search view. A user clicked in the list, or one returned from a launched activity with
 * result code 200, opens an OK/cancel dialog. OK returns the NimUserInfo under "NimUserInfo" with
 * RESULT_OK and finishes. Cancel keeps the picker open.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;

public class NimSelectContractActivity extends ZQNimGroupActivity {
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NimSelectContractActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, because the superclass sets up searchView.
        searchView.setContactSelect(true);
    }

    @Override
    public void onUserClickListener(NimUserInfo userInfo) {
        // A null user is ignored, which also covers a missing "RESULT_DATA" extra arriving from
        // onActivityResult.
        if (userInfo != null)
            showDialog(userInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks for the literal code 200, not RESULT_OK (-1). The user is read from the
        // "RESULT_DATA" extra.
        if (resultCode == 200 && data != null) {
            onUserClickListener((NimUserInfo) data.getSerializableExtra("RESULT_DATA"));
        }
    }

    public void showDialog(final NimUserInfo userInfo) {
        // The user's name is formatted into the confirmation message.
        final String msg = getString(R.string.nim_contact_select_msg, userInfo.getUserName());
        EasyAlertDialogHelper.OnDialogActionListener onDialogActionListener = new EasyAlertDialogHelper.OnDialogActionListener() {
            @Override
            public void doCancelAction() {

            }

            @Override
            public void doOkAction() {
                Intent intent = new Intent();
                intent.putExtra("NimUserInfo", userInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        // The dialog is created with an empty title and shown immediately; only the OK action
        // changes the result.
        EasyAlertDialogHelper.createOkCancelDiolag(this, "", msg, true, onDialogActionListener).show();
    }
}
