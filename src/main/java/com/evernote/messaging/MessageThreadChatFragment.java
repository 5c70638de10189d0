/*
 * Drives one chat screen. It shows an existing message thread, or a composer with a recipient
 * field and suggestions for starting a new one, and it can carry a note or notebook attachment at
 * a chosen share privilege. Refresh requests become Bundles on mRefreshBundles, and mScheduler
 * merges them into one refreshMessagesInternal call. That call queries the account off the UI
 * thread, posts the results to mHandler and waits until they are applied. sendMessage validates
 * recipients and shows warnings, then sendMessageNoErrorHandling builds the destination and body
 * for SendMessageTask, which reports to messageSendComplete or messageSendFailed. mThreadId names
 * a server thread and mOutboundThreadId a local outbound one; -1 means none.
 */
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.widget.AbsListView;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.RenameThreadAsyncTask;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.notebook.SharePermissionPickerDialog;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.DialogUtil;
import com.evernote.util.EditTextUtil;
import com.evernote.util.ToastUtils;
import java.util.HashMap;
import java.util.Map;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Editable;
import android.util.Patterns;
import android.widget.AdapterView;
import com.evernote.Evernote;
import com.evernote.edam.messagestore.Message;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.KeyboardUtil;
import android.app.Activity;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.LinkedInAuthActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.util.ActionBarUtil;
import java.util.Arrays;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import android.annotation.SuppressLint;
import android.support.design.widget.HackedSnackbar;
import androidx.core.content.ContextCompat;
import com.evernote.Pref;
import com.evernote.client.EvernoteService;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.ui.phone.NavigationManager;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;
import com.evernote.Preferences;
import com.evernote.config.ConfigurationManager;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardUI;
import com.evernote.messages.FLEPromotionDialogActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.ProfileActivity;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.util.FeatureUtil;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import java.util.Iterator;
import com.evernote.android.rx.Async;
import com.evernote.messages.CachedMessageCard;
import com.evernote.note.composer.richtext.EvernoteHtml;
import java.util.concurrent.Callable;

