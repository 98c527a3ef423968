/*
 * Shows search results as single-line text rows, each with an icon picked from the result's type.
 * setList swaps in a copy of the caller's list. getView builds a styled row or reuses one, then
 * binds the title, tag and icon. getFilter returns a filter that leaves the list as it is and only
 * asks for a redraw.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.model.SearchResultObject;
import com.google.zagat.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter implements Filterable {
	/**
	 * Rows are read from this list. It starts empty, and in this class only setList replaces it.
	 */
	protected ArrayList<SearchResultObject>	list = new ArrayList<SearchResultObject>();

	@Override
	public int getCount(){
		return list == null ? 0: list.size();
	}

	@Override
	public Object getItem(int index){
		return list.get(index);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Context mContext = parent.getContext();
		TypefacedTextView mCell = null;
		// A new row is styled once here. A recycled convertView keeps that styling, so only the
		// text, tag and icon of the item are set below.
		if(convertView == null){
			AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dip(45, mContext));
			mCell = new TypefacedTextView(mContext);
			mCell.setLayoutParams(mParams);
			int mPadding = DeviceInfo.dip(8, mContext);
			mCell.setPadding(mPadding, mPadding, mPadding, mPadding);
			mCell.setSingleLine();
			mCell.setGravity(Gravity.CENTER_VERTICAL);
			mCell.setEllipsize(TextUtils.TruncateAt.END);
			mCell.setBackgroundResource(R.color.light_grey_bg);
			mCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mCell.setTextColor(mContext.getResources().getColor(R.color.title_grey));
			mCell.setFontName(mContext.getString(R.string.HelveticaMedium));
			mCell.setCompoundDrawablePadding(mPadding);
		}else{
			mCell = (TypefacedTextView) convertView;
		}
		SearchResultObject mSearchObj = list.get(position);
		mCell.setText(mSearchObj.getTitle());
		// The result object is stored as the row's tag, so a click handler can get it back from
		// the view.
		mCell.setTag(mSearchObj);
		int mIconID = getIcon(mSearchObj.getType());
		// The else branch clears any drawable a recycled row still shows from its last item.
		if(mIconID > 0){
			mCell.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(mIconID), null, null, null);
		}else{
			mCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		return mCell;
	}

	/**
	 * The type is matched without regard to case, so "Place" and "place" both give the places
	 * icon, and any other type gets the search icon. inType must be non-null, because
	 * equalsIgnoreCase is called on it.
	 */
	protected int getIcon(String inType){
		int mIconID;
		if(inType.equalsIgnoreCase("list")){
			mIconID = R.drawable.ic_tab_lists_state;
		}else if(inType.equalsIgnoreCase("article")){
			mIconID = R.drawable.ic_tab_stories_state;
		}else if(inType.equalsIgnoreCase("video")){
			mIconID = R.drawable.ic_tab_videos_state;
		}else if(inType.equalsIgnoreCase("place")){
			mIconID = R.drawable.ic_tab_places_state;
		}else{
			mIconID = R.drawable.ic_menu_search;
		}
		return mIconID;
	}

	public void setList(ArrayList<SearchResultObject> inList){
		// ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list do
		// not reach this adapter. No notify is sent here.
		list = (ArrayList<SearchResultObject>) inList.clone();
	}

	@Override
	public Filter getFilter(){
		return new Filter(){
			@Override
			protected FilterResults performFiltering(CharSequence sequence){
				// The constraint is ignored. The result is the current list and its size, and
				// publishResults only redraws.
				FilterResults mNewValues = new FilterResults();
				mNewValues.values = list;
				mNewValues.count = list.size();
				return mNewValues;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results){
				notifyDataSetChanged();
			}
		};
	}
}
