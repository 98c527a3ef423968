/*
 * Builds paths in the app cache directory from a hashed string plus a resolution number, and
 * checks whether a file already exists at such a path.
 */
package com.lorretor.android.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
	public static String createFilePathWithCRC(Context context, String inString, int maxResolution){
		return createFileFromName(context, ""+StringUtils.Crc64Long(inString), maxResolution);
	}
	public static String createFilePathWithMD5(Context context, String inString, int maxResolution){
		return createFileFromName(context, StringUtils.md5(inString), maxResolution);
	}
	public static String createFilePathWithSHA1(Context context, String inString, int maxResolution){
		return createFileFromName(context, StringUtils.sha1(inString), maxResolution);
	}
	public static String createFileFromName(Context context, String name, int maxResolution){
		// For example, name abc with maxResolution 320 gives cacheDir/abc_320.cache, so each
		// resolution gets its own file.
		return context.getCacheDir().toString()+"/"+name+"_"+maxResolution+".cache"; 
	}
	
	public static boolean isFileCached(String path){
		File f = new File(path);
		// Only existence is checked, so an empty or partly written file still counts as cached.
		return f.exists();
	}
}
