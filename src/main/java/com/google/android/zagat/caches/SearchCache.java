/*
 * Keeps recent SearchResultObjects in most-recent-first order. The list is loaded from a private
 * serialized file when the cache is constructed, and the file is rewritten in full after each add
 * or clear. commonSearches is public, so outside code can change the list without that change
 * being saved.
 */
package com.google.android.zagat.caches;

import android.content.Context;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.SearchResultObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SearchCache
{
    private static SearchCache fetcher = null;
    public ArrayList<SearchResultObject> commonSearches;
    
    /**
     * Adding past 500 entries drops the oldest ones from the end of the list.
     */
    private final int MAX_SAVE_NUMBER = 500;
    
    public static SearchCache getSharedInstance()
    {
        if (fetcher == null)
            fetcher = new SearchCache();
            
        return fetcher;
    }
    
    public SearchCache()
    {
        // Fills commonSearches so that addSearch and retrieveResults find a non-null list.
        getSearches();
    }
    
    public void saveSearches()
    {
        try
        {
            // MODE_PRIVATE overwrites the previous file; any failure is ignored and the in-memory
            // list is kept as it is.
            FileOutputStream out = ZagatApplication.getApplication().openFileOutput("SearchesArrayList", Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(commonSearches);
            objectOut.close();
        }
        catch (Throwable e)
        {
        }
    }
    
    public ArrayList<SearchResultObject> getSearches()
    {
        if (commonSearches == null)
        {
            try
            {
                FileInputStream in = ZagatApplication.getApplication().openFileInput("SearchesArrayList");
                ObjectInputStream objectIn = new ObjectInputStream(in);
                commonSearches = (ArrayList<SearchResultObject>)objectIn.readObject();
            }
            catch (Throwable e)
            {
                // Missing or corrupt file: start with an empty list and write it back so the next
                // load finds a file.
                commonSearches = new ArrayList<SearchResultObject>();
                saveSearches();
            }
        }
        
        // Shallow copy, so callers can change the list without affecting the cache; the elements
        // are shared.
        return (ArrayList<SearchResultObject>)commonSearches.clone();
    }
    
    public void addSearch(SearchResultObject obj)
    {
        if (obj != null)
        {
            // Drops every equal entry before inserting at the front, so a repeated search moves to
            // the top instead of appearing twice. Example: [A, B] plus B gives [B, A].
            while (commonSearches.remove(obj))
                ;
                
            commonSearches.add(0, obj);
            
            try
            {
                // Example: a 501st entry triggers a cut back to the first 500.
                if (commonSearches.size() > MAX_SAVE_NUMBER)
                {
                    commonSearches = new ArrayList<SearchResultObject>(commonSearches.subList(0, MAX_SAVE_NUMBER));
                }
            }
            catch (Throwable e)
            {
            }
            saveSearches();
        }
    }
    
    public ArrayList<SearchResultObject> retrieveResults()
    {
        // Returns the live list; edits made through it are not saved until saveSearches runs.
        return commonSearches;
    }
    
    public void clearHistory()
    {
        commonSearches = new ArrayList<SearchResultObject>();
        saveSearches();
    }
}
