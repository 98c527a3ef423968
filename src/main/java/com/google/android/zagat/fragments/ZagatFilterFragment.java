/*
 * Edits filter options per vertical of the current city and applies them on Accept. Group 0 of the
 * expandable list is "All" and the city's vertical i sits at group i+1, so every lookup subtracts
 * one. mOptionsMap holds working copies keyed by vertical title and mCurrentOptions is the one
 * being edited; switching groups stores it under the old title and loads or creates the one for
 * the new title. Refinement buttons open a RefinementPickerDialog whose results arrive in
 * valChange, and Accept writes only the selected vertical's options to ZagatFilterCache before
 * going back.
 */
package com.google.android.zagat.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.FilterAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatFilterCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.dialogs.RefinementPickerDialog;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.model.KnownForTerm;
import com.google.android.zagat.model.VerticalObject;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.android.zagat.views.FilterHeaderView;
import com.google.android.zagat.views.RefineButton;
import com.google.zagat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ZagatFilterFragment extends ZagatFragment 
	implements AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener, ZagatFilterChangeListener{

	ExpandableListView mListView;
	FilterAdapter mAdapter;
	/**
	 * Read from the "Refinements" argument; supplies the cuisine/type lists per vertical title,
	 * the features and the neighborhoods that picker lists are built from.
	 */
	private ZagatRefinementsObject mRefinements;
	OnScrollListenerWrapper mListener; 
	/**
	 * The options the adapter edits now; it may be the same object as an mOptionsMap entry, so
	 * edits show up there too.
	 */
	ZagatFilterOptions mCurrentOptions;
	/**
	 * Working copies keyed by vertical title, kept apart from ZagatFilterCache until saveSettings
	 * runs.
	 */
	HashMap<String, ZagatFilterOptions> mOptionsMap = new HashMap<String, ZagatFilterOptions>();
	private TypefacedTextView mClear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowOptions = false;
		this.setHasOptionsMenu(true);
		HashMap<String,ZagatFilterOptions> cachedOptions = 
				ZagatFilterCache.getSharedInstance().getOptions();
		Set<String> keys = cachedOptions.keySet();
		// Each cached entry is put in through its clone() rather than directly.
		for(String key : keys){
			mOptionsMap.put(key,(ZagatFilterOptions)cachedOptions.get(key).clone());
		}
		// Starts on the activity's selected vertical's options if they were cached; otherwise a
		// fresh ZagatFilterOptions is used, so mCurrentOptions is non-null after onCreate.
		if(((MainZActivity)getActivity()).getFilters().getVertical()!= null){
			String key = ((MainZActivity)getActivity()).getFilters().getVertical().getTitle();
			if(mOptionsMap.containsKey(key)){
				mCurrentOptions = mOptionsMap.get(key);
			}
		}
		
		if(mCurrentOptions == null){
			mCurrentOptions = new ZagatFilterOptions();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(getArguments() != null && getArguments().containsKey("Refinements")){
			mRefinements = (ZagatRefinementsObject)getArguments().getSerializable("Refinements");
		}
		View view = inflater.inflate(R.layout.expandable_list, null);
		mListView = (ExpandableListView)view.findViewById(R.id.expandablelistView);
		mListView.setOnItemClickListener(this);
		mListView.setClipToPadding(false);
		int dip10 = DeviceInfo.dip(10, getActivity());
		int dip20 = DeviceInfo.dip(20, getActivity());
		mListView.setPadding(dip10, dip20, dip10, dip20);
		mListView.setSelector(R.drawable.transparentdrawable);
		ArrayList<VerticalObject> verticals = CitiesProvider.getSharedProvider().getCurrentCity().getVerticals();
		
		// indexOf gives -1 when the selected vertical is null or not in this city's list, and then
		// no group is preselected; index 2 selects group 3 because group 0 is All.
		int startPosition = verticals.indexOf(
				((MainZActivity)getActivity()).getFilters().getVertical()); 
			
		mAdapter = new FilterAdapter(verticals, mRefinements);
		mAdapter.setOnClickListener(this);
		mAdapter.setZagatFilterOptions(mCurrentOptions);
		mAdapter.setZagatFilterChangeListener(this);
		mListView.setOnScrollListener(mListener = new OnScrollListenerWrapper(null));
		mListView.setOnGroupClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setHorizontalFadingEdgeEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		if(startPosition >= 0){
			mAdapter.setSelectedGroup(startPosition+1);
		}
		
		mClear = (TypefacedTextView)view.findViewById(R.id.clear_filters);
		mClear.setOnClickListener(this);
		
		
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The Accept item appears only while the drawer is closed and shouldShowActions allows it.
		if(!isDrawerOpen() && shouldShowActions()){
			// CHECK_ACTION is the Accept item handled in onOptionsItemSelected.
			MenuItem item = menu.add(Menu.NONE, ActionBarActions.CHECK_ACTION, Menu.NONE,getString(R.string.accept));
	        item.setIcon(R.drawable.ic_check_state).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the search item if the superclass menu added it.
		MenuItem item = menu.findItem(ActionBarActions.SEARCH_ACTION);		
		if( item != null){
			item.setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home carries the cancel icon here, so it goes back without saving edits.
		case android.R.id.home:
		{
			ZagatAnalytics.sendEvent("Filter Places", "Dismiss", null, null);
			((ZagatActivity)getActivity()).onBackPressed();
			return true;
		}
		case ActionBarActions.CHECK_ACTION:{
			ZagatAnalytics.sendEvent("Filter Places", "Apply", null, null);
			// saveSettings runs first so the cache and the activity's vertical are updated before
			// analytics and the "NewFilters" object-map entry, then the screen goes back.
			saveSettings();
			filterAnalytics();
			getZagatActivity().getObjectMapModule().addObject("NewFilters", true);
			ZagatAnalytics.sendEvent("Filter Places", "Dismiss", null, null);
			((ZagatActivity)getActivity()).onBackPressed();
			return true;
		}
		default:		
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void actionBarForFragment(){
		super.actionBarForFragment();
		
		ActionBar sab = ((ZagatActivity)getActivity()).getSupportActionBar();
		// Up is turned off and the home icon becomes cancel, matching the discard handling of
		// android.R.id.home.
		sab.setDisplayHomeAsUpEnabled(false);
		sab.setIcon(R.drawable.ic_cancel_state);

        setDrawerIndicatorEnabled(false);
        
    	getZagatActivity().getTitleView().setTitle("Filter");
        
	}

	@Override
	public void onClick(View view) {
		// Any view other than the clear button counts as a refinement button; an ID matching none
		// of the branches leaves list null, so no dialog opens.
		if(view != mClear){
			ArrayList<String> list = null;
			ArrayList<String> checklist = null;
			ValueType valType = null;
			// The selected group maps to a vertical by subtracting one, e.g. group 3 to verticals
			// index 2.
			VerticalObject vertical = CitiesProvider.getSharedProvider().getCurrentCity().getVerticals().get(mAdapter.getSelectedGroup()-1);
			int choiceID=0;
			if(view.getId() == R.id.filter_cuisines){
				choiceID = view.getId();
				// The cuisine and type buttons both list the types refinements for this vertical's
				// title and both preselect from mCurrentOptions' types.
				ArrayList<String> tempRay = mRefinements.getTypes().get(vertical.getTitle());
				if(tempRay != null){
					list = (ArrayList<String>)tempRay.clone();
				}
				if(mCurrentOptions != null && mCurrentOptions.getTypes() != null){
					checklist = (ArrayList<String>) mCurrentOptions.getTypes().clone();
				}
				valType = ValueType.CUISINE;
			} else if(view.getId() == R.id.filter_types){
				choiceID = view.getId();
				ArrayList<String> tempRay = mRefinements.getTypes().get(vertical.getTitle());
				if(tempRay != null){
					list = (ArrayList<String>)tempRay.clone();
				}
				if(mCurrentOptions != null && mCurrentOptions.getTypes() != null){
					checklist = (ArrayList<String>) mCurrentOptions.getTypes().clone();
				}
				valType = ValueType.TYPES;
			} else if(view.getId() == R.id.filter_features){
				choiceID = view.getId();
				list = new ArrayList<String>();
				@SuppressWarnings("unchecked")
				ArrayList<KnownForTerm> kfts = (ArrayList<KnownForTerm>) mRefinements.getKFTs().clone();
				for(KnownForTerm kft: kfts){
					list.add(kft.getName());
				}
				if(mCurrentOptions != null && mCurrentOptions.getFeatures() != null){
					checklist = new ArrayList<String>();
					@SuppressWarnings("unchecked")
					ArrayList<KnownForTerm> previouslySelected = (ArrayList<KnownForTerm>) mCurrentOptions.getFeatures().clone();	
					for(KnownForTerm kft: previouslySelected){
						checklist.add(kft.getName());
					}
				}
				valType = ValueType.FEATURES;
			} else if(view.getId() == R.id.filter_hoods){
				choiceID = view.getId();
				ArrayList<String> tempRay = mRefinements.getNeighborhoods();
				if(tempRay != null){
					list = (ArrayList<String>)tempRay.clone();
				}
				if(mCurrentOptions != null && mCurrentOptions.getNeighborhoods() != null){
					checklist = (ArrayList<String>) mCurrentOptions.getNeighborhoods().clone();
				}
				valType = ValueType.NEIGHBORHOODS;
			}
			// chosen stays null when nothing was selected before; otherwise chosen[i] marks
			// whether list item i was chosen, e.g. list [A, B, C] with checklist [C] gives [false,
			// false, true].
			if(list != null){
				boolean[] chosen = null;
				if(checklist != null){
					chosen = new boolean[list.size()];
					for(int i=0;i<list.size();i++){
						chosen[i] = checklist.contains(list.get(i));
					}
				}
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The pressed RefineButton, the value type and this fragment go to the dialog; as
				// the ZagatFilterChangeListener, this fragment's valChange handles changed values.
				new RefinementPickerDialog(choiceID, list, chosen,
						"Choose Item", (RefineButton) view, valType, this).show(fm, "RefinementPickerDialog");
			}
		}else{
			clearFilters();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Tapping a different header switches vertical: the old group collapses and its options
		// are saved under its title, then the new title's options are loaded or created; All at
		// position 0 always starts with fresh options.
		if(mAdapter.getSelectedGroup() != ((FilterHeaderView)v).getGroupID()){
			ArrayList<VerticalObject> verticals = CitiesProvider.getSharedProvider().getCurrentCity().getVerticals();
			if(mAdapter.getSelectedGroup() > 0){
				mListView.collapseGroup(mAdapter.getSelectedGroup());
				if(mCurrentOptions != null){
					mOptionsMap.put(verticals.get(mAdapter.getSelectedGroup()-1).getTitle(), mCurrentOptions);
				}
			}
			String title = "All";
			if(groupPosition != 0){
				VerticalObject vertical = verticals.get(((FilterHeaderView)v).getGroupID()-1);
				title = vertical.getTitle();
				if(mOptionsMap.containsKey(vertical.getTitle())){
					mCurrentOptions = mOptionsMap.get(vertical.getTitle());
				}else{
					mCurrentOptions = new ZagatFilterOptions();
				}
			}else{
				mCurrentOptions = new ZagatFilterOptions();
			}
			mAdapter.setZagatFilterOptions(mCurrentOptions);
			ZagatAnalytics.sendEvent("View Item", "Taps recommended item", title, null);
			mAdapter.setSelectedGroup((FilterHeaderView) v);
			
		}else if(((FilterHeaderView)v).getDisplayFilterOptions()){
			int group = mAdapter.getSelectedGroup();
			if((mListView.isGroupExpanded(group) == false) && mAdapter.getChildrenCount(group) != 0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mListView.expandGroup(group, true);
		        }else{
		        	mListView.expandGroup(group);
		        }
			}else{
				mListView.collapseGroup(group);
			}
		}
		// Returning true consumes every group click, so the list never runs its own
		// expand/collapse.
		return true;
	}

	@Override
	public void valChange(ValueType type, Object val) {
		// Each ValueType writes one field of mCurrentOptions, casting val to the type its setter
		// takes; a val of another type throws ClassCastException.
		synchronized (mCurrentOptions) {
			switch (type) {
			case OPEN_NOW:{
				mCurrentOptions.setOpenNow((Boolean) val);
				break;
			}
			case ONLINE_AVAILABLE:{
				mCurrentOptions.setOnlineAvailable((Boolean) val);
			}
				break;
			case FOOD:{
				mCurrentOptions.setFood((Integer) val);
				break;
			}
			case DECOR:{
				mCurrentOptions.setDecor((Integer) val);
				break;
			}
			case SERVICE:{
				mCurrentOptions.setService((Integer) val);
				break;
			}
			case COST:{
				mCurrentOptions.setCost((Integer) val);
				break;
			}
			case APPEAL:{
				mCurrentOptions.setAppeal((Integer) val);
				break;
			}
			case FACILITIES:{
				mCurrentOptions.setFacilities((Integer) val);
				break;
			}
			case ATMOSPHERE:{
				mCurrentOptions.setAtmosphere((Integer) val);
				break;
			}
			case QUALITY:{
				mCurrentOptions.setQuality((Integer) val);
				break;
			}
			case COST_CODE:{
				mCurrentOptions.setCostCode((String) val);
				break;
			}
			
			// CUISINE and TYPES both store into the types list, matching the shared source used in
			// onClick.
			case CUISINE:{
				mCurrentOptions.setTypes((ArrayList<String>)val);
				break;
			}
			
			case FEATURES:{
				// Picked names map back to KnownForTerm objects by case-insensitive name match
				// against the refinements; the first match wins and names with no match are
				// dropped.
				@SuppressWarnings("unchecked")
				ArrayList<KnownForTerm> orgList =(ArrayList<KnownForTerm>) mRefinements.getKFTs().clone();
				ArrayList<KnownForTerm> selected = new ArrayList<KnownForTerm>();
				for(String term : (ArrayList<String>)val){
					KnownForTerm termToAdd = null;
					for(KnownForTerm kft: orgList){
						if(term.equalsIgnoreCase(kft.getName())){
							termToAdd = kft;
							break;
						}
					}
					if(termToAdd != null){
						selected.add(termToAdd);
					}
				}
				mCurrentOptions.setFeatures(selected);
				break;
			}
			
			case NEIGHBORHOODS:{
				mCurrentOptions.setNeighborhoods((ArrayList<String>)val);
				break;		
			}
			case TYPES:{
				mCurrentOptions.setTypes((ArrayList<String>)val);
				break;
			}
		}
	}

	}
	
	/**
	 * Only a real vertical (group > 0) has its options cached and set on the activity's filters;
	 * choosing All clears the activity's vertical and caches nothing.
	 */
	protected void saveSettings(){
		ArrayList<VerticalObject> verticals = CitiesProvider.getSharedProvider().getCurrentCity().getVerticals();
		int group = mAdapter.getSelectedGroup();
		if(group > 0){
			VerticalObject vertical = verticals.get(group-1);
			ZagatFilterCache.getSharedInstance().addFilterOptions(vertical.getTitle(), mCurrentOptions);
			((MainZActivity)getActivity()).getFilters().setVertical(vertical);
		}else{
			((MainZActivity)getActivity()).getFilters().setVertical(null);
		}
	}

	
	protected void clearFilters(){
		String title = getString(R.string.filters_clear_title);
    	String msg = getString(R.string.filters_clear_msg);
    	String pos = getString(R.string.filters_clear_pos);
    	String neg = getString(R.string.filters_clear_neg);
    	
    	((ZagatActivity)getActivity()).getDialogModule().makeQuestion(msg, title, pos, neg,
    			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					// Confirming collapses any open vertical, empties both the cache and the
					// working copies, and resets to All with fresh options.
					if(mAdapter.getSelectedGroup() > 0){
						mListView.collapseGroup(mAdapter.getSelectedGroup());
					}
			    	ZagatFilterCache.getSharedInstance().clearCache();
			    	mCurrentOptions = new ZagatFilterOptions();
			    	mOptionsMap.clear();
			    	mAdapter.setZagatFilterOptions(mCurrentOptions);
			    	mAdapter.setSelectedGroup(0);
			    	mListView.setSelectedGroup(0);
					break;
				}
				
			}
    	});
	}
	
	/**
	 * Counts the six rating fields above zero and reports the total as one event; cost, quality
	 * and cost code are not counted. Each non-empty list filter reports its size, and the two
	 * boolean filters report only when set.
	 */
	private void filterAnalytics(){
		int filterCount = 0;
		
		if(mCurrentOptions.getFood() > 0){
			filterCount ++;
		}
		if(mCurrentOptions.getDecor() > 0){
			filterCount ++;
		}
		if(mCurrentOptions.getService() > 0){
			filterCount ++;
		}
		
		if(mCurrentOptions.getAppeal() > 0){
			filterCount ++;
		}
		
		if(mCurrentOptions.getFacilities() > 0){
			filterCount ++;
		}
		
		if(mCurrentOptions.getAtmosphere() > 0){
			filterCount ++;
		}
		
		if(filterCount > 0){			
			ZagatAnalytics.sendEvent("Filter Places", "Ratings filter applied", String.valueOf(filterCount), null);
		}
		
		if(mCurrentOptions.isOpenNow()){
			ZagatAnalytics.sendEvent("Filter Places", "Open Now filter applied", null, null);
		}
		
		if(mCurrentOptions.isOnlineAvailable()){
			ZagatAnalytics.sendEvent("Filter Places", "Online reservations filter applied", null, null);
		}
		
		if(mCurrentOptions.getTypes() != null && mCurrentOptions.getTypes().size() > 0 ){
			ZagatAnalytics.sendEvent("Filter Places", "Cuisine/Type applied",
					String.valueOf(mCurrentOptions.getTypes().size()), null);
		}
		
		if(mCurrentOptions.getFeatures() != null && mCurrentOptions.getFeatures().size() > 0 ){
			ZagatAnalytics.sendEvent("Filter Places", "Feature applied", 
					String.valueOf(mCurrentOptions.getFeatures().size()), null);
		}
		
		if(mCurrentOptions.getNeighborhoods() != null && mCurrentOptions.getNeighborhoods().size() > 0 ){
			ZagatAnalytics.sendEvent("Filter Places", "Neighborhood applied", 
					String.valueOf(mCurrentOptions.getNeighborhoods().size()), null);
		}
		
	}
}
