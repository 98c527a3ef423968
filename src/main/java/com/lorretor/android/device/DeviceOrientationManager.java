package com.lorretor.android.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility class that allows you to listen for orientation changes
 * 
 * Register on onResume and unregister on onPause
 * 
 */
public class DeviceOrientationManager 
{
	private OrientationEventListener mOrientationListener;
	/**
	 * The state starts as landscape, so a first landscape reading triggers no callback.
	 */
	private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private int mFirstQuadrant = 45;
	private int mSecondQuadrant = 135;
	private int mThirdQuadrant = 225;
	private int mFourthQuadrant = 315;
	private DeviceOrientationChangedListener mListener;
	private Timer mCallTimer;

	
	public interface DeviceOrientationChangedListener 
	{
		public void onDeviceOrientationChange(int orientation);
	}

	public DeviceOrientationManager(Context context, int sensorManagerDelay, final long delayMillis) 
	{
		mOrientationListener  = new OrientationEventListener(context, sensorManagerDelay) 
		{
			@Override
			public void onOrientationChanged(int orientation) 
			{
				// Each branch runs only on a change of state. With the defaults, 46–134 is
				// landscape, 225–315 reverse landscape, 316–359 and 0–45 portrait, and 135–224
				// reverse portrait. ORIENTATION_UNKNOWN (-1, device flat) changes nothing.
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 
				{
					if(orientation > mFirstQuadrant && orientation < mSecondQuadrant)
					{
						mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						scheduleListener(delayMillis);
					}					
				}
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) 
				{
					if(orientation >= mThirdQuadrant && orientation <= mFourthQuadrant)
					{
						mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						scheduleListener(delayMillis);
					}
				}
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
				{
					if(orientation > mFourthQuadrant || (orientation >= 0 && orientation <= mFirstQuadrant))
					{
						mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						scheduleListener(delayMillis);
					}			  
				}
				if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) 
				{
					if(orientation >= mSecondQuadrant && orientation < mThirdQuadrant)
					{
						mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						scheduleListener(delayMillis);
					}			  
				}
			}
		};
	}

	/**
	 * Sets the orientation ranges for each 90 degrees of rotation, note that second must be higher than first,
	 * third higher than second and fourth higher than third
	 * 
	 * @param firstQuadrant
	 *            the first 90 degrees of device orientation will be quadrant 1 (0 degrees)
	 * @param secondQuadrant
	 *            the second 90 degrees of device orientation will be quadrant 2 (90 degrees)
	 * @param thirdQuadrant
	 *            the third 90 degrees of device orientation will be quadrant 3 (180 degrees)
	 * @param fourthQuadrant
	 *            the fourth 90 degrees of device orientation will be quadrant 4 (270 degrees)
	 */
	public void setQuadrants(int firstQuadrant, int secondQuadrant, int thirdQuadrant, int fourthQuadrant) 
	{
		// The quadrants are set in ascending order, so each check compares against the already
		// updated lower bound. setFirstQuadrant itself checks no ordering.
		setFirstQuadrant(firstQuadrant);
		setSecondQuadrant(secondQuadrant);
		setThirdQuadrant(thirdQuadrant);
		setFourthQuadrant(fourthQuadrant);
	}
	
	private void checkBounds(int quadrant)
	{
		if(quadrant < 0 || quadrant > 360) 
		{
			throw new IllegalArgumentException("Each quadrant must be between 0 and 360 degrees"); 
		} 		
	}
	
	/**
     * {@link #setQuadrants(int, int, int, int)}
	 * @param firstQuadrant
	 */
	public void setFirstQuadrant(int firstQuadrant) 
	{
		checkBounds(firstQuadrant);
		mFirstQuadrant = firstQuadrant;
	}
	
	/**
     * {@link #setQuadrants(int, int, int, int)}
	 * @param secondQuadrant
	 */
	public void setSecondQuadrant(int secondQuadrant) 
	{
		checkBounds(secondQuadrant);

		if(secondQuadrant <= mFirstQuadrant) 
		{
			throw new IllegalArgumentException("Second quadrant must be higher than the first");
		} 
		mSecondQuadrant = secondQuadrant;
	}

	/**
     * {@link #setQuadrants(int, int, int, int)}
	 * @param thirdQuadrant
	 */
	public void setThirdQuadrant(int thirdQuadrant) 
	{
		checkBounds(thirdQuadrant);
		
		if(thirdQuadrant <= mSecondQuadrant) 
		{
			throw new IllegalArgumentException("Third quadrant must be higer than the second");
		} 
		mThirdQuadrant = thirdQuadrant;
	}
	
	/**
     * {@link #setQuadrants(int, int, int, int)}
	 * @param fourthQuadrant
	 */
	public void setFourthQuadrant(int fourthQuadrant) 
	{
		checkBounds(fourthQuadrant);
		
		if( fourthQuadrant <= mThirdQuadrant) 
		{
			throw new IllegalArgumentException("Fourth quadrant must be higher than the third");
		} 
	    mFourthQuadrant = fourthQuadrant;
	}
	
	private void scheduleListener(final long delayMillis) 
	{
		// Without a listener nothing is scheduled, but mOrientation is still tracked.
		if(mListener != null) 
		{
			// A new reading cancels the pending call, so only the last change within delayMillis
			// reaches the listener. A cancelled Timer cannot be reused, hence the new one.
			if(mCallTimer != null) 
			{
				mCallTimer.cancel();
				mCallTimer.purge();
			}
			
			mCallTimer = new Timer();
			
			mCallTimer.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					  // This runs on the Timer's background thread and reads mOrientation when it
					  // fires, not when it was scheduled. The listener may have been removed since.
					  DeviceOrientationChangedListener listener = mListener;
					  if(listener != null)
						  listener.onDeviceOrientationChange(mOrientation);
				}
			}, delayMillis);			
		}
	}

    /**
     * Sets the listener that will receive any changes in the device orientation
     * 
     * @param listener
     * {@link #setQuadrants(int, int, int, int)}
     * {@link #enable()}
     */
	public void setDeviceOrientationChangedListener(DeviceOrientationChangedListener listener) 
	{
		mListener = listener;
	}

	/**
	 * Call this method when your application/activity is in the foreground
	 * 
	 * {@link #disable()} {@link #setQuadrants(int, int, int, int)}
	 */
	public boolean enable() 
	{
		// If the device cannot detect orientation, the listener stays off, no callbacks arrive,
		// and false is returned.
		if(mOrientationListener.canDetectOrientation()) 
		{
			mOrientationListener.enable();
		} 

		return mOrientationListener.canDetectOrientation();
	}

	/**
	 * Call this method when your application/activity leaves the foreground
	 * 
	 * {@link #enable()} {@link #setQuadrants(int, int, int, int)}
	 */
	public void disable()
	{
		if(mOrientationListener.canDetectOrientation()) 
		{
			mOrientationListener.disable();
		}
	}
	
	public int getCurrentOrientation() {
		return mOrientation;
	}
}
