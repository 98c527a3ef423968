/*
 * Activity module that finds the content and menu views of a drawer layout. When the launching
 * intent names a fragment class, it creates that fragment by reflection and puts it in the menu
 * container under the tag MenuFrag. The view lookups run after super.onCreate returns.
 * hasMenuFragment later asks the fragment manager for that same tag. Subclasses only swap the main
 * layout in their constructors.
 */
package com.google.android.zagat.modules;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorretor.android.activities.ActivityModule;
import com.lorretor.android.util.StringUtils;
import com.google.zagat.R;

/**
 * This module should be extended or manually loaded by any activity
 * that has a main layout with a slider menu
 */
public class DrawerLayoutModule extends ActivityModule {

	/**
	 * Pane that holds the main content: ContentPane when the layout has one, otherwise
	 * ContentView. It stays null if the lookup throws.
	 */
	View mContent;
	/**
	 * Menu container. When it is null, onCreate returns before any menu fragment is created.
	 */
	View mMenu;
	
	public DrawerLayoutModule(){
		// Default layout
		setMainLayout(R.layout.slider_layout);
	}
	
	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		
		// It is possible that there is no content pane in the layout,
		// in that case fall back to the content view
		try {
			// Any Throwable from this lookup is caught silently and leaves mContent unset.
			if (((FragmentActivity)context).findViewById(R.id.ContentPane) != null)
				mContent = ((FragmentActivity)context).findViewById(R.id.ContentPane);
			else
				mContent = ((FragmentActivity)context).findViewById(R.id.ContentView);
		} catch (Throwable t){
		
		}
		mMenu = ((FragmentActivity)context).findViewById(R.id.MenuView);
		
		// No menu,cant create anything
		if (mMenu == null)
			return;
		
		// Check to see if a menu fragment is to be created
		String menuFragment = null;
		Bundle extras = null;
		
		// The extra menu_fragment_load holds a fully qualified Fragment class name. The optional
		// Bundle in menu_fragment_extras becomes that fragment's arguments.
		if (((FragmentActivity)getContext()).getIntent().hasExtra("menu_fragment_load")){
			try {
				menuFragment = ((FragmentActivity)getContext()).getIntent().getStringExtra("menu_fragment_load");
				extras = ((FragmentActivity)getContext()).getIntent().getBundleExtra("menu_fragment_extras");
			} catch (Throwable t){
				t.printStackTrace();
			}
		}
		
		// make sure we have the fragment argument
		if (StringUtils.stringNotNullOrEmpty(menuFragment))
			createMenuFrag(menuFragment, extras);
	}
	
	/**
	 * Places the fragment in the MenuView container with the tag MenuFrag, which is the tag
	 * hasMenuFragment looks up.
	 */
	public void createMenuFrag(String fragclass, Bundle extras){
		createFrag(fragclass, R.id.MenuView, "MenuFrag", extras);		
	}
	
	public boolean hasMenuFragment(){
	   
		boolean result = false;

		// Without a context there is no fragment manager to ask, so the result stays false.
		if (getContext() != null){
			Fragment fragment = ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentByTag("MenuFrag");
			result = fragment != null;
		}
		
	    return result;
		
	}
	
	/**
	 * Creates fragclass through its no-argument constructor. An unknown class, a failing
	 * constructor or a class that is not a Fragment only prints a stack trace, and nothing is
	 * added.
	 */
	protected void createFrag(String fragclass, int layout_id, String tag, Bundle extras){
		Fragment frag = null;
		
		try {
			Class<?> fclass = Class.forName(fragclass);
			frag = (Fragment) fclass.newInstance();
		} catch (Throwable t){
			t.printStackTrace();
		}
		//Replace the fragment only if it is not null
		if (frag != null){
			// Arguments are attached before the replace, so the fragment already has them when it
			// is added.
			if (extras != null)
				frag.setArguments(extras);
			replaceFragment(frag, false, layout_id, tag);
		}
	}

}
