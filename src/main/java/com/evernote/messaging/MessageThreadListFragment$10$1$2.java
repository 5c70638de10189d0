/*
 * Runnable that checks the mListView reached through this$2.this$1.this$0 exists, then posts a
 * MessageThreadListFragment$10$1$2$1 to it, so the scroll to the top runs on a later queue pass.
 */
package com.evernote.messaging;

public class MessageThreadListFragment$10$1$2 implements Runnable {
    public final MessageThreadListFragment$10$1 this$2;

    public MessageThreadListFragment$10$1$2(MessageThreadListFragment$10$1 outer) {
        this.this$2 = outer;
    }

    @Override
    public void run() {
        if (this.this$2.this$1.this$0.mListView != null) {
            this.this$2.this$1.this$0.mListView.post(new MessageThreadListFragment$10$1$2$1(this));
        }
    }
}
