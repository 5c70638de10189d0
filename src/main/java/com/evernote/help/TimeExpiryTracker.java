package com.evernote.help;

import com.evernote.util.TimeUtils;

/**
 * A simple thread safe class for tracking the expiration of an event based on a specified interval.
 */
public class TimeExpiryTracker
{
	/**
	 * Milliseconds, as written by refreshTimer. It starts at 0 unless given.
	 */
	public long mLastCheckedTime;
	public long mInterval;
	
	public TimeExpiryTracker()
	{
		this(0, 0);
	}
	
	/**
	 * Instantiates a new expiry timer that tracks if the interval has elapsed.
	 * @param interval how long must pass after the last time the timer was refreshed before the timer has expired.
	 */
	public TimeExpiryTracker(long interval)
	{
		this(interval, 0);
	}
	
	/**
	 * Instantiates a new expiry timer that tracks if the interval has elapsed.
	 * @param interval how long must pass after the last time the timer was refreshed before the timer has expired.
	 * @param lastChecked the value in unix time that will be used for the last time refreshTimer was called.
	 */
	public TimeExpiryTracker(long interval, long lastChecked)
	{
		mInterval = interval;
		mLastCheckedTime = lastChecked;
	}
	
	/**
	 * Extends the tracker by adding the amount to its stored last checked value.
	 */
	public synchronized void extendTimer(long amount)
	{
		// e.g. last check at 1 000 000 extended by 5 000 gives 1 005 000, moving expiry 5 s later.
		// A negative amount brings it closer.
		mLastCheckedTime += amount;
	}
	
	/**
	 * Checks whether the interval has elapsed since the last recorded check time.
	 */
	public synchronized boolean hasExpired()
	{
		return TimeUtils.hasTimeElapsed(mLastCheckedTime, mInterval);
	}
	
	public synchronized void refreshTimer()
	{
		refreshTimer(System.currentTimeMillis());
	}
	
	public synchronized void refreshTimer(long lastCheckTime)
	{
		mLastCheckedTime = lastCheckTime;
	}
	
	/** Forces an expiration to this timer tracker. */
	public synchronized void setExpired()
	{
		// The same 0 that trackers built without lastChecked start from.
		mLastCheckedTime = 0L;
	}
}
