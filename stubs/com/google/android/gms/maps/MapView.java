/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.MapView): the Maps library
 * is a Google renderer that no registry serves in the API this app calls.
 * A FrameLayout that holds a GoogleMap. It draws no tiles: a plain background, the markers' own
 * images at their positions, the my-location dot and the open info window. Dragging pans the
 * camera; tapping a marker opens its info window; tapping the window reports the click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final String STATE_KEY = "MapViewCamera";

    private final GoogleMap mMap;
    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> mIcons = new SparseArray<Drawable>();

    private Marker mInfoMarker;
    private View mInfoWindow;
    private final Rect mInfoRect = new Rect();

    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mPanning;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        CameraPosition camera = options.mCamera != null ? options.mCamera
                : new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
        mMap = new GoogleMap(this, camera, new UiSettings(options));
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E4DA);
    }

    /** The map, ready at once. */
    public GoogleMap getMap() {
        return mMap;
    }

    /** Restores the camera saved by onSaveInstanceState(Bundle). */
    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
        if (state != null) {
            mMap.setCamera(new CameraPosition(new LatLng(state.getDouble("latitude"), state.getDouble("longitude")),
                    state.getFloat("zoom")));
        }
    }

    public void onResume() {
        mMap.startLocating();
    }

    public void onPause() {
        mMap.stopLocating();
    }

    public void onDestroy() {
        mMap.destroy();
        hideInfoWindow();
        mIcons.clear();
    }

    /** Drops the cached marker images; they are loaded again when next drawn. */
    public void onLowMemory() {
        mIcons.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("latitude", camera.target.latitude);
        state.putDouble("longitude", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        outState.putBundle(STATE_KEY, state);
    }

    float getDensity() {
        return mDensity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The visible region changed with the view.
        mMap.cameraChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        Rect bounds = new Rect();
        for (Marker marker : mMap.mMarkers) {
            Drawable icon = markerBounds(marker, projection, bounds);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                // A plain red circle stands in for the default marker, where the library draws its
                // red pin image.
                mPaint.setColor(Color.RED);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, mPaint);
            }
        }
        if (mMap.getMyLocation() != null) {
            Point point = projection.toScreenLocation(
                    new LatLng(mMap.mMyLocation.getLatitude(), mMap.mMyLocation.getLongitude()));
            // A fixed-size dot with no accuracy circle, unlike the library's my-location layer.
            mPaint.setColor(0xFF3366FF);
            canvas.drawCircle(point.x, point.y, 6 * mDensity, mPaint);
        }
        if (mInfoWindow != null) {
            markerBounds(mInfoMarker, projection, bounds);
            int width = mInfoWindow.getMeasuredWidth();
            int height = mInfoWindow.getMeasuredHeight();
            int left = bounds.centerX() - width / 2;
            mInfoRect.set(left, bounds.top - height, left + width, bounds.top);
            canvas.save();
            canvas.translate(mInfoRect.left, mInfoRect.top);
            mInfoWindow.draw(canvas);
            canvas.restore();
        }
    }

    /** Sets bounds to where the marker is drawn (its image stands on its point) and returns the image, or null for the default dot. */
    private Drawable markerBounds(Marker marker, Projection projection, Rect bounds) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Drawable icon = null;
        if (marker.getIcon() != null) {
            int id = marker.getIcon().getResourceId();
            icon = mIcons.get(id);
            if (icon == null) {
                icon = getResources().getDrawable(id);
                mIcons.put(id, icon);
            }
        }
        int width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (16 * mDensity);
        int height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : width;
        bounds.set(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
        return icon;
    }

    /**
     * Only a one-finger drag is handled: there is no pinch or double-tap zoom, rotation, tilt or
     * fling as in the library, whatever UiSettings holds.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mPanning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPanning && mMap.getUiSettings().mScrollGesturesEnabled
                        && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mPanning = true;
                }
                if (mPanning) {
                    // The point under the finger stays under it: the centre moves the other way.
                    LatLng target = mMap.getProjection().fromScreen(getWidth() / 2.0 + mLastX - x,
                            getHeight() / 2.0 + mLastY - y);
                    mMap.setCamera(new CameraPosition(target, mMap.getCameraPosition().zoom));
                    mLastX = x;
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPanning) {
                    mMap.cameraChanged();
                } else {
                    tap((int) x, (int) y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPanning) {
                    mMap.cameraChanged();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** A tap on the info window reports it; on a marker opens that marker's window; elsewhere closes it. */
    private void tap(int x, int y) {
        if (mInfoWindow != null && mInfoRect.contains(x, y)) {
            if (mMap.mOnInfoWindowClickListener != null) {
                mMap.mOnInfoWindowClickListener.onInfoWindowClick(mInfoMarker);
            }
            return;
        }
        Projection projection = mMap.getProjection();
        Rect bounds = new Rect();
        for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.mMarkers.get(i);
            markerBounds(marker, projection, bounds);
            if (bounds.contains(x, y)) {
                // The camera stays put, whereas the library's default marker tap also moves the
                // camera to the marker.
                showInfoWindow(marker);
                return;
            }
        }
        hideInfoWindow();
    }

    /**
     * Asks the adapter for the whole window, then for its contents in a plain frame, then falls
     * back to the title; with none of these no window opens.
     */
    void showInfoWindow(Marker marker) {
        // The default window holds the title alone, where the library's also shows the snippet;
        // and the window here is a live view drawn on every frame, where the library draws a
        // one-time image of it.
        GoogleMap.InfoWindowAdapter adapter = mMap.mInfoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setTextColor(Color.BLACK);
                title.setText(marker.getTitle());
                contents = title;
            }
            if (contents != null) {
                FrameLayout frame = new FrameLayout(getContext());
                int pad = (int) (8 * mDensity);
                frame.setPadding(pad, pad, pad, pad);
                frame.setBackgroundColor(Color.WHITE);
                frame.addView(contents);
                window = frame;
            }
        }
        mInfoMarker = window != null ? marker : null;
        mInfoWindow = window;
        if (window != null) {
            window.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        invalidate();
    }

    void hideInfoWindow() {
        mInfoMarker = null;
        mInfoWindow = null;
        invalidate();
    }
}
