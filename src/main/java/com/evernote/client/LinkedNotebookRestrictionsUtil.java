/*
 * Converts notebook restrictions between the NotebookRestrictions object and an int bitmask stored
 * in the database, and tests single bits of stored values. Each boolean restriction maps to one
 * bit. The three-state move-to-container status uses two bits: bit 23 means moving is blocked, and
 * bit 24 tells which privilege is lacking. The class also builds preset values: full access,
 * read-only, default, owner default, and a mapping from a single writeable flag.
 * getNotebookRestrictionsDBValue and getNotebookRestrictions are near inverses. A null container
 * restriction encodes to no bits and decodes as CAN_BE_MOVED.
 */
package com.evernote.client;

import com.evernote.edam.type.CanMoveToContainerRestrictions;
import com.evernote.edam.type.CanMoveToContainerStatus;
import com.evernote.edam.type.NotebookRestrictions;

public class LinkedNotebookRestrictionsUtil {
    // Used for the restrictions stored in the DB.

    public static final int isNoCreateNotes = 0x00000001;   // bit 0
    /**
     * Each constant is a distinct single bit, so masks combine with OR. Because values are
     * persisted, reassigning a bit would change the meaning of rows already stored.
     */
    public static final int isNoCreateSharedNotebooks = 0x00000002;         // bit 1
    public static final int isNoCreateTags = 0x00000004;              // bit 2
    public static final int isNoEmailNotes = 0x00000008;              // bit 3
    public static final int isNoExpungeNotebook = 0x00000010;              // bit 4
    public static final int isNoExpungeNotes = 0x00000020;              // bit 5
    public static final int isNoExpungeTags = 0x00000040;              // bit 6
    public static final int isNoPublishToBusinessLibrary = 0x00000080;              // bit 7
    public static final int isNoPublishToPublic = 0x00000100;              // bit 8
    public static final int isNoReadNotes = 0x00000200;              // bit 9
    public static final int isNoSendMessageToRecipients = 0x00000400;              // bit 10
    public static final int isNoSetDefaultNotebook = 0x00000800;              // bit 11
    public static final int isNoSetNotebookStack = 0x00001000;              // bit 12
    public static final int isNoSetParentTag = 0x00002000;              // bit 13
    public static final int isNoShareNotes = 0x00004000;              // bit 14
    public static final int isNoUpdateNotebook = 0x00008000;              // bit 15
    public static final int isNoUpdateNotes = 0x00010000;              // bit 16
    public static final int isNoUpdateTags = 0x00020000;              // bit 17
    public static final int isNoRenameNotebook = 0x00040000;              // bit 18
    public static final int isNoSetInMyList = 0x00080000;              // bit 19
    public static final int isNoSetReminderNotifyEmail = 0x00100000;   // bit 20
    public static final int isNoSetReminderNotifyInApp = 0x00200000;   // bit 21
    public static final int isNoSetRecipientSettingsStack = 0x00400000;   // bit 22
    // The can move to container restriction is part of the canMoveToContainerRestriction struct.
    public static final int isNoMoveToContainer = 0x00800000;           // bit 23
    /**
     * Meaningful only when bit 23 is set: set means INSUFFICIENT_CONTAINER_PRIVILEGE, and clear
     * means INSUFFICIENT_ENTITY_PRIVILEGE.
     */
    public static final int noMoveToContainerReason = 0x01000000;       // bit 24
    /**
     * Bit 25 (0x02000000) is tested separately by canMoveNote.
     */
    public static final int isNoCanMoveNote = 0x02000000;


    /**
     * Compare two linked notebook restrictions.
     */
    public static int compareTo(int f1, int f2) {
        // Compares only how many restrictions are set, not which ones; f1 = 0b101 and f2 = 0b1
        // give 2 - 1 = 1, and two different masks with equal counts give 0.
        return Integer.bitCount(f1) - Integer.bitCount(f2);
    }

    public static final NotebookRestrictions getFullAccessRestrictions() {
        // No setter is called, so full access is an object with no restriction set explicitly.
        return new NotebookRestrictions();
    }

