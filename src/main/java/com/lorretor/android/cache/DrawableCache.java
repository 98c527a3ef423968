/*
 * Shares Drawables across the app by string key, holding each only through a WeakReference so the
 * cache never keeps one alive. getSharedInstance lazily creates the static instance and
 * destroyInstance empties and drops it, after which the next call builds a fresh, empty one.
 * Because entries are weak, getDrawable can return null for a key that was added once nothing else
 * holds the Drawable.
 */
package com.lorretor.android.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A single collection of images that have been loaded into memory.
 */
public class DrawableCache {

	// Keep an instance of the cache
	public static DrawableCache cache;

	// A hashmap of already loaded images
	HashMap<String, WeakReference<Drawable>> resourcesLoaded;

	/**
	 * Create a new instance of the cache
	 */
	public DrawableCache() {
		resourcesLoaded = new HashMap<String, WeakReference<Drawable>>();
	}

	/**
	 * Return the shared instance of the cache, dealing with any initialization
	 * that needs to be done
	 * 
	 * @return the shared cache
	 */
	public static DrawableCache getSharedInstance() {
		if (cache == null) {
			cache = new DrawableCache();
		}

		return cache;
	}
	
	/**
	 * Destroys the single instance of the cache held at any one time
	 */
	public static void destroyInstance(){
	    // cache may already be null; the catch absorbs that, so destroyInstance can be called
	    // repeatedly.
	    try{cache.resourcesLoaded.clear();}catch(Throwable t){}
	    DrawableCache.cache = null;
	}

	/**
	 * Returns the drawable stored for a certain key.
	 * 
	 * @param filepath
	 *            The key the drawable was added with.
	 * @return Drawable or null if it isn't held.
	 */
	public Drawable getDrawable(String filepath) {
		Drawable image = null;
		if (resourcesLoaded.containsKey(filepath)) {
			WeakReference<Drawable> sRef = resourcesLoaded.get(filepath);
			// A collected entry stays in the map and reads as null until its key is overwritten or
			// cleared.
			if (sRef.get() != null) {
				image = sRef.get();
			}
		}

		// this returns a null reference if the drawable isn't being held
		// strongly by anything so it can be GC'd
		return image;
	}

	/**
	 * Add a drawable to the cache.
	 * 
	 * @param b
	 *            The drawable
	 * @param filepath
	 *            The key for the drawable
	 */
	public void addDrawable(String filepath, Drawable b) {
		// Re-adding a key replaces its reference; a null Drawable is stored as such and reads back
		// as null.
		WeakReference<Drawable> weakDrawable = new WeakReference<Drawable>(b);
		resourcesLoaded.put(filepath, weakDrawable);
	}

	/**
	 * Clear the cache and remove all references to the objects in it
	 */
	public void clearResources() {
		resourcesLoaded.clear();
	}

	/**
	 * Given a key, remove that specific drawable from memory.
	 * 
	 * @param absolutePath
	 */
	public void clearFile(String absolutePath) {
		resourcesLoaded.remove(absolutePath);
	}
}
