/*
 * Loads image files as Bitmaps on demand and shares them by absolute path through a lazily created
 * static instance, holding each only weakly. getBitmap returns the held Bitmap while its reference
 * is alive; otherwise, for a known key or a new one alike, it decodes the file, scales it to the
 * screen width and a height of 42/320 of that width, and stores a new weak reference under the
 * path. Decoding runs on the caller's thread.
 */
package com.lorretor.android.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A single collection of images that have been loaded into memory. 
 */
public class ImageCache {
	
	//Keep an instance of the cache
	public static ImageCache cache;
	
	//A hashmap of already loaded images
	HashMap<String,WeakReference<Bitmap>> resourcesLoaded;
	
	/**
	 * Create a new instance of the cache 
	 */
	public ImageCache(){
		resourcesLoaded = new HashMap<String, WeakReference<Bitmap>>();
	}
	
	/**
	 * Return the shared instance of the cache, dealing with any initialization that needs to be done
	 * @return the shared cache
	 */
	public static ImageCache getSharedInstance(){
		if(cache == null){
			cache = new ImageCache();
		}
		
		return cache;
	}
	
	/**
	 * Returns a bitmap corresponding to a certain file path.
	 * @param filepath The absolute path to the file to return. 
	 * @return Bitmap or null if it doesn't exist.
	 */
	public Bitmap getBitmap(String filepath, Resources r){
		WeakReference<Bitmap> bRef = null;
		if(resourcesLoaded.containsKey(filepath)){
			bRef = resourcesLoaded.get(filepath);
			if(bRef.get() != null)
				return bRef.get();
			else{
				//bitmap should be recreated
        		int width = r.getDisplayMetrics().widthPixels;
        		// Keeps a 320:42 aspect at full screen width: width 720 gives 42 × 2.25 = 94.5,
        		// truncated to 94; width 480 gives 63.
        		int height = (int) (42 *((float)width/320));
        		
        		BitmapFactory.Options opt = new BitmapFactory.Options();
        		opt.outHeight = height;
        		// A 16 KB scratch buffer for the decoder; ARGB_8888 keeps four bytes per pixel and
        		// inScaled false skips density scaling.
        		opt.inTempStorage = new byte[16 * 1024];
        		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        		opt.inDither =true;
        		opt.inScaled = false;
        		opt.outWidth = width;
        		opt.inPurgeable = true;
        		opt.inInputShareable = true;
        		
        		FileDescriptor fd = null;
        		RandomAccessFile f = null;
        		try{
        			f = new RandomAccessFile(filepath, "r");
        			fd = f.getFD();
        		}catch(Throwable t){}
        		Bitmap bit = BitmapFactory.decodeFileDescriptor(fd, null, opt);
        		// f is null when opening failed; the catch absorbs that as well as any close
        		// error.
        		try{ f.close(); }catch(Throwable t){}
        		//outWidth and outHeight are only outputs of decoding, so the bitmap is scaled here
        		if (bit != null) bit = Bitmap.createScaledBitmap(bit, width, height, true);
        		
        		// When decoding failed bit is null, so a reference to null is stored and the next
        		// call for this path decodes again.
        		bRef = new WeakReference<Bitmap>(bit);
        		//replace bitmap in hashmap
        		resourcesLoaded.put(filepath, bRef);
        	}
		}else{
    		// Same decode as above for a path not seen before, except that open failures are
    		// printed.
    		int width = r.getDisplayMetrics().widthPixels;
    		int height = (int) (42 *((float)width/320));
    		BitmapFactory.Options opt = new BitmapFactory.Options();
    		opt.outHeight = height;
    		opt.outWidth = width;
    		opt.inTempStorage = new byte[16 * 1024];
    		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    		opt.inDither =true;
    		opt.inScaled = false;
    		opt.inPurgeable = true;
    		opt.inInputShareable = true;
    		
    		FileDescriptor fd = null;
    		RandomAccessFile f = null;
    		try{
    			f = new RandomAccessFile(filepath, "r");
    			fd = f.getFD();
    		}catch(Throwable t){t.printStackTrace();}
    		Bitmap bit = BitmapFactory.decodeFileDescriptor(fd, null, opt);
    		try{ f.close(); }catch(Throwable t){}
    		//outWidth and outHeight are only outputs of decoding, so the bitmap is scaled here
    		if (bit != null) bit = Bitmap.createScaledBitmap(bit, width, height, true);
    		
    		bRef = new WeakReference<Bitmap>(bit);
    		
			resourcesLoaded.put(filepath, bRef);
		}
		
		//this returns a null reference if the bitmap isn't being held strongly by anything so it can be GC'd
		return bRef.get();
	}

	/**
	 * Clear the cache and remove all references to the objects in it
	 */
	public void clearResources(){
		resourcesLoaded.clear();
	}
	
	/**
	 * Given an absolute path, remove that specific file from memory.
	 * @param absolutePath 
	 */
	public void clearFile(String absolutePath){
		resourcesLoaded.remove(absolutePath);
	}
}
