/*
 * Builds the app's main activity under Robolectric and writes what start-up left behind to
 * standard output, the application class, the title, the last WebView URL, the two button labels
 * and the push tags, so nothing here is asserted.
 */
package edu.calteza.library;

import static org.robolectric.Shadows.shadowOf;

import com.exacttarget.etpushsdk.ETPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, and prints what the main screen holds. The normal
 * test run skips it; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the static fields of MainActivity read below are read only after that whole start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Application:  " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity:     " + activity.getTitle());
        // Robolectric's WebView shadow loads nothing and only records the URL of the latest
        // loadUrl call.
        System.out.println("WebView URL:  " + shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        System.out.println("Buttons:      " + MainActivity.backButton.getText() + ", " + MainActivity.forwardButton.getText());
        System.out.println("Push tags:    " + ETPush.pushManager().getTags());
    }
}
