/*
 * Screen contract for MessageSendPresenter, which also gets MessageSender's callbacks: the
 * presenter reads recipients, checks isAttached before reporting results, routes warnings and
 * failures, and sets the selected permission when the view attaches.
 */
package com.evernote.sharing;

import androidx.annotation.NonNull;

import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.messaging.MessageSender;
import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

import net.grandcentrix.thirtyinch.TiView;

public interface ISendMessageView extends MessageSender, TiView {
    @NonNull
    List<RecipientItem> getRecipients();

    boolean isAttached();

    void messageSendCompleteNoNetwork(MessageAttachment attachment);

    void setSelectedPermission(int permissionLevel);

    void showFailure(NewSharingWorkChatClient.Failure failure);

    void showWarning(NewSharingWorkChatClient.Warning warning);
}
