/*
 * Runs a search off the UI thread and stores the hits in the static field Results.allResults,
 * using the other search inputs kept in static fields of Results. onPreExecute pins the Results
 * screen to its current orientation and shows a progress dialog. doInBackground builds the servlet
 * address from Results.preferences and runs either a full-text or an advanced search, chosen by
 * the Results activity's simpleSearch flag. It returns "OK" only when at least one result came
 * back; every other path shows an error through ConnectivityService and returns null.
 * onPostExecute dismisses the dialog, refreshes Results on "OK" and releases the orientation lock.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetResults extends AsyncTask<Object, Void, String>  {

	/**
	 * Created in onPreExecute; failure paths in doInBackground dismiss it early, and onPostExecute
	 * dismisses it again in every case.
	 */
	ProgressDialog mDialog;
	Context context;
	
	GetResults(Context context){
		super();
		this.context=context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// block orientation
		int orientation = Results.getResultsAct().getResources().getConfiguration().orientation;
		// Pins the requested orientation to the current one, so a rotation while the task runs
		// does not recreate the activity that the dialog and callbacks use; onPostExecute resets
		// it to UNSPECIFIED.
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}
	

	@Override
	protected String doInBackground(Object... params) {
	
		// retrieve user preferences
		String host=Results.preferences.getString("host", "NA");
		boolean protocol=Results.preferences.getBoolean("https_enable",false);
		String port=Results.preferences.getString("port", "8888");

		// retrieve results in the defined collections for given search terms
		int nuRes=Integer.parseInt(Results.preferences.getString("numRes","10"));
		// Example: https_enable false, host "h", port unset gives ServletURLBean("http", "h",
		// "8888"); with no host saved the host is "NA".
		ServletURLBean conf=new ServletURLBean(protocol ? "https" : "http",host,port);
		try{
			// proceed to a simple search - i.e. by text
			if(Results.getResultsAct().simpleSearch) {
				// Both branches send the same collections, username, session id and result count;
				// only the query differs (search terms or criteria), and the outcome overwrites
				// Results.allResults.
				Results.allResults=SearchHandler.submitFullTextSearch(conf,Results.searchterms,Results.collectionsid,Results.username,Results.sid,nuRes);
				Log.d("Search thread: ","submitFullTextSearch");
			}
			// proceed to an advanced search - i.e. by criteria
			else {
				Results.allResults=SearchHandler.submitAdvancedSearch(conf,Results.criteria,Results.collectionsid,Results.username,Results.sid,nuRes);
				Log.d("Search thread: ","submitAdvancedSearch");
			}
			
			// A null list and an empty list are handled the same way: the error is posted to the
			// UI thread and control falls through to return null, so onPostExecute skips the
			// refresh.
			if(Results.allResults==null || Results.allResults.size()==0)
			{
				mDialog.dismiss();
				Results.getResultsAct().runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run() {
						ConnectivityService.showError(20,Results.getResultsAct(),true);
					}
				});
			}
			else
				return "OK";	// return value that will be passed in onPostExecute method
			

		}catch (ServletURLRetrievalException e) {
			// Each catch dismisses the dialog, logs some exception types and shows an error code
			// tied to that exception, then falls through to return null.
			mDialog.dismiss();
			ConnectivityService.showError(3,Results.getResultsAct(),true);
		}
		catch(UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(4,Results.getResultsAct(),true);		
		}
		catch (NotFoundException e) {
			mDialog.dismiss();
			Log.d("NotFoundException",e.toString());
			ConnectivityService.showError(8,Results.getResultsAct(),true);		
		}
		catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(5,Results.getResultsAct(),true);		
		}
		catch (PropertiesFileRetrievalException e) {
			mDialog.dismiss();
			Log.d("PropertiesFileRetrievalException",e.toString());
			ConnectivityService.showError(7,Results.getResultsAct(),true);		
		} 
		catch (SearchFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(14,Results.getResultsAct(),true);		
		}
		catch (XMLParsingException e) {
			mDialog.dismiss();
			Log.d("XMLParsingException",e.toString());
			ConnectivityService.showError(9,Results.getResultsAct(),true);		
		}

		// Reached after an empty result or any caught exception.
		return null;		// return value that will be passed in onPostExecute method
	}

	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		// Non-null only for the "OK" returned when results exist.
		if(result!=null)
			Results.refresh(); // updates Results screen with new search results
		else
			Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Runs on both branches, so the orientation lock is always released.
		Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
