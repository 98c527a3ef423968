/*
 * Builds the hotel filter panel from the hotels_filter layout: three score counters for appeal,
 * facilities and service, a cost slider, and refine buttons for types, features and neighborhoods.
 * The constructors run createUI, which binds and labels the widgets. Callers then attach a click
 * listener for the buttons and a ZagatFilterChangeListener for the counters and slider.
 * setZagatFilterOptions stores the chosen values without redrawing, and setRefinements stores the
 * available categories and calls setupUI, which writes both onto the widgets, so saved choices
 * appear only when they are set before the refinements.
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

public class HotelsFilterView extends RelativeLayout {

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
     * Saved choices; when null, setupUI puts all three counters at 0 and leaves the slider and
     * type selections untouched.
     */
    ZagatFilterOptions mOptions;
    private OnClickListener mListener;
    private ZagatFilterChangeListener mChangeListener;
    
    public HotelsFilterView(Context context) {
        super(context);
        createUI(context);
    }
    
    public HotelsFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createUI(context);
    }
    
    public HotelsFilterView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        createUI(context);
    }
    
    public void createUI(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // At this point mListener has not been set, so the buttons get a null listener until
        // setOnClickListener is called.
        mTypes.setOnClickListener(mListener);

        mFeatures = (RefineButton) findViewById(R.id.filter_features);
        mFeatures.setCategory(context.getString(R.string.filters_features));
        mFeatures.setOnClickListener(mListener);

        mNeighborhoods = (RefineButton) findViewById(R.id.filter_hoods);
        mNeighborhoods.setCategory(context.getString(R.string.filters_neighborhoods));
        mNeighborhoods.setOnClickListener(mListener);
    }

    protected void setupUI() {
        // Every counter gets the same 30 and 0 through setMaxMin, then either the stored score or
        // 0.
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

        if (mOptions != null && StringUtils.stringNotNullOrEmpty(mOptions.getCostCode())) {
            String cost = mOptions.getCostCode();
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
            // Only types receive saved selections; features and neighborhoods get none from here.
            mTypes.setSelections(mOptions.getTypes());

        }
        // Each category absent from the refinements hides its button together with its divider.
        // A category present shows them again.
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
    
    /**
     * This is the only public call that runs setupUI, so it also refreshes the counters, the
     * slider and the type selections.
     */
    public void setRefinements(ZagatRefinementsObject refinements) {
        mRefinements = refinements;
        setupUI();
    }

    /**
     * The listener is handed to the three refine buttons instead of being set on the panel through
     * super.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
        mTypes.setOnClickListener(mListener);
        mFeatures.setOnClickListener(mListener);
        mNeighborhoods.setOnClickListener(mListener);

    }

    /**
     * The same listener instance is shared by all three counters and the slider.
     */
    public void setZagatFilterChangeListener(ZagatFilterChangeListener listener) {
        mChangeListener = listener;
        mAppeal.setZagatFilterChangeListener(mChangeListener);
        mFacilities.setZagatFilterChangeListener(mChangeListener);
        mServ.setZagatFilterChangeListener(mChangeListener);
        mCostCode.setZagatFilterChangeListener(mChangeListener);
    }

    /**
     * No redraw happens here; the values reach the widgets on the next setRefinements call.
     */
    public void setZagatFilterOptions(ZagatFilterOptions options) {
        mOptions = options;
    }

}
