/*
 * Supplies four search-result pages, one SearchListFragment per type in dataList order. Each page
 * gets its own copy of the shared extras with a "Type" entry added.
 */
package com.google.android.zagat.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.fragments.SearchListFragment;

import java.util.Date;
import java.util.UUID;

public class SearchPagerAdapter extends FragmentPagerAdapter {
	protected String[]	dataList	= new String[]{"list", "article", "video", "place"};
	private Bundle		mExtras;

	String mInstanceID = UUID.randomUUID().toString();
	String mCreationDate = "" + (new Date()).getTime();

	public SearchPagerAdapter(FragmentManager fm){
		super(fm);
	}

	@Override
	public long getItemId(int position){
		// The id mixes the type, the position, a random UUID per adapter and the construction time
		// in milliseconds, so ids differ between adapter instances. FragmentPagerAdapter finds
		// existing fragments by this id.
		return StringUtils.Crc64Long(dataList[position] + position + mInstanceID + mCreationDate);
	}

	@Override
	public int getCount(){
		return dataList.length;
	}

	@Override
	public Fragment getItem(int position){
		SearchListFragment mListFrag = new SearchListFragment();
		// Each page starts from the extras set by setExtras, if any.
		Bundle mNewExtras = mExtras != null ? new Bundle(mExtras) : new Bundle();
		mNewExtras.putString("Type", dataList[position]);
		mListFrag.setArguments(mNewExtras);
		return mListFrag;
	}

	@Override
	public int getItemPosition(Object object){
		// POSITION_NONE tells the pager, on each notifyDataSetChanged, that every page is gone, so
		// all pages are instantiated again.
		return POSITION_NONE;
	}

	public void setExtras(Bundle inExtras){
		mExtras = inExtras;
	}

	public String getPageType(int page){
		return dataList[page];
	}
}
