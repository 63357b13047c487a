package edu.calteza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.exacttarget.etpushsdk.ETPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLoginPageAndSetsUpPush() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof EDMCApplication);
        assertEquals("http://localhost:8080/login", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertEquals("Back", MainActivity.backButton.getText().toString());
        assertEquals("Forward", MainActivity.forwardButton.getText().toString());
        assertTrue(MainActivity.injectableJava.contains("function performLogin(username, password)"));
        assertTrue(MainActivity.pushCollectorJava.contains("function handleStudentInfo()"));
        assertTrue(ETPush.pushManager().getTags().contains("1.0"));
        assertEquals(MainActivity.class, ETPush.pushManager().getNotificationRecipientClass());
        assertEquals(activity, MainActivity.getInstance());
    }
}