public class MessageThreadChatFragment extends EvernotePageFragment implements
        MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {

    public static final boolean DEBUG = false;

    /**
     * SharedPreferences file holding drafts keyed by server thread id. getMessageDraftsPrefs opens
     * a file of the same name through a literal string, so the two must change together.
     */
    public static final String MESSAGE_DRAFTS_PREF = "message_drafts.pref";
    /**
     * Drafts for outbound threads that have no server thread id yet. loadDraft reads them only
     * when the server-thread draft is empty, and saveDraft removes them once a server id exists.
     */
    public static final String MESSAGE_OUTBOUND_PREF = "message_outbound_drafts.pref";

    /**
     * Bundle key for a refresh request's server thread id. refreshMessages writes these keys, and
     * the scheduler's doWork reads them, through the same literal strings rather than these
     * constants.
     */
    public static final String KEY_THREAD_ID = "threadId";

    /**
     * Values for the EXTRA_THEME argument. onCreateView inflates the modal recipient-field stub
     * only for 1 and the standard stub for any other value.
     */
    public static final int THEME_STANDARD = 0;
    public static final int THEME_MODAL = 1;

    /**
     * Refresh bundle flag asking for a full UI refresh: composer bar, attachment state and
     * suggestion-list visibility, not just the composer bar.
     */
    public static final String KEY_REFRESH_UI_ELEMENTS = "refreshUiElements";

    /**
     * Refresh bundle flag marking ids that came from the recipient-field lookup. With it, a thread
     * change keeps the entered recipients and contacts instead of resetting the new-thread UI.
     */
    public static final String KEY_UPDATED_FROM_RECIPIENT_FIELD = "updatedFromRecipientField";

    /**
     * Refresh bundle key for the outbound thread id; when it is absent the merged refresh keeps
     * the earlier value or -2.
     */
    public static final String KEY_OUTBOUND_THREAD_ID = "outboundThreadId";

    /**
     * Refresh bundle flag asking for a scroll to the newest item; merged bundles scroll if any one
     * of them asks.
     */
    public static final String KEY_SCROLL = "scroll";

    /**
     * refreshSuggestions uses the same caps as literals: at most 3 threads suggested for the
     * attachment, topped up to 5 in all.
     */
    public static final int MAX_SUGGESTIONS = 5;
    public static final int MAX_FROM_SUGGESTIONS_FROM_ATTACHMENT = 3;

    /**
     * Positions at which refreshSuggestions adds its two adapters into mMergeListAdapter, so
     * suggested threads always come before suggested people.
     */
    public static final int SUGGESTED_THREADS_POS = 0;
    public static final int SUGGESTED_PEOPLE_POS = 1;

    /**
     * Sentinel for "no id given" in refresh calls. refreshMessagesInternal leaves a stored id
     * unchanged when passed -2, which is distinct from -1, meaning no thread.
     */
    public static final long THREAD_ID_NULL = -2L;

    /**
     * Keys under which the two suggestion adapters are registered in the merge adapter.
     */
    public static final String SUGGESTED_THREADS_ADAPTER = "SUGGESTED_THREADS_ADAPTER";
    public static final String SUGGESTED_PEOPLE_ADAPTER = "SUGGESTED_PEOPLE_ADAPTER";
    /**
     * Saved-instance keys. The private SAVED_* constants further down carry the same strings and
     * are the ones actually read and written.
     */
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
     * How long after the first-message timestamp showCardAfterMessageIfNeeded waits before asking
     * a user who registered through messaging to set a full name.
     */
    public static final long ASK_FOR_FULL_NAME_DELAY_MS = TimeUtils.hoursToMillis(1);

    /**
     * Same value as REQUEST_LINKED_IN_CONNECT, which is the constant onActivityResult matches on.
     */
    public static final int REQUEST_LINKEDIN_AUTH = 4651;

    public View mRoot;

    /**
     * Volatile because refresh worker threads read it. It is created lazily by the refresh UI step
     * or by messageSendComplete, and init drops it when switching to another thread.
     */
    public volatile MessagesAdapter mMessagesAdapter;

    public RecipientField mRecipientField;

    /**
     * Recipients waiting to be put into the recipient field. init adds them and then sets this to
     * null; onSaveInstanceState refills it from the field.
     */
    public Parcelable[] mRecipientsOnInit;

    public Button mSendButton;

    public EditText mComposeText;

    public FrameLayout mMessageCardHolder;

    public ListView mListView;

    public View mBottomBar;
    // Keep track if we are sending or not
    public boolean mSending;

    /**
     * Plural formatter, obtained in onCreate before super.onCreate runs.
     */
    public Plurr mPlurr;

    /**
     * Created in onCreateView on the UI thread. Every UI update from worker threads is posted
     * through it, and refreshMessagesInternal waits on work posted here.
     */
    public Handler mHandler;

    /**
     * Threads shown under suggested chats in the new-thread list. refreshSuggestions rebuilds
     * them, and updateEmptyState reads them.
     */
    public List<MessageThread> mSuggestedThreads;

    public MessageThreadListFragment.SuggestedPeopleAdapter mSuggestedPeopleAdapter;

    public MessageThreadListAdapter mSuggestedThreadsAdapter;

    /**
     * All threads for the account, loaded by refreshSuggestions and handed to the recipient field.
     */
    public List<MessageThread> mAllThreads;

    /**
     * Takes focus when the new-thread layout appears, so the first text field does not grab it.
     */
    public View mFocusStealer;

    /**
     * Throttles refresh work. Each refreshMessages call schedules it with the shared queue, and
     * doWork drains every queued bundle into a single refresh.
     */
    public EvernoteThrottler<Queue<Bundle>> mScheduler;

    /**
     * Reposts itself every MESSAGE_TIMESTAMP_REFRESH_INTERVAL while the fragment is resumed.
     * onResume starts it and onPause removes it, so it does not keep running in the background.
     * Invalidating the list rebinds visible rows, so any time text the adapter builds is
     * recomputed.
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

    public static int MESSAGE_TIMESTAMP_REFRESH_INTERVAL = 60 * 1000;  // 1 minute

    /**
     * Current server thread id. It starts at -2 and is -1 when there is none. It is volatile
     * because worker threads read and write it; updateThreadId is the path that also notifies
     * listeners.
     */
    public volatile long mThreadId = THREAD_ID_NULL;
    /**
     * Local outbound thread holding messages sent before a server thread exists, or -1.
     */
    public volatile long mOutboundThreadId = THREAD_ID_NULL;
    /**
     * Outbound thread whose recipients failed. It is remembered when dialog 3829 is shown, so that
     * repairFailedContactThread can move or update its messages.
     */
    public volatile long mFailedContactsOutboundThreadId = THREAD_ID_NULL;

    // Tells us whether this thread is outbound and whether it has failed.
    public OutboundMessageThreadFailType mThreadFailType = OutboundMessageThreadFailType.NONE;

    /**
     * Where SendMessageTask sends. It is built on the first send and reused, and init resets it to
     * null when switching threads so it is rebuilt for the new one.
     */
    public Destination mDestination;
          // The dialog text if we have to display a privilege warning dialog

    //Notebook share permissions
    public SharedNotebookPrivilegeLevel mNotebookAttachPrivilege = getDefaultNotebookShareAccess();

    //Note share permissions
    public SharedNotePrivilegeLevel mNoteAttachPrivilege = getDefaultNoteShareAccess();

    /**
     * Whether the user is still a participant of the server thread, as reported by
     * queryParticipants. It gates the composer, the send button and the group menu actions.
     */
    public volatile boolean mHasCurrentUser = false;

    /**
     * Group state from isGroupThread, kept so the next refresh can tell when the toolbar actions
     * must be redrawn.
     */
    public volatile boolean mIsGroupThread = false;

    /**
     * Cached list of recipients.
     */
    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();

    /**
     * Contacts that left the thread, passed to queryMessageItems. The same set is reused across
     * refreshes of one thread and replaced with an empty one when the thread changes.
     */
    public volatile Set<MessageContact> mRemovedContacts = new HashSet<>();

    /**
     * Messages sent but not yet part of the thread. Each refresh replaces the list, and
     * messageSendComplete appends to it. Entries that are not reshares block adding or removing
     * participants.
     */
    public ArrayList<PendingMessage> mPendingMessages = new ArrayList<>();

    /**
     * Container of the recipient field shown while composing a new thread. Its visibility is how
     * sendMessage tells a new thread from an existing one.
     */
    public ViewGroup mNewThreadLayout;

    /**
     * Combines the suggested-threads and suggested-people adapters; initNewThread creates it once.
     */
    public MergeAdapter mMergeListAdapter;

    /**
     * Attachments seen in the thread, cleared and refilled by each refresh.
     * shouldShowExternalChatWarning skips its warning when the current attachment is already among
     * them.
     */
    public HashSet<MessageAttachment> mAttachments = new HashSet<>();

    /**
     * Guid of the attachment offered for sending. Each refresh replaces it with what
     * getUpdatedGuid returns, and for a linked notebook it can be filled from mAttachLNBGuid.
     */
    public volatile String mAttachGuid;

    /** The type of attached content. One of the MessageAttachmentType values. */
    public MessageAttachmentType mAttachType;
    /**
     * Title shown in the attachment bar; the bar shows the unknown label while it is null.
     */
    public String mAttachTitle;
    /**
     * Set when the attachment has been detached or sent. refreshAttachmentState then hides the
     * bar, hasAttachment returns false and the composer hint no longer offers the attachment.
     */
    public boolean mAttachmentDismissed;

    /**
     * Views of the attachment bar and its permissions explanation, looked up once in onCreateView
     * and updated only from the UI thread.
     */
    public TextView mAttachmentIconView;
    public TextView mAttachmentTitleView;
    public LinearLayout mAttachmentPermissionsLayout;
    public TextView mAttachmentPermissionsView;

    public LinearLayout mAttachmentPermissionsExplanationLayout;
    public TextView mAttachmentPermissionsExplanationText;
    public View mAttachmentPermissionsExplanationLine;

    public ViewGroup mAttachmentLayout;

    /**
     * Holds the empty-state card, which updateEmptyState creates at most once.
     */
    public FrameLayout mEmptyCardContainer;
    /**
     * Full-name prompt card and its view, set by showMessageCard and cleared when either card
     * action is taken.
     */
    public MessageThreadGenericMessageCard mMessageCard;
    public View mMessageCardView;

    /**
     * Set by retrySend so that the next sync event waits 2000 ms before refreshing;
     * handleSyncEvent clears it on use.
     */
    public boolean mDelayNextRefresh;

    /**
     * Set when a sync event arrives while the activity is not visible yet. onResume then refreshes
     * once and clears it.
     */
    public boolean mShouldRefresh;

    /**
     * Text of a rename that failed, so the reopened rename dialog shows it again. It is cleared on
     * success or cancel, leaving the field empty next time.
     */
    public String mLastRenameThreadName;

    /**
     * True until sendMessage has run its one-time privilege check. It is saved across recreation
     * so the check is not repeated.
     */
    public boolean mFirstTimePrivilegeCheck = true;

    // throttle interval for refreshing the message thread screen
    public int REFRESH_INTERVAL = 200;

    /**
     * Pending refresh requests. Producers and the scheduler's doWork both synchronize on this
     * queue, which is the same object passed to mScheduler.schedule.
     */
    public final Queue<Bundle> mRefreshBundles = new LinkedList<>();

    /**
     * Guid of a linked notebook being attached. It is looked up in remote_notebooks to find the
     * notebook guid when mAttachGuid is missing, and it is the guid whose restrictions are checked
     * for notebook attachments.
     */
    public String mAttachLNBGuid;

    /**
     * Passed with the attachment to the note-lock query and to the sharing-settings intent built
     * by showPopupMenu.
     */
    public boolean mIsLinked;

    /**
     * For those who want to listen to this fragment's event
     */
    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;

    /**
     * Warning text built by refreshAttachmentState for recipients without access. It is shown in
     * the explanation bar and in dialog 3834.
     */
    public String mExplanation;
    /**
     * Thread topic from the latest refresh, read through getThreadName.
     */
    public volatile String mThreadName;
    /**
     * Display names for mContacts, recomputed on every refresh and passed to the messages adapter.
     */
    public volatile IdentityUtil.NameSearchResult mNameSearchResult;
    /**
     * Passed to the messages adapter; read from the start extras or from saved state.
     */
    public boolean mOpenNotesInFullscreen;
    /**
     * Check for unread attachment messages started by updateThreadId. The next refresh blocks on
     * its result to decide whether to show the shared-with-me snackbar.
     */
    public Single<Boolean> mHasUnreadAttachmentsSingle;
    /**
     * Byte length of the <msg></msg> wrapper put around each body, subtracted from the 2048-byte
     * limit. onCreate computes 11, and 10 remains only if that computation throws.
     */
    public int mMsgTagsLength;

    // Kind of suggestion presented in the compose text
    public MessageSuggestionType mMessageSuggestionType;

    /**
     * Business flag of the attachment, passed to the note-lock query and to the sharing-settings
     * intent.
     */
    public boolean mIsBusiness;

    /**
     * Privilege a note attachment starts with, and the fallback when restoring saved state.
     */
    public static SharedNotePrivilegeLevel getDefaultNoteShareAccess() {
        return SharedNotePrivilegeLevel.FULL_ACCESS;
    }

    /**
     * Privilege a notebook attachment starts with, and the fallback when restoring saved state.
     */
    public static SharedNotebookPrivilegeLevel getDefaultNotebookShareAccess() {
        return SharedNotebookPrivilegeLevel.FULL_ACCESS;
    }

    /**
     * Notebook guid from the start extras. When it is set and there is no attachment guid,
     * suggested people are fetched for it.
     */
    public String mContextNotebookGuid;

    /**
     * Shows who is viewing the attached note. It is added once as a header of the suggestions list
     * and filled by the note-lock callback.
     */
    public LabeledViewPresenceLayout mViewPresenceLayout;

    /**
     * Atomic because showPopupMenu sets it on a background thread while the popup listener reads
     * it on the UI thread. A null value means the user cannot change the attachment's sharing, and
     * no menu is shown.
     */
    public AtomicReference<Intent> mLaunchSharingSettingsIntent = new AtomicReference<>();

    /**
     * Which default hint is in the composer. While it is set, an empty composer sends the hint
     * text itself and Send stays enabled.
     */
    public enum MessageSuggestionType {
        REPLY,
        SEND_NOTE,
        SEND_NOTEBOOK
    }

    /**
     * Works out whether the recipient is in the user's business before adding it: true if the item
     * says so, or if its extra text equals the business name. For a business account with an
     * outside recipient, a profile fetch also runs. Non-business accounts always add the contact
     * as outside.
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
                            @Override
                            public void onUserProfileRetrieved(RecipientItem returnedItem, boolean isUserInSameBusiness) {
                                // The fetched answer overrides the local guess. Only the first
                                // contact of type ContactType.EVERNOTE with the returned user id
                                // is updated, and then the UI is refreshed.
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
        // Adds with the value known now; a later profile answer only changes the contact already
        // in mContacts.
        addContact(type, value, recipientItem.mContactId, isSameBusiness);
    }

    /**
     * Asks the field to resolve its entered contact string, then clears mContacts and rebuilds it
     * from the field's recipients, so contacts added any other way are dropped.
     */
    public void addNewThreadContacts() {
        mRecipientField.resolveEnteredContactString();
        mContacts.clear();
        for (RecipientItem recipientItem : mRecipientField.getRecipients()) {
            addContact(recipientItem);
        }
        refreshActionBarTitle();
    }

    /**
     * Participants cannot change while messages other than reshares are still pending; dialog 3841
     * says so. Otherwise AddParticipantActivity gets the thread id and current count with request
     * code 1, which onActivityResult passes to the superclass.
     */
    public final void addParticipantsToChat() {
        if (hasNonResharePendingMessages()) {
            betterShowDialog(3841);
        } else {
            Intent intent = new Intent(mActivity, AddParticipantActivity.class);
            Global.accountManager().putAccount(intent, getAccount());
            intent.putExtra("ExtraThreadId", mThreadId);
            intent.putExtra("EXTRA_PARTICIPANTS_COUNT", mContacts.size());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Records whether the user went ahead with or cancelled sharing outside the business. The
     * event label depends on the attachment type, and a null type records nothing.
     */
    public static void trackShareOutsideBusiness(final MessageAttachmentType attachmentType, final boolean trackIntended) {
        if (attachmentType == null) {
            return;
        }

        final String content = attachmentType == MessageAttachmentType.NOTE ? "share_note_outside_business" : "share_notebook_outside_business";

        GATracker.trackEvent("workChat", content, trackIntended ? "share_outside" : "cancel", null);
    }

    // View members
    public ListView mSuggestionsListView;

    /**
     * Opens the share permission picker, dialog 3826. refreshAttachmentState installs this only
     * while the permissions row is visible, and it does nothing once the parent fragment has
     * exited.
     */
    public View.OnClickListener mAttachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isParentFragmentExited()) {
                return;
            }
            betterShowDialog(3826);
        }
    };

    /**
     * Starts the sharing-settings screen prepared by showPopupMenu, with the account added to its
     * intent. Returning false leaves the click unconsumed.
     */
    public PopupMenu.OnMenuItemClickListener mAttachmentPopupMenuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.view_attachment_permissions){
                if (mLaunchSharingSettingsIntent.get() != null) {
                    Global.accountManager().putAccount(mLaunchSharingSettingsIntent.get(), getAccount());
                    mParentActivity.startActivity(mLaunchSharingSettingsIntent.get());
                }
            }
            return false;
        }
    };

    /**
     * Tapping a viewer avatar adds that viewer as a recipient; views without a Viewer tag are
     * ignored.
     */
    public final View.OnClickListener mPresenceLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view == null || !(view.getTag() instanceof Viewer)) {
                return;
            }
            Viewer viewer = (Viewer) view.getTag();
            mRecipientField.addRecipient(new RecipientItem(viewer));
        }
    };

    /**
     * Result of the note-lock query started by initNewThread for note attachments. The viewers are
     * applied on the UI thread and dropped if the parent fragment has exited by then.
     */
    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {
        @Override
        public void result(final NoteLockResult result) {
            // Go to main thread
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isParentFragmentExited()) {
                        mViewPresenceLayout.setViewers(result.viewers, mPresenceLayoutListener);
                    }
                }
            });
        }
    };

    /**
     * Builds the dialog for each id passed to betterShowDialog; an unknown id returns null. Most
     * button handlers call betterRemoveDialog with their own id before or after acting.
     */
    @Override
    public Dialog buildDialog(int which)
    {
        Dialog dialog;

        switch (which) {
        // Confirms sharing with outside recipients. OK sends with the attachment included through
        // sendMessageNoErrorHandling, which skips sendMessage's checks, so this warning is not
        // raised again for the same send.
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

        // Continue calls sendMessage again. By then mFirstTimePrivilegeCheck is false, so the
        // privilege check does not repeat and the message goes out.
        case 3834: { // privilege warning
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(R.string.privilege_warning_dialog_title);
            dlgBuilder.setMessage(mExplanation);
            dlgBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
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

        // Lets the user name a home-screen shortcut, pre-filled from the thread title when the
        // fragment interface is available.
        case 3835: { // add home screen shortcut
            View view = mParentActivity.getLayoutInflater().inflate(R.layout.add_to_homescreen_dialog, null);
            final EditText editText = (EditText)view.findViewById(R.id.shortcut_title);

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
                        // An empty or blank title falls back to the generic chat label.
                        String title = TextUtils.isEmpty(userText) ? mParentActivity.getString(R.string.work_chat) : userText;
                        // The fragment's own arguments bundle is reused and updated with the
                        // current thread id, so the shortcut reopens this thread.
                        Bundle extras = getArguments();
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

        // The 49 shown matches the participant limit that sendMessage enforces.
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

        // Offered when the outbound thread is in a failed state. Update reopens the To field to
        // fix recipients; Delete removes the thread and closes the screen. Multi-contact chats get
        // the plural wording.
        case 3829: { // invalid contacts
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(R.string.no_valid_contacts_title);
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
                    repairFailedContactThread();
                }
            });

            dlgBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3829);
                    // With no server thread yet, the outbound id is deleted instead, and the task
                    // is told the thread is outbound.
                    boolean isOutbound = mThreadId < 0;
                    long threadId = isOutbound
                            ? mOutboundThreadId
                            : mThreadId;
                    new MessageUtil.DeleteThreadTask(mParentActivity, getAccount(), threadId, isOutbound)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    finishActivity();
                }
            });

            dialog = dlgBuilder.create();

            break;
        }

        // Group chats show the participant count in the prompt; one contact or an empty list uses
        // the plain wording. Delete runs the same outbound-or-server choice as dialog 3829.
        case 3830: { // delete chat
            String message;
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

        // Shown by sendMessageNoErrorHandling only when the single recipient is blocked, so index
        // 0 is that recipient.
        case 3833: { // confirm unblock on send
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mParentActivity);
            dlgBuilder.setTitle(R.string.unblock_contact_on_send_title);
            dlgBuilder.setMessage(Html.fromHtml(mParentActivity.getString(R.string.unblock_contact_on_send_body, mContacts.get(0).contact.getName())));
            dlgBuilder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    betterRemoveDialog(3833);

                    // Update messages
                    new Thread(new Runnable() {
                        public void run() {
                            // Unblocking runs off the UI thread. The send is then posted back to
                            // mHandler with the attachment if its bar is visible, and a
                            // blocked-updates sync follows.
                            getAccount().identityUtil().setRecipientBlocked(mContacts.get(0).userId, false);

                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    if(!isParentFragmentExited()) {
                                        mMessagesAdapter.notifyDataSetInvalidated();
                                        mParentActivity.invalidateOptionsMenu();
                                    }

                                    // Send, including the attachment if its layout is visible.
                                    sendMessageNoErrorHandling(mAttachmentLayout.getVisibility() == View.VISIBLE);
                                }
                            });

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

        // The map starts empty for groups, where the block adapter records the user's toggles. For
        // one contact it is preloaded with the opposite of the current state, so Apply flips it.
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

                    final ArrayList<Integer> userIds = new ArrayList<>();
                    final ArrayList<Boolean> blocked = new ArrayList<>();

                    // Only entries whose chosen state differs from the stored block state are
                    // sent. Example: two contacts, neither blocked, map {0: true}. Contact 0 is
                    // collected as blocked, and contact 1 is skipped because it has no entry.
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
                            // Saved off the UI thread. The message list and the menu are then
                            // refreshed, and a sync pushes the change.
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

            // Group dialogs let several rows be checked at once; this is set on the list after the
            // dialog has been created.
            if (mContacts.size() > 1) {
                final ListView lv = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
                lv.setItemsCanFocus(false);
                lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }

            break;
        }

        // The picker works in notebook levels, so a note privilege is converted for display. A
        // choice sets the note and notebook privilege together, and an unknown id leaves both as
        // they were.
        case 3826: { // share permission picker
            final SharePermissionPickerDialog permissionPickerDialog = new SharePermissionPickerDialog(mParentActivity, mActivity.getString(R.string.share_dialog_title));
            permissionPickerDialog.setVisibility(R.id.stop_sharing, View.GONE);

            if (mAttachType == MessageAttachmentType.NOTE) {
                permissionPickerDialog.setActivePermission(convertFromNoteToNotebook(mNoteAttachPrivilege));
            } else {
                permissionPickerDialog.setActivePermission(mNotebookAttachPrivilege);
            }

            permissionPickerDialog.show();
            permissionPickerDialog.setPositiveButtonListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int id = permissionPickerDialog.getPermissionId();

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

                    // Redraws the attachment bar with the new privilege text off the UI thread.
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

        // Shown when participants cannot change because non-reshare messages are still pending.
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

        // Reopened after a failed rename with mLastRenameThreadName prefilled. The extra line
        // appears when the parent MessageThreadFragment asks for it.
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
            threadNameEditText.setText(mLastRenameThreadName);

            dialog = new ENAlertDialogBuilder(mParentActivity)
                    .setTitle(R.string.set_a_topic)
                    .setView(content)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Progress dialog 3839 stays up while RenameThreadAsyncTask runs, and
                            // the rename dialog itself is removed right away.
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
                                            // Nothing is updated once the fragment has left its
                                            // activity, not even the progress dialog.
                                            if (!isAttachedToActivity()) {
                                                return;
                                            }

                                            int errMsgId;
                                            // ERROR_NO_NAME shows its own toast and does not
                                            // reopen the dialog. Other errors show a toast, keep
                                            // the typed name and reopen it. REPLACED_INVALID_CHARS
                                            // shows a toast and then takes the success path, which
                                            // clears the saved name and starts a sync.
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
                            mLastRenameThreadName = null;
                            betterRemoveDialog(3838);
                        }
                    }).create();
            break;
        }

        // Indeterminate wait dialog used while a rename runs.
        case 3839: { // loading wheel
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

    /**
     * Returns the live list, not a copy, so callers see later changes and the refresh may swap in
     * a new list.
     */
    public List<MessageContact> getContactsList() {
        return mContacts;
    }


    /**
     * Maps note levels to the notebook levels that the picker and labels use; any other value
     * gives null.
     */
    public final SharedNotebookPrivilegeLevel convertFromNoteToNotebook(SharedNotePrivilegeLevel noteLevel) {
        switch (noteLevel) {
            case READ_NOTE: return SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
            case MODIFY_NOTE: return SharedNotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            case FULL_ACCESS: return SharedNotebookPrivilegeLevel.FULL_ACCESS;
            default: return null;
        }
    }

    /**
     * Returns {internal count, external count} of the chat's contacts, or of the entered recipients
     * when the chat has no contacts yet.
     */
    public int[] countInternalExternalContacts() {
        // Example: contacts A (same business), B and C (outside) give {1, 2}. Before the chat has
        // contacts, entered recipients are classified with isInSameBusiness instead, and with
        // neither the result is {0, 0}.
        int internalCount = 0;
        int externalCount = 0;
        if (!mContacts.isEmpty()) {
            for (MessageContact contact : mContacts) {
                if (contact.sameBusiness) {
                    internalCount++;
                } else {
                    externalCount++;
                }
            }
        } else {
            List<RecipientItem> recipients = mRecipientField.getRecipients();
            if (!recipients.isEmpty()) {
                for (RecipientItem item : recipients) {
                    if (item.isInSameBusiness(getAccount())) {
                        internalCount++;
                    } else {
                        externalCount++;
                    }
                }
            }
        }
        return new int[]{internalCount, externalCount};
    }

    /**
     * True only in a business context with at least one outside participant or recipient.
     */
    public boolean isExternalChat() {
        int[] counts = countInternalExternalContacts();
        return getAccount().isBusinessContext() && counts[1] > 0;
    }

    /**
     * Looks up the notebook guid for mAttachLNBGuid in remote_notebooks. It returns null when
     * there is no row or the query throws, and the cursor is closed whenever one was opened.
     */
    public final String fillNBAttachmentGuidIfLinkedNB() {
        try {
            Cursor cursor = getAccount().getDatabaseHelper().getWritableDatabase()
                    .query("remote_notebooks", new String[]{"notebook_guid"}, "guid=?", new String[]{mAttachLNBGuid},
                            null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String notebookGuid = cursor.getString(0);
                        LOGGER.debug("found notebook guid for linked notebook: " + notebookGuid);
                        return notebookGuid;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error getting linked notebook guid", e);
        }
        return null;
    }

    /**
     * Runs the thread lookup with no follow-up action.
     */
    public final void findThreadForRecipients() {
        findThreadForRecipients(null);
    }


    /**
     * Builds the HTML for dialog 3827: the share question, a line break, then a plural statement
     * with the number of outside people and their names. Names come from the contact, or from an
     * identity lookup when the contact has none; entered recipients are always looked up. Outside
     * a business context the count is 0 and the list empty.
     */
    public final String getExternalUsersHtml() {
        StringBuilder sb = new StringBuilder(mParentActivity.getString(R.string.business_chat_share_question)).append("<br/>");
        ArrayList<String> externalUserNames = new ArrayList<>();

        int externalUserCount = 0;
        if(isExternalChat()) {
            IdentityUtil.IdentitySearch idSearch = new IdentityUtil.IdentitySearch();
            if(!mContacts.isEmpty()) {
                for (MessageContact contact : mContacts) {
                    if(!contact.sameBusiness) {
                        externalUserCount += 1;
                        String name = contact.contact.getName();
                        if (TextUtils.isEmpty(name)) {
                            idSearch.contactId = contact.contact.getId() + "";
                            idSearch.contactType = contact.contact.getType();
                            name = getAccount().identityUtil().findName(idSearch);
                        }
                        externalUserNames.add(name);
                    }
                }
            } else {
                List<RecipientItem> recipients = mRecipientField.getRecipients();
                if(!recipients.isEmpty()) {
                    for (RecipientItem contact : recipients) {
                        if (!contact.isInSameBusiness(getAccount())) {
                            externalUserCount += 1;
                            idSearch.contactId = contact.mContactId + "";
                            idSearch.contactType = contact.mContactType;
                            externalUserNames.add(getAccount().identityUtil().findName(idSearch));
                        }
                    }
                }
            }
        }

        sb.append(mPlurr.format(R.string.plural_business_chat_share_statement,"N", Integer.toString(externalUserCount), "USERLIST", IdentityUtil.formatNames(mActivity, externalUserNames)));
        return sb.toString();
    }

    /**
     * Reacts to message sync broadcasts. It returns false when the intent is null, the parent has
     * exited, or a state update arrives with no server thread.
     */
    @Override
    public boolean handleSyncEvent(Context context, final Intent intent) {
        if (intent == null || isParentFragmentExited())
            return false;

        boolean needsRefresh = false;
        long delay = 0;
        // A delay requested by retrySend applies to this one event only.
        if (mDelayNextRefresh) {
            delay = 2000;
            mDelayNextRefresh = false;
        }

        // A finished sync always asks for a refresh. A thread-state update asks for none here. A
        // send failure asks for one if it lists the current server thread, or if there is no
        // server thread yet.
        if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
            if (!isParentFragmentExited()) {
                needsRefresh = true;
            }
        } else if ("com.obnevio.everconnection.action.THREAD_STATE_UPDATED".equals(intent.getAction())) {
            if (mThreadId < 0) {
                return false;
            }
            intent.getLongExtra("EXTRA_THREAD_ID", -1);
        } else if ("com.obnevio.everconnection.action.MESSAGE_SENDING_FAILED".equals(intent.getAction())) {
            long[] threadIds = intent.getLongArrayExtra("EXTRA_THREAD_IDS");
            boolean currentFailed = false;
            if (mThreadId >= 0 && threadIds != null) {
                for (long threadId : threadIds) {
                    if (mThreadId == threadId) {
                        currentFailed = true;
                        break;
                    }
                }
            }
            if (currentFailed || mThreadId < 0) {
                needsRefresh = true;
            }
        }

        // Activity is not visible yet: refresh once it is
        if (mParentActivity != null && ((EvernoteFragmentActivity) mParentActivity).mVisibleState < 2) {
            // While the activity is not yet visible, the refresh is deferred to onResume, whether
            // or not this event needed one.
            mShouldRefresh = true;
            return true;
        }

        if (needsRefresh) {
            // The posted refresh checks the parent fragment again, since it may have exited during
            // the delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isParentFragmentExited()) {
                        return;
                    }
                    refreshMessages(false);
                }
            }, delay);
        }

        return true;
    }

    /**
     * A new intent reinitialises the screen from its extras and refreshes at once.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        init(extras, true);
        return true;
    }

    /**
     * Loads thread and attachment state from start extras. With refreshNow false, the ids are
     * stored directly. With refreshNow true, they go through a scheduled refresh, which happens
     * only once the view exists.
     */
    public void init(Bundle bundle, boolean refreshNow) {
        // Saves the draft of the thread being left before any id changes.
        if (mComposeText != null) {
            saveDraft();
        }
        long threadId;
        long outboundThreadId;
        if (bundle != null) {
            long currentThreadId = mThreadId;
            threadId = bundle.getLong("ExtraThreadId", -1);
            // Switching to another thread: drop the old thread's messages
            if (currentThreadId > 0 && currentThreadId != threadId && mListView != null) {
                // Drops the previous thread's adapter and destination so nothing from it is shown
                // or sent to. This applies only when a positive thread id is being replaced.
                mListView.setAdapter(null);
                mMessagesAdapter = null;
                mDestination = null;
            }
            if (mComposeText != null) {
                // Replaces the composer text; extras without a pre-typed answer clear it.
                mComposeText.setText(bundle.getString("EXTRA_PRETYPED_ANSWER", ""));
            }
            mOpenNotesInFullscreen = bundle.getBoolean("EXTRA_OPEN_NOTES_IN_FULLSCREEN", false);
            outboundThreadId = bundle.getLong("ExtraOutboundThreadId", -1);
            int attachmentType = bundle.getInt("ExtraAttachmentType", -1);
            // Attachment fields change only when the extras carry a type; otherwise earlier
            // attachment state is kept.
            if (attachmentType >= 0) {
                mAttachType = MessageAttachmentType.findByValue(attachmentType);
                if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                    mAttachLNBGuid = bundle.getString("ExtraAttachmentLinkedNBGuid");
                }
                mAttachGuid = bundle.getString("ExtraAttachmentGuid");
                mAttachTitle = bundle.getString("ExtraAttachmentTitle");
                mIsLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);
                mIsBusiness = bundle.getBoolean("EXTRA_IS_BUSINESS", false);
                mContextNotebookGuid = bundle.getString("EXTRA_NOTEBOOK_GUID");
            }
            mRecipientsOnInit = bundle.getParcelableArray("EXTRA_RECIPIENTS");
            if (threadId > 0 && bundle.containsKey("view_new_message")) {
                GATracker.trackEvent("workChat", "view_new_message", bundle.getString("view_new_message"), 0L);
            }
        } else {
            // Without extras, attachment state is cleared and both ids become -1.
            mAttachType = null;
            mAttachGuid = null;
            mAttachTitle = null;
            mContextNotebookGuid = null;
            mIsLinked = false;
            mIsBusiness = false;
            outboundThreadId = -1;
            threadId = -1;
        }
        // Recipients from extras or saved state are added to the field once and then discarded.
        Parcelable[] recipientsOnInit = mRecipientsOnInit;
        if (recipientsOnInit != null) {
            for (Parcelable parcelable : recipientsOnInit) {
                mRecipientField.addRecipient((RecipientItem) parcelable);
            }
            mRecipientsOnInit = null;
        }
        if (!refreshNow) {
            updateThreadId(threadId);
            mOutboundThreadId = outboundThreadId;
        } else if (mRoot != null) {
            refreshMessages(false, threadId, outboundThreadId);
        }
    }

    /**
     * With neither a server nor an outbound thread, shows the To field and suggestions, adds the
     * presence header and merge adapter once, loads suggestions, and for a note attachment asks
     * who is viewing it. For an existing thread it hides that UI and loads the draft. Both paths
     * finish with a full UI refresh.
     */
    public void initNewThread() {
        if (mAttachGuid != null) {
            // Gives the recipient field the attachment guid as context.
            mRecipientField.setContextGuid(mAttachGuid);
        }
        if (mThreadId < 0 && mOutboundThreadId < 0) {
            setNewThreadLayoutVisibility(View.VISIBLE);
            mSuggestionsListView.setVisibility(View.VISIBLE);
            if (mViewPresenceLayout == null) {
                mViewPresenceLayout = new LabeledViewPresenceLayout(mParentActivity, getAccount());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout headerLayout = new FrameLayout(mParentActivity);
                headerLayout.setLayoutParams(params);
                headerLayout.addView(mViewPresenceLayout);
                mSuggestionsListView.addHeaderView(headerLayout);
            }
            // The presence row stays hidden until lock-status viewers are known.
            mViewPresenceLayout.setVisibility(View.GONE);
            if (mMergeListAdapter == null) {
                mMergeListAdapter = new MergeAdapter(mParentActivity);
                mSuggestionsListView.setAdapter(mMergeListAdapter);
                mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items are read from the list itself, so the header row and both merged
                        // adapters are resolved by position.
                        Object item = mSuggestionsListView.getItemAtPosition(position);
                        if (item instanceof MessageThread) {
                            MessageThread thread = (MessageThread) item;
                            // An outbound thread with no server thread yet is opened by its
                            // outbound id, and any other thread by its server id. The other id is
                            // passed on unchanged, and the new-thread UI is hidden.
                            if (thread.isOutbound && !thread.hasDestinationThreadId) {
                                refreshMessages(true, mThreadId, thread.threadId);
                            } else {
                                refreshMessages(true, thread.threadId, mOutboundThreadId);
                            }
                            setNewThreadLayoutVisibility(View.GONE);
                            mSuggestionsListView.setVisibility(View.GONE);
                        } else if (item instanceof RecipientItem) {
                            mRecipientField.addRecipient((RecipientItem) item);
                        }
                    }
                });
            }
            refreshSuggestions();
            if (mAttachType == MessageAttachmentType.NOTE) {
                getAccount().getNoteLockManager()
                        .getNotelockStatus(mAttachGuid, mIsLinked, mIsBusiness, mNoteLockStatusCallback);
            }
        } else if (mNewThreadLayout != null) {
            setNewThreadLayoutVisibility(View.GONE);
            mSuggestionsListView.setVisibility(View.GONE);
            loadDraft();
        }
        refreshUIElements();
    }

    /**
     * Handles toolbar items. Block and delete go through the activity's dialog call, and the other
     * dialogs through this fragment's; unknown items return false.
     */
    public boolean menuOptionItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mParentFragment.onHomeIconClicked();
                return true;
            case R.id.add_people:
                addParticipantsToChat();
                return true;
            case R.id.block_contact:
                ((EvernoteFragmentActivity) mParentActivity).betterShowDialog(3832);
                return true;
            case R.id.change_topic:
                betterShowDialog(3838);
                return true;
            case R.id.create_android_shortcut:
                GATracker.trackEvent("internal_android_option", "MessageThread", "createShortcut", 0L);
                betterShowDialog(3835);
                return true;
            case R.id.delete_chat_thread:
                ((EvernoteFragmentActivity) mParentActivity).betterShowDialog(3830);
                return true;
            case R.id.remove_people:
                removeParticipants();
                return true;
            case R.id.settings: {
                Intent intent = new Intent(mParentActivity, EvernotePreferenceActivity.class);
                Global.accountManager().putAccount(intent, getAccount());
                startActivity(intent);
                return true;
            }
            case R.id.sync:
                MessageSyncService.startSync(getAccount());
                GATracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0L);
                return true;
            default:
                return false;
        }
    }

    /**
     * Called after SendMessageTask has queued a send. It hides the attachment bar for good, shows
     * the message as pending and scrolls to it.
     */
    @Override
    public void messageSendComplete(final long messageGuid, final Message sentMessage) {
        LOGGER.debug("messageSendComplete id=" + messageGuid);
        mAttachmentLayout.setVisibility(View.GONE);
        mAttachmentPermissionsExplanationLayout.setVisibility(View.GONE);
        mAttachmentDismissed = true;
        boolean scrollToEnd = true;
        // Sending into a thread whose adapter does not exist yet creates an empty one, and that
        // first add does not scroll.
        if (mMessagesAdapter == null) {
            mMessagesAdapter = new MessagesAdapter(this, mParentActivity, null, null, mPendingMessages, mContacts, mNameSearchResult.names, mOpenNotesInFullscreen, mRemovedContacts);
            mListView.setAdapter(mMessagesAdapter);
            scrollToEnd = false;
        }
        PendingMessage pendingMessage = new PendingMessage(sentMessage, messageGuid, -1);
        mPendingMessages.add(pendingMessage);
        mMessagesAdapter.addPendingMessage(pendingMessage);
        if (scrollToEnd) {
            // Posted so that the scroll happens after the list has taken the new item.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(mMessagesAdapter.getCount() - 1);
                }
            });
        }
        // Allows the next send.
        mSending = false;
    }

    /**
     * True if any pending message is not a reshare; used to block participant changes.
     */
    public final boolean hasNonResharePendingMessages() {
        for (PendingMessage pendingMessage : mPendingMessages) {
            if (!pendingMessage.isReshareMessage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the text to send. With a suggestion active, typed text wins and an empty composer
     * sends the hint text. Example: after suggestMessageText sets REPLY, sending from an empty
     * composer sends the reply hint and records reply_attachment_accept_text.
     */
    public final String getMessageText() {
        String messageText;
        Editable inputEditable = mComposeText.getText();
        int inputLength = inputEditable.length();
        String analyticsAction = null;
        if (mMessageSuggestionType != null) {
            //user is replying to a message from the suggestion bar
            if (inputLength != 0) {
                messageText = inputEditable.toString();
                if (MessageSuggestionType.REPLY.equals(mMessageSuggestionType)) {
                    analyticsAction = "reply_attachment_edit_text";

                } else {
                    analyticsAction = "send_attachment_edit_text";
                }
            } else {
                //user tapped the suggestion bar, sending the default suggested message
                messageText = mComposeText.getHint().toString();
                if (MessageSuggestionType.REPLY.equals(mMessageSuggestionType)) {
                    analyticsAction = "reply_attachment_accept_text";
                } else {
                    analyticsAction = "send_attachment_accept_text";
                }
            }
        } else {
            messageText = inputEditable.toString();
        }

        if (analyticsAction != null) {
            GATracker.trackEvent("workChat", "ghost_text", analyticsAction, 0L);
        }

        return messageText;
    }

    /**
     * Opened by name on each call; the name equals MESSAGE_DRAFTS_PREF.
     */
    public final SharedPreferences getMessageDraftsPrefs() {
        return Evernote.getEvernoteApplicationContext().getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE);
    }

    /**
     * Opened by name on each call; the name equals MESSAGE_OUTBOUND_PREF.
     */
    public final SharedPreferences getOutboundPrefs() {
        return Evernote.getEvernoteApplicationContext().getSharedPreferences("message_outbound_drafts.pref", Context.MODE_PRIVATE);
    }

    public long getOutboundThreadId() {
        return mOutboundThreadId;
    }

    public long getThreadId() {
        return mThreadId;
    }

    /**
     * Reads fail_type for one outbound thread and logs any value other than NONE. A missing row
     * counts as NONE, and the cursor is closed whenever one was opened.
     */
    public final OutboundMessageThreadFailType getThreadFailType(long threadId) {
        Cursor cursor = null;
        try {
            cursor = getAccount().getQueryHelper()
                    .query(EvernoteContract.OutboundMessageThreads.CONTENT_URI, new String[]{"fail_type"}, "id=?",
                            new String[]{Long.toString(threadId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                OutboundMessageThreadFailType failType = OutboundMessageThreadFailType.Companion.findByValue(cursor.getInt(0));
                if (failType != OutboundMessageThreadFailType.NONE) {
                    LOGGER.info("Thread is in a failed state: " + failType.name());
                }
                return failType;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return OutboundMessageThreadFailType.NONE;
    }

    /**
     * Prefers the draft saved under the server thread id and falls back to the outbound id's draft
     * when that one is empty. The composer is left unchanged when neither exists.
     */
    public final void loadDraft() {
        String draft = null;
        if (mThreadId != -1) {
            draft = getMessageDraftsPrefs().getString(Long.toString(mThreadId), null);
        }

        if (TextUtils.isEmpty(draft) && mOutboundThreadId != -1) {
            draft = getOutboundPrefs().getString(Long.toString(mOutboundThreadId), null);
        }

        if (draft != null) {
            mComposeText.setText(draft);
        }
    }

    /**
     * Needs a guid, a type and no dismissal.
     */
    public boolean hasAttachment() {
        return mAttachGuid != null && !mAttachmentDismissed && mAttachType != null ;
    }

    public MessageAttachmentType getAttachmentType() {
        return mAttachType;
    }


    /**
     * No-op before the view exists.
     */
    public void hideKeyboard() {
        if (mComposeText != null) {
            KeyboardUtil.hideKeyboardWithView(mParentActivity, mComposeText);
        }
    }

    /**
     * Removes the full-name card if one is shown.
     */
    public void hideMessageCard() {
        if (mMessageCardView != null) {
            mMessageCardHolder.removeView(mMessageCardView);
        }
    }

    public final boolean hasValidContact() {
        //if contact has already been added to the chat
        //then valid contact exist
        if(mContacts != null && !mContacts.isEmpty()) return true;

        //if we don't have contact yet
        //entered text has to be a valid email
        String text = mRecipientField.getEnteredText();
        if (!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()) return true;

        return false;
    }

    public final boolean hasPendingMessages() {
        return (mPendingMessages != null && mPendingMessages.size() > 0);
    }

    public String getThreadName() {
        return mThreadName;
    }

    /**
     * Request code used so that returning from user setup shows the promotion dialog.
     */
    protected static final int REQUEST_CODE_SHOW_FLE_PROMOTION = 100;
    protected static final int REQUEST_LINKED_IN_CONNECT = 4651;
    /**
     * Tag that onClick matches to recognise the set-password dialog.
     */
    private static final String TAG_SET_PASSWORD = "SetPasswordDialogFragment";

    /**
     * Keys actually written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String SAVED_THREAD_ID = "SSThreadId";
    private static final String SAVED_OUTBOUND_THREAD_ID = "SSOutboundThreadId";
    private static final String SAVED_FAILED_CONTACTS_OUTBOUND_THREAD_ID = "SSmFailedContactsOutboundThreadId";
    private static final String SAVED_COMPOSE_DRAFT_TEXT = "SSComposeDraft";
    private static final String SAVED_RECIPIENTS = "SSRecipients";
    private static final String SAVED_ATTACHMENT_TYPE = "SSAttachmentType";
    private static final String SAVED_ATTACHMENT_GUID = "SSAttachmentGuid";
    private static final String SAVED_ATTACHMENT_TITLE = "SSAttachmentTitle";
    private static final String SAVED_ATTACHMENT_DISMISSED = "SSAttachmentDismissed";
    private static final String SAVED_NOTEBOOK_ATTACHMENT_PRIVILEGE = "SSNotebookAttachmentPermission";
    private static final String SAVED_NOTE_ATTACHMENT_PRIVILEGE = "SSNoteAttachmentPermission";
    private static final String SAVED_OPEN_NOTES_IN_FULLSCREEN = "SSOpenNotesInFullscreen";
    private static final String FIRST_TIME_PRIVILEGE_CHECK = "first_time_privilege_check";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Obtained before super.onCreate runs.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);

        // collapse queued refresh requests into a single refresh
        mScheduler = new EvernoteThrottler<Queue<Bundle>>(REFRESH_INTERVAL, true) {
            @Override
            public void doWork(Queue<Bundle> queue) {
                long threadId;
                long outboundThreadId;
                boolean forceScroll;
                boolean refreshUIElements;
                boolean updatedFromRecipientField;
                // Merges all queued requests under the queue's lock, then refreshes once outside
                // it so new requests can be queued meanwhile. Scroll and UI flags are ORed. Ids
                // come from the last bundle holding any id, which keeps the earlier value for a
                // key it lacks. Example: {scroll}, {threadId 5, fromRecipientField},
                // {refreshUiElements} give scroll, thread 5, outbound -2, UI refresh and
                // from-recipient-field.
                synchronized (queue) {
                    threadId = -2L;
                    outboundThreadId = -2L;
                    forceScroll = false;
                    refreshUIElements = false;
                    updatedFromRecipientField = false;
                    while (!queue.isEmpty()) {
                        Bundle bundle = queue.poll();
                        forceScroll = forceScroll || bundle.getBoolean("scroll", false);
                        if (bundle.containsKey("threadId") || bundle.containsKey("outboundThreadId")) {
                            threadId = bundle.getLong("threadId", threadId);
                            outboundThreadId = bundle.getLong("outboundThreadId", outboundThreadId);
                            updatedFromRecipientField = bundle.getBoolean("updatedFromRecipientField", false);
                        }
                        refreshUIElements = refreshUIElements || bundle.getBoolean("refreshUiElements", false);
                    }
                }
                refreshMessagesInternal(forceScroll, threadId, outboundThreadId, refreshUIElements, updatedFromRecipientField);
            }
        };

        // Links this child fragment to its activity and parent fragment.
        setParents(mActivity, (EvernoteFragment) getParentFragment());

        mMsgTagsLength = 10;
        try {
            mMsgTagsLength = "<msg></msg>".getBytes("UTF-8").length;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.message_thread_fragment, container, false);

        mListView = (ListView) mRoot.findViewById(R.id.message_list);
        mMessageCardHolder = (FrameLayout) mRoot.findViewById(R.id.card_view_holder);

        mBottomBar = mRoot.findViewById(R.id.bottom_bar);
        mComposeText = (EditText) mRoot.findViewById(R.id.compose_text);
        mSendButton = (Button) mRoot.findViewById(R.id.send_button);
        mEmptyCardContainer = (FrameLayout) mRoot.findViewById(R.id.fle_card);

        mAttachmentLayout = (ViewGroup) mRoot.findViewById(R.id.new_attachment_layout);
        mAttachmentLayout.setVisibility(View.GONE); // gone initially
        mAttachmentIconView = (TextView) mAttachmentLayout.findViewById(R.id.attachment_icon);
        mAttachmentTitleView = (TextView) mAttachmentLayout.findViewById(R.id.attachment_title);
        mAttachmentPermissionsLayout = (LinearLayout) mAttachmentLayout.findViewById(R.id.permissions_layout);
        mAttachmentPermissionsView = (TextView) mAttachmentLayout.findViewById(R.id.permissions_text);
        View attachmentDetachView = mAttachmentLayout.findViewById(R.id.detach_attachment_button);

        mAttachmentPermissionsExplanationLayout = (LinearLayout) mRoot.findViewById(R.id.permissions_explanation_layout);
        mAttachmentPermissionsExplanationText = (TextView) mRoot.findViewById(R.id.permissions_explanation_text);
        mAttachmentPermissionsExplanationLine = mRoot.findViewById(R.id.permissions_explanation_text_line);

        // Theme 1 inflates the modal recipient field and anything else the standard one; both
        // stubs produce the view with id recipient_field.
        int theme = getArguments() != null ? getArguments().getInt("EXTRA_THEME", 0) : 0;
        if (theme == 1) {
            ViewStub recipientFieldStub = (ViewStub) mRoot.findViewById(R.id.recipient_field_stub_modal);
            recipientFieldStub.inflate();
        } else {
            ViewStub recipientFieldStub = (ViewStub) mRoot.findViewById(R.id.recipient_field_stub_standard);
            recipientFieldStub.inflate();
        }
        mRecipientField = (RecipientField) mRoot.findViewById(R.id.recipient_field);

        mFocusStealer = mRoot.findViewById(R.id.focus_stealer);

        mNewThreadLayout = (ViewGroup) mRoot.findViewById(R.id.start_chat_layout);

        mSuggestionsListView = (ListView) mRoot.findViewById(R.id.suggestions_list);

        // After recreation, state comes from the saved bundle instead of the arguments, and init
        // is not called.
        if (savedInstanceState != null) {
            mThreadId = savedInstanceState.getLong(SAVED_THREAD_ID, -1L);
            mOutboundThreadId = savedInstanceState.getLong(SAVED_OUTBOUND_THREAD_ID, -1L);
            mFailedContactsOutboundThreadId = savedInstanceState.getLong(SAVED_FAILED_CONTACTS_OUTBOUND_THREAD_ID, -1L);
            mComposeText.setText(savedInstanceState.getString(SAVED_COMPOSE_DRAFT_TEXT, ""));
            mRecipientsOnInit = savedInstanceState.getParcelableArray(SAVED_RECIPIENTS);
            int attachmentType = savedInstanceState.getInt(SAVED_ATTACHMENT_TYPE, -1);
            if (attachmentType >= 0) {
                mAttachType = MessageAttachmentType.findByValue(attachmentType);
                mAttachGuid = savedInstanceState.getString(SAVED_ATTACHMENT_GUID);
                mAttachTitle = savedInstanceState.getString(SAVED_ATTACHMENT_TITLE);
                mAttachmentDismissed = savedInstanceState.getBoolean(SAVED_ATTACHMENT_DISMISSED);
                if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                    // Privileges are restored only for the matching attachment type. An unknown
                    // stored value is logged and the default kept.
                    int nbAttachPrivilege = savedInstanceState.getInt(SAVED_NOTEBOOK_ATTACHMENT_PRIVILEGE,
                            getDefaultNotebookShareAccess().getValue());
                    final SharedNotebookPrivilegeLevel notebookPrivilege = SharedNotebookPrivilegeLevel.findByValue(nbAttachPrivilege);
                    if (notebookPrivilege != null) {
                        mNotebookAttachPrivilege = notebookPrivilege;
                    } else {
                        LOGGER.error("onCreateView - bad value for notebook permission state in saved instance bundle: " + nbAttachPrivilege);
                    }
                } else if (mAttachType == MessageAttachmentType.NOTE) {
                    int noteAttachPrivilege = savedInstanceState.getInt(SAVED_NOTE_ATTACHMENT_PRIVILEGE,
                            getDefaultNoteShareAccess().getValue());
                    final SharedNotePrivilegeLevel notePrivilege = SharedNotePrivilegeLevel.findByValue(noteAttachPrivilege);
                    if (notePrivilege != null) {
                        mNoteAttachPrivilege = notePrivilege;
                    } else {
                        LOGGER.error("onCreateView - bad value for note permission state in saved instance bundle: " + noteAttachPrivilege);
                    }
                }
            }
            mOpenNotesInFullscreen = savedInstanceState.getBoolean(SAVED_OPEN_NOTES_IN_FULLSCREEN, false);
            mFirstTimePrivilegeCheck = savedInstanceState.getBoolean(FIRST_TIME_PRIVILEGE_CHECK, true);
        } else {
            init(this.getArguments(), false);

        }

        mHandler = new Handler();

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // No full-screen editor, for both the composer and the recipient field.
        int imeFlags = EditorInfo.IME_FLAG_NO_FULLSCREEN;

        mComposeText.setImeOptions(imeFlags);
        mComposeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter or the send action on key down sends. An editor action with no key event
                // is not handled here.
                if (keyEvent == null) {
                    return false;
                }

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (actionId == EditorInfo.IME_ACTION_SEND || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMessage();
                    return true;
                }

                return false;
            }
        });
        mComposeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text length decides whether Send is enabled.
                updateSendButtonState(s == null ? 0 : s.length());
            }
        });

        // Add message input filters -- max length is 2048 bytes minus the length of the message tags.
        InputFilter[] list = mComposeText.getFilters();
        // Appends one filter to the existing ones instead of replacing them.
        List<InputFilter> filters = Arrays.asList(list);

        InputFilter[] newArray = new InputFilter[filters.size() + 1];
        int index = 0;
        for (InputFilter filter : filters) {
            newArray[index++] = filter;
        }
        // The filter counts how many bytes each character takes once escaped as HTML, so the limit
        // matches what sendMessageNoErrorHandling sends: 2048 minus the wrapper, which is 2037
        // bytes.
        newArray[index] = new Utf8ByteLengthInputFilter(2048 - mMsgTagsLength, false, new Utf8ByteLengthInputFilter.MaxInputFilterClient() {
            private final char[] NBSP = "&#160;".toCharArray();

            @Override
            public char[] getReplacementChars(char toReplace, char before) {
                if (toReplace <= '~' && toReplace >= ' ') { // normal html character
                    // A run of spaces is counted as plain space first, then "&#160;" (6 chars) for
                    // each following space.
                    if (toReplace == ' ' && before == ' ') { // only one space does not get converted to &#160; consecutively so if repeated send nbsp
                        return NBSP;
                    }

                    // Printable ASCII uses the validator's replacement map for special characters.
                    return MessageValidator.sSpecialCharactersMap.get(toReplace);
                } else { // just use unicode html representation for everything else
                    // Every other UTF-16 char becomes a decimal entity, e.g. 'é' (233) counts as
                    // "&#233;", 6 chars. Each half of a surrogate pair is escaped on its own.
                    return ("&#" + ((int) toReplace) + ";").toCharArray();
                }
            }

            @Override
            public void maxReached() {
                // Shown each time input would pass the limit.
                LOGGER.warn("User reached max input!!!!!!");
                ToastUtils.showToast(R.string.message_too_long, Toast.LENGTH_SHORT);
            }
        });
        mComposeText.setFilters(newArray);

        // Detaching logs which kind was detached, marks the attachment dismissed and refreshes;
        // that refresh hides the bar.
        attachmentDetachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String guestionAction = null;
                if (mAttachType == MessageAttachmentType.NOTE) {
                    guestionAction = "detach_note";
                } else if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                    guestionAction = "detach_notebook";
                }
                if (guestionAction != null) {
                    GATracker.trackEvent("workChat", "detach_content", guestionAction, 0L);
                }
                mAttachmentDismissed = true;
                refreshMessages(false);
            }
        });

        mRecipientField.setActivityInterface(this);
        mRecipientField.setImeOptions(imeFlags);

        mRecipientField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestionsListVisibility();
                refreshComposerBar();
                updateEmptyState();

                // A complete email address changes whether the permissions row can show, so the
                // attachment state is checked again.
                if (!TextUtils.isEmpty(s.toString()) && Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    refreshAttachmentStateInThread();
                }
            }
        });

        // Builds the new-thread or thread UI, then schedules the first refresh.
        initNewThread();

        refreshMessages(false);

        // track page view
        if (mThreadId > 0L) {
            // Page views tell an open conversation apart from the composer with a note, a notebook
            // or nothing attached.
            GATracker.trackPageView("/workChat_conversation");
        } else if (mAttachType != null) {
            switch(mAttachType) {
                case NOTE:
                    GATracker.trackPageView("/workChat_composer_note");
                    break;
                case NOTEBOOK:
                    GATracker.trackPageView("/workChat_composer_notebook");
                    break;
                default:
                    GATracker.trackPageView("/workChat_composer_empty");
                    break;
            }
        } else {
            GATracker.trackPageView("/workChat_composer_empty");
        }

        return mRoot;
    }

    /**
     * Stops the throttler. refreshMessages checks for null, so later requests are only queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScheduler != null) {
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    // save our internal state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Recipients are saved as an array of RecipientItem. Attachment fields and both privileges
        // are saved only when there is an attachment type.
        super.onSaveInstanceState(outState);
        outState.putLong(SAVED_THREAD_ID, mThreadId);
        outState.putLong(SAVED_OUTBOUND_THREAD_ID, mOutboundThreadId);
        outState.putString(SAVED_COMPOSE_DRAFT_TEXT, mComposeText.getText().toString());
        mRecipientsOnInit = new RecipientItem[mRecipientField.getRecipients().size()];
        mRecipientField.getRecipients().toArray(mRecipientsOnInit);
        outState.putParcelableArray(SAVED_RECIPIENTS, mRecipientsOnInit );
        if (mAttachType != null) {
            outState.putInt(SAVED_ATTACHMENT_TYPE, mAttachType.getValue());
            outState.putString(SAVED_ATTACHMENT_GUID, mAttachGuid);
            outState.putString(SAVED_ATTACHMENT_TITLE, mAttachTitle);
            outState.putBoolean(SAVED_ATTACHMENT_DISMISSED, mAttachmentDismissed);
            outState.putInt(SAVED_NOTEBOOK_ATTACHMENT_PRIVILEGE, mNotebookAttachPrivilege.getValue());
            outState.putInt(SAVED_NOTE_ATTACHMENT_PRIVILEGE, mNoteAttachPrivilege.getValue());
        }
        outState.putBoolean(FIRST_TIME_PRIVILEGE_CHECK, mFirstTimePrivilegeCheck);
        outState.putBoolean(SAVED_OPEN_NOTES_IN_FULLSCREEN, mOpenNotesInFullscreen);
        outState.putLong(SAVED_FAILED_CONTACTS_OUTBOUND_THREAD_ID, mFailedContactsOutboundThreadId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the user as inside a thread while started; onStop clears it.
        getAccount().pref().IN_MESSAGE_THREAD.setValue(true);
        // Restores the saved draft into the composer on every start.
        loadDraft();
    }

    @Override
    public void onStop() {
        super.onStop();
        getAccount().pref().IN_MESSAGE_THREAD.setValue(false);
        // Stopping saves the composer text for the current thread.
        saveDraft();
    }

    // start the timestamp updates
    @Override
    public void onResume() {
        // Applies a refresh that arrived while hidden, then starts the one-minute timestamp
        // redraw.
        super.onResume();

        if (mShouldRefresh) {
            refreshMessages(false);
            mShouldRefresh = false;
        }

        mHandler.post(mMessageTimestampUpdateRunnable);
    }

    // stop the timestamp updates
    @Override
    public void onPause() {
        // Stops the timestamp redraw.
        super.onPause();
        mHandler.removeCallbacks(mMessageTimestampUpdateRunnable);
    }

    @Override
    public void onRecipientFieldDismiss() {
        // Closing the recipient field closes the screen.
        finishActivity();
    }

    /**
     * Request 100 shows the promotion dialog on return. Request 4651 tells the recipient field the
     * connection state may have changed, but only on success. Other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SHOW_FLE_PROMOTION:
                showFLEPromotionDialog();
                break;
            case REQUEST_LINKED_IN_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    mRecipientField.onLinkedInLoginStateChange();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Positive on the set-password dialog opens user setup, and the promotion follows on return;
     * any other button shows the promotion now. Other dialogs handle their own clicks.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, EvernoteDialogFragment fragment) {
        String tag = fragment.getFragmentTag();
        switch (tag) {
            case TAG_SET_PASSWORD:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent i = new Intent(mActivity, UserSetupActivity.class);
                    i.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivityForResult(i, REQUEST_CODE_SHOW_FLE_PROMOTION);
                } else {
                    showFLEPromotionDialog();
                }
                break;
            default:
                fragment.onClick(dialog, which);
        }
    }

    /**
     * Clears the sending flag so the user can send again.
     */
    @Override
    public void messageSendFailed(Exception exception) {
        mSending = false;
        LOGGER.debug("messageSendFailed", exception);
    }

    @Override
    public void onLinkedInConnectRequest() {
        // Starts the connect flow only when the integration is not enabled; otherwise the field is
        // told to update.
        if (!CardscanManagerHelper.create(mActivity, getAccount()).isLinkedInEnabled()) {
            startActivityForResult(LinkedInAuthActivity.createIntent(getAccount()), REQUEST_LINKED_IN_CONNECT);
        } else {
            mRecipientField.onLinkedInLoginStateChange();
        }
    }

    /**
     * Sets menu titles and visibility from current thread state; a null menu is ignored.
     */
    public void prepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }

        for (final MenuItem item : ActionBarUtil.getMenuItemList(menu)) {
            final int id = item.getItemId();

            switch (id) {
                case R.id.block_contact:
                    // Block counts are read off the UI thread after reloading the block cache, and
                    // only contacts with a user id count. The item is hidden if none has one.
                    // Mixed states use the block/unblock wording, all unblocked the block wording,
                    // otherwise the unblock wording. Example: two blocked and one unblocked give
                    // block/unblock, formatted with the full contact count.
                    new AsyncTask<Void, Void, Integer>() {

                        boolean show = false; // only shown when a contact has a user id

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            // Make sure that we have the latest block list before going further.
                            getAccount().identityUtil().initBlockedCache();

                            int blocked_count = 0;
                            int not_blocked_count = 0;
                            for (MessageContact contact : mContacts) {
                                if (contact.userId != 0) {
                                    if (getAccount().identityUtil().isRecipientBlocked(contact.userId)) {
                                        blocked_count++;
                                    } else {
                                        not_blocked_count++;
                                    }
                                    show = true;
                                }
                            }

                            int res;
                            if (blocked_count > 0 && not_blocked_count > 0) {
                                res = R.string.plural_block_unblock_contacts;
                            } else if (not_blocked_count > 0) {
                                res = R.string.plural_block_contacts;
                            } else {
                                res = R.string.plural_unblock_contacts;
                            }

                            return res;
                        }

                        @Override
                        protected void onPostExecute(Integer pluralStringId) {
                            String s = mPlurr.format(pluralStringId, "N", Integer.toString(mContacts.size()));
                            item.setTitle(s);
                            item.setVisible(show);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.change_topic:
                    // Topic, add and remove people share one rule: a server thread, the user in
                    // it, a group thread and the rename feature.
                    item.setVisible(shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread));
                    break;
                case R.id.add_people:
                    item.setVisible(shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread));
                    break;
                case R.id.remove_people:
                    item.setVisible(shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread));
                    break;
                case R.id.delete_chat_thread:
                    // Delete is offered once either kind of thread exists.
                    item.setVisible(mThreadId > -1L || mOutboundThreadId > -1L);
                    break;
            }
        }
    }

    /**
     * Adds each new recipient, then looks for an existing thread matching the new set.
     */
    @Override
    public void recipientAdded(List<RecipientItem> newRecipients) {
        if (newRecipients != null && !newRecipients.isEmpty()) {
            for (RecipientItem newRec : newRecipients) {
                addContact(newRec);
            }
        }

        findThreadForRecipients();
    }

    /**
     * Removes the matching contact and looks up the thread again.
     */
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
     * Finds the server thread created from an outbound thread through its
     * original_outbound_thread_id. It returns -1 when none exists yet, and the cursor is closed
     * whenever one was opened.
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

    /**
     * Asks the listener to redraw the title. If none is set, it is fetched from the parent
     * fragment, which must be a MessageThreadFragment.
     */
    public void refreshActionBarTitle() {
        LOGGER.debug("refreshActionBarTitle()");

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
     * Works out and shows the attachment bar and, when the user may not share the item, which
     * recipients still lack access. It runs database queries and blocking calls, so it is called
     * off the UI thread, and views change through mHandler. Returns true when the missing-access
     * explanation is shown.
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
                privilege = convertFromNoteToNotebook(mNoteAttachPrivilege);
            }

            // Privilege levels outside the listed cases leave the text null.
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

                // For a note, linked notes are searched first, then personal notes; a note found
                // in neither cannot be shared. Sharing is also refused when the note's notebook
                // forbids sharing notes.
                if (mAttachType == MessageAttachmentType.NOTE) {
                    NotesHelper notesHelper;
                    // In order to check the "SENDABLE" flag,
                    // it's handier to use NotesHelper than a cursor.
                    // Let's query both LinkedNotes and Notes
                    LinkedNotesHelper linkedNotesHelper = new LinkedNotesHelper(getAccount());
                    linkedNotesHelper.createList(EvernoteContract.LinkedNotes.getContentUri(mAttachGuid));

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

                        NotebookRestrictions notebookRestrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), notebookGuid).blockingGet();
                        if (notebookRestrictions != null) {
                            if (notebookRestrictions.isNoShareNotes()) {
                                hasPermissionToShare = false;
                            }
                        }
                    }
                } else {
                    // For a notebook, check whether sharing notes is restricted in it
                    notebookGuid = mAttachLNBGuid;
                    if (notebookGuid != null) {
                        hasPermissionToShare = !((NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), notebookGuid).blockingGet()).isNoShareNotes();
                    }
                }

                // A recipient counts as having access if they hold at least read access to the
                // shared note, are a shared user of the notebook, or were already sent this
                // attachment. Example: A has a read share, B is a notebook shared user, C has
                // neither, so only C is listed.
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
                                cursor = db.rawQuery(queryStringSharedNote, new String[]{mAttachGuid,
                                    String.valueOf(messageContact.contact.getType().getValue()),
                                    messageContact.contact.getId()});

                                if (cursor != null && cursor.moveToFirst()) {
                                    int sharedNotePrivilege = cursor.getInt(0);
                                    // READ_NOTE is the lowest value that counts.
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

                    // One or two people are named, using the contact id when the name is null;
                    // three or more get a group message.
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

                        fShouldExplanationsBeVisible = true;
                    }
                }

            } catch (Exception ex) {
                // Any failure above hides the explanation.
                LOGGER.error("Cannot get Evernote database!", ex);
                fShouldExplanationsBeVisible = false;
            }

            // Let's not show attachment permission if there is no recipient
            String recipientNameFilter = mRecipientField.getEnteredText();
            boolean filteringEmail = !TextUtils.isEmpty(recipientNameFilter) &&
                Patterns.EMAIL_ADDRESS.matcher(recipientNameFilter).matches();

            fShouldSendPermissionsBeVisible = hasPermissionToShare && (!mContacts.isEmpty() || filteringEmail);

            final String icon = attachTypeString;
            final String privilegeText = privilegeString;
            final boolean fShouldSendPermissionsBeVisibleFinal = fShouldSendPermissionsBeVisible;
            final boolean fShouldExplanationsBeVisibleFinal = fShouldExplanationsBeVisible;

            // UI changes run on the UI thread and are skipped once the fragment is detached.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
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
            // With no attachment, or a dismissed one, the bar and explanation are hidden.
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

    /**
     * Runs refreshAttachmentState on a new thread each time; its return value is not used.
     */
    public void refreshAttachmentStateInThread() {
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
        if (mThreadFailType == OutboundMessageThreadFailType.NONE) {
            boolean enable = shouldComposerBeEnabled();
            mComposeText.setEnabled(enable);
            mBottomBar.setVisibility(View.VISIBLE);

        } else {
            mBottomBar.setVisibility(View.GONE);
        }
        // The send button is recomputed even when the bar is hidden.
        updateSendButtonState(mComposeText.getText().length());
    }

    /**
     * Passing -2 for both ids keeps the current thread.
     */
    public void refreshMessages(boolean loadMore) {
        refreshMessages(loadMore, -2L, -2L, false, false);
    }

    /**
     * Loads suggestions on a worker thread and applies them on the UI thread.
     */
    public final void refreshSuggestions() {
        new Thread(new Runnable() {
            public void run() {
                mAllThreads = getAccount().messages().getMessageThreads("");

                if (mRecipientField != null) {
                    mRecipientField.provideAllThreads(mAllThreads);
                }

                // With an attachment, up to 3 threads suggested for it come first, then threads
                // from the full list fill up to 5 without duplicates. Example: suggested A, B, C,
                // D and all B, E, F, G give A, B, C, E, F.
                if (mAttachGuid != null) {
                    mSuggestedThreads =
                            getAccount().messages().getSuggestedMessageThreads(mAttachType.getValue(), mAttachGuid);

                    if (mSuggestedThreads != null) {

                        if (mSuggestedThreads.size() > 3) {
                            mSuggestedThreads = mSuggestedThreads.subList(0, 3);
                        }

                        final int maxSuggestedChats = 5;
                        final ListIterator<MessageThread> iterator = mAllThreads.listIterator();
                        while (iterator.hasNext() && mSuggestedThreads.size() < maxSuggestedChats) {
                            final MessageThread thread = iterator.next();
                            boolean add = true;
                            for (MessageThread t : mSuggestedThreads) {
                                if (t.threadId == thread.threadId) {
                                    add = false;
                                    break;
                                }
                            }
                            if (add) {
                                mSuggestedThreads.add(thread);
                            }
                        }
                    }
                }

                // Without an attachment, or when no suggestion list came back, the first 5 of all
                // threads are used.
                if (mSuggestedThreads == null) {

                    final int maxSuggestedChats = 5;
                    if (mAllThreads.size() > maxSuggestedChats) {
                        mSuggestedThreads = mAllThreads.subList(0, maxSuggestedChats);
                    } else {
                        mSuggestedThreads = mAllThreads;
                    }
                }

                HashMap<Long, List<MessageThreadParticipant>> allThreadParticipants = null;

                // Participants are loaded only the first time, when the threads adapter is about
                // to be created.
                if (null == mSuggestedThreadsAdapter && mSuggestedThreads != null) {
                    final ArrayList<Long> threadIds = new ArrayList<>(mSuggestedThreads.size());
                    for (MessageThread thread : mSuggestedThreads) {
                        threadIds.add(thread.threadId);
                    }
                    allThreadParticipants = getAccount().messages().getAllThreadParticipants(threadIds);
                }

                getAccount().identityUtil().initBlockedCache();

                final HashMap<Long, List<MessageThreadParticipant>> finalThreadParticipantsMap = allThreadParticipants;

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        if (isParentFragmentExited())
                            return;

                        // The threads adapter is created once at position 0 and only updated after
                        // that.
                        if (null == mSuggestedThreadsAdapter) {
                            mSuggestedThreadsAdapter = new MessageThreadListAdapter(
                                    mParentActivity, getAccount(), mSuggestedThreads,
                                    mActivity.getResources().getString(R.string.suggested_chats), false);
                            mSuggestedThreadsAdapter.setThreadParticipantsMap(finalThreadParticipantsMap);

                            mMergeListAdapter.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", mSuggestedThreadsAdapter);

                        } else {
                            mSuggestedThreadsAdapter.updateThreadList(mSuggestedThreads, false);
                        }
                        // People are suggested for a notebook attachment or a context notebook,
                        // and only while fewer than 5 threads are suggested. The people adapter is
                        // created once at position 1.
                        if (mAttachType == MessageAttachmentType.NOTEBOOK || (mContextNotebookGuid != null)) {
                            if (mSuggestedThreads == null || mSuggestedThreads.size() < 5) {
                                if (mSuggestedPeopleAdapter == null) {
                                    mSuggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(mParentActivity);
                                    mMergeListAdapter.addAdapter(1, "SUGGESTED_PEOPLE_ADAPTER", mSuggestedPeopleAdapter);
                                }
                                mSuggestedPeopleAdapter.fetchNewResults(mAttachGuid != null ? mAttachGuid : mContextNotebookGuid);
                            }
                        }

                        updateEmptyState();
                    }
                });
            }
        }).start();
    }

    /**
     * Full UI refresh: the composer bar now, the attachment bar in the background, then
     * suggestion-list visibility.
     */
    public void refreshUIElements() {
        refreshComposerBar();
        refreshAttachmentStateInThread();
        updateSuggestionsListVisibility();
    }

    /**
     * Runs one merged refresh: applies new ids, reloads contacts, messages, pending messages and
     * names, then hands everything to the UI thread. It blocks on a semaphore released by a
     * runnable posted to mHandler, so it must not run on mHandler's own thread.
     */
    @SuppressLint("Range")
    public void refreshMessagesInternal(
        final boolean forceScroll,
        final long newThreadId,
        final long newOutgoingThreadId,
        final boolean refreshUIElements,
        boolean updatedFromRecipientField) {

        LOGGER.debug("refreshMessages old: " + mThreadId + "," + mOutboundThreadId + " new: " + newThreadId + ","
                + newOutgoingThreadId + "; updatedFromRecipientField = " + updatedFromRecipientField + "; " +
                "refreshUIElements = " + refreshUIElements);

        // A change needs at least one id given, and counts when the outbound id differs or, with
        // no outbound thread, the server id differs. Example: outbound 7, called with thread 12
        // and outbound -2, is a change because -2 differs from 7. Thread 12 and outbound -1, both
        // already current, is not. refreshMessages(false) passes -2 twice and never changes.
        final boolean threadChanged = (newOutgoingThreadId != -2 || newThreadId != -2) &&
                (newOutgoingThreadId != mOutboundThreadId
                        || (newOutgoingThreadId == -1 && newThreadId != mThreadId));
        LOGGER.debug("refreshMessages threadChanged: " + threadChanged);

        // Update the contacts' list *before* we start querying participants
        getAccount().identityUtil().initUsersContactsCache();

        // A -2 leaves each id as it is.
        if (newOutgoingThreadId != -2) {
            mOutboundThreadId = newOutgoingThreadId;
            LOGGER.debug("mOutboundthreadId set to " + mOutboundThreadId);
        }

        if (newThreadId != -2) {
            updateThreadId(newThreadId);
        }

        try {
            LOGGER.debug("refreshMessages forceScroll: " + forceScroll);
            final UserThread thread;

            // The attachment guid is replaced by what getUpdatedGuid returns for it.
            if (mAttachGuid != null) {
                mAttachGuid = EvernoteService.getUpdatedGuid(getAccount(), mAttachGuid, 0);
            }

            // A linked-notebook attachment without a guid gets one from remote_notebooks, and
            // suggestions are reloaded for it.
            if (mAttachType == MessageAttachmentType.NOTEBOOK && mAttachGuid == null && mAttachLNBGuid != null) {
                mAttachGuid = fillNBAttachmentGuidIfLinkedNB();
                refreshSuggestions();
            }

            // Only want to query failure type if the mThreadId is currently *not supposed to be used/set*
            // (i.e. is negative or default value); and there's a valid mOutboundThreadId.
            if (mThreadId < 0 && mOutboundThreadId != -1) {
                // Also picks up the server thread if one has since been created from this outbound
                // thread, or -1 if not.
                mThreadFailType = getThreadFailType(mOutboundThreadId);
                updateThreadId(queryThreadIdFromOutgoingThreadId(mOutboundThreadId));
            }

            ArrayList<MessageContact> contacts = null;
            boolean hasCurrentUser = true;
            // Participants come from the server thread, else from the outbound thread;
            // queryParticipants also reports whether the user is still in the thread. With
            // neither, contacts are cleared only on a real thread change.
            if (mThreadId >= 0) {
                contacts = new ArrayList<>();
                hasCurrentUser = getAccount().messages().queryParticipants(mThreadId, contacts);
            } else if (mOutboundThreadId >= 0) {
                contacts = getAccount().messages().queryOutboundParticipants(mOutboundThreadId);
            } else if (!updatedFromRecipientField && threadChanged) {
                // Only want to clear for thread changes (i.e. on back-out, etc.; not while
                // updating via RecipientField)
                mContacts.clear();
            }

            final boolean isGroupThread = getAccount().messages().isGroupThread(mThreadId, mOutboundThreadId);
            // True when the group actions' visibility flips; compared before the fields below are
            // updated.
            final boolean shouldRefreshToolBar =
                    shouldShowGroupThreadUpdateAction(hasCurrentUser, isGroupThread)
                            != shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread);

            // Update any member variables.
            mIsGroupThread = isGroupThread;
            mHasCurrentUser = hasCurrentUser;
            if (contacts != null) {
                mContacts = contacts;
            }

            final Set<MessageContact> removedContacts;

            // A new thread starts a fresh removed-contacts set; the same thread keeps its set.
            if (threadChanged) {
                removedContacts = new HashSet<>();
            } else {
                removedContacts = mRemovedContacts;
            }

            // Cleared here and refilled by the two queries below.
            mAttachments.clear();

            thread = getAccount().messages().queryThread(mThreadId);

            final ArrayList<MessageItem> messages =
                    getAccount().messages().queryMessageItems(mThreadId, mAttachments, removedContacts);
            mRemovedContacts = removedContacts;

            getAccount().identityUtil().initBlockedCache();

            // Hide messages sent after the only recipient was blocked
            if (1 == mContacts.size() &&
                    getAccount().identityUtil().isRecipientBlocked(mContacts.get(0).userId)) {
                // Removes messages from the newest back while they were sent at or after the block
                // time, stopping at the first older one. Example: sent at 100, 200 and 300,
                // blocked at 250: only 300 is removed.
                long blockedTime = getAccount().identityUtil().getBlockedTime(mContacts.get(0).userId);
                ListIterator li = messages.listIterator(messages.size());
                while (li.hasPrevious()) {
                    if (((MessageItem)li.previous()).getSentAt() >= blockedTime) {
                        li.remove();
                    } else {
                        break;
                    }
                }
            }

            final ArrayList<PendingMessage> pendingMessages =
                getAccount().messages().queryPendingMessages(mOutboundThreadId, mThreadId, mAttachments);

            final List messageGroups = getAccount().messages().computeTimeGroups(messages);

            mNameSearchResult =
                    getAccount().identityUtil().findNames(mContacts, IdentityUtil.NameType.FULL, true);

            // Show a snackbar if there are unread attachments in this thread.
            final boolean shouldNotifyForZeroReply;
            // Blocks on the check started by updateThreadId; without one, no snackbar is shown.
            if (mHasUnreadAttachmentsSingle != null && mHasUnreadAttachmentsSingle.blockingGet()) {
                shouldNotifyForZeroReply = true;
            } else {
                shouldNotifyForZeroReply = false;
            }
            if (shouldNotifyForZeroReply) {
                // Shown after 200 ms if the fragment is still visible. The preference marks it
                // shown, so updateThreadId stops starting checks. Its action opens the main
                // activity on a fragment id.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible() && mListView != null) {
                            Pref.SHARED_WITH_ME_FLE_SHOWN.setValue(true);
                            HackedSnackbar.make(mListView, R.string.shared_with_me_fle,
                                    0)
                                    .setActionTextColor(ContextCompat.getColor(mActivity, R.color.v6_green))
                                    .setAction(R.string.view, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(mActivity,
                                                    NavigationManager.Main.getActivityClass());
                                            intent.putExtra("FRAGMENT_ID", 4050);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            handleFragmentAction(intent);
                                        }
                                    }).show();
                        }
                    }
                }, 200);
            }

            // Starts with zero permits, so acquire waits until the UI runnable releases it.
            final Semaphore sema = new Semaphore(0);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Released on every path, including this early exit, so the worker does not
                    // wait forever.
                    if (isParentFragmentExited()) {
                        sema.release();
                        return;
                    }

                    MessageItem items = null;
                    if (messages != null && messages.size() > 0) {
                        items = messages.get(messages.size() - 1);
                    }
                    // The newest message decides the composer hint.
                    suggestMessageText(items, false);

                    // A real change not driven by the recipient field resets the To field and
                    // rebuilds the new-thread UI.
                    if (!updatedFromRecipientField && threadChanged && mRoot != null) {
                        mRecipientField.setRecipients(null);
                        // If this is a new thread, we'll want a completely new UI
                        initNewThread();
                    } else {
                        if (refreshUIElements) {
                            refreshUIElements();
                        } else {
                            refreshComposerBar();
                        }
                    }

                    if (thread != null && thread.getMessageThread() != null) {
                        String newName = thread.getMessageThread().getName();
                        if (!TextUtils.equals(mThreadName, newName))
                            mThreadName = newName;
                    }

                    if (shouldRefreshToolBar) {
                        // this is needed to refresh ActionBar options
                        mParentFragment.refreshToolbar();
                    }
                    refreshActionBarTitle();

                    // Dialog 3829 appears only for a failed outbound thread while not composing a
                    // new thread, and the failed id is remembered for the repair.
                    if (mThreadFailType != OutboundMessageThreadFailType.NONE
                            && mNewThreadLayout.getVisibility() != View.VISIBLE) {
                        betterShowDialog(3829);
                        mFailedContactsOutboundThreadId = mOutboundThreadId;
                    }

                    mPendingMessages = pendingMessages == null
                            ? new ArrayList<PendingMessage>(0) : pendingMessages;

                    // First load creates the adapter and jumps to the last read message.
                    if (mMessagesAdapter == null) {
                        mMessagesAdapter = new MessagesAdapter(
                                MessageThreadChatFragment.this,
                                mParentActivity,
                                thread,
                                messageGroups,
                                mPendingMessages,
                                mContacts,
                                mNameSearchResult.names,
                                mOpenNotesInFullscreen,
                                mRemovedContacts);

                        mListView.setAdapter(mMessagesAdapter);

                        scrollToLastReadPosition(thread);

                    } else {
                        // Checked before the update, so a user already at the bottom stays there.
                        final boolean onLastPage = mListView.getLastVisiblePosition() ==
                                mMessagesAdapter.getCount() - 1;

                        mMessagesAdapter.updateMessages(
                                thread,
                                messageGroups,
                                mPendingMessages,
                                mContacts,
                                mNameSearchResult.names,
                                mRemovedContacts);

                        // A changed thread jumps to its last read message. Otherwise the list
                        // scrolls to the end when asked to or when the user was at the bottom.
                        if (threadChanged) {
                            scrollToLastReadPosition(thread);
                        } else if (forceScroll || onLastPage) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListView == null) {
                                        LOGGER.warn("refreshMessagesInternal/run - mListView is null; aborting");
                                        return;
                                    }
                                    if (mMessagesAdapter == null) {
                                        LOGGER.warn("refreshMessagesInternal/run - mMessagesAdapter is null; aborting");
                                        return;
                                    }
                                    if (!isAttachedToActivity()) {
                                        LOGGER.warn("refreshMessagesInternal/run - isAttachedToActivity() returned false; aborting");
                                        return;
                                    }
                                    mListView.smoothScrollToPosition(
                                            mMessagesAdapter.getCount() - 1);
                                }
                            });
                        }
                    }

                    refreshAttachmentStateInThread();

                    sema.release();
                }
            });

            // Wait until the UI thread has applied the results.
            sema.acquire();
        } catch (Exception e) {
            // Errors are only logged; one thrown before the post means no wait happens.
            LOGGER.error("Couldn't refresh messages", e);
        }
    }


    /**
     * Removes the first contact with the same id and type value. The loop stops right after
     * removing, which keeps the iteration valid.
     */
    public final void removeContact(RecipientItem recipientItem) {
        for (MessageContact contact : mContacts) {
            Contact messageContact = contact.contact;
            if (!messageContact.getId().equals(recipientItem.mContactId)
                    || !(messageContact.getType().getValue() == recipientItem.mContactType.getValue())) {
                continue;
            }

            mContacts.remove(contact);
            break;
        }
    }

    /**
     * Same pending check as adding people; RemoveParticipantActivity uses request code 2.
     */
    public final void removeParticipants() {
        if (hasNonResharePendingMessages()) {
            betterShowDialog(3841);
        } else {
            Intent intent = new Intent(mActivity, RemoveParticipantActivity.class);
            Global.accountManager().putAccount(intent, getAccount());
            intent.putExtra("ExtraThreadId", mThreadId);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Shows the "To:" field again with the current contacts so that the failed thread can be sent again.
     */
    public void repairFailedContactThread() {
        // Fills the To field with the current contacts. Empty names are replaced by the id on the
        // contact objects themselves.
        setNewThreadLayoutVisibility(View.VISIBLE);

        List<Contact> contacts = new ArrayList<Contact>(this.mContacts.size());
        for (MessageContact mc : this.mContacts) {
            if (TextUtils.isEmpty(mc.contact.getName())) {  // do not pass in null as the value for the name field
                mc.contact.setName(mc.contact.getId());
            }
            contacts.add(mc.contact);
        }
        this.mRecipientField.setRecipients(contacts);

        // Done saves the edited recipients on a worker thread. With a server thread the failed
        // messages move into it, and with a different outbound thread they move there. Otherwise
        // the failed thread's own contacts are replaced and it becomes current. A successful move
        // also removes the failed outbound thread.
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
                                if (mOutboundThreadId != mFailedContactsOutboundThreadId) {
                                    refreshMessages(false, mThreadId, mFailedContactsOutboundThreadId);
                                }
                            }
                            if (removeOutboundThread) {
                                MessageSyncService.removeOutboundThread(getAccount(), mFailedContactsOutboundThreadId);
                            }
                            // Success clears the fail state. A send sync then runs, unless an
                            // earlier step threw.
                            if (success) {
                                mThreadFailType = OutboundMessageThreadFailType.NONE;
                            }
                            MessageSyncService.startSync(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
                        }  catch (Exception e) {
                            LOGGER.error("Couldn't update contacts", e);
                        } finally {
                            // Shows the result on the UI thread: a retry toast on failure,
                            // otherwise the To field is hidden so the messages show.
                            mSending = false;
                            final boolean finalSuccess = success;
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
        // The next sync event refreshes after a 2000 ms delay.
        this.mDelayNextRefresh = true;
        MessageSyncService.startSync(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
    }

    /**
     * Save the draft for the current message, or clear it if the message is empty
     */
    public final void saveDraft() {
        // Saves or clears drafts in both files, and a server-thread draft wins. Example: thread
        // 42, outbound 7, text hi gives drafts["42"] = hi, and outbound["7"] is removed. Empty
        // text removes both keys.
        SharedPreferences.Editor draftsEditor = null;
        SharedPreferences.Editor outboundEditor = null;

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
        if (TextUtils.isEmpty(message)) {
            if (draftsEditor != null) {
                draftsEditor.remove(Long.toString(mThreadId));
            }
            if (outboundEditor != null) {
                outboundEditor.remove(Long.toString(mOutboundThreadId));
            }
        } else {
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

    /**
     * Searches from the end for the newest message whose id is at or below the last read id, and
     * jumps there, or to position 0. Example: ids 10, 11 and 12 with last read 11 give the row of
     * 11. The jump is posted and skipped for an empty adapter.
     */
    public void scrollToLastReadPosition(final UserThread userThread) {
        int pos = 0;

        // Scroll to the last read message
        if (userThread != null && mMessagesAdapter != null && mMessagesAdapter.getCount() > 0) {
            final long lastRead = userThread.getLastReadMessageId();
            if (lastRead > 0) {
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
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelectionFromTop(scrollPos, 0);
                }
            });
        }
    }

    /**
     * Synchronized on the fragment, like the other send entry points.
     */
    public synchronized void sendMessage() {
        sendMessage(getMessageText());
    }

    /**
     * Sends the current composer text, including the attachment when resend is true.
     */
    public synchronized void sendMessageNoErrorHandling(final boolean resend) {
        sendMessageNoErrorHandling(getMessageText(), resend);
    }

    public void setMessageThreadFragmentInterface(MessageThreadFragment.MessageThreadFragmentInterface fragmentInterface) {
        mMessageThreadFragmentInterface = fragmentInterface;
    }

    /**
     * Shows or hides the To field and focus stealer together. Inside SlideUpMessageThreadActivity
     * the parent is also told of the change.
     */
    public void setNewThreadLayoutVisibility(int visibility) {
        this.mNewThreadLayout.setVisibility(visibility);
        if (this.mRecipientField != null) {
            this.mRecipientField.setVisibility(visibility);
        }
        if (this.mFocusStealer != null) {
            this.mFocusStealer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // keep the first EditText in the view from taking the focus
                this.mFocusStealer.requestFocus();
            }
        }
        if (mParentActivity instanceof SlideUpMessageThreadActivity) {
            Intent intent = new Intent("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED")
                    .putExtra("EXTRA_VISIBLE", visibility == View.VISIBLE);
            mParentFragment.handleFragmentAction(intent);
        }
    }

    /**
     * With contacts, the user must still be in the thread. Without them, the entered text must be
     * an email address.
     */
    public final boolean shouldComposerBeEnabled() {
        if (mContacts != null && !mContacts.isEmpty()) {
            return mHasCurrentUser;
        } else {
            String contact = mRecipientField.getEnteredText();
            return contact != null && !TextUtils.isEmpty(contact) && Patterns.EMAIL_ADDRESS.matcher(contact).matches();
        }
    }

    /**
     * Warns only when all of these hold: the attachment bar is visible, the chat has outside
     * people, the attachment is not already in the thread, and it is a note whose type is BUSINESS
     * or UNKNOWN, or whose type lookup threw. Notebook attachments never trigger it.
     */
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

                if (noteType == NotesHelper.NoteType.BUSINESS || noteType == NotesHelper.NoteType.UNKNOWN) {
                    isBusinessAttachingPersonalFile = true;
                }
            } catch (Exception e) {
                LOGGER.error(e);
                isBusinessAttachingPersonalFile = true;
            }
        }

        return isAttachmentShown
                && isExternalChat()
                && !isAttachmentAvailable
                && isBusinessAttachingPersonalFile;
    }

    /**
     * The server id must exist, the user must be in the thread, the second flag (which callers
     * fill with the group state) must be true, and the rename feature must be available.
     */
    public final boolean shouldShowGroupThreadUpdateAction(final boolean userIsInThread, final boolean hasGroupChatName) {
        return mThreadId > -1 && userIsInThread && hasGroupChatName
                && Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RENAME_THREADS, getAccount());
    }

    /**
     * The prompt text differs for users who registered through messaging. The card is marked shown
     * so it is offered once.
     */
    public final void showAskForFullNameCard(boolean showedFirstMessage) {
        Preferences.getPreferences(mParentActivity);
        if (showedFirstMessage) {
            showMessageCard(R.string.show_name_body_not_first_msg);
        } else {
            showMessageCard(R.string.sent_first_message);
        }

        hideKeyboard();
        getAccount().pref().SHOWED_FULL_NAME_CARD.setValue(true);
    }

    /**
     * Runs after each send. A user who registered through messaging and has not finished the
     * promotion gets the set-password dialog (one-click accounts) or the promotion, and the
     * timestamp is stored. After that, such a user with no name set gets the name card once more
     * than an hour has passed. Others without a name get it at once. Example: timestamp T, send at
     * T+30 min: nothing; at T+61 min: card.
     */
    public final void showCardAfterMessageIfNeeded() {
        long now = getAccount().pref().FIRST_MSG_SENT_TIMESTAMP_MS.getValueOrNow();
        boolean showedFullNameCard = getAccount().pref().SHOWED_FULL_NAME_CARD.getValue();
        boolean needsFullName = !showedFullNameCard && !getAccount().info().isNameSet();

        boolean showedFirstMessage = getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue();
        boolean showedPromoDialog = MessageManager.getInstance().getState(Messages.Dialog.FLE_PROMOTION).equals(Messages.State.COMPLETE);
        if (showedFirstMessage && !showedPromoDialog) {
            if (getAccount().info().isOneClickAccount()) {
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

    /**
     * Shown only to users who registered through messaging, only before the promotion is complete,
     * and not after the first-launch tutorial is complete.
     */
    public final void showFLEPromotionDialog() {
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

    /**
     * Builds a two-action card: action 0 (not now) is logged, and action 1 (add name) opens the
     * profile screen. Either action removes the card.
     */
    public final void showMessageCard(int promptId) {
        LOGGER.debug("Setting up full name card");

        int titleId = R.string.show_your_name_when_you_chat;

        mMessageCard = new MessageThreadGenericMessageCard(mParentActivity, getAccount(),
                titleId, promptId, R.raw.ic_setting_full_name);
        mMessageCard.setDismissVisibility(false);
        CardUI.CardActions cardActions =  new CardUI.CardActions() {

            @Override
            public boolean actionTaken(int position) {
                // The profile screen chosen depends on a user-info flag and a remote config value.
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

                hideMessageCard();
                mMessageCard = null;
                mMessageCardView = null;
                return true;
            }

            @Override
            public int size() {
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

    /**
     * Set the pop up on the download button to show its available options.
     */
    public void showPopupMenu(final View view, final MessageAttachment attachment) {
        // Decides in the background whether the user may change the attachment's sharing, and
        // prepares the intent. The menu is shown only when an intent exists and the fragment is
        // still there. Uses the default serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... args) {
                try {
                    if (attachment.getType() == MessageAttachmentType.NOTE && getAccount().notes().canModifySingleNoteSharePermissions(attachment.getGuid())) {
                        mLaunchSharingSettingsIntent.set(new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                                .setNoteGuid(attachment.getGuid())
                                .setIsLinked(mIsLinked)
                                .setIsBusiness(mIsBusiness)
                                .setAttachmentTitle(attachment.getTitle())
                                .build());
                    } else if (attachment.getType() == MessageAttachmentType.NOTEBOOK && getAccount().notebooks().canModifyNotebookSharePermissions(attachment.getGuid())) {
                        mLaunchSharingSettingsIntent.set(new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                                .setNotebookGuid(attachment.getGuid())
                                .setIsLinked(mIsLinked)
                                .setIsBusiness(mIsBusiness)
                                .setAttachmentTitle(attachment.getTitle())
                                .build());
                    } else {
                        mLaunchSharingSettingsIntent.set(null);
                    }
                } catch (Exception e) {
                    LOGGER.error("Error in checking sharing status", e);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (isParentFragmentExited()) {
                    return;
                }

                if (mLaunchSharingSettingsIntent.get() == null) {
                    return;
                }

                PopupMenu popupMenu = new PopupMenu(mParentActivity, view);
                popupMenu.getMenuInflater().inflate(R.menu.cm_message_attachment, popupMenu.getMenu());
                MenuItem item = popupMenu.getMenu().getItem(0);
                item.setTitle(attachment.getType() == MessageAttachmentType.NOTE ? R.string.message_attachment_note_permissions : R.string.message_attachment_notebook_permissions);

                popupMenu.setOnMenuItemClickListener(mAttachmentPopupMenuItemListener);
                popupMenu.show();
            }
        }.execute();
    }

    /**
     * Suggest text for the message based on the given message.
     */
    public final void suggestMessageText(Message message, boolean attachmentSent) {
        // Wraps a message for the item-based overload.
        suggestMessageText(new MessageItem(message), attachmentSent);
    }

    @Override
    public void suggestionListVisibilityChanged(boolean visible) {
        // The list's own visibility rules decide, not the flag passed in.
        updateSuggestionsListVisibility();
    }

    /**
     * Opening a chosen thread hides the To field and asks for a full UI refresh.
     */
    @Override
    public void threadSelected(final MessageThread thread) {
        setNewThreadLayoutVisibility(View.GONE);

        refreshMessages(false, thread.threadId, mOutboundThreadId, true);
    }

    /**
     * Shows the intro card when there are no messages, contacts, suggestions or typed recipient,
     * and it was dismissed fewer than 3 times. Each dismissal adds one to the stored count.
     */
    public void updateEmptyState() {
        final SharedPreferences preferences = Preferences.getPreferences(mActivity);
        final int dismissCount = preferences.getInt("workChatEmptyStateDismissCount", 0);
        final boolean showEmptyState = (mMessagesAdapter == null || mMessagesAdapter.isEmpty()) && (mContacts == null || mContacts.isEmpty())
                && (mSuggestedThreads == null || mSuggestedThreads.isEmpty()) && (mSuggestedPeopleAdapter == null || mSuggestedPeopleAdapter.isEmpty())
                && TextUtils.isEmpty(mRecipientField.getEnteredText()) && dismissCount < 3;

        if (showEmptyState && mEmptyCardContainer.getChildCount() == 0) {
            CachedMessageCard emptyCard = new CachedMessageCard(mParentActivity, getAccount(), R.string.empty_chat_fle_title, R.string.empty_chat_fle_body, R.raw.work_chat_icon, false);
            emptyCard.setDismissVisibility(true);
            final View emptyCardView = emptyCard.getView(mParentActivity, getAccount().info(), mEmptyCardContainer);
            emptyCardView.findViewById(R.id.button_card_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyCardContainer.setVisibility(View.GONE);
                    preferences.edit().putInt("workChatEmptyStateDismissCount", dismissCount + 1).apply();
                }
            });
            mEmptyCardContainer.addView(emptyCardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        mEmptyCardContainer.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
    }

    /**
     * The argument is the composer text length. Send needs the user in the thread, a valid
     * contact, an enabled composer, and either text or an active suggestion, whose hint is sent
     * when the composer is empty.
     */
    public void updateSendButtonState(int msgId) {
        mSendButton.setEnabled(mHasCurrentUser && hasValidContact() && mComposeText.isEnabled() && (mMessageSuggestionType != null || msgId > 0));
    }

    /**
     * To decide whether the suggestion list needs to be shown
     * 1. There should be no active thread
     * 2. There should be no entered text in recipient field
     */
    public void updateSuggestionsListVisibility() {
        // Order of checks: a server thread or typed recipient text hides the list. No contacts
        // shows it with the merge adapter. Viewers not yet added as recipients show it with no
        // adapter. Otherwise it is hidden.
        if (mThreadId > 0) {
            mSuggestionsListView.setVisibility(View.GONE);
            return;
        }

        String recipientString = mRecipientField.getEnteredText();
        if (!TextUtils.isEmpty(recipientString)) {
            mSuggestionsListView.setVisibility(View.GONE);
            return;
        }

        if (mContacts == null || mContacts.isEmpty()) {
            mSuggestionsListView.setVisibility(View.VISIBLE);
            if (mSuggestionsListView.getAdapter() != mMergeListAdapter) {
                mSuggestionsListView.setAdapter(mMergeListAdapter);
            }
            return;
        }

        if (mViewPresenceLayout != null && mViewPresenceLayout.getVisibility() == View.VISIBLE) {
            List<RecipientItem> recipients = mRecipientField.getRecipients();
            if (recipients == null || recipients.isEmpty()) {
                mSuggestionsListView.setVisibility(View.VISIBLE);
            } else {
                for (Viewer viewer : mViewPresenceLayout.getViewers()) {
                    RecipientItem recipientItem = new RecipientItem(viewer);
                    if (!recipients.contains(recipientItem)) {
                        mSuggestionsListView.setVisibility(View.VISIBLE);
                        mSuggestionsListView.setAdapter(null);
                        return;
                    }
                }
            }
        }

        mSuggestionsListView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when unchanged. Otherwise it starts the unread-attachment check, unless that
     * snackbar was already shown, and tells the listener about the new id.
     */
    public final void updateThreadId(final long thread) {
        if (thread == mThreadId) {
            return;
        }

        mThreadId = thread;

        if (!Pref.SHARED_WITH_ME_FLE_SHOWN.getValue()) {
            mHasUnreadAttachmentsSingle = Async.startCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return (Boolean) getAccount().messages().hasUnreadAttachmentMessages(thread).blockingGet();
                }
            });
        }
        if (mMessageThreadFragmentInterface != null) {
            mMessageThreadFragmentInterface.threadIdUpdated(mThreadId);
        } else {
            LOGGER.warn("updateThreadId - mMessageThreadFragmentInterface is null");
        }
    }

    /**
     * Look up the thread for the current contacts, then run the given callback.
     */
    public final void findThreadForRecipients(final Runnable refresh) {
        // Runs FindThreadTask for mContacts on the thread pool; FindThreadForRecipientsTaskImpl
        // applies the result.
        final FindThreadForRecipientsTaskImpl task = new FindThreadForRecipientsTaskImpl(mContacts, refresh);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Schedule a data refresh for the given threads.
     */
    public void refreshMessages(boolean scrollToBottom, long threadId, long outboundThreadId) {
        // Defaults to no UI refresh and not from the recipient field.
        refreshMessages(scrollToBottom, threadId, outboundThreadId, false);
    }

    /**
     * Set the hint text of the message compose depending on last message received
     */
    public void suggestMessageText(MessageItem messageItem, boolean attachmentSent) {
        // An unsent attachment gives the note or notebook hint and suggestion type. Otherwise a
        // last message from someone else with attachments gives the reply hint. Someone else's
        // message or a thread change gives the send-a-reply hint with no suggestion. Anything else
        // gives the plain hint.
        Message message = messageItem == null ? null : messageItem.getMessage();
        int hintResource = R.string.add_a_message;
        if (mAttachType != null && !mAttachmentDismissed && !attachmentSent) {
            switch (mAttachType) {
                case NOTE:
                    hintResource = R.string.take_a_look_at_this_note;
                    mMessageSuggestionType = MessageSuggestionType.SEND_NOTE;
                    break;
                case NOTEBOOK:
                    hintResource = R.string.take_a_look_at_this_notebook;
                    mMessageSuggestionType = MessageSuggestionType.SEND_NOTEBOOK;
                    break;
                default:
                    mMessageSuggestionType = null;
                    break;
            }
        } else if (message != null && message.isSetAttachments() && message.getSenderId() != getAccount().getUserId()) {
            mMessageSuggestionType = MessageSuggestionType.REPLY;
            hintResource = R.string.got_it_thanks;
        } else if ((message != null && message.getSenderId() != getAccount().getUserId()) || (messageItem != null && messageItem.getMessageThreadChange() != null)) {
            mMessageSuggestionType = null;
            hintResource = R.string.send_a_reply;
        } else {
            mMessageSuggestionType = null;
        }

        mComposeText.setHint(hintResource);
    }

    /**
     * Schedule to perform a data refresh while covering my bases, outbound, inbound and contacts
     */
    public final void refreshMessages(boolean scrollToBottom, long threadId, long outboundThreadId, boolean recipientFieldUpdated) {
        // recipientFieldUpdated becomes the refreshUiElements flag.
        refreshMessages(scrollToBottom, threadId, outboundThreadId, recipientFieldUpdated, false);
    }

    /**
     * Schedule to perform a data refresh while covering my bases, outbound, inbound and contacts
     */
    public void refreshMessages(boolean scrollToBottom, long threadId, long outboundThreadId, boolean recipientFieldUpdated, boolean contactsUpdated) {
        // Queues one request and schedules the throttler. Ids of -2 are left out of the bundle, so
        // the merge keeps earlier values. recipientFieldUpdated is stored as refreshUiElements and
        // contactsUpdated as updatedFromRecipientField.
        Bundle refreshBundle = new Bundle();
        refreshBundle.putBoolean("scroll", scrollToBottom);
        if (threadId != -2) {
            refreshBundle.putLong("threadId", threadId);
        }
        if (outboundThreadId != -2) {
            refreshBundle.putLong("outboundThreadId", outboundThreadId);
        }
        refreshBundle.putBoolean("refreshUiElements", recipientFieldUpdated);
        refreshBundle.putBoolean("updatedFromRecipientField", contactsUpdated);

        synchronized (mRefreshBundles) {
            mRefreshBundles.add(refreshBundle);
        }

        if (mScheduler != null) {
            mScheduler.schedule(mRefreshBundles);
        }
    }

    /**
     * Validate the recipients and send the given message text.
     */
    public void sendMessage(final String message) {
        // Checks, in order: empty text; for a new thread, recipients, self-only and count; the
        // outside-business warning; then a one-time privilege check. Only after that does the
        // message go out, after a thread lookup when starting a new thread.
        if (TextUtils.isEmpty(message)) {
            LOGGER.warn("Can't send message: Message is empty");
            return;
        }

        if (mSending) {
            LOGGER.warn("Can't send message: Already sending an existing message.");
        }

        // If we are actually creating a thread first make sure we have recipients and then find them
        if (mNewThreadLayout.getVisibility() == View.VISIBLE) {
            // Recipients are rebuilt from the field before checking.
            addNewThreadContacts();

            if (mContacts.isEmpty()) {
                LOGGER.warn("Can't send message with no recipients");
                betterShowDialog(3828);
                return;
            }

            boolean foundAnyContact = false;
            ListIterator<MessageContact> iterator = mContacts.listIterator();
            while (iterator.hasNext()) {
                MessageContact myContact = iterator.next();
                IdentityUtil.IdentitySearch search = new IdentityUtil.IdentitySearch();
                search.contactType = myContact.contact.getType();
                search.contactId = myContact.contact.getId();

                // The user's own identity is removed; if nobody else remains, dialog 3837 is
                // shown.
                if (getAccount().identityUtil().isMe(search)) {
                    iterator.remove();
                } else {
                    foundAnyContact = true;
                }
            }

            if (!foundAnyContact) {
                LOGGER.warn("You can't start a thread with yourself");
                betterShowDialog(3837);
                return;
            }

            // More than 49 others is refused.
            if (mContacts.size() > 49) {
                LOGGER.warn("Thread can't have greater than 50 participants (including you)");
                betterShowDialog(3836);
                return;
            }

            if (mMessageThreadFragmentInterface != null) {
                mMessageThreadFragmentInterface.refreshToolbar();
            } else {
                LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null");
            }
        }

        // Captured now; once a send completes, the bar is hidden.
        final boolean attachmentSent = mAttachmentLayout.getVisibility() == View.VISIBLE;

        if (shouldShowExternalChatWarning()) {
            betterShowDialog(3827);
            return;
        }

        // The first send checks privileges in the background. Missing access shows dialog 3834;
        // otherwise this method runs again with the flag now false.
        if (mFirstTimePrivilegeCheck) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return refreshAttachmentState();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mFirstTimePrivilegeCheck = false;
                    if (result) {
                        betterShowDialog(3834);
                    } else { //try sending the message again
                          // the value of mFirstTimePrivilegeCheck is used to prevent recursive calls
                        sendMessage(message);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // A new thread first looks up an existing thread for these recipients, then sends from the
        // lookup's completion.
        if (mNewThreadLayout.getVisibility() == View.VISIBLE) {
            findThreadForRecipients(new Runnable() {
                @Override
                public void run() {
                    sendMessageNoErrorHandling(message, attachmentSent);
                }
            });
        } else {
            sendMessageNoErrorHandling(message, attachmentSent);
        }
        // The To field and suggestions are hidden right away.
        setNewThreadLayoutVisibility(View.GONE);
        mSuggestionsListView.setVisibility(View.GONE);
    }

    /**
     * Send a message without error checking and dialog handling.
     *
     * @param text - message to send
     */
    public synchronized void sendMessageNoErrorHandling(final String text, boolean attachmentSent) {
        // Sends without checks, and does nothing while a send is already running.
        if (mSending) {
            return;
        }

        // Check to see if user is blocked
        if (mContacts.size() == 1) {
            // A single blocked recipient must be unblocked first, through dialog 3833.
            int contactUserId = mContacts.get(0).userId;
            if (getAccount().identityUtil().isRecipientBlocked(contactUserId)) {
                betterShowDialog(3833);
                return;
            }
        }

        // Rebuild the destination if the thread context changes
        if (mDestination == null) {
            // A new destination lists the recipients when there is no server thread, and otherwise
            // names the thread. An existing destination with no thread id gets one once it exists.
            mDestination = new Destination();

            // Set message thread id or else include contacts for message send call

            if (mThreadId < 0) {
                final ArrayList<Contact> contacts = new ArrayList<>(mContacts.size());
                for (final MessageContact contact : mContacts) {
                    contacts.add(contact.contact);
                }
                mDestination.setRecipients(contacts);
            } else {
                mDestination.setMessageThreadId(mThreadId);
            }
        } else if (mDestination.getMessageThreadId() == 0 && mThreadId != -1) {
            // We need to mark the thread id that was created by the user
            mDestination.setMessageThreadId(mThreadId);
        }

        final Message message = new Message();

        message.setSenderId(getAccount().getUserId());
        message.setSentAt(System.currentTimeMillis());

        // Check char constraints
        String newLineOriginal = "\n";
        String newLineReplaced = "<br/>";
        String nbspOriginal = "&nbsp;";
        String nbspReplaced = "&#160;";
        String sendTextNoTags;
        try {
            // Any "<br/>" already in the text is turned back into a newline before escaping, so it
            // is not escaped as literal text. Newlines then become "<br/>" and any "&nbsp;"
            // becomes the numeric "&#160;". For example, "a<br/>b" comes out as "a<br/>b" again,
            // not as an escaped tag.
            sendTextNoTags = EvernoteHtml.escapeXmlAndroid(text.replaceAll(newLineReplaced, newLineOriginal)).replaceAll(newLineOriginal, newLineReplaced).replaceAll(nbspOriginal, nbspReplaced);
            // Trims one character at a time until the UTF-8 size fits 2048 minus the wrapper.
            // Example: with the 11-byte wrapper, an escaped text of 2040 ASCII bytes loses 3
            // characters.
            byte[] bytes = sendTextNoTags.getBytes("UTF-8");
            while (bytes != null && bytes.length > (2048 - mMsgTagsLength)) {
                // Trim the string by one character at a time until it fits the size limit
                sendTextNoTags = sendTextNoTags.substring(0, sendTextNoTags.length() - 1);
                bytes = sendTextNoTags.getBytes("UTF-8");
                LOGGER.warn("Had to trim message");
            }
            // Wrapped after trimming, so the whole body stays within 2048 bytes.
            sendTextNoTags = "<msg>" + sendTextNoTags + "</msg>";
        } catch (Exception e) {
            LOGGER.error("Error building message", e);
            return;
        }

        message.setBody(sendTextNoTags);

        // A server thread id goes on the message as well.
        if (mThreadId >= 0) {
            message.setMessageThreadId(mThreadId);

            // Possible change of thread id when first message is sent in new thread
            updateThreadId(mThreadId);
        }

        // Set before the task starts; the task's callbacks clear it.
        mSending = true;
        SendMessageTask task = new SendMessageTask(message, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachmentSent);

        if (attachmentSent) {
            getAccount().pref().ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT.setValue(true);
        }
        // After queueing, a follow-up card may show. The composer is cleared, the default hint
        // restored with the attachment counted as sent, Send disabled and the saved draft cleared.
        showCardAfterMessageIfNeeded();
        mComposeText.setText(null);
        suggestMessageText(message, true);
        updateSendButtonState(0);
        saveDraft();
    }

    /**
     * Recipient field add button on click listener.
     */
    @Override
    public void recipientAdded(RecipientItem item) {
        // Single recipient added from the field's add button.
        addContact(item);
        findThreadForRecipients();
    }

    // Contact manipulators
    public final void addContact(final ContactType contactType, final String name, final String id, final boolean sameBusiness) {
        // Ignores empty ids. For ContactType.EVERNOTE contacts the id must parse as an int user
        // id; otherwise it is logged and the contact is added without one.
        if (!TextUtils.isEmpty(id)) {
            final Contact contact = new Contact();
            contact.setName(name);
            contact.setId(id);
            contact.setType(contactType);

            final MessageContact messageContact = new MessageContact(contact);
            messageContact.sameBusiness = sameBusiness;

            if (contact.getType() == ContactType.EVERNOTE) {
                try {
                    messageContact.userId = Integer.parseInt(id);
                } catch (final NumberFormatException e) {
                    LOGGER.warn("Tried to add non evernote user to chat", e);
                }
            }

            mContacts.add(messageContact);
            refreshActionBarTitle();
        }
    }

    @Override
    public int getDialogId() {
        return 4650;
    }

    @Override
    public String getFragmentName() {
        return "MessageThreadChatFragment";
    }

    @Override
    public void onFocusChanged(boolean gainFocus) {
    }

    /**
     * Applies a thread lookup for a contact list.
     */
    public class FindThreadForRecipientsTaskImpl
            extends FindThreadTask {
        public Runnable mExecuteOnComplete;

        public FindThreadForRecipientsTaskImpl(List<MessageContact> selectedContacts, Runnable executeOnComplete) {
            super(MessageThreadChatFragment.this.getAccount(), selectedContacts);
            mExecuteOnComplete = executeOnComplete;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Nothing runs once the parent has exited, including the completion runnable.
            if (MessageThreadChatFragment.this.isParentFragmentExited()) {
                return;
            }

            // If the contacts are unchanged, the found ids are applied with a UI refresh and
            // marked as coming from the recipient field, so the To field is kept. If they changed
            // meanwhile, contacts are rebuilt from the field instead.
            if (mLocalContacts.equals(MessageThreadChatFragment.this.mContacts)) {
                FindThreadTask.LOGGER.debug("FindThreadTask requesting refreshMessages() : threadId = " + mResultThreadId + ", outboundThreadId = " + mResultOutboundThreadId);
                MessageThreadChatFragment.this.refreshMessages(false, mResultThreadId, mResultOutboundThreadId, true, true);
            } else {
                // The contacts changed while the task was running
                MessageThreadChatFragment.this.addNewThreadContacts();
                MessageThreadChatFragment.this.refreshUIElements();
            }

            // Runs the follow-up, such as a pending send, in both cases.
            if (mExecuteOnComplete != null) {
                mExecuteOnComplete.run();
            }
        }
    }

    /**
     * Sends one message in the background, with the attachment when its Boolean argument is true.
     */
    public class SendMessageTask
            extends AsyncTask<Boolean, Void, Long> {

        public MessageSender senderUI;
        public Message message;
        public long outboundThreadId;

        /**
         * Captures the outbound id at construction; doInBackground may replace it with a newly
         * created outbound thread.
         */
        public SendMessageTask(Message message, MessageSender senderUI) {
            this.message = message;
            this.senderUI = senderUI;
            this.outboundThreadId = mOutboundThreadId;
        }

        /**
         * Clears the sending flag if cancelled while the fragment is alive.
         */
        @Override
        public void onCancelled() {
            if (isParentFragmentExited()) {
                return;
            }

            mSending = false;
        }

        @Override
        public Long doInBackground(Boolean... params) {

            // Only a true first argument attaches.
            final boolean shouldAttach = params != null && params.length > 0 && params[0];
            try {
                MessageSyncService.OutboundMessageAttachment attach = null;
                if (shouldAttach && mAttachType != null) {
                    attach = new MessageSyncService.OutboundMessageAttachment();
                    attach.setGuid(mAttachGuid);
                    attach.setType(mAttachType);
                    attach.setTitle(mAttachTitle);

                    // Stores the privilege matching the attachment type; the account then fills in
                    // the remaining attachment details.
                    if (attach.getType() == MessageAttachmentType.NOTE &&
                            mNoteAttachPrivilege != null) {
                        attach.privilege = mNoteAttachPrivilege.getValue();
                    } else if (attach.getType() == MessageAttachmentType.NOTEBOOK &&
                            mNotebookAttachPrivilege != null) {
                        attach.privilege = mNotebookAttachPrivilege.getValue();
                    }

                    if (mAttachType == MessageAttachmentType.NOTE) {
                        getAccount().messages().fillAttachmentInfoForNote(attach, mAttachGuid);
                    } else if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                        getAccount().messages().fillAttachmentInfoForNotebook(attach, mAttachGuid);
                    } else {
                        LOGGER.error("Don't know how to attach type: " + mAttachType);
                    }

                    // The attachment is added only when a user id was filled in.
                    if (attach.isSetUserId() && attach.isSetUserId()) {
                        message.addToAttachments(attach);
                    } else {
                        LOGGER.error("Couldn't attach to message because didn't find the shard id");
                    }
                }
                long nMsgId;
                // With only an outbound thread the message is sent there; otherwise it goes to
                // mDestination.
                if (mThreadId < 0 && mOutboundThreadId >= 0) {
                    nMsgId = MessageSyncService.send(getAccount(), message, mOutboundThreadId);
                } else {
                    nMsgId = MessageSyncService.send(getAccount(), message, mDestination);
                }

                // A send that created a new outbound thread looks up that thread from the returned
                // message id.
                if (mThreadId < 0 && mOutboundThreadId == -1) {
                    LOGGER.debug("We sent to a new outbound thread... let's get the outbound thread...");
                    Cursor c = null;
                    try {
                        c = getAccount().getQueryHelper().query(EvernoteContract.OutboundMessages.CONTENT_URI,
                                new String[]{"outbound_message_thread_id"}, "id=?", new String[]{Long.toString(nMsgId)}, null);
                        if (c != null && c.moveToFirst()) {
                            outboundThreadId = c.getLong(0);
                            LOGGER.debug("... Found it :" + outboundThreadId);
                        } else {
                            LOGGER.error("Couldn't query the outbound thread id!");
                        }
                    } catch (Exception ex) {
                        LOGGER.error("Couldn't query the outbound thread id!", ex);
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                return nMsgId;
            } catch (Exception e) {
                // Failure is reported from this background thread and null is returned;
                // onPostExecute treats null as a failure too. Names are computed if no adapter
                // exists yet.
                LOGGER.error("Failed sending message", e);
                senderUI.messageSendFailed(e);

                if (mMessagesAdapter == null) {
                    mNameSearchResult = getAccount().identityUtil().findNames(mContacts,
                            IdentityUtil.NameType.FULL, true);
                }
                return null;
            }
        }

        /**
         * A new outbound thread becomes current through a refresh. Then success or failure is
         * reported, and the id returned by send is what messageSendComplete receives.
         */
        @Override
        public void onPostExecute(Long outboundId) {
            if (isParentFragmentExited()) {
                return;
            }

            if (outboundThreadId != mOutboundThreadId) {
                refreshMessages(false, mThreadId, outboundThreadId);
            }
            if (outboundId == null) {
                senderUI.messageSendFailed(null);
            } else {
                senderUI.messageSendComplete(outboundId, message);
            }
        }
    }
}
