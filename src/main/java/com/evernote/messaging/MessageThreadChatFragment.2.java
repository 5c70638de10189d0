package com.evernote.messaging;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.RenameThreadAsyncTask;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.notebook.SharePermissionPickerDialog;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.DialogUtil;
import com.evernote.util.EditTextUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat screen of a message thread. It also builds every dialog the screen shows, keyed by the ids
 * handled in buildDialog.
 */
public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener
{
    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    /**
     * Worker threads post to this handler before they touch the adapter, the options menu or the
     * send path.
     */
    public Handler mHandler;

    public volatile MessagesAdapter mMessagesAdapter;

    public String mExplanation;          // The dialog text if we have to display a privilege warning dialog

    //Notebook share permissions
    public SharedNotebookPrivilegeLevel mNotebookAttachPrivilege = getDefaultNotebookShareAccess();

    //Note share permissions
    public SharedNotePrivilegeLevel mNoteAttachPrivilege = getDefaultNoteShareAccess();

    public MessageAttachmentType mAttachType;

    /**
     * A negative value means the thread has no id yet. Delete then uses mOutboundThreadId and
     * marks the thread as outbound.
     */
    public volatile long mThreadId = -2;

    /**
     * Id of the outbound thread, used in place of mThreadId while mThreadId is not set (negative).
     */
    public volatile long mOutboundThreadId = -2;

    public String mLastRenameThreadName;

    public ViewGroup mAttachmentLayout;

    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;

    /**
     * Cached list of recipients.
     */
    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();

    @Override
    public Dialog buildDialog(int which)
    {
        Dialog dialog;

        switch (which) {
        case 3827: { // recipients outside the business
            Spanned message = Html.fromHtml(getExternalUsersHtml());
            dialog = new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.business_chat_share_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            trackShareOutsideBusiness(mAttachType, true);
                            // After confirming, the send goes through sendMessageNoErrorHandling.
                            // The privilege warning below goes through sendMessage instead.
                            sendMessageNoErrorHandling(true);
                            betterRemoveDialog(3827);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            trackShareOutsideBusiness(mAttachType, false);
                            betterRemoveDialog(3827);
                        }
                    }).create();
            break;
        }

        case 3834: { // privilege warning
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(R.string.privilege_warning_dialog_title);
            dlgBuilder.setMessage(mExplanation);
            dlgBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Continuing from the privilege warning goes back through sendMessage, so the
                    // later checks there still run.
                    sendMessage();
                    betterRemoveDialog(3834);
                }
            });

            dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3834);
                }
            });

            dialog = dlgBuilder.create();

            break;
        }

        case 3835: { // add home screen shortcut
            View view = mParentActivity.getLayoutInflater().inflate(R.layout.add_to_homescreen_dialog, null);
            final EditText editText = (EditText)view.findViewById(R.id.shortcut_title);

            // Without the interface the field stays empty, and Save then falls back to the default
            // title.
            if (this.mMessageThreadFragmentInterface != null) {
                EditTextUtil.setTextAndSetSelectionToEnd(editText, this.mMessageThreadFragmentInterface.getThreadTitleText());
            } else {
                LOGGER.warn("buildDialog - mMessageThreadFragmentInterface is null");
            }

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        String userText = editText.getText().toString().trim();
                        // Blank input, including input that is only spaces, falls back to the
                        // work_chat title.
                        String title = TextUtils.isEmpty(userText) ? mParentActivity.getString(R.string.work_chat) : userText;
                        Bundle extras = getArguments();
                        // Writes the current thread id into the fragment's own arguments bundle,
                        // which the shortcut intent then copies.
                        extras.putLong("ExtraThreadId", mThreadId);
                        Intent intent = new Intent("com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD")
                                .putExtras(extras)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AndroidShortcuts.addHomeScreenShortcut(getAccount(), title, intent, R.drawable.ic_launcher_work_chat_shortcut);
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE: {
                        // Do nothing.
                        break;
                    }

                    default: {
                        // Do nothing.
                        break;
                    }
                    }
                }
            };

            dialog = DialogUtil.getENAlertDialogBuilder(mParentActivity)
                    .setView(view)
                    .setTitle(R.string.shortcut_title)
                    .setPositiveButton(R.string.save, onClickListener)
                    .setNegativeButton(R.string.cancel, onClickListener)
                    .create();

            break;
        }

        case 3836: { // too many contacts selected
            dialog = new AlertDialog.Builder(mParentActivity)
                    .setTitle(R.string.too_many_contacts_title)
                    .setMessage(String.format(mParentActivity.getString(R.string.too_many_contacts_message), 49))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            betterRemoveDialog(3836);
                        }
                    })
                    .create();

            break;
        }

        case 3837: { // trying to chat with self
            dialog = new AlertDialog.Builder(mParentActivity)
                    .setTitle(R.string.trying_to_chat_with_self_title)
                    .setMessage(R.string.trying_to_chat_with_self_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            betterRemoveDialog(3837);
                        }
                    })
                    .create();

            break;
        }

        case 3828: { // no valid contacts
            dialog = new AlertDialog.Builder(mParentActivity)
                    .setTitle(R.string.no_valid_contacts_title)
                    .setMessage(R.string.no_valid_contacts_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            betterRemoveDialog(3828);
                        }
                    })
                    .create();

            break;
        }

        case 3829: { // invalid contacts
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(R.string.no_valid_contacts_title);
            // Zero or one contact gets the singular text.
            if(mContacts.size() > 1) {
                dlgBuilder.setMessage(R.string.invalid_contacts_message_multi);
            } else {
                dlgBuilder.setMessage(R.string.invalid_contacts_message_single);
            }
            dlgBuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3829);
                    // The dialog is removed first, so the repair runs with no dialog on screen.
                    repairFailedContactThread();
                }
            });

            dlgBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3829);
                    // Same thread choice as the delete chat case: use the outbound id while
                    // mThreadId is still negative.
                    boolean isOutbound = mThreadId < 0;
                    long threadId = isOutbound
                            ? mOutboundThreadId
                            : mThreadId;
                    new MessageUtil.DeleteThreadTask(mParentActivity, getAccount(), threadId, isOutbound)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // The activity closes at once. The delete task runs on the thread pool on its
                    // own and is not awaited.
                    finishActivity();
                }
            });

            dialog = dlgBuilder.create();

            break;
        }

        case 3830: { // delete chat
            String message;
            // A group chat shows its contact count in the text. A null or single-contact list gets
            // the plain text.
            if (mContacts != null && mContacts.size() > 1) {
                message = mActivity.getResources().getString(R.string.message_thread_delete_group_chat_message,
                        mContacts.size());
            } else {
                message = mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
            }
            dialog = new ENAlertDialogBuilder(mParentActivity).setMessage(message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        betterRemoveDialog(3830);

                        boolean isOutbound = mThreadId < 0;
                        long threadId = isOutbound
                                ? mOutboundThreadId
                                : mThreadId;
                        new MessageUtil.DeleteThreadTask(mParentActivity, getAccount(), threadId, isOutbound)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        finishActivity();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        betterRemoveDialog(3830);
                    }
                })
                .create();

            break;
        }

        case 3833: { // confirm unblock on send
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(R.string.unblock_contact_on_send_title);
            // Needs at least one contact; only the first contact is named in the text. The block
            // case for a single contact relies on the same rule.
            dlgBuilder.setMessage(Html.fromHtml(mParentActivity.getString(R.string.unblock_contact_on_send_body, mContacts.get(0).contact.getName())));
            dlgBuilder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3833);

                    // Update messages
                    new Thread(new Runnable() {
                        public void run() {
                            getAccount().identityUtil().setRecipientBlocked(mContacts.get(0).userId, false);

                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    // Only the refresh is skipped once the parent fragment has
                                    // exited. The send below runs in either case.
                                    if(!isParentFragmentExited()) {
                                        mMessagesAdapter.notifyDataSetInvalidated();
                                        mParentActivity.invalidateOptionsMenu();
                                    }

                                    // Send, including the attachment if its layout is visible.
                                    sendMessageNoErrorHandling(mAttachmentLayout.getVisibility() == View.VISIBLE);
                                }
                            });

                            // Runs on the worker thread right after the post, so it does not wait
                            // for the posted send to finish.
                            MessageSyncService.startSync(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
                        }
                    }).start();
                }
            });

            dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3833);
                }
            });

            dialog = dlgBuilder.create();

            break;
        }

        case 3832: { // select users to block
            // Create a map of which users to block have changed. Key is the index of the user in mContacts, value is the new block state.
            final Map<Integer, Boolean> selected = new HashMap<>();

            ENAlertDialogBuilder alert = new ENAlertDialogBuilder(mParentActivity);
            int positiveButtonId = R.string.apply;

            if (mContacts.size() > 1) {
                alert.setTitle(R.string.block_contact_select);
                alert.setAdapter(new MessageThreadBlockAdapter(mParentActivity, getAccount(), mContacts, selected), null);
            } else {
                boolean isBlocked = getAccount().identityUtil().isRecipientBlocked(mContacts.get(0).userId);
                // With one contact the dialog is a plain yes or no. Index 0 is preset to the
                // opposite of the current state, so the positive button toggles it.
                selected.put(0, !isBlocked);
                alert.setMessage(Html.fromHtml(mParentActivity.getString(isBlocked ? R.string.unblock_contact_confirm : R.string.block_contact_confirm, mContacts.get(0).contact.getName())));
                positiveButtonId = isBlocked ? R.string.unblock : R.string.block;
            }

            alert.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    GATracker.trackEvent("/workChat", "block_user", "block", 0);

                    betterRemoveDialog(3832);

                    // Parallel lists: userIds.get(i) takes the state blocked.get(i). Only contacts
                    // whose wanted state differs from the current one are added. If none differ,
                    // both lists stay empty.
                    final ArrayList<Integer> userIds = new ArrayList<>();
                    final ArrayList<Boolean> blocked = new ArrayList<>();

                    for (int i = 0; i < mContacts.size(); i++) {
                        MessageContact contact = mContacts.get(i);

                        // Collect contacts whose block state changed
                        if (selected.containsKey(i) && getAccount().identityUtil().isRecipientBlocked(contact.userId) != (selected.get(i).booleanValue())) {
                            userIds.add(contact.userId);
                            blocked.add(selected.get(i));
                        }
                    }

                    // Update messages
                    new Thread(new Runnable() {
                        public void run() {
                            getAccount().identityUtil().setRecipientsBlocked(userIds, blocked);

                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    if(!isParentFragmentExited()) {
                                        mMessagesAdapter.notifyDataSetInvalidated();
                                        mParentActivity.invalidateOptionsMenu();
                                    }
                                }
                            });

                            MessageSyncService.startSync(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
                        }
                    }).start();
                }
            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    GATracker.trackEvent("/workChat", "block_user", "cancel", 0);
                    betterRemoveDialog(3832);
                }
            });

            dialog = alert.create();

            if (mContacts.size() > 1) {
                // The list view exists only when an adapter was set, hence the same size check as
                // above. The cast relies on ENAlertDialogBuilder producing an androidx
                // AlertDialog.
                final ListView lv = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
                lv.setItemsCanFocus(false);
                // Multiple choice lets several contacts be ticked at once. Rows not taking focus
                // lets clicks reach the list.
                lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }

            break;
        }

        case 3826: { // share permission picker
            final SharePermissionPickerDialog permissionPickerDialog = new SharePermissionPickerDialog(mParentActivity, mActivity.getString(R.string.share_dialog_title));
            permissionPickerDialog.setVisibility(R.id.stop_sharing, View.GONE);

            if (mAttachType == MessageAttachmentType.NOTE) {
                // The picker works in notebook levels, so the note level is mapped onto its
                // notebook equivalent for display.
                permissionPickerDialog.setActivePermission(convertFromNoteToNotebook(mNoteAttachPrivilege));
            } else {
                permissionPickerDialog.setActivePermission(mNotebookAttachPrivilege);
            }

            // Unlike the other cases, this dialog is shown while it is being built, and its button
            // listeners are attached after show().
            permissionPickerDialog.show();
            permissionPickerDialog.setPositiveButtonListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int id = permissionPickerDialog.getPermissionId();

                    // Every choice sets the note level and the notebook level together, so both
                    // stay in step whichever attach type is active. An unknown id leaves both
                    // unchanged.
                    switch (id) {
                    case R.id.can_edit_n_invite:
                        mNotebookAttachPrivilege = SharedNotebookPrivilegeLevel.FULL_ACCESS;
                        mNoteAttachPrivilege = SharedNotePrivilegeLevel.FULL_ACCESS;
                        break;
                    case R.id.can_edit:
                        mNotebookAttachPrivilege = SharedNotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                        mNoteAttachPrivilege = SharedNotePrivilegeLevel.MODIFY_NOTE;
                        break;
                    case R.id.can_view:
                        mNotebookAttachPrivilege = SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
                        mNoteAttachPrivilege = SharedNotePrivilegeLevel.READ_NOTE;
                        break;
                    default:
                        break;
                    }

                    permissionPickerDialog.dismiss();

                    // Applies the chosen level to the attachment that is already displayed.
                    refreshAttachmentStateInThread();
                }
            });
            permissionPickerDialog.setNegativeButtonListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    permissionPickerDialog.dismiss();
                }
            });

            dialog = permissionPickerDialog;

            break;
        }

        case 3841: { // no contact for the selected user
            dialog = DialogUtil.getAlertDialogBuilder(mParentActivity)
                    .setMessage(R.string.error_message_pending_chat)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3841);
                        }
                    })
                    .create();
            break;
        }

        case 3838: { // rename thread
            LinearLayout content = (LinearLayout) View.inflate(mParentActivity,
                    R.layout.rename_dialog_content, null);

            final EditText threadNameEditText = (EditText) content.findViewById(R.id.rename_edit_text);
            if (mParentFragment instanceof MessageThreadFragment &&
                    ((MessageThreadFragment) mParentFragment).setTopicHasCustomMessage()) {
                TextView customMessage = (TextView) content.findViewById(R.id.custom_message);
                customMessage.setVisibility(View.VISIBLE);
                customMessage.setText(R.string.set_topic_duplicate_thread_message);
            }
            // Refills the text left from a failed rename. After a success or a cancel it is null,
            // so the field starts empty.
            threadNameEditText.setText(mLastRenameThreadName);

            dialog = new ENAlertDialogBuilder(mParentActivity)
                    .setTitle(R.string.set_a_topic)
                    .setView(content)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The loading wheel goes up before the task starts. The rename dialog
                            // is removed just after, without waiting for the result.
                            betterShowDialog(3839);
                            new RenameThreadAsyncTask(getAccount(), mThreadId, threadNameEditText.getText().toString(),
                                    new IAsyncTaskResult<RenameThreadAsyncTask.Result>() {
                                        @Override
                                        public void cancelled() {
                                            betterRemoveDialog(3839);
                                            return;
                                        }

                                        @Override
                                        public void result(Exception ex, RenameThreadAsyncTask.Result result) {
                                            // A result that arrives after the fragment has left
                                            // its activity is dropped.
                                            if (!isAttachedToActivity()) {
                                                return;
                                            }

                                            // -1 means the rename dialog is not reopened.
                                            // ERROR_NO_NAME shows its own toast and also uses -1,
                                            // so that dialog is not reopened.
                                            int errMsgId;
                                            switch (result) {
                                                case ERROR_NO_NETWORK:
                                                    errMsgId = R.string.network_is_unreachable;
                                                break;
                                                case ERROR_NO_NAME:
                                                    ToastUtils.showToast(R.string.rename_thread_error_no_name);
                                                    errMsgId = -1;
                                                break;
                                                case ERROR_INVALID_NAME:
                                                    errMsgId = R.string.rename_thread_error_invalid_name;
                                                break;
                                                // Invalid characters were replaced and the rename
                                                // still went through. After the toast it is handled
                                                // exactly like SUCCESS.
                                                case REPLACED_INVALID_CHARS:
                                                    ToastUtils.showToast(R.string.rename_thread_error_replaced_characters);
                                                    // fall through
                                                case SUCCESS:
                                                     // No need to display an error
                                                    errMsgId = -1;
                                                    mLastRenameThreadName = null;
                                                    MessageSyncService.startSync(getAccount());
                                                break;
                                                default:
                                                    errMsgId = R.string.unknown_error;
                                                break;
                                            }

                                            if (errMsgId != -1) {
                                                ToastUtils.showToast(errMsgId);
                                                mLastRenameThreadName = threadNameEditText.getText().toString();
                                                betterShowDialog(3838);
                                            }
                                            betterRemoveDialog(3839);
                                        }
                                    }
                            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            betterRemoveDialog(3838);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Clears any text kept from a failed attempt, so the next rename
                            // starts empty.
                            mLastRenameThreadName = null;
                            betterRemoveDialog(3838);
                        }
                    }).create();
            break;
        }

        case 3839: { // loading wheel
            // Indeterminate wait dialog for the rename. It is removed when the task returns a
            // result or is cancelled.
            ProgressDialog pd = new ProgressDialog(mParentActivity);
            pd.setMessage(mParentActivity.getResources().getString(R.string.please_wait));
            pd.setIndeterminate(true);
            dialog = pd;
            break;
        }

        default:
        {
            dialog = null;
            break;
        }
        }

        return dialog;
    }
}
