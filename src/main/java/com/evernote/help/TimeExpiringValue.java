package com.evernote.help;

import androidx.annotation.NonNull;

/**
 * This class provides storage of a value with some form of time expiration in case the value needs updated
 * based on some condition and change notifications need to be active.
 * <p>This is a more heavy-weight version of {@link TimeExpiryTracker} that is used when value
 * storage matters.</p>
 * 
 * @param <T> the type of the Value held by this ExpiringValue
 */
public abstract class TimeExpiringValue<T> extends ExpiringValue<T>
{
	public OnValueChangeListener<T> mOnValueChangeListener;
	/**
	 * Left null by the no-argument constructor, so it must be assigned before setValue, extend or
	 * shouldExpire run.
	 */
	public TimeExpiryTracker mExpiryTracker;
	
	/**
	 * Constructs a new {@link TimeExpiringValue} without an expiry tracker and no listener for value change events.
	 */
	public TimeExpiringValue()
	{
	}
	
	/**
	 * Constructs a new {@link TimeExpiringValue} with the specified expiration window and no listener for value change events.
	 */
	public TimeExpiringValue(long expiryIntervalMillis)
	{
		this(expiryIntervalMillis, null);
	}
	
	/**
	 * Constructs a new {@link TimeExpiringValue} with the specified expiration window and uses the specified {@link OnValueChangeListener}.
	 */
	public TimeExpiringValue(long expiryIntervalMillis, OnValueChangeListener<T> valueChangeListener)
	{
		mExpiryTracker = new TimeExpiryTracker(expiryIntervalMillis);
		this.setOnValueChangeListener(valueChangeListener);
	}
	
	/**
	 * The tracker is held by reference, so other holders that refresh or extend it move this
	 * value's expiry too.
	 */
	public TimeExpiringValue(@NonNull TimeExpiryTracker expiryTracker, OnValueChangeListener<T> valueChangeListener)
	{
		mExpiryTracker = expiryTracker;
		setOnValueChangeListener(valueChangeListener);
	}
	
	public final synchronized void extend(long expiryMillis)
	{
		mExpiryTracker.extendTimer(expiryMillis);
	}
	
	public final synchronized void setOnValueChangeListener(OnValueChangeListener<T> onValueChangeListener)
	{
		mOnValueChangeListener = onValueChangeListener;
	}
	
	public final synchronized void setValue(T value)
	{
		// Any set renews the expiry, even when the value is unchanged.
		mExpiryTracker.refreshTimer();
		T oldVal = mValue;
		// Compares by identity. An equal but distinct object still counts as a change and notifies
		// the listener.
		if (oldVal != value)
		{
			mValue = value;
			
			// Forward change to listeners
			if (mOnValueChangeListener != null)
				mOnValueChangeListener.onValueChange(oldVal, value);
		}
	}
	
	@Override
	public final synchronized boolean shouldExpire()
	{
		return mExpiryTracker.hasExpired();
	}
	
	/** Listener to be notified when the value of a {@link TimeExpiringValue} changes. */
	public static interface OnValueChangeListener<T>
	{
		public void onValueChange(T oldValue, T newValue);
	}
}
