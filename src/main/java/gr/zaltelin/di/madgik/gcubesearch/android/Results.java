package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the results of a simple (by terms) or an advanced (by criteria) search, one box per
 * result with the icon of its mime type. A tap on a box opens its details.
 */
public class Results extends Activity {

	public static String sid = null, username = null; //session id and username
	public static String searchterms = null; //terms of a simple search
	public static ArrayList<String> collectionsid = new ArrayList<String>(); //searched collections
	public static List<CriterionBean> criteria = null; //criteria of an advanced search
	public static List<ResultBean> allResults = null; //results of the search
	public static Map<String, String> mimetypes = new ConcurrentHashMap<String, String>(); //object URI -> mime type, kept across searches
	public static SharedPreferences preferences = null; //app settings
	public static Results resultsAct = null; //current instance of this activity
	private static List<ImageView> images = new ArrayList<ImageView>(); //icon of each result

	public boolean simpleSearch = true; //false for a search by criteria
	public GetResults getResultsThread = null;
	public SetImages setImagesThread = null;

	public static Results getResultsAct() {
		return resultsAct;
	}

	/**
	 * Registers itself statically so the AsyncTasks reach the most recently constructed instance.
	 */
	public Results(){
		super();
		resultsAct = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		Intent myIntent = getIntent();
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid");
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username");
		searchterms = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms");
		collectionsid = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid");
		criteria = (List<CriterionBean>) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria");
		// criteria come only from the advanced search
		simpleSearch = criteria == null;
		// a new search; after a recreate onRestoreInstanceState brings the results back
		allResults = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(),R.xml.settings, false);
		if(allResults == null){
			if(!ConnectivityService.isOnline(this))
				ConnectivityService.showError(1,this,true);
			else{
				getResultsThread = new GetResults(this);
				getResultsThread.execute();
			}
		}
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
		resultsAct = this;
		allResults = (List<ResultBean>) savedInstanceState.getSerializable("allResults");
		if(allResults != null)
			refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("allResults", (ArrayList<ResultBean>) allResults);
	}

	/**
	 * Shows one box per result, with the "unknown" icon until SetImages finds its mime type.
	 */
	public static void refresh(){
		LinearLayout view = (LinearLayout)getResultsAct().findViewById(R.id.resultsView);
		view.removeAllViews();
		images = new ArrayList<ImageView>();
		for(final ResultBean result : allResults){
			FrameLayout box = new FrameLayout(getResultsAct());
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 5);
			box.setBackgroundResource(R.drawable.result_box);
			view.addView(box, layoutParams);

			LinearLayout row = new LinearLayout(getResultsAct());
			row.setOrientation(LinearLayout.HORIZONTAL);
			box.addView(row);
			ImageView image = new ImageView(getResultsAct());
			image.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
			images.add(image);
			row.addView(image);

			// the result's label/value pairs, one line each
			StringBuilder text = new StringBuilder();
			ArrayList<String> details = result.getDetails();
			for(int i = 0; i + 1 < details.size(); i += 2)
				text.append(text.length() == 0 ? "" : "\n").append(details.get(i)).append(": ").append(details.get(i + 1));
			TextView txv = new TextView(getResultsAct());
			txv.setPadding(10, 0, 0, 0);
			txv.setText(text);
			row.addView(txv);

			box.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getResultsAct().showDetails(result);
				}
			});
		}
		getResultsAct().setImagesThread = new SetImages(getResultsAct());
		getResultsAct().setImagesThread.execute();
	}

	/**
	 * Sets the icon of the result at index to the one of the mime type, on the UI thread.
	 */
	public static void changeImage(final int index, final String mime){
		final ImageView image = images.get(index);
		getResultsAct().runOnUiThread(new Runnable() {
			public void run() {
				image.setImageResource(MimeTypeImage.getImageResousceid(mime));
			}
		});
	}

	private void showDetails(ResultBean result){
		Intent intent = new Intent(this, DetailedResult.class);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username", username);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid", sid);
		intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid", collectionsid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI", result.getObjectURI());
		intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails", result.getDetails());
		startActivity(intent);
	}

	public void backtoSearch(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed(){
		//cancel threads at background
		if(getResultsThread != null)
			getResultsThread.cancel(true);
		if(setImagesThread != null)
			setImagesThread.cancel(true);
		finish();
	}
}
