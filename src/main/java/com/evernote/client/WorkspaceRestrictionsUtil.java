/*
 * Packs the six flags of WorkspaceRestrictions into one int bit mask for database storage, and
 * unpacks such an int back into a new restrictions object; both methods share the bit constants
 * below.
 */
package com.evernote.client;

import com.evernote.edam.space.WorkspaceRestrictions;

public final class WorkspaceRestrictionsUtil {
    /**
     * Bits 1, 3 and 4 are not assigned; changing any value breaks decoding of masks already
     * stored.
     */
    public static final int noUpdateName = 1 << 0;
    public static final int noCreateNotebooks = 1 << 2;
    public static final int noManageShares = 1 << 5;
    public static final int noCanMoveNotebook = 1 << 6;
    public static final int noUpdateType = 1 << 7;
    public static final int noUpdateDescription = 1 << 8;

    public static final WorkspaceRestrictions FULL_ACCESS_RESTRICTIONS = new WorkspaceRestrictions();

    /**
     * Converts restrictions into sql format.
     *  noUpdateName            = 1 << 0;
     *  noCreateNotebooks       = 1 << 2;
     *  noManageShares          = 1 << 5;
     *  noCanMoveNotebook       = 1 << 6;
     *  noUpdateType            = 1 << 7;
     *  noUpdateDescription     = 1 << 8;
     *
     * @return int used to store WorkspaceRestrictions in db
     */
    public static int getDbValue(WorkspaceRestrictions restrictions) {
        // Example: noUpdateName and noManageShares set give 1 | 32 = 33; with no flag set the
        // result is 0.
        int value = 0;
        // Each step ORs in one bit when its flag is true, so the order of the steps does not
        // change the result.
        value = restrictions.isNoUpdateName() ? value | noUpdateName : value;
        value = restrictions.isNoCreateNotebooks() ? value | noCreateNotebooks : value;
        value = restrictions.isNoManageShares() ? value | noManageShares : value;
        value = restrictions.isNoCanMoveNotebook() ? value | noCanMoveNotebook : value;
        value = restrictions.isNoUpdateType() ? value | noUpdateType : value;
        value = restrictions.isNoUpdateDescription() ? value | noUpdateDescription : value;

        return value;
    }

    /**
     * Decodes an int retrieved from db and maps back to a restriction object
     *
     * @return WorkspaceRestrictions representing value
     */
    public static WorkspaceRestrictions getWorkspaceRestrictions(int value) {
        // Each flag is set, true or false, from its own bit, so 33 decodes to noUpdateName and
        // noManageShares true and the other four false; bits outside the six masks are ignored.
        final WorkspaceRestrictions restrictions = new WorkspaceRestrictions();
        restrictions.setNoUpdateName((value & noUpdateName) == noUpdateName);
        restrictions.setNoCreateNotebooks((value & noCreateNotebooks) == noCreateNotebooks);
        restrictions.setNoManageShares((value & noManageShares) == noManageShares);
        restrictions.setNoCanMoveNotebook((value & noCanMoveNotebook) == noCanMoveNotebook);
        restrictions.setNoUpdateType((value & noUpdateType) == noUpdateType);
        restrictions.setNoUpdateDescription((value & noUpdateDescription) == noUpdateDescription);

        return restrictions;
    }
}
