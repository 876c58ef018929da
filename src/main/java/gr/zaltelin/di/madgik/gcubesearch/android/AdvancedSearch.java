/*
 * Builds a screen of repeatable search criteria and turns the filled-in ones into a criterion list
 * for the results screen. Each criterion is a text field plus a spinner of searchable fields.
 * Session data arrives through the launching intent in onCreate and is kept in static fields. The
 * static addNew and its click listeners reach the running instance through searchAct, which the
 * constructor and onRestoreInstanceState set. Each row's text field and spinner are registered in
 * savedSearchterms, which onSaveInstanceState serializes and onRestoreInstanceState replays row by
 * row.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.AdvanceSearchUiData;
import gr.zaltelin.di.madgik.gcubesearch.android.helper.AdvancedSearchData;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Advanced search activity. Allows the user to add / remove search terms
 *
 */
public class AdvancedSearch extends Activity {

	/** The session id */
	static public String sid=null;
	
	/** The username */
	static public String username=null;
	
	/** The collections id */	
	static public ArrayList<String> collectionsid=new ArrayList<String>();
	
	/** The search terms */
	static public String searchterms=null;
	
	/** share activity */
	static public  AdvancedSearch searchAct=null;
	
	/** shared preferences */
	public static SharedPreferences preferences=null;
	
	/** The criteria */
	public List<String> list_crit = new ArrayList<String>();
	
	/** Current instance of search status bean */
	static public SearchStatusBean searchStatus=null;
	
	/** fields from the criteria */
	static public List<FieldBean> criteriafieldbean;
	
	/** The cretiria bean */
	private List<CriterionBean> criteria = new ArrayList<CriterionBean>();
	
	/** The container of the search temrs */
	public static AdvanceSearchUiData savedSearchterms=null;
	
	/**
	 * Registers this instance as the current activity
	 */
    public AdvancedSearch(){
    	// Android constructs the activity, so this static reference always points at the most
    	// recently created instance; addNew and every row listener depend on it to find views and
    	// resources.
    	searchAct=this;
    }
	
    /**
	 *  Instance getter for the activity
	 *  @return this 
	 * */
    public static AdvancedSearch getAdvancedAct(){
    	// Returns whichever instance was stored last, by the constructor or by setAdvancedAct.
    	return searchAct;
    }
    
    /**
	 *  Instance setter for the activity 
	 */
    public static void setAdvancedAct(AdvancedSearch av){
    	  searchAct=av;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		
	    Intent myIntent = getIntent();
	    // A fresh, empty container on every creation means onResume sees size 0 and adds one blank
	    // row, unless onRestoreInstanceState has already rebuilt rows in between.
	    savedSearchterms=new AdvanceSearchUiData();
		// These extra keys carry the SimpleSearch prefix, and gotoResults reuses the same keys
		// when it forwards the session to Results.
		username=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username");
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid");
		collectionsid=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid");
		searchStatus=(SearchStatusBean) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchStatus");
		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// On a fresh start this adds the first blank row. After a restore, or when returning from
		// another screen, the rows already exist and nothing is added.
		if (savedSearchterms.size()==0)
			addNew(null,-1);
	}
	
	@Override
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebinds the static reference so addNew builds rows inside this restored instance's
        // layout.
        setAdvancedAct(this);
        sid=savedInstanceState.getString("sid");
		username=savedInstanceState.getString("username");
		collectionsid=savedInstanceState.getStringArrayList("collectionsid");
		searchStatus=(SearchStatusBean) savedInstanceState.getSerializable("searchStatus");

		ArrayList<AdvancedSearchData> searchTertms= (ArrayList<AdvancedSearchData>) savedInstanceState.getSerializable("searchTertms");
		// Each addNew call registers its row again, so the container must start empty here or
		// restored rows would be counted twice.
		savedSearchterms=new AdvanceSearchUiData();
		if ((searchTertms==null) || (searchTertms.size()==0) )
			addNew(null,-1);	
		else { 
			//restore view
			for (int i=0;i<searchTertms.size();i++){
				AdvancedSearchData tmp=searchTertms.get(i); 
				// Each saved entry supplies its text and spinner index, so rows come back in their
				// saved order with the same field selected.
				addNew(tmp.getSearchterms(),tmp.getSpinerSelectedItem());
			}
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username",username);
		savedInstanceState.putString("sid",sid);
		savedInstanceState.putStringArrayList("collectionsid", collectionsid);
		savedInstanceState.putSerializable("searchStatus",searchStatus);
		// The list is stored under "searchTertms", the exact key onRestoreInstanceState reads
		// back.
		savedInstanceState.putSerializable("searchTertms",savedSearchterms.getAdvancedSearchData());
	}
	
