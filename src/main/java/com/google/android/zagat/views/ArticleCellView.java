/*
 * Renders one list cell for a TaggableObject: createUI inflates list_cell and caches its child
 * views, then setArticle stores the object and setValues copies its duration, photo, title and
 * counts onto them. The cell listens to its own image view, so a missing photo and a failed load
 * both end in onImageFailed and a grey drawable. mShowDetails picks between filling the counts row
 * and re-laying the title, and mShowLength also gates the play button and length for video items.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.analytics.TimeEvent;
import com.google.android.zagat.analytics.TimeMarker;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

public class ArticleCellView extends RelativeLayout implements
		ZagatURLImageView.URLImageListener, TimeMarker {

	/** data objects. */
	TaggableObject mArticle;

	/** views. */
	private ZagatURLImageView mImage;
	private ImageView mPlayBtn;
	private TypefacedTextView mTitle;
	private TypefacedTextView mViews;
	private TypefacedTextView mDate;
	private TypefacedTextView mShares;
	private TypefacedTextView mLength;
	private TypefacedTextView mDuration;
	private ImageView mTopDiv;
	boolean mShowLength;
	/**
	 * Selects the setValues branch. The three-argument constructor sets neither flag, so in that
	 * case both stay at Java's default of false.
	 */
	boolean mShowDetails;
	ProgressBar progressBar;

	public ArticleCellView(final Context context) {
		super(context);
		mShowLength = false;
		mShowDetails = true;
		createUI(context);
	}

	public ArticleCellView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mShowLength = false;
		mShowDetails = true;
		createUI(context);
	}

	public ArticleCellView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		createUI(context);
	}

	public void createUI(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this cell and the
		// findViewById calls below can reach them.
		inflater.inflate(R.layout.list_cell, this, true);

		mImage = ((ZagatURLImageView) findViewById(R.id.cell_img));
		mPlayBtn = ((ImageView) findViewById(R.id.cell_playbtn));
		mTitle = ((TypefacedTextView) findViewById(R.id.cell_title));
		mViews = ((TypefacedTextView) findViewById(R.id.cell_length));
		mDate = ((TypefacedTextView) findViewById(R.id.cell_date));
		mViews = ((TypefacedTextView) findViewById(R.id.cell_views));
		mShares = ((TypefacedTextView) findViewById(R.id.cell_shares));
		mLength = ((TypefacedTextView) findViewById(R.id.cell_length));
		mTopDiv = ((ImageView) findViewById(R.id.cell_topdiv));
		mDuration = ((TypefacedTextView) findViewById(R.id.video_duration));
		progressBar = ((ProgressBar) findViewById(R.id.progressBar));
		// The image view is given the bar here so that onImageFailed can later fetch it back
		// through getProgressBar and hide it.
		mImage.setProgressBar(progressBar);
		mImage.setURLImageListener(this);
	}

	// Set Data is being piped in.
	public void setArticle(final TaggableObject article) {
		// Null is accepted and stored; setValues then returns without touching the views, so they
		// keep showing the previous article.
		mArticle = article;
		setValues();
	}

	public TaggableObject getArticle() {
		return mArticle;
	}

	// Update -- read values and send to the views.
	public void setValues() {
		if (mArticle != null) {
			if (mArticle instanceof VideoArticleObject) {
				mDuration.setText(((VideoArticleObject) mArticle).getDuration());
				mDuration.setVisibility(View.VISIBLE);
			} else {
				mDuration.setVisibility(View.GONE);
			}

			// A null or empty photo path skips the image request and goes straight to the same
			// fallback that a failed load uses.
			if (StringUtils.stringNotNullOrEmpty(mArticle.getPhoto()))
				mImage.setURL(ZagatImageRequest.getImageUrl(
						mArticle.getPhoto(), ZagatImageRequest.Size.LIST));
			else
				onImageFailed(mImage);

			if (StringUtils.stringNotNullOrEmpty(mArticle.getTitle()))
				mTitle.setText(mArticle.getTitle());

			if (mShowDetails) {
				mViews.setText(String.valueOf(mArticle.getViews()));
				mViews.setVisibility(View.VISIBLE);
				mShares.setText(String.valueOf(mArticle.getShares()));
				mShares.setVisibility(View.VISIBLE);
				if (StringUtils.stringNotNullOrEmpty(mArticle
						.getPublishedPeriod())) {
					mDate.setText(mArticle.getPublishedPeriod());
					mDate.setVisibility(View.VISIBLE);
				}

				// Needs both the flag and a video item; a null or empty length still shows the
				// play button, but this call leaves mLength unset and unshown.
				if (mShowLength && mArticle instanceof VideoArticleObject) {
					mPlayBtn.setVisibility(View.VISIBLE);

					if (StringUtils.stringNotNullOrEmpty(((VideoArticleObject) mArticle)
							.getLength())) {
						mLength.setText(((VideoArticleObject) mArticle)
								.getLength());
						mLength.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Without the counts row the title is re-laid out: centred vertically, spanning
				// from the right of frameLayout to the parent's right edge, with an 8-unit margin
				// scaled by DeviceInfo for this screen.
				final int margin = DeviceInfo.convertToDensity(8, getContext());
				final LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.frameLayout);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(margin, margin, margin, margin);
				mTitle.setLayoutParams(params);

			}
		}
	}

	public void setShowDetails(final boolean showdetails) {
		mShowDetails = showdetails;
	}

	/**
	 * INVISIBLE keeps the divider's space, unlike GONE, so the cell's layout does not shift
	 * between the two states.
	 */
	public void setIsTopCell(final boolean isTopCell) {
		if (isTopCell) {
			mTopDiv.setVisibility(View.VISIBLE);
		} else {
			mTopDiv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onImageLoaded(final ZagatURLImageView v) {
	}

	@Override
	public void onImageFailed(final ZagatURLImageView v) {
		// Stops any pending load first, then hides the bar and sets the grey drawable; it always
		// acts on mImage, whichever view is passed in.
		mImage.stopLoading();
		mImage.getProgressBar().setVisibility(View.GONE);
		mImage.setImageResource(R.drawable.light_grey_background);
	}

	@Override
	public TimeEvent getTimeEvent() {
		return mImage.getTimeEvent();
	}

}
