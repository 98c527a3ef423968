/*
 * Builds the restaurant filter panel from a layout: counters for food, decor and service, a cost
 * slider, refine buttons for cuisines, features and neighborhoods, and toggles for open now and
 * online reservations. setZagatFilterOptions only stores options. setRefinements stores
 * refinements and runs setupUI, which copies the options into the controls and shows or hides each
 * refine section. Counters and slider report changes to the change listener themselves, the
 * toggles report through onClick, and the refine buttons share the listener given to
 * setOnClickListener.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener.ValueType;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.zagat.R;

public class RestaurantFilterView extends RelativeLayout implements OnClickListener{
    
    ZagatFilterCounter mFood, mDecor, mServ;
    ZagatSliderView mCost;
    RefineButton mCuisines, mFeatures, mNeighborhoods;
    TypefacedTextView mOpen, mReservation;
    
    private OnClickListener mListener;
    private ZagatFilterChangeListener mChangeListener;
    
    private ZagatRefinementsObject mRefinements;
    ZagatFilterOptions mOptions;
    
    public RestaurantFilterView(Context context){
        super(context);
        createUI(context);
    }
    
    public RestaurantFilterView(Context context, AttributeSet attrs){
        super(context, attrs);
        createUI(context);
    }
    
    public RestaurantFilterView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        createUI(context);
    }
    
    /**
     * Each constructor calls this once. The inflated layout must hold every id looked up here,
     * with the widget type it is cast to.
     */
    public void createUI(Context context){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resturant_filter, this, true);

        mFood = (ZagatFilterCounter) findViewById(R.id.rest_filt_food);
        mFood.setTitle(context.getString(R.string.filters_food));
        mFood.setValType(ValueType.FOOD);
        
        mDecor = (ZagatFilterCounter) findViewById(R.id.rest_filt_decor);
        mDecor.setTitle(context.getString(R.string.filters_decor));
        mDecor.setValType(ValueType.DECOR);
        
        mServ = (ZagatFilterCounter) findViewById(R.id.rest_filt_serv);
        mServ.setTitle(context.getString(R.string.filters_service));
        mServ.setValType(ValueType.SERVICE);
        
        mCost = (ZagatSliderView) findViewById(R.id.rest_filt_cost);
        mCost.setTitle(context.getString(R.string.filters_slider_cost));
        mCost.setValType(ValueType.COST);
        
        mCuisines = (RefineButton) findViewById(R.id.filter_cuisines);
        mCuisines.setCategory(context.getString(R.string.filters_cuisines));
        // mListener is still null while the constructor runs this, so the refine buttons get a
        // real listener only when setOnClickListener is called.
        mCuisines.setOnClickListener(mListener);
        
        mFeatures = (RefineButton) findViewById(R.id.filter_features);
        mFeatures.setCategory(context.getString(R.string.filters_features));
        mFeatures.setOnClickListener(mListener);

        mNeighborhoods = (RefineButton) findViewById(R.id.filter_hoods);
        mNeighborhoods.setCategory(context.getString(R.string.filters_neighborhoods));
        mNeighborhoods.setOnClickListener(mListener);

        mOpen = (TypefacedTextView)findViewById(R.id.rest_filt_open_now);
        // Only the two toggles register this view as their listener, which is how onClick tells
        // them apart.
        mOpen.setOnClickListener(this);

        mReservation = (TypefacedTextView)findViewById(R.id.rest_filt_reservations_available);
        mReservation.setOnClickListener(this);
    } 
    
    /**
     * Runs only from setRefinements, so options must be stored before refinements to appear. With
     * no options each counter gets 0, which the counter shows as a dash because its minimum is 0.
     */
    protected void setupUI(){

        // setMaxMin clamps the old count into 0..30, but setCount then stores the option value as
        // given, without checking that range.
        mFood.setMaxMin(30, 0);
        int food = 0;
        if(mOptions != null){
            food = mOptions.getFood();
        }
        mFood.setCount(food);

        mDecor.setMaxMin(30, 0);
        int decor = 0;
        if(mOptions != null){
            decor = mOptions.getDecor();
        }
        mDecor.setCount(decor);

        mServ.setMaxMin(30, 0);
        int serv = 0;
        if(mOptions != null){
            serv = mOptions.getService();
        }
        mServ.setCount(serv);

        // 200 is only the fallback cost when there are no options; the slider range changes only
        // for a positive refinements maximum. Example: maxCost 150 and no options gives range
        // 0..150 and count 150, while no refinements and no options gives count 200 with the range
        // untouched.
        int max = 200;
        if(mRefinements != null && mRefinements.getMaxCost() > 0){
            mCost.setMaxMin(mRefinements.getMaxCost(), 0);
            max = mRefinements.getMaxCost();
        }

        int cost = max;
        if(mOptions != null){
            cost = mOptions.getCost();
        }

        // A cost of 0 from the options leaves the slider at the count it already had.
        if(cost > 0){
            mCost.setCount(cost);
        }
        
        // Only the cuisines button takes preselected values here.
        if(mOptions != null){
            mCuisines.setSelections(mOptions.getTypes());
            mOpen.setSelected( mOptions.isOpenNow() );
            mReservation.setSelected( mOptions.isOnlineAvailable() );
        }
        
        // A section is hidden when refinements lack its list, and a later call with the list
        // shows it again.
        if(mRefinements == null || mRefinements.getTypes() == null){
            mCuisines.setVisibility(View.GONE);
            findViewById(R.id.filter_cuisines_div).setVisibility(View.GONE);
        }else{
            mCuisines.setVisibility(View.VISIBLE);
            findViewById(R.id.filter_cuisines_div).setVisibility(View.VISIBLE);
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
    
    /**
     * Setting refinements is what redraws the whole panel; null hides all three refine sections.
     */
    public void setRefinements(ZagatRefinementsObject refinements){
        mRefinements = refinements;
        setupUI();
    }
    
    /**
     * Overrides View.setOnClickListener: the listener goes to the three refine buttons and is not
     * registered on this layout itself.
     */
    public void setOnClickListener(OnClickListener listener){
        mListener = listener;
        mCuisines.setOnClickListener(mListener);
        mFeatures.setOnClickListener(mListener);
        mNeighborhoods.setOnClickListener(mListener);
    }
    
    /**
     * The toggles read mChangeListener when tapped and the counters call it on every step, so it
     * must be set before the first user input.
     */
    public void setZagatFilterChangeListener(ZagatFilterChangeListener listener){
        mChangeListener = listener;
        mFood.setZagatFilterChangeListener(mChangeListener);
        mDecor.setZagatFilterChangeListener(mChangeListener);
        mServ.setZagatFilterChangeListener(mChangeListener);
        mCost.setZagatFilterChangeListener(mChangeListener);
    }
    
    public void setZagatFilterOptions(ZagatFilterOptions options){
        mOptions = options;
    }

    public void onClick(View v) {
        if(v == mOpen){
            toggleOpen();
        }else if(v == mReservation){
            toggleReservations();
        }
    }

    /**
     * Flips the selected state and reports the new value, so the listener always gets the state
     * now shown.
     */
    protected void toggleOpen() {
        if(mOpen.isSelected()){
            mOpen.setSelected(false);
            mChangeListener.valChange(ValueType.OPEN_NOW, false);
        }else{
            mOpen.setSelected(true);
            mChangeListener.valChange(ValueType.OPEN_NOW, true);
        }
        
    }

    protected void toggleReservations() {
        
        if(mReservation.isSelected()){
            mReservation.setSelected(false);
            mChangeListener.valChange(ValueType.ONLINE_AVAILABLE, false);
        }else{
            mReservation.setSelected(true);
            mChangeListener.valChange(ValueType.ONLINE_AVAILABLE, true);
        }
    }
}
