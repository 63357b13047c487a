/*
 * Handles incoming ETPush notifications. setupLaunchIntent records the receive time and the
 * payload in the default shared preferences, shows an in-app dialog while the main activity is
 * alive, and adds both values to the launch intent's extras. The payload's contacts flag picks a
 * one-button dialog or a two-button dialog that can load the contacts page in the main WebView.
 * setupLaunchPendingIntent then points the notification tap at MainActivity.
 */
package edu.calteza.library;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.exacttarget.etpushsdk.ETException;
import com.exacttarget.etpushsdk.ETPush;
import com.exacttarget.etpushsdk.ET_GenericReceiver;

import java.util.Calendar;

import org.json.JSONObject;

public class GenericReceiver extends ET_GenericReceiver {
    public static final String TAG = GenericReceiver.class.getName();

    /**
     * Check the incoming intent and determine what to do.
     *
     * @param context - The application context.
     * @param notificationExtras - Contains the payload of the push notification.
     */
    @Override
    public Intent setupLaunchIntent(Context context, Bundle notificationExtras) {
        // Get the current application preferences.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EDMCApplication.context());
        // One editor collects the date and the payload and commits them together after parsing.
        SharedPreferences.Editor spEditor = sp.edit();

        // Persist the last received push notification date.
        long currTime = Calendar.getInstance().getTimeInMillis();
        spEditor.putLong(Constants.KEY_PUSH_RECEIVED_DATE, currTime);

        DialogInterface.OnClickListener onClickListener =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if user clicked ok then cancel the dialog
                dialog.cancel();
            }
        };

        // Get the payload from the push notification and parse it.
        // We handle different keys in this class rather than relying on the base.
        int contactFlag = 0;
        // These defaults apply when parsing fails: no alert text and flag 0, which gives the
        // one-button dialog.
        String alert = "";
        JSONObject jPayload = new JSONObject();
        try {
            for (String key : notificationExtras.keySet()) {
                jPayload.put(key, notificationExtras.get(key));
            }

            // Get the alert text.
            alert = jPayload.getString(Constants.KEY_PAYLOAD_ALERT);

            // The contacts value must be a numeric string. A missing key or a non-number throws
            // and leaves contactFlag at 0, while alert keeps the value already read.
            String contact = jPayload.getString(Constants.kPNContactsIdKey);
            contactFlag = Integer.parseInt(contact);

            // These reads only check that the keys are present. A missing grade, response or
            // course key throws after contactFlag is set, so the flag and alert still take effect.
            jPayload.getString(Constants.kPNGradeIDKey);
            jPayload.getString(Constants.kPNResponseIdKey);
            jPayload.getString(Constants.kPNCourseIDKey);
        }
        catch (Exception e) {
            if (ETPush.getLogLevel() <= Log.ERROR) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // Persist the payload's JSON object with the default preferences.
        spEditor.putString(Constants.KEY_PUSH_RECEIVED_PAYLOAD, jPayload.toString());
        spEditor.commit();

        //If contactsFlag is set to 1, display appropriate message.
        if (contactFlag == 1) {
            // Flag 1 offers Ignore, which cancels the dialog, and View, which loads the contact
            // URL in the main WebView.
            showNotification("Notification", alert, "Ignore",
                    onClickListener,
                    "View",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String url = context.getString(R.string.kContactURLKey);
                    MainActivity.mainWebView.loadUrl(url);
                }
            });
        }
        else
        {
            showNotification("Notification", alert, "OK", onClickListener);
        }

        // Add the payload info into the bundle.
        notificationExtras.putLong(Constants.KEY_PUSH_RECEIVED_DATE, currTime);
        notificationExtras.putString(Constants.KEY_PUSH_RECEIVED_PAYLOAD, jPayload.toString());

        // Launch the application when the default notification
        // or green button is clicked.
        return super.setupLaunchIntent(context, notificationExtras).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Set up the PendingIntent that will be launched when the device notification is selected.
     *
     * @param context - The application context.
     * @param launchIntent - The intent that launches the activity specified by the details set in the Intent.
     * @return PendingIntent that can be fired in to the notification bar.
     */
    @Override
    protected PendingIntent setupLaunchPendingIntent(Context context, Intent launchIntent) {
        // Add the recipient class to the push SDK.
        // This is the activity which gets launched upon push receipt.
        try {
            // The recipient class is set each time a pending intent is built. A failure is only
            // logged, and the explicit setClass below still targets MainActivity.
            ETPush.pushManager().setNotificationRecipientClass(MainActivity.class);
        }
        catch (ETException e) {
            if (ETPush.getLogLevel() <= Log.ERROR) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // Set the appropriate class to be opened when the notification is clicked.
        launchIntent.setClass(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with this notification's.
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Helper function that displays an alert dialog box with one button to dismiss it, when the
     * main activity is there to show it
     */
    private void showNotification(String title, String alert, String okButtonName, DialogInterface.OnClickListener onClickListener)
    {
        // The dialog is skipped when no MainActivity exists or it is finishing, since a dialog
        // needs a live activity window.
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());
        // set title
        alertDialogBuilder.setTitle(title)
                .setMessage(alert)
                .setCancelable(false)
                .setNeutralButton(okButtonName,onClickListener);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Helper function that displays an alert dialog box with two buttons, when the main activity is
     * there to show it
     */
    private void showNotification(String title, String alert, String btn1Name, DialogInterface.OnClickListener btn1Listener, String btn2Name, DialogInterface.OnClickListener btn2Listener)
    {
        // Same guard as the one-button helper; the negative slot holds the first button and the
        // positive slot the second.
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());
        // set title
        alertDialogBuilder.setTitle(title)
                .setMessage(alert)
                .setCancelable(false)
                .setNegativeButton(btn1Name,btn1Listener)
                .setPositiveButton(btn2Name,btn2Listener);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

}
