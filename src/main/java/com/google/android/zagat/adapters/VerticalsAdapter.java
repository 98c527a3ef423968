/*
 * Feeds a spinner of a city's verticals, with an extra first entry, "All", at position 0, so
 * adapter position p maps to vertical p - 1. getDropDownView labels each row by its own position.
 * getView, the closed spinner, always shows the entry at mCurrentSelection, which the caller keeps
 * in step through setCurrentSelected. getIndexOf turns a vertical back into an adapter position.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.VerticalObject;
import com.google.zagat.R;

public class VerticalsAdapter extends BaseAdapter implements SpinnerAdapter {

	/**
	 * Holds inCity.clone(), or stays null when no city is given.
	 */
	CityObject				mCity;
	int						mCurrentSelection	= 0;

	public VerticalsAdapter(CityObject inCity){
		if (inCity != null){
			mCity = inCity.clone();
		}
	}

	@Override
	public int getCount(){
		// With no city or no verticals, the only entry is "All". Otherwise the "All" entry is
		// added to the verticals, so three verticals give a count of 4.
		if (mCity == null || mCity.getVerticals() == null){
			return 1;
		}
		return mCity.getVerticals().size() + 1;
	}

	@Override
	public Object getItem(int index){
		// Position 0 is "All" and returns null. Position 1 returns the first vertical.
		if (index > 0){
			return mCity.getVerticals().get(index - 1);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup){
		RelativeLayout mRelativeLayout;
		Context mContext = viewGroup.getContext();
		TypefacedTextView mText;
		if(convertView != null){
			mRelativeLayout = (RelativeLayout) convertView;
			mText = (TypefacedTextView) mRelativeLayout.findViewById(100);
		}else{
			mRelativeLayout = new RelativeLayout(mContext);

			mText = new TypefacedTextView(mContext);
			mText.setId(100);
			mText.setTextColor(Color.WHITE);
			mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mText.setPadding(DeviceInfo.dip(12, mContext), 0, 0, 0);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mText.setFontName(mContext.getString(R.string.HelveticaBold));
			// The row wraps its content, so this minimum keeps the closed label at least this wide
			// when a title is short.
			mText.setMinWidth(DeviceInfo.dip(130, mContext));

			mRelativeLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceInfo.dip(48, mContext)));
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mRelativeLayout.addView(mText, mParams);
		}
		// The label follows mCurrentSelection, not position, so every closed-spinner view shows
		// the chosen entry.
		if (mCurrentSelection > 0){
			VerticalObject mObject = (VerticalObject) getItem(mCurrentSelection);
			mText.setText(mObject.getTitle());
		}else{
			mText.setText(mContext.getString(R.string.all));
		}
		return mRelativeLayout;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup viewGroup){
		RelativeLayout mRelativeLayout;
		Context mContext = viewGroup.getContext();
		TypefacedTextView mText;
		if(convertView != null){
			mRelativeLayout = (RelativeLayout) convertView;
			mText = (TypefacedTextView) mRelativeLayout.findViewById(100);
		}else{
			mRelativeLayout = new RelativeLayout(mContext);

			mText = new TypefacedTextView(mContext);
			mText.setId(100);
			mText.setTextColor(Color.WHITE);
			mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mText.setPadding(DeviceInfo.dip(12, mContext), 0, 0, 0);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mText.setFontName(mContext.getString(R.string.HelveticaBold));

			// Drop-down rows span the list's width, unlike the closed view, which wraps its
			// content.
			mRelativeLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dip(48, mContext)));
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mRelativeLayout.addView(mText, mParams);
		}
		// Unlike getView, this labels the row from its own position, so the "All" row is at 0 and
		// verticals follow.
		if (position > 0){
			VerticalObject mObject = (VerticalObject) getItem(position);
			mText.setText(mObject.getTitle());
		}else{
			mText.setText(mContext.getString(R.string.all));
		}
		return mRelativeLayout;
	}
	
	public void setCurrentSelected(int i){
		mCurrentSelection = i;
	}
	
	public int getIndexOf(VerticalObject inVertical){
		// Adds 1 to skip the "All" entry, so a vertical at list index 2 sits at position 3. A
		// vertical that is not in the list gives -1. mCity and its verticals must be non-null
		// here.
		return mCity.getVerticals().contains(inVertical) ? mCity.getVerticals().indexOf(inVertical) + 1 : -1;
	}
}
