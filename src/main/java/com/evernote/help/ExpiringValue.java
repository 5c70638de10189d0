/*
 * Caches a value for subclasses: get() calls expire() whenever shouldExpire() says so, then
 * returns mValue, doing both steps under the instance lock.
 */
package com.evernote.help;

/*
 * Helper class that allows to reduce the number of fields but keep the ability to 
 * expire values based on check times
 */
public abstract class ExpiringValue<T>
{
    public T mValue = null;

    // forces to expire and sends a new request to retrieve the value
    public abstract void expire();

    // checks whether the value shall be expired
    public abstract boolean shouldExpire();

    public final synchronized T get()
    {
        if (shouldExpire())
        {
            expire();
        }
        return mValue;
    }

}
