/*
 * Shows section titles as bold text rows of fixed height, with each title given as a string
 * resource id.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.zagat.R;

public class SettingsAdapter extends BaseAdapter {
	/**
	 * These are string resource ids. The array must be non-null, because getCount reads its
	 * length.
	 */
	int[]	mSectionTitle;

	/**
	 * The no-argument constructor is private, so every instance is built with a title array.
	 */
	@SuppressWarnings("unused")
	private SettingsAdapter(){
	}

	public SettingsAdapter(int[] inSectionTitle){
		mSectionTitle = inSectionTitle;
	}

	@Override
	public int getCount(){
		return mSectionTitle.length;
	}

	@Override
	public Object getItem(int index){
		return mSectionTitle[index];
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
			// The text view is found again by the id 100 it was given when the row was built.
			mText = (TypefacedTextView) mRelativeLayout.findViewById(100);
		}else{
			mRelativeLayout = new RelativeLayout(mContext);

			mText = new TypefacedTextView(mContext);
			mText.setId(100);
			mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mText.setPadding(DeviceInfo.dip(12, mContext), 0, 0, 0);
			mText.setTypeface(Typeface.DEFAULT_BOLD);
			// With no unit given, setTextSize takes scaled pixels.
			mText.setTextSize(16);
			mText.setFontName(mContext.getString(R.string.HelveticaMedium));

			mRelativeLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dip(48, mContext)));
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mRelativeLayout.addView(mText, mParams);
		}
		// getItem boxes the id as an Integer. Casting it back picks setText(int), which looks up
		// the string resource.
		mText.setText((Integer) getItem(position));
		return mRelativeLayout;
	}
}
