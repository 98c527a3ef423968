/*
 * Lazily created singleton that holds nothing: isCached returns false, addListArticle does
 * nothing, and getListArticle returns a new ListObject for any id.
 */
package com.google.android.zagat.caches;

import com.google.android.zagat.model.ListObject;

public class ListCache {
    static ListCache mInstance;
    public static ListCache getInstance(){
        if(mInstance == null) mInstance = new ListCache();
        return mInstance;
    }
    public boolean isCached(String id) {
        return false;
    }
    public void addListArticle(ListObject listarticle) {
    }
    public ListObject getListArticle(String id) {
        return new ListObject();
    }
}
