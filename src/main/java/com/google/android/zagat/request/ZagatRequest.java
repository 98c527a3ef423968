/*
 * Sends one API call through a shared static AsyncHttpClient. A caller builds the request from a
 * URL, params or entity and a callback, optionally sets the method or a JSON body, then calls
 * execute. execute checks connectivity and calls worker, which configures the shared client and
 * dispatches by method, passing a wrapper handler from getExponentialHandler. The wrapper forwards
 * successes and HTTP error responses to the caller. Other failures go to doBackoff, which re-runs
 * worker on the main looper after a randomized, growing delay until this request's retry count
 * runs out. Per-request and global abort flags stop worker from sending.
 */
package com.google.android.zagat.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorretor.android.util.NetworkUtils;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.app.ZagatApplication;
import com.google.zagat.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class for making API endpoint requests to the Zagat
 * API.
 */
public class ZagatRequest {

	/** The max number of retries for a failed request */
	private static final int MAX_RETRIES = 4;

	public static final int REQUEST_LIMIT = 10;

	/** Constants for the production API URL **/
	public static final String API_URL = ZagatApplication.getApplication().getResources().getString(R.string.api_production);

	/** API access key for querying the Zagat API **/
	public static final String API_KEY = ZagatApplication.getApplication().getResources().getString(R.string.api_key);

	/** Global flag that stops any request from being sent **/
	protected static boolean globalAbort = false;

	/**
	 * Kept per request, so each request has its own retries and delays.
	 */
	private int failedRequests = 0;

	/** The client used to make the request **/
	protected static AsyncHttpClient mAsyncHttpClient;

	protected static final String userAgentString;
	/** Request method type */
	public static final String GET_METHOD = "GET";
	public static final String POST_METHOD = "POST";
	public static final String PUT_METHOD = "PUT";
	public static final String DELETE_METHOD = "DELETE";

	protected static String version;

	// tracker ID
	protected int id;

	static {	
		// Finds the Build.VERSION_CODES constant whose value equals the running SDK level and uses
		// its name in the user agent. getInt ignores its object argument for static fields. A
		// failed read leaves -1, which never matches. If no field matches, version stays null and
		// prints as "null".
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue=-1;

			try {

				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				version = fieldName;

			}
		}