    public static final NotebookRestrictions getNotebookRestrictions(int restrictionsDBValue) {
        // Every flag is set explicitly to true or false from its bit, so a value of 0 produces an
        // object with all flags false.
        NotebookRestrictions restrictions = new NotebookRestrictions();
        restrictions.setNoCreateNotes((restrictionsDBValue & isNoCreateNotes) == isNoCreateNotes);
        restrictions.setNoCreateSharedNotebooks((restrictionsDBValue & isNoCreateSharedNotebooks) == isNoCreateSharedNotebooks);
        restrictions.setNoCreateTags((restrictionsDBValue & isNoCreateTags) == isNoCreateTags);
        restrictions.setNoExpungeNotebook((restrictionsDBValue & isNoExpungeNotebook) == isNoExpungeNotebook);
        restrictions.setNoExpungeNotes((restrictionsDBValue & isNoExpungeNotes) == isNoExpungeNotes);
        restrictions.setNoExpungeTags((restrictionsDBValue & isNoExpungeTags) == isNoExpungeTags);
        restrictions.setNoPublishToBusinessLibrary((restrictionsDBValue & isNoPublishToBusinessLibrary) == isNoPublishToBusinessLibrary);
        restrictions.setNoPublishToPublic((restrictionsDBValue & isNoPublishToPublic) == isNoPublishToPublic);
        restrictions.setNoReadNotes((restrictionsDBValue & isNoReadNotes) == isNoReadNotes);
        restrictions.setNoSendMessageToRecipients((restrictionsDBValue & isNoSendMessageToRecipients) == isNoSendMessageToRecipients);
        restrictions.setNoSetDefaultNotebook((restrictionsDBValue & isNoSetDefaultNotebook) == isNoSetDefaultNotebook);
        restrictions.setNoSetNotebookStack((restrictionsDBValue & isNoSetNotebookStack) == isNoSetNotebookStack);
        restrictions.setNoSetParentTag((restrictionsDBValue & isNoSetParentTag) == isNoSetParentTag);
        restrictions.setNoShareNotes((restrictionsDBValue & isNoShareNotes) == isNoShareNotes);
        restrictions.setNoUpdateNotebook((restrictionsDBValue & isNoUpdateNotebook) == isNoUpdateNotebook);
        restrictions.setNoUpdateNotes((restrictionsDBValue & isNoUpdateNotes) == isNoUpdateNotes);
        restrictions.setNoUpdateTags((restrictionsDBValue & isNoUpdateTags) == isNoUpdateTags);
        restrictions.setNoEmailNotes((restrictionsDBValue & isNoEmailNotes) == isNoEmailNotes);
        restrictions.setNoRenameNotebook((restrictionsDBValue & isNoRenameNotebook) == isNoRenameNotebook);
        restrictions.setNoSetInMyList((restrictionsDBValue & isNoSetInMyList) == isNoSetInMyList);
        restrictions.setNoSetReminderNotifyEmail((restrictionsDBValue & isNoSetReminderNotifyEmail) == isNoSetReminderNotifyEmail);
        restrictions.setNoSetReminderNotifyInApp((restrictionsDBValue & isNoSetReminderNotifyInApp) == isNoSetReminderNotifyInApp);
        restrictions.setNoSetRecipientSettingsStack((restrictionsDBValue & isNoSetRecipientSettingsStack) == isNoSetRecipientSettingsStack);

        // Build the can move to container restrictions
        CanMoveToContainerRestrictions canMoveToContainerRestrictions = new CanMoveToContainerRestrictions();
        // When bit 23 is clear, bit 24 is ignored and the status is CAN_BE_MOVED.
        boolean canMoveToContainer = ((restrictionsDBValue & isNoMoveToContainer) != isNoMoveToContainer);
        if (canMoveToContainer) {
            canMoveToContainerRestrictions.setCanMoveToContainer(CanMoveToContainerStatus.CAN_BE_MOVED);
        } else {
            // For example, 0x01800000 decodes to INSUFFICIENT_CONTAINER_PRIVILEGE and 0x00800000
            // decodes to INSUFFICIENT_ENTITY_PRIVILEGE.
            boolean reason = ((restrictionsDBValue & noMoveToContainerReason) == noMoveToContainerReason);
            if (reason) {
                canMoveToContainerRestrictions.setCanMoveToContainer(CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE);
            } else {
                canMoveToContainerRestrictions.setCanMoveToContainer(CanMoveToContainerStatus.INSUFFICIENT_ENTITY_PRIVILEGE);
            }
        }
        // The container restriction is always attached, so a decoded object never has it null,
        // even when the stored value has no container bits.
        restrictions.setCanMoveToContainerRestrictions(canMoveToContainerRestrictions);

        restrictions.setNoCanMoveNote((restrictionsDBValue & isNoCanMoveNote) == isNoCanMoveNote);

        return restrictions;
    }

