/*
 * Slides a content view sideways to reveal a menu pane under it, driven by open/close animations
 * and by fling and drag gestures on the content. onCreate finds the content and menu views,
 * records the content's resting margins and attaches a gesture detector, and can load a menu
 * fragment named in the launching intent. openMenu and closeMenu animate the "ContentMargins"
 * property between the current offset and mMenuShift or 0, reporting state changes to an
 * OnSlideListener. Drags move the content pixel by pixel through setContentMargins(int), and
 * OnActionUp snaps a half-open content to the nearer end. Every movement path is skipped unless a
 * "MenuFrag" fragment exists and the slider is unlocked.
 */
package com.lorretor.android.slidingmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorretor.android.R;
import com.lorretor.android.activities.ActivityModule;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.views.IntercepterFrameLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Slides out a menu from the left side of the screen
 */
public class SliderModule extends ActivityModule implements IntercepterFrameLayout.IntercepterListener {

	View mMenu;
	IntercepterFrameLayout mContent;
	/**
	 * On each animation the listener hears the *_START value then ANIMATING, and at the end the
	 * *_END value then OPEN or CLOSE, while currentState only takes ANIMATING, OPEN or CLOSE.
	 */
	public enum SliderState{
		OPEN_START,//when we are just going to start opening
		OPEN_END,//when we just finished opening
		OPEN_CANEL,//opening animation was cancelled
		OPEN_REPEAT,//opening animation repeated
		CLOSE_START,//starting to close
		CLOSE_END,//just finished closing
		CLOSE_CANEL,//closing animation was cancelled
		CLOSE_REPEAT,//closing animation repeated
		OPEN,//fully open
		CLOSE,//fully closed
		ANIMATING//currently animating
	}
	public SliderState currentState = SliderState.CLOSE;


	/**
	 * Fraction of the screen width the content slides over when the menu is open
	 */
	private float mMenuShift = 0.8f;
	/**
	 * Duration in milliseconds of each open or close animation.
	 */
	private int mAniTime = 200;
	/**
	 * Set only when an animation ends, so during a drag from the closed position it stays false
	 * and gesture code keeps treating the menu as closed.
	 */
	private boolean mMenuOpen;
	/**
	 * Resting left and right margins of the content, read once in onCreate; every offset is added
	 * to the left one so the closed position is the content's original place.
	 */
	private int contentLeftMarg;
	private int contentRightMarg;
	OnSlideListener mListener;
	private boolean mIsLocked = false;

	/**
	 * Holds the animation in progress so a new open or close can end it first; cleared when an
	 * animation ends.
	 */
	private AnimatorSet mAnimator;
	private int mContentOriginX;

	public interface SliderModulePositionChangeCallback {
		//newXPositionLeftMargin <- the new left position of the content
		//currentXPositionLeft <- the current left position of the content
		//maxSlide <- just the screen width * the percent you are sliding over
		void offsetChanged(int newXPositionLeftMargin, int currentXPositionLeft, int maxSlide);
	}

	/**
	 * Told of each content move before the move is applied, with the target left, the current left
	 * and the full open distance.
	 */
	private SliderModulePositionChangeCallback mCallback;

	/**
	 * Registers slider_layout; onCreate then looks up ContentPane or ContentView and MenuView by
	 * id in the activity.
	 */
	public SliderModule() {
		super();
		setMainLayout(R.layout.slider_layout);
	}

	public interface OnSlideListener{
		void onSlideAction(SliderState state);
	}

