/*
 * Downloads Save.contentUrl into Save.filePath on a background thread, then asks the Save screen
 * to open the file. Before starting, it pins the orientation and shows a progress dialog. When the
 * copy ends it dismisses the dialog and releases the orientation, whether or not the copy worked.
 * Save's static fields and activity must be set before execute.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads Save.contentUrl to Save.filePath, then opens the saved file.
 */
class SaveContent extends AsyncTask<Object, Void, String> {
	Context context;
	ProgressDialog mDialog;

	SaveContent(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//show a message and lock current screen orientation
		if(Save.getSaveAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			Save.getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			Save.getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(Save.filePath);
			// Makes any missing parent folders. The result of mkdirs is not checked, so a folder
			// that cannot be made shows up as an IOException from the FileOutputStream below.
			file.getParentFile().mkdirs();
			in = new URL(Save.contentUrl).openStream();
			out = new FileOutputStream(file);
			// The copy reads until read returns -1 and writes only the n bytes read, so a last
			// chunk of 1000 bytes writes 1000, not 4096.
			byte[] buffer = new byte[4096];
			for(int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			// Closing here completes the file before "OK" lets onPostExecute open it.
			out.close();
			in.close();
			return "OK";
		} catch (IOException e) {
			Log.d("IOException", e.toString());
			// Error 15 is posted to the UI thread with close set to false, so the Save screen
			// stays and Save can be pressed again.
			ConnectivityService.showError(15,Save.getSaveAct(),false);
		} finally {
			// closed on a read or write error too, so no stream or file is left open
			try {
				if(out != null)
					out.close();
				if(in != null)
					in.close();
			} catch (IOException e) {
				Log.d("IOException", e.toString());
			}
		}
		// A null result tells onPostExecute not to open the file.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if(result != null)
			Save.getSaveAct().open();
		Save.getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
