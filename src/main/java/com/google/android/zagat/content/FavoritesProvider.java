/*
 * Stores favorite places, lists, videos and articles in a singleton, grouped per city: each of
 * four maps goes from a city id to that city's list. Every getter picks the list for the city
 * currently chosen in CitiesProvider, so add, remove and contains act on that city only. Each add
 * or remove rewrites the whole private file with Java serialization, and read and save must keep
 * the four maps in the same order.
 */
package com.google.android.zagat.content;

import android.content.Context;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.VideoArticleObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FavoritesProvider {
		
	/**
	 * Keyed by city id; the per-city lists are created on demand by the getters.
	 */
	HashMap<String, ArrayList<PlaceObject>> mPlacesMap;
	HashMap<String, ArrayList<ListObject>> mListsMap;
	HashMap<String, ArrayList<VideoArticleObject>> mVideosMap;
	HashMap<String, ArrayList<ArticleObject>> mArticlesMap;
	
	private static FavoritesProvider mSharedProvider;
	
	public static FavoritesProvider getSharedProvider () {
		if (mSharedProvider == null) {
			mSharedProvider = new FavoritesProvider();
		}
		return mSharedProvider;
	}
	
	/**
	 * When the file is missing or unreadable, starts with four empty maps and saves them at once
	 * so the file exists on the next launch.
	 */
	private FavoritesProvider () {
		try {
			read();
			
		}
		catch (Throwable e) {
			mPlacesMap = new HashMap<String, ArrayList<PlaceObject>> ();
			mListsMap = new HashMap<String, ArrayList<ListObject>> ();
			mVideosMap = new HashMap<String, ArrayList<VideoArticleObject>> ();
			mArticlesMap = new HashMap<String, ArrayList<ArticleObject>> ();
			save();
		}
	}
	public void save () {
		try {
			FileOutputStream out = ZagatApplication.getApplication().openFileOutput("FavoritesProviderFile", Context.MODE_PRIVATE);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			
			objectOut.writeObject(mPlacesMap);
			objectOut.writeObject(mListsMap);
			objectOut.writeObject(mVideosMap);
			objectOut.writeObject(mArticlesMap);
			objectOut.close();
		}
		catch (Throwable e) {
			return;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void read () throws IOException, ClassNotFoundException {
		FileInputStream in = ZagatApplication.getApplication().openFileInput("FavoritesProviderFile");
		ObjectInputStream objectIn = new ObjectInputStream(in);
		
		mPlacesMap = (HashMap<String, ArrayList<PlaceObject>>)objectIn.readObject();
		mListsMap = (HashMap<String, ArrayList<ListObject>>)objectIn.readObject();
		mVideosMap = (HashMap<String, ArrayList<VideoArticleObject>>)objectIn.readObject();
		mArticlesMap = (HashMap<String, ArrayList<ArticleObject>>)objectIn.readObject();
		
		return;
	}
	
	/**
	 * The first instanceof test that matches decides the list, so an object matching several types
	 * goes only into the earliest. Duplicates by equals are ignored, and the favorited date is
	 * stamped only on a new entry. save runs in every case, even for an object of none of these
	 * types.
	 */
	public synchronized void addObject (Object inObject) {
		if (inObject instanceof PlaceObject) {
			ArrayList<PlaceObject> places = getPlaces();
			if (!places.contains(inObject)) {
				((PlaceObject)inObject).setFavoritedOn(new Date());
				places.add(((PlaceObject)inObject));
			}
		}
		else if (inObject instanceof ListObject) {
			ArrayList<ListObject> lists = getLists();
			if (!lists.contains(inObject)) {
				((ListObject)inObject).setFavoritedOn(new Date());
				lists.add(((ListObject)inObject));
			}
		}
		else if (inObject instanceof VideoArticleObject) {
			ArrayList<VideoArticleObject> videos = getVideos();
			if (!videos.contains(inObject)) {
				((VideoArticleObject)inObject).setFavoritedOn(new Date());
				videos.add(((VideoArticleObject)inObject));
			}
		}
		else if (inObject instanceof ArticleObject) {
			ArrayList<ArticleObject> articles = getArticles();
			if (!articles.contains(inObject)) {
				((ArticleObject)inObject).setFavoritedOn(new Date());
				articles.add(((ArticleObject)inObject));
			}
		}
		
		save();
	}
	
	/**
	 * Removes the first element equal to the argument from the current city's list, then saves
	 * even if nothing changed.
	 */
	public synchronized void removeObject (Object inObject) {
		if (inObject instanceof PlaceObject) {
			ArrayList<PlaceObject> places = getPlaces();
			if (places.contains(inObject)) {
				places.remove(inObject);
			}
		}
		else if (inObject instanceof ListObject) {
			ArrayList<ListObject> lists = getLists();
			if (lists.contains(inObject)) {
				lists.remove(inObject);
			}
		}
		else if (inObject instanceof VideoArticleObject) {
			ArrayList<VideoArticleObject> videos = getVideos();
			if (videos.contains(inObject)) {
				videos.remove(inObject);
			}
		}
		else if (inObject instanceof ArticleObject) {
			ArrayList<ArticleObject> articles = getArticles();
			if (articles.contains(inObject)) {
				articles.remove(inObject);
			}
		}
		
		save();
	}
	
	/**
	 * Requires a current city, whose id is read without a null check. On a miss an empty list is
	 * put in the map and returned, so adds made through that list land in the map; the new key is
	 * persisted at the next save.
	 */
	public synchronized ArrayList<ArticleObject> getArticles () {
		String id = CitiesProvider.getSharedProvider().getCurrentCity().getId();

		if (mArticlesMap.get(id) != null) {
			return mArticlesMap.get(id);
		}
		else {
			ArrayList<ArticleObject> temp = new ArrayList<ArticleObject>();
			mArticlesMap.put(id, temp);
			return temp;
		}
	}
	
	/**
	 * Same per-city lookup as getArticles, for videos.
	 */
	public synchronized ArrayList<VideoArticleObject> getVideos () {
		String id = CitiesProvider.getSharedProvider().getCurrentCity().getId();
		
		if (mVideosMap.get(id) != null) {
			return mVideosMap.get(id);
		}
		else {
			ArrayList<VideoArticleObject> temp = new ArrayList<VideoArticleObject>();
			mVideosMap.put(id, temp);
			return temp;
		}
	}
	
	public synchronized ArrayList<ListObject> getLists () {
		String id = CitiesProvider.getSharedProvider().getCurrentCity().getId();
		
		if (mListsMap.get(id) != null) {
			return mListsMap.get(id);
		}
		else {
			ArrayList<ListObject> temp = new ArrayList<ListObject>();
			mListsMap.put(id, temp);
			return temp;
		}
	}
	
	public synchronized ArrayList<PlaceObject> getPlaces () {
		String id = CitiesProvider.getSharedProvider().getCurrentCity().getId();
		
		if (mPlacesMap.get(id) != null) {
			return mPlacesMap.get(id);
		}
		else {
			ArrayList<PlaceObject> temp = new ArrayList<PlaceObject>();
			mPlacesMap.put(id, temp);
			return temp;
		}
	}
	
	/**
	 * Not synchronized itself, though each getter it calls is. Returns false for any other type,
	 * and may create an empty entry for the current city as a side effect.
	 */
	public boolean contains (Object inObject) {
		if (inObject instanceof PlaceObject) {
			return getPlaces().contains(inObject);
		}
		else if (inObject instanceof ListObject) {
			return getLists().contains(inObject);
		}
		else if (inObject instanceof VideoArticleObject) {
			return getVideos().contains(inObject);
		}
		else if (inObject instanceof ArticleObject) {
			return getArticles().contains(inObject);
		}
		else {
			return false;
		}
	}
}
