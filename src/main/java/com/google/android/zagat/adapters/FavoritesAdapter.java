/*
 * Supplies a fixed five-tab pager of favorites. The constructor fills the section strings, and
 * getItem passes the string at the tab's position to a new FavoritesListFragment under the
 * "Section" argument. getPageTitle maps the same string to a localized title, so tab order is
 * array order, with index 0 being the combined "list|video|article" section.
 */
package com.google.android.zagat.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.fragments.FavoritesListFragment;
import com.google.zagat.R;

public class FavoritesAdapter extends FragmentPagerAdapter {
	String[] favoriteSections = new String[5];
	

	public FavoritesAdapter(FragmentManager fm) {
		super(fm);
		// The pipe-joined value is compared as one whole string, both by getPageTitle here and by
		// the list adapter's filter.
		favoriteSections[0] = "list|video|article";
		favoriteSections[1] = "list";
		favoriteSections[2] = "article";
		favoriteSections[3] = "video";
		favoriteSections[4] = "place";
	}

	@Override
	public Fragment getItem(int position) {
		FavoritesListFragment frag = new FavoritesListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Section", favoriteSections[position]);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public int getCount() {
		// The count follows the array length, so a new tab needs both a bigger array and a
		// matching title branch.
		return favoriteSections.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String type = favoriteSections[position];
		int title = 0;
		if (type.equalsIgnoreCase("list|video|article")) {
			title = R.string.all;
		} else {
			if (type.equalsIgnoreCase("article")) {
				title = R.string.stories;
			} else if (type.equalsIgnoreCase("list")) {
				title = R.string.lists;
			} else if (type.equalsIgnoreCase("place")) {
				title = R.string.places;
			} else if (type.equalsIgnoreCase("video")) {
				title = R.string.videos;
			} 
		}
		return ZagatApplication.getApplication().getResources().getString(title);
	}
}
