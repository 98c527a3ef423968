package com.google.android.zagat.utils;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ZagatListParser.
 */
public class ZagatListParser {

	/**
	 * Parses the list response.
	 * 
	 * @param data the data
	 * @param type the type of data
	 * @param currentData the current data
	 * @param container the container
	 */
	public void parseListResponse(JSONObject data, String type, ArrayList<TaggableObject> currentData, Object[] container) {
		// A list created here is still handed back through container[0].
		if (currentData == null) {
			currentData = new ArrayList<TaggableObject>();
		}

		// container needs at least two slots: [0] receives the merged list and [1] the "count"
		// value. If type is absent, [1] is left unchanged. On a parse error, [0] still receives
		// currentData.
		if (data.has(type)) {
			try {
				JSONObject listObj = data.getJSONObject(type);
				container[1] = listObj.getInt("count");
				JSONArray lists = listObj.getJSONArray("data");
				ArrayList<TaggableObject> listRay = parseArray(lists, null);
				// When currentData was passed in, the merge adds to it in place, so the caller's
				// list changes too.
				currentData = mergeArrays(listRay, currentData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		container[0] = currentData;
	}

	/**
	 * Parses the list response.
	 * 
	 * @param data the data
	 * @param currentData the current data
	 * @return the list
	 */
	public ArrayList<TaggableObject> parseListResponse(JSONArray data, ArrayList<TaggableObject> currentData) {
		if (currentData == null) currentData = new ArrayList<TaggableObject>();

		if (data != null) {
			ArrayList<TaggableObject> listRay = parseArray(data, null);
			currentData = mergeArrays(listRay, currentData);
		}
		return currentData;		
	}

	/**
	 * Merge arrays.
	 * 
	 * @param array the array
	 * @param currentData the current data
	 * @return the list
	 */
	protected ArrayList<TaggableObject> mergeArrays(ArrayList<TaggableObject> array, ArrayList<TaggableObject> currentData) {
		if (currentData == null) {
			currentData = new ArrayList<TaggableObject>();
		}

		// Existing order is kept. New items are appended unless an equal one, per equals, is
		// already present.
		for (TaggableObject obj : array) {
			if (!currentData.contains(obj)) currentData.add(obj);
		}
		return currentData;
	}

	/**
	 * Parses an array of objects parsing each based on the associated type.
	 * 
	 * @param array the array
	 * @param type the type
	 * @return the list of TaggableObjects
	 */
	protected ArrayList<TaggableObject> parseArray(final JSONArray array, String type) {
		final ArrayList<TaggableObject> tempList = new ArrayList<TaggableObject>();
		// Reflection field maps are built once per type per call and shared by every new object of
		// that type in this batch.
		HashMap<String,Field> listFields = null;
		HashMap<String,Field> placeFields = null;
		HashMap<String,Field> articleFields = null;
		HashMap<String,Field> videoFields = null;
		
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject listObj = array.getJSONObject(i);
				String id = listObj.getString("id");
				String objType = type;
				// With no type given, each element's own "obj_type" chooses the class.
				if (!StringUtils.stringNotNullOrEmpty(type)) {
					objType = listObj.getString("obj_type");
				}
		
				TaggableObject taggable = null;
				// Reuse the cached object unless it lacks the requested data; otherwise build it from the JSON.
				if (ZagatCache.getInstance().isCached(id, objType) && !ZagatCache.getInstance().isMissingData(id, type)) {
					taggable = ZagatCache.getInstance().getObject(id, objType);	
				} else {
					if (objType.equalsIgnoreCase("list")) {
						taggable = new ListObject();
						if (listFields == null) listFields = taggable.getFieldsMap();
						taggable.setFieldsMap(listFields);
					} else if (objType.equalsIgnoreCase("article")) {
						taggable = new ArticleObject();
						if (articleFields == null) articleFields = taggable.getFieldsMap();
						taggable.setFieldsMap(articleFields);
					} else if (objType.equalsIgnoreCase("place")) {
						taggable = new PlaceObject();
						if (placeFields == null) placeFields = taggable.getFieldsMap();
						taggable.setFieldsMap(placeFields);
					} else if (objType.equalsIgnoreCase("video")) {
						taggable = new VideoArticleObject();
						if (videoFields == null) videoFields = taggable.getFieldsMap();
						taggable.setFieldsMap(videoFields);
					} else {
						// Any other type is skipped, like a bad element.
						continue;
					}
					taggable.processJson(listObj, "");
					// The shared map is detached after parsing so the cached object does not keep
					// it.
					taggable.setFieldsMap(null);
					ZagatCache.getInstance().addObject(taggable);
				}
				if (taggable != null) {
					// An object already in this batch, by equals, is not added twice.
					if (!tempList.contains(taggable))
						tempList.add(taggable);
				}				
			} catch (final JSONException e) {
				// A bad element is logged and skipped; the rest of the array is still parsed.
				e.printStackTrace();
			}
		}

		return tempList;
	}
}
