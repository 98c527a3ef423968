package com.google.android.zagat.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.swipedismiss.SwipeView;
import com.google.android.zagat.adapters.TagsAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.RejectedTagsCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.model.TagObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

import java.util.ArrayList;

/*
 * Supports simple click as well as swiping to display/remove tags for POIs
 */
public class POIView extends SwipeView implements View.OnClickListener, AdapterView.OnItemClickListener,
	ZagatURLImageView.URLImageListener 
{
	ArrayList<TagObject> mRemoveTags = new ArrayList<TagObject>();
	ZagatURLImageView mPOIImage; // The POI image
	TypefacedTextView mPOITitle; // The POI title
	TypefacedTextView mPOISubHeader; // The POI subheader
	TypefacedTextView mPOIDate; // The POI date
	View mPlaceHolder; // The Placeholder in front of the image
	TypefacedTextView mPlaceHolderText; // The Placeholder text
	TypefacedTextView mPlaceHolderSubText; // The Placeholder subtext
	TypefacedTextView mPlaceHolderDate; // The Placeholder date
	ProgressBar mProgressBar; // The ProgressBar used to show loading state
	ImageView mPOIStarButton; // Star button that favorites the POI
	ImageView mPlaceHolderStarButton; // Star button in the placeholder view
	TypefacedTextView mDuration; // Video duration
	POILocation mCrntLocation; // The current location of the POIView
	ListView mTags; // The tag list to display the options to swipe tags
	View tagsView;
	TagsAdapter mAdapter; // Adapter to populate the suggestions
	ImageView mAccept; // The accept button for the tags
	ImageView mCancel; // The cancel button for the tags
	FavoriteChangeListener mFavoriteListener; // Favorite changed listener
	
	TaggableObject mObject; // The POI/TaggableObject to be displayed
	
	public interface FavoriteChangeListener
	{
		public void favoriteToggled();
		
	}
	
	// / - POICallback: an interface for callback methods
	public interface POICallback
	{
		public void onAction(View view, TaggableObject object);
	}
	
	private POICallback mListener;
	
	public void setPOICallback(POICallback inCallback)
	{
		mListener = inCallback;
	}
	
	public void setLocation(POILocation inLocation)
	{
		mCrntLocation = inLocation;
	}
	
	// Enum for which list the POIView is being used in
	public enum POILocation
	{
		HOME, FAVORITES, LISTS, VIDEO, BUZZ
	};
	

    /**
     * Nothing to do on success, because the image view drives its own progress bar.
     */
    @Override // URLImageListener
    public void onImageLoaded(ZagatURLImageView view) {

    }

    /**
     * On failure, hide the spinner and fill the slot with a plain grey background.
     */
    @Override // URLImageListener
    public void onImageFailed(ZagatURLImageView view) {
        mPOIImage.getProgressBar().setVisibility(View.GONE);
        mPOIImage.setImageResource(R.drawable.light_grey_background);                
    }
	    
	public POIView(Context context) {
		super(context);
		createUI(context);
	}

	public POIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createUI(context);
	}

	public POIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createUI(context);
	}

	public ZagatURLImageView getImageView()
	{
		return mPOIImage;
	}
	/*
	 * Inflates the layout and sets up the child views. Called by every constructor.
	 */
	public void createUI(Context context) {
		// create visuals
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Children are inflated straight into this view, so the findViewById calls below search
		// this view's own hierarchy.
		inflater.inflate(R.layout.poiview, this, true);
		
		mPOIImage = (ZagatURLImageView) findViewById(R.id.poiImage);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mPOIImage.setProgressBar(mProgressBar);
		mPOIImage.setURLImageListener(this);
		mPOITitle = (TypefacedTextView) findViewById(R.id.poiTitle);
		mPOISubHeader = (TypefacedTextView) findViewById(R.id.poiSubTitle);
		mPOIDate = (TypefacedTextView) findViewById(R.id.poiDate);
		mPlaceHolderStarButton = (ImageView) findViewById(R.id.placeHolderStarButton);
		mPOIStarButton = (ImageView) findViewById(R.id.poiStarButton);
		// Keeps the star buttons from mirroring the row's pressed or selected state, so their
		// selected state means "favorite" only.
		mPOIStarButton.setDuplicateParentStateEnabled(false);
		mPlaceHolderStarButton.setDuplicateParentStateEnabled(false);
		mDuration = (TypefacedTextView) findViewById(R.id.video_duration);
		mPlaceHolderText = (TypefacedTextView) findViewById(R.id.placeHolderText);
		mPlaceHolderSubText = (TypefacedTextView) findViewById(R.id.placeHolderSubText);
		mPlaceHolderDate = (TypefacedTextView) findViewById(R.id.placeHolderDate);
		mPlaceHolder = findViewById(R.id.poiHolder);
		mPlaceHolderText.setVisibility(INVISIBLE);
		mPlaceHolderSubText.setVisibility(INVISIBLE);
		mPlaceHolderDate.setVisibility(INVISIBLE);
		mPlaceHolderStarButton.setVisibility(INVISIBLE);
		mPOIStarButton.setOnClickListener(this);
		// Nothing is selected yet, so this starts as "Add to favorites". onClick updates it after
		// each toggle.
		String starDescription = mPOIStarButton.isSelected() ? "Remove from favorites" 
				: "Add to favorites";
        mPOIStarButton.setContentDescription(starDescription);
		
		tagsView = findViewById(R.id.tagsView);
		mTags = (ListView) findViewById(R.id.tagsList);
		mTags.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// While a finger is on the tag list, the parents may not take the gesture. Without this,
		// scrolling the tags would be read as a swipe or a scroll of the outer list.
		mTags.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
			    switch (action) {
			      case MotionEvent.ACTION_DOWN:
			        // Disallow the parent to intercept touch events.
			        v.getParent().requestDisallowInterceptTouchEvent(true);
			        break;

			      case MotionEvent.ACTION_UP:
			        // Allow the parent to intercept touch events.
			        v.getParent().requestDisallowInterceptTouchEvent(false);
			        break;
			    }

			    // Handle ListView touch events.
			    v.onTouchEvent(event);
			    // Every event is passed to the ListView and then consumed here.
			    return true;
			}
			
		});
		mTags.setOnItemClickListener(this);
		mAccept = (ImageView) findViewById(R.id.accept);
		mCancel = (ImageView) findViewById(R.id.cancel);
		
		// This runs before layout, so the image height is usually still 0 here.
		setYPosition(getImageHeight());
		// Transparent background for this view
		setBackgroundDrawable(getResources().getDrawable(R.drawable.transparentdrawable));
	}
		
	/**
	 * Moves the placeholder down by pos pixels. Before API 14 there is no setY, so the top margin
	 * is used. getYPosition reads back whichever of the two was set.
	 */
	public void setYPosition(int pos)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mPlaceHolder.setY(pos);
		} else {
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)mPlaceHolder.getLayoutParams();
			mLayoutParams.setMargins(0, pos, 0, 0);
			mPlaceHolder.setLayoutParams(mLayoutParams);
		}
	}
	
	public int getYPosition()
	{
		/*
		 * Before API 14, setYPosition() positions the placeholder with its top margin,
		 * so read the margin back instead of getY().
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			return (int)mPlaceHolder.getY();
		}
		else
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlaceHolder.getLayoutParams();
			return lp.topMargin;
		}
	}
	
	public int getTextHeight()
	{
		return mPlaceHolder.getHeight();
	}
	
	/*
	 * Sets the content of the POIView to inObject
	 */
	public void setPOI(TaggableObject inObject, boolean removed)
	{
		if (inObject != null)
		{
			mObject = inObject;

			if (inObject instanceof VideoArticleObject) {
				mDuration.setText(((VideoArticleObject) inObject).getDuration());
				mDuration.setVisibility(VISIBLE);
			} else {
				mDuration.setVisibility(GONE);
			}

			if (!removed)
			{
				// The tag controls are made unfocusable and lose their listeners and adapter, so a
				// reused row keeps nothing from an earlier removed state.
				mTags.setFocusable(false);
				mAccept.setFocusable(false);
				mCancel.setFocusable(false);
				mTags.setAdapter(null);
				mAccept.setOnClickListener(null);
				mCancel.setOnClickListener(null);
				
				tagsView.setVisibility(View.GONE);
				setText(mObject.getHeader());
				if (StringUtils.stringNotNullOrEmpty(mObject.getSubHeader()))
				{
					setSubTextVisibility(View.VISIBLE);
					setSubText(mObject.getSubHeader());
				}
				else
				{
					setSubTextVisibility(View.GONE);
				}
				
				if (StringUtils.stringNotNullOrEmpty(mObject.getPublishedPeriod()))
                {
                    mPOIDate.setText(mObject.getPublishedPeriod());
                    mPOIDate.setVisibility(View.VISIBLE);
                }
                else
                {
                    mPOIDate.setVisibility(View.GONE);
                }
				
				// The star reflects the favorites cache at bind time.
				if (!ZagatFavoritesCache.getSharedInstance().isFavorite(mObject))
				{
					mPOIStarButton.setSelected(false);
				}
				else
				{
					mPOIStarButton.setSelected(true);
				}
				
				String mURL = ZagatImageRequest.getImageUrl(mObject, ZagatImageRequest.Size.POI); 
				if (StringUtils.stringNotNullOrEmpty(mURL))
				{
					mPOIImage.setURL(mURL);
				}
				else
				{
					// No image: the view drops the earlier URL and shows the grey fallback.
					mPOIImage.setURL(null);
					onImageFailed( mPOIImage );
				}
				
			}
			else
			{
				tagsView.setVisibility(View.VISIBLE);
				// canSwipe compares against this exact text, so the two strings must stay the
				// same.
				setText("ITEM REMOVED");
				mAdapter = new TagsAdapter(mObject.getTags());
				mTags.setAdapter(mAdapter);
				// The tags to remove start from the shared rejected-tags cache.
				mRemoveTags = RejectedTagsCache.getSharedInstance().getTags();
				mAccept.setOnClickListener(this);
				mCancel.setOnClickListener(this);
				mTags.setFocusable(true);
				mAccept.setFocusable(true);
				mCancel.setFocusable(true);
			}
		}
            // The child views get a blank description, so accessibility reads only the title on
            // the placeholder.
            mPlaceHolderText.setContentDescription(" ");
            mPlaceHolderSubText.setContentDescription(" ");
            mPlaceHolderDate.setContentDescription(" ");
            mTags.setContentDescription(" ");
            mPOITitle.setContentDescription(" ");
            mPOISubHeader.setContentDescription(" ");
            mPOIDate.setContentDescription(" ");
            mPlaceHolder.setContentDescription(mObject != null ? mObject.getTitle() : null);
	}
	
	public TaggableObject getPOI()
	{
		return mObject;
	}
	
	/**
	 * A null title leaves the old text. Titles are parsed as HTML, so markup in headers is
	 * rendered. The same text goes to both the normal view and the placeholder.
	 */
	protected void setText( String inTitle )
	{
		if (inTitle != null)
		{
			mPOITitle.setText(Html.fromHtml(inTitle));
			mPlaceHolderText.setText(Html.fromHtml(inTitle));
		}
	}
	
	/**
	 * Callers pass only non-empty subheaders.
	 */
	protected void setSubText( String inSubText )
    {
        mPOISubHeader.setText(Html.fromHtml(inSubText));
        mPlaceHolderSubText.setText(Html.fromHtml(inSubText));
    }
	
	protected void setSubTextVisibility( int inVisibility )
    {
        mPOISubHeader.setVisibility(inVisibility);
        mPlaceHolderSubText.setVisibility(inVisibility);
    }
	
	public int getImageHeight()
	{
		return mPOIImage.getHeight();
	}

	@Override
	public boolean canDismiss() {
		return false;
	}

	@Override
	public boolean canSwipe() {
		// No swiping while the removed state is showing, which is detected by the title text set
		// in setPOI.
		return !mPOITitle.getText().toString().equalsIgnoreCase("ITEM REMOVED") ? true : false;
	}

	@Override
	public void onClick(View view) 
	{	
		// Accept tells the adapter to apply the tag changes.
		if( view.getId() == R.id.accept )
		{
			mAdapter.updateTags();
		}
		else if( view.getId() == R.id.cancel )
		{
		}
		else if( view == mPOIStarButton )
		{
			// Toggles the favorite in the shared cache. Analytics go out only for starring from
			// HOME and for un-starring from FAVORITES. The favorite listener is called only on
			// removal.
			if (!ZagatFavoritesCache.getSharedInstance().isFavorite(mObject))
			{
				ZagatFavoritesCache.getSharedInstance().addFavorite(mObject);
				mPOIStarButton.setSelected(true);
				if (mCrntLocation != null)
				{
					if (mCrntLocation == POILocation.HOME)
					{
						// Analytics: user bookmarks a POI
						ZagatAnalytics.sendEvent("Home", "Item starred", 
								mObject.getHeader(), Long.valueOf(mObject.getId()));
					}
				}
			}
			else
			{
				ZagatFavoritesCache.getSharedInstance().removeFavorite(mObject);
				mPOIStarButton.setSelected(false);
				if (mCrntLocation != null)
				{
					if (mCrntLocation == POILocation.FAVORITES)
					{
						// Analytics: user removes a POI in favorites
						ZagatAnalytics.sendEvent("Favorites", "Un-stars item", 
								mObject.getHeader(), Long.valueOf(mObject.getId()));
					}
				}
				if (mFavoriteListener != null)
				{
					mFavoriteListener.favoriteToggled();
				}
			}
		}
		
		String starDescription = mPOIStarButton.isSelected() ? "Remove from favorites" 
				: "Add to favorites";
        mPOIStarButton.setContentDescription(starDescription);
		
		// The callback runs for every click handled here, including accept and cancel.
		mListener.onAction(view, mObject);
	}
	
	public void setFavoriteChangeListener(FavoriteChangeListener inListener)
	{
		mFavoriteListener = inListener;
	}

	/**
	 * Each tag row is expected to be a TypefacedTextView whose tag is its TagObject.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		TypefacedTextView mTagView = (TypefacedTextView) view;
		TagObject tag = (TagObject) mTagView.getTag();
		mAdapter.changeTag(tag, mTagView);
	}

	public TaggableObject getObject() {
		return mObject;
	}
}
