/*
 * Wraps a parsed API response object. The constructor reads "success" and "count" once and keeps
 * the object. Accessors then pull "data", "error" or "refinements" on demand and return null
 * instead of throwing when a key is missing or holds the other type. A null object gives false and
 * 0.
 */
package com.google.android.zagat.request;

import com.google.android.zagat.model.ZagatRefinementsObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides a wrapper class for all JSON responses from the Zagat API.
 */
public class ZagatResponse {

	public boolean success = false;
	
	public int count;

	JSONObject response;
	
	/**
	 * Standard Constructor.  Interprets the response from the Zagat API
	 * and sets the success/count elements to provide a clean interface
	 * for external use.
	 */
	public ZagatResponse(JSONObject responseObject) {
		
		if(responseObject != null) {
			success = success(responseObject);
			count = count(responseObject);
			response = responseObject;
		} else {
			success = false;
			response = null;
			count = 0;
		}
	}
	
	/**
	 * org.json getBoolean also accepts the strings "true" and "false". A missing or non-boolean
	 * value throws, which leaves false.
	 */
	private boolean success(JSONObject response) {
		boolean success = false;
		try {
			success = response.getBoolean("success");
		}catch(JSONException e){
			// do nothing
		}
		
		return success;
	}
	
	public JSONObject getDataAsObject(){

		JSONObject object = null;
		
		try {
			object = response.getJSONObject("data");
		}catch(Throwable e){
			// do nothing
		}
		
		return object;
	}
	
	public ZagatRefinementsObject getRefinements(){
		ZagatRefinementsObject object = null;

		// Built only when the key exists. Any exception from parsing yields null.
		if(response.has("refinements")) {
			try {
				object = new ZagatRefinementsObject(response.getJSONObject("refinements"));
			}catch(Throwable e){
				// do nothing
			}
		}
		
		return object;
	}
	
	public JSONArray getDataAsArray(){

		JSONArray object = null;
		
		try {
			object = response.getJSONArray("data");
		}catch(Throwable e){
			// do nothing
		}
		
		return object;
		
	}
	
	/**
	 * Tries an object first, then an array. For {"data":[1,2]} the first call throws and the
	 * JSONArray is returned. If data is neither, the stack trace is printed and null is returned.
	 */
	public Object getData(){
		Object object = null;
		
		if(response != null) {
			try {
				object = response.getJSONObject("data");
			}catch(Throwable e){
				try {
					object = response.getJSONArray("data");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		return object;
	}
	
	public boolean isSuccessful(){
		return success;
	}
	
	public JSONObject getResponse(){
		return response;
	}
	
	public Object getError(){
		Object object = null;
		
		try {
			object = response.getJSONObject("error");
		}catch(Throwable e){
			try {
				object = response.getJSONArray("error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		return object;
	}
	
	public JSONObject getErrorAsObject(){

		JSONObject object = null;
		
		try {
			object = response.getJSONObject("error");
		}catch(Throwable e){
			// do nothing
		}
		
		return object;
	}
	
	public JSONArray getErrorAsArray(){

		JSONArray object = null;
		
		try {
			object = response.getJSONArray("error");
		}catch(Throwable e){
			// do nothing
		}
		
		return object;
		
	}

	private int count(JSONObject response) {
		int count = 0;
		
		try{
			// getInt also accepts numeric strings, e.g. "12" gives 12. A missing or non-numeric
			// value leaves 0.
			count = response.getInt("count");
		}catch(JSONException e){
			// do nothing
		}

		return count;
	}

	public int getCount() {
		return count;
	}
}
