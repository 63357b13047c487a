/*
 * Lets the user turn three push categories on or off, storing each choice as a boolean in the main
 * activity's shared preferences. Every toggle change commits its flag and then calls
 * updateUrbanAirshipTags, which reads all three flags back, adds or removes one push tag per
 * category and recomputes enablePush and disableCount. The menu button reads those two fields to
 * enable or disable push and then closes the screen. Until a toggle has changed at least once on
 * this screen, the fields keep false and 0, so leaving changes nothing about push.
 */
package edu.calteza.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.exacttarget.etpushsdk.ETException;
import com.exacttarget.etpushsdk.ETPush;

public class SettingsActivity extends Activity {

    /**
     * Six of these views are found in onCreate and given the same bundled typeface.
     */
    private ImageButton imgBtnMenu;
    private TextView lblPushNotificationsHeader;
    private TextView lblSettings;
    private TextView lblSettingsDivider;
    private TextView lblAcademicProgress;
    private TextView lblCourseAnnouncements;
    private TextView lblTuitionManagement;

    /**
     * Set by each tag sync: true when any category flag is true.
     */
    Boolean enablePush = false;
    /**
     * Set by each tag sync: the number of category flags that are false, 3 when all are off.
     */
    int disableCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        imgBtnMenu = (ImageButton) findViewById(R.id.imgBtnMenu);
        lblPushNotificationsHeader = (TextView) findViewById(R.id.lblPushNotificationsHeader);
        lblSettings = (TextView) findViewById(R.id.lblSettings);
        lblSettingsDivider = (TextView) findViewById(R.id.lblSettingsDivider);
        lblAcademicProgress = (TextView) findViewById(R.id.lblAcademicProgress);
        lblCourseAnnouncements = (TextView) findViewById(R.id.lblCourseAnnouncements);
        lblTuitionManagement = (TextView) findViewById(R.id.lblTuitionManagement);

        // The font is loaded once from assets and shared by all six labels.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "helveticaneueltstd-mdcn.ttf");
        lblPushNotificationsHeader.setTypeface(tf);
        lblSettings.setTypeface(tf);
        lblSettingsDivider.setTypeface(tf);
        lblAcademicProgress.setTypeface(tf);
        lblCourseAnnouncements.setTypeface(tf);
        lblTuitionManagement.setTypeface(tf);

        imgBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {


                    // Push is turned off only when it is on now and the last sync found all three
                    // flags false.
                    if(ETPush.pushManager().isPushEnabled() == true){
                        if(disableCount == 3){
                            ETPush.pushManager().disablePush();
                        }
                    }if(enablePush){
                        ETPush.pushManager().enablePush();
                    }


                }catch(ETException e){
                    e.printStackTrace();
                }
                // The screen closes even when a push call throws.
                finish();
            }
        });

        // Flags missing from storage read as false, so every toggle starts unchecked on first use.
        SharedPreferences settings = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        boolean blockAcademicProgressDefault = settings.getBoolean(Constants.kPNBlockAcademicProgressTag, false);
        boolean blockCourseAnnouncementsDefault = settings.getBoolean(Constants.kPNBlockCourseAnnouncementsTag, false);
        boolean blockTuitionManagementDefault = settings.getBoolean(Constants.kPNBlockTuitionManagementTag, false);

        CompoundButton.OnCheckedChangeListener academicProgressListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(Constants.kPNBlockAcademicProgressTag, isChecked);
                // commit writes synchronously, so the sync that follows reads back the value just
                // stored.
                editor.commit();
                updateUrbanAirshipTags();
            }
        };
        CompoundButton.OnCheckedChangeListener courseAnnouncementsListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(Constants.kPNBlockCourseAnnouncementsTag, isChecked);
                editor.commit();
                updateUrbanAirshipTags();
            }
        };
        CompoundButton.OnCheckedChangeListener tuitionManagementListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(Constants.kPNBlockTuitionManagementTag, isChecked);
                editor.commit();
                updateUrbanAirshipTags();
            }
        };

        // Switch widgets exist from API 14; older devices get check boxes with the same ids' roles
        // and the same listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Switch swAcademicProgress = (Switch) findViewById(R.id.swAcademicProgress);
            Switch swCourseAnnouncements = (Switch) findViewById(R.id.swCourseAnnouncements);
            Switch swTuitionManagement = (Switch) findViewById(R.id.swTuitionManagement);

            // Initial states are set before the listeners are attached, so loading them writes
            // nothing and triggers no tag sync.
            swAcademicProgress.setChecked(blockAcademicProgressDefault);
            swCourseAnnouncements.setChecked(blockCourseAnnouncementsDefault);
            swTuitionManagement.setChecked(blockTuitionManagementDefault);

            swAcademicProgress.setOnCheckedChangeListener(academicProgressListener);
            swCourseAnnouncements.setOnCheckedChangeListener(courseAnnouncementsListener);
            swTuitionManagement.setOnCheckedChangeListener(tuitionManagementListener);
        } else {
            CheckBox chkAcademicProgress = (CheckBox) findViewById(R.id.chkAcademicProgress);
            CheckBox chkCourseAnnouncements = (CheckBox) findViewById(R.id.chkCourseAnnouncements);
            CheckBox chkTuitionManagement = (CheckBox) findViewById(R.id.chkTuitionManagement);

            // Check boxes show the stored flag, as the switches do, since they share the listeners.
            chkAcademicProgress.setChecked(blockAcademicProgressDefault);
            chkCourseAnnouncements.setChecked(blockCourseAnnouncementsDefault);
            chkTuitionManagement.setChecked(blockTuitionManagementDefault);

            chkAcademicProgress.setOnCheckedChangeListener(academicProgressListener);
            chkCourseAnnouncements.setOnCheckedChangeListener(courseAnnouncementsListener);
            chkTuitionManagement.setOnCheckedChangeListener(tuitionManagementListener);
        }
    }

    /**
     * Pushes the stored flags to the push manager as tags and records enablePush and disableCount
     * for the menu button. Example: flags true, false, false add "Academics", remove "Course" and
     * "Financial aid", and leave enablePush true with disableCount 2.
     */
    private void updateUrbanAirshipTags() {
        SharedPreferences settings = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        boolean blockAcademicProgress = settings.getBoolean(Constants.kPNBlockAcademicProgressTag, false);
        boolean blockCourseAnnouncements = settings.getBoolean(Constants.kPNBlockCourseAnnouncementsTag, false);
        boolean blockTuitionManagement = settings.getBoolean(Constants.kPNBlockTuitionManagementTag, false);

        // Both fields are reset first, since each sync counts from scratch over all three flags.
        enablePush = false;
        disableCount = 0;
        // If a tag call throws, the remaining tag calls are skipped and the fields keep only the
        // counts made so far.
        try {
            // A true flag adds the tag and a false one removes it.
            if (blockAcademicProgress) {
                ETPush.pushManager().addTag("Academics");
                enablePush = true;
            }else{
                ETPush.pushManager().removeTag("Academics");
                disableCount++;
            }
            if (blockCourseAnnouncements){
                ETPush.pushManager().addTag("Course");
                enablePush = true;
            }else{
                ETPush.pushManager().removeTag("Course");
                disableCount++;
            }
            if (blockTuitionManagement){
                ETPush.pushManager().addTag("Financial aid");
                enablePush = true;
            }else{
                ETPush.pushManager().removeTag("Financial aid");
                disableCount++;
            }
            // The secondary eCollege id is added as a tag for plus students and is not removed
            // here when that no longer holds.
            if (EDMCUser.isPlusStudent()) {
                ETPush.pushManager().addTag(EDMCUser.getStudentSecondaryECollegeId());
            }
            // The brand tag is added on every sync, whatever the three flags are.
            ETPush.pushManager().addTag(MainActivity.getInstance().getString(R.string.brand_key));
        }catch(ETException e){
            e.printStackTrace();
        }

    }

    /**
     * Adds nothing to the default handling; the activity keeps its views and toggle states.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
