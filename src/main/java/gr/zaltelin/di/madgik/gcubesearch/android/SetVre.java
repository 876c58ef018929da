/*
 * Background task that sends the VRE chosen in SelectVre's spinner to the server and, when that
 * works, moves on to collection selection. onPreExecute locks the screen orientation and shows a
 * progress dialog. doInBackground reads the selected position, the VRE list, the preferences and
 * the session id from SelectVre's static fields and calls LoginHandler.setVRE. onPostExecute
 * closes the dialog, releases the orientation and calls SelectVre.nextScreen only when a result
 * came back.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SetVREFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class SetVre extends AsyncTask<Object, Void, String> {
	Context context ;
	SetVre(Context context) {
		this.context = context;
	}

	ProgressDialog mDialog;

	@Override
	protected void onPreExecute() {
		// Locking to the current orientation keeps a rotation from recreating the activity while
		// the task and its dialog are running.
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
		//get position of selected vre 
		int pos = SelectVre.spin.getSelectedItemPosition();
		//get vre from list of vres
		String vre =SelectVre.list_vres.get(pos);
		//get configuration settings from sharedprefs
		String gateway = SelectVre.preferences.getString("host", "NA");
		boolean protocol = SelectVre.preferences.getBoolean("https_enable", false);
		String port = SelectVre.preferences.getString("port", "8888");
		// The URL is built the same way as in the other tasks: https only when the checkbox is
		// set, with "NA" as the host fallback and "8888" as the port fallback.
		ServletURLBean conf = null;
		if(protocol==true)
			conf = new ServletURLBean("https", gateway, port);
		else
			conf = new ServletURLBean("http", gateway, port);
		// "OK" signals success. Each failure type maps to its own numbered error shown through
		// ConnectivityService and then falls through to return null, which stops onPostExecute
		// from moving on.
		try {
			//set vre
			LoginHandler.setVRE(conf, vre, SelectVre.sid);
			return "OK";
		} catch (ServletURLRetrievalException e) {
			ConnectivityService.showError(3,SelectVre.getvreAct(),false);
		} catch (UnauthorizedException e) {
			ConnectivityService.showError(4,SelectVre.getvreAct(),false);
		} catch (NotFoundException e) {
			Log.d("NotFoundException", e.toString());
			ConnectivityService.showError(8,SelectVre.getvreAct(),false);
		} catch (BadRequestException e) {
			ConnectivityService.showError(5,SelectVre.getvreAct(),false);
		} catch (PropertiesFileRetrievalException e) {
			Log.d("PropertiesFileRetrievalException", e.toString());
			ConnectivityService.showError(7,SelectVre.getvreAct(),false);
		} catch (SetVREFailureException e) {
			Log.d("SetVREFailureException", e.toString());
			ConnectivityService.showError(11,SelectVre.getvreAct(),false);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		//dismiss messages
		mDialog.dismiss();
		//unlock orientation
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Null means setVRE threw, so the user stays on the VRE screen and can pick again.
		if(result != null){
			//vre was set, move to next activity
			SelectVre.nextScreen();
		}
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
