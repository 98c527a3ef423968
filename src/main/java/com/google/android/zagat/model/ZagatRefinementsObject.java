package com.google.android.zagat.model;

import com.lorretor.android.datahandler.SerializableDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DO class for refinements
 */
public class ZagatRefinementsObject extends SerializableDO {
	private ArrayList<KnownForTerm> mKFTs;
	private ArrayList<String> mNeighborhoods;
	private HashMap<String, ArrayList<String>> mTypes;
	/**
	 * Stays 0 when "max_cost" is absent or not an int.
	 */
	private int mMaxCost = 0;
	
	public ZagatRefinementsObject() {}
	
	/**
	 * Each list or map stays null when its key is absent. It is non-null, though possibly empty,
	 * when the key is present. Parse errors are printed and do not stop the constructor.
	 */
	public ZagatRefinementsObject(JSONObject json){
		super(json);
		
		if(json.has("kft")){
			mKFTs = new ArrayList<KnownForTerm>();
			// The try wraps the whole loop, so one bad kft entry drops that entry and all those
			// after it.
			try {
				JSONArray kftRaw = json.getJSONArray("kft");
				for(int z=0; z<kftRaw.length(); z++){
					JSONObject kftObj = kftRaw.getJSONObject(z);
					KnownForTerm kft = new KnownForTerm(kftObj);
					if(kft != null) mKFTs.add(kft);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(json.has("neighborhoods")){
			mNeighborhoods = new ArrayList<String>();
			try {
				JSONArray hoodRaw = json.getJSONArray("neighborhoods");
				for(int z=0; z<hoodRaw.length(); z++){
					// Here the try is per entry, so a bad neighborhood is skipped and the rest are
					// kept.
					try {
						mNeighborhoods.add(hoodRaw.getString(z));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(json.has("types")){
			mTypes = new HashMap<String, ArrayList<String>>();
			try {
				JSONObject typeRaw = json.getJSONObject("types");
				for(int z=0; z<typeRaw.length(); z++){
					Iterator<String> i = typeRaw.keys();
					while(i.hasNext()){
						try {
							String next = i.next();
							JSONArray subtypeRay = typeRaw.getJSONArray(next);
							
							ArrayList<String> tempArray = new ArrayList<String>();
							for(int y=0; y<subtypeRay.length(); y++){
								// A non-string subtype is skipped. A key whose array yields no
								// strings is not stored at all.
								try {
									tempArray.add(subtypeRay.getString(y));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(tempArray != null && tempArray.size()>0)
								mTypes.put(next, tempArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		if(json.has("max_cost")){
			try {
				mMaxCost = json.getInt("max_cost");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Return the list of KnownForTerms parsed from the refinements data
	 * @return	Returns list of all KFTs
	 */
	public ArrayList<KnownForTerm> getKFTs() {
		return mKFTs;
	}
	
	/**
	 * Get the cost max value from the refinements data
	 * @return returns the int max cost value
	 */
	public int getMaxCost() {
		return mMaxCost;
	}
	
	/**
	 * Return the list of Neighborhoods parsed from the refinements data
	 * @return	Returns list of all Neighborhoods
	 */
	public ArrayList<String> getNeighborhoods() {
		return mNeighborhoods;
	}
	
	/**
	 * Return the Types parsed from the refinements data, keyed by type name
	 * @return	Returns all Types
	 */
	public HashMap<String, ArrayList<String>> getTypes() {
		return mTypes;
	}
}
