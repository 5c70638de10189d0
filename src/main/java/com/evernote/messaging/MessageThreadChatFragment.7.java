package com.evernote.messaging;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.edam.type.Contact;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardUI;
import com.evernote.messages.FLEPromotionDialogActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.ProfileActivity;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {

    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");
    public static final long ASK_FOR_FULL_NAME_DELAY_MS = TimeUtils.hoursToMillis(1);
    public volatile String mAttachGuid;
    public MessageAttachmentType mAttachType;
    public ViewGroup mAttachmentLayout;
    public EditText mComposeText;
    public boolean mDelayNextRefresh;
    public View mFocusStealer;
    public Handler mHandler;
    public ListView mListView;
    public MessageThreadGenericMessageCard mMessageCard;
    public FrameLayout mMessageCardHolder;
    public View mMessageCardView;
    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;
    public volatile MessagesAdapter mMessagesAdapter;
    public ViewGroup mNewThreadLayout;
    public RecipientField mRecipientField;
    public boolean mSending;
    /**
     * Ids start at -2. The >= 0 checks treat it as no thread, while saveDraft only skips -1.
     */
    public volatile long mThreadId = -2;
    public volatile long mOutboundThreadId = -2;
    public volatile long mFailedContactsOutboundThreadId = -2;
    public OutboundMessageThreadFailType mThreadFailType = OutboundMessageThreadFailType.NONE;
    public volatile boolean mHasCurrentUser = false;
    /**
     * Read from worker threads, hence volatile; it is replaced rather than changed in place.
     */
    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();
    public HashSet<MessageAttachment> mAttachments = new HashSet<>();

    public final void removeParticipants() {
        // Pending messages other than reshares block removal, and a dialog is shown instead of
        // opening the removal screen.
        if (hasNonResharePendingMessages()) {
            betterShowDialog(3841);
        } else {
            Intent intent = new Intent(mActivity, RemoveParticipantActivity.class);
            Global.accountManager().putAccount(intent, getAccount());
            intent.putExtra("ExtraThreadId", mThreadId);
            // Request code 2 identifies this result when it comes back.
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Shows the "To:" field again with the current contacts so that the failed thread can be sent again.
     */
    public void repairFailedContactThread() {
        setNewThreadLayoutVisibility(View.VISIBLE);

        List<Contact> contacts = new ArrayList<Contact>(this.mContacts.size());
        for (MessageContact mc : this.mContacts) {
            // The contact objects in mContacts are changed in place, so the id stays as the name
            // after this call.
            if (TextUtils.isEmpty(mc.contact.getName())) {  // do not pass in null as the value for the name field
                mc.contact.setName(mc.contact.getId());
            }
            contacts.add(mc.contact);
        }
        this.mRecipientField.setRecipients(contacts);

        View done = this.mNewThreadLayout.findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mSending = true;
                new Thread() {
                    public void run() {
                        boolean success = false;
                        boolean removeOutboundThread = false;
                        try {
                            // Only a successful move makes the failed outbound thread obsolete and
                            // queues its removal. When its contacts are updated in place instead,
                            // it stays the thread that gets sent.
                            if (mThreadId >= 0) {
                                success = getAccount().messages().moveFailedOutboundMessagesToThread(mFailedContactsOutboundThreadId, mThreadId, false);
                                removeOutboundThread = success;
                            } else if (mOutboundThreadId >= 0 && mOutboundThreadId != mFailedContactsOutboundThreadId) {
                                success = getAccount().messages().moveFailedOutboundMessagesToThread(mFailedContactsOutboundThreadId, mOutboundThreadId, true);
                                removeOutboundThread = success;
                            } else {
                                List<Contact> contacts = new ArrayList<Contact>(mContacts.size());
                                for (MessageContact mc : mContacts) {
                                    contacts.add(mc.contact);
                                }
                                success = getAccount().messages().updateContactsOnOutboundThread(contacts, mFailedContactsOutboundThreadId);
                                // The failed thread is not the one on screen, so it is refreshed
                                // to show the updated contacts.
                                if (mOutboundThreadId != mFailedContactsOutboundThreadId) {
                                    refreshMessages(false, mThreadId, mFailedContactsOutboundThreadId);
                                }
                            }
                            if (removeOutboundThread) {
                                MessageSyncService.removeOutboundThread(getAccount(), mFailedContactsOutboundThreadId);
                            }
                            if (success) {
                                mThreadFailType = OutboundMessageThreadFailType.NONE;
                            }
                            mSending = false;
                            MessageSyncService.startSync(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
                        }  catch (Exception e) {
                            LOGGER.error("Couldn't update contacts", e);
                        } finally {
                            // The flag is copied into a final local for the Runnable. After an
                            // exception success is still false, so the user gets the retry toast.
                            final boolean finalSuccess = success;
                            // Posted to mHandler so the toast and the visibility change run on the
                            // handler's thread, not on this worker.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!finalSuccess) {
                                        ToastUtils.showToast(R.string.try_again, Toast.LENGTH_SHORT);
                                    } else {
                                        // hide this to allow the messages to show
                                        setNewThreadLayoutVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Resend the messages that failed to send
     */
    public void retrySend(){
        // Set before the sync starts so the flag is already in place for the next refresh.
        this.mDelayNextRefresh = true;
        MessageSyncService.startSync(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
    }

    /**
     * Save the draft for the current message, or clear it if the message is empty
     */
    public final void saveDraft() {
        SharedPreferences.Editor draftsEditor = null;
        SharedPreferences.Editor outboundEditor = null;

        // Drafts are keyed by the thread id as a string. A value of -1 in either id skips that
        // store; if both are -1 nothing is saved.
        if (mThreadId != -1) {
            draftsEditor = getMessageDraftsPrefs().edit();
        }

        if (mOutboundThreadId != -1) {
            outboundEditor = getOutboundPrefs().edit();
        }

        if ((draftsEditor == null) && (outboundEditor == null)) {
            return;
        }

        // Store the message in the preferences
        String message = mComposeText.getText().toString();
        // Empty text clears the draft in both stores rather than saving an empty string.
        if (TextUtils.isEmpty(message)) {
            if (draftsEditor != null) {
                draftsEditor.remove(Long.toString(mThreadId));
            }
            if (outboundEditor != null) {
                outboundEditor.remove(Long.toString(mOutboundThreadId));
            }
        } else {
            // A draft kept under the server thread id wins, and the outbound copy is removed so
            // only one draft is left. For example, mThreadId 42, mOutboundThreadId 7 and text "hi"
            // give drafts "42" = "hi" with outbound "7" removed.
            if (draftsEditor != null) {
                draftsEditor.putString(Long.toString(mThreadId), message);
                if (outboundEditor != null) {
                    outboundEditor.remove(Long.toString(mOutboundThreadId));
                }
            } else if (outboundEditor != null) {
                outboundEditor.putString(Long.toString(mOutboundThreadId), message);
            }
        }

        if (draftsEditor != null) {
            draftsEditor.apply();
        }

        if (outboundEditor != null) {
            outboundEditor.apply();
        }
    }

    public void scrollToLastReadPosition(final UserThread userThread) {
        int pos = 0;

        // Scroll to the last read message
        if (userThread != null && mMessagesAdapter != null && mMessagesAdapter.getCount() > 0) {
            final long lastRead = userThread.getLastReadMessageId();
            if (lastRead > 0) {
                // Walks back from the newest item to the last message whose id is at or below the
                // last read id. Items with id -1 are skipped. For ids 10, 11, 12 and lastRead 11
                // the position is 1; with no match it stays at 0, the top.
                for (int i = mMessagesAdapter.getCount() - 1; i >= 0; i--) {
                    final Object item = mMessagesAdapter.getItem(i);
                    if (item instanceof MessageItem) {
                        final long id = ((MessageItem) item).getId();
                        if (id != -1 && lastRead >= id) {
                            pos = i;
                            break;
                        }
                    }
                }
            }
        }

        if (pos < 0) {
            pos = 0;
        }

        if (mMessagesAdapter != null && mMessagesAdapter.getCount() > 0) {
            final int scrollPos = pos;
            // Posted to the handler so the selection is applied on the handler's thread rather
            // than inline.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelectionFromTop(scrollPos, 0);
                }
            });
        }
    }

    /**
     * Synchronized so two sends from this fragment do not run at the same time.
     */
    public synchronized void sendMessage() {
        sendMessage(getMessageText());
    }

    public synchronized void sendMessageNoErrorHandling(final boolean resend) {
        sendMessageNoErrorHandling(getMessageText(), resend);
    }

    public void setMessageThreadFragmentInterface(MessageThreadFragment.MessageThreadFragmentInterface fragmentInterface) {
        mMessageThreadFragmentInterface = fragmentInterface;
    }

    public void setNewThreadLayoutVisibility(int visibility) {
        this.mNewThreadLayout.setVisibility(visibility);
        if (this.mRecipientField != null) {
            this.mRecipientField.setVisibility(visibility);
        }
        if (this.mFocusStealer != null) {
            this.mFocusStealer.setVisibility(visibility);
            // Only when showing the layout is the focus taken, so hiding it leaves focus where it
            // is.
            if (visibility == View.VISIBLE) {
                // keep the first EditText in the view from taking the focus
                this.mFocusStealer.requestFocus();
            }
        }
        // Only the slide-up activity is told about the change in visibility.
        if (mParentActivity instanceof SlideUpMessageThreadActivity) {
            Intent intent = new Intent("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED")
                    .putExtra("EXTRA_VISIBLE", visibility == View.VISIBLE);
            mParentFragment.handleFragmentAction(intent);
        }
    }

    public final boolean shouldComposerBeEnabled() {
        // With known contacts the composer depends only on the current user being in the thread.
        // Otherwise the typed recipient must be a whole email address; a partial one keeps it
        // disabled.
        if (mContacts != null && !mContacts.isEmpty()) {
            return mHasCurrentUser;
        } else {
            String contact = mRecipientField.getEnteredText();
            return contact != null && !TextUtils.isEmpty(contact) && Patterns.EMAIL_ADDRESS.matcher(contact).matches();
        }
    }

    public final boolean shouldShowExternalChatWarning() {
        boolean isAttachmentShown = (mAttachmentLayout.getVisibility() == View.VISIBLE);
        boolean isAttachmentAvailable = false;
        Iterator<MessageAttachment> iterator = mAttachments.iterator();
        while(iterator.hasNext()) {
            if (iterator.next().getGuid().equals(mAttachGuid)) {
                isAttachmentAvailable = true;
            }
        }

        boolean isBusinessAttachingPersonalFile = false;
        if (mAttachGuid != null && mAttachType == MessageAttachmentType.NOTE) {
            try {
                NotesHelper.NoteType noteType = getAccount().notes().getNoteType(mAttachGuid);

                // An UNKNOWN note type, or a failed lookup below, counts the same as a business
                // note, so any doubt leads to showing the warning.
                if (noteType == NotesHelper.NoteType.BUSINESS || noteType == NotesHelper.NoteType.UNKNOWN) {
                    isBusinessAttachingPersonalFile = true;
                }
            } catch (Exception e) {
                LOGGER.error(e);
                isBusinessAttachingPersonalFile = true;
            }
        }

        // All four must hold: the attachment row is visible, the chat is external, the attached
        // guid is not already among mAttachments, and the note is business or unknown.
        return isAttachmentShown
                && isExternalChat()
                && !isAttachmentAvailable
                && isBusinessAttachingPersonalFile;
    }

    public final boolean shouldShowGroupThreadUpdateAction(final boolean userIsInThread, final boolean hasGroupChatName) {
        // Requires a server thread id (0 or more) and the feature for this account.
        return mThreadId > -1 && userIsInThread && hasGroupChatName
                && Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RENAME_THREADS, getAccount());
    }

    public final void showAskForFullNameCard(boolean showedFirstMessage) {
        Preferences.getPreferences(mParentActivity);
        if (showedFirstMessage) {
            showMessageCard(R.string.show_name_body_not_first_msg);
        } else {
            showMessageCard(R.string.sent_first_message);
        }

        hideKeyboard();
        // Recording the card as shown makes needsFullName false from then on, so the card is not
        // offered again.
        getAccount().pref().SHOWED_FULL_NAME_CARD.setValue(true);
    }

    public final void showCardAfterMessageIfNeeded() {
        // If no first-message time is stored, the current time is used, so the elapsed time is
        // about 0 and the one-hour delay below is not yet met.
        long now = getAccount().pref().FIRST_MSG_SENT_TIMESTAMP_MS.getValueOrNow();
        boolean showedFullNameCard = getAccount().pref().SHOWED_FULL_NAME_CARD.getValue();
        boolean needsFullName = !showedFullNameCard && !getAccount().info().isNameSet();

        boolean showedFirstMessage = getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue();
        boolean showedPromoDialog = MessageManager.getInstance().getState(Messages.Dialog.FLE_PROMOTION).equals(Messages.State.COMPLETE);
        // Users registered through messaging get the password dialog or the promotion first, and
        // the time is recorded. The name card follows only once ASK_FOR_FULL_NAME_DELAY_MS
        // (3,600,000 ms) has passed. Other users get the name card at once.
        if (showedFirstMessage && !showedPromoDialog) {
            if (getAccount().info().isOneClickAccount()) {
                // The dialog argument depends only on whether the account name is already set.
                SetPasswordDialogFragment f = SetPasswordDialogFragment.create(getAccount().info().isNameSet() ? 1 : 2);
                f.show(getChildFragmentManager(), f.getFragmentTag());
            } else {
                showFLEPromotionDialog();
            }

            getAccount().pref().FIRST_MSG_SENT_TIMESTAMP_MS.setValue(now);
        } else if (showedFirstMessage && needsFullName && System.currentTimeMillis() - now > ASK_FOR_FULL_NAME_DELAY_MS) {
            showAskForFullNameCard(showedFirstMessage);
        } else if (!showedFirstMessage && needsFullName) {
            showAskForFullNameCard(showedFirstMessage);
        }
    }

    public final void showFLEPromotionDialog() {
        // The promotion is shown only once, only to users registered through messaging, and not
        // after the first-launch tutorial is complete.
        if (!getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue()) {
            LOGGER.debug("showFLEPromotionDialog(): new user not registered through invite, don't show fle promo dialog");
            return;
        }

        if (MessageManager.getInstance().getState(Messages.Dialog.FLE_PROMOTION).equals(Messages.State.COMPLETE)) {
            LOGGER.debug("showFLEPromotionDialog(): fle promotion already shown, don't show fle promo dialog");
            return;
        }

        Tutorial tutorial = TutorialManager.INSTANCE.getTutorial(
                TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
        if (tutorial != null && tutorial.isComplete()) {
            LOGGER.debug("showFLEPromotionDialog(): user already did first launch skittle, don't show fle promo dialog");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mParentActivity, FLEPromotionDialogActivity.class);
        Global.accountManager().putAccount(intent, getAccount());
        intent.putExtra(FLEPromotionDialogActivity.EXTRA_POST_WORK_CHAT_REPLY, true);
        startActivity(intent);
    }

    public final void showMessageCard(int promptId) {
        LOGGER.debug("Setting up full name card");

        int titleId = R.string.show_your_name_when_you_chat;

        mMessageCard = new MessageThreadGenericMessageCard(mParentActivity, getAccount(),
                titleId, promptId, R.raw.ic_setting_full_name);
        mMessageCard.setDismissVisibility(false);
        CardUI.CardActions cardActions =  new CardUI.CardActions() {

            @Override
            public boolean actionTaken(int position) {
                // Index 1 is "add name" and index 0 is "not now", matching getText.
                if (position == 1) {
                    // User wants to add a full name, show edit profile page
                    Intent intent = new Intent(mParentActivity,
                                               CommonUserInfoManager.isNewProfilePageEnable()
                                               && ConfigurationManager.getInstance().getConfig(
                                                       "discovery_homepage_visible", false)
                                               ? NewProfileActivity.class : ProfileActivity.class);
                    Global.accountManager().putAccount(intent, getAccount());
                    intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivity(intent);
                }

                if (position == 0) {
                    // Tapped "not now"
                    GATracker.trackEvent("workChat", "set_name", "not_now", 0);
                }

                // Any action closes the card and drops the references, so a later showMessageCard
                // builds a fresh one.
                hideMessageCard();
                mMessageCard = null;
                mMessageCardView = null;
                return true;
            }

            @Override
            public int size() {
                // Must match the number of cases in getText, which returns null for any other
                // index.
                return 2;
            }

            @Override
            public String getText(int index) {
                switch (index) {
                    case 0:
                        return mParentActivity.getString(R.string.show_name_not_now);
                    case 1:
                        return mParentActivity.getString(R.string.add_name);
                }

                return null;
            }
        };

        mMessageCard.setActions(cardActions);
        mMessageCardView = mMessageCard.getView(mParentActivity, getAccount().info(), null);
        mMessageCardHolder.addView(mMessageCardView);
    }
}
