package com.lorretor.android.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorretor.android.util.FZLog;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceInfo {
	
	/**
	 * Convert Dip to Pixel
	 * @param dps
	 * @param context
	 * @return
	 */
	public static int dip(int dps, Context context) {
		// With no context the value comes back unscaled.
		if(context != null) {
			Resources r = context.getResources();
			// The result is truncated toward zero on return: 3dp at density 1.5 gives 4.5,
			// returned as 4.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
			return (int)px;
		}
		return dps;
	}

	/**
	 * Convert Dip to Pixel
	 * @param dps
	 * @param context
	 * @return
	 */
	public static int convertToDensity(int dps, Context context) {
		return dip(dps, context);
	}

	/**
	 * 
	 * @param context
	 * @return true if device is at least 7 inches
	 */
	public static boolean isTablet(Context context) {
		boolean tablet = true;
		try {
			// smallestScreenWidthDp is absent before API level 13, so access there throws and the
			// screenLayout check below decides. A width under 600 also falls through, so a LARGE
			// layout can still count.
			if(context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
				return tablet;
			}
		} catch (java.lang.Throwable e) {
			/* Using fallback method */
		}
		// Large and xlarge layouts both count as tablets.
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)	
			tablet = true;
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			tablet = true;			
		else
			tablet = false;
		return tablet;
	}
	
	/**
	 * 
	 * @param context
	 * @return boolean true if device is between 7 and 10 inches
	 */
	public static boolean isLargeTablet(Context context)
	{		
		boolean largeTablet = true;
		try {
			// The range is 600 to 719 dp; at 720 and up isXLargeTablet applies instead.
			if(context.getResources().getConfiguration().smallestScreenWidthDp >= 600 && context.getResources().getConfiguration().smallestScreenWidthDp < 720) {
				return largeTablet;
			}
		} catch (java.lang.Throwable e) {
			/* Using fallback method */
		}
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			largeTablet = true;
		}
		else
		{
			largeTablet = false;
		}
		return largeTablet;
	}
	
	/**
	 * 
	 * @param context
	 * @return boolean true if device more than 10 inches
	 */
	public static boolean isXLargeTablet(Context context)
	{
		boolean xLargeTablet = true;
		try {
			if(context.getResources().getConfiguration().smallestScreenWidthDp >= 720) {
				return xLargeTablet;
			}
		} catch (java.lang.Throwable e) {
			/* Using fallback method */
		}
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			xLargeTablet = true;
		}
		else
		{
			xLargeTablet = false;
		}
		return xLargeTablet;
	}

	/**
	 * 
	 * @param context
	 * @return boolean true if android is running at MDPI density (160)
	 */
	public static boolean isMDPI(Context context)
	{
		// Exact match only. Other densities, such as 213 (tvdpi), return false from all four
		// checks.
		return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
	}

	/**
	 * 
	 * @param context
	 * @return boolean true if android is running at HDPI density (240)
	 */
	public static boolean isHDPI(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH;
	}

	/**
	 * 
	 * @param context
	 * @return boolean true if android is running at XHDPI density (320)
	 */
	public static boolean isXHDPI(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH;
	}

	/**
	 * 
	 * @param context
	 * @return boolean true if android is running at XXHDPI density (480)
	 */
	public static boolean isXXHDPI(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH;
	}
	
	/**
	 * 
	 * @param context
	 */
	public static void logHeap(Context context)
	{
		// 1048576 is the number of bytes per MB (1024 × 1024).
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		Double maxHeapSize = Double.valueOf(Runtime.getRuntime().maxMemory()) / (1024.0 * 1024.0);
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		FZLog.v("tag", "debug. =================================");
		FZLog.v("tag", "memoryclass " + ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());
		FZLog.v("tag", "runtime maxMemory " + df.format(maxHeapSize)+ "MB");
		FZLog.v("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + 
		df.format(free) + "MB free)");
		// These values are divided as longs first, so they are whole megabytes and print as e.g.
		// 128.00.
		FZLog.v("tag",
		"debug.memory: "+"allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of "
		+ df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new
				Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
	}
	
	/**
	 * 
	 * @param context
	 */
	public static void logDisk(Context context)
	{
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		StatFs stats = new StatFs("/data");
		// The long casts keep the product from overflowing int: 2,000,000 blocks of 4096 bytes is
		// 8,192,000,000.
		double availableBytesDouble = (((long)stats.getAvailableBlocks() * 
				(long)stats.getBlockSize())/1048576);
		FZLog.v("availableBytes","availableBytes " + df.format(availableBytesDouble));
		
		Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // External storage is only measured when it is mounted.
        if(isSDPresent) {
        	File extdir = Environment.getExternalStorageDirectory();
        	StatFs externalstats = new StatFs(extdir.getAbsolutePath());
        	
        	double externalavailableBytesDouble = (((long)externalstats.getAvailableBlocks() * 
    				(long)externalstats.getBlockSize())/1048576);
        	FZLog.v("availableBytes","availableBytes " + df.format(externalavailableBytesDouble));
        }
	}
	
	/** gets the smallest width of a device in dp
	 * 
	 * @param context
	 * @return
	 */
	public static float getSmallestWidthDP(Context context) {
		int horizontalPixel = context.getResources().getDisplayMetrics().widthPixels;
		int verticalPixel = context.getResources().getDisplayMetrics().heightPixels;
		// Using the shorter side gives the same result in either orientation, e.g. 1080×1920 at
		// 480 dpi gives 360 dp.
		int smallestPixel = verticalPixel < horizontalPixel ? verticalPixel : horizontalPixel;
		return px(smallestPixel, context);
	}

	/**
	 *  Convert pixel to dp
	 * @param context
	 * @return
	 */
	public static float convertPixelsToDp(float px, Context context){
		return px(px, context);
	}
	
	public static float px(float px, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // 160 dpi is the baseline where 1 px equals 1 dp; 480 px at 320 dpi gives 240 dp.
	    float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	    
	    return dp;
	}
}
