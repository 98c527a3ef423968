/*
 * Issues two kinds of search GET, both scoped to the current city. getSuggestions calls
 * search-suggest with just the query. getSearch calls search with type, page, limit and an
 * optional nearby point. Both report through one callback interface and tag every call with a
 * SearchType, so a single listener can tell suggestion results from full search results, even on
 * failure.
 */
package com.google.android.zagat.request;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.zagat.content.CitiesProvider;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Static helper class for zagat search requests
 *
 */
public class SearchRequest extends ZagatRequest {
	/**
	 * Passed back as the first callback argument to show which request produced the result.
	 */
	public enum SearchType { SUGGESTION, SEARCH };
	public final static String SEARCH_REQUEST = "search";
	public final static String SUGGESTION_REQUEST = "search-suggest";
	
	public static void getSuggestions(String query, final SearchRequestCallback callback){
		RequestParams params = new RequestParams();
		// No page or limit parameter is sent for suggestions.
		params.put("query", query);
		// The key and then the city are added as in the other requests, with the same fixed suffix
		// after the city id. getCurrentCity must be non-null.
		params.put("key", API_KEY);
		
		// create extra parameters
		params.put("city", CitiesProvider.getSharedProvider().getCurrentCity().getId() + "|95995");
		
		
		new ZagatRequest(API_URL + SUGGESTION_REQUEST, params, new JsonHttpResponseHandler() {
        	@Override
            public void onSuccess(JSONObject json){
        		ZagatResponse response = new ZagatResponse(json);
                // response
                callback.done(SearchType.SUGGESTION, response, null,null);
            }
            @Override
            public void onFailure(Throwable e, String s) {
            	ZagatRequest.logError(e, s);
            	callback.done(SearchType.SUGGESTION, null, e, s);
            }
            

        }).setMethodType("GET").execute();
	}
	/**
	 * Convenience overload without a location, so location_near is omitted.
	 */
	public static void getSearch(String query, String type, int page, final SearchRequestCallback callback){
		getSearch(query, type, page, null, callback);
	}
	
	public static void getSearch(String query, String type, int page, LatLng latlng, final SearchRequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("query", query);
		params.put("key", API_KEY);
		params.put("type", type);
		// Unlike PlaceRequest, every page uses REQUEST_LIMIT, including page 1.
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(REQUEST_LIMIT));
		// create extra parameters
		params.put("city", CitiesProvider.getSharedProvider().getCurrentCity().getId() + "|95995");

		// An optional point is sent as latitude,longitude in the same format PlaceRequest uses.
		if (latlng != null){
			String location_near = latlng.latitude + "," + latlng.longitude;
			params.put("location_near", location_near); 
		}		
		new ZagatRequest(API_URL + SEARCH_REQUEST, params, new JsonHttpResponseHandler() {
        	@Override
            public void onSuccess(JSONObject json){
        		ZagatResponse response = new ZagatResponse(json);
                // response
                callback.done(SearchType.SEARCH, response, null,null);
            }
            @Override
            public void onFailure(Throwable e, String s) {
            	// The failure is logged, then reported with SearchType.SEARCH and a null response.
            	ZagatRequest.logError(e, s);
            	callback.done(SearchType.SEARCH, null, e, s);
            }
            

        }).setMethodType("GET").execute();
	}
	
    /**
     * type is never null in the calls made here, and response is null only when the call failed.
     */
    public interface SearchRequestCallback {
        void done(SearchType type,ZagatResponse response, Throwable e, String errorMessage);
    }
}
