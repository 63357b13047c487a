/*
 * Checks how MainActivity reacts to the site's pages and links: back and forward over the WebView
 * history, links sent to the dialer, mail or the WebView, page start and finish callbacks, student
 * info from a page, the calendar export and logout. Student info and calendar commands reach the
 * app as communicateWithApp links. The calendar export makes a real HTTP request to serve on port
 * 8080. awaitDialog polls because that answer arrives in the background.
 */
package edu.calteza.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.exacttarget.etpushsdk.ETPush;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

public class SitePagesTest extends AppTestCase {

    /**
     * Every value is a string, booleans included. The tests expect CampusCode followed by
     * ECollegeId, AIPO1234, as the alias.
     */
    private static final String STUDENT = "{\"IsCars\":\"true\",\"IsPlus\":\"true\",\"CampusCode\":\"AIPO\","
            + "\"ECollegeId\":\"1234\",\"secondaryEcollegeId\":\"55\",\"FirstName\":\"Ann\",\"LastName\":\"Lee\","
            + "\"CampusId\":\"C9\",\"MobilePhone\":\"5550100\",\"Email\":\"ann@school.test\"}";

    private static void logIn() {
        // Puts credentials straight into EDMCUser, skipping the login link and PIN flow.
        EDMCUser.saveUsername("student");
        EDMCUser.savePassword("secret");
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, which is about five seconds. It idles the looper
        // each time so that a dialog posted by background work gets shown.
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backAndForwardButtonsFollowTheHistory() {
        logIn();
        page(SITE + "dashboard");
        page(SITE + "grades/1");
        MainActivity.backButton.performClick();
        assertEquals(SITE + "dashboard", webView.getUrl());
        MainActivity.forwardButton.performClick();
        assertEquals(SITE + "grades/1", webView.getUrl());

        webView.clearHistory();
        page(SITE + "dashboard");
        // With no history left, back logs out and loads the logout page but keeps the activity
        // open.
        activity.onBackPressed();
        assertFalse(EDMCUser.userIsLoggedIn());
        assertEquals(SITE + "logout", lastLoadedUrl());
        assertFalse(activity.isFinishing());

        // Back again after logout closes the activity.
        MainActivity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksGoToTheDialerMailTheWebViewOrTheDefault() {
        page(SITE + "contact");
        assertTrue(click("tel:5550100"));
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        assertTrue(click("mailto:advisor@school.test?subject=question"));
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient goes in as an array, and the subject is capitalised from question to
        // Question.
        assertArrayEquals(new String[] {"advisor@school.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Question", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(click(SITE + "assignments/123"));
        assertEquals(SITE + "assignments/123", lastLoadedUrl());
        // Following an assignments link stores its last path segment, 123, as the course id.
        assertEquals("123", MainActivity.courseId);

        // false leaves the off-site link to the WebView's own handling.
        assertFalse(click("https://elsewhere.test/"));
    }

    @Test
    public void finishedPagesAreRememberedAndTheLoginPageReturnsThereWhenAPinIsSet() {
        MainActivity.webViewClient.onPageStarted(webView, SITE + "grades/1", null);
        // Starting a page shows a progress dialog, which finishing it hides.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        finished(SITE + "grades/1");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(SITE + "grades/1", prefs().getString(Constants.kLastVisitedURLKey, ""));
        // After a site page finishes, the app runs addSettings(true) in it.
        assertEquals("javascript:addSettings(true);", lastLoadedUrl());

        EDMCUser.savePIN("1234");
        MainActivity.webViewClient.onPageStarted(webView, SITE + "login", null);
        // With a PIN saved, starting the login page loads the last remembered page instead.
        assertEquals(SITE + "grades/1", lastLoadedUrl());

        finished(SITE + "dashboard");
        // With a PIN saved but no user logged in, finishing the dashboard loads the logout page.
        assertEquals(SITE + "logout", lastLoadedUrl());
    }

    @Test
    public void studentInfoIsStoredAndSentToPush() throws Exception {
        page(SITE + "dashboard");
        click("communicateWithApp://studentInfo=" + STUDENT);

        assertEquals(STUDENT, EDMCUser.getStudentInfo());
        assertTrue(EDMCUser.isCarsStudent());
        assertTrue(EDMCUser.isPlusStudent());
        assertEquals("AIPO1234", EDMCUser.getAlias());
        assertEquals("55", EDMCUser.getStudentSecondaryECollegeId());
        ETPush push = ETPush.pushManager();
        assertEquals("AIPO1234", push.getSubscriberKey());
        assertEquals("ann@school.test", push.getAttributes().get("Email"));
        assertTrue(push.getTags().containsAll(Arrays.asList("AIPO", "SampleSchool", "1234")));

        // The second info turns both booleans false and the id to 888. The alias is then just 888,
        // and no 888 tag is added.
        click("communicateWithApp://studentInfo=" + STUDENT.replace("true", "false").replace("1234", "888"));
        assertEquals("888", EDMCUser.getAlias());
        assertFalse(push.getTags().contains("888"));

        click("communicateWithApp://studentInfo={\"ECollegeId\":\"999\"}");
        // This info is stored whole, yet the stored eCollege id stays 888 rather than 999.
        assertEquals("{\"ECollegeId\":\"999\"}", EDMCUser.getStudentInfo());
        assertEquals("888", EDMCUser.getStudentECollegeId());
    }

    @Test
    public void calendarAddsEachAssignmentOfTheTab() throws Exception {
        serve(8080, 200, "[{\"StartTime\":\"/Date(1700000000000)/\",\"Title\":\"Essay\",\"Description\":\"ENG101\"},"
                + "{\"StartTime\":\"/Date(1700500000000)/\",\"Title\":\"Quiz\",\"Description\":\"MTH200\"}]");
        page(SITE + "dashboard");
        click(SITE + "assignments/123");
        // The cookie is set for the assignments page; requests.get(0) shows it sent with the
        // calendar request.
        CookieManager.getInstance().setCookie(SITE + "assignments/123", "session=abc");
        // The tab link selects which list the calendar request asks for, seen as type=upcoming.
        click("communicateWithApp://tab=upcoming");
        click("communicateWithApp://calendar=1");

        assertEquals("Success", shadowOf(awaitDialog()).getTitle().toString());
        assertEquals("GET /calendar/123?format=json&type=upcoming session=abc null ", requests.get(0));
        // Quiz is expected first, then Essay.
        assertEquals("Quiz", nextStartedActivity().getStringExtra("title"));
        Intent first = nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, first.getAction());
        assertEquals("Essay", first.getStringExtra("title"));
        assertTrue(first.getStringExtra("description").startsWith("An assignment is due for ENG101 by"));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(first.getLongExtra("beginTime", 0));
        // The event is expected to begin at 9:00 local time on its day, not at the time given in
        // the feed.
        assertEquals(9, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, begin.get(Calendar.MINUTE));
    }

    @Test
    public void calendarShowsOopsWhenTheRequestFails() throws Exception {
        serve(8080, 500, "{\"message\":\"down\"}");
        page(SITE + "assignments/123");
        click("communicateWithApp://calendar=1");
        assertEquals("Oops", shadowOf(awaitDialog()).getTitle().toString());
        // A failed request starts no calendar event.
        assertNull(nextStartedActivity());
    }

    @Test
    public void logoutClearsTheUserAndCookies() {
        logIn();
        EDMCUser.setStudentECollegeId("1234");
        CookieManager.getInstance().setCookie(SITE, "session=abc");
        page(SITE + "dashboard");
        assertTrue(click(SITE + "logout"));
        assertFalse(EDMCUser.userIsLoggedIn());
        assertEquals("", EDMCUser.getStudentECollegeId());
        // Logout also clears the site's cookies.
        assertNull(CookieManager.getInstance().getCookie(SITE));
        assertEquals(SITE + "logout", lastLoadedUrl());
    }
}
