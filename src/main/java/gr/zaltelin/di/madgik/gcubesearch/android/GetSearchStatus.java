/*
 * Fetches the search status of a set of collections in the background and shows it on the
 * SelectCollections screen. The constructor keeps the collection ids, username and session id.
 * onPreExecute pins the current orientation and shows a progress dialog. doInBackground builds the
 * servlet address from SelectCollections.preferences and stores the answer of
 * SearchHandler.getSearchStatus in the static field SelectCollections.searchStatus, which
 * onPostExecute passes to popupStatus before releasing the orientation lock. The task's result
 * string is always null and carries nothing; the status travels only through that static field.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchStatusFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;

class GetSearchStatus extends AsyncTask<Object, Void, String>  {

	ProgressDialog mDialog;
	/**
	 * Ids of the collections whose status is requested; passed unchanged to
	 * SearchHandler.getSearchStatus.
	 */
	ArrayList<String> collectionsID;
	Context context;
	String username;
	String sid;


	/**
	 * username and sid are taken here rather than read from a static field, so the task uses the
	 * session that was current when it was built.
	 */
	GetSearchStatus(Context context,ArrayList<String> collectionsID,String username,String sid){
		super();
		this.context=context;
		this.username=username;
		this.sid=sid;
		this.collectionsID=collectionsID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// block orientation while task is being executed
		int orientation = SelectCollections.getCollectionsAct().getResources().getConfiguration().orientation;
		// Locks the screen to its present orientation until onPostExecute sets it back to
		// UNSPECIFIED.
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {

		// retrieve user preferences
		String host=SelectCollections.preferences.getString("host", "NA");
		boolean protocol=SelectCollections.preferences.getBoolean("https_enable",false);
		String port=SelectCollections.preferences.getString("port", "8888");

		// retrieve search status for the selected collections
		ServletURLBean conf=new ServletURLBean(protocol ? "https" : "http",host,port);
		// Example: https_enable true, host "h", port "9000" gives an "https" bean for host "h" on
		// port "9000".
		try {
			// When a call throws, this assignment never runs, so searchStatus keeps whatever value
			// it held before this task.
			SelectCollections.searchStatus=SearchHandler.getSearchStatus(conf,collectionsID,username,sid);
		} catch (PropertiesFileRetrievalException e) {
			// Each catch dismisses the dialog, logs some exception types and shows the error code
			// for that exception; control then reaches return null.
			mDialog.dismiss();
			Log.d("PropertiesFileRetrievalException",e.toString());
			ConnectivityService.showError(7,SelectCollections.getCollectionsAct(),true);	       
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(3,SelectCollections.getCollectionsAct(),true);		
		}
		catch(UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(4,SelectCollections.getCollectionsAct(),true);		
		}
		catch (NotFoundException e) {
			mDialog.dismiss();
			Log.d("NotFoundException",e.toString());
			ConnectivityService.showError(8,SelectCollections.getCollectionsAct(),true);		
		}
		catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5,SelectCollections.getCollectionsAct(),true);		
		}
		catch (XMLParsingException e) {
			mDialog.dismiss();
			Log.d("XMLParsingException",e.toString());
			ConnectivityService.showError(9,SelectCollections.getCollectionsAct(),true);		
		}
		catch (SearchStatusFailureException e1) {
			mDialog.dismiss();
			Log.d("SearchStatusFailureException",e1.toString());
			ConnectivityService.showError(13,SelectCollections.getCollectionsAct(),true);		
		}

		// Returned on success and on failure alike.
		return null;	// return value that will be passed in onPostExecute method
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		// Runs even after a failure, showing the earlier searchStatus value, which may be null.
		SelectCollections.getCollectionsAct().popupStatus(SelectCollections.searchStatus);
		// Releases the orientation lock set in onPreExecute.
		SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
