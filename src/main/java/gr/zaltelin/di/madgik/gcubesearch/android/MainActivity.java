package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	// current instance of this Activity, static so to be callable from other Activities as well
	public static MainActivity mainAct=null;
	// session id, static so to be callable from other #Activities as well 
	public static String sid=null;	// used in LogOut function
	// username, static so to be callable from other #Activities as well
	public static String username=null;
	// SharedPreferences, static so to be callable from other #Activities as well
	public static SharedPreferences preferences=null;

	public MainActivity(){
		setMainAct(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toast.makeText(this, getBaseContext().getResources().getString(R.string.credits), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Take into account any changes to default values the user may have chosen
		preferences=PreferenceManager.getDefaultSharedPreferences(getBaseContext() );
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);

		// display appropriate log in screen
		if(sid!=null && username!=null)
			loginScreen(0);
		else
			loginScreen(1);
	}
	
	
	// called when re-creating an Activity
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Restore value of members from saved state
		sid = savedInstanceState.getString("sid");
		username=savedInstanceState.getString("username"); 
		setMainAct(this);
	}

	// called when killing an Activity inorder to re-create it afterwards
	public void onSaveInstanceState(Bundle savedInstanceState){
		// Save the user's current sid and username
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", username); 
		savedInstanceState.putString("sid", sid);	   
	}

	// defines what happens when an options menu is should be created
	public boolean onPrepareOptionsMenu (Menu menu){
		menu.clear();
		// if there is no session token
		if(sid==null)
			getMenuInflater().inflate(R.menu.activity_main, menu);
		else
			// use activity_allscreens instead
			getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	// the method we use to create an options menu
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}

	// the method we use to set what happens when an item (action bar or menu) is selected
	public boolean onOptionsItemSelected(MenuItem item){
		AndroidMenu.show(item,getMainAct(), this.getString(R.string.aboutText), sid);
		return true;
	}

	/*
	This function is used to specify the graphical layout of the first screen.
	If status ==0, then you are logged in(ie. show another screen) or ==1, you are not logged in
	(ie. show the log in credentials)
	 */
	public void loginScreen(int status){
		int loginstat=0,logoutstat=0;
		if(status==0){
			loginstat=View.GONE;
			logoutstat=View.VISIBLE;
		}
		else if(status==1){
			loginstat=View.VISIBLE;
			logoutstat=View.GONE;
		}
		else{
			Log.d("Error","Argument error");
			return;
		}
		// take all original strings and set the graphical layout. This is important because different layouts use different strings
		setContentView(R.layout.activity_main);

		TextView tx=(TextView)findViewById(R.id.textView1);
		tx.setVisibility(loginstat);
		tx=(TextView)findViewById(R.id.textView2);
		tx.setVisibility(loginstat);
		EditText et=(EditText)findViewById(R.id.username);
		// Set an EditText view to hide the keyboard when it loses focus
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					InputMethodManager keyboard=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		et.setVisibility(loginstat);
		et=(EditText)findViewById(R.id.password);
		// Set an EditText view to hide the keyboard when it loses focus
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					InputMethodManager keyboard=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		et.setVisibility(loginstat);
		Button bt=(Button)findViewById(R.id.loginButton);
		bt.setVisibility(loginstat);
		bt=(Button)findViewById(R.id.logoutButton);
		bt.setVisibility(logoutstat);
		bt=(Button)findViewById(R.id.continueButton);
		bt.setVisibility(logoutstat);
		tx=(TextView)findViewById(R.id.loggedin);
		tx.setText(tx.getText()+" "+username);
		tx.setVisibility(logoutstat);

	}

	/*
	This function is called when pressing the Log in button.
	It checks the given credentials and, if the device is online,
	starts a Login task that retrieves the session id.
	 */
	public void login(View view){

		final EditText user=(EditText)findViewById(R.id.username);
		final EditText pwd=(EditText)findViewById(R.id.password);		
		final String usr=user.getText().toString().trim();
		final String pass=pwd.getText().toString().trim();

		// display a Dialog message if credentials are blank or null
		if(usr==null || pass==null || usr.length()==0 || pass.length()==0){
			new AlertDialog.Builder(getMainAct()).setTitle("Username and/or password error").setMessage(R.string.blankCreds).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
				}
			}
					).show();
			return;
		}

		// hide the soft keyboard
		InputMethodManager keyboard=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);

		username=usr;

		// in case of no connectivity, display dialog message
		if(!ConnectivityService.isOnline(this)){
			ConnectivityService.showError(1,this,false);
			return;
		}

		// start login Thread - display progress dialog after onPreExecute and update user information accordingly
		Login loginThread=new Login(this,usr,pass);
		loginThread.execute();
		//  result is retrieved from the login thread object and is passed to onPostExecute in Login class
	}


	/*
	This function is used to logout the user.
	This deletes the value stored in the sid variable and
	stores a null value to it
	 */
	public void logout(View view){
		if(sid!=null){
			sid=null;
			username=null;
			Intent intent = new Intent(this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	/* if the continue button is pressed, then execute this part of the code
	 * - proceed to next screen
	 */
	public void nextScreen(){
		// Continue using this Activity
		Intent vre=new Intent(getMainAct(),SelectVre.class);
		vre.putExtra(MainActivity.class.getName()+".sid",sid);		
		vre.putExtra(MainActivity.class.getName()+".username",username);	
		getMainAct().startActivity(vre);
	}

	// this is the method we call to move to next screen using a button press
	public void nextScreenButton(View vw){
		nextScreen();
	}

	public static MainActivity getMainAct() {
		return mainAct;
	}

	public static void setMainAct(MainActivity mainAct) {
		MainActivity.mainAct = mainAct;
	}

}
