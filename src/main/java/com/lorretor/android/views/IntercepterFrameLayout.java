/*
 * A FrameLayout that passes each touch event to an optional GestureDetector and tells an optional
 * listener about ACTION_UP. onInterceptTouchEvent runs the same check through onTouchCheck. When
 * the detector consumes an event, or children are disabled, the layout intercepts, and later
 * events then reach its own onTouchEvent.
 */
package com.lorretor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class IntercepterFrameLayout extends FrameLayout {
	private GestureDetector mGestureDetector;
	private IntercepterListener mInterceptListener;
	/**
	 * When true, both touch paths report every event as consumed, which keeps touches away from
	 * the children.
	 */
	private boolean mDisabled = false;
	public interface IntercepterListener{
		public void OnActionUp();
	}
	
	public IntercepterFrameLayout(Context context) {
		super(context);
	}
	
	public IntercepterFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IntercepterFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if(mGestureDetector != null)
			result = mGestureDetector.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP)
			if(mInterceptListener != null)
				mInterceptListener.OnActionUp();
		
		if(!result){
			result = super.onTouchEvent(event);
		}
		else{
			// The superclass still sees events the detector consumed, so the layout's own touch
			// handling stays in step.
			super.onTouchEvent(event);
		}
		if(mDisabled)
			return mDisabled;
		return result;
	}
	
	/**
	 * Does the same detection and ACTION_UP notification as onTouchEvent, but does not call the
	 * superclass.
	 */
	public boolean onTouchCheck(MotionEvent event){
		boolean result = false;
		if(mGestureDetector != null)
			result = mGestureDetector.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP)
			if(mInterceptListener != null)
				mInterceptListener.OnActionUp();
		
		if(mDisabled)
			return mDisabled;		
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean eaten = onTouchCheck(ev);
		if(eaten){
			// The superclass result is ignored. Returning true sends the children a cancel and
			// routes later events to this layout.
			super.onInterceptTouchEvent(ev);
			return true;
		}
		else if(mDisabled)
			return true;
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setDisableChildren(boolean disabled){
		mDisabled = disabled;
	}
	
	/**
	 * The detector sees every touch event before the layout's own handling; null stops gesture detection.
	 */
	public void setGestureDetector(GestureDetector detector){
		mGestureDetector = detector;
	}
	
	public void setIntercepterListener(IntercepterListener listener){
		mInterceptListener = listener;
	}
}
