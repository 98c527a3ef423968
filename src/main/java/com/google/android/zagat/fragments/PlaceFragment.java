/*
 * Shows the detail screen for one place: header photo, scores, known-for text, editorial review,
 * action buttons, option rows, a static map, the lists it appears in and related recommendations.
 * The place comes from the fragment arguments, either directly or through ZagatCache. If it lacks
 * details, onViewCreated requests them, and done merges the JSON reply into the place, caches it
 * and calls setupUI again. setupUI can therefore run more than once, so it empties each container
 * it fills before adding views. Buttons and option rows carry the action constants as view ids,
 * and onClick switches on those ids to dial, reserve, add to the calendar, get directions, open
 * the menu, hours or website. Action-bar favorite and share items are rebuilt from the current
 * place each time the options menu is invalidated.
 */
package com.google.android.zagat.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.devsmart.android.ui.HorizontalListView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.fonts.FontManager;
import com.lorretor.android.spans.TypefacedSpannable;
import com.lorretor.android.util.ClassUtil;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedButton;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.zagat.activites.GalleryZActivity;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.RecommendationListAdapter;
import com.google.android.zagat.analytics.TimeEventBarrier;
import com.google.android.zagat.analytics.TimeMarker;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.request.DetailRequest;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.ArticleCellView;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.PlaceListView;
import com.google.android.zagat.views.RecommendationView;
import com.google.android.zagat.views.ScoresView;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * One object receives view clicks, recommendation item clicks, map callbacks and the detail
 * request reply. The instance is retained across configuration changes, so the model fields
 * outlive the views, and the view fields are cleared in onDestroyView.
 */
