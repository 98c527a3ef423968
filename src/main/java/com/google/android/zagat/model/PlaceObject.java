/*
 * Models one place (address parts, scores, contact details, coordinates, opening hours and related
 * content) filled from JSON through the parent's parsing hooks, which this class overrides for the
 * hours array and the related-list fields. Scores are held as a list of strings by position:
 * getScore, getSortScore and getScore1 to getScore3 read them by position, choosing the position
 * from the vertical, and getScoreName1 to getScoreName3 return the matching label resources. The
 * vertical also picks the list icon and map pin. Distance is stored as a string: resolveDistance
 * computes it once through calculateDistance from a given point. Related content is kept as cache
 * references, not as full objects.
 */
package com.google.android.zagat.model;

import android.location.Location;

import com.lorretor.android.util.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.utils.CurrencyUtil;
import com.google.android.zagat.utils.ScoreUtil;
import com.google.zagat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceObject extends TaggableObject {

	protected String 				addr_full;
	protected String 				addr_postal;
	protected String 				addr_street_name;
	protected String 				addr_street_number;
	protected String 				addr_city;
	protected String 				addr_state;
	protected String				addr_county;
	/**
	 * Score strings by position, in ScoreTypes order; no getter checks bounds, so a list shorter
	 * than the position asked for throws, and a null list throws on any score read.
	 */
	protected ArrayList<String> 	scores;
	protected String 				phone;
	protected String 				website;
	protected String 				cost;
	protected String 				currency;
	/**
	 * Latitude and longitude in degrees, passed straight to Location.distanceBetween.
	 */
	protected float 				latitude;
	protected float 				longitude;
	protected String 				cuisine;
	protected String 				neighborhood;
	protected String 				editorial_review;
	protected String 				open_table;
	protected String 				menu;
	protected String 				feature_id;
	/**
	 * Compared case-insensitively to choose the sort score, icon, pin and score columns;
	 * getScoreName1-3 and getScore1-3 call methods on it directly, so it must be non-null before
	 * they are used.
	 */
	protected String				vertical;
	protected HoursOperationObject 	hours; 
	protected int 				 	count_saves;
	protected int 					count_shares;
	protected int 					count_views;
	protected boolean 				open_now;
	protected String 				photo_map;
	protected ArrayList<KnownForTerm> kft;
	/**
	 * Miles as a decimal string once calculateDistance has run.
	 */
	protected String distance;
	protected String price_level;

	/**
	 * References by id and type, built by parseList; the objects themselves are looked up through
	 * the cache.
	 */
	ArrayList<CacheEntryObject> lists_appears_on;
	ArrayList<CacheEntryObject> lists_related;
	ArrayList<CacheEntryObject> articles_related;
	
	public PlaceObject(String _id, String _type) {
		super( _id, _type);
	}

	public PlaceObject(JSONObject jsonObject) {
		super(jsonObject);
	}

	public PlaceObject() {
	}

	@Override
	protected Object parseArrayList(String fieldName, JSONArray array) {
		if(fieldName.equalsIgnoreCase("hours")) {
			return new HoursOperationObject(array);
		}
		return super.parseArrayList(fieldName, array);
	}
	
	@Override
	protected Object parseArrayList(Field key, JSONArray jsonArray)
			throws Throwable {
		if(key.getName().equalsIgnoreCase("lists_appears_on")) {
			return parseList(jsonArray);
		}else if(key.getName().equalsIgnoreCase("lists_related")) {
			return parseList(jsonArray);
		}else if(key.getName().equalsIgnoreCase("items_related")) {
			return parseList(jsonArray);
		}
		return super.parseArrayList(key, jsonArray);
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}

	public String getAddressFull() {
		return addr_full;
	}
	/**
	 * True returns addr_full as is; false builds "number name, city, state postal", e.g. "12",
	 * "Main St", "Springfield", "IL", "62701" give "12 Main St, Springfield, IL 62701".
	 * Concatenation writes any null part as the text "null".
	 */
	public String getAddress(boolean isInCountry) {
		String retString = "";
		if(isInCountry) {
			retString = addr_full;
		}else {
			retString += addr_street_number + " ";
			retString += addr_street_name + ", ";
			retString += addr_city + ", ";
			retString += addr_state + " ";
			retString += addr_postal;
		}
		return retString;
	}
	/**
	 * The full address is used only when addr_full contains currentCountry, ignoring case. A null
	 * country always gives the built form. addr_full must be non-null whenever currentCountry is
	 * non-null.
	 */
	public String getAddress(String currentCountry) {
		String retString = "";
		// Both sides are lowercased, so "usa" matches an address ending in "USA"; the null test
		// runs first, so toLowerCase is never reached with a null currentCountry.
		if(currentCountry == null || !addr_full.toLowerCase().contains(currentCountry.toLowerCase())) {
			retString += addr_street_number + " ";
			retString += addr_street_name + ", ";
			retString += addr_city + ", ";
			retString += addr_state + " ";
			retString += addr_postal;
		}else {
			retString = addr_full;
		}
		return retString;
	}	
	
	public ArrayList<String> getScores() {
		return scores;
	}
	/**
	 * The type of scores that this object can have
	 * 
	 */
	public enum ScoreTypes{OVERALL, FOOD, DECOR, SERVICE, APPEAL, ATMOSPHERE, QUALITY, FACILITIES};
	/**
	 * Each type reads the position of its ordinal, OVERALL 0 through FACILITIES 7, so FACILITIES
	 * needs at least eight entries.
	 */
	public String getScore(ScoreTypes type) {
		String scoreTxt = null;
		switch(type) {
		case OVERALL:
			scoreTxt = scores.get(0);
			break;
		case FOOD:
			scoreTxt = scores.get(1);
			break;
		case DECOR:
			scoreTxt = scores.get(2);
			break;
		case SERVICE:
			scoreTxt = scores.get(3);
			break;
		case APPEAL:
			scoreTxt = scores.get(4);
			break;
		case ATMOSPHERE:
			scoreTxt = scores.get(5);
			break;
		case QUALITY:
			scoreTxt = scores.get(6);
			break;
		case FACILITIES:
			scoreTxt = scores.get(7);
			break;
		}
		return scoreTxt;
	}
	
	/**
	 * Returns the score the should be used for sorting in the app for the 
	 * correct vertical
	 * 
	 * @return String The score to be used for sorting
	 */
	public String getSortScore() {
		// Hotels, any other vertical, or a null vertical yields the empty string.
		String retVal = "";
		
		if(vertical != null) {
			// Indices follow the ScoreTypes positions: 1 FOOD, 5 ATMOSPHERE, 6 QUALITY, 4
			// APPEAL.
			if(vertical.equalsIgnoreCase("Restaurants")) {
				retVal = scores.get(1);
			}else if(vertical.equalsIgnoreCase("Nightlife")) {
				retVal = scores.get(5);
			}else if(vertical.equalsIgnoreCase("Shopping")) {
				retVal = scores.get(6);
			}else if(vertical.equalsIgnoreCase("Attractions")) {
				retVal = scores.get(4);
			}
		}
		
		return retVal;
	}
	
	public float getLongitude() {
		return longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public String getPhone() {
		return this.phone;
	}
	
	public String getCost() {
		return cost;
	}
	
	public String getWebsite() {
		return this.website;
	}

	public String getCurrencyCode() {
		return this.currency;
	}
	
	public String getCuisine() {
		// Uses contains, not equals: any value with "null" inside it, such as "Italian, null",
		// becomes empty.
		if(cuisine == null || cuisine.contains("null"))
			return "";
		return this.cuisine;
	}
	
	public String getNeighborhood() {
		if(neighborhood == null || neighborhood.contains("null"))
			return "";
		return neighborhood;
	}
	
	public String getEditorialReview() {
		return this.editorial_review;
	}
	
	public String getOpenTable() {
		return this.open_table;
	}
	
	public String getMenu() {
		return this.menu;
	}
	
	public boolean hasEditorialReview() {
		// Empty text and the placeholders "null", "(null)" and "[null]", in any case, all count as
		// no review.
		return (editorial_review != null && 
					!editorial_review.equalsIgnoreCase("") && 
					!editorial_review.equalsIgnoreCase("null") && 
					!editorial_review.equalsIgnoreCase("(null)") && 
					!editorial_review.equalsIgnoreCase("[null]"));
	}
	
	/**
	 * Get the Info column of the place list
	 * 
	 * @return String the info for the list
	 */
	public String getPlaceInfo() {
		// Example: cuisine "Italian" and neighborhood "SoHo" give "Italian | SoHo"; if either is
		// empty only the other is returned, with no separator, and both empty give "".
		String retString = this.getCuisine();
		String neigh = this.getNeighborhood();
		
		if(retString.length() > 0 && neigh.length() > 0) {
			retString += " | ";
		}
		
		retString += neigh;
		
		return retString;
	}

	public String getFeatureId() {
		return feature_id;
	}
	public HoursOperationObject getHours() {
		return hours;
	}
	public boolean isOpenNow() {
		return open_now;
	}
	
	public boolean hasKnownForTerms() {
		// True for any non-empty list, even when every term's name is empty, in which case
		// getKnownForTerms returns "".
		return kft == null || kft.size() == 0 ? false : true;
	}
	
	/**
	 * Joins the non-empty names with ", " and then cuts the trailing two characters; e.g. names
	 * "cozy", "" and "wine" give "cozy, wine".
	 */
	public String getKnownForTerms() {
		String ret = "";
		if(kft != null && kft.size() > 0) {
			for(KnownForTerm term : kft) {
				if(StringUtils.stringNotNullOrEmpty(term.getName())) {
					ret += term.getName() + ", ";
				}
			}
			if(ret.length() > 0) {
				ret = ret.substring(0, ret.length() - 2);
			}
		}
		return ret;
	}
	public String getDistance() {
		return distance;
	}

	public ArrayList<CacheEntryObject> getListsRelated() {
		return lists_related;
	}
	public ArrayList<CacheEntryObject> getArticlesRelated() {
		return articles_related;
	}
	public ArrayList<CacheEntryObject> getListsAppearsOn() {
		return lists_appears_on;
	}	
	
	public String getPhotoMap() {
		return photo_map;
	}

	/**
	 * Returns a new list, articles first and then lists, skipping null fields; adding to or
	 * removing from it leaves this object's lists unchanged.
	 */
	public ArrayList<CacheEntryObject> getRelated() {
		ArrayList<CacheEntryObject> list = new  ArrayList<CacheEntryObject>();
		if(articles_related != null) 
			list.addAll(articles_related);
		if(lists_related != null) 
			list.addAll(lists_related);
		return list;
	}

	public int getIcon() {
		// 0 means no icon, for a null vertical or an unmatched one such as "Attractions".
		int iconId = 0;
		if(vertical != null) {
			if(vertical.equalsIgnoreCase("Restaurants")) {
				iconId = R.drawable.ic_fork;
			}else if(vertical.equalsIgnoreCase("Hotels")) {
				iconId = R.drawable.ic_hotel;
			}else if(vertical.equalsIgnoreCase("Nightlife")) {
				iconId = R.drawable.ic_glass;
			}else if(vertical.equalsIgnoreCase("Shopping")) {
				iconId = R.drawable.ic_tag;
			}
		}
		
		return iconId;
	}
	
	public int getMapPin() {
		if(vertical != null) {
			if(vertical.equalsIgnoreCase("Restaurants")) {
				return R.drawable.ic_map_pin_fork;
			}else if(vertical.equalsIgnoreCase("Hotels")) {
				return R.drawable.ic_map_pin_hotel;
			}else if(vertical.equalsIgnoreCase("Nightlife")) {
				return R.drawable.ic_map_pin_glass;
			}else if(vertical.equalsIgnoreCase("Shopping")) {
				return R.drawable.ic_map_pin_tag;
			}
		}
		// A null or unmatched vertical falls back to the generic pin.
		return R.drawable.ic_map_pin;
	}
	public void calculateDistance(LatLng fromLoc) {
		// distanceBetween writes metres into index 0 and, with room for it, the initial bearing
		// into index 1.
		float[] distanceRay = new float[2];
		Location.distanceBetween(latitude, longitude, fromLoc.latitude, fromLoc.longitude, distanceRay);
		// 0.000621371 miles per metre: 1609.34 m gives about 1.0 mile. The double is stored
		// unrounded, with all its digits. fromLoc must be non-null.
		distance = String.valueOf((.000621371 * distanceRay[0]));
	}
	public void resolveDistance(LatLng fromLoc) {
		// Computes only when distance is unset, so a stored value stays even if fromLoc changes;
		// call calculateDistance directly to refresh it.
		if(StringUtils.stringNullOrEmpty(distance)) {
			calculateDistance(fromLoc);
		}
	}
	/**
	 * Gets the cost for the place object. If cost is empty or "0", the price level
	 * is returned, or "-" if the price level is empty too.
	 * 
	 * @return String cost of the place, either price level or currency amount, or "-"
	 */
	public String getCostScore() {
		String returnString = "";
		if(!StringUtils.stringNotNullOrEmpty(cost)) {
			if(StringUtils.stringNotNullOrEmpty(price_level)) {
				returnString = price_level;
			}else {
				returnString = "-";
			}
		}else if(cost.equalsIgnoreCase("0")){
			if(StringUtils.stringNotNullOrEmpty(price_level)) {
				returnString = price_level;
			}else {
				returnString = "-";
			}
		}else {
			// Any other cost is shown with the current city's currency symbol before it, e.g. "45"
			// becomes that symbol followed by "45".
			returnString = CurrencyUtil.getSymbolForCurrentCity() + cost;
		}
		
		return returnString;
	}

	/**
	 * Label resource for getScore1 under the same vertical; an unmatched vertical falls back to
	 * appeal, which matches getScore1's default. A null vertical throws.
	 */
	public int getScoreName1() {
		int ID = R.string.appeal;
		if(vertical.equalsIgnoreCase("Restaurants")) {
			ID = R.string.food;
		}else if(vertical.equalsIgnoreCase("Hotels")) {
			ID = R.string.appeal;
		}else if(vertical.equalsIgnoreCase("Nightlife")) {
			ID = R.string.atmosphere;
		}else if(vertical.equalsIgnoreCase("Shopping")) {
			ID = R.string.quality;
		}
		return ID;
	}
	public String getScore1() {
		// Positions come from ScoreUtil.Scores ordinals, not from ScoreTypes.
		return vertical.equalsIgnoreCase("Restaurants") ? scores.get(ScoreUtil.Scores.FOOD.ordinal()) : vertical.equalsIgnoreCase("Hotels") ? scores.get(ScoreUtil.Scores.APPEAL.ordinal()) :  vertical.equalsIgnoreCase("Nightlife") ? scores.get(ScoreUtil.Scores.ATMOSPHERE.ordinal()) :  vertical.equalsIgnoreCase("Shopping") ? scores.get(ScoreUtil.Scores.QUALITY.ordinal()) :  scores.get(ScoreUtil.Scores.APPEAL.ordinal());
	}
	/**
	 * Label for getScore2: decor for restaurants and nightlife, appeal for shopping, and
	 * facilities for hotels and anything else, each matching the entry getScore2 reads.
	 */
	public int getScoreName2() {
		
		ZagatApplication.getApplication().getResources();
		int ID = R.string.decor;
		if(vertical.equalsIgnoreCase("Restaurants")) {
			ID = R.string.decor;
		}else if(vertical.equalsIgnoreCase("Hotels")) {
			ID = R.string.facilities;
		}else if(vertical.equalsIgnoreCase("Nightlife")) {
			ID = R.string.decor;
		}else if(vertical.equalsIgnoreCase("Shopping")) {
			ID = R.string.appeal;
		}else {
			ID = R.string.facilities;
		}
		return ID;
	}
	public String getScore2() {
		return vertical.equalsIgnoreCase("Restaurants") ? scores.get(ScoreUtil.Scores.DECOR.ordinal()) : vertical.equalsIgnoreCase("Hotels") ? scores.get(ScoreUtil.Scores.FACILITIES.ordinal()) :  vertical.equalsIgnoreCase("Nightlife") ? scores.get(ScoreUtil.Scores.DECOR.ordinal()) :  vertical.equalsIgnoreCase("Shopping") ? scores.get(ScoreUtil.Scores.APPEAL.ordinal()) :  scores.get(ScoreUtil.Scores.FACILITIES.ordinal());
	}
	/**
	 * Every branch yields service, so the label is the same for any vertical, but vertical is
	 * still dereferenced and a null one throws.
	 */
	public int getScoreName3() {
		ZagatApplication.getApplication().getResources(); 
		int ID = R.string.service;
		if(vertical.equalsIgnoreCase("Restaurants")) {
			ID = R.string.service;
		}else if(vertical.equalsIgnoreCase("Hotels")) {
			ID = R.string.service;
		}else if(vertical.equalsIgnoreCase("Nightlife")) {
			ID = R.string.service;
		}else if(vertical.equalsIgnoreCase("Shopping")) {
			ID = R.string.service;
		}
		return ID;
	}

	public String getScore3() {
		// Every vertical, matched or not, reads the SERVICE position.
		return vertical.equalsIgnoreCase("Restaurants") ? scores.get(ScoreUtil.Scores.SERVICE.ordinal()) : vertical.equalsIgnoreCase("Hotels") ? scores.get(ScoreUtil.Scores.SERVICE.ordinal()) :  vertical.equalsIgnoreCase("Nightlife") ? scores.get(ScoreUtil.Scores.SERVICE.ordinal()) :  vertical.equalsIgnoreCase("Shopping") ? scores.get(ScoreUtil.Scores.SERVICE.ordinal()) :  scores.get(ScoreUtil.Scores.SERVICE.ordinal());
	}
	public String getVertical() {
		return vertical;
	}
}
