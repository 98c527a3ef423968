/*
 * Lists four legal entries and acts on taps. Three of them open URLs taken from string resources
 * in an external viewer, and the open-source entry shows a dialog of library licenses. The list
 * adapter is built from string resource ids, and onItemClick reads those ids back to choose the
 * action, so each id in the array needs a matching case. Building the view also clears the cached
 * search results.
 */
package com.google.android.zagat.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.OpenSourceAdapter;
import com.google.android.zagat.adapters.SettingsAdapter;
import com.google.android.zagat.caches.SearchResultsCache;
import com.google.zagat.R;

/**
 * LegalFragment is used to show information on our Terms of Use, Privacy policy, and Google Legal.
 */
public class LegalFragment extends ZagatFragment implements AdapterView.OnItemClickListener {

	/**
	 * Kept so that onItemClick can map a row position back to its string resource id.
	 */
	SettingsAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Runs each time the view is built, including on return from the back stack.
		SearchResultsCache.deleteSearchResultsCache();
		
		View root = inflater.inflate(R.layout.list, null);
		ListView listView = (ListView) root.findViewById(R.id.listView);
		listView.setAdapter(mAdapter = new SettingsAdapter(new int[]{
				R.string.terms_of_use, R.string.privacy,R.string.open_source_libraries, R.string.google_maps_legal_notices}));
		listView.setOnItemClickListener(this);
		return root;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
		// Assumes getItem returns the Integer resource id given to the adapter; an id without a
		// case does nothing.
		int id = (Integer) mAdapter.getItem(position);
		switch (id) {
			case R.string.terms_of_use:
				terms();
				break;
			case R.string.privacy:
				privacy();
				break;
			case R.string.google_maps_legal_notices:
				legal();
				break;
			case R.string.open_source_libraries:
				opensource();
				break;
		}
		
	}
	
	@Override
	public void privacy() {
		final Intent privacy = new Intent(Intent.ACTION_VIEW);
        privacy.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(privacy);
	}
	
	public void terms() {
		final Intent terms = new Intent(Intent.ACTION_VIEW);
        terms.setData(Uri.parse(getString(R.string.terms_conditions_url)));
        startActivity(terms);
	}
	
	public void legal() {
		final Intent notice = new Intent(Intent.ACTION_VIEW);
        notice.setData(Uri.parse(getString(R.string.legal_url)));
        startActivity(notice);
	}
	
	public void opensource() {
		// The wrapper applies the Sherlock light dialog theme; with a null click listener, tapping
		// a license row triggers no action.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Light_Dialog));
		builder.setTitle("Open Source Licenses");
		builder.setAdapter(new OpenSourceAdapter(), null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void editTags() {
		EditTagsFragment editTagsFragment = new EditTagsFragment();
		((ZagatActivity)getActivity()).getActivityModule().replaceFragment(editTagsFragment, true, 
				R.id.ContentView, "EditTagsFragment");
	}
	
	@Override
	public void actionBarForFragment() {
		super.actionBarForFragment();
		ActionBar sab = ((ZagatActivity)getActivity()).getSupportActionBar();
		sab.setDisplayHomeAsUpEnabled(true);
		sab.setIcon(R.drawable.icon_state);
		setDrawerIndicatorEnabled(false);
		// Hides the default title so that the custom title view, set on the next line, shows the
		// legal and privacy text instead.
		sab.setDisplayShowCustomEnabled(true);
		sab.setDisplayShowTitleEnabled(false);
		getZagatActivity().getTitleView().setTitle(R.string.legal_and_privacy);
	}

	
}
