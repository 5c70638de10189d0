/*
 * Shows one message thread's participants and its attached notes and notebooks in a ListView built
 * from a MergeAdapter, and lets the user mark participants for removal. onCreateView reads the
 * thread id, init builds the views, and loadData starts a background MessageThreadInfoAsyncTask
 * whose result is stored, passed to the observer and, if its thread id still matches, turned into
 * list sections by setListAdapter. Participant remove icons are shown only when the host is a
 * RemoveParticipantActivity. Once any participant is marked, the up button asks for confirmation
 * and removeParticipants runs an UpdateParticipantsAsyncTask that returns the removed identity ids
 * as the activity result. Dialog ids 4726 (confirm), 4727 (error) and 4728 (progress) are built in
 * buildDialog.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messages.CardUI;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.thrift.TException;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteProgressDialog;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.PuckBitmapConverter;
import com.evernote.util.StringUtils;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment to display the info of a message thread (participants, notes, notebooks)
 */
public class MessageThreadInfoFragment extends EvernotePageFragment {

    public static final Logger LOGGER = Logger.getLogger(MessageThreadInfoFragment.class);

    /**
     * True on non-public builds; it only gates debug logging.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Key under which onSaveInstanceState stores mThreadId and under which onCreateView looks it
     * up again after recreation.
     */
    public static final String SS_THREAD_ID = "SSThreadId";

    /**
     * These four names are both the MergeAdapter keys for the list sections and the values
     * excludeAdapter stores to suppress a section.
     */
    public static final String BUSINESS_USERS_ADAPTER = "BusinessUsersAdapter";

    public static final String EXTERNAL_PEOPLE_ADAPTER = "ExternalPeopleAdapter";

    public static final String NOTEBOOKS_ADAPTER = "NotebooksAdapter";

    public static final String NOTES_ADAPTER = "NotesAdapter";

    /**
     * Set in init only when the host activity implements MsgFragmentOwner, and used there to pick
     * the root background.
     */
    public MsgFragmentOwner mFragmentOwner;

    /**
     * The load currently in flight. loadData cancels it before starting a new one.
     */
    public MessageThreadInfoAsyncTask mMessageThreadInfoAsyncTask;

    /**
     * Guids of notes or notebooks being opened. Entries are added on the click path and removed by
     * the worker thread that opens them, so repeated taps are ignored meanwhile.
     */
    public Set<String> mOpenInProgress = new HashSet<>();

    public MergeAdapter mMergeAdapter;

    public ViewGroup mRoot;

    public ListView mListView;

    /**
     * Null means no inbound thread is known, and getThreadId then reports -1. A negative id makes
     * the fragment treat the thread as outbound.
     */
    public Long mThreadId;

    /**
     * Used only when the inbound id is negative, and also reported as -1 when null.
     */
    public Long mOutboundThreadId;

    public FrameLayout mMessageCardHolder;

    public LinearLayout mFooterView;

    /**
     * Created lazily once and reused by later setListAdapter calls. It is shown when the thread
     * has no notes or notebooks.
     */
    public MessageThreadGenericMessageCard mMessageCard;

    /**
     * Created lazily once and reused. It is shown when notes or notebooks exist.
     */
    public EvernoteTextView mMessageTip;

    /**
     * Single observer, replaced on each registration. It runs after every accepted load result.
     */
    public Runnable mThreadInfoObserver;

    /**
     * Last result delivered by the load task, kept for hasAttachments and the observer.
     */
    public MessageThreadInfoResult mThreadInfoResult = null;

    /**
     * Participants toggled for removal. A non-empty set swaps the up icon for the done icon and
     * makes the home click show the confirmation dialog.
     */
    public Set<MessageContact> mContactsToRemove = new HashSet<>();

    /**
     * Section names skipped by setListAdapter. An entry added after the list is built takes effect
     * only on the next load.
     */
    public List<String> mAdaptersToExclude = new ArrayList<>();

    /**
     * Stays true while a removal request is running, so a second request is ignored. Both task
     * callbacks clear it.
     */
    public boolean mRemovingParticipants = false;

