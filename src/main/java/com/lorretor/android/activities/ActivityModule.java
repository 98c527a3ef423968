/*
 * Sets up a FragmentActivity's content when the module is created and offers helpers that add,
 * replace and remove support-library fragments in it. onCreate casts the given Context to
 * FragmentActivity, switches the window to RGBA_8888, and reads the launching Intent: a
 * "layout_load" int extra picks the layout outright, a "fragment_load" class name shows the
 * default layout and puts a new instance of that fragment into R.id.ContentView, and otherwise the
 * default layout is used. The helpers reach the activity through getContext() rather than an
 * argument, so each does nothing when that returns null.
 */
package com.lorretor.android.activities;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorretor.android.R;
import com.lorretor.android.module.FuzzModule;

public class ActivityModule extends FuzzModule {
    
    /**
     * Default layout for onCreate; setMainLayout only has an effect if it is called before
     * onCreate reads this field.
     */
    private int mMainLayout = R.layout.rootlayer;
    /**
     * Created with the object, so it is bound to the Looper of the thread that constructs the
     * module; constructing on a thread without a Looper throws.
     */
    Handler mHandler = new Handler(); 
    
    public void setMainLayout(int newLayoutID){
        mMainLayout = newLayoutID;
    }
    
    
    @Override
    public void onCreate(Context c, Bundle b) {
        super.onCreate(c, b);
        //get our content view
        
        ((FragmentActivity)c).getWindow().setFormat(PixelFormat.RGBA_8888);
        
        //if an intent exists with a extra called "layout_load" then load the layout with that id instead of the normal layout.
        //an extra called "fragment_load" names a fragment class to show in the normal layout instead.
        if(((FragmentActivity)c).getIntent().hasExtra("layout_load")){
            ((FragmentActivity)c).setContentView(((FragmentActivity)c).getIntent().getIntExtra("layout_load", mMainLayout));
        }else if(((FragmentActivity)c).getIntent().hasExtra("fragment_load")){
            ((FragmentActivity)c).setContentView(mMainLayout);
            // Class.forName plus newInstance need a Fragment subclass with a public no-argument
            // constructor; a missing or null class name, a failing constructor or a non-Fragment
            // class is caught below and only printed, leaving the default layout with no fragment.
            try{
                Class<?> inClass = Class.forName(((FragmentActivity)c).getIntent().getStringExtra("fragment_load"));
                Fragment newFragment = (Fragment) inClass.newInstance();
                if(((FragmentActivity)c).getIntent().hasExtra("fragment_extras")){
                    newFragment.setArguments(((FragmentActivity)c).getIntent().getBundleExtra("fragment_extras"));
                }
                // The class name doubles as the fragment tag, so if a fragment under that tag
                // already exists, for example one the fragment manager restored, it is kept and
                // the new instance is discarded.
                if(((FragmentActivity)c).getSupportFragmentManager().findFragmentByTag(((FragmentActivity)c).getIntent().getStringExtra("fragment_load")) == null){
                    ((FragmentActivity)c).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Every back stack entry was popped first, so the loaded fragment becomes the
                    // root, and this replace is not put on the back stack; R.id.ContentView must
                    // exist in the main layout.
                    replaceFragment(newFragment, false, R.id.ContentView, ((FragmentActivity)c).getIntent().getStringExtra("fragment_load"));
                }
                
            }catch(Throwable t){
                t.printStackTrace();
            }
            
            
        }else{
            ((FragmentActivity)c).setContentView(mMainLayout);
        }
    }
    
    //method for easily adding fragments
    public void addFragment(Fragment frag, boolean addToBackStack, int viewID, String tag){
        
        if(getContext() != null){
            FragmentTransaction fragmentTransaction = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(viewID, frag,tag);
            // An unnamed back stack entry lets the Back button undo this add.
            if(addToBackStack)
                fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // commit only schedules the transaction; it runs later on the main thread.
            fragmentTransaction.commit();
            
        }
    }
    
    //method for easily replacing current fragments
    public void replaceFragment(Fragment frag, boolean addToBackStack, int viewID, String tag){
        
        if(getContext() != null){
            FragmentTransaction fragmentTransaction = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(viewID, frag,tag);
            if(addToBackStack)
                fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.commit();
            
        }
    }
    
    //method for easily removing fragments
    public void removeFragment(Fragment frag){
        removeFragment(frag, false);
    }
    
    
    //method for easily removing fragments
    public void removeFragment(Fragment frag, boolean popCurrent){
        if(getContext() != null){
            
            // popBackStack is asynchronous too, so the pop is queued ahead of the removal below
            // and both run in that order.
            if(popCurrent)
                ((FragmentActivity)getContext()).getSupportFragmentManager().popBackStack();
            
            FragmentTransaction fragmentTransaction = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(frag);
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.commit();
        }
    }
    
    
    public Handler getHandler(){
        return this.mHandler;
    }
}
