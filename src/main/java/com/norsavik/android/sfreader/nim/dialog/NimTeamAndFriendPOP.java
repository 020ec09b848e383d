/*
 * Static helper that drops a two-entry menu below an anchor view: one entry starts team creation
 * through contact selection, the other opens the friend-adding screen. Each entry logs a
 * timestamped user action, navigates, then dismisses the popup. Showing dims the activity and
 * spins the anchor toward 90 degrees; dismissal restores alpha 1.0 and spins it toward -90. Each
 * spin snaps rotation back to 0 when it ends or is cancelled.
 */
package com.norsavik.android.sfreader.nim.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.team.helper.TeamHelper;

public class NimTeamAndFriendPOP {
    public static void show(View parent, Activity activity) {
        final PopupWindow popupWindow = new PopupWindow(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(activity, R.layout.dialog_nim_team_compose, null);
        view.findViewById(R.id.layer_team).setOnClickListener(v -> {
            // Logs the click with the current time in milliseconds, combined with
            // UserAction.TimeStamp, before navigating away.
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Nim_StartTeamChat_Click,
                    UserAction.TimeStamp + System.currentTimeMillis());
            NimUIKit.startContactSelect(activity, TeamHelper.getCreateContactSelectOption(null, 500), 200);
            popupWindow.dismiss();
        });
        view.findViewById(R.id.layer_contact).setOnClickListener(v -> {
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Nim_AddFriend_Click,
                    UserAction.TimeStamp + System.currentTimeMillis());
            ZQNimGroupActivity.start(activity, 3, "添加好友");
            popupWindow.dismiss();
        });
        popupWindow.setContentView(view);
        //点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Restores full opacity, then rotates the anchor to -90 over 200 ms; the listener resets
        // rotation to 0 on end or cancel, so the anchor ends upright.
        popupWindow.setOnDismissListener(() -> {
            modifyWindowBackgroundAlpha(activity, 1.0f);
            // Cancelling first stops any rotation still running from show; that animation's
            // listener resets rotation to 0 before the new one starts.
            parent.animate().cancel();
            parent.animate().rotation(-90).setInterpolator(new DecelerateInterpolator()).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    parent.setRotation(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    parent.setRotation(0);
                }
            }).start();
        });
        popupWindow.showAsDropDown(parent);
        // Dims the activity window to 0.5 once the popup is showing; the popup has its own window,
        // so it keeps full opacity.
        modifyWindowBackgroundAlpha(activity, 0.5f);
        parent.animate().cancel();
        // Rotates the anchor to 90 over 200 ms with deceleration, then snaps it back to 0 on end
        // or cancel.
        parent.animate().rotation(90).setInterpolator(new DecelerateInterpolator()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.setRotation(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                parent.setRotation(0);
            }
        }).start();
    }

    /**
     * Sets the given alpha on the activity window and adds FLAG_DIM_BEHIND. Nothing here clears
     * that flag, so it stays set after alpha returns to 1.0.
     */
    protected static void modifyWindowBackgroundAlpha(Activity activity, float f) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //让activity的背景变暗
        activity.getWindow().setAttributes(params);
    }
}
