/*
 * Screen where the user types free-text search terms over the collections chosen earlier, then
 * goes on to Results or to AdvancedSearch. The session id, username, collection ids and search
 * status arrive as intent extras from SelectCollections and are kept in static fields. Most of
 * these fields are also saved to and restored from the instance state bundle. The typed terms stay
 * in the static searchterms field after a search, so coming back refills the box until back clears
 * them.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;

public class SimpleSearch extends Activity {

	public static String sid = null, username = null; //session id and username
	/**
	 * Ids of the collections to search, passed unchanged to Results and AdvancedSearch.
	 */
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static String searchterms = null; //search terms keyed in
	/**
	 * Set by the constructor and again in onRestoreInstanceState, so it refers to the newest
	 * instance.
	 */
	public static SimpleSearch searchAct = null; //activity
	public static SharedPreferences preferences = null; //app settings
	/**
	 * Received from SelectCollections and only forwarded to AdvancedSearch; it is not part of the
	 * saved instance bundle.
	 */
	public static SearchStatusBean searchStatus = null; //status of the query
	public static SimpleSearch getSearchAct() {
		return searchAct;
	}

	public SimpleSearch(){
		super();
		setSearchAct(this);
	}
	public static void setSearchAct(SimpleSearch searchAct) {
		SimpleSearch.searchAct = searchAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_search);
		Intent myIntent = getIntent();
		//take username and sid
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid");
		collectionsid = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid");
		searchStatus=(SearchStatusBean) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus");
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With readAgain false, the XML defaults are written only if they were never applied
		// before, so values the user changed are kept.
		PreferenceManager.setDefaultValues(getBaseContext(),R.xml.settings, false);
		EditText terms = (EditText)findViewById(R.id.search_terms);
		//hides the keyboard when the search field loses focus
		terms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		//if search terms already inserted, set as text in EditText
		if(searchterms != null)
			terms.setText(searchterms);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    
		AndroidMenu.show(item,this,getString(R.string.aboutText),sid);
		return true;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//restoring activity's variables and GUI elements
		SimpleSearch.setSearchAct(this);
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		searchterms = savedInstanceState.getString("searchterms");
		collectionsid = savedInstanceState.getStringArrayList("collectionsid");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("searchterms", searchterms);
		savedInstanceState.putStringArrayList("collectionsid", collectionsid);
	}

	public void gotoAdvanced(View view){
		// The soft keyboard is closed before leaving, using the pressed button's window token.
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Extra keys use this class's qualified name as their prefix, the same scheme as the keys
		// read in onCreate.
		Intent intent = new Intent(this,AdvancedSearch.class);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
		intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchStatus", searchStatus);
		startActivity(intent);
	}

	public void gotoResults(View view){
		EditText terms = (EditText)findViewById(R.id.search_terms);
		//check if there are search terms that been entered else show a message
		if(terms.getText().toString().trim().length() == 0){
			new AlertDialog.Builder(this).setTitle("No search terms").setMessage(getBaseContext().getResources().getString(R.string.noTerms))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// The OK button only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}})
				.show();
		}
		else{
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// The trimmed terms are kept in the static field so onResume can refill the box when
			// the user returns from Results.
			searchterms = terms.getText().toString().trim();
			Intent intent = new Intent(this,Results.class);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms", searchterms);
			intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
			startActivity(intent);
		}
	}

	public void backtoGroups(View view){
		onBackPressed();
	}
	
	@Override 
	public void onBackPressed(){
		//go to the previous activity on back pressed and eliminate search terms
		searchterms = null;
		// Clearing searchterms before finishing means a later visit starts with an empty box.
		finish();
	}
}
