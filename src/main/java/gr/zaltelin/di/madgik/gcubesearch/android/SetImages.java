/*
 * Background task that walks the result list held in static fields of Results, asks the content
 * viewer service for each result's MIME type and has Results set a matching image. Types already
 * looked up are kept in Results.mimetypes, keyed by object URI. A later pass skips the network for
 * those URIs and reuses the stored type. The server address is built from the host, port and
 * https_enable values in Results.preferences, so those preferences must be loaded before execute
 * is called.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.content.Context;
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

class SetImages extends AsyncTask<Void, Void, Void> {

	Context context; 
	SetImages(Context context) { //constructor
		this.context = context;
	}
	@Override
    protected Void doInBackground(Void... params) {
    	//getting the mime types of the results
		
    	String gateway = Results.preferences.getString("host", "NA");
    	boolean protocol = Results.preferences.getBoolean("https_enable", false);
    	String port = Results.preferences.getString("port", "8888");
		ServletURLBean conf = null;
		// The scheme follows the https_enable checkbox; host falls back to "NA" and port to "8888"
		// when they are unset.
		if(protocol==true)
			conf = new ServletURLBean("https", gateway, port);
		else
			conf = new ServletURLBean("http", gateway, port);
		// isCancelled is checked before each result, so a cancel stops further lookups once the
		// current request returns; results already handled keep their images.
		for(int i =0; i<Results.allResults.size() && isCancelled() == false; i++){
    		String mimetype = null;
    		String objectURI=Results.allResults.get(i).getObjectURI();
    		// Only URIs with no cached type cause a request; nothing here ever removes entries
    		// from the cache.
    		if(Results.mimetypes.get(objectURI)==null)
    		{
    			mimetype = null;
    			try {
					// Blocking network call on the background thread. If it throws any of the
					// caught exceptions, the failure is only logged and no type is cached, so that
					// result keeps its current image and is tried again on a later run.
					mimetype = ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI, Results.username, Results.sid);
					
					if(mimetype!=null){
						//set an image based on the mimetype
			    		Results.changeImage(i, mimetype);
						Results.mimetypes.put(objectURI, mimetype);
			    	}
			    	else{
			    		// A null reply is stored as unknown/unknown so the same object is not
			    		// queried again.
			    		Results.changeImage(i, "unknown/unknown");
						Results.mimetypes.put(objectURI, "unknown/unknown");
			    	}
				} catch (ServletURLRetrievalException e) {
					Log.d("ServletUrlException", e.toString());
				} catch (PropertiesFileRetrievalException e) {
					Log.d("PropertiesFileRetrievalException", e.toString());
				} catch (UnauthorizedException e) {
					Log.d("UnauthorizedExceptionException", e.toString());
				} catch (NotFoundException e) {
					Log.d("NotFoundException", e.toString());
				} catch (BadRequestException e) {
					Log.d("BadRequestException", e.toString());
				} catch (ContentInfoFailureException e) {
					Log.d("ContentInfoFailureException", e.toString());
				} catch (XMLParsingException e) {
					Log.d("XMLParsingException", e.toString());
				}
    			
	    	} else {
	    		Results.changeImage(i, Results.mimetypes.get(objectURI));
	    	}
    	}
		return null;
	}	
    
}
