/*
 * Saves the user's credentials, PIN, validation flag, student details, alias and profile fields in
 * one private SharedPreferences file, and reads them back. Every method looks up that file again
 * through MainActivity.instance and the resource shared_prefs_name, so nothing here works before
 * MainActivity has set its instance. No state is cached in this class. Setters commit each change
 * synchronously, and getters fall back to an empty string, to false, or to true for firstTimeLogin
 * when a key is absent. destroyUserInfo signs the user out locally, and attemptLogin passes the
 * stored credentials to the page's performLogin script.
 */
package edu.calteza.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Only static methods, and no fields, so the preferences file is the single source of truth shared
 * with any other code that uses the same keys.
 */
public class EDMCUser {

	//set get values
	
	//username	
	public static void saveUsername(String Username)
	{
		//Access settings/preferences
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		// commit writes synchronously, so a getter called right after this sees the new value.
		editor.putString(Constants.kUsernameKey, Username);

		//make changes
		editor.commit();
	}
	
	//password	
	public static  void savePassword(String Password)
	{
		//Access settings/preferences
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		editor.putString(Constants.kPasswordKey, Password);

		//make changes
		editor.commit();
	}
	
	//PIN
	public static  void savePIN(String Pin)
	{
		//Access settings/preferences
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		// Stores the string as given, including either sentinel from Constants. isPINSetup is what
		// tells a sentinel apart from a real PIN.
		editor.putString(Constants.kPINkey, Pin);

		//make changes
		editor.commit();
	}

