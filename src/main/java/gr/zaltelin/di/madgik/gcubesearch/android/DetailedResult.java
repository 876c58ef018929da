/*
 * Shows the details of one search result and, on request, works out where its content lives before
 * opening the save screen. Its state is held in static fields that the background tasks
 * GetMimeType and GetContentUrl read and write directly. The running instance is published through
 * getDetailedAct so those tasks and the static helpers can reach its views. onResume starts a
 * mime-type lookup whose result swaps the placeholder icon. viewContent starts GetContentUrl,
 * which fills contentUrl, mimeType and filePath and then calls nextScreen.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DetailedResult extends Activity {

	/**
	 * Shared with the tasks, which read username, objectURI and sid and write mimeType,
	 * mimeTypeUrl, filePath and contentUrl; being static, the values outlive one instance of the
	 * activity.
	 */
	public static String sid = null;
	public static String username = null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static String objectURI = null;
	public static ArrayList<String> details = new ArrayList<String>();
	public static String mimeType = null;
	public static String mimeTypeUrl = null;
	public static DetailedResult detailedResultAct=null;
	public static String filePath = null;
	public static String contentUrl = null;
	/**
	 * Response header that getFilePath reads to name the downloaded file.
	 */
	public static final String FILENAME_HEADER = "content_name";
	/**
	 * Passed as the mime argument of getFilePath to take the name from the link's last path
	 * segment instead of from the header.
	 */
	public static final String MIME_FROM_LINK = "FROMLINK";
	
	public static GetMimeType mimetypeThread;
	public static ImageView image;
	public static SharedPreferences preferences = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_result);

		// These are the values the Results screen put in the intent; onRestoreInstanceState
		// overwrites them from the bundle when the activity is recreated.
		Intent myIntent = getIntent();
		username = myIntent
				.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username");
		sid = myIntent
				.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid");
		collectionsid = myIntent
				.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid");
		objectURI = myIntent
				.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI");
		details = myIntent
				.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails");
	}
	
	/**
	 * Registers each new instance as the one getDetailedAct returns before onCreate runs, so
	 * static helpers and tasks address the most recently created screen.
	 */
	public DetailedResult(){
		super();
		setDetailedAct(this);
	}

	public static DetailedResult getDetailedAct() {
		return detailedResultAct;
	}

	public static void setDetailedAct(DetailedResult mainAct) {
		detailedResultAct = mainAct;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/*Initialize the preferences*/
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		
		// A non-null mimeType means the type is already known, so both the lookup and the rebuild
		// are skipped; onBackPressed clears it so the next visit looks it up again.
		if((mimeType == null) ){
			
			if(!ConnectivityService.isOnline(DetailedResult.this)) {
				ConnectivityService.showError(1, DetailedResult.this, false);
			}
			else {
				/*Get content mime type*/
				mimetypeThread = new GetMimeType(this,username,objectURI,sid);
				mimetypeThread.execute();
			}
			// Runs even when offline, so the fields still show with the placeholder icon.
			refresh();
		}
		
	}
	
	/**
	 * Replaces the details box in DetailsView on every call, so a screen shows one box however
	 * often it is refreshed. It also replaces the static image with a fresh view.
	 */
	protected static void refresh(){


		LinearLayout tableLayout = (LinearLayout) DetailedResult.getDetailedAct().findViewById(R.id.DetailsView);
		tableLayout.removeAllViews();

		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.width = ViewPager.LayoutParams.WRAP_CONTENT;
		lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
		
		FrameLayout fLay = new FrameLayout(DetailedResult.getDetailedAct());
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 5, 0, 5);
		fLay.setBackgroundResource(R.drawable.result_box);
		fLay.setLayoutParams(layoutParams);
		tableLayout.addView(fLay, layoutParams);
		
		LinearLayout rLay = new LinearLayout(DetailedResult.getDetailedAct());
		rLay.setOrientation(LinearLayout.HORIZONTAL);
		rLay.setLayoutParams(lp);
		fLay.addView(rLay);
		
		// changeImage updates whatever view this static field holds at call time, so it has to run
		// after refresh.
		image = new ImageView(DetailedResult.getDetailedAct());
		image.setLayoutParams(lp);
		image.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
		rLay.addView(image);
		
		LinearLayout rLay2 = new LinearLayout(DetailedResult.getDetailedAct());
		rLay2.setOrientation(LinearLayout.VERTICAL);
		rLay2.setLayoutParams(lp);
		rLay.addView(rLay2);
		
		// details alternates label and value: [Title, Foo, Author, Bar] shows a bold "Title : ",
		// then Foo, then a bold "Author : ", then Bar. An odd-length list ends with a label that
		// has no value.
		for(int i = 0; i<details.size(); i++){
			if (i%2 == 0) {
				TextView txv = new TextView(DetailedResult.getDetailedAct());
				txv.setLayoutParams(lp);
				txv.setText(details.get(i) + " : ");
				txv.setTypeface(null, Typeface.BOLD);
				rLay2.addView(txv);
			} else {
				TextView txv2 = new TextView(DetailedResult.getDetailedAct());
				txv2.setLayoutParams(lp);
				txv2.setText(details.get(i));
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(0, 0, 0, 5);
				rLay2.addView(txv2,layoutParams2);
			}
		}
		
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			// Registered again before refresh, which finds its views through getDetailedAct.
			setDetailedAct(this);
			
			/*Restore bundle values*/
			sid = savedInstanceState.getString("sid");
			username = savedInstanceState.getString("username");
			objectURI = savedInstanceState.getString("objectURI");
			mimeType = savedInstanceState.getString("mimeType");
			collectionsid = savedInstanceState.getStringArrayList("collectionsid");
			details = savedInstanceState.getStringArrayList("details");
			mimeTypeUrl = savedInstanceState.getString("mimeTypeUrl");
			filePath = savedInstanceState.getString("filePath");
			contentUrl = savedInstanceState.getString("contentUrl");
			
			// refresh creates a new placeholder image, and changeImage then sets the icon for the
			// restored mimeType on it; the keys read here match those written in
			// onSaveInstanceState.
			refresh();
			
			/*change image and refresh view*/
			changeImage(mimeType);
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
			super.onSaveInstanceState(savedInstanceState);

			/*Save bundle values*/
			savedInstanceState.putString("username", username);
			savedInstanceState.putString("sid", sid);
			savedInstanceState.putString("objectURI", objectURI);
			savedInstanceState.putStringArrayList("collectionsid", collectionsid);
			savedInstanceState.putStringArrayList("details", details);
			savedInstanceState.putString("mimeType", mimeType);
			savedInstanceState.putString("mimeTypeUrl", mimeTypeUrl);
			savedInstanceState.putString("filePath", filePath);
			savedInstanceState.putString("contentUrl", contentUrl);
	}
	
	/*Fetches the content URL in the background and then opens the save screen
	 * */
	public void viewContent(View vw){
		GetContentUrl contentUrlThread = new GetContentUrl(DetailedResult.this,username,objectURI,sid);
		contentUrlThread.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is handed to AndroidMenu.show, and the event is always reported as
		// handled.
		AndroidMenu.show(item, DetailedResult.getDetailedAct(), getString(R.string.aboutText),sid);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		/*Cancel Async task*/
		if(mimetypeThread != null)
			mimetypeThread.cancel(true);
		
		/*Clean variables*/
		username=null;
		// Clearing mimeType makes the next onResume fetch the type again.
		mimeType=null;
		
		finish();
	}
	
	public void backtoResults(View vw){
		onBackPressed();
	}
	
	public static String getFilePath(String mime, String link){
		String filename = "unknown";
		String extension="";
		
		if(mime.compareTo(MIME_FROM_LINK)==0){
			
			String[] tmp = link.split("/");
			
			if(tmp.length != 0){
				filename = fileNameOnly(tmp[tmp.length -1]);
			}
		}
		else{
			
			URLConnection conexion = null;
			try{
				URL url = new URL(link);
				conexion = url.openConnection();
				conexion.connect();
				// A missing header makes fileNameOnly return null, and a failed connection leaves
				// "unknown"; the check below turns null or empty names into "unknown".
				filename = fileNameOnly(conexion.getHeaderField(FILENAME_HEADER));
			}catch(IOException e){
				Log.d("URLConnection Error","Cant get filename, set filename unknown");
			}finally{
				// only the header is read, so the connection is released here
				if(conexion instanceof HttpURLConnection)
					((HttpURLConnection)conexion).disconnect();
			}
			

			if(MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) !=null)
				extension = "."+MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
			if(filename == null || filename.length()==0){
				filename="unknown";
			}
			
		}
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+filename+extension;
	}
	
	/**
	 * Keeps the part after whichever of '/' or '\' comes last, so "a\b/c.txt" becomes "c.txt".
	 * With neither separator the index is -1 + 1 = 0 and the whole name is kept. A trailing
	 * separator gives "", and "." or ".." give "unknown".
	 */
	private static String fileNameOnly(String name){
		if(name == null)
			return null;
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if(base.equals(".") || base.equals(".."))
			return "unknown";
		return base;
	}
	
	/**
	 * Called from GetContentUrl.onPostExecute once filePath, mimeType and contentUrl are set; it
	 * passes them with sid to the Save screen.
	 */
	public static void nextScreen(){
				
		Intent internal = new Intent(DetailedResult.getDetailedAct(), Save.class);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath", filePath);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime", mimeType);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid", sid);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl", contentUrl);
        DetailedResult.getDetailedAct().startActivity(internal);
      
	}
	
	/**
	 * Copies the arguments into final locals for the Runnable and posts the icon change to the UI
	 * thread of the activity that Results.getResultsAct returns.
	 */
	public static void changeImage(String mime){
		final ImageView image2 = image;
		final String mime2 = mime;
		Results.getResultsAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	image2.setImageResource(MimeTypeImage.getImageResousceid(mime2));
				image2.refreshDrawableState();
            }
        });
		
	}

}
