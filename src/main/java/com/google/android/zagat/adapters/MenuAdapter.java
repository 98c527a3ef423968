/*
 * Builds the rows of a side menu from fixed string resource ids: a group of sections, one
 * "my_zagat" header row, then a second group. Each row is a TypefacedTextView that is created or
 * recycled, styled by its view type, and then given an icon from getIcon and its text. Two rows
 * get text that depends on app state: nearby places depends on the activity's location, and change
 * location shows the current city. The highlighted row is the index in mCurrentSelected, which
 * setCurrentSelected changes before redrawing the list.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.utils.LocationUtils;
import com.google.zagat.R;

public class MenuAdapter extends BaseAdapter {

	/**
	 * Top-level sections, shown first; each value is both the row's text id and the key getIcon
	 * maps to a drawable.
	 */
	int[] mSectionTitle = new int[] { R.string.home, R.string.lists, R.string.videos, R.string.stories, R.string.nearby_places };
	int[] mZagatTitle = new int[] { R.string.favorites, R.string.change_location };
	/**
	 * Position of the highlighted row; only view-type-0 rows are ever drawn highlighted.
	 */
	int mCurrentSelected = 0;

	@Override
	public int getCount() {
		// Sections, one header row, then the second group: 5 + 1 + 2 = 8 rows.
		return mSectionTitle.length + mZagatTitle.length + 1;
	}

	@Override
	public Object getItem( int i ) {
		// Maps a position to a string id: 0–4 index mSectionTitle, 5 is the my_zagat header, and 6
		// and up index mZagatTitle after subtracting 6, so position 7 yields change_location.
		return (i < mSectionTitle.length) ? mSectionTitle[i] : (i == mSectionTitle.length) ? R.string.my_zagat : mZagatTitle[i - (mSectionTitle.length + 1)];
	}

	@Override
	public long getItemId( int i ) {
		return i;
	}

	@Override
	public View getView( final int position, View itemView, ViewGroup viewGroup ) {
		TypefacedTextView cell;
		final Context context = viewGroup.getContext();
		// A recycled cell may have been styled for the other view type, so both branches below
		// restyle every cell whether new or reused.
		if ( itemView != null ) {
			cell = ((TypefacedTextView) itemView);
		}
		else {
			cell = new TypefacedTextView( context );
			cell.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
			cell.setTextColor( context.getResources().getColor( R.color.menu_text ) );
			cell.setPadding( DeviceInfo.dip(12, context), 0, DeviceInfo.dip(10, context), 0 );
		}
		
		// Type 0 is a normal menu row, 48dp tall; type 1 is the single header row, 36dp on a dark
		// background.
		if( getItemViewType( position ) == 0 ) {
			cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			cell.setBackgroundResource( R.drawable.menu_btn );
			cell.setFontName( context.getString( R.string.HelveticaMedium ) );
			cell.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, DeviceInfo.dip(48,context)) );
		}
		else {
			cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			cell.setBackgroundResource( R.color.menu_dark_bg );
			cell.setFontName( context.getString( R.string.HelveticaNormal ) );
			cell.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, DeviceInfo.dip(36,context)) );
		}
		
		// getIcon returns 0 for ids without an icon, such as my_zagat; the else branch clears any
		// drawable left on a recycled cell.
		int iconID = getIcon( (Integer) getItem( position ) );
		if ( iconID > 0 ) {
			cell.setCompoundDrawablesWithIntrinsicBounds( context.getResources().getDrawable( iconID ), null, null, null );
		}
		else {
			cell.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
		}
		cell.setCompoundDrawablePadding( DeviceInfo.dip(11, context)  );

		int titleId = (Integer) getItem( position );
		
		if ( titleId == R.string.nearby_places ) {
			// Requires the list's context to be a ZagatActivity; when its location is not in a
			// city, this row reads browse_places instead.
			if ( !LocationUtils.userInCity( ((ZagatActivity) context).getLocation() ) ) {
				cell.setText( R.string.browse_places );
			}
			else {
				cell.setText( titleId );
			}
		}
		else if( titleId == R.string.change_location )
		{
			// Text becomes the current city's title, a dash, then the resource text.
			String city = CitiesProvider.getSharedProvider().getCurrentCity().getTitle();
			String text = context.getString(titleId);
			cell.setText( city+" - "+text);
			
		}
		else
			cell.setText( titleId );

		// Selection colors are applied after the base style so they override it; the header row is
		// never highlighted.
		if( getItemViewType( position ) == 0 ) {
			if ( mCurrentSelected == position ) {
				cell.setBackgroundResource( R.drawable.menu_btn_selected );
				cell.setTextColor( Color.WHITE );
			}
			else {
				cell.setBackgroundResource( R.drawable.menu_btn );
				cell.setTextColor( context.getResources().getColor( R.color.menu_text ) );
			}
		}
		
		return cell;
	}

	/**
	 * Returns 0 when the string id has no matching drawable, which getView treats as no icon.
	 */
	protected int getIcon( int stringid ) {
		int id = 0;

		if ( stringid == R.string.search ) {
			id = R.drawable.ic_menu_search;
		}
		else if ( stringid == R.string.home ) {
			id = R.drawable.ic_menu_home;
		}
		else if ( stringid == R.string.lists ) {
			id = R.drawable.ic_menu_lists;
		}
		else if ( stringid == R.string.videos ) {
			id = R.drawable.ic_menu_videos;
		}
		else if ( stringid == R.string.stories ) {
			id = R.drawable.ic_menu_stories;
		}
		else if ( stringid == R.string.nearby_places ) {
			id = R.drawable.ic_menu_places;
		}
		else if ( stringid == R.string.favorites ) {
			id = R.drawable.ic_menu_favorites;
		}
		else if( stringid == R.string.change_location ) {
			id = R.drawable.ic_menu_change_city;
		}
		else if ( stringid == R.string.settings ) {
			id = R.drawable.ic_menu_settings;
		}

		return id;
	}
	
	@Override
	public int getItemViewType( int position )
	{
		// Only the position right after the section titles, 5 here, is the header type.
		return mSectionTitle.length==position?1:0;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Redraws so the old and new rows swap their highlight.
	 */
	public void setCurrentSelected( int i ) {
		mCurrentSelected = i;
		notifyDataSetChanged();
	}

	public int getCurrentSelection() {
		return mCurrentSelected;
	}
	
	/**
	 * Returns the string id of the selected row, as given by getItem.
	 */
	public Object getCurrentSelectionId( ) {
		return getItem( mCurrentSelected );
	}
}
