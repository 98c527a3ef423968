/*
 * Shows a pager of content categories (lists, articles or videos, picked by the filter's type)
 * with an action-bar spinner for choosing a vertical of the current city. Choosing a vertical
 * writes it into mFilterObj, drops the cached per-category data and rebuilds the pager through
 * setupUI, and a city change rebuilds it the same way. Callers store and read data keyed by
 * category string through setCacheData and getCacheData. onCreate must set mFilterObj before
 * onCreateView runs setupUI, which reads its type.
 */
package com.google.android.zagat.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.BrowsePagerAdapter;
import com.google.android.zagat.adapters.VerticalsAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.content.CategoriesProvider;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CategoryObject;
import com.google.android.zagat.model.VerticalObject;
import com.google.android.zagat.model.ZagatFilterObject;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.zagat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BrowseListsFragment extends PagerFragment implements ViewPager.OnPageChangeListener {
	BrowsePagerAdapter mAdapter;
	IcsSpinner mNavigationModeList;
	VerticalsAdapter mVerticalAdapter;
	/**
	 * Shared by both spinner listeners and never set back to true, so a listener installed later
	 * by cityChanged acts on its very first callback.
	 */
	boolean mFirstVerticalLoad = true;
	int mCurrentVerticalPosition = 0;
	/**
	 * Replaced with a new map on each vertical change rather than cleared, so all categories start
	 * with no cached data.
	 */
	HashMap<String, Object> mCacheMap = new HashMap<String, Object>();	
	protected boolean mCacheMapLock = false;
	
	private ZagatFilterObject mFilterObj;
	
	/**
	 * -1 means no tab reset is pending; any other value makes the next setupUI jump the indicator
	 * back to the first tab.
	 */
	private int mCurrentPage = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retained instances keep their fields across activity recreation, which is why onDestroy
		// drops the spinner and its adapter.
		setRetainInstance(true);
		
		// A filter passed in the arguments wins; otherwise a new filter of type "list" is used.
		if (getArguments() != null && getArguments().containsKey("FilterObject")) {
			mFilterObj = (ZagatFilterObject) getArguments().getSerializable("FilterObject");
		}
		
		if (mFilterObj == null) {
			mFilterObj = new ZagatFilterObject();
			mFilterObj.setType("list");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// mPager only exists after the superclass has inflated the view, so the listener and
		// setupUI must follow that call.
		mPager.setOnPageChangeListener(this);
		
		setupUI();
		
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The refresh action is added only while the drawer is closed and shouldShowActions allows
		// it.
		if (!isDrawerOpen() && shouldShowActions()) {
			menu.add(Menu.NONE, ActionBarActions.REFRESH_ACTION, 3, getString(R.string.refresh)).setIcon(R.drawable.ic_refresh)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	protected void setupUI() {
		ArrayList<CategoryObject> categories = new ArrayList<CategoryObject>();
		// The match ignores case; any other type leaves the list empty, giving an adapter with no
		// pages. Each list is a shallow clone, so the adapter does not share the provider's list
		// object.
		if (mFilterObj.getType().equalsIgnoreCase("list")) {
			categories = (ArrayList<CategoryObject>) CategoriesProvider.getSharedProvider().getListCategories().clone();
		} else if (mFilterObj.getType().equalsIgnoreCase("article")) {
			categories = (ArrayList<CategoryObject>) CategoriesProvider.getSharedProvider().getArticleCategories().clone();
		} else if (mFilterObj.getType().equalsIgnoreCase("video")) {
			categories = (ArrayList<CategoryObject>) CategoriesProvider.getSharedProvider().getVideoCategories().clone();
		}
		
		// Fragments created while the adapter is rebuilt must not write into the cache
		mCacheMapLock = true;
		mAdapter = new BrowsePagerAdapter(getChildFragmentManager(), categories);
		mAdapter.setPager(mPager);
		mAdapter.setFilter(mFilterObj);
		mPager.setAdapter(mAdapter);
		mCacheMapLock = false;
		
		// Only the flag matters, not the stored page: for example, on tab 3 a new vertical sets
		// mCurrentPage to 3, and this block moves the indicator to tab 0 and resets the flag to
		// -1.
		if (mCurrentPage > -1) {
			mIndicator.setCurrentItem(0);
			mCurrentPage = -1;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ActionBarActions.REFRESH_ACTION) {
			if (mPager != null) {
				// The page's fragment is found by the adapter's item id for the current position
				// and cast to CategoryListFragment before its list is reset.
				int currentItem = mPager.getCurrentItem();
				CategoryListFragment frag = (CategoryListFragment) mAdapter.getActiveFragment(getChildFragmentManager(),
						mPager, mAdapter.getItemId(currentItem));
				frag.resetList();
			}
		}
		// The selection is always passed on to the superclass, even after a refresh has been
		// handled.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void cityChanged() {
		// The pager is rebuilt first; the spinner is rebuilt only when actionBarForFragment has
		// already created a vertical adapter.
		setupUI();
		
		if (mVerticalAdapter != null) {
			mVerticalAdapter = new VerticalsAdapter(CitiesProvider.getSharedProvider().getCurrentCity());
			mNavigationModeList.setAdapter(mVerticalAdapter);
			mNavigationModeList.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(IcsAdapterView<?> parent, View view, int itemPosition, long id) {
					mVerticalAdapter.setCurrentSelected(itemPosition);
					mVerticalAdapter.notifyDataSetChanged();
					mCurrentVerticalPosition = itemPosition;
	
					// The first callback comes from the spinner's initial selection and is ignored
					if (mFirstVerticalLoad == false) {
						if (mVerticalAdapter.getItem(itemPosition) != null) {
							VerticalObject vertical = (VerticalObject) mVerticalAdapter.getItem(itemPosition);
							mFilterObj.setVertical(vertical);
							
						} else {
							mFilterObj.setVertical(null);
							
						}
	
						mCacheMap = new HashMap<String, Object>();
						
						mCurrentPage = mPager.getCurrentItem();
						
						setupUI();					
					} else {
						mFirstVerticalLoad = false;
					}
				}
	
				@Override
				public void onNothingSelected(IcsAdapterView<?> parent) {
	
				}
			});
			
			((MainZActivity) getActivity()).getFilters().setVertical(CitiesProvider.getSharedProvider().getCurrentCity()
					.getVerticals().get(0));
			// The activity's filter now holds the new city's first vertical, so this marks that
			// vertical in the new adapter when it is found there.
			if (((MainZActivity) getActivity()).getFilters() != null && ((MainZActivity) getActivity()).getFilters().getVertical() != null) {
				VerticalObject vertical = ((MainZActivity) getActivity()).getFilters().getVertical();
				int index = mVerticalAdapter.getIndexOf(vertical);
				if (index > -1) {
					mVerticalAdapter.setCurrentSelected(index);
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any Throwable while clearing the custom view is ignored, so view teardown always
		// completes.
		try {
			((ZagatActivity) getActivity()).getSupportActionBar().setCustomView(null);
		} catch (Throwable e) {
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling both makes the next actionBarForFragment build a fresh spinner and adapter for
		// the current activity.
		mNavigationModeList = null;
		mVerticalAdapter = null;
	}
	
	@Override
	public void actionBarForFragment() {
		// The custom spinner takes the place of the title in the action bar.
		ActionBar sab = ((ZagatActivity) getActivity()).getSupportActionBar();
		sab.setDisplayHomeAsUpEnabled(true);
		sab.setIcon(R.drawable.icon_state);
		setDrawerIndicatorEnabled(true);
		sab.setDisplayShowCustomEnabled(true);
		sab.setDisplayShowTitleEnabled(false);

		// The spinner is built once and reused while it lives; the vertical adapter is created
		// inside the ternary only when none exists yet.
		if (mNavigationModeList == null) {
			mNavigationModeList = new IcsSpinner(getActivity(), null);
			mNavigationModeList.setBackgroundResource(R.drawable.spinner_background_ab_ztheme);
			mNavigationModeList.setAdapter(mVerticalAdapter == null ? mVerticalAdapter = new VerticalsAdapter(CitiesProvider
					.getSharedProvider().getCurrentCity()) : mVerticalAdapter);
			mNavigationModeList.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(IcsAdapterView<?> parent, View view, int itemPosition, long id) {
					mVerticalAdapter.setCurrentSelected(itemPosition);
					mVerticalAdapter.notifyDataSetChanged();
					mCurrentVerticalPosition = itemPosition;

					// The first callback comes from the spinner's initial selection and is ignored
					if (mFirstVerticalLoad == false) {
						if (mVerticalAdapter.getItem(itemPosition) != null) {
							VerticalObject vertical = (VerticalObject) mVerticalAdapter.getItem(itemPosition);
							mFilterObj.setVertical(vertical);
							
						} else {
							mFilterObj.setVertical(null);
							
						}

						mCacheMap = new HashMap<String, Object>();
						
						mCurrentPage = mPager.getCurrentItem();
						
						setupUI();					
					} else {
						mFirstVerticalLoad = false;
					}
				}

				@Override
				public void onNothingSelected(IcsAdapterView<?> parent) {

				}
			});
		}

		// Set on every call, because onDestroyView clears the custom view.
		sab.setCustomView(mNavigationModeList);

		if (((MainZActivity) getActivity()).getFilters() != null && ((MainZActivity) getActivity()).getFilters().getVertical() != null) {
			VerticalObject vertical = ((MainZActivity) getActivity()).getFilters().getVertical();
			int index = mVerticalAdapter.getIndexOf(vertical);
			if (index > -1) {
				// The spinner is a custom view, so the adapter is marked, and only when the vertical
				// is in the current adapter.
				mVerticalAdapter.setCurrentSelected(index);
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Unlike setupUI this match is case-sensitive, so a type such as "List" gets pages but
		// sends no event.
		if (mFilterObj.getType().equals("list")) {
			ZagatAnalytics.sendEvent("Browse Lists", "Change tab", null, null);
		} else if (mFilterObj.getType().equals("article")) {
			ZagatAnalytics.sendEvent("Browse Stories", "Change tab", null, null);
		} else if (mFilterObj.getType().equals("video")) {
			ZagatAnalytics.sendEvent("Browse Videos", "Change tab", null, null);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Writes are dropped while the adapter is being rebuilt; a repeated category key overwrites
	 * the earlier data.
	 */
	public void setCacheData(String category, Object data) {
		if (!mCacheMapLock) {
			mCacheMap.put(category, data);
		}
	}
	
	public Object getCacheData(String category) {
		// Returns null for a category never stored, or one not stored again since the last
		// vertical change.
		return mCacheMap.get(category);
	}
}
