/*
 * Lays out a row of ScoreView items, one per addScore call, each followed by a right margin;
 * setPadding and makeSmaller change only items added after they are called.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorretor.android.device.DeviceInfo;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.widgets.ScoreView;

public class ScoresView extends LinearLayout {

    int mPad = 1;
    boolean mMakeSmaller = false;
    
    public ScoresView(Context context) {
        super(context);
    }
    
    public ScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScoresView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void addScores(PlaceObject placeObject){
        
    }
    
    public void addScore(int resID, String value, Boolean isHeader){
        ScoreView sv = new ScoreView(getContext());
        sv.setScore(resID, value, isHeader);
        LayoutParams params= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // mPad is in dip and converted to pixels here. A value above 1 also enlarges the score,
        // and makeSmaller, applied after it, can shrink it again.
        params.setMargins(0, 0, DeviceInfo.dip(mPad, getContext()), 0);
        if(mPad > 1){
            sv.makeBigger();
        }
        if(mMakeSmaller){
            sv.makeSmaller();
        }
        addView(sv, params);
    }
    
    /**
     * A one-argument overload, not View's four-value setPadding, so the view's own padding stays
     * as it was.
     */
    public void setPadding(int inPad){
        mPad=inPad;
    }
    
    public void removeScores(){
        removeAllViews();
    }
    
    public void makeSmaller(){
        mMakeSmaller  = true;
    }
}
