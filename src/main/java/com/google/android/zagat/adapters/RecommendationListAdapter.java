/*
 * Feeds recommendation tiles to a list. setList swaps the backing list and tells the list view to
 * redraw, and getView reuses a recycled RecommendationView when one is handed back, binding it to
 * the entry at that position.
 */
package com.google.android.zagat.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorretor.android.device.DeviceInfo;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.views.RecommendationView;

import java.util.ArrayList;

/**
 * Recommendation tiles for a horizontal list. Each row view is the RecommendationView itself, so
 * item clicks can read the recommendation from the clicked view.
 */
public class RecommendationListAdapter extends BaseAdapter {
	protected ArrayList<CacheEntryObject> list = new ArrayList<CacheEntryObject>();

	/**
	 * Keeps a reference to the caller's list, not a copy. A null list shows as empty.
	 */
	public void setList(ArrayList<CacheEntryObject> inList){
		list = inList;
		notifyDataSetChanged();
	}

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
		// The position doubles as the id, so ids stay the same only while the list's order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		RecommendationView mCell;
		// Recycled views come from this adapter, so the cast holds. Only new tiles get layout
		// parameters.
		if(convertView == null){
			// Tiles have a fixed width and fill the list's height.
			mCell = new RecommendationView(parent.getContext());
			mCell.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfo.dip(150, parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			mCell = (RecommendationView) convertView;
		}
		mCell.setRecommendation(list.get(position));
		return mCell;
	}
}
