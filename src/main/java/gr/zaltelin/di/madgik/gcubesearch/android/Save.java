package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;

/**
 * Shows where a result's content will be saved, saves it there and opens it with the viewer of
 * its mime type.
 */
public class Save extends Activity {

	public static String filePath = null; //where the content is saved
	public static String mime = null; //mime type of the content, may be empty
	public static String sid = null; //session id
	public static String contentUrl = null; //where the content is downloaded from
	public static Save saveAct = null; //current instance of this activity
	public SaveContent saveThread = null;

	public static Save getSaveAct() {
		return saveAct;
	}

	/**
	 * Registers itself statically so the AsyncTask reaches the most recently constructed instance.
	 */
	public Save(){
		super();
		saveAct = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		Intent myIntent = getIntent();
		filePath = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath");
		mime = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid");
		contentUrl = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl");
		((TextView)findViewById(R.id.savePath)).setText("Save to " + filePath);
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

	public void save(View view){
		if(!ConnectivityService.isOnline(this))
			ConnectivityService.showError(1,this,false);
		else{
			saveThread = new SaveContent(this);
			saveThread.execute();
		}
	}

	/**
	 * Opens the saved file with the viewer of its mime type, or of the type its extension tells
	 * when the mime type is empty.
	 */
	public void open(){
		String type = mime;
		if(type == null || type.length() == 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		try{
			startActivity(intent);
		}catch(ActivityNotFoundException e){
			ConnectivityService.showError(16,this,false);
		}
	}

	public void backtoDetails(View view){
		onBackPressed();
	}

	@Override
	public void onBackPressed(){
		if(saveThread != null)
			saveThread.cancel(true);
		finish();
	}
}
