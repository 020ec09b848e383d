/*
 * Sets the app icon badge count on MIUI launchers. It first reads the MIUI version name with
 * getprop: on "V6" it posts a notification and sets the count through reflection on that
 * notification's extraNotification object. For any other value, including a failed read, it
 * reflectively creates a MiuiNotification and sets its messageCount, and if any reflection step
 * throws it instead broadcasts an application-message-update intent naming the package and entry
 * activity.
 */
package com.norsavik.android.sfreader.launcher.impl;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.launcher.ShortcutBadgeException;
import com.norsavik.android.sfreader.launcher.ShortcutBadger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Badger for Xiaomi devices (MIUI)
 */

public class XiaomiHomeBadger extends ShortcutBadger{

    private Context context;

    public XiaomiHomeBadger(Context context){
        super(context);
        this.context = context;
    }


    @SuppressLint("NewApi")
    @Override
    protected void executeBadge(int badgeCount) throws ShortcutBadgeException {

        String versionProperty = getSystemProperty();
        if (!TextUtils.isEmpty(versionProperty) && versionProperty.equals("V6")) {

            // On V6 a count of zero does nothing, so this branch never clears an existing badge.
            if (badgeCount != 0) {
                //通过通知的extraNotification设置角标数
                NotificationManager localNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder localBuilder = new Notification.Builder(context)
                        .setContentTitle("未读消息")
                        .setContentText("您有" + badgeCount + "条未读消息")
                        .setSmallIcon(R.mipmap.ic_launcher);
                Notification localNotification = localBuilder.build();
                // 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification dismisses it.
                localNotification.flags |= 16;
                try {
                    // If the reflective call fails it is only logged and the notification is still
                    // posted, just without a count.
                    Object localObject = localNotification.getClass().getDeclaredField("extraNotification").get(localNotification);
                    localObject.getClass().getDeclaredMethod("setMessageCount", new Class[]{Integer.TYPE}).invoke(localObject, badgeCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fixed id 0, so each call replaces the previous badge notification instead of
                // stacking.
                localNotificationManager.notify(0, localNotification);
            }
        }else{
            try {
                Object localObject = Class.forName("android.app.MiuiNotification").newInstance();
                Field localField = localObject.getClass().getDeclaredField("messageCount");
                localField.setAccessible(true);
                // Zero becomes "" to clear the badge; any other count becomes its decimal string,
                // e.g. 5 gives "5". If these steps succeed no broadcast is sent.
                localField.set(localObject, String.valueOf((badgeCount == 0) ? "" : Integer.valueOf(badgeCount)));
            } catch (Exception e) {
                //反射失败时改用广播更新角标
                Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                // The component is given as "package/activity".
                localIntent.putExtra("android.intent.extra.update_application_component_name", getContextPackageName() + "/" + getEntryActivityName());
                localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf((badgeCount == 0) ? "" : Integer.valueOf(badgeCount)));
                mContext.sendBroadcast(localIntent);
            }
        }
    }

    /**
     * Runs getprop as a separate process and returns its first output line, e.g. "V6"; returns
     * null if the command cannot run or prints nothing.
     */
    public static String getSystemProperty(){
        BufferedReader localBufferedReader = null;
        String str;
        try {
            Process localProcess = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()), 1024);
            str  = localBufferedReader.readLine();
            localBufferedReader.close();
        }catch (IOException e){
            Log.e("XiaomiHomeBadger","Unable to read sysprop ro.miui.ui.version.name", e);
            return null;
        }finally {
            if (localBufferedReader != null){
                try {
                    localBufferedReader.close();
                } catch (IOException e){
                    Log.e("XiaomiHomeBadger", "Exception while closing InputStream", e);
                }
            }
        }
        return str;
    }


    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
    }
}
