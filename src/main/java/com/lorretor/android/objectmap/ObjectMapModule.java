/*
 * Keeps an in-memory map from string keys to arbitrary values, with typed getters that check the
 * stored value's type instead of converting it. A typed getter returns null, or the given default,
 * when the key is missing, maps to null, or holds a value of another type. For example, an Integer
 * stored under "n" makes getInteger("n") return it but makes getLong("n") return null.
 */
package com.lorretor.android.objectmap;

import android.content.Context;
import android.os.Bundle;

import com.lorretor.android.module.FuzzModule;

import java.io.Serializable;
import java.util.HashMap;

public class ObjectMapModule extends FuzzModule {

    protected final HashMap<String, Object> mObjectMap = new HashMap<String, Object>();

    /**********************
     Object Map Methods
     **********************/
    public void addObject(String key, Object object) {
        // Replaces any earlier value for the key; HashMap also accepts a null key and null values.
        mObjectMap.put(key, object);
    }

    public void putBoolean(String key, boolean value) {
        mObjectMap.put(key, new Boolean(value));
    }

    public void clearObjects() {
        mObjectMap.clear();
    }

    public void removeObject(String key) {
        mObjectMap.remove(key);
    }

    public Object getObject(String key) {
        return mObjectMap.get(key);
    }

    public boolean hasObject(String key) {
        return mObjectMap.containsKey(key);
    }

    /**
     * Returns the stored String itself, never a toString() of a value of another type.
     */
    public String getString(String key) {
        Object o = mObjectMap.get(key);
        String ret = null;
        if (o instanceof String) {
            ret = (String) o;
        }
        return ret;
    }

    public Boolean getBoolean(String key) {
        Object o = mObjectMap.get(key);
        Boolean ret = null;
        if (o instanceof Boolean) {
            ret = (Boolean) o;
        }
        return ret;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        Object o = mObjectMap.get(key);
        // The default applies only when the stored value is not a Boolean, so a stored false wins
        // over a true default.
        Boolean ret = new Boolean(defaultValue);
        if (o instanceof Boolean) {
            ret = (Boolean) o;
        }
        return ret;
    }

    public Boolean removeBoolean(String key, boolean defaultValue) {
        // The entry is removed whatever its type, so a non-Boolean value under this key is
        // discarded and the default is returned.
        Object o = mObjectMap.remove(key);
        Boolean ret = new Boolean(defaultValue);
        if (o instanceof Boolean) {
            ret = (Boolean) o;
        }
        return ret;
    }

    public Integer getInteger(String key) {
        Object o = mObjectMap.get(key);
        Integer ret = null;
        if (o instanceof Integer) {
            ret = (Integer) o;
        }
        return ret;
    }

    public Float getFloat(String key) {
        Object o = mObjectMap.get(key);
        Float ret = null;
        if (o instanceof Float) {
            ret = (Float) o;
        }
        return ret;
    }

    public Double getDouble(String key) {
        Object o = mObjectMap.get(key);
        Double ret = null;
        if (o instanceof Double) {
            ret = (Double) o;
        }
        return ret;
    }

    public Long getLong(String key) {
        Object o = mObjectMap.get(key);
        Long ret = null;
        if (o instanceof Long) {
            ret = (Long) o;
        }
        return ret;
    }

    public Serializable getSerializable(String key) {
        Object o = mObjectMap.get(key);
        Serializable ret = null;
        // Strings and the boxed number types are Serializable, so values stored as those are also
        // returned here.
        if (o instanceof Serializable) {
            ret = (Serializable) o;
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // Only the base class runs here, storing the context; map entries already present are
        // kept.
        super.onCreate(context, savedInstanceState);
    }
}
