/*
 * Shows a filter panel for nightlife searches with three score counters, a cost slider, three
 * refinement buttons and an open-now toggle. Counter and slider changes and open-now taps go to a
 * ZagatFilterChangeListener, while refinement-button clicks go to the click listener set on this
 * view. setRefinements is the only caller of setupUI, which pushes the stored options into the
 * widgets and shows or hides each refinement button. Options should therefore be set with
 * setZagatFilterOptions before setRefinements is called.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener.ValueType;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.zagat.R;

public class NightLifeFilterView extends RelativeLayout implements View.OnClickListener {
    ZagatFilterCounter mAtmosphere;
    ZagatFilterCounter mDecor;
    ZagatFilterCounter mServ;

    ZagatCostSliderView mCostCode;

    RefineButton mTypes;
    RefineButton mFeatures;
    RefineButton mNeighborhoods;

    TypefacedTextView mOpen;

    private ZagatRefinementsObject mRefinements;
    /**
     * This is null while the constructors run createUI, and is replaced by setOnClickListener.
     */
    private View.OnClickListener mListener;

    private ZagatFilterChangeListener mChangeListener;

    ZagatFilterOptions mOptions;

    public NightLifeFilterView(Context context) {
        super(context);
        createUI(context);
    }

    public NightLifeFilterView(Context context, AttributeSet atts) {
        super(context, atts);
        createUI(context);
    }

    public NightLifeFilterView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        createUI(context);
    }

    public void createUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nightlife_filter, this, true);

        mAtmosphere = (ZagatFilterCounter) findViewById(R.id.rest_filt_atmosphere);
        mAtmosphere.setTitle(context.getString(R.string.filters_atmosphere));
        mAtmosphere.setValType(ValueType.ATMOSPHERE);

        mDecor = (ZagatFilterCounter) findViewById(R.id.rest_filt_decor);
        mDecor.setTitle(context.getString(R.string.filters_decor));
        mDecor.setValType(ValueType.DECOR);

        mServ = (ZagatFilterCounter) findViewById(R.id.rest_filt_serv);
        mServ.setTitle(context.getString(R.string.filters_service));
        mServ.setValType(ValueType.SERVICE);

        mCostCode = (ZagatCostSliderView) findViewById(R.id.rest_filt_cost);
        mCostCode.setTitle(context.getString(R.string.filters_slider_cost));
        mCostCode.setValType(ValueType.COST_CODE);

        mTypes = (RefineButton) findViewById(R.id.filter_types);
        mTypes.setCategory(context.getString(R.string.filters_types));
        // mListener is still null here because createUI runs from the constructor, so the real
        // listener reaches these buttons only through setOnClickListener.
        mTypes.setOnClickListener(mListener);

        mFeatures = (RefineButton) findViewById(R.id.filter_features);
        mFeatures.setCategory(context.getString(R.string.filters_features));
        mFeatures.setOnClickListener(mListener);

        mNeighborhoods = (RefineButton) findViewById(R.id.filter_hoods);
        mNeighborhoods.setCategory(context.getString(R.string.filters_neighborhoods));
        mNeighborhoods.setOnClickListener(mListener);

        mOpen = (TypefacedTextView) findViewById(R.id.rest_filt_open_now);
        // Open-now taps are handled by this view itself, not by mListener.
        mOpen.setOnClickListener(this);
    }

    protected void setupUI() {

        // Each score counter gets max 30 and min 0, and its count comes from the options, or 0
        // when no options are set.
        mAtmosphere.setMaxMin(30, 0);
        mAtmosphere.setCount((mOptions != null) ? mOptions.getAtmosphere() : 0);

        mDecor.setMaxMin(30, 0);
        mDecor.setCount((mOptions != null) ? mOptions.getDecor() : 0);

        mServ.setMaxMin(30, 0);
        mServ.setCount((mOptions != null) ? mOptions.getService() : 0);

        // Example case: cost code == (I M E VE) to (0 33 66 100)
        if (mOptions != null && StringUtils.stringNotNullOrEmpty(mOptions.getCostCode())) {
            String cost = mOptions.getCostCode();
            // The match ignores case, so "m" also gives 33; an unknown code or a missing one
            // leaves the slider where it was.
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
            // Only the types button gets saved selections; features and neighborhoods get none
            // from the options.
            mTypes.setSelections(mOptions.getTypes());
        }

        // Each refinement button is hidden together with its divider when its list is null, and
        // shown again with them when a later call has data.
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
     * A null argument hides all three refinement buttons and their dividers.
     */
    public void setRefinements(ZagatRefinementsObject refinements) {
        mRefinements = refinements;
        setupUI(); // need to refresh info based on received refinements.
    }

    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        // clicks on the refinement buttons are forwarded to the given listener
        mListener = l;
        // Because super is not called, the panel itself gets no click listener; only the three
        // refinement buttons report clicks.
        mTypes.setOnClickListener(mListener);
        mFeatures.setOnClickListener(mListener);
        mNeighborhoods.setOnClickListener(mListener);
    }

    /**
     * This must be set before the open-now text is tapped, because toggleOpen calls the listener
     * without checking for null.
     */
    public void setZagatFilterChangeListener(ZagatFilterChangeListener changeListener) {
        mChangeListener = changeListener;
        mAtmosphere.setZagatFilterChangeListener(mChangeListener);
        mDecor.setZagatFilterChangeListener(mChangeListener);
        mServ.setZagatFilterChangeListener(mChangeListener);
        mCostCode.setZagatFilterChangeListener(mChangeListener);
    }

    public void setZagatFilterOptions(ZagatFilterOptions options) {
        // This only stores the options; the widgets show them the next time setRefinements runs
        // setupUI.
        mOptions = options;
    }

    @Override
    public void onClick(View clicked) {
        if (clicked == mOpen) {
            toggleOpen();
        }
    }

    protected void toggleOpen() {
        // The selected state holds the on/off value: each tap flips it and reports the new value,
        // so an unselected toggle becomes selected and sends true.
        if (mOpen.isSelected()) {
            mOpen.setSelected(false);
            mChangeListener.valChange(ValueType.OPEN_NOW, false);
        } else {
            mOpen.setSelected(true);
            mChangeListener.valChange(ValueType.OPEN_NOW, true);
        }
    }
}
