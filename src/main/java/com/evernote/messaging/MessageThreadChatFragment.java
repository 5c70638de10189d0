package com.evernote.messaging;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.client.PendingMessage;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.help.EvernoteThrottler;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.UserProfileCallback;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.messaging.recipient.provider.UserProfileProvider;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class MessageThreadChatFragment extends EvernotePageFragment implements
        MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {

    public static final boolean DEBUG = false;

    public static final String MESSAGE_DRAFTS_PREF = "message_drafts.pref";
    public static final String MESSAGE_OUTBOUND_PREF = "message_outbound_drafts.pref";

    public static final String KEY_THREAD_ID = "threadId";

    public static final int THEME_STANDARD = 0;
    public static final int THEME_MODAL = 1;

    public static final String KEY_REFRESH_UI_ELEMENTS = "refreshUiElements";

    public static final String KEY_UPDATED_FROM_RECIPIENT_FIELD = "updatedFromRecipientField";

    public static final String KEY_OUTBOUND_THREAD_ID = "outboundThreadId";

    public static final String KEY_SCROLL = "scroll";

    public static final int MAX_SUGGESTIONS = 5;
    public static final int MAX_FROM_SUGGESTIONS_FROM_ATTACHMENT = 3;

    public static final int SUGGESTED_THREADS_POS = 0;
    public static final int SUGGESTED_PEOPLE_POS = 1;

    /**
     * Sentinel for "no thread" used by the thread id fields below, so any id comparison must treat
     * -2 as unset.
     */
    public static final long THREAD_ID_NULL = -2L;

    public static final String SUGGESTED_THREADS_ADAPTER = "SUGGESTED_THREADS_ADAPTER";
    public static final String SUGGESTED_PEOPLE_ADAPTER = "SUGGESTED_PEOPLE_ADAPTER";
    public static final String SS_THREAD_ID = "SSThreadId";
    public static final String SS_RECIPIENTS = "SSRecipients";
    public static final String SS_OPEN_NOTES_IN_FULLSCREEN = "SSOpenNotesInFullscreen";
    public static final String SS_NOTE_ATTACHMENT_PERMISSION = "SSNoteAttachmentPermission";
    public static final String SS_NOTEBOOK_ATTACHMENT_PERMISSION = "SSNotebookAttachmentPermission";
    public static final String SS_OUTBOUND_THREAD_ID = "SSOutboundThreadId";
    public static final String SS_FAILED_CONTACTS_OUTBOUND_THREAD_ID = "SSmFailedContactsOutboundThreadId";
    public static final String SS_ATTACHMENT_TYPE = "SSAttachmentType";
    public static final String SS_ATTACHMENT_GUID = "SSAttachmentGuid";
    public static final String SS_ATTACHMENT_TITLE = "SSAttachmentTitle";
    public static final String SS_ATTACHMENT_DISMISSED = "SSAttachmentDismissed";
    public static final String SS_FIRST_TIME_PRIVILEGE_CHECK = "first_time_privilege_check";
    public static final String SS_COMPOSE_DRAFT = "SSComposeDraft";

    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    /**
     * One hour, i.e. 3,600,000 ms.
     */
    public static final long ASK_FOR_FULL_NAME_DELAY_MS = TimeUtils.hoursToMillis(1);

    public static final int REQUEST_LINKEDIN_AUTH = 4651;

    public View mRoot;

    public volatile MessagesAdapter mMessagesAdapter;

    public RecipientField mRecipientField;

    public Parcelable[] mRecipientsOnInit;

    public Button mSendButton;

    public EditText mComposeText;

    public FrameLayout mMessageCardHolder;

    public ListView mListView;

    public View mBottomBar;

    public boolean mSending;

    public Plurr mPlurr;

    public Handler mHandler;

    public List<MessageThread> mSuggestedThreads;

    public MessageThreadListFragment.SuggestedPeopleAdapter mSuggestedPeopleAdapter;

    public MessageThreadListAdapter mSuggestedThreadsAdapter;

    public List<MessageThread> mAllThreads;

    public View mFocusStealer;

    public EvernoteThrottler<Queue<Bundle>> mScheduler;

    /**
     * Redraws the list once a minute so relative message timestamps stay current. It reposts
     * itself on every run, so it keeps going until it is removed from mHandler. A null mListView
     * only skips the redraw; the next run is still scheduled.
     */
    public Runnable mMessageTimestampUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListView != null) {
                mListView.invalidateViews();
            }
            mHandler.postDelayed(mMessageTimestampUpdateRunnable, MESSAGE_TIMESTAMP_REFRESH_INTERVAL);
        }
    };

    /**
     * 60 * 1000 = 60000 ms between timestamp redraws.
     */
    public static int MESSAGE_TIMESTAMP_REFRESH_INTERVAL = 60 * 1000;  // 1 minute

    public volatile long mThreadId = THREAD_ID_NULL;
    public volatile long mOutboundThreadId = THREAD_ID_NULL;
    public volatile long mFailedContactsOutboundThreadId = THREAD_ID_NULL;

    public OutboundMessageThreadFailType mThreadFailType = OutboundMessageThreadFailType.NONE;

    public Destination mDestination;

    public SharedNotebookPrivilegeLevel mNotebookAttachPrivilege = getDefaultNotebookShareAccess();

    public SharedNotePrivilegeLevel mNoteAttachPrivilege = getDefaultNoteShareAccess();

    public volatile boolean mHasCurrentUser = false;

    public volatile boolean mIsGroupThread = false;

    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();

    public volatile Set<MessageContact> mRemovedContacts = new HashSet<>();

    public ArrayList<PendingMessage> mPendingMessages = new ArrayList<>();

    public ViewGroup mNewThreadLayout;

    public MergeAdapter mMergeListAdapter;

    public HashSet<MessageAttachment> mAttachments = new HashSet<>();

    public volatile String mAttachGuid;
    public MessageAttachmentType mAttachType;
    public String mAttachTitle;
    public boolean mAttachmentDismissed;

    public TextView mAttachmentIconView;
    public TextView mAttachmentTitleView;
    public LinearLayout mAttachmentPermissionsLayout;
    public TextView mAttachmentPermissionsView;

    public LinearLayout mAttachmentPermissionsExplanationLayout;
    public TextView mAttachmentPermissionsExplanationText;
    public View mAttachmentPermissionsExplanationLine;

    public ViewGroup mAttachmentLayout;

    public FrameLayout mEmptyCardContainer;
    public MessageThreadGenericMessageCard mMessageCard;
    public View mMessageCardView;

    public boolean mDelayNextRefresh;

    public boolean mShouldRefresh;

    public String mLastRenameThreadName;

    public boolean mFirstTimePrivilegeCheck = true;

    public int REFRESH_INTERVAL = 200;

    public final Queue<Bundle> mRefreshBundles = new LinkedList<>();

    public String mAttachLNBGuid;

    public boolean mIsLinked;

    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;

    public String mExplanation;
    public volatile String mThreadName;
    public volatile IdentityUtil.NameSearchResult mNameSearchResult;
    public boolean mOpenNotesInFullscreen;
    public Single<Boolean> mHasUnreadAttachmentsSingle;
    public int mMsgTagsLength;

    public MessageSuggestionType mMessageSuggestionType;

    public boolean mIsBusiness;

    public static SharedNotePrivilegeLevel getDefaultNoteShareAccess() {
        return SharedNotePrivilegeLevel.FULL_ACCESS;
    }

    public static SharedNotebookPrivilegeLevel getDefaultNotebookShareAccess() {
        return SharedNotebookPrivilegeLevel.FULL_ACCESS;
    }

    public String mContextNotebookGuid;

    public LabeledViewPresenceLayout mViewPresenceLayout;

    public AtomicReference<Intent> mLaunchSharingSettingsIntent = new AtomicReference<>();

    public enum MessageSuggestionType {
        REPLY,
        SEND_NOTE,
        SEND_NOTEBOOK
    }

    /**
     * Adds a recipient and decides whether it is in the user's business. For a business user, a
     * recipient counts as same-business if the item says so or its mExtra equals the user's
     * business name. If neither holds, the contact is still added now with that provisional
     * answer, and a profile lookup may correct it later.
     */
    public final void addContact(RecipientItem recipientItem) {
        ContactType type = recipientItem.mContactType;
        String value = recipientItem.mName;
        boolean isSameBusiness = false;
        if (getAccount().info().isUserBusiness()) {
            isSameBusiness = recipientItem.isInSameBusiness(getAccount());
            if (!isSameBusiness) {
                String myBusiness = getAccount().info().getBusinessName();
                if (!TextUtils.isEmpty(recipientItem.mExtra) && recipientItem.mExtra.equals(myBusiness)) {
                    isSameBusiness = true;
                }
                ((UserProfileProvider) RecipientProviderType.UserProfiles.getProvider()).fetchUserProfileFor(getAccount(),
                        recipientItem.mContactId,
                        new UserProfileCallback() {
                            // Runs after addContact has returned. It updates the first EVERNOTE
                            // contact whose userId matches the returned item, then refreshes the
                            // UI. If that contact was removed in the meantime, nothing changes.
                            @Override
                            public void onUserProfileRetrieved(RecipientItem returnedItem, boolean isUserInSameBusiness) {
                                for (MessageContact contact : mContacts) {
                                    if (contact.contact.getType() == ContactType.EVERNOTE
                                            && contact.userId == returnedItem.mUserId) {
                                        contact.sameBusiness = isUserInSameBusiness;
                                        refreshUIElements();
                                        break;
                                    }
                                }
                            }
                        });
            }
        }
        // The value passed here is the provisional result; it is not held back for the profile
        // lookup.
        addContact(type, value, recipientItem.mContactId, isSameBusiness);
    }

    /**
     * Resolving the typed text first turns unfinished input into a recipient before the list is
     * read. Clearing mContacts before re-adding rebuilds it from the field, so repeated calls do
     * not duplicate contacts.
     */
    public void addNewThreadContacts() {
        mRecipientField.resolveEnteredContactString();
        mContacts.clear();
        for (RecipientItem recipientItem : mRecipientField.getRecipients()) {
            addContact(recipientItem);
        }
        refreshActionBarTitle();
    }

    public final void addParticipantsToChat() {
        // Participants cannot be added while non-reshare messages are still pending; a dialog is
        // shown instead of opening the picker.
        if (hasNonResharePendingMessages()) {
            betterShowDialog(3841);
        } else {
            Intent intent = new Intent(mActivity, AddParticipantActivity.class);
            Global.accountManager().putAccount(intent, getAccount());
            intent.putExtra("ExtraThreadId", mThreadId);
            // The current participant count goes to the picker along with the thread id; the
            // result comes back under request code 1.
            intent.putExtra("EXTRA_PARTICIPANTS_COUNT", mContacts.size());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * A null type records nothing. Any type other than NOTE is tracked as a notebook share.
     * trackIntended picks "share_outside" over "cancel" as the label.
     */
    public static void trackShareOutsideBusiness(final MessageAttachmentType attachmentType, final boolean trackIntended) {
        if (attachmentType == null) {
            return;
        }

        final String content = attachmentType == MessageAttachmentType.NOTE ? "share_note_outside_business" : "share_notebook_outside_business";

        GATracker.trackEvent("workChat", content, trackIntended ? "share_outside" : "cancel", null);
    }

    public ListView mSuggestionsListView;

    public View.OnClickListener mAttachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps once the parent fragment has exited, so no dialog is shown on a closing
            // screen.
            if (isParentFragmentExited()) {
                return;
            }
            betterShowDialog(3826);
        }
    };

    public PopupMenu.OnMenuItemClickListener mAttachmentPopupMenuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.view_attachment_permissions){
                // Nothing happens until a sharing-settings intent has been stored. The account is
                // attached to the intent before it is launched.
                if (mLaunchSharingSettingsIntent.get() != null) {
                    Global.accountManager().putAccount(mLaunchSharingSettingsIntent.get(), getAccount());
                    mParentActivity.startActivity(mLaunchSharingSettingsIntent.get());
                }
            }
            // Returning false leaves the click marked as not handled for every item, including the
            // permissions one.
            return false;
        }
    };

    public final View.OnClickListener mPresenceLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Only views tagged with a Viewer react; their viewer becomes a recipient in the
            // recipient field.
            if (view == null || !(view.getTag() instanceof Viewer)) {
                return;
            }
            Viewer viewer = (Viewer) view.getTag();
            mRecipientField.addRecipient(new RecipientItem(viewer));
        }
    };

    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {
        @Override
        public void result(final NoteLockResult result) {
            // Go to main thread
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have exited by the time this runs, so the view update is
                    // skipped then.
                    if (!isParentFragmentExited()) {
                        mViewPresenceLayout.setViewers(result.viewers, mPresenceLayoutListener);
                    }
                }
            });
        }
    };
}
