/*
 * Wraps another Cursor, and every method here passes its call on to that cursor. Reads of typed
 * column values, move and moveToPosition are logged at info level. Single steps such as
 * moveToFirst, moveToLast, moveToNext and moveToPosition's neighbours moveToPrevious are logged at
 * debug. The wrapper keeps no state of its own besides the cursor and logger, so position,
 * observers and closing are all the wrapped cursor's. Use from to build one, since it handles a
 * null cursor or logger.
 */
package com.evernote.ui.helper;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;

public class LoggableCursor implements Cursor {
    /**
     * Used by from when the caller passes no logger.
     */
    public static final Logger DEFAULT_LOGGER = Logger.getLogger("LoggableCursor");

    /**
     * The constructor does not check this, so a null cursor makes every forwarded call throw
     * NullPointerException.
     */
    public Cursor mCursor;
    public Logger LOGGER;

    public LoggableCursor(Cursor cursor, Logger logger) {
        mCursor = cursor;
        LOGGER = logger;
    }

    /**
     * For a null cursor this returns null instead of a wrapper, so callers can pass a query result
     * straight through. A null logger falls back to DEFAULT_LOGGER.
     */
    public static LoggableCursor from(Cursor cursor, Logger logger) {
        if (cursor == null) {
            return null;
        } else {
            if (logger == null) {
                logger = DEFAULT_LOGGER;
            }
            return new LoggableCursor(cursor, logger);
        }
    }

    @Override
    public boolean isLast() {
        return mCursor.isLast();
    }

    @Override
    public void close() {
        // Closing the wrapper closes the wrapped cursor, since it holds no resources of its own.
        mCursor.close();
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        mCursor.copyStringToBuffer(columnIndex, buffer);
    }

    @Deprecated
    @Override
    public void deactivate() {
        mCursor.deactivate();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        // Each typed getter logs only the column index, not the value read.
        LOGGER.info("getBlob(columnIndex=" + columnIndex + ")");
        return mCursor.getBlob(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return mCursor.getColumnCount();
    }

    @Override
    public int getColumnIndex(String columnName) {
        return mCursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return mCursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return mCursor.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return mCursor.getColumnNames();
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public double getDouble(int columnIndex) {
        LOGGER.info("getDouble(columnIndex=" + columnIndex + ")");
        return mCursor.getDouble(columnIndex);
    }

    @Override
    public Bundle getExtras() {
        return mCursor.getExtras();
    }

    @Override
    public float getFloat(int columnIndex) {
        LOGGER.info("getFloat(columnIndex=" + columnIndex + ")");
        return mCursor.getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        LOGGER.info("getInt(columnIndex=" + columnIndex + ")");
        return mCursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        LOGGER.info("getLong(columnIndex=" + columnIndex + ")");
        return mCursor.getLong(columnIndex);
    }

    /**
     * TargetApi only silences the lint API check; the wrapped cursor's method still needs the API
     * level it names.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri getNotificationUri() {
        return mCursor.getNotificationUri();
    }

    @Override
    public int getPosition() {
        return mCursor.getPosition();
    }

    @Override
    public short getShort(int columnIndex) {
        LOGGER.info("getShort(columnIndex=" + columnIndex + ")");
        return mCursor.getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        LOGGER.info("getString(columnIndex=" + columnIndex + ")");
        return mCursor.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        return mCursor.getType(columnIndex);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return mCursor.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        return mCursor.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return mCursor.isBeforeFirst();
    }

    @Override
    public boolean isClosed() {
        return mCursor.isClosed();
    }

    @Override
    public boolean isFirst() {
        return mCursor.isFirst();
    }

    @Override
    public boolean isNull(int columnIndex) {
        return mCursor.isNull(columnIndex);
    }

    @Override
    public boolean move(int offset) {
        // Relative and absolute jumps are logged at info, while single steps below use debug.
        LOGGER.info("move(offset=" + offset + ")");
        return mCursor.move(offset);
    }

    @Override
    public boolean moveToFirst() {
        LOGGER.debug("moveToFirst()");
        return mCursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        LOGGER.debug("moveToLast()");
        return mCursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        LOGGER.debug("moveToNext()");
        return mCursor.moveToNext();
    }

    @Override
    public boolean moveToPosition(int position) {
        LOGGER.info(
                "moveToPosition(position=" + position + ")");
        return mCursor.moveToPosition(position);
    }

    @Override
    public boolean moveToPrevious() {
        LOGGER.debug("moveToPrevious()");
        return mCursor.moveToPrevious();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        mCursor.registerContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mCursor.registerDataSetObserver(observer);
    }

    @Deprecated
    @Override
    public boolean requery() {
        // This forwards to the deprecated requery, whose result depends entirely on the wrapped
        // cursor.
        return mCursor.requery();
    }

    @Override
    public Bundle respond(Bundle extras) {
        return mCursor.respond(extras);
    }

    /**
     * As with getNotificationUri, the annotation does not guard the call on older platforms.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void setExtras(Bundle bundle) {
        mCursor.setExtras(bundle);
    }

    @Override
    public void setNotificationUri(ContentResolver resolver, Uri uri) {
        // Notification and observer registration go to the wrapped cursor, so change events never
        // pass through this wrapper or its logger.
        mCursor.setNotificationUri(resolver, uri);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        mCursor.unregisterContentObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mCursor.unregisterDataSetObserver(observer);
    }

}
