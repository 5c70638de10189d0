/*
 * Reads and writes the shared-with-me preferences: the FLE-shown flag and the sort order. The sort
 * order is stored as two values, an OrderType ordinal and a reverse flag, and is rebuilt from them
 * on read.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.Pref;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedWithMePrefs {

    @Inject
    public SharedWithMePrefs() {
    }


    public boolean hasFleShown() {
        return Pref.SHARED_WITH_ME_FLE_SHOWN.getValue();
    }

    public void putFleShown(boolean fleShown) {
        Pref.SHARED_WITH_ME_FLE_SHOWN.setValue(fleShown);
    }

    public MessageAttachmentGroupOrder getSortOrder() {
        int orderInt = Pref.SHARED_WITH_ME_SORT_BY.getValue();
        boolean isReverse = Pref.SHARED_WITH_ME_REVERSE_SORT_BY.getValue();
        // A stored ordinal past the end of OrderType falls back to the first type; for example, 5
        // with three declared types becomes 0.
        if (orderInt >= MessageAttachmentGroup.OrderType.values().length) {
            orderInt = 0;
        }
        MessageAttachmentGroup.OrderType orderType = MessageAttachmentGroup.OrderType.values()[orderInt];
        return new MessageAttachmentGroupOrder(orderType, isReverse);
    }

    public void putSortOrder(MessageAttachmentGroupOrder order) {
        // The stored value is the enum's declaration index, so reordering OrderType changes what
        // saved values mean.
        Pref.SHARED_WITH_ME_SORT_BY.setValue(order.getOrderType().ordinal());
        Pref.SHARED_WITH_ME_REVERSE_SORT_BY.setValue(order.getReverse());
    }
}
