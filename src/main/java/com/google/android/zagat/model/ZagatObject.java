package com.google.android.zagat.model;

import com.lorretor.android.datahandler.SerializableDO;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Simple base class that all Zagat data models should extend
 */
public class ZagatObject extends SerializableDO implements Cloneable {
	protected boolean hasDetails = false;
	String id;
	String title;
	/**
	 * Set when this instance is constructed. isFresh measures age from this moment.
	 */
	private DateTime mCreateDate = new DateTime();

	public ZagatObject() {
	}

	public ZagatObject(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	/**
	 * This counts the id's bytes plus the bytes of the creation date's string form, in the default
	 * charset. id must be set first.
	 */
	public int sizeInBytes() {
		return id.getBytes().length + mCreateDate.toString().getBytes().length;
	}

	@Override
	public boolean equals(Object o) {
		boolean retVal = true;
		if (this == o) {
		} else if (!(o instanceof ZagatObject )) {
			retVal = false;
		} else {
			ZagatObject that = (ZagatObject) o;
			// An object without an id equals only itself.
			if (this.id == null || !this.id.equals(that.id)) {
				retVal = false;
			}
		}
		return retVal;
	}
	
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	/**
	 * Gets the Id for this object
	 * @return the String id of this object to compare for equality against others
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the Id for this object
	 * @param inId
	 */
	public void setId(String inId) {
		this.id = inId;
	}
	
	/**
	 * Get the title of the object to be used on the UI 
	 * @return The title string of the object
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the String title of the object to be used on the UI
	 * @param inTitle
	 */
	public void setTitle(String inTitle) {
		this.title = inTitle;
	}
	
	/**
	 * Check if this object has full details loaded
	 * @return true if ready
	 */
	public boolean hasDetails() {
		return hasDetails;
	}
	
	/**
	 * Note that this object has full details loaded
	 * @param flag
	 */
	public void setHasDetails(boolean flag) {
		hasDetails = flag;
	}
	
	/**
	 * Checks if this object was created within the last day
	 * @return 	True if this object was created within the last day
	 */
	public boolean isFresh(){
		DateTime checkDate = new DateTime().minusDays(1);
		boolean isFresh;
		if(mCreateDate.getMillis() > checkDate.getMillis()){
			isFresh = true;
		} else {
			isFresh = false;
		}
		return isFresh;
	}

}