    /**
     * The title and description are assigned just before dialog 4727 is shown and are read when
     * that dialog is built.
     */
    public String mErrorMessageTitle;

    public String mErrorMessageDesc;

    /**
     * The four fields below are filled once in init. They supply the toolbar icons and the
     * remove-icon colours used by the item click handler.
     */
    public Drawable mUpNavigationDrawable;

    public Drawable mDoneIconDrawable;

    public int mRemoveIconGrey;

    public int mRemoveIconRed;

    public MessageThreadInfoFragment() {
    }

    @Override
    public String getFragmentName() {
        return "MessageThreadInfoFragment";
    }

    @Override
    public int getDialogId() {
        return 4725;
    }

    /**
     * Replaces any earlier observer. If a result has already loaded, the new observer runs at
     * once, so a caller that registers late still gets notified.
     */
    @UiThread
    public void observeThreadInfoUpdates(Runnable r) {
        mThreadInfoObserver = r;
        if (mThreadInfoResult != null && mThreadInfoObserver != null) {
            mThreadInfoObserver.run();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            LOGGER.debug("onCreate - savedInstanceState is null = " + (savedInstanceState == null));
        }

        // The parent fragment is cast to EvernoteFragment, so this fragment is expected to be
        // nested in one.
        this.setParents(this.mActivity, (EvernoteFragment) this.getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) {
            LOGGER.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null));
        }
        // Only the saved-state bundle is passed. "ExtraThreadId" and SS_THREAD_ID are the keys,
        // and the latter matches what onSaveInstanceState writes.
        Bundle args = savedInstanceState;

        this.mThreadId = (Long) getBundleParameter(args, "ExtraThreadId", SS_THREAD_ID);
        GATracker.trackPageView("/workChat_conversation_details");
        // init builds the view tree and starts the first load.
        return init(inflater, container);
    }

    /**
     * Only affects setListAdapter, so call it before data arrives. Duplicate names are harmless
     * because the list is only queried with contains.
     */
    public void excludeAdapter(String adapterName) {
        mAdaptersToExclude.add(adapterName);
    }

    /**
     * Asks for confirmation before removing the selected participants from the
     * current thread; otherwise navigates up as usual.
     */
    @Override
    public void onHomeIconClicked() {
        // Any marked participant turns the up action into a removal step that needs confirmation.
        if (mContactsToRemove != null && mContactsToRemove.size() > 0) {
            betterShowDialog(4726);
        } else { // Let the super class handle it
            super.onHomeIconClicked();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the inbound id is saved. An outbound thread id is not kept across recreation.
        if (mThreadId != null) {
            outState.putLong(SS_THREAD_ID, mThreadId);
        }
    }

    @Override
    public Dialog buildDialog(int id) {

        switch (id) {
            case 4726:
                return createRemoveParticipantConfirmationDialog();
            case 4727:
                return createErrorDialog();
            case 4728:
                return buildRemoveParticipantProgressDialog();
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * setCancelable(false) blocks back presses and outside touches, so the finishing cancel
     * listener runs only if the dialog is cancelled from code.
     */
    public EvernoteProgressDialog buildRemoveParticipantProgressDialog() {
        EvernoteProgressDialog dialog = new EvernoteProgressDialog(mActivity);
        dialog.setMessage(mActivity.getString(R.string.removing));
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LOGGER.debug("Dialog cancelled, so exit");
                mActivity.finish();
            }
        });
        return dialog;
    }

    /**
     * Rebuilds the whole list each call with a new MergeAdapter. A first pass counts the
     * non-empty, non-excluded sections so each sub-adapter can be told whether it is last. A
     * second pass adds them in fixed order: external people, business users, notes, notebooks.
     * Example: external empty, three business users, two notes and notebooks excluded gives
     * numSubAdapters 2. Business is added at 0 with count becoming 1, so it is not last. Notes is
     * added at 1 with count becoming 2, so it is last.
     */
    public void setListAdapter(List<MessageContact> businessUsers, List<MessageContact> externalPeople,
            List<MessageThreadInfoListAdapter.AttachmentItem> notebooks, List<MessageThreadInfoListAdapter.AttachmentItem> notes) {

        mMergeAdapter = new MergeAdapter(mParentActivity);

        final FragmentActivity parentActivity = getFragmentParentActivity();

        Resources res = mParentActivity.getResources();

        // Is there at least 1 (sub)adapter coming up?
        int count = 0;
        if (externalPeople != null && externalPeople.size() > 0 && !mAdaptersToExclude.contains(EXTERNAL_PEOPLE_ADAPTER)) {
            count++;
        }
        if (businessUsers != null && businessUsers.size() > 0 && !mAdaptersToExclude.contains(BUSINESS_USERS_ADAPTER)) {
            count++;
        }
        final boolean notesExist = notes != null && notes.size() > 0 && !mAdaptersToExclude.contains(NOTES_ADAPTER);
        if (notesExist) {
            count++;
        }
        final boolean notebooksExist = notebooks != null && notebooks.size() > 0 && !mAdaptersToExclude.contains(NOTEBOOKS_ADAPTER);
        if (notebooksExist) {
            count++;
        }
        final int numSubAdapters = count;
        // count is reset and reused as the insertion index, and after each increment it is
        // compared with the total to detect the last section.
        count = 0;

        if (externalPeople != null && externalPeople.size() > 0 && !mAdaptersToExclude.contains(EXTERNAL_PEOPLE_ADAPTER)) {
            // In business, external people get their own block.
            // In non-business, there is a single block with a title of "People".
            int blockNameId;
            // For business accounts, external people get their own labelled block. Otherwise this
            // is the only people block and is titled "People".
            if (getAccount().info().isUserBusiness()) {
                blockNameId = R.string.message_thread_info_external;
            } else {
                blockNameId = R.string.message_thread_info_people;
            }
            MessageThreadInfoListAdapter externalPeopleAdapter = new MessageThreadInfoListAdapter(parentActivity, getAccount(),
                    res.getString(blockNameId), externalPeople);
            mMergeAdapter.addAdapter(count++, EXTERNAL_PEOPLE_ADAPTER, externalPeopleAdapter);
            externalPeopleAdapter.setIsLastAdapter(count == (numSubAdapters));
            // Remove icons are enabled only on participant sections and only inside
            // RemoveParticipantActivity. Note and notebook sections never get them.
            externalPeopleAdapter.showParticipantRemoveIcon(mParentActivity instanceof RemoveParticipantActivity);
        }
        if (businessUsers != null && businessUsers.size() > 0 && !mAdaptersToExclude.contains(BUSINESS_USERS_ADAPTER)) {

            MessageThreadInfoListAdapter businessUsersAdapter = new MessageThreadInfoListAdapter(parentActivity, getAccount(),
                    getAccount().info().getBusinessName(), businessUsers);
            mMergeAdapter.addAdapter(count++, BUSINESS_USERS_ADAPTER, businessUsersAdapter);
            businessUsersAdapter.setIsLastAdapter(count == (numSubAdapters));
            businessUsersAdapter.showParticipantRemoveIcon(mParentActivity instanceof RemoveParticipantActivity);
        }
        if (notesExist) {
            MessageThreadInfoListAdapter noteAdapter = new MessageThreadInfoListAdapter(parentActivity, getAccount(),
                    res.getString(R.string.message_thread_info_notes), notes);
            mMergeAdapter.addAdapter(count++, NOTES_ADAPTER, noteAdapter);
            noteAdapter.setIsLastAdapter(count == (numSubAdapters));
        }
        if (notebooksExist) {
            MessageThreadInfoListAdapter notebookAdapter = new MessageThreadInfoListAdapter(parentActivity, getAccount(),
                    res.getString(R.string.message_thread_info_notebooks), notebooks);
            mMergeAdapter.addAdapter(count++, NOTEBOOKS_ADAPTER, notebookAdapter);
            notebookAdapter.setIsLastAdapter(count == (numSubAdapters));
        }

        // The hint footer appears only on phones and only while the account preference records no
        // attachment made in work chat. It is emptied and rebuilt on every call.
        if (!TabletUtil.isTablet() && !getAccount().pref().ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT.getValue()) {
            mFooterView.removeAllViews();

            final View footerView;
            // With attachments present a short text tip is used. Otherwise a full card invites the
            // user to attach a note or notebook.
            if (notesExist || notebooksExist) {
                if (mMessageTip == null) {
                    mMessageTip = new EvernoteTextView(mParentActivity);
                    mMessageTip.setTypeface(EvernoteFont.ROBOTO_LIGHT.getTypeface(getContext()));
                    mMessageTip.setTextSize(12);
                    mMessageTip.setTextColor(mParentActivity.getResources().getColor(R.color.en_enabled_grey));
                    int padding = Utils.convertToPx(20.0f);
                    // Top padding is 1.5 times the side padding. It is applied to the footer
                    // container only when the tip is first created.
                    mFooterView.setPadding(padding, (int) (padding * 1.5), padding, padding);
                    addWorkChatIcon(mMessageTip, R.string.tooltip_attach_note_or_nb);
                }
                footerView = mMessageTip;
            } else {
                if (mMessageCard == null) {
                    mMessageCard = new MessageThreadGenericMessageCard(mParentActivity, getAccount(),
                            R.string.messagecard_attach_note_or_nb_title,
                            R.string.messagecard_attach_note_or_nb_body, 0);
                    mMessageCard.setDismissVisibility(false);
                    mMessageCard.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    mMessageCard.setBodyGravity(Gravity.CENTER_HORIZONTAL);
                    // An action set whose size is zero, so the card offers no buttons and any
                    // action reported is simply consumed.
                    mMessageCard.setActions(new CardUI.CardActions() {
                        /**
                         * Consumes every action taken on the card.
                         *
                         * @param actionId
                         * @return true to consume event
                         */
                        @Override
                        public boolean actionTaken(int actionId) {
                            return true;
                        }

                        @Override
                        public String getText(int actionId) {
                            return null;
                        }

                        @Override
                        public int size() {
                            return 0;
                        }
                    });
                }
                // The holder is cleared first so repeated calls do not stack card views inside it.
                mMessageCardHolder.removeAllViews();
                mMessageCardHolder.addView(mMessageCard.getViewWithoutCardBackground(mParentActivity, null));
                footerView = mMessageCardHolder;
                // The card body TextView inside the holder gets the same glyph-decorated tooltip
                // text as the tip.
                addWorkChatIcon((EvernoteTextView) footerView.findViewById(R.id.card_body), R.string.tooltip_attach_note_or_nb);
            }
            mFooterView.addView(footerView);
        } // if (!TabletUtil.isTablet() && !getAccount().pref().ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT.getValue()

        mListView.setAdapter(null);
        mListView.setAdapter(mMergeAdapter);
    }

    /**
     * Builds the tooltip text by replacing "%s" in the message with the puck glyph string. The
     * span offsets use the position of the first "%s", so the message must contain it, because
     * index -1 would make setSpan fail. The glyph is assumed to be one character, since its
     * typeface, colour and 1.5x size spans cover index to index+1. Example: "Tap %s to share"
     * gives index 4, and the glyph spans cover only character 4.
     */
    public final void addWorkChatIcon(EvernoteTextView placeholder, int messageResId) {

        String message = mParentActivity.getString(messageResId);
        String placeHolder = mParentActivity.getString(R.string.puck_share_notebook);
        int index = message.indexOf("%s");
        message = message.replace("%s", placeHolder);
        SpannableStringBuilder tooltipLinksBuilder = new SpannableStringBuilder(message);
        Typeface puckTypeface = EvernoteFont.PUCK.getTypeface(Evernote.getEvernoteApplicationContext());
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) placeholder.getTextSize(), false);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(puckTypeface);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                mParentActivity.getResources().getColor(R.color.pref_dark_elephant));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
        tooltipLinksBuilder.setSpan(absoluteSizeSpan, 0, index, 0);
        tooltipLinksBuilder.setSpan(typefaceSpan, index, index + 1, 0);
        tooltipLinksBuilder.setSpan(colorSpan, index, index + 1, 0);
        tooltipLinksBuilder.setSpan(relativeSizeSpan, index, index + 1, 0);
        tooltipLinksBuilder.setSpan(absoluteSizeSpan, index + 1, message.length(), 0);
        placeholder.setText(tooltipLinksBuilder);
    }

    /**
     * Load callbacks may run off the main thread, so the change is posted to the UI thread.
     * Without an activity the change is dropped and a warning is logged.
     */
    public void updateProgressBarVisiblityOnUIThread(final boolean visible) {
        if (Utils.isMainThread()) {
            this.setProgressBarVisibility(visible);
        } else {
            Activity act = getFragmentParentActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarVisibility(visible);
                    }
                });
            } else {
                LOGGER.warn("updateProgressBarVisiblityOnUIThread - called from background thread and getFragmentParentActivity() returned null");
            }
        }
    }

    public long getThreadId() {
        // -1 marks an unknown thread. Unboxing the null would throw.
        return mThreadId == null ? -1 : mThreadId;
    }

    public long getOutboundThreadId() {
        return mOutboundThreadId == null ? -1 : mOutboundThreadId;
    }

    /**
     * @return getThreadId() for inbound messages, or getOutboundThreadId() for outbound messages
     */
    public final long getInfoRequestThreadId() {
        // A negative inbound id means the thread is outbound. Example: mThreadId null gives -1, so
        // the outbound id is requested instead.
        final boolean isOutbound = getThreadId() < 0;
        return isOutbound ? getOutboundThreadId() : getThreadId();
    }

    /**
     * Sets both ids, then reloads. loadData cancels any load still running for the old ids.
     */
    public void updateThreadId(long threadId, long outboundThreadId) {
        mThreadId = threadId;
        mOutboundThreadId = outboundThreadId;
        loadData(false);
    }

    /**
     * Caches icons and colours, inflates the layout, wires item clicks, attaches an empty footer
     * container and starts the first load. The footer is added before any adapter is set, which
     * older ListView versions require.
     */
    public final View init(LayoutInflater inflater, final ViewGroup container) {

        if (DEBUG) {
            LOGGER.debug("init - called");
        }

        mUpNavigationDrawable = mActivity.getResources().getDrawable(R.drawable.ic_back_green);
        mDoneIconDrawable = new BitmapDrawable(PuckBitmapConverter
                .getIconBitmap(mParentActivity, mParentActivity.getString(R.string.puck_check), EvernoteFont.PUCK,
                        mParentActivity.getResources().getDimension(R.dimen.h1), com.obnevio.album.R.attr.iconsPrimary));
        mRemoveIconGrey = mActivity.getResources().getColor(R.color.en_enabled_grey);
        mRemoveIconRed = mActivity.getResources().getColor(R.color.work_chat_block_red);

        // In removal mode the screen title changes to the remove-people text.
        if (mParentActivity instanceof RemoveParticipantActivity) {
            setScreenTitle(mActivity.getString(R.string.remove_people));
        }

        mRoot = (ViewGroup) inflater.inflate(R.layout.message_thread_info_layout, container, false);
        if (mParentActivity instanceof MsgFragmentOwner) {
            mFragmentOwner = (MsgFragmentOwner) mParentActivity;
            mRoot.setBackgroundResource(mFragmentOwner.getFragmentBackgroundResId());
        }

        mListView = (ListView) mRoot.findViewById(R.id.message_thread_info_list_view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter from the parent wraps the MergeAdapter because of the footer, and
                // getItem resolves the row to the underlying note, notebook or contact.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof MessageThreadInfoListAdapter.AttachmentItem) {
                    MessageThreadInfoListAdapter.AttachmentItem attachment = (MessageThreadInfoListAdapter.AttachmentItem) item;
                    if (attachment.type == MessageAttachmentType.NOTE) {
                        viewNote(new NoteLinkHelper.NoteLinkInfo(attachment.guid, attachment.shardId, attachment.noteStoreUrl, attachment.ownerUserId));
                    } else if (attachment.type == MessageAttachmentType.NOTEBOOK) {
                        viewNotebook(new NoteLinkHelper.NoteLinkInfo(attachment.guid, attachment.shardId, attachment.noteStoreUrl, attachment.ownerUserId));
                    }
                } else if (item instanceof MessageContact) {
                    // Contact clicks act only when the clicked view is the remove icon (id
                    // remove_user). That view is cast to TextView to recolour it.
                    switch (view.getId()) {
                        case R.id.remove_user:
                            final MessageContact user = (MessageContact) item;
                            TextView removeIconTV = (TextView) view;
                            // Each tap toggles membership. The icon turns red when marked and back
                            // to grey when unmarked.
                            if (mContactsToRemove.contains(user)) {
                                mContactsToRemove.remove(user);
                                removeIconTV.setTextColor(mRemoveIconGrey);
                            } else {
                                mContactsToRemove.add(user);
                                removeIconTV.setTextColor(mRemoveIconRed);
                            }
                            // The done icon shows while at least one participant is marked, and
                            // the up icon shows when none are. onHomeIconClicked follows the same
                            // set.
                            Toolbar toolbar = mParentFragment.getToolbar();
                            if (toolbar != null) {
                                if (mContactsToRemove != null && mContactsToRemove.size() > 0) {
                                    toolbar.setNavigationIcon(mDoneIconDrawable);
                                } else {
                                    toolbar.setNavigationIcon(mUpNavigationDrawable);
                                }
                            }
                            break;
                    }
                }
            }
        });

        // Inflated without a parent. setListAdapter later puts it into the footer when the attach
        // card is needed.
        mMessageCardHolder = (FrameLayout) inflater.inflate(R.layout.work_chat_message_card, null, false);
        mFooterView = new LinearLayout(mParentActivity);
        mFooterView.setGravity(Gravity.CENTER_HORIZONTAL);
        mListView.addFooterView(mFooterView, null, false);
        loadData(true);
        return mRoot;
    }

    /**
     * Starts a fresh background load of the thread info. It aborts without loading when there is
     * no activity or no usable thread id. fromInit is only logged.
     */
    public final void loadData(boolean fromInit) {

        if (DEBUG) {
            LOGGER.debug("loadData - calledFromInit = " + fromInit);
        }

        if (mMessageThreadInfoAsyncTask != null) {
            if (DEBUG) {
                LOGGER.debug("loadData - called; mMessageThreadInfoAsyncTask is not null; canceling existing task");
            }
            mMessageThreadInfoAsyncTask.cancel(true);
            mMessageThreadInfoAsyncTask = null;
        }

        final FragmentActivity parentActivity = getFragmentParentActivity();
        if (parentActivity == null) {
            LOGGER.error("loadData - getFragmentParentActivity() returned null; aborting");
            return;
        }

        // Computed once here, so the request and its later id check agree on direction even if the
        // ids change meanwhile.
        final boolean isOutbound = getThreadId() < 0;
        final long threadIdForInfoRequest = getInfoRequestThreadId();
        // -1 means the chosen inbound or outbound id was never set.
        if (threadIdForInfoRequest == -1) {
            LOGGER.error("loadData - threadIdForInfoRequest is -1L; aborting");
            return;
        }

        updateProgressBarVisiblityOnUIThread(true);

        mMessageThreadInfoAsyncTask = new MessageThreadInfoAsyncTask(parentActivity, getAccount(),
                threadIdForInfoRequest, isOutbound,
                new IAsyncTaskResult<MessageThreadInfoResult>() {

                    @Override
                    public void cancelled() {
                        updateProgressBarVisiblityOnUIThread(false);
                    }

                    @Override
                    public void result(Exception e, MessageThreadInfoResult data) {

                        // Null data is treated as failure, whatever the exception. The progress
                        // bar is hidden and the list is left as it was.
                        if (data == null) {
                            LOGGER.error("loadData/result - data is null; aborting", e);
                            updateProgressBarVisiblityOnUIThread(false);
                            return;
                        }

                        if (getFragmentParentActivity() == null) {
                            LOGGER.error("loadData/result - getFragmentParentActivity() is null; aborting");
                            return;
                        }

                        // make sure fragment is still added and not being removed
                        if (!isAdded() || isRemoving()) {
                            LOGGER.error("loadData/result - fragment is not added or is being removed; aborting");
                            return;
                        }

                        // The result is stored and the observer is notified before the id check. A
                        // mismatch, meaning the ids changed after this request started, only stops
                        // the list rebuild.
                        mThreadInfoResult = data;
                        if (mThreadInfoObserver != null) {
                            mThreadInfoObserver.run();
                        }

                        if (mThreadInfoResult.isOutbound) {
                            if (mThreadInfoResult.threadId != getOutboundThreadId()) {
                                LOGGER.warn("loadData/result - getOutboundThreadId() and result.threadId do not match; aborting");
                                return;
                            }
                        } else {
                            if (mThreadInfoResult.threadId != getThreadId()) {
                                LOGGER.warn("loadData/result - getThreadId() and result.threadId do not match; aborting");
                                return;
                            }
                        }

                        updateProgressBarVisiblityOnUIThread(false);

                        setListAdapter(mThreadInfoResult.businessUsers,
                                mThreadInfoResult.externalPeople,
                                mThreadInfoResult.notebooks,
                                mThreadInfoResult.notes);
                    }
                });

        // The thread pool runs this load concurrently with other AsyncTasks instead of queuing it
        // on the default serial executor.
        mMessageThreadInfoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshData() {
        loadData(false);
    }

    /**
     * Answers from the last loaded result only, so it is false before the first load completes.
     */
    public boolean hasAttachments() {
        if (mThreadInfoResult != null) {
            if (mThreadInfoResult.notebooks != null && mThreadInfoResult.notebooks.size() > 0) {
                return true;
            }
            if (mThreadInfoResult.notes != null && mThreadInfoResult.notes.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public final Dialog createRemoveParticipantConfirmationDialog() {
        List<String> names = new ArrayList<>();
        // Names follow the set's iteration order, which a HashSet does not define.
        for (MessageContact person : mContactsToRemove) {
            names.add(person.contact.getName());
        }
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
        builder.setMessage(String.format(mActivity.getString(R.string.remove_chat_participant_message),
                IdentityUtil.formatNames(mActivity, names)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal starts first, and then the confirmation dialog is removed.
                removeParticipants();
                betterRemoveDialog(4726);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                betterRemoveDialog(4726);
            }
        });
        return builder.create();
    }

    public final Dialog createErrorDialog() {
        // OK closes every dialog and keeps the screen open. Try again closes them and calls
        // removeParticipants once more, which rechecks the network.
        return new ENAlertDialogBuilder(mActivity).setTitle(mErrorMessageTitle).setMessage(mErrorMessageDesc)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close dialog, keep the activity opened
                        betterRemoveAllDialogs();
                    }
                }).setPositiveButton(mActivity.getString(R.string.try_again).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // remove all dialogs currently showing
                        betterRemoveAllDialogs();
                        // try again
                        removeParticipants();
                    }
                })
                .create();
    }

    public void removeParticipants() {
        // Ignored while a removal is already running.
        if (mRemovingParticipants) {
            return;
        }

        // When offline, no request is sent and the flag stays false, so the error dialog's retry
        // can try again.
        if (Utils.isNetworkUnreachable(mActivity)) {
            mErrorMessageTitle = mActivity.getString(R.string.offline_title);
            mErrorMessageDesc = mActivity.getString(R.string.offline_message);
            betterShowDialog(4727);
        } else {
            // The flag is set before the progress dialog and task start. Both task callbacks clear
            // it.
            mRemovingParticipants = true;
            // Show a progress dialog
            betterShowDialog(4728);

            // Identity ids are captured once. The same list is passed to the task and reported
            // back on success.
            ArrayList<Long> identityList = new ArrayList<>();
            for (MessageContact person : mContactsToRemove) {
                identityList.add(person.identityId);
            }
            UpdateParticipantsAsyncTask removeParticipantsTask = new UpdateParticipantsAsyncTask(getAccount(), mThreadId,
                    new IAsyncTaskResult() {

                        @Override
                        public void cancelled() {
                            mRemovingParticipants = false;
                            // Once mbIsExited is set, the callback skips all dialog handling and
                            // only clears the flag.
                            if (mbIsExited) {
                                return;
                            }
                            betterRemoveDialog(4728);
                        }

                        @Override
                        public void result(Exception e, Object data) {
                            mRemovingParticipants = false;
                            if (mbIsExited) {
                                return;
                            }
                            betterRemoveDialog(4728);
                            // An exception or a null result counts as failure.
                            if (e != null || data == null) {
                                LOGGER.debug("Failed to remove participants", e);
                                mErrorMessageTitle = "";
                                // The offline text is used only when the failure is a TException
                                // and the network is now unreachable. Anything else gets the
                                // generic message with an empty title.
                                if (e instanceof TException && Utils.isNetworkUnreachable(mActivity)) {
                                    mErrorMessageTitle = mActivity.getString(R.string.offline_title);
                                    mErrorMessageDesc = mActivity.getString(R.string.offline_message);
                                } else {
                                    mErrorMessageTitle = "";
                                    mErrorMessageDesc = mActivity.getString(R.string.error_message_generic);
                                }
                                betterShowDialog(4727);
                            } else {
                                // On success the removed ids are copied into a long[] under
                                // "participants_removed", the result is set to RESULT_OK, and the
                                // activity finishes.
                                Intent intent = new Intent();
                                long[] idsArray = new long[identityList.size()];
                                for (int i = 0; i < identityList.size(); i++) {
                                    Long id = identityList.get(i);
                                    idsArray[i] = id;
                                }
                                intent.putExtra("participants_removed", idsArray);
                                setResult(Activity.RESULT_OK, intent);
                                finishActivity();
                            }
                        }
                    });
            removeParticipantsTask.setParticipantsToRemove(identityList);
            removeParticipantsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens a notebook attachment on a new plain thread. A guid already in mOpenInProgress is
     * ignored. The finally block always removes it, even if opening throws, so a later tap can try
     * again.
     */
    public void viewNotebook(final NoteLinkHelper.NoteLinkInfo info) {

        if (mOpenInProgress.contains(info.guid)) {
            LOGGER.warn("viewNotebook: already attempting to open, ignore");
            return;

        }

        LOGGER.debug("viewNotebook: " + info.guid);
        mOpenInProgress.add(info.guid);
        new Thread() {

            @Override
            public void run() {

                try {

                    boolean success = getAccount().messages().openNotebookAttachment(mParentFragment, mHandler, info, mThreadId);

                    if (!success) {
                        LOGGER.error("Couldn't view notebook");
                    }

                } finally {
                    mOpenInProgress.remove(info.guid);
                }
            }

        }.start();

    }

    /**
     * Mirrors viewNotebook for notes, passing false as the last argument to openNoteAttachment.
     * The same guid check stops duplicate opens while one is running.
     */
    public void viewNote(final NoteLinkHelper.NoteLinkInfo info) {

        if (mOpenInProgress.contains(info.guid)) {
            LOGGER.warn("viewNote: already attempting to open, ignore");
            return;

        }

        LOGGER.debug("viewNote: " + info.guid);
        mOpenInProgress.add(info.guid);
        new Thread() {

            @Override
            public void run() {

                try {

                    boolean success = getAccount().messages().openNoteAttachment(mParentFragment,
                            mHandler, info, mThreadId, false);

                    if (!success) {
                        LOGGER.error("Couldn't view notebook");
                    }

                } finally {
                    mOpenInProgress.remove(info.guid);
                }
            }

        }.start();
    }
}
