package com.evernote.client;

import android.content.Intent;
import android.util.Pair;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.edam.messagestore.MessageSyncFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.thrift.TException;
import com.evernote.util.Global;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("MessageSyncService");

    public long mScheduleSendRetrySeconds;

    public final boolean sync(AppAccount account, Intent intent) {
        try {
            // Test-only delay controlled by a preference, with a 10000 ms argument.
            Global.features().sleepForTesting(Pref.Test.SYNC_WITH_DELAY.getValue(), 10000L);
            LOGGER.debug("sync starting account: " + account.getUserId());
            boolean result = false;
            EvernoteSession session;
            boolean isLinked;
            MessageStore.Client messageClient = null;
            SyncConnection<MessageStore.Client> messageSyncConn = null;
            SyncConnection<NoteStore.Client> noteSyncConn = null;
            NoteStore.Client noteStore;
            Intent broadcast = new Intent("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");

            MessagesSentTo syncedThreads = new MessagesSentTo();
            // Integer.MAX_VALUE marks "no send retry requested yet". It is reset on every run and
            // checked after sending and again in the finally block.
            mScheduleSendRetrySeconds = Integer.MAX_VALUE;
            final boolean sendAction = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION"
                    .equals(intent.getAction());
            try {
                session = EvernoteService.getSession(getApplicationContext(), account.info());
                messageSyncConn = session.getMessageStoreSyncConnection();
                if (null != messageSyncConn) {
                    messageClient = messageSyncConn.getClient();
                    noteSyncConn = session.getSyncConnection();
                    noteStore = noteSyncConn.getClient();
                    if ((messageClient != null) && (noteStore != null)) {
                        final boolean receivedBlockedUpdates = sendBlockedUpdates(account, session, messageClient) > 0;
                        sendQueuedMessages(account, session, messageClient, syncedThreads);
                        boolean hasNewAttachments = syncedThreads.hadAttachments;
                        result = receivedBlockedUpdates | syncedThreads.any();

                        if (hasNewAttachments) {
                            broadcast.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                        }
                        // Runs only when something during this sync replaced the MAX_VALUE marker.
                        if (mScheduleSendRetrySeconds != Integer.MAX_VALUE) {
                            scheduleNewSendAttempt(account, mScheduleSendRetrySeconds);
                        }
                        ArrayList<Pair<Long, Long>> threads = new ArrayList<>();
                        long lastSync = SyncServiceState.getUserMaxMessageEventId(account);
                        long serverMax = intent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA") ?
                                intent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1) : -1;
                        // -1 means the intent carried no server max, so it is fetched from the
                        // note store's sync state.
                        if (serverMax == -1) {
                            serverMax = noteStore.getSyncState(session.getAuthenticationToken()).getUserMaxMessageEventId();
                        }
                        // Any message event on the server marks the account as having work chats.
                        // The flag is only written while it is still false.
                        isLinked = serverMax > 0;
                        if (isLinked && !account.info().getHasWorkChats()) {
                            account.info().setHasWorkChats(true, true);
                        }
                        boolean hasNewIdentities = false;

                        if (serverMax > lastSync) {
                            MessageSyncFilter filter = new MessageSyncFilter();
                            // Pages through message events after lastSync, moving lastSync to each
                            // chunk's max. For example, with lastSync 100, chunk max 150 and user
                            // max 300, the next request starts after 150. The loop stops when the
                            // chunk max reaches the user max, or when a chunk lacks a user max or
                            // has a chunk max of 0.
                            do {
                                filter.setAfterEventId(lastSync);
                                MessageSyncChunk chunk = messageClient.getMessageSyncChunk(session.getAuthenticationToken(), filter);
                                SyncChunkProcessResult res = processSyncChunk(account, chunk, threads);
                                if (null != res) {
                                    result |= res.hadChanges;
                                    hasNewIdentities = res.hadNewMessages;
                                    broadcast.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", res.hadNewAttachments);
                                    broadcast.putExtra("EXTRA_HAS_NEW_IDENTITIES", res.hadNewIdentities);
                                }
                                if (chunk.isSetUserMaxEventId() && chunk.getChunkMaxEventId() > 0) {
                                    final boolean more = chunk.getChunkMaxEventId() < chunk.getUserMaxEventId();
                                    lastSync = chunk.getChunkMaxEventId();
                                    if (!more) {
                                        break;
                                    }
                                } else {
                                    break;
                                }

                            } while (true);
                        }
                        // now update read status...
                        result |= sendUpdateReadStatus(account, session, messageClient);
                        result |= sendUpdateDeleteStatus(account, session, messageClient);
                        // Thread details are added to the broadcast only when something changed.
                        if (result) {
                            fillSyncDoneBroadcast(broadcast, account, threads);
                        }
                        // With aggressive polling the next sync is scheduled here. Otherwise the
                        // web socket registration is refreshed.
                        if (account.pref().AGGRESSIVE_MESSAGE_POLLING.getValue()) {
                            scheduleSyncPoll(account, intent, syncedThreads, hasNewIdentities);
                        } else {
                            EvernoteWebSocketService.refreshRegistration(this, account);
                        }
                        MiscUpgrade.upgradeAfterMessageSyncSuccessful();
                    } else {
                        LOGGER.error("Cannot get message store client");
                    }
                } else {
                    LOGGER.error("Cannot get messageSyncConnection");
                }
            } catch (EDAMUserException e1) {
                LOGGER.error("", e1);
            } catch (EDAMSystemException e1) {
                LOGGER.error("", e1);
            } catch (TException e1) {
                LOGGER.error("", e1);
            } catch (EDAMNotFoundException e) {
                LOGGER.error("", e);
            } catch (Exception e) {
                LOGGER.error("Unexpected error syncing messages", e);
            } finally {

                // send the broadcast even if nothing synced

                try {
                    // Either connection may still be null if getting the session or a connection
                    // failed. The empty catches absorb that and any close error so the broadcast
                    // below is still sent.
                    messageSyncConn.close();
                } catch (Exception e) {
                }
                try {
                    noteSyncConn.close();
                } catch (Exception e) {
                }
                Global.accountManager().putAccount(broadcast, account);
                broadcast.putExtra("time_finished", System.currentTimeMillis());
                ContextKt.sendEvernoteBroadcast(this, broadcast);
                // A send request that ended without any retry being scheduled, including one that
                // failed early, falls back to the account's retry delay. A delay of zero or less
                // schedules nothing.
                if (sendAction && mScheduleSendRetrySeconds == Integer.MAX_VALUE) {
                    final long retry = getRetrySeconds(account);
                    if (retry > 0) {
                        scheduleNewSendAttempt(account, retry);
                    }
                }
            }
            // Always returns true. Failures are logged, not reported to the caller.
            return true;
        } catch (Throwable t) {
            // anything not handled above is passed on through rethrow$
            throw rethrow$(t);
        }
    }

    /**
     * Flags returned by processSyncChunk for one chunk.
     */
    public static class SyncChunkProcessResult {
        public boolean hadChanges;
        public boolean hadNewMessages;
        public boolean hadNewAttachments;
        public boolean hadNewIdentities;
    }

    /**
     * Collects thread ids touched while sending queued messages. any() is true if either set is
     * non-empty.
     */
    public static class MessagesSentTo {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> outboundThreadIds = new HashSet<>();
        public boolean hadAttachments = false;

        /**
         * Private, so only this service creates instances.
         */
        private MessagesSentTo() {
        }

        public boolean any() {
            return threadIds.size() > 0 || outboundThreadIds.size() > 0;
        }
    }

}
