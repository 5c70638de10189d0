/*
 * Base type for per-content-class app helpers. Subclasses must supply their content class, a draft
 * conflict policy and a compatibility check. All other hooks default to doing nothing or returning
 * false, so a helper overrides only what it needs. The static methods find a helper through
 * ContentClass.getAppHelper and notify the helpers that are currently available.
 */
package com.evernote.publicinterface.thirdpartyapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.edam.type.Note;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.MetaInfo;

import java.util.ArrayList;

/**
 * Allows third party "apps" to define action when actions are performed on their corresponding notes
 */
public abstract class ContentClassAppHelper {

    public static final String EXTRA_START_FOR_RESULT = "EXTRA_START_FOR_RESULT";

    /**
     * @return null if there is no App with which the Content Class is affiliated
     */
    @Deprecated
    public static synchronized ContentClassAppHelper getInstance(String contentClass) {
        // Returns null for any string whose ContentClass has no helper, including null or empty
        // strings, which map to EMPTY.
        return ContentClass.of(contentClass).getAppHelper();
    }

    public static synchronized void sendAllNotesModifiedBroadcast() {
        // Only these three helpers are notified. Each getInstance may return null
        // (AndroidIntentUtil does so when its package is not installed), so nulls are skipped.
        for (ContentClassAppHelper sender : new ContentClassAppHelper[]{SNote.getInstance(), QMemo.getInstance(), AndroidIntentUtil.getInstance()}) {
            if (sender != null) {
                sender.sendNotesModifiedBroadcast();
            }
        }
    }

    public void broadcastNoteSaved(MetaInfo metaInfo, int usn) {
    }

    public boolean dontSendUploadOfDeletes() {
        return false;
    }

    public boolean canStartForResult(Intent intent) {
        // Defaults to false when the extra is absent.
        return intent.getBooleanExtra(EXTRA_START_FOR_RESULT, false);
    }

    public void broadcastNoteSaveError(String intentAction, ContentClass contentClass, String appRestrictedLocalGuid, int errorCode, int minAppWithFilterVersion) {
    }


    public void sendNotesModifiedBroadcast() {
    }

    public void appendNoteAdded(String appRestrictedGuid, Note thriftNote, boolean sendNotesModifiedUpdate) {
    }

    public void appendNoteUpdated(String appRestrictedGuid, String tableId, Note thriftNote, int usn, boolean sendNotesModifiedUpdate) {
    }

    public void appendNoteUploaded(String appRestrictedGuid, String tableId, Note thriftNote, int usn, boolean sendNotesModifiedUpdate) {
    }

    /**
     * true if the Content Class is only to be allowed as a personal account. Business notes will not be allowed
     */
    public boolean onlyAllowPersonal() {
        return false;
    }

    public boolean mustSendCustomBroadcast() {
        return false;
    }

    public Intent getLaunchIntent(Context c, ArrayList<Uri> localAppSpecificIdentifiers, Uri localNoteIdentifier, String appData) {
        // The MIME type comes from the content class's toString, which is its raw value; for a
        // class "a.b" the type becomes "application/a.b".
        return new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setType("application/" + getContentClass())
                .putExtra("NOTEAPPDATA_VALUE", appData);
    }

    public abstract ContentClass getContentClass();

    public abstract Draft.ConflictResolution getConflictResolutionPolicy();

    public abstract boolean hasCompatibleAppVersion(Context c);
}
