/*
 * Reads view, share and save data for content through GETs to API_URL + metric + "/" + type + "/"
 * + id. Per-metric helpers fix the metric segment. The ZagatObject overloads derive the type
 * segment from the object's class before delegating. Results reach the callback as a wrapped
 * ZagatResponse, or as a null response with the error.
 */
package com.google.android.zagat.request;

import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.ZagatObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SocialRequest extends ZagatRequest {
	/**
	 * Metric names that become the first segment of the request path.
	 */
	public final static String VIEWS = "views";
	public final static String SHARES = "shares";
	public final static String SAVES = "saves";
	
	/**
	 * Example: getSocialFor(SHARES, "place", "42", cb) requests API_URL + "shares/place/42".
	 */
	public static void getSocialFor(String request_type, String object_type, String nid, final SocialRequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("key", API_KEY);
		
		// create the request with the parameters
		new ZagatRequest(API_URL + request_type + "/" + object_type + "/" + nid, params, new JsonHttpResponseHandler() {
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
	
	public static void getViewsFor(String object_type, String nid, final SocialRequestCallback callback){
		getSocialFor(VIEWS, object_type, nid, callback);
	}
	public static void getSharesFor(String object_type, String nid, final SocialRequestCallback callback){
		getSocialFor(SHARES, object_type, nid, callback);
	}
	public static void getSavesFor(String object_type, String nid, final SocialRequestCallback callback){
		getSocialFor(SAVES, object_type, nid, callback);
	}
	
	/**
	 * Maps ListObject to dataList and PlaceObject to place, and sends everything else as article.
	 * There is no video branch here, unlike DetailRequest.
	 */
	public static void getViewsFor(ZagatObject object, final SocialRequestCallback callback){
		String api_call_type = "article";
		if (object instanceof ListObject)
			api_call_type = "dataList";
		else if (object instanceof PlaceObject)
			api_call_type = "place";

		// getId is sent as is. Unlike DetailRequest, a place's feature id is not used as a
		// fallback.
		getViewsFor(api_call_type, object.getId(), callback);
	}
	/**
	 * Same type mapping as getViewsFor, used for the shares metric.
	 */
	public static void getSharesFor(ZagatObject object, final SocialRequestCallback callback){
		String api_call_type = "article";
		if (object instanceof ListObject)
			api_call_type = "dataList";
		else if (object instanceof PlaceObject)
			api_call_type = "place"; 

		getSharesFor(api_call_type, object.getId(), callback);
	}
	/**
	 * Same type mapping as getViewsFor, used for the saves metric.
	 */
	public static void getSavesFor(ZagatObject object, final SocialRequestCallback callback){
		String api_call_type = "article";
		if (object instanceof ListObject)
			api_call_type = "dataList";
		else if (object instanceof PlaceObject)
			api_call_type = "place";

		getSavesFor(api_call_type, object.getId(), callback);
	}
	
    /**
     * Calls made here pass either a response with null error fields or a null response with the
     * failure details.
     */
    public interface SocialRequestCallback {
        void done(ZagatResponse response, Throwable e, String errorMessage);
    }
}
