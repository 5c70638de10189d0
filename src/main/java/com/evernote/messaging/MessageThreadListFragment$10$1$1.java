/*
 * Supplies FloatingSearchManager with fixed extra top padding: 0 at the start and 25 converted
 * with Utils.convertToPx at the end, whatever state the held outer object has.
 */
package com.evernote.messaging;

import com.evernote.ui.FloatingSearchManager;
import com.evernote.ui.helper.Utils;

public class MessageThreadListFragment$10$1$1 implements FloatingSearchManager.FloatingSearchScreen {
    public final MessageThreadListFragment$10$1 this$2;

    public MessageThreadListFragment$10$1$1(MessageThreadListFragment$10$1 outer) {
        this.this$2 = outer;
    }

    @Override
    public int getExtraTopPadEnd() {
        return Utils.convertToPx(25);
    }

    @Override
    public int getExtraTopPadStart() {
        return 0;
    }
}
