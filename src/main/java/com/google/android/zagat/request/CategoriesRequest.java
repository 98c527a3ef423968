/*
 * Sends a GET to the categories endpoint with the API key and is_mobile=true, and reports to the
 * callback. Two failure variants are handled. A JSON error body is still wrapped into a
 * ZagatResponse and passed along with the throwable. A plain-text failure yields a null response
 * plus the throwable and message.
 */
package com.google.android.zagat.request;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Static helper class for zagat category requests
 *
 */
public class CategoriesRequest extends ZagatRequest {
	public final static String CATEGORY_REQUEST = "categories";
	
	public static void getCategories(final CategoriesRequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("key", API_KEY);
		params.put("is_mobile", "true");

		new ZagatRequest(API_URL + CATEGORY_REQUEST, params, new JsonHttpResponseHandler() {
            // Used when the error body is JSON. The wrapped body reaches the caller so it can read
            // details, and the message argument is null.
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
            	// error
            	logError(e,null,errorResponse);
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
	
    /**
     * A non-null response can arrive together with a non-null throwable, when the server sent a
     * JSON error body.
     */
    public interface CategoriesRequestCallback {
        void done(ZagatResponse response, Throwable e, String errorMessage);
    }
}
