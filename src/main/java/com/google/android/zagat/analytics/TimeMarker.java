/*
 * Lets an object supply the TimeEvent that a barrier should register on its behalf.
 */
package com.google.android.zagat.analytics;

public interface TimeMarker
{
	public TimeEvent getTimeEvent();
}
