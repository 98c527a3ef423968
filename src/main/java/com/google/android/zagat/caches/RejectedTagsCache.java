/*
 * Keeps a most-recent-first list of TagObjects in memory and mirrors it to a private app file
 * through Java serialization. The constructor loads the list by calling getTags. The add, remove
 * and clear methods then rewrite the whole file. Adding a tag moves it to the front and trims the
 * list to 500 entries. getTags and contains work on a copy, while retrieveResults returns the live
 * list.
 */
package com.google.android.zagat.caches;

import android.content.Context;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.TagObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class RejectedTagsCache
{
    private static RejectedTagsCache fetcher = null;
    private ArrayList<TagObject> mTags;
    
    /**
     * Upper bound on stored tags; past it, the oldest entries at the end of the list are dropped.
     */
    private final int MAX_SAVE_NUMBER = 500;
    
    public static RejectedTagsCache getSharedInstance()
    {
        if (fetcher == null)
            fetcher = new RejectedTagsCache();
            
        return fetcher;
    }
    
    public RejectedTagsCache()
    {
        // Loads the list so that mTags is non-null before the add and remove methods use it
        // directly.
        getTags();
    }
    
    public void saveTags()
    {
        try
        {
            // MODE_PRIVATE replaces the file. Write failures are swallowed; the in-memory
            // list stays as it is.
            FileOutputStream out = ZagatApplication.getApplication().openFileOutput("RejectedTagArrayList",
                    Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(mTags);
            objectOut.close();
        }
        catch (Throwable e)
        {
        }
    }
    
    public ArrayList<TagObject> getTags()
    {
        if (mTags == null)
        {
            try
            {
                FileInputStream in = ZagatApplication.getApplication().openFileInput("RejectedTagArrayList");
                ObjectInputStream objectIn = new ObjectInputStream(in);
                mTags = (ArrayList<TagObject>)objectIn.readObject();
            }
            catch (Throwable e)
            {
                // A missing or unreadable file gives an empty list, which is written out so the
                // file exists on the next load.
                mTags = new ArrayList<TagObject>();
                saveTags();
            }
        }
        
        // Shallow copy: callers can reorder or drop entries without touching the cache, but the
        // TagObjects themselves are shared.
        return (ArrayList<TagObject>)mTags.clone();
    }
    
    public boolean contains(TagObject obj)
    {
        return getTags().contains(obj);
    }
    
    public void addTag(TagObject obj)
    {
        if (obj != null)
        {
            // Removes every equal entry, not just the first, so the tag ends up listed once.
            // Example: [B, A, B] plus B becomes [B, A].
            while (mTags.remove(obj))
                ;
                
            mTags.add(0, obj);
            
            try
            {
                // Example: 500 entries plus a new tag makes 501, which is cut to the first 500,
                // dropping the oldest.
                if (mTags.size() > MAX_SAVE_NUMBER)
                {
                    mTags = new ArrayList<TagObject>(mTags.subList(0, MAX_SAVE_NUMBER));
                }
            }
            catch (Throwable e)
            {
            }
            saveTags();
        }
    }
    
    public void addTags(ArrayList<TagObject> objs)
    {
        if (objs != null)
        {
            // Each tag is moved to the front in turn, so the last tag in objs ends up first; the
            // file is written once, after the loop.
            for (TagObject obj : objs)
            {
                while (mTags.remove(obj))
                    ;
                    
                mTags.add(0, obj);
                
                try
                {
                    if (mTags.size() > MAX_SAVE_NUMBER)
                    {
                        mTags = new ArrayList<TagObject>(mTags.subList(0, MAX_SAVE_NUMBER));
                    }
                }
                catch (Throwable e)
                {
                }
            }
            
            saveTags();
        }
    }
    
    public void removeTag(TagObject obj)
    {
        // Removes only the first equal entry, then rewrites the file even if nothing was removed.
        mTags.remove(obj);
        saveTags();
    }
    
    public ArrayList<TagObject> retrieveResults()
    {
        // The live list, not a copy: changes a caller makes to it are not saved until a later call
        // to saveTags.
        return mTags;
    }
    
    public void clearHistory()
    {
        // A new empty list replaces the old one, so lists already returned by retrieveResults keep
        // their old contents.
        mTags = new ArrayList<TagObject>();
        saveTags();
    }
}
