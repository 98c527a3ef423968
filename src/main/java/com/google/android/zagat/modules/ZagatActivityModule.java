/*
 * Slider module whose only change is to use zagat_drawer_layout as its main layout.
 */
package com.google.android.zagat.modules;

import com.lorretor.android.slidingmenu.SliderModule;
import com.google.zagat.R;

public class ZagatActivityModule extends SliderModule {
	public ZagatActivityModule() {
		setMainLayout(R.layout.zagat_drawer_layout);
	}
}
