/*
 * Callback for a send's outcome: the thread id and response on success, or the exception on
 * failure.
 */
package com.evernote.messaging;

import com.evernote.edam.messagestore.Message;

public interface MessageSender {
    void messageSendComplete(long threadId, Message responseObject);
    void messageSendFailed(Exception e);
}
