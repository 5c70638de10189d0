/*
 * Describes which notes a list should show, and turns that description into a content-provider URI
 * string and an SQL WHERE clause. Callers first pick the filter kind and its key through the
 * setFilter overloads. They can then add WHERE fragments through the content-class, location,
 * reminder and other-clause setters. getUri picks a base URI from mFilterBy, mbIsLinked and
 * mKeywordSearch, and getWhereClause joins the non-empty fragments with AND. setContentClass and
 * setRemindersOnlySubscribed read mbIsLinked at the moment they run, so the filter kind should be
 * set before them.
 */
package com.evernote.ui.helper;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.client.AppAccount;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Objects;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the filters that are applied to a note list.
 */
public class NotesFilter implements Filter, Cloneable {
    public static final Logger LOGGER = Logger.getLogger(NotesFilter.class);
    // Filter Types
    public static final int FILTER_BY_ALL_PERSONAL_NOTES = 0;
    public static final int FILTER_BY_TAGS = 1;
    public static final int FILTER_BY_NOTEBOOKS = 2;
    public static final int FILTER_BY_QUERY = 3;
    public static final int FILTER_BY_NOTE = 4;
    public static final int FILTER_BY_STACK = 5;
    public static final int FILTER_BY_ALL_LINKED_NOTES = 6;
    public static final int FILTER_BY_ALL_BUSINESS_NOTES = 7;
    /**
     * Has no case of its own in getUri, so it falls to the default active-notes URI, linked or
     * personal.
     */
    public static final int FILTER_BY_CURRENT_ALL_NOTES = 8;
    public static final int FILTER_BY_QUERY_IN_BUSINESS = 9;
    /**
     * setFilter never stores this value: every overload that receives it rewrites it to
     * FILTER_BY_TAGS.
     */
    public static final int FILTER_BY_LINKED_TAGS = 10;
    public static final int FILTER_BY_RELATED_NOTES_BY_NOTE = 11;
    public static final int FILTER_BY_RELATED_NOTES_BY_KEYWORDS = 12;
    public static final int FILTER_BY_ALL_ACCOUNT_NOTES = 13;
    public static final int FILTER_BY_INACTIVE_PERSONAL_NOTES = 14;
    public static final int FILTER_BY_INACTIVE_BUSINESS_NOTES = 15;
    public static final int FILTER_BY_NOTE_INACTIVE = 16;
    public static final int FILTER_BY_QUERY_ALL_NOTES = 17;
    /**
     * Like FILTER_BY_CURRENT_ALL_NOTES, this is served by the default branch of getUri.
     */
    public static final int FILTER_BY_ALL_USER_NOTES = 18;

    /**
     * Meaning depends on mFilterBy (tag, notebook, note or stack key, or search key); getUri
     * appends it as a path segment for those filter kinds.
     */
    public String mKey = null;
    // The linked notebook guid of the current filter
    public String mLinkedNBGuid = null;
    /**
     * One of the FILTER_BY constants; it selects the branch in getUri and whether getWhereClause
     * adds the business clause.
     */
    public int mFilterBy = FILTER_BY_ALL_PERSONAL_NOTES;
    /**
     * Selects linked tables and URIs, and the column prefix used by setContentClass.
     */
    public boolean mbIsLinked = false;
    /**
     * Only read for tag and notebook filters, where it swaps the plain URI for the keyword search
     * URI.
     */
    public boolean mKeywordSearch = false;
    public String mLocationWhereClause = null;

    /**
     * Built up by setOtherWhereClause; when it is non-null, a tags filter's URI also drops mKey.
     */
    public String mOtherWhereClause = null;
    public String mContentClassWhereClause = null;

    /**
     * Scratch calendar used by the reminder setters to zero hour, minute and second of the given
     * day before taking its epoch milliseconds.
     */
    public final Calendar mCalendar = Calendar.getInstance();
    /**
     * Second path segment, after mKey, of the related-notes-by-keywords URI.
     */
    public String mSubKey = null;
    /**
     * Replaced by each reminder setter and extended by setRemindersOnlySubscribed; when non-empty,
     * isRemindersFilter reports true.
     */
    public String mReminderWhereClause = null;

