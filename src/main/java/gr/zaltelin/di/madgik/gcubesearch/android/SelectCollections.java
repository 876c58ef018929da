package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the user picks some collections of the chosen VRE before searching them.
 */
public class SelectCollections extends Activity {
	public GetCollections getCollectionsThread = null; //AsyncTask to retrieve the collections
	public GetSearchStatus getSearchStatusThread = null; //AsyncTask to retrieve the search status
	public static String sid = null; 		//session id
	public static String username = null;	//username
	public static SelectCollections collectionsAct = null; // current instance of this activity
	public static SharedPreferences preferences = null; //Sharedpreferences of app
	public static List<CollectionBean> collections = null; // collections of the VRE
	public static SearchStatusBean searchStatus = null; // search status of the picked collections
	public static ArrayList<String> collectionsid = new ArrayList<String>(); // ids of the picked collections

	public static SelectCollections getCollectionsAct() {
		return collectionsAct;
	}

	/**
	 * The instance is stored statically so the AsyncTasks can reach it. The most recently
	 * constructed instance wins.
	 */
	public SelectCollections(){
		super();
		collectionsAct = this;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_collections);
		Intent myIntent = getIntent();
		//get username and sid from previous activity(SelectVre)
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid");
		// a new visit may come with another VRE, so its collections are fetched again
		collections = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(),R.xml.settings, false);
		if(collections == null){
			//check network connection and start AsyncTask to retrieve the collections
			if(!ConnectivityService.isOnline(this))
				ConnectivityService.showError(1,this,false);
			else{
				getCollectionsThread = new GetCollections(this, username, sid);
				getCollectionsThread.execute();
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//restoring activity's variables and GUI elements
		collectionsAct = this;
		collections = (List<CollectionBean>) savedInstanceState.getSerializable("collections");
		ArrayList<String> checked = savedInstanceState.getStringArrayList("checked");
		if(collections != null){
			refresh();
			LinearLayout view = (LinearLayout)findViewById(R.id.collectionsView);
			for(int i = 0; i < view.getChildCount(); i++)
				((CheckBox)view.getChildAt(i)).setChecked(checked.contains(collections.get(i).getId()));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		//store the collections and the picked ones
		savedInstanceState.putSerializable("collections", (ArrayList<CollectionBean>) collections);
		savedInstanceState.putStringArrayList("checked", checkedIds());
	}

	/**
	 * Shows one check box per collection of the VRE, by name.
	 */
	public static void refresh(){
		LinearLayout view = (LinearLayout)getCollectionsAct().findViewById(R.id.collectionsView);
		view.removeAllViews();
		for(CollectionBean collection : collections){
			CheckBox box = new CheckBox(getCollectionsAct());
			box.setText(collection.getName());
			view.addView(box);
		}
	}

	/**
	 * @return the ids of the collections whose boxes are checked
	 */
	private ArrayList<String> checkedIds(){
		ArrayList<String> ids = new ArrayList<String>();
		LinearLayout view = (LinearLayout)findViewById(R.id.collectionsView);
		for(int i = 0; i < view.getChildCount(); i++)
			if(((CheckBox)view.getChildAt(i)).isChecked())
				ids.add(collections.get(i).getId());
		return ids;
	}

	public void search(View view){
		ArrayList<String> ids = checkedIds();
		if(ids.size() == 0){
			new AlertDialog.Builder(this).setTitle("No collections").setMessage(R.string.noCollections)
			.setPositiveButton(R.string.OK, null).show();
			return;
		}
		//check network connection and start AsyncTask to retrieve the search status
		if(!ConnectivityService.isOnline(this))
			ConnectivityService.showError(1,this,false);
		else{
			collectionsid = ids;
			searchStatus = null;
			getSearchStatusThread = new GetSearchStatus(this, ids, username, sid);
			getSearchStatusThread.execute();
		}
	}

	/**
	 * Opens the simple search for the picked collections. A null status means the retrieval
	 * failed and has shown its error, so the screen stays.
	 */
	public void popupStatus(SearchStatusBean status){
		if(status == null)
			return;
		Intent intent = new Intent(this, SimpleSearch.class);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username", username);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid", sid);
		intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid", collectionsid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus", status);
		startActivity(intent);
	}

	public void back(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed(){
		//cancel threads at background
		if(getCollectionsThread != null)
			getCollectionsThread.cancel(true);
		if(getSearchStatusThread != null)
			getSearchStatusThread.cancel(true);
		finish();
	}
}
