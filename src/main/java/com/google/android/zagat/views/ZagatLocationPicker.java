/*
 * An image button whose look follows one field. setMode stores the mode and picks the image and
 * opacity, and getMode lets the map screen read the mode back.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Map button that shows how the map is centred: on the user (my-location image), on the city (map
 * image), or neither after the user moved the map (my-location image, dimmed).
 */
public class ZagatLocationPicker extends ImageView
{
	public enum LocationMode
	{
		UNKNOWN, USER_CENTERED, CITY_CENTERED
	}

	LocationMode mMode;

	public ZagatLocationPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// All three constructors start in UNKNOWN, so a new picker shows the dimmed my-location
		// image.
		setMode(LocationMode.UNKNOWN);
	}

	public ZagatLocationPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMode(LocationMode.UNKNOWN);
	}

	public ZagatLocationPicker(Context context)
	{
		super(context);
		setMode(LocationMode.UNKNOWN);
	}

	public void setMode(LocationMode mode)
	{
		mMode = mode;
		if (mode == LocationMode.CITY_CENTERED)
		{
			setImageResource(android.R.drawable.ic_menu_mapmode);
		}
		else
		{
			setImageResource(android.R.drawable.ic_menu_mylocation);
		}
		// UNKNOWN and USER_CENTERED share an image and differ only here: half opacity versus full.
		setAlpha(mode == LocationMode.UNKNOWN ? 0.5f : 1f);
	}

	public LocationMode getMode()
	{
		return mMode;
	}
}