    public List<ContentClass> mContentClass = null;

    /**
     * Must be non-null: equals calls its equals, and getWhereClause reads its login state and
     * business id.
     */
    public AppAccount mAccount;

    public NotesFilter(AppAccount account) {
        mAccount = account;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this check, so equals(null) returns false.
        if (!(o instanceof NotesFilter)) {
            return false;
        }
        NotesFilter c = (NotesFilter) o;
        // Filters are equal when their derived strings match, so different raw fields that produce
        // the same URI and WHERE clause still compare equal.
        return c == this || (TextUtils.equals(getWhereClause(), c.getWhereClause()) &&
                TextUtils.equals(getFilterKey(), c.getFilterKey()) &&
                TextUtils.equals(getLinkedNB(), c.getLinkedNB()) &&
                TextUtils.equals(getUri(), c.getUri())
                && mAccount.equals(c.mAccount)
                );
    }

    public int getFilterBy() {
        return mFilterBy;
    }

    public String getFilterKey() {
        return mKey;
    }

    public final Uri getKeywordSearchUri() {
        // Uses the stored linked flag and forAllAcct false, so a linked filter without a notebook
        // guid gets the business search URI rather than null.
        return getKeywordSearchUri(mbIsLinked, false);
    }

    @Nullable
    public final Uri getKeywordSearchUri(boolean searchLinked, boolean forAllAcct) {
        Uri notesUri = null;
        if (!searchLinked) {
            notesUri = EvernoteContract.Searches.CONTENT_URI.buildUpon()
                    .appendPath(mKey).build();
        } else if (mLinkedNBGuid != null) {
            notesUri = EvernoteContract.LinkedSearches.CONTENT_URI.buildUpon()
                    .appendEncodedPath(mLinkedNBGuid).appendPath(mKey).build();
        } else if (!forAllAcct) {
            notesUri = EvernoteContract.LinkedSearches.CONTENT_BUSINESS_URI.buildUpon()
                    .appendPath(mKey).build();
        }
        return notesUri;
    }

    public String getLinkedNB() {
        return mLinkedNBGuid;
    }

