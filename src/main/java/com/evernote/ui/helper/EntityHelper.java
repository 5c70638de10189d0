package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.TimeUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Base for cursor-backed list helpers. Accessors move the cursor and read a column under
 * CURSOR_LOCK, so no other thread can move it between the two steps. Errors are caught and a
 * default value is returned.
 */
public abstract class EntityHelper implements Closeable {

  static public interface HelperRefreshListener {
    void onRefresh(EntityHelper helper);

    void onNextChunk(EntityHelper helper);
  }

  public static final Logger LOGGER = Logger.getLogger(EntityHelper.class);

  /**
   * Every move-then-read on mCursor must hold this lock. getCount and isClosed read without it.
   */
  final public Object CURSOR_LOCK = new Object();
  /**
   * Instance of {@link com.evernote.client.AppAccount}
   */
  public final AppAccount mAccount;
  public Calendar mCal = null;
  public Context mContext = null;
  public Cursor mCursor = null;
  public TimeUtils.DateTimeStrategy mDateTimeStrategy = null;
  public HelperRefreshListener mRefreshListener = null;

  public EntityHelper(@NonNull final AppAccount account) {
    mCal = Calendar.getInstance();
    mContext = Evernote.getEvernoteApplicationContext();
    this.mAccount = account;
  }

  @CallSuper
  public void clean() {
    closeCursor();

    if (mContext != null) {
      mContext = null;
    }

    mRefreshListener = null;
  }

  @Override
  @CallSuper
  public void close() throws IOException {
    clean();
  }

