package com.google.android.zagat.model;

import android.content.Context;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.utils.CurrencyUtil;
import com.google.zagat.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A deeper set of options that can be set on a search to further refine the query
 */
public class ZagatFilterOptions extends ZagatObject implements Cloneable {
	protected ArrayList<String> neighborhoods; 	
	protected ArrayList<String> cuisines; 			
	protected ArrayList<String> types; 
	protected int cost; 					
	protected String costCode;				
	protected ArrayList<KnownForTerm> features; 
	protected int food; 					
	protected int decor; 					
	protected int service; 					
	protected int appeal; 					
	protected int facilities; 				
	protected int atmosphere; 	
	protected int mMax = 585;
	protected int quality = 0;
	//booleans
	public boolean openNow = false;
	public boolean onlineAvailable = false;
	protected FilterOptionsListener optionsListener;
	
	/**
	 * Interface for the ZagatFIlterOptionsListener to be used by parents of this
	 * class.
	 */
	public interface FilterOptionsListener {
		void OnFilterChange(ZagatFilterOptions inOptions);
	}
	
	public ZagatFilterOptions(){
	}
	public ZagatFilterOptions(JSONObject inObj) {
		super(inObj);
	}

	/**
	 * Set the appeal rating to use for filtering
	 * @param inAppeal	the rating to filter by
	 */
	public void setAppeal(int inAppeal) {
		this.appeal = inAppeal;
		notifyChange();
	}

	/**
	 * Set the atmosphere rating to use for filtering
	 * @param inAtmosphere	the rating to filter by
	 */
	public void setAtmosphere(int inAtmosphere) {
		this.atmosphere = inAtmosphere;
		notifyChange();
	}

	/**
	 * Set the cost to use for filtering
	 * @param inCost	the cost to filter by
	 */
	public void setCost(int inCost) {
		this.cost = inCost;
		notifyChange();
	}

	/**
	 * Set the costCode to use for filtering
	 * @param inCostCode	the cost code to filter by
	 */
	public void setCostCode(String inCostCode) {
		this.costCode = inCostCode;
		notifyChange();
	}

	/**
	 * Set the cuisine types to use for filtering
	 * @param inCuisines	the cuisines to filter by
	 */
	public void setCuisines(ArrayList<String> inCuisines) {
		this.cuisines = inCuisines;
		notifyChange();
	}

	/**
	 * Set the decor rating to use for filtering
	 * @param inDecor	the rating to filter by
	 */
	public void setDecor(int inDecor) {
		this.decor = inDecor;
		notifyChange();
	}

	/**
	 * Set the facilities rating to use for filtering
	 * @param inFacilities	the rating to filter by
	 */
	public void setFacilities(int inFacilities) {
		this.facilities = inFacilities;
		notifyChange();
	}

	/**
	 * Set the features (KnownForTerms) to use for filtering
	 * @param inFeatures	the features to filter by
	 */
	public void setFeatures(ArrayList<KnownForTerm> inFeatures) {
		this.features = inFeatures;
		notifyChange();
	}

	/**
	 * Set the Food rating to use for filtering
	 * @param inFood	the rating to filter by
	 */
	public void setFood(int inFood) {
		this.food = inFood;
		notifyChange();
	}

	/**
	 * Set the neighborhoods to use for filtering
	 * @param inNeighborhoods	the neighborhoods to filter by
	 */
	public void setNeighborhoods(ArrayList<String> inNeighborhoods) {
		this.neighborhoods = inNeighborhoods;
		notifyChange();
	}

	/**
	 * Set the onlineAvailable flag to use for filtering
	 * @param inOnlineavailable	the flag to filter by
	 */
	public void setOnlineAvailable(boolean inOnlineavailable) {
		this.onlineAvailable = inOnlineavailable;
		notifyChange();
	}
	
