/*
 * Shows pushed notifications as alert dialogs over the main activity and, for some payloads, opens
 * a related page in its web view. onReceive reads the intent extras and picks one dialog by which
 * key is present; the View listeners build a URL from a string resource plus the extras and load
 * it into MainActivity.mainWebView. Both showNotification overloads draw nothing unless
 * MainActivity.getInstance() returns an activity that is not finishing.
 */
package edu.calteza.library;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.exacttarget.etpushsdk.ETException;
import com.exacttarget.etpushsdk.ETPush;

public class PushReceiver extends BroadcastReceiver {

    private static String[] ACTIVITY_ACTIONS = {

    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // The result is discarded; if this throws ETException, no dialog is built and the
            // exception is logged below.
            ETPush.pushManager();
            final Bundle extras = intent.getExtras();
            String notificationMessage = extras.getString(Constants.KEY_PAYLOAD_ALERT);
            final String courseID = extras.getString(Constants.kPNCourseIDKey);
            // One cancel listener is shared by the Ignore button of every branch and the OK button
            // of the fallback.
            DialogInterface.OnClickListener ignoreListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };

            // Keys are tested in a fixed order, so a payload carrying several keys gets only the
            // first match: response, then grade, then announcement, then thread.
            if (extras.containsKey(Constants.kPNResponseIdKey)) {
                showNotification("Notification", notificationMessage, "Ignore", ignoreListener, "View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The id is read from the final extras when View is clicked, not when the
                        // broadcast arrives.
                        String responseID = extras.getString(Constants.kPNResponseIdKey);
                        // Example: with courseID "42" and responseID "7", the URL is the response
                        // resource text followed by "42&itemId=7".
                        String url = context.getString(R.string.kResponseURLKey)+courseID+"&itemId="+responseID;
                        MainActivity.mainWebView.loadUrl(url);
                    }
                });
            } else if (extras.containsKey(Constants.kPNGradeIDKey)) {
                showNotification("Notification", notificationMessage, "Ignore", ignoreListener, "View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The grades URL takes only the course id as its suffix.
                        String url = context.getString(R.string.kGradesURLKey)+courseID;
                        MainActivity.mainWebView.loadUrl(url);
                    }
                });
            } else if (extras.containsKey(Constants.kPNAnnouncementIdKey)) {
                showNotification("Notification", notificationMessage, "Ignore", ignoreListener, "View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The announcement URL also takes only the course id, not the announcement
                        // id.
                        String url = context.getString(R.string.kAnnouncementURLKey)+courseID;
                        MainActivity.mainWebView.loadUrl(url);
                    }
                });
            } else if (extras.containsKey(Constants.kPNThreadIdKey)) {
                showNotification("Notification", notificationMessage, "Ignore", ignoreListener, "View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String topicID = extras.getString(Constants.kPNTopicIdKey);
                        String eCollegeID = extras.getString(Constants.kPNeCollegeIdKey);
                        String threadID = extras.getString(Constants.kPNThreadIdKey);
                        // Example: course "42", topic "3", eCollege "9" and thread "5" give the
                        // resource text plus "42&topicId=3&eCollegeCourseId=9&threadId=5".
                        String url = context.getString(R.string.kDiscussionURLKey) + courseID + "&topicId=" + topicID + "&eCollegeCourseId=" + eCollegeID + "&threadId=" + threadID;
                        MainActivity.mainWebView.loadUrl(url);
                    }
                });
            } else {
                // With none of the four keys, only the message is shown, with one OK button.
                showNotification("Notification", notificationMessage, "OK", ignoreListener);
            }

        }catch(ETException e) {
            Log.e(PushReceiver.class.getName(), e.getMessage(), e);
        }
    }

    /**
     * Builds on MainActivity.getInstance(), so nothing shows while the main activity is missing or
     * finishing. Not cancelable, so only the button closes it.
     */
    private void showNotification(String title, String notificationMessage, String okButtonText, DialogInterface.OnClickListener okClickListener) {
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(notificationMessage)
                .setCancelable(false)
                .setNeutralButton(okButtonText, okClickListener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Two-button variant: the first text and listener go to the negative button and the second
     * pair to the positive one, under the same main-activity guard and non-cancelable setting.
     */
    private void showNotification(String title, String notificationMessage, String negativeButtonText, DialogInterface.OnClickListener negativeClickListener, String positiveButtonText, DialogInterface.OnClickListener positiveClickListener) {
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(notificationMessage)
                .setCancelable(false)
                .setNegativeButton(negativeButtonText, negativeClickListener)
                .setPositiveButton(positiveButtonText, positiveClickListener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}
