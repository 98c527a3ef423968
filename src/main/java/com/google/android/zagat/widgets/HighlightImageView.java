/*
 * An ImageView that draws its image and then paints a flat strip across its top edge. The
 * gradient's two stops are the same color, so the strip is one solid color. Every constructor
 * calls setupGrads, so the drawable exists before the first onDraw.
 */
package com.google.android.zagat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorretor.android.device.DeviceInfo;

public class HighlightImageView extends ImageView {
    /**
     * Static, so all instances share it. Each setupGrads call overwrites it with DeviceInfo.dip(3)
     * for its context, so the 30 only holds until the first instance is built.
     */
    private static int FADE_SIZE = 30;
	
    private GradientDrawable mDrawableTop;

    public HighlightImageView(Context context)
    {
        super(context);
        setupGrads();
    }

    public HighlightImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupGrads();
    }

    public HighlightImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupGrads();
    }
    
    public void setupGrads()
    {
		FADE_SIZE = DeviceInfo.dip(3,getContext());
	    mDrawableTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
	    		new int[] { Color.parseColor("#FF89001a"), Color.parseColor("#FF89001a")});
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
	    // The bounds are reset on every draw so the strip follows the current width.
	    mDrawableTop.setBounds(0, 0, getWidth(), FADE_SIZE);
	    mDrawableTop.draw(canvas);

    }
}
