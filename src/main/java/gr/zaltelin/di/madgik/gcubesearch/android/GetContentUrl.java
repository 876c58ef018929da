/*
 * Finds where a result's content can be fetched and what type it has, then opens the save screen.
 * doInBackground asks the server for the object's mime type and content URL. For types containing
 * "text" it downloads that page and follows an embedded "N; url=..." refresh target if it finds
 * one. The outcome, including the file path from getFilePath, is written into DetailedResult's
 * static fields. onPostExecute calls DetailedResult.nextScreen, which reads those fields, only on
 * "OK"; each caught library error shows a message through ConnectivityService and returns null
 * instead.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import gr.zaltelin.di.madgik.gcubesearchlibrary.ContentViewerHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GetContentUrl extends AsyncTask<Object,Void,String>{
	 Context context;
	 String username;
	 String objectURI;
	 String sid;
	 ProgressDialog mDialog;
		
	 GetContentUrl(Context context, String username, String objectURI, String sid) {
    	 this.context = context;
    	 this.username = username;
    	 this.objectURI = objectURI;
    	 this.sid = sid;
     }	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Orientation stays fixed while the dialog is up and is released in onPostExecute.
		if(DetailedResult.getDetailedAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		 mDialog = new ProgressDialog(context);
		 mDialog.setMessage("Please wait...");
		 mDialog.show();
	}

	@Override
	protected String doInBackground(Object... arg0) {

		String urlToParce = null;
		String mimeType = null;
			
		/*Get Properties*/
		String host = DetailedResult.preferences.getString("host","NA");
		boolean protocol = DetailedResult.preferences.getBoolean("https_enable", false);
		String port = DetailedResult.preferences.getString("port", "8888");
		String link=null;
		ServletURLBean conf = new ServletURLBean((protocol) ? "https" : "http",host,port);
		
		try{
			mimeType = ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI, username, sid);
		}
		catch(ServletURLRetrievalException e){
 			ConnectivityService.showError(3, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
		catch(PropertiesFileRetrievalException e){
			Log.d("PropertiesFileRetrievalException",e.toString());
 			ConnectivityService.showError(7, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
 		catch(UnauthorizedException e){
 			ConnectivityService.showError(4, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
 		catch(NotFoundException e){
 			Log.d("NotFoundException",e.toString());
 			ConnectivityService.showError(8, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
 		catch(BadRequestException e){
 			ConnectivityService.showError(5, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
 		catch(ContentInfoFailureException e){
 			ConnectivityService.showError(6, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
 		catch(XMLParsingException e){
 			Log.d("XMLParsingException",e.toString());
 			ConnectivityService.showError(9, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
		
		/*Get Content URL*/
		try{
			urlToParce = ContentViewerHandler.getGCubeObjectContentURL(conf, objectURI, username, sid);
		}
		catch(ServletURLRetrievalException e){
 			ConnectivityService.showError(3, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
		catch(PropertiesFileRetrievalException e){
			Log.d("PropertiesFileRetrievalException",e.toString());
 			ConnectivityService.showError(7, DetailedResult.getDetailedAct(), false);
 			return null;
 		}
		
		/*Parce content for meta refresh*/
		if(mimeType.indexOf("text") != -1){	
			BufferedReader input = null;
			try{
				/*Get html text*/
				URL url = new URL(urlToParce);
				StringBuilder html = new StringBuilder();
				input = new BufferedReader(new InputStreamReader(url.openStream()));
				String htmlLine;

				// Lines are joined with no separator, so the whole page becomes one string for the
				// pattern.
				while((htmlLine = input.readLine()) != null)
				    html.append(htmlLine);
				
				/*Check if META refresh tag exist*/
				String exp = "\\d+\\;\\s*url\\=(.*)";
			    Pattern expression = Pattern.compile(exp, Pattern.CASE_INSENSITIVE);
			    Matcher matcher = expression.matcher(html.toString());

			    if(matcher.find()){
			    	String[] tmp = (matcher.group(1)).split("\"");
			    	if(tmp.length != 0)
			    		link = tmp[0];
			    }
				
			}catch(Exception e){
				// A failed download or parse leaves link null, so the server's URL is used as it
				// is.
				Log.d("Error on meta refresh : ",e.toString());
			}finally{
				// closed on a read error too, so no stream or connection is left open
				try{
					if(input != null)
						input.close();
				}catch(IOException e){
					Log.d("Error on meta refresh : ",e.toString());
				}
			}
		}
		
		// mimeTypeUrl keeps the type the server reported even when a redirect replaces mimeType
		// below.
		DetailedResult.mimeTypeUrl = mimeType;
		// With no redirect, the server's URL and type are kept and the file name comes from the
		// content_name header.
		if(link == null){
	    	DetailedResult.contentUrl = urlToParce;
	    	DetailedResult.mimeType = mimeType;
	    	DetailedResult.filePath = DetailedResult.getFilePath(mimeType,urlToParce);
	    }
	    else{
	    	DetailedResult.contentUrl = link;
	    	// The type is guessed from the link's extension, so a.pdf gives application/pdf; an
	    	// unknown or missing extension gives null.
	    	DetailedResult.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(link));
	    	DetailedResult.filePath = DetailedResult.getFilePath(DetailedResult.MIME_FROM_LINK,link);
	    }
		
		// An empty string instead of null marks the type as known, so DetailedResult.onResume does
		// not look it up again.
		if(DetailedResult.mimeType == null)
			DetailedResult.mimeType = "";
		
		return "OK";

	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		// Only a successful run moves on to the save screen.
		if(result!=null){
			DetailedResult.nextScreen();
		}
		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
