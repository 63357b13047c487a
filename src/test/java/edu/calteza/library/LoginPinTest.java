/*
 * Walks the login and PIN flow end to end. A page link hands the app the credentials, and
 * MainActivity then starts PINActivity either to create a PIN or to enter the stored one. The test
 * types on PINActivity's keypad and hands the result back to MainActivity by hand. Each test
 * checks what ended up in EDMCUser, what the WebView loaded and, once a PIN is made, how the push
 * prompt sets push tags and category flags. The helpers must run in order, because pinScreen keeps
 * the request intent that returnFrom later needs to deliver the result.
 */
package edu.calteza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.exacttarget.etpushsdk.ETPush;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class LoginPinTest extends AppTestCase {

    /**
     * Indexed by digit value, so type can map '7' to button7.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    private static final List<String> CATEGORY_TAGS = Arrays.asList("Financial aid", "Course", "Academics");
    /**
     * What the tests expect the WebView to load once the PIN step succeeds, carrying the
     * credentials from logIn.
     */
    private static final String PERFORM_LOGIN = "javascript:performLogin(\"student\", \"secret\");";

    /**
     * Set by pinScreen and reused by returnFrom, because receiveResult matches a result to the
     * intent that started the activity.
     */
    private Intent pinRequest;

    private void logIn() {
        // The page must be on SITE first; commandsFromPagesOffTheSiteAreIgnored shows that the
        // same link from another host does nothing.
        page(SITE + "login");
        click("communicateWithApp://login=student&password=secret");
    }

    /** The PIN screen that MainActivity has just asked for. */
    private PINActivity pinScreen(boolean creating) {
        pinRequest = nextStartedActivity();
        assertEquals(PINActivity.class.getName(), pinRequest.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing it.
        assertEquals(creating, pinRequest.getBooleanExtra("creating", !creating));
        return Robolectric.buildActivity(PINActivity.class, pinRequest).setup().get();
    }

    private static void type(PINActivity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns the character into its index; for example, '4' - '0' is 4.
            pin.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** The PIN screen has closed; MainActivity gets its result. */
    private void returnFrom(PINActivity pin, int expectedResult) {
        assertTrue(pin.isFinishing());
        assertEquals(expectedResult, shadowOf(pin).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the PIN screen's
        // result code and intent are passed to MainActivity here.
        shadowOf(activity).receiveResult(pinRequest, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    private PINActivity createPinOnDashboard() {
        logIn();
        // Finishing the dashboard while logged in with no PIN saved is what makes MainActivity ask
        // for a new PIN.
        finished(SITE + "dashboard");
        return pinScreen(true);
    }

    private PINActivity enterStoredPin() {
        logIn();
        // The PIN is saved after logIn and before the login page finishes, so the app asks to
        // enter it instead of creating one.
        EDMCUser.savePIN("4321");
        finished(SITE + "login");
        return pinScreen(false);
    }

    private void assertLoggedOut() {
        assertEquals("", EDMCUser.getUsername());
        assertFalse(EDMCUser.isUserValidated());
        assertEquals(SITE + "logout", lastLoadedUrl());
    }

    @Test
    public void siteLoginLinkStoresTheUser() {
        logIn();
        assertEquals("student", EDMCUser.getUsername());
        assertEquals("secret", EDMCUser.getPassword());
        assertFalse(EDMCUser.isUserValidated());
    }

    @Test
    public void anEncodedPasswordIsStoredWholeAndNeverLogged() {
        page(SITE + "login");
        click("communicateWithApp://login=student&password=p%26ss%3Dw0rd%25");
        // Each percent escape is decoded once: %26 to &, %3D to = and %25 to %.
        assertEquals("p&ss=w0rd%", EDMCUser.getPassword());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("p%26ss") || item.msg.contains("p&ss"));
        }
    }

    @Test
    public void commandsFromPagesOffTheSiteAreIgnored() {
        page("http://elsewhere.test/login");
        click("communicateWithApp://login=student&password=secret");
        assertFalse(EDMCUser.userIsLoggedIn());
    }

    @Test
    public void creatingAPinLogsInAndAllowingPushTurnsItOn() throws Exception {
        PINActivity pin = createPinOnDashboard();
        type(pin, "1234");
        // After four digits the screen moves on to its confirm step instead of finishing.
        assertEquals("Confirm your four-digit PIN.", ((TextView) pin.findViewById(R.id.titleTV)).getText().toString());
        type(pin, "1234");
        returnFrom(pin, Activity.RESULT_OK);

        assertEquals("1234", EDMCUser.getPIN());
        assertTrue(EDMCUser.isUserValidated());
        assertEquals(PERFORM_LOGIN, lastLoadedUrl());
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button of the push prompt is expected to enable push, add all three
        // category tags and store each category flag as true.
        assertTrue(ETPush.pushManager().isPushEnabled());
        assertTrue(ETPush.pushManager().getTags().containsAll(CATEGORY_TAGS));
        assertTrue(prefs().getBoolean(Constants.kPNBlockAcademicProgressTag, false));
        assertTrue(prefs().getBoolean(Constants.kPNBlockCourseAnnouncementsTag, false));
        assertTrue(prefs().getBoolean(Constants.kPNBlockTuitionManagementTag, false));
        assertFalse(EDMCUser.firstTimeLogin());
    }

    @Test
    public void dontAllowTurnsPushOff() throws Exception {
        PINActivity pin = createPinOnDashboard();
        // Eight digits in one run: the first four set the PIN and the next four confirm it.
        type(pin, "12341234");
        returnFrom(pin, Activity.RESULT_OK);
        // The tag is added by hand so the test can see Don't Allow remove it.
        ETPush.pushManager().addTag("Course");

        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ETPush.pushManager().isPushEnabled());
        assertFalse(ETPush.pushManager().getTags().contains("Course"));
        // The default is true, so only a stored false passes.
        assertFalse(prefs().getBoolean(Constants.kPNBlockCourseAnnouncementsTag, true));
    }

    @Test
    public void theStoredPinIsAskedForOnTheLoginPage() {
        PINActivity pin = enterStoredPin();
        type(pin, "4321");
        returnFrom(pin, Activity.RESULT_OK);

        assertTrue(EDMCUser.isUserValidated());
        assertEquals(PERFORM_LOGIN, lastLoadedUrl());
    }

    @Test
    public void fiveWrongPinsLogOut() {
        PINActivity creating = createPinOnDashboard();
        type(creating, "1111");
        // 1111 is the PIN to confirm, and the sixteen 2s are four wrong confirmations. The screen
        // stays open with its last warning.
        type(creating, "2222222222222222");
        assertFalse(creating.isFinishing());
        assertEquals("Entering another invalid PIN will log you out.",
                ((TextView) creating.findViewById(R.id.titleTV)).getText().toString());
        // The fifth wrong confirmation cancels the screen.
        type(creating, "2222");
        returnFrom(creating, Activity.RESULT_CANCELED);
        assertLoggedOut();

        PINActivity entering = enterStoredPin();
        // Twenty digits are five wrong four-digit tries against the stored 4321.
        type(entering, "11112222333344445555");
        returnFrom(entering, Activity.RESULT_CANCELED);
        assertLoggedOut();
    }

    @Test
    public void cancelWhileCreatingChoosesNoPinAndWhileEnteringLogsOut() {
        PINActivity creating = createPinOnDashboard();
        creating.findViewById(R.id.buttonCancel).performClick();
        AlertDialog choice = latestDialog();
        assertEquals("Choose No PIN", shadowOf(choice).getTitle().toString());
        press(choice, AlertDialog.BUTTON_POSITIVE);
        // Choosing no PIN stores the kOptNoPIN constant as the PIN and still returns OK.
        assertEquals(Constants.kOptNoPIN, EDMCUser.getPIN());
        returnFrom(creating, Activity.RESULT_OK);
        assertEquals(PERFORM_LOGIN, lastLoadedUrl());

        PINActivity entering = enterStoredPin();
        entering.findViewById(R.id.buttonCancel).performClick();
        AlertDialog cancel = latestDialog();
        assertEquals("Cancel PIN Entry", shadowOf(cancel).getTitle().toString());
        press(cancel, AlertDialog.BUTTON_POSITIVE);
        returnFrom(entering, Activity.RESULT_CANCELED);
        assertLoggedOut();
    }

    @Test
    public void forgotPinLogsOut() {
        PINActivity pin = enterStoredPin();
        pin.findViewById(R.id.forgotPIN).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        returnFrom(pin, Activity.RESULT_CANCELED);
        assertLoggedOut();
    }

    @Test
    public void backspaceDropsTheLastDigit() {
        PINActivity pin = createPinOnDashboard();
        type(pin, "12");
        pin.findViewById(R.id.buttonBackspace).performClick();
        type(pin, "34");
        assertEquals("3", ((TextView) pin.findViewById(R.id.PINTF2)).getText().toString());
        assertEquals("4", ((TextView) pin.findViewById(R.id.PINTF3)).getText().toString());
        // Backspace removed the 2, so 3 and 4 fill the second and third boxes and the fourth stays
        // empty.
        assertEquals("", ((TextView) pin.findViewById(R.id.PINTF4)).getText().toString());
    }
}
