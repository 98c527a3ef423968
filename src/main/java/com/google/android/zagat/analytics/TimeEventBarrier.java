/*
 * Tracks a set of registered events and records the time at which the latest one completed. Its
 * elapsed time runs from construction, or markStartTime, to that last completion rather than to
 * the present moment.
 */
package com.google.android.zagat.analytics;

import java.util.Calendar;
import java.util.LinkedList;

public class TimeEventBarrier extends TimeEvent
{
	private final LinkedList<TimeEvent>	mEvents	= new LinkedList<TimeEvent>();
	private boolean						hasEvents;
	protected long						timeOfLastCompletedEvent;

	public TimeEventBarrier()
	{
		super();
		hasEvents = false;
		timeOfLastCompletedEvent = time;
	}

	public void registerTimeEvent(final TimeMarker t)
	{
		registerTimeEvent(t.getTimeEvent());
	}

	public void registerTimeEvent(final TimeEvent t)
	{
		if (!mEvents.contains(t))
		{
			mEvents.add(t);
			t.setSynchronizer(this);
			hasEvents = true;
		}
	}

	public long getTimeElapsed()
	{
		return timeOfLastCompletedEvent - time;
	}

	public boolean allEventsCompleted()
	{
		// hasEvents keeps a new barrier with nothing registered from counting as done; clear()
		// does not reset it.
		return hasEvents && mEvents.isEmpty();
	}

	void complete(final TimeEvent t)
	{
		// An event that is not registered here, or has already completed, leaves the end timestamp
		// unchanged.
		if (mEvents.remove(t))
		{
			timeOfLastCompletedEvent = Calendar.getInstance().getTimeInMillis();
		}
		if (hasEvents && mEvents.isEmpty())
		{
			// all events completed
		}
	}

	public void clear()
	{
		mEvents.clear();
	}
}
