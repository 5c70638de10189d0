package com.evernote.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.engine.comm.CommEngine;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.messages.CardUI;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageCardDialog;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.notebook.NotebookRenameUtil;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import ext.android.content.ContextKt;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NoteListFragment extends EvernoteFragment implements
        EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener,
        MessageManager.CardHolder,
        Tutorial.TutorialHandler,
        NoteListEventInterface,
        PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider , ProgressAsyncTask.Callback,
        ActionBarInterface,
        FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public boolean mShouldRefreshPermissions = true;
    public boolean mbHandleScroll;
    public ViewGroup mEmptyView;
    public NotesFilter mCurrentFilter;
    public ListConverter mAdapter = null;
    public ListView mListView;
    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;
    public String mSelectedGuid;
    public EvernoteThrottler<Void> mScheduler;
    public String mNotebookGuid;
    public ISkittles mSkittles;

    @Nullable
    public NotesHelper mEntityHelper;

    public NotebookRenameUtil mNotebookRenameUtil;

    @Inject
    public OfflineNotebookFreeTrialExperiment offlineNotebookFreeTrialExperiment;

    @Inject
    public OfflineNotebookHeadlineExperiment offlineNotebookHeadlineExperiment;

    // this is a runnable we want to execute whenever the entity helper is next ready
    @Nullable
    public Runnable mMoveWhenEntityHelperIsReadyRunnable;

    public SwitchCompatFix mOfflineNotebookSwitch;

    /**
     * Guards teardown in onDestroy, so message removal, the exit flag and the release of adapter,
     * helper and executor happen as one step for any code that also locks on this object.
     */
    public final Object mLock = new Object();

    public boolean mbExited = false;

    /**
     * Clamped to the last loaded row in onNextChunk.
     */
    public int mSelectedPosition = 0;

    public int mReminderCount = 0;

    public int mHiddenReminderCount = 0;

    /**
     * Reset to 0 in onDestroy when the executor is shut down.
     */
    public int mWritesInProgress = 0;

    /**
     * One worker thread, so background tasks run one at a time in submit order. onDestroy shuts it
     * down with shutdownNow and nothing here creates a new one, so submitting after destroy is
     * rejected.
     */
    public volatile ExecutorService mBackgroundExecutor
            = Executors.newSingleThreadExecutor();
    public SkittleTutorialPrompt mSkittleTutorialPrompt;

    public MaterialTapTargetPrompt mTutorialTargetPrompt;

    public TutorialTargetPromptCallback mTutorialTargetPromptCallback;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cards and listeners are set up after init has built the root view they attach to.
        View rootView = init(inflater, container, savedInstanceState, TabletUtil.isTablet());
        initCardViews();
        setListeners();
        maybeShowFreeTrialInterstitial();

        if (getCurrentIntent() != null && getCurrentIntent().hasExtra("FILTER_BY")) {
            getCurrentIntent().getIntExtra("FILTER_BY", 4);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            removeServiceLevelChangedListener();
            removeNotebookRenameListener();
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }

        synchronized (this.mLock) {

            // Pending list-update messages are dropped before the adapter and helper are released
            // below; onNextChunk posts message 100, which would otherwise reach a cleared adapter.
            mHandler.removeMessages(100);
            mHandler.removeMessages(5);
            // Clear all references
            mbExited = true;
            if (mAdapter != null) {
                mAdapter.clean();
                mAdapter = null;
            }
            if (mEntityHelper != null) {
                mEntityHelper.clean();
                setEntityHelper(null);
            }
            if (mListView != null) {
                mListView.setAdapter(null);
            }
            if (mBackgroundExecutor != null) {
                // shutdownNow interrupts the running task and drops queued ones without running
                // them, so those writes never finish and the count is reset here instead.
                mWritesInProgress = 0;
                mBackgroundExecutor.shutdownNow();
            }
            // The parent teardown runs while mLock is still held, after this fragment's references
            // are cleared.
            super.onDestroy();
        }

        // The scheduler and the CommEngine cleanup run outside the lock.
        if (mScheduler != null) {
            mScheduler.destroy();
            mScheduler = null;
        }
        CommEngine.getInstance().cleanUpAfterEmbeddedViewParentOnDestroy();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so view references and the pending move runnable are
        // dropped here, and scroll handling is turned off.
        mbHandleScroll = false;

        mEmptyView = null;
        mMoveWhenEntityHelperIsReadyRunnable = null;
        mHomeHeaderSelectBarView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The detach broadcast is only sent while an activity reference is still held.
        if (mActivity != null) {
            ContextKt.sendEvernoteBroadcast(mActivity, new Intent("NOTE_LIST_FRAGMENT_DETACHED"));
        }
    }

    public void onGuidUpdated(String oldGuid, String newGuid) {
        // Switches the notebook filter to the new guid when the notebook shown here got a new one
        if (mIntent == null || mCurrentFilter == null ||
            oldGuid == null || newGuid == null) {
            return;
        }
        // Only the notebook filter (2) reacts; the -1 default makes a missing FILTER_BY extra
        // return early.
        if (2 != mIntent.getIntExtra("FILTER_BY", -1)) {
            return;
        }
        final String id = mIntent.getStringExtra("KEY");
        final String LinkedNotebookGuid = mIntent.getStringExtra("LINKED_NB");
        LOGGER.info(String.format("onGuidUpdated(): Original(from intent):%s  Old= %s New=%s \nFiltered=%s mNotebookGuid=%s",
                id, oldGuid, newGuid, mCurrentFilter.getFilterKey(), "" + mNotebookGuid));

        // The new guid must not be the one the current filter already works with.
        if (id != null && id.equals(oldGuid) && !newGuid.equals(mCurrentFilter.getFilterKey())) {
            // The linked notebook guid moves to the new guid only when it equals the renamed one;
            // otherwise it is kept. Example: KEY "a", LINKED_NB "a", old "a", new "b" gives
            // setFilter(2, "b", "b"); with LINKED_NB "x" it gives setFilter(2, "b", "x").
            String linkedGuid = id.equals(LinkedNotebookGuid) ? newGuid : LinkedNotebookGuid;
            mCurrentFilter.setFilter(2, newGuid, linkedGuid);
            if (mAdapter != null && mActivity != null) {
                ((EvernoteFragmentActivity) mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        mAdapter.notifyDataSetChanged(null);
                        getNotesCount();
                        setScrollHeaderVisibility(View.GONE);
                    }
                });
            }
            // Permissions are refreshed on the next refresh because the notebook guid changed.
            mShouldRefreshPermissions = true;
            refresh();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Builds the dialog for each id this fragment owns; every other id goes to the parent.
        Dialog dialog;
        switch (id) {
            case 2103: {
                dialog = createDeleteNotesDialog();
                break;
            }
            case 2114: {
                SpotlightDialog dlg = new SpotlightDialog(this.mActivity);
                dlg.addSpotlight(new SpotlightView.Spotlight(this.mActivity, R.id.note_list_share));
                dlg.setDrawOutline(false);
                dlg.setTitle(R.string.fd_share_notebook_dlg_title);
               dlg.setMessage(R.string.fd_share_notebook_dlg_txt);
                dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    public void onDismiss(DialogInterface dialog) {
                        LOGGER.debug("onDismiss");
                        removeShareNBHelp();
                    }
                });
                dialog = dlg;
                break;
            }
            case 2108: {
                dialog = DialogUtil.getAlertDialogBuilder(this.mActivity)
                        .setTitle(R.string.shortcuts_too_many_title)
                        .setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        betterRemoveDialog(2108);
                                    }
                                }
                        ).create();
                break;
            }
            case 2135: {
                dialog = createNotebookDeletedDialog();
            }
            break;
            case 2117:
            case 2127: {
                // Id 2127 differs from 2117 only in the OK action: it also opens fragment 3750 and
                // does not show the next message dialog.
                boolean showWorkChat = (id == 2127);
                int rawResource = TabletUtil.isTablet() ? R.raw.explore_evernote_tablet : R.raw.explore_evernote_phone;

                final MessageCard card = new MessageCard(mActivity,
                        getAccount(),
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body,
                        rawResource, R.color.card_inspire_menu_bg);

                final MessageCardDialog dlg = new MessageCardDialog(mActivity, getAccount().info(), card);

                card.setDismissVisibility(false);
                final boolean launchWorkChat = showWorkChat;
                card.setActions(new CardUI.CardActions() {

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0: return mActivity.getString(R.string.ok);
                            default: return null;
                        }
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        switch (index) {
                            case 0:
                                if (launchWorkChat) {
                                    // Display the work chat fragment
                                    final Intent intent = new Intent();
                                    intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                                    intent.putExtra("FRAGMENT_ID", 3750);
                                    mActivity.startActivity(intent);
                                }
                                InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                                dlg.dismiss();
                                if (!launchWorkChat) {
                                    MessageManager.getInstance().showDialog(mActivity,getAccount(),
                                            DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                                }
                                break;
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                });
                // Cancelling always shows the next message dialog, even for 2127, where OK does
                // not.
                dlg.setOnCancelListener((di) -> {
                    InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                    dlg.dismiss();
                    MessageManager.getInstance().showDialog(mActivity, getAccount(),
                            DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                });
                dialog = dlg;
                break;
            }
            case 2118: {
                int rawResource = TabletUtil.isTablet() ? R.raw.explore_evernote_tablet : R.raw.explore_evernote_phone;

                final MessageCard card = new MessageCard(mActivity,
                        getAccount(),
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body,
                        rawResource, R.color.card_inspire_menu_bg);

                final MessageCardDialog dlg = new MessageCardDialog(mActivity, getAccount().info(), card);

                card.setDismissVisibility(false);
                card.setActions(new CardUI.CardActions() {

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return mActivity.getString(R.string.ok);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        switch (index) {
                            case 0:
                                InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                                dlg.dismiss();
                                // The later variant also dismisses all pending InspirationalCards
                                // cards before showing the next dialog.
                                MessageManager.getInstance().dismissCardsForProducer(getAccount(), InspirationalCards.class);
                                MessageManager.getInstance().showDialog(mActivity,getAccount(),
                                        DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                                break;
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                });
                dlg.setOnCancelListener((di) -> {
                    InspirationalCards.completeExploreEvernoteDialog(NoteListFragment.this.mActivity);
                    dlg.dismiss();
                    MessageManager.getInstance().dismissCardsForProducer(getAccount(), InspirationalCards.class);
                    MessageManager.getInstance().showDialog(mActivity, getAccount(),
                            DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
                });

                dialog = dlg;
                break;
            }
            case 2134:
                // mNotebookRenameUtil must be set before dialog 2134 is requested.
                dialog = mNotebookRenameUtil.createRenameNotebookDialog(false, getNotebookItemInfo(), null);
                break;
            case 2136:
                dialog = DialogUtil.getAlertDialogBuilder(mActivity)
                        .setTitle(R.string.max_notebooks_title)
                        .setMessage(R.string.max_notebooks_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                betterRemoveDialog(2136);
                            }
                        })
                        .create();
                break;
            case 2133: {
                dialog = getAccount().notebooks().buildOfflineNbUpsellDialog(mActivity,
                        "rglr_notebook_dialog_after_creation",
                        offlineNotebookFreeTrialExperiment,
                        offlineNotebookHeadlineExperiment);
                break;
            }
            case 2132: {
                dialog = new ENAlertDialogBuilder(mActivity)
                        .setMessage(R.string.you_tried_to_access_this_download_next_time)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Download only ticks the offline switch when it exists; either
                                // button removes the dialog.
                                if (mOfflineNotebookSwitch != null) {
                                    mOfflineNotebookSwitch.setChecked(true);
                                }
                                betterRemoveDialog(2132);
                            }
                        }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(2132);
                            }
                        }).create();
                break;
            }
            case 2137: {
                dialog = createNoteFeedsDialog();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one overlay per press: the tutorial target prompt first, then the skittle
        // prompt, and consumes the key. Only when neither is showing does it go to the skittles
        // and then the parent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mTutorialTargetPrompt != null) {
                if (mTutorialTargetPromptCallback != null) {
                    // The prompt callback is told of the hide before the prompt is dismissed.
                    mTutorialTargetPromptCallback.onHidePrompt(null, false);
                }
                mTutorialTargetPrompt.dismiss();
                return true;
            } else if (mSkittleTutorialPrompt != null) {
                mSkittleTutorialPrompt.dismiss(false, false);
                return true;
            }
        }

        // Short-circuit: the parent only sees the key when the skittles don't consume it.
        return (mSkittles != null && mSkittles.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    public void onListViewAdapterItemClick(View view, int position, long id) {
        LOGGER.debug("onAdapterItemClick - position = " + position + "; id = " + id);
        // The list position is converted to a cursor position before the note is opened, so the
        // two are not assumed equal.
        handleNoteClick(mAdapter.getCursorPosition(position), view, false);
    }

    @Override
    public void onNextChunk(EntityHelper helper) {
        LOGGER.debug("onNextChunk()");

        // Chunks that arrive after exit, before an adapter or helper exists, or while detached are
        // ignored.
        if (mbIsExited || mAdapter == null || mEntityHelper == null || helper == null || !isAttachedToActivity()) {
            return;
        }

        // Keeps the selection inside the loaded rows. Example: 5 rows and position 7 gives 4; 0
        // rows gives -1.
        if (mSelectedPosition >= 0 && mSelectedPosition >= mEntityHelper.getCount()) {
            setSelectedPosition(mEntityHelper.getCount() - 1, mSelectedGuid);
        }

        // Hidden reminders count too, so the header group is added even when every reminder is
        // hidden.
        if (mReminderCount + mHiddenReminderCount > 0) {
            mEntityHelper.addReminderHeaderGroup();
        }

        Message msg = mHandler.obtainMessage(100);
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

}
