/*
 * A relative layout whose setY moves it by changing a margin instead of translating it. With
 * direction 1 the value becomes the top margin; with any other value it becomes the bottom margin.
 * getY returns the last value passed in, not the on-screen position. direction is protected, so
 * subclasses pick the edge.
 */
package com.google.android.zagat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TranslateableRelativeLayout extends RelativeLayout
{
    float mCurrentY = 0;
    protected int direction = 1;
    
    public TranslateableRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

    public TranslateableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

   public TranslateableRelativeLayout(Context context)
	{
		super(context);
	}
   
	@Override
	public void setY(float inY)
	{
	    if(direction == 1)
	    {
	        adjustLayout(inY);	        
	    }
	    else
	    {
	        adjustLayoutBottom(inY);            
	    }
	}
	
	public void adjustLayout(float inY)
	{
		mCurrentY = inY;
		MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
		// The cast truncates, so 12.9 becomes a 12 pixel margin. setLayoutParams then triggers a
		// relayout on every call.
		params.topMargin = (int)mCurrentY;
		setLayoutParams(params);

	}
	
    public void adjustLayoutBottom(float inY)
    {
        mCurrentY = inY;
        MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
        // The bottom margin stays set if direction later changes, because neither method resets
        // the other margin.
        params.bottomMargin = (int)mCurrentY;
        setLayoutParams(params);

    }
	
	@Override
	public float getY()
	{
		return mCurrentY;
	}
}
