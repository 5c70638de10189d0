/*
 * Sends a message with an attachment to the recipients chosen on the attached view, through
 * NewSharingWorkChatClient. userTappedSend caches the text and calls sendCall, which maps the
 * stored privilege level to note and notebook levels and returns a Maybe that runs on the io
 * scheduler and is observed on the main thread. The shared consumers pass a result to
 * onSendSuccess and an error to onSendFail, and each reports to the view only while it is
 * attached. When the error is a Warning, the view can have the user confirm, and
 * userApprovedSendAfterWarning sends the cached text again along with that warning.
 */
package com.evernote.sharing;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ArraysUtil;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

import net.grandcentrix.thirtyinch.TiPresenter;

public class MessageSendPresenter extends TiPresenter<ISendMessageView> {

    /**
     * SOURCE retention means the check is lint-only; at runtime any int gets through, and the
     * converters below map unknown values to read-only.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({READ_ONLY, READ_WRITE, FULL_ACCESS})
    public @interface PrivilegeLevel{}

    public static final int FULL_ACCESS = 2;

    public static final int READ_WRITE = 1;

    public static final int READ_ONLY = 0;

    /**
     * The attachment and its LNB guid, which may be null, are passed unchanged to every send.
     */
    public final MessageSyncService.OutboundMessageAttachment mAttachment;

    public final String mAttachmentLNBGuid;

    public final NewSharingWorkChatClient mChatClient;

    public final Logger mLogger;

    public final Utils mUtils;

    @com.evernote.android.state.State
    public int mPrivilegeLevel;

    @com.evernote.android.state.State
    public String mLastAttemptedMessageText;

    public MessageSendPresenter(Logger logger, NewSharingWorkChatClient chatClient, MessageSyncService.OutboundMessageAttachment attachment,
                                Utils utils, @Nullable String attachmentLNBGuid) {
        mLogger = logger;
        mChatClient = chatClient;
        mAttachment = attachment;
        mAttachmentLNBGuid = attachmentLNBGuid;
        mUtils = utils;
    }

    public int getMaxMessageLength() {
        return this.mChatClient.getMaxMessageLength();
    }

    /**
     * Only Warning and Failure reach the view; any other Throwable is dropped with no call to the
     * view.
     */
    public final void onSendFail(Throwable e) {
        ISendMessageView v = getView();
        if (v != null && v.isAttached()) {
            if (e instanceof NewSharingWorkChatClient.Warning) {
                v.showWarning((NewSharingWorkChatClient.Warning) e);
            } else if (e instanceof NewSharingWorkChatClient.Failure) {
                v.showFailure((NewSharingWorkChatClient.Failure) e);
            }
        }
    }

    public final void onSendSuccess(Message m) {
        ISendMessageView v = getView();
        if (v != null && v.isAttached()) {
            // A missing message or one with no attachments counts as a failure, which is reported
            // with a null argument.
            if (m == null || ArraysUtil.isEmpty(m.getAttachments())) {
                v.messageSendFailed(null);
            } else {
                // When the network is unreachable, the first attachment is handed to the view
                // instead of the message id.
                if (mUtils.isNetworkUnreachable()) {
                    v.messageSendCompleteNoNetwork(m.getAttachments().get(0));
                } else {
                    v.messageSendComplete(m.getId(), m);
                }
            }
        }
    }

    /**
     * Stored once and used by both send paths, so the first send and the resend after a warning
     * report results the same way.
     */
    public Consumer<Message> mOnSendSuccess = new Consumer<Message>() {
        @Override
        public void accept(Message m) throws Exception {
            onSendSuccess(m);
        }
    };
    public Consumer<Throwable> mOnSendFail = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) throws Exception {
            onSendFail(e);
        }
    };

    public final Maybe<Message> sendCall(String msg, NewSharingWorkChatClient.Warning warning) {
        ISendMessageView view = getView();
        // With no view attached the send still runs, with an empty recipient list.
        List<RecipientItem> recipients = view != null ? view.getRecipients() : Collections.<RecipientItem>emptyList();
        // The boolean is true only on the first attempt, when no warning is given; results come
        // back on the main thread so the view can be touched in the callbacks.
        return mChatClient.send(
            recipients,
            mAttachment,
            mAttachmentLNBGuid,
            toNotePrivilegeLevel(mPrivilegeLevel),
            toNotebookPrivilegeLevel(mPrivilegeLevel),
            msg,
            warning == null,
            warning
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public void setPrivilegeLevel(@PrivilegeLevel int option) {
        mPrivilegeLevel = option;
    }

    /**
     * For example READ_WRITE (1) maps to MODIFY_NOTE here and to MODIFY_NOTEBOOK_PLUS_ACTIVITY
     * below, while an unknown value such as 5 drops to read-only in both.
     */
    public final SharedNotePrivilegeLevel toNotePrivilegeLevel(@PrivilegeLevel int privilegeLevel) {
        switch (privilegeLevel) {
            case READ_ONLY:
                return SharedNotePrivilegeLevel.READ_NOTE;
            case READ_WRITE:
                return SharedNotePrivilegeLevel.MODIFY_NOTE;
            case FULL_ACCESS:
                return SharedNotePrivilegeLevel.FULL_ACCESS;
        }
        return SharedNotePrivilegeLevel.READ_NOTE;
    }

    public final SharedNotebookPrivilegeLevel toNotebookPrivilegeLevel(@PrivilegeLevel int privilegeLevel) {
        switch (privilegeLevel) {
            case READ_ONLY:
                return SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
            case READ_WRITE:
                return SharedNotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            case FULL_ACCESS:
                return SharedNotebookPrivilegeLevel.FULL_ACCESS;
        }
        return SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
    }

    /**
     * Call me if we just received a {@link com.evernote.sharing.NewSharingWorkChatClient.Warning} AND the user
     * granted permission to go ahead and send anyway.
     *
     * @param warning the warning which was reported.
     */
    public void userApprovedSendAfterWarning(NewSharingWorkChatClient.Warning warning) {
            // Sends the text cached by userTappedSend, not new input, so it must follow a send
            // that produced this warning.
            sendCall(mLastAttemptedMessageText, warning)
                .subscribe(mOnSendSuccess, mOnSendFail);
    }

    public void userTappedSend(String msg) {
        // cache this in case we get a "warning" from the server and need to submit it again
        mLastAttemptedMessageText = msg;
        sendCall(msg, null)
            .subscribe(mOnSendSuccess, mOnSendFail);
    }

    @Override
    public void onAttachView(@NonNull ISendMessageView view) {
        super.onAttachView(view);
        // Pushes the stored level back so the view's selection matches after reattaching.
        view.setSelectedPermission(mPrivilegeLevel);
    }
}