    @Override
    public String getUri() {
        Uri notesUri = null;
        // Each branch derives one URI. Example: FILTER_BY_NOTEBOOKS with key "k", unlinked and no
        // keyword search, gives the Notebooks URI plus "/k/notes".
        switch (mFilterBy) {
            case FILTER_BY_ALL_PERSONAL_NOTES:
                notesUri = (mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI :
                        EvernoteContract.Notes.CONTENT_URI_PERSONAL);
                break;
            case FILTER_BY_TAGS:
                if (mKeywordSearch) {
                    notesUri = getKeywordSearchUri();
                } else {
                    Uri tagsUri = (mbIsLinked ? EvernoteContract.LinkedTags.CONTENT_URI
                            : EvernoteContract.Tags.CONTENT_URI);
                    // With an other-clause set, the tag key is left out of the path, giving the
                    // tag-level notes URI instead of one tag's notes.
                    if (mOtherWhereClause != null) {
                        notesUri = tagsUri.buildUpon().appendEncodedPath("notes").build();
                    } else {
                        notesUri = tagsUri.buildUpon().appendPath(mKey).appendEncodedPath("notes").build();
                    }
                }
                break;
            case FILTER_BY_NOTEBOOKS:
                if (mKeywordSearch) {
                    notesUri = getKeywordSearchUri();
                } else {
                    Uri notebooksUri = (mbIsLinked ? EvernoteContract.LinkedNotebooks.CONTENT_URI
                            : EvernoteContract.Notebooks.CONTENT_URI);
                    notesUri = notebooksUri.buildUpon().appendPath(mKey).appendEncodedPath("notes")
                            .build();
                }
                break;
            case FILTER_BY_QUERY:
                // Passes forAllAcct true, so a linked query with no notebook guid yields a null
                // URI.
                notesUri = getKeywordSearchUri(mbIsLinked, true);
                break;
            case FILTER_BY_QUERY_IN_BUSINESS:
                // Always takes the linked branch, whatever mbIsLinked holds.
                notesUri = getKeywordSearchUri(true, false);
                break;
            case FILTER_BY_NOTE:
                Uri notes = (mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI :
                        EvernoteContract.Notes.CONTENT_URI_ACTIVE);
                notesUri = notes.buildUpon().appendPath(mKey).build();
                break;
            case FILTER_BY_STACK:
                notesUri = (mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                        : EvernoteContract.Notes.CONTENT_URI_ACTIVE).buildUpon()
                        .appendEncodedPath("stack").appendPath(mKey).build();
                break;
            // Both kinds share the linked-notes URI; getWhereClause adds the business restriction
            // for the business kind.
            case FILTER_BY_ALL_LINKED_NOTES:
            case FILTER_BY_ALL_BUSINESS_NOTES:
                notesUri = EvernoteContract.LinkedNotes.CONTENT_URI;
                break;
            case FILTER_BY_RELATED_NOTES_BY_NOTE:
                notesUri = (mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI :
                        EvernoteContract.Notes.CONTENT_URI_RELATED_NOTES);
                break;
            case FILTER_BY_RELATED_NOTES_BY_KEYWORDS:
                // When linked, mKey and mSubKey are not used.
                notesUri = (mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                        : EvernoteContract.Notes.CONTENT_URI_RELATED_NOTES_BY_KEYWORD
                        .buildUpon().appendPath(mKey).appendPath(mSubKey).build());
                break;
            case FILTER_BY_ALL_ACCOUNT_NOTES:
                notesUri = EvernoteContract.Notes.CONTENT_URI_ALL_ACCOUNT_NOTES;
                break;
            case FILTER_BY_INACTIVE_PERSONAL_NOTES:
                notesUri = EvernoteContract.Notes.CONTENT_URI_INACTIVE;
                break;
            case FILTER_BY_INACTIVE_BUSINESS_NOTES:
                notesUri = mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI_INACTIVE :
                        EvernoteContract.LinkedNotes.CONTENT_URI_INACTIVE;
                break;
            case FILTER_BY_NOTE_INACTIVE:
                notesUri = EvernoteContract.getBaseNoteUri(true, mbIsLinked)
                        .buildUpon().appendPath(mKey).build();
                break;
            case FILTER_BY_QUERY_ALL_NOTES:
                notesUri = EvernoteContract.Searches.CONTENT_URI_ALL.buildUpon()
                        .appendPath(mKey).build();
                break;
            // Covers FILTER_BY_CURRENT_ALL_NOTES, FILTER_BY_ALL_USER_NOTES and any value without
            // its own case.
            default:
                notesUri = (mbIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI :
                        EvernoteContract.Notes.CONTENT_URI_ACTIVE);
                break;
        }

        // The URI can only be null when a keyword search branch returned null.
        return (notesUri == null ? null : notesUri.toString());
    }

