/*
 * Holds arbitrary objects under string keys through WeakReferences, in a lazily created static
 * instance, so the cache never keeps anything alive by itself. Unlike the drawable cache there is
 * no way to drop the shared instance; clearObjects only empties its map. Keys named filepath can
 * be any string.
 */
package com.lorretor.android.cache;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Used to store objects in memory, held only weakly.
 */
public class ObjectCache {

	// Keep an instance of the cache
	public static ObjectCache cache;

	// A hashmap of already stored objects
	HashMap<String, WeakReference<Object>> resourcesLoaded;

	/**
	 * Create a new instance of the cache
	 */
	public ObjectCache() {
		resourcesLoaded = new HashMap<String, WeakReference<Object>>();
	}

	/**
	 * Return the shared instance of the cache, dealing with any initialization
	 * that needs to be done
	 * 
	 * @return the shared cache
	 */
	public static ObjectCache getSharedInstance() {
		if (cache == null) {
			cache = new ObjectCache();
		}

		return cache;
	}

	/**
	 * Returns the object stored for a certain key.
	 * 
	 * @param filepath
	 *            The key the object was added with.
	 * @return Object or null if it isn't held.
	 */
	public Object getObject(String filepath) {
		Object object = null;
		if (resourcesLoaded.containsKey(filepath)) {
			WeakReference<Object> sRef = resourcesLoaded.get(filepath);
			// A key whose object has been collected stays in the map and reads as null.
			if (sRef.get() != null) {
				object = sRef.get();
			}
		}

		// this returns a null reference if the object isn't being held
		// strongly by anything so it can be GC'd
		return object;
	}

	/**
	 * Add an object to the cache.
	 * 
	 * @param b
	 *            The object
	 * @param filepath
	 *            The key for the object
	 */
	public void addObject(String filepath, Object b) {
		// Replaces any reference under the same key; storing null makes getObject return null.
		WeakReference<Object> weakObject = new WeakReference<Object>(b);
		resourcesLoaded.put(filepath, weakObject);
	}

	/**
	 * Clear the cache and remove all references to the objects in it
	 */
	public void clearObjects() {
		resourcesLoaded.clear();
	}

	/**
	 * Given a key, remove that specific object from memory.
	 * 
	 * @param absolutePath
	 */
	public void clearObject(String absolutePath) {
		resourcesLoaded.remove(absolutePath);
	}

}
