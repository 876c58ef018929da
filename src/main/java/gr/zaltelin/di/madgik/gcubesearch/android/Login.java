/*
 * Signs a user in off the UI thread and hands the session id to MainActivity. MainActivity.login
 * creates the task with the trimmed user id and password. onPreExecute pins the orientation and
 * shows a progress dialog, and doInBackground builds the servlet address from
 * MainActivity.preferences and calls LoginHandler.signIn. onPostExecute stores the returned id in
 * MainActivity.sid, opens the next screen when it is non-null and releases the orientation lock.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class Login extends AsyncTask<Object, Void, String>  {

	Context context;
	/**
	 * Credentials are kept only for the single signIn call.
	 */
	String userid,password;
	ProgressDialog mDialog;

	Login(Context context,String userid,String pass){
		super();
		this.context=context;
		this.userid=userid;
		this.password=pass;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// block orientation
		int orientation = MainActivity.getMainAct().getResources().getConfiguration().orientation;
		// Pins the current orientation; onPostExecute resets it to UNSPECIFIED.
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}


	@Override
	protected String doInBackground(Object... params) {

		// Stays null unless signIn returns, so every caught failure leads onPostExecute to store
		// null.
		String sid=null;

		String host=MainActivity.preferences.getString("host", "NA");
		boolean protocol=MainActivity.preferences.getBoolean("https_enable",false);
		String port=MainActivity.preferences.getString("port", "8888");

		// construct ServletURLBean using user preferences retrieved from Settings
		ServletURLBean conf=new ServletURLBean(protocol ? "https" : "http",host,port);
		Log.d("Configuration -- ",conf.getProtocol()+"://"+conf.getHost()+":"+conf.getPort());
		// Unlike the other tasks, the catches here leave the dialog showing; onPostExecute is the
		// only place that dismisses it.
		try{
			// sign in and retrieve session id
			sid=LoginHandler.signIn(conf,userid,password);

		}catch (ServletURLRetrievalException e) {
			// Each catch shows an error code chosen by the exception type, passing false as the
			// third argument where the search tasks pass true.
			ConnectivityService.showError(19,MainActivity.getMainAct(),false);
		} 
		catch(UnauthorizedException e) {
			ConnectivityService.showError(2,MainActivity.getMainAct(),false);
		}
		catch (NotFoundException e) {
			Log.d("NotFoundException",e.toString());
			ConnectivityService.showError(8,MainActivity.getMainAct(),false);
		}
		catch (PropertiesFileRetrievalException e) {
			Log.d("PropertiesFileRetrievalException",e.toString());
			ConnectivityService.showError(7,MainActivity.getMainAct(),false);
		}

		// return value that will be passed in onPostExecute method
		return sid;	
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		// Overwrites any earlier session id, including with null after a failed sign-in.
		MainActivity.sid=result;
		// open next screen on result 
		if(MainActivity.sid!=null)
			MainActivity.getMainAct().nextScreen();
		// restore orientation
		MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
