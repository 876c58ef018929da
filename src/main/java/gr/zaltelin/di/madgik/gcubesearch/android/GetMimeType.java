/*
 * Looks up the mime type of the shown object in the background so DetailedResult can replace its
 * placeholder icon. It reads the server settings from DetailedResult.preferences and pins the
 * orientation while running, releasing it afterwards. Unlike the other tasks it shows no dialog
 * and only logs failures.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.ContentViewerHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetMimeType extends AsyncTask<Object,Void,String>{
	
	 Context context;
	 String username;
	 String objectURI;
	 String sid;
	 ProgressDialog mDialog;
	 
	 GetMimeType(Context context, String username, String objectURI, String sid) {
    	 this.context = context;
    	 this.username = username;
    	 this.objectURI = objectURI;
    	 this.sid = sid;
     }
	 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Same orientation lock as GetContentUrl, released in onPostExecute.
		if(DetailedResult.getDetailedAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected String doInBackground(Object... arg0) {
			
		/*Get Properties*/
		String host = DetailedResult.preferences.getString("host","NA");
		boolean protocol = DetailedResult.preferences.getBoolean("https_enable", false);
		String port = DetailedResult.preferences.getString("port", "8888");
		
		ServletURLBean conf = new ServletURLBean((protocol) ? "https" : "http",host,port);
		String mimeType = null;
		
		try{
			// The library's result is returned directly; each listed exception is only logged and
			// yields null.
			mimeType = ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI, username, sid);
			return mimeType;
		}	
		/*Set log*/	
		catch( ServletURLRetrievalException e){
			Log.d("ServletURLRetrievalException",e.toString());
		}	
		catch( PropertiesFileRetrievalException e){
			Log.d("PropertiesFileRetrievalException",e.toString());
		}	
		catch( UnauthorizedException e){
			Log.d("UnauthorizedException",e.toString());
		}	
		catch( NotFoundException e){
			Log.d("NotFoundException",e.toString());
		}	
		catch( BadRequestException e){
			Log.d("BadRequestException",e.toString());
		}	
		catch( ContentInfoFailureException e){
			Log.d("ContentInfoFailureException",e.toString());
		}	
		catch( XMLParsingException e){
			Log.d("XMLParsingException",e.toString());
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// On failure changeImage is skipped and the placeholder icon stays.
		if(result != null)
			DetailedResult.changeImage(result);
		// Storing null on failure keeps the type unknown, so the next DetailedResult.onResume
		// tries again. If onBackPressed cancelled the task, AsyncTask does not call this method.
		DetailedResult.mimeType = result;
		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
