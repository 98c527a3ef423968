/*
 * Shows one recommended item as an image tile with a title and, for video items, a play icon. Each
 * constructor inflates the layout through createUI, which wires the progress bar and the image
 * listener. setRecommendation then resolves a cache entry to its object and fills the views, and
 * the image callbacks handle how the URL load ends.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

public class RecommendationView extends RelativeLayout implements ZagatURLImageView.URLImageListener
{
	ZagatURLImageView mImg;
	TypefacedTextView mTitle;
	ImageView mPlay;
	ProgressBar mProgressBar;
	TaggableObject mRecommendation;
	 
	public RecommendationView( Context ctx )
	{
		super( ctx );
		createUI( ctx );
	}
	
	public RecommendationView( Context ctx, AttributeSet attrs )
	{
		super( ctx, attrs);
		createUI( ctx );
	}
	
	public RecommendationView( Context ctx, AttributeSet attrs, int defStyle )
	{
		super( ctx, attrs, defStyle );
		createUI( ctx );
	}
	
	/**
	 * Must run before setRecommendation, since it assigns every child field; registering this view
	 * as the image listener routes load failures to onImageFailed.
	 */
	public void createUI( Context ctx )
	{
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.recommendation, this, true);
        mImg = (ZagatURLImageView) findViewById(R.id.recommend_img);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mImg.setProgressBar(mProgressBar);
        mImg.setURLImageListener(this);
        mPlay = (ImageView) findViewById(R.id.recommend_play);
        mTitle = (TypefacedTextView) findViewById(R.id.recommend_title);
	}
	
	public void setRecommendation( CacheEntryObject inObject )
	{
		// A null lookup result leaves every view unchanged but still clears the stored
		// recommendation, so getRecommendation then returns null.
		mRecommendation = ZagatCache.getInstance().getObject(inObject);
		if( mRecommendation != null )
		{
			// A null or empty title leaves whatever text the title view already showed.
			if (StringUtils.stringNotNullOrEmpty(mRecommendation.getTitle()))
				mTitle.setText(mRecommendation.getTitle());
			
			String mURL = ZagatImageRequest.getImageUrl(mRecommendation, ZagatImageRequest.Size.RECOMMENDATION);
			if (StringUtils.stringNotNullOrEmpty(mURL))
			{
				mImg.setURL(mURL);
			}
			else
			{
				onImageLoaded( mImg );
			}
			
			if( mRecommendation instanceof VideoArticleObject  )
			{
				mPlay.setVisibility(View.VISIBLE);
			}
			else
			{
				mPlay.setVisibility(View.GONE);
			}
		}
	}
	
	public TaggableObject getRecommendation()
	{
		return mRecommendation;
	}

	@Override
	public void onImageLoaded(ZagatURLImageView view) {
	}

	@Override
	public void onImageFailed(ZagatURLImageView view) {
			// Hides the spinner that createUI attached through setProgressBar and shows the grey
			// fallback drawable in place of the picture.
			mImg.getProgressBar().setVisibility(View.GONE);
			mImg.setImageResource(R.drawable.light_grey_background); 
	}
}
