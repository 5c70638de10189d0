/*
 * A TextView created hidden that counts once at construction. Each updateUnreadThreadCount call
 * starts a new background thread that loads the unblocked threads through getMessageThreads(""),
 * counts those with hasUnread, and posts the text and visibility back to the view.
 */
package com.evernote.messaging;

import android.view.View;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Badge with the number of chat threads that hold unread messages; hidden while there are none.
 * updateUnreadThreadCount counts them off the main thread and shows the result.
 */
public class MessageNotificationBadge extends TextView {

    private static final Logger LOGGER = Logger.getLogger(MessageNotificationBadge.class);

    private final EvernoteFragmentActivity mActivity;

    public MessageNotificationBadge(EvernoteFragmentActivity activity) {
        super(activity);
        mActivity = activity;
        setVisibility(View.GONE);
        updateUnreadThreadCount();
    }

    public void updateUnreadThreadCount() {
        final AppAccount account = mActivity.getAccount();
        // No account, or a logged-out one, leaves the badge unchanged, hidden if it was never
        // shown.
        if (account == null || !account.isLoggedIn()) {
            return;
        }
        new Thread(() -> {
            int unread = 0;
            try {
                for (MessageThread thread : account.messages().getMessageThreads("")) {
                    if (thread.hasUnread) {
                        unread++;
                    }
                }
            } catch (Exception e) {
                // On failure nothing is posted, so the previous count stays on screen.
                LOGGER.error("updateUnreadThreadCount", e);
                return;
            }
            final int count = unread;
            post(() -> {
                setText(String.valueOf(count));
                // Example: a count of 0 sets the text to 0 but hides the badge; a count of 3 shows
                // it with the text 3.
                setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            });
        }).start();
    }
}
