package com.evernote.messaging;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.help.EvernoteThrottler;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.LinkedInAuthActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Chat screen for one message thread or a new one: it composes and sends messages, holds the
 * recipient field and an optional note or notebook attachment, and merges refresh requests through
 * a throttler.
 */
public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {

    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    protected static final int REQUEST_CODE_SHOW_FLE_PROMOTION = 100;
    protected static final int REQUEST_LINKED_IN_CONNECT = 4651;
    private static final String TAG_SET_PASSWORD = "SetPasswordDialogFragment";

    public ListView mListView;
    public View mFocusStealer;
    public EditText mComposeText;

    public Button mSendButton;
    public String mAttachTitle;

    public TextView mAttachmentTitleView;
    public TextView mAttachmentIconView;
    public View mBottomBar;

    public boolean mOpenNotesInFullscreen;
    public volatile String mAttachGuid;
    public boolean mAttachmentDismissed;
    public Handler mHandler;

    public boolean mSending;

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

    public int mMsgTagsLength;

    public Parcelable[] mRecipientsOnInit;

    // throttle interval for refreshing the message thread screen
    public int REFRESH_INTERVAL = 200;
    public EvernoteThrottler<Queue<Bundle>> mScheduler;

    public volatile boolean mHasCurrentUser = false;
    public volatile boolean mIsGroupThread = false;
    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();

    public Plurr mPlurr;

    public TextView mAttachmentPermissionsView;
    public boolean mFirstTimePrivilegeCheck = true;

    public RecipientField mRecipientField;
    public LinearLayout mAttachmentPermissionsLayout;
    public LinearLayout mAttachmentPermissionsExplanationLayout;
    public TextView mAttachmentPermissionsExplanationText;
    public View mAttachmentPermissionsExplanationLine;
    public ViewGroup mAttachmentLayout;
    public boolean mShouldRefresh;

    public FrameLayout mMessageCardHolder;
    public FrameLayout mEmptyCardContainer;

    public View mRoot;
    public ViewGroup mNewThreadLayout;

    public SharedNotebookPrivilegeLevel mNotebookAttachPrivilege = getDefaultNotebookShareAccess();

    public SharedNotePrivilegeLevel mNoteAttachPrivilege = getDefaultNoteShareAccess();
    public ListView mSuggestionsListView;

    /**
     * -2 is the initial value, and restore falls back to -1. Both mean "no thread": the delete
     * item needs a value above -1, and a conversation page view needs one above 0.
     */
    public volatile long mThreadId = -2L;
    public volatile long mOutboundThreadId = -2L;
    public volatile long mFailedContactsOutboundThreadId = -2L;

    /** The type of attached content. One of the MessageAttachmentType values. */
    public MessageAttachmentType mAttachType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
                // The queue is drained under its own lock, so anything adding bundles must lock
                // the same queue. All pending requests fold into one refresh; a burst of ten
                // requests gives one call.
                synchronized (queue) {
                    // -2 stays in place when no queued bundle names a thread.
                    threadId = -2L;
                    outboundThreadId = -2L;
                    forceScroll = false;
                    refreshUIElements = false;
                    updatedFromRecipientField = false;
                    while (!queue.isEmpty()) {
                        Bundle bundle = queue.poll();
                        // Scroll and UI-element refresh are sticky: if any queued request asks for
                        // them, the merged refresh does them.
                        forceScroll = forceScroll || bundle.getBoolean("scroll", false);
                        // The last bundle that carries either thread key wins. If it has only one
                        // of the two keys, the other keeps the value from earlier bundles.
                        // updatedFromRecipientField comes from that same bundle and is not OR-ed
                        // across bundles.
                        if (bundle.containsKey("threadId") || bundle.containsKey("outboundThreadId")) {
                            threadId = bundle.getLong("threadId", threadId);
                            outboundThreadId = bundle.getLong("outboundThreadId", outboundThreadId);
                            updatedFromRecipientField = bundle.getBoolean("updatedFromRecipientField", false);
                        }
                        refreshUIElements = refreshUIElements || bundle.getBoolean("refreshUiElements", false);
                    }
                }
                // This runs after the lock is released, so new requests can queue while the
                // refresh works.
                refreshMessagesInternal(forceScroll, threadId, outboundThreadId, refreshUIElements, updatedFromRecipientField);
            }
        };

        setParents(mActivity, (EvernoteFragment) getParentFragment());

        mMsgTagsLength = 10;
        try {
            // "<msg></msg>" is 11 bytes in UTF-8, so the usual input cap is 2048 - 11 = 2037
            // bytes. If encoding throws, the earlier value of 10 is used, giving 2038.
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

        // Theme 1 selects the modal recipient stub. Any other value, or missing arguments, selects
        // the standard one. Either stub must produce a view with id recipient_field.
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

        // On restore, the ids default to -1, not -2. Attachment fields are read only when a type
        // was saved.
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
                // Only the privilege that matches the attachment type is restored. An unknown
                // stored value is logged and the default privilege is kept.
                if (mAttachType == MessageAttachmentType.NOTEBOOK) {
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
            // On a fresh start, state comes from the fragment arguments rather than a saved
            // bundle.
            init(this.getArguments(), false);

        }

        // The handler is bound to the thread that creates the view and is used for the timestamp
        // updates.
        mHandler = new Handler();

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        int imeFlags = EditorInfo.IME_FLAG_NO_FULLSCREEN;

        mComposeText.setImeOptions(imeFlags);
        mComposeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Editor actions without a key event are not handled here. A send needs an
                // ACTION_DOWN event that is either an IME send or Enter.
                if (keyEvent == null) {
                    return false;
                }

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (i == EditorInfo.IME_ACTION_SEND || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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
                // A null Editable is treated as empty text.
                updateSendButtonState(s == null ? 0 : s.length());
            }
        });

        // Add message input filters -- max length is 2048 bytes minus the length of the message tags.
        InputFilter[] list = mComposeText.getFilters();
        List<InputFilter> filters = Arrays.asList(list);

        // The existing filters are copied so that the byte-length filter is added to them, not
        // used in place of them.
        InputFilter[] newArray = new InputFilter[filters.size() + 1];
        int index = 0;
        for (InputFilter filter : filters) {
            newArray[index++] = filter;
        }
        // Bytes are counted on the escaped form of each char, not the raw text. The replacement
        // chars below decide how much each typed char costs.
        newArray[index] = new Utf8ByteLengthInputFilter(2048 - mMsgTagsLength, false, new Utf8ByteLengthInputFilter.MaxInputFilterClient() {
            private final char[] NBSP = "&#160;".toCharArray();

            @Override
            public char[] getReplacementChars(char toReplace, char before) {
                // Printable ASCII from space to '~' is looked up in the special-character map. A
                // char with no entry gets null from the map.
                if (toReplace <= '~' && toReplace >= ' ') { // normal html character
                    // A run of spaces is counted as plain space first, then "&#160;" (6 chars) for
                    // each following space.
                    if (toReplace == ' ' && before == ' ') { // only one space does not get converted to &#160; consecutively so if repeated send nbsp
                        return NBSP;
                    }

                    return MessageValidator.sSpecialCharactersMap.get(toReplace);
                } else { // just use unicode html representation for everything else
                    // Every other UTF-16 char becomes a decimal entity, e.g. 'é' (233) counts as
                    // "&#233;", 6 chars. Each half of a surrogate pair is escaped on its own.
                    return ("&#" + ((int) toReplace) + ";").toCharArray();
                }
            }

            @Override
            public void maxReached() {
                LOGGER.warn("User reached max input!!!!!!");
                ToastUtils.showToast(R.string.message_too_long, Toast.LENGTH_SHORT);
            }
        });
        mComposeText.setFilters(newArray);

        attachmentDetachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String guestionAction = null;
                // Only note and notebook detaches are tracked; any other type sends no event.
                if (mAttachType == MessageAttachmentType.NOTE) {
                    guestionAction = "detach_note";
                } else if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                    guestionAction = "detach_notebook";
                }
                if (guestionAction != null) {
                    GATracker.trackEvent("workChat", "detach_content", guestionAction, 0L);
                }
                // Dismissing keeps the attachment type, guid and title, so they are still saved
                // and restored. The refresh is what hides the attachment.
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

                // The attachment state is re-checked only when the whole recipient text is a valid
                // email address.
                if (!TextUtils.isEmpty(s.toString()) && Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    refreshAttachmentStateInThread();
                }
            }
        });

        initNewThread();

        refreshMessages(false);

        // track page view
        if (mThreadId > 0L) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler is nulled after it is destroyed, so a second onDestroy does not destroy it
        // again.
        if (mScheduler != null) {
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    // save our internal state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SAVED_THREAD_ID, mThreadId);
        outState.putLong(SAVED_OUTBOUND_THREAD_ID, mOutboundThreadId);
        outState.putString(SAVED_COMPOSE_DRAFT_TEXT, mComposeText.getText().toString());
        // This also replaces mRecipientsOnInit with the recipients currently in the field.
        mRecipientsOnInit = new RecipientItem[mRecipientField.getRecipients().size()];
        mRecipientField.getRecipients().toArray(mRecipientsOnInit);
        outState.putParcelableArray(SAVED_RECIPIENTS, mRecipientsOnInit );
        // Attachment data is written only when a type exists, matching the type >= 0 check on
        // restore. Both privileges are saved, but restore reads only the one for the saved type.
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
        // The account flag is true only between onStart and onStop. The draft is loaded and saved
        // at those same points.
        getAccount().pref().IN_MESSAGE_THREAD.setValue(true);
        loadDraft();
    }

    @Override
    public void onStop() {
        super.onStop();
        getAccount().pref().IN_MESSAGE_THREAD.setValue(false);
        saveDraft();
    }

    // start the timestamp updates
    @Override
    public void onResume() {
        super.onResume();

        // A deferred refresh runs once on resume, then the flag is cleared.
        if (mShouldRefresh) {
            refreshMessages(false);
            mShouldRefresh = false;
        }

        // Timestamp updates are posted on resume and removed on pause, so they never run while the
        // fragment is paused.
        mHandler.post(mMessageTimestampUpdateRunnable);
    }

    // stop the timestamp updates
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mMessageTimestampUpdateRunnable);
    }

    @Override
    public void onRecipientFieldDismiss() {
        finishActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The promotion dialog is shown whatever the result code of the setup screen.
            case REQUEST_CODE_SHOW_FLE_PROMOTION:
                showFLEPromotionDialog();
                break;
            case REQUEST_LINKED_IN_CONNECT:
                // The recipient field is refreshed only after a successful LinkedIn sign-in.
                if (resultCode == Activity.RESULT_OK) {
                    mRecipientField.onLinkedInLoginStateChange();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, EvernoteDialogFragment fragment) {
        String tag = fragment.getFragmentTag();
        switch (tag) {
            case TAG_SET_PASSWORD:
                // The positive button leads to user setup, whose result shows the promotion. Any
                // other button shows it at once, so the promotion follows in both cases.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent i = new Intent(mActivity, UserSetupActivity.class);
                    i.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivityForResult(i, REQUEST_CODE_SHOW_FLE_PROMOTION);
                } else {
                    showFLEPromotionDialog();
                }
                break;
            default:
                // Dialogs with other tags handle their own clicks.
                fragment.onClick(dialog, which);
        }
    }

    @Override
    public void messageSendFailed(Exception exception) {
        // Clearing the flag lets another send start. The failure is only logged at debug level.
        mSending = false;
        LOGGER.debug("messageSendFailed", exception);
    }

    @Override
    public void onLinkedInConnectRequest() {
        // If LinkedIn is not enabled, auth is started and the result comes back through
        // onActivityResult. Otherwise the field is notified directly.
        if (!CardscanManagerHelper.create(mActivity, getAccount()).isLinkedInEnabled()) {
            startActivityForResult(LinkedInAuthActivity.createIntent(getAccount()), REQUEST_LINKED_IN_CONNECT);
        } else {
            mRecipientField.onLinkedInLoginStateChange();
        }
    }

    public void prepareOptionsMenu(Menu menu) {
        // A null menu is a no-op.
        if (menu == null) {
            return;
        }

        for (final MenuItem item : ActionBarUtil.getMenuItemList(menu)) {
            final int id = item.getItemId();

            switch (id) {
                case R.id.block_contact:
                    // Block-list reads run on the thread pool. The menu item is updated in
                    // onPostExecute on the main thread.
                    new AsyncTask<Void, Void, Integer>() {

                        boolean show = false; // only shown when a contact has a user id

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            // Make sure that we have the latest block list before going further.
                            getAccount().identityUtil().initBlockedCache();

                            int blocked_count = 0;
                            int not_blocked_count = 0;
                            for (MessageContact contact : mContacts) {
                                // Contacts with user id 0 are ignored. If no contact has a user
                                // id, the item stays hidden.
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
                            // With both blocked and unblocked contacts, the combined string is
                            // used. With only unblocked contacts, "block" is used. Otherwise
                            // "unblock" is used, including when no contact counts.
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
                        protected void onPostExecute(Integer integer) {
                            // N is filled with the size of the whole contact list, including
                            // contacts without a user id.
                            String s = mPlurr.format(integer, "N", Integer.toString(mContacts.size()));
                            item.setTitle(s);
                            item.setVisible(show);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.change_topic:
                    // Change topic, add people and remove people all follow the same visibility
                    // rule.
                    item.setVisible(shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread));
                    break;
                case R.id.add_people:
                    item.setVisible(shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread));
                    break;
                case R.id.remove_people:
                    item.setVisible(shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread));
                    break;
                case R.id.delete_chat_thread:
                    // Either a thread id or an outbound thread id above -1 is enough to offer
                    // delete.
                    item.setVisible(mThreadId > -1L || mOutboundThreadId > -1L);
                    break;
            }
        }
    }
}
