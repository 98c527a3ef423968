/*
 * Category model object built from JSON through the ZagatObject constructor, exposing its name and
 * a clone.
 */
package com.google.android.zagat.model;

import org.json.JSONObject;

public class CategoryObject extends ZagatObject implements Cloneable {

	private String name;
	private String parent_id;
	private boolean is_mobile;
	
	public CategoryObject()
	{
		super();
	}
	
	public CategoryObject(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * A CloneNotSupportedException is only printed, so in that case the caller receives null.
	 */
	public Object clone()
	{
		CategoryObject clone = null;
    	
		try 
		{
			clone = (CategoryObject) super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
    	
    	return clone;
	}
}
