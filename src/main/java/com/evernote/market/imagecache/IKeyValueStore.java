/*
 * Declares a store keyed by byte arrays that holds raw bytes and Android bitmaps. Values can be
 * returned directly or handed to a callback. The store also supports deletion, compaction,
 * access-time updates, statistics and closing.
 */
package com.evernote.market.imagecache;

import android.graphics.Bitmap;

public abstract interface IKeyValueStore
{
  public abstract void close()
    throws Exception;

  public abstract boolean compact(int algorithm, float factor)
    throws Exception;

  public abstract boolean contains(byte[] key);

  public abstract boolean delete(byte[] key)
    throws Exception;

  /**
   * Hands the value to callback.value as a buffer with a position and length, rather than
   * returning it.
   */
  public abstract void get(byte[] key, IKeyValueStoreCallback callback)
    throws Exception;

  public abstract byte[] get(byte[] key)
    throws Exception;

  public abstract Bitmap getBitmap(byte[] key)
    throws Exception;

  public abstract KeyValueStoreInfo getStoreInfo();

  public abstract void put(byte[] key, Bitmap bitmap)
    throws Exception;

  public abstract void put(byte[] key, byte[] value)
    throws Exception;

  public abstract void putCompressedBitmap(byte[] key, byte[] value)
    throws Exception;

  public abstract void updateLastAccessTime(byte[] key);
}
