/*
 * Searches places in the current city with a GET to filter/place, turning a ZagatFilterObject into
 * query parameters. Three convenience overloads supply a nearby point, a bounding box or neither,
 * and all of them delegate to the full method. The full method adds paging, sort, vertical, text
 * query, score thresholds, pipe-delimited selections and location. The JSON reply is wrapped into
 * a ZagatResponse for the callback, and failures give a null response with the error.
 */
package com.google.android.zagat.request;

import android.content.Context;

import com.lorretor.android.util.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.ZagatFilterObject;
import com.google.android.zagat.model.ZagatFilterOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Static helper class for zagat place requests
 *
 */
public class PlaceRequest extends ZagatRequest {
	public final static String PLACE_REQUEST = "filter/place";
	
	/**
	 * filterObject must be non-null, because the full method reads its sort fields without a
	 * check.
	 */
	public static void getPlaces(Context context, int page, ZagatFilterObject filterObject, final PlacesRequestCallback callback){
		getPlaces(context, page, filterObject, null, null, callback);
	}

	/**
	 * Box-only variant: location_box is sent and location_near is left out.
	 */
	public static void getPlaces(Context context, int page, ZagatFilterObject filterObject, LatLngBounds latlng, final PlacesRequestCallback callback){
		getPlaces(context, page, filterObject, null, latlng, callback);
	}

	/**
	 * Point-only variant: location_near is sent and location_box is left out.
	 */
	public static void getPlaces(Context context, int page, ZagatFilterObject filterObject, LatLng latlng, final PlacesRequestCallback callback){
		getPlaces(context, page, filterObject, latlng, null, callback);
	}
	
	/**
	 * latlng and latlngbound may both be given; each non-null one adds its own parameter.
	 */
	public static void getPlaces(Context context, int page, ZagatFilterObject filterObject, LatLng latlng, LatLngBounds latlngbound, final PlacesRequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("key", API_KEY);
		
		//if page is over 1, it is considered pagination, and only return certain number of Results
		params.put("page", ""+page);
		// The current city id is sent with the same fixed pipe suffix used by the other requests.
		// A null current city makes this line throw.
		params.put("city", CitiesProvider.getSharedProvider().getCurrentCity().getId() + "|95995");

		// Page 1 asks for 50 results and later pages ask for REQUEST_LIMIT. For example, page 1
		// sends limit=50 and page 2 sends limit=REQUEST_LIMIT. Pages 0 and below also take the 50
		// branch.
		if (page > 1)
			params.put("limit", String.valueOf(REQUEST_LIMIT));
		else
			params.put("limit", String.valueOf(50));
		
		// sort and orderby are put on every call without a null check.
		params.put("sort", filterObject.getSort());
		params.put("orderby", filterObject.getSortOption());
		
		if (filterObject.getVertical() != null)
			params.put("vertical", filterObject.getVertical().getId());
		
		// Only a non-null, non-empty query is sent.
		if (StringUtils.stringNotNullOrEmpty(filterObject.getQuery()))
				params.put("query", filterObject.getQuery());
		
		if (filterObject.getFilterOptions() != null){
			// Each score is sent only when it is above zero, so zero leaves that parameter out.
			// For example, food 20 and decor 0 send score_food=20 and no score_decor.
			ZagatFilterOptions options = filterObject.getFilterOptions();
			// check for the score badges
			if (options.getFood() > 0)
				params.put("score_food", options.getFood()+"");
			if (options.getDecor() > 0)
				params.put("score_decor", options.getDecor()+"");
			if (options.getService() > 0)
				params.put("score_service", options.getService()+"");
			if (options.getAppeal() > 0)
				params.put("score_appeal", options.getAppeal()+"");
			if (options.getFacilities() > 0)
				params.put("score_facilities", options.getFacilities()+"");
			if (options.getAtmosphere() > 0)
				params.put("score_atmosphere", options.getAtmosphere()+"");
			if (options.getQuality() > 0)
				params.put("score_quality", options.getQuality()+"");
			// The numeric cost goes out as cost and the cost code as score_cost, so both can be
			// sent together.
			if (options.getCost() > 0)
				params.put("cost", options.getCost()+"");
			if (StringUtils.stringNotNullOrEmpty( options.getCostCode() ))
				params.put("score_cost", options.getCostCode() );
			
			// Selected types, features and neighborhoods arrive already joined with pipes and are
			// skipped when empty. Features use the key kft.
			String types = options.getSelectedTypesPipeDelimited();
			if (StringUtils.stringNotNullOrEmpty(types))
				params.put("types", types);
			String kfts = options.getSelectedFeaturesPipeDelimited();
			if (StringUtils.stringNotNullOrEmpty(kfts))
				params.put("kft", kfts);
			String neighborhoods = options.getSelectedNeighborhoodsPipeDelimited();
			if (StringUtils.stringNotNullOrEmpty(neighborhoods))
				params.put("neighborhoods", neighborhoods);
		}
		
		// check if there is a location or a latlng bound
		if (latlng != null){
			// Latitude then longitude, joined by a comma using Java's default double formatting.
			// For example, 40.75 and -73.98 give 40.75,-73.98.
			String location_near = latlng.latitude + "," + latlng.longitude;
			params.put("location_near", location_near); 
		}
		if (latlngbound != null){
			LatLng northeast = latlngbound.northeast;
			LatLng southwest = latlngbound.southwest;
			// Four comma-separated numbers: the northeast corner's latitude and longitude first,
			// then the southwest corner's.
			String location_box = northeast.latitude + "," + northeast.longitude + "," + southwest.latitude + "," + southwest.longitude;
			params.put("location_box", location_box); 
		}
		
		
		// create the request with the parameters
		new ZagatRequest(API_URL + PLACE_REQUEST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json){
                ZagatResponse response = new ZagatResponse(json);
            	// response
            	callback.done(response, null,null);
            }

            @Override
            public void onFailure(Throwable e, String s) {
            	// Only text failures are handled here. The error is logged, and the callback then
            	// gets a null response.
            	ZagatRequest.logError(e, s);
            	callback.done(null, e, s);
            }
            

        }).setMethodType("GET").execute();
	}
	
    /**
     * Calls made here pass either a response with null error fields or a null response with the
     * failure details.
     */
    public interface PlacesRequestCallback {
        void done(ZagatResponse response, Throwable e, String errorMessage);
    }
}
