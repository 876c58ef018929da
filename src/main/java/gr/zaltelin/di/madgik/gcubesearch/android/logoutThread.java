/*
 * Background task that signs a session out on the server. Its URL is built from host, port and
 * https_enable in AndroidMenu.preferences, which must already be set. It returns no result, and
 * onPostExecute does nothing with the outcome.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.content.Context;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SignOutFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class logoutThread extends AsyncTask<Object, Void, String> {
	String sid = null;
	logoutThread(Context context, String sessionid) { //constructor
		this.sid = sessionid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

    @Override
    protected String doInBackground(Object... params) {
		String gateway = AndroidMenu.preferences.getString("host", "NA");
    	boolean protocol = AndroidMenu.preferences.getBoolean("https_enable", false);
    	String port = AndroidMenu.preferences.getString("port", "8888");
		ServletURLBean conf = null;
		if(protocol==true)
			conf = new ServletURLBean("https", gateway, port);
		else
			conf = new ServletURLBean("http", gateway, port);
    	// A null session id skips the request. A sign-out failure is swallowed and only clears
    	// this task's own copy of the id.
    	if(sid!=null)
    		try {
				LoginHandler.signOut(conf, sid);
			} catch (SignOutFailureException e) {
				sid=null;
			}
    		
    	return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    	
    }


}