    @Override
    public String getWhereClause() {
        StringBuilder whereClause = new StringBuilder();

        boolean appendAnd = false;

        // appendAnd records whether anything has been written yet, so no fragment starts with a
        // stray AND.
        if (!TextUtils.isEmpty(mOtherWhereClause)) {
            whereClause.append(mOtherWhereClause);
            appendAnd = true;
        }

        if (!TextUtils.isEmpty(mReminderWhereClause)) {
            if (appendAnd) {
                whereClause.append(" AND ");
            }
            whereClause.append(mReminderWhereClause);
            appendAnd = true;
        }

        if (!TextUtils.isEmpty(mLocationWhereClause)) {
            if (appendAnd) {
                whereClause.append(" AND ");
            }
            whereClause.append(mLocationWhereClause);
            appendAnd = true;
        }

        if (!TextUtils.isEmpty(mContentClassWhereClause)) {
            if (appendAnd) {
                whereClause.append(" AND ");
            }
            whereClause.append(mContentClassWhereClause);
            appendAnd = true;
        }

        // If business content is being included, append additional clause to filter
        // linked notebooks from business.
        if ((mFilterBy == FILTER_BY_ALL_BUSINESS_NOTES ||
                mFilterBy == FILTER_BY_INACTIVE_BUSINESS_NOTES) && mAccount.isLoggedIn()) {
            if (appendAnd) {
                whereClause.append(" AND ");
            }

            // The business id is appended unquoted, followed by the provider's
            // synced-linked-notebooks condition.
            whereClause
                    .append("remote_notebooks")
                    .append(".")
                    .append("business_id")
                    .append("=")
                    .append(mAccount.info().getBusinessId())
                    .append(" AND ")
                    .append(EvernoteProvider.SYNCED_LINKED_NOTEBOOKS);
        }

        // Returns null rather than an empty string when no fragment applies.
        return whereClause.length() > 0 ? whereClause.toString() : null;
    }

    /**
     * Check if this filter includes a certain content class.
     *
     * @param contentClass The content class to check.
     * @return Whether or not {@link #setContentClass} was called and resulted in this
     * content class being filtered.
     */
    public boolean hasContentClass(ContentClass contentClass) {
        return mContentClass != null && mContentClass.contains(contentClass);
    }

    /**
     * Hashes the same derived values that equals compares. The account is not hashed.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getWhereClause(), getFilterKey(), getLinkedNB(), getUri());
    }

    public boolean isFilterByInactiveNotes() {
        // Only the two inactive-list kinds count; FILTER_BY_NOTE_INACTIVE is not included.
        return this.mFilterBy == FILTER_BY_INACTIVE_BUSINESS_NOTES || this.mFilterBy == FILTER_BY_INACTIVE_PERSONAL_NOTES;
    }

    public boolean isLinked() {
        return mbIsLinked;
    }

    public boolean isRemindersFilter() {
        return !TextUtils.isEmpty(mReminderWhereClause);
    }

    public boolean matchTag(String tagGuid) {
        // True only for a tags filter whose key equals the guid; TextUtils.equals also treats two
        // nulls as equal.
        return FILTER_BY_TAGS == getFilterBy() && TextUtils.equals(getFilterKey(), tagGuid);
    }

    /**
     * Set the content classes to filter by.
     *
     * @param contentClass Content classes to filter the notes by.
     */
    public void setContentClass(@NonNull ContentClass... contentClass) {
        // The array is wrapped by Arrays.asList, which gives a fixed-size list backed by the
        // array.
        setContentClass(Arrays.asList(contentClass));
    }

    public void setContentClass(@NonNull List<ContentClass> contentClass) {
        // The list is kept by reference. An empty list returns early and leaves any earlier
        // content-class clause in place.
        mContentClass = contentClass;
        if (mContentClass.isEmpty()) {
            return;
        }

        // The column prefix follows mbIsLinked as it stands now, so a later change of the linked
        // flag does not rewrite this clause.
        final String key = (mbIsLinked ? "linked_notes.content_class" : "notes.content_class");
        // One class gives, for example, notes.content_class = 'x'. Two give notes.content_class IN
        // ('x','y'), with each value quoted and escaped by DatabaseUtils.
        if (mContentClass.size() == 1) {
            mContentClassWhereClause =
                    key + " = " +
                            DatabaseUtils.sqlEscapeString(
                                    mContentClass.get(0).value());

        } else {
            final StringBuilder classes = new StringBuilder();
            classes.append("(");
            DatabaseUtils.appendEscapedSQLString(classes, mContentClass.get(0).value());
            for (int i = 1; i < mContentClass.size(); ++i) {
                classes.append(",");
                DatabaseUtils.appendEscapedSQLString(classes, mContentClass.get(i).value());
            }

            classes.append(")");

            mContentClassWhereClause = key + " IN " + classes.toString();
        }
    }