  public void closeCursor() {
    synchronized (CURSOR_LOCK) {
      try {
        // The field is cleared only when the cursor was still open. An already closed cursor stays
        // referenced, and isClosed still reports true.
        if (mCursor != null && !mCursor.isClosed()) {
          mCursor.close();
          mCursor = null;
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * The default builds no list and returns false. Subclasses that build lists override these
   * overloads.
   */
  public boolean createList() {
    return false;

  }

  public boolean createList(Uri uri) {
    return false;
  }

  public boolean createList(@NonNull NotesHelper.Sort sort, Filter filter) {
    return false;
  }

  /**
   * Delete an entity with the given position in the list
   *
   * @param position the position of item in list
   */
  public int delete(int position) {
    return 0;
  }

  public abstract int getCountBySql();

  /**
   * Get the creation date for the entity with the given position in the list. For some types of
   * lists, this method won't be implemented and will return null.
   *
   * @param position the position of item in list
   * @return the date of creation for the entity
   */
  public String getDateCreated(int position) {
    return null;
  }

  /**
   * This method returns the timestamp of the note specified by the position
   */

  public long getDateCreatedMs(int position) {
    // -1 means no timestamp is available for this kind of list.
    return -1;
  }

  /**
   * Get the modification date for the entity with the given position in the list. For some types
   * of lists, this method won't be implemented and will return null.
   *
   * @param position the position of item in list
   * @return the date of modification for the entity
   */
  public String getDateUpdated(int position) {
    return null;
  }

  /**
   * This method returns the timestamp of the note specified by the position
   */

  public long getDateUpdatedMs(int position) {
    return -1;
  }

  public int getGroupCount() {
    return 0;
  }

  /**
   * Get the guid for the entity with the given position in the list. For some types of lists, this
   * method won't be overridden and will return null.
   *
   * @param position the position of item in list
   * @return the guid for the entity
   */
  public String getGuid(int position) {
    return null;
  }

  /**
   * Returns 0 when the cursor is null or closed, or the row or column is invalid, so 0 cannot be
   * told apart from a failure.
   */
  public int getInt(int rowIndex, int type) {
    int cnt = 0;
    try {
      synchronized (CURSOR_LOCK) {
        mCursor.moveToPosition(rowIndex);
        cnt = mCursor.getInt(type);
      }
    } catch (Exception e) {
      LOGGER.error("getInt()::error=", e);
    }
    return cnt;
  }

  public long getLong(int rowIndex, int type) {
    long cnt = 0;
    try {
      synchronized (CURSOR_LOCK) {
        mCursor.moveToPosition(rowIndex);
        cnt = mCursor.getLong(type);
      }
    } catch (Exception e) {
      LOGGER.error("getLong()::error=", e);
    }
    return cnt;
  }

  public int getCount() {
    int cnt = 0;
    try {
      if (mCursor != null && !mCursor.isClosed()) {
        cnt = mCursor.getCount();
      }
    } catch (Exception e) {
      LOGGER.error("getCount()::error", e);
    }
    return cnt;
  }

  /**
   * This method returns all the relevant entries in the list
   */

  public abstract List<? extends Item> groupBy();

  /**
   * Returns the update sequence number of the entity at the given position, or -1.
   */

  public int getUSN(int position) {
    return -1;
  }

  public String getTitle(int position) {
    return null;
  }

  /**
   * Returns null on any error, and the error is not logged.
   */
  public byte[] getBlob(int position, int blobCol) {
    byte[] value = null;
    try {
      synchronized (CURSOR_LOCK) {
        mCursor.moveToPosition(position);
        value = mCursor.getBlob(blobCol);
      }
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * This method returns the string value of the given column for the given entry
   *
   * @param position ordinal number of entry
   * @param col      column's index
   * @return the string value of the column, or null on error
   */
  public String getString(int position, int col) {
    String value = null;
    try {
      synchronized (CURSOR_LOCK) {
        mCursor.moveToPosition(position);
        value = mCursor.getString(col);
      }
    } catch (Exception e) {
      //not tracked
    }
    return value;
  }

  public Double getNullableDouble(int position, int col) {
    Double value = null;
    try {
      synchronized (CURSOR_LOCK) {
        mCursor.moveToPosition(position);
        // isNull is checked first, so a NULL column yields null instead of a number.
        if (!mCursor.isNull(col)) {
          value = mCursor.getDouble(col);
        }
      }
    } catch (Exception e) {
      LOGGER.error("getNullableDouble()::error=", e);
    }
    return value;
  }

  public String getDateString(int position, int col) {
    String value = null;
    try {
      long timestamp = 0;
      // Only the cursor read holds the lock. Formatting runs after it is released.
      synchronized (CURSOR_LOCK) {
        mCursor.moveToPosition(position);
        timestamp = mCursor.getLong(col);
      }
      // With no strategy set, the short date format is used.
      if (mDateTimeStrategy == null) {
        LOGGER.info("!!! You should create date-time strategy for list of items");
        value = TimeUtils.getShortDateString(mContext, timestamp);
      } else {
        value = mDateTimeStrategy.getDateString(mContext, timestamp);
      }
    } catch (Exception e) {
      LOGGER.error("getDateString::", e);
    }
    return value;
  }

  public boolean isClosed() {
    // A helper that never had a cursor counts as closed.
    boolean result = true;
    try {
      if (mCursor != null) {
        result = mCursor.isClosed();
      }
    } catch (Exception e) {
    }

    return result;
  }

  public boolean isEmpty() {
    return getCount() == 0;
  }

  /**
   * Returns true only when the requery succeeded and produced rows. The listener is told about any
   * successful requery, even one that came back empty.
   */
  public boolean refresh() {
    boolean ok = false;
    try {
      if (mCursor != null && !mCursor.isClosed()) {
        ok = mCursor.requery();
        if (ok && mRefreshListener != null) {
          mRefreshListener.onRefresh(this);
        }
        if (mCursor.getCount() == 0) {
          // this is a bit weird, we return false instead of ok because of no records in cursor
          LOGGER.debug("refresh() returning false, because cursor is empty");
          ok = false;
        }
      }
    } catch (Exception e) {
      LOGGER.error("refresh()", e);
    }

    return ok;
  }

  public void setDateTimeStrategy(@NonNull TimeUtils.DateTimeStrategy dts) {
    mDateTimeStrategy = dts;
  }

  public void setRefreshListener(HelperRefreshListener refreshListener) {
    this.mRefreshListener = refreshListener;
  }

  /**
   * Simple method for checking whether a helper is empty or not.
   * <p/>
   * Helper could be used to check for empty lists.
   *
   * @param helper
   * @return True when the helper is null or has an empty list, false if it has a non-zero
   * list count.
   */
  public static boolean isEmpty(EntityHelper helper) {
    // A null helper counts as empty.
    return helper == null || helper.isEmpty();
  }

  public static abstract class Item implements Comparable<Item> {

  }

}