	//get the username
	public static String  getUsername()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		// An absent key yields the empty-string default, for example after a fresh install.
		return prefStore.getString(Constants.kUsernameKey, "");
	}
	
	//get the password
    public  static  String getPassword()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		return prefStore.getString(Constants.kPasswordKey, "");
	}
	
	//get the pin
    public  static String getPIN()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		// Returns the raw stored value, so callers may receive "" or one of the sentinels rather
		// than a PIN.
		return prefStore.getString(Constants.kPINkey, "");
	}
	
	//see whether pin is setup
    public  static boolean isPINSetup()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		String storedPIN = prefStore.getString(Constants.kPINkey, "");

		// Examples: a stored "1234" gives true; "" gives false; "opt for no pin" matches kOptNoPIN
		// ignoring case and gives false; "No Pin Set" matches kNoPINSet and gives false.
		if (storedPIN != null && storedPIN.length() > 0 && !storedPIN.equalsIgnoreCase(Constants.kNoPINSet) && !storedPIN.equalsIgnoreCase(Constants.kOptNoPIN)) 
			return true;
		else
			return false;		
	}
    
    //set user as validated and saved
    public  static void setUserValidated(boolean validated)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		// destroyUserInfo also writes this flag, setting it back to false.
		editor.putBoolean(Constants.kUserValidated, validated);

		//make changes
		editor.commit();
	}
    
    //get wether user is valid or not
    public static boolean isUserValidated()
    {
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);		
		// Defaults to false, so a user counts as validated only after setUserValidated(true) has
		// been committed.
		return prefStore.getBoolean(Constants.kUserValidated, false);
    }
    
	public static  void setIsCarsStudent(boolean isCars)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefStore.edit();
		// The two student flags are independent booleans; setting one does not change the other.
		editor.putBoolean(Constants.kSIIsCarsStudent, isCars);

		//make changes
		editor.commit();
	}
	
	public static  void setIsPlusStudent(boolean isPlus)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefStore.edit();
		editor.putBoolean(Constants.kSIIsPlusStudent, isPlus);

		//make changes
		editor.commit();
	}
	
	
	public static  void setAlias(String Alias)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		// Stored under the same key that destroyUserInfo blanks.
		editor.putString(Constants.kPNAlias, Alias);

		//make changes
		editor.commit();
	}
	

	public static  void setStudentCampusCode(String campusCode)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		editor.putString(Constants.kSICampusCode, campusCode);

		//make changes
		editor.commit();
	}
	

	public static  void setStudentECollegeId(String eCollegeId)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefStore.edit();
		// destroyUserInfo blanks this ID and the secondary one, along with the campus code.
		editor.putString(Constants.kSIECollegeId, eCollegeId);

		//make changes
		editor.commit();
	}
	

	public static  void setStudentSecondaryECollegeId(String secondaryECollegeId)
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		editor.putString(Constants.kSISecondaryECollegeId, secondaryECollegeId);

		//make changes
		editor.commit();
	}
	

	public static boolean isCarsStudent()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		// Both flag getters default to false when nothing has been stored.
		return  prefStore.getBoolean(Constants.kSIIsCarsStudent, false);
	}
	
	public static boolean isPlusStudent()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		return  prefStore.getBoolean(Constants.kSIIsPlusStudent, false);
	}
	
	
	public static String getAlias()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		return  prefStore.getString(Constants.kPNAlias, "");
	}
	

	public static String getStudentCampusCode()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		return prefStore.getString(Constants.kSICampusCode, "");
	}

	public static String getStudentECollegeId()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		return  prefStore.getString(Constants.kSIECollegeId, "");
	}
	

	public static String getStudentSecondaryECollegeId()
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		return prefStore.getString(Constants.kSISecondaryECollegeId, "");
	}
	
	
	public static void setStudentInfo(String studentInfo) {
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		// Stores studentInfo as one string with no parsing. The individual flags and IDs above are
		// saved separately by their own setters and are not derived from it.
		editor.putString(Constants.kSIStorageKey, studentInfo);
		
		//make changes
		editor.commit();
	}

	
	public static String getStudentInfo() {
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);		
		// Returns "" when nothing is stored or after destroyUserInfo.
		return prefStore.getString(Constants.kSIStorageKey, "");
	}
	
	
	public static void setfirstTimeLogin(boolean firstTime) {
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

		//put values in appropriate memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		editor.putBoolean(Constants.kFirstTimeLogin, firstTime);
		
		//make changes
		editor.commit();
	}
	
	
	public static boolean firstTimeLogin() {
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);		
		// The default of true means an absent key reads as a first login. destroyUserInfo does not
		// touch this key, so the value survives a sign-out.
		return prefStore.getBoolean(Constants.kFirstTimeLogin, true);
	}
	
	
	//destroy user information
	public static void destroyUserInfo() 
	{
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);		

		//put values in neutral memory storage
		SharedPreferences.Editor editor = prefStore.edit();
		// Keys are set to neutral values rather than removed. Afterwards, userIsLoggedIn,
		// isPINSetup, isUserValidated and the student flag getters all return false. The first
		// name, last name, campus ID, mobile phone, email and first-time-login values are left as
		// they were.
		editor.putString(Constants.kUsernameKey, "");
		editor.putString(Constants.kPasswordKey, "");
		// A blank PIN makes isPINSetup false. Unlike a stored sentinel, it is not distinguishable
		// from a PIN that was never set.
		editor.putString(Constants.kPINkey, "");	
		editor.putString(Constants.kSIStorageKey, "");
		editor.putBoolean(Constants.kSIIsCarsStudent, false);
		editor.putBoolean(Constants.kSIIsPlusStudent, false);
		editor.putString(Constants.kPNAlias, "");
		editor.putString(Constants.kSICampusCode, "");
		editor.putString(Constants.kSISecondaryECollegeId, "");

		editor.putString(Constants.kSIECollegeId, "");

		editor.putBoolean(Constants.kUserValidated, false);

		//make changes
		editor.commit();

		//DESTROY WEBVIEW CACHE

		//Remove ALL cookies.
		CookieSyncManager.createInstance(MainActivity.instance);
		// CookieSyncManager.createInstance runs just before this so that a sync manager exists
		// before the cookie manager is used.
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes every cookie the web views hold, not only the app's. The web view steps that
		// follow dereference MainActivity.mainWebView and finish by loading the logout URL from
		// the string resources.
		cookieManager.removeAllCookie();

		//Hide webview
		MainActivity.mainWebView.setVisibility(View.GONE);

		//Stop loading
		MainActivity.mainWebView.stopLoading();

		//Clear the cache
		MainActivity.mainWebView.clearCache(true);

		//destroy history
		MainActivity.mainWebView.clearHistory();

		//Load logout page
		MainActivity.mainWebView.loadUrl(MainActivity.instance.getString(R.string.kLogoutURLKey));			
	}

	/**
	 * Reports only that both credentials are stored and non-empty; no server check happens. The
	 * boxed return value is always TRUE or FALSE, never null.
	 */
	public static Boolean userIsLoggedIn()
	{		
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		String tempUsername = prefStore.getString(Constants.kUsernameKey, "");
		String tempPassword = prefStore.getString(Constants.kPasswordKey, "");

		Log.d("", "Saved USN: " + tempUsername);

		// Example: username "abc" with password "" gives false, because both lengths must be
		// greater than zero.
		if(tempUsername.length() > 0 && tempPassword.length() > 0)
		{
			return true;
		}
		else
		{
			return false;
		} 
	}
	
	/**
	 * Runs the login inside whatever page the given web view currently holds. The call has an
	 * effect only if that page defines a performLogin function that takes two arguments.
	 */
	public static void attemptLogin(WebView webView)
	{		
		SharedPreferences prefStore = MainActivity.instance
				.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		String tempUsername = prefStore.getString(Constants.kUsernameKey, "");
		// With nothing stored, both values are empty, so performLogin receives two empty string
		// literals. JSONObject.quote escapes quotes and backslashes: a value such as a"b becomes
		// "a\"b", so it cannot end the literal early.
		String tempPassword = prefStore.getString(Constants.kPasswordKey, "");

		// Quote the credentials as JavaScript string literals
		String jScriptString = "javascript:performLogin(" + JSONObject.quote(tempUsername) + ", " + JSONObject.quote(tempPassword) + ");";

		//Submit the stored credentials
		webView.loadUrl(jScriptString);
	}
	
	
	//set FirstName       
	 public static void setFirstName(String firstName)
	 {
	 //Access settings/preferences
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

	 //put values in appropriate memory storage
	 SharedPreferences.Editor editor = prefStore.edit();
	 // The five profile setters and getters that follow all use the same file. None of their keys
	 // is cleared by destroyUserInfo.
	 editor.putString(Constants.kFirstName, firstName);

	 //make changes
	 editor.commit();
	 }

	 //set LastName       
	 public static void setLastName(String lastName)
	 {
	 //Access settings/preferences
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

	 //put values in appropriate memory storage
	 SharedPreferences.Editor editor = prefStore.edit();
	 editor.putString(Constants.kLastName, lastName);

	 //make changes
	 editor.commit();
	 }
	 
	//set CampusId       
	 public static void setCampusId(String campusId)
	 {
	 //Access settings/preferences
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

	 //put values in appropriate memory storage
	 SharedPreferences.Editor editor = prefStore.edit();
	 // kCampusId is a separate key from kSICampusCode. This value is not what getStudentCampusCode
	 // returns.
	 editor.putString(Constants.kCampusId, campusId);

	 //make changes
	 editor.commit();
	 }
	 
	//set MobilePhone       
	 public static void setMobilePhone(String mobilePhone)
	 {
	 //Access settings/preferences
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

	 //put values in appropriate memory storage
	 SharedPreferences.Editor editor = prefStore.edit();
	 editor.putString(Constants.kMobilePhone, mobilePhone);

	 //make changes
	 editor.commit();
	 }
	 
	//set Email       
	 public static void setEmail(String email)
	 {
	 //Access settings/preferences
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

	 //put values in appropriate memory storage
	 SharedPreferences.Editor editor = prefStore.edit();
	 editor.putString(Constants.kEmail, email);

	 //make changes
	 editor.commit();
	 }
	 
	//get FirstName
	 public static String getFirstName()
	 {
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
	 // Each profile getter returns "" when its key has never been set.
	 return prefStore.getString(Constants.kFirstName, "");
	 }
	 
	//get LastName
	 public static String getLastName()
	 {
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
	 return prefStore.getString(Constants.kLastName, "");
	 }
	 
	//get CampusId
	 public static String getCampusId()
	 {
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
	 return prefStore.getString(Constants.kCampusId, "");
	 }
	 
	//get MobilePhone
	 public static String getMobilePhone()
	 {
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
	 return prefStore.getString(Constants.kMobilePhone, "");
	 }
	 
	//get Email
	 public static String getEmail()
	 {
	 SharedPreferences prefStore = MainActivity.instance
	 .getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
	 // Returns "" until setEmail has been called, and keeps the last stored email across
	 // destroyUserInfo.
	 return prefStore.getString(Constants.kEmail, "");
	 }
}