public class PlaceFragment extends ZagatFragment implements View.OnClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener, AdapterView.OnItemClickListener,
        DetailRequest.DetailRequestCallback {

    /**
     * View ids given to the buttons built by addButton and the rows built by setupInfoWith.
     * onClick switches on them, so each must stay distinct from the others and from
     * R.id.enlarge_photo, which shares that switch.
     */
    public static final int CALL_ACTION = 10000;
    public static final int RESERVE_ACTION = 10001;
    public static final int ADD_TO_CALENDAR_ACTION = 10002;
    public static final int DIRECTIONS_ACTION = 10003;
    public static final int VIEW_MENU_ACTION = 10004;
    public static final int HOURS_ACTION = 10005;
    public static final int WEBSITE_ACTION = 10006;

    View mView;
    TypefacedTextView mPlaceName;
    /**
     * Tracks whether the known-for text is showing all its lines. It is toggled by the click
     * listener that setupUI attaches only when the text exceeds two lines.
     */
    boolean isExpanded = false;
    TypefacedTextView mPlaceInfo;
    ScoresView mPlaceScores;
    TypefacedTextView mPlaceDescription;
    TypefacedTextView mPlaceKFT;
    LinearLayout mPlaceButtonHolder;
    LinearLayout mPlaceOptionsHolder;
    LinearLayout mPlaceAppearInHolder;
    ZagatURLImageView mPlaceImage;
    ZagatURLImageView mMapImg;
    ImageView mMapPin;
    ProgressBar mProgressBar;
    LoadView mArticleProgressBar;
    TypefacedButton mMorePhotos;
    View mImageHolder;
    FrameLayout mTitleHeader;
    View mDetailContent;
    View mPlaceDescriptionHolder;
    ProgressBar mMapProgressBar;

    /**
     * Horizontal strip of related places; its item taps reach openTaggable through onItemClick.
     */
    private HorizontalListView mRecommend;
    /**
     * Found by the same id as mPlaceAppearInHolder, so both fields point at one layout; addList
     * fills it through this field.
     */
    private LinearLayout mLists;

    /**
     * Place being shown. It stays null until an argument resolves it or done builds it from the
     * detail reply, and setupUI draws nothing while it is null.
     */
    PlaceObject mPlace;
    /**
     * Cache key of the place when it arrived as a "Place" argument. openHours creates one from the
     * place's id and type when it is still null.
     */
    CacheEntryObject mPlaceCache;
    /**
     * Measures the time until the header image and the list cells finish loading. It is created in
     * the constructor and consumed in onDestroyView.
     */
    TimeEventBarrier mTimeEvent;

    public PlaceFragment() {
        // Starting the timer in the constructor times the page from fragment creation, before the
        // detail request is sent.
        markEventStartTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the argument lookup below runs once
        // and mPlace survives rotation.
        setRetainInstance(true);

        // Three argument forms are accepted, checked in this order: the place object itself, a
        // cache entry, or an id and type looked up in ZagatCache. If none match, mPlace stays null
        // and onViewCreated may fetch the place by slug instead.
        if (getArguments().containsKey("TaggableObject")) {
            mPlace = (PlaceObject) getArguments().getSerializable("TaggableObject");
        } else if (getArguments().containsKey("Place")) {
            mPlaceCache = (CacheEntryObject) getArguments().getSerializable("Place");
            // The cache entry must name a place, because the cached object is cast to PlaceObject.
            mPlace = (PlaceObject) ZagatCache.getInstance().getObject(mPlaceCache);
        } else if (getArguments().containsKey("ID") &&
                getArguments().containsKey("Type")) {
            String id = getArguments().getString("ID");
            String type = getArguments().getString("Type");
            mPlace = (PlaceObject) ZagatCache.getInstance().getObject(id, type);
        }

        // Needed so that onCreateOptionsMenu is called, which adds the favorite and share items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.placedetail, null);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mArticleProgressBar = (LoadView) view.findViewById(R.id.articleProgressBar);
        // The content starts hidden behind the loading view; setupUI hides the loader once a title
        // is known.
        mArticleProgressBar.setState(LoadView.LoadState.LOADING);
        mDetailContent = view.findViewById(R.id.detail_content);

        mPlaceImage = (ZagatURLImageView) view.findViewById(R.id.placeImage);
        mPlaceImage.setProgressBar(mProgressBar);
        mMorePhotos = (TypefacedButton) view.findViewById(R.id.enlarge_photo);
        mImageHolder = view.findViewById(R.id.image_holder);
        mTitleHeader = (FrameLayout) view.findViewById(R.id.placeTopInfoView);

        mPlaceName = (TypefacedTextView) view.findViewById(R.id.placeName);
        mPlaceInfo = (TypefacedTextView) view.findViewById(R.id.placeInfo);
        mPlaceScores = (ScoresView) view.findViewById(R.id.placeScores);
        mPlaceDescription = (TypefacedTextView) view.findViewById(R.id.placeDescription);
        mPlaceDescriptionHolder = view.findViewById(R.id.placeDescriptionHolder);
        mPlaceButtonHolder = (LinearLayout) view.findViewById(R.id.placeButtonHolder);
        mPlaceOptionsHolder = (LinearLayout) view.findViewById(R.id.placeOptionsHolder);
        mPlaceAppearInHolder = (LinearLayout) view.findViewById(R.id.placeAppearsInHolder);
        mPlaceKFT = (TypefacedTextView) view.findViewById(R.id.placeKFT);

        mView = view;

        mMapImg = (ZagatURLImageView) view.findViewById(R.id.mapView);
        mMapPin = (ImageView) view.findViewById(R.id.map_pin);
        mMapProgressBar = (ProgressBar) view.findViewById(R.id.progressBarMap);
        // The pin is drawn over the static map image, so it is shown only after the image loads
        // and removed if loading fails. The null checks cover a callback that arrives after
        // onDestroyView has cleared mMapPin.
        mMapImg.setURLImageListener(new ZagatURLImageView.URLImageListener() {
            @Override
            public void onImageLoaded(ZagatURLImageView view) {
                if (mMapPin != null) mMapPin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onImageFailed(ZagatURLImageView view) {
                if (mMapPin != null) mMapPin.setVisibility(View.GONE);
            }
        });

        mMapImg.setProgressBar(mMapProgressBar);

        // Photo button clicks reach onClick under its R.id.enlarge_photo id.
        mMorePhotos.setOnClickListener(this);

        mLists = (LinearLayout) view.findViewById(R.id.placeAppearsInHolder);
        mRecommend = (HorizontalListView) view.findViewById(R.id.place_recommend);
        // Keep the parent scroll view from stealing horizontal swipes
        mRecommend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch(action) {
                    case MotionEvent.ACTION_DOWN: {
                        // On touch down the parent is told not to intercept, so a vertical scroll
                        // container cannot take over a horizontal drag; touch up hands control
                        // back.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }

                // The event is forwarded to the list itself and then consumed, so the list still
                // scrolls and handles item taps.
                v.onTouchEvent(event);
                return true;
            }
        });
        mRecommend.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A place that already has details is drawn at once and logged as viewed. The event's
        // numeric value is the place id parsed as a long.
        if (mPlace != null && mPlace.hasDetails()) {
            ZagatAnalytics.sendEvent("Global", "View Item",
                    mPlace.getType() + ":" + mPlace.getTitle(), Long.parseLong(mPlace.getId()));

            setupUI();
        } else {
            // Without details, the request goes out either for the known place or, when no place
            // resolved in onCreate, by the Slug and Type arguments. done receives the reply.
            if (ZagatNetworkUtils.haveNetworkConnection()) {

                if (mPlace != null) {
                    DetailRequest.getDetailsFor(mPlace, this);
                } else if (getArguments().containsKey("Slug")
                           && getArguments().containsKey("Type")) {
                    String slug = getArguments().getString("Slug");
                    String type = getArguments().getString("Type");

                    DetailRequest.getDetailsFor(type, slug, this);
                }

            } else {
                // While offline, the loader switches to its offline state and no request is made.
                mArticleProgressBar.setState(LoadView.LoadState.OFFLINE);
                ZagatAnalytics.sendEvent("Errors", "No internet connection", null, null);
            }

            // setupUI runs in every branch so that any partial data already in mPlace is drawn
            // while details load. It returns at once when mPlace is null.
            setupUI();
        }
    }

    @Override
    public void done(final ZagatResponse response, Throwable throwable, String serviceTag) {
        // A successful reply is parsed inside processOnBackground. A failed or null reply shows
        // the no-results state and draws whatever the place already holds.
        if(response != null && response.isSuccessful()) {
            processOnBackground(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = response.getDataAsObject();
                    // An existing place is updated in place so that references held elsewhere see
                    // the details; otherwise a new place is built from the JSON.
                    if(mPlace != null) {
                        mPlace.processJson(json, "");
                    } else {
                        mPlace = new PlaceObject(json);
                    }
                    mPlace.setHasDetails(true);
                    // Storing the detailed place in ZagatCache lets later id-and-type lookups in
                    // onCreate find it.
                    ZagatCache.getInstance().addObject(mPlace);

                    ZagatAnalytics.sendEvent("Global", "View Item",
                            mPlace.getType() + ":" + mPlace.getTitle(), Long.parseLong(mPlace.getId()));

                    // The UI is rebuilt through processOnForeground after parsing. setupUI checks
                    // the activity and the view itself, so a reply that arrives after the view is
                    // gone draws nothing.
                    processOnForeground(new Runnable() {
                        @Override
                        public void run() {
                            setupUI();
                        }
                    });
                }
            });
        } else {
            // The null check covers a reply that arrives after onDestroyView cleared the loader.
            if (mArticleProgressBar != null) {
                mArticleProgressBar.setState(LoadView.LoadState.NO_RESULTS);
            }
            setupUI();
        }
    }

    /**
     * Draws every section from mPlace and may run repeatedly: once with partial data from
     * onViewCreated and again after done, so each container is emptied before it is refilled. All
     * three checks are needed because the detail reply can arrive while the fragment is detached
     * or its view is destroyed.
     */
    public void setupUI() {
        if(getActivity()!=null && mPlace != null && getView() != null) {
            // Rebuilds the action-bar menu so the favorite state and share text match the place
            // now loaded.
            getActivity().supportInvalidateOptionsMenu();

            // The loader is hidden and the content shown only once a non-empty title exists;
            // without one the loading state stays up.
            if (StringUtils.stringNotNullOrEmpty(mPlace.getTitle())) {
                getZagatActivity().getTitleView().setTitle(mPlace.getTitle());
                mPlaceName.setText(mPlace.getTitle());
                mArticleProgressBar.setState(LoadView.LoadState.HIDDEN);
                mDetailContent.setVisibility(View.VISIBLE);
            }

            mPlaceInfo.setText(mPlace.getPlaceInfo());

            // With a header image, the title block is pulled up 60 dp to overlap the bottom of the
            // image. Without one, its top margin is reset to zero, which matters when a later run
            // finds no image.
            String image = ZagatImageRequest.getImageUrl(mPlace, ZagatImageRequest.Size.HEADER);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mTitleHeader.getLayoutParams();

            if(StringUtils.stringNotNullOrEmpty(image)) {
                mPlaceImage.setVisibility(View.VISIBLE);
                mImageHolder.setVisibility(View.VISIBLE);

                // The header image is registered with the timer, so the page-render timing waits
                // for it to load.
                if(mTimeEvent != null) {
                    mTimeEvent.registerTimeEvent(mPlaceImage);
                }

                mPlaceImage.setURL(image);

                mMorePhotos.setVisibility(View.VISIBLE);

                // The label tells whether tapping opens a gallery of several photos or just
                // enlarges the header photo; enlargePhoto handles both cases.
                if(mPlace.getGalleryPhotos() != null && mPlace.getGalleryPhotos().size() > 0) {
                    mMorePhotos.setText(R.string.more_photos);
                } else {
                    mMorePhotos.setText(R.string.enlarge_photo);
                }

                titleParams.setMargins(0, DeviceInfo.dip(-60, getActivity()), 0, 0);
            } else {
                mMorePhotos.setVisibility(View.GONE);
                mPlaceImage.setVisibility(View.GONE);
                mImageHolder.setVisibility(View.GONE);

                titleParams.setMargins(0, 0, 0, 0);
            }

            mTitleHeader.setLayoutParams(titleParams);

            mPlaceScores.setPadding(10);
            // Existing scores are removed first so that a second setupUI run does not add a
            // duplicate row. Scores are added only when the place has a vertical, with cost last
            // and flagged differently from the three named scores.
            mPlaceScores.removeScores();

            if(mPlace.getVertical() != null) {
                mPlaceScores.addScore(mPlace.getScoreName1(), mPlace.getScore1(), false);
                mPlaceScores.addScore(mPlace.getScoreName2(), mPlace.getScore2(), false);
                mPlaceScores.addScore(mPlace.getScoreName3(), mPlace.getScore3(), false);
                mPlaceScores.addScore(R.string.cost, mPlace.getCostScore(), true);
            }

            // The known-for text and its divider are shown together and hidden together.
            if (StringUtils.stringNotNullOrEmpty(mPlace.getKnownForTerms())) {
                mPlaceKFT.setText(mPlace.getKnownForTerms());
                mPlaceKFT.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.KFTDivider).setVisibility(View.VISIBLE);
                // Collapse long "known for" text to two lines with a tap to expand
                mPlaceKFT.post(new Runnable() {
                    @Override
                    public void run() {
                        // getLineCount is only valid after layout, which is why this check runs in
                        // a posted runnable. Text of two lines or fewer keeps its full height and
                        // gets no toggle.
                        if (mPlaceKFT.getLineCount() > 2) {
                            mPlaceKFT.setMaxLines(2);
                            mPlaceKFT.setEllipsize(TextUtils.TruncateAt.END);
                            mPlaceKFT.setCompoundDrawablesWithIntrinsicBounds(
                                    getResources().getDrawable(R.drawable.ic_info), null,
                                    getResources().getDrawable(R.drawable.ic_down_arrow), null);
                            mPlaceKFT.setCompoundDrawablePadding(DeviceInfo.dip(8,
                                    getActivity()));

                            mPlaceKFT
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Each tap flips between two lines with a down arrow
                                            // and unlimited lines with an up arrow; only expanding
                                            // is logged.
                                            if (isExpanded) {
                                                isExpanded = false;
                                                mPlaceKFT.setMaxLines(2);
                                                mPlaceKFT
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.ic_info),
                                                                null,
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.ic_down_arrow),
                                                                null);
                                            } else {
                                                isExpanded = true;
                                                mPlaceKFT.setMaxLines(Integer.MAX_VALUE);
                                                mPlaceKFT
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.ic_info),
                                                                null,
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.ic_up_arrow),
                                                                null);

                                                ZagatAnalytics.sendEvent(
                                                        "View Place",
                                                        "Expands features", null, null);

                                            }
                                        }
                                    });
                        }
                    }
                });
            } else {
                mPlaceKFT.setVisibility(View.GONE);
                mView.findViewById(R.id.KFTDivider).setVisibility(View.GONE);
            }

            // The span range 0 to 6 covers exactly the word "Review" in the "Review - " prefix and
            // styles it grey, 15 dp and medium weight. Changing the prefix text means changing
            // these indexes.
            if(mPlace.hasEditorialReview()) {
                String review = "Review - " + mPlace.getEditorialReview();
                Spannable reviewText = new SpannableString(review);
                reviewText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_grey)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                reviewText.setSpan(new AbsoluteSizeSpan(15, true), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                reviewText.setSpan(new TypefacedSpannable("bold",
                        FontManager.getSharedInstance().getTypeface(getActivity(),
                                getString(R.string.HelveticaMedium))), 0, 6,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPlaceDescription.setText(reviewText);
                mPlaceDescriptionHolder.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.editorialDivider).setVisibility(View.VISIBLE);
            } else {
                mPlaceDescriptionHolder.setVisibility(View.GONE);
                mView.findViewById(R.id.editorialDivider).setVisibility(View.GONE);
            }

            // Both holders are emptied so that reruns of setupUI do not duplicate buttons or rows.
            mPlaceButtonHolder.removeAllViews();
            mPlaceOptionsHolder.removeAllViews();

            // Call appears only when the place has a phone number and the device can place calls;
            // reserve appears only with a reservation URL. Add-to-calendar always appears and
            // comes last, so the spacers sit only between buttons.
            if(StringUtils.stringNotNullOrEmpty(mPlace.getPhone()) && canMakePhoneCall()) {
                addButton(mPlaceButtonHolder, getString(R.string.call_button), CALL_ACTION, R.drawable.ic_phone);
                addSpace(mPlaceButtonHolder);
            }
            if(StringUtils.stringNotNullOrEmpty(mPlace.getOpenTable())) {
                addButton(mPlaceButtonHolder, getString(R.string.reserve_table), RESERVE_ACTION, R.drawable.ic_table);
                addSpace(mPlaceButtonHolder);
            }
            addButton(mPlaceButtonHolder, getString(R.string.add_to_calendar), ADD_TO_CALENDAR_ACTION, R.drawable.ic_calendar);


            if(StringUtils.stringNotNullOrEmpty(mPlace.getAddressFull())) {
                // The directions row shows the address formatted for the activity's country, but
                // its tap goes to directionsAction, which uses getAddressFull.
                String address = new String(mPlace.getAddress(getZagatActivity().getCountry()));
                setupInfoWith(address, null, R.drawable.restaurant_directions_icon, DIRECTIONS_ACTION);
            }

            // The hours row reads open now or closed now with today's hours underneath, and a tap
            // opens the weekly hours screen.
            if(mPlace.getHours() != null && mPlace.getHours().hasHours()) {
                if(mPlace.isOpenNow()) {
                    setupInfoWith(getString(R.string.open_now), mPlace.getHours().getToday(), R.drawable.restaurant_hours_icon, HOURS_ACTION);
                } else {
                    setupInfoWith(getString(R.string.closed_now), mPlace.getHours().getToday(), R.drawable.restaurant_hours_icon, HOURS_ACTION);
                }
            }

            if(StringUtils.stringNotNullOrEmpty(mPlace.getMenu())) {
                setupInfoWith(getString(R.string.view_menu), null, R.drawable.restaurant_know_icon, VIEW_MENU_ACTION);
            }
            if(StringUtils.stringNotNullOrEmpty(mPlace.getWebsite())) {
                setupInfoWith(getString(R.string.website), null, R.drawable.restaurant_website_icon, WEBSITE_ACTION);
            }

            // Both sizes are halved because the URL asks for scale 2, which doubles the returned
            // image. On a 1080 px wide screen where 20 dp is 60 px and 200 dp is 600 px, the
            // request is 510x300 and the image comes back at 1020x600 pixels.
            int mapWidth = (getResources().getDisplayMetrics().widthPixels - DeviceInfo.dip(20, getActivity())) / 2;
            int mapHeight = DeviceInfo.dip(200, getActivity()) / 2;

            // The static map URL centres on the place's coordinates at zoom 16 and carries the API
            // key from the app's resources.
            String googleKey = getString(R.string.google_api_key);

            mMapImg
                    .setURL("http://maps.googleapis.com/maps/api/staticmap?center="
                            + mPlace.getLatitude()
                            + ","
                            + mPlace.getLongitude()
                            + "&zoom=16&size="
                            + mapWidth
                            + "x"
                            + mapHeight
                            + "&scale=" + 2 + "&sensor=false&key=" + googleKey);

            // The pin image depends on the place. It is set here and becomes visible only after
            // the map image loads.
            mMapPin.setImageResource(mPlace.getMapPin());

            // Cleared before addList so that a rerun does not stack a second appears-in section.
            mLists.removeAllViews();

            if (mPlace.getListsAppearsOn() != null
                    && mPlace.getListsAppearsOn().size() > 0) {
                String title = getString(R.string.appears_in);
                addList(title, mPlace.getListsAppearsOn());
            }

            // The related strip and its heading are shown only when the place has related entries.
            // Otherwise they are hidden, so a rerun with no related entries removes an old strip.
            if(mPlace.getRelated() != null && mPlace.getRelated().size() > 0) {
                RecommendationListAdapter adapter = new RecommendationListAdapter();
                adapter.setList(mPlace.getRelated());
                mRecommend.setAdapter(adapter);
                mView.findViewById(R.id.place_also_like).setVisibility(View.VISIBLE);
                mRecommend.setVisibility(View.VISIBLE);
            } else {
                mView.findViewById(R.id.place_also_like).setVisibility(View.GONE);
                mRecommend.setVisibility(View.GONE);
            }

            mDetailContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one tappable row to the options holder, followed by a 1 dp grey divider. The id
     * argument becomes the row's view id, which is how onClick tells rows apart. secondary_text is
     * set only when non-empty; otherwise the layout's own sub text is left as it is.
     */
    public void setupInfoWith(String text, String secondary_text, int res, int id) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.placeoptionsview, null);
        TypefacedTextView textView = (TypefacedTextView) view.findViewById(R.id.placeInfoText);
        textView.setText(text);
        if(StringUtils.stringNotNullOrEmpty(secondary_text)) {
            TypefacedTextView secondaryText = (TypefacedTextView) view.findViewById(R.id.placeInfoSubText);
            secondaryText.setText(secondary_text);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.placeInfoIcon);
        icon.setImageResource(res);

        view.setClickable(true);
        view.setId(id);
        view.setOnClickListener(this);

        mPlaceOptionsHolder.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout div = new FrameLayout(getActivity());
        div.setBackgroundResource(R.drawable.greydividingline);
        mPlaceOptionsHolder.addView(div, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dip(1, getActivity())));
    }

    /**
     * Appends a titled section to mLists with one cell per entry, each resolved through
     * ZagatCache. Entries missing from the cache are skipped. Places get a PlaceListView and every
     * other object an ArticleCellView, and each cell's tap goes through onClick to openTaggable.
     * Nothing is added for an empty list.
     */
    protected void addList(String title, ArrayList<CacheEntryObject> list) {
        if(list.size() > 0) {
            RelativeLayout titleLayout = new RelativeLayout(getActivity());
            int margin = DeviceInfo.convertToDensity(8, getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            TypefacedTextView titleTxt = new TypefacedTextView(getActivity());
            titleTxt.setId(30);
            titleTxt.setText(title);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleTxt.setGravity(Gravity.CENTER_VERTICAL);
            titleTxt.setTextColor(getResources().getColor(R.color.title_grey));
            titleTxt.setFontName(getString(R.string.HelveticaMedium));

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_LEFT, 31);

            titleLayout.addView(titleTxt, params);

            ArticleCellView articleCell = null;
            PlaceListView placeCell = null;

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margin params are used for the title row only; the cells are added with
            // default params.
            linearParams.setMargins(margin, margin, margin, margin);

            mLists.addView(titleLayout, linearParams);

            int max = list.size();
            for(int i=0; i<max; i++) {
                View cell = null;
                CacheEntryObject cacheObj = list.get(i);
                TaggableObject article = ZagatCache.getInstance().getObject(cacheObj);

                if(article != null) {
                    if (!(article instanceof PlaceObject)) {

                        articleCell = new ArticleCellView(getActivity());
                        articleCell.setShowDetails(false);
                        // The entry at index 0 is marked as the top cell.
                        articleCell.setIsTopCell((i == 0));
                        articleCell.setArticle(article);
                        cell = articleCell;

                    } else {

                        placeCell = new PlaceListView(getActivity());
                        placeCell.setIsTopCell((i == 0));
                        placeCell.setPlace((PlaceObject) article);
                        cell = placeCell;

                    }

                    if(mTimeEvent != null) {
                        // Each cell is registered with the render timer, and the cast requires
                        // both cell types to implement TimeMarker.
                        mTimeEvent.registerTimeEvent((TimeMarker) cell);
                    }

                    if (cell != null) {
                        cell.setOnClickListener(this);
                        if (mLists != null)
                            mLists.addView(cell);
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Favorite and share items appear only while the drawer is closed and shouldShowActions()
        // is true.
        if (!isDrawerOpen() && shouldShowActions()) {
            // The favorite icon and title reflect the favorites cache when the menu is created;
            // onPrepareOptionsMenu refreshes them later.
            if (ZagatFavoritesCache.getSharedInstance().isFavorite(mPlace)) {
                menu.add(Menu.NONE, ActionBarActions.FAVORITE_ACTION, Menu.NONE, getString(R.string.favorite_on)).setIcon(
                        R.drawable.ic_star_selected).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(Menu.NONE, ActionBarActions.FAVORITE_ACTION, Menu.NONE, getString(R.string.favorite_off)).setIcon(
                        R.drawable.ic_star).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // Share text example: title "Cafe", address "1 Main St", no phone, URL "u" and an
            // empty website give "Cafe\n1 Main St\nu\n\n". The text is fixed into the intent at
            // this point, which is why onPrepareOptionsMenu rebuilds it once details arrive.
            String shareHTML = "";
            if (mPlace != null) {
                shareHTML = mPlace.getTitle()
                            + "\n"
                            + (mPlace.getAddressFull() != null ? mPlace.getAddressFull() + "\n"
                                    : "")
                            + (mPlace.getPhone() != null ? mPlace.getPhone() + "\n\n" : "")
                            + (mPlace.getUrl() != null ? mPlace.getUrl() + "\n\n" : "")
                            + (StringUtils.stringNotNullOrEmpty(mPlace.getWebsite()) ? mPlace.getWebsite()
                                    : "");
            }

            // The share item gets a provider that holds a plain-text send intent built by
            // ShareCompat.
            ShareActionProvider provider = new ShareActionProvider(getActivity());
            provider.setShareHistoryFileName(null);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
            builder.setChooserTitle("Share via...");
            builder.setText(shareHTML);
            builder.setType("text/plain");
            provider.setShareIntent(builder.getIntent());

            menu.add(Menu.NONE, ActionBarActions.SHARE_ACTION, Menu.NONE, getString(R.string.share)).setActionProvider(
                    provider).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Menu id FAVORITE_ACTION is the favorite toggle and SHARE_ACTION is the share item. These ids must match
        // onCreateOptionsMenu and onOptionsItemSelected.
        MenuItem favItem = menu.findItem(ActionBarActions.FAVORITE_ACTION);

        if (favItem != null) {
            if (ZagatFavoritesCache.getSharedInstance().isFavorite(mPlace)) {
                favItem.setTitle(getString(R.string.favorite_on)).setIcon(
                        R.drawable.ic_star_selected);
            } else {
                favItem.setTitle(getString(R.string.favorite_off)).setIcon(R.drawable.ic_star);
            }
        }

        // The share text is rebuilt in the same format as in onCreateOptionsMenu, so it includes
        // details that arrived after the menu was first created. A null mPlace shares an empty
        // string.
        String shareHTML = "";
        if (mPlace != null) {
            shareHTML = mPlace.getTitle()
                    + "\n"
                    + (mPlace.getAddressFull() != null ? mPlace.getAddressFull() + "\n" : "")
                    + (mPlace.getPhone() != null ? mPlace.getPhone() + "\n\n" : "")
                    + (mPlace.getUrl() != null ? mPlace.getUrl() + "\n\n" : "")
                    + (StringUtils.stringNotNullOrEmpty(mPlace.getWebsite()) ? mPlace.getWebsite()
                            : "");
        }

        MenuItem item = menu.findItem(ActionBarActions.SHARE_ACTION);

        if (item != null) {
            // A new provider replaces the old one on the existing item; the old provider's intent
            // is not updated.
            ShareActionProvider provider = new ShareActionProvider(getActivity());
            provider.setShareHistoryFileName(null);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
            builder.setChooserTitle("Share via...");
            builder.setText(shareHTML);
            builder.setType("text/plain");
            provider.setShareIntent(builder.getIntent());

            item.setActionProvider(provider);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share only logs the event and returns true. The favorite case toggles the place in the
        // favorites cache and invalidates the menu so the star is redrawn. Any other id goes to
        // the superclass.
        switch (item.getItemId()) {
            case ActionBarActions.SHARE_ACTION:
                ZagatAnalytics.sendEvent("Global", "Share Item",
                        mPlace.getType() + ":" + mPlace.getTitle(), null);
                break;

            case ActionBarActions.FAVORITE_ACTION:

                if (ZagatFavoritesCache.getSharedInstance().isFavorite(mPlace)) {

                    ZagatFavoritesCache.getSharedInstance().removeFavorite(mPlace);

                    getActivity().supportInvalidateOptionsMenu();

                } else {

                    // Only adding a favorite is logged; removing one is not.
                    ZagatAnalytics.sendEvent("Global", "Star Item",
                            mPlace.getType() + ":" + mPlace.getTitle(), null);

                    ZagatFavoritesCache.getSharedInstance().addFavorite(mPlace);

                    getActivity().supportInvalidateOptionsMenu();
                }

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Ids 10000 to 10006 come from the action constants set by addButton and setupInfoWith,
        // and R.id.enlarge_photo is the photo button. Any other view, such as an appears-in list
        // cell, falls through to openTaggable.
        switch(view.getId()) {

            case CALL_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps to call", null, null);
                callAction();
                break;

            case RESERVE_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps to reserve", null, null);
                reserveAction();
                break;

            case ADD_TO_CALENDAR_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps to add to calendar", null, null);
                addToCalendar();
                break;

            case DIRECTIONS_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps directionsx", null, null);
                directionsAction();
                break;

            case VIEW_MENU_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps menu", null, null);
                menuAction();
                break;

            case HOURS_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps hours", null, null);
                openHours();
                break;

            case WEBSITE_ACTION:
                ZagatAnalytics.sendEvent("View Place", "Taps URL", null, null);
                websiteAction();
                break;

            case R.id.enlarge_photo:
                // The photo tap event's value is the gallery size, or 0 when there is no gallery.
                Long photos = 0L;
                if(mPlace.getGalleryPhotos() != null) photos = (long) mPlace.getGalleryPhotos().size();
                ZagatAnalytics.sendEvent("View Place", "Taps photo", null, photos);
                enlargePhoto();
                break;

            default:
                openTaggable(view);
                break;

        }
    }

    /**
     * Opens GalleryZActivity and names ImageFragment as the fragment to load. The photo URLs are
     * passed as a string array under "Photos" inside the "fragment_extras" bundle.
     */
    public void enlargePhoto() {
        Intent intent = new Intent(getActivity(), GalleryZActivity.class);
        Bundle bundle = new Bundle();

        ArrayList<String> images = new ArrayList<String>();

        if(mPlace.getGalleryPhotos() != null) {
            images.addAll(mPlace.getGalleryPhotos());
        }
        // Without a gallery the button reads "Enlarge Photo": the gallery shows the header photo.
        if(images.size() == 0) images.add(mPlace.getPhoto());

        String[] arr = new String[images.size()];
        images.toArray(arr);
        bundle.putStringArray("Photos", arr);

        intent.putExtra("fragment_extras", bundle);
        intent.putExtra("fragment_load", ClassUtil.getPackageClassName(ImageFragment.class));

        startActivity(intent);
    }

    /**
     * Helper for the dial, directions, website and menu actions: it starts an activity for the
     * given action and data URI.
     */
    protected void startIntent(String type, Uri uri) {
        Intent intent = new Intent(type, uri);
        getActivity().startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. When calls are not possible, a toast is shown instead.
     */
    public void callAction() {
        if (canMakePhoneCall()) {
            startIntent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPlace.getPhone()));
        } else {
            String message=getString(R.string.no_number);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns true only when the device has a phone radio and at least one activity resolves an
     * ACTION_CALL intent for a fixed tel: URI. setupUI also uses it to decide whether the call
     * button appears.
     */
    public boolean canMakePhoneCall() {
        boolean canCall = false;
        TelephonyManager telephonyManager = ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            // Make sure at least one app can handle a call intent
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:5551231234"));
            List<ResolveInfo> callAppsList = getActivity().getPackageManager().queryIntentActivities(
                    callIntent, 0);

            if (callAppsList.size() > 0) {
                canCall = true;
            }
        }

        return canCall;
    }

    public void directionsAction() {
        // Any failure, such as a null address or no activity for the geo URI, is caught and
        // ignored, and the tap then does nothing.
        try {
            // Strip any parenthesized part of the address before querying
            final Pattern p = Pattern.compile("\\((.*?)\\)", Pattern.DOTALL);
            // Example: "12 Main St (at 3rd Ave)" finds "at 3rd Ave". Removing it leaves "12 Main
            // St ()", and removing "()" leaves "12 Main St ". The title and the trimmed address
            // are each URL-encoded and joined with '+' as a text query on geo:0,0, so the maps app
            // searches by text rather than by coordinates.
            Matcher matcher = p.matcher(mPlace.getAddressFull());
            String paren = "";

            if (matcher.find()) {
                paren = matcher.group(1);
            }

            startIntent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + URLEncoder.encode(mPlace.getTitle(), "UTF-8") + "+"
                    + URLEncoder.encode(mPlace.getAddressFull().replace(paren, "").replace("()", ""), "UTF-8")));
        } catch(Throwable t) {}
    }

    public void reserveAction() {
        // getOpenTable is non-empty when this runs from onClick, because the reserve button is
        // added only in that case.
        String url = mPlace.getOpenTable();
        // Example: ".../rest?rid=12&ref=34" gives para "?rid=12&ref=34", and the deep link
        // becomes ".../profile?rid=12&refId=34". A URL without '?' gives an empty para.
        final String para = url.lastIndexOf("?") < 0 ? "" : url.substring(
                url.lastIndexOf("?"), url.length());

        // Prefer the OpenTable app, fall back to the web page
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uri = "vnd.opentable.deeplink://opentable.com/restaurant/profile"
                + para.replace("ref=", "refId=");
        intent.setData(Uri.parse(uri));

        // queryIntentActivities lists the activities that can handle the deep link; an empty list
        // means no installed app claims the scheme.
        List<ResolveInfo> myAppsList = getActivity()
                .getPackageManager().queryIntentActivities(intent, 0);

        // No activity claims the deep link, or it names no restaurant, so open the original web
        // URL instead.
        if (myAppsList.size() == 0 || para.length() == 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens the website URL as given; the row that calls this exists only when the website is
     * non-empty.
     */
    public void websiteAction() {
        startIntent(Intent.ACTION_VIEW, Uri.parse(mPlace.getWebsite()));
    }

    /**
     * Opens the menu URL as given; its row exists only when the menu link is non-empty.
     */
    public void menuAction() {
        startIntent(Intent.ACTION_VIEW, Uri.parse(mPlace.getMenu()));
    }

    /**
     * Shows the weekly hours in PlaceHoursFragment inside R.id.ContentView under the tag
     * HOURS_FRAGMENT. The place is passed as a cache entry under "PLACE". When the fragment was
     * opened by object or by id and type, a cache entry is built from the place's id and type and
     * kept for later taps.
     */
    public void openHours() {
        PlaceHoursFragment frag = new PlaceHoursFragment();
        Bundle bundle = new Bundle();
        if(mPlaceCache == null) mPlaceCache = new CacheEntryObject(mPlace.getId(), mPlace.getType());
        bundle.putSerializable("PLACE", mPlaceCache);
        frag.setArguments(bundle);

        ((ZagatActivity) getActivity()).getActivityModule().replaceFragment(frag, true,
                R.id.ContentView, "HOURS_FRAGMENT");
    }

    /**
     * Opens the calendar editor through ACTION_EDIT with the event MIME type, prefilled with the
     * place title and address. The event starts now and ends 30 minutes later, so opened at 19:00
     * it spans 19:00 to 19:30.
     */
    public void addToCalendar() {
        DateTime start = new DateTime();
        DateTime end = new DateTime().plusMinutes(30);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", mPlace.getTitle());
        intent.putExtra("description", "");

        intent.putExtra("beginTime", start.getMillis());
        intent.putExtra("endTime", end.getMillis());
        intent.putExtra("eventLocation", mPlace.getAddressFull());
        startActivity(intent);
    }

    /**
     * Builds bounds covering the current city from its north-east and south-west corners;
     * including both corners in the builder yields the box they span.
     */
    protected LatLngBounds getCityBounds() {
        CityObject crntCity = CitiesProvider.getSharedProvider().getCurrentCity();
        float lat = crntCity.getLatNE();
        float lng = crntCity.getLngNE();
        LatLng northEast = new LatLng(lat, lng);
        lat = crntCity.getLatSW();
        lng = crntCity.getLngSW();
        LatLng southWest = new LatLng(lat, lng);
        LatLngBounds bounds = new LatLngBounds.Builder().include(northEast).include(southWest).build();
        return bounds;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so reaching the
     * next line means the maps app is installed.
     */
    public boolean isGoogleMapsInstalled() {
        boolean installed = false;

        try {
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {}

        return installed;
    }

    /**
     * The returned dialog listener opens the store page for the maps app and then finishes the
     * host activity.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
                getActivity().finish();
            }
        };
    }

    /**
     * The map callbacks are empty. Because both info-window methods return null, the map draws its
     * default info window.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {}
    @Override
    public View getInfoWindow(Marker marker) { return null; }
    @Override
    public View getInfoContents(Marker marker) { return null; }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {}

    /**
     * Sets up the action bar for a detail screen: up navigation on, drawer indicator off, and the
     * custom title view on with a generic title that setupUI later replaces with the place name.
     */
    @Override
    public void actionBarForFragment() {
        super.actionBarForFragment();
        ActionBar sab=((ZagatActivity)getActivity()).getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);
        sab.setIcon(R.drawable.icon_state);
        setDrawerIndicatorEnabled(false);
        sab.setDisplayShowCustomEnabled(true);
        getZagatActivity().getTitleView().setTitle(getString(R.string.place_title));
    }

    /**
     * Taps in the recommendation strip go to openTaggable with the tapped RecommendationView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openTaggable(view);
    }

    /**
     * Finds the object behind a tapped cell and opens the matching detail fragment with ID and
     * Type arguments, the form that PlaceFragment.onCreate resolves through ZagatCache. Lists open
     * ListDetailFragment, articles and video articles open ArticleFragment, and places open a new
     * PlaceFragment with a null tag. Any other view or type does nothing.
     */
    protected void openTaggable(View v) {
        TaggableObject tObj = null;

        if (v instanceof ArticleCellView) {
            tObj = ((ArticleCellView) v).getArticle();
        } else if (v instanceof PlaceListView) {
            tObj = ((PlaceListView) v).getPlace();
        } else if(v instanceof RecommendationView) {
            tObj = ((RecommendationView) v).getRecommendation();

            // Recommendation taps are logged with the item id parsed as a long, so the event value
            // is numeric.
            ZagatAnalytics.sendEvent("View Place",
                                     "Taps recommended item",
                                     tObj.getTitle(), Long.parseLong(tObj.getId()));
        }

        if (tObj != null) {
            String type = tObj.getType();

            ZagatFragment frag = null;
            String title = null;
            if (tObj instanceof ListObject) {
                frag = new ListDetailFragment();
                title = "ListArticleFragment";
            } else if (tObj instanceof VideoArticleObject) {
                frag = new ArticleFragment();
                title = "ArticleFragment";
            } else if (tObj instanceof ArticleObject) {
                frag = new ArticleFragment();
                title = "ArticleFragment";
            } else if (tObj instanceof PlaceObject) {
                frag = new PlaceFragment();
            }

            if (frag != null) {
                Bundle bndl = new Bundle();
                bndl.putString("ID", tObj.getId());
                bndl.putString("Type", type);
                frag.setArguments(bndl);
                ((MainZActivity) getActivity()).getActivityModule().replaceFragment(frag, true,
                        R.id.ContentView, title);
            }
        }
    }

    /**
     * Builds a button with an icon above a label, whose view id is actionID so that onClick can
     * dispatch it. Width 0 with weight 1 makes the buttons share the row equally: three buttons
     * and two 10 dp spacers on a 340 dp row each get 320/3, about 107 dp.
     */
    public void addButton(LinearLayout inLayout, String text, int actionID, int drawable) {
        TypefacedTextView label = new TypefacedTextView(getActivity());
        label.setTextColor(getResources().getColor(R.color.title_grey));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        label.setText(text);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(drawable);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView);
        layout.addView(label);

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundResource(R.drawable.btn_actions_state);
        frameLayout.setOnClickListener(this);
        frameLayout.setId(actionID);
        int verticalPadding = DeviceInfo.dip(4, getActivity());
        frameLayout.setPadding(0, verticalPadding, 0, verticalPadding);

        LinearLayout.LayoutParams buttonParams;
        buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1.0f;

        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.CENTER;
        frameLayout.addView(layout, fParams);

        inLayout.addView(frameLayout, buttonParams);
    }

    /**
     * Adds a fixed 10 dp by 1 dp blank gap between buttons. With the default weight of 0 it keeps
     * its width while the buttons stretch.
     */
    public void addSpace(LinearLayout inLayout) {
        FrameLayout space = new FrameLayout(getActivity());
        LinearLayout.LayoutParams spaceParams;
        spaceParams = new LinearLayout.LayoutParams(DeviceInfo.dip(10, getActivity()),
                DeviceInfo.dip(1, getActivity()));
        inLayout.addView(space, spaceParams);
    }

    @Override
    public void onDestroyView() {
        // Render time is reported only if every registered image and cell finished loading;
        // otherwise the barrier is cleared. Nulling it afterwards means later views of this
        // retained instance are not timed unless markEventStartTime runs again.
        if(mTimeEvent != null) {
            if(mTimeEvent.allEventsCompleted()) {
                long time = mTimeEvent.getTimeElapsed();
                ZagatAnalytics.sendTiming("Place details", time, "Place details request", "Page full rendered");
            }
            else {
                mTimeEvent.clear();
            }
            mTimeEvent = null;
        }

        super.onDestroyView();
        // The instance is retained, so every view reference is dropped here to avoid holding the
        // old view hierarchy and its activity after the view is destroyed. setupUI checks getView
        // before touching these fields.
        mView = null;
        mPlaceName = null;
        mPlaceInfo = null;
        mPlaceScores = null;
        mPlaceDescription = null;
        mPlaceKFT = null;
        mTitleHeader = null;
        mPlaceButtonHolder = null;
        mPlaceOptionsHolder = null;
        mPlaceAppearInHolder = null;
        mPlaceImage = null;
        mMapImg = null;
        mMapPin = null;
        mProgressBar = null;
        mArticleProgressBar = null;
        mMorePhotos = null;
        mImageHolder = null;
        mDetailContent = null;
        mPlaceDescriptionHolder = null;
        mMapProgressBar = null;
        mLists = null;
        mRecommend = null;
    }

    public void markEventStartTime() {
        // Replaces the barrier, which restarts the render timing; the constructor calls this so
        // that the timing covers the whole load.
        mTimeEvent = new TimeEventBarrier();
    }
}
