/*
 * Shows a ViewPager under a TitlePageIndicator styled for a dark header. onCreateView inflates the
 * layout and sets the indicator's font and background, and onViewCreated then links the indicator
 * to the pager and sets its colors. Both references are cleared in onDestroyView, so indicator
 * setup only works between those two callbacks.
 */
package com.google.android.zagat.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.fonts.FontManager;
import com.google.zagat.R;
import com.viewpagerindicator.TitlePageIndicator;

public class PagerFragment extends ZagatFragment {

    ViewPager mPager;

    TitlePageIndicator mIndicator;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is created for its side effects only; the pager layout inflated next
        // is what is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.pager, null);
        mPager = (ViewPager) view.findViewById(R.id.viewPager);
        mIndicator = (TitlePageIndicator) view.findViewById(R.id.titlePagerIndicator);
        mIndicator.setSelectedBold(false);
        mIndicator.setTypeface(FontManager.getSharedInstance().getTypeface(getActivity(),
                getString(R.string.HelveticaNormal)));
        mIndicator.setBackgroundColor(getResources().getColor(R.color.menu_dark_bg));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any Throwable from wiring the indicator is swallowed, so a failed setup leaves an
        // unstyled indicator instead of crashing view creation.
        try {
            setupIndicator();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the views lets them be collected after the view is destroyed; setupIndicator
        // called afterwards would hit a NullPointerException.
        mPager = null;
        mIndicator = null;
    }

    public void setupIndicator() {
        mIndicator.setViewPager(mPager);
        // No footer underline is drawn; unselected titles are grey and the selected one white.
        mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.None);
        mIndicator.setFooterColor(Color.TRANSPARENT);
        mIndicator.setTextColor(getResources().getColor(R.color.search_grey));
        mIndicator.setSelectedColor(Color.WHITE);
    }
}
