/*
 * Sends a GET to an absolute image URL with no API key or other parameters. The caller's binary
 * handler goes straight to ZagatRequest, so the caller deals with the bytes and any failure.
 */
package com.google.android.zagat.request;

import com.loopj.android.http.BinaryHttpResponseHandler;

/**
 * Static helper class for making image downloads
 *
 */
public class ImageDownloadRequest extends ZagatRequest {
	
	public static void getImage(String URL, BinaryHttpResponseHandler callback){
		//create the request with the parameters
		new ZagatRequest(URL, callback).setMethodType("GET").execute();
	}
	
}
