/*
 * Sends a GET to the collection endpoint for content in the current city, one page at a time.
 * Filter fields take priority over the plain type argument, and limit, page and city are always
 * added. getPOI is a preset that asks for lists, videos and articles together. JSON error bodies
 * are wrapped into a ZagatResponse for the callback, while text failures give a null response.
 */
package com.google.android.zagat.request;

import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.ZagatFilterObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Static helper class for zagat collection requests
 *
 */
public class CollectionsRequest extends ZagatRequest {
	public final static String COLLECTION_REQUEST = "collection";
	 
	/**
	 * When filterobj is non-null, the type argument is ignored even if the filter has no type of
	 * its own. For example, getCollection("video", 1, filterWithNoType, cb) sends no type at all.
	 */
	public static void getCollection(String type, int page, ZagatFilterObject filterobj, final CollectionRequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("key", API_KEY);
		
		// handle the filter object
		if (filterobj != null){
			// check if the filter object has a type
			if (filterobj.getType() != null)
				params.put("type", filterobj.getType());

			// check if the filter object has a vertical category
			if (filterobj.getVertical() != null)
				params.put("vertical", filterobj.getVertical().getId());
			
			// check if the filter object has other category
			if (filterobj.getCategory() != null)
				params.put("category", filterobj.getCategory().getId());
		} else if (type != null){
			// use the type if there is no filter object
			params.put("type", type);
		}
		
		// create extra parameters
		params.put("limit", String.valueOf(REQUEST_LIMIT));
		// page is sent as given; no lower bound is enforced here.
		params.put("page", ""+page);
		// The current city id is sent with a fixed suffix after a pipe. getCurrentCity must return
		// non-null, or this line throws a NullPointerException.
		params.put("city", CitiesProvider.getSharedProvider().getCurrentCity().getId() + "|95995");
		
		// create the request with the parameters
		new ZagatRequest(API_URL + COLLECTION_REQUEST, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
            	// error
            	logError(e,null,errorResponse);
            	// A JSON error body is still wrapped and passed along with the throwable, so the
            	// caller can inspect it.
            	callback.done(new ZagatResponse(errorResponse), e, null);
            }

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
    public static void getPOI(int page,final CollectionRequestCallback callback){
    	// The pipe-delimited type list asks for all three content types in one call, with no
    	// filter object.
    	getCollection("list|video|article", page, null, callback);
    }
	
    public interface CollectionRequestCallback {
        void done(ZagatResponse response, Throwable e, String errorMessage);
    }
}