    public static final int getNotebookRestrictionsDBValue(NotebookRestrictions restrictions) {
        // Unset flags leave their bits at 0, so full access encodes to 0.
        int value = 0;
        if (restrictions.isNoCreateNotes()) {
            value |= isNoCreateNotes;
        }
        if (restrictions.isNoCreateSharedNotebooks()) {
            value |= isNoCreateSharedNotebooks;
        }
        if (restrictions.isNoCreateTags()) {
            value |= isNoCreateTags;
        }
        if (restrictions.isNoEmailNotes()) {
            value |= isNoEmailNotes;
        }
        if (restrictions.isNoExpungeNotebook()) {
            value |= isNoExpungeNotebook;
        }
        if (restrictions.isNoExpungeNotes()) {
            value |= isNoExpungeNotes;
        }
        if (restrictions.isNoExpungeTags()) {
            value |= isNoExpungeTags;
        }
        if (restrictions.isNoPublishToBusinessLibrary()) {
            value |= isNoPublishToBusinessLibrary;
        }
        if (restrictions.isNoPublishToPublic()) {
            value |= isNoPublishToPublic;
        }
        if (restrictions.isNoReadNotes()) {
            value |= isNoReadNotes;
        }
        if (restrictions.isNoSendMessageToRecipients()) {
            value |= isNoSendMessageToRecipients;
        }
        if (restrictions.isNoSetDefaultNotebook()) {
            value |= isNoSetDefaultNotebook;
        }
        if (restrictions.isNoSetNotebookStack()) {
            value |= isNoSetNotebookStack;
        }
        if (restrictions.isNoSetParentTag()) {
            value |= isNoSetParentTag;
        }
        if (restrictions.isNoShareNotes()) {
            value |= isNoShareNotes;
        }
        if (restrictions.isNoUpdateNotebook()) {
            value |= isNoUpdateNotebook;
        }
        if (restrictions.isNoUpdateNotes()) {
            value |= isNoUpdateNotes;
        }
        if (restrictions.isNoUpdateTags()) {
            value |= isNoUpdateTags;
        }
        if (restrictions.isNoRenameNotebook()) {
            value |= isNoRenameNotebook;
        }
        if (restrictions.isNoSetInMyList()) {
            value |= isNoSetInMyList;
        }
        if (restrictions.isNoSetReminderNotifyEmail()) {
            value |= isNoSetReminderNotifyEmail;
        }
        if (restrictions.isNoSetReminderNotifyInApp()) {
            value |= isNoSetReminderNotifyInApp;
        }
        if (restrictions.isNoSetRecipientSettingsStack()) {
            value |= isNoSetRecipientSettingsStack;
        }

        // A null container restriction, or any status other than the two insufficient ones, adds
        // no bits, and it decodes back as CAN_BE_MOVED.
        if (restrictions.getCanMoveToContainerRestrictions() != null) {
            CanMoveToContainerStatus canMoveToContainerRestrictions = restrictions.getCanMoveToContainerRestrictions().getCanMoveToContainer();
            // INSUFFICIENT_CONTAINER_PRIVILEGE sets both bits, 0x00800000 | 0x01000000 =
            // 0x01800000.
            if (canMoveToContainerRestrictions == CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE) {
                value |= isNoMoveToContainer;
                value |= noMoveToContainerReason;
            } else if (canMoveToContainerRestrictions == CanMoveToContainerStatus.INSUFFICIENT_ENTITY_PRIVILEGE) {
                // Entity privilege sets bit 23 only, leaving bit 24 clear.
                value |= isNoMoveToContainer;
            }
        }

        if (restrictions.isNoCanMoveNote()) {
            value |= isNoCanMoveNote;
        }
        return value;
    }

