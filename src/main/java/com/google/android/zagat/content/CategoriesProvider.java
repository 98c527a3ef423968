/*
 * Keeps three lists of categories (list, article and video) in a lazily created singleton, backed
 * by a private file written with Java serialization. Creating the instance loads that file and, if
 * loading works, asks the server for fresh data. A successful server reply flows through
 * requestUpdate into processJSON, which rebuilds each list from its own JSON array, and then into
 * save, which rewrites the file. read and save must handle the three lists in the same order,
 * since the stream carries no names for them.
 */
package com.google.android.zagat.content;

import android.content.Context;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.CategoryObject;
import com.google.android.zagat.request.CategoriesRequest;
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
import org.json.JSONObject;

public class CategoriesProvider {

	/**
	 * Created on the first getSharedProvider call, and that first call is what triggers the disk
	 * read.
	 */
	private static CategoriesProvider mSharedProvider;
	
	private ArrayList<CategoryObject> mArticleCategories;
	private ArrayList<CategoryObject> mListCategories;
	private ArrayList<CategoryObject> mVideoCategories;
	
	public static CategoriesProvider getSharedProvider () {
		if (mSharedProvider == null) {
			mSharedProvider = new CategoriesProvider();
		}
		return mSharedProvider;
	}
	
	/**
	 * If read throws (no file yet, or a stream that does not match), all three lists are reset to
	 * empty and requestUpdate is never reached, so no refresh is started from here in that case. A
	 * failure thrown by requestUpdate itself also lands here and empties the lists.
	 */
	private CategoriesProvider () {
		try {
			read();
			requestUpdate(null);
		}
		catch (Throwable e) {
			mArticleCategories = new ArrayList<CategoryObject>();
			mListCategories = new ArrayList<CategoryObject>();
			mVideoCategories = new ArrayList<CategoryObject>();
		}
	}
	
	public ArrayList<CategoryObject> getListCategories() {
		return mListCategories;
	}
	
	public ArrayList<CategoryObject> getArticleCategories() {
		return mArticleCategories;
	}
	
	public ArrayList<CategoryObject> getVideoCategories() {
		return mVideoCategories;
	}
	
	public void save () {
		try {
			// openFileOutput replaces any earlier content of the file rather than appending.
			FileOutputStream out = ZagatApplication.getApplication().openFileOutput("CategoriesProviderFile", Context.MODE_PRIVATE);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			
			// Written as list, article, video; read pulls them back in exactly this order.
			objectOut.writeObject(mListCategories);
			objectOut.writeObject(mArticleCategories);
			objectOut.writeObject(mVideoCategories);
			objectOut.close();
			
		}
		catch (Throwable e) {
			// Any write or serialization failure is dropped without notice, so callers cannot tell
			// whether the file was updated.
			return;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void read () throws IOException, ClassNotFoundException {

		// Throws when the file does not exist yet; the constructor relies on that to fall back to
		// empty lists.
		FileInputStream in = ZagatApplication.getApplication().openFileInput("CategoriesProviderFile");
		ObjectInputStream objectIn = new ObjectInputStream(in);
		
		mListCategories = (ArrayList<CategoryObject>)objectIn.readObject();
		mArticleCategories = (ArrayList<CategoryObject>)objectIn.readObject();
		mVideoCategories = (ArrayList<CategoryObject>)objectIn.readObject();
		
		return;
	}

	/**
	 * Collects bytes in 1024-byte chunks until read returns -1, then decodes them with the
	 * platform default charset.
	 */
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
	 * The three blocks are independent. If a key is missing, getJSONArray throws, the stack trace
	 * is printed and that list keeps its old value while the other two are still replaced.
	 */
	public void processJSON (ZagatResponse response) {
		
		JSONObject data = response.getDataAsObject();
		
		// Fetched once from the first CategoryObject built and reused for every later object in
		// all three arrays.
		HashMap<String, Field> fields = null;
		
		try {
			JSONArray listJson = data.getJSONArray("list");
			
			ArrayList<CategoryObject> listTemp = new ArrayList<CategoryObject>();
			
			for (int i = 0; i < listJson.length(); ++i) {
				// A malformed entry is skipped rather than aborting the array; for example, 4
				// entries with one that is not an object yield a new list of 3.
				try {
					CategoryObject object = new CategoryObject ();
					
					if (fields == null) {
						fields = object.getFieldsMap();
					}
					
					// The shared map is set only for the duration of processJson and cleared right
					// after, so the stored object does not keep it.
					object.setFieldsMap(fields);
					object.processJson(listJson.getJSONObject(i), "");
					object.setFieldsMap(null);
					
					listTemp.add(object);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The field is replaced by one assignment after the loop and is never filled in place.
			mListCategories = listTemp;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray articleJson = data.getJSONArray("article");
			
			ArrayList<CategoryObject> articleTemp = new ArrayList<CategoryObject>();
			
			for (int i = 0; i < articleJson.length(); ++i) {
				try {
					CategoryObject object = new CategoryObject ();
					
					if (fields == null) {
						fields = object.getFieldsMap();
					}
					
					object.setFieldsMap(fields);
					object.processJson(articleJson.getJSONObject(i), "");
					object.setFieldsMap(null);
					
					articleTemp.add(object);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			mArticleCategories = articleTemp;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray videoJson = data.getJSONArray("video");
			
			ArrayList<CategoryObject> videoTemp = new ArrayList<CategoryObject>();
			
			for (int i = 0; i < videoJson.length(); ++i) {
				try {
					CategoryObject object = new CategoryObject ();
					
					if (fields == null) {
						fields = object.getFieldsMap();
					}
					
					object.setFieldsMap(fields);
					object.processJson(videoJson.getJSONObject(i), "");
					object.setFieldsMap(null);
					
					videoTemp.add(object);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			mVideoCategories = videoTemp;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	/**
	 * Only a reply with a response, no throwable and no message is parsed and saved. The listener,
	 * if given, is called in every case, failures included, so it cannot assume the lists changed.
	 */
	public void requestUpdate (final ProviderUpdated listener) {

		CategoriesRequest.getCategories(new CategoriesRequest.CategoriesRequestCallback() {
			public void done(ZagatResponse json, Throwable t, String message) {
				
				if (json != null && t == null && message == null) {
					processJSON (json);
					save();
				}
				
				if (listener != null) {
					listener.providerUpdate(CategoriesProvider.this);
				}
			}
		});
	}
}
