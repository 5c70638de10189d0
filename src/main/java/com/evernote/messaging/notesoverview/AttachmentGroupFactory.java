/*
 * Builds the message attachment groups for one account, scoped per account. It holds the injected
 * Context and MessageUtil and passes them, with the caller's account name, sort order and share
 * filter, to MessageAttachmentGroup's companion create method.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.account.dagger.AccountScope;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment;

import java.util.List;

import javax.inject.Inject;

@AccountScope
public class AttachmentGroupFactory {

    public final Context mContext;
    public final MessageUtil mMessageUtil;

    @Inject
    public AttachmentGroupFactory(Context context, MessageUtil messageUtil) {
        mContext = context;
        mMessageUtil = messageUtil;
    }

    @NonNull
    public List<MessageAttachmentGroup> create(String accountName, MessageAttachmentGroupOrder order, SharedWithMeFilterFragment.ShareFilterItem shareFilterItem) {
        return MessageAttachmentGroup.Companion.create(mContext, mMessageUtil, accountName, order, shareFilterItem);
    }
}
