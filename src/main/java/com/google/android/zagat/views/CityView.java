/*
 * Shows one city as a photo tile with its name. setCity clones the given CityObject, sizes the
 * image view and asks it to load a size-specific URL, and this view listens for the result. A
 * missing photo and a failed load both end in a grey placeholder. On detach the bitmap and the
 * held references are dropped.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

public class CityView extends RelativeLayout implements ZagatURLImageView.URLImageListener {

	/** data objects. */
	ZagatURLImageView mCityImage;
	TypefacedTextView mCityText;
	ProgressBar mProgressbar;
	CityObject mCity;
	boolean mIsCurrentCity = false;

	public CityView(final Context context) {
		super(context);
		createUI(context);
	}

	public CityView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		createUI(context);
	}

	public CityView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		createUI(context);
	}

	public void createUI(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.cityview, this, true);

		mCityImage = (ZagatURLImageView) findViewById(R.id.cityImage);
		mCityText = (TypefacedTextView) findViewById(R.id.cityName);
		mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar is handed to the image view so that onImageFailed can reach it through
		// getProgressBar.
		mCityImage.setProgressBar(mProgressbar);
		mCityImage.setURLImageListener(this);
	}

	public void setCity(final CityObject inCity, final boolean iscurrent) {
		// inCity must not be null, because clone is called on it straight away.
		mCity = inCity.clone();
		mCityText.setText(mCity.getTitle());

		if (StringUtils.stringNotNullOrEmpty(mCity.getPhoto())) {
			final String startPath = mCity.getPhoto();
			final String url;
			// The current city gets a 225 dip tall tile and the CURRENT_CITY image size, and other
			// cities get 175 dip and the CITY size; the width fills the parent in both cases.
			if (iscurrent) {
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						DeviceInfo.dip(225, getContext()));
				mCityImage.setLayoutParams(params);
				url = ZagatImageRequest.getImageUrl(startPath,
						ZagatImageRequest.Size.CURRENT_CITY);
			} else {
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						DeviceInfo.dip(175, getContext()));
				mCityImage.setLayoutParams(params);
				url = ZagatImageRequest.getImageUrl(startPath,
						ZagatImageRequest.Size.CITY);
			}

			mCityImage.setURL(url);
		} else {
			// No photo: the view drops an earlier URL and shows the grey fallback.
			mCityImage.setURL(null);
			onImageFailed(mCityImage);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mCityImage != null) {
			mCityImage.setImageBitmap(null);
		}

		// These fields are nulled and createUI is not run again, so setCity must not be called on
		// this instance after it leaves the window.
		mCity = null;
		mCityImage = null;
		mCityText = null;
	}

	/**
	 * Hides the progress bar and shows the grey placeholder. It works on the view it is given, as
	 * an image may fail after detach has dropped mCityImage.
	 */
	@Override
	public void onImageFailed(final ZagatURLImageView v) {
		v.getProgressBar().setVisibility(View.GONE);
		v.setImageResource(R.drawable.light_grey_background);
	}

	/**
	 * Success needs no action here.
	 */
	@Override
	public void onImageLoaded(final ZagatURLImageView v) {
	}

}
