/*
 * Keeps a process-wide, static snapshot of the account's failed outbound messages and works out
 * which of them appeared since the previous refresh. refresh replaces the snapshot, stores the
 * newcomers in mNewMessages and sets sHasNewMessages. It then fills in attachment details for the
 * first newcomer through getAdditionalMessageInfo, which reads the attachment row plus the
 * account's note and notebook data. refresh is synchronized, but the fields are public and static,
 * so readers see whatever the last refresh left.
 */
package com.evernote.messaging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.QueryBuilder;
import com.evernote.client.AppAccount;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * caches the list of failed outbound messages and tracks which of them are new since the last refresh.
 */
public class FailedMessageCache {

    public static final Logger LOGGER = Logger.getLogger("FailedMessageCache");

    /**
     * Snapshot from the previous refresh; a message counts as new when it is not equal to any
     * entry here.
     */
    public static List<MessageUtil.OutboundMessage> mMessages = new ArrayList<>();
    public static List<MessageUtil.OutboundMessage> mNewMessages = new ArrayList<>();
    public static boolean sIsInitialised = false;

    public static boolean sHasNewMessages = false;

    /**
     * Sets type, guid, linked and business flags, titles and notebook guid on the given message
     * from its attachment record, and leaves the message untouched when no row exists. Any
     * exception is logged and swallowed, so fields set before the failure stay set.
     */
    @WorkerThread
    public static void getAdditionalMessageInfo(@NonNull final AppAccount account, @NonNull final MessageUtil.OutboundMessage failed) {
        try {
            Context context = Evernote.getEvernoteApplicationContext();

            final Row row = QueryBuilder.cr(EvernoteContract.OutboundMessages.CONTENT_URI
                    .buildUpon()
                    .appendPath(Long.toString(failed.id))
                    .appendPath("attachments")
                    .build())
                    .projection(
                            "type",
                            "guid")
                    .fetch(context)
                    .toValue(Row.CONVERTER)
                    .orNull();

            if (row == null) {
                return;
            }

            // Column 0 is the "type" projection and column 1 the "guid", in the order requested
            // above.
            failed.type = row.getInt(0);

            if (failed.type == MessageAttachmentType.NOTE.getValue()) {
                final String noteGuid = row.getString(1);
                final boolean isLinked = account.notes().isLinkedNote(noteGuid);

                failed.guid = noteGuid;
                failed.isLinked = isLinked;

                failed.attachmentTitle = account.notes().getNoteTitle(noteGuid, isLinked);
                // A linked note's notebook comes from the linked-notebook lookup, a local note's
                // from the plain notebook lookup.
                failed.notebookGuid = isLinked
                        ? account.notes().getLinkedNotebookGuidForNote(noteGuid)
                        : account.notes().getNotebookGuidForNote(noteGuid, false);
                failed.notebookTitle = account.notebooks().getNotebookName(failed.notebookGuid, isLinked);

                if (isLinked) {
                    failed.isBusiness = account.notes().isBusiness(noteGuid);
                }
            } else {
                // For non-note attachments the guid is read as a notebook guid. A non-null remote
                // guid marks the message linked and replaces the local guid as notebookGuid.
                final String guid = row.getString(1);
                final String linkedGuid = account.notebooks().getRemoteNotebookGuid(guid);

                failed.isLinked = linkedGuid != null;

                if (failed.isLinked) {
                    failed.notebookGuid = linkedGuid;
                    failed.isBusiness = account.notebooks().isBusiness(guid);
                } else {
                    failed.notebookGuid = guid;
                }

                failed.attachmentTitle = account.notebooks().getNotebookName(failed.notebookGuid, failed.isLinked);
            }
        } catch (Exception e) {
            LOGGER.error("unable to get message attachment information " + e.getMessage());
        }
    }

    /**
     * Example: with a snapshot of [A, B] and current failures [B, C], mNewMessages becomes [C],
     * the flag is set, C gets its attachment info and the snapshot becomes [B, C]. Refreshing
     * again with [B, C] clears the flag. This runs queries through getAdditionalMessageInfo, so it
     * belongs on a worker thread too.
     */
    public static synchronized void refresh(@NonNull final AppAccount account) {
        sIsInitialised = true;
        final List<MessageUtil.OutboundMessage> currentMessages = account.messages().getFailedOutboundMessages();
        if (currentMessages != null && !currentMessages.isEmpty()) {
            final List<MessageUtil.OutboundMessage> newMessages = new ArrayList<>(currentMessages);

            newMessages.removeAll(mMessages);

            mNewMessages.clear();
            mNewMessages.addAll(newMessages);

            if (newMessages.size() > 0) {
                sHasNewMessages = true;
                getAdditionalMessageInfo(account, newMessages.get(0));
            } else {
                sHasNewMessages = false;
            }

            mMessages.clear();
            mMessages.addAll(currentMessages);
        } else {
            sHasNewMessages = false;
            mMessages.clear();
        }
    }

}
