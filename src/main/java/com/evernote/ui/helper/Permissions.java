/*
 * Carries a set of per-action boolean flags for a note, plus an int session code for each flag,
 * and converts the whole set to and from an Android Bundle. fromBundle and toBundle use the same
 * twenty-four string keys, and each session key is its flag's key with "_S" appended. A
 * Permissions written by toBundle and read back by fromBundle therefore returns with every field
 * equal. Both methods return null for null input, and toString lists every field for logging.
 */
package com.evernote.ui.helper;

import android.os.Bundle;

public class Permissions
{
    /**
     * Session codes, ranging from -1 to 4. 0 is also what readSessionType returns for an absent
     * key, so a session field read from a bundle that lacks it holds EVERNOTE_SESSION rather than
     * NO_ACCESS.
     */
    public static final int NO_ACCESS = -1;
    public static final int EVERNOTE_SESSION = 0;
    public static final int LINKED_NOTEBOOK_SESSION = 1;
    public static final int SINGLE_SESSION = 2;
    public static final int PUBLIC_LINK_SESSION = 3;
    public static final int COOPERATION_SPACE_SHARE_NOTE_SESSION = 4;
    /**
     * Each flag is false both in a new instance and when fromBundle finds no matching key, so an
     * empty Bundle yields an object with every flag false.
     */
    public boolean mNoRead;
    public boolean mNoUpdateTitle;
    public boolean mNoUpdateContent;
    public boolean mNoEmail;
    public boolean mNoShare;
    public boolean mNoSharePublicly;
    public boolean mNoExpungeNote;
    /**
     * mNoDelete is stored under the SI_NO_SET_IS_ACTIVE key, not a key named after delete, and its
     * session under SI_NO_SET_IS_ACTIVE_S; code reading the Bundle directly must use those keys.
     */
    public boolean mNoDelete;
    public boolean mNoSetNotebook;
    public boolean mNoSetTags;
    public boolean mNoSetNoteAttributes;
    public boolean mNoGetNoteVersion;
    /**
     * Each session field pairs with the flag of the same action; its Bundle key is the flag's key
     * plus the _S suffix, so mReadSession goes under SI_NO_READ_S.
     */
    @SessionType
    public int mReadSession;
    @SessionType
    public int mUpdateTitleSession;
    @SessionType
    public int mUpdateContentSession;
    @SessionType
    public int mEmailSession;
    @SessionType
    public int mShareSession;
    @SessionType
    public int mSharePubliclySession;
    @SessionType
    public int mExpungeNoteSession;
    @SessionType
    public int mDeleteSession;
    @SessionType
    public int mSetNotebookSession;
    @SessionType
    public int mSetTagsSession;
    @SessionType
    public int mSetNoteAttributesSession;
    @SessionType
    public int mGetNoteVersionSession;
    /**
     * Bundle keys for the flags. fromBundle and toBundle write the same text as string literals
     * instead of referring to these constants, so changing a key means editing the constant and
     * both methods together.
     */
    public static final String SI_NO_READ = "SI_NO_READ";
    public static final String SI_NO_UPDATE_TITLE = "SI_NO_UPDATE_TITLE";
    public static final String SI_NO_UPDATE_CONTENT = "SI_NO_UPDATE_CONTENT";
    public static final String SI_NO_EMAIL = "SI_NO_EMAIL";
    public static final String SI_NO_SHARE = "SI_NO_SHARE";
    public static final String SI_NO_SHARE_PUBLICLY = "SI_NO_SHARE_PUBLICLY";
    public static final String SI_NO_EXPUNGE_NOTE = "SI_NO_EXPUNGE_NOTE";
    public static final String SI_NO_SET_IS_ACTIVE = "SI_NO_SET_IS_ACTIVE";
    public static final String SI_NO_SET_NOTEBOOK = "SI_NO_SET_NOTEBOOK";
    public static final String SI_NO_SET_TAGS = "SI_NO_SET_TAGS";
    public static final String SI_NO_SET_NOTE_ATTRIBUTES = "SI_NO_SET_NOTE_ATTRIBUTES";
    public static final String SI_NO_GET_NOTE_VERSION = "SI_NO_GET_NOTE_VERSION";
    public static final String SI_NO_SHARE_NOTE_WITH_BUSINESS = "SI_NO_SHARE_NOTE_WITH_BUSINESS";
    /**
     * Keys for the session codes, each being the matching flag key with _S appended.
     */
    public static final String SI_NO_READ_S = "SI_NO_READ_S";
    public static final String SI_NO_UPDATE_TITLE_S = "SI_NO_UPDATE_TITLE_S";
    public static final String SI_NO_UPDATE_CONTENT_S = "SI_NO_UPDATE_CONTENT_S";
    public static final String SI_NO_EMAIL_S = "SI_NO_EMAIL_S";
    public static final String SI_NO_SHARE_S = "SI_NO_SHARE_S";
    public static final String SI_NO_SHARE_PUBLICLY_S = "SI_NO_SHARE_PUBLICLY_S";
    public static final String SI_NO_EXPUNGE_NOTE_S = "SI_NO_EXPUNGE_NOTE_S";
    public static final String SI_NO_SET_IS_ACTIVE_S = "SI_NO_SET_IS_ACTIVE_S";
    public static final String SI_NO_SET_NOTEBOOK_S = "SI_NO_SET_NOTEBOOK_S";
    public static final String SI_NO_SET_TAGS_S = "SI_NO_SET_TAGS_S";
    public static final String SI_NO_SET_NOTE_ATTRIBUTES_S = "SI_NO_SET_NOTE_ATTRIBUTES_S";
    public static final String SI_NO_GET_NOTE_VERSION_S = "SI_NO_GET_NOTE_VERSION_S";
    
