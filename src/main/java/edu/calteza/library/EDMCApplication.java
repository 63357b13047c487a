/*
 * Starts process-wide services when the application process is created. It records itself as a
 * static context, sets up ETPush with IDs taken from string resources, and tags the device with
 * its package version name. It then starts Crittercism with logcat reporting enabled. A failure in
 * push setup is logged and does not stop Crittercism from starting.
 */
package edu.calteza.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.exacttarget.etpushsdk.ETException;
import com.exacttarget.etpushsdk.ETPush;

public class EDMCApplication extends Application
{
	private static Context appContext;
	private static final String TAG = "EDMCApplication";
	
	@Override
	public void onCreate()
	{
		// Assigned first, so context() already returns this instance while the rest of onCreate
		// runs.
		appContext = this;
		super.onCreate();
		
		// Set up push notifications and tag the device with the app version
		try {
			ETPush.readyAimFire(this, getString(R.string.et_appid_ground), getString(R.string.et_accesstoken_ground), false, false, false);
			ETPush.pushManager().setGcmSenderID(getString(R.string.ua_gcmSender));
			// Reads versionName from the installed package info. The NameNotFoundException branch
			// below covers getPackageInfo failing.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	        ETPush.pushManager().addTag(version);
			ETPush.pushManager().setNotificationRecipientClass(MainActivity.class);
		} catch (ETException e) {
			// An ETException is logged only when the SDK log level permits error output. The other
			// two branches always log.
			if (ETPush.getLogLevel() <= Log.ERROR)
				Log.e(TAG, e.getMessage(), e);
		} catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, e.getMessage(), e);
		}catch (Exception e) {
        	Log.e(TAG, e.getMessage(), e);
		}
		
		CrittercismConfig config = new CrittercismConfig();
		config.setLogcatReportingEnabled(true);
		Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_api_key), config);
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context context(){
		return appContext;
	}
	
	
}
