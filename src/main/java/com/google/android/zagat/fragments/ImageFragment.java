/*
 * Shows the photos passed in the "Photos" string-array argument in a view pager on a black
 * background, with the title indicator hidden.
 */
package com.google.android.zagat.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.zagat.adapters.ImagePagerAdapter;
import com.google.zagat.R;

public class ImageFragment extends ZagatFragment {
    
    ViewPager pager;
    String[] mPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Arguments must be set. Photos are read only when none are held yet, and they stay null
        // if the key is absent.
        if(mPhotos == null && getArguments().containsKey("Photos")) {
            mPhotos = getArguments().getStringArray("Photos");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager, null);
        view.findViewById(R.id.titlePagerIndicator).setVisibility(View.GONE);
        view.setBackgroundColor(Color.BLACK);
        pager = (ViewPager)view.findViewById(R.id.viewPager);
        pager.setAdapter(new ImagePagerAdapter(mPhotos));
        // Keeps two pages on each side of the current one alive, so nearby images need not be
        // rebuilt when swiping.
        pager.setOffscreenPageLimit(2);
        return view;
    }

}
