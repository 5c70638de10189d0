package com.evernote.market.imagecache;

import android.graphics.Bitmap;

/**
 * Store keyed by byte arrays that holds raw bytes or bitmaps. Every method throws a checked
 * Exception except contains, getStoreInfo and updateLastAccessTime.
 */
public abstract interface IKeyValueStore
{
  public abstract void close()
    throws Exception;

  public abstract boolean compact(int paramInt, float paramFloat)
    throws Exception;

  public abstract boolean contains(byte[] paramArrayOfByte);

  public abstract boolean delete(byte[] paramArrayOfByte)
    throws Exception;

  /**
   * Hands the value to the callback instead of returning it.
   */
  public abstract void get(byte[] paramArrayOfByte, IKeyValueStoreCallback paramIKeyValueStoreCallback)
    throws Exception;

  public abstract byte[] get(byte[] paramArrayOfByte)
    throws Exception;

  public abstract Bitmap getBitmap(byte[] paramArrayOfByte)
    throws Exception;

  public abstract KeyValueStoreInfo getStoreInfo();

  public abstract void put(byte[] paramArrayOfByte, Bitmap paramBitmap)
    throws Exception;

  public abstract void put(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws Exception;

  public abstract void putCompressedBitmap(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws Exception;

  public abstract void updateLastAccessTime(byte[] paramArrayOfByte);
}
