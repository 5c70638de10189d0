/*
 * Connects a message-list fragment to locally stored websocket messages. Each change to the stored
 * read state is followed by a fresh query, whose result list is pushed to the fragment through
 * updateMyMessageList. Opening a note builds a note link from the guid, shard and user id, and
 * hands it to an attachment opener. The fragment must be set before any method that reaches it.
 */
package com.evernote.sharing.profile;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.messaging.MessagesAdapter;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.util.ServerUtils;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketTableUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ProfileMyMessagePresenter {
    /**
     * Receives refreshed lists and serves as the opener's fragment; it is public, so callers can
     * replace it after construction.
     */
    public ProfileMyMessageListFragment mFragment;

    public ProfileMyMessagePresenter(ProfileMyMessageListFragment fragment) {
        mFragment = fragment;
    }

    public static void getUnReadMessageNumber(ProfileMyMessageFetchCallback callback) {
        int unReadMessages = 23;
        callback.onResult(unReadMessages);
    }

    /**
     * The analytics event is sent before the bulk update starts, and the list reloads on both
     * success and failure.
     */
    public void clearUnread() {
        GATracker.trackEvent("SHARING_NOTE", "My_Message_page", "Click_Read_All");
        WebSocketTableUtil.INSTANCE.updateAllIsRead(new WebSocketTableUtil.IWebSocketTableInsertCallback() {
            @Override
            public void success() {
                getMyMessageList();
            }

            @Override
            public void failed() {
                getMyMessageList();
            }
        });
    }

    public void getMyMessageList() {
        WebSocketTableUtil.INSTANCE.query(new WebSocketTableUtil.IWebSocketTableCallback() {
            @Override
            public void getWebSocketReceiveBeanList(@NotNull ArrayList<WebSocketReceiveBean> list) {
                // Passes the queried list straight to the fragment without filtering.
                mFragment.updateMyMessageList(list);
            }
        });
    }

    /**
     * Updates the read flag of the stored message with this guid; the list reloads only on
     * success.
     */
    public void setUnread(String guid) {
        WebSocketTableUtil.INSTANCE.updateIsRead(guid, new WebSocketTableUtil.IWebSocketTableInsertCallback() {
            @Override
            public void success() {
                getMyMessageList();
            }

            @Override
            public void failed() {
            }
        });
    }

    public void showNote(AppAccount account, String noteGuid, String shardId) {
        // Handler bound to the main looper, given to the opener.
        Handler handler = new Handler(Looper.getMainLooper());
        String noteStoreUrl = ServerUtils.getNoteStoreUrl(shardId);
        MessagesAdapter.AttachmentOpener opener = new MessagesAdapter.AttachmentOpener(account, mFragment, handler, true);
        // The user id comes from the fragment's account, not from the account argument.
        opener.viewNote(
                new NoteLinkHelper.NoteLinkInfo(noteGuid,
                        shardId,
                        noteStoreUrl,
                        mFragment.getAccount().getUserId()), 0L);
    }

    public interface ProfileMyMessageFetchCallback {
        void onResult(int unreadNum);
    }
}
