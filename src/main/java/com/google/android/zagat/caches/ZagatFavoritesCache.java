package com.google.android.zagat.caches;

import android.content.Context;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.TaggableObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Favorites, newest first, capped at 500 and stored in the "FavoritesArrayList" file.
 */
public class ZagatFavoritesCache {

    private final int MAX_SAVE_NUMBER=500;
	private static ZagatFavoritesCache fetcher=null;
	private ArrayList<TaggableObject> mFavorites;

	
	public ZagatFavoritesCache(){
		super();
		getFavorites();
	}
	/**
	 * @return the singleton of this class
	 */
	public static ZagatFavoritesCache getSharedInstance(){
		if (fetcher==null){
			fetcher = new ZagatFavoritesCache();
		}
		
		return fetcher;
	}
	
	public void saveFavorites(){		
		try{
			//Write list data out to persistent cache
			FileOutputStream out = ZagatApplication.getApplication().openFileOutput("FavoritesArrayList",Context.MODE_PRIVATE);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(mFavorites);
			objectOut.close();
		}
		catch (Throwable t){ }
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<TaggableObject> getFavorites(){
		//Populate list in memory cache
		if(mFavorites == null)
        {
    		try
    		{
    			//Read list data out from persistent cache, if none found initialize a new one
    			FileInputStream in = ZagatApplication.getApplication().openFileInput("FavoritesArrayList");
    			ObjectInputStream objectIn = new ObjectInputStream(in);
    			mFavorites = (ArrayList<TaggableObject>) objectIn.readObject();
    		}
    		catch (Throwable t)
    		{
    			// No file starts an empty list and writes it out. A file that could not be read is left
    			// unread, so the next call reads it again and no change writes over it.
    			if (!(t instanceof FileNotFoundException))
    				return new ArrayList<TaggableObject>();
    			mFavorites = new ArrayList<TaggableObject>();
    			saveFavorites();
    		}
        }
		// Returns a shallow copy: callers can't change the cached list, but share its items.
		return (ArrayList<TaggableObject>) mFavorites.clone();
	}
	
	public boolean isFavorite(TaggableObject object){
		if (object!=null){
			ArrayList<TaggableObject> favs = getFavorites();
			if (favs != null){
				return favs.contains(object);
			}
		}
		return false;
	}
	
	public void addFavorite(TaggableObject fav) {
		getFavorites(); // reads the file again if it could not be read before
		if(fav!=null && mFavorites!=null){
			//drop every earlier copy of this favorite
			while(mFavorites.remove(fav)){}
			
			fav.setFavoritedOn(new Date());
			// Example: a 501st favorite goes to index 0, and the oldest one is dropped.
			mFavorites.add(0, fav);
			
			try{
				if (mFavorites.size()>MAX_SAVE_NUMBER)
				{
					mFavorites = new ArrayList<TaggableObject>(mFavorites.subList(0, MAX_SAVE_NUMBER));
				}
			}catch(Throwable t){}
			saveFavorites();
		}
	}
	
	public void removeFavorite(TaggableObject t){
		getFavorites();
		if (mFavorites == null) // the file still can't be read: it is kept as it is
			return;
		mFavorites.remove(t);
		saveFavorites();
	}
	/**
	 * @return retrieve results from fetcher
	 */
	public ArrayList<TaggableObject> retrieveResults(){
		// Unlike getFavorites, this returns the live list itself, or null while the file can't be read.
		return mFavorites;
	}
	
	public void clearHistory(){
		mFavorites = new ArrayList<TaggableObject>();
		saveFavorites();
	}
	
}
