package com.evernote.messaging;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {

    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    // Tells us whether this thread is outbound and whether it has failed.
    public OutboundMessageThreadFailType mThreadFailType = OutboundMessageThreadFailType.NONE;
    public SharedNotebookPrivilegeLevel mNotebookAttachPrivilege = getDefaultNotebookShareAccess();
    public SharedNotePrivilegeLevel mNoteAttachPrivilege = getDefaultNoteShareAccess();

    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;

    /**
     * Volatile because the list is read from the background refresh thread while recipient
     * callbacks change it.
     */
    public volatile ArrayList<MessageContact> mContacts = new ArrayList<MessageContact>();
    public volatile String mAttachGuid;
    public String mAttachLNBGuid;
    public MessageAttachmentType mAttachType;
    public String mAttachTitle;
    public boolean mAttachmentDismissed;
    public String mExplanation;

    public View mBottomBar;
    public RecipientField mRecipientField;
    public EditText mComposeText;
    public TextView mAttachmentTitleView;
    public ViewGroup mAttachmentLayout;
    public TextView mAttachmentIconView;
    public TextView mAttachmentPermissionsView;
    public LinearLayout mAttachmentPermissionsExplanationLayout;
    public TextView mAttachmentPermissionsExplanationText;
    public LinearLayout mAttachmentPermissionsLayout;
    public View mAttachmentPermissionsExplanationLine;

    public Handler mHandler;

    public View.OnClickListener mAttachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks arriving after the parent fragment has exited are ignored.
            if (isParentFragmentExited()) {
                return;
            }

            // Attachment permissions dialog
            betterShowDialog(3826);
        }
    };

    @Override
    public void recipientAdded(List<RecipientItem> newRecipients) {
        // A null or empty list adds nothing but still triggers the thread lookup.
        if (newRecipients != null && !newRecipients.isEmpty()) {
            for (RecipientItem newRec : newRecipients) {
                addContact(newRec);
            }
        }

        // The lookup runs once after the whole batch is added, not once per recipient.
        findThreadForRecipients();
    }

    @Override
    public void recipientRemoved(RecipientItem fromRecipient) {
        removeContact(fromRecipient);
        findThreadForRecipients();
    }

    @Override
    public void refresh() {
        refreshMessages(false);
    }

    /**
     * Looks up the thread that replaced an outbound thread. Returns -1 when no row matches. The
     * cursor is closed on every path, including when the query throws.
     */
    public final long queryThreadIdFromOutgoingThreadId(long outgoingMessageThreadID) {
        Cursor c = null;
        try {
            c = getAccount().getQueryHelper().query(EvernoteContract.MessageThreads.CONTENT_URI,
                new String[]{"message_thread_id"},
                "original_outbound_thread_id IS NOT NULL AND original_outbound_thread_id=?",
                new String[]{Long.toString(outgoingMessageThreadID)},
                null);

            if (c != null && c.moveToFirst()) {
                long threadId = c.getLong(0);
                LOGGER.info("Found new message thread Id: " + threadId);
                return threadId;
            } else {
                return -1L;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void refreshActionBarTitle() {
        LOGGER.debug("refreshActionBarTitle()");

        // The interface is fetched lazily from the parent. The cast requires the parent to be a
        // MessageThreadFragment. If neither the interface nor the parent is present, the title is
        // left unchanged.
        if (mMessageThreadFragmentInterface != null) {
            mMessageThreadFragmentInterface.refreshActionBarTitle(this);
        } else if (mParentFragment != null) {
            mMessageThreadFragmentInterface = ((MessageThreadFragment)mParentFragment).getMessageThreadFragmentInterface();
            LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null; attempting to set it");
            if (mMessageThreadFragmentInterface != null) {
                mMessageThreadFragmentInterface.refreshActionBarTitle(this);
            } else {
                LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is still null");
            }
        }
    }

    /**
     * Does database reads and blocking restriction lookups, so call it off the UI thread
     * (refreshAttachmentStateInThread does). All view changes are posted to mHandler. Returns true
     * only when the "recipients lack permission" explanation is shown. Returns false when there is
     * no attachment or it was dismissed.
     */
    public boolean refreshAttachmentState() {
        if (mAttachGuid != null && !mAttachmentDismissed) {
            String attachTypeString = null;

            if (mAttachType != null) {
                switch (mAttachType) {
                    case NOTEBOOK:
                        attachTypeString = mParentActivity.getString(R.string.puck_attachment_notebook);
                        break;

                    case NOTE:
                        attachTypeString = mParentActivity.getString(R.string.puck_attachment_note);
                        break;
                }
            }

            // Default to what we're sharing below
            SharedNotebookPrivilegeLevel privilege = mNotebookAttachPrivilege;
            String privilegeString = null; // Default is no string

            // If we're sharing a note, convert the note privilege to
            // the appropriate notebook privilege level
            if (mAttachType == MessageAttachmentType.NOTE) {
                // Note privileges are mapped onto notebook levels so the single switch below
                // labels both attachment types.
                privilege = convertFromNoteToNotebook(mNoteAttachPrivilege);
            }

            // Any level not listed leaves privilegeString null, so the permissions label is shown
            // empty.
            switch (privilege) {
                case FULL_ACCESS:
                    privilegeString = mParentActivity.getString(R.string.can_edit_and_invite);
                    break;

                case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                    privilegeString = mParentActivity.getString(R.string.can_edit);
                    break;

                case READ_NOTEBOOK_PLUS_ACTIVITY:
                case READ_NOTEBOOK:
                    privilegeString = mParentActivity.getString(R.string.can_view);
                    break;
            }

            boolean fShouldExplanationsBeVisible = false;
            boolean fShouldSendPermissionsBeVisible;

            boolean hasPermissionToShare = true;
            String notebookGuid = null;

            try {
                SQLiteDatabase db = getAccount().getDatabaseHelper().getWritableDatabase();

                if (mAttachType == MessageAttachmentType.NOTE) {
                    NotesHelper notesHelper;
                    // In order to check the "SENDABLE" flag,
                    // it's handier to use NotesHelper than a cursor.
                    // Let's query both LinkedNotes and Notes
                    LinkedNotesHelper linkedNotesHelper = new LinkedNotesHelper(getAccount());
                    linkedNotesHelper.createList(EvernoteContract.LinkedNotes.getContentUri(mAttachGuid));

                    // LinkedNotes is checked first. Notes is queried only when no linked note
                    // matches the guid.
                    if (linkedNotesHelper.getCount() == 0) {
                        NotesHelper notesOnlyHelper = new NotesHelper(getAccount());
                        notesOnlyHelper.createList(EvernoteContract.Notes.getContentUri(mAttachGuid));
                        notesHelper = notesOnlyHelper;
                    } else {
                        notesHelper = linkedNotesHelper;
                    }

                    if (notesHelper.getCount() == 0) {
                        LOGGER.error("Couldn't find note in either LinkedNotes or Notes");
                        notebookGuid = null;
                        hasPermissionToShare = false;
                    } else {
                        hasPermissionToShare = notesHelper.canShare(0);

                        notebookGuid = notesHelper.getNotebookGuid(0);

                        // blockingGet waits on the calling thread until the restrictions are
                        // loaded.
                        NotebookRestrictions notebookRestrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), notebookGuid).blockingGet();
                        if (notebookRestrictions != null) {
                            if (notebookRestrictions.isNoShareNotes() && !hasPermissionToShare) {
                                hasPermissionToShare = false;
                            }
                        }
                    }
                } else {
                    // For a notebook, check whether sharing notes is restricted in it
                    notebookGuid = mAttachLNBGuid;
                    // With no notebook guid the restriction check is skipped and sharing stays
                    // allowed.
                    if (notebookGuid != null) {
                        hasPermissionToShare = !((NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), notebookGuid).blockingGet()).isNoShareNotes();
                    }
                }

                // Runs only when the user may not share. A contact counts as privileged if any of
                // these holds: it has a shared-note row at READ_NOTE or above, it is among the
                // notebook's shared users, or this guid was already sent to its user id.
                if (!hasPermissionToShare) {
                    LOGGER.debug("User doesn't have permissions to invite these notes, let's check if the recipients are privileged to receive it.");
                    // For all contacts, check if they have a permission to a shared Note
                    ArrayList<MessageContact> noPrivilegeContacts = new ArrayList<MessageContact>(mContacts.size());

                    String queryStringSharedNote = SQLiteQueryBuilder.buildQueryString(false, "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                        new String[]{"privilege"},
                        "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?", null, null, null, null);

                    Cursor cursor;
                    for (MessageContact messageContact : mContacts) {
                        boolean hasPermissionToSharedNote = false;
                        if (mAttachType == MessageAttachmentType.NOTE) {
                            cursor = null;
                            try {
                                // The identity join matches on the contact's numeric type value
                                // and its id, so both must match the identities row.
                                cursor = db.rawQuery(queryStringSharedNote, new String[]{mAttachGuid,
                                    String.valueOf(messageContact.contact.getType().getValue()),
                                    messageContact.contact.getId()});

                                if (cursor != null && cursor.moveToFirst()) {
                                    int sharedNotePrivilege = cursor.getInt(0);
                                    // Compares raw enum values, so any privilege numbered at or
                                    // above READ_NOTE grants access.
                                    hasPermissionToSharedNote = (sharedNotePrivilege >= SharedNotePrivilegeLevel.READ_NOTE.getValue());
                                }

                            } catch (Exception e) {
                                LOGGER.error("Error querying share note privilege", e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }

                        if (!hasPermissionToSharedNote) {
                            // If receiver cannot read the note, let's query if sharing the notebook helped.
                            boolean isSharedNotebook = getAccount().notebooks().getNotebookSharedUsers(notebookGuid).contains(messageContact.userId);
                            if (!isSharedNotebook) {
                                // Check whether this attachment was already sent to the user
                                cursor = null;
                                try {
                                    cursor = db.query("message_attachments",
                                        new String[]{"id"},
                                        "guid=? AND user_id=?",
                                        new String[]{mAttachGuid, Integer.toString(messageContact.userId)}, null, null,
                                        null, null);
                                    // Any matching attachment row is enough. A query error leaves
                                    // this false, so that contact is reported as lacking
                                    // permission.
                                    isSharedNotebook = (cursor != null && cursor.getCount() > 0);

                                } catch (Exception ex) {
                                    LOGGER.error("Couldn't get message attachments from DB", ex);

                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }

                            // If it's either a shared note/ notebook, we're good!
                            if (!isSharedNotebook) {
                                noPrivilegeContacts.add(messageContact);
                            }
                        }
                    }

                    // Text depends on the count. One contact gets its name, two get both names,
                    // and three or more get a group message. A contact with no name is shown by
                    // its id.
                    if (!noPrivilegeContacts.isEmpty()) {
                        Contact contact;
                        String name;
                        contact = noPrivilegeContacts.get(0).contact;
                        if (contact.getName() == null) {
                            name = contact.getId();
                        } else {
                            name = contact.getName();
                        }
                        String name1 = name.trim();

                        if (noPrivilegeContacts.size() == 1) {
                            mExplanation = mParentActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_one, name1);

                        } else if (noPrivilegeContacts.size() == 2 ) {
                            contact = noPrivilegeContacts.get(1).contact;
                            if (contact.getName() == null) {
                                name = contact.getId();
                            } else {
                                name = contact.getName();
                            }
                            String name2 = name.trim();
                            mExplanation = mParentActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_two, name1, name2);

                        } else if (noPrivilegeContacts.size() > 2) {
                            // More than two contacts get a single group message
                            mExplanation = mParentActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_group);
                        }

                        // mExplanation is written only here. When nobody lacks permission the old
                        // text may remain, but its layout is hidden.
                        fShouldExplanationsBeVisible = true;
                    }
                }

            } catch (Exception ex) {
                LOGGER.error("Cannot get Evernote database!", ex);
                fShouldExplanationsBeVisible = false;
            }

            // Let's not show attachment permission if there is no recipient
            String recipientNameFilter = mRecipientField.getEnteredText();
            boolean filteringEmail = !TextUtils.isEmpty(recipientNameFilter) &&
                Patterns.EMAIL_ADDRESS.matcher(recipientNameFilter).matches();

            fShouldSendPermissionsBeVisible = hasPermissionToShare && (!mContacts.isEmpty() || filteringEmail);

            // Finals captured for the posted Runnable. mAttachTitle and mExplanation are instead
            // read when the Runnable runs, so they reflect later changes.
            final String icon = attachTypeString;
            final String privilegeText = privilegeString;
            final boolean fShouldSendPermissionsBeVisibleFinal = fShouldSendPermissionsBeVisible;
            final boolean fShouldExplanationsBeVisibleFinal = fShouldExplanationsBeVisible;

            // The fragment may detach between the background work and this post, hence the
            // isAttachedToActivity check before touching views.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        // The title starts as "Unknown" and is replaced below only when a title
                        // exists.
                        if (mAttachTitle == null) {
                            mAttachmentTitleView.setText(mParentActivity.getString(R.string.unknown));
                        }
                        mAttachmentIconView.setText(icon);

                        // Keep showing Unknown when there is no title
                        if (mAttachTitle != null) {
                            mAttachmentTitleView.setText(mAttachTitle);
                        }
                        mAttachmentPermissionsView.setText(privilegeText);
                        mAttachmentLayout.setVisibility(View.VISIBLE);
                        mAttachmentPermissionsExplanationText.setText(mExplanation);
                        mAttachmentPermissionsExplanationLayout.setVisibility(fShouldExplanationsBeVisibleFinal ? View.VISIBLE:View.GONE);
                        mAttachmentPermissionsExplanationLine.setVisibility(fShouldExplanationsBeVisibleFinal ? View.VISIBLE:View.GONE);
                        mAttachmentPermissionsLayout.setVisibility(fShouldSendPermissionsBeVisibleFinal ? View.VISIBLE : View.GONE);
                        // Only allow this to be clicked if the permissions view is shown
                        mAttachmentPermissionsLayout.setOnClickListener(fShouldSendPermissionsBeVisibleFinal ? mAttachClickListener : null);
                    }
                }
            });
            return fShouldExplanationsBeVisible;
        } else {
            // With no attachment, or after dismissal, both the attachment and explanation layouts
            // are hidden.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        mAttachmentLayout.setVisibility(View.GONE);
                        mAttachmentPermissionsExplanationLayout.setVisibility(View.GONE);
                    }
                }
            });
            return false;
        }
    }

    public void refreshAttachmentStateInThread() {
        // Each call starts a new thread with no cancellation. Overlapping calls each post an
        // update, and the last one posted decides what is shown.
        new Thread() {
            @Override
            public void run() {
                refreshAttachmentState();
            }
        }.start();
    }

    /**
     * Enables/ disables the composer bar based on the thread fail type
     * and the composer state. Note that this should only be called on
     * the UI thread.
     */
    public void refreshComposerBar() {
        // Any fail type other than NONE hides the whole bottom bar. The send button state is still
        // updated from the current text length.
        if (mThreadFailType == OutboundMessageThreadFailType.NONE) {
            boolean enable = shouldComposerBeEnabled();
            mComposeText.setEnabled(enable);
            mBottomBar.setVisibility(View.VISIBLE);

        } else {
            mBottomBar.setVisibility(View.GONE);
        }
        updateSendButtonState(mComposeText.getText().length());
    }

    public void refreshMessages(boolean loadMore) {
        // Delegates with fixed default arguments.
        refreshMessages(loadMore, -2L, -2L, false, false);
    }
}
