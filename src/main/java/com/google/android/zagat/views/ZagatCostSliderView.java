/*
 * A titled SeekBar that settles on four cost stops, 0, 33, 66 and 100, and shows a label for each.
 * Other positions are pushed to the stop their band maps to. The callback for the snapped value
 * then updates the label and reports a cost code to the change listener under the stored value
 * type.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener.ValueType;
import com.google.zagat.R;

public class ZagatCostSliderView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private TypefacedTextView mTitle;
    private TypefacedTextView mCostTxt;
    private SeekBar mSlider;
    private ZagatFilterChangeListener mChangeListener;
    private ValueType mValType;

    /**
     * Starts at the top stop. createUI applies it, so a new slider shows the 100 label before any
     * setCount.
     */
    private int mCount = 100;
    
    public ZagatCostSliderView(Context context){
        super(context);
        createUI(context);
    }
    
    public ZagatCostSliderView(Context context, AttributeSet attrs){
        super(context, attrs);
        createUI(context);
    }
    
    public ZagatCostSliderView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        createUI(context);
    }
    
    public void createUI(Context context){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cost_slider, this, true);

        mTitle = (TypefacedTextView) findViewById(R.id.slider_title);
        mCostTxt = (TypefacedTextView) findViewById(R.id.slider_count);
        
        mSlider = (SeekBar) findViewById(R.id.cstsld_seekBar);
        mSlider.setOnSeekBarChangeListener(this);

        setCount(mCount);
    } 
    
    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * Moves the SeekBar and sets the label; values off the four stops get an empty label.
     */
    public void setCount(int count) {
        mCount = count;
        mSlider.setProgress(mCount);
        String costTxt;
        switch(count){
        case 0:
            costTxt = getContext().getString(R.string.filters_i_text);
            break;
        case 33:
            costTxt = getContext().getString(R.string.filters_m_text);
            break;
        case 66:
            costTxt = getContext().getString(R.string.filters_e_text);
            break;
        case 100:
            costTxt = getContext().getString(R.string.filters_ve_text);
            break;
        default:
            costTxt = "";
        }
        mCostTxt.setText(costTxt);
    }
    
    public int getCount(){
        return mCount;
    }

    /**
     * Calling setProgress here makes the SeekBar call back again with the snapped value, which
     * then takes the final branch. Example: a drag to 40 falls in 34..49, is set to 33, and the
     * second call labels it and reports M. Positions 0, 33, 66 and 100 go straight to the final
     * branch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(progress > 0 && progress < 17){
            mSlider.setProgress(0);
        }else if((progress >= 17 && progress < 33) || (progress > 33 && progress < 50)){
            mSlider.setProgress(33);
        }else if((progress >= 50 && progress < 66) || (progress > 66 && progress < 83)){
            mSlider.setProgress(66);
        }else if (progress >= 83 && progress < 100){
            mSlider.setProgress(100);
        }else{
            setCount(progress);
            if(mChangeListener != null){
                // At 100 no case matches, so the code reported is null.
                String costCode = null;
                switch(progress){
                case 0:
                    costCode = "I";
                    break;
                case 33:
                    costCode = "M";
                    break;
                case 66:
                    costCode = "E";
                    break;
                }
                mChangeListener.valChange(mValType, costCode);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    public void setZagatFilterChangeListener(ZagatFilterChangeListener listener){
        mChangeListener = listener;
    }

    public void setValType(ValueType valType) {
        mValType = valType;
    }
}
