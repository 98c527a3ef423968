/*
 * Lists places for a sticky-header list, holding CacheEntryObject entries whose full PlaceObject
 * is fetched from ZagatCache by id when sorting. With the four-argument constructor, a text view
 * and a sort bar header take rows 0 and 1 and push places down by two; otherwise places start at
 * row 0. sortList picks one of five comparators and sorts mPlaces in place. The current location
 * feeds both distance sorting and each row's binding. mHeader serves as both an inline row and the
 * sticky header, so its sort bar is restyled by whichever method draws it last.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.lorretor.android.device.DeviceInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.views.PlaceListView;
import com.google.zagat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlacesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	public enum SortType {
		SCORE, DISTANCE, NAME, COST_ASC, COST_DESC;
	}

	/**
	 * Highest score first: parses getScore1 of each cached place, treats unparseable text as 0,
	 * and compares rhs before lhs.
	 */
	Comparator<CacheEntryObject> sortScore = new Comparator<CacheEntryObject>() {

		@Override
		public int compare( CacheEntryObject entryLhs, CacheEntryObject entryRhs ) {
			PlaceObject lhs = (PlaceObject) ZagatCache.getInstance().getObject( entryLhs.getId(), "place" );
			PlaceObject rhs = (PlaceObject) ZagatCache.getInstance().getObject( entryRhs.getId(), "place" );
			Integer cLhs = new Integer( 0 );
			Integer cRhs = new Integer( 0 );
			try {
				cLhs = Integer.parseInt( lhs.getScore1() );
			}
			catch ( NumberFormatException e ) {
			}
			try {
				cRhs = Integer.parseInt( rhs.getScore1() );
			}
			catch ( NumberFormatException e ) {
			}
			return Double.compare( cRhs, cLhs );
		}

	};

	/**
	 * Nearest first. Both keys start at Float.MAX_VALUE, so with no location every pair is equal
	 * and the stable Collections.sort keeps the order; a distance that does not parse sorts after
	 * all parsed ones, e.g. "1.2" before "n/a".
	 */
	Comparator<CacheEntryObject> sortDist = new Comparator<CacheEntryObject>() {

		@Override
		public int compare( CacheEntryObject entryLhs, CacheEntryObject entryRhs ) {
			Float cLhs = new Float( Float.MAX_VALUE );
			Float cRhs = new Float( Float.MAX_VALUE );

			if ( mCurrentLocation != null ) {

				PlaceObject lhs = (PlaceObject) ZagatCache.getInstance().getObject( entryLhs.getId(), "place" );
				PlaceObject rhs = (PlaceObject) ZagatCache.getInstance().getObject( entryRhs.getId(), "place" );
				// Distances are recomputed against mCurrentLocation before being read.
				lhs.calculateDistance( mCurrentLocation );
				rhs.calculateDistance( mCurrentLocation );
				try {
					cLhs = Float.parseFloat( lhs.getDistance() );
				}
				catch ( NumberFormatException e ) {
				}
				try {
					cRhs = Float.parseFloat( rhs.getDistance() );
				}
				catch ( NumberFormatException e ) {
				}
			}

			return Float.compare( cLhs, cRhs );
		}

	};

	Comparator<CacheEntryObject> sortName = new Comparator<CacheEntryObject>() {

		@Override
		public int compare( CacheEntryObject entryLhs, CacheEntryObject entryRhs ) {
			PlaceObject lhs = (PlaceObject) ZagatCache.getInstance().getObject( entryLhs.getId(), "place" );
			PlaceObject rhs = (PlaceObject) ZagatCache.getInstance().getObject( entryRhs.getId(), "place" );

			// String.compareTo orders by UTF-16 code unit and is case-sensitive, so "Zed" sorts
			// before "abc".
			return lhs.getTitle().compareTo( rhs.getTitle() );
		}

	};

	/**
	 * Cheapest first; a cost that does not parse counts as 0 and sorts with the cheapest.
	 */
	Comparator<CacheEntryObject> sortCost_ASC = new Comparator<CacheEntryObject>() {

		@Override
		public int compare( CacheEntryObject entryLhs, CacheEntryObject entryRhs ) {
			PlaceObject lhs = (PlaceObject) ZagatCache.getInstance().getObject( entryLhs.getId(), "place" );
			PlaceObject rhs = (PlaceObject) ZagatCache.getInstance().getObject( entryRhs.getId(), "place" );
			Double cLhs = new Double( 0 );
			Double cRhs = new Double( 0 );
			try {
				cLhs = Double.parseDouble( lhs.getCost() );
			}
			catch ( NumberFormatException e ) {
			}
			try {
				cRhs = Double.parseDouble( rhs.getCost() );
			}
			catch ( NumberFormatException e ) {
			}
			return Double.compare( cLhs, cRhs );
		}

	};

	/**
	 * Same parsing as sortCost_ASC with the operands swapped, so the most expensive come first and
	 * unparseable costs, read as 0, fall toward the end.
	 */
	Comparator<CacheEntryObject> sortCost_DESC = new Comparator<CacheEntryObject>() {

		@Override
		public int compare( CacheEntryObject entryLhs, CacheEntryObject entryRhs ) {
			PlaceObject lhs = (PlaceObject) ZagatCache.getInstance().getObject( entryLhs.getId(), "place" );
			PlaceObject rhs = (PlaceObject) ZagatCache.getInstance().getObject( entryRhs.getId(), "place" );
			Double cLhs = new Double( 0 );
			Double cRhs = new Double( 0 );
			try {
				cLhs = Double.parseDouble( lhs.getCost() );
			}
			catch ( NumberFormatException e ) {
			}
			try {
				cRhs = Double.parseDouble( rhs.getCost() );
			}
			catch ( NumberFormatException e ) {
			}
			return Double.compare( cRhs, cLhs );
		}

	};
	/**
	 * Entries hold only ids; each comparator fetches the PlaceObject from ZagatCache by id and the
	 * "place" type.
	 */
	ArrayList<CacheEntryObject> mPlaces;
	/**
	 * Used both as the row at position 1 and as the sticky header view, so getView and
	 * getHeaderView both resize the same sort bar.
	 */
	View mHeader;
	/**
	 * When non-null, puts mText at position 0 and mHeader at 1, moving places down by two.
	 */
	View mText;
	private LatLng mCurrentLocation;

	@SuppressWarnings("unchecked")
	public PlacesAdapter(ArrayList<CacheEntryObject> inPlaces, LatLng inCurrentLocation) {
		mCurrentLocation = inCurrentLocation;
		// ArrayList.clone makes a shallow copy, so sorting and addPlaces leave the caller's list
		// untouched.
		mPlaces = (ArrayList<CacheEntryObject>) inPlaces.clone();

	}

	@SuppressWarnings("unchecked")
	public PlacesAdapter(ArrayList<CacheEntryObject> inPlaces, LatLng inCurrentLocation, View inHeader, View inText) {
		mCurrentLocation = inCurrentLocation;
		mPlaces = (ArrayList<CacheEntryObject>) inPlaces.clone();

		mHeader = inHeader;
		mText = inText;
	}

	public void addPlaces( ArrayList<CacheEntryObject> inPlaces ) {
		mPlaces.addAll( inPlaces );
		notifyDataSetChanged();
	}

	/**
	 * Unlike the constructors, keeps the caller's list itself, so later sorts reorder that list
	 * too.
	 */
	public void setPlaces( ArrayList<CacheEntryObject> inPlaces ) {
		mPlaces = inPlaces;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With the leading rows, 3 places give 5 rows, with places at positions 2–4.
		return (mPlaces == null) ? 0 : ((mText != null) ? mPlaces.size() + 2 : mPlaces.size());
	}

	@Override
	public Object getItem( int i ) {
		// Position 0 gives an empty string and positions from 2 map to index i - 2; getView serves
		// position 1 without calling this.
		return (mText != null) ? ((i == 0) ? "" : mPlaces.get( i - 2 )) : mPlaces.get( i );
	}

	@Override
	public long getItemId( int i ) {
		return i;
	}

	@Override
	public View getView( final int position, View itemView, final ViewGroup viewGroup ) {
		View result = null;

		if ( position == 0 && mText != null ) {
			result = mText;
		}
		else if ( position == 1 && mText != null ) {
			// Gives the sort bar 48dp and the shadowless background while it sits inline at
			// position 1.
			ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) mHeader.findViewById( R.id.sort_list_btns ).getLayoutParams();
			mParams.height = DeviceInfo.dip(48, viewGroup.getContext());
			mHeader.findViewById( R.id.sort_list_btns ).setBackgroundResource( R.drawable.tab_bg_no_shadow );
			mHeader.findViewById( R.id.sort_list_btns ).setLayoutParams( mParams );

			result = mHeader;
		}
		else {
			final Context context = viewGroup.getContext();
			PlaceListView poi = null;

			// Only PlaceListView instances are reused, since the leading rows return the fixed
			// mText and mHeader.
			if ( itemView != null && itemView instanceof PlaceListView ) {
				poi = (PlaceListView) itemView;
			}
			else {
				poi = new PlaceListView( context );
				poi.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
			}
			poi.setPlace( (CacheEntryObject) getItem( position ), mCurrentLocation );

			if ( mText != null ) {
				// The first place row is flagged as the top cell: position 2 with leading rows, 0
				// without.
				poi.setIsTopCell( position == 2 );
			}
			else {
				poi.setIsTopCell( position == 0 );
			}
			result = poi;
		}

		return result;
	}

	@Override
	public int getViewTypeCount( ) {
		// Three types keep mText, mHeader and place rows from being recycled into each other;
		// without mText, BaseAdapter's default count is used.
		return ((mText != null) ? 3 : super.getViewTypeCount());
	}

	@Override
	public int getItemViewType( int position ) {
		return (position == 0 && mText != null) ? 2 : ((position == 1 && mText != null) ? 1 : 0);
	}

	public void sortList( SortType inSortType ) {
		Comparator<CacheEntryObject> sortBy = null;
		switch ( inSortType ) {
		case SCORE:
			sortBy = sortScore;
			break;
		case DISTANCE:
			sortBy = sortDist;
			break;
		case NAME:
			sortBy = sortName;
			break;
		case COST_ASC:
			sortBy = sortCost_ASC;
			break;
		case COST_DESC:
			sortBy = sortCost_DESC;
			break;
		}
		// Sorts mPlaces in place; the leading rows are not in this list, so they keep their
		// positions.
		if ( sortBy != null ) {
			Collections.sort( mPlaces, sortBy );
			notifyDataSetChanged();
		}
	}

	@Override
	public View getHeaderView( int position, View itemView, ViewGroup viewGroup ) {
		View result = null;
		// At position 0 an empty FrameLayout serves as the header, so nothing sticks above the
		// top, and the bar takes the 48dp shadowless look of the inline row.
		if ( position == 0 ) {
			ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) mHeader.findViewById( R.id.sort_list_btns ).getLayoutParams();
			mParams.height = DeviceInfo.dip(48, ZagatApplication.getApplication());
			mHeader.findViewById( R.id.sort_list_btns ).setBackgroundResource( R.drawable.tab_bg_no_shadow );
			mHeader.findViewById( R.id.sort_list_btns ).setLayoutParams( mParams );
			result = new FrameLayout( viewGroup.getContext() );
		}
		else {
			ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) mHeader.findViewById( R.id.sort_list_btns ).getLayoutParams();
			// Past the top, the sticky bar is 48dp plus 12 raw pixels, on the tab_bg background.
			mParams.height = DeviceInfo.dip(48,viewGroup.getContext()) + 12;
			mHeader.findViewById( R.id.sort_list_btns ).setBackgroundResource( R.drawable.tab_bg );
			mHeader.findViewById( R.id.sort_list_btns ).setLayoutParams( mParams );
			result = mHeader;
		}
		return result;
	}

	@Override
	public long getHeaderId( final int position ) {
		// Every position shares header id 1, so the list keeps a single sticky header section.
		return 1;
	}

	/**
	 * Converts to LatLng; neither overload redraws, so the new location applies at the next sort
	 * or row bind.
	 */
	public void setCurrentLocation( Location location ) {
		LatLng latlng = new LatLng( location.getLatitude(), location.getLongitude() );
		setCurrentLocation( latlng );
	}

	public void setCurrentLocation( LatLng location ) {
		mCurrentLocation = location;
	}

}
