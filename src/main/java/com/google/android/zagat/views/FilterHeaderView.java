/*
 * Draws a filter section header: a title, a details line and a toggle row whose text, arrow and
 * background follow three flags. setupUI is the single renderer. createUI calls it once with all
 * flags false, which gives the gray look with the row hidden, and setDisplayFilterOptions and
 * setExpanded call it again after changing state. setHasFilters only stores its flag, so it takes
 * effect on the next of those two calls. The details text comes from whichever of setFilters,
 * setDescription or OnFilterChange ran last.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.zagat.R;

public class FilterHeaderView extends RelativeLayout implements
		ZagatFilterOptions.FilterOptionsListener {

	/** views. */
	RelativeLayout mShowFilters;
	RelativeLayout mBody;
	TypefacedTextView mTitle;
	TypefacedTextView mDetails;
	TypefacedTextView mSubText;

	/** data objects. */
	boolean mDisplayFilterOptions;
	boolean mHasFilters = false;
	boolean mExpanded = false;
	/**
	 * Stored only for callers through getGroupID; it affects no drawing.
	 */
	private int mGroupID;

	public FilterHeaderView(final Context context) {
		super(context);
		createUI(context);
	}

	public FilterHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		createUI(context);
	}

	public FilterHeaderView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		createUI(context);
	}

	public void createUI(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.filter_header, this, true);

		mBody = (RelativeLayout) findViewById(R.id.filter_body);
		mTitle = (TypefacedTextView) findViewById(R.id.filter_title);
		mDetails = (TypefacedTextView) findViewById(R.id.filter_settings);
		mSubText = (TypefacedTextView) findViewById(R.id.filter_display);
		// This padding separates the arrow drawable that setupUI sets from the sub-text.
		mSubText.setCompoundDrawablePadding(DeviceInfo.dip(8, getContext()));
		mShowFilters = (RelativeLayout) findViewById(R.id.filter_show_filters);
		setupUI();
	}

	public void setupUI() {

		// With filter options off, the gray background and hidden row win regardless of
		// mHasFilters or mExpanded.
		if (!mDisplayFilterOptions) {
			mBody.setBackgroundResource(R.drawable.filter_button_gray_white);
			mShowFilters.setVisibility(View.GONE);
		} else {
			// mHasFilters can only make the row visible here.
			if (mHasFilters) {
				mShowFilters.setVisibility(View.VISIBLE);
			}

			// Expanded pairs the hide text and the up arrow with the no-bottom red background;
			// collapsed pairs the more-filters text and the down arrow with the full red one.
			if (mExpanded) {
				mSubText.setText(getContext()
						.getString(R.string.filters_hide));
				mSubText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getContext().getResources().getDrawable(
								R.drawable.ic_up_arrow), null);
				mBody.setBackgroundResource(R.drawable.filter_button_red_white_no_bottom);
			} else {
				mSubText.setText(getContext().getString(
						R.string.filters_more_filters));
				mSubText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getContext().getResources().getDrawable(
								R.drawable.ic_down_arrow), null);
				mBody.setBackgroundResource(R.drawable.filter_button_red_white);
			}
		}

	}

	public void setTitle(final String title) {
		mTitle.setText(title);
	}

	public void setHasFilters(final boolean hasFilters) {
		mHasFilters = hasFilters;
	}

	public void setFilters(final String filters) {
		mDetails.setText(filters);
	}

	public void setDisplayFilterOptions(final boolean displayFilterOptions) {
		mDisplayFilterOptions = displayFilterOptions;
		setupUI();
	}

	public boolean getDisplayFilterOptions() {
		return mDisplayFilterOptions;
	}

	public void setGroupID(final int groupID) {
		mGroupID = groupID;
	}

	public int getGroupID() {
		return mGroupID;
	}

	public void setExpanded(final boolean expanded) {
		mExpanded = expanded;
		setupUI();
	}

	public void setDescription(final String description) {
		mDetails.setText(description);
	}

	@Override
	public void OnFilterChange(final ZagatFilterOptions options) {
		// options must not be null; its description replaces whatever setFilters or setDescription
		// wrote.
		mDetails.setText(options.getDescription());
	}

}
