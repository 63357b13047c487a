/*
 * Hosts the app's main WebView: it loads the login page, injects a JavaScript bridge and routes
 * the on-screen and hardware back and forward keys through one set of navigation rules. The PIN
 * screen is started with launchPINView, and onActivityResult either continues the login or logs
 * the user out. On a first-time login, enablePush either enables ETPush directly or shows a dialog
 * that sets push tags and saved preference flags. The views, the client, the asset scripts and the
 * activity itself are kept in static fields that onCreate assigns, so they are null until onCreate
 * has run.
 */
package edu.calteza.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;

import com.exacttarget.etpushsdk.ETException;
import com.exacttarget.etpushsdk.ETPush;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends Activity {
	private static final String TAG = MainActivity.class.getName();
	
	private long payloadReceived = -1;
	private String payloadStr = "";
	
	/**
	 * These static handles are set in onCreate and are null before it runs. A later onCreate
	 * replaces them with the newest instance's objects.
	 */
	public static EDMCWebViewClient webViewClient;
	public static String courseId, injectableJavaScript, pushCollectorJavaScript, selectedTab;
	public static WebView mainWebView;
	public static Button backButton, forwardButton;
	/**
	 * PINShown is true from launchPINView until onActivityResult handles request code 0.
	 */
	public static Boolean PINShown;
	private String messageTitle = "";
	/**
	 * Assigned near the end of onCreate, so getInstance returns null until then.
	 */
	public static MainActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		PINShown = false;
		webViewClient = new EDMCWebViewClient();
		mainWebView = (WebView)findViewById(R.id.mainWebView);
		mainWebView.setWebViewClient(webViewClient); // only load web pages within webview
		mainWebView.getSettings().setJavaScriptEnabled(true); // enable JavaScript support
		mainWebView.getSettings().setLoadWithOverviewMode(true);
		mainWebView.getSettings().setDomStorageEnabled(true); // enable DOM storage
		mainWebView.setWebChromeClient(new WebChromeClient()); // prevent "can't call alert from javascript in this context" errors

		mainWebView.loadUrl(getString(R.string.kLoginPageURL)); // load login page
		mainWebView.addJavascriptInterface(new EDMCWebViewClient.MyJavaScriptInterface(this), "HtmlViewer"); // allow communication between Java and JavaScript
		
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no logged-in user there is nothing to step back through, so the back key
				// closes the activity.
				if(!EDMCUser.userIsLoggedIn()) { 
					finish();
				} else { 
					String backURL = getBackURL();					
					// For example, on the dashboard with the login page as the previous history
					// entry, back logs the user out instead of returning to the login form.
					if(mainWebView.getUrl().equals(getString(R.string.kDashboardURL)) && (backURL.equalsIgnoreCase("") || backURL.startsWith(getString(R.string.kLoginPageURL)))) { // on dashboard and backurl is blank or login page
						EDMCUser.destroyUserInfo(); // destroy the data
						mainWebView.loadUrl(getString(R.string.kLogoutURLKey)); // actually logs the user out
					} else if(mainWebView.canGoBack()) { // otherwise go back if you can
	                    // When the previous entry is blank or the login page, this branch does
	                    // nothing, so history never steps back into the login form.
	                    if(!backURL.equals("") && !backURL.startsWith(getString(R.string.kLoginPageURL))) mainWebView.goBack();
					} else { // if you on a sub-url but don't have a valid back page, return to dash
						mainWebView.loadUrl(getString(R.string.kDashboardURL));
					}
				}
			} 
		});		
		 
		forwardButton = (Button)findViewById(R.id.forwardButton);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                if(mainWebView.canGoForward()) {
                    mainWebView.goForward();
                }
			} 
		});
		
		MainActivity.instance = this;
		
		// readFromFile returns "" on any read failure, so these scripts may be empty. Line breaks
		// are dropped, so each script is joined into one line.
		injectableJavaScript = readFromFile("injectable.js");
		pushCollectorJavaScript = readFromFile("PushCollector.js");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens SettingsActivity; the selected item is not checked.
		Intent intent = new Intent(getInstance(), SettingsActivity.class);
		getInstance().startActivity(intent);
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override 
	public void onBackPressed() { 
		// The hardware back key runs the same logout, back or dashboard rules as the on-screen
		// button.
		backButton.performClick(); // mimic back button press
	} 
	
	public static MainActivity getInstance() {
		return instance;
	}
	
	public void launchBrowserWithUrl(String URL) { // launch another web browser
		Uri uriUrl = Uri.parse(URL);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	public void launchPINView(Boolean creating) { // launch pin view during a login (creating determines whether or not to show the "forgot pin" button or not)
		PINShown = true;
		Intent PINView = new Intent(this, PINActivity.class); 
		PINView.putExtra("creating",creating);
		// Request code 0 must match the check in onActivityResult, which clears PINShown and reads
		// the outcome.
		startActivityForResult(PINView, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // handles the return from the PIN activity
	    if (requestCode == 0) {
	    	PINShown = false;
            // RESULT_OK comes from a matching or newly created PIN, or from choosing no PIN while
            // logged in. The user is marked validated before attemptLogin resumes the login in the
            // WebView.
            if (resultCode == RESULT_OK) {
                EDMCUser.setUserValidated(true); // if we entered the valid PIN, set userValidated to true
            	String result = data.getStringExtra("result");
                Log.d("PIN result is:",result);
                EDMCUser.attemptLogin(mainWebView); // continue the login process
                
             // First time login enable push for PN
    			if(EDMCUser.firstTimeLogin()){
    				// enablePush clears the first-time flag in its finally block, so the push
    				// prompt runs once even if ETPush throws.
    				enablePush();
    			}
            }
            // RESULT_CANCELED covers five wrong PINs, cancel, forgot PIN and choosing no PIN while
            // logged out. The saved PIN is reset to kNoPINSet, the user data is destroyed and the
            // logout URL is loaded.
            if(resultCode == RESULT_CANCELED){ // if user cancels the PIN entry
            	EDMCUser.setUserValidated(false);
            	EDMCUser.savePIN(Constants.kNoPINSet);
            	EDMCUser.destroyUserInfo();
            	mainWebView.loadUrl(getString(R.string.kLogoutURLKey));
            }
	    }
	}
	
	private String readFromFile(String fileName) { // reads a text file from the assets folder into a string and returns it
		String ret = "";
		try {
			AssetManager am = this.getBaseContext().getAssets();
			InputStream inputStream = am.open(fileName);
			
			if ( inputStream != null ) {
			    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			    String receiveString = "";
			    StringBuilder stringBuilder = new StringBuilder();
			 
			    // readLine strips line terminators and nothing is appended in their place, so a
			    // file with lines "a" and "b" becomes "ab".
			    while ( (receiveString = bufferedReader.readLine()) != null ) {
			        stringBuilder.append(receiveString);
			    }
			 
			    inputStream.close();
			    ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
		    Log.e("File not found", e.toString());
		}
		catch (IOException e) {
		    Log.e("Can not read file", e.toString());
		}
		// This is "" when the asset is missing or unreadable; the error is only logged.
		return ret;
	}
	
	/**
	 * Returns the URL of the history entry just before the current one. It returns "" when there
	 * is no list, when the list has fewer than two entries, or when that entry is null. Callers
	 * compare against "" to tell a usable back page from none.
	 */
	public static String getBackURL() {
		WebBackForwardList mWebBackForwardList = mainWebView.copyBackForwardList();
		if(mWebBackForwardList != null) { // if exists
			if(mWebBackForwardList.getSize() > 1) { // if more than 1 page behind
				// getCurrentIndex() - 1 is the entry behind the current page; with entries [login,
				// dashboard] and index 1, this gives the login URL.
				WebHistoryItem backItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1);
				if(backItem != null) {
					return backItem.getUrl();
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	
	// PN SUPPORT SECTION
	private void enablePush() {
		try {			
			// If push is already enabled it is re-enabled with no prompt; otherwise the user is
			// asked first.
			if(ETPush.pushManager().isPushEnabled()) {
				ETPush.pushManager().enablePush();
			} else {
				showEtPrompt("", this.getString(R.string.app_name)+" "+this.getString(R.string.push_prompt_text),"Don't Allow", "Allow");
			}
		} catch (ETException e) {
			// The error is logged only when ETPush's log level is ERROR or more verbose.
			if (ETPush.getLogLevel() <= android.util.Log.ERROR) {
                Log.e(TAG, e.getMessage(), e);
            }
		} finally {
			EDMCUser.setfirstTimeLogin(false);
		}
	}

//-----ET SUPPORT SECTION----------------------------------------------------------------------------------------------------------------

	private void showEtPrompt(String title, String alert, String button1Text, String button2Text) {
		// The preferences file is named by shared_prefs_name and is reached through the static
		// instance.
		SharedPreferences settings =  MainActivity.getInstance().getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		// The caller passes "Don't Allow" as button1Text (negative) and "Allow" as button2Text
		// (positive). Both listeners write through the same editor.
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(alert)
		.setPositiveButton(button2Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Allowing adds the three ETPush tags, sets all three kPNBlock flags to true,
					// commits, and then enables push.
					ETPush.pushManager().addTag("Financial aid");
					ETPush.pushManager().addTag("Course");
					ETPush.pushManager().addTag("Academics");
					
					editor.putBoolean(Constants.kPNBlockTuitionManagementTag, true);
					editor.putBoolean(Constants.kPNBlockAcademicProgressTag, true);
					editor.putBoolean(Constants.kPNBlockCourseAnnouncementsTag, true);
					editor.commit();
					
					ETPush.pushManager().enablePush();
				} catch (ETException e) {

				}
			}
		})
		.setNegativeButton(button1Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					ETPush.pushManager().removeTag("Financial aid");
					ETPush.pushManager().removeTag("Course");
					ETPush.pushManager().removeTag("Academics");
					
					// disablePush runs before the preference writes, so if it throws, the three
					// flags stay unchanged.
					ETPush.pushManager().disablePush();
					editor.putBoolean(Constants.kPNBlockTuitionManagementTag, false);
					editor.putBoolean(Constants.kPNBlockAcademicProgressTag, false);
					editor.putBoolean(Constants.kPNBlockCourseAnnouncementsTag, false);
					editor.commit();					
				} catch (ETException e) {

				}
			}
		}).show();
	}
}
