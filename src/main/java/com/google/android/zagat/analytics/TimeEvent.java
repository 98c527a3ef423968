/*
 * Records a start time in milliseconds from the calendar clock and reports how much has passed
 * since then. complete() passes the event on to the barrier it was registered with, if there is
 * one.
 */
package com.google.android.zagat.analytics;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeEvent
{
	protected TimeEventBarrier	synchronizer;
	protected long				time;
	protected AtomicBoolean		active;

	public TimeEvent()
	{
		time = Calendar.getInstance().getTimeInMillis();
	}

	public TimeEvent(final long t)
	{
		time = t;
	}

	public long getTimeElapsed()
	{
		return Calendar.getInstance().getTimeInMillis() - time;
	}

	public void markStartTime()
	{
		time = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Set by TimeEventBarrier.registerTimeEvent; until that happens, complete() has no effect.
	 */
	void setSynchronizer(final TimeEventBarrier s)
	{
		synchronizer = s;
	}

	public void complete()
	{
		if (synchronizer != null)
		{
			synchronizer.complete(this);
		}
	}
}
