package com.google.android.zagat.utils;

/**
 * The Class ColorUtils.
 */
public class ColorUtils {
	
	/**
	 * Returns a random color component value.
	 *
	 * @return the int
	 */
	public static int randomRGB() {
		// Math.random() is in [0, 1), so after truncation the result ranges from 0 to 254.
		return (int)(Math.random() * 255);
	}

}
