/*
 * Shows the filter panel for attraction searches: three counters for appeal, facilities and
 * service, a cost slider and three refine buttons, all taken from the hotels_filter layout.
 * createUI finds and labels the widgets, and callers then wire listeners and hand over data.
 * setZagatFilterOptions only stores the current choices, while setRefinements stores the available
 * categories and runs setupUI, which pushes both onto the widgets. Options must therefore be set
 * before refinements for them to be shown. Counter and slider changes go to one
 * ZagatFilterChangeListener, and clicks on the refine buttons go to one OnClickListener.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.zagat.R;

public class AttractionsFilterView extends RelativeLayout {

	/** views. */
	ZagatFilterCounter mAppeal;
	ZagatFilterCounter mFacilities;
	ZagatFilterCounter mServ;
	ZagatCostSliderView mCostCode;
	RefineButton mTypes;
	RefineButton mFeatures;
	RefineButton mNeighborhoods;

	/** data objects. */
	private ZagatRefinementsObject mRefinements;
	/**
	 * Current choices read by setupUI; when it is null every counter shows 0, and the slider and
	 * type selections are left as they are.
	 */
	ZagatFilterOptions mOptions;
	private OnClickListener mListener;
	private ZagatFilterChangeListener mChangeListener;

	public AttractionsFilterView(final Context context) {
		super(context);
		createUI(context);
	}

	public AttractionsFilterView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		createUI(context);
	}

	public AttractionsFilterView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		createUI(context);
	}

	public void createUI(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the same hotels_filter layout as HotelsFilterView, so the ids below come from that
		// layout.
		inflater.inflate(R.layout.hotels_filter, this, true);

		mAppeal = (ZagatFilterCounter) findViewById(R.id.rest_filt_appeal);
		mAppeal.setTitle(context.getString(R.string.filters_appeal));
		mAppeal.setValType(ZagatFilterChangeListener.ValueType.APPEAL);

		mFacilities = (ZagatFilterCounter) findViewById(R.id.rest_filt_facilities);
		mFacilities.setTitle(context.getString(R.string.filters_facilities));
		mFacilities.setValType(ZagatFilterChangeListener.ValueType.FACILITIES);

		mServ = (ZagatFilterCounter) findViewById(R.id.rest_filt_serv);
		mServ.setTitle(context.getString(R.string.filters_service));
		mServ.setValType(ZagatFilterChangeListener.ValueType.SERVICE);

		mCostCode = (ZagatCostSliderView) findViewById(R.id.rest_filt_cost);
		mCostCode.setTitle(context.getString(R.string.filters_slider_cost));
		mCostCode.setValType(ZagatFilterChangeListener.ValueType.COST_CODE);

		mTypes = (RefineButton) findViewById(R.id.filter_types);
		mTypes.setCategory(context.getString(R.string.filters_types));
		// mListener is still null while the constructor runs createUI, so these three calls
		// install no handler; setOnClickListener installs the real one later.
		mTypes.setOnClickListener(mListener);

		mFeatures = (RefineButton) findViewById(R.id.filter_features);
		mFeatures.setCategory(context.getString(R.string.filters_features));
		mFeatures.setOnClickListener(mListener);

		mNeighborhoods = (RefineButton) findViewById(R.id.filter_hoods);
		mNeighborhoods.setCategory(context
				.getString(R.string.filters_neighborhoods));
		mNeighborhoods.setOnClickListener(mListener);
	}

	protected void setupUI() {
		// Each counter gets 30 and 0 through setMaxMin before its count is set, and its count
		// falls back to 0 when there are no options.
		mAppeal.setMaxMin(30, 0);
		int appeal = 0;
		if (mOptions != null) {
			appeal = mOptions.getAppeal();
		}
		mAppeal.setCount(appeal);

		mFacilities.setMaxMin(30, 0);
		int fac = 0;
		if (mOptions != null) {
			fac = mOptions.getFacilities();
		}
		mFacilities.setCount(fac);

		mServ.setMaxMin(30, 0);
		int serv = 0;
		if (mOptions != null) {
			serv = mOptions.getService();
		}
		mServ.setCount(serv);

		if (mOptions != null
				&& StringUtils.stringNotNullOrEmpty(mOptions.getCostCode())) {
			final String cost = mOptions.getCostCode();
			if (cost.equalsIgnoreCase("I")) {
				mCostCode.setCount(0);
			} else if (cost.equalsIgnoreCase("M")) {
				mCostCode.setCount(33);
			} else if (cost.equalsIgnoreCase("E")) {
				mCostCode.setCount(66);
			} else if (cost.equalsIgnoreCase("VE")) {
				mCostCode.setCount(100);
			}
		}

		if (mOptions != null) {
			// Selections are pushed even when the refinements below then hide the types button.
			mTypes.setSelections(mOptions.getTypes());

		}
		// A category missing from the refinements hides its button and divider, and one present
		// shows them again.
		if (mRefinements == null || mRefinements.getTypes() == null) {
			mTypes.setVisibility(View.GONE);
			findViewById(R.id.filter_types_div).setVisibility(View.GONE);
		} else {
			mTypes.setVisibility(View.VISIBLE);
			findViewById(R.id.filter_types_div).setVisibility(View.VISIBLE);
		}
		if (mRefinements == null || mRefinements.getKFTs() == null) {
			mFeatures.setVisibility(View.GONE);
			findViewById(R.id.filter_features_div).setVisibility(View.GONE);
		} else {
			mFeatures.setVisibility(View.VISIBLE);
			findViewById(R.id.filter_features_div).setVisibility(View.VISIBLE);
		}
		if (mRefinements == null || mRefinements.getNeighborhoods() == null) {
			mNeighborhoods.setVisibility(View.GONE);
			findViewById(R.id.filter_hoods_div).setVisibility(View.GONE);
		} else {
			mNeighborhoods.setVisibility(View.VISIBLE);
			findViewById(R.id.filter_hoods_div).setVisibility(View.VISIBLE);
		}
	}

	public void setRefinements(final ZagatRefinementsObject refinements) {
		mRefinements = refinements;
		setupUI();
	}

	/**
	 * Does not call super, so the listener reaches only the three refine buttons and is never set
	 * on this container.
	 */
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		mListener = listener;
		mTypes.setOnClickListener(mListener);
		mFeatures.setOnClickListener(mListener);
		mNeighborhoods.setOnClickListener(mListener);

	}

	public void setZagatFilterChangeListener(
			final ZagatFilterChangeListener listener) {
		// Only the counters and the slider get this listener; the refine buttons report through
		// the click listener instead.
		mChangeListener = listener;
		mAppeal.setZagatFilterChangeListener(mChangeListener);
		mFacilities.setZagatFilterChangeListener(mChangeListener);
		mServ.setZagatFilterChangeListener(mChangeListener);
		mCostCode.setZagatFilterChangeListener(mChangeListener);
	}

	/**
	 * Only stores the options; nothing is redrawn until setRefinements next runs setupUI.
	 */
	public void setZagatFilterOptions(final ZagatFilterOptions options) {
		mOptions = options;
	}

}
