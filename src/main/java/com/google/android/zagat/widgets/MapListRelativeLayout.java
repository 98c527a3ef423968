/*
 * A relative layout that keeps its own vertical offset in mCurrentY instead of the view's real
 * position. setY records the offset, and dispatchDraw shifts the children by it only while
 * shouldOffset is true. forceReset zeroes the top margin and turns the drawn offset on.
 * forceInvalidate and setFullParams turn it off and move the offset into the top margin, so the
 * position is carried by canvas translation or by layout margin, not both at once.
 */
package com.google.android.zagat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MapListRelativeLayout extends RelativeLayout
{
    float mCurrentY = 0;
    Scroller mScroller;
    Handler mHandler;
    boolean shouldOffset = false;
    
	public MapListRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public MapListRelativeLayout(Context context)
	{
		super(context);
		init(context);
	}
	
	public MapListRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	
	public void init(Context inContext)
	{
	}
	
	@Override
	public void setY(float inY)
	{
		// The real View position is never changed, and getY returns mCurrentY, so setY and getY
		// act only on the stored offset.
		adjustLayout(inY);
	}
	
	public void adjustLayout(float inY)
	{
		mCurrentY = inY;
        invalidate();
	}
	
	@Override
	public float getY()
	{
		return mCurrentY;
	}
	
	public void forceInvalidate()
	{
		shouldOffset = false;
		// The cast truncates the offset, so 120.7 becomes a top margin of 120.
		setParams((int)MapListRelativeLayout.this.mCurrentY);
	}
	
	public void setParams(int inTop)
	{
		// The parent must give this view MarginLayoutParams, or this cast throws. setLayoutParams
		// triggers a new layout pass.
		MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
		params.topMargin = inTop;
		setLayoutParams(params);
	}
	
	/**
	 * Unlike setParams, this also stores the value as the current offset, so a later getY returns
	 * it.
	 */
	public void setFullParams(int inTop)
	{
		this.mCurrentY = inTop;
		shouldOffset = false;
		MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
		params.topMargin = inTop;
		setLayoutParams(params);
	}
	
	public void forceReset()
	{
		setParams(0);
		shouldOffset = true;
	}
    @Override
    protected void dispatchDraw(Canvas canvas) 
    {
    		if(shouldOffset)
    		{
        canvas.save();
		// With mCurrentY at 200, the children are drawn 200 pixels lower without any relayout.
		canvas.translate(0, mCurrentY);
	        super.dispatchDraw(canvas);
	        canvas.restore();
    		}
    		else
    		{
    			super.dispatchDraw(canvas);
    		}
    }
	
    /**
     * The arguments are ignored; the only effect is to switch the drawn offset on.
     */
    public void fling(float cY, float velocityY, int minY, int maxY)
    {
        shouldOffset = true;
    }

}
