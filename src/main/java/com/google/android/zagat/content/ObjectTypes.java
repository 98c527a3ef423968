/*
 * String constants naming content types; ALL joins the list, video and article names with pipes.
 */
package com.google.android.zagat.content;

public class ObjectTypes {
	public static final String STRING = "string";
	public static final String ALL = "list|video|article";
	public static final String PLACE = "place";
	public static final String LIST = "list";
	public static final String VIDEO = "video";
	public static final String ARTICLE = "article";
}
