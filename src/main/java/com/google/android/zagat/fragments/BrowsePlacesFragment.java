/*
 * Shows places for the current city or the visible map area as a paged list with matching map
 * markers, and lets the user sort, filter, re-center and switch cities. centerOnUser,
 * centerOnCity, the sort buttons and the debounced map-pan search each set the search target and
 * call resetList. resetList empties the shared places list and calls requestPlaces, which asks
 * PlaceRequest for the next page around the user, within the city bounds or within the visible
 * region. done parses the response off the UI thread, caches each PlaceObject in ZagatCache, and
 * then on the UI thread appends new cache entries and refreshes the counts, adapter and markers
 * through setupUI. isLoading and lastPage gate further requests from scrolling and the retry
 * footer.
 */
package com.google.android.zagat.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedButton;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.PlacesAdapter;
import com.google.android.zagat.analytics.TimeEvent;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.ZagatRefinementsObject;
import com.google.android.zagat.request.PlaceRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.utils.LocationUtils;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.LoadMoreView;
import com.google.android.zagat.views.LoadView.LoadState;
import com.google.android.zagat.views.ScoresView;
import com.google.android.zagat.views.ZagatLocationPicker;
import com.google.android.zagat.views.ZagatLocationPicker.LocationMode;
import com.google.android.zagat.views.ZagatNotificationBar;
import com.google.zagat.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list click, sort and picker click, request callback, scroll listener and map
 * camera-animation callback; onFinish reloads the list after an animation when a target mode is
 * set.
 */
