/*
 * Caches Typeface objects loaded from app assets by path and shares them through one lazily
 * created instance, so each font file is read once.
 */
package com.lorretor.android.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static FontManager mSharedInstance;
    HashMap<String, Typeface> mFontMap = new HashMap<String, Typeface>();

    public static FontManager getSharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new FontManager();
        }
        return mSharedInstance;
    }


    public Typeface getTypeface(Context context, String fontName) {
        Typeface typeFace;
        if (mFontMap.containsKey(fontName)) {
            typeFace = mFontMap.get(fontName);
        } else {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), fontName);
                mFontMap.put(fontName, typeFace);
            } catch (Throwable e) {
                typeFace = Typeface.DEFAULT;
            }
        }

        return typeFace;
    }
}
