/*
 * A titled counter with minus and plus buttons. A tap steps once. A long press starts a repeating
 * UpdateText that steps every 250 ms, then every 100 ms once the press has lasted 2.5 seconds,
 * until onTouch removes it when the finger lifts or the gesture is cancelled. step keeps the count
 * in range and sends each new count, with the stored value type, to the change listener. A count
 * equal to the minimum is shown as a dash.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.interfaces.ZagatFilterChangeListener.ValueType;
import com.google.zagat.R;

public class ZagatFilterCounter extends RelativeLayout implements OnClickListener, OnLongClickListener, OnTouchListener {

    private static final long DEFAULT_LONG_PRESS_UPDATE_INTERVAL = 250;
    private static final long FAST_LONG_PRESS_UPDATE_INTERVAL = 100;

    private TypefacedTextView mTitle;
    private TypefacedTextView mCountTxt;
    private ImageView mNeg;
    private ImageView mPos;
    private ZagatFilterChangeListener mChangeListener;
    private ValueType mValType;

    private int mCount = 0;
    private int mMin = 0;
    private int mMax = Integer.MAX_VALUE;
    
    /**
     * Start time of the current long press, read by UpdateText to switch to the fast interval.
     */
    long touchDownTime;
    
    /**
     * Created on the first long press and reused for every later one on either button, with its
     * direction replaced each time.
     */
    UpdateText updateTextRunnable;
    private long mCurrentUpdateInterval = DEFAULT_LONG_PRESS_UPDATE_INTERVAL;
    
    public ZagatFilterCounter(Context context){
        super(context);
        createUI(context);
    }
    
    public ZagatFilterCounter(Context context, AttributeSet attrs){
        super(context, attrs);
        createUI(context);
    }
    
    public ZagatFilterCounter(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        createUI(context);
    }
    
    public void createUI(Context context){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.zagatfiltercounter, this, true);

        mNeg = (ImageView) findViewById(R.id.filter_counter_left_btn);
        mNeg.setOnClickListener(this);
        // The tags are the step direction read by onClick and onLongClick. step treats any tag
        // other than -1 as plus.
        mNeg.setTag(-1);
        mNeg.setOnTouchListener(this);
        mNeg.setOnLongClickListener(this);
        
        mPos = (ImageView) findViewById(R.id.filter_counter_right_btn);
        mPos.setOnClickListener(this);
        mPos.setTag(1);
        mPos.setOnTouchListener(this);
        mPos.setOnLongClickListener(this);

        mTitle = (TypefacedTextView) findViewById(R.id.filter_counter_title);
        mCountTxt = (TypefacedTextView) findViewById(R.id.filter_counter_count);
    } 
    
    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * Stores the count as given, without clamping to the range, and shows a dash when it equals
     * the minimum.
     */
    public void setCount(int count) {
        mCount = count;
        if(mCount != mMin){
            mCountTxt.setText(String.valueOf(mCount));
        }else{
            mCountTxt.setText("-");
        }
    }
    
    /**
     * Clamps the stored count into the new range but does not redraw the text; a following
     * setCount refreshes it.
     */
    public void setMaxMin(int max, int min){
        mMax = max;
        mMin = min;
        if(mCount < mMin ){
            mCount = mMin;
        }
        if(mCount > mMax ){
            mCount = mMax;
        }
    }

    /**
     * Returning false lets the button's own click and long-click handling run on the same events.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // releasing the button, or a cancelled gesture, stops the repeating long-press updates
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (updateTextRunnable != null) {
                removeCallbacks(updateTextRunnable);
            }
        }
        return false;
    }

    /**
     * The pressed button's tag sets the direction. Resetting the interval and start time makes
     * each press begin at the slow rate.
     */
    public boolean onLongClick(View v) {
        if (updateTextRunnable == null) {
            updateTextRunnable = new UpdateText((Integer) v.getTag());
        }
        updateTextRunnable.setUpdate((Integer) v.getTag());
        mCurrentUpdateInterval = DEFAULT_LONG_PRESS_UPDATE_INTERVAL;
        touchDownTime = SystemClock.elapsedRealtime();
        post(updateTextRunnable);
        return false;
    }
    
    public class UpdateText implements Runnable {
        int direction;

        public UpdateText(int direction) {
            this.direction = direction;
        }
        
        /**
         * Steps, then reposts itself until onTouch removes it on ACTION_UP or ACTION_CANCEL.
         */
        public void run(){
            step(direction);
            // 2500 ms after the long press began, the repeat interval drops to 100 ms for the rest
            // of this press.
            if (SystemClock.elapsedRealtime() - touchDownTime >= 2500) {
                mCurrentUpdateInterval = FAST_LONG_PRESS_UPDATE_INTERVAL;
            }
            postDelayed(this, mCurrentUpdateInterval);
        }

        public void setUpdate(int direction) {
            this.direction = direction;
        }
    }
    
    /**
     * From the minimum, either direction jumps straight to 20; otherwise the count moves by one
     * and is clamped. Example with range 0..30: at 0, minus or plus gives 20; at 1, minus gives 0,
     * shown as a dash; at 30, plus stays 30. Holding minus therefore cycles down to the dash and
     * back to 20. The listener is called on every step, so it must be set first.
     */
    public void step(int direction){
        if(direction == -1){
            if(mCount == mMin){
                mCount = 20;
                mCountTxt.setText(String.valueOf(mCount));
            }else{
                mCount--;
                if(mCount < mMin){
                    mCount = mMin;
                }
                if(mCount != mMin){
                    mCountTxt.setText(String.valueOf(mCount));
                }else{
                    mCountTxt.setText("-");
                }
            }
            mChangeListener.valChange(mValType, mCount);
        }else{
            if(mCount == mMin){
                mCount = 20;
                mCountTxt.setText(String.valueOf(mCount));
            }else{
                mCount++;
                if(mCount > mMax){
                    mCount = mMax;
                }
                if(mCount != mMin){
                    mCountTxt.setText(String.valueOf(mCount));
                }else{
                    mCountTxt.setText("-");
                }
            }
            mChangeListener.valChange(mValType, mCount);
        }
    }

    public void onClick(View v) {
        int direction = (Integer)v.getTag();
        step(direction);
    }
    
    public int getCount(){
        return mCount;
    }
    
    public void setZagatFilterChangeListener(ZagatFilterChangeListener listener){
        mChangeListener = listener;
    }

    public void setValType(ValueType valType) {
        mValType = valType;
    }
    
}
