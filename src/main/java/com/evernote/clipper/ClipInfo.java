/*
 * Describes one note waiting to be clipped: its account, title, GUID, optional linked notebook,
 * clip type and retry count. The create methods map a stored type string or a ClipType to
 * LocalClipInfo, WebAndLocalClipInfo or WebClipInfo. Subclasses supply the host, user agent and
 * WebView loading. The attempt count is read from the note's attribute data in the constructor and
 * written back by updateAttemptCount under the key ANDROID_CLIP_ATTEMPT, in the linked tables for
 * linked notes.
 */
package com.evernote.clipper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.client.AppAccount;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;

public abstract class ClipInfo {

    public static final Logger LOGGER = Logger.getLogger("ClipInfo");

    public static final int MAX_ATTEMPTS = 3;
    public final AppAccount mAccount;
    public final String mTitle;
    public final String mNoteGuid;
    public final String mLinkedNBGuid;
    public final ClipInfo.ClipType mType;
    public int mAttemptCount;

    public static ClipInfo create(@NonNull AppAccount account, String title, String noteGuid,
            String linkedNbGuid, String type, String url, String extractedBody) {
        // Unknown or null type strings become FULL_PAGE, so bad stored values still produce a web
        // clip.
        ClipInfo.ClipType clipType = ClipInfo.ClipType.fromDbValue(type);
        return create(account, title, noteGuid, linkedNbGuid, clipType, url, extractedBody);
    }

    public static
    @NonNull
    ClipInfo create(@NonNull AppAccount account, String title, String noteGuid, String linkedNbGuid, ClipType type, String url, String extractedBody) {
        // ARTICLE, FULL_PAGE and LOGIN_REQUIRED all become WebClipInfo with their type kept. Local
        // clips take only the extracted body, while the combined type takes both the URL and the
        // body.
        switch (type) {
            case LOCAL:
                return new LocalClipInfo(account, title, noteGuid, linkedNbGuid, extractedBody);
            case FULL_PAGE_AND_LOCAL:
                return new WebAndLocalClipInfo(account, title, noteGuid, linkedNbGuid, url, extractedBody);
            default:
                return new WebClipInfo(account, title, noteGuid, linkedNbGuid, type, url);
        }

    }

    /**
     * The strings are the values stored in the database; renaming one leaves existing rows to fall
     * back to FULL_PAGE.
     */
    public enum ClipType {

        ARTICLE("article"),
        FULL_PAGE("full"),
        LOGIN_REQUIRED("login_required"),
        LOCAL("local"),
        FULL_PAGE_AND_LOCAL("full_and_local");

        @NonNull
        public static ClipType fromDbValue(String dbValue) {
            for (ClipType clipType : ClipType.values()) {
                if (clipType.getDbValue().equals(dbValue)) {
                    return clipType;
                }
            }
            return FULL_PAGE;
        }

        public String getDbValue() {
            return mDbValue;
        }

        private final String mDbValue;

        ClipType(String dbValue) {
            mDbValue = dbValue;
        }
    }

    public ClipInfo(AppAccount account, String title, String noteGuid, String linkedNbGuid, ClipType type) {
        mAccount = account;
        mTitle = title;
        mNoteGuid = noteGuid;
        mLinkedNBGuid = linkedNbGuid;
        mType = type;

        // Must come after the field assignments, because the query reads mNoteGuid and
        // mLinkedNBGuid through getNoteGuid and isLinked.
        mAttemptCount = fetchAttemptCount();
    }


    /**
     * Reads the value column for this note's ANDROID_CLIP_ATTEMPT row as an int, or 0 when there
     * is no row.
     */
    public final int fetchAttemptCount() {
        return ENQueryBuilder.qh(isLinked() ? EvernoteContract.LinkedNoteAttributesData.CONTENT_URI
                        : EvernoteContract.NoteAttributesData.CONTENT_URI)
                .projection("value")
                .selection("guid=? AND key=?")
                .selectionArgs(getNoteGuid(), "ANDROID_CLIP_ATTEMPT")
                .fetch(mAccount)
                .toValue(Converter.INT).orElse(0);
    }

    /**
     * Accepts any non-empty body by default; subclasses may set a stricter test.
     */
    public boolean isContentGoodEnough(String extractedBody) {
        return !TextUtils.isEmpty(extractedBody);
    }

    public void prepareDownload() throws Exception {

    }

    public void cleanUp() throws Exception {

    }

    public abstract String getHost();

    public abstract String getUserAgent();

    public abstract void load(WebView webView);

    public final int getAttemptCount() {
        return mAttemptCount;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final String getNoteGuid() {
        return mNoteGuid;
    }

    public final ClipType getType() {
        return mType;
    }

    /**
     * Returns the same field as getType.
     */
    public final ClipType getTypeOriginal() {
        return mType;
    }

    public final String getLinkedNBGuid() {
        return mLinkedNBGuid;
    }

    /**
     * The in-memory count changes first. A database failure is only logged, so after an error the
     * stored count can lag behind getAttemptCount.
     */
    public final void updateAttemptCount(int attemptCount) {
        mAttemptCount = attemptCount;
        try {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            String tableName = isLinked() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
            ContentValues values = new ContentValues();
            values.put("key", "ANDROID_CLIP_ATTEMPT");
            values.put("value", String.valueOf(attemptCount));
            values.put("guid", getNoteGuid());
            values.put("map_type", NoteAttributesMapType.APP_DATA.getValue());
            if (isLinked()) {
                values.put("linked_notebook_guid", getLinkedNBGuid());
            }
            // Insert-or-replace so that saving a count again overwrites rather than fails.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LOGGER.error("Error updating clip attempt", e);
        }
    }

    public int getMaxAttempts() {
        return MAX_ATTEMPTS;
    }

    /**
     * A note counts as linked whenever a linked notebook GUID was given, even an empty one.
     */
    public final boolean isLinked() {
        return mLinkedNBGuid != null;
    }

    /**
     * The base class has no URL; subclasses that clip from the web may return one.
     */
    public String getUrl() {
        return null;
    }
}
