/*
 * Maps a SeekBar's 0-based progress onto a value range. setMaxMin fixes the offset and range, and
 * setCount moves the thumb and the label. onProgressChanged turns each progress change back into a
 * value and refreshes the label; for user drags only, it also passes the value with mValType to
 * the listener.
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
import com.google.android.zagat.utils.CurrencyUtil;
import com.google.zagat.R;

/**
 * Continuous slider for a maximum value between min and max, shown as "<" plus the current city's
 * currency symbol and the value. A drag by the user reports the value to the listener as an
 * Integer.
 */
public class ZagatSliderView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private TypefacedTextView mTitle;
    private TypefacedTextView mCountTxt;
    private SeekBar mSlider;
    private ZagatFilterChangeListener mChangeListener;
    /**
     * Sent with each value, so one listener can tell several sliders apart.
     */
    private ValueType mValType;

    /**
     * Offset between SeekBar progress and the shown value. It stays 0 until setMaxMin is called.
     */
    private int mMin = 0;

    public ZagatSliderView(Context context){
        super(context);
        createUI(context);
    }

    public ZagatSliderView(Context context, AttributeSet attrs){
        super(context, attrs);
        createUI(context);
    }

    public ZagatSliderView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        createUI(context);
    }

    public void createUI(Context context){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cost_slider, this, true);

        mTitle = (TypefacedTextView) findViewById(R.id.slider_title);
        mCountTxt = (TypefacedTextView) findViewById(R.id.slider_count);

        mSlider = (SeekBar) findViewById(R.id.cstsld_seekBar);
        mSlider.setOnSeekBarChangeListener(this);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * The SeekBar runs from 0 to max - min; its progress is the value less min. It starts at the
     * top (no limit), as the cost-code slider does, until setCount moves it.
     */
    public void setMaxMin(int max, int min){
        mMin = min;
        // For example, max 100 and min 20 give a bar from 0 to 80 and a start value of 100, shown
        // as "<$100" in a dollar city.
        mSlider.setMax(max - min);
        setCount(max);
    }

    /**
     * Does not notify the listener.
     */
    public void setCount(int count){
        // A changed progress makes SeekBar call onProgressChanged with fromUser false, which sets
        // the same text. showCount runs here too, because that callback is skipped when the
        // progress does not change.
        mSlider.setProgress(count - mMin);
        showCount(count);
    }

    private void showCount(int count){
        // The symbol is looked up on every update, so the label follows the current city.
        mCountTxt.setText("<" + CurrencyUtil.getSymbolForCurrentCity() + count);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 35 with min 20 is shown and reported as 55.
        int count = progress + mMin;
        showCount(count);
        if(fromUser && mChangeListener != null){
            mChangeListener.valChange(mValType, Integer.valueOf(count));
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
