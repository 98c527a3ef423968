/*
 * Builds a white screen listing one place's opening hours for each day from Monday to Sunday, with
 * today's row emphasised. onCreateView builds every view in code through createUI, looks up the
 * place in the cache by the serialized entry passed under the "PLACE" argument, and hands it to
 * display. display fills the seven day rows and then calls setHours to restyle the row for the
 * current day. createUI must run before display or setHours, because both write into the view
 * fields that createUI assigns. actionBarForFragment repeats the same cache lookup to show the
 * place title in the activity's title view.
 */
package com.google.android.zagat.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.actionbarsherlock.app.ActionBar;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.zagat.R;

import java.util.Calendar;

public class PlaceHoursFragment extends ZagatFragment {

	/**
	 * One bold header view plus a title and value view per day. All stay null until createUI
	 * assigns them, so display and setHours depend on onCreateView having run first.
	 */
	TypefacedTextView name, mondayTitle, monday, tuesdayTitle, tuesday,
			wednesdayTitle, wednesday, thursdayTitle, thursday, fridayTitle,
			friday, saturdayTitle, saturday, sundayTitle, sunday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The whole hierarchy is built in code, so the inflater and container are not used to
		// inflate anything.
		RelativeLayout rLayout = new RelativeLayout(getActivity());
		rLayout.setBackgroundColor(Color.WHITE);
		createUI(rLayout, getActivity());
		// The fragment must be created with arguments holding a CacheEntryObject under "PLACE".
		// The same key is read again in actionBarForFragment.
		CacheEntryObject placeEntry = (CacheEntryObject) getArguments()
				.getSerializable("PLACE");
		// If the lookup yields null, display changes nothing and the header keeps its placeholder
		// text.
		PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(
				placeEntry);
		display(place);

