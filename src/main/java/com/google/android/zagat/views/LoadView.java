package com.google.android.zagat.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zagat.R;

/**
 * Status panel that shows a loading spinner, or an icon with a message for offline,
 * bad-connection, no-result or custom states. It is hidden by default.
 */
public class LoadView extends FrameLayout {
    LoadState mCurrentState = LoadState.HIDDEN;

    ImageView mImage;
    TextView mText;
    ProgressBar mProgress;

    /**
     * Timeout in milliseconds, so 20000 is 20 s.
     */
    public final int TIMEOUT = 20000;
    private final Handler mHandler = new Handler();
    Runnable setTimeOut = new Runnable() {
        public void run() {
            // The runnable changes the state only if it is still LOADING when it fires, so a load
            // that already finished or failed keeps its state.
            if (mCurrentState == LoadState.LOADING) {
                setState(LoadState.BAD_CONNECTION);
            }
        }
    };

    public enum LoadState {
        LOADING, OFFLINE, BAD_CONNECTION, NO_RESULTS, NO_DATA, HIDDEN, CUSTOM
    }

    public LoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createUI(context);
        // mCurrentState already starts as HIDDEN, so this call skips the update and only requests
        // a layout. The first look comes from R.layout.loadview.
        setState(LoadState.HIDDEN);
    }

    public LoadView(Context context) {
        super(context);
        createUI(context);
        setState(LoadState.HIDDEN);
    }

    public LoadView(Context context, AttributeSet atts) {
        super(context, atts);
        createUI(context);
        setState(LoadState.HIDDEN);
    }

    public void createUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loadview, this, true);
        mImage = (ImageView) findViewById(R.id.loadview_img);
        mText = (TextView) findViewById(R.id.loadview_txt);
        mProgress = (ProgressBar) findViewById(R.id.loadview_pbar);
    }

    /**
     * Sets the LoadState using its default text and icon.
     * 
     * @param state
     *            LoadState chooses which strings and images to use and updates
     *            the layout.
     */
    public void setState(LoadState state) {
        // 0 means no custom text or image, so each state uses its defaults.
        setState(state, 0, 0);
    }

    /**
     * Sets the LoadState to CUSTOM with the given text and image resource
     * ids and updates the layout.
     * 
     * @param customTextId
     *            string id to be displayed on the loadview
     * @param customImageId
     *            drawable id to be displayed alongside the loadview
     */
    public void setState(int customTextId, int customImageId) {
        setState(LoadState.CUSTOM, customTextId, customImageId);
    }

    /**
     * Sets the LoadState and updates the layout. A value of 0 keeps the
     * default text or image. The custom text is only used for the CUSTOM
     * state; the custom image replaces the default image of every state
     * except LOADING and HIDDEN.
     * 
     * @param state
     *            LoadState chooses which strings and images to use
     * @param customTextId
     *            string id to be displayed on the loadview
     * @param customImageId
     *            drawable id to be displayed alongside the loadview
     */
    public void setState(LoadState state, int customTextId, int customImageId) {
        // A null state, or the current state again, changes nothing but the layout request. This
        // also holds for CUSTOM with different ids: a second CUSTOM call does not update the text
        // or image.
        if (state != null && state != mCurrentState) {
            // Cancels a pending timeout so it cannot fire against the new state.
            mHandler.removeCallbacks(setTimeOut);
            mCurrentState = state;

            int textId = 0;
            int imageId = 0;
            int visibleProgress = View.GONE;
            int visibleImageText = View.GONE;

            switch (state) {
                case LOADING:
                    // LOADING leaves textId and imageId at 0, so the text is cleared and the image
                    // hidden; only the spinner shows.
                    visibleProgress = View.VISIBLE;
                    visibleImageText = View.VISIBLE;
                    mHandler.postDelayed(setTimeOut, TIMEOUT);
                    break;
                case OFFLINE:
                    textId = R.string.loadview_offline;
                    imageId = R.drawable.icondeviceoffline;
                    if (customImageId != 0) {
                        imageId = customImageId;
                    }
                    visibleImageText = View.VISIBLE;
                    break;
                case BAD_CONNECTION:
                    textId = R.string.loadview_badconnection;
                    imageId = R.drawable.icondeviceoffline;
                    if (customImageId != 0) {
                        imageId = customImageId;
                    }
                    visibleImageText = View.VISIBLE;
                    break;
                case NO_RESULTS:
                    textId = R.string.loadview_noresults;
                    imageId = R.drawable.iconnosearchresults;
                    if (customImageId != 0) {
                        imageId = customImageId;
                    }
                    visibleImageText = View.VISIBLE;
                    break;
                case NO_DATA:
                    // NO_DATA shows the same string and icon as NO_RESULTS.
                    textId = R.string.loadview_noresults;
                    imageId = R.drawable.iconnosearchresults;
                    if (customImageId != 0) {
                        imageId = customImageId;
                    }
                    visibleImageText = View.VISIBLE;
                    break;
                case CUSTOM:
                    if (customTextId != 0) {
                        textId = customTextId;
                    }
                    if (customImageId != 0) {
                        imageId = customImageId;
                    }
                    visibleImageText = View.VISIBLE;
                    break;
                case HIDDEN:
                // Both visibilities stay GONE, so the whole panel is removed from layout.
                default:
                    break;
            }

            // change visibility of text image etc in relation to switch break
            // statement
            setVisibility(visibleImageText);
            mProgress.setVisibility(visibleProgress);

            // Resource ids are positive, so 0 clears the text.
            if (textId > 0) {
                mText.setText(textId);
            } else {
                mText.setText("");
            }

            if (imageId > 0) {
                mImage.setImageResource(imageId);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
            }
        }
        // Runs even when the state did not change.
        requestLayout();
    }

    public LoadState getState() {
        return mCurrentState;
    }
}
