package com.google.android.zagat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.model.VerticalObject;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.android.zagat.views.AttractionsFilterView;
import com.google.android.zagat.views.FilterHeaderView;
import com.google.android.zagat.views.HotelsFilterView;
import com.google.android.zagat.views.NightLifeFilterView;
import com.google.android.zagat.views.RestaurantFilterView;
import com.google.android.zagat.views.ShopsFilterView;
import com.google.zagat.R;

import java.util.ArrayList;

/**
 * Group 0 is the "All" header and has no children. Group n shows mVerticals[n-1]. Verticals that
 * have a filter view get exactly one child.
 */
public class FilterAdapter extends BaseExpandableListAdapter {
	private ZagatRefinementsObject mRefinements;
	private ZagatFilterChangeListener mChangeListener;
	/**
	 * -1 means no header is selected.
	 */
	private int mSelectedGroup = -1;
	/**
	 * One flag covers all groups. It is only read for the selected group.
	 */
	private boolean mExpanded = false;
	private ZagatFilterOptions mOptions;
	private View.OnClickListener mListener;
	
	private ArrayList<VerticalObject> mVerticals;
	
	/**
	 * Constructor
	 * @param categories An array containing the categories and also filter information
	 */
	public FilterAdapter(ArrayList<VerticalObject> categories, ZagatRefinementsObject refinements) {
		mVerticals = categories;
		mRefinements = refinements;
	}
	
	/**
	 * The verticals come as an array, but we need to adjust the count by one for the All 
	 * category.
	 */
	@Override
	public int getGroupCount() {
		return mVerticals.size()+1;
	}

