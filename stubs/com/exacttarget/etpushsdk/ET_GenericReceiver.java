/*
 * Stand-in for the ExactTarget push SDK, which no registry serves: only the members that the app
 * calls. A push arrives as the broadcast that Android delivers; this posts it as a notification
 * whose intent opens the recipient class.
 */
package com.exacttarget.etpushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ET_GenericReceiver extends BroadcastReceiver {

    private static final String KEY_ALERT = "alert";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String alert = extras.getString(KEY_ALERT);
        PendingIntent contentIntent = setupLaunchPendingIntent(context, setupLaunchIntent(context, extras));

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    public Intent setupLaunchIntent(Context context, Bundle notificationExtras) {
        Intent launchIntent = new Intent().putExtras(notificationExtras);
        try {
            Class<?> recipientClass = ETPush.pushManager().getNotificationRecipientClass();
            if (recipientClass != null) {
                launchIntent.setClass(context, recipientClass);
            }
        } catch (ETException e) {
            // readyAimFire has not run: there is no recipient class yet
        }
        return launchIntent;
    }

    protected PendingIntent setupLaunchPendingIntent(Context context, Intent launchIntent) {
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