	/**
	 * Set the openNow flag to use for filtering
	 * @param inOpenNow	the flag to filter by
	 */
	public void setOpenNow(boolean inOpenNow) {
		this.openNow = inOpenNow;
		notifyChange();
	}	

	/**
	 * Set the quality rating to use for filtering. 
	 * @param inQuality	the rating to filter by
	 */
	public void setQuality(int inQuality) {
		this.quality = inQuality;
		notifyChange();
	}

	/**
	 * Set the service rating to use for filtering
	 * @param inService	the rating to filter by
	 */
	public void setService(int inService) {
		this.service = inService;
		notifyChange();
	}
	
	/**
	 * Set the types to use for filtering
	 * @param inTypes			the ArrayList to set
	 */
	public void setTypes(ArrayList<String> inTypes){
		types = inTypes;
		notifyChange();
	}
	
	/**
	 * Get the types this filter is set to use
	 * @return	the ArrayList of types filtered by
	 */
	public ArrayList<String> getTypes(){
		return types;
	}

	/**
	 * Get the appeal rating this filter is set to use
	 * @return	the appeal rating filtered by
	 */
	public int getAppeal() {
		return appeal;
	}

	/**
	 * Get the atmosphere rating this filter is set to use
	 * @return	the atmosphere rating filtered by
	 */
	public int getAtmosphere() {
		return atmosphere;
	}

	/**
	 * Get the cost this filter is set to use
	 * @return	the cost filtered by
	 */
	public int getCost() {
		return cost;
	}

	/**
	 * Get the costCode this filter is set to use
	 * @return	the costCode filtered by
	 */
	public String getCostCode() {
		return costCode;
	}

	/**
	 * Get the cuisines this filter is set to use
	 * @return	the cuisines filtered by
	 */
	public ArrayList<String> getCuisines() {
		return cuisines;
	}

	/**
	 * Get the decor rating this filter is set to use
	 * @return	the decor rating filtered by
	 */
	public int getDecor() {
		return decor;
	}

	/**
	 * Get the facilities rating this filter is set to use
	 * @return	the facilities rating filtered by
	 */
	public int getFacilities() {
		return facilities;
	}
	
	/**
	 * Get the features this filter is set to use
	 * @return	the features filtered by
	 */
	public ArrayList<KnownForTerm> getFeatures() {
		return features;
	}

	/**
	 * Get the food rating this filter is set to use
	 * @return	the food rating filtered by
	 */
	public int getFood() {
		return food;
	}

	/**
	 * Get the neighborhoods this filter is set to use
	 * @return	the neighborhoods filtered by
	 */
	public ArrayList<String> getNeighborhoods() {
		return neighborhoods;
	}

	/**
	 * Get the value for this filter.
	 * @return	true = OnlineReservations enabled
	 */
	public boolean isOnlineAvailable() {
		return onlineAvailable;
	}

	/**
	 * Get the value for this filter.
	 * @return	true = Open Now enabled
	 */
	public boolean isOpenNow() {
		return openNow;
	}

	/**
	 * Get the quality rating this filter is set to use.
	 * @return	the quality rating filtered by
	 */
	public int getQuality() {
		return quality;
	}

	/**
	 * Get the service rating this filter is set to use
	 * @return	the service rating filtered by
	 */
	public int getService() {
		return service;
	}

	/**
	 * Get the feature terms this search is using,
	 * pipe delimited
	 * @return	the features that is are active
	 */
	public String getSelectedFeaturesPipeDelimited(){
		String ret = "";
		if(features != null){
			for(KnownForTerm feature: features){
				ret+=feature.getId()+"|";
			}
			if(ret.length() > 0){
				ret = ret.substring(0, ret.length() -1);
			}
		}
		return ret;
	}
	
	/**
	 * Get the neighborhods that this search is using,
	 * pipe delimited
	 * @return	the neighborhoods that is are active
	 */
	public String getSelectedNeighborhoodsPipeDelimited(){
		String ret = "";
		if(neighborhoods != null){
			for(String neighborhood: neighborhoods){
				ret+=neighborhood+"|";
			}
			if(ret.length() > 0){
				ret = ret.substring(0, ret.length() -1);
			}
		}
		return ret;
	}
	
