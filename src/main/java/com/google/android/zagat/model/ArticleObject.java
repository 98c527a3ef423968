/*
 * Taggable model object whose JSON parsing sends three named array fields to the generic parseList
 * and leaves all others to the parent.
 */
package com.google.android.zagat.model;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleObject extends TaggableObject {
	public ArticleObject() {
		super();
	}

	public ArticleObject(String id, String type) 
	{
		super(id, type);
	}
	
	public ArticleObject(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	/**
	 * Field names are compared case-insensitively. places_mentioned, lists_mentioned and
	 * items_related all take the same parseList path, and any other name falls through to
	 * TaggableObject.
	 */
	@Override
	protected Object parseArrayList(Field key, JSONArray subJsonArray) throws Throwable
	{
		return 
			key.getName().equalsIgnoreCase("places_mentioned") 
			? parseList(subJsonArray) 
			: key.getName().equalsIgnoreCase("lists_mentioned")
				? parseList(subJsonArray)
				: key.getName().equalsIgnoreCase("items_related")
					? parseList(subJsonArray)
					: super.parseArrayList(key, subJsonArray);
	}	
}