	/**
	 * Find views by tag name
	 * 
	 * @param root the layout
	 * @param tag the name of the tag 
	 * @return the list of views
	 */
	static private ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        // Searches depth first: a child's matching descendants are collected before the child
        // itself. Because the result follows layout order, the add button of the bottom row is the
        // last element. Matching uses equals on the tag, so only views tagged with the same string
        // are returned.
        ArrayList<View> views = new ArrayList<View>();

        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
	}
	
	/**
	 * Adds a new criterion in the ui view
	 */
	public static void addNew(String term,int selected ){
		// list_crit is filled only once per instance, when empty, keeping the same order as
		// criteriafieldbean and showing "allIndexes" as "Any". For example, fields [title,
		// allIndexes] give ["title", "Any"], and spinner position 1 later maps back to the
		// allIndexes id in addObject.
		criteriafieldbean=searchStatus.getSearchableFields();
		
		// initialize array of criteria
		if (getAdvancedAct().list_crit.size()==0)
			for (int i=0;i<criteriafieldbean.size();i++)
				if (criteriafieldbean.get(i).getName().compareTo("allIndexes")==0)
					getAdvancedAct().list_crit.add("Any");
				else getAdvancedAct().list_crit.add(criteriafieldbean.get(i).getName());
		
		//create layout for the new row
    	LinearLayout root=(LinearLayout)getAdvancedAct().findViewById(R.id.searchView);
    	
    	// hide add buttons earlier
	    ArrayList<View> al=getViewsByTag(root,"addButton");
	    // Hides every existing add button so that only the new row's add button, created below,
	    // stays visible.
	    for (int i=0;i<al.size();i++){
	    	ImageButton bt_tmp=(ImageButton)al.get(i);
	    	bt_tmp.setVisibility(View.INVISIBLE);
	   	}		 
    	LinearLayout child=new LinearLayout(getAdvancedAct()); 
	    child.setOrientation(LinearLayout.VERTICAL);
	    // Each criterion is one child of searchView. The remove listener climbs from its button
	    // through li2 and tablerow2 to reach this child.
	    root.addView(child);

	    TableRow tablerow1=new TableRow(getAdvancedAct());
	    TableLayout.LayoutParams tblParam=new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT);
	    tablerow1.setLayoutParams(tblParam);
	    child.addView(tablerow1);
	    LinearLayout li1 = new LinearLayout(getAdvancedAct()); 
	    // These params are applied to the EditText, not to li1, so the text field fills the row
	    // width.
	    LinearLayout.LayoutParams li1params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
	    tablerow1.addView(li1); 

	    TextView txv=new TextView(getAdvancedAct());
	    txv.setPadding(10,0,0,0);
	    txv.setMinimumWidth(60);
	    txv.setText(getAdvancedAct().getResources().getText(R.string.term));
	    li1.addView(txv);
	    EditText searchterm=new EditText(getAdvancedAct());
	    searchterm.setLayoutParams(li1params);
	    searchterm.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
	        public void onFocusChange(View v, boolean hasFocus) {
	            // Hides the soft keyboard whenever the text field loses focus.
	            if(!hasFocus) {
	                InputMethodManager keyboard = (InputMethodManager) 
	                                         getAdvancedAct().getSystemService(getAdvancedAct().INPUT_METHOD_SERVICE);
	                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	    });
	    if (term!=null)
	    	searchterm.setText(term);
	    li1.addView(searchterm);

	    TableRow tablerow2=new TableRow(getAdvancedAct());
	    child.addView(tablerow2); 
	    LinearLayout li2 = new LinearLayout(getAdvancedAct()); 
	    tablerow2.addView(li2);

	    TextView txv2=new TextView(getAdvancedAct());
	    txv2.setPadding(10,0,0,0);
	    txv2.setMinimumWidth(60);
	    txv2.setText(getAdvancedAct().getResources().getText(R.string.in));
	    li2.addView(txv2);

	    ArrayAdapter<String> adapter= new ArrayAdapter<String>(getAdvancedAct(), android.R.layout.simple_spinner_item, getAdvancedAct().list_crit);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    Spinner select_cr=new Spinner(getAdvancedAct());
	    select_cr.setClickable(true);
	    select_cr.setAdapter(adapter);
	    // A value of -1 leaves the spinner on its first item.
	    if (selected>=0)
	    	select_cr.setSelection(selected);
	    li2.addView(select_cr);


	    ImageButton btn_remove=new ImageButton(getAdvancedAct());
	    btn_remove.setClickable(true);
	    btn_remove.setBackgroundColor(Color.TRANSPARENT);
	    btn_remove.setImageDrawable(getAdvancedAct().getResources().getDrawable(R.drawable.minus));
	    // The value returned by add becomes the button's tag. The remove listener parses its
	    // string form as an integer, so it must print as a number.
	    btn_remove.setTag(savedSearchterms.add(searchterm,select_cr));
	    btn_remove.setOnClickListener(new View.OnClickListener()  {
	    	 public void onClick(View v) {//remove term
	    		InputMethodManager keyboard = (InputMethodManager) getAdvancedAct().getSystemService(getAdvancedAct().INPUT_METHOD_SERVICE);
	    	    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
	               	
	    		LinearLayout root=(LinearLayout)getAdvancedAct().findViewById(R.id.searchView);
	    		// Each child of searchView is one row. When only one row is left, removal is
	    		// refused and a dialog is shown instead.
	    		if (root.getChildCount()>1){//delete term from ui view 
	    			savedSearchterms.remove(Integer.parseInt(v.getTag().toString()));
	    			// Three getParent calls go from the button to li2, then tablerow2, then the
	    			// row container added to searchView.
	    			root.removeView((View)(v.getParent()).getParent().getParent());
	    			
	    			// remove all "add" buttons
	    		    ArrayList<View> al=getViewsByTag(root,"addButton");
	    		    for (int i=0;i<al.size();i++){
	    		    	ImageButton bt_tmp=(ImageButton)al.get(i);
	    		    	bt_tmp.setVisibility(View.INVISIBLE);
	    		   	}		 

	    		    // add add button to last element
	    		    al=getViewsByTag(root,"addButton");
	   		    	// At least one row remains after removal, and each row has an add button, so
	   		    	// the list is never empty here. Its last element belongs to the bottom row.
	   		    	al.get(al.size()-1).setVisibility(View.VISIBLE);
		    	}else//cannot delete only term
	  	    	new AlertDialog.Builder(getAdvancedAct()).setTitle("Remove error").setMessage("Cannot remove last criterion").setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()  {
		            public void onClick(DialogInterface dialog, int which) {/*nothing*/}})
		           .show(); 
	   		} 
	    });
	    li2.addView(btn_remove);


	    ImageButton btn_add=new ImageButton(getAdvancedAct());
	    btn_add.setClickable(true);
	    btn_add.setTag("addButton");
	    btn_add.setBackgroundColor(Color.TRANSPARENT);
	    btn_add.setImageDrawable(getAdvancedAct().getResources().getDrawable(R.drawable.plus));
	    btn_add.setOnClickListener(new View.OnClickListener()  {
	    	 public void onClick(View v) {//add a new term
	    		InputMethodManager keyboard = (InputMethodManager) getAdvancedAct().getSystemService(getAdvancedAct().INPUT_METHOD_SERVICE);
	    	    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    		// The new row is appended at the bottom, and addNew hides this and all other add
	    		// buttons.
	    		addNew(null,-1);
	   		} 
	    });
	    li2.addView(btn_add);

	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Delegates every menu item to AndroidMenu.show with this session id and reports the event
		// as handled.
		AndroidMenu.show(item,this,this.getString(R.string.aboutText),sid);
		return true;
	}
	
	/**
	 * Click listener for submit button
	 *
	 * @param vw -View for the activity
	 */
	public void gotoResults(View vw){
    	// When no entries are returned, a dialog is shown and no results screen is started.
    	ArrayList<AdvancedSearchData> terms=savedSearchterms.getValidSearchData();
    	
    	if (terms.size()==0)
	    	new AlertDialog.Builder(this).setTitle("No search terms").setMessage(getBaseContext().getResources().getString(R.string.noTerms)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {}}).show();
    	else{
	    	InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	keyboard.hideSoftInputFromWindow(vw.getWindowToken(), 0);
	    	
	    	// criteria is rebuilt on every submit, so pressing submit again does not keep terms
	    	// from an earlier search.
	    	criteria=new ArrayList<CriterionBean>(); 
	    	for(int i =0; i < terms.size(); i++)
	    		addObject(terms.get(i));  
	        
	        Intent intent = new Intent(this, Results.class);
	        intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid",sid);
	        intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username",username);
	        intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid",collectionsid);
	        // criteria is an ArrayList, which implements Serializable, so the cast succeeds.
	        intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria",(Serializable) criteria);
	        startActivity(intent);
    	}
        
	}
	
	/**
	 * Adds a search term to the criteria list
	 *
	 */
	public void addObject(AdvancedSearchData ad) {	
		// The spinner index selects the field id, which works because list_crit keeps the order of
		// criteriafieldbean. The term is trimmed, so "  ocean " is sent as "ocean".
		criteria.add(new CriterionBean(criteriafieldbean.get(ad.getSpinerSelectedItem()).getId(),ad.getSearchterms().trim()));
	}
	
	/**
	 * Click listener for back button
	 *
	 */
	public void backtoSimpleSearch(View vw){
		onBackPressed(); 
	}
	
    @Override
	public void onBackPressed() {
    	// savedSearchterms is cleared before finishing. AndroidMenu.logout also reaches this
    	// method through the static reference.
    	savedSearchterms=null;
 		finish();     	
	}

}