	/**
	 * Get the types that this search is using,
	 * pipe delimited
	 * @return	the types that is are active
	 */
	public String getSelectedTypesPipeDelimited(){
		String ret = "";
		if(types != null){
			for(String type: types){
				ret+=type+"|";
			}
			if(ret.length() > 0){
				ret = ret.substring(0, ret.length() -1);
			}
		}
		return ret;
	}
	
	/**
	 * Returns the types that are set to filter on,
	 * comma delimited
	 * @return	the types set
	 */
	public String getSelectedTypesString() {
		String ret = "";
		if(types != null){
			for(String type:types){
				ret+=type+",";
			}
		}
		if(ret.length() >0){
			ret = ret.substring(0, ret.length()-1);
		}
		return ret;
	}
	
	public Object clone() {
		ZagatFilterOptions o = null;
		try {
		    o = (ZagatFilterOptions) super.clone();
		} catch(CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Get the String description of this filter for user display
	 * @return	the description
	 */
	public String getDescription() {
		Context context = ZagatApplication.getApplication();
		String description = "";
		if(neighborhoods != null && neighborhoods.size() > 0){
			for(String hood: neighborhoods ){
				description += hood +", ";
			}
		}
		if(cuisines != null && cuisines.size() > 0){
			for(String cuisine: cuisines ){
				description += cuisine +", ";
			}
		}
		if(types!= null && types.size() > 0){
			for(String type: types ){
				description += type +", ";
			}
		}
		if(features != null && features.size() > 0){
			for(KnownForTerm f: features ){
				description +=  f.getName() + ", ";
			}
		}
		if(food > 0){
			description += context.getString(R.string.filters_food)+" " +food +"+, ";
		}
		if(decor > 0){
			description += context.getString(R.string.filters_decor)+" " +decor +"+, ";
		}
		if(service > 0){
			description += context.getString(R.string.filters_service)+" " +service +"+, ";
		}
		if(appeal > 0){
			description += context.getString(R.string.filters_appeal)+" " +appeal +"+, ";
		}
		if(facilities > 0){
			description += context.getString(R.string.filters_facilities)+" " +facilities +"+, ";
		}
		if(atmosphere > 0){
			description += context.getString(R.string.filters_atmosphere)+" " +atmosphere +"+, ";
		}
		if(quality > 0){
			description += context.getString(R.string.filters_quality)+" " +quality +"+, ";
		}
		if(cost > 0){
			// Cost shows as a maximum: label, two spaces, "<", the current city's currency symbol,
			// then the value.
			description += context.getString(R.string.filters_cost) + "  <" + CurrencyUtil.getSymbolForCurrentCity() + cost +", ";
		}
		if(openNow){
			description += context.getString(R.string.filters_opennow)+", ";
		}
		if(onlineAvailable){
			description += context.getString(R.string.filters_online_reservations)+", ";
		}
		if(StringUtils.stringNotNullOrEmpty(costCode)){
			description += context.getString(R.string.filters_costcode, costCode) +", ";
		}
		// Every non-empty description here ends in ", ", so removing the last two characters is
		// always correct.
		if(StringUtils.stringNotNullOrEmpty(description)){
			description = description.substring(0, description.length() - 2);
		}
		return description;
	}
	
	/**
	 * Notes a change in the specific filter metric by notifying the listener
	 */
	protected void notifyChange(){
		if(optionsListener != null){
			optionsListener.OnFilterChange(this);
		}	
	}
	
	/**
	 * Sets the listener that to fire change events when a filter is set
	 * @param inListener
	 */
	public void setFilterOptionsListener(FilterOptionsListener inListener){
		optionsListener = inListener;
	}
}
