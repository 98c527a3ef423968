/*
 * Stand-in for devsmart's HorizontalListView (com.devsmart.android.ui): a one-file library that
 * no registry serves.
 * An AdapterView that lays its items out left to right at their measured widths and its full
 * height, scrolls them by drag and fling, and reports a tap with the item's own view. Touches go
 * through onTouchEvent only (the app's OnTouchListener calls it itself); children get none.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;

public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /** Unused item views, one queue per view type. */
    private final ArrayList<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    /** Adapter position of the leftmost child, and that child's left edge in scrolled coordinates. */
    private int mFirstPosition;
    private int mFirstLeft;
    private int mScrollX;
    private int mMaxScrollX = Integer.MAX_VALUE;
    private boolean mDataChanged;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect frame = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(frame);
                    if (frame.contains((int) e.getX(), (int) e.getY())) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mRecycled.clear();
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mScrollX = 0;
        mMaxScrollX = Integer.MAX_VALUE;
        mDataChanged = false;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Items here are tapped, not selected. */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /** Without an exact height, takes the first item's height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
                && mAdapter.getCount() > 0) {
            View first = getChildCount() > 0 && mFirstPosition == 0 ? getChildAt(0) : obtainView(0);
            first.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = first.getMeasuredHeight();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            if (first.getParent() == null) {
                recycle(0, first);
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (mDataChanged || mFirstPosition + getChildCount() > count) {
            mDataChanged = false;
            removeAllViewsInLayout();
            mRecycled.clear();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mScrollX = 0;
            mMaxScrollX = Integer.MAX_VALUE;
            mScroller.forceFinished(true);
        }
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
        int width = getWidth();

        // Drop children scrolled out of sight, then fill the gaps; end is the right edge of the
        // last child in scrolled coordinates.
        dropLeft();
        int end = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            end += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            if (end - last.getMeasuredWidth() - mScrollX < width) {
                break;
            }
            end -= last.getMeasuredWidth();
            removeViewInLayout(last);
            recycle(mFirstPosition + getChildCount(), last);
        }
        while (end - mScrollX < width && mFirstPosition + getChildCount() < count) {
            end += addItem(mFirstPosition + getChildCount(), -1);
        }
        dropLeft();
        // Once the last item is in, the scroll range is known.
        if (mFirstPosition + getChildCount() >= count) {
            mMaxScrollX = Math.max(0, end - width);
            if (mScrollX > mMaxScrollX) {
                mScrollX = mMaxScrollX;
                mScroller.forceFinished(true);
            }
        }
        while (mFirstLeft - mScrollX > 0 && mFirstPosition > 0) {
            mFirstLeft -= addItem(--mFirstPosition, 0);
        }

        int x = mFirstLeft - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        if (!mScroller.isFinished()) {
            post(new Runnable() {
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void dropLeft() {
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            if (mFirstLeft + first.getMeasuredWidth() - mScrollX > 0) {
                return;
            }
            mFirstLeft += first.getMeasuredWidth();
            removeViewInLayout(first);
            recycle(mFirstPosition++, first);
        }
    }

    /** Adds the item's view at index (-1: the end) and returns its width. */
    private int addItem(int position, int index) {
        View child = obtainView(position);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        return child.getMeasuredWidth();
    }

    private View obtainView(int position) {
        LinkedList<View> queue = queue(mAdapter.getItemViewType(position));
        return mAdapter.getView(position, queue == null ? null : queue.poll(), this);
    }

    private void recycle(int position, View view) {
        LinkedList<View> queue = queue(mAdapter.getItemViewType(position));
        if (queue != null) {
            queue.offer(view);
        }
    }

    /** The queue for a view type, or null for views the adapter does not want recycled. */
    private LinkedList<View> queue(int viewType) {
        if (viewType < 0) {
            return null;
        }
        while (mRecycled.size() <= viewType) {
            mRecycled.add(new LinkedList<View>());
        }
        return mRecycled.get(viewType);
    }
}
