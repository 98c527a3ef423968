/*
 * Sends a GET to the cities endpoint with only the API key. On success the JSON is wrapped into a
 * ZagatResponse. On a text failure the callback gets a null response plus the throwable and
 * message, after logging.
 */
package com.google.android.zagat.request;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Static helper class for zagat city requests
 *
 */
public class CitiesRequest extends ZagatRequest {
	public final static String CITIES_REQUEST = "cities";
	
	public static void getCities(final CitiesRequestCallback callback){
		RequestParams params = new RequestParams();
		// The API key is the only parameter, so the city list does not depend on the current city.
		params.put("key", API_KEY);
		
		
		new ZagatRequest(API_URL + CITIES_REQUEST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json){
                ZagatResponse response = new ZagatResponse(json);
            	// response
            	callback.done(response, null,null);
            }

            @Override
            public void onFailure(Throwable e, String s) {
            	ZagatRequest.logError(e, s);
            	callback.done(null, e, s);
            }
            

        }).setMethodType("GET").execute();
	}
	
    public interface CitiesRequestCallback {
        void done(ZagatResponse response, Throwable e, String errorMessage);
    }
}