    /**
     * Maps the old single writeable flag into the bit form. Not writeable gives the default value.
     * Writeable blocks 10 actions but still allows creating and updating notes and tags, sharing
     * and renaming.
     */
    public static final int getNotebookRestrictionsDBValueFromOld(boolean writeable) {
        if (!writeable) {
            return getDefaultNotebookRestrictionsDBValue();
        }
        // The OR of bits 1, 4–8 and 10–13 is 0x3DF2. Bits 23 and 25 stay clear, so a writeable
        // notebook decodes as movable to a container and allows moving notes.
        return isNoCreateSharedNotebooks | isNoExpungeNotebook | isNoExpungeNotes | isNoExpungeTags | isNoPublishToBusinessLibrary |
                isNoPublishToPublic | isNoSendMessageToRecipients | isNoSetDefaultNotebook | isNoSetNotebookStack | isNoSetParentTag;
    }

    public static final NotebookRestrictions getReadOnlyNotebookRestrictions() {
        // Every flag and the container status are set explicitly, so encoding this object gives
        // bits 0–25 except 3, 9 and 24, which is 0x2FFFDF7.
        NotebookRestrictions restrictions = new NotebookRestrictions();
        restrictions.setNoCreateNotes(true);                // bit 0
        restrictions.setNoCreateSharedNotebooks(true);      // bit 1
        restrictions.setNoCreateTags(true);                 // bit 2
        // Emailing and reading notes stay allowed.
        restrictions.setNoEmailNotes(false);                // bit 3
        restrictions.setNoExpungeNotebook(true);            // bit 4
        restrictions.setNoExpungeNotes(true);               // bit 5
        restrictions.setNoExpungeTags(true);                // bit 6
        restrictions.setNoPublishToBusinessLibrary(true);   // bit 7
        restrictions.setNoPublishToPublic(true);            // bit 8
        restrictions.setNoReadNotes(false);                 // bit 9
        restrictions.setNoSendMessageToRecipients(true);    // bit 10
        restrictions.setNoSetDefaultNotebook(true);         // bit 11
        restrictions.setNoSetNotebookStack(true);           // bit 12
        restrictions.setNoSetParentTag(true);               // bit 13
        restrictions.setNoSetInMyList(true);                  // bit 19
        restrictions.setNoShareNotes(true);                 // bit 14
        restrictions.setNoUpdateNotebook(true);             // bit 15
        restrictions.setNoUpdateNotes(true);                // bit 16
        restrictions.setNoUpdateTags(true);                 // bit 17
        restrictions.setNoRenameNotebook(true);             // bit 18
        restrictions.setNoSetReminderNotifyInApp(true);     // bit 21
        restrictions.setNoSetReminderNotifyEmail(true);     // bit 20
        restrictions.setNoSetRecipientSettingsStack(true);   // bit 22
        // Unlike the default value, the read-only preset also blocks moving notes.
        restrictions.setNoCanMoveNote(true);                // bit 25

        // Build the can move to container restrictions
        CanMoveToContainerRestrictions canMoveToContainerRestrictions = new CanMoveToContainerRestrictions();
        // Encodes as bit 23 alone, the same container state as the default value.
        canMoveToContainerRestrictions.setCanMoveToContainer(CanMoveToContainerStatus.INSUFFICIENT_ENTITY_PRIVILEGE);
        restrictions.setCanMoveToContainerRestrictions(canMoveToContainerRestrictions);

        return restrictions;
    }

