/*
 * Loads the collection list for SelectCollections on a background thread and then redraws that
 * screen. onPreExecute pins the orientation and shows a progress dialog. doInBackground builds the
 * server address from SelectCollections.preferences and stores the result straight into
 * SelectCollections.collections. onPostExecute calls SelectCollections.refresh only when a
 * non-empty list arrived. Each failure dismisses the dialog and reports an error through
 * ConnectivityService with a code for its exception type, and the orientation is released whatever
 * the outcome.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/*Use AsyncTask for Network connection*/
class GetCollections extends AsyncTask<Object,Void,String>{
	
	 /**
	  * context owns the progress dialog; username and sid are sent with the request.
	  */
	 Context context;
	 String username;
	 String sid;
	 ProgressDialog mDialog;
	 
	 
     // Constructor
     GetCollections(Context context, String username, String sid) {
    	 this.context = context;
    	 this.username = username;
    	 this.sid = sid;
     }	
	 
     /*Lock orientation and show spinner*/
     @Override
 	 protected void onPreExecute() {
 		super.onPreExecute();
 		// Fixes the screen in the orientation it has now; onPostExecute sets it back to
 		// unspecified.
 		if(SelectCollections.getCollectionsAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
 			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		else
 			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 		
 		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
     }
     
     @Override
	 protected String doInBackground(Object... params) {

			/*Get Properties*/
			String host = SelectCollections.preferences.getString("host","NA");
			boolean protocol = SelectCollections.preferences.getBoolean("https_enable", false);
			String port = SelectCollections.preferences.getString("port", "8888");
			// The scheme, host and port go to the library together in this bean.
			ServletURLBean conf = new ServletURLBean((protocol) ? "https" : "http",host,port);
			
			try{
				SelectCollections.collections = SearchHandler.getCollections(conf, username, sid);
				
				// A null or empty list counts as failure, so only a non-empty list leads to
				// refresh.
				if(SelectCollections.collections!=null && SelectCollections.collections.size() != 0){
					return "OK";
				}
				else{
					mDialog.dismiss();
					/*No collections returned*/
					ConnectivityService.showError(17, SelectCollections.getCollectionsAct(), true);
					return null;
				}
				
				
			}
			//catch any exception that was thrown
			catch(PropertiesFileRetrievalException e){
				mDialog.dismiss();
				Log.d("PropertiesFileRetrievalException",e.toString());
				ConnectivityService.showError(7, SelectCollections.getCollectionsAct(), true);
			}
			catch(ServletURLRetrievalException e){
				mDialog.dismiss();
				ConnectivityService.showError(3, SelectCollections.getCollectionsAct(), true);
				
			}
			catch(UnauthorizedException e){
				mDialog.dismiss();
				ConnectivityService.showError(4, SelectCollections.getCollectionsAct(), true);
			}
			catch(NotFoundException e) {
				mDialog.dismiss();
				Log.d("NotFoundException",e.toString());
				ConnectivityService.showError(8, SelectCollections.getCollectionsAct(), true);
			}
			catch(BadRequestException e){
				mDialog.dismiss();
				ConnectivityService.showError(5, SelectCollections.getCollectionsAct(), true);
			}
			catch(XMLParsingException e){
				mDialog.dismiss();
				Log.d("XMLParsingException",e.toString());
				ConnectivityService.showError(9, SelectCollections.getCollectionsAct(), true);
			}
			catch(CollectionsRetrievalFailureException e) {
				mDialog.dismiss();
				Log.d("CollectionsRetrievalFailureException",e.toString());
				ConnectivityService.showError(12, SelectCollections.getCollectionsAct(), true);
			}
			return null;

		}
	 
     @Override
 	 protected void onPostExecute(String result) {
 		
    	
 		super.onPostExecute(result);

 		
 		
 		// The dialog is dismissed here whatever the result.
 		mDialog.dismiss();
 		
 		
 		if(result != null){
 			SelectCollections.refresh();
 		}
 		else{
 			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
 		}
 		SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
     }
}
