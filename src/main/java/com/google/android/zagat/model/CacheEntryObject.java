/*
 * Serializable key made of an id and a type string, set directly or copied from a TaggableObject
 * through the constructor or setObject.
 */
package com.google.android.zagat.model;

import com.lorretor.android.datahandler.SerializableDO;
import com.lorretor.android.util.StringUtils;

public class CacheEntryObject extends SerializableDO
{
	private String mId;
	private String mType;	

	public CacheEntryObject() {}
	
	public CacheEntryObject(String id, String type)
	{
		super();
		mId = id;
		mType = type;		
	}
	
	public CacheEntryObject(TaggableObject obj)
	{
		super();
		mId = obj.getId();
		mType = obj.getType();		
	}
	
	/**
	 * Ids must match, and both types must be non-empty and equal. A null or empty type makes two
	 * distinct entries unequal, so ("7", "") never equals another ("7", "").
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CacheEntryObject cacheEntry = (CacheEntryObject) o;

		if (!mId.equals(cacheEntry.mId)) return false;
		if (StringUtils.stringNotNullOrEmpty(mType) && StringUtils.stringNotNullOrEmpty(cacheEntry.mType))
		{
			if (!mType.equals(cacheEntry.mType)) return false;
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Combines the id and type hashes with the multiplier 31, so equal entries always hash alike.
	 */
	@Override
	public int hashCode() {
		int result = mId.hashCode();
		result = 31 * result + mType.hashCode();
		return result;
	}

	public void setObject(TaggableObject obj)
	{
		mId = obj.getId();
		mType = obj.getType();
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}
}