		// Produces a value such as "<app_name>/<app_version> (Linux; U; Android <release>; <model>
		// Build/<codename>)".
		userAgentString = ZagatApplication.getApplication().getResources().getString(R.string.app_name) + "/"
				+ ZagatApplication.getApplication().getResources().getString(R.string.app_version) + " (Linux; U; Android "
				+ Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + version + ")";
	}

	// ---------------------------------------------------
	// Member Variables
	// ---------------------------------------------------
	protected String link = null;
	/**
	 * Set by the entity constructor and by withJson. It makes a POST send the entity instead of
	 * mRequestParams.
	 */
	private boolean mPostJson;
	protected HttpEntity entity;
	private AsyncHttpResponseHandler mResponseHandler;

	protected RequestParams mRequestParams; // Only needs to be created if used

	protected boolean abort = false;

	/**
	 * Compared case-insensitively in worker. Any value other than POST, PUT or DELETE is sent as
	 * GET.
	 */
	protected String methodType = POST_METHOD;

	protected String contentType = "application/x-www-form-urlencoded";

	/** Generic object for marking the view associated with this request */
	Object mTag;

	// ---------------------------------------------------
	// Constructors
	// ---------------------------------------------------
	public ZagatRequest() {};

	public ZagatRequest(String url, AsyncHttpResponseHandler callback) {

		mResponseHandler = callback;
		link = url;
	}

	public ZagatRequest(String inLink, RequestParams inParams, AsyncHttpResponseHandler inCallback) {

		link = inLink;
		mRequestParams = inParams;
		mResponseHandler = inCallback;
	}

	/**
	 * A POST made this way reads entity.getContentType().getValue(), so the entity must carry a
	 * content type header.
	 */
	public ZagatRequest(String inLink, HttpEntity inEntity, AsyncHttpResponseHandler inCallback) {
		link = inLink;
		mPostJson = true;
		this.entity = inEntity;
		mResponseHandler = inCallback;
	}

	/**
	 * Returns silently when either abort flag is set, and the caller's handler is then never
	 * called.
	 */
	private void worker() {
		// The client is created lazily because clear() can null it. It is reconfigured on every
		// call because it is shared by all requests.
		if(!abort&&!globalAbort ) {
			if(mAsyncHttpClient == null)
				mAsyncHttpClient = new AsyncHttpClient();

			// 2 * 10 * 1000 is a 20000 ms timeout.
			mAsyncHttpClient.setTimeout(2 * 10 * 1000);
			mAsyncHttpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
			mAsyncHttpClient.setUserAgent(userAgentString);

			// Gets the type of request this is and runs accordingly.
			if(methodType.equalsIgnoreCase(POST_METHOD)) {
				if(mPostJson){
					mAsyncHttpClient.post(ZagatApplication.getApplication(), link, entity, entity.getContentType().getValue(), getExponentialHandler());
				} else {
					mAsyncHttpClient.post(ZagatApplication.getApplication(), link, mRequestParams, getExponentialHandler());
				}
			}else if(methodType.equalsIgnoreCase(PUT_METHOD)) {
				mAsyncHttpClient.put(ZagatApplication.getApplication(), link, mRequestParams, getExponentialHandler());

			}else if(methodType.equalsIgnoreCase(DELETE_METHOD)) {
				mAsyncHttpClient.delete(ZagatApplication.getApplication(), link, getExponentialHandler());
			}else {
				mAsyncHttpClient.get(ZagatApplication.getApplication(), link, mRequestParams, getExponentialHandler());
			}

		}
	}

	/**
	 * Needs an exact HttpResponseException, not a subclass. A status counts when its decimal text
	 * starts with "4" or equals 503, e.g. 404 gives true and 500 gives false.
	 */
	public static boolean clientErrorOccured (Throwable error){
		return 	(error.getClass().equals(org.apache.http.client.HttpResponseException.class) &&
				(String.valueOf(((HttpResponseException) error).getStatusCode()).startsWith("4") 
						|| ((HttpResponseException) error).getStatusCode() == 503));
	}

	/**
	 * 503 matches both this check and the client check. Either way it is forwarded to the caller
	 * without retry.
	 */
	public static boolean serverErrorOccured (Throwable error){
		return 	(error.getClass().equals(org.apache.http.client.HttpResponseException.class) &&
				String.valueOf(((HttpResponseException) error).getStatusCode()).startsWith("5"));
	}

	/**
	 * Picks a value in [interval*(1-f), interval*(1+f)]. With f=0.5 and 2000 ms, min is 1000 and
	 * max is 3000. The result is 1000 + random*2001, truncated, so it falls in 1000..3000.
	 */
	static int getRandomValueFromInterval(double randomizationFactor, double random, int currentIntervalMillis) {
		double minInterval = (currentIntervalMillis - (randomizationFactor * currentIntervalMillis));
		double maxInterval = (currentIntervalMillis + (randomizationFactor * currentIntervalMillis));
		return (int) (minInterval + (random * ((maxInterval - minInterval) + 1)));
	}

	/**
	 * Returns a new AsyncHttpResponseHandler that exponentially retries the request
	 */
	public AsyncHttpResponseHandler getExponentialHandler(){

		// Each override forwards to the caller's handler with a cast. Only failures that are not
		// HTTP error responses, such as timeouts or I/O errors, are routed to doBackoff.
		if(mResponseHandler instanceof JsonHttpResponseHandler){
			return new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {
					((JsonHttpResponseHandler) mResponseHandler).onSuccess(response);
				}

				@Override
				public void onSuccess(JSONArray response) {
					((JsonHttpResponseHandler) mResponseHandler).onSuccess(response);
				}

				@Override
				public void onFailure(Throwable error, JSONObject errorResponse) {
					// A null error is forwarded first because the classifier methods call
					// error.getClass() and would throw on null.
					if(error == null)
						((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse);
					else if(clientErrorOccured(error))
						((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse); 
					else if(serverErrorOccured(error))
						((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse); 
					else 
						if(!doBackoff())
							((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse);
				}

				@Override
				public void onFailure(Throwable error, JSONArray errorResponse) {
					if(error == null)
						((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse);
					else if(clientErrorOccured(error))
						((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse); 
					else if(serverErrorOccured(error))
						((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse); 
					else
						if(!doBackoff())
							((JsonHttpResponseHandler) mResponseHandler).onFailure(error, errorResponse);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if(error == null){
						mResponseHandler.onFailure(error, content);}
					else if(clientErrorOccured(error))
						mResponseHandler.onFailure(error, content); 
					else if(serverErrorOccured(error))
						mResponseHandler.onFailure(error, content); 
					else
						if(!doBackoff())
							mResponseHandler.onFailure(error, content); 
				}

				@Override
				public void onSuccess(String content) {
					mResponseHandler.onSuccess(content);
				}

				@Override
				public void onSuccess(int statusCode, JSONArray response) {
					((JsonHttpResponseHandler) mResponseHandler).onSuccess(statusCode, response);
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					((JsonHttpResponseHandler) mResponseHandler).onSuccess(statusCode, response);
				}

				@Override
				public void onSuccess(int statusCode, String responseString) {
					mResponseHandler.onSuccess(statusCode, responseString);
				}
			};
		}
		// Binary handlers are returned unwrapped, so binary requests are never retried.
		if(mResponseHandler instanceof BinaryHttpResponseHandler){
			return mResponseHandler;
		}
		else{
			return new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					mResponseHandler.onSuccess(content);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					mResponseHandler.onSuccess(statusCode, content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if(error == null)
						mResponseHandler.onFailure(error, content);
					else if(clientErrorOccured(error))
						mResponseHandler.onFailure(error, content); 
					else if(serverErrorOccured(error))
						mResponseHandler.onFailure(error, content); 
					else
						if(!doBackoff())
							mResponseHandler.onFailure(error, content); 
				}
			};
		}
	}

	/**
	 * Schedules a retry after a randomized exponential delay; returns false once
	 * the retry limit has been reached.
	 */
	public boolean doBackoff() {
		boolean requestSent = true;
		
		// The counter is incremented before computing the delay and persists across retries,
		// because each retry builds a new wrapper but reuses this instance. Intervals are 2000,
		// 4000 and 8000 ms, giving delays of 1000–3000, 2000–6000 and 4000–12000 ms. On the fourth
		// failure, failedRequests reaches MAX_RETRIES, and the caller's onFailure runs.
		failedRequests++;
		int currentIntervalMillis = (int) (1000 * Math.pow(2, failedRequests));
		int delay = getRandomValueFromInterval(0.5, Math.random(), currentIntervalMillis);
		if(failedRequests < MAX_RETRIES){
			// The retry calls worker directly, so it does not re-check connectivity, but it does
			// honour both abort flags.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					worker();
				}
			}, delay);
		}
		else{
			requestSent = false;
		}
		return requestSent;
	}

	/**
	 * Allows the threaded action to be stopped.
	 */
	public void abort() {
		// Only blocks later worker calls, including pending retries. It does not stop a transfer
		// already in flight.
		abort = true;
	}

	/**
	 * Allows the threaded action to be stopped.
	 */
	public void cancel(Context context) {
		abort();

		// cancelRequests works on the shared client by context. Every request is started with the
		// application context, so this also stops the other running requests.
		if(mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelRequests(context.getApplicationContext(), true);
		}
	}

	/**
	 * Starts the thread for execution.
	 */
	public void execute() {
		// With no connection, the caller's onFailure runs synchronously with a "No Network"
		// Throwable and empty content, and no retry is scheduled.
		if(NetworkUtils.haveNetworkConnection(ZagatApplication.getApplication())) {
			worker();
		}else{
			if(mResponseHandler!=null)
			mResponseHandler.onFailure(new Throwable("No Network"), "");
		}
	}

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	/**
	 * Setter for the request's tag
	 **/
	public void setTag(Object inTag) {
		mTag = inTag;
	}

	/**
	 * Getter for the request's tag
	 **/
	public Object getTag() {
		return mTag;
	}

	/**
	 * Allows the request to be discarded. Nulls out the form params and the client.
	 */
	public void clear() {
		// The client is static, so this drops it for every request, and the next worker call
		// builds a fresh one. Later retries of this request send no form params.
		mRequestParams = null;
		mAsyncHttpClient = null;
	}

	/**
	 * Setter for the request's method type.
	 */
	public ZagatRequest setMethodType(String inType) {
		methodType = inType;
		return this;
	}

	public ZagatRequest withJson(String json) {
		// A POST then sends the entity with the application/json content type. Every Java platform
		// supports UTF-8, so the catch is not expected to run.
		mPostJson = true;

		try {
			entity = new StringEntity(json, "UTF-8");
			((StringEntity) entity).setContentType("application/json");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		contentType = "application/json";

		return this;
	}

	/**
	 * Cancels all requests of the shared client.
	 */
	public static void cancelAllRequests(Context context) {
		// The flag is cleared before returning, so it only stops worker calls made while
		// cancelRequests runs. Retries scheduled to run afterwards still send.
		globalAbort = true;
		if(mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelRequests(context.getApplicationContext(), true);
		}
		globalAbort = false;
	}

	public static void logError(Throwable error, String content){
		logError(error, content, null);
	}

	/**
	 * Joins whichever parts are present into newline-separated text and sends it as an "Errors"
	 * analytics event. The event is sent even when all parts are absent and the text is empty.
	 */
	public static void logError(Throwable error, String content, JSONObject errorResponse){
		String log = "";
		if(error != null)
			log += "Throwable:  " + error.toString() + "\n";
		if(StringUtils.stringNotNullOrEmpty(content))
			log += "Error Msg:  " + content + "\n";
		if(errorResponse != null)
			log += "JSON Response Msg:  " + errorResponse.toString() + "\n";

		ZagatAnalytics.sendEvent("Errors", "Zagat API error", log, null);
	}
}
