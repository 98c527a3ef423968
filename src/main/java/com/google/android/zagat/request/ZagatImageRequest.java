/*
 * Builds image URLs for a taggable object at one of several fixed display sizes. The object
 * overload uses the object's own photo if it has one. If not, a place shown at list or
 * recommendation size gets a static map URL centred on its coordinates. Every other case falls
 * through to the string overload. That overload turns named sizes into pixel dimensions from dip
 * values and the screen size, then wraps the photo URL in the API's resize endpoint.
 */
package com.google.android.zagat.request;

import android.content.Context;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.zagat.R;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class used for generating URLs for images hosted by Zagat.  The types of resized pictures we use
 * are specified as part of this class.
 */
public class ZagatImageRequest {


	public static enum Size {
		LIST, HEADER, POI, RECOMMENDATION, CITY, CURRENT_CITY, FULL_SIZE;
	};

	public static String getImageUrl(TaggableObject taggableObject, Size size) {

		String taggablePhotoUrl = "";

		if(taggableObject != null && StringUtils.stringNotNullOrEmpty(taggableObject.getPhoto())) {
			taggablePhotoUrl = taggableObject.getPhoto();
		} else {
			// The map fallback covers only places, and only the list and recommendation sizes. The
			// photo map value is only checked for being non-empty; the URL itself is built from
			// latitude and longitude.
			if(taggableObject instanceof PlaceObject && (size == Size.LIST || size == Size.RECOMMENDATION)) {
				if(StringUtils.stringNotNullOrEmpty(((PlaceObject)taggableObject).getPhotoMap())) {
					int height = -1;
					int width = -1;
					Context context = ZagatApplication.getApplication();
					switch(size) {
					case LIST:
						// Both dimensions are halved because the URL asks for scale=2, and the
						// static map service then returns twice the requested pixels. A 100x110
						// request comes back as a 200x220 image, matching the full-size values the
						// resize path uses.
						height = DeviceInfo.dip(110, context) / 2;
						width = DeviceInfo.dip(100, context) / 2;
						break;
					case RECOMMENDATION:
						height = DeviceInfo.dip(97, context) / 2;
						width = DeviceInfo.dip(120, context) / 2;
						break;
					}

					final String API_KEY = ZagatApplication.getApplication().getString(R.string.google_api_key);
					// The map URL bypasses the resize endpoint and is returned directly. Its query
					// values are concatenated without encoding.
					return "http://maps.googleapis.com/maps/api/staticmap?" 
					+ "center=" + ((PlaceObject)taggableObject).getLatitude() + "," + ((PlaceObject)taggableObject).getLongitude() 
					+ "&zoom=16"
					+ "&size=" + width + "x" + height
					+ "&scale=2"
					+ "&sensor=false"
					+ "&"
					+ "key=" + API_KEY;
				}
			}
		}

		// With no photo and no map, this passes an empty URL, which the overload turns into a null
		// result.
		return getImageUrl(taggablePhotoUrl, size);
	}

	/**
	 * Builds the URL of the resized image for the given size, computing the pixel
	 * dimensions from the application's display metrics.
	 */
	public static String getImageUrl(String photoUrl, Size size){

		// Stays null for a null or empty photoUrl, so callers must handle a null URL.
		String imageUrl = null;

		if(StringUtils.stringNotNullOrEmpty(photoUrl)) {
			int height = -1;
			int width = -1;
			Context context = ZagatApplication.getApplication();

			// HEADER and FULL_SIZE use the full screen width. POI, CITY and CURRENT_CITY leave a
			// 20-dip margin. A null size throws NullPointerException here.
			switch(size) {
			case LIST:
				height = DeviceInfo.dip(110, context);
				width = DeviceInfo.dip(100, context);
				break;
			case RECOMMENDATION:
				height = DeviceInfo.dip(97, context);
				width = DeviceInfo.dip(120, context);
				break;
			case HEADER:
				height = DeviceInfo.dip(250, context);
				width = context.getResources().getDisplayMetrics().widthPixels;				break;
			case POI:
				height = DeviceInfo.dip(220, context);
				width = context.getResources().getDisplayMetrics().widthPixels - DeviceInfo.dip(20, context);
				break;
			case CITY:
				height = DeviceInfo.dip(175, context);
				width = context.getResources().getDisplayMetrics().widthPixels - DeviceInfo.dip(20, context);

				break;
			case CURRENT_CITY:
				height = DeviceInfo.dip(225, context);
				width = context.getResources().getDisplayMetrics().widthPixels - DeviceInfo.dip(20, context);
				break;

			case FULL_SIZE:
				width = context.getResources().getDisplayMetrics().widthPixels;
				height = context.getResources().getDisplayMetrics().heightPixels;
				break;
			}

			// If either dimension is negative, the original photo URL is returned unresized.
			if(height > -1 && width > -1) {

				List<NameValuePair> parameters = new LinkedList<NameValuePair>();
				parameters.add(new BasicNameValuePair("height", String.valueOf(height)));
				parameters.add(new BasicNameValuePair("width", String.valueOf(width)));
				parameters.add(new BasicNameValuePair("url", String.valueOf(photoUrl)));

				// Form-encoding escapes the photo URL's own ':', '/', '?' and '&', so it stays a
				// single url parameter, e.g. height=220&width=200&url=http%3A%2F%2F...
				final String paramString = URLEncodedUtils.format(parameters, "utf-8");

				imageUrl = ZagatRequest.API_URL + "image/resize?" + paramString;
			}
			else {
				imageUrl = photoUrl;
			}
		}

		return imageUrl;
	}


}