    public void setFilter(int filterBy, String key, String linkedNb) {
        // The notebook guid decides the linked flag, and keyword search is turned off.
        setFilter(filterBy, key, linkedNb, false, !TextUtils.isEmpty(linkedNb));
    }

    public void setFilter(int filterBy, String key, String linkedNb,
                          boolean isKeywordSearch, boolean isLinked) {
        // Delegates to the three-argument form with linked forced on; that form leaves
        // mLinkedNBGuid and mKeywordSearch at their previous values.
        if (filterBy == FILTER_BY_LINKED_TAGS) {
            setFilter(FILTER_BY_TAGS, key, true);
            return;
        }

        this.mFilterBy = filterBy;
        this.mKey = key;
        this.mLinkedNBGuid = linkedNb;
        this.mKeywordSearch = isKeywordSearch;
        // Linked is forced on when a notebook guid is given, or for the all-linked, all-business,
        // query-in-business and inactive-business kinds; otherwise the caller's isLinked is used.
        mbIsLinked = !TextUtils.isEmpty(linkedNb) ? true
                : (mFilterBy == FILTER_BY_ALL_LINKED_NOTES || mFilterBy == FILTER_BY_ALL_BUSINESS_NOTES ||
                mFilterBy == FILTER_BY_QUERY_IN_BUSINESS || mFilterBy == FILTER_BY_INACTIVE_BUSINESS_NOTES ? true : isLinked);
    }

    public void setFilterByAll(final boolean business, boolean linked) {
        // Business notes must be linked, so (true, false) throws. A linked personal filter is
        // allowed and maps to the linked-notes URI.
        if (business && !linked) {
            throw new IllegalArgumentException("Business notes are always linked");
        }

        if (business) {
            setFilter(FILTER_BY_ALL_BUSINESS_NOTES, null, true);
        } else {
            setFilter(FILTER_BY_ALL_PERSONAL_NOTES, null, linked);
        }
    }

    public void setFilter(int filterBy, String key, boolean isLinked) {
        // Does not touch mLinkedNBGuid or mKeywordSearch, so values from an earlier setFilter call
        // stay in effect.
        this.mFilterBy = (filterBy == FILTER_BY_LINKED_TAGS ? FILTER_BY_TAGS : filterBy);
        this.mKey = key;
        this.mbIsLinked = isLinked;
    }

    public void setFilterByAll(boolean linked) {
        // Passing the same flag twice means true selects all business notes and false selects all
        // personal notes.
        setFilterByAll(linked, linked);
    }

    public void setFilterKey(String key) {
        this.mKey = key;
    }

    public void setLocationWhereClause(String locationWhereClause) {
        this.mLocationWhereClause = locationWhereClause;
    }

    /**
     * Matches reminders with a task date and no due date that are not completed; when
     * showCompleted is set, it also matches those completed at or after the start of today. Both
     * branches produce the same text.
     */
    public void setNonNotifyingRemindersWhereClause(Date today, boolean showCompleted) {
        mCalendar.setTime(today);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        long todayTimestamp = mCalendar.getTime().getTime();

        if (mbIsLinked) {
            mReminderWhereClause = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (showCompleted) {
                mReminderWhereClause += "OR task_complete_date >= " + todayTimestamp;
            }
            mReminderWhereClause += ") AND task_date IS NOT NULL ";
        } else {
            mReminderWhereClause = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (showCompleted) {
                mReminderWhereClause += "OR task_complete_date >= " + todayTimestamp;
            }

            mReminderWhereClause += ") AND task_date IS NOT NULL ";
        }
    }

