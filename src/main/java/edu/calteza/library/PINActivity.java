/*
 * Shows a four-digit PIN pad and reports the outcome to the starting activity through setResult.
 * The "creating" extra picks the mode: in create mode the user enters a PIN, confirms it, and the
 * PIN is saved. Otherwise the entry is compared with EDMCUser.getPIN(). Digits collect in
 * PINString and are mirrored into four text views. Five mismatches, cancel or forgot PIN return
 * RESULT_CANCELED, and a match returns RESULT_OK with "result"="success".
 */
package edu.calteza.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class PINActivity extends Activity {	
	TextView headerTV, PINTF1, PINTF2, PINTF3, PINTF4, forgotPIN;
	/**
	 * textViewsArray holds the four slots in order; slot i shows the i-th digit typed.
	 */
	TextView[] textViewsArray;
	Boolean creating = false;
	/**
	 * An empty tempPIN means create mode is still on the first entry; once filled, each later
	 * entry must match it.
	 */
	String PINString = "", tempPIN = "";
	/**
	 * attempts counts mismatched four-digit entries in either mode; the fifth ends the activity.
	 */
	int attempts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_activity);
		setupActionBar();
		
		// TextViews where the added numbers are placed
		forgotPIN = (TextView)findViewById(R.id.forgotPIN);
		PINTF1 = (TextView)findViewById(R.id.PINTF1);
		PINTF2 = (TextView)findViewById(R.id.PINTF2);
		PINTF3 = (TextView)findViewById(R.id.PINTF3);
		PINTF4 = (TextView)findViewById(R.id.PINTF4);
		textViewsArray = new TextView[4];
		textViewsArray[0] = PINTF1;
		textViewsArray[1] = PINTF2;
		textViewsArray[2] = PINTF3;
		textViewsArray[3] = PINTF4;
		
		//Numeric Buttons
		Button Button0 = (Button) findViewById(R.id.button0);
		Button Button1 = (Button) findViewById(R.id.button1);
		Button Button2 = (Button) findViewById(R.id.button2);
		Button Button3 = (Button) findViewById(R.id.button3);
		Button Button4 = (Button) findViewById(R.id.button4);
		Button Button5 = (Button) findViewById(R.id.button5);
		Button Button6 = (Button) findViewById(R.id.button6);
		Button Button7 = (Button) findViewById(R.id.button7);
		Button Button8 = (Button) findViewById(R.id.button8);
		Button Button9 = (Button) findViewById(R.id.button9);
		Button ButtonCancel = (Button) findViewById(R.id.buttonCancel);
		
		//Backspace Button
		ImageButton ButtonBackspace = (ImageButton) findViewById(R.id.buttonBackspace);
		
		forgotPIN.setOnClickListener(forgotPinClickListener);
		Button0.setOnClickListener(pinButtonClickListener);
		Button1.setOnClickListener(pinButtonClickListener);
		Button2.setOnClickListener(pinButtonClickListener);
		Button3.setOnClickListener(pinButtonClickListener);
		Button4.setOnClickListener(pinButtonClickListener);		
		Button5.setOnClickListener(pinButtonClickListener);
		Button6.setOnClickListener(pinButtonClickListener);
		Button7.setOnClickListener(pinButtonClickListener);
		Button8.setOnClickListener(pinButtonClickListener);
		Button9.setOnClickListener(pinButtonClickListener);	
		ButtonCancel.setOnClickListener(cancelClickListener);
		ButtonBackspace.setOnClickListener(backspaceClickListener);
		
		headerTV = (TextView)findViewById(R.id.titleTV);
		
		// retreive creating from main activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean returns false when the key is absent, so a missing extra means verify
			// mode.
			creating = extras.getBoolean("creating"); 
			if(creating) { 
				headerTV.setText("Create a four-digit PIN to continue.");
				forgotPIN.setVisibility(View.GONE);
			}
		} 
				
		// Student info is set to "" each time the PIN screen opens.
		EDMCUser.setStudentInfo("");

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's home item navigates up to the parent activity.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateTextFields(String pinString) { // sets the PIN circles with the proper number 
		int i;
		// Clearing every slot first makes backspace and reset blank the trailing slots. Only the
		// first four characters are ever shown.
		for(i = 0; i < textViewsArray.length; i++) { // start from blank slate
			textViewsArray[i].setText("");
		}
		for(i = 0; (i < pinString.length()) && (i < textViewsArray.length); i++) {
			textViewsArray[i].setText(pinString.substring(i, i + 1));
		}
		
	}
	
	private View.OnClickListener pinButtonClickListener  = new View.OnClickListener() { // listens to events from the various PIN buttons (not backspace or cancel)
		public void onClick(View v) {
			String buttonText = null;
			// A button's label is its digit, so pressing "7" appends "7" to PINString.
			if(v instanceof TextView) {
                buttonText = (String)(((TextView)v).getText());
            }
			
			// These should never be null, but just in case.
			if(buttonText != null){        	
            	PINString = PINString.concat(buttonText);
            	updateTextFields(PINString);
            }			
			
			// The PIN is checked only at exactly four digits, and every branch below either clears
			// PINString or finishes, so it never reaches five.
			if(PINString.length() == 4) { // the user has entered 4 digits
				if(creating) {
					// Example in create mode: entering 1234 stores tempPIN "1234" and clears the
					// entry. Entering 1234 again saves the PIN and returns OK, while 1235 counts
					// attempt 1 and asks again.
					if(tempPIN.length() > 0) {
						// check to see if PINs match
						if(tempPIN.equals(PINString)) {
							EDMCUser.savePIN(PINString);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result","success");
							setResult(RESULT_OK, returnIntent);
							finish();
						} else { 
							// if tempPIN length is >= 1, we are confirming and the PIN didn't match
							PINString = "";
							updateTextFields(PINString);
							attempts++;
							// On the fifth mismatch the cancel result is set and finish is called.
							// The caller then resets the PIN and logs out.
							if(attempts == 5) {
								headerTV.setText("You have entered an invalid PIN too many times.");
								Intent returnIntent = new Intent();
								setResult(RESULT_CANCELED, returnIntent);
								finish();
							} 
							if(attempts == 4) {
								headerTV.setText("Entering another invalid PIN will log you out.");
							} else {
								headerTV.setText("Invalid PIN code, please try again. (" + attempts + "/5)");
							}
						}
					} else {// if tempPIN length is less than 1, this is first time thru
						// The first entry moves into tempPIN and PINString is cleared for the
						// confirmation pass.
						tempPIN = PINString;
						PINString = "";
						headerTV.setText("Confirm your four-digit PIN.");
						updateTextFields(PINString);
					}
					
				} else {
					// check to see if PINs match
					String savedPIN = EDMCUser.getPIN();
					// With saved PIN "4321", typing 4321 returns OK at once, while any other four
					// digits count as a failed attempt.
					if(PINString.equals(savedPIN)) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result","success");
						setResult(RESULT_OK, returnIntent);
						finish();
					} else {
						PINString = "";
						updateTextFields(PINString);
						attempts++;
						if(attempts == 5) {
							headerTV.setText("You have entered an incorrect PIN too many times.");
							Intent returnIntent = new Intent();
							setResult(RESULT_CANCELED, returnIntent);
							finish();
						} 
						if(attempts == 4) {
							headerTV.setText("Entering another incorrect PIN will log you out.");
						} else {
							headerTV.setText("You have entered an incorrect PIN, please try again. (" + attempts + "/5)");
						}
					}
				}
			}
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() { // listens to events from the cancel button
		public void onClick(View view) {
			// In create mode, cancel offers to skip the PIN; otherwise it ends the session.
			if(creating) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PINActivity.this);
				alertDialogBuilder.setTitle("Choose No PIN");
					alertDialogBuilder
					.setMessage("Are you sure?  Choosing no PIN will require you to login to resume your session.")
					.setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
							// kOptNoPIN is saved as the PIN value. If the user is still logged in
							// the login goes on with OK; otherwise user data is destroyed and the
							// caller logs out.
							EDMCUser.savePIN(Constants.kOptNoPIN);
							if(EDMCUser.userIsLoggedIn()) {											
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result","success");
								setResult(RESULT_OK, returnIntent);
								finish();
							} else {
								EDMCUser.destroyUserInfo();											
								Intent returnIntent = new Intent();
								setResult(RESULT_CANCELED, returnIntent);
								finish();
							}
						}
					  })
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PINActivity.this);
				alertDialogBuilder.setTitle("Cancel PIN Entry");
					alertDialogBuilder
					.setMessage("Are you sure? Canceling your PIN entry will close this session.")
					.setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
							// Cancelling a verify ends the session: user info is destroyed and
							// RESULT_CANCELED makes the caller load the logout URL.
							EDMCUser.destroyUserInfo();											
							Intent returnIntent = new Intent();
							setResult(RESULT_CANCELED, returnIntent);
							finish();
						}
					  })
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	};
	
	public String encodeString(String stringToEncode) {
		// The string's bytes in the platform default charset are encoded with Base64.DEFAULT,
		// which line-wraps and adds a trailing newline.
		return Base64.encodeToString(stringToEncode.getBytes(),Base64.DEFAULT);
	}
	
	private View.OnClickListener forgotPinClickListener = new View.OnClickListener() { // listens to events from the forgotPIN button
		public void onClick(View v) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PINActivity.this);
			alertDialogBuilder.setTitle("Forgot PIN");
				alertDialogBuilder
				.setMessage("Please re-enter your user name and password to set up a new PIN.")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						// Forgot PIN returns the same cancel result as a failed entry, so the user
						// must log in again and create a new PIN.
						EDMCUser.destroyUserInfo();											
						Intent returnIntent = new Intent();
						setResult(RESULT_CANCELED, returnIntent);
						finish();
					}
				  });
			
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	};
	private View.OnClickListener backspaceClickListener  = new View.OnClickListener() { // listens to events from the backspace button
		public void onClick(View v) {			
			// Removes the last digit; on an empty entry nothing happens.
			if(PINString.length() > 0){        	
            	PINString = PINString.substring(0, PINString.length() - 1);
            	updateTextFields(PINString);
            }			
		}
	};
	
	@Override		
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
}
