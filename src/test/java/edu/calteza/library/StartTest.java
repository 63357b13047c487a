/*
 * Checks the state start-up leaves: the application class, the login URL under SITE, the button
 * labels, the two injected scripts and the push registration, with SITE and lastLoadedUrl
 * inherited from AppTestCase.
 */
package edu.calteza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.exacttarget.etpushsdk.ETPush;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsTheLoginPageAndSetsUpPush() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EDMCApplication);
        assertEquals(SITE + "login", lastLoadedUrl());
        assertEquals("Back", MainActivity.backButton.getText().toString());
        assertEquals("Forward", MainActivity.forwardButton.getText().toString());
        assertTrue(MainActivity.injectableJavaScript.contains("function performLogin(username, password)"));
        assertTrue(MainActivity.pushCollectorJavaScript.contains("function handleStudentInfo()"));
        // pushManager() throws ETException if readyAimFire never ran, so a start-up without push
        // initialisation fails here rather than on a false assertion.
        assertTrue(ETPush.pushManager().getTags().contains("1.0"));
        // The receiver sets this class on the launch intent, so tapping a push notification
        // reopens MainActivity.
        assertEquals(MainActivity.class, ETPush.pushManager().getNotificationRecipientClass());
    }
}
