package com.google.android.zagat.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.fragments.CategoryListFragment;
import com.google.android.zagat.model.CategoryObject;
import com.google.android.zagat.model.ZagatFilterObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Shows one CategoryListFragment page per category. Each page gets its own copy of the filter,
 * narrowed to that category.
 */
public class BrowsePagerAdapter extends FragmentPagerAdapter {
	
	protected ArrayList<CategoryObject> dataList;
	private ViewPager mPager;
	private ZagatFilterObject mFilterObj;
	String mInstanceID;
	String mCreationDate;

	public BrowsePagerAdapter(FragmentManager fm) {
		super(fm);
		// The random instance ID and the creation time go into every item ID. Fragment tags left
		// by an earlier adapter on the same pager then never match, so getItem builds fresh pages.
		mInstanceID = UUID.randomUUID().toString();
		mCreationDate = "" + (new Date()).getTime();
	}

	public BrowsePagerAdapter(FragmentManager fm, ArrayList<CategoryObject> list) {
		super(fm);
		// This is a shallow copy, so adding or removing items in the caller's list does not change
		// the pages.
		this.dataList = (ArrayList<CategoryObject>)list.clone();
		mInstanceID = UUID.randomUUID().toString();
		mCreationDate = "" + (new Date()).getTime();
	}
	
	 @Override
     public long getItemId(int position) {
         // give an ID different from position when position has been changed
         long result = 0;
         if (dataList != null) {
        	 // The ID hashes the name, position, instance ID and creation time. Moving a category
        	 // to a new position gives it a new ID. With no list the ID is 0.
        	 result = StringUtils.Crc64Long(dataList.get(position).getName() + position + mInstanceID + mCreationDate);
         }
         return result;
     }

	@Override
	public int getCount() {
		return (dataList != null) ? dataList.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		
		CategoryListFragment listFrag = new CategoryListFragment();
		bundle.putBoolean("isChild", true);
		
		if (dataList != null && dataList.size() > 0) {
			// Each page gets a clone, so setting the category never changes the shared filter.
			// setFilter must be called before pages are built.
			ZagatFilterObject newFilterObj = (ZagatFilterObject) mFilterObj.clone();
			newFilterObj.setCategory(dataList.get(position));

			bundle.putSerializable("FilterObject", newFilterObj);
		}
		
		listFrag.setArguments(bundle);
		return listFrag;
	}

	public void setList(ArrayList<CategoryObject> list) {
		this.dataList = (ArrayList<CategoryObject>)list.clone();
		
		notifyDataSetChanged();
	}
	
	/* 
	 * This code allows us to truncate category names if needed
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		if (dataList != null && dataList.size() > 0) {
			String name;
			name = dataList.get(position).getName();
			// This stays -1 when no pager is set, so every tab counts as right of the current one
			// and shows its first 5 characters.
			int	crntPosition = -1;
			if (mPager != null) {
				crntPosition = mPager.getCurrentItem();
			}
			if (StringUtils.stringNotNullOrEmpty(name)) {
	/*
	 * For any tab index between the current and last tab, use the left 5 characters of the name
	 * for any tab index between the current and the first tab use the last 5 characters of the name
	 * and for the current tab display the whole name.
	 */
				if (name.length() > 5) {
					if (crntPosition == position) {
						return dataList.get(position).getName();
					} else if (position > crntPosition) {
						return dataList.get(position).getName().substring(0, 5);
					} else if (position < crntPosition) {
						// For example, "Restaurants" left of the current tab shows "rants".
						return dataList.get(position).getName().substring(name.length()-5, name.length());
					}
				} else {
					return dataList.get(position).getName();
				}
			}
		}
		return "";
	}
	/*
	 * Always report POSITION_NONE so pages are recreated whenever the data set changes
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
	      return POSITION_NONE;
	 }
	
	public void setFilter(ZagatFilterObject inFilter) {
		mFilterObj = inFilter;
	}
	public void setPager(ViewPager inPager) {
		mPager = inPager;
	}
	public Fragment getActiveFragment(FragmentManager frgm, ViewPager container, long pos) {
        // The tag must match FragmentPagerAdapter's format. pos must be the value from getItemId,
        // not the page index.
        String name = BrowsePagerAdapter.makeFragmentName(container.getId(), pos);
        return  frgm.findFragmentByTag(name);
    }
	private static String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