    /**
     * Matches reminders that have a due date, with bounds added only when positive. Example: start
     * 100 and end 0 add " AND task_due_date>= 100" and no upper bound.
     */
    public void setNotifyingRemindersWhereClause(
            long startDueDate,
            long endDueDate,
            Date today,
            boolean showCompleted) {
        mCalendar.setTime(today);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        long todayTimestamp = mCalendar.getTime().getTime();

        if (mbIsLinked) {
            mReminderWhereClause = "task_due_date IS NOT NULL AND (task_complete_date IS NULL ";
            if (showCompleted) {
                mReminderWhereClause += " OR task_complete_date >= " + todayTimestamp;
            }
            mReminderWhereClause += ")";
            if (startDueDate > 0) {
                mReminderWhereClause += " AND " + "task_due_date" + ">= " + startDueDate;
            }
            if (endDueDate > 0) {
                mReminderWhereClause += " AND " + "task_due_date" + "<= " + endDueDate;
            }
        } else {
            mReminderWhereClause = "task_due_date IS NOT NULL AND (task_complete_date IS NULL";
            if (showCompleted) {
                mReminderWhereClause += " OR task_complete_date >= " + todayTimestamp;
            }
            mReminderWhereClause += ")";
            if (startDueDate > 0) {
                mReminderWhereClause += " AND " + "task_due_date" + ">= " + startDueDate;
            }
            if (endDueDate > 0) {
                mReminderWhereClause += " AND " + "task_due_date" + "<= " + endDueDate;
            }
        }
    }

    public void setOtherWhereClause(String clause) {
        // Each call ANDs onto the earlier clause, so repeated calls accumulate; passing null when
        // nothing is set leaves the field null.
        if (!TextUtils.isEmpty(mOtherWhereClause)) {
            mOtherWhereClause += " and " + clause;
        } else {
            mOtherWhereClause = clause;
        }
    }

    /**
     * Matches dated, uncompleted reminders (or recently completed ones if showCompleted). A
     * positive startDueRange keeps only those due by then or with no due date.
     */
    public void setReminderOrderWhereClause(Date today, long startDueRange, boolean showCompleted) {
        mCalendar.setTime(today);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        long todayTimestamp = mCalendar.getTime().getTime();

        if (mbIsLinked) {
            mReminderWhereClause = "(task_complete_date IS NULL ";
            if (showCompleted) {
                mReminderWhereClause += " OR task_complete_date >= " + todayTimestamp;
            }

            mReminderWhereClause += ") AND task_date IS NOT NULL ";
            if (startDueRange > 0) {
                mReminderWhereClause += " AND (" + "task_due_date" + "<= " + startDueRange
                        + " OR " + "task_due_date" + " IS NULL)";
            }
        } else {
            mReminderWhereClause = "(task_complete_date IS NULL ";

            if (showCompleted) {
                mReminderWhereClause += "OR task_complete_date >= " + todayTimestamp;
            }

            mReminderWhereClause += ") AND task_date IS NOT NULL ";

            // Limit to reminders due up to the given time or without a due date
            if (startDueRange > 0) {
                mReminderWhereClause += " AND (" + "task_due_date" + "<= " + startDueRange
                        + " OR " + "task_due_date" + " IS NULL)";
            }
        }
    }

    /**
     * Has an effect only for linked filters. It must run after any reminder setter, because those
     * setters replace mReminderWhereClause and would drop this condition.
     */
    public void setRemindersOnlySubscribed() {
        if (!mbIsLinked) {
            return;
        }

        String condition = "remote_notebooks.subscription_settings!="
                + SubscriptionSettings.NONE.getValue();
        if (TextUtils.isEmpty(mReminderWhereClause)) {
            mReminderWhereClause = condition;
        } else {
            mReminderWhereClause = mReminderWhereClause + " AND " + condition;
        }
    }

    @Override
    public NotesFilter clone() throws CloneNotSupportedException {
        return (NotesFilter) super.clone();
    }

    public void setSubKey(String key) {
        mSubKey = key;
    }
}
