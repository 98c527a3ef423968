/*
 * Drawer module that replaces the default slider_layout with zagat_drawer_layout.
 */
package com.google.android.zagat.modules;

import com.google.zagat.R;

public class ZagatDrawerLayoutModule extends DrawerLayoutModule {

	public ZagatDrawerLayoutModule() {
		setMainLayout(R.layout.zagat_drawer_layout);
	}
}
