/*
 * Keeps filter options by key in one lazily loaded map, and writes the whole map to the private
 * file FilterOptionCache after each change. getOptions reads that file on first use. If reading
 * fails, it starts an empty map and writes it out, which replaces the file. getFilterOptions
 * creates and stores a default ZagatFilterOptions for a key it has not seen, so a new key gets a
 * saved default.
 */
package com.google.android.zagat.caches;

import android.content.Context;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.ZagatFilterOptions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class ZagatFilterCache {
	private static ZagatFilterCache fetcher=null;
	
	/**
	 * @return the singleton of this class
	 */
	public static ZagatFilterCache getSharedInstance(){
		if (fetcher==null) {
			fetcher = new ZagatFilterCache();
		}
		return fetcher;
	}
	
	public HashMap<String,ZagatFilterOptions> optionsMap;
	
	public void saveOptions(){		
		try {
			//Write HashMap data out to persistent cache
			FileOutputStream out = ZagatApplication.getApplication().openFileOutput("FilterOptionCache",Context.MODE_PRIVATE);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(optionsMap);
			
		} catch (Throwable t){
			
		}
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String,ZagatFilterOptions> getOptions(){
		//Populate HashMap in memory cache
		if (optionsMap == null){
    		try {
    			//Read HashMap data out from persistent cache, if none found initialize a new one
    			FileInputStream in = ZagatApplication.getApplication().openFileInput("FilterOptionCache");
    			ObjectInputStream objectIn = new ObjectInputStream(in);
    			optionsMap = (HashMap<String,ZagatFilterOptions>) objectIn.readObject();
    		} catch (Throwable t){
    			// Any failure lands here, not just a missing file, so an unreadable file is
    			// overwritten by the empty map.
    			optionsMap = new HashMap<String,ZagatFilterOptions>();
    			saveOptions();
    		}
        }
		return optionsMap;
	}
	
	public ZagatFilterOptions getFilterOptions(String key){
		if (optionsMap == null){
			getOptions();
		}
		// containsKey decides here, not a null result from get, so a key stored with a null value
		// still returns null.
		if (!optionsMap.containsKey(key)) {
			addFilterOptions(key, new ZagatFilterOptions());
		}
		return optionsMap.get(key);
	}
	
	public void addFilterOptions(String key, ZagatFilterOptions options){
		// Every put rewrites the entire map to disk, not just this entry.
		optionsMap.put(key, options);
		saveOptions();
	}
	
	public void clearCache(){
		optionsMap = new HashMap<String,ZagatFilterOptions>();
		saveOptions();
	}
}
