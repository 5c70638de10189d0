package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.supernote.paywall.model.FreeTrialStatus;

import ext.android.content.ContextKt;

public class Draft
{
    public static final Logger LOGGER = Logger.getLogger(Draft.class.getSimpleName());

    @NonNull
    public MetaInfo mMetaInfo;

    public AppAccount mAccount;

    public final void copyThumbnailFromOriginGuid(final Context context, final String originGuid) {
        try {
            Bitmap bitmap = ProviderUtils.getThumbnail(originGuid, mAccount);
            // Without a thumbnail on the origin note, nothing is copied, including the snippet
            // row.
            if (null == bitmap) {
                return;
            }

            // Get snippet row from original note.
            String[] projection = new String[]{
                    "mime_type",
                    "has_multiple_mime_types",
                    "res_count",
                    "bit_mask",
                    "res_guid",
            };

            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Snippets.CONTENT_URI,
                        projection, "note_guid=?", new String[]{originGuid}, null);

                // Only the first snippet row of the origin is used; with none, neither the snippet
                // nor the thumbnail is written.
                if (null != cursor && cursor.moveToFirst()) {

                    LOGGER.warn("SnippetsTable.MIME_TYPE =" + cursor.getString(0));
                    LOGGER.warn("SnippetsTable.HAS_MULTIPLE_MIME_TYPES =" + cursor.getInt(1));
                    LOGGER.warn("SnippetsTable.RESOURCE_COUNT =" + cursor.getInt(2));
                    LOGGER.warn("SnippetsTable.BITMASK =" + cursor.getInt(3));

                    ContentValues cv = new ContentValues();
                    // Update row in DB if it exists, otherwise insert new row.
                    cv.put("note_guid", mMetaInfo.getGuid());
                    cv.put("mime_type", cursor.getString(0));
                    cv.put("usn", 0);
                    cv.put("has_multiple_mime_types", cursor.getInt(1));
                    cv.put("res_count", cursor.getInt(2));
                    String resourceGuid = cursor.getString(4);
                    cv.put("res_guid", resourceGuid);
                    cv.putNull("res_guid");
                    cv.put("bit_mask", cursor.getInt(3));
                    // Upsert: when no snippet row exists yet for the draft's guid, the update
                    // changes zero rows and the same values are inserted instead.
                    if (0 == mAccount.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, cv,
                            "note_guid=?", new String[]{mMetaInfo.getGuid()})) {
                        mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, cv);
                    }

                    // A thumbnail write failure is logged here, and the snippet row written above
                    // stays in place.
                    try {
                        String mimeType = cursor.getString(0);
                        // Only image or video origins get the thumbnail stored; other types keep
                        // just the copied snippet row.
                        if (!TextUtils.isEmpty(mimeType)
                                && (mimeType.startsWith("image") || mimeType.startsWith("video"))) {

                            // The completion broadcast is sent only when the thumbnail was
                            // actually stored.
                            if (ProviderUtils.putThumbnail(mMetaInfo.getGuid(), bitmap, mAccount)) {
                                Intent intent = new Intent("com.obnevio.everconnection.action.THUMBNAIL_DONE");
                                intent.putExtra("note_guid", mMetaInfo.getGuid());
                                intent.putExtra("usn", 0);
                                intent.putExtra("index", 0);
                                intent.putExtra("count", 1);
                                ContextKt.sendOrderedEvernoteBroadcast(context, intent);
                            }
                        }

                    } catch (Exception e) {
                        LOGGER.error("copyThumbnailFromOriginGuid()::Cannot write thumbnail", e);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("copyThumbnailFromOriginGuid()::  exception", e);
            } finally {
                // Closed on every path, including when a query or write throws.
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    public boolean mbIsNewNote;

    public String coSpaceId;

    // This flag will determine if using new logic for super note or the old logic
    public boolean isSuperNote;

    /**
     * Correct the highest service level in note meta info according to the service level of
     * current operation user.
     */
    public final void correctNoteServiceLevel() {
        if (!isSuperNote) {
            return;
        }

        // Only need to correct new note or notebook moved operation
        if (!mMetaInfo.isNotebookMoved() && !mbIsNewNote
                && mMetaInfo.getHighestServiceLevel() == null) {
            return;
        }

        // First, user's own service level
        int serviceLevel = mAccount.info().getServiceLevel().getValue();

        try {
            // An active free trial counts as PRO; if the paywall lookup fails, the account's own
            // level is kept.
            if (SuperNotePaywallInfoManager.Companion.getInstance().getPaywallInfo().getFreeTrialStatus()
                    == FreeTrialStatus.USING.getCode()) {
                serviceLevel = ServiceLevel.PRO.getValue();
            }
        } catch (Exception e) {
            LOGGER.error("Error getting freetrial status in paywall info.");
        }

        if (!TextUtils.isEmpty(coSpaceId)) {
            // note belong to cospace
            boolean isOwner = new CoSpaceHelper().isSpaceOwner(coSpaceId).onErrorReturnItem(false).blockingFirst(false);
            if (isOwner) {
                // space owner
                if (mMetaInfo.isNotebookMoved() && mMetaInfo.isOriginNotebookLinked()) {
                    // Moving out of a linked notebook overwrites the level, even with a lower one.
                    mMetaInfo.setHighestServiceLevel(serviceLevel);
                } else if (mbIsNewNote || (mMetaInfo.getHighestServiceLevel() != null && mMetaInfo.getHighestServiceLevel() < serviceLevel)) {
                    mMetaInfo.setHighestServiceLevel(serviceLevel);
                }
            } else {
                // space NON-owner
                if (mbIsNewNote) {
                    // New notes created by a non-owner are capped at BASIC.
                    mMetaInfo.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                }
            }
        } else if ((!mMetaInfo.isNotebookMoved() && mMetaInfo.getLinked())
                || (mMetaInfo.isNotebookMoved() && mMetaInfo.isSuperTargetIsLinked())) {
            // linked notebook, or notebook moved to a linked target
            if (mMetaInfo.isNotebookMoved() || mbIsNewNote) {
                mMetaInfo.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else if (!mMetaInfo.isSingleNote()) {
            if (mMetaInfo.isNotebookMoved() && mMetaInfo.isOriginNotebookLinked()) {
                // Moved out of a linked notebook
                mMetaInfo.setHighestServiceLevel(serviceLevel);
            } else if (mbIsNewNote || (mMetaInfo.getHighestServiceLevel() != null && mMetaInfo.getHighestServiceLevel() < serviceLevel)) {
                mMetaInfo.setHighestServiceLevel(serviceLevel);
            }
        }
    }
}
