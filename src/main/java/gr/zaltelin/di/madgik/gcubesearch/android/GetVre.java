/*
 * Fetches the session user's VRE paths on a background thread for the SelectVre screen.
 * onPreExecute pins the screen to its current orientation and shows a progress dialog.
 * doInBackground builds the servlet address from the saved settings, asks the library for the list
 * and stores it in SelectVre.list_vres. onPostExecute dismisses the dialog, redraws the spinner
 * only on success and releases the orientation. Every step reaches the screen through
 * SelectVre.getvreAct(), so that screen must be registered before execute.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * Retrieves the VREs of the session's user (full paths) into SelectVre.list_vres and shows them
 * in the spinner on success.
 */
class GetVre extends AsyncTask<Object, Void, String> {
	Context context;
	GetVre(Context context) {
		this.context = context;
	}

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	ProgressDialog mDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//show a message and lock current screen orientation
		if(SelectVre.getvreAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		//get configuration settings from sharedprefs
		String gateway = SelectVre.preferences.getString("host", "NA");
		// With nothing saved, the bean gets ("http", "NA", "8888").
		boolean protocol = SelectVre.preferences.getBoolean("https_enable", false);
		String port = SelectVre.preferences.getString("port", "8888");
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http", gateway, port);
		try {
			//get the user's vres
			SelectVre.list_vres = LoginHandler.getVREs(conf, SelectVre.sid);
			// onPostExecute only tests the result for null; the text itself is never read.
			return "OK";
		} catch (ServletURLRetrievalException e) {
			// Each library failure has its own error code (3, 4, 8, 5, 9). showError posts the
			// dialog to the UI thread, which this method cannot touch directly, and false keeps
			// the screen open after OK.
			ConnectivityService.showError(3,SelectVre.getvreAct(),false);
		} catch (UnauthorizedException e) {
			ConnectivityService.showError(4,SelectVre.getvreAct(),false);
		} catch (NotFoundException e) {
			Log.d("NotFoundException", e.toString());
			ConnectivityService.showError(8,SelectVre.getvreAct(),false);
		} catch (BadRequestException e) {
			ConnectivityService.showError(5,SelectVre.getvreAct(),false);
		} catch (XMLParsingException e) {
			Log.d("XMLParsingException", e.toString());
			ConnectivityService.showError(9,SelectVre.getvreAct(),false);
		}
		// Reached only after a caught failure, so onPostExecute skips refresh and the spinner
		// keeps what it showed.
		return null;
	}

	/**
	 * Runs on the UI thread. The orientation is released on success and on failure alike, and
	 * AppFlow.settled waits for exactly this UNSPECIFIED value to know the task has ended.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		//dismiss messages
		mDialog.dismiss();
		if(result != null){
			//show the vres in the spinner
			SelectVre.refresh();
		}
		//unlock orientation
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