    /**
     * Builds a new instance from a Bundle, or returns null when the bundle is null. Missing keys
     * fall back to false for flags and, through readSessionType, to 0 for sessions. For example, a
     * Bundle holding only SI_NO_READ=true gives mNoRead true, every other flag false and every
     * session 0.
     */
    public static Permissions fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        final Permissions permissions = new Permissions();
        permissions.mNoRead = bundle.getBoolean("SI_NO_READ", false);
        permissions.mNoUpdateTitle = bundle.getBoolean("SI_NO_UPDATE_TITLE", false);
        permissions.mNoUpdateContent = bundle.getBoolean("SI_NO_UPDATE_CONTENT", false);
        permissions.mNoEmail = bundle.getBoolean("SI_NO_EMAIL", false);
        permissions.mNoShare = bundle.getBoolean("SI_NO_SHARE", false);
        permissions.mNoSharePublicly = bundle.getBoolean("SI_NO_SHARE_PUBLICLY", false);
        permissions.mNoExpungeNote = bundle.getBoolean("SI_NO_EXPUNGE_NOTE", false);
        // The delete flag is read from the set-is-active key, matching what toBundle writes.
        permissions.mNoDelete = bundle.getBoolean("SI_NO_SET_IS_ACTIVE", false);
        permissions.mNoSetNotebook = bundle.getBoolean("SI_NO_SET_NOTEBOOK", false);
        permissions.mNoSetTags = bundle.getBoolean("SI_NO_SET_TAGS", false);
        permissions.mNoSetNoteAttributes = bundle.getBoolean("SI_NO_SET_NOTE_ATTRIBUTES", false);
        permissions.mNoGetNoteVersion = bundle.getBoolean("SI_NO_GET_NOTE_VERSION", false);
        // Session codes are read after all flags; the order does not matter, since each key is
        // read on its own and none depends on another.
        permissions.mReadSession = readSessionType(bundle, "SI_NO_READ_S");
        permissions.mUpdateTitleSession = readSessionType(bundle, "SI_NO_UPDATE_TITLE_S");
        permissions.mUpdateContentSession = readSessionType(bundle, "SI_NO_UPDATE_CONTENT_S");
        permissions.mEmailSession = readSessionType(bundle, "SI_NO_EMAIL_S");
        permissions.mShareSession = readSessionType(bundle, "SI_NO_SHARE_S");
        permissions.mSharePubliclySession = readSessionType(bundle, "SI_NO_SHARE_PUBLICLY_S");
        permissions.mExpungeNoteSession = readSessionType(bundle, "SI_NO_EXPUNGE_NOTE_S");
        permissions.mDeleteSession = readSessionType(bundle, "SI_NO_SET_IS_ACTIVE_S");
        permissions.mSetNotebookSession = readSessionType(bundle, "SI_NO_SET_NOTEBOOK_S");
        permissions.mSetTagsSession = readSessionType(bundle, "SI_NO_SET_TAGS_S");
        permissions.mSetNoteAttributesSession = readSessionType(bundle, "SI_NO_SET_NOTE_ATTRIBUTES_S");
        permissions.mGetNoteVersionSession = readSessionType(bundle, "SI_NO_GET_NOTE_VERSION_S");
        return permissions;
    }

    /**
     * Reads one session code, returning 0 when the key is absent. The bundle must be non-null
     * here; fromBundle checks that before calling. No range check is made, so any stored int,
     * including values outside -1 to 4, is returned as is.
     */
    @SessionType
    public static int readSessionType(Bundle bundle, String type) {
        return bundle.getInt(type, 0);
    }
    
    /**
     * Writes every flag and session field into a new Bundle under the keys fromBundle reads, so
     * the two methods round-trip; a null argument gives null. All twenty-four keys are always
     * written, so a later fromBundle on a Bundle made here never falls back to its defaults.
     */
    public static Bundle toBundle(Permissions permissions) {
        if (permissions == null) {
            return null;
        }
        final Bundle bundle = new Bundle();
        bundle.putBoolean("SI_NO_READ", permissions.mNoRead);
        bundle.putBoolean("SI_NO_UPDATE_TITLE", permissions.mNoUpdateTitle);
        bundle.putBoolean("SI_NO_UPDATE_CONTENT", permissions.mNoUpdateContent);
        bundle.putBoolean("SI_NO_EMAIL", permissions.mNoEmail);
        bundle.putBoolean("SI_NO_SHARE", permissions.mNoShare);
        bundle.putBoolean("SI_NO_SHARE_PUBLICLY", permissions.mNoSharePublicly);
        bundle.putBoolean("SI_NO_EXPUNGE_NOTE", permissions.mNoExpungeNote);
        // mNoDelete goes under the set-is-active key, the same key fromBundle reads it from;
        // changing one side alone would make the flag come back false.
        bundle.putBoolean("SI_NO_SET_IS_ACTIVE", permissions.mNoDelete);
        bundle.putBoolean("SI_NO_SET_NOTEBOOK", permissions.mNoSetNotebook);
        bundle.putBoolean("SI_NO_SET_TAGS", permissions.mNoSetTags);
        bundle.putBoolean("SI_NO_SET_NOTE_ATTRIBUTES", permissions.mNoSetNoteAttributes);
        bundle.putBoolean("SI_NO_GET_NOTE_VERSION", permissions.mNoGetNoteVersion);
        bundle.putInt("SI_NO_READ_S", permissions.mReadSession);
        bundle.putInt("SI_NO_UPDATE_TITLE_S", permissions.mUpdateTitleSession);
        bundle.putInt("SI_NO_UPDATE_CONTENT_S", permissions.mUpdateContentSession);
        bundle.putInt("SI_NO_EMAIL_S", permissions.mEmailSession);
        bundle.putInt("SI_NO_SHARE_S", permissions.mShareSession);
        bundle.putInt("SI_NO_SHARE_PUBLICLY_S", permissions.mSharePubliclySession);
        bundle.putInt("SI_NO_EXPUNGE_NOTE_S", permissions.mExpungeNoteSession);
        bundle.putInt("SI_NO_SET_IS_ACTIVE_S", permissions.mDeleteSession);
        bundle.putInt("SI_NO_SET_NOTEBOOK_S", permissions.mSetNotebookSession);
        bundle.putInt("SI_NO_SET_TAGS_S", permissions.mSetTagsSession);
        bundle.putInt("SI_NO_SET_NOTE_ATTRIBUTES_S", permissions.mSetNoteAttributesSession);
        bundle.putInt("SI_NO_GET_NOTE_VERSION_S", permissions.mGetNoteVersionSession);
        return bundle;
    }
    
    /**
     * Lists all twelve flags, then all twelve session codes, in declaration order, with the
     * session codes shown as raw ints such as -1 or 3 rather than constant names.
     */
    @Override
    public String toString() {
        return new StringBuilder("Permissions{mNoRead=")
            .append(mNoRead)
            .append(", mNoUpdateTitle=")
            .append(mNoUpdateTitle)
            .append(", mNoUpdateContent=")
            .append(mNoUpdateContent)
            .append(", mNoEmail=")
            .append(mNoEmail)
            .append(", mNoShare=")
            .append(mNoShare)
            .append(", mNoSharePublicly=")
            .append(mNoSharePublicly)
            .append(", mNoExpungeNote=")
            .append(mNoExpungeNote)
            .append(", mNoDelete=")
            .append(mNoDelete)
            .append(", mNoSetNotebook=")
            .append(mNoSetNotebook)
            .append(", mNoSetTags=")
            .append(mNoSetTags)
            .append(", mNoSetNoteAttributes=")
            .append(mNoSetNoteAttributes)
            .append(", mNoGetNoteVersion=")
            .append(mNoGetNoteVersion)
            .append(", mReadSession=")
            .append(mReadSession)
            .append(", mUpdateTitleSession=")
            .append(mUpdateTitleSession)
            .append(", mUpdateContentSession=")
            .append(mUpdateContentSession)
            .append(", mEmailSession=")
            .append(mEmailSession)
            .append(", mShareSession=")
            .append(mShareSession)
            .append(", mSharePubliclySession=")
            .append(mSharePubliclySession)
            .append(", mExpungeNoteSession=")
            .append(mExpungeNoteSession)
            .append(", mDeleteSession=")
            .append(mDeleteSession)
            .append(", mSetNotebookSession=")
            .append(mSetNotebookSession)
            .append(", mSetTagsSession=")
            .append(mSetTagsSession)
            .append(", mSetNoteAttributesSession=")
            .append(mSetNoteAttributesSession)
            .append(", mGetNoteVersionSession=")
            .append(mGetNoteVersionSession)
            .append('}')
            .toString();
    }
    
    /**
     * Marks int values meant to hold the session codes above. It declares no members and no
     * retention, so the compiler does not restrict which ints the annotated fields or return
     * values accept.
     */
    public @interface SessionType
    {
    }
}