	/**
	 * We have only one child per relevant group.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if (groupPosition == 0) {
			count = 0;
		} else {
			VerticalObject obj = mVerticals.get(groupPosition-1);
			if (hasFilters(obj)) {
				count = 1;
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		VerticalObject obj;
		if (groupPosition == 0) {
			// A new object is built on each call, with its title taken from resources.
			obj = new VerticalObject();
			obj.setTitle(ZagatApplication.getApplication().getString(R.string.filters_all));
		} else {
			obj = mVerticals.get(groupPosition-1);
		}
		return obj;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child IDs are positions, so mVerticals must not be reordered while the list is
		// shown.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		// Latch onto the right object to use for the view:
		VerticalObject obj = (VerticalObject) getGroup(groupPosition);
		
		FilterHeaderView cell;
		if (convertView == null) {
			cell = new FilterHeaderView(context);
		} else {
			cell = (FilterHeaderView) convertView;
		}

		cell.setTitle(obj.getTitle());
		cell.setGroupID(groupPosition);
		if (mSelectedGroup == groupPosition) {
			cell.setDisplayFilterOptions(true);
			cell.setExpanded(mExpanded);
			// While expanded, the header hides the description and stops listening, because the
			// open filter view shows the options. While collapsed, the header shows the
			// description and becomes the only listener.
			if (mOptions != null && mExpanded) {
				cell.setDescription("");
				mOptions.setFilterOptionsListener(null);
			} else if (mOptions != null) {
				cell.setDescription(mOptions.getDescription());
				mOptions.setFilterOptionsListener(cell);
			}
		} else {
			cell.setDisplayFilterOptions(false);
		}
		if (groupPosition != 0) {
			cell.setHasFilters(hasFilters(obj));
			// Vertical headers get 8dp of top padding. The "All" header has none.
			cell.setPadding(0, DeviceInfo.dip(8, context),0, 0);
		} else {
			cell.setHasFilters(false);
			cell.setPadding(0, 0,0, 0);
		}
		cell.setupUI();
		return cell;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		Context context = parent.getContext();
		
		// groupPosition is never 0 here, because group 0 reports no children.
		VerticalObject obj = mVerticals.get(groupPosition-1);
		if (hasFilters(obj)) {
			return getFilters(obj, context);
		}
		// Empty placeholder for a vertical without filters.
		return new View(context);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		mExpanded = true;
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mExpanded = false;
		super.onGroupCollapsed(groupPosition);
	}
	
    protected boolean hasFilters(VerticalObject obj) {
		// Verticals are matched by their localized title, ignoring case. Titles must come from the
		// same string resources for filters to appear.
		String title = obj.getTitle();
		Context context = ZagatApplication.getApplication();
		if (title.equalsIgnoreCase(context.getResources().getString(R.string.restaurants)) ||
			title.equalsIgnoreCase(context.getResources().getString(R.string.nightlife)) ||
			title.equalsIgnoreCase(context.getResources().getString(R.string.shopping)) ||
			title.equalsIgnoreCase(context.getResources().getString(R.string.attractions)) ||
			title.equalsIgnoreCase(context.getResources().getString(R.string.hotels))) {
			return true;
		}
		return false;
    }
    
    protected View getFilters(VerticalObject obj, Context context) {
		String title = obj.getTitle();
		View view = null;
		// A new filter view is built on every call, and none are recycled. Each one gets the
		// current listeners, options and refinements.
		if (title.equalsIgnoreCase(context.getResources().getString(R.string.restaurants))) {
			RestaurantFilterView restView = new RestaurantFilterView(context);
			restView.setZagatFilterChangeListener(mChangeListener);
			restView.setOnClickListener(mListener);
			restView.setZagatFilterOptions(mOptions);
			restView.setRefinements(mRefinements);
			view = restView;
		} else if (title.equalsIgnoreCase(context.getResources().getString(R.string.nightlife)))  {
			NightLifeFilterView nightLifeView = new NightLifeFilterView(context);
			nightLifeView.setZagatFilterChangeListener(mChangeListener);
			nightLifeView.setOnClickListener(mListener);
			nightLifeView.setZagatFilterOptions(mOptions);
			nightLifeView.setRefinements(mRefinements);
			view = nightLifeView;
		} else if (title.equalsIgnoreCase(context.getResources().getString(R.string.shopping))) {
			ShopsFilterView shopsView = new ShopsFilterView(context);
			shopsView.setZagatFilterChangeListener(mChangeListener);
			shopsView.setOnClickListener(mListener);
			shopsView.setZagatFilterOptions(mOptions);
			shopsView.setRefinements(mRefinements);
			view = shopsView;
		} else if (title.equalsIgnoreCase(context.getResources().getString(R.string.attractions))) {
			AttractionsFilterView attractionsView = new AttractionsFilterView(context);
			attractionsView.setZagatFilterChangeListener(mChangeListener);
			attractionsView.setOnClickListener(mListener);
			attractionsView.setZagatFilterOptions(mOptions);
			attractionsView.setRefinements(mRefinements);
			view = attractionsView;
		} else if (title.equalsIgnoreCase(context.getResources().getString(R.string.hotels))) {
			HotelsFilterView hotelView = new HotelsFilterView(context);
			hotelView.setZagatFilterChangeListener(mChangeListener);
			hotelView.setOnClickListener(mListener);
			hotelView.setZagatFilterOptions(mOptions);
			hotelView.setRefinements(mRefinements);
			view = hotelView;
		} 
		if (view == null) {
			// Gray placeholder for a title that matches no filter view. getChildView only calls
			// this after hasFilters passes.
			view = new TypefacedTextView(context);
			view.setBackgroundResource(R.drawable.filter_button_gray);
		}
		return view;
    }
	
	
	/*****
	 * The following methods are implemented to ensure proper tracking of the currently open options menu
	 * 
	 */
	/**
	 * When a filter header is selected we make note of its group and refresh the list
	 * if the selection changed.
	 * @param hView the view that was touched
	 */
	public void setSelectedGroup(FilterHeaderView hView) {
		// Only refreshes when the selection actually changes. The int overload always refreshes.
		if (mSelectedGroup != hView.getGroupID()) {
			mSelectedGroup = hView.getGroupID();
			notifyDataSetChanged();
		}
	}
	/**
	 * Sets the currently selected group and refreshes the list.
	 * @param groupID the group to select
	 */
	public void setSelectedGroup(int groupID) {
		mSelectedGroup = groupID;
		notifyDataSetChanged();
	}
	
	public int getSelectedGroup() {
		return mSelectedGroup;
	}
	
	/**
	 * This is a pass through method to anything that needs the filter View to call back with changes
	 * @param listener
	 */
	public void setZagatFilterChangeListener(ZagatFilterChangeListener listener) {
		mChangeListener = listener;
	}
	/**
	 * Sets the filter options shown in the headers and passed to the filter views.
	 * @param options
	 */
	public void setZagatFilterOptions(ZagatFilterOptions options) {
		// The list is not refreshed here. New options show up the next time views are bound.
		mOptions = options;
	}
	
	/**
	 * This is passing the set click listener down the chain to the filterviews so they have it to attach to their
	 * clickable items.
	 * @param inListener
	 */
	public void setOnClickListener(View.OnClickListener inListener) {
		mListener = inListener;
		
	}
}