public class BrowsePlacesFragment extends MapListFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PlaceRequest.PlacesRequestCallback, AbsListView.OnScrollListener,
		GoogleMap.OnMyLocationChangeListener, GoogleMap.CancelableCallback {

	private LoadMoreView mFooter;
	private PlacesAdapter mAdapter;
	private ZagatRefinementsObject mRefinements;
	/**
	 * Holds ZagatCache entries rather than place objects; the PlaceObject for an entry is read
	 * back from ZagatCache, as in getInfoWindow. The list is cleared and refilled in place, and
	 * done skips entries already present.
	 */
	private final ArrayList<CacheEntryObject> places = new ArrayList<CacheEntryObject>();

	/**
	 * Id of the highlighted sort button, score by default; onCreateView reselects it when the view
	 * is rebuilt.
	 */
	private int mSelectedSortId = R.id.sort_score;
	private View mCurrentSelectedButton;

	/**
	 * Page counter for paging; each request asks for currentPage + 1, and resetList sets it back
	 * to 0 so the next request is page 1.
	 */
	private int currentPage = 0;
	/**
	 * Stays -1 until a response arrives; setupUI treats a negative count as no result yet and
	 * closes the pane.
	 */
	private int totalCount = -1;
	/**
	 * Set by requestPlaces and cleared by done on success or failure, so scrolling and footer taps
	 * can't start a second request while one is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * Set when the loaded pages cover totalCount; onScroll then stops requesting, and resetList
	 * clears it.
	 */
	private boolean lastPage = false;

	private ZagatLocationPicker mLocationPicker;

	/**
	 * Corners of the visible region, refreshed on every camera change and exposed through
	 * getNorthEast and getSouthWest.
	 */
	private LatLng mNorthEast;
	private LatLng mSouthWest;

	private Location mCurrentMapCenter;
	private Location mMyLocation;
	/**
	 * Visible bounds recorded on each camera change, except while mMovingMap is true.
	 */
	private LatLngBounds mTargetBounds;

	/**
	 * Chooses how requestPlaces searches: USER_CENTERED sends the user's position, CITY_CENTERED
	 * the current city's bounds, and null the visible map region minus the drawer. It is also
	 * shown on the location picker after each load.
	 */
	private LocationMode mTargetMode;

	private ProgressBar mSearchProgressBar;

	private boolean mFirstVerticalLoad = true;

	/**
	 * While true, camera changes leave mTargetBounds as it was; centerOnUser clears it.
	 */
	private boolean mMovingMap = false;
	private boolean mTargetNotUsed = false;

	/**
	 * Runs 1.5 s after the last "MapPan" broadcast (see mapReceiver) and re-posts its work to
	 * mHandler. When the map center has left the current city, it offers either a switch to
	 * another city containing the center or a re-center. It then always reloads the list for the
	 * visible region.
	 */
	Runnable doCurrentMapSearch = new Runnable() {
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					if (mMap != null) {

						ZagatAnalytics.sendEvent("Browse Places",
								"Redo map search", null, null);
						boolean inCurrentCity = CitiesProvider
								.getSharedProvider().getCurrentCity()
								.inCityBounds(mMap.getCameraPosition().target);

						if (!inCurrentCity) {
							ZagatAnalytics.sendEvent("Browse Places",
									"Map panned outside locale", null, null);
							CityObject newCurrentCity = null;

							// Loops over a shallow copy of the provider's list, so changes to that
							// list during the loop do not affect the iteration.
							ArrayList<CityObject> crntCityClone = (ArrayList<CityObject>) CitiesProvider
									.getSharedProvider().getCities().clone();

							for (CityObject city : crntCityClone) {
								boolean inCityBounds = city.inCityBounds(mMap
										.getCameraPosition().target);
								boolean isNotCurrent = !city
										.getId()
										.equalsIgnoreCase(
												CitiesProvider
														.getSharedProvider()
														.getCurrentCity()
														.getId());
								if (inCityBounds && isNotCurrent) {
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(getActivity());
									// A city already offered is remembered under
									// "LastKnownMapCityId" and skipped. For example, after city B
									// has been offered once, panning into B again finds no new
									// city and shows the re-center prompt instead.
									String prefsCityID = prefs.getString(
											"LastKnownMapCityId", "");

									if (StringUtils
											.stringNotNullOrEmpty(prefsCityID)
											&& prefsCityID
													.equalsIgnoreCase(city
															.getId())) {
										continue;
									}

									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putString("LastKnownMapCityId",
											city.getId());
									editor.commit();
									newCurrentCity = city;
									break;
								}
							}

							final CityObject currentCity = CitiesProvider
									.getSharedProvider().getCurrentCity();

							// No other city contains the map center, so the prompt offers to
							// re-center; accepting runs the same logic as tapping the location
							// picker.
							if (newCurrentCity == null) {
								getZagatActivity().showNotification(
										"Left "
												+ currentCity.getTitle()
												+ ". Recenter map?",
										new ZagatNotificationBar.OnClickListener() {

											@Override
											public void onClick(
													ZagatNotificationBar notificationBar,
													int resid) {
												if (resid == R.id.notification_check) {
													if (getActivity() != null) {
														// Goes through the local_picker case of onClick,
														// which picks user or city centering from the
														// picker's current mode.
														BrowsePlacesFragment.this.onClick(mLocationPicker);
													}
													ZagatAnalytics
															.sendEvent(
																	"Browse Places",
																	"Recenter map popup viewed",
																	"Recenter clicked",
																	null);
												} else {
													ZagatAnalytics
															.sendEvent(
																	"Browse Places",
																	"Recenter map popup viewed",
																	"Dismissed",
																	null);
												}
											}
										});
							} else {
								final CityObject newCity = newCurrentCity;
								getZagatActivity().showNotification(
										"Left "
												+ currentCity.getTitle()
												+ ". Switch to "
												+ newCurrentCity.getTitle()
												+ "?",
										new ZagatNotificationBar.OnClickListener() {

											@Override
											public void onClick(
													ZagatNotificationBar notificationBar,
													int resid) {
												if (resid == R.id.notification_check) {
													if (getActivity() != null) {
														// Switching sets the provider's current city first
														// and then broadcasts
														// "com.google.zagat.CITY_CHANGED" so receivers see
														// the new city.
														CitiesProvider
																.getSharedProvider()
																.setCurrentCity(
																		newCity);
														Intent intent = new Intent();
														intent.setAction("com.google.zagat.CITY_CHANGED");
														getActivity()
																.sendBroadcast(
																		intent);
													}
													ZagatAnalytics
															.sendEvent(
																	"Browse Places",
																	"Switch to city popup viewed",
																	"Switch city",
																	null);
												} else {
													ZagatAnalytics
															.sendEvent(
																	"Browse Places",
																	"Switch to city popup viewed",
																	"Dismissed",
																	null);
												}
											}
										});
							}

						}
						// Clearing the mode makes requestPlaces search the visible region. This
						// runs whatever the user answers, because the prompt only queues a
						// notification.
						mTargetMode = null;
						resetList();
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Fields such as places, currentPage and mSelectedSortId survive configuration changes, which
		// onViewCreated relies on to skip a reload.
		setRetainInstance(true);
		// Converts 54 dip to pixels for this device's density.
		mDrawerSize = DeviceInfo.dip(54, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		// Footer row used for "loading more" and tap-to-retry; it stays hidden until a later page
		// is being requested.
		mFooter = new LoadMoreView(getActivity());
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the NOCONNECTION (tap to retry) status acts. Setting LOADING before requesting
				// keeps repeated taps from sending duplicate requests.
				if (mFooter.getStatus() == LoadMoreView.NOCONNECTION) {
					mFooter.setStatus(LoadMoreView.LOADING);
					requestPlaces();
				}
			}
		});
		FrameLayout footerFrame = new FrameLayout(getActivity());
		footerFrame.addView(mFooter);
		mListView.addFooterView(footerFrame);

		// Add adapter after footers
		LatLng center = null;
		// The activity's last known location, or null when none is known, is handed to the adapter
		// as its center point.
		Location location = ((ZagatActivity) getActivity()).getLocation();
		if (location != null) {
			center = new LatLng(location.getLatitude(), location.getLongitude());
		}
		mAdapter = new PlacesAdapter(places, center);
		mListView.setAdapter(mAdapter);

		inflater.inflate(R.layout.browseplaceslistheader, mDrawControl, true);

		mSearchProgressBar = (ProgressBar) mDrawControl
				.findViewById(R.id.searchProgressBar);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDrawControl
				.findViewById(R.id.sort_list_btns).getLayoutParams();
		// Adds 12 pixels to the sort bar's layout height; the changed params must be set again for
		// the view to pick them up.
		params.height += 12;
		mDrawControl.findViewById(R.id.sort_list_btns).setLayoutParams(params);

		closeDrawer();

		mDrawControl.findViewById(R.id.filterButton).setOnClickListener(this);
		mDrawControl.findViewById(R.id.sort_score).setOnClickListener(this);
		mDrawControl.findViewById(R.id.sort_distance).setOnClickListener(this);
		mDrawControl.findViewById(R.id.sort_name).setOnClickListener(this);
		mDrawControl.findViewById(R.id.sort_cost).setOnClickListener(this);

		// The distance display is on only when the user's location is inside the current city.
		if (LocationUtils.userInCity(getZagatActivity().getLocation())) {
			showDistance(true);
		} else {
			showDistance(false);
		}

		// mSelectedSortId keeps the chosen sort button selected when the view is rebuilt.
		mCurrentSelectedButton = mDrawControl.findViewById(mSelectedSortId);
		mCurrentSelectedButton.setSelected(true);

		mLocationPicker = (ZagatLocationPicker) v.findViewById(R.id.local_picker);
		mLocationPicker.setVisibility(View.VISIBLE);
		mLocationPicker.setOnClickListener(this);

		setupMovementArrow(v);

		if (v.findViewById(R.id.movement_arrow) != null) {
			v.findViewById(R.id.movement_arrow).setContentDescription(
					"Centered");
		}

		return v;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A "Query" argument is moved into the activity's filters once and removed, so recreating
		// the view doesn't apply it again.
		if(getArguments() != null && getArguments().containsKey("Query")){
			String query = getArguments().getString("Query");
			((MainZActivity) getActivity()).getFilters().setQuery(query);
			getArguments().remove("Query");
		}
		super.onViewCreated(view, savedInstanceState);
		
		// With a retained, non-empty list the existing results are redrawn without a network call.
		if (places != null && places.size() > 0) {
			setupUI();
		} else {
			// Posted to the map view so the map is checked after layout. The map's own location is
			// preferred and the activity's location is the fallback. The view centers on the user
			// only when they are inside the city and no text query is set; otherwise it uses the
			// city bounds.
			mMapView.post(new Runnable() {
				@Override
				public void run() {
					if (mMap != null) {
						Location location = null;
						if (mMap.isMyLocationEnabled()) {
							location = mMap.getMyLocation();
						}

						if (location == null) {
							location = ((ZagatActivity) getActivity())
									.getLocation();
						}

						boolean userInCity = LocationUtils
								.userInCity(location);
						boolean hasQuery = StringUtils.stringNotNullOrEmpty(((MainZActivity) getActivity())
								.getFilters().getQuery());

						if (userInCity && !hasQuery) {
							centerOnUser();
						} else {
							centerOnCity();
						}
					}
				}
			});
		}
	}

	@Override
	protected void setUpOnMyLocationChangeListener(GoogleMap map) {
		map.setOnMyLocationChangeListener(this);
	}

	/**
	 * Counters and lastPage are reset before requestPlaces, which reads currentPage, so the new
	 * request asks for page 1.
	 */
	public void resetList() {
		places.clear();
		currentPage = 0;
		lastPage = false;
		mFooter.setVisibility(View.GONE);
		mLoader.setState(LoadState.HIDDEN);
		mAdapter.setPlaces(places);
		requestPlaces();

	}

	public void setupUI() {
		if (getActivity() != null) {
			mSearchProgressBar.setVisibility(View.GONE);

			String displayText = "";
			// Above 50 results the text shows the loaded count against a grouped total, e.g. 1234
			// formats as "1,234". From 0 to 50 the low-results text is used, and a count still at
			// -1 closes the pane instead.
			if (totalCount > 50 && places != null) {
				NumberFormat nf = new DecimalFormat("###,###,###.##");
				String formatted = nf.format(totalCount);

				displayText = String.format(
						getString(R.string.of_results, places.size(), formatted));

			} else if (totalCount >= 0 && places != null) {
				displayText = String.format(
						getString(R.string.low_results, totalCount));

			} else {
				closePane(false);
			}

			if (mDrawControl != null) {
				if (StringUtils.stringNotNullOrEmpty(displayText)
						&& mDrawControl != null) {
					((TypefacedTextView) mDrawControl
							.findViewById(R.id.results_count))
							.setText(displayText);
				}

				// The filter description is written only when the filters exist and the
				// description is non-empty, so an empty description leaves the previous text in
				// place.
				if (((MainZActivity) getActivity()).getFilters() != null) {
					String filterString = ((MainZActivity) getActivity())
							.getFilters().getDescription();
					if (StringUtils.stringNotNullOrEmpty(filterString)
							&& mDrawControl != null) {
						((TypefacedTextView) mDrawControl
								.findViewById(R.id.results_filter_description))
								.setText(filterString);
					}
				}
			}

			mAdapter.setPlaces(places);
			loadMarkers();
		}
	}

	@Override
	public void loadMarkers() {
		// Without a map the places go only to the list while map setup is attempted; with a map
		// the markers are redrawn from the current list.
		if (mMap == null) {
			mAdapter.setPlaces(places);
			setUpMapIfNeeded();
		} else {
			doLoadMarkers(places, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row's cache entry is opened in the place screen.
		openPlace((CacheEntryObject) mAdapter.getItem(position));
	}

	/**
	 * Passes the cache entry, not the place itself, as the serialized "Place" argument and swaps
	 * the content view for a PlaceFragment.
	 */
	public void openPlace(CacheEntryObject ceo) {
		PlaceFragment frag = new PlaceFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Place", ceo);
		frag.setArguments(bundle);
		((ZagatActivity) getActivity()).getActivityModule().replaceFragment(
				frag, true, R.id.ContentView, "PlaceFragment");
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		openPlace(mMarkerMap.get(marker));
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View v = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.placemappopup, null);
		CacheEntryObject entry = mMarkerMap.get(marker);
		PlaceObject po = (PlaceObject) ZagatCache.getInstance().getObject(entry);
		((TypefacedTextView) v.findViewById(R.id.placeName)).setText(po
				.getTitle());
		((TypefacedTextView) v.findViewById(R.id.placeInfo)).setText(po
				.getPlaceInfo());
		ScoresView scoreView = (ScoresView) v.findViewById(R.id.placeScores);
		scoreView.removeScores();
		scoreView.addScore(po.getScoreName1(), po.getScore1(), false);
		scoreView.addScore(po.getScoreName2(), po.getScore2(), false);
		scoreView.addScore(po.getScoreName3(), po.getScore3(), false);
		scoreView.addScore(R.string.cost, po.getCostScore(), false);
		return v;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here is fine because the Maps API uses the view from getInfoWindow when
		// that is non-null.
		return null;
	}

	public void requestPlaces() {

		LatLng crntCenter = null;

		// Requests are dropped while one is in flight. Without a network connection the offline
		// state is shown and isLoading stays false, so a later call can retry.
		if (!isLoading) {
			if (ZagatNetworkUtils.haveNetworkConnection()) {
				mSearchProgressBar.setVisibility(View.VISIBLE);

				isLoading = true;
				// When appending a later page the footer shows loading; for the first page it is
				// hidden and only the search progress bar shows.
				if (places.size() > 0) {
					mFooter.setStatus(LoadMoreView.LOADING);
					mFooter.setVisibility(View.VISIBLE);
					mLoader.setState(LoadState.HIDDEN);
				} else {
					mFooter.setVisibility(View.GONE);
					mLoader.setState(LoadState.HIDDEN);
				}

				if (getActivity() != null) {
					((ZagatActivity) getActivity()).invalidateOptionsMenu();
				}
				mForceAnimation = true;

				// Around-the-user search: the map's own location is tried first, then the
				// activity's; if both are null the request goes out with a null center.
				if (mTargetMode == LocationMode.USER_CENTERED) {
					Location location = null;
					if (mMap != null && mMap.isMyLocationEnabled()) {
						location = mMap.getMyLocation();
					}

					if (location == null) {
						location = ((ZagatActivity) getActivity())
								.getLocation();
					}

					if (location != null) {
						crntCenter = new LatLng(location.getLatitude(),
								location.getLongitude());
					}

					PlaceRequest.getPlaces(getActivity(), currentPage + 1,
							((MainZActivity) getActivity()).getFilters(),
							crntCenter, this);

				} else {
					// Posting defers the projection reads until the map view's queue runs this.
					// Without a map (no Play services) there is no projection, so the city is searched.
					mMapView.post(new Runnable() {
						public void run() {

							LatLngBounds targetBounds = null;

							// City bounds are used for city-centered searches, and also when there
							// is no map, since there is then no visible region to measure.
							if ((mTargetMode == LocationMode.CITY_CENTERED || mMap == null)
									&& CitiesProvider.getSharedProvider()
											.getCurrentCity() != null) {
								targetBounds = CitiesProvider
										.getSharedProvider().getCurrentCity()
										.getLocationBounds();
							} else {
								targetBounds = mMap.getProjection()
										.getVisibleRegion().latLngBounds;

								// Move the southern edge up so the area under the drawer is excluded
								LatLng southWest = targetBounds.southwest;
								Point southWestPoint = mMap.getProjection()
										.toScreenLocation(southWest);

								// Moves the south-west corner up the screen by
								// mDrawerClosedPadding minus getYPosition() pixels. For example,
								// padding 300, position 100 and point y 1200 give y 1000, and the
								// corner is converted back to a LatLng. The shift is skipped when
								// the offset equals the point's y.
								if (mDrawerClosedPadding - getYPosition() != southWestPoint.y) {
									southWestPoint.y -= mDrawerClosedPadding
											- getYPosition();
								}

								LatLngBounds.Builder builder = LatLngBounds
										.builder();
								builder.include(targetBounds.northeast);
								builder.include(mMap.getProjection()
										.fromScreenLocation(southWestPoint));
								targetBounds = builder.build();

								mForceAnimation = false;
							}

							// The request goes out only when bounds were determined; it then
							// proceeds through the same done callback as the user-centered path.
							if (targetBounds != null) {
								PlaceRequest.getPlaces(getActivity(),
										currentPage + 1,
										((MainZActivity) getActivity())
												.getFilters(), targetBounds,
										BrowsePlacesFragment.this);
							}
						}
					});
				}
			} else {
				ZagatAnalytics.sendEvent("Errors", "No internet connection",
						null, null);
				openPane(false);
				mLoader.setState(LoadState.OFFLINE);
				mFooter.setVisibility(View.GONE);
				mSearchProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both centering methods set the mode and force animation before reloading. The mode then
	 * persists across paging until a map-pan search clears it.
	 */
	protected void centerOnCity() {
		mTargetMode = LocationMode.CITY_CENTERED;
		mTargetNotUsed = true;
		mForceAnimation = true;
		resetList();
	}

	protected void centerOnUser() {
		mTargetMode = LocationMode.USER_CENTERED;
		mTargetNotUsed = true;
		mMovingMap = false;
		mForceAnimation = true;
		resetList();
	}

	@Override
	public void done(final ZagatResponse response, Throwable e, String s) {
		// Filled on the background thread and read only in the foreground runnable queued after
		// the loop.
		final ArrayList<CacheEntryObject> placesResults = new ArrayList<CacheEntryObject>();
		if (response != null && response.isSuccessful()) {
			processOnBackground(new Runnable() {
				public void run() {
					final JSONArray data = response.getDataAsArray();

					totalCount = response.getCount();
					mRefinements = response.getRefinements();

					// Each item becomes a "place" cache entry keyed by its id. A PlaceObject is
					// built and cached only if that entry isn't cached yet, and items whose JSON
					// can't be read are skipped.
					for (int i = 0; i < data.length(); i++) {
						try {
							JSONObject json = data.getJSONObject(i);
							String id = json.getString("id");
							CacheEntryObject ceo = new CacheEntryObject(id,
									"place");
							if (!ZagatCache.getInstance().isCached(ceo)) {
								PlaceObject po = new PlaceObject(json);
								ZagatCache.getInstance().addObject(po);
							}
							placesResults.add(ceo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The first response sets the counter to 5; each later response adds one. The
					// existing check below multiplies the counter by 10 to decide when paging
					// stops.
					if (currentPage > 1) {
						currentPage++;
					} else {
						currentPage = 5;
					}

					processOnForeground(new Runnable() {

						@Override
						public void run() {

							mSearchProgressBar.setVisibility(View.GONE);

							// New entries are appended in response order, and any entry already in
							// places (by contains) is skipped, so overlapping pages don't show
							// rows twice.
							for (int i = 0; i < placesResults.size(); i++) {
								CacheEntryObject ceo = placesResults.get(i);
								if (!places.contains(ceo)) {
									places.add(ceo);
								}
							}

							setupUI();

							// An empty list after a load opens the pane with the no-results state
							// and logs the event.
							if (mLoader != null) {
								if (places != null && places.size() > 0) {
									mLoader.setState(LoadState.HIDDEN);

								} else {
									ZagatAnalytics.sendEvent("Browse Places",
											"No results found", null, null);
									openPane(false);
									mLoader.setState(LoadState.NO_RESULTS);
								}
							}

							mFooter.setStatus(LoadMoreView.LOADING);
							// Paging stops once the pages loaded cover the total. For example,
							// currentPage 5 and totalCount 55 give 50 < 55, so page 6 is asked
							// for, and then 60 >= 55.
							if (currentPage * 10 >= totalCount) {
								lastPage = true;
								mFooter.setVisibility(View.GONE);
							}
							isLoading = false;

							if (getActivity() != null) {
								((ZagatActivity) getActivity())
										.invalidateOptionsMenu();
							}

							if (mTargetMode != null) {
								mLocationPicker.setMode(mTargetMode);
							} else {
								mLocationPicker.setMode(LocationMode.UNKNOWN);
							}

							// The first successful load sends its elapsed time and then drops
							// mTimeEvent, so the timing is reported once per fragment instance.
							if (mTimeEvent != null) {
								ZagatAnalytics.sendTiming(
										"Browse places",
										mTimeEvent.getTimeElapsed(),
										"browse/nearby places call",
										"results loaded and displayed");
								mTimeEvent = null;
							}
						}
					});
				}
			});
		} else {
			// A failed or unsuccessful response shows the bad-connection state and clears
			// isLoading so scrolling or a new search can try again.
			openPane(false);
			mLoader.setState(LoadState.BAD_CONNECTION);
			isLoading = false;
			if (getActivity() != null) {
				((ZagatActivity) getActivity()).invalidateOptionsMenu();
			}
		}
	}

	@Override
	public synchronized void onClick(View v) {
		if (getView() != null && mDrawControl != null) {
			switch (v.getId()) {
			case R.id.filterButton:
			case R.id.dragcontrol:
				openFilterOptions();
				break;
			// Each non-cost sort clears the cost button's tag and caret, so the next cost tap
			// starts again at ascending.
			case R.id.sort_score:

				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setTag(null);
				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setText(R.string.cost);

				ZagatAnalytics.sendEvent("Search Results", "Sort",
						"score_primary", null);
				resetButtons(v.getId());
				selectedTab(v);
				((MainZActivity) getActivity()).getFilters().setSortOption(
						"score_primary");
				((MainZActivity) getActivity()).getFilters().setSort("desc");
				resetList();
				break;
			case R.id.sort_distance:

				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setTag(null);
				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setText(R.string.cost);

				ZagatAnalytics
						.sendEvent("Search Results", "Sort", "distance", null);
				resetButtons(v.getId());
				selectedTab(v);
				((MainZActivity) getActivity()).getFilters().setSortOption(
						"distance");
				((MainZActivity) getActivity()).getFilters().setSort("asc");
				resetList();
				break;
			case R.id.sort_name:

				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setTag(null);
				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setText(R.string.cost);

				ZagatAnalytics.sendEvent("Search Results", "Sort", "title",
						null);
				resetButtons(v.getId());
				selectedTab(v);
				((MainZActivity) getActivity()).getFilters()
						.setSortOption("title");
				((MainZActivity) getActivity()).getFilters().setSort("asc");
				resetList();
				break;
			case R.id.sort_cost:

				ZagatAnalytics
						.sendEvent("Search Results", "Sort", "cost", null);
				resetButtons(v.getId());
				selectedTab(v);
				((MainZActivity) getActivity()).getFilters()
						.setSortOption("cost");

				String costText = getString(R.string.cost);

				// The cost button's tag stores its direction: no tag goes to ascending, ascending
				// to descending, and descending back to ascending. The caret image matches the new
				// direction.
				if (((Button) mDrawControl.findViewById(R.id.sort_cost))
						.getTag() == null) {
					((MainZActivity) getActivity()).getFilters().setSort("asc");
					((Button) mDrawControl.findViewById(R.id.sort_cost))
							.setTag("asc");
					costText += " <img src=\"caret_up\"";
				} else if (((Button) mDrawControl.findViewById(R.id.sort_cost))
						.getTag().equals("asc")) {
					((MainZActivity) getActivity()).getFilters().setSort(
							"desc");
					((Button) mDrawControl.findViewById(R.id.sort_cost))
							.setTag("desc");
					costText += " <img src=\"caret\"";
				} else if (((Button) mDrawControl.findViewById(R.id.sort_cost))
						.getTag().equals("desc")) {
					((MainZActivity) getActivity()).getFilters().setSort("asc");
					((Button) mDrawControl.findViewById(R.id.sort_cost))
							.setTag("asc");
					costText += " <img src=\"caret_up\"";
				}

				((Button) mDrawControl.findViewById(R.id.sort_cost))
						.setText(Html.fromHtml(costText,
								new Html.ImageGetter() {
									@Override
									public Drawable getDrawable(String source) {
										BitmapDrawable b;
										// Supplies the caret image named in the HTML, with any
										// source other than "caret_up" giving the down triangle.
										// Its height is stretched by 1.4 and rounded down, e.g. an
										// intrinsic 20 px becomes 28 px.
										if (source.equalsIgnoreCase("caret_up")) {
											b = (BitmapDrawable) getResources()
													.getDrawable(
															R.drawable.burgundy_triangle_up);
										} else {
											b = (BitmapDrawable) getResources()
													.getDrawable(
															R.drawable.burgundy_triangle_down);
										}
										b.setGravity(Gravity.TOP);
										b.setBounds(0, 0,
												b.getIntrinsicWidth(),
												(int)Math.floor(b.getIntrinsicHeight() * 1.4));
										return b;
									}
								}, null));

				resetList();
				break;
			case R.id.local_picker:

				// Toggles the search target from the picker's mode. Inside the city, an unknown or
				// city-centered mode switches to the user; otherwise an unknown or user-centered
				// mode switches to the city. Outside the city in city-centered mode, nothing
				// happens.
				LocationMode crntMode = mLocationPicker.getMode();

				Location location = null;
				if (mMap != null && mMap.isMyLocationEnabled()) {
					location = mMap.getMyLocation();
				}

				if (location == null) {
					location = ((ZagatActivity) getActivity()).getLocation();
				}

				boolean userInCity = LocationUtils.userInCity(location);

				if (userInCity
						&& (crntMode == LocationMode.UNKNOWN || crntMode == LocationMode.CITY_CENTERED)) {
					ZagatAnalytics.sendEvent("Search Results",
							"Sets map to GPS position", null, null);
					centerOnUser();
				} else if (crntMode == LocationMode.UNKNOWN
						|| crntMode == LocationMode.USER_CENTERED) {
					ZagatAnalytics.sendEvent("Search Results",
							"Sets map to city bounds", null, null);
					centerOnCity();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Resets all four sort buttons to the detail color and then colors the chosen one with the
	 * highlight color.
	 */
	protected void resetButtons(int resid) {
		((TypefacedButton) mDrawControl.findViewById(R.id.sort_score))
				.setTextColor(getResources().getColor(R.color.detail_text));
		((TypefacedButton) mDrawControl.findViewById(R.id.sort_distance))
				.setTextColor(getResources().getColor(R.color.detail_text));
		((TypefacedButton) mDrawControl.findViewById(R.id.sort_name))
				.setTextColor(getResources().getColor(R.color.detail_text));
		((TypefacedButton) mDrawControl.findViewById(R.id.sort_cost))
				.setTextColor(getResources().getColor(R.color.detail_text));
		((TypefacedButton) mDrawControl.findViewById(resid))
				.setTextColor(getResources().getColor(R.color.zagatRedLight));

	}

	/**
	 * Moves the selected state to the tapped button and saves its id for the next onCreateView;
	 * tapping the current button changes nothing.
	 */
	public void selectedTab(View current) {
		if (mCurrentSelectedButton != current) {
			mCurrentSelectedButton.setSelected(false);
			current.setSelected(true);
			mCurrentSelectedButton = current;
			mSelectedSortId = mCurrentSelectedButton.getId();
		}
	}

	/**
	 * Clears the stored cuisine and feature selections, then opens the filter screen with the
	 * refinements from the last response, which are null before any response.
	 */
	public void openFilterOptions() {
		((ZagatActivity) getActivity()).getObjectMapModule().removeObject(
				"RefineListSelectedCuisines");
		((ZagatActivity) getActivity()).getObjectMapModule().removeObject(
				"RefineListSelectedFeatures");
		ZagatFilterFragment frag = new ZagatFilterFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Refinements", mRefinements);
		frag.setArguments(bundle);
		((ZagatActivity) getActivity()).getActivityModule().replaceFragment(
				frag, true, R.id.ContentView, "ZagatFilterFragment");

	}

	@Override
	public void onResume() {
		super.onResume();

		// One receiver is registered for both the "MapPan" and "MapPanning" actions; the single
		// unregisterReceiver in onPause removes both registrations.
		getActivity().registerReceiver(mapReceiver, new IntentFilter("MapPan"));
		getActivity().registerReceiver(mapReceiver,
				new IntentFilter("MapPanning"));

		// A true "NewFilters" flag in the activity's object map is consumed here and triggers a
		// fresh search with the new filters.
		if (getZagatActivity().getObjectMapModule().hasObject("NewFilters")) {
			boolean newFilters = (Boolean) getZagatActivity()
					.getObjectMapModule().getObject("NewFilters");
			if (newFilters) {
				getZagatActivity().getObjectMapModule().removeObject(
						"NewFilters");
				resetList();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mapReceiver);
		mFirstVerticalLoad = true;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Records the camera center, the region corners and the user's location on every move. Any
		// exception is swallowed, so these fields can keep older values.
		try {
			if (mCurrentMapCenter == null) {
				mCurrentMapCenter = new Location("");
			}

			mCurrentMapCenter.setLatitude(position.target.latitude);
			mCurrentMapCenter.setLongitude(position.target.longitude);
			mNorthEast = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
			mSouthWest = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;

			if (!mMovingMap) {
				mTargetBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			}

			mMyLocation = mMap.isMyLocationEnabled() ? mMap.getMyLocation()
					: null;
		} catch (Throwable t) {

		}
	}

	private BroadcastReceiver mapReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any pan marks the picker as unknown and shows progress. Only actions other than
			// "MapPanning" schedule the search, and each one cancels the pending run: pans at 0 s
			// and 1 s lead to one search at 2.5 s.
			mLocationPicker.setMode(LocationMode.UNKNOWN);
			mSearchProgressBar.setVisibility(View.VISIBLE);
			if (!intent.getAction().equalsIgnoreCase("MapPanning")) {
				mHandler.removeCallbacks(doCurrentMapSearch);
				mHandler.postDelayed(doCurrentMapSearch, 1500);
			}
		}
	};

	@Override
	public void actionBarForFragment() {
		ActionBar b = getZagatActivity().getSupportActionBar();
		b.setDisplayHomeAsUpEnabled(true);
		b.setIcon(R.drawable.icon_state);

		String query = ((MainZActivity) getActivity()).getFilters().getQuery();
		boolean noQuery = StringUtils.stringNullOrEmpty(query);

		// The drawer indicator is enabled only when no text query is set.
		setDrawerIndicatorEnabled(noQuery);
		b.setDisplayShowCustomEnabled(true);
		b.setDisplayShowTitleEnabled(false);
		b.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getZagatActivity().getTitleView().setTitle(
				CitiesProvider.getSharedProvider().getCurrentCity().getTitle());
	}

	private TimeEvent mTimeEvent = new TimeEvent();

	public LatLng getNorthEast() {
		return mNorthEast;
	}

	public LatLng getSouthWest() {
		return mSouthWest;
	}

	public Location getCurrentMapCenter() {
		return mCurrentMapCenter;
	}

	public Location getMyLocation() {
		// Fetched lazily from the map when not recorded by onCameraChange; a failure leaves it
		// null.
		if (mMyLocation == null) {
			try {
				mMyLocation = mMap.isMyLocationEnabled() ? mMap.getMyLocation()
						: null;
			} catch (Throwable t) {

			}
		}
		return mMyLocation;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Prefetches when fewer than 5 rows remain below the visible ones. For example, 50 items
		// with rows 40 to 45 visible gives 50 - 46 = 4, so the next page is requested. A total of
		// 1 or less is ignored.
		if (!isLoading && !lastPage) {
			if (totalItemCount > 1
					&& totalItemCount - (firstVisibleItem + visibleItemCount) < 5) {
				requestPlaces();
			}
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
	}

	@Override
	public void onFinish() {
		// When a camera animation completes, the list is reloaded only if a centering mode is
		// active.
		if (mTargetMode != null) {
			resetList();
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	protected void cityChanged() {
		// A city change re-centers on the user, retitles the bar and re-checks whether distance
		// should show for the new city.
		centerOnUser();
		getZagatActivity()
				.getTitleView()
				.setTitle(
						CitiesProvider.getSharedProvider().getCurrentCity()
								.getTitle());
		if (LocationUtils.userInCity(getZagatActivity().getLocation())) {
			showDistance(true);
		} else {
			showDistance(false);
		}

	}

}
