/*
 * Shows one article, video or list: it resolves the item from the fragment arguments or the shared
 * cache, requests full details when they are missing, and fills a scrolling layout with header
 * media, text, mentioned lists and places, and related items. onCreate runs loadArticle before any
 * view exists, and setValues fills the views; it runs both from onViewCreated and from the async
 * detail callback, so it checks that the item, activity and layout are still present. Videos play
 * in an embedded YouTube child fragment whose player callbacks switch fullscreen by orientation.
 * Taps on any listed item go through openTaggable, which opens the matching fragment with only an
 * ID and type.
 */
package com.google.android.zagat.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.devsmart.android.ui.HorizontalListView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.RecommendationListAdapter;
import com.google.android.zagat.analytics.TimeEventBarrier;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.request.DetailRequest;
import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.text.ZagatLinkMovementMethod;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.ArticleCellView;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.PlaceListView;
import com.google.android.zagat.views.RecommendationView;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.google.zagat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment that displays an article, video or list.
 * 
 */
public class ArticleFragment extends ZagatFragment implements DetailRequest.DetailRequestCallback, View.OnClickListener,
		YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener, AdapterView.OnItemClickListener, com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener {

	/**
	 * View references from onCreateView; onDestroyView sets them all to null so later async
	 * callbacks find mLayout null and skip filling views.
	 */
	private TypefacedTextView mTitle, mAuthor, mDate, mDetails;
	private ZagatURLImageView mImage;
	private LinearLayout mLists;
	private FrameLayout mMediaHolder;
	private ScrollView mLayout;
	LoadView mArticleProgressBar;
	/**
	 * The item being shown: from the arguments, from the cache, or replaced by the parsed detail
	 * response in done.
	 */
	private TaggableObject mArticle;
	YouTubePlayerView mVideoPlayer;
	/**
	 * Set in onInitializationSuccess and needed by closeFullScreen; checkPlayerOrientation skips
	 * its work while this is null.
	 */
	YouTubePlayer mPlayer;
	private HorizontalListView mRecommend;
	private View mContent, mArticleTitleHeader;
	ProgressBar mProgressBar;
	/**
	 * mPlayerNeedsCue is set when the player is ready before a video id is known, so a later
	 * setValues call cues the video.
	 */
	boolean mIsFullScreen = false, mPlayerNeedsCue = false;
	/**
	 * Times the page for analytics; onDestroyView reports or clears it and then sets it to null,
	 * and onCreateView creates a new one.
	 */
	TimeEventBarrier mTimeEvent = new TimeEventBarrier();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so mArticleProgressBar is still null here on first creation
		// and any detail request starts before the layout is inflated.
		loadArticle();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// onDestroyView sets this to null, so a view created again for the same fragment instance
		// needs a new barrier.
		if (mTimeEvent == null)
			mTimeEvent = new TimeEventBarrier();

		View root = inflater.inflate(R.layout.article_list, null);
		mLayout = (ScrollView) root.findViewById(R.id.content);
		mArticleProgressBar = (LoadView) root.findViewById(R.id.articleProgressBar);
		// Starts in the loading state; setValues hides it only once the item has a non-empty
		// title.
		mArticleProgressBar.setState(LoadView.LoadState.LOADING);

		mLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mMediaHolder = (FrameLayout) mLayout.findViewById(R.id.article_media_container);

		mArticleTitleHeader = mLayout.findViewById(R.id.article_title_header);

		mContent = mLayout.findViewById(R.id.article_content);
		mImage = (ZagatURLImageView) mLayout.findViewById(R.id.article_img);
		mProgressBar = (ProgressBar) mLayout.findViewById(R.id.progressBar);
		mImage.setProgressBar(mProgressBar);
		mTitle = (TypefacedTextView) mLayout.findViewById(R.id.article_title);
		mAuthor = (TypefacedTextView) mLayout.findViewById(R.id.article_author);
		mDate = (TypefacedTextView) mLayout.findViewById(R.id.article_date);
		mDetails = (TypefacedTextView) mLayout.findViewById(R.id.article_details);
		mDetails.setMovementMethod(ZagatLinkMovementMethod.getInstance());
		mLists = (LinearLayout) mLayout.findViewById(R.id.article_lists);
		mRecommend = (HorizontalListView) mLayout.findViewById(R.id.article_recommend);

		// Lets the horizontal recommendation strip scroll sideways inside a parent that would
		// otherwise take the drag.
		mRecommend.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow Drawer to intercept touch events.

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:

					// On touch down, stops the parent from intercepting, so the horizontal drag
					// stays with this list.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:

					// Allow Drawer to intercept touch events.

					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				}

				// Handle HorizontalListView scrolling events
				v.onTouchEvent(event);
				return true;
			}
		});
		// Item taps reach onItemClick, which sends the tapped view to openTaggable.
		mRecommend.setOnItemClickListener(this);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the views from whatever item loadArticle found; if details are still loading, done
		// calls setValues again.
		setValues();

	}

	/**
	 * Picks the item from a serialized object when the arguments have one, or else looks it up in
	 * the shared cache by ID and type.
	 */
	protected void loadArticle() {
		// id and type stay empty on the serialized-object path, so only the ID/Type path can start
		// a detail request or send the view analytics below.
		String id = "";
		String type = "";
		if (getArguments().containsKey("TaggableObject")) {
			mArticle = (TaggableObject) getArguments().getSerializable("TaggableObject");
		} else {
			if (getArguments().containsKey("ID") && getArguments().containsKey("Type")) {
				id = getArguments().getString("ID");
				type = getArguments().getString("Type");
				mArticle = ZagatCache.getInstance().getObject(id, type);
			}
		}
		// Details are fetched only for a cached item without them; done later replaces mArticle
		// with the parsed response.
		if (mArticle != null && StringUtils.stringNotNullOrEmpty(id) && StringUtils.stringNotNullOrEmpty(type) && !mArticle.hasDetails()) {
			if (ZagatNetworkUtils.haveNetworkConnection()) {
				DetailRequest.getDetailsFor(type, id, this);
			} else {
				// Null on the call from onCreate, which runs before the view exists.
				if (mArticleProgressBar != null)
					mArticleProgressBar.setState(LoadView.LoadState.OFFLINE);
				ZagatAnalytics.sendEvent("Errors", "No internet connection", null, null);
			}

		} else {
			// Sent here only when no request is needed; after a request, done sends this event
			// instead.
			if (mArticle != null && StringUtils.stringNotNullOrEmpty(id) && StringUtils.stringNotNullOrEmpty(type))
				ZagatAnalytics.sendEvent("Global", "View Item",
						mArticle.getType() + ":" + mArticle.getTitle(), Long.parseLong(mArticle.getId()));

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.zagat.fragments.ZagatFragment#onAttach(android.app
	 * .Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Safe to call more than once: it resets margins, clears the lists container and rebuilds
	 * every section from mArticle.
	 */
	protected void setValues() {

		// Guards the async path: done can call this after onDestroyView has set mLayout to null or
		// after the fragment has left its activity.
		if (mArticle != null && getActivity() != null && mLayout != null) {
			RelativeLayout titleHeader = (RelativeLayout) mLayout.findViewById(R.id.article_title_header);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleHeader.getLayoutParams();

			mLayout.findViewById(R.id.article_title_header).setLayoutParams(params);

			// Set image value
			if (StringUtils.stringNotNullOrEmpty(mArticle.getPhoto())) {
				// A video article with a video id gets the embedded player in place of the header
				// image, with no margin offset on the title header.
				if (mArticle instanceof VideoArticleObject && StringUtils.stringNotNullOrEmpty(((VideoArticleObject) mArticle).getVideo())) {
					params.setMargins(0, 0, 0, 0);
					mImage.setVisibility(View.GONE);

					// The player fragment is looked up by tag so a second setValues call reuses it
					// and does not add another one.
					YouTubePlayerSupportFragment frag = (YouTubePlayerSupportFragment) getChildFragmentManager()
							.findFragmentByTag("YouTubePlayerSupportFragment");
					// With no player fragment yet: add it to the media container and start player
					// setup, which ends in onInitializationSuccess.
					if (frag == null) {
						frag = YouTubePlayerSupportFragment.newInstance();
						FragmentManager fragMgr = getChildFragmentManager();
						FragmentTransaction xact = fragMgr.beginTransaction();
						xact.add(R.id.article_media_container, frag, "YouTubePlayerSupportFragment").commit();
						frag.initialize(getActivity().getResources().getString(R.string.google_api_key), this);
					} else if (mPlayer == null) {
						frag.initialize(getActivity().getResources().getString(R.string.google_api_key), this);
					} else if (mPlayerNeedsCue) {
						mPlayerNeedsCue = false;
						mPlayer.cueVideo(((VideoArticleObject) mArticle).getVideo());
					}
				} else {

					// A header image URL moves the title header up by 60 dip so it overlaps the
					// bottom of the image; with no URL, no offset is used.
					String url = ZagatImageRequest.getImageUrl(mArticle, ZagatImageRequest.Size.HEADER);
					if (StringUtils.stringNotNullOrEmpty(url)) {
						mImage.setURL(url);
						// use desired margins
						params.setMargins(0, DeviceInfo.dip(-60, getActivity()), 0, 0);
					} else {
						params.setMargins(0, 0, 0, 0);
					}
				}
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			titleHeader.setLayoutParams(params);

			// Set Title
			if (StringUtils.stringNotNullOrEmpty(mArticle.getTitle())) {
				// The action bar title is left alone while the navigation drawer is open.
				if (!isDrawerOpen())
					getZagatActivity().getTitleView().setTitle(mArticle.getTitle());
				mTitle.setText(mArticle.getTitle());
				// Hides the loading view and shows the content only once a title exists, so an
				// item without one stays behind the loading view.
				mArticleProgressBar.setState(LoadView.LoadState.HIDDEN);
				mLayout.setVisibility(View.VISIBLE);

			}
			if (StringUtils.stringNotNullOrEmpty(mArticle.getByline()))
				mAuthor.setText("By " + mArticle.getByline());
			if (mArticle.getDate() != null) {
				// Spelled-out month, day and four-digit year, shown in upper case.
				SimpleDateFormat fmt = new SimpleDateFormat("MMMM d, yyyy");
				String date = fmt.format(mArticle.getDate());
				mDate.setText(date.toUpperCase());
			}
			if (StringUtils.stringNotNullOrEmpty(mArticle.getBody())) {

				// Turns paragraphs into double line breaks: "<p>A</p>\n<p>B</p>" becomes
				// "A<br><br>B" after the tags, whitespace characters and the trailing pair are
				// removed.
				String body = "";
				body += mArticle.getBody();
				body = body.replace("<p>", "");
				body = body.replace("</p>", "<br><br>");
				body = body.trim();
				body = body.replace("\n", "");
				body = body.replace("\r", "");
				body = body.replace("\t", "");
				// Drop the line breaks left by the last paragraph
				if (body.endsWith("<br><br>")) {
					// 8 is the length of "<br><br>".
					body = body.substring(0, (body.length() - 8));
				}
				Spanned content = Html.fromHtml(body);
				// The link movement method set in onCreateView makes links in this HTML tappable.
				mDetails.setText(content);
			}
			// Cleared first so a second setValues call does not add the list and place sections
			// twice.
			mLists.removeAllViews();
			ArrayList<CacheEntryObject> lists = new ArrayList<CacheEntryObject>();
			// A list item shows itself as the only entry of the lists section; other items show
			// the lists they mention.
			if (mArticle instanceof ListObject) {
				if (StringUtils.stringNotNullOrEmpty(mArticle.getId()) && StringUtils.stringNotNullOrEmpty(mArticle.getType())) {
					CacheEntryObject cache = new CacheEntryObject(mArticle);
					lists.add(cache);
				}
			} else if (mArticle.getMentionedLists().size() > 0)
				lists.addAll(mArticle.getMentionedLists());
			if (lists.size() > 0) {
				String title = getString(R.string.article_mentioned_lists);
				// One list gets the singular heading, two or more the plural.
				if (lists.size() == 1)
					title = getString(R.string.article_mentioned_lists_single);
				addList(title, lists);
			}
			if (mArticle.getMentionedPlaces().size() > 0) {
				String title = getString(R.string.article_mentioned_places);
				addList(title, mArticle.getMentionedPlaces());
			}

			if (mArticle.getRelatedItems().size() > 0) {
				RecommendationListAdapter adapter = new RecommendationListAdapter();
				adapter.setList(mArticle.getRelatedItems());
				mRecommend.setAdapter(adapter);
				mLayout.findViewById(R.id.article_also_like).setVisibility(View.VISIBLE);
				mRecommend.setVisibility(View.VISIBLE);
			} else {
				mLayout.findViewById(R.id.article_also_like).setVisibility(View.GONE);
				mRecommend.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a heading row and then one cell per entry to mLists; the caller's heading text comes
	 * first.
	 */
	protected void addList(String title, ArrayList<CacheEntryObject> list) {
		// An empty list adds nothing, not even the heading.
		if (list.size() > 0) {
			RelativeLayout titleLayout = new RelativeLayout(getActivity());
			int margin = DeviceInfo.convertToDensity(8, getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final TypefacedTextView titleTxt = new TypefacedTextView(getActivity());
			titleTxt.setId(30);
			titleTxt.setText(title);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			titleTxt.setTextColor(getResources().getColor(R.color.title_grey));
			titleTxt.setGravity(Gravity.CENTER_VERTICAL);
			titleTxt.setFontName(getString(R.string.HelveticaMedium));

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_LEFT, 31);
			titleLayout.addView(titleTxt, params);

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(margin, margin, margin, margin);
			mLists.addView(titleLayout, linearParams);

			int max = list.size();
			for (int i = 0; i < max; i++) {
				CacheEntryObject cacheObj = list.get(i);
				// Each entry is looked up in the shared cache; entries not found there get no
				// cell.
				TaggableObject article = ZagatCache.getInstance().getObject(cacheObj);
				if (article != null) {
					View cell;
					// Articles, videos and lists use ArticleCellView wrapped in a FrameLayout with
					// 10 dip side padding; places use PlaceListView directly.
					if (!(article instanceof PlaceObject)) {
						cell = new ArticleCellView(getActivity());
						((ArticleCellView) cell).setShowDetails(false);
						((ArticleCellView) cell).setIsTopCell(i == 0);
						// The listener is on the inner cell, not the wrapper, so openTaggable
						// receives the ArticleCellView and can read its item.
						cell.setOnClickListener(this);
						((ArticleCellView) cell).setArticle(article);
						FrameLayout fl = new FrameLayout(getActivity());
						fl.addView(cell);
						cell.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						cell = fl;
						fl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						int sidePadding = DeviceInfo.dip(10, getActivity());
						fl.setPadding(sidePadding, 0, sidePadding, 0);
					} else {
						cell = new PlaceListView(getActivity());
						((PlaceListView) cell).setIsTopCell(i == 0);
						cell.setOnClickListener(this);
						((PlaceListView) cell).setPlace((PlaceObject) article);

					}
					mLists.addView(cell);

				}

			}
		}
	}

	/**
	 * Callback from DetailRequest: a response is parsed and cached in the background, then the
	 * views are filled on the foreground.
	 */
	public void done(final ZagatResponse response, final Throwable t, String error) {
		if (response != null) {
			processOnBackground(new Runnable() {

				public void run() {
					JSONObject data = response.getDataAsObject();
					// The model class comes from the requested Type argument, compared without
					// case: article, video or list.
					String type = getArguments().getString("Type");
					if (type.equalsIgnoreCase("article")) {
						mArticle = new ArticleObject(data);
					} else if (type.equalsIgnoreCase("video")) {
						mArticle = new VideoArticleObject(data);
					} else if (type.equalsIgnoreCase("list")) {
						mArticle = new ListObject(data);
					}
					// Marked as detailed before caching, so a later fragment for the same ID and
					// type finds it complete and skips the request.
					mArticle.setHasDetails(true);
					ZagatCache.getInstance().addObject(mArticle);
					ZagatAnalytics.sendEvent("Global", "View Item",
							mArticle.getType() + ":" + mArticle.getTitle(), Long.parseLong(mArticle.getId()));

					processOnForeground(new Runnable() {
						public void run() {
							// View work has to run on the foreground; setValues does nothing if
							// the view was destroyed in the meantime.
							setValues();

						}

					});

				}
			});

		} else {
			// With no response the loading view shows no results, and setValues still shows any
			// cached fields.
			if (mArticleProgressBar != null)
				mArticleProgressBar.setState(LoadView.LoadState.NO_RESULTS);
			setValues();

		}
	}

	/**
	 * The star item's icon and title show whether mArticle is a favourite; both items are added
	 * only while the drawer is closed and shouldShowActions allows it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Item FAVORITE_ACTION is the favourite star and SHARE_ACTION is share. The same ids are looked up in
		// onPrepareOptionsMenu and handled in onOptionsItemSelected.
		if (!isDrawerOpen() && shouldShowActions()) {
			// Favorite Item
			if (ZagatFavoritesCache.getSharedInstance().isFavorite(mArticle))
				menu.add(Menu.NONE, ActionBarActions.FAVORITE_ACTION, Menu.NONE, getString(R.string.favorite_on)).setIcon(R.drawable.ic_star_selected)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			else
				menu.add(Menu.NONE, ActionBarActions.FAVORITE_ACTION, Menu.NONE, getString(R.string.favorite_off)).setIcon(R.drawable.ic_star)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Share Item
			String shareHTML = "";
			// Share text for title "T", byline "B" and URL "U" is "T\nBy B\nU\n\n"; a null byline
			// or URL leaves out its line.
			if (mArticle != null) {
				shareHTML += mArticle.getTitle() + "\n" + (mArticle.getByline() != null ? "By " + mArticle.getByline() + "\n" : "")
						+ (mArticle.getUrl() != null ? mArticle.getUrl() + "\n\n" : "");
			}
			ShareActionProvider provider = new ShareActionProvider(getActivity());
			provider.setShareHistoryFileName(null);
			ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
			builder.setChooserTitle("Share via...");
			builder.setText(shareHTML);
			builder.setType("text/plain");
			provider.setShareIntent(builder.getIntent());
			menu.add(Menu.NONE, ActionBarActions.SHARE_ACTION, Menu.NONE, getString(R.string.share)).setActionProvider(provider).setIcon(R.drawable.action_bar_ic_share)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**************************************************************************
	 * Optional onPrepareOptionsMenu
	 * 
	 * Prepare the Screen's standard options menu to be displayed. This is
	 * called right before the menu is shown, every time it is shown. You can
	 * use this method to efficiently enable/disable items or otherwise dynamic
	 * modify the contents.
	 **************************************************************************/
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Menu items may be missing, since onCreateOptionsMenu adds none while the drawer is open,
		// so each lookup is null-checked.
		MenuItem favItem = menu.findItem(ActionBarActions.FAVORITE_ACTION);
		if (favItem != null) {
			if (ZagatFavoritesCache.getSharedInstance().isFavorite(mArticle))
				favItem.setTitle(getString(R.string.favorite_on)).setIcon(R.drawable.ic_star_selected);
			else
				favItem.setTitle(getString(R.string.favorite_off)).setIcon(R.drawable.ic_star);
		}
		// Built again on every prepare, so the share text follows mArticle after done replaces it.
		String shareHTML = "";
		if (mArticle != null) {
			shareHTML += mArticle.getTitle() + "\n" + (mArticle.getByline() != null ? "By " + mArticle.getByline() + "\n" : "")
					+ (mArticle.getUrl() != null ? mArticle.getUrl() + "\n\n" : "");
		}
		MenuItem item = menu.findItem(ActionBarActions.SHARE_ACTION);
		if (item != null) {
			ShareActionProvider provider = new ShareActionProvider(getActivity());
			provider.setShareHistoryFileName(null);
			ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
			builder.setChooserTitle("Share via...");
			builder.setText(shareHTML);
			builder.setType("text/plain");
			provider.setShareIntent(builder.getIntent());
			item.setActionProvider(provider);
			item.setIcon(R.drawable.action_bar_ic_share);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**************************************************************************
	 * onOptionsItemSelected
	 * 
	 * This hook is called whenever an item in your options menu is selected.
	 * The default implementation simply returns false to have the normal
	 * processing happen (calling the item's Runnable or sending a message to
	 * its Handler as appropriate).
	 **************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggling the favourite invalidates the menu, so onPrepareOptionsMenu redraws the star
		// for the new state.
		switch (item.getItemId()) {
		case ActionBarActions.FAVORITE_ACTION:
			if (ZagatFavoritesCache.getSharedInstance().isFavorite(mArticle)) {
				ZagatFavoritesCache.getSharedInstance().removeFavorite(mArticle);
				getActivity().supportInvalidateOptionsMenu();
			} else {
				ZagatAnalytics.sendEvent("Global", "Star Item", mArticle.getType() + ":" + mArticle.getTitle(),
						null);
				ZagatFavoritesCache.getSharedInstance().addFavorite(mArticle);
				getActivity().supportInvalidateOptionsMenu();
			}
			return true;
		case ActionBarActions.SHARE_ACTION:
			// Only the analytics event is sent here; the share intent comes from the action
			// provider set on the item.
			ZagatAnalytics.sendEvent("Global", "Share Item", mArticle.getType() + ":" + mArticle.getTitle(), null);
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	public void onClick(View v) {
		openTaggable(v);

	}

	/**
	 * Reads the item from a tapped cell, logs the tap, and opens a new fragment with only the
	 * item's ID and type in its arguments.
	 */
	protected void openTaggable(View v) {
		TaggableObject tObj = null;
		if (v instanceof ArticleCellView) {
			tObj = ((ArticleCellView) v).getArticle();
			if (tObj != null)
				ZagatAnalytics.sendEvent("View Item", "Taps mentioned list", tObj.getTitle(),
						Long.parseLong(tObj.getId()));

		} else if (v instanceof PlaceListView) {
			tObj = ((PlaceListView) v).getPlace();
			if (tObj != null)
				ZagatAnalytics.sendEvent("View Item", "Taps mentioned place", tObj.getTitle(),
						Long.parseLong(tObj.getId()));

		} else if (v instanceof RecommendationView) {
			tObj = ((RecommendationView) v).getRecommendation();
			if (tObj != null)
				ZagatAnalytics.sendEvent("View Item", "Taps recommended item", tObj.getTitle(),
						Long.parseLong(tObj.getId()));

		}

		if (tObj != null) {
			String type = tObj.getType();
			String title = null;
			ZagatFragment frag = null;
			if (tObj instanceof ListObject) {
				// A list with a body opens as an article, unless it is the list already shown
				// here; otherwise it opens in the list detail view.
				if (((ListObject) tObj).hasBody() && !tObj.equals(mArticle)) {
					frag = new ArticleFragment();
					title = "ArticleFragment";
				} else {
					frag = new ListDetailFragment();
					title = "ListArticleFragment";
				}
				// Lists always pass the type "list", the value done checks for when it parses
				// detail data.
				type = "list";
			} else if (tObj instanceof VideoArticleObject) {
				frag = new ArticleFragment();
				title = "ArticleFragment";
			} else if (tObj instanceof ArticleObject) {
				frag = new ArticleFragment();
				title = "ArticleFragment";
			} else if (tObj instanceof PlaceObject) {
				// Places open with a null fragment title.
				frag = new PlaceFragment();
			}

			if (frag != null) {
				Bundle bndl = new Bundle();
				// The new fragment's loadArticle takes the ID/Type path: it reads the cache and
				// requests details if they are missing.
				bndl.putString("ID", tObj.getId());
				if (type != null)
					bndl.putString("Type", type);
				frag.setArguments(bndl);

				((MainZActivity) getActivity()).getActivityModule().replaceFragment(frag, true, R.id.ContentView, title);
			}
		}
	}

	@Override
	public void actionBarForFragment() {
		// Shows an up button and the item's title in the activity's custom title view in place of
		// the drawer indicator.
		ActionBar sab = ((ZagatActivity) getActivity()).getSupportActionBar();
		sab.setDisplayHomeAsUpEnabled(true);
		sab.setIcon(R.drawable.icon_state);
		setDrawerIndicatorEnabled(false);
		sab.setDisplayShowCustomEnabled(true);
		sab.setDisplayShowTitleEnabled(false);
		getZagatActivity().getTitleView().setTitle(mArticle.getTitle());

	}

	/********** START YOUTUBE IMPLEMENTATION **********/
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.OnInitializedListener
	 * #onInitializationSuccess
	 * (com.google.android.youtube.player.YouTubePlayer.Provider,
	 * com.google.android.youtube.player.YouTubePlayer, boolean)
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Keeps the player so setValues, closeFullScreen and checkPlayerOrientation can use it
		// later.
		mPlayer = player;
		mPlayer.setPlaybackEventListener(this);
		player.addFullscreenControlFlag(8);
		player.setOnFullscreenListener(this);

		// A restored player keeps its own state; a new one is cued now, or marked so setValues
		// cues it once a video id exists.
		if (!wasRestored) {
			if (StringUtils.stringNotNullOrEmpty(((VideoArticleObject) mArticle).getVideo())) {
				player.cueVideo(((VideoArticleObject) mArticle).getVideo());
			} else {
				mPlayerNeedsCue = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.OnInitializedListener
	 * #onInitializationFailure
	 * (com.google.android.youtube.player.YouTubePlayer.Provider,
	 * com.google.android.youtube.player.YouTubeInitializationResult)
	 */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// Recoverable failures show the library's error dialog with request code 1; other failures
		// show a long toast with the reason.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(getActivity(), 1).show();
		} else {
			String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return mVideoPlayer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener
	 * #onFullscreen(boolean)
	 */
	@Override
	public void onFullscreen(boolean fullscreen) {
		// Entering fullscreen hides the text and title header and turns the container behind the
		// media black; leaving reverses both.
		mIsFullScreen = fullscreen;
		if (fullscreen) {
			mContent.setVisibility(View.GONE);
			mArticleTitleHeader.setVisibility(View.GONE);
			((View) getView().findViewById(R.id.article_media_container).getParent().getParent()).setBackgroundColor(Color.BLACK);
		} else {
			((View) getView().findViewById(R.id.article_media_container).getParent().getParent()).setBackgroundColor(0xfffdfdfd);
			mContent.setVisibility(View.VISIBLE);
			mArticleTitleHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks an existing player fragment to set up again; does nothing if no player fragment was
	 * added.
	 */
	public void initialize() {
		YouTubePlayerSupportFragment frag = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentByTag(
				"YouTubePlayerSupportFragment");
		if (frag != null)
			frag.initialize(getActivity().getResources().getString(R.string.google_api_key), this);
	}

	public boolean isFullScreen() {
		return mIsFullScreen;
	}

	/**
	 * Needs mPlayer to be set, which happens only after onInitializationSuccess.
	 */
	public void closeFullScreen() {
		mPlayer.setFullscreen(false);
		mIsFullScreen = false;
		mContent.setVisibility(View.VISIBLE);
		mArticleTitleHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * Taps in the recommendation strip pass the tapped view, which openTaggable reads as a
	 * RecommendationView.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openTaggable(view);

	}

	/********** END YOUTUBE IMPLEMENTATION **********/

	/**
	 * ****************************************************************************
	 * *** START PLAYBACK EVENTS ****
	 ******************************************************************************* */

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener
	 * #onBuffering(boolean)
	 */
	public void onBuffering(boolean arg0) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener
	 * #onPaused()
	 */
	public void onPaused() {
		// Pausing leaves fullscreen and shows the action bar, since checkPlayerOrientation goes
		// fullscreen only while playing.
		checkPlayerOrientation();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener
	 * #onPlaying()
	 */
	public void onPlaying() {
		// Logs each play event, then checks whether the current orientation calls for fullscreen.
		ZagatAnalytics.sendEvent("View Item", "Play Video", mArticle.getTitle(), Long.parseLong(mArticle.getId()));

		checkPlayerOrientation();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener
	 * #onSeekTo(int)
	 */
	public void onSeekTo(int arg0) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener
	 * #onStopped()
	 */
	public void onStopped() {
		checkPlayerOrientation();

	}

	/**
	 * Reports page timing only if every timed event finished; otherwise the barrier is cleared,
	 * then the view references are released.
	 */
	public void onDestroyView() {
		super.onDestroyView();

		if (mTimeEvent != null) {
			if (mTimeEvent.allEventsCompleted()) {
				long time = mTimeEvent.getTimeElapsed();
				ZagatAnalytics.sendTiming("Media details", time, "list, article, video details request", "Page full rendered");
			} else {
				mTimeEvent.clear();
			}
			mTimeEvent = null;
		}
		mVideoPlayer = null;
		mPlayer = null;
		mLayout = null;
		mImage = null;
		mLists = null;
		mMediaHolder = null;
		mArticleProgressBar = null;
		mTitle = null;
		mAuthor = null;
		mDate = null;
		mDetails = null;
		mContent = null;
		mArticleTitleHeader = null;
		mProgressBar = null;
		mRecommend = null;
	}

	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning to landscape while the video plays goes fullscreen; any other turn leaves
		// fullscreen.
		checkPlayerOrientation();

	}

	/**
	 * Checks if the player needs to go Full Screen and changes the screen orientation
	 */
	protected void checkPlayerOrientation() {
		// Fullscreen with a hidden action bar needs both landscape and an active playback; any
		// other state shows the action bar and leaves fullscreen.
		if (mPlayer != null) {
			if (getZagatActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mPlayer.isPlaying()) {
				getZagatActivity().getSupportActionBar().hide();
				mPlayer.setFullscreen(true);
			} else {
				mPlayer.setFullscreen(false);
				getZagatActivity().getSupportActionBar().show();
			}
		}
	}

	/**
	 * ****************************************************************************
	 * *** END PLAYBACK EVENTS ****
	 * ******************************************************************************
	 */

}
