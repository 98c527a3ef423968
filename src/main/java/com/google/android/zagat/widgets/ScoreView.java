/*
 * A linear layout inflated from the scoreview layout, holding a score name text and a score value
 * text. setScore fills both and picks this view's own width. Headers get 60 dip with no margins.
 * Service, atmosphere and facilities get 55 dip. Every other id gets 45 dip. Both non-header
 * widths use side margins of DeviceInfo.dip(2) and vertical margins four times that. Food values
 * are tinted light red. makeBigger and makeSmaller resize the first child and both text sizes.
 */
package com.google.android.zagat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.zagat.R;

public class ScoreView extends LinearLayout
{

    TypefacedTextView scoreName;
    TypefacedTextView scoreValue;

    public ScoreView(Context context)
    {
        super(context);
        createUI(context);
    }

    public ScoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createUI(context);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        createUI(context);
    }

    private void createUI(Context context)
    {
    	LayoutInflater inflater;
    	inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );  	
    	// attachToRoot is true, so the inflated children become children of this view and the
    	// findViewById calls below can find them.
    	inflater.inflate(R.layout.scoreview, this, true);
    	scoreName = (TypefacedTextView)findViewById(R.id.scoreName);
    	scoreValue = (TypefacedTextView) findViewById(R.id.scoreValue);
    	
    }
    
    public void setScore(int inResId, String inValue, boolean isHeader)
    {
    	scoreValue.setText(inValue);
    	scoreName.setText(inResId);
    	// These are the default non-header params. Both branches below may replace them.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.dip(45,getContext()),LayoutParams.WRAP_CONTENT);
    	int margin = DeviceInfo.dip(2, getContext());
    	params.setMargins(margin, margin*4, margin, margin*4);
    	if(isHeader)
    	{
    		// New params are created after the margins were set and get none, so a header has no
    		// margins. Header text is 9 dip for the name and 15 dip for the value.
    		params = new LinearLayout.LayoutParams(DeviceInfo.dip(60,getContext()),LayoutParams.WRAP_CONTENT);
    		scoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
    		scoreValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    	}
    	else if(!isHeader)
    	{
    		if(inResId == R.string.service || inResId == R.string.atmosphere || inResId == R.string.facilities)
    		{
        		// Replacing the params drops the earlier margins, so they are applied again.
        		params = new LinearLayout.LayoutParams(DeviceInfo.dip(55,getContext()),LayoutParams.WRAP_CONTENT);
        		params.setMargins(margin, margin*4, margin, margin*4);
    		}
    	}
		this.setLayoutParams(params);
		// Only food changes the value color; every other id leaves it as it was.
		if(inResId == R.string.food)
		{
	    	scoreValue.setTextColor(getContext().getResources().getColor(R.color.zagatRedLight));
		}
    }

    public void setSize(int newWidth, int newHeight)
    {
	   // Replaces all params, so any margins from setScore are lost.
	   this.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));

    }
    
    public void makeBigger()
    {
     	// The first child is the root of the inflated layout. Its width goes to 60 dip, with 9 dip
     	// name and 16 dip value text.
     	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getChildAt(0).getLayoutParams();
    	params.width = DeviceInfo.dip(60,getContext());
		getChildAt(0).setLayoutParams(params);
		scoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		scoreValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
    
    public void makeSmaller()
    {
		scoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		scoreValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
     	// Narrows the first child to 43 dip after shrinking the text to 8 and 14 dip.
     	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getChildAt(0).getLayoutParams();
    	params.width = DeviceInfo.dip(43,getContext());
		getChildAt(0).setLayoutParams(params);
    }
}
