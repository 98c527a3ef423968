/*
 * Shows a settings list and routes each tapped row to one of three actions: opening the system
 * location settings, editing the survey-notification preference, or clearing all stored app state.
 * onCreateView builds the rows from string resource IDs, and onItemClick switches on the ID the
 * adapter returns, so those IDs serve both as labels and as action keys. Clearing is two steps:
 * requestClearHistory asks for confirmation, and only the positive button reaches clearAppHistory,
 * which wipes preferences and caches and restarts on CitiesFragment.
 */
package com.google.android.zagat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.lorretor.android.util.ClassUtil;
import com.google.android.zagat.activites.NoActionBarZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.SettingsAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.RejectedTagsCache;
import com.google.android.zagat.caches.SearchCache;
import com.google.android.zagat.caches.SearchResultsCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.caches.ZagatFilterCache;
import com.google.android.zagat.location.GoogleLocationHelper;
import com.google.zagat.R;

public class UserOptionsFragment extends ZagatFragment
implements AdapterView.OnItemClickListener{
	/**
	 * Built in onCreateView from the section IDs; onItemClick reads the tapped row's resource ID
	 * back through it.
	 */
	SettingsAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Cached search results are discarded every time this view is created.
		SearchResultsCache.deleteSearchResultsCache();
		View view = inflater.inflate(R.layout.list, null);
		ListView listView = (ListView)view.findViewById(R.id.listView);
		int[] sections;
		// The location row is included only when GoogleLocationHelper reports it enforceable, so
		// the list has three rows or two.
		if(GoogleLocationHelper.isEnforceable(getActivity())){
			sections = new int[]{R.string.google_location_services,R.string.clear_app_history,R.string.zagat_survey_notifications};
		}else{
			sections = new int[]{R.string.clear_app_history,R.string.zagat_survey_notifications};
		}
		listView.setAdapter(mAdapter = new SettingsAdapter(sections));
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long l) {
		// getItem yields the resource ID at that position: position 0 is google_location_services
		// with three sections but clear_app_history with two.
		int id = (Integer)mAdapter.getItem(position);
		
		switch (id) {
		case R.string.zagat_survey_notifications:
			surveyNotifications();
			break;
		case R.string.google_location_services:{
			Intent intent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
	        startActivity(intent);
			break;
		}
		case R.string.clear_app_history:
			requestClearHistory();
			break;
		default:
			break;
		}
		
	}
		
	public void surveyNotifications() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Ztheme));
		builder.setTitle("Survey Notifications");
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.survey,null);
		builder.setView(view);
		final AlertDialog alert = builder.create();
		// Cancel only dismisses; nothing is written to preferences.
		view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		CheckBox box = (CheckBox)view.findViewById(R.id.surveyBox);
		// A missing key reads as true, so notifications show as enabled until the user turns them
		// off.
		box.setChecked(prefs.getBoolean("surveyNotificationsEnabled", true));
		view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checkbox is found again from the Apply button's grandparent, so it must stay
				// inside that view group in the survey layout.
				CheckBox box = (CheckBox) ((ViewGroup)view.getParent().getParent()).findViewById(R.id.surveyBox);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("surveyNotificationsEnabled", box.isChecked());
				if(box.isChecked()){
					ZagatAnalytics.sendEvent("Settings", "Survey Notifications", "Turned On", null);
				}else{
					ZagatAnalytics.sendEvent("Settings", "Survey Notifications", "Turned Off", null);
				}
				// The analytics event reflects the staged value; commit writes it before the
				// dialog closes.
				edit.commit();
				alert.dismiss();
			}
		});
		alert.show();
	}
	
	public void requestClearHistory(){
		String title = getString(R.string.clear_app_history);
    	String msg = getString(R.string.clear_app_history_prompt);
    	String pos = getString(android.R.string.yes);
    	String neg = getString(android.R.string.cancel);
    	
    	((ZagatActivity)getActivity()).getDialogModule().makeQuestion(msg, title, pos, neg,
    			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only BUTTON_POSITIVE acts; cancelling leaves all state untouched.
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					clearAppHistory();
					break;
				}
				
			}
    	});
	}
	
	public void clearAppHistory(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Every key in the default preferences is removed first, then a second edit restores a
		// baseline: the four coordinate strings as "0.0" and Already_Launched set true.
		prefs.edit().clear().commit();
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("nlon", "0.0");
		edit.putString("nlat", "0.0");
		edit.putString("clon","0.0");
		edit.putString("clat","0.0");
		edit.putBoolean("Already_Launched",true);
		edit.commit();
		
		RejectedTagsCache.getSharedInstance().clearHistory();
		SearchCache.getSharedInstance().clearHistory();
		SearchResultsCache.deleteSearchResultsCache();
		ZagatFavoritesCache.getSharedInstance().clearHistory();
		ZagatFilterCache.getSharedInstance().clearCache();
    	ZagatAnalytics.sendEvent("Settings", "Cleared app history", null, null);
    	// A new activity is started on CitiesFragment by class name and this activity finishes, so
    	// the user does not return to this screen.
    	Intent intent = new Intent(getActivity(),NoActionBarZActivity.class);
    	intent.putExtra("fragment_load", ClassUtil.getPackageClassName(CitiesFragment.class));
    	startActivity(intent);
    	getActivity().finish();
	}
	
	@Override
	public void actionBarForFragment(){
		super.actionBarForFragment();
		// Up navigation is shown with the drawer indicator off, and the title is set to the
		// options string.
		ActionBar sab = ((ZagatActivity)getActivity()).getSupportActionBar();
		sab.setDisplayHomeAsUpEnabled(true);
        sab.setIcon(R.drawable.icon_state);
        setDrawerIndicatorEnabled(false);
        sab.setDisplayShowTitleEnabled(true);
    	getZagatActivity().getTitleView().setTitle(R.string.options);
    	
	}
}
