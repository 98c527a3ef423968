/*
 * Taggable list model whose places array is parsed through parseList and which reports itself as
 * its own mentioned list.
 */
package com.google.android.zagat.model;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListObject extends TaggableObject {

	boolean body_empty;
	ArrayList<CacheEntryObject> places;
	
	public ListObject() {}
	
	public ListObject(String id, String type)
	{
		super(id, type);
	}
	
	public ListObject(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	@Override
	protected Object parseArrayList(Field key, JSONArray subJsonArray) throws Throwable
	{
		return key.getName().equalsIgnoreCase("places") ? parseList(subJsonArray) : super.parseArrayList(key, subJsonArray);
	}
	
	public ArrayList<CacheEntryObject> getPlaces()
	{
		return places;
	}

	/**
	 * Returns a new one-element list holding a cache key built from this object's id and obj_type.
	 */
	@Override
	public ArrayList<CacheEntryObject> getMentionedLists()
	{
		CacheEntryObject thisAsCache = new CacheEntryObject(id, obj_type);
		ArrayList<CacheEntryObject> list = new ArrayList<CacheEntryObject>();
		list.add(thisAsCache);

		return list;
	}

	/**
	 * Inverts body_empty. Because a boolean field defaults to false, hasBody is true when the flag
	 * was never set.
	 */
	public Boolean hasBody()
	{
		return !body_empty;
	}
}
