/*
 * Lists TaggableObject items in POIView rows, each row reporting its accept and cancel taps back
 * through onAction. Removal has two steps: remove(int) marks an item, getView passes that mark to
 * the row, and accept then drops the item while cancel clears the mark and grows the last swiped
 * row back with a height animation. Every notifyDataSetChanged also hooks a global layout listener
 * that asks the scroll wrapper to re-layout, and that hook stays until the next scroll change. Row
 * 1 can report app launch time once its image loads.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorretor.android.device.DeviceInfo;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.views.POIView;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Shows POIView rows and receives their accept/cancel actions. mRemovedObject marks the one item
 * that is pending removal.
 */
public class POIAdapter extends BaseAdapter implements POIView.POICallback {

	/**
	 * Backing list; setPOIs replaces the reference rather than copying it.
	 */
	ArrayList<TaggableObject> mPOIs = new ArrayList<TaggableObject>();
	private POIView.POILocation mLocation;
	/**
	 * Compared by identity in getView, so only that exact instance is drawn as pending.
	 */
	TaggableObject mRemovedObject;
	OnScrollListenerWrapper mListener;
	ListView mListView;
	Handler mHandler = new Handler();
	/**
	 * Row that the cancel branch of onAction animates back; set by setLastSwiped.
	 */
	private View mLastSwiped;

	@SuppressWarnings("unused")
	private POIAdapter() {
	}

	/**
	 * mLocation is passed to every row when it is non-null.
	 */
	public POIAdapter(POIView.POILocation inLoc) {
		mLocation = inLoc;
	}

	@Override
	public int getCount() {
		return mPOIs.size();
	}

	@Override
	public Object getItem( final int i ) {
		return mPOIs.get( i );
	}

	@Override
	public long getItemId( final int i ) {
		return i;
	}

	@Override
	public View getView( final int position, View itemView, final ViewGroup viewGroup ) {
		POIView poi = null;
		final Context context = viewGroup.getContext();

		if ( itemView != null ) {
			poi = (POIView) itemView;
		}
		else {
			poi = new POIView( context );
			poi.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
			poi.setPOICallback( this );
		}

		// While the app has a pending time event, the row at position 1 gets a listener that sends
		// launch time when its image loads, then clears the image's listeners.
		if ( position == 1 && ((ZagatApplication) ZagatApplication.getApplication()).hasTimeEvent() ) {
			poi.getImageView().addURLImageListener( new ZagatURLImageView.URLImageListener() {

				@Override
				public void onImageLoaded( ZagatURLImageView layout ) {
					((ZagatApplication) ZagatApplication.getApplication()).sendLaunchTime();
					layout.clearURLImageListeners();
				}

				@Override
				public void onImageFailed( ZagatURLImageView layout ) {
				}
			} );
		}

		final TaggableObject poiObj = (TaggableObject) getItem( position );
		// Second argument tells the row whether it is the item marked for removal.
		poi.setPOI( poiObj, mRemovedObject == poiObj );
		if ( mLocation != null ) {
			poi.setLocation( mLocation );
		}
		return poi;
	}

	/**
	 * Only marks the item; it stays in the list until remove(TaggableObject) runs, and no redraw
	 * happens here.
	 */
	public void remove( int position ) {
		mRemovedObject = mPOIs.get( position );
	}

	public void setPOIs( ArrayList<TaggableObject> inPois ) {
		mPOIs = inPois;
		notifyDataSetChanged();
	}

	/**
	 * Drops the item, clears the pending mark and redraws.
	 */
	public void remove( TaggableObject inObject ) {
		mPOIs.remove( inObject );
		mRemovedObject = null;
		notifyDataSetChanged();
	}

	public void setOnScrollListener( OnScrollListenerWrapper listener, ListView inListView ) {
		mListener = listener;
		mListView = inListView;
	}

	/**
	 * While registered, asks the scroll wrapper to lay out the list again on each global layout.
	 */
	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout( ) {
			if ( mListener != null ) {
				mListener.requestLayout( mListView );
			}
		}

	};

	@Override
	public void notifyDataSetChanged( ) {
		super.notifyDataSetChanged();
		// Requires setOnScrollListener to have run, as mListView is used without a check. The same
		// layout listener instance is added each time; a fresh scroll listener removes it on the
		// first scroll change and then removes itself.
		mListView.getViewTreeObserver().addOnGlobalLayoutListener( listener );
		mListView.getViewTreeObserver().addOnScrollChangedListener( new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged( ) {
				// removeOnGlobalLayoutListener exists only from API level 16; on older platforms
				// the call fails and the deprecated removeGlobalOnLayoutListener is used instead.
				try {
					mListView.getViewTreeObserver().removeOnGlobalLayoutListener( listener );
				}
				catch ( Throwable e ) {
					mListView.getViewTreeObserver().removeGlobalOnLayoutListener( listener );
				}
				mListView.getViewTreeObserver().removeOnScrollChangedListener( this );
			}
		} );
	}

	@Override
	public void onAction( View view, TaggableObject object ) {
		// Accept drops the item; cancel clears the mark and either grows the last swiped row to
		// 220dp over the short animation time, or just redraws when no row was swiped.
		if ( view.getId() == R.id.accept ) {
			remove( object );
			notifyDataSetChanged();
		}
		else if ( view.getId() == R.id.cancel ) {
			mRemovedObject = null;

			if ( mLastSwiped != null ) {
				final int duration = view.getContext().getResources().getInteger( android.R.integer.config_shortAnimTime );
				animateBack( mLastSwiped, 1, DeviceInfo.dip( 220, view.getContext() ), duration );
			}
			else {
				notifyDataSetChanged();
			}

		}

	}

	/**
	 * When the animation starts, the view is made invisible, shifted 1px, and pinned to its
	 * current height. The height then grows to originalHeight, and at the end the view is shown
	 * again, unshifted, at its content height, and the rows are redrawn.
	 */
	public void animateBack( final View dismissView, final int dismissPosition, final int originalHeight, long duration ) {
		dismissView.getLayoutParams();
		// Start height is read once, before the animator runs.
		final int oh = dismissView.getHeight();

		final ValueAnimator animator = ValueAnimator.ofInt( oh, originalHeight ).setDuration( duration );
		animator.addListener( new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart( Animator animation ) {
				ViewHelper.setAlpha( dismissView, 0 );
				ViewHelper.setTranslationX( dismissView, 1 );
				ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
				lp.height = oh;
				dismissView.setLayoutParams( lp );
			}

			@Override
			public void onAnimationEnd( Animator animation ) {
				ViewHelper.setAlpha( dismissView, 1 );
				ViewHelper.setTranslationX( dismissView, 0 );
				ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
				lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
				dismissView.setLayoutParams( lp );
				notifyDataSetChanged();
			}

		} );
		animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate( ValueAnimator valueAnimator ) {
				ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
				// Each frame sets the height to the animated value between the start height and
				// originalHeight.
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams( lp );
			}

		} );
		animator.start();
	}

	public void setLastSwiped( View lastSwiped ) {
		mLastSwiped = lastSwiped;
	}

}
