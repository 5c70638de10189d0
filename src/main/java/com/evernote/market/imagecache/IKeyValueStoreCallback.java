/*
 * Receives a stored value as a region of a ByteBuffer, given by its position and length.
 */
package com.evernote.market.imagecache;

import java.nio.ByteBuffer;

public abstract interface IKeyValueStoreCallback
{
  public abstract void value(ByteBuffer buffer, int position, int length);
}
