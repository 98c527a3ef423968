/*
 * Application entry point that starts a launch timer, keeps a static handle to itself and sets up
 * a module handler with a cache module. It reports the launch duration to analytics at most once.
 */
package com.google.android.zagat.app;

import android.app.Application;
import android.content.Context;

import com.lorretor.android.cache.CacheModule;
import com.lorretor.android.module.FuzzModuleHandler;
import com.google.android.zagat.analytics.TimeEvent;
import com.google.android.zagat.analytics.ZagatAnalytics;

public class ZagatApplication extends Application
{
	public static ZagatApplication	context;

	// Model Modules
	FuzzModuleHandler				mModuleHandler;
    TimeEvent mTimeEvent;
	public static Context getApplication()
	{
		return context;
	}

	public void onCreate()
	{
        // Created before super.onCreate() so that the measured launch time includes all of the
        // setup that follows.
        mTimeEvent = new TimeEvent();
		super.onCreate();
		context = this;

		mModuleHandler = FuzzModuleHandler.createInstance().registerModule(new CacheModule());
		mModuleHandler.onCreate(this, null);
	}

	public void onTerminate()
	{
		super.onTerminate();
		mModuleHandler.onDestroy(this);
	}

    public boolean hasTimeEvent() {
        return mTimeEvent != null;
    }

    public void sendLaunchTime() {
        if(mTimeEvent != null) {
            ZagatAnalytics.sendTiming("Initialization", mTimeEvent.getTimeElapsed(), "Launch", "First image loads");
            // Cleared so that repeat calls send no second timing, and hasTimeEvent() then returns
            // false.
            mTimeEvent = null;
        }
    }
}
