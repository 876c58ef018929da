package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * used to handle menu selections
 *
 */
public class AndroidMenu{
	
	/** Instance of this class */
    static public  AndroidMenu thisact=null;
    
    /** shared preferences*/
	public static SharedPreferences preferences=null;
	
	/**
	 * Initialize the class
	 */
	public AndroidMenu(){
		// Each construction replaces the static reference returned by getThisAct.
		thisact=this;
    }
	
	/**
	 *  Returns the instance of this class
	 *  @return instance of this class 
	 */
	public static AndroidMenu getThisAct(){
    	return thisact; 
    }
    
    
	/**
	 * shows proper dialog - action for the selected menu item
	 * 
	 * @param item - the menu item
	 * @param act - the current activity to show dialogs on top of
	 * @param about - the about text
	 * @param sid - the session id belon to the current activity
	 * @return always Ture
	 */
	 public static boolean show(MenuItem item,final Activity act,String about,String sid) {
		 preferences = PreferenceManager.getDefaultSharedPreferences(act.getBaseContext());
		 // With readAgain false, the XML defaults are written only if they were never applied
		 // before, so user choices are not reset.
		 PreferenceManager.setDefaultValues(act.getBaseContext(),R.xml.settings, false);
		 switch (item.getItemId()) {
	        case R.id.menu_settings:
	        	Intent i = new Intent(act, ShowSettingsActivity.class);                
	            act.startActivity(i); 
	            break;
	        case R.id.menu_logout:
	        	AndroidMenu.logout(sid, act);
	        	break;
	        case R.id.menu_about:
	        	SpannableString s = new SpannableString(about);
	        	Linkify.addLinks(s, Linkify.WEB_URLS);
		        AlertDialog d=new AlertDialog.Builder(act).setTitle("About")
		    	  .setMessage(Html.fromHtml(about)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()  {
		                public void onClick(DialogInterface dialog, int which) {/*nothing*/}})
		               .create();
		        d.show();
		        ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	            
	            break;
	     }
		// Returns true for every item, including ones not handled here.
		return true;
	}

	/**
	 * Logs out
	 * 
	 * @param sid - the session id
	 * @param act -  the activity from which this method was called
	 */
	public static void logout(String sid, Activity act){
  	   preferences = PreferenceManager.getDefaultSharedPreferences(act.getBaseContext());
		PreferenceManager.setDefaultValues(act.getBaseContext(),R.xml.settings, false);
	     // Every screen that has registered an instance is closed through its own onBackPressed,
	     // from the inner screens out to the VRE selection. Each getter may return null if that
	     // screen was never created.
	     if (Save.getSaveAct()!=null)
	   	  Save.getSaveAct().onBackPressed();
       if (DetailedResult.getDetailedAct()!=null)
	   	  DetailedResult.getDetailedAct().onBackPressed();
       if (Results.getResultsAct()!=null)    
	   	  Results.getResultsAct().onBackPressed();  
       if (SimpleSearch.getSearchAct()!=null)
	   	  SimpleSearch.getSearchAct().onBackPressed();
       if (AdvancedSearch.getAdvancedAct()!=null)
	   	  AdvancedSearch.getAdvancedAct().onBackPressed();
       if (SelectCollections.getCollectionsAct()!=null)
	   	  SelectCollections.getCollectionsAct().onBackPressed();
       if (SelectVre.getvreAct()!=null)
    	   SelectVre.getvreAct().onBackPressed();
       
       MainActivity.getMainAct().logout(null);
       // The session ends with the sid handed in by the calling activity, after all screens have
       // been closed.
       logoutThread gt=new logoutThread(act,sid);
   	   gt.execute();
	}
}
