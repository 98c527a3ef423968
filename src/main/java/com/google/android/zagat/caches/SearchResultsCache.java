/*
 * Extends ObjectCache with a file-backed second layer. Each object added under a key is also
 * serialized to a private file named by the key plus CACHE_KEY. A lookup that misses in memory
 * falls back to reading that file, and clearing a key removes both the memory entry and the file.
 * Static helpers scan the app's files directory and delete entries whose names end in CACHE_KEY.
 */
package com.google.android.zagat.caches;

import android.content.Context;

import com.lorretor.android.cache.ObjectCache;
import com.google.android.zagat.app.ZagatApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SearchResultsCache extends ObjectCache
{
    /**
     * Suffix for each backing file name, which is also the pattern the delete helpers match.
     * Example: the key "pizza" is stored in the file "pizzaSEARCH_RESULT_CACHE".
     */
    public static final String CACHE_KEY = "SEARCH_RESULT_CACHE";
    
    private static SearchResultsCache mInstance;
    
    public SearchResultsCache()
    {
    }
    
    @Override
    public Object getObject(String key)
    {
        Object data = super.getObject(key);
        
        // On a memory miss the file is read; this method does not pass the result to addObject, so
        // each later miss reads the file again.
        if ((data == null))
        {
            try
            {
                FileInputStream in = ZagatApplication.getApplication().openFileInput(key + CACHE_KEY);
                ObjectInputStream objectIn = new ObjectInputStream(in);
                data = objectIn.readObject();
            }
            catch (Throwable e)
            {
                // A missing or unreadable file counts as a miss and returns null.
                data = null;
            }
        }
        
        return data;
    }
    
    public static SearchResultsCache getSharedInstance()
    {
        if (mInstance == null)
            mInstance = new SearchResultsCache();
            
        return mInstance;
    }
    
    @Override
    public void addObject(String key, Object object)
    {
        super.addObject(key, object);
        
        try
        {
            // Only an ArrayList reaches the file; any other type fails this cast and is not
            // written to disk, with the error silently ignored.
            ArrayList<?> arr = (ArrayList<?>)object;
            FileOutputStream out = ZagatApplication.getApplication().openFileOutput(key + CACHE_KEY,
                    Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(arr);
            objectOut.close();
        }
        catch (Throwable e)
        {
        }
        
    }
    
    @Override
    public void clearObject(String key)
    {
        super.clearObject(key);
        // Deletes the backing file too, so getObject cannot fall back to a stale copy.
        ZagatApplication.getApplication().deleteFile(key + CACHE_KEY);
    }
    
    /**
     * Recursively deletes dir. In a directory, only children whose names end in CACHE_KEY are
     * visited before dir itself is deleted, which fails if other entries remain. Returns false as
     * soon as one child fails to delete.
     */
    public static boolean deleteCacheDir(File dir)
    {
        boolean result = false;
        
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                if (children[i].endsWith(CACHE_KEY))
                {
                    boolean success = deleteCacheDir(new File(dir, children[i]));
                    if (!success)
                    {
                        return false;
                    }
                }
            }
        }
        
        // delete the file, or the directory if it is empty
        result = dir.delete();
        
        return result;
    }
    
    public static boolean deleteCacheDir()
    {
        // Removes the suffixed entries first, then tries to delete the files directory itself,
        // which fails while other files remain in it.
        File fileDir = ZagatApplication.getApplication().getFilesDir();
        
        return deleteCacheDir(fileDir);
    }
    
    public static void deleteSearchResultsCache()
    {
        File fileDir = ZagatApplication.getApplication().getFilesDir();
        
        deleteSearchResultsCache(fileDir);
    }
    
    /**
     * Deletes each suffixed entry in dir but, unlike deleteCacheDir, leaves dir in place and
     * ignores failures.
     */
    public static void deleteSearchResultsCache(File dir)
    {
        
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                if (children[i].endsWith(CACHE_KEY))
                {
                    deleteCacheDir(new File(dir, children[i]));
                }
            }
        }
        
    }
}
