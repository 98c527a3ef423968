/*
 * Forwards list scroll callbacks to an optional wrapped listener, then adjusts every visible
 * POIView child on each scroll. The adjustment sets a vertical position for each child from how
 * much of its bottom is still on screen. The value is kept between zero and the child's image
 * height. Children that are not POIView are passed over. On platforms older than
 * ICE_CREAM_SANDWICH, each changed child also gets an explicit layout request.
 */
package com.google.android.zagat.scroll;

import android.graphics.Rect;
import android.os.Build;
import android.widget.AbsListView;

import com.google.android.zagat.views.POIView;

/**
 * The Class OnScrollListenerWrapper.
 */
public class OnScrollListenerWrapper implements AbsListView.OnScrollListener {
    
    /** The m listener. */
    AbsListView.OnScrollListener mListener;

    /**
     * instantiates a new on scroll listener wrapper.
     */
    public OnScrollListenerWrapper() {
        super();
    }
    
    /**
     * Instantiates a new on scroll wrapper listener.
     * 
     * @param onScrollListener the on scroll listener
     */
    public OnScrollListenerWrapper(AbsListView.OnScrollListener onScrollListener) {
        this();
        mListener = onScrollListener;
    }
    
    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mListener stays null after the no-argument constructor, so forwarding is skipped and
        // only the child adjustment runs.
        if(mListener != null) {
            mListener.onScrollStateChanged(view, scrollState);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if(mListener != null) {
            mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        
        // Runs after the wrapped listener, on every scroll event, so positions track the list
        // continuously.
        requestLayout(view);
    }

    /**
     * Request layout.
     * 
     * @param view the view
     */
    public void requestLayout(AbsListView view) {
        Rect rect = new Rect();
        for(int i=0; i < view.getChildCount(); i++) {
            try {
                // A child of another type fails this cast, and the empty catch moves on to the
                // next child.
                POIView child = (POIView)view.getChildAt(i);
                // The rect is in the child's own coordinates, so rect.bottom is the lowest visible
                // row; it equals the full height unless the child is clipped at the list's bottom
                // edge.
                child.getLocalVisibleRect(rect);
                int realHeight = rect.bottom;
                int totalHeight = child.getImageHeight() + child.getTextHeight();
                if(realHeight != totalHeight) {
                    // Example: image 200, text 50, visible bottom 120 gives 70; visible bottom 30
                    // gives -20, clamped to 0; the result always lies in [0, imageHeight].
                    int calcPos = realHeight - child.getTextHeight(); 
                    if(calcPos < 0)
                        calcPos = 0;
                    if(calcPos > child.getImageHeight())
                        calcPos = child.getImageHeight();
                    child.setYPosition(calcPos);
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        child.requestLayout();
                } else {
                    // Fully visible at the bottom: reset to the image height, but only when it
                    // differs, so an unchanged child triggers no layout request.
                    if(child.getYPosition() != child.getImageHeight()) {
                        child.setYPosition(child.getImageHeight());
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            child.requestLayout();
                    }
                }
            } catch (Throwable t){ }
        }
    }
}
