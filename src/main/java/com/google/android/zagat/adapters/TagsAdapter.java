/*
 * Lists tags and lets the user mark each one as rejected; marked rows show a cancel icon. The
 * marks live in mRemoveTags, which starts as a clone of RejectedTagsCache's tags. changeTag
 * toggles a mark, and updateTags writes the result to the shared cache, which this class changes
 * nowhere else.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.caches.RejectedTagsCache;
import com.google.android.zagat.model.TagObject;
import com.google.zagat.R;

import java.util.ArrayList;

public class TagsAdapter extends BaseAdapter {
	protected ArrayList<TagObject>	tagsList		= new ArrayList<TagObject>();
	/**
	 * Holds the tags currently marked as rejected. contains and remove use TagObject equality to
	 * decide what matches.
	 */
	private ArrayList<TagObject>	mRemoveTags	= new ArrayList<TagObject>();

	public TagsAdapter(ArrayList<TagObject> inList){
		tagsList = inList;
		mRemoveTags = (ArrayList<TagObject>) RejectedTagsCache.getSharedInstance().getTags().clone();
	}

	@Override
	public int getCount(){
		return tagsList == null ? 0 : tagsList.size();
	}

	@Override
	public Object getItem(int index){
		return tagsList.get(index);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Context mContext = parent.getContext();
		TypefacedTextView mCell;
		if(convertView == null){
			mCell = new TypefacedTextView(mContext);
			mCell.setHeight(DeviceInfo.dip(48, mContext));
			int mPadding = DeviceInfo.dip(8, mContext);
			mCell.setPadding(mPadding, mPadding, mPadding, mPadding);
			mCell.setGravity(Gravity.CENTER_VERTICAL);
			mCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mCell.setCompoundDrawablePadding(DeviceInfo.dip(8, mContext));
			mCell.setSingleLine();
			mCell.setEllipsize(TextUtils.TruncateAt.END);
			mCell.setTextColor(mContext.getResources().getColor(R.color.title_grey));
		}else{
			mCell = (TypefacedTextView) convertView;
		}
		TagObject mTag = tagsList.get(position);
		mCell.setTag(mTag);
		
		// Marked rows show tag_cancel_red on the right. Unmarked rows get their drawables cleared,
		// which also resets a recycled row.
		if(mRemoveTags.contains(mTag)){
			mCell.setCompoundDrawablesWithIntrinsicBounds(null, null, mCell.getContext().getResources().getDrawable(R.drawable.tag_cancel_red), null);
		}else{
			mCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		mCell.setText(mTag.getTitle());
		return mCell;
	}

	/**
	 * Updates the given cell at once with ic_cancel_state, then notifies. The redraw runs through
	 * getView, which sets tag_cancel_red on rebound marked rows.
	 */
	public void changeTag(TagObject inTag, TypefacedTextView inCell){
		if(mRemoveTags.contains(inTag)){
			mRemoveTags.remove(inTag);
			inCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			mRemoveTags.add(inTag);
			inCell.setCompoundDrawablesWithIntrinsicBounds(null, null, inCell.getContext().getResources().getDrawable(R.drawable.ic_cancel_state), null);
		}
		notifyDataSetChanged();
	}

	/**
	 * First every listed tag is removed from the cache, then all marked tags are added. So a
	 * listed tag that was unmarked leaves the cache, while rejected tags not in this list are
	 * kept. Example: cache {A}, list {A, B}; the user unmarks A and marks B, so the marks are {B}.
	 * The removals empty the cache and the add leaves {B}.
	 */
	public void updateTags(){
		for(TagObject mTag : tagsList){
			RejectedTagsCache.getSharedInstance().removeTag(mTag);
		}
		RejectedTagsCache.getSharedInstance().addTags(mRemoveTags);
	}
}
