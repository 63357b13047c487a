/*
 * Drives the app's single WebView: it watches page starts and finishes, routes clicked links, and
 * turns specially prefixed URLs into native commands. A page start shows a shared progress dialog
 * and may redirect away from the login page to the last stored URL. A page finish hides the
 * dialog, injects the app's scripts, stores the current URL in shared preferences and decides
 * between the PIN screen, a student-info fetch and a forced logout. Command URLs pass through
 * splitURL and handleKey, which save credentials, set the tab, build calendar events and store
 * student info that etUpdateAttributes sends to ETPush. State is shared through static fields on
 * MainActivity and the EDMCUser store.
 */
package edu.calteza.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.exacttarget.etpushsdk.ETException;
import com.exacttarget.etpushsdk.ETPush;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import edu.calteza.library.net.RESTRequester;
import edu.calteza.library.net.RESTResult;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EDMCWebViewClient extends WebViewClient {

    /**
     * Static, so every client instance shares one dialog; showProgressDialog always dismisses the
     * previous one first, so at most one is tracked at a time.
     */
    private static ProgressDialog progressDialog = null;

    // Commands available via the WebView
    public static String LOGIN = "login";
    /**
     * handleKey matches these keys with equalsIgnoreCase, so a page may send them in any case;
     * PASSWORD also decides which value handleKey keeps out of the log.
     */
    public static String PASSWORD = "password";
    public static String CALENDAR = "calendar";
    public static String TAB = "tab";
    public static String STUDENTINFO = "studentInfo";
    public static String SETTINGS = "settings";

    /**
     * Gson target for the studentInfo command's JSON. Field names must match the JSON keys
     * exactly, including the lower-case secondaryEcollegeId, and any key absent from the JSON
     * stays null.
     */
    public static class StudentInfoGSON {
        public String IsCars;
        public String IsPlus;
        public String StudentNumber;
        public String CampusCode;
        public String secondaryEcollegeId;
        public String ECollegeId;
        public String FirstName;
        public String LastName;
        public String CampusId;
        public String MobilePhone;
        public String Email;
    }

    /**
     * Runs for every navigation, including those started by loadUrl in this class, so each start
     * replaces the progress dialog. On the login page it either marks the user unvalidated when
     * the PIN is the opt-out value, or, when a real PIN exists and the URL is not a returnurl
     * login, reloads the last stored URL instead.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.d("ADAM onPageStarted", url);

        showProgressDialog();

        // Login URLs that start with this prefix carry a return address; the second branch leaves
        // them alone and only redirects plain login URLs.
        String loginReturnURL = MainActivity.instance.getString(R.string.kLoginPageURL) + "?returnurl=";

        // If we are at the login page and there is notNowPIN in prefs, reset isUserValidated
        if (url.startsWith(MainActivity.instance.getString(R.string.kLoginPageURL)) &&
                EDMCUser.getPIN().equals(Constants.kOptNoPIN)) {
            EDMCUser.setUserValidated(false);
        }
        // If we are at the login page and the userInfo contains a PIN, then we must redirect back
        else if (url.startsWith(MainActivity.instance.getString(R.string.kLoginPageURL)) &&
                !EDMCUser.getPIN().equals("") &&
                !EDMCUser.getPIN().equals(Constants.kNoPINSet) &&
                !url.startsWith(loginReturnURL)) {

            // Same preferences file and key that onPageFinished writes, so this reads the last
            // non-login page that finished loading.
            SharedPreferences preferences = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
            String lastVisitedURL = preferences.getString(Constants.kLastVisitedURLKey, "");

            //Only do it if we have a URL stored
            if (!lastVisitedURL.equals("")) {
                view.loadUrl(lastVisitedURL);
            }
        }
    }

    /**
     * Returning true tells the WebView the app handled the URL; only false, for URLs that match
     * none of the branches, lets the WebView load it itself. Site URLs are reported handled but
     * loaded explicitly with view.loadUrl, so the assignment and logout checks run first. A
     * command URL is parsed and then still goes through the branch chain, so one matching no
     * branch returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean result = true;
        String urlLC = url.toLowerCase();

        // A command's values, the password among them, stay out of the log
        Log.d("ADAM currentURL", urlLC.startsWith(Constants.kCommPrefixKey.toLowerCase()) ? Constants.kCommPrefixKey : url);

        // The prefix is tested as written and lower-cased so a page may send it in any case;
        // splitURL cuts by the prefix length, which is the same either way. isSitePage accepts
        // commands only while the view shows the site or its login page.
        if ((url.startsWith(Constants.kCommPrefixKey) || urlLC.startsWith(Constants.kCommPrefixKey.toLowerCase())) &&
                isSitePage(view)) {
            splitURL(url);
        }

        //The "Settings" button is embedded in every webpage, so we intercept it and don't load it.
        if (urlLC.contains("settings=settings")) {
            //Do nothing
        }

        // Check if this is a link to a number.
        else if (urlLC.startsWith(Constants.kTelPrefixKey)) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(urlLC));
            MainActivity.getInstance().startActivity(intent);
        }

        // Check if this is a link to an email address.
        else if (urlLC.startsWith(Constants.kEmailPrefixKey)) {
            // Parse this url for the mailto address and subject line.
            Pattern pattern = Pattern.compile("mailto:(.*)\\?subject=(.*)");
            Matcher matcher = pattern.matcher(urlLC);
            if (matcher.find()) {
                String address = matcher.group(1);
                String subject = matcher.group(2);

                // Uppercase the first letter of the subject
                if (subject.length() > 0) {
                    subject = Character.toUpperCase(subject.charAt(0)) + subject.substring(1);
                }

                // Create the intent and launch.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {address});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                // A negative request code delivers no result to the activity, so this acts like
                // startActivity.
                MainActivity.getInstance().startActivityForResult(intent, -1);
            }
        }

        // Load the URL if it starts with the site's prefix.
        else if (urlLC.startsWith(MainActivity.instance.getString(R.string.kSitePrefixKey))) {
            // If the user is on the Assignments page, we need to keep track of the selected parameter
            if (urlLC.startsWith(MainActivity.instance.getString(R.string.kAssignmentsURL))) {
                // courseId becomes whatever follows the assignments URL; for example, the
                // assignments URL followed by 1234 leaves 1234. The calendar command later appends
                // it to the calendar URL.
                MainActivity.courseId = urlLC.replace(MainActivity.instance.getString(R.string.kAssignmentsURL), "");
            }

            // Check if this is a logout -  if so, clear the settings
            if (urlLC.startsWith(MainActivity.instance.getString(R.string.kLogoutURLKey))) {
                // User info is cleared before the logout page itself loads.
                EDMCUser.destroyUserInfo();
            }

            // The WebView loads the original-case URL; urlLC is only used for matching.
            view.loadUrl(url);
        } else
            result = false;

        return result;
    }

    /**
     * Restores visibility, closes the dialog and runs the shared scripts on every finish, then
     * records the page and picks among the PIN view, a student-info fetch and a forced logout.
     * Scripts are queued with loadUrl and javascript: URLs, so they run in the page just loaded.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        //If the webview was set to disappear, set it back to visible
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        dismissProgressDialog();

        String urlLC = url.toLowerCase();
        // Issue common injectableJavaScript and scripts that we run in all pages
        view.loadUrl("javascript:" + MainActivity.injectableJavaScript);
        view.loadUrl("javascript:" + MainActivity.pushCollectorJavaScript);
        // Hands the page's full HTML to the JavaScript object named HtmlViewer;
        // MyJavaScriptInterface.showHTML has the matching signature and writes it to the debug
        // log.
        view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

        // Login pages are never stored as the last visited URL, so onPageStarted's redirect never
        // sends the user back to login.
        if (!urlLC.startsWith(MainActivity.instance.getString(R.string.kLoginPageURL))) {
            SharedPreferences preferences = MainActivity.instance.getSharedPreferences(MainActivity.getInstance().getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
            String lastVisitedURL = preferences.getString(Constants.kLastVisitedURLKey, "");
            lastVisitedURL = lastVisitedURL.toLowerCase();

            // Don't add settings if it's a logout call or the urls are the same
            if ((!urlLC.equals(MainActivity.getInstance().getString(R.string.kLogoutURLKey)) &&
                    !urlLC.equals(MainActivity.getInstance().getString(R.string.kLoginPageURL)) &&
                    !urlLC.equals(lastVisitedURL + "#") &&
                    !urlLC.equals(lastVisitedURL)) || MainActivity.PINShown) {
                view.loadUrl("javascript:addSettings(true);");
            }

            //Save current location in the app
            SharedPreferences.Editor editor = preferences.edit();
            // The original-case URL is stored after the comparison, so the next finish compares
            // against this page.
            editor.putString(Constants.kLastVisitedURLKey, url);
            Log.d("saving url", url);
            editor.commit();
        }

        // Check navigation buttons visibility
        checkNavigationButtonVisibility(view, urlLC);

        // We check if the user is trying to log in and we already have a pin configured.
        if (urlLC.startsWith(MainActivity.instance.getString(R.string.kLoginPageURL)) &&
                EDMCUser.userIsLoggedIn() &&
                EDMCUser.isPINSetup()) {
            if (!MainActivity.PINShown) {
                MainActivity.instance.launchPINView(false);
            }
        } else {
            // If the user is on the Dashboard
            if (urlLC.startsWith(MainActivity.instance.getString(R.string.kDashboardURL))) {
                // Empty student info means it was never received or handleStudentInfo could not
                // read it; the injected script asks the page for it again, and the two discussion
                // fetches start at the same time.
                if (EDMCUser.getStudentInfo().equals("")) {
                    view.loadUrl("javascript:handleStudentInfo();");
                    view.loadUrl("javascript:fetchAllDiscussionData(handleAllDiscussionsCallBack);");
                    view.loadUrl("javascript:fetchMyDiscussionData(handleMyDiscussionsCallBack);");
                }

                // Check if the user is still logged in
                if (!EDMCUser.userIsLoggedIn()) {
                    // Reaching the dashboard without a login clears stored user info and navigates
                    // to logout.
                    EDMCUser.destroyUserInfo();
                    view.loadUrl(MainActivity.getInstance().getString(R.string.kLogoutURLKey));
                }

                // Check if the PIN was entered
                else if (!EDMCUser.isUserValidated()) {
                    // Check if "Not Now" was selected.
                    if (EDMCUser.getPIN().equals(Constants.kOptNoPIN)) {
                        EDMCUser.destroyUserInfo();
                        view.loadUrl(MainActivity.getInstance().getString(R.string.kLogoutURLKey));
                    } else {
                        if (!MainActivity.PINShown)
                            MainActivity.getInstance().launchPINView(!EDMCUser.isPINSetup());
                    }
                    return;
                }
            }

            // If the user is on the Assignments page
            if (urlLC.startsWith(MainActivity.instance.getString(R.string.kAssignmentsURL))) {
                // Each finished assignments page resets the tab; a later TAB command overrides it
                // until the next load.
                MainActivity.selectedTab = "upcoming";
            }
        }
    }

    // Commands are only accepted from pages of the site itself or its login page
    private boolean isSitePage(WebView view) {
        // Checks the page currently shown in the view, not the URL being navigated to; a null URL,
        // before anything has loaded, rejects the command.
        String currentURL = view.getUrl();
        if (currentURL == null) {
            return false;
        }
        String currentLC = currentURL.toLowerCase();
        return currentLC.startsWith(MainActivity.instance.getString(R.string.kSitePrefixKey)) ||
                currentLC.startsWith(MainActivity.instance.getString(R.string.kLoginPageURL).toLowerCase());
    }

    /**
     * On login both buttons are hidden. Elsewhere back is hidden only when the view shows exactly
     * the dashboard URL and the back URL is empty or a login page. Forward is always shown outside
     * login.
     */
    public void checkNavigationButtonVisibility(WebView view, String urlLC) {
        // If we are on the login page, hide the back & forward buttons
        if (urlLC.startsWith(MainActivity.instance.getString(R.string.kLoginPageURL))) {
            MainActivity.backButton.setVisibility(View.GONE);
            MainActivity.forwardButton.setVisibility(View.GONE);
        } else {
            String backURL = MainActivity.getBackURL();
            if (view.getUrl() != null && view.getUrl().equals(view.getContext().getString(R.string.kDashboardURL)) &&
                    (backURL.equalsIgnoreCase("") || backURL.startsWith(view.getContext().getString(R.string.kLoginPageURL)))) {
                MainActivity.backButton.setVisibility(View.GONE);
            } else {
                MainActivity.backButton.setVisibility(View.VISIBLE);
            }

            MainActivity.forwardButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Split up a <prefix><key1>=<value1>&<key2>=<value2> URL.
     *
     * @param url - The URL to parse and split up.
     */
    public void splitURL(String url) {
        // Get the string containing all URL params.
        String paramsString = new String(url.substring(Constants.kCommPrefixKey.length()));

        // Split the parameters from the pairs; a value keeps its own '=' and is URL-decoded
        String[] parts = paramsString.split("&");
        for (int i = 0; i < parts.length; i++) {
            // Limit 2 keeps any '=' inside the value, so a=b=c gives key a and value b=c. Decoding
            // happens after the split, so an encoded %26 or %3D stays part of the value. For
            // example, the prefix followed by login=x&tab=past calls handleKey("login","x") and
            // then handleKey("tab","past").
            String[] parameter = parts[i].split("=", 2);

            String key = parameter[0];
            String value = new String();
            if (parameter.length > 1) {
                value = Uri.decode(parameter[1]);
            }

            // Make sure we have valid data
            if (key.length() > 0 && value.length() > 0) {
                handleKey(key, value);
            }
        }

    }

    /**
     * Dispatches one command; unknown keys are ignored. Saving the login or password resets
     * validation, so the PIN check on the next dashboard load runs again.
     */
    public void handleKey(String key, String value) {
        Log.d("", "value is : " + (key.equalsIgnoreCase(PASSWORD) ? "(hidden)" : value) + " for key : " + key);

        if (key.equalsIgnoreCase(LOGIN)) {
            EDMCUser.saveUsername(value);
            EDMCUser.setUserValidated(false);
        } else if (key.equalsIgnoreCase(PASSWORD)) {
            EDMCUser.savePassword(value);
            EDMCUser.setUserValidated(false);
        } else if (key.equalsIgnoreCase(CALENDAR)) {
            // Built from state left by earlier navigation: courseId from the last assignments URL,
            // and selectedTab from a TAB command or the upcoming default set on assignments load.
            // The main WebView's current URL is passed as the cookie URL.
            String urlString = MainActivity.instance.getString(R.string.kCalendarURL) + MainActivity.courseId + "?format=json&type=" + MainActivity.selectedTab;
            String cookieURL = MainActivity.mainWebView.getUrl();

            RESTRequester.restGET(urlString, cookieURL, new RESTRequester.RESTRequestCompletionListener() {
                @Override
                public void onRequestCompleted(RESTResult result) {
                    if (result.isSuccessful()) {
                        String responseData = result.getSuccessData().getResponseData();

                        JsonParser parser = new JsonParser();
                        Log.d("", "ADAM: " + responseData);
                        // The response must be a JSON array whose elements each carry StartTime,
                        // Title and Description.
                        JsonArray listElements = parser.parse(responseData).getAsJsonArray();
                        // An empty array shows no dialog at all, neither success nor error.
                        if(listElements != null && listElements.size() != 0) {
                            String description = "An assignment is due for %s by 11:59 PM MT\n*Please note information may not be up to date. Please check the Campus Common for most up to date information. Refer to your Online Classroom for grading policy information.";

                            for (JsonElement object : listElements) {
                                Calendar calStartTime = Calendar.getInstance();
                                // getStartTimeMillis takes the first run of digits as epoch
                                // milliseconds; for example, /Date(1234500)/ gives 1234500. The
                                // time is then moved to 09:00:00 local time on that day, and begin
                                // and end are equal for an all-day event.
                                long time = getStartTimeMillis(object.getAsJsonObject().get("StartTime").getAsString());
                                calStartTime.setTimeInMillis(time);
                                calStartTime.set(Calendar.HOUR_OF_DAY, 9);
                                calStartTime.set(Calendar.MINUTE, 0);
                                calStartTime.set(Calendar.SECOND, 0);

                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra("title", object.getAsJsonObject().get("Title").getAsString());
                                intent.putExtra("description", String.format(description, object.getAsJsonObject().get("Description").getAsString()));
                                intent.putExtra("beginTime", calStartTime.getTimeInMillis());
                                intent.putExtra("endTime", calStartTime.getTimeInMillis());
                                intent.putExtra("allDay", true);

                                // One calendar edit screen is started per assignment, all at once;
                                // the success dialog below appears right away, before the user
                                // saves any of them.
                                MainActivity.getInstance().startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CALENDAR_EVENTS);
                            }

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());
                            // set title
                            String title = "Success";
                            String msg = "Assignment(s) successfully added to calendar.";
                            alertDialogBuilder.setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if user clicked ok then cancel the dialog
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {
                        // Any unsuccessful request result shows this error dialog.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());
                        // set title
                        String title = "Oops";
                        String msg = "There was an error adding your assignment(s) to calendar. Please try again.";
                        alertDialogBuilder.setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if user clicked ok then cancel the dialog
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            });
        } else if (key.equalsIgnoreCase(TAB)) {
            // Kept for the type parameter of the next calendar request.
            MainActivity.selectedTab = value;
        } else if (key.equalsIgnoreCase(STUDENTINFO)) {
            handleStudentInfo(value);
        } else if (key.equalsIgnoreCase(SETTINGS)) {
            handleSettings();
        }
    }

    /**
     * The raw JSON is stored first, so a record without a campus code still stays stored and the
     * dashboard does not ask for it again; any exception while parsing or storing clears it.
     */
    public void handleStudentInfo(String value) {
        try {
            EDMCUser.setStudentInfo(value);
            Gson gson = new GsonBuilder().create();
            StudentInfoGSON studentInfoGSON = gson.fromJson(value, StudentInfoGSON.class);

            //Make sure result is valid
            if (studentInfoGSON.CampusCode == null || studentInfoGSON.CampusCode.equals("")) {
                return;
            }

            //Read the student flags
            boolean isCars = studentInfoGSON.IsCars.equalsIgnoreCase("true");
            boolean isPlus = studentInfoGSON.IsPlus.equalsIgnoreCase("true");
            String alias = "";
            // The alias is the campus code followed by the ECollegeId for Cars students, and the
            // ECollegeId alone otherwise; for example, code AB and id 42 give AB42 or 42.
            // etUpdateAttributes uses it as the subscriber key.
            if (isCars) {
                alias = studentInfoGSON.CampusCode;
            }
            // Store the student ECollegeId id.
            EDMCUser.setAlias(alias + studentInfoGSON.ECollegeId);
            EDMCUser.setIsCarsStudent(isCars);
            EDMCUser.setIsPlusStudent(isPlus);
            EDMCUser.setStudentCampusCode(studentInfoGSON.CampusCode);
            EDMCUser.setStudentECollegeId(studentInfoGSON.ECollegeId);
            EDMCUser.setStudentSecondaryECollegeId(studentInfoGSON.secondaryEcollegeId);

            //Update ET Attributes
            EDMCUser.setFirstName(studentInfoGSON.FirstName);
            EDMCUser.setLastName(studentInfoGSON.LastName);
            EDMCUser.setCampusId(studentInfoGSON.CampusId);
            EDMCUser.setMobilePhone(studentInfoGSON.MobilePhone);
            EDMCUser.setEmail(studentInfoGSON.Email);
            // Must follow the setters above, since it reads every value back from EDMCUser.
            etUpdateAttributes();
        } catch (Exception ex) {
            // Info that can't be read is not kept, so the dashboard asks the site for it again
            EDMCUser.setStudentInfo("");
            Log.e("handleStudentInfo", ex.getMessage(), ex);
        }
    }

    public void handleSettings() {
        Intent intent = new Intent(MainActivity.getInstance(), SettingsActivity.class);
        MainActivity.getInstance().startActivity(intent);
    }

    // Extracts the number portion of the argument and converts it to a long
    private Long getStartTimeMillis(String input) {
        Long result = null;

        // Null input or a string with no digits returns null; a digit run too long for a long
        // makes Long.valueOf throw.
        if (input != null) {
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                result = Long.valueOf(matcher.group());
            }
        }

        return result;
    }

    public void showProgressDialog() {
        dismissProgressDialog();

        // The dialog is cancelable, and cancelling it stops loading in the main WebView.
        progressDialog = ProgressDialog.show(MainActivity.getInstance(), "Loading...",
                "Please wait while the web page is loaded.", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.mainWebView.stopLoading();
                    }
                });
    }

    public void dismissProgressDialog() {
        // A dialog the user has cancelled is no longer showing, so its reference stays until
        // showProgressDialog replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sets everything in there that we are currently tracking for ExactTarget.
     */
    public static void etUpdateAttributes() {

        // Copies the EDMCUser profile into ETPush attributes and sets the alias as the subscriber
        // key. The tags are the campus code, the brand key string and, for Plus students, the
        // ECollegeId. An ETException is logged only when the SDK's log level admits errors; any
        // other exception is always logged.
        try {
            ETPush.pushManager().addAttribute("FirstName", EDMCUser.getFirstName());
            ETPush.pushManager().addAttribute("LastName", EDMCUser.getLastName());
            ETPush.pushManager().addAttribute("CampusId", EDMCUser.getCampusId());
            ETPush.pushManager().addAttribute("MobilePhone", EDMCUser.getMobilePhone());
            ETPush.pushManager().addAttribute("Email", EDMCUser.getEmail());
            ETPush.pushManager().setSubscriberKey(EDMCUser.getAlias());

            if (EDMCUser.isPlusStudent()) {
                ETPush.pushManager().addTag(EDMCUser.getStudentECollegeId());
            }
            ETPush.pushManager().addTag(EDMCUser.getStudentCampusCode());

            //Tag the user with the brand from the resources.
            ETPush.pushManager().addTag(MainActivity.getInstance().getString(R.string.brand_key));

            if (ETPush.pushManager().isPushEnabled()) {
                ETPush.pushManager().enablePush();
            }
        } catch (ETException e) {
            if (ETPush.getLogLevel() <= Log.ERROR) {
                Log.e("etUpdateAttributes", e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e("etUpdateAttributes", e.getMessage(), e);
        }
    }

    public static class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            Log.d("", "HTML: " + html);
        }
    }
}
