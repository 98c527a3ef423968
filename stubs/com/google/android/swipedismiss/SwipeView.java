/*
 * Stand-in for com.google.android.swipedismiss.SwipeView: the base class of the app's POIView,
 * from a library that no registry serves (its original behaviour is not known).
 * A FrameLayout row that can be dragged sideways while canSwipe() allows it and slides back when
 * let go. Only a drag that starts on a child that takes touches is seen; a vertical drag stays
 * with the list.
 */
package com.google.android.swipedismiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class SwipeView extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether a swipe may remove the row. Nothing here removes rows; the hook is the subclass's. */
    public abstract boolean canDismiss();

    /** Whether the row may be dragged sideways now. */
    public abstract boolean canSwipe();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                if (!mSwiping && canSwipe() && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwiping) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - mDownX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                animate().translationX(0);
                break;
        }
        return true;
    }
}
