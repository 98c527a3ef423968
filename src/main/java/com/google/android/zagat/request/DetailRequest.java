/*
 * Fetches one object's detail record with a GET to API_URL + type + "/" + id. The ZagatObject
 * overload maps the object's runtime class to that type segment and delegates to the string
 * overload. The string overload wraps the JSON in a ZagatResponse, or reports a null response with
 * the error.
 */
package com.google.android.zagat.request;

import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.model.ZagatObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Static helper class for zagat request
 *
 */
public class DetailRequest extends ZagatRequest {
	
	/**
	 * The path is built straight from the arguments. For example, object_type "place" and nid
	 * "123" request API_URL + "place/123".
	 */
	public static void getDetailsFor(String object_type, String nid, final DetailRequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("key", API_KEY);
		
		// create the request with the parameters
		new ZagatRequest(API_URL + object_type + "/" + nid, params, new JsonHttpResponseHandler() {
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
	
	public static void getDetailsFor(ZagatObject object, final DetailRequestCallback callback){
		// Anything not matched below, including a plain ZagatObject, is requested as an article.
		String api_call_type = "article";
		// This is an if-else chain, so the first matching instanceof decides the type segment when
		// an object fits more than one branch.
		if (object instanceof ListObject)
			api_call_type = "dataList";
		else if (object instanceof VideoArticleObject)
			api_call_type = "video";
		else if (object instanceof PlaceObject){
			// PlaceObjects can be set to either an Id, or a Featured Id, so check for both
			api_call_type = "place";
			String nid = object.getId();
			// A place with no id falls back to its feature id.
			if (nid == null)
				nid = ((PlaceObject)object).getFeatureId();
			getDetailsFor(api_call_type, nid, callback);
			// The return stops the general call below from sending the place request a second
			// time.
			return;
		}
		getDetailsFor(api_call_type, object.getId(), callback);
	}
	
    /**
     * Calls made here pass either a response with null error fields or a null response with the
     * failure details.
     */
    public interface DetailRequestCallback {
        void done(ZagatResponse response, Throwable e, String errorMessage);
    }
}
