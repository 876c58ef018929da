/*
 * Settings screen built from the settings XML. The host, port, numRes and https_enable values it
 * edits live in the default SharedPreferences that the other screens and tasks read. Each text
 * preference shows its stored value as its summary, and a change listener puts the new value in
 * the summary. The reset entry asks for confirmation, then clears all preferences, writes the XML
 * defaults again and restarts the screen so the summaries show the defaults.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * addPreferencesFromResource and findPreference are deprecated on PreferenceActivity, hence the
 * suppression.
 */
@SuppressWarnings("deprecation")
public class ShowSettingsActivity extends PreferenceActivity 
{
	
	public void backToMain(View view){
		//back to MainActivity
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.activity_settings);

		EditTextPreference portpref = (EditTextPreference)findPreference("port");
		// Summaries are filled from the stored text on every creation, because the listeners below
		// only react to later edits.
		portpref.setSummary(portpref.getText());
		
		EditTextPreference hostpref = (EditTextPreference)findPreference("host");
		hostpref.setSummary(hostpref.getText());
		
		EditTextPreference numRespref = (EditTextPreference)findPreference("numRes");
		numRespref.setSummary(numRespref.getText());
		
		CheckBoxPreference checkpref = (CheckBoxPreference)findPreference("https_enable");
		//keep the current state of the checkbox
		checkpref.setChecked(checkpref.isChecked());
		
		//change summary of host preference
		Preference dataPref = findPreference("host");
		// The listener runs before the value is stored, so the summary is taken from newValue
		// rather than read back from the preference. Returning true lets the save go ahead.
		dataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				editTextPreference.setSummary(newValue.toString());
				return true;
				}
			});
		
		//change summary of port preference
		dataPref = findPreference("port");
		dataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				editTextPreference.setSummary(newValue.toString());
				return true;
				}
			});

		//change summary of numRes(maximum results) preference
		dataPref = findPreference("numRes");
		dataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				editTextPreference.setSummary(newValue.toString());
				return true;
				}
			});
		
		//ask for confirmation and reset settings to defaults
		dataPref = findPreference("reset");
		dataPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				confirmReset();
				return true;
			}
		});
	}
	//Dialog to ask for permission to reset or not
	public void confirmReset()
	{
		new AlertDialog.Builder(this)
		.setTitle("Confirm")
		.setMessage("Do you really want to reset?")
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// setDefaultValues is then called with readAgain true, which forces the XML defaults to be
		// written again. With false, an earlier call could already have marked them as applied,
		// and the cleared preferences would stay empty.
		sp.edit().clear().commit();
		//set new default values
		PreferenceManager.setDefaultValues(getBaseContext(),R.xml.settings, true);
		//finally, restart the activity and check for the changes
		Intent intent = getIntent();
		// The screen restarts with its own intent so that onCreate rebuilds every summary from the
		// reset values.
		finish();
		startActivity(intent);
		    }
		})
		.setNegativeButton(android.R.string.no, null).show();
	}
}
