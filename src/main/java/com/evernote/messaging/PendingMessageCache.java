/*
 * Keeps per-account lists of pending outbound messages in static state and records whether the
 * last refresh added or changed any. refresh must run first; the flags are shared, so they
 * describe the latest call whatever account it was for.
 */
package com.evernote.messaging;

import android.util.LongSparseArray;

import com.evernote.client.AppAccount;

import java.util.ArrayList;
import java.util.List;

/** Class holding static state of all pending messages. */
public class PendingMessageCache {
  public static boolean isInitialised = false;
  public static LongSparseArray<List<MessageUtil.OutboundMessage>> sMessages = new LongSparseArray<>();
  /** True if new messages were _added_ during the previous refresh */
  public static boolean hasNewMessages = false;
  /** True if the pending messages changed during the previous refresh. */
  public static boolean hasChanged = false;

  /** Updates the cached pending messages
   * @param account the account whose pending messages are refreshed
   */
  public synchronized static void refresh(AppAccount account) {
    // Creating the list on first use lets every later get for this user return a list, never null.
    if (sMessages.indexOfKey(account.getUserId()) < 0 ) {
      sMessages.put(account.getUserId(), new ArrayList<MessageUtil.OutboundMessage>());
    }

    isInitialised = true;
    List<MessageUtil.OutboundMessage> messages = account.messages().getPendingOutboundMessages();
    if (messages == null || messages.isEmpty()) {
      hasChanged = !sMessages.get(account.getUserId()).isEmpty();
      hasNewMessages = false;
      sMessages.get(account.getUserId()).clear();
      return;
    }

    // True when any fetched message is missing from the cache by equals: cache [a,b], fetched
    // [b,c] gives true.
    hasNewMessages = !sMessages.get(account.getUserId()).containsAll(messages);

    if (messages.size() != sMessages.get(account.getUserId()).size()) {
      hasChanged = true;
    } else {
      // Equal sizes need containment both ways: cache [a,a], fetched [a,b] passes one check but
      // fails the other.
      hasChanged = !messages.containsAll(sMessages.get(account.getUserId())) || !sMessages.get(account.getUserId()).containsAll(messages);
    }

    // Refills the existing list in place, so holders of it see the new contents.
    sMessages.get(account.getUserId()).clear();
    sMessages.get(account.getUserId()).addAll(messages);

  }
}
