/*
 * Holds one search hit: its type, id, title and a flag for an empty body, with JSON construction
 * supplied by SerializableDO. Two hits are equal when their titles match ignoring case and their
 * types match exactly, whatever their ids. Hash sets and maps therefore fold hits with the same
 * title and type into one.
 */
package com.google.android.zagat.model;

import com.lorretor.android.datahandler.SerializableDO;
import com.lorretor.android.util.StringUtils;
import com.google.zagat.R;

import org.json.JSONObject;

public class SearchResultObject extends SerializableDO{
	private String obj_type;
	private String id;
	private String title;
	private boolean body_empty;
	public SearchResultObject(JSONObject json) {
		super(json);
	}
	public SearchResultObject(String _id, String _type, String _title) {
		this.id = _id;
		this.obj_type = _type;
		this.title = _title;
	}
	public SearchResultObject(String _type, String _title) {
		this.obj_type = _type;
		this.title = _title;
	}
	public SearchResultObject() {
		
	}
		/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		SearchResultObject that = (SearchResultObject) o;
		// The id is never compared, so same-titled hits of one type with different ids are equal;
		// this.title and this.obj_type must be non-null.
		if(!this.title.equalsIgnoreCase(that.title)) return false;
		if(!this.obj_type.equals(that.obj_type)) return false;
		
		return true;

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Requires non-null obj_type and title. Like equals, it ignores the id and the title's case.
		int result = 0;
		result = 31 * result + obj_type.hashCode();
		result = 31 * result + title.toLowerCase(java.util.Locale.ENGLISH).hashCode();
		return result;
	}
		/**
		 * Copies the id and type only; the title keeps its current value.
		 */
		public void setObject(TaggableObject object) {
		this.id = object.getId();
		this.obj_type = object.getType();
	}	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return obj_type;
	}
	public void setType(String type) {
		this.obj_type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getImage() {
		// Every recognised type gives the same launcher icon; an unknown, null or empty type gives
		// 0.
		if(StringUtils.stringNotNullOrEmpty(obj_type)) {
			if(obj_type.equalsIgnoreCase("article")) {
				return R.drawable.launcher_icon;
			}else if(obj_type.equalsIgnoreCase("list")) {
				return R.drawable.launcher_icon;
			}else if(obj_type.equalsIgnoreCase("place")) {
				return R.drawable.launcher_icon;
			}else if(obj_type.equalsIgnoreCase("video")) {
				return R.drawable.launcher_icon;
			}else if(obj_type.equalsIgnoreCase("string")) {
				return R.drawable.launcher_icon;
			}
		}
		
		return 0;
	}
	@Override
	public String toString() {
		return title;
	}

	public boolean hasBody() {
		// body_empty defaults to false, so a result reports a body unless that field was set
		// otherwise.
		return !body_empty;
	}
}