	public void setOnSlideListener(OnSlideListener listener){
		mListener = listener;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		try {
			// ContentPane is preferred and ContentView is the fallback; both branches wire up the
			// same gesture detector and listener, and any exception here is swallowed, leaving the
			// fields at their defaults.
			if (((FragmentActivity)context).findViewById(R.id.ContentPane) != null){

				mContent = (IntercepterFrameLayout) ((FragmentActivity)context).findViewById(R.id.ContentPane);
				GestureDetector detector = new GestureDetector(context, new MenuGestureDetector());
				mContent.setGestureDetector(detector);
				mContent.setIntercepterListener(this);

					contentLeftMarg = ((RelativeLayout.LayoutParams)mContent.getLayoutParams()).leftMargin;
					contentRightMarg = ((RelativeLayout.LayoutParams)mContent.getLayoutParams()).rightMargin;

					// find the x position of the contentView for easy reference
				    int location[] = {0,0};
				    mContent.getLocationOnScreen(location);
				    mContentOriginX = location[0];
				
			} else {
				mContent = (IntercepterFrameLayout) ((FragmentActivity)context).findViewById(R.id.ContentView);
				GestureDetector detector = new GestureDetector(context, new MenuGestureDetector());
				mContent.setGestureDetector(detector);
				mContent.setIntercepterListener(this);

					contentLeftMarg = ((RelativeLayout.LayoutParams)mContent.getLayoutParams()).leftMargin;
					contentRightMarg = ((RelativeLayout.LayoutParams)mContent.getLayoutParams()).rightMargin;
					
					// find the x position of the contentView for easy reference
				    int location[] = {0,0};
				    mContent.getLocationOnScreen(location);
				    mContentOriginX = location[0];
				
			}
		} catch (Throwable t){

		}
	    mMenu = ((FragmentActivity)context).findViewById(R.id.MenuView);
	    if (mMenu != null){
	    	int width;
		    //if we selected a width of fill parent, we want to be 80% of that width, 
	    	//so we are changing that width
	    	if (mMenu.getLayoutParams().width == RelativeLayout.LayoutParams.MATCH_PARENT){
	    		width = mContent.getContext().getResources().getDisplayMetrics().widthPixels;
		    	double maxSlide = Math.ceil((width * mMenuShift));
		    	mMenu.getLayoutParams().width = (int)maxSlide;
		    	
		    	mMenuShift = (float) (maxSlide - contentLeftMarg) / width;
	    	}
	    	
	    	String frag = null;
	    	Bundle extras = null;
	    	
	    	// The launching intent may name a fragment class in "menu_fragment_load" with
	    	// arguments in "menu_fragment_extras"; read errors only print a stack trace and
	    	// nothing is loaded.
	    	if (((FragmentActivity)getContext()).getIntent().hasExtra("menu_fragment_load")){
	    		try {
	    			frag = ((FragmentActivity)getContext()).getIntent().getStringExtra("menu_fragment_load");
	    			extras = ((FragmentActivity)getContext()).getIntent().getBundleExtra("menu_fragment_extras");
	    			
	    		} catch (Throwable t){
	    			t.printStackTrace();
	    		}
	    		
	    	}
	    	
	    	if (StringUtils.stringNotNullOrEmpty(frag)){
	    		createMenuFrag(frag, extras);
	    	}
	    }
	}
	
	public void createMenuFrag(String frag, Bundle extras){
		createFrag(frag, R.id.MenuView, "MenuFrag", extras);
	}
	
	/**
	 * The "MenuFrag" tag is the one createMenuFrag passes to createFrag, so this reports whether a
	 * menu fragment was ever placed; with no context it is false.
	 */
	public boolean hasMenuFragment(){
		boolean ret = false;
		if (getContext() != null){
			Fragment menuFrag = ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentByTag("MenuFrag");
			ret = menuFrag != null;
		}
		
		return ret;
	}
	
	public void createContentFrag(String frag, Bundle extras){
		createFrag(frag, R.id.ContentView, "ContentFrag", extras);
	}
	
	/**
	 * Instantiates the fragment by class name through its no-argument constructor; if lookup or
	 * construction fails the stack trace is printed and no fragment replaces the container.
	 */
	protected void createFrag(String frag, int containerId, String tag, Bundle extras){
		
		Fragment newFrag = null;
		
		try {
			Class fragClass = Class.forName(frag);
			newFrag = (Fragment)fragClass.newInstance();
		} catch (Throwable t){
			t.printStackTrace();
		}
		
		if (newFrag != null){
			if (extras != null) newFrag.setArguments(extras);
			replaceFragment(newFrag, false, containerId, tag);
		}
	}

	@SuppressLint("NewApi")
	public void openMenu(){
		// Any running animation is ended first, which jumps it to its final value and fires its
		// end callbacks before the new one starts.
		if (hasMenuFragment() && !isLocked()){
			if (mAnimator != null) {
				mAnimator.end();
				mAnimator = null;
			}
	    	mAnimator = new AnimatorSet();
	    	
	    	mAnimator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.OPEN_CANEL);
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.OPEN_END);
					currentState = SliderState.OPEN;
					if (mListener != null) mListener.onSlideAction(SliderState.OPEN);
					
