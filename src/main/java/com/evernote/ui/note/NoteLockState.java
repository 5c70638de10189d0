/*
 * Keeps a note's lock and last-edit state and carries it across instance-state saves in an Android
 * Bundle. Every Bundle key is keyPrefix plus one of the SI_ suffixes, so several instances can
 * share one Bundle. saveInstanceState writes the state and init reads it back. Both touch the edit
 * fields only when mIsLockable is true. getEditedMessage turns the edit fields into one of four
 * localized "updated" strings, using two formatters that are created lazily and then cached on the
 * instance.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obnevio.everconnection.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Class used to keep mutable note lock information.
public class NoteLockState {

    /**
     * Key suffixes. Each is appended to keyPrefix, so with prefix "a_" the lockable flag is stored
     * under "a_is_lockable".
     */
    public final static String SI_LAST_EDITED_TIME = "last_edited_time";
    public final static String SI_LAST_EDITED_USER = "last_edited_user";
    public final static String SI_IS_LOCKABLE = "is_lockable";
    public final static String SI_UPDATE_LATER_DIMISSED = "update_later_dimissed";
    public boolean mIsLockable;
    public boolean mUpdateLaterDismissed;
    public String mLastEditedUser;
    public long mLastEditedTime;

    /**
     * Both formatters stay null until getEditedMessage first needs them, and are reused after
     * that.
     */
    public SimpleDateFormat mGenericDateformat;
    public SimpleDateFormat mGenericTimeformat;
    /**
     * Stops two instances with different prefixes from overwriting each other's values in the same
     * Bundle.
     */
    public final String keyPrefix;

    public NoteLockState(@NonNull String keyPrefix) {
        this.keyPrefix = keyPrefix;
    };

    public void init(Bundle bundle) {

        // A missing key reads as false. In that case the other fields keep whatever values they
        // already had; they are not reset.
        mIsLockable = bundle.getBoolean(keyPrefix + SI_IS_LOCKABLE);
        if (mIsLockable) {
            // read out state information
            mUpdateLaterDismissed = bundle.getBoolean(keyPrefix + SI_UPDATE_LATER_DIMISSED);
            mLastEditedUser = bundle.getString(keyPrefix + SI_LAST_EDITED_USER);
            mLastEditedTime = bundle.getLong(keyPrefix + SI_LAST_EDITED_TIME);
        }
    }

    /**
     * After this, getEditedMessage takes its first branch and returns the plain "updated" text.
     */
    public void resetEditUser() {
        mLastEditedUser = null;
        mLastEditedTime = 0L;
    }

    /**
     * The branch depends on which fields are set. With no user it returns the generic text. With a
     * user but a time of 0 it returns the user-only text. Otherwise it adds a time for edits made
     * today, or a full date for older edits. Example: user "Ann" edited today at 15:30, giving the
     * time part "3:30 PM".
     */
    public String getEditedMessage(Context context) {
        if (mLastEditedUser == null) {
            return context.getString(R.string.note_updated);
        } else if (mLastEditedTime == 0) {
            return context.getString(R.string.note_updated_with_user, mLastEditedUser);
        } else {
            String msg;
            if (isEditedToday()) {
                if (mGenericTimeformat == null) {
                    mGenericTimeformat = new SimpleDateFormat("h:m a");
                }
                String time = mGenericTimeformat.format(new Date(mLastEditedTime));
                msg = context.getString(R.string.note_updated_with_user_time, mLastEditedUser, time);
            } else {
                if (mGenericDateformat == null) {
                    mGenericDateformat = new SimpleDateFormat("MMM d yyyy h:m a");
                }
                String date = mGenericDateformat.format(new Date(mLastEditedTime));
                msg = context.getString(R.string.note_updated_with_user_date, mLastEditedUser, date);
            }
            return msg;
        }
    }

    public final boolean isEditedToday() {

        // Uses the default time zone, so an edit at 23:59 yesterday counts as not today even if it
        // was only minutes ago.
        Calendar now = Calendar.getInstance();
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(mLastEditedTime);
        boolean today =
                (localCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) &&
                        (localCalendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));
        return today;

    }

    /**
     * Mirrors init. When the note is not lockable, only the flag is written, and init then skips
     * reading the rest.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putBoolean(keyPrefix + SI_IS_LOCKABLE, mIsLockable);
        if (mIsLockable) {
            outState.putBoolean(keyPrefix + SI_UPDATE_LATER_DIMISSED, mUpdateLaterDismissed);
            outState.putString(keyPrefix + SI_LAST_EDITED_USER, mLastEditedUser);
            outState.putLong(keyPrefix + SI_LAST_EDITED_TIME, mLastEditedTime);
        }
    }

}
