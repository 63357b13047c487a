/*
 * Sends push payloads the way Android delivers them and checks the app's two receivers. A push
 * shows dialogs over MainActivity, stores the payload and its arrival time in the default
 * preferences, and posts a notification that reopens MainActivity with the payload. Dialog indexes
 * count every dialog shown during the test, two per push, so the nth push's dialogs sit at 2n-2
 * and 2n-1. Pressing a dialog's positive button loads the page that matches the payload's keys.
 */
package edu.calteza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTestCase {

    /** A push arrives as Android delivers it: the RECEIVE broadcast with the payload as extras. */
    private void push(String... keysAndValues) {
        // Matches a GCM delivery: the RECEIVE action with the app's package as its category.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(activity.getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments are read in key and value pairs, so an odd count throws on the last key.
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        activity.sendBroadcast(intent);
        // Broadcasts are handled on the main looper, so it is drained before the test looks for
        // dialogs, notifications or stored data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialogs the two receivers showed, GenericReceiver's first. */
    private static AlertDialog dialog(int index) {
        return (AlertDialog) ShadowAlertDialog.getShownDialogs().get(index);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void contactPushShowsTheAlertAndOffersTheContactPage() throws Exception {
        push("alert", "Your advisor wrote", "contact", "1");

        AlertDialog generic = dialog(0);
        assertEquals("Your advisor wrote", message(generic));
        press(generic, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SITE + "contact", lastLoadedUrl());

        // The whole payload is stored as JSON, so its alert can be read back.
        JSONObject payload = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(Constants.KEY_PUSH_RECEIVED_PAYLOAD, ""));
        assertEquals("Your advisor wrote", payload.getString("alert"));
        // A time above 0 shows that the arrival date was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong(Constants.KEY_PUSH_RECEIVED_DATE, 0) > 0);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Masking keeps only the CLEAR_TOP bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("1", launch.getStringExtra("contact"));
    }

    @Test
    public void eachNotificationOpensTheAppWithItsOwnPush() {
        push("alert", "First");
        push("alert", "Second");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification latest = shadowOf(manager).getAllNotifications().get(0);
        // The newest notification carries "Second", so a later push does not reuse the first
        // push's extras.
        assertEquals("Second", shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("alert"));
    }

    @Test
    public void withoutTheMainScreenAPushShowsNoDialogButIsKept() throws Exception {
        // The push is tried first with the activity finished, then with no instance at all.
        // Neither attempt may show a dialog, and the stored payload must be the second one.
        activity.finish();
        push("alert", "Closed", "contact", "1", "gradeid", "5");
        MainActivity.instance = null;
        push("alert", "Not running", "contact", "1", "gradeid", "5");

        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
        JSONObject payload = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(Constants.KEY_PUSH_RECEIVED_PAYLOAD, ""));
        assertEquals("Not running", payload.getString("alert"));
    }

    @Test
    public void gradePushShowsTheAlertAndOpensTheGrades() {
        push("alert", "A new grade is posted", "courseid", "77", "gradeid", "5");

        // Index 1 is the second receiver's dialog, which for a grade push offers the grades page
        // of courseid.
        AlertDialog pushDialog = dialog(1);
        assertEquals("A new grade is posted", message(pushDialog));
        press(pushDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SITE + "grades/77", lastLoadedUrl());
    }

    @Test
    public void eachPushKindOpensItsOwnPage() {
        push("alert", "Reply", "courseid", "7", "responseid", "9");
        press(dialog(1), AlertDialog.BUTTON_POSITIVE);
        // A reply push maps courseid and responseid to the query's courseid and itemId.
        assertEquals(SITE + "response?courseid=7&itemId=9", lastLoadedUrl());

        push("alert", "News", "courseid", "7", "AnnouncementId", "3");
        press(dialog(3), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SITE + "announcements/7", lastLoadedUrl());

        push("alert", "Thread", "courseid", "1", "TopicId", "2", "eCollegeCourseId", "3", "ThreadId", "4");
        // Index 5 is the third push's second dialog; the four thread keys go into the query in
        // this order.
        press(dialog(5), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SITE + "discussion?courseid=1&topicId=2&eCollegeCourseId=3&threadId=4", lastLoadedUrl());

        push("alert", "Hello");
        AlertDialog plain = dialog(7);
        assertEquals("Hello", message(plain));
        // A push with none of the known keys hides the positive button and leaves only OK.
        assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals("OK", plain.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
