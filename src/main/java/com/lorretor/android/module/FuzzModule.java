/*
 * Base for modules that follow the host's lifecycle: create, start and resume store the given
 * context, while pause, stop and destroy clear it. As a result, getContext returns null from pause
 * until the next start or resume. The other callbacks do nothing by default.
 */
package com.lorretor.android.module;

import android.content.Context;
import android.os.Bundle;

public abstract class FuzzModule {

    Context mContext;

    public void onCreate(Context context, Bundle savedInstanceState) {
        mContext = context;
    }

    public void onStart(Context context) {
        mContext = context;
    }

    public void onResume(Context context) {
        mContext = context;
    }

    public void onPause(Context context) {
        mContext = null;
    }

    public void onStop(Context context) {
        mContext = null;
    }

    public void onDestroy(Context context) {
        mContext = null;
    }

    public void onTrimMemory(int level) {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public Context getContext() {
        return mContext;
    }
}
