/*
 * Holds the list of cities and the chosen city in a lazily created singleton, persisted to a
 * private file by Java serialization. Construction loads the file and then asks the server for the
 * city list; a good reply is parsed by processJSON and written back by save. Choosing a city goes
 * through setCurrentCity, which also clears a stored preference and saves at once.
 */
package com.google.android.zagat.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.request.CitiesRequest;
import com.google.android.zagat.request.ZagatResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CitiesProvider {

	private static CitiesProvider mSharedProvider;
	
	private ArrayList<CityObject> mCities;
	/**
	 * May be null, for example after a failed load, since nothing here sets a default.
	 */
	private CityObject mCurrentCity;
	
	public static CitiesProvider getSharedProvider () {
		if (mSharedProvider == null) {
			mSharedProvider = new CitiesProvider();
		}
		return mSharedProvider;
	}
	
	/**
	 * On a failed read only mCities is reset to empty; mCurrentCity keeps whatever read assigned
	 * (null if read never got that far), and no update request is made.
	 */
	private CitiesProvider () {
		try {
			read();
			requestUpdate(null);
		}
		catch (Throwable e) {
			mCities = new ArrayList<CityObject>();
		}
	}
	
	public ArrayList<CityObject> getCities() {
		return mCities;
	}
	
	public CityObject getCurrentCity() {
		return mCurrentCity;
	}
	
	/**
	 * Removes "LastKnownCityId" and commits synchronously before storing the new city and
	 * rewriting the file.
	 */
	public void setCurrentCity (CityObject inCity) {
		//	Reset the last known city.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZagatApplication.getApplication());
		SharedPreferences.Editor spe = sp.edit();
		spe.remove("LastKnownCityId");
		spe.commit();

		mCurrentCity = inCity;
		save();
	}
	
	public void save () {
		try {
			FileOutputStream out = ZagatApplication.getApplication().openFileOutput("CitiesProviderFile", Context.MODE_PRIVATE);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			// Order must match read: cities first, then the current city.
			objectOut.writeObject(mCities);
			objectOut.writeObject(mCurrentCity);
			objectOut.close();
		}
		catch (Throwable e) {
			// Failures are dropped silently; callers get no sign that nothing was written.
			return;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void read () throws IOException, ClassNotFoundException {
		FileInputStream in = ZagatApplication.getApplication().openFileInput("CitiesProviderFile");
		ObjectInputStream objectIn = new ObjectInputStream(in);
		mCities = (ArrayList<CityObject>) objectIn.readObject();
		mCurrentCity = (CityObject) objectIn.readObject();
		return;
	}

	private String readFully(InputStream inputStream) throws IOException {       
		ByteArrayOutputStream baos = new ByteArrayOutputStream();       
		byte[] buffer = new byte[1024];       
		int length = 0;       
		while ( (length = inputStream.read(buffer)) != -1) {               
			baos.write(buffer, 0, length);       
		}       
		return new String(baos.toByteArray());
	}
	
	/**
	 * Rebuilds the whole city list from the response array, skipping entries that are not valid
	 * JSON objects. mCurrentCity is left as is, so it may refer to an object that is not in the
	 * new list.
	 */
	public void processJSON (ZagatResponse response) {
		JSONArray json = response.getDataAsArray();

		ArrayList<CityObject> temp = new ArrayList<CityObject>();
		
		// Fetched once from the first CityObject and shared by the rest, set only while each
		// object parses.
		HashMap<String, Field> fields = null;
		
		for (int i = 0; i < json.length(); ++i) {
			try {
				CityObject object = new CityObject ();
				
				if (fields == null) {
					fields = object.getFieldsMap();
				}
				
				object.setFieldsMap(fields);
				object.processJson(json.getJSONObject(i), "");
				object.setFieldsMap(null);
				
				temp.add(object);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mCities = temp;
	}
	
	/**
	 * Parses and saves only on a reply with a response, no throwable and no message; the listener,
	 * if any, is called regardless.
	 */
	public void requestUpdate (final ProviderUpdated listener) {
		CitiesRequest.getCities(new CitiesRequest.CitiesRequestCallback() {

			@Override
			public void done(ZagatResponse json, Throwable t, String message) {
				if (json != null && t == null && message == null) {
					processJSON (json);
					save();
				}
				
				if (listener != null) {
					listener.providerUpdate(CitiesProvider.this);
				}
			}
		});
	}
}