		return rLayout;

	}

	private void createUI(RelativeLayout rLayout, Context context) {

		// The base spacing is 12 units converted by DeviceInfo.dip. Half of it is used as the
		// vertical gap around rows and below the header.
		int margin = DeviceInfo.dip(12, context);

		// create name textView
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameParams.setMargins(margin, margin, margin, margin / 2);
		nameParams.addRule(RelativeLayout.BELOW, 99);

		name = new TypefacedTextView(context);
		// Id 100 is the anchor the scroll view uses in its BELOW rule, so the header id and that
		// rule must change together.
		name.setId(100);
		name.setTextColor(getResources().getColor(R.color.redText));
		name.setTypeface(Typeface.DEFAULT_BOLD);
		// This placeholder stays on screen when display gets a null place.
		name.setText("Name goes here");
		// At 24 units the header is larger than the 16-unit row text. The header sits outside the
		// scroll view, so it stays fixed while the hours list scrolls.
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

		rLayout.addView(name, nameParams);

		// scrollView
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Anchoring below id 100 keeps the scrolling area under the header instead of overlapping
		// it.
		scrollViewLP.addRule(RelativeLayout.BELOW, 100);
		rLayout.addView(scrollView, scrollViewLP);

		// scrollViewInnerLayout
		RelativeLayout scrollContent = new RelativeLayout(context);
		// A WRAP_CONTENT height lets the content grow taller than the viewport, which is what
		// makes the ScrollView scroll.
		ViewGroup.LayoutParams scrollContentParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.addView(scrollContent, scrollContentParams);

		// hours table layout for the inside of scrollview.
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 100);
		layout.setId(101);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollContent.addView(layout, layoutParams);

		// MONDAY
		LinearLayout mondayRow = new LinearLayout(context);
		// These three params objects are shared by all seven rows and dividers, so changing one
		// width or margin changes every row. TableRow.LayoutParams extends
		// LinearLayout.LayoutParams, so the rows, which are plain LinearLayouts, accept them.
		LinearLayout.LayoutParams titleParams = new TableRow.LayoutParams(
				DeviceInfo.dip(90, context), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams infoParams = new TableRow.LayoutParams(
				DeviceInfo.dip(145, context), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams dividingLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		dividingLineParams
				.setMargins(margin, margin / 2, margin, margin / 2);

		titleParams.setMargins(margin, margin / 2, margin, margin / 2);

		// The value column starts 16 units further right than the title's margin alone. With
		// 12-unit margins, the title occupies 12 + 90 + 12 units and the value then begins 28
		// units later, at 142 units from the row start.
		infoParams.setMargins(DeviceInfo.dip(16, context) + margin, margin / 2,
				margin, margin / 2);

		// Title and value ids run in pairs, one pair per day, from 101 for Monday's title to 114
		// for Sunday's value.
		mondayTitle = new TypefacedTextView(context);
		mondayTitle.setId(101);
		mondayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mondayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mondayRow.addView(mondayTitle, titleParams);

		monday = new TypefacedTextView(context);
		monday.setId(102);
		monday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Right gravity lines the hours text up against the right edge of the 145-unit value
		// column.
		monday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mondayRow.addView(monday, infoParams);
		layout.addView(mondayRow);
		// A grey line image, stretched by FIT_XY to the full width from dividingLineParams,
		// follows every day's row, Sunday's included.
		ImageView mondayDivider = new ImageView(context);
		mondayDivider.setImageResource(R.drawable.greydividingline);
		mondayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(mondayDivider, dividingLineParams);

		// TUESDAY
		LinearLayout tuesdayRow = new LinearLayout(context);

		// Every day needs its own title and value view instances because a view can have only one
		// parent. Only the params objects are reused.
		tuesdayTitle = new TypefacedTextView(context);
		tuesdayTitle.setId(103);
		tuesdayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tuesdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tuesdayRow.addView(tuesdayTitle, titleParams);

		tuesday = new TypefacedTextView(context);
		tuesday.setId(104);
		tuesday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tuesday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tuesdayRow.addView(tuesday, infoParams);
		layout.addView(tuesdayRow);

		ImageView tuesdayDivider = new ImageView(context);
		tuesdayDivider.setImageResource(R.drawable.greydividingline);
		tuesdayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(tuesdayDivider, dividingLineParams);

		// WEDNESDAY
		LinearLayout wednesdayRow = new LinearLayout(context);

		wednesdayTitle = new TypefacedTextView(context);
		wednesdayTitle.setId(105);
		wednesdayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		wednesdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		wednesdayRow.addView(wednesdayTitle, titleParams);

		wednesday = new TypefacedTextView(context);
		wednesday.setId(106);
		wednesday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		wednesday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		wednesdayRow.addView(wednesday, infoParams);
		layout.addView(wednesdayRow);

		ImageView wednesdayDivider = new ImageView(context);
		wednesdayDivider.setImageResource(R.drawable.greydividingline);
		wednesdayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(wednesdayDivider, dividingLineParams);

		// THURSDAY
		LinearLayout thursdayRow = new LinearLayout(context);

		thursdayTitle = new TypefacedTextView(context);
		thursdayTitle.setId(107);
		thursdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		thursdayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		thursdayRow.addView(thursdayTitle, titleParams);

		thursday = new TypefacedTextView(context);
		thursday.setId(108);
		thursday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		thursday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		thursdayRow.addView(thursday, infoParams);
		layout.addView(thursdayRow);

		ImageView thursdayDivider = new ImageView(context);
		thursdayDivider.setImageResource(R.drawable.greydividingline);
		thursdayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(thursdayDivider, dividingLineParams);

		// FRIDAY
		LinearLayout fridayRow = new LinearLayout(context);

		fridayTitle = new TypefacedTextView(context);
		fridayTitle.setId(109);
		fridayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		fridayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		fridayRow.addView(fridayTitle, titleParams);

		friday = new TypefacedTextView(context);
		friday.setId(110);
		friday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		friday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		fridayRow.addView(friday, infoParams);
		layout.addView(fridayRow);

		ImageView fridayDivider = new ImageView(context);
		fridayDivider.setImageResource(R.drawable.greydividingline);
		fridayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(fridayDivider, dividingLineParams);

		// SATURDAY
		LinearLayout saturdayRow = new LinearLayout(context);

		saturdayTitle = new TypefacedTextView(context);
		saturdayTitle.setId(111);
		saturdayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		saturdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		saturdayRow.addView(saturdayTitle, titleParams);

		saturday = new TypefacedTextView(context);
		saturday.setId(112);
		saturday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		saturday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		saturdayRow.addView(saturday, infoParams);
		layout.addView(saturdayRow);

		ImageView saturdayDivider = new ImageView(context);
		saturdayDivider.setImageResource(R.drawable.greydividingline);
		saturdayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(saturdayDivider, dividingLineParams);

		// SUNDAY
		LinearLayout sundayRow = new LinearLayout(context);

		sundayTitle = new TypefacedTextView(context);
		sundayTitle.setId(113);
		sundayTitle.setTypeface(Typeface.DEFAULT_BOLD);
		sundayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		sundayRow.addView(sundayTitle, titleParams);

		sunday = new TypefacedTextView(context);
		sunday.setId(114);
		sunday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		sunday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		sundayRow.addView(sunday, infoParams);
		layout.addView(sundayRow);

		ImageView sundayDivider = new ImageView(context);
		sundayDivider.setImageResource(R.drawable.greydividingline);
		sundayDivider.setScaleType(ScaleType.FIT_XY);
		layout.addView(sundayDivider, dividingLineParams);
	}

	/**
	 * Does nothing when the place is null or has no hours. On a tablet the header reads just
	 * "Hours". On a phone the place title is prefixed, so a place titled Cafe shows "Cafe: Hours".
	 */
	public void display(PlaceObject place) {
		if (place != null) {
			if (!DeviceInfo.isTablet(getActivity()))
				name.setText(place.getTitle() + ": Hours");
			else
				name.setText("Hours");

			// Each row's typeface and colours are reset here before setHours runs. If display is
			// called again after the day changes, the row highlighted earlier goes back to regular
			// style and its day name.
			if (place.getHours() != null) {
				mondayTitle.setText("Monday");
				mondayTitle.setTypeface(Typeface.DEFAULT);
				monday.setTypeface(Typeface.DEFAULT);
				// A null or empty hours string leaves the value view's current text, which is
				// empty after createUI. The day title and colours are still applied.
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getMonday()))
					monday.setText(place.getHours().getMonday());
				monday.setTextColor(getResources()
						.getColor(R.color.detail_text));
				mondayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				tuesdayTitle.setText("Tuesday");
				tuesdayTitle.setTypeface(Typeface.DEFAULT);
				tuesday.setTypeface(Typeface.DEFAULT);
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getTuesday()))
					tuesday.setText(place.getHours().getTuesday());
				tuesday.setTextColor(getResources()
						.getColor(R.color.detail_text));
				tuesdayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				wednesdayTitle.setText("Wednesday");
				wednesdayTitle.setTypeface(Typeface.DEFAULT);
				wednesday.setTypeface(Typeface.DEFAULT);
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getWednesday()))
					wednesday.setText(place.getHours().getWednesday());
				wednesday.setTextColor(getResources().getColor(
						R.color.detail_text));
				wednesdayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				thursdayTitle.setText("Thursday");
				thursdayTitle.setTypeface(Typeface.DEFAULT);
				thursday.setTypeface(Typeface.DEFAULT);
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getThursday()))
					thursday.setText(place.getHours().getThursday());
				thursday.setTextColor(getResources()
						.getColor(R.color.detail_text));
				thursdayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				fridayTitle.setText("Friday");
				fridayTitle.setTypeface(Typeface.DEFAULT);
				friday.setTypeface(Typeface.DEFAULT);
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getFriday()))
					friday.setText(place.getHours().getFriday());
				friday.setTextColor(getResources().getColor(
						R.color.detail_text));
				fridayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				saturdayTitle.setText("Saturday");
				saturdayTitle.setTypeface(Typeface.DEFAULT);
				saturday.setTypeface(Typeface.DEFAULT);
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getSaturday()))
					saturday.setText(place.getHours().getSaturday());
				saturday.setTextColor(getResources().getColor(
						R.color.detail_text));
				saturdayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				sundayTitle.setText("Sunday");
				sundayTitle.setTypeface(Typeface.DEFAULT);
				sunday.setTypeface(Typeface.DEFAULT);
				if (StringUtils.stringNotNullOrEmpty(place.getHours()
						.getSunday()))
					sunday.setText(place.getHours().getSunday());
				sunday.setTextColor(getResources().getColor(R.color.detail_text));
				sundayTitle.setTextColor(getResources().getColor(
						R.color.title_grey));

				// Must come after the per-day resets above. If it ran earlier, those resets would
				// overwrite today's emphasis.
				setHours();
			}
		}
		
	}

	/**
	 * Reads the day of the week from a Calendar in the device's default time zone and locale. It
	 * replaces only that day's title with "Today" and sets both of its views to bold black. On a
	 * Wednesday, for example, only wednesdayTitle and wednesday change.
	 */
	private void setHours() {
		Calendar calendar = Calendar.getInstance();
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			mondayTitle.setText("Today");
			mondayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			monday.setTypeface(Typeface.DEFAULT_BOLD);
			monday.setTextColor(Color.BLACK);
			mondayTitle.setTextColor(Color.BLACK);
			break;
		case Calendar.TUESDAY:
			tuesdayTitle.setText("Today");
			tuesdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tuesday.setTypeface(Typeface.DEFAULT_BOLD);
			tuesday.setTextColor(Color.BLACK);
			tuesdayTitle.setTextColor(Color.BLACK);
			break;
		case Calendar.WEDNESDAY:
			wednesdayTitle.setText("Today");
			wednesdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			wednesday.setTypeface(Typeface.DEFAULT_BOLD);
			wednesday.setTextColor(Color.BLACK);
			wednesdayTitle.setTextColor(Color.BLACK);
			break;
		case Calendar.THURSDAY:
			thursdayTitle.setText("Today");
			thursdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			thursday.setTypeface(Typeface.DEFAULT_BOLD);
			thursdayTitle.setTextColor(Color.BLACK);
			thursday.setTextColor(Color.BLACK);
			break;
		case Calendar.FRIDAY:
			fridayTitle.setText("Today");
			fridayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			friday.setTypeface(Typeface.DEFAULT_BOLD);
			fridayTitle.setTextColor(Color.BLACK);
			friday.setTextColor(Color.BLACK);
			break;
		case Calendar.SATURDAY:
			saturdayTitle.setText("Today");
			saturdayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			saturday.setTypeface(Typeface.DEFAULT_BOLD);
			saturdayTitle.setTextColor(Color.BLACK);
			saturday.setTextColor(Color.BLACK);

			break;
		case Calendar.SUNDAY:
			sundayTitle.setText("Today");
			sundayTitle.setTypeface(Typeface.DEFAULT_BOLD);
			sunday.setTypeface(Typeface.DEFAULT_BOLD);
			sundayTitle.setTextColor(Color.BLACK);
			sunday.setTextColor(Color.BLACK);
			break;
		// DAY_OF_WEEK yields SUNDAY through SATURDAY, each handled above, so this branch leaves
		// every row as display left it.
		default:
			break;
		}
	}
	
	/**
	 * Turns on up navigation and the custom action bar view, and turns off the drawer indicator.
	 * It then sets the activity title from the place.
	 */
	@Override
	public void actionBarForFragment() {
		super.actionBarForFragment();
		ActionBar sab = ((ZagatActivity) getActivity()).getSupportActionBar();
		sab.setDisplayHomeAsUpEnabled(true);
		sab.setIcon(R.drawable.icon_state);
		setDrawerIndicatorEnabled(false);
		sab.setDisplayShowCustomEnabled(true);
		
		// The place is looked up again from the fragment arguments rather than kept from
		// onCreateView, so this method relies on the same "PLACE" entry still being present in the
		// arguments.
		CacheEntryObject placeEntry = (CacheEntryObject) getArguments()
				.getSerializable("PLACE");
		PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(
				placeEntry);
		
		// A null result leaves the title as it is, as display() skips a null place.
		if (place != null)
			getZagatActivity().getTitleView().setTitle(place.getTitle());
	}
}
