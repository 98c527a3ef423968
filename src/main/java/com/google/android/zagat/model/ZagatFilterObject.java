package com.google.android.zagat.model;

import com.lorretor.android.datahandler.SerializableDO;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.caches.ZagatFilterCache;
import com.google.zagat.R;

import org.json.JSONObject;

/**
 * An object that encapsulates all the filter objects for a search.
 */
public class ZagatFilterObject extends SerializableDO implements Cloneable {

	/**
	 * Null means no category is applied.
	 */
	private CategoryObject mCategory = null;
	/**
	 * The default is a pipe-separated list of the three media types.
	 */
	private String mType = "list|video|article";
	private VerticalObject mVertical = null;
	/**
	 * The default sort is by score_primary, descending (see mSort).
	 */
	private String mSortOption = "score_primary";
	private String mSort = "desc";
	private ZagatFilterOptions mFilterOptions;
	private String mQuery;
	
	/**
	 * Default constructor for ZagatFilterObject when there are no JSON filter objects
	 */
	public ZagatFilterObject(){
		super();
	}
	
	/**
	 * Constructor that takes in a JSONObject for saving/parsing 
	 * @param inObj	The object to parse into a fully created Filter object
	 */
	public ZagatFilterObject(JSONObject inObj) {
		super(inObj);
	}

	/**
	 * Get the current {@link CategoryObject} for the filter
	 * @return the CategoryObject for this filter
	 */
	public CategoryObject getCategory() {
		return mCategory;
	}

	/**
	 * Set the {@link CategoryObject} for the filter
	 * @param inCat	the CategoryObject to use
	 */
	public void setCategory(CategoryObject inCat) {
		mCategory = inCat;
	}

	/**
	 * Get the String representation of the media type of the ZagatFilter
	 * @return the media type used
	 */
	public String getType() {
		return mType;
	}
	
	/**
	 * Set the media type of the Filter
	 * @param inType 	The type to set
	 */
	public void setType(String inType) {
		mType = inType;
	}

	/**
	 * Get the {@link VerticalObject} assigned to the filter
	 * @return the VerticalObject for this filter
	 */
	public VerticalObject getVertical() {
		return mVertical;
	}

	/**
	 * Set the {@link VerticalObject} for the filter
	 * The FilterOptions object will be reset to the defaults from the cache
	 * if one exists
	 * @param inVertical	The VerticalObject to use
	 */
	public void setVertical(VerticalObject inVertical) {
		// This must be assigned before setFilterOptions, which reads mVertical.
		this.mVertical = inVertical;
		setFilterOptions(mVertical);
	}

	/**
	 * Get the sort option string
	 * @return the sort type
	 */
	public String getSortOption() {
		return mSortOption;
	}

	/**
	 * Set the sort type for the filter
	 * @param inSortoption	The sort type to use
	 */
	public void setSortOption(String inSortoption) {
		this.mSortOption = inSortoption;
	}
	
	/**
	 * Get the sort direction of the filter
	 * @return the sort direction used
	 */
	public String getSort() {
		return mSort;
	}

	/**
	 * Set the sort direction for the filter
	 * @param inSort	the sort direction to use
	 */
	public void setSort(String inSort) {
		this.mSort = inSort;
	}

	/**
	 * Get the original query used to create this filter
	 * @return the original query String
	 */
	public String getQuery() {
		return mQuery;
	}

	/**
	 * Set the query used to created the filter
	 * @param inQuery	the query String
	 */
	public void setQuery(String inQuery) {
		this.mQuery = inQuery;
	}

	/**
	 * Updates the mFilterOptions member based on the new vertical
	 * If the mVertical is null, the mFilterOptions will be newly created
	 * ones with no set options
	 * @param inVertical	the new VerticalObject to use
	 */
	protected void setFilterOptions(VerticalObject inVertical) {
		if(inVertical != null){
			String title = inVertical.getTitle();
			mFilterOptions = ZagatFilterCache.getSharedInstance().getFilterOptions(title); 
		} else {
			mFilterOptions = new ZagatFilterOptions();
		}
	}

	/**
	 * Get the current ZagatFilterOptions object for this ZagatFilterObject
	 * @return	The ZagatFilterOptions object or null if there is none assigned
	 */
	public ZagatFilterOptions getFilterOptions() {
		return mFilterOptions;
	}
	
	/**
	 * Clones this object
	 * @return the clone
	 */
	public Object clone(){
		ZagatFilterObject o = null;
		try {
		    o = (ZagatFilterObject) super.clone();
		} catch(CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return o;
	}

	/**
	 * Returns the Description of this filter that can be shown to the user
	 * @return	the String description of this filter
	 */
	public String getDescription() {
		String description = "";
		if(StringUtils.stringNotNullOrEmpty(mQuery)){
			description += "\""+mQuery+",\" ";
		}
		String vertical;
		if(mVertical != null){
			vertical = mVertical.getTitle();
		} else {
			// With no vertical, the localized "all" string stands in for the title.
			vertical = ZagatApplication.getApplication().getString(R.string.all);
		}
		description += vertical;
		if(mFilterOptions != null){
			String moreFilters = mFilterOptions.getDescription();
			if(StringUtils.stringNotNullOrEmpty(moreFilters)){
				if(StringUtils.stringNotNullOrEmpty(description)){
					description +=", ";
				}
				description += moreFilters;
			}
		}
		// If nothing beyond the vertical was added, the plain title is swapped for a full
		// sentence. For "all" that is the all-results string; otherwise the title is formatted
		// into vertical_filter.
		if(description.equalsIgnoreCase(vertical)){
			if(description.equalsIgnoreCase(ZagatApplication.getApplication().getString(R.string.all))){
				description = ZagatApplication.getApplication().getString(R.string.filters_all_results);
			} else {
				description = String.format(ZagatApplication.getApplication().getString(R.string.vertical_filter), vertical);
			}
		}
		return  description;
	}
}
