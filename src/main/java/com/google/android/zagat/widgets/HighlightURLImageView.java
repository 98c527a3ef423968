/*
 * Draws the same flat top strip as HighlightImageView, but over whatever ZagatURLImageView draws.
 * Both constructors call setupGrads before any draw can happen.
 */
package com.google.android.zagat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.lorretor.android.device.DeviceInfo;

public class HighlightURLImageView extends ZagatURLImageView
{
    /**
     * Static and shared by all instances. Each new instance rewrites it with DeviceInfo.dip(3).
     */
    private static int FADE_SIZE = 30;
	
    private GradientDrawable mDrawableTop;

    public HighlightURLImageView(Context context)
    {
        super(context);
        setupGrads();
    }

    public HighlightURLImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupGrads();
    }
    
    public void setupGrads()
    {
		FADE_SIZE = DeviceInfo.dip(3,getContext());
	    mDrawableTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
	    		new int[] { Color.parseColor("#FF89001a"), Color.parseColor("#FF89001a")});
    }

    @Override protected void onDraw(Canvas canvas)
    {
        // The superclass draws first, so the strip lands on top of its content.
        super.onDraw(canvas);
	    mDrawableTop.setBounds(0, 0, getWidth(), FADE_SIZE);
	    mDrawableTop.draw(canvas);
    }
}
