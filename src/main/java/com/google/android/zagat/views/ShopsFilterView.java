/*
 * Builds the shop filter panel: counters for quality, appeal and service, a cost-code slider,
 * refine buttons for types, features and neighborhoods, and an open-now toggle.
 * setZagatFilterOptions only stores options. setRefinements stores refinements and runs setupUI,
 * which copies the options into the controls and shows or hides each refine section. Counters and
 * slider report to the change listener themselves, the toggle reports through onClick, and the
 * refine buttons use the listener passed to setOnClickListener.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener.ValueType;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.zagat.R;

public class ShopsFilterView extends RelativeLayout implements OnClickListener{
    
    ZagatFilterCounter mAppeal, mQuality, mServ;
    ZagatCostSliderView mCostCode;
    RefineButton mTypes, mFeatures, mNeighborhoods;
    TypefacedTextView mOpen;
    
    private OnClickListener mListener;
    private ZagatFilterChangeListener mChangeListener;
    
    private ZagatRefinementsObject mRefinements;
    ZagatFilterOptions mOptions;
    
    public ShopsFilterView(Context context){
        super(context);
        createUI(context);
    }
    
    public ShopsFilterView(Context context, AttributeSet attrs){
        super(context, attrs);
        createUI(context);
    }
    
    public ShopsFilterView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        createUI(context);
    }
    
    /**
     * Called once by each constructor. mListener is still null here, so the refine buttons get
     * their listener only from setOnClickListener.
     */
    public void createUI(Context context){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shops_filter, this, true);

        mQuality = (ZagatFilterCounter) findViewById(R.id.rest_filt_quality);
        mQuality.setTitle(context.getString(R.string.filters_quality));
        mQuality.setValType(ValueType.QUALITY);
        
        mAppeal = (ZagatFilterCounter) findViewById(R.id.rest_filt_appeal);
        mAppeal.setTitle(context.getString(R.string.filters_appeal));
        mAppeal.setValType(ValueType.APPEAL);
        
        mServ = (ZagatFilterCounter) findViewById(R.id.rest_filt_serv);
        mServ.setTitle(context.getString(R.string.filters_service));
        mServ.setValType(ValueType.SERVICE);
        
        mCostCode = (ZagatCostSliderView) findViewById(R.id.rest_filt_cost);
        mCostCode.setTitle(context.getString(R.string.filters_slider_cost));
        mCostCode.setValType(ValueType.COST_CODE);
        
        mTypes = (RefineButton) findViewById(R.id.filter_types);
        mTypes.setCategory(context.getString(R.string.filters_types));
        mTypes.setOnClickListener(mListener);
        
        mFeatures = (RefineButton) findViewById(R.id.filter_features);
        mFeatures.setCategory(context.getString(R.string.filters_features));
        mFeatures.setOnClickListener(mListener);

        mNeighborhoods = (RefineButton) findViewById(R.id.filter_hoods);
        mNeighborhoods.setCategory(context.getString(R.string.filters_neighborhoods));
        mNeighborhoods.setOnClickListener(mListener);

        mOpen = (TypefacedTextView)findViewById(R.id.rest_filt_open_now);
        mOpen.setOnClickListener(this);

    } 
    
    /**
     * Runs only from setRefinements, so options must be set first to show up. Without options the
     * counters fall back to 0, which they display as a dash.
     */
    protected void setupUI(){

        mQuality.setMaxMin(30, 0);
        int quality = 0;
        if(mOptions != null){
            quality = mOptions.getQuality();
        }
        mQuality.setCount(quality);

        mAppeal.setMaxMin(30, 0);
        int appeal = 0;
        if(mOptions != null){
            appeal = mOptions.getAppeal();
        }
        mAppeal.setCount(appeal);

        mServ.setMaxMin(30, 0);
        int service = 0;
        if(mOptions != null){
            service = mOptions.getService();
        }
        mServ.setCount(service);
        
        if(mOptions != null && StringUtils.stringNotNullOrEmpty(mOptions.getCostCode())){
            String costCode = mOptions.getCostCode();
            if(costCode.equalsIgnoreCase("I")){
                mCostCode.setCount(0);
            }else if(costCode.equalsIgnoreCase("M")){
                mCostCode.setCount(33);
            }else if(costCode.equalsIgnoreCase("E")){
                mCostCode.setCount(66);
            }else if(costCode.equalsIgnoreCase("VE")){
                mCostCode.setCount(100);
            }
        }

        // Only the types button receives preselected values from the options.
        if(mOptions != null){
            mTypes.setSelections(mOptions.getTypes());
        }
        
        // Sections are hidden when refinements lack the list, and shown again when they have it.
        if(mRefinements == null || mRefinements.getTypes() == null){
            mTypes.setVisibility(View.GONE);
            findViewById(R.id.filter_types_div).setVisibility(View.GONE);
        }else{
            mTypes.setVisibility(View.VISIBLE);
            findViewById(R.id.filter_types_div).setVisibility(View.VISIBLE);
        }
        if(mRefinements == null || mRefinements.getKFTs() == null){
            mFeatures.setVisibility(View.GONE);
            findViewById(R.id.filter_features_div).setVisibility(View.GONE);
        }else{
            mFeatures.setVisibility(View.VISIBLE);
            findViewById(R.id.filter_features_div).setVisibility(View.VISIBLE);
        }
        if(mRefinements == null || mRefinements.getNeighborhoods() == null){
            mNeighborhoods.setVisibility(View.GONE);
            findViewById(R.id.filter_hoods_div).setVisibility(View.GONE);
        }else{
            mNeighborhoods.setVisibility(View.VISIBLE);
            findViewById(R.id.filter_hoods_div).setVisibility(View.VISIBLE);
        }
    }
    
    public void setRefinements(ZagatRefinementsObject refinements){
        mRefinements = refinements;
        setupUI();
    }
    
    /**
     * Overrides View.setOnClickListener: the listener is handed to the three refine buttons and
     * not registered on this layout.
     */
    public void setOnClickListener(OnClickListener listener){
        mListener = listener;
        mTypes.setOnClickListener(mListener);
        mFeatures.setOnClickListener(mListener);
        mNeighborhoods.setOnClickListener(mListener);
    }
    
    /**
     * The toggle reads mChangeListener when tapped and the counters call it on every step, so it
     * must be set before any user input.
     */
    public void setZagatFilterChangeListener(ZagatFilterChangeListener listener){
        mChangeListener = listener;
        mQuality.setZagatFilterChangeListener(mChangeListener);
        mAppeal.setZagatFilterChangeListener(mChangeListener);
        mServ.setZagatFilterChangeListener(mChangeListener);
        mCostCode.setZagatFilterChangeListener(mChangeListener);
    }
    
    /**
     * Only stores; it takes effect at the next setRefinements.
     */
    public void setZagatFilterOptions(ZagatFilterOptions options){
        mOptions = options;
    }

    /**
     * Only the open-now toggle registers this view as its listener.
     */
    public void onClick(View v) {
        if(v == mOpen){
            toggleOpen();
        }
    }

    protected void toggleOpen() {
        if(mOpen.isSelected()){
            mOpen.setSelected(false);
            mChangeListener.valChange(ValueType.OPEN_NOW, false);
        }else{
            mOpen.setSelected(true);
            mChangeListener.valChange(ValueType.OPEN_NOW, true);
        }
        
    }
}
