/*
 * Shows one section of favorites as a list and opens the matching detail screen when an item is
 * tapped. The section name comes from the "Section" argument, which both the adapter and the
 * analytics event use. The loader doubles as the list's empty view with a no-favorites message.
 * One scroll listener wrapper is shared between the list and the adapter.
 */
package com.google.android.zagat.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lorretor.android.device.DeviceInfo;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.adapters.FavoritesListAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.POIView;
import com.google.android.zagat.views.PlaceListView;
import com.google.zagat.R;

public class FavoritesListFragment extends ZagatFragment implements AdapterView.OnItemClickListener {
    
    ListView mListView;
    FavoritesListAdapter mAdapter;
    LoadView mLoader;
    OnScrollListenerWrapper mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list, null);
        
        mListView = (ListView)view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        // getArguments must be non-null and hold a Section entry. The same value labels the
        // analytics event in onItemClick.
        mAdapter = new FavoritesListAdapter(getArguments().getString("Section"));
        
        mLoader = (LoadView)view.findViewById(R.id.loadview);
        // As the empty view, the loader shows only while the adapter has no items.
        mLoader.setState(R.string.no_favorites, R.drawable.iconbigstar);
        mListView.setEmptyView(mLoader);
        
        mListView.setOnScrollListener(mListener = new OnScrollListenerWrapper(null));
        // The adapter is given the same wrapper the list uses, along with the list itself.
        mAdapter.setOnScrollListener(mListener, mListView);
        
        mListView.setDivider(null);
        // With clipping off, the 10 dp top and bottom padding scrolls with the content instead of
        // staying as fixed margins.
        mListView.setClipToPadding(false);
        int ten = DeviceInfo.dip(10, getActivity());
        mListView.setPadding(0, ten, 0, ten);
        // This gap is 10 raw pixels, not converted from dp like the padding.
        mListView.setDividerHeight(10);
        
        mListView.setHorizontalFadingEdgeEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);

        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setAdapter(mAdapter);
        // The transparent selector and cache color hint keep rows from showing a highlight when
        // tapped or a solid background while scrolling.
        mListView.setSelector(R.drawable.transparentdrawable);
        
        mAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Left empty without calling super, so this list makes no changes to the action bar.
     */
    @Override
    public void actionBarForFragment() {
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaggableObject tObj = null;
        // A row can be a POIView, a PlaceListView, or a FrameLayout whose first child is a
        // PlaceListView. Any other view leaves tObj null, and the tap does nothing.
        if(view instanceof POIView) {
            tObj = ((POIView)view).getPOI();
        } else if(view instanceof PlaceListView) {
            tObj = ((PlaceListView)view).getPlace();
        } else if(view instanceof FrameLayout) {
            if(((FrameLayout)view).getChildAt(0) != null) {
                PlaceListView placeView = (PlaceListView)((FrameLayout)view).getChildAt(0);
                tObj = placeView.getPlace();
            }
        }
        
        if(tObj != null) {
            ZagatFragment frag = null;
            String title = null;
            
            // VideoArticleObject and ArticleObject both open ArticleFragment. A PlaceObject opens
            // PlaceFragment with a null title, and any other type gets no fragment.
            if(tObj instanceof ListObject) {
                frag = new ListDetailFragment();
                title = "ListArticleFragment";
            } else if(tObj instanceof VideoArticleObject) {
                frag = new ArticleFragment();
                title = "ArticleFragment";
            } else if(tObj instanceof ArticleObject) {
                frag = new ArticleFragment();
                title = "ArticleFragment";
            } else if(tObj instanceof PlaceObject) {
                frag = new PlaceFragment();
            }
            
            // Sent for any resolved object, even one that matched no fragment.
            ZagatAnalytics.sendEvent("Favorites", "Views item", getArguments().getString("Section"), Long.valueOf(tObj.getId()));
            
            if(frag != null) {
                Bundle bndl = new Bundle();
                // Passed under the TaggableObject key, which requires the object to be
                // Serializable.
                bndl.putSerializable("TaggableObject", tObj);
                frag.setArguments(bndl);
                ((MainZActivity)getActivity()).getActivityModule().replaceFragment(frag, true, R.id.ContentView, title);
            }
        }
    }

}
