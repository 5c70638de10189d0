/*
 * Gives an account's SharedPreferences an in-memory overlay, so edits can be read at once while
 * the disk write happens later. Any key written through an editor joins mCachedKeys. From then on,
 * reads of that key come only from mCachedValues, where a missing entry means the key was removed.
 * Each editor records its changes twice, in a pending map and in a backing editor. apply first
 * folds the pending map into the overlay under the outer lock, then persists the backing editor;
 * when an account is set, that write runs on the io scheduler and only while the account is valid.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppAccountSharedPreferences implements SharedPreferences {

  public static final Logger LOGGER = Logger.getLogger("AppAccountSharedPreferences");

  public final AppAccountInfo mAccountInfo;
  public final SharedPreferences mBackingPref;

  /**
   * Holds the values of cached keys; a key that is in mCachedKeys but absent here reads as
   * removed.
   */
  public final Map<String, Object> mCachedValues;
  /**
   * Keys written through any editor of this instance; entries are only ever added, and membership
   * decides whether a read uses the overlay or the backing preferences.
   */
  public final Set<String> mCachedKeys;

  public final Scheduler mIoScheduler;

  public AppAccountSharedPreferences(AppAccountInfo accountInfo, SharedPreferences backingPref, Scheduler ioScheduler) {
    mAccountInfo = accountInfo;
    mBackingPref = backingPref;
    mCachedValues = new HashMap<>();
    mCachedKeys = new HashSet<>();
    mIoScheduler = ioScheduler;
  }

  @Override
  public synchronized boolean contains(String key) {
    // A cached key is answered from the overlay even while the backing store still holds it, so a
    // remove shows at once.
    if (mCachedKeys.contains(key)) {
      return mCachedValues.containsKey(key);
    } else {
      return mBackingPref.contains(key);
    }
  }

  @Override
  public Editor edit() {
    return new AccountPrefEditor();
  }

  @Override
  public synchronized Map<String, ?> getAll() {
    // Starts from a snapshot of the backing store and lets the overlay win: with backing {a=1,
    // b=2} and cached keys {b, c} where only c=3 is held, the result is {a=1, c=3}.
    Map<String, Object> all = new HashMap<>(mBackingPref.getAll());
    for (String key : mCachedKeys) {
      if (mCachedValues.containsKey(key)) {
        all.put(key, mCachedValues.get(key));
      } else {
        all.remove(key);
      }
    }
    return all;
  }

  @Override
  public synchronized boolean getBoolean(String key, boolean defValue) {
    if (!mCachedKeys.contains(key)) {
      return mBackingPref.getBoolean(key, defValue);
    }

    // For a cached key, a removed entry or a value of another type yields defValue, and the
    // backing store is not consulted; the other typed getters follow the same rule.
    if (mCachedValues.containsKey(key)) {
      final Object cachedValue = mCachedValues.get(key);

      if (cachedValue instanceof Boolean) {
        return (Boolean) cachedValue;
      }
    }

    return defValue;
  }

  @Override
  public synchronized float getFloat(String key, float defValue) {
    if (!mCachedKeys.contains(key)) {
      return mBackingPref.getFloat(key, defValue);
    }

    if (mCachedValues.containsKey(key)) {
      final Object cachedValue = mCachedValues.get(key);

      if (cachedValue instanceof Float) {
        return (Float) cachedValue;
      }
    }
    return defValue;
  }

  @Override
  public synchronized int getInt(String key, int defValue) {
    if (!mCachedKeys.contains(key)) {
      return mBackingPref.getInt(key, defValue);
    }

    if (mCachedValues.containsKey(key)) {
      final Object cachedValue = mCachedValues.get(key);

      if (cachedValue instanceof Integer) {
        return (Integer) cachedValue;
      }
    }
    return defValue;
  }

  @Override
  public synchronized long getLong(String key, long defValue) {
    if (!mCachedKeys.contains(key)) {
      return mBackingPref.getLong(key, defValue);
    }

    if (mCachedValues.containsKey(key)) {
      final Object cachedValue = mCachedValues.get(key);

      if (cachedValue instanceof Long) {
        return (Long) cachedValue;
      }
    }
    return defValue;

  }

  @Nullable
  @Override
  public synchronized String getString(String key, String defValue) {
    if (!mCachedKeys.contains(key)) {
      return mBackingPref.getString(key, defValue);
    }

    if (mCachedValues.containsKey(key)) {
      final Object cachedValue = mCachedValues.get(key);
      // A cached null, stored by putString(key, null) where that is allowed, is returned as null
      // rather than defValue.
      if (cachedValue == null) {
        return null;
      }
      if (cachedValue instanceof String) {
        return (String) cachedValue;
      }
    }
    return defValue;
  }

  @Nullable
  @Override
  public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
    if (!mCachedKeys.contains(key)) {
      return mBackingPref.getStringSet(key, defValues);
    }

    if (mCachedValues.containsKey(key)) {
      final Object cachedValue = mCachedValues.get(key);
      if (cachedValue == null) {
        return null;
      }

      if (cachedValue instanceof Set<?>) {
        try {
          Set<String> s = (Set<String>) cachedValue;
          // Returns a copy, so callers can't change the cached set.
          return new HashSet<>(s);
        } catch (ClassCastException cce) {
          return defValues;
        }
      }
    }
    return defValues;
  }

  @Override
  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    // Listeners sit on the backing preferences, so they hear of a change when the backing editor
    // writes it, not when the overlay is updated.
    mBackingPref.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    mBackingPref.unregisterOnSharedPreferenceChangeListener(listener);
  }

  /**
   * Collects one batch of edits; the put and remove calls hold EDITOR_LOCK, so one editor can be
   * filled from several threads.
   */
  public class AccountPrefEditor implements Editor {

    public final Object EDITOR_LOCK = new Object();
    /**
     * Marker stored in mPendingChanges for a removed key, kept apart from a null value written by
     * putString.
     */
    public final Object REMOVE_SIGNAL = new Object();

    public final Editor mBackingPrefEdit;
    public final Map<String, Object> mPendingChanges;

    public boolean mClear;

    AccountPrefEditor() {
      mBackingPrefEdit = mBackingPref.edit();
      mPendingChanges = new HashMap<>();
    }

    @Override
    public void apply() {
      // The overlay is updated before persisting starts, so reads see the new values while the
      // disk write may still be pending.
      commitToMemory();
      persistToDisk();
    }

    @Override
    public Editor clear() {
      synchronized (EDITOR_LOCK) {
        mClear = true;

        // Marks all values of the backing preferences for removal
        mBackingPrefEdit.clear();

        return this;
      }
    }

    @Override
    public boolean commit() {
      apply();

      // Persisting may still be in progress; success is always reported
      return true;
    }

    public final void commitToMemory() {
      // Locks are taken editor first, then the outer preferences; readers take only the outer
      // lock.
      synchronized (EDITOR_LOCK) {
        // Make sure other threads can't mess with the cache up as we're updating it here
        synchronized (AppAccountSharedPreferences.this) {
          if (mClear) {
            // Fully clear the preferences
            mCachedValues.clear();
            mClear = false;
          } else {
            // Apply the pending changes
            for (Map.Entry<String, Object> entry : mPendingChanges.entrySet()) {
              // Adding the key even for a removal makes later reads use the overlay instead of
              // falling through to the old backing value.
              mCachedKeys.add(entry.getKey());

              if (entry.getValue() == REMOVE_SIGNAL) {
                mCachedValues.remove(entry.getKey());
              } else {
                mCachedValues.put(entry.getKey(), entry.getValue());
              }
            }

          }

          mPendingChanges.clear();
        }

      }
    }

    public final Completable emitPersistCompletable(final AppAccount account, final Editor prefEdit) {
      // Nothing runs until the Completable is subscribed; the account validity check happens at
      // that point, on the subscribing scheduler.
      return Completable.fromRunnable(new Runnable() {
        @Override
        public void run() {
          // Synchronize on the account's lock and check it's valid to make sure the account isn't being logged out or
          // isn't logging out
          synchronized (account.getValidityLock()) {
            // Check we're not editing preferences on a deleted or deleting account
            if (account.isValid()) {
              // This will commit at the caller thread, that's fine since that *is* the io thread
              prefEdit.commit();
            } else {
              LOGGER.warn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.");
            }
          }
        }
      });
    }

    public final void persistToDisk() {
      if (mAccountInfo.getAccount() == null) {
        // null account, just persist.
        mBackingPrefEdit.apply();
        return;
      }

      // The write is subscribed on mIoScheduler, so apply returns before the backing commit runs.
      emitPersistCompletable(mAccountInfo.getAccount(), mBackingPrefEdit)
          .subscribeOn(mIoScheduler)
          .subscribe();
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
      synchronized (EDITOR_LOCK) {
        mPendingChanges.put(key, value);
        mBackingPrefEdit.putBoolean(key, value);

        return this;
      }
    }

    @Override
    public Editor putFloat(String key, float value) {
      synchronized (EDITOR_LOCK) {
        mPendingChanges.put(key, value);
        mBackingPrefEdit.putFloat(key, value);

        return this;
      }
    }

    @Override
    public Editor putInt(String key, int value) {
      synchronized (EDITOR_LOCK) {
        mPendingChanges.put(key, value);
        mBackingPrefEdit.putInt(key, value);

        return this;
      }
    }

    @Override
    public Editor putLong(String key, long value) {
      synchronized (EDITOR_LOCK) {
        mPendingChanges.put(key, value);
        mBackingPrefEdit.putLong(key, value);

        return this;
      }
    }

    @Override
    public Editor putString(String key, String value) {
      synchronized (EDITOR_LOCK) {
        // Before Lollipop, a null key or null value is dropped from both the overlay and the
        // backing editor; from Lollipop on, a null value is recorded and later reads back as null.
        if (SystemUtils.isLollipopOrGreater() || (key != null && value != null)) {
          mPendingChanges.put(key, value);
          mBackingPrefEdit.putString(key, value);
        }

        return this;
      }
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
      synchronized (EDITOR_LOCK) {
        // The overlay gets its own copy, so later changes to the caller's set don't reach it; a
        // null set throws from this copy before anything is recorded.
        mPendingChanges.put(key, new HashSet<>(values));
        mBackingPrefEdit.putStringSet(key, values);

        return this;
      }
    }

    @Override
    public Editor remove(String key) {
      synchronized (EDITOR_LOCK) {
        // In the pending map this overwrites any earlier put for the key in the same batch, so put
        // then remove ends as a removal, and remove then put ends as a put.
        mPendingChanges.put(key, REMOVE_SIGNAL);
        mBackingPrefEdit.remove(key);

        return this;
      }
    }
  }
}
