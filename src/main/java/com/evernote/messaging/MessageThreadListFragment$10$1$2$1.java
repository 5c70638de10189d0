/*
 * Runnable that scrolls the mListView reached through this$3.this$2.this$1.this$0 back to position
 * 0, expecting that list to be non-null.
 */
package com.evernote.messaging;

public class MessageThreadListFragment$10$1$2$1 implements Runnable {
    public final MessageThreadListFragment$10$1$2 this$3;

    public MessageThreadListFragment$10$1$2$1(MessageThreadListFragment$10$1$2 outer) {
        this.this$3 = outer;
    }

    @Override
    public void run() {
        this.this$3.this$2.this$1.this$0.mListView.setSelection(0);
    }
}