					if (mAnimator != null) mAnimator = null;
					mMenuOpen = true;
					mContent.setDisableChildren(mMenuOpen);
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.OPEN_REPEAT);
				}

				@Override
				public void onAnimationStart(Animator arg0) {

					if (mListener != null) mListener.onSlideAction(SliderState.OPEN_START);
					currentState = SliderState.ANIMATING;
					if (mListener != null) mListener.onSlideAction(SliderState.ANIMATING);
					
				}
	    		
	    	});
	    	
	    	float currentOffSet = getCurrentOffset();
	    	
			// ObjectAnimator calls setContentMargins with float values, so the content moves from
			// its current fraction of screen width to mMenuShift.
			mAnimator.playTogether(
					ObjectAnimator.ofFloat(this, "ContentMargins", currentOffSet, mMenuShift)
	    			);
	    	
			mAnimator.setDuration(mAniTime).start();
		}
	}
	
	/**
	 * Mirror of openMenu: same guards and callbacks, but animates the fraction down to 0 and
	 * clears mMenuOpen at the end.
	 */
	public void closeMenu(){
		if (hasMenuFragment() && !isLocked()){
			if (mAnimator != null) {
				mAnimator.end();
				mAnimator = null;
			}
	    	mAnimator = new AnimatorSet();	    	
	    	
	    	mAnimator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.CLOSE_CANEL);
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.CLOSE_END);
					currentState = SliderState.CLOSE;
					if (mListener != null) mListener.onSlideAction(SliderState.CLOSE);
					if (mAnimator != null) mAnimator = null;
					mMenuOpen = false;
					// Passes false so the content's children are enabled again once closed.
					mContent.setDisableChildren(mMenuOpen);
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.CLOSE_REPEAT);
				}

				@Override
				public void onAnimationStart(Animator arg0) {
					if (mListener != null) mListener.onSlideAction(SliderState.CLOSE_START);
					currentState = SliderState.ANIMATING;
					if (mListener != null) mListener.onSlideAction(SliderState.ANIMATING);					
				}
	    		
	    	});
	    	
	    	float currentOffSet = getCurrentOffset();
	    	
			mAnimator.playTogether(
	    	    	ObjectAnimator.ofFloat(this, "ContentMargins", currentOffSet, 0f)
	    			);
	    	
			mAnimator.setDuration(mAniTime).start();
		}
	}

	@SuppressWarnings("static-access")
	@SuppressLint("NewApi")
	public void setContentMargins(float value){
		int width = mContent.getContext().getResources().getDisplayMetrics().widthPixels;
		int offSet;
		
		if (value < 0){
			offSet = 0;
		} else {
			offSet = (int) Math.ceil((width * value));
		}
		double maxSlide = Math.ceil((width * mMenuShift));
    	
		// From API 14 the view is moved with setX; older versions move it by changing layout
		// margins instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if (mCallback != null)
				mCallback.offsetChanged(contentLeftMarg + offSet, (int)mContent.getX(), (int)maxSlide);
			mContent.setX(contentLeftMarg + offSet);
		} else {
			// move the content by adjusting its layout margins
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
			if (mCallback != null)
				mCallback.offsetChanged(contentLeftMarg + offSet, lp.leftMargin, (int)maxSlide);

			int top = lp.topMargin;
			int bottom = lp.bottomMargin;

			// The right margin is reduced by the same offset so the content keeps its width while
			// shifted.
			lp.setMargins(contentLeftMarg + offSet, top, -offSet + contentRightMarg, bottom);
			
			mContent.setLayoutParams(lp);
		}
	}

	/**
	 * Takes a pixel offset clamped to 0..ceil(width × mMenuShift); e.g. with 1080 px and 0.8 a
	 * value of 900 becomes 864.
	 */
	public void setContentMargins(int value){
		int width = mContent.getContext().getResources().getDisplayMetrics().widthPixels;
		
		double maxSlide = Math.ceil((width * mMenuShift));
		
		//clamp to the allowed slide range
		if (value < 0){
			value = 0;
		}
		if (value > maxSlide){
			value = (int)maxSlide;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if (mCallback != null)
				mCallback.offsetChanged(contentLeftMarg + value, (int)mContent.getX(), (int)maxSlide);
			mContent.setX(contentLeftMarg + value);
		} else {
			// move the content by adjusting its layout margins
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
			
			if (mCallback != null)
				mCallback.offsetChanged(contentLeftMarg + value, lp.leftMargin, (int)maxSlide);
			int top = lp.topMargin;
			int bottom = lp.bottomMargin;

			lp.setMargins(contentLeftMarg + value, top, -value + contentRightMarg, bottom);
			
			mContent.setLayoutParams(lp);
		}
	}
	
	public float getCurrentOffset(){
		//current offset
		float offSet;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			float conCurrX = mContent.getX();
			
			float w = mContent.getContext().getResources().getDisplayMetrics().widthPixels;
	    	
			// Returns x past the resting left margin as a fraction of screen width, on the same
			// scale as mMenuShift and setContentMargins(float); 432 px on a 1080 px screen gives 0.4.
			offSet = (conCurrX - contentLeftMarg) / w;
		} else {
			// Before API 14 the position comes from the layout left, which the margin path of
			// setContentMargins updates.
			float conCurrX = mContent.getLeft();
			
			float w = mContent.getContext().getResources().getDisplayMetrics().widthPixels;
	    	
			offSet = (conCurrX - contentLeftMarg) / w;
		}
		return offSet;
	}

	public SliderState getState(){
		return currentState;
	}

	@Override
	public void OnActionUp(){
			// Finishing a drag: currX is the pixel distance past the resting left margin, read the
			// same way setContentMargins wrote it.
			if (hasMenuFragment() && !isLocked()){
				//current offset
				float currX;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					currX = mContent.getX() - contentLeftMarg;
				} else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
					currX = lp.leftMargin - contentLeftMarg;
				}
				
				int width = mContent.getContext().getResources().getDisplayMetrics().widthPixels;
				int openPosition = (int) Math.ceil(width * mMenuShift);

				boolean runningAnimator = (mAnimator != null && mAnimator.isRunning());
				
				//the content was left partway open, snap it to the nearest end
				if (currX != 0 && currX != openPosition && !runningAnimator){
					// openPosition / 2 is integer division; with openPosition 864 the threshold is
					// 432, so release at 500 opens and at 432 or below closes.
					double halfway = openPosition / 2;
					if (currX > halfway) openMenu();
					else closeMenu();					
				} else if (!runningAnimator) {
					
					//and it's greater the halfway of fully open, open it
					double halfway = openPosition / 2;
					if (currX > halfway && currX != openPosition){
						openMenu();
					//else close it
					} else if (currX < halfway && currX != 0) {
						closeMenu();
					}
				}
			}
	}

	/**
	 * Returns the current state of the slider
	 */
	public SliderState getCurrentState(){ return currentState; }

	public boolean isLocked() { return mIsLocked ;}
	public void setLocked(boolean inLock){ mIsLocked = inLock; }

	public void setSliderModulePositionChangeCallback(SliderModulePositionChangeCallback inCallback){ mCallback = inCallback; }

	class MenuGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    /**
	     * Width of the left-edge strip where a closed menu may be swiped open, passed through
	     * DeviceInfo.convertToDensity.
	     */
	    private final int SWIPE_AREA = 20;
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            float distX = e2.getRawX() - e1.getRawX();
        	
        	if (hasMenuFragment() && !isLocked()){
        		boolean didopen = false;
		        // Opening needs a closed menu, a fling that began inside the edge strip and
		        // rightward travel; an open menu closes on any leftward fling.
		        if (!mMenuOpen && e1.getRawX() < DeviceInfo.convertToDensity(SWIPE_AREA, getContext()) && distX > 0.0f) {
		        	didopen = true;
		        	openMenu();
		        } else if (mMenuOpen && distX < 0.0f) {
		            closeMenu();
		            didopen = true;
		        }

		        // Consumes the fling when it triggered an animation or the menu is open.
		        return didopen || mMenuOpen ? true : false;
        	} else {
        		return false;
        	}
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
        	boolean ret = false;
        	if (hasMenuFragment() && !isLocked()){
        		ret = true;
		    	// The start test uses e1.getX(), relative to the view, while the content follows
		    	// e2.getRawX(), the finger's screen x; e1 stays the same during one scroll, so a
		    	// drag begun at the edge keeps moving the content.
		    	boolean doingScroll = Math.abs(e1.getRawX() - e2.getRawX()) > 0.f;
		    	boolean startedMovingOnMargin = e1.getX() < DeviceInfo.convertToDensity(SWIPE_AREA, getContext()) && !mMenuOpen;
				// only slide the content when the menu is open or the drag began at the left edge
				if (doingScroll && (startedMovingOnMargin || mMenuOpen)) {
					// The content's left edge tracks the finger, clamped by
					// setContentMargins(int), and OnActionUp later snaps it open or shut.
					setContentMargins((int) e2.getRawX());
					return true;
				} 
					
				// With the menu closed and no edge drag, the result is taken from the base
				// listener instead of the true set above.
				if (!mMenuOpen)
					ret = super.onScroll(e1, e2, distanceX, distanceY);
        	}

			return ret;
        }
	}
}
