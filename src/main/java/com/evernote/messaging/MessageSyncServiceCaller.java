/*
 * Holds a context and an account, so callers can queue message sends and sync requests through
 * MessageSyncService's static methods without passing the account each time. One send overload
 * targets an existing thread id and the other targets a Destination. Both return the long that
 * MessageSyncService gives back.
 */
package com.evernote.messaging;

import android.content.Context;

import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;

public class MessageSyncServiceCaller {

    public Context mContext;
    public AppAccount mAccount;

    public MessageSyncServiceCaller(Context context, AppAccount account) {
        this.mContext = context;
        this.mAccount = account;
    }

    public long send(Message message, long threadId) {
        return MessageSyncService.send(mAccount, message, threadId);
    }

    public void startSync(String reason) {
        MessageSyncService.startSync(mAccount, reason);
    }

    public long send(Message message, Destination destination) {
        return MessageSyncService.send(mAccount, message, destination);
    }
}
