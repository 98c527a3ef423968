/*
 * Stand-in for StickyListHeaders 1.x (com.emilsjolander.components.stickylistheaders): the old
 * package and its ListView-based API are served by no registry.
 * A ListView that shows a section header above each row where the header id changes, and keeps
 * the header of the first visible row's section pinned at the top. Taps on the pinned header go
 * to its clickable views.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter mStickyAdapter;
    private boolean mDrawingListUnderStickyHeader = true;
    private View mHeader;
    private int mHeaderPosition = -1;
    private View mTouchTarget;
    private boolean mHeaderTouched;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mHeaderPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mHeaderPosition = -1;
        }
    };

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With true the rows scroll on under the pinned header; with false they are cut off below it. */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mStickyAdapter != null) {
            mStickyAdapter.unregisterDataSetObserver(mObserver);
        }
        mStickyAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
        mHeader = null;
        mHeaderPosition = -1;
        if (mStickyAdapter != null) {
            mStickyAdapter.registerDataSetObserver(mObserver);
            adapter = new SectionAdapter(mStickyAdapter);
        }
        super.setAdapter(adapter);
    }

    /** The pinned header, or null when none shows. Fetched again only when the first row changes. */
    private View pinnedHeader() {
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mStickyAdapter == null || getChildCount() == 0 || position < 0
                || position >= mStickyAdapter.getCount()) {
            return null;
        }
        if (position != mHeaderPosition) {
            mHeaderPosition = position;
            mHeader = mStickyAdapter.getHeaderView(position, mHeader, this);
        }
        // A header that is also a row on screen shows as that row.
        if (mHeader == null || mHeader.getParent() != null) {
            return null;
        }
        if (mHeader.isLayoutRequested() || mHeader.getWidth() != getWidth()) {
            ViewGroup.LayoutParams params = mHeader.getLayoutParams();
            int heightSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
            mHeader.layout(0, 0, getWidth(), mHeader.getMeasuredHeight());
        }
        return mHeader;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View header = pinnedHeader();
        if (header == null || mDrawingListUnderStickyHeader) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            canvas.clipRect(0, header.getHeight(), getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        }
        if (header != null) {
            header.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View header = pinnedHeader();
            mHeaderTouched = header != null && event.getY() < header.getHeight();
            mTouchTarget = mHeaderTouched ? findClickable(header, event.getX(), event.getY()) : null;
            if (mTouchTarget != null) {
                mTouchTarget.setPressed(true);
                invalidate();
            }
        }
        if (!mHeaderTouched) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mHeaderTouched = false;
            if (mTouchTarget != null) {
                mTouchTarget.setPressed(false);
                if (action == MotionEvent.ACTION_UP && mHeader != null && event.getY() < mHeader.getHeight()) {
                    mTouchTarget.performClick();
                }
                mTouchTarget = null;
            }
            invalidate();
        }
        return true;
    }

    /** The innermost clickable view under (x, y), in view's own coordinates. */
    private static View findClickable(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x + group.getScrollX();
            float localY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()) {
                    View found = findClickable(child, localX - child.getLeft(), localY - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() && view.isEnabled() ? view : null;
    }

    /**
     * Shows the sticky adapter's rows, each row whose header id differs from the row before
     * topped by its header: the two go in a Section, of a view type of its own.
     */
    private static final class SectionAdapter implements ListAdapter {

        private final StickyListHeadersAdapter mAdapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            mAdapter = adapter;
        }

        private boolean startsSection(int position) {
            return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (!startsSection(position)) {
                return mAdapter.getView(position, convertView, parent);
            }
            int itemType = mAdapter.getItemViewType(position);
            Section section = convertView instanceof Section ? (Section) convertView : null;
            View oldItem = section != null && section.mItemType == itemType ? section.getChildAt(1) : null;
            View header = mAdapter.getHeaderView(position, section != null ? section.getChildAt(0) : null, parent);
            View item = mAdapter.getView(position, oldItem, parent);
            if (section == null) {
                section = new Section(parent.getContext());
            }
            section.mItemType = itemType;
            if (section.getChildAt(0) != header || section.getChildAt(1) != item) {
                section.removeAllViews();
                for (View child : new View[] { header, item }) {
                    if (child.getParent() instanceof ViewGroup) {
                        ((ViewGroup) child.getParent()).removeView(child);
                    }
                    section.addView(child);
                }
            }
            return section;
        }

        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        public int getItemViewType(int position) {
            int type = mAdapter.getItemViewType(position);
            return type < 0 ? type : startsSection(position) ? mAdapter.getViewTypeCount() : type;
        }

        public int getCount() {
            return mAdapter.getCount();
        }

        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /** A row that starts a section: its header above the adapter's own row view. */
    private static final class Section extends LinearLayout {

        int mItemType;

        Section(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
