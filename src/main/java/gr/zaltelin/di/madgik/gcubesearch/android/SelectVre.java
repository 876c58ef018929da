package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the user picks a VRE from a spinner before moving on to collection selection.
 */
public class SelectVre extends Activity {
	public GetVre getVreThread = null; //AsynchTask to retrieve vre
	public SetVre setVreThread = null; //AsynchTask to set vre
	public static String sid = null; 		//session id
	public static String username = null;	//username
	public static SelectVre vreAct = null; // current instance of this activity
	public static SharedPreferences preferences = null; //Sharedpreferences of app
	public static List<String> list_vres=new ArrayList<String>(); // list of vres
	public List<String> list_vres_small=new ArrayList<String>(); // short names of vres shown in spinner
	public static Spinner spin; //spinner
	
	public static SelectVre getvreAct() {
		return vreAct;
	}

	/**
	 * The instance is stored statically so the AsyncTasks and static helpers can reach it. The
	 * most recently constructed instance wins.
	 */
	public SelectVre(){
		super();
		setvreAct(this);
	}
	
	public static void setvreAct(SelectVre vreAct) {
		SelectVre.vreAct = vreAct;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    
		AndroidMenu.show(item,getvreAct(),getString(R.string.aboutText),sid);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_vre);
		Intent myIntent = getIntent();
		//get username and sid from previous activity(MainActivity)
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid");
	}


	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(),R.xml.settings, false);
		//show welcome to username
		TextView welcome = (TextView)findViewById(R.id.welcomeView);
		welcome.setText("Welcome " + username);
		spin = (Spinner)findViewById(R.id.vres);
		
		// list_vres is static and outlives this instance, so the VREs are fetched only while it is
		// empty. onBackPressed empties it, so the next visit fetches again.
		if(list_vres.size() == 0){
			//if list of vres hasn't been created
			//check network connection and start AsyncTask to retrieve vres
			if(!ConnectivityService.isOnline(SelectVre.this))
				ConnectivityService.showError(1,this,false);
			else{
				getVreThread = new GetVre(SelectVre.this);
				getVreThread.execute();
			}
		}
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//restoring activity's variables and GUI elements
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		setvreAct(this);
		list_vres = savedInstanceState.getStringArrayList("list_vres");
		list_vres_small = savedInstanceState.getStringArrayList("list_vres_cut");
		spin = (Spinner)findViewById(R.id.vres);
		//create adapter(spinner) for vres list
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectVre.getvreAct(), android.R.layout.simple_spinner_item, list_vres_small);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spin.setAdapter(adapter);
		spin.setSelection(savedInstanceState.getInt("selected_vre"));
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		//store activity's variables and GUI elements
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
		// These casts need both lists to be ArrayList instances. Every assignment in this class
		// uses ArrayList or a Bundle array list.
		savedInstanceState.putStringArrayList("list_vres", (ArrayList<String>)	list_vres);
		savedInstanceState.putStringArrayList("list_vres_cut", (ArrayList<String>)	list_vres_small);
		savedInstanceState.putInt("selected_vre",spin.getSelectedItemPosition());
	}

	/**
	 * Static so it can be called without holding this activity. It works on the instance from
	 * getvreAct().
	 */
	public static void refresh()
	{
		//extract vres names from full path, into a new list so that no earlier names stay
		getvreAct().list_vres_small = new ArrayList<String>();
		for(int i =0;i<list_vres.size(); i++)
		{
			String vre= new String(list_vres.get(i));
			String copy_before = new String("");
			// Keeps the text before the last cut, i.e. the last two path segments. For "a/b/c" it
			// yields "b/c". A name with no '/' yields "".
			while(vre.indexOf('/')!=-1)
			{
				copy_before = new String(vre);
				vre= vre.substring(vre.indexOf('/')+1);
			}
			// One short name is added per full path, even an empty one, so indexes stay aligned
			// with list_vres.
			getvreAct().list_vres_small.add(copy_before);
		}
		//create adapter(spinner) for vres list
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getvreAct(), android.R.layout.simple_spinner_item, getvreAct().list_vres_small);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spin.setAdapter(adapter);
	}

	public void confirm(View view){
		//when an option is selected from spinner and confirm clicked
		//check network connection and start AsyncTask to set the vre
		if(!ConnectivityService.isOnline(SelectVre.this))
			ConnectivityService.showError(1,this,false);
		else{
			setVreThread = new SetVre(SelectVre.this);
			setVreThread.execute();
		}
	}


	public static void nextScreen()
	{
		//go to next activity (COllection selection)
		Intent intent = new Intent(SelectVre.getvreAct(), SelectCollections.class);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username", username);
		SelectVre.getvreAct().startActivity(intent);
	}
	
	public void back(View view){
		//back pressed
		onBackPressed();
	}
	
	/**
	 * Emptying the static list makes onResume fetch the VREs again next time.
	 */
	@Override 
	public void onBackPressed(){
		//on back pressed clear vres list and go to previous activity
		list_vres = new ArrayList<String>();
		//cancel threads at background
		if(getVreThread != null)
			getVreThread.cancel(true);
		if(setVreThread != null)
			setVreThread.cancel(true);
		finish();
	}
}
