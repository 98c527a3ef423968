/*
 * Passes each lifecycle callback on to the registered modules in registration order, for creation
 * and teardown alike. Modules are added either as instances or by class. The register methods
 * return the handler, so calls can be chained after createInstance. The handler's overrides don't
 * call super, so its own stored context stays null.
 */
package com.lorretor.android.module;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class FuzzModuleHandler extends FuzzModule {

    ArrayList<FuzzModule> mModules = new ArrayList<FuzzModule>();

    public static FuzzModuleHandler createInstance() {
        return new FuzzModuleHandler();
    }

    /**
     * The class needs an accessible no-argument constructor; any failure while creating the
     * instance, including an exception thrown by the constructor, is rethrown as a plain Exception
     * without the original cause.
     */
    public FuzzModuleHandler registerModule(Class c) throws Exception {
        if (!FuzzModule.class.isAssignableFrom(c)) {
            throw new Exception("Class is not of type FuzzModule");
        }
        try {
            FuzzModule moduleInstance = (FuzzModule) c.newInstance();
            registerModule(moduleInstance);

        } catch (Throwable t) {
            throw new Exception("Class could not be instantiate.");
        }
        return this;
    }

    public FuzzModuleHandler registerModule(FuzzModule module) {
        // Duplicates are judged by equals; unless a module class overrides it, that means
        // identity, so two separate instances of one class are both kept.
        if (!mModules.contains(module)) {
            mModules.add(module);
        }
        return this;
    }

    public FuzzModuleHandler unRegisterModule(Class c) throws Exception {
        if (!FuzzModule.class.isAssignableFrom(c)) {
            throw new Exception("Class is not of type FuzzModule");
        }
        try {
            // A new instance is created, then the registered modules of its class are removed: the
            // instance itself would not equal them under identity equals().
            FuzzModule moduleInstance = (FuzzModule) c.newInstance();
            // The loop runs over a copy because unRegisterModule removes from mModules, and
            // changing the live list while iterating it would throw
            // ConcurrentModificationException. The class match is exact, so subclasses of c stay
            // registered.
            for (FuzzModule module : new ArrayList<FuzzModule>(mModules)) {
                if (module.getClass() == moduleInstance.getClass()) unRegisterModule(module);
            }

        } catch (Throwable t) {
            throw new Exception("Class could not be instantiate.");
        }
        return this;
    }

    public FuzzModuleHandler unRegisterModule(FuzzModule module) {
        if (mModules.contains(module)) {
            mModules.remove(module);
        }
        return this;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // A module must not register or unregister through this handler from inside a callback,
        // since changing mModules during these loops throws ConcurrentModificationException.
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onCreate(context, savedInstanceState);
        }
    }

    @Override
    public void onStart(Context context) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onStart(context);
        }
    }

    @Override
    public void onResume(Context context) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onPause(context);
        }
    }

    @Override
    public void onStop(Context context) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onStop(context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onDestroy(context);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onLowMemory();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (FuzzModule fuzzModule : mModules) {
            fuzzModule.onRestoreInstanceState(savedInstanceState);
        }
    }
}
