/*
 * Lists search hits of two kinds in one ListView. Places get a PlaceListView cell, and every other
 * TaggableObject gets an ArticleCellView cell. Each cell is wrapped in a padded FrameLayout whose
 * first child is the cell view. getView picks its path by the item's class, the same test
 * getItemViewType uses, so a recycled convertView always comes from the same path and the casts
 * back to FrameLayout and the child type hold. Every notifyDataSetChanged also schedules a
 * requestLayout of the list 50 ms later, through the listener wrapper set by setOnScrollListener.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lorretor.android.device.DeviceInfo;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.views.ArticleCellView;
import com.google.android.zagat.views.POIView;
import com.google.android.zagat.views.PlaceListView;
import com.google.zagat.R;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter implements POIView.POICallback {
	/**
	 * This is the list passed to setPOIs, held as is, so changes the caller makes to it show up on
	 * the next notify.
	 */
	ArrayList<TaggableObject>	mPOIs			= new ArrayList<TaggableObject>();
	OnScrollListenerWrapper		mListener;
	ListView					mListView;
	/**
	 * remove(int) sets this field; remove(TaggableObject) and the cancel action clear it.
	 */
	TaggableObject				mRemovedObject;
	/**
	 * The Handler is created with the adapter, so its posted runnables run on the looper of the
	 * thread that built the adapter.
	 */
	Handler mHandler = new Handler();
	
	@Override
	public int getCount(){
		return mPOIs == null ? 0 : mPOIs.size();
	}

	@Override
	public Object getItem(int index){
		return mPOIs.get(index);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	/**
	 * Place cells and article cells are recycled apart, so each path gets back its own cell.
	 */
	@Override
	public int getItemViewType(int position){
		// Places are type 1 and everything else is type 0. Both values must stay below
		// getViewTypeCount, which is 2.
		return getItem(position) instanceof PlaceObject ? 1 : 0;
	}

	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup){
		TaggableObject mPOIObject = (TaggableObject) getItem(position);
		if (!(mPOIObject instanceof PlaceObject)){
			return getPOIView(position, convertView, viewGroup);
		}

		return getPlaceView(position, convertView, viewGroup);
	}
	
	public View getPOIView(int position, View convertView, ViewGroup viewGroup){
		ArticleCellView mCellView;
		
		FrameLayout mCell;
		Context mContext = viewGroup.getContext();
		if(convertView != null){
			mCell = (FrameLayout) convertView;
			mCellView = (ArticleCellView) mCell.getChildAt(0);
		}else{
			mCellView = new ArticleCellView(mContext);
			mCellView.setShowDetails(true);

			// The top and bottom dividers get zero height, so article rows in this list show no
			// dividers.
			MarginLayoutParams mParams = (MarginLayoutParams) mCellView.findViewById(R.id.cell_topdiv).getLayoutParams();
			mParams.height = 0;
			mCellView.findViewById(R.id.cell_topdiv).setLayoutParams(mParams);

			mParams = (MarginLayoutParams) mCellView.findViewById(R.id.cell_bottomdiv).getLayoutParams();
			mParams.height = 0;
			mCellView.findViewById(R.id.cell_bottomdiv).setLayoutParams(mParams);

			mCellView.setBackgroundResource(R.drawable.main_cell);
			mCellView.findViewById(R.id.content_area).setBackgroundResource(R.drawable.list_selector_holo_light);
			
			mCell = new FrameLayout(mContext);
			mCell.addView(mCellView);
			mCellView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			// The wrapper is the list's direct child, so it takes AbsListView.LayoutParams. The
			// cell inside it takes FrameLayout params.
			mCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			int mMargin = DeviceInfo.dip(5, mContext);
			mCell.setPadding(mMargin, 0, mMargin, 0);
		}
		mCellView.setArticle((TaggableObject) getItem(position));
		return mCell;
	}

	public View getPlaceView(int position, View convertView, ViewGroup viewGroup){
		PlaceListView mCellView;
		FrameLayout mCell;
		Context mContext = viewGroup.getContext();
		if(convertView != null){
			mCell = (FrameLayout) convertView;
			mCellView = (PlaceListView) mCell.getChildAt(0);
		}else{
			mCellView = new PlaceListView(mContext);
			// When DeviceInfo's smallest-width value is below 330, the place cell is shrunk with
			// makeSmaller before it is laid out.
			if(DeviceInfo.getSmallestWidthDP(mContext) < 330){
				mCellView.makeSmaller();
			}

			MarginLayoutParams mParams = (MarginLayoutParams) mCellView.findViewById(R.id.place_bottomdiv).getLayoutParams();
			mParams.height = 0;
			mCellView.findViewById(R.id.place_bottomdiv).setLayoutParams(mParams);
			
			mParams = (MarginLayoutParams) mCellView.findViewById(R.id.place_topdiv).getLayoutParams();
			mParams.height = 0;
			mCellView.findViewById(R.id.place_topdiv).setLayoutParams(mParams);
			
			// The content area's height is set from DeviceInfo.dip(110) rather than left to wrap
			// its content.
			mParams = (MarginLayoutParams) mCellView.findViewById(R.id.content_area).getLayoutParams();
			mParams.height = DeviceInfo.dip(110, mContext);
			mCellView.findViewById(R.id.content_area).setLayoutParams(mParams);
			mCellView.setBackgroundResource(R.drawable.main_cell);	
			mCell = new FrameLayout(mContext);
			mCell.addView(mCellView);
			mCellView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			mCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			int mMargin = DeviceInfo.dip(10, mContext);
			mCell.setPadding(mMargin, 0, mMargin, 0);
		}
		mCellView.setPlace((PlaceObject) getItem(position));
		return mCell;
	}
	
	/**
	 * This only records the item at position as mRemovedObject. The list is not changed and no
	 * notify is sent.
	 */
	public void remove(int position){
		mRemovedObject = mPOIs.get(position);
	}

	public void setPOIs(ArrayList<TaggableObject> inPOIs){
		mPOIs = inPOIs;
		notifyDataSetChanged();
	}

	/**
	 * Removes the object by equals, clears any pending removal and redraws. An object that is not
	 * in the list leaves the list unchanged but still causes a redraw.
	 */
	public void remove(TaggableObject inObject){
		mPOIs.remove(inObject);
		mRemovedObject = null;
		notifyDataSetChanged();
	}

	public void setOnScrollListener(OnScrollListenerWrapper inListener, ListView inListView){
		mListener = inListener;
		mListView = inListView;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mListener != null){
					mListener.requestLayout(mListView);
				}
			}
		}, 50);
	}

	@Override
	public void onAction(View button, TaggableObject object){
		// Accept goes through remove(object), which already notifies, so the notify below is a
		// second one. Cancel only clears the pending removal. Any other button id still triggers
		// the notify.
		if(button.getId() == R.id.accept){
			remove(object);
		}else if(button.getId() == R.id.cancel){
			mRemovedObject = null;
		}
		notifyDataSetChanged();
	}
}
