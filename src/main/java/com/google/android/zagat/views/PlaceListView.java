package com.google.android.zagat.views;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.zagat.analytics.TimeEvent;
import com.google.android.zagat.analytics.TimeMarker;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.utils.LocationUtils;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * List cell for one place: image or map pin, name, scores, cuisine, distance and icon.
 */
public class PlaceListView extends RelativeLayout implements ZagatURLImageView.URLImageListener, TimeMarker
{
	ZagatURLImageView mPlaceImage; // The place image
	ProgressBar mProgress; // The ProgressBar used to show loading state
	TypefacedTextView mPlaceName; // The place name
	ScoresView mPlaceScores; // The scores metadata for the score
	TypefacedTextView mCuisineInfo; // The place info (cuisine)
	TypefacedTextView mDistanceInfo; // The place info (distance)
	ImageView mMapPin; // The map pin for this place
	PlaceObject mPlace; // The place item
	ImageView mIcon;
	//The 'separator' image to occupy the top of the cell 
	ImageView mTopDiv;
	private Message mImageLoadMessage = new Message();
	
    public PlaceListView(Context context) {
        super(context);
        createUI(context);
    }
    
    public PlaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createUI(context);
    }
    
    public PlaceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createUI(context);
    }
        
    private void createUI(Context context) {    	
    	// create visuals
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.placelistview, this, true);
        mPlaceImage = (ZagatURLImageView) findViewById(R.id.placeImage);
        mPlaceImage.setURLImageListener(this);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mPlaceImage.setProgressBar(mProgress);
        mPlaceName = (TypefacedTextView) findViewById(R.id.placeName);
        mPlaceScores = (ScoresView) findViewById(R.id.placeScores);
        mCuisineInfo = (TypefacedTextView) findViewById(R.id.cuisineInfo);
        mDistanceInfo = (TypefacedTextView) findViewById(R.id.distanceInfo);
        mTopDiv = (ImageView) findViewById(R.id.place_topdiv);
        mMapPin = (ImageView) findViewById(R.id.place_map_pin);
        
        mIcon  = (ImageView) findViewById(R.id.place_icon);
        
    }
    
    /**
     * Populates the view with the given place. This place must be in the cache!
     * @param inID The place to set
     */
    public void setPlace(String inID)
    {
    	PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(inID, "place");
    	setPlace(place);
    }
    
    /**
     * Populates the view with the place the given cache entry points to.
     * @param inEntry The cache entry of the place
     */
    public void setPlace(CacheEntryObject inEntry)
    {
        PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(inEntry);
        setPlace(place);
    }
    
    /**
     * Distance is worked out only when a location is given. The city check runs after setPlace
     * because setPlace may have made the distance visible.
     */
    public void setPlace(CacheEntryObject inItem, LatLng inLoc) {
        PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(inItem);
        if (inLoc != null) {
            place.resolveDistance(inLoc);
        }
        setPlace(place);
        
        if (!LocationUtils.userInCity(inLoc))
        {
        	mDistanceInfo.setVisibility(View.GONE);
        }
    }
    
    /*
     * Sets the content of the place item view to inPlace
     */
    public void setPlace(PlaceObject inPlace)
    {
    	this.mPlace = inPlace;
    	mMapPin.setVisibility(GONE);
        mImageLoadMessage.arg1 = 0;
    	if (mPlace != null)
    	{
    	    mPlaceName.setText(mPlace.getTitle());
    	    
            String imageUrl = ZagatImageRequest.getImageUrl(mPlace, ZagatImageRequest.Size.LIST);
            if (StringUtils.stringNotNullOrEmpty(imageUrl))
            {
                mPlaceImage.setVisibility(View.VISIBLE);
                mPlaceImage.setURL(imageUrl);
                // A map pin is used only for places without a photo. It stays hidden until
                // onImageLoaded, and resource 0 clears any old pin.
                if (StringUtils.stringNullOrEmpty(mPlace.getPhoto()))
                {
                    mMapPin.setImageResource(mPlace.getMapPin());
                }
                else
                {
                    mMapPin.setImageResource(0);
                }
            }
            else
            {
                imageFailed();
            }
            
            if (mPlace.getIcon() != 0)
            {
            	mIcon.setImageResource(mPlace.getIcon());
            	mIcon.setVisibility(View.VISIBLE);
            }
            else 
            {
            	// INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned
            	// from row to row.
            	mIcon.setVisibility(View.INVISIBLE);
            }
    		mCuisineInfo.setText(mPlace.getPlaceInfo());
    		// Scores are cleared first because the cell is reused. The four scores are added only
    		// when the place has a vertical.
    		mPlaceScores.removeScores();
    		if (mPlace.getVertical() != null)
    		{
    		    mPlaceScores.addScore(mPlace.getScoreName1(), mPlace.getScore1(), false);
                mPlaceScores.addScore(mPlace.getScoreName2(), mPlace.getScore2(), false);
                mPlaceScores.addScore(mPlace.getScoreName3(), mPlace.getScore3(), false);
                mPlaceScores.addScore(R.string.cost, mPlace.getCostScore(), false);
    		}
    		if (StringUtils.stringNotNullOrEmpty(mPlace.getDistance()))
    		{
    		    // Distance is read in miles. Under 0.2 mi it is shown in feet, rounded by
    		    // nearestTen with no decimals. Under 10 mi it gets one decimal, for example 3.25
    		    // becomes "3.3 mi" with HALF_UP. From 10 mi up it is shown as a whole number, for
    		    // example 12.5 becomes "13 mi".
    		    Float dist = Float.parseFloat(mPlace.getDistance());
    		    String unit = "mi";
    		    DecimalFormat df = new DecimalFormat("0");
    		    df.setRoundingMode(RoundingMode.HALF_UP);
    		    if (dist < 0.2)
    		    {
    		        unit = "ft";
    		        
    		        // round to a multiple of 10
    		        dist = nearestTen(dist * 5280);
    		    }
    		    else if (dist < 10)
    		    {
    		        df = new DecimalFormat("0.0");
    		    }
    		    
    		    String text = df.format(dist);
    		    
    		    mDistanceInfo.setText(text + " " + unit);
    		    mDistanceInfo.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    		    mDistanceInfo.setVisibility(View.GONE);
    		}
    	}
    	if( mPlace != null && mPlace.getTitle() != null )
    		setContentDescription(mPlace.getTitle());
    }
    
    /**
     * Rounds the whole part of the input to a multiple of ten, based on its last digit:
     * a last digit up to 5 rounds down, above 5 rounds up.
     * @param in The value to round
     * @return The rounded value
     */
    float nearestTen(float in) {
        // Get the last digit of the whole part. 
        int intPart = (int)in;
        float tenths = intPart / 10.0f;
        float decPart = tenths - (int)tenths;
        
        decPart *= 10;
        
        if (decPart <= 5) {
            // Round down instead of up.
            decPart += 10;
        }
        
        return (int)(intPart + (10 - decPart));
    }
    
    public PlaceObject getPlace()
    {
    	return mPlace;
    }
    
    //Theres no actual work here.
    public void setIsTopCell(boolean isTop ){}

            @Override
            public void onImageLoaded(ZagatURLImageView view) {
                // The pin shows only after a load succeeds, and only for places without a photo.
                if (StringUtils.stringNullOrEmpty(mPlace.getPhoto()))
                {
                    mMapPin.setVisibility(VISIBLE);
                }
                // arg1 is set to 3 only here, and setPlace resets it to 0.
                mImageLoadMessage.arg1 = 3;
            }

            @Override
            public void onImageFailed(ZagatURLImageView view) {
                imageFailed();
            }
            
    /**
     * Used both when there is no URL and when a load fails. It stops loading, hides the pin and
     * spinner, and shows a grey background.
     */
    private void imageFailed() {
        mPlaceImage.stopLoading();
        mMapPin.setVisibility(GONE);
        mPlaceImage.getProgressBar().setVisibility(View.GONE);
        mPlaceImage.setImageResource(R.drawable.light_grey_background);                
    }

	public void makeSmaller() {
		mPlaceScores.makeSmaller();
	}

    @Override
    public TimeEvent getTimeEvent() {
        return mPlaceImage.getTimeEvent();
    }
}
