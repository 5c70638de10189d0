/*
 * Snapshot of key-value store statistics: total and in-memory map counts, deleted and live key
 * counts, and disk bytes. All are final fields set once in the constructor and read through
 * getters.
 */
package com.evernote.market.imagecache;

public class KeyValueStoreInfo
{
  public final int mDeleted;
  public final long mDiskBytes;
  public final int mInMemoryMaps;
  public final int mKeys;
  public final int mTotalMaps;

  /**
   * diskBytes is taken as an int and widened into the long field, so the stored value can be at
   * most Integer.MAX_VALUE.
   */
  public KeyValueStoreInfo(int totalMaps, int inMemoryMaps, int deleted, int keys, int diskBytes)
  {
    this.mTotalMaps = totalMaps;
    this.mInMemoryMaps = inMemoryMaps;
    this.mDeleted = deleted;
    this.mKeys = keys;
    this.mDiskBytes = diskBytes;
  }

  public int getAliveKeyCount()
  {
    return this.mKeys;
  }

  public int getDeletedCount()
  {
    return this.mDeleted;
  }

  public int getInMemoryMapsCount()
  {
    return this.mInMemoryMaps;
  }

  public long getTotalDiskUsage()
  {
    return this.mDiskBytes;
  }

  public int getTotalMapsCount()
  {
    return this.mTotalMaps;
  }
}
