package com.evernote.ui.helper;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Optional;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.WriteHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.validation.GuidNotFoundException;

import ext.android.content.ContextKt;
import java.io.IOException;
import java.util.Map;

public interface NoteUtil {

    final class NoteUtilImpl implements NoteUtil {

        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);

        public final AppAccount mAccount;

        public final AppAccountInfo mAccountInfo;

        /**
         * Moves the note to the trash when value is true and restores it when false. Returns the
         * number of note rows updated, and 0 if there is no login, the guid has no row, the linked
         * notebook is not writable, or any step throws.
         */
        public final int toggleDelete(boolean value, String guid, Uri notesProviderUri, boolean previewLoader, boolean updateNotebookCount) {
            LOGGER.debug("toggleDelete()::guid=" + guid + " delete:" + value);
            Context context = Evernote.getEvernoteApplicationContext();
            int result = 0;
            MetaInfo metaInfo = null;
            ContentClass contentClass = ContentClass.EMPTY;
            ContentClassAppHelper contentClassAppHelper = null;
            boolean lockedUpdatedGuid = false;
            String updatedGuid = guid;
            // error reported to the content class app after the note is unlocked; null when there is none
            Integer saveErrorType = null;
            // 3 when deleting, 2 when restoring
            int saveType = value ? 3 : 2;
            try {
                final DraftManager draftManager = DraftManager.getInstance();
                // The original guid is locked before anything can return, so the finally block can
                // always unlock it.
                draftManager.lockEditing(guid);
                if (!Global.accountManager().isLoggedIn()) {
                    LOGGER.error("toggleDelete()::No account found");
                    return 0;
                }
                // The note may now be stored under a different guid. That guid is locked too, and
                // the flag makes the finally block unlock it only if it was locked here.
                String newGuid = EvernoteService.getUpdatedGuid(mAccount, guid, 0);
                if (!TextUtils.isEmpty(newGuid) && !TextUtils.equals(guid, newGuid)) {
                    updatedGuid = newGuid;
                    draftManager.lockEditing(updatedGuid);
                    lockedUpdatedGuid = true;
                }

                try {
                    Optional<ContentClass> optional = ENQueryBuilder.qh(notesProviderUri)
                            .projection("content_class")
                            .select("guid", updatedGuid)
                            .fetch(mAccount)
                            .toValue(ContentClass.CONVERTER);
                    if (!optional.isPresent()) {
                        LOGGER.error("toggleDelete()::Guid not found");
                        return 0;
                    }
                    contentClass = optional.get();
                } catch (Exception e) {
                    LOGGER.error("couldn't query content class on toggleDelete::", e);
                    return 0;
                }

                contentClassAppHelper = contentClass.getAppHelper();
                final boolean isNoteLinked = isLinked(notesProviderUri);
                if (contentClassAppHelper != null) {
                    metaInfo = new MetaInfo().setGuid(updatedGuid)
                            .setContentClass(contentClass);
                    Map<String, String> map = getAppData(updatedGuid, isNoteLinked);
                    if (map != null) {
                        metaInfo = metaInfo.putAppDataMapAll(map);
                    }
                }
                if (isNoteLinked) {
                    String notebookGuid = getLinkedNotebookGuidForNote(updatedGuid);
                    try {
                        if (!mAccount.notebooks().isNotebookWritable(notebookGuid)) {
                            LOGGER.error("No write permission on note -- cannot toggleDelete.");
                            // Error types set here are broadcast to the content class app from the
                            // finally block, and only when a helper was found.
                            saveErrorType = 8;
                            return 0;
                        }
                    } catch (GuidNotFoundException exception) {
                        LOGGER.error("Notebook guid not found");
                        saveErrorType = 7;
                        return 0;
                    }
                }
                // Filled by getReminderStatus: index 0 is the reminder, 1 is snooze, 2 is alarm.
                boolean hasReminderOnOrSnoozeOn[] = new boolean[3];
                ReminderUtil.getReminderStatus(mAccount, hasReminderOnOrSnoozeOn, updatedGuid, false);
                boolean hasReminderOn = hasReminderOnOrSnoozeOn[0];
                boolean hasSnoozeOn = hasReminderOnOrSnoozeOn[1];
                boolean hasAlarmOn = hasReminderOnOrSnoozeOn[2];

                ContentValues values = new ContentValues();
                // A restored note gets 0, so it no longer has a deletion time.
                long deletedAt = value ? System.currentTimeMillis() : 0;
                values.put("deleted", deletedAt);
                values.put("is_active", !value);
                values.put("dirty", true);

                // stash the clean metadata record
                NoteMergeManager.stashCleanMetadata(this.mAccount, updatedGuid, isNoteLinked);

                WriteHelper helper = mAccount.getWriteHelper();
                result = helper.update(notesProviderUri, values, "guid = ?", new String[] {updatedGuid});
                // Follow-up work runs only if a row actually changed. No match leaves result at 0,
                // and nothing else is sent.
                if (result > 0) {
                    String notebookGuid = getNotebookGuidForNote(updatedGuid, isNoteLinked);

                    if (updateNotebookCount) {
                        mAccount.notebooks().refreshNoteCount(notebookGuid, isNoteLinked);
                    }

                    if (hasReminderOn) {
                        ReminderUtil.startReminderService(context);
                        // The reminder service is restarted on both delete and restore, but the
                        // shown notification is cancelled only on delete.
                        if (value) {
                            NotificationUtil.cancelReminderNotification(this.mAccount,
                                    updatedGuid, null, null);
                        }
                    }
                    if (value) {
                       /* remove shortcut */
                       int shortcutCount = mAccount.getDeleteHelper()
                                .delete(EvernoteContract.Shortcuts.CONTENT_URI,
                                        "shortcut_type=? AND identifier=?",
                                        new String[] {ShortcutType.NOTE.getValue(), updatedGuid});

                        // Preferences and the shortcut cache are touched only when a shortcut row
                        // was really removed.
                        if (shortcutCount > 0) {
                            mAccountInfo.setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                            mAccount.shortcuts().initShortcutsCache(true);
                            ContextKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED"));
                        }
                    }

                    // Notes with a content class app are reported through its helper. Other notes
                    // get the generic save-done broadcast, flagged if any reminder, snooze or
                    // alarm was on.
                    if (contentClassAppHelper != null) {
                        contentClassAppHelper.broadcastNoteSaved(metaInfo, saveType);
                    } else {
                        EvernoteContract.BroadcastActions.SaveNoteDoneBuilder b = new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder();
                        Intent bi = b.guid(updatedGuid).noteType(saveType).isReminderChanged(hasReminderOn || hasSnoozeOn || hasAlarmOn).build();
                        if (Global.features().isInternalBuild()) {
                            LOGGER.debug("toggleDelete:: broadcast = " + bi);
                        }
                        ContextKt.sendEvernoteBroadcast(context, bi);
                    }

                    // A restored note is indexed again; a deleted note is removed from the app
                    // index.
                    if (!value) {
                        AppIndexUtil.getAppIndexer().update(mAccount, updatedGuid);
                    } else {
                        AppIndexUtil.getAppIndexer().remove(mAccount, updatedGuid);
                    }
                }
            } catch (Exception exception) {
                LOGGER.error("delete()::error=", exception);
                saveErrorType = 4;
                return 0;
            } finally {
                // Unlock failures are only logged, so they never replace the return value or skip
                // the steps below.
                try {
                    final DraftManager draftManager = DraftManager.getInstance();
                    draftManager.unlockEditing(guid);
                    if (lockedUpdatedGuid) {
                        draftManager.unlockEditing(updatedGuid);
                    }
                } catch (IllegalMonitorStateException | IOException e) {
                    LOGGER.error("Failed to unlock note " + updatedGuid + "!", e);
                }
                if (contentClassAppHelper != null && saveErrorType != null) {
                    contentClassAppHelper.broadcastNoteSaveError(updatedGuid, contentClass, metaInfo != null ? metaInfo.getAppDataMapValue(contentClass.value()) : null, saveType, saveErrorType);
                }
                // This checks the row count from the update, not the value being returned.
                if (previewLoader && result > 0) {
                    String reason = (value ? "note deleted " : "note restored ")
                            + NotesHelper.class.getName();
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, reason);
                }
            }
            return result;
        }
    }
}
