/*
 * Wraps the Play services MapView to watch raw touches. dispatchTouchEvent records where a gesture
 * started and marks it as a drag once it moves past the touch slop. It sends one broadcast when a
 * drag starts and one when it ends.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * Map view that tells the screen when the user drags the map: the broadcast "MapPanning" once a
 * touch has moved past the touch slop, and "MapPan" when that drag ends.
 */
public class ZagatMapView extends MapView
{
	float mDownX;
	float mDownY;
	/**
	 * True from the first move past the slop until the gesture ends, so each drag sends each
	 * broadcast only once.
	 */
	boolean mPanning = false;
	/**
	 * The system's scaled touch slop in pixels, read once in the constructor.
	 */
	int mTouchSlop;

	public ZagatMapView(Context context, GoogleMapOptions options)
	{
		super(context, options);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void showCurrentLocation(boolean show)
	{
		getMap().setMyLocationEnabled(show);
	}

	/**
	 * Only watches the touches; the map still receives every event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPanning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, with a slop of 16 px, a finger moving from x 100 to x 117 travels 17 px
			// and starts the drag. Either axis alone is enough.
			if (!mPanning && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop))
			{
				mPanning = true;
				getContext().sendBroadcast(new Intent("MapPanning"));
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture also ends the drag, so "MapPan" follows every "MapPanning".
		case MotionEvent.ACTION_CANCEL:
			if (mPanning)
			{
				mPanning = false;
				getContext().sendBroadcast(new Intent("MapPan"));
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
