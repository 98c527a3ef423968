/*
 * Shows one section of the shared favorites cache, newest favorite first. Article, video, list and
 * unrecognised rows are drawn as a POIView. Place rows are drawn as a PlaceListView wrapped in a
 * padded FrameLayout. setList rebuilds the filtered, sorted data, and it runs again whenever a row
 * reports a favorite toggle, so unfavorited rows drop out. Every notifyDataSetChanged also
 * schedules a layout request on the scroll wrapper, which is why the constructor's first setList
 * already depends on setOnScrollListener being called soon after construction.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lorretor.android.device.DeviceInfo;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.views.POIView;
import com.google.android.zagat.views.PlaceListView;
import com.google.zagat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FavoritesListAdapter extends BaseAdapter implements POIView.POICallback, POIView.FavoriteChangeListener{

	ArrayList<TaggableObject> mData;
	OnScrollListenerWrapper mListener;
	ListView mListView;
	String section;
    Handler mHandler = new Handler();

	
	
	/**
	 * section is a type name such as "article", or the combined "list|video|article"; data is
	 * loaded at once.
	 */
	public FavoritesListAdapter(String section) {
		setList(section);
	}
	
	
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Types 0 to 2 share the POIView layout, and type 3 gets the wrapped place layout.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
		case 1:
		case 2:
			return getPOIView(position, convertView, parent);
		case 3: 
			return getPlaceView(position, convertView, parent);
		default:
			return getPOIView(position, convertView, parent);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		int result = 0;
		// A type matching none of the four names keeps result 0 and is therefore drawn as a
		// POIView.
		TaggableObject obj = (TaggableObject) getItem(position);
		String type = obj.getType();
		if (type.equalsIgnoreCase("article")) {
			result = 0;
		} else if (type.equalsIgnoreCase("video")) {
			result = 1;
		} else if (type.equalsIgnoreCase("list")) {
			result = 2;
		} else if (type.equalsIgnoreCase("place")) {
			result = 3;
		}
		return result;
	}
	
	@Override 
	public int getViewTypeCount() {
		// This must cover every value getItemViewType returns (0 to 3), so that a recycled
		// convertView always has the layout its cast expects.
		return 4;
	}
	
	public View getPOIView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		POIView layout = null;
		// A recycled view comes from the same view type, so the cast holds; its callback and
		// layout params were set when it was first built.
		if (convertView != null) {
			layout = (POIView)convertView;
		} else {
			layout = new POIView(context);
			layout.setPOICallback(this);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
		}
		layout.setPOI((TaggableObject) getItem(position), false);
		layout.setFavoriteChangeListener(this);
		layout.setLocation(POIView.POILocation.FAVORITES);

		return layout;
	}
	
	public View getPlaceView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		PlaceListView layout = null;
		FrameLayout view = null;
		if (convertView != null) {
			view = (FrameLayout)convertView;
			// Place rows are a FrameLayout whose only child is the PlaceListView, so child 0 is
			// the view to rebind.
			layout = (PlaceListView)view.getChildAt(0);
		} else {
			layout = new PlaceListView(context);
			float dp = DeviceInfo.getSmallestWidthDP(context);
			// Screens whose smallest width is under 330dp get the compact place layout.
			if (dp < 330) {
				layout.makeSmaller();
			}
			ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)layout.findViewById(R.id.place_bottomdiv).getLayoutParams();
			// The top and bottom dividers are collapsed to zero height, and the content area is
			// fixed at 110dp, so place rows match the card style.
			mParams.height = 0;
			layout.findViewById(R.id.place_bottomdiv).setLayoutParams(mParams);

			ViewGroup.MarginLayoutParams mParams2 = (ViewGroup.MarginLayoutParams)layout.findViewById(R.id.place_topdiv).getLayoutParams();
			mParams2.height = 0;
			layout.findViewById(R.id.place_topdiv).setLayoutParams(mParams2);
			
			ViewGroup.MarginLayoutParams mParams3 = (ViewGroup.MarginLayoutParams)layout.findViewById(R.id.content_area).getLayoutParams();
			mParams3.height = DeviceInfo.dip(110, context);
			layout.findViewById(R.id.content_area).setLayoutParams(mParams3);
			
			layout.setBackgroundResource(R.drawable.main_cell);
			view = new FrameLayout(context);
			view.addView(layout);
			FrameLayout.LayoutParams mlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(mlayoutParams);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			// A 10dp horizontal inset is applied to the wrapper rather than the PlaceListView, so
			// the cell background sits inside it.
			int sidePadding = DeviceInfo.dip(10, context);
			view.setPadding(sidePadding, 0, sidePadding, 0);
		}
		layout.setPlace((PlaceObject)getItem(position));
		return view;
	}
	
	@Override
	public void onAction(View view, TaggableObject obj) {
		int id = view.getId();
		switch (id) {
		case R.id.cancel:
			break;
		default:
			break;
		}
	}
	
	public void setOnScrollListener(OnScrollListenerWrapper inListener, ListView inListView) {
		mListener = inListener;
		mListView = inListView;
		
	}
    @Override
    public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	    // The request runs 50 ms later on the adapter's Handler. It reads mListener and mListView
	    // at that moment, so both must be set by then.
	    mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                mListener.requestLayout(mListView);
			}
	    },50);
    }

	public void setList(String section) {
		this.section = section;
		// The cache list is only iterated, and mData is a new list each time, so later cache
		// changes need another setList.
		ArrayList<TaggableObject> favList = ZagatFavoritesCache.getSharedInstance().getFavorites();
		mData = new ArrayList<TaggableObject>();
		Iterator<TaggableObject> i = favList.iterator();
		while (i.hasNext()) {
			TaggableObject tagObj = i.next();
			// The combined section keeps every favorite of any type, places included. Other
			// sections keep only exact case-insensitive type matches.
			if (tagObj.getType().equalsIgnoreCase(section) || section.equalsIgnoreCase("list|video|article"))
			mData.add(tagObj);
		}
		Collections.sort(mData, new DateSort());
		notifyDataSetChanged();
	}
	
	
	private class DateSort implements Comparator<TaggableObject> {


		@Override
		public int compare(TaggableObject lhs, TaggableObject rhs) {
			// Comparing rhs to lhs reverses the natural order, so an item favorited later sorts
			// before one favorited earlier.
			return rhs.getFavoritedOn().compareTo(lhs.getFavoritedOn());
		}
	}
	


	@Override
	public void favoriteToggled() {
		// The list is rebuilt from the cache, so an item that was just unfavorited leaves this
		// section.
		setList(section);
	}

}
