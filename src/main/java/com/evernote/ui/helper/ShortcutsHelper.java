/*
 * Loads the account's shortcuts into a cursor, reads columns at fixed indexes for each row, and
 * turns a row into an Intent that opens the matching screen. createList must run first to fill the
 * inherited mCursor. groupBy then walks that cursor, drops trash rows and rows outside the filter,
 * collapses consecutive rows of the same stack into one group item, and stores the result in
 * mGroupItems for getGroupItem. getShowIntent dispatches on the row's shortcut type to one builder
 * per type.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.obnevio.notebookstack.NotebookStackActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper extends EntityHelper {

    public static final Logger LOGGER = Logger.getLogger("ShortcutsHelper");

    static public final int PERSONAL = 0;
    static public final int BUSINESS = 1;
    static public final int ALL = 2;

    /** Shortcuts list filters **/
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {
            PERSONAL,
            BUSINESS,
            ALL})
    public @interface Filter {}

    /**
     * ShortcutItems mimic the Index Data structure of the query NavigationAdapter
     * Couple of subclasses of these will be used:
     * 1. From the groupBy() method: Instances of this class form the GroupItems array list
     * In this case this only has order, offset and children
     * 2. From the above structure: "Fake" ShortcutItems which are passed to a get method
     * This is just a temp instance, that isn't added to the list
     * In this case, children is set to 0.
     */
    public class ShortcutItem extends EntityHelper.Item implements Comparable<EntityHelper.Item> {
        public int order;      ///< The sort order of the item
        public int offset;     ///< The index of the element
        public int children;   ///< The number of elements with the same identifier

        @Override
        public int compareTo(Item anotherItem) {
            return 0;
        }

        /**
         * Some shortcuts are children of a particular parent
         * This is necessary as, for instance, notebooks under a stack are, in the
         * upper list, represented by a single item, which needs to be expanded
         * when clicked to show the child notebooks
         * @param index Index of child to be shown in the "child" list
         * @return Returns ShortcutItem for child, or null if it doesn't exist
         */
        public ShortcutItem getChild(int index) {
            // Builds a temporary item that points at cursor row offset + index. For a group at
            // offset 4 with 3 children, getChild(2) gives offset 6 and getChild(3) gives null.
            ShortcutItem item = null;

            if (index < children) {
                item = new ShortcutItem();
                item.order = order;
                item.offset = offset + index;
                item.children = 0;
            }

            return item;
        }
    }

    public List<ShortcutItem> mGroupItems;

    public int mFilterBy = 0; ///< All items are listed initially

    /**
     * The URI that createList queries; it is public and not final, so it can be replaced before
     * createList runs.
     */
    public Uri mBaseShortcutsUri = EvernoteContract.Shortcuts.DETAILED_URI;

    /**
     * Create shortcut helper object
     *
     * @param account The account to query from
     * @param filterBy The type of account to show to
     */
    public ShortcutsHelper(@NonNull AppAccount account, int filterBy) {
        this(account);
        mFilterBy = filterBy; ///< This can be overwritten again
    }

    /**
     * Create shortcut helper object
     *
     * @param account The filtered account
     */
    public ShortcutsHelper(@NonNull AppAccount account) {
        super(account);
    }

    /**
     * Queries every row with no projection, selection or sort. It returns false when the cursor is
     * null or the query throws, and after an exception any half-made cursor is closed. An empty
     * cursor still counts as success.
     */
    @Override
    public boolean createList() {
        boolean success = true;

        try {
            mCursor = mAccount.getQueryHelper().query(mBaseShortcutsUri, null, null, null, null);
            if (mCursor == null) {
                success = false;
            } else {
                // moveToFirst here only gates the log line, and it leaves the cursor on its first
                // row.
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("mCursor()::count=").append(mCursor.getCount());
                    sb.append(" coulncount=").append(mCursor.getColumnCount());
                    LOGGER.info(sb.toString());
                }
            }
        } catch (Exception exception) {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            final StringBuilder sb = new StringBuilder();
            sb.append("createList()::error=").append(exception.toString());
            LOGGER.error(sb.toString());
            success = false;
        }

        return success;
    }

    @Override
    public int getCountBySql() {
        if (mCursor != null && !mCursor.isClosed()) {
            try {
                return mCursor.getCount();
            } catch (Exception e) {
                LOGGER.error("getCount() failed mCursor: ", e);
            }
        }

        Cursor cursor = null;
        try {
            cursor = mAccount.getQueryHelper().query(
                    EvernoteContract.Shortcuts.COUNT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            LOGGER.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    @Override
    public List<ShortcutItem> groupBy() {
        List<ShortcutItem> list = new ArrayList<>();
        ShortcutItem item;
        ShortcutItem groupItem = null; ///< Parent entry of the current identifier run

        int count;
        String prevIdentifier = null;

        // With a missing or empty cursor the method returns an empty list and leaves mGroupItems
        // as it was.
        if (mCursor != null && mCursor.moveToFirst()) {

            count = mCursor.getCount();

            for (int i = 0; i < count; i++) {

                // we will try to simulate stacks

                ShortcutType type = getType(i);
                String identifier = null;

                // Only stack rows get an identifier, so any other kept row ends the current stack
                // run.
                if (ShortcutType.STACK == type) {
                    identifier = getIdentifier(i);
                } else if (ShortcutType.TRASH == type
                        || ShortcutType.BUSINESS_TRASH == type) {
                    // Trash rows are skipped before prevIdentifier is touched, so a trash row
                    // between two rows of the same stack does not split the run.
                    continue;
                }

                item = new ShortcutItem();

                item.order = getOrder(i);
                item.offset = i;    ///< Index of unique parent entry
                item.children = 0;

                // The personal filter keeps non-business items; any other filter keeps business items
                boolean relevant = mAccount.info().isUserBusinessOnlyAccount()
                        || (mFilterBy == PERSONAL) != isSameBusiness(i);

                if (relevant) {
                    // Rows 0 and 1 in stack A, row 2 a note and row 3 in stack A give three items:
                    // offset 0 with 2 children, offset 2 with 0 children, and offset 3 with 1
                    // child.
                    if (identifier != null) {
                        if (identifier.equals(prevIdentifier)) {
                            // groupItem is non-null here because it is set and cleared together
                            // with prevIdentifier. Filtered-out rows, like trash rows, do not
                            // reset the run.
                            groupItem.children++;
                            continue;
                        }
                        prevIdentifier = identifier;
                        item.children = 1;
                        groupItem = item;
                    } else {
                        prevIdentifier = null;
                        groupItem = null;
                    }
                    list.add(item);
                }
            }

            mGroupItems = list;

        } else {
            LOGGER.info("groupBy()::cursor is empty");
        }

        return list;
    }

    /**
     * Reads the list from the last groupBy that found rows; it returns null before one, and an
     * out-of-range position throws from List.get.
     */
    public ShortcutItem getGroupItem(int position) {
        if (mGroupItems != null) {
            return mGroupItems.get(position);
        }
        return null;
    }

    /**
     * The accessors depend on fixed column positions in the detailed shortcuts cursor: 0 order, 1
     * type, 2 identifier, 3 notebook guid, 4 title, 5 sync mode, 6 notebook restrictions, 7
     * business id, 8 linked flag, 9 linked notebook name, 10 original guid, 11 search query, 12
     * USN, 13 note restrictions, 14 source.
     */
    public int getOrder(int position) {
        return getInt(position, 0);
    }

    @Nullable
    public ShortcutType getType(int position) {
        // An unrecognized stored value yields null, which getShowIntent handles.
        return ShortcutType.Companion.findByValue(getString(position, 1));
    }

    public String getIdentifier(int position) {
        return getString(position, 2);
    }

    @Override
    public String getTitle(int position) {
        return getString(position, 4);
    }

    // even if this is in more entities, this can be used within Shortcuts only
    public boolean isLinked(int position) {
        // Only the value 1 counts as linked.
        return (getInt(position, 8) == 1);
    }

    @Nullable
    public SyncMode getSyncMode(int position) {
        return SyncMode.Companion.findByValue(getInt(position, 5));
    }

    public int getNotebookRestrictions(int position) {
        return getInt(position, 6);
    }

    public int getBusinessId(int position) {
        return getInt(position, 7);
    }

    @Override
    public int getUSN(int position) {
        return getInt(position, 12);
    }

    public int getNoteRestrictions(int position) {
        return getInt(position, 13);
    }

    public String getLinkedNotebookName(int position) {
        return getString(position, 9);
    }

    public String getLinkedNotebookOriginalGuid(int position) {
        return getString(position, 10);
    }

    public String getSearchQuery(int position) {
        return getString(position, 11);
    }

    public String getNotebookGuid(int position) {
        return getString(position, 3);
    }

    public void setFilter(int filterBy) {
        mFilterBy = filterBy;
    }

    public String getSource(int position) {
        return getString(position, 14);
    }

    /**
     * Never returns null. The null check must come before the switch, because switching on a null
     * enum throws, and both a missing type and an unknown type fall back to the all-notes intent.
     */
    @NonNull
    public Intent getShowIntent(int position) {
        final ShortcutType type = getType(position);
        if (type == null) {
            LOGGER.error("Cursor position didn't have a shortcut type.");
            return NavigationManager.getLaunchAllNotesIntent(mContext);
        }

        switch (type) {
            case NOTE:
                return getShowNoteIntent(position);
            case NOTEBOOK:
                return getShowNotebookIntent(position);
            case TAG:
                return getShowTagIntent(position);
            case STACK:
                return getShowStackIntent(position);
            case TRASH:
                return getShowTrashIntent();
            case BUSINESS_TRASH:
                return getShowBusinessTrashIntent();
            case SAVED_SEARCH:
                return getShowSearchIntent(position);
            default:
                LOGGER.error("Unknown shortcut type");
                return NavigationManager.getLaunchAllNotesIntent(mContext);
        }
    }

    public final Intent getShowBusinessTrashIntent() {
        return mAccount.notebooks().getViewInactiveNoteListIntent(true);
    }

    public final Intent getShowTrashIntent() {
        return mAccount.notebooks().getViewInactiveNoteListIntent(false);
    }

    public final Intent getShowNoteIntent(int position) {
        final Intent intent = new Intent();
        final Intent notebookIntent = new Intent();

        // For a note row, the identifier column holds the note guid; the notebook guid is looked
        // up through the linked or the personal path.
        String guid = getIdentifier(position);
        String name = getTitle(position);
        boolean isLinked = isLinked(position);
        String notebookGuid;

        if (isLinked) {
            notebookGuid = mAccount.notes().getLinkedNotebookGuidForNote(guid);
        } else {
            notebookGuid = mAccount.notes().getNotebookGuidForNote(guid, false);
        }

        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("GUID", guid);
        intent.putExtra("NAME", name);
        intent.putExtra("NOTE_RESTRICTIONS", getNoteRestrictions(position));
        intent.putExtra("ACTION_CAUSE", 6);
        intent.putExtra("FRAGMENT_ID", NavigationManager.NoteView.getIntentId());

        // If the content-class lookup fails, the extra is left out and the intent is still
        // returned.
        try {
            intent.putExtra("CONTENT_CLASS", mAccount.notes().getContentClass(guid, isLinked));
        } catch (Exception exception) {
            LOGGER.error("getShowNoteIntent()", exception);
        }

        // A nested intent describing the note's notebook list travels inside the main intent as
        // NOTE_LIST_INFO.
        notebookIntent.putExtra("KEY", notebookGuid);
        notebookIntent.putExtra("FILTER_BY", 2);

        if (isLinked) {
            intent.putExtra("LINKED_NB", notebookGuid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", getNotebookRestrictions(position));
            notebookIntent.putExtra("LINKED_NB", notebookGuid);

            // IS_BUSINESS_NB is added only when true, and only for linked notes.
            if (isSameBusiness(position)) {
                intent.putExtra("IS_BUSINESS_NB", true);
            }
        }

        intent.putExtra("NOTE_LIST_INFO", notebookIntent);
        intent.setClass(mContext, NavigationManager.NoteView.getActivityClass());
        intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", guid);
        intent.putExtra("SOURCE", getSource(position));
        return intent;
    }

    @NonNull
    public final Intent getShowNotebookIntent(int position) {
        boolean isLinked = isLinked(position);
        // isBnb implies isLinked, so the branch below is taken exactly when the row is linked.
        boolean isBnb = (isLinked && isSameBusiness(position));
        String notebookGuid = getNotebookGuid(position);

        Intent intent = new Intent();
        intent.putExtra("IS_SHORTCUT", true);
        // kind of splitting cases here
        if (isBnb || isLinked) {
            // A revoked linked notebook gets an empty intent with no target class and none of the
            // extras set above.
            if (getSyncMode(position) == SyncMode.REVOKED) {
                return new Intent();
            }

            intent.putExtra("NAME", getTitle(position));
            intent.putExtra("KEY", notebookGuid);
            intent.putExtra("FILTER_BY", 2);

            if (isLinked) {
                intent.putExtra("LINKED_NB", notebookGuid);
            }

            intent.putExtra("LINKED_NB_RESTRICTIONS", getNotebookRestrictions(position));
            // Only true for a linked notebook whose business id matches the account's.
            intent.putExtra("IS_BUSINESS_NB", isBnb);
        } else {
            intent.putExtra("NAME", getTitle(position));
            intent.putExtra("KEY", notebookGuid);
            intent.putExtra("FILTER_BY", 2);
        }
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(mContext, NavigationManager.NoteList.getActivityClass());


        return intent;
    }

    public final Intent getShowTagIntent(int position) {
        String name = getTitle(position);
        String key = getIdentifier(position);
        boolean isLinked = isLinked(position);

        Intent intent = new Intent();
        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("NAME", name);
        intent.putExtra("KEY", key);
        // IS_BUSINESS_TAG is added only for linked tags.
        intent.putExtra("FILTER_BY", isLinked ? 10 : 1);
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(mContext, NavigationManager.NoteList.getActivityClass());

        if (isLinked) {
            intent.putExtra("IS_BUSINESS_TAG", isSameBusiness(position));
        }

        return intent;
    }

    public final Intent getShowStackIntent(int position) {
        Intent intent = new Intent();
        intent.putExtra("IS_SHORTCUT", true);
        // The stack identifier is passed twice, as ex1 and as the child-selected key.
        intent.putExtra("ex1", getIdentifier(position));
        intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", getIdentifier(position));
        intent.putExtra("IS_BUSINESS_STACK", isSameBusiness(position));
        intent.putExtra("FRAGMENT_ID", 75);
        intent.setClass(mContext, NotebookStackActivity.class);
        return intent;
    }

    public final Intent getShowSearchIntent(int position) {
        String name = getTitle(position);
        String query = getSearchQuery(position);

        Intent intent = new Intent();
        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("NAME", name);
        intent.putExtra("KEY", query);

        // FILTER_BY follows the account's current business context, not the row's business id.
        if (mAccount.isBusinessContext()) {
            intent.putExtra("FILTER_BY", 9);
        } else {
            intent.putExtra("FILTER_BY", 3);
        }

        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(mContext, NavigationManager.NoteList.getActivityClass());
        // Attaches the account to the intent so the receiving screen searches in the same account.
        Global.accountManager().putAccount(intent, mAccount);
        return intent;
    }

    public final boolean isSameBusiness(int position) {
        // An account with business id 0 never matches, even a row whose business id is also 0;
        // account 42 matches only rows with 42.
        return mAccount.info().getBusinessId() != 0 && mAccount.info().getBusinessId() == getBusinessId(position);
    }
}