    // Default Notebook Restrictions: everything in bits 0 - 23 is restricted except reading notes.
    public static final int getDefaultNotebookRestrictionsDBValue() {
        // The result is bits 0–23 without bit 9, which is 0xFFFDFF. Bit 25 is clear, so
        // canMoveNote returns true for this value, while the read-only preset blocks it; bit 3 is
        // set, while the read-only preset leaves it clear.
        int defaultBitValue = isNoCreateNotes |                 // bit 0
                isNoCreateSharedNotebooks |       // bit 1
                isNoCreateTags |                  // bit 2
                isNoEmailNotes |                  // bit 3
                isNoExpungeNotebook |             // bit 4
                isNoExpungeNotes |                // bit 5
                isNoExpungeTags |                 // bit 6
                isNoPublishToBusinessLibrary |    // bit 7
                isNoPublishToPublic |             // bit 8
                isNoSendMessageToRecipients |     // bit 10
                isNoSetDefaultNotebook |          // bit 11
                isNoSetNotebookStack |            // bit 12
                isNoSetParentTag |                // bit 13
                isNoShareNotes |                  // bit 14
                isNoUpdateNotebook |              // bit 15
                isNoUpdateNotes |                 // bit 16
                isNoUpdateTags |                  // bit 17
                isNoRenameNotebook |              // bit 18
                isNoSetInMyList |                   // bit 19
                isNoSetReminderNotifyInApp |        // bit 21
                isNoSetReminderNotifyEmail |        // bit 20
                isNoSetRecipientSettingsStack |     // bit 22
                isNoMoveToContainer;                // bit 23
        return defaultBitValue;
    }

    // Owner Default Notebook Restrictions: only setting the default notebook and publishing to public are restricted.
    public static final int getOwnerDefaultNotebookRestrictionsDBValue() {
        // The value is 0x800 | 0x100 = 0x900, so every can* check below except
        // canSetDefaultNotebook returns true for it.
        int defaultBitValue = isNoSetDefaultNotebook |          // bit 11
                isNoPublishToPublic;                            // bit 8
        return defaultBitValue;
    }

    public static final boolean isNotebookWritable(NotebookRestrictions nr) {
        // A missing restrictions object counts as not writable.
        if (nr == null) {
            return false;
        }
        // Writable requires that creating and updating notes are both allowed; tag and notebook
        // flags are not considered.
        if (nr.isNoCreateNotes() || nr.isNoUpdateNotes()) {
            return false;
        }
        return true;
    }

    public static boolean canMoveNote(int dbRestrictionsValue) {
        // Each can* method returns true when its bit is clear; canMoveNote(0xFFFDFF) is true,
        // because bit 25 is not set in the default value.
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoCanMoveNote) != LinkedNotebookRestrictionsUtil.isNoCanMoveNote);
    }

    public static boolean canSetInMyList(int dbRestrictionsValue) {
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoSetInMyList) != LinkedNotebookRestrictionsUtil.isNoSetInMyList);
    }

    public static boolean canUpdateNotes(int dbRestrictionsValue) {
        // The default value 0xFFFDFF has bit 16 set, which gives false; the owner default 0x900
        // gives true.
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoUpdateNotes) != LinkedNotebookRestrictionsUtil.isNoUpdateNotes);
    }

    public static boolean canCreateNotes(int dbRestrictionsValue) {
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoCreateNotes) != LinkedNotebookRestrictionsUtil.isNoCreateNotes);
    }

    public static boolean canSetDefaultNotebook(int dbRestrictionsValue) {
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoSetDefaultNotebook) != LinkedNotebookRestrictionsUtil.isNoSetDefaultNotebook);
    }

    public static boolean canRename(int dbRestrictionsValue) {
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoRenameNotebook) != LinkedNotebookRestrictionsUtil.isNoRenameNotebook);
    }

    public static boolean canSetStack(int dbRestrictionsValue) {
        // This tests bit 22, the recipient settings stack flag, not bit 12 (isNoSetNotebookStack).
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoSetRecipientSettingsStack) != LinkedNotebookRestrictionsUtil.isNoSetRecipientSettingsStack);
    }

    public static boolean canMoveToContainer(int dbRestrictionsValue) {
        // Only bit 23 is checked; the reason bit 24 does not affect the answer.
        return ((dbRestrictionsValue & LinkedNotebookRestrictionsUtil.isNoMoveToContainer) != LinkedNotebookRestrictionsUtil.isNoMoveToContainer);
    }
}
