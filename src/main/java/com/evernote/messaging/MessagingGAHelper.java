/*
 * Builds Google Analytics page views and work chat events. Permission labels come from an outgoing
 * attachment's privilege number or from note and notebook restrictions. Event methods start from
 * getCommonCustomDimValueMap's user-context entry and add permission, thread type and recipient
 * dimensions. All methods are static and keep no state between calls.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.MessageSyncService;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.util.Global;

import java.util.HashMap;
import java.util.Map;

public class MessagingGAHelper {
    public static final String VIEW_NEW_MESSAGE_FROM_CHAT_LIST = "from_chat_list";
    public static final String VIEW_NEW_MESSAGE_FROM_INAPP_NOTIFICATION
            = "from_inapp_notification";
    public static final String VIEW_NEW_MESSAGE_FROM_NOTIFICATION = "from_notification";
    public static final String VIEW_NEW_MESSAGE_FROM_ONBOARDING = "from_work_chat_onboarding";
 
    /**
     * Permission labels shared by the privilege mapping and the restriction-based mapping, ordered
     * from least to most access.
     */
    public static final String MESSAGE_CONTENT_SHARE_PERMISSION_VIEW = "view_only";
    public static final String MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT = "view_edit";
    public static final String MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT_INVITE
            = "view_edit_invite";

    /**
     * Maps the attachment's numeric privilege to a label, comparing it with shared-note privilege
     * values for notes and share-relationship values for notebooks. Returns null for any other
     * attachment type or any privilege that matches none of the three. Example: a notebook at
     * MODIFY_NOTEBOOK_PLUS_ACTIVITY yields view_edit.
     */
    public static String getAttachmentPermissionValue(
            MessageSyncService.OutboundMessageAttachment attachment) {
        MessageAttachmentType type = attachment.getType();
        int privilege = attachment.privilege;
        String permissionVal = null;

        if (type == MessageAttachmentType.NOTE) {
            if (privilege == SharedNotePrivilegeLevel.READ_NOTE.getValue()) {
                permissionVal = MESSAGE_CONTENT_SHARE_PERMISSION_VIEW;
            } else if (privilege == SharedNotePrivilegeLevel.MODIFY_NOTE.getValue()) {
                permissionVal = MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT;
            } else if (privilege == SharedNotePrivilegeLevel.FULL_ACCESS.getValue()) {
                permissionVal = MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT_INVITE;
            }
        } else if (type == MessageAttachmentType.NOTEBOOK) {
            if (privilege == ShareRelationshipPrivilegeLevel.READ_NOTEBOOK.getValue()) {
                permissionVal = MESSAGE_CONTENT_SHARE_PERMISSION_VIEW;
            } else if (privilege
                    == ShareRelationshipPrivilegeLevel
                    .MODIFY_NOTEBOOK_PLUS_ACTIVITY.getValue()) {
                permissionVal = MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT;
            } else if (privilege
                    == ShareRelationshipPrivilegeLevel.FULL_ACCESS.getValue()) {
                permissionVal = MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT_INVITE;
            }
        }
        return permissionVal;
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own dimensions; the user
     * context is business or personal depending on the current account's user.
     */
    public static Map<GoogleAnalyticsDimension, String> getCommonCustomDimValueMap() {
        boolean isBusiness =
                Global.accountManager().getAccount().info().isUserBusiness();
        Map<GoogleAnalyticsDimension, String> customDimAndValMap = new HashMap<>();
        customDimAndValMap.put(GoogleAnalyticsDimension.USER_CONTEXT, isBusiness ? "business" : "personal");
        return customDimAndValMap;
    }

    /**
     * Picks the most specific landing path: name with a non-empty photo, then name only; null
     * info, or a photo without a name, gives the plain message path.
     */
    public static void trackLandingPageView(final MessageInviteInfo messageInviteInfo) {
        String path = null;

        if (messageInviteInfo != null) {

            boolean hasName = !TextUtils.isEmpty(messageInviteInfo.mName);
            boolean hasPhoto = messageInviteInfo.mPhotoBytes != null
                    && messageInviteInfo.mPhotoBytes.length > 0;
            if (hasName && hasPhoto) {
                path = "/landingPage_messageWithProfile";
            } else if (hasName) {
                path = "/landingPage_messageWithName";
            }
        }

        if (path == null) {
            path = "/landingPage_message";
        }

        GATracker.trackPageView(path);
    }

    /**
     * Sends one send_message event and, for notebook attachments, a second share event. Returns
     * without tracking anything when appAccount is null.
     */
    public static void trackSendMessage(
            AppAccount appAccount, final Message message,
            boolean isNewThread, int recipientsCount) {
        if (appAccount == null) {
            return;
        }

        String attachmentGuid = null;
        MessageAttachmentType attachmentType = null;
        String sharePermission = null;

        if (message.isSetAttachments()) {
            // Only the first outbound attachment counts; other MessageAttachment instances are
            // skipped and any later outbound ones are ignored.
            for (MessageAttachment messageAttachment : message.getAttachments()) {
                if (messageAttachment instanceof MessageSyncService.OutboundMessageAttachment) {
                    attachmentGuid = messageAttachment.getGuid();
                    attachmentType = messageAttachment.getType();
                    sharePermission = getAttachmentPermissionValue(
                            (MessageSyncService.OutboundMessageAttachment)messageAttachment);
                    break;
                }
            }
        }

        String actionCategory = null;
        String messageContent = null;

        if (attachmentType == MessageAttachmentType.NOTE) {
            messageContent = "share_note";
        } else if (attachmentType == MessageAttachmentType.NOTEBOOK) {
            messageContent = "share_notebook";
            // Only notebooks set an action category, which triggers the extra event below;
            // business versus personal is looked up by the attachment guid.
            actionCategory = appAccount.notebooks().isBusinessNotebook(attachmentGuid)
                    ? "share_business_nb" : "share_personal_nb";
        } else {
            messageContent = "no_content";
        }

        Map<GoogleAnalyticsDimension, String> customDimAndValMap = getCommonCustomDimValueMap();

        // The permission dimension is left out when the attachment's privilege did not map to a
        // label.
        if (sharePermission != null) {
            customDimAndValMap.put(GoogleAnalyticsDimension.SHARED_CONTENT_PERMISSION, sharePermission);
        }

        customDimAndValMap.put(GoogleAnalyticsDimension.MESSAGE_THREAD_TYPE,
                isNewThread ? "new_thread" : "reply_existing");

        String recipientsBucket = null;
        // Buckets recipient counts: 1 and 2 stay as digits, then 3-4, 5-9 and 10+. Example: 7
        // gives 5-9. A count of 0 or less leaves the bucket null, and that null is still stored in
        // the map.
        if (recipientsCount == 1 || recipientsCount == 2) {
            recipientsBucket = Integer.toString(recipientsCount);
        } else if (recipientsCount == 3 || recipientsCount == 4) {
            recipientsBucket = "3-4";
        } else if (recipientsCount >= 5 && recipientsCount <= 9) {
            recipientsBucket = "5-9";
        } else if (recipientsCount >= 10) {
            recipientsBucket = "10+";
        }

        customDimAndValMap.put(GoogleAnalyticsDimension.MESSAGE_RECIPIENT, recipientsBucket);

        GATracker.trackEventWithCustomDimensions("workChat",
                "send_message", messageContent, customDimAndValMap);

        if (actionCategory != null) {
            GATracker.trackEvent("workChat",
                    actionCategory, "share_workChat", 0L);
        }
    }

    /**
     * Derives the permission from the note's restrictions: sharing allowed gives view_edit_invite,
     * otherwise content updates allowed gives view_edit, otherwise view_only. Example: noShare
     * true with noUpdateContent false gives view_edit. Ids of 0 or less skip the lookup and send
     * the event without the permission dimension.
     */
    public static void trackViewNoteAttachment(int attachmentId) {
        Map<GoogleAnalyticsDimension, String> customDimAndValMap = getCommonCustomDimValueMap();

        if (attachmentId > 0) {
            NoteRestrictions noteRestrictions
                    = NoteRestrictionsUtil.getNoteRestrictions(attachmentId);

            String noteShared = !noteRestrictions.isNoShare()
                    ? MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT_INVITE
                    : (!noteRestrictions.isNoUpdateContent()
                    ? MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT
                    : MESSAGE_CONTENT_SHARE_PERMISSION_VIEW);

            customDimAndValMap.put(GoogleAnalyticsDimension.SHARED_CONTENT_PERMISSION, noteShared);
        }

        GATracker.trackEventWithCustomDimensions("workChat",
                "view_content", "view_note",
                customDimAndValMap);
    }

    /**
     * Same derivation for notebooks, checking the share-notes restriction first and then the
     * create-notes restriction.
     */
    public static void trackViewNotebookAttachment(int attachmentId) {
        Map<GoogleAnalyticsDimension, String> customDimAndValMap = getCommonCustomDimValueMap();

        if (attachmentId > 0) {
            NotebookRestrictions notebookRestrictions
                    = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(attachmentId);

            String noteShared = !notebookRestrictions.isNoShareNotes()
                    ? MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT_INVITE
                    : (!notebookRestrictions.isNoCreateNotes()
                    ? MESSAGE_CONTENT_SHARE_PERMISSION_VIEW_EDIT
                    : MESSAGE_CONTENT_SHARE_PERMISSION_VIEW);

            customDimAndValMap.put(GoogleAnalyticsDimension.SHARED_CONTENT_PERMISSION, noteShared);
        }

        GATracker.trackEventWithCustomDimensions("workChat",
                "view_content", "view_notebook",
                customDimAndValMap);
    }
}
