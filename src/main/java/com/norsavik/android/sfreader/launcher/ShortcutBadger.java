/*
 * Hides the per-launcher ways of showing a badge behind one type. with() finds the home launcher's
 * package and returns a XiaomiHomeBadger when that launcher is in its supported list. Otherwise it
 * returns an anonymous badger that sends the generic broadcast. count() is the public entry: it
 * runs the chosen badger's executeBadge and only logs a ShortcutBadgeException.
 */
package com.norsavik.android.sfreader.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.norsavik.android.sfreader.launcher.impl.XiaomiHomeBadger;

import java.util.Collections;
import java.util.List;

/**
 * Shows a count on the app's launcher icon. with() picks the badger that fits the device's home
 * launcher; launchers without their own badger get the generic badge-count broadcast.
 */
public abstract class ShortcutBadger {

    protected Context mContext;

    protected ShortcutBadger(Context context) {
        mContext = context;
    }

    public static ShortcutBadger with(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        // With no resolved home activity the launcher name is empty, which matches no supported
        // list, so the generic badger is used.
        String launcher = info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
        // The Xiaomi badger is built to read its supported launchers, and the same object is
        // returned when one matches.
        XiaomiHomeBadger xiaomi = new XiaomiHomeBadger(context);
        if (xiaomi.getSupportLaunchers().contains(launcher)) {
            return xiaomi;
        }
        return new ShortcutBadger(context) {
            @Override
            protected void executeBadge(int badgeCount) {
                // The extras carry the count, this package's name and the class of its launch
                // activity.
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeCount);
                intent.putExtra("badge_count_package_name", getContextPackageName());
                intent.putExtra("badge_count_class_name", getEntryActivityName());
                mContext.sendBroadcast(intent);
            }

            @Override
            public List<String> getSupportLaunchers() {
                // Empty, since this badger stands in for any launcher not matched above.
                return Collections.emptyList();
            }
        };
    }

    /**
     * Only ShortcutBadgeException is caught; any runtime error from executeBadge still reaches the
     * caller.
     */
    public void count(int badgeCount) {
        try {
            executeBadge(badgeCount);
        } catch (ShortcutBadgeException e) {
            Log.e("ShortcutBadger", "Unable to execute badge:" + e.getMessage());
        }
    }

    protected abstract void executeBadge(int badgeCount) throws ShortcutBadgeException;

    public abstract List<String> getSupportLaunchers();

    protected String getEntryActivityName() {
        // The entry activity is the component of the package's launch intent; an intent without a
        // component gives an empty class name.
        ComponentName component = mContext.getPackageManager()
                .getLaunchIntentForPackage(getContextPackageName()).getComponent();
        return component == null ? "" : component.getClassName();
    }

    protected String getContextPackageName() {
        return mContext.getPackageName();
    }
}
