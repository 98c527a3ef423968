/*
 * Backs a text field's suggestion dropdown with strings stored through ArrayAdapter's add or
 * addAll. Each filtering pass copies the stored strings. With an empty query it keeps up to six of
 * them; otherwise it keeps every string that contains the query, ignoring case. publishResults
 * then swaps that pick into mData. getCount, getItem and getView all read mData, so the dropdown
 * shows the last published pick, not the stored strings.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;

import java.util.ArrayList;

public class SearchAutoCompleteAdapter extends ArrayAdapter<String> {

	public static int			TYPE_STRING_SEARCH	= 25;
	public static int			TYPE_LOCATION_SEARCH	= 26;
	private int					mType					= TYPE_STRING_SEARCH;
	/**
	 * mData is what the list shows. mOriginalValues is the source the filter reads from: what add
	 * and addAll put into ArrayAdapter's own storage, copied at the start of each filtering.
	 */
	private ArrayList<String>	mData, mOriginalValues;

	public SearchAutoCompleteAdapter(Context context, int resourceID){
		super(context, resourceID);
		mData = new ArrayList<String>();
	}

	public void setSearchType(int inType){
		mType = inType;
	}

	@Override
	public int getCount(){
		return mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Context mContext = parent.getContext();
		TypefacedTextView mText;
		// The parent must be an AbsListView, because it is cast to one to set the cache color hint
		// when a new row is built.
		if(convertView == null){
			((AbsListView) parent).setCacheColorHint(Color.WHITE);
			AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.convertToDensity(40, mContext));
			mText = new TypefacedTextView(mContext);
			mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mText.setSingleLine(true);
			mText.setEllipsize(TextUtils.TruncateAt.END);
			mText.setTypeface(Typeface.DEFAULT_BOLD);
			mText.setPadding(DeviceInfo.convertToDensity(10, mContext), 0, DeviceInfo.convertToDensity(8, mContext), 0);
			mText.setLayoutParams(mParams);
		}else{
			mText = (TypefacedTextView) convertView;
		}

		String item = getItem(position);
		mText.setText(item);
		return mText;
	}

	@Override
	public String getItem(int index){
		return mData.get(index);
	}

	@Override
	public Filter getFilter(){
		return new ArrayFilter();
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix){
			// The loop calls super.getCount and super.getItem because this class overrides both to
			// read mData. Only the superclass versions read the stored strings.
			FilterResults results = new FilterResults();
			ArrayList<String> source = new ArrayList<String>();
			for(int i = 0; i < SearchAutoCompleteAdapter.super.getCount(); i++){
				source.add(SearchAutoCompleteAdapter.super.getItem(i));
			}
			mOriginalValues = source;
			// With no query, the first six stored strings are shown. For example, ten stored
			// strings give six suggestions and four give all four.
			if(prefix == null || prefix.length() == 0){
				ArrayList<String> list = new ArrayList<String>();
				for(String mValue : mOriginalValues){
					if(list.size() < 6){
						list.add(mValue);
					}
				}
				results.values = list;
				results.count = list.size();
			}else{
				// Both sides are lowercased, so the query "PI" matches "pizza".
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<String> values = new ArrayList<String>(mOriginalValues);
				final int count = values.size();

				ArrayList<String> newValues = new ArrayList<String>();

				for(int i = 0; i < count; i++){
					String value = values.get(i);
					String valueText = value.toLowerCase();
					// A match can sit anywhere in the string, not only at its start. The query
					// "an" keeps both "Andy's" and "Banh Mi".
					if(valueText.contains(prefixString)){
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results){
			// An empty result still resets mData to a new empty list, so getCount returns 0. In
			// that case notifyDataSetInvalidated is sent instead of notifyDataSetChanged.
			if(results.count > 0){
				mData = (ArrayList<String>) results.values;
				notifyDataSetChanged();
			}else{
				mData = new ArrayList<String>();
				notifyDataSetInvalidated();
			}
		}
	}
}
