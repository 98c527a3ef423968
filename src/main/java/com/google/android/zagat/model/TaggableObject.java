/*
 * Base for content items such as places, lists, articles and videos, each carrying a type, counts,
 * photos, text and references to related content. parseList turns a JSON array of related items
 * into CacheEntryObject references. It reuses complete objects already in ZagatCache; otherwise it
 * builds a typed object, fills it from the JSON and adds it to the cache, so callers later look
 * references up by id and type. Equality extends the parent's with obj_type. getPublishedPeriod
 * reports the age of date_published in its largest nonzero unit.
 */
package com.google.android.zagat.model;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.caches.ZagatCache;
import com.google.zagat.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggableObject extends ZagatObject {
	/**
	 * Kind of object; parseList matches "place", "list", "article" and "video" case-insensitively,
	 * and equals and hashCode include it.
	 */
	String obj_type;
	int count_saves;
	int count_shares;
	int count_views;
	ArrayList<String> gallery_photos;
	String photo;
	String header;
	String subheader;
	String byline;
	String body;
	String url;
	String slug;
	CityObject city;

	protected Date favorited_on;
	protected Date date_published;

	/**
	 * Related content as id and type references for ZagatCache; the getters below return an empty
	 * list when these are unset.
	 */
	ArrayList<CacheEntryObject> places_mentioned;
	ArrayList<CacheEntryObject> lists_mentioned;
	ArrayList<CacheEntryObject> items_related;

	protected ArrayList<CategoryObject> categories;
	protected ArrayList<TagObject> tags;

	public TaggableObject(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Sets only id and type; every other field keeps its default.
	 */
	public TaggableObject(String _id, String _type) {
		this.obj_type = _type;
		this.id = _id;
	}

	public TaggableObject() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.zagat.model.ZagatObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equal only when the parent's equality holds and obj_type matches, with two null types
		// counting as a match.
		if (this == o)
			return true;
		if (!(o instanceof TaggableObject))
			return false;
		if (!super.equals(o))
			return false;

		TaggableObject that = (TaggableObject) o;

		if (obj_type != null ? !obj_type.equals(that.obj_type)
				: that.obj_type != null)
			return false;

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.zagat.model.ZagatObject#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (obj_type != null ? obj_type.hashCode() : 0);
		return result;
	}

	public ArrayList<String> getGalleryPhotos() {
		return gallery_photos;
	}

	public void setGalleryPhotos(ArrayList<String> photos) {
		this.gallery_photos = photos;
	}

	public String getPhoto() {
		return photo;
	}

	@Override
	protected DateFormat getDateFormat() {

		// A new formatter on each call, since a SimpleDateFormat instance is not safe to share
		// between threads; HH is a 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public CityObject getCity() {
		return this.city;
	}

	public int getSaves() {
		return this.count_saves;
	}

	public int getShares() {
		return count_shares;
	}

	public int getViews() {
		return count_views;
	}

	public Date getDate() {
		return date_published;
	}

	public String getType() {
		return obj_type;
	}

	public String getSlug() {
		return this.slug;
	}

	public ArrayList<TagObject> getTags() {
		return tags;
	}

	/**
	 * Builds references in array order. Field maps are fetched once per type per call and handed
	 * to later objects of that type. Entries that yield no object get no reference.
	 */
	protected ArrayList<CacheEntryObject> parseList(JSONArray array) {
		ArrayList<CacheEntryObject> list = new ArrayList<CacheEntryObject>();
		HashMap<String, Field> listFields = null;
		HashMap<String, Field> placeFields = null;
		HashMap<String, Field> articleFields = null;
		HashMap<String, Field> videoFields = null;

		// Each element has its own try, so one bad element does not stop the rest of the array.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);

				String id = obj.getString("id");
				String type = obj.getString("obj_type");

				TaggableObject zObject = null;
				// A cached object is reused only when the cache also reports no data gaps for it;
				// otherwise the element is parsed again and the new object is added to the cache.
				if (ZagatCache.getInstance().isCached(id, type)
						&& !ZagatCache.getInstance().isMissingData(id, type)) {
					zObject = ZagatCache.getInstance().getObject(id, type);
				} else {

					if (type.equalsIgnoreCase("place")) {
						zObject = new PlaceObject();
						// The first object of each type supplies the map; later objects of the
						// same type in this array reuse it.
						if (placeFields == null) {
							placeFields = zObject.getFieldsMap();
						}
						zObject.setFieldsMap(placeFields);
					} else if (type.equalsIgnoreCase("list")) {
						zObject = new ListObject();
						if (listFields == null) {
							listFields = zObject.getFieldsMap();
						}
						zObject.setFieldsMap(listFields);
					} else if (type.equalsIgnoreCase("article")) {
						zObject = new ArticleObject();
						if (articleFields == null) {
							articleFields = zObject.getFieldsMap();
						}
						zObject.setFieldsMap(articleFields);
					} else if (type.equalsIgnoreCase("video")) {
						zObject = new VideoArticleObject();
						if (videoFields == null) {
							videoFields = zObject.getFieldsMap();
						}
						zObject.setFieldsMap(videoFields);
					}
					// Unknown types are skipped
					if (zObject != null) {
						// Fills the object from this element, resets its map to null, then caches
						// it so lookups by this id and type find it.
						zObject.processJson(obj, "");
						zObject.setFieldsMap(null);
						ZagatCache.getInstance().addObject(zObject);
					}
				}

				if (zObject != null) {
					CacheEntryObject cacheObj = new CacheEntryObject(id, type);
					list.add(cacheObj);
				}
			} catch (JSONException e) {
				// A non-object element, or a missing or non-string id or obj_type, lands here; it
				// is printed and skipped.
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Get a nice date string using Joda libraries
	 * 
	 * @return String the date string
	 */
	public String getPublished() {
		// Prints a short month name, two-digit day and four-digit year; Joda reads a null date as
		// the current instant, so with no date_published this prints today's date.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM dd, yyyy");
		DateTime dt = new DateTime(getDate());
		String date = fmt.print(dt);

		return date;
	}

	/**
	 * Get a period difference from the days since the object was published
	 * 
	 * @return String "# Months ago" type string
	 */
	public String getPublishedPeriod() {
		if (getDate() != null) {
			DateTime start = new DateTime(getDate());
			DateTime end = new DateTime();
			// The standard Period splits the gap into years, months, weeks, days, hours, minutes
			// and seconds; only the largest nonzero unit is reported. Example: a 10-day gap is 1
			// week and 3 days, so the result is "1" followed by the weeks text with an empty
			// plural suffix.
			Period period = new Period(start, end);

			if (period.getYears() > 0) {
				int count = period.getYears();
				String plural = "";
				if (count > 1)
					plural = "s";
				// The count is put in front of the localised text, which takes "s" or "" as its
				// format argument; the joined string then passes through String.format again with
				// no arguments.
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_years, plural));
			}
			if (period.getMonths() > 0) {
				int count = period.getMonths();
				String plural = "";
				if (count > 1)
					plural = "s";
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_months, plural));
			}
			if (period.getWeeks() > 0) {
				int count = period.getWeeks();
				String plural = "";
				if (count > 1)
					plural = "s";
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_weeks, plural));
			}
			if (period.getDays() > 0) {
				int count = period.getDays();
				String plural = "";
				if (count > 1)
					plural = "s";
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_days, plural));
			}
			if (period.getHours() > 0) {
				int count = period.getHours();
				String plural = "";
				if (count > 1)
					plural = "s";
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_hours, plural));
			}
			if (period.getMinutes() > 0) {
				int count = period.getMinutes();
				String plural = "";
				if (count > 1)
					plural = "s";
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_minutes, plural));
			}
			if (period.getSeconds() > 0) {
				int count = period.getSeconds();
				String plural = (count > 1) ? "s" : "";
				return String.format(count
						+ ZagatApplication.getApplication().getString(
								R.string.published_seconds, plural));
			}
		}

		// Reached with no date, with less than a second elapsed, or with a future date, since
		// every field is then zero or negative.
		return null;
	}

	public String getHeader() {
		return header;
	}

	public String getSubHeader() {
		return this.subheader;
	}

	public String getBody() {
		return body;
	}

	public String getByline() {
		return this.byline;
	}

	public ArrayList<CacheEntryObject> getRelatedItems() {
		// A null field gives a fresh list that is not stored, so anything added to it is lost; the
		// two getters below behave the same way.
		return items_related == null ? new ArrayList<CacheEntryObject>()
				: items_related;
	}

	public ArrayList<CacheEntryObject> getMentionedPlaces() {
		return this.places_mentioned == null ? new ArrayList<CacheEntryObject>()
				: places_mentioned;
	}

	public ArrayList<CacheEntryObject> getMentionedLists() {
		return this.lists_mentioned == null ? new ArrayList<CacheEntryObject>()
				: lists_mentioned;
	}

	public String getUrl() {
		// Never null: an unset url reads as "".
		return url == null ? "" : url;
	}

	public Date getFavoritedOn() {
		return favorited_on;
	}

	public void setFavoritedOn(Date favorited_on) {
		this.favorited_on = favorited_on;
	}
}
