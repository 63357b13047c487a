/*
 * Opens SettingsActivity the way MainActivity starts it and checks its three category switches.
 * Each switch is expected to store its flag in the app's shared preferences and to add or remove
 * the matching push tag at once. After the screen closes through its menu button, push is expected
 * on if any category is on and off if none is. storeAllCategories seeds the flags before the
 * screen opens, so the switches start from known values.
 */
package edu.calteza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.exacttarget.etpushsdk.ETPush;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestCase {

    private SettingsActivity openSettings() {
        // Uses the intent MainActivity actually started, so the screen is built with what the app
        // sent.
        Intent intent = nextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static Switch toggle(SettingsActivity settings, int id) {
        return (Switch) settings.findViewById(id);
    }

    private void storeAllCategories(boolean on) {
        // commit writes synchronously, so the values are in place before openSettings builds the
        // screen.
        prefs().edit().putBoolean(Constants.kPNBlockAcademicProgressTag, on)
                .putBoolean(Constants.kPNBlockCourseAnnouncementsTag, on)
                .putBoolean(Constants.kPNBlockTuitionManagementTag, on).commit();
    }

    @Test
    public void settingsOpenFromTheMenuAndFromThePageLink() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        openSettings();

        page(SITE + "dashboard");
        // true shows that the client handled the settings link itself instead of loading it.
        assertTrue(click("communicateWithApp://settings=settings"));
        openSettings();
    }

    @Test
    public void aSwitchStoresItsFlagAndSyncsItsTag() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = openSettings();

        toggle(settings, R.id.swCourseAnnouncements).setChecked(true);
        assertTrue(prefs().getBoolean(Constants.kPNBlockCourseAnnouncementsTag, false));
        assertTrue(ETPush.pushManager().getTags().contains("Course"));
        // Turning a category on also adds the SampleSchool tag next to the category tag.
        assertTrue(ETPush.pushManager().getTags().contains("SampleSchool"));

        toggle(settings, R.id.swCourseAnnouncements).setChecked(false);
        // The default is true, so only a stored false passes.
        assertFalse(prefs().getBoolean(Constants.kPNBlockCourseAnnouncementsTag, true));
        assertFalse(ETPush.pushManager().getTags().contains("Course"));
    }

    @Test
    public void turningAllThreeOffOneByOneDisablesPush() throws Exception {
        storeAllCategories(true);
        // Push starts on so the test can see the close turn it off.
        ETPush.pushManager().enablePush();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = openSettings();
        // On opening, each switch reflects its stored flag.
        assertTrue(toggle(settings, R.id.swTuitionManagement).isChecked());

        toggle(settings, R.id.swAcademicProgress).setChecked(false);
        toggle(settings, R.id.swCourseAnnouncements).setChecked(false);
        toggle(settings, R.id.swTuitionManagement).setChecked(false);
        settings.findViewById(R.id.imgBtnMenu).performClick();

        assertFalse(ETPush.pushManager().isPushEnabled());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void turningOneOnEnablesPush() throws Exception {
        storeAllCategories(false);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = openSettings();

        toggle(settings, R.id.swAcademicProgress).setChecked(true);
        // Academic progress goes on and back off, so only tuition management is on when the screen
        // closes; one category is enough to enable push.
        toggle(settings, R.id.swAcademicProgress).setChecked(false);
        toggle(settings, R.id.swTuitionManagement).setChecked(true);
        settings.findViewById(R.id.imgBtnMenu).performClick();

        assertTrue(ETPush.pushManager().isPushEnabled());
    }
}
