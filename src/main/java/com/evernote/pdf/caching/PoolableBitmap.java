/*
 * Wraps a Bitmap so a snooker Pool can hold it; the pool tracks membership through the pooled flag
 * and chains instances through the next link.
 */
package com.evernote.pdf.caching;

import android.graphics.Bitmap;

import com.jakewharton.snooker.Poolable;

public class PoolableBitmap implements Poolable<PoolableBitmap>
{
    public Bitmap mBitmap;

    public boolean mPooled;

    public PoolableBitmap mNext;

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    @Override
    public boolean isPooled()
    {
        return mPooled;
    }

    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    @Override
    public void setPooled(boolean pooled)
    {
        mPooled = pooled;
    }

    // Linked-list link used by the pool to chain poolable objects
    @Override
    public PoolableBitmap getNextPoolable()
    {
        return mNext;
    }

    @Override
    public void setNextPoolable(PoolableBitmap next)
    {
        mNext = next;

    }

}
