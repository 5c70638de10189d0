/*
 * Builds a recipient picker for messaging out of a bubble (chip) text field and a suggestion list.
 * Typed text first goes through separator resolution, then through the throttler into
 * fetchNewResults. That method asks each provider adapter for results and, on the UI thread,
 * publishes them into a MergeAdapter laid out in the group order from getAdapterOrder. mRecipients
 * is shared with the bubble field and is the source of the user id set handed to every suggestion
 * adapter. Picking a suggestion, typing an email or phone number followed by a separator, or
 * pressing enter or next adds recipients, reports them to ActivityInterface and refreshes the
 * ghost pill.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.help.EvernoteThrottler;
import com.evernote.messaging.MessageThread;
import com.evernote.messaging.MessageThreadListAutoCompleteAdapter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.provider.RecipientProvider;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.Utils;
import com.evernote.util.MobileRegistrationUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipientField extends RelativeLayout
{

    /**
     * Groups of providers. Used to group altogether items, along with an optional header
     */
    public static class RecipientGroup {
        /**
         * Provider types in display order; addAllAdapters and fetchNewResults both walk this list
         * in this order.
         */
        public List<RecipientProviderType> providers;
        /**
         * When null, the group's adapters are added straight to the top-level merge adapter
         * instead of a nested one under a header.
         */
        public MergeAdapter.HeaderInfo headerInfo;

        public RecipientGroup(List<RecipientProviderType> providers, MergeAdapter.HeaderInfo headerInfo) {
            this.providers = providers;
            this.headerInfo = headerInfo;
        }
        /**
         * A group built this way has no header, so its adapters appear directly in the top-level
         * list.
         */
        public RecipientGroup(List<RecipientProviderType> providerTypes) {
            this(providerTypes, null);
        }
    }

    public static final Logger LOGGER = Logger.getLogger(RecipientField.class.getSimpleName());

    /**
     * Passed as the interval argument of the throttler created in onAttachedToWindow.
     */
    public static final long QUERY_INTERVAL = 100;

    /**
     * Read from styled attribute index 0; any value other than THEME_MODAL falls through to the
     * standard layout in getLayoutIdForTheme.
     */
    public static final int THEME_STANDARD = 0;
    public static final int THEME_MODAL = 1;

    //
    // Adapter Interfaces
    //

    public interface ActivityInterface {

        void threadSelected(MessageThread thread);

        void recipientAdded(RecipientItem item);

        void recipientAdded(List<RecipientItem> item);
        
        void recipientRemoved(RecipientItem item);

        void onFocusChanged(boolean hasFocus);

        void suggestionListVisibilityChanged(boolean shown);
        
        void onLinkedInConnectRequest();
        
        void onRecipientFieldDismiss();
        
    }

    //
    // Control
    //

    public BubbleField<RecipientItem> mBubbleField;
    public ListView mSuggestionList;
    /**
     * Exists only between onAttachedToWindow and onDetachedFromWindow; while it is null, typed
     * text is not scheduled for a query.
     */
    public EvernoteThrottler<String> mScheduler;
    /**
     * May be null; every callback this class makes on it checks for null first, though
     * addRecipient passes it on to the provider as is.
     */
    public ActivityInterface mActivityInterface;
    /**
     * The same set instance is passed to every adapter built in setupAdapter, and
     * resetRecipientUserIds refills it in place, so it must never be reassigned.
     */
    public final Set<Integer> mRecipientUserIds = new HashSet<>();
    
    //
    // Providers
    //

    public SuggestionAdapter mRelatedPeopleAdapter;
    public SuggestionAdapter mThreadParticipantsProvider;
    public SuggestionAdapter mContactsEmailAdapter;
    public SuggestionAdapter mContactsPhoneAdapter;
    public SuggestionAdapter mUserProfileAdapter;
    public SuggestionAdapter mIdentityAdapter;
    public SuggestionAdapter mNoteStoreAdapter;
    public SuggestionAdapter mLinkedInAdapter;
    public MessageThreadListAutoCompleteAdapter mExistingThreadsAdapter;

    //
    // Extra
    //

    /** Maps the {@link RecipientProviderType} to the correct {@link ISuggestionAdapter} */
    public Map<RecipientProviderType, ISuggestionAdapter> mProviderTypeToAdapter = new HashMap<>();
    /** Order in which each entry will be displayed */
    public MergeAdapter mMergeAdapter;
    
    /**
     * Handed to the bubble field in bindViews; each place in this class that changes it calls
     * mBubbleField.update() afterwards.
     */
    public List<RecipientItem> mRecipients = new ArrayList<>();
    public boolean mShowRecentGroupChats = true;
    /**
     * Holds a single external watcher; addTextChangedListener replaces it rather than adding
     * another one.
     */
    public TextWatcher mTextWatcher;
    /**
     * When true, the startup thread in setupAdapter waits for thread data before the first fetch.
     */
    public boolean mWillTryToProvideThreadList;
    /**
     * Once set to true, updateGhostPill keeps the end bubble hidden; this class only ever sets it
     * to true.
     */
    public boolean mGhostPillWasHidden;
    public int mTheme = THEME_STANDARD;

    //
    // Constructor
    //
    
    public RecipientField(Context context) {
        this(context, null);
    }

    public RecipientField(Context context, AttributeSet attrs){
        super(context, attrs);

        if (attrs != null) {
            // Attributes are read before inflation because getLayoutId picks the layout from
            // mTheme.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecipientField);
            mTheme = ta.getInt(0, 0);
            mWillTryToProvideThreadList = ta.getBoolean(2, false);
            mShowRecentGroupChats = ta.getBoolean(1, true);
            ta.recycle();
        }

        LayoutInflater inflater = SystemService.layoutInflater(context);
        inflater.inflate(getLayoutId(), this, true);
        // Order matters: views must be bound before initThemeUI and setupListeners look them up,
        // and the adapters must exist before the listeners can trigger fetches.
        bindViews();

        initThemeUI(mTheme);

        setupAdapter(context);
        setupListeners();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers have
     * run.
     */
    public int getLayoutId() {
        return getLayoutIdForTheme(mTheme);
    }

    public final int getLayoutIdForTheme(int theme) {
        switch (theme) {
            case THEME_MODAL:
                return R.layout.message_recipient_field_modal;
            case THEME_STANDARD:
            default:
                return R.layout.message_recipient_field;
        }
    }

    /**
     * Only the modal theme wires up a cancel button, which forwards to onRecipientFieldDismiss;
     * the standard layout is not searched for one.
     */
    public final void initThemeUI(int theme) {
        switch (theme) {
            case THEME_MODAL:
                View button = findViewById(R.id.cancel_button);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mActivityInterface != null) {
                            mActivityInterface.onRecipientFieldDismiss();
                        }

                    }
                });
                break;
            default:
                break;
        }
    }


    private void setupAdapter(final Context context) {
        // In the layout editor, no adapters are created and no fetch thread is started.
        if(isInEditMode()) {
            return;
        }
        try {
            // Each adapter gets the shared mRecipientUserIds set; note that mNoteStoreAdapter and
            // mLinkedInAdapter are not created here.
            mExistingThreadsAdapter = new MessageThreadListAutoCompleteAdapter(context, ViewUtil.getAccountInView(this, context), mRecipientUserIds);
            mRelatedPeopleAdapter = new SuggestionAdapter(context, RecipientProviderType.RelatedPeople, mRecipientUserIds, getSuggestionItemLayoutId());
            mThreadParticipantsProvider = new SuggestionAdapter(context, RecipientProviderType.ThreadParticipants, mRecipientUserIds, getSuggestionItemLayoutId());
            mUserProfileAdapter = new SuggestionAdapter(context, RecipientProviderType.UserProfiles, mRecipientUserIds, getSuggestionItemLayoutId());
            mIdentityAdapter = new SuggestionAdapter(context, RecipientProviderType.Identities, mRecipientUserIds, getSuggestionItemLayoutId());
            mContactsEmailAdapter = new SuggestionAdapter(context, RecipientProviderType.EmailContacts, mRecipientUserIds, getSuggestionItemLayoutId());
            mContactsPhoneAdapter = new SuggestionAdapter(context, RecipientProviderType.PhoneContacts, mRecipientUserIds, getSuggestionItemLayoutId());

            // MergeAdapter must exist before addAllAdapters, which adds into it and fills
            // mProviderTypeToAdapter.
            mMergeAdapter = new MergeAdapter(context);
            addAllAdapters(context);
            mMergeAdapter.setShowHeaders(true);
            setAdapterToList(mMergeAdapter);
        } catch (Exception e){
            LOGGER.error( "Failed to init class", e);
            throw e;
        }

        new Thread() {
            @Override
            public void run() {
                if(mWillTryToProvideThreadList) {
                    //Make sure the threads have a decent chance of loading before we call fetchNewResults
                    final long t = System.currentTimeMillis();
                    // Runs off the UI thread; once the wait ends, the fetch itself is handed to
                    // the main thread. When a thread list is expected, it polls every 50 ms
                    // for up to 1000 ms (about 20 checks). A swallowed interrupt just moves on to
                    // the next check, so the wait still ends at the timeout.
                    while (mExistingThreadsAdapter.getAllThreads() == null && System.currentTimeMillis() - t < 1000) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
                // However long the wait lasts, the initial fetch is posted to the main looper with
                // a null query and forceSync set to true.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fetchNewResults(null, true);
                    }
                });
            }
        }.start();

    }

    /**
     * It is possible to make your own order of the adapters. Just override this. You can also use this method to hide
     * certain adapters
     * @return a list of {@link RecipientGroup} in order of priority
     */
    public List<RecipientGroup> getAdapterOrder(Context context) {
        // fetchNewResults calls this again on every query, so an override must return the same
        // provider types that addAllAdapters mapped; fresh lists are built on each call.
        List<RecipientGroup> retList = new ArrayList<>();

        //Related People & Identities
        List<RecipientProviderType> relatedPeopleAndIdentityList = new ArrayList<>();
        relatedPeopleAndIdentityList.add(RecipientProviderType.RelatedPeople);
        relatedPeopleAndIdentityList.add(RecipientProviderType.Identities);
        retList.add(new RecipientGroup(relatedPeopleAndIdentityList));

        //Recent Threads
        if(mShowRecentGroupChats) {
            List<RecipientProviderType> recentThreads = new ArrayList<>();
            recentThreads.add(RecipientProviderType.ExistingThreads);
            retList.add(new RecipientGroup(recentThreads,
                                           new MergeAdapter.HeaderInfo(context.getString(R.string.recent_threads_header))));
        }

        //Other
        List<RecipientProviderType> otherGroup = new ArrayList<>();
        otherGroup.add(RecipientProviderType.ThreadParticipants);
        otherGroup.add(RecipientProviderType.UserProfiles);
        otherGroup.add(RecipientProviderType.NoteStore);
        otherGroup.add(RecipientProviderType.EmailContacts);
        otherGroup.add(RecipientProviderType.PhoneContacts);
        retList.add(new RecipientGroup(otherGroup, new MergeAdapter.HeaderInfo(context.getString(R.string.other_chat_contacts), true)));
        return retList;
    }

    /**
     * Worked example with the default order and recent chats shown. RelatedPeople goes to
     * top-level slot 0 and Identities to slot 1. The threads group becomes a nested adapter at
     * slot 2, holding ExistingThreads at 0. The other group becomes a nested adapter at slot 3,
     * holding ThreadParticipants 0, UserProfiles 1, EmailContacts 2 and PhoneContacts 3, with
     * NoteStore skipped while its adapter is null.
     */
    public final void addAllAdapters(Context context) {
        int position = 0;
        for(RecipientGroup group : getAdapterOrder(context)) {
            MergeAdapter mergeAdapter = null;
            if(group.headerInfo != null) {
                mergeAdapter = new MergeAdapter(context);
                // Arguments are evaluated left to right, so the name string is built after the
                // increment; a header group placed at slot 2 is keyed "merge3".
                mMergeAdapter.addAdapter(position++, "merge" + position, group.headerInfo, mergeAdapter);
            }
            int positionForMergerAdapter = 0;
            for (RecipientProviderType providerType : group.providers) {
                BaseAdapter adapter = null;
                switch (providerType) {
                    case NoteStore:
                        adapter = mNoteStoreAdapter;
                        break;
                    case Identities:
                        adapter = mIdentityAdapter;
                        break;
                    case PhoneContacts:
                        adapter = mContactsPhoneAdapter;
                        break;
                    case EmailContacts:
                        adapter = mContactsEmailAdapter;
                        break;
                    case UserProfiles:
                        adapter = mUserProfileAdapter;
                        break;
                    case ExistingThreads:
                        adapter = mExistingThreadsAdapter;
                        // The recent-threads section is capped at five entries.
                        mExistingThreadsAdapter.setMaxItems(5);
                        break;
                    case ThreadParticipants:
                        adapter = mThreadParticipantsProvider;
                        break;
                    case RelatedPeople:
                        adapter = mRelatedPeopleAdapter;
                        break;
                    default:
                        adapter = null;
                        break;
                }

                // Every type is mapped, even with a null adapter, which fetchNewResults then
                // skips; a non-null adapter must implement ISuggestionAdapter or the cast throws
                // ClassCastException.
                mProviderTypeToAdapter.put(providerType, (ISuggestionAdapter) adapter);

                // A null adapter takes no slot, so the positions that follow stay contiguous.
                if (adapter != null) {
                    if (mergeAdapter != null) {
                        mergeAdapter.addAdapter(positionForMergerAdapter++, providerType.name(), null, adapter);
                    } else {
                        mMergeAdapter.addAdapter(position++, providerType.name(), null, adapter);
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread after notifyDataSetChanged, in a separate posted message, just before
     * the list is scrolled to its first row.
     */
    public void postFetchNewResults() {
        //Hook for subclasses, called after new results are published
    }

    //
    // Setup Interaction
    //

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Create and configure the scheduler
        mScheduler = new EvernoteThrottler<String>(QUERY_INTERVAL, true) {
            @Override
            public void doWork(String work) {
                fetchNewResults(work);
            }
        };
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //Destroy the scheduler
        if (null != mScheduler) {
            // Nulled after destroy so that afterTextChanged stops scheduling while the view is
            // detached.
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    public final void setupListeners() {
        // Focus is tracked on the inner text view, not on the bubble field itself.
        mBubbleField.getTextView().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onBubbleFieldFocusChange(v, hasFocus);
            }
        });

        // The before and on callbacks only forward; afterTextChanged also drives resolution, the
        // ghost pill and the query.
        mBubbleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != mTextWatcher) {
                    mTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != mTextWatcher) {
                    mTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                onBubbleFieldAfterTextChanged(s);

                String text = s.toString();
                // Passing false means text is resolved only when it contains a comma, semicolon or
                // space. When an email is resolved, the method returns at once without scheduling
                // a query, and the add clears the field through updateGhostPill.
                boolean textContainsMajorSeparator = resolveEnteredContactString(s.toString(), false);
                if (textContainsMajorSeparator) return;
                
                // Typing while one recipient and the ghost pill are shown hides the pill for good.
                if(!TextUtils.isEmpty(text) &&
                    !mRecipients.isEmpty() && mBubbleField.isShowingEndBubble()) {
                    //Text was entered, so hide the ghost pill.
                    mBubbleField.setShowEndBubble(false);
                    mGhostPillWasHidden = true;
                }
                
                if (null != mTextWatcher) {
                    mTextWatcher.afterTextChanged(s);
                }

                // The raw text, separators included, is what the query runs on.
                if (null != mScheduler) {
                    mScheduler.schedule(text);
                }
            }
        });

        mBubbleField.setActionListener(new BubbleField.BubbleActionListener<RecipientItem>() {
            @Override
            public void onAction(RecipientItem bubbleContact, View v) {
                // With no item, the end bubble is hidden and the suggestion list is forced open
                // (only if recipients exist).
                if(bubbleContact == null) {
                    mBubbleField.setShowEndBubble(false);
                    showSuggestedRecipients();
                    return;
                }

                // The close button removes the recipient; any other action view on a bubble
                // toggles its delete look instead.
                if(v.getId() == R.id.close_btn) {
                    removeItem(bubbleContact);
                } else {
                    toggleDeleteState(v);
                }
            }
        });

        mBubbleField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                TextView editText = (TextView) view;
                int action = event.getAction();
                // Delete on an empty field works in two steps when the ghost pill is showing: the
                // first press hides the pill, and the next press removes the last recipient.
                // Returning true consumes the key so the text view does not act on it.
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DEL)) {
                    if (TextUtils.isEmpty(editText.getText()) && !mRecipients.isEmpty()) {
                        if(mBubbleField.isShowingEndBubble()) {
                            mBubbleField.setShowEndBubble(false);
                            mGhostPillWasHidden = true;
                        } else {
                            removeItem(mRecipients.get(mRecipients.size() -1));
                        }
                        return true;
                    }
                } else if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter resolves the whole text, with no separator needed; on an empty field
                    // the key is not consumed.
                    if(!TextUtils.isEmpty(editText.getText())) {
                        resolveEnteredContactString();
                        return true;
                    }
                }

                return false;
            }
        });

        mBubbleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the next and the done IME actions take the same path.
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                    //User tapped the 'next' or 'done' button of the keyboard
                    handleNext();
                    return true;
                }
                return false;
            }
        });

        setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag is checked first; the merge adapter item is only used when
                // the tag is not a RecipientItem, as it is for thread rows.
                Object tag = view.getTag();
                Object mergeItem = mMergeAdapter.getItem(position);
                if (tag instanceof RecipientItem) {
                    RecipientItem item = (RecipientItem) tag;
                    addRecipient(item);
                } else if (mergeItem instanceof MessageThreadListAutoCompleteAdapter.ThreadItem){
                    if (null != mActivityInterface) {
                        mActivityInterface.threadSelected(((MessageThreadListAutoCompleteAdapter.ThreadItem)mergeItem).thread);
                    }
                }
            }
        });
    }

    public void bindViews(){
        // Unchecked cast; the layout must supply a BubbleField under this id.
        mBubbleField = (BubbleField<RecipientItem>) findViewById(R.id.messaging_recipients);
        mBubbleField.setTextHint(getResources().getString(R.string.enter_name_or_email));
        mBubbleField.addActionViewId(R.id.bubble_field_end);
        mBubbleField.addActionViewId(R.id.bubble);
        mBubbleField.setBubbleLayoutResource(R.layout.bubble_item_contact);
        mBubbleField.setEndBubble(R.layout.bubble_item_add);
        // The bubble field renders straight from mRecipients, which is why every change is
        // followed by update().
        mBubbleField.setItems(mRecipients);
        // Set default height.
        mBubbleField.getTextView().setHeight(Utils.convertToPx(40f));
        // The fixed 40dp height is converted to pixels before it is applied.
        mBubbleField.getTextView().setBackgroundResource(R.drawable.edit_text_padding_hack);
        
        mSuggestionList = (ListView) findViewById(R.id.lst_recipient_suggestions);
    }

    //
    // Input
    //

    public int getSuggestionItemLayoutId() {
        return R.layout.message_recipient_item;
    }

    public void onLinkedInLoginStateChange() {
        Editable editable = mBubbleField.getText();
        // Skipped when no LinkedIn adapter has been assigned; otherwise it forces a refetch for
        // the current text.
        if(editable != null && mLinkedInAdapter != null) {
            mLinkedInAdapter.fetchNewResults(editable.toString(), true, mRecipients);
        }
    }

    public void onBubbleFieldFocusChange(View v, boolean hasFocus) {
        // On gaining focus, the id set is rebuilt and the list is shown only if there is text. On
        // losing focus, nothing happens if the suggestion list took the focus. Otherwise the list
        // is hidden and the remaining text is resolved in a posted runnable, so the resolution
        // runs after this callback returns.
        if (hasFocus) {
            //Set recipient ids
            resetRecipientUserIds();
            //Set list visibility
            setSuggestionListVisibility(!TextUtils.isEmpty(mBubbleField.getText().toString()));
        } else if (!listHasFocus()) {
            // Hide the suggestions
            setSuggestionListVisibility(false);
            // Resolve whatever text is left in the field
            post(new Runnable() {
                @Override
                public void run() {
                    resolveEnteredContactString();
                }
            });
        }
    }

    public void onBubbleFieldAfterTextChanged(Editable s) {
        // Ties list visibility to text length directly, without sending the
        // suggestionListVisibilityChanged callback that setSuggestionListVisibility sends.
        mSuggestionList.setVisibility(s.length() > 0 ? VISIBLE : GONE);
    }

    public boolean listHasFocus() {
        // Lets the focus-loss path tell whether focus moved to a suggestion.
        return mSuggestionList.hasFocus();
    }

    public boolean hasRecipients() {
        return !mRecipients.isEmpty();
    }

    public void handleNext() {
        // With an empty field, next or done only moves focus to the view below, if any.
        if (mBubbleField.getText().length() == 0) {
            //move focus down if no text is entered
            View nextEditText = this.focusSearch(FOCUS_DOWN);
            if (nextEditText != null) {
                nextEditText.requestFocus();
            }
        } else if (!resolveEnteredContactString()) {
            // Falls back to auto-picking only when the text did not resolve and the merged list
            // reports exactly one entry.
            if (mMergeAdapter.getCount() == 1) {
                Object singleItem = mMergeAdapter.getItem(0);
                if(singleItem instanceof RecipientItem) {
                    RecipientItem firstItem = (RecipientItem) singleItem;
                    // The provider can ask for its item to be kept in the list; in that case the
                    // text is cleared instead of the item being added.
                    if (firstItem.mProvider.forceShowItem(firstItem)) {
                        mBubbleField.getTextView().setText("");
                    } else {
                        addRecipient(firstItem);
                    }
                } else if (singleItem instanceof List<?>) {
                    addRecipients((List<RecipientItem>) singleItem);
                }
            }
        }
    }

    //
    // List Selection
    //

    public void setAdapterToList(ListAdapter adapter) {
        mSuggestionList.setAdapter(mMergeAdapter);
    }
    
    public void setSuggestionListVisibility(boolean visible) {
        // Every visibility change made through here is reported to the activity interface, if one
        // is set.
        mSuggestionList.setVisibility( visible ? View.VISIBLE : View.GONE);
        if (null != mActivityInterface) {
            mActivityInterface.suggestionListVisibilityChanged(visible);
        }
    }

    public String getEnteredText() {
        return mBubbleField.getText().toString();
    }
    
    public void setListSelection(int position) {
        mSuggestionList.setSelection(position);
    }
    
    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        mSuggestionList.setOnItemClickListener(listener);
    }

    /**
     * Force recipient field to show the suggested items.
     */
    public void showSuggestedRecipients() {
        // The forced list only opens when at least one recipient is already chosen; the empty
        // query with forceSync refills it first.
        if(mRecipients.isEmpty()) {
            return;
        }
        fetchNewResults("", true);
        setSuggestionListVisibility(true);
    }

    //
    // Functionality
    //

    public void setActivityInterface(ActivityInterface activityInterface) {
        mActivityInterface = activityInterface;
    }

    public void setContextGuid(String guid) {
        // The guid is handed to the related-people adapter along with the current recipients; the
        // merged list is not republished here.
        mRelatedPeopleAdapter.fetchNewResults(guid, mRecipients);
    }
    
    public void provideAllThreads(List<MessageThread> threads) {
        // Supplies the data that the startup thread polls getAllThreads for.
        mExistingThreadsAdapter.provideAllThreads(threads);
    }

    public void setImeOptions(int opt) {
        mBubbleField.setImeOptions(opt);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mTextWatcher = watcher;
    }

    public List<RecipientItem> getRecipients() {
        return mRecipients;
    }

    public void setRecipients(List<Contact> contacts) {
        // Replaces the whole list and sends no recipientAdded callbacks.
        mRecipients.clear();

        if(contacts != null) {
            for(Contact contact : contacts) {
                // Only type, id, name and photo URL are copied from each Contact; mUserId is left
                // at whatever RecipientItem starts with.
                RecipientItem item = new RecipientItem();
                item.mContactType = contact.getType();
                item.mContactId = contact.getId();
                item.mName = contact.getName();
                item.mPhotoUrl = contact.getPhotoUrl();
                mRecipients.add(item);
            }
        }

        // After the list is rebuilt, suggestions are hidden, and updateGhostPill also clears the
        // typed text.
        mBubbleField.update();
        setSuggestionListVisibility(false);
        updateGhostPill();
    }

    public void addRecipients(List<RecipientItem> items) {
        addRecipientImpl(items);
        updateGhostPill();
    }

    public void addRecipient(RecipientItem recipient) {
        RecipientProvider provider = recipient.mProvider;
        // A provider that handles the click itself stops the add, and the ghost pill is not
        // updated.
        if(provider != null && provider.handleItemClick(recipient, mActivityInterface)) {
            return;
        }

        addRecipientImpl(recipient);
        updateGhostPill();
    }

    public void removeItem(RecipientItem item) {
        // List.remove uses equals and removes only the first match; the callback is sent even when
        // nothing matched.
        mRecipients.remove(item);
        mBubbleField.update();
        // Reverses the setHideSubText(true) made in addRecipientImpl once no recipients are left.
        if(mRecipients.isEmpty()) {
            mExistingThreadsAdapter.setHideSubText(false);
        }
        updateGhostPill();
        if(mActivityInterface != null) {
            mActivityInterface.recipientRemoved(item);
        }
    }

    public void resetRecipientUserIds(){
        // The shared set and each SuggestionAdapter's mAddedUserIds are cleared before the set is
        // rebuilt.
        mRecipientUserIds.clear();
        for (ISuggestionAdapter adapter : mProviderTypeToAdapter.values()) {
            if (adapter instanceof SuggestionAdapter) {
                ((SuggestionAdapter) adapter).mAddedUserIds.clear();
            }
        }

        // Zero ids are skipped. Example: recipients with ids 0, 7 and 7 leave the set as {7}.
        for(RecipientItem item : mRecipients) {
            int thisUserId = item.mUserId;
            if (thisUserId != 0) {
                mRecipientUserIds.add(thisUserId);
            }
        }
    }

    public void fetchNewResults(String searchText) {
        fetchNewResults(searchText, false);
    }

    public void fetchNewResults(String searchText, boolean forceSync) {
        // The ids are refreshed first so that adapters filtering against the shared set see the
        // current recipients.
        resetRecipientUserIds();
        // The blocked-identity cache is set up before any adapter queries.
        ViewUtil.getAccountInView(this).identityUtil().initBlockedCache();
        boolean someSyncedFinished = false;

        for (RecipientGroup group : getAdapterOrder(getContext())) {
            for (RecipientProviderType type : group.providers) {
                ISuggestionAdapter adapter = mProviderTypeToAdapter.get(type);
                if(adapter != null) {
                    // The non-short-circuit |= makes every adapter run its fetch, even after an
                    // earlier one reported true. When all of them return false, nothing is
                    // published here.
                    someSyncedFinished |= adapter.fetchNewResults(searchText, forceSync, mRecipients);
                }
            }
        }
        if(someSyncedFinished) {
            // Publishing and notifyDataSetChanged are posted because typed queries run this
            // method on the scheduler's worker thread.
            post(new Runnable() {
                @Override
                public void run() {
                    for (RecipientGroup group : getAdapterOrder(getContext())) {
                        for (RecipientProviderType type : group.providers) {
                            ISuggestionAdapter adapter = mProviderTypeToAdapter.get(type);
                            if(adapter != null) {
                                adapter.publishNewResults(false);
                            }
                        }
                    }
                    LOGGER.debug("notifyDataSetChanged");
                    mMergeAdapter.notifyDataSetChanged();
                    // The nested post places the hook and the scroll to row 0 in a later
                    // main-thread message than notifyDataSetChanged.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from the subclass hook or the selection is swallowed,
                            // so it does not propagate from the posted runnable.
                            try {
                                postFetchNewResults();
                                setListSelection(0);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    });
                }
            });
        }
    }

    public final void addRecipientImpl(List<RecipientItem> items) {
        List<RecipientItem> addedItems = new ArrayList<>();
        // Null or empty input returns before any callback is sent.
        if(items == null || items.isEmpty()) {
            return;
        }
        
        for(RecipientItem item : items) {
            // Duplicates are detected with equals. Example: with recipients [A] and items [A, B],
            // only B is added, and recipientAdded receives [B].
            if(!mRecipients.contains(item)) {
                mRecipients.add(item);
                addedItems.add(item);
                mBubbleField.update();
                mExistingThreadsAdapter.setHideSubText(true);
            }
        }
        
        // A single batched callback is sent, and only when something new was added.
        if(mActivityInterface != null && !addedItems.isEmpty()) {
            mActivityInterface.recipientAdded(addedItems);
        }
    }

    public final void addRecipientImpl(RecipientItem item) {
        // Single adds go through the list variant, so the activity hears about them through
        // recipientAdded(List), not the single-item overload.
        List<RecipientItem> items = new ArrayList<>(1);
        items.add(item);
        addRecipientImpl(items);
    }

    /**
     * Adds the entered text as a recipient if it is an email address or a valid mobile number.
     */
    public boolean resolveEnteredContactString() {
        return resolveEnteredContactString(mBubbleField.getText().toString(), true);
    }

    public boolean resolveEnteredContactString(String extraText, boolean addNonDelimitted) {
        // A null text never resolves.
        if (null == extraText) { return false; }

        int extraTextIndex = -1;
        // Only the text before the first comma, semicolon or space is considered. Example: "abc
        // def" stops at index 3 and yields "abc".
        for (int i = 0; i < extraText.length(); i++) {
            final char c = extraText.charAt(i);
            //Check if its a comma, semicolon or space
            if (c == ',' || c == ';' || c == ' ') {
                extraTextIndex = i;
                break;
            }
        }

        // With no separator, the whole text is kept only when addNonDelimitted is true; otherwise
        // resolution is abandoned.
        if (extraTextIndex >= 0) {
            extraText = extraText.subSequence(0, extraTextIndex).toString();
        } else if (!addNonDelimitted) {
            extraText = null;
        }
        
        // A leading separator gives an empty prefix, which ends here as well.
        if (TextUtils.isEmpty(extraText)) {
            LOGGER.debug("No extra text in field");
            return false;
        }
        
        // An email address becomes an EmailContacts recipient, with the text used for both name
        // and value; true tells callers the text was consumed.
        if (Patterns.EMAIL_ADDRESS.matcher(extraText).matches()) {
            addRecipient(new RecipientItem(RecipientProviderType.EmailContacts.getProvider(), extraText, extraText, ContactType.EMAIL));
            return true;
        } else if(MobileRegistrationUtil.isValidMobile(extraText)) {
            // A valid mobile number is added as an SMS recipient through the PhoneContacts
            // provider.
            addRecipient(new RecipientItem(RecipientProviderType.PhoneContacts.getProvider(), extraText, extraText, ContactType.SMS));
        } else {
            LOGGER.debug("Extra text wasn't an email");
        }
        
        return false;
    }

    public void toggleDeleteState(View v) {
        View avatarView = v.findViewById(R.id.avatar);
        TextView textView = (TextView) v.findViewById(R.id.text);
        View deleteButton = v.findViewById(R.id.close_btn);

        // Views without a close button are left unchanged; when one exists, the avatar and text
        // views are assumed to exist too.
        if (deleteButton != null) {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.bubble_item_contact_bg);
                textView.setTextColor(getResources().getColor(R.color.gray_5a));
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                textView.setTextColor(getResources().getColor(R.color.white));
                v.setBackgroundResource(R.drawable.bubble_item_contact_selected_bg);
            }
        }
    }
    
    /**
     * The ghost pill (aka the add bubble) will only show when there is exactly one recipient selected.
     * Once it has been hidden, mGhostPillWasHidden keeps it hidden when recipients are added.
     */
    public final void updateGhostPill() {
        // More than one recipient permanently sets the hidden flag.
        if(mRecipients.size() > 1) {
            mGhostPillWasHidden = true;
        }

        // Example: with zero recipients the pill is hidden; with one and the flag false it is
        // shown; after reaching two and going back to one it stays hidden.
        mBubbleField.setShowEndBubble(mGhostPillWasHidden || mRecipients.size() != 1 ? false : true);
        // Every path that adds recipients, removes one or replaces the list ends here, so the
        // typed text is always cleared.
        mBubbleField.getTextView().setText("");
    }
}
