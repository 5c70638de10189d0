/*
 * Base fragment for a screen that shows one note. It finds the note's data, fills the header, and
 * runs the menu, dialogs, reminders, sharing, resource export and note-lock polling. onCreate
 * restores mGuid, and onCreateView hands layout building to the subclass's init. Subclasses call
 * createNotesHelper, which loads the note through buildNotesHelper and then initDataFromHelper.
 * Background threads, async tasks and Rx callbacks return to the UI through mHandler. Note-lock
 * polling starts with resetNoteLockStatusRunnable, posts mNoteLockStatusRunnable again every
 * getViewerPollFrequency while shouldRequestNoteLockStatus holds, and is removed in onPause.
 * mCurrentHelper, mNoteHeaderView, mReminder and mNoteLockState are shared by most methods, and
 * many of them dereference the helper or header without a null check.
 */
package com.evernote.ui.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.state.State;
import com.evernote.asynctask.CoSpaceRestoreNoteAsyncTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.asynctask.RestoreNoteAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipperUtil;
import com.evernote.common.util.MarketUtils;
import com.evernote.context.ContextManager;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.ContextActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NoteHeaderView;
import com.evernote.ui.NoteListDialogHelper;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.ExportResourcesAdapter;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.FirstReminderBannerActivity;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ActionTracker;
import com.evernote.util.ArraysUtil;
import com.evernote.util.BillingCycleEndHelper;
import com.evernote.util.ChinaUtils;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.util.function.Consumer;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.share.dialog.ShareType;
import com.obnevio.share.utils.ShareUtils;
import com.obnevio.utils.SharedPrefUtils;

import ext.android.content.ContextExtensionsKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Note fragment with the toolbar and content view.
 */
public abstract class SingleNoteFragment extends EvernoteFragment implements Handler.Callback, ProgressAsyncTask.Callback {

    /**
     * Intent extra keys. handleIntent reads both of them, and prepareOptionMenuItem reads
     * CO_SPACE_ROLE again from the activity's intent. onResult writes DELETED_NOTE back as false
     * after a successful restore, so a recreated screen does not show the note as deleted again.
     */
    public static class Extra {
        public static final String DELETED_NOTE = "DELETED_NOTE";
        public static final String CO_SPACE_ROLE = "CO_SPACE_ROLE";
    }

    public static final Logger LOGGER = Logger.getLogger(SingleNoteFragment.class);

    /**
     * Result codes from the share activity, checked in onActivityResult for REQUEST_CODE_SHARE and
     * request 116. Value 7 calls shareToQQZone and value 8 triggers the activity's back action.
     */
    public static final int RESULT_CODE_QZONE_BACK = 7;
    public static final int RESULT_CODE_QUIT_SHARING_BACK = 8;
    public static final int RESULT_CODE_QUIT_HISTORY_VERSION_BACK = 9;
    /**
     * The only message `what` handled here. internalHandleMessage treats it as "restart note-lock
     * polling now".
     */
    public static final int MSG_RESET_NOTELOCK_STATUS_RUNNABLE = 1;
    /**
     * Request codes for startActivityForResult. PICK_DATE_TIME comes from pickReminderDate, SHARE
     * from onNoteShareClicked and FIRST_REMINDER from showFirstReminderBanner.
     */
    public static final int REQUEST_CODE_PICK_DATE_TIME = 2;
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 3;
    public static final int REQUEST_CODE_DUPLICATE_NOTE = 4;
    public static final int REQUEST_CODE_SHARE = 5;
    public static final int REQUEST_FIRST_REMINDER = 6;
    public static final boolean DEBUG = false;
    /**
     * Prefix passed to NoteLockState.
     */
    public static final String SI_NOTE_LOCK_PREFIX = "note_lock";
    /**
     * Poll intervals chosen by getViewerPollFrequency. The one-hour value applies only under the
     * test preference; otherwise it is 15 s, which is 15000 ms.
     */
    public static final long DEBUG_VIEWER_POLL_FREQUENCY = TimeUnit.HOURS.toMillis(1);
    public static final long VIEWER_POLL_FREQUENCY = TimeUnit.SECONDS.toMillis(15);
    /**
     * Bundle key for mGuid. onSaveInstanceState writes it, and onCreate reads it back before the
     * superclass creates anything.
     */
    public static final String SAVE_INSTANCE_STATE_KEY_GUID = "save_instance_state_key_guid";
    public ViewPresenceLayout mViewPresenceLayout;
    /**
     * Kept in a field so the cancel listener of the loading spinner (dialog 306) can cancel the
     * running export query.
     */
    public AsyncTask<Void, Void, String> mExportResTask;
    public NoteLockBanner mNoteLockBanner;
    /**
     * MIME type used by getUnsupportedDialog. While it is null or empty that method builds no
     * dialog.
     */
    public String mLastMimeType = null;
    public Permissions mPermissions;
    /**
     * Holds whether the note can be locked and who last edited it. mIsLockable gates every step of
     * the polling loop.
     */
    public final NoteLockState mNoteLockState = new NoteLockState(SI_NOTE_LOCK_PREFIX);
    public ViewGroup mNoteLockBannerContainer;
    public String mGuid;
    public String mLinkedNotebookGuid;
    public String mNoteStoreUrl;
    /**
     * Chooses linked or personal note tables. buildNotesHelper may flip it when the note is found
     * only under the other table.
     */
    public boolean mIsLinked;
    public boolean mIsBusinessNote = false;
    /**
     * Role in a co-space. handleIntent sets it from the intent, defaulting to ROLE_NONE's value.
     */
    public int mCoSpaceRole;
    public boolean mIsDeleted;
    public LinearLayout mToolbarCustomView;
    public LinearLayout mToolbarCustomTitleView;
    public NoteRestrictions mNoteRestrictions;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    public ViewPublicSharedNoteState mViewPublicSharedNoteState;
    public SharedTemplateData mSharedTemplateData;
    public EvernoteEditText mEditTextTitle;
    /**
     * onDestroy takes this lock while it cleans mCurrentHelper, so other code holding the same
     * lock does not see the helper half-cleaned.
     */
    public final Object mHelperLock = new Object();
    public NotesHelper mCurrentHelper;
    public String mNotebookName = null;
    public String mWorkspaceName = null;
    public TextView mNotebookNameTextView;
    // Record the guid of the note that replace the current note
    public String mConflictNoteGuid;
    /**
     * Time of the conflicting note in epoch milliseconds, turned into text by
     * showNoteConflictBanner.
     */
    public long mConflictNoteDate;

    public LinearLayout containerVersionHistoryHeader;
    public TextView titleVersionHistoryHeader;
    public RecyclerView rvVersionHistoryHeader;

    /**
     * Never null; reminder callbacks reset, set, remove or complete it in place after each task
     * finishes.
     */
    @NonNull
    public Reminder mReminder = new Reminder();
    public Plurr mPlurr;
    public Dialog mProgressDialog = null;
    public NoteHeaderView mNoteHeaderView = null;
    public FrameLayout mInfoCardContainer;


    public int mDisplayedDialog = -1;
    public FrameLayout portraitFrame;

    /**
     * Created lazily on the first conflict banner and reused afterwards.
     */
    public DateFormat mGenericDateFormat;
    @Nullable
    public String coSpaceId;
    @Nullable
    public String coSpaceNotebookId;

    @State
    public boolean mSetUsingFirstReminder = false;


    public LinearLayout gotoVocabularyCard;

    /**
     * Reads the test preference on every call, so toggling it takes effect at the next reschedule
     * of mNoteLockStatusRunnable.
     */
    public static long getViewerPollFrequency() {
        if (Pref.Test.DELAY_NOTE_LOCK_POLL_FREQUENCY.getValue()) {
            return DEBUG_VIEWER_POLL_FREQUENCY;
        } else {
            return VIEWER_POLL_FREQUENCY;
        }
    }

    /**
     * Builds the viewer-avatar strip with tablet or phone layouts. The collapsed button opens the
     * dialog whose id the caller passes, and picking one avatar opens the message composer for
     * that viewer.
     */
    public ViewPresenceLayout buildPresenceLayout(final int avatarDialogId) {
        ViewPresenceLayout viewPresenceLayout = new ViewPresenceLayout(mActivity);
        if (TabletUtil.isTablet()) {
            viewPresenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar_tablet,
                    R.layout.view_presence_collapsed_toolbar_tablet);
        } else {
            viewPresenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar,
                    R.layout.view_presence_collapsed_toolbar);
        }
        viewPresenceLayout.setOwner(new ViewPresenceLayout.ViewPresenceLayoutOwner() {
            @Override
            public void onCollapsedButtonClick(ViewPresenceLayout viewPresenceLayout) {
                betterShowDialog(avatarDialogId);
            }

            @Override
            public void onViewerSelected(ViewPresenceLayout viewPresenceLayout, Viewer viewer) {

                launchNoteMessageComposer(viewer);
            }

        });
        return viewPresenceLayout;
    }

    public abstract void launchNoteMessageComposer(Viewer viewer);

    @NonNull
    public ReminderAsyncTask reminderAsyncTask(@NonNull final ReminderTaskResult result) {
        return new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(),
                getAccount(), getGuid(), mLinkedNotebookGuid, result);
    }

    public abstract void initDataFromHelper(@NonNull NotesHelper helper);

    public abstract NoteLockManager.INoteLockCallback noteLockStatusCallback();

    /**
     * A note is lockable when it has been synced and is shared or belongs to an active co-space.
     */
    @WorkerThread
    public void checkNoteLockState() {
        int usn;
        if (mCurrentHelper != null) {
            usn = mCurrentHelper.getUSN(0);
        } else {
            usn = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
        }
        mNoteLockState.mIsLockable = usn > 0 && (getAccount().notes().isNoteShared(getGuid(), mIsLinked) || getAccount().notes().isCoSpaceActiveNote(getGuid()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        if (savedInstanceState != null) {
            mGuid = savedInstanceState.getString(SAVE_INSTANCE_STATE_KEY_GUID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        GATracker.trackEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage");

        ViewGroup root = init(inflater, container, savedInstanceState);

        mNoteLockBannerContainer = (ViewGroup) root.findViewById(R.id.note_lock_banner_container);

        // restore the deleted state on the header after recreation
        if (savedInstanceState != null) {
            if (mNoteHeaderView != null) {
                mNoteHeaderView.setIsDeletedNote(isDeletedNote());
            }
        }

        return root;
    }

    @Override
    public void onDestroy() {
        if (mNoteHeaderView != null) {
            RxBus.getInstance().unregister(mNoteHeaderView);
        }
        synchronized (mHelperLock) {
            if (mCurrentHelper != null) {
                mCurrentHelper.clean();
            }
        }
        super.onDestroy();
    }

    public abstract ViewGroup init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Fills mInfoCardContainer with a banner about a conflicting note. The date uses pattern "MMM
     * d yyyy h:m a", so minutes are not padded; 9:05 AM shows as "9:5 AM". Closing or "not now"
     * clears the conflict marker in the background, and the main button opens the note named by
     * mConflictNoteGuid.
     */
    public void showNoteConflictBanner() {
        final EvernoteBanner banner = new EvernoteBanner(mInfoCardContainer.getContext());
        banner.makeTitleAppear();
        banner.showDismissButton();
        banner.updateStyles(0, R.drawable.ic_banner_close);
        banner.setTitle(mActivity.getString(R.string.note_conflict_title));
        banner.setImage(R.drawable.vd_note_conflict_image);
        // One listener serves the banner click, the secondary text and the lower main button, and
        // tells them apart by view id.
        EvernoteBanner.BannerClickListener listener = new EvernoteBanner.BannerClickListener() {

            @Override
            public void onButtonClicked(View v) {
                switch (v.getId()) {

                    case 2131362678:
                        // hide the upper banner and reveal the secondary action
                        banner.setUpperBannerVisibility(View.GONE);
                        banner.setLowerBannerSecondaryTextVisibility(View.VISIBLE);
                        break;
                    case R.id.lower_secondary_text_button:
                    case R.id.dismiss_lower: {
                        // Clear the conflict marker in the background
                        GenericAsyncTask<Void> task = new GenericAsyncTask<Void>(new IGenericAsyncTaskCallback<Void>() {
                            @Override
                            public Void doInBackground() throws Exception {
                                getAccount().notes().setConflictNoteGuid(
                                        getGuid(), mIsLinked, null, true);
                                return null;
                            }

                            @Override
                            public void result(Exception exception, Void result) {
                                // The task can outlive the screen, so UI work here runs only while
                                // still attached.
                                if (isAttachedToActivity()) {
                                    hideProgressDialog();
                                    if (exception != null) {
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                        LOGGER.error(exception);
                                    }
                                }
                            }

                            @Override
                            public void cancelled() {
                                if (isAttachedToActivity()) {
                                    hideProgressDialog();
                                }
                            }
                        });
                        // The card is removed and the progress dialog shown before the task
                        // starts; result or cancelled hides the dialog again.
                        hideInfoCard();
                        showProgressDialog();
                        try {
                            task.launch();
                        } catch (Throwable t) {
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                            LOGGER.error(t);
                        }
                        break;
                    }
                    case R.id.lower_positive_text_button: {
                        // Show the original note
                        Intent intent = new Intent();
                        intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getActivityClass());
                        try {
                            // The SOURCE extra is optional. If the helper is missing or reading it
                            // fails, the exception is swallowed and the note still opens.
                            intent.putExtra("SOURCE", mCurrentHelper.getSource(0));
                        } catch (Exception e) {
                        }
                        // The link is built from the conflict guid with the current linked
                        // notebook guid, so the other note is assumed to live in the same notebook
                        // scope.
                        intent.setData(NoteLinkHelper
                                .getEvernoteNoteLinkingUri(getAccount(), mConflictNoteGuid, mLinkedNotebookGuid));
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        banner.setLowerBannerSecondaryAction(
                mActivity.getString(R.string.banner_not_now_text),
                listener, R.style.banner_grey_action_text, true);
        // Hidden at first; the click case above reveals it after the upper banner is hidden.
        banner.setLowerBannerSecondaryTextVisibility(View.GONE);
        if (mGenericDateFormat == null) {
            mGenericDateFormat = new SimpleDateFormat("MMM d yyyy h:m a");
        }
        String timestamp = mGenericDateFormat.format(new Date(mConflictNoteDate));
        banner.setDescription(
                mActivity.getString(R.string.note_conflict_detailed, timestamp));
        banner.setBannerClickListener(listener);
        banner.setLowerBannerAction(mActivity.getString(R.string.view_original_note),
                listener);
        ViewUtil.showBanner(mInfoCardContainer, banner);

    }

    @CallSuper
    public void createNoteHeaderView() {
        LOGGER.debug("createNoteHeaderView()");
        mNoteHeaderView = new NoteHeaderView(
                mActivity,
                this,
                getAccount(),
                new NotebookClickListener());
        mEditTextTitle = mNoteHeaderView.getNoteTitleEditText();
        portraitFrame = mNoteHeaderView.getPortraitFrame();
        mNotebookNameTextView = mNoteHeaderView.getNotebookNameTextView();
        mNoteHeaderView.setTagButtonClickListeners();
        mNoteHeaderView.setReminderMenuItemClickListener(new ReminderMenuItemClickListener());
        mNoteHeaderView.setInfoButtonClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.debug("Info button clicked");
                openDetailedInfos();
            }
        });
        mNoteHeaderView.setReminderButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.debug("Reminder button clicked");
                onReminderButtonClick();
            }
        });
        mNoteHeaderView.setIsDeletedNote(isDeletedNote());
        // The tag area is laid out by the read-only flag, which in this class is always true.
        mNoteHeaderView.changeContainerTagRight(isConnectionReadOnly());
    }

    public abstract void openDetailedInfos();

    /**
     * With a reminder set, the tap opens its menu. Otherwise a reminder is added at the current
     * time plus 86,400,000 ms (one day), without any picker.
     */
    public void onReminderButtonClick() {
        if (mReminder.isSet()) {
            showReminderMenu();
            refreshReminderInfo();
        } else {
            GATracker.trackEvent("reminder", "reminder_action", "add_reminder", 0);
            LOGGER.debug("reminder: creating default reminder");
            // default reminder is one day from now
            long reminderTime = TimeUnit.DAYS.toMillis(1) + System.currentTimeMillis();
            createDefaultReminder(new Date(reminderTime));
        }
    }

    /**
     * The reminder is sent with the three flags all true. On success mReminder is reset to the
     * date and the menu opens. If building or starting the task throws, the error is only logged
     * and no toast appears.
     */
    public void createDefaultReminder(final Date reminderDate) {
        try {
            reminderAsyncTask(new ReminderTaskResult() {
                @Override
                public void result(Exception e) {
                    if (e != null) {
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                        LOGGER.error("reminder: could not be added", e);
                    } else {
                        mReminder.reset(reminderDate);
                        refreshReminderInfo();
                        showReminderMenu();
                        ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG);
                        LOGGER.debug("reminder: added ");
                    }
                }
            }).addReminder(reminderDate.getTime(), true, true, true);
        } catch (Exception e) {
            LOGGER.error("createDefaultReminder()", e);
        }
    }

    /**
     * In this class leaving just finishes the activity, with no save step. The delete, expunge and
     * account-change paths all end here.
     */
    public void discardUnsavedNoteAndExit() {
        finishActivity();
    }

    /**
     * Subclasses should call this rather than buildNotesHelper directly, because
     * initDataFromHelper runs only here. On failure handleMissingHelper runs and null is returned.
     * The result is not stored in mCurrentHelper; the caller has to assign it.
     */
    public final NotesHelper createNotesHelper() {
        LOGGER.debug("createNotesHelper()");
        NotesHelper notesHelper = buildNotesHelper();
        LOGGER.debug("createNotesHelper() buildNotesHelper() done");
        if (notesHelper == null) {
            LOGGER.error("createNotesHelper()::Failed to create a helper");
            handleMissingHelper();
            return null;
        }
        initDataFromHelper(notesHelper);
        LOGGER.debug("createNotesHelper() initDataFromHelper() done");
        return notesHelper;
    }

    public abstract void handleMissingHelper();

    @Nullable
    public final NotesHelper buildNotesHelper() {
        final boolean bIsLinked = mIsLinked;
        NotesHelper notesHelper =
                NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(isDeletedNote(), bIsLinked), getGuid());
        if (isHelperValid(notesHelper, "first try")) {
            return notesHelper;
        }
        LOGGER.info("Didn't find the guid passed in, let's see if it changed!");
        updateGuid();
        notesHelper =
                NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(isDeletedNote(), bIsLinked), getGuid());
        if (isHelperValid(notesHelper, "updated guid")) {
            return notesHelper;
        }
        final boolean switchLinked = !bIsLinked;
        LOGGER.info("helper construction failed with linked=" + bIsLinked + ", switching");
        notesHelper = NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(isDeletedNote(), switchLinked), getGuid());
        if (isHelperValid(notesHelper, "switching linked value")) {
            mIsLinked = switchLinked;
            return notesHelper;
        }
        LOGGER.info("helper construction still failing, revert linked=" + mIsLinked);
        return null;
    }

    /**
     * Accepts only a non-empty helper whose first row has the requested guid. A query that matched
     * a different note is rejected just like an empty one.
     */
    public boolean isHelperValid(@Nullable NotesHelper notesHelper, String tag) {
        if (EntityHelper.isEmpty(notesHelper)) {
            LOGGER.error("isHelperValid(" + tag + ")::null or empty helper");
            return false;
        } else if (!getGuid().equals(notesHelper.getGuid(0))) {
            LOGGER.error("isHelperValid(" + tag + ")::helper is for the wrong guid");
            return false;
        }
        return true;
    }

    @WorkerThread
    public boolean updateGuid() {
        if (getGuid() == null) {
            return false;
        }
        String oldGuid = getGuid();
        try {
            DraftManager.getInstance().lockEditing(oldGuid);
            String newGuid = EvernoteService.getUpdatedGuid(getAccount(), getGuid(), 0);
            if (!getGuid().equals(newGuid)) {
                setGuid(newGuid);
            }
            return !TextUtils.equals(getGuid(), oldGuid);
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(oldGuid);
            } catch (IOException e) {
                LOGGER.error("IOException while trying to unlock guid");
            }
        }
    }

    public void updateLastViewed(String lastViewed) {
        // Fire-and-forget: subscribe() without handlers starts the write, and nothing here waits
        // for it or handles its errors.
        getAccount().getWriteHelper().updateLastViewed(lastViewed, getGuid()).subscribe();
    }


    public abstract String getGaName();


    @Override
    public void onResume() {
        super.onResume();
        ShareNoteDialog.Companion.checkIfHasPublished(mGuid);
        GATracker.trackEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Checks in the background whether the server has a newer version of this note.
     * Nothing is done for notes without a guid, super notes, or notes with local changes.
     * If the server usn is unchanged, periodic checking is scheduled; otherwise the note
     * is refreshed when the content is the same, or the note lock banner is shown.
     */
    @CallSuper
    public void smartNoteUpdate(final boolean fromNoteLockState) {

        Thread checkingUSN = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String guid = getGuid();
                    if (guid == null) {
                        return;
                    }
                    String contentClass = getAccount().notes().getContentClass(getGuid(), mIsLinked);
                    if (TextUtils.equals(contentClass, ContentClass.RTE_SUPER_NOTE.value())) {
                        return;
                    }
                    if (!getAccount().notes().isNoteDirty(getGuid(), mIsLinked)) {
                        // 25 is the edit window in minutes handed to isNoteExistsUnsavedChanges.
                        // The base version returns false, so only overrides can block the download
                        // here.
                        if (!isNoteExistsUnsavedChanges(25)) {
                            Note serverNote =
                                    NoteSyncManager.getInstance().downloadNote(getAccount(), getGuid());
                            final int usnCurrent = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                            // Any difference counts, not only a newer server number.
                            if (serverNote.getUpdateSequenceNum() != usnCurrent) {
                                // With no helper loaded the local hash is an empty array, so a
                                // server hash with any bytes compares as different content and
                                // leads to the banner.
                                final boolean bSameContent =
                                        Arrays.equals(serverNote.getContentHash(),
                                                getCurrentNoteContentHash());
                                LOGGER.debug("smartNoteUpdate: refresh, server usn =" + serverNote.getUpdateSequenceNum() + " currentUsn = " + usnCurrent + " bSameContent=" + bSameContent);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bSameContent) {
                                            refreshNote();
                                            // send out polling request only for the case is not from note lock state
                                            if (!fromNoteLockState) {
                                                schedulePeriodicUsnCheckIfNeeded();
                                            }
                                        } else {
                                            showNoteLockBanner();
                                        }
                                    }
                                });
                            } else {
                                // Unlike the branch above, this call runs on the checking thread
                                // and not through mHandler, so overrides must handle being called
                                // off the main thread.
                                schedulePeriodicUsnCheckIfNeeded();
                            }
                        }
                    }
                } catch (Throwable e) {
                    LOGGER.error("smartNoteUpdate: fail", e);
                    if (fromNoteLockState) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNoteLockBanner();
                            }
                        });
                    }
                }
            }
        });
        checkingUSN.start();
    }

    /**
     * Whether the note has unsaved local changes; subclasses may override.
     */
    @WorkerThread
    public boolean isNoteExistsUnsavedChanges(int editMinutes) throws InterruptedException {
        return false;
    }

    /**
     * Called by smartNoteUpdate both from the main thread and from its background thread.
     */
    public void schedulePeriodicUsnCheckIfNeeded() {
        // subclass should override this method
    }


    /**
     * Called on the main thread by smartNoteUpdate when the server copy has the same content hash
     * but a different update sequence number.
     */
    public void refreshNote() {
        // subclass should override this method
    }

    @Override
    public void setToolbar(@NonNull Toolbar toolbar) {
        setScreenTitle("");
        super.setToolbar(toolbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ShareNoteDialog.Companion.resetShareNoteDialogUI();
    }

    public void setNoteStoreUrl(@Nullable String noteStoreUrl) {
        // A non-empty value here wins over every other source in getNoteStoreUrl.
        LOGGER.debug("setNoteStoreUrl()::" + noteStoreUrl + " ");
        mNoteStoreUrl = noteStoreUrl;
    }

    @Nullable
    public String getGuid() {
        return mGuid;
    }

    public void setGuid(@Nullable String newGuid) {
        LOGGER.debug("setGuid()::" + newGuid + " ");
        mGuid = newGuid;
    }

    /**
     * Asks for both dialog ids; buildDialog handles 303 and 3422 in the same confirmation case.
     */
    public void handleDeleteNote() {
        GATracker.trackEvent("note", "note_action", "delete", 0);
        betterShowDialog(303);
        betterShowDialog(3422);
    }

    /**
     * Loads the resources to export on the thread-pool executor behind spinner dialog 306. If the
     * fragment has already exited, onPreExecute cancels the task before the spinner appears. The
     * chooser opens only if the fragment is still attached and in the foreground. Dialog 306 is
     * removed only in that case as well.
     */
    public void handleExportRes() {
        mExportResTask = new AsyncTask<Void, Void, String>() {
            private ArrayList<Attachment> mAttachments;
            private ArrayList<ExportResourcesAdapter.ResourceItem> mResourceItems;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (mbIsExited) {
                    cancel(false);
                    return;
                }
                showDialog(306);
            }

            @Override
            protected String doInBackground(Void... params) {
                if (!isCancelled() && !mbIsExited) {
                    mAttachments = new ArrayList<Attachment>();
                    mResourceItems = new ArrayList<ExportResourcesAdapter.ResourceItem>();

                    // Fills the two lists declared above; they stay null when the task was
                    // cancelled before this point.
                    getResourcesForExport(mAttachments, mResourceItems);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // let the user select which resources to export
                if (isAttachedToActivity() && isFragmentInForeground()) {
                    showExportResourcesDialog(mActivity, mAttachments, mResourceItems);
                    removeDialog(306);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queries personal or linked resources depending on whether mLinkedNotebookGuid is set. For
     * each row it appends one entry to each output list, so index i of both lists describes the
     * same resource. Columns are read by position, so the projections must keep the order guid,
     * MIME, file name, length, hash, supported flag.
     */
    public void getResourcesForExport(@NonNull ArrayList<Attachment> outAttachments,
                                      @NonNull ArrayList<ExportResourcesAdapter.ResourceItem> outItems) {
        Cursor c = null;
        try {
            if (mLinkedNotebookGuid == null) {
                c = getAccount().getQueryHelper().query(
                        EvernoteContract.Resources.CONTENT_URI,
                        ExportResourcesAdapter.PROJECTION,
                        "note_guid=?",
                        new String[]{getGuid()},
                        null);
            } else {
                c = getAccount().getQueryHelper().query(
                        EvernoteContract.LinkedResources.CONTENT_URI,
                        ExportResourcesAdapter.LINKED_PROJECTION,
                        "note_guid=? AND linked_notebook_guid=?",
                        new String[]{getGuid(), mLinkedNotebookGuid},
                        null);
            }

            // Return nothing if there are no res in this note
            if (c == null || !c.moveToFirst()) {
                return;
            }

            // Init resources that could be selected
            while (!c.isAfterLast()) {
                String rguid = c.getString(0);
                String mime = c.getString(1);
                String filename = c.getString(2);
                int length = c.getInt(3);
                byte[] hashBytes = c.getBlob(4);
                // The hex form of the hash identifies the resource's data in the attachment URI,
                // while the export item's URI uses the resource guid.
                String hashHexString = EDAMUtil.bytesToHex(hashBytes);
                // Any positive value in the sixth column marks the resource as supported.
                boolean supported = c.getInt(5) > 0;

                Uri uri = EvernoteContract.ResourceDataUris.data(
                        getAccount().info().getUserId(), mLinkedNotebookGuid != null, getGuid(), hashHexString);
                outAttachments.add(new Attachment(mActivity, uri, 0, mime, filename, length, null, hashBytes));

                uri = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), mIsLinked, rguid);
                outItems.add(new ExportResourcesAdapter.ResourceItem(uri.toString(), length, supported));

                c.moveToNext();
            }
        } catch (Exception e) {
            LOGGER.error("Query Failed", e);
        } finally {
            // The cursor is closed on every path, including the early return for an empty result.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Computed once and cached. With no public note URL in the intent, it is built from a null
     * URI, and that result is kept too.
     */
    public SharedTemplateData getSharedTemplateData() {
        if (mSharedTemplateData != null) {
            return mSharedTemplateData;
        }
        PublicNoteUrl publicNoteUrl = resolvePublicNoteUrl();
        if (publicNoteUrl == null) {
            mSharedTemplateData = SharedTemplateData.fromUri(null);
        } else {
            mSharedTemplateData = SharedTemplateData.fromUri(publicNoteUrl.getUri());
        }
        return mSharedTemplateData;
    }

    /**
     * Clearing the flag stops polling at the next run, because shouldRequestNoteLockStatus returns
     * false. It also stops internalHandleMessage from starting it again.
     */
    public void disableNoteLockCheck() {
        mNoteLockState.mIsLockable = false;
    }

    public abstract boolean isRteNote();

    public void expungeNote() {
        // Passes the guid and the linked flag as they are at the time of the call.
        NoteListDialogHelper.showExpungeNoteDialog(this, getGuid(), mIsLinked);
    }

    public abstract void showNotebookPicker();

    public void showFirstReminderBanner() {
        // Any date picked comes back to onActivityResult under REQUEST_FIRST_REMINDER.
        startActivityForResult(new Intent(mActivity, FirstReminderBannerActivity.class), REQUEST_FIRST_REMINDER);
    }

    /**
     * Null is allowed. canShare and the delete menu item treat null permissions as no restriction.
     * The header gets the same object when it exists.
     */
    public void setPermissions(Permissions perm) {
        LOGGER.debug("setPermissions(), old = "
                + (mPermissions != null ? mPermissions.toString() : null)
                + ", new = " + (perm != null ? perm.toString() : null));
        mPermissions = perm;
        if (mNoteHeaderView != null) {
            mNoteHeaderView.setPermissions(perm);
        }
    }

    /**
     * The header is updated right away if it exists; otherwise createNoteHeaderView applies the
     * flag later.
     */
    public void setDeletedNote(boolean isDeleted) {
        mIsDeleted = isDeleted;

        if (mNoteHeaderView != null) {
            mNoteHeaderView.setIsDeletedNote(isDeletedNote());
        }
    }

    // finish the note fragment if the current note was expunged
    public void discardIfNoteExpunged(@Nullable List<String> expungedNoteGuids, boolean expunged) {
        if (expunged) {
            discardUnsavedNoteAndExit();
        }else if(!ArraysUtil.isEmpty(expungedNoteGuids)){
            for(String guidItem : expungedNoteGuids){
                if(guidItem.equals(getGuid())){
                    discardUnsavedNoteAndExit();
                    break;
                }
            }
        }
    }

    @Nullable
    public Dialog getUnsupportedDialog() {
        if (TextUtils.isEmpty(mLastMimeType)) {
            return null;
        }

        int message = R.string.check_for_apps_on_market;

        // if we should really search for google play
        if (MarketUtils.isGooglePlayInstalled(mActivity) && ChinaUtils.isNeedGoolePlayService()) {
            message = R.string.check_for_apps_on_play;
        }

        AlertDialog dlg = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.no_app_found)
                .setMessage(message)
                .setPositiveButton(R.string.launch, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(311);
                        try {
                            Intent marketIntent = MarketUtils.getAppSearchIntent(mActivity,
                                    mLastMimeType.replace("/", " "));
                            if (marketIntent != null) {
                                startActivity(marketIntent);
                            } else {
                                ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(311);
                    }
                })
                .create();
        dlg.show();
        // Button colors are applied after show(), because an AlertDialog creates its buttons only
        // when it is shown.
        int dlgColor = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.dialogBoxButton);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dlgColor);
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dlgColor);
        return dlg;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);
        setDeletedNote(intent.getBooleanExtra(Extra.DELETED_NOTE, false));
        setCoSpaceRole(intent.getIntExtra(Extra.CO_SPACE_ROLE, RoleEnum.ROLE_NONE.getRole()));
        if (mNoteHeaderView != null) {
            mNoteHeaderView.setIsDeletedNote(isDeletedNote());
        }
        return true;
    }

    public boolean isDeletedNote() {
        return mIsDeleted;
    }

    public void setCoSpaceRole(int role) {
        mCoSpaceRole = role;
    }

    public int getCoSpaceRole() {
        return mCoSpaceRole;
    }

    /**
     * -1, ROLE_NONE and OWNER are excluded; any other role value counts as a member.
     */
    public boolean isSpaceMember() {
        boolean isSpaceMember = mCoSpaceRole != -1 && mCoSpaceRole != RoleEnum.ROLE_NONE.getRole() && mCoSpaceRole != RoleEnum.OWNER.getRole();
        return isSpaceMember;
    }

    /**
     * Blocks the calling thread until the role query emits. The default pair (0, "") also covers a
     * note outside any space, and a first value of 0 returns true. Otherwise only OWNER or
     * MANAGER_CONTENT return true.
     */
    public boolean isSpaceOwnerOrManagerIfCoSpaceNote() {
        kotlin.Pair<Integer, String> pair = (kotlin.Pair<Integer, String>) new CoSpaceNoteHelper().getRoleInfoInSpaceByNoteId(getGuid()).blockingSingle(new kotlin.Pair<>(0, ""));
        if (pair == null || pair.getFirst() == 0) {
            return true;
        }
        return RoleEnum.valueOf(pair.getFirst()) == RoleEnum.OWNER || RoleEnum.valueOf(pair.getFirst()) == RoleEnum.MANAGER_CONTENT;
    }

    @Nullable
    public String getCoSpaceId() {
        return coSpaceId;
    }

    @Nullable
    public String getCoSpaceNotebookId() {
        return coSpaceNotebookId;
    }

    public abstract void decryptContent(String passphrase);

    /**
     * Needs mCurrentHelper to be loaded, because the guid and source link always come from it.
     * Only the notebook guid switches to mLinkedNotebookGuid for linked notes. Errors from the
     * clip update are logged and otherwise ignored.
     */
    public void invokeClipRecovery() {
        // try recovering the clip
        String notebookGuid;
        if (mIsLinked) {
            notebookGuid = mLinkedNotebookGuid;
        } else {
            notebookGuid = mCurrentHelper.getNotebookGuid(0);
        }
        try {
            ClipperUtil.updateLoginRequiredClip(getAccount(), mActivity, mCurrentHelper.getGuid(0), notebookGuid, mIsLinked, mCurrentHelper.getSourceLink(0));
        } catch (Exception e) {
            LOGGER.error("error reformatting login required clip");
        }
    }

    /**
     * Empty hook; the reclip dialog passes "reclip_bad" or "reclip_other" to say which item was
     * chosen.
     */
    public void invokeClipper(String logSource) {
    }

    /**
     * Called when the decrypt dialog is cancelled.
     */
    public abstract void onCancelDecryptDialog(EditText password);

    @Override
    public Dialog buildDialog(final int id, final int arg) {
        if (id == getEnmlLengthExceededDialogId()) {
            return new ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.enml_length_too_long)
                    .setTitle(R.string.enml_length_too_long_title)
                    .setPositiveButton(R.string.ok, (di, which) -> betterRemoveDialog(id))
                    .create();
        }

        Dialog dialog = null;
        switch (id) {
            case 303:
            case 3422: {
                // Without a loaded helper no confirmation is built, so the delete request does
                // nothing.
                if (mCurrentHelper == null) {
                    return null;
                }

                final String noteTitle = mCurrentHelper.getTitle(0);

                final int msgId = R.string.delete_note_confirmation;
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setMessage(msgId);
                if (!TextUtil.isEmpty(noteTitle)) {
                    String title = mActivity.getResources().getString(
                            R.string.delete_note, noteTitle);
                    builder.setTitle(title);
                }

                AlertDialog dlg = builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is removed first, so it closes even if the deletion
                                // below fails.
                                removeDialog(id);
                                try {
                                    String deleteNoteGuid = mCurrentHelper.getGuid(0);
                                    final CoSpaceNoteHelper coSpaceNoteHelper = new CoSpaceNoteHelper();
                                    // Looks up the note's co-space on the UI thread, waiting up to
                                    // 1000 ms. An empty answer means a plain note. A timeout or
                                    // any other exception falls into the empty catch below, so the
                                    // note is neither deleted nor reported.
                                    String spaceId = (String) coSpaceNoteHelper.getSpaceIdByNoteGuid(deleteNoteGuid).timeout(1000, TimeUnit.MILLISECONDS).blockingSingle("");
                                    if (!TextUtil.isEmpty(spaceId)) {
                                        // Space notes are deleted through the space request.
                                        // Success toasts and leaves the screen; failure shows a
                                        // toast chosen by the response code and hides the progress
                                        // dialog.
                                        CoSpaceNoteRequest.Companion.getInstance().deleteNote(spaceId, new String[]{deleteNoteGuid}, new IRetrofitCallback() {
                                            @Override
                                            public void success() {
                                                LOGGER.debug("Deleting note: " + mCurrentHelper.getGuid(0));
                                                GATracker.trackEvent("SPACE", "Move_Note_to_Trash", "Success");
                                                new ToastUtils.ToastBuilder(R.string.delete_done, Toast.LENGTH_SHORT).cantClear().show();
                                                discardUnsavedNoteAndExit();
                                            }

                                            @Override
                                            public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                                hideProgressDialog();
                                                LOGGER.debug("Deleting note failed : " + responseThrowable.getMessage());
                                            }
                                        });
                                    } else {
                                        // Plain notes are deleted through the helper, recorded as
                                        // a critical breadcrumb with the title, and then the
                                        // screen exits.
                                        mCurrentHelper.delete(0);
                                        LOGGER.debug("Deleting note: " + mCurrentHelper.getGuid(0));
                                        CriticalBreadcrumbLogger.recordNoteDelete("from overflow menu", noteTitle);
                                        new ToastUtils.ToastBuilder(R.string.delete_done, Toast.LENGTH_SHORT).cantClear().show();
                                        discardUnsavedNoteAndExit();
                                    }
                                    GATracker.trackEvent("homepage", "delete_click", "");
                                } catch (Exception ex) {
                                    //no-op
                                }
                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel also hides any progress dialog left from earlier work.
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                removeDialog(id);
                                hideProgressDialog();
                            }
                        }).setCancelable(false).create();
                dlg.show();
                final int dlgColor = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.dialogBoxButton);
                dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dlgColor);
                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dlgColor);
                return dlg;
            }
            // Indeterminate loading spinner for resource export. Cancelling it cancels
            // mExportResTask with interruption allowed.
            case 306: {
                final ProgressDialog spinner = new ProgressDialog(mActivity);
                spinner.setMessage(mActivity.getString(R.string.loading));
                spinner.setIndeterminate(true);
                spinner.setCancelable(true);
                spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mExportResTask != null) {
                            mExportResTask.cancel(true);
                        }
                    }
                });
                return spinner;
            }
            // OK on the size-limit notice removes the dialog and finishes the activity, but only
            // while still attached.
            case 321:
            case 3417: {
                dialog = DialogUtil.getAlertDialogBuilder(mActivity)
                        .setMessage(mActivity.getString(R.string.note_view_image_size_over_limit))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (isAttachedToActivity()) {
                                    removeDialog(id);
                                    finishActivity();
                                }
                            }
                        }).setCancelable(false)
                        .create();
                dialog.show();
                final int dlgColor = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.dialogBoxButton);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dlgColor);
                return dialog;
            }
            case 311: {
                return getUnsupportedDialog();
            }
            // Done runs invokeClipRecovery before removing the dialog.
            case 315:
            case 3420: {
                dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.cant_clip_login_title)
                        .setMessage(R.string.cant_clip_login_message)
                        .setPositiveButton(R.string.done,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        invokeClipRecovery();
                                        betterRemoveDialog(id);
                                    }
                                })
                        .create();
                dialog.show();

                final int dlgColor = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.dialogBoxButton);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dlgColor);
                return dialog;
            }
            // Reclip chooser. An arg other than -424242 is a string resource prepended as the
            // first item; for example, items [A, B] become [arg text, A, B]. Taps are matched by
            // text. The arg item just closes, "requires login" switches to dialogs 315 and 3420,
            // and any other item calls invokeClipper.
            case 314:
            case 3419: {
                GATracker.trackPageView("/webclipper_reclip_dialog");

                String array[] = mActivity.getResources().getStringArray(R.array.clip_again_items);
                if (arg != -424242) {
                    String newArray[] = new String[array.length + 1];
                    System.arraycopy(array, 0, newArray, 1, array.length);
                    newArray[0] = mActivity.getString(arg);
                    array = newArray;
                }

                final String itemsFinal[] = array;

                dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(array,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String itemName = itemsFinal[which];

                                        if (arg != -424242 && itemName.equals(mActivity.getString(arg))) {
                                            betterRemoveDialog(id);
                                        } else if (itemName.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                                            betterRemoveDialog(id);
                                            betterShowDialog(315);
                                            betterShowDialog(3420);
                                        } else {

                                            String logSource;
                                            if (itemName.equals(mActivity.getString(R.string.clip_again_bad_article))) {
                                                logSource = "reclip_bad";
                                            } else {
                                                logSource = "reclip_other";
                                            }

                                            invokeClipper(logSource);
                                        }
                                    }
                                }).create();
                return dialog;
            }
            default:
                return super.buildDialog(id, arg);
        }
    }

    /**
     * Built but not shown here. With 0 days left in the billing cycle the message names the reset
     * date. Otherwise the plural message gets N filled in, so 3 days formats with N = "3". Both
     * buttons remove the dialog through quotaExceededDialogId, and "learn more" also opens the
     * guidelines page.
     */
    public Dialog createQuotaExceededDialog() {
        final String category = GATracker.getUpgradeCategory(null);

        GATracker.trackEvent(category, "saw_dialog",
                "ctxt_overquota_dialog_hardlimit");

        int nDaysBeforeReset = BillingCycleEndHelper.getDaysLeftInCycle(mActivity.getAccount());
        String message;
        if (nDaysBeforeReset == 0) {
            message = String.format(mActivity.getResources().getString(
                    R.string.premium_quota_alert_with_reset_time),
                    BillingCycleEndHelper.getCycleEndDateString(mActivity,
                            getAccount().info()));
        } else {
            message = mPlurr.format(R.string.plural_premium_quota_reached_alert_msg, "N", Integer.toString(nDaysBeforeReset));
        }
        return DialogUtil
                .getAlertDialogBuilder(mActivity)
                .setTitle(
                        getString(R.string.premium_quota_reached_alert_title, Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PRO)))
                .setMessage(message)
                .setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAttachedToActivity()) {
                            GATracker.trackEvent(category, "accepted_learn_more",
                                    "ctxt_overquota_dialog_hardlimit");
                            betterRemoveDialog(quotaExceededDialogId());
                            Utils.launchUserGuidelinesWebActivity(mActivity);
                        }
                    }
                })
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAttachedToActivity()) {
                            GATracker.trackEvent(category, "dismissed_dialog",
                                    "ctxt_overquota_dialog_hardlimit");
                            betterRemoveDialog(quotaExceededDialogId());
                        }
                    }
                })
                .setCancelable(true)
                .create();
    }

    /**
     * The hint line is hidden for a null or empty hint or the literal text "null". OK and the
     * keyboard's done action both dismiss and call decryptContent with the typed text. Cancel and
     * back both go to onCancelDecryptDialog.
     */
    public AlertDialog createDecryptDialog(String hint) {
        View pwLayout = LayoutInflater.from(mActivity).inflate(
                R.layout.decrypt_password_dialog, null);
        final EditText edit = (EditText) pwLayout.findViewById(R.id.password_edit);
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final TextView hintView = (TextView) pwLayout.findViewById(R.id.passphrase_hint);

        if (hint == null || hint.length() <= 0 || hint.equals("null")) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setText(mActivity.getString(R.string.passphrase_hint) + " " + hint);
        }

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
        dlgBuilder.setTitle(mActivity.getString(R.string.decrypt_selection));
        dlgBuilder.setView(pwLayout);

        dlgBuilder.setPositiveButton(mActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        decryptContent(edit.getText().toString());
                    }
                });
        dlgBuilder.setNegativeButton(mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelDecryptDialog(edit);
                    }
                });
        dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelDecryptDialog(edit);
            }
        });
        final AlertDialog dialog = dlgBuilder.create();

        // Set after create() so the listener can dismiss this dialog instance. Returning false
        // leaves the keyboard's own done handling in place.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    decryptContent(edit.getText().toString());
                }
                return false;
            }
        });
        return dialog;
    }

    public void showEnmlLengthExceededDialog() {
        betterShowDialog(getEnmlLengthExceededDialogId());
    }

    public abstract int getEnmlLengthExceededDialogId();

    public abstract int quotaExceededDialogId();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_INSTANCE_STATE_KEY_GUID, mGuid);
    }

    /**
     * Lets the user tick resources and exports only the ticked ones. The list's own click listener
     * is replaced after create(), so a row tap toggles its check box and the adapter's state. OK
     * with nothing ticked does nothing.
     */
    public void showExportResourcesDialog(Activity activity,
                                          final List<Attachment> attachments,
                                          final List<ExportResourcesAdapter.ResourceItem> resourceItems) {
        final ExportResourcesAdapter listAdapter = new ExportResourcesAdapter(activity,
                attachments, resourceItems);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.export_res)
                .setCancelable(true)
                .setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] resourceUris = listAdapter.getCheckedUris();
                        if (resourceUris.length > 0) {
                            // The URI and length arrays come from the same adapter and line up by
                            // index.
                            int[] lengths = listAdapter.getCheckedLengths();
                            exportResources(getAccount(), resourceUris, getGuid(), mIsLinked, lengths);
                        }
                    }
                });
        final AlertDialog dialog = builder.create();

        ListView lv = dialog.getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CheckBox) view.findViewById(R.id.check)).toggle();
                listAdapter.toggle(position);
            }
        });

        dialog.show();
    }

    /**
     * The note counts as shared when its share count is above 1, which picks the analytics label
     * and the composer's shared flag. The composer opens only after mobile verification, and only
     * if the helper is still loaded. It is started for REQUEST_CODE_SHARE, and the note store URL
     * travels as an extra.
     */
    public void onNoteShareClicked() {
        boolean isProfileShare = ProfileSharingUtil.isProfileSharingSupported(getAccount());
        final boolean abNote = (mNoteHeaderView.getNoteShareCount() > 1);
        final boolean isSpaceNote = mNoteHeaderView.mIsSpaceNote;
        GATracker.trackEvent("SHARING_NOTE", "Sharing_note_page", abNote ? "Click_Share_shared" : "Click_Share_unshared");
        LoginUtils.isMobileVerified(getActivity(), new LoginUtils.IIdentityVerified() {
            @Override
            public void verified() {
                if (EntityHelper.isEmpty(mCurrentHelper)) {
                    return;
                }
                Intent intent = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                        .setIsNewThread(true)
                        .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                        .setNoteGuid(getGuid())
                        .setNotebookGuid(mCurrentHelper.getNotebookGuid(0))
                        .setNotebookTitle(mNotebookName)
                        .setAttachmentTitle(mCurrentHelper.getTitle(0))
                        .setIsLinked(mIsLinked)
                        .setIsBusiness(mIsBusinessNote)
                        .setForceDisableTabMode(true)
                        .setOpenNotesInFullScreen(true)
                        .setFragmentId(3825)
                        .setIsProfile(isProfileShare)
                        .setIsShared(abNote)
                        .setIsSpaceNote(isSpaceNote)
                        .build();
                intent.putExtra("NOTE_STOREURL", getNoteStoreUrl());
                startActivityForResult(intent, REQUEST_CODE_SHARE);
                GATracker.trackEvent("share", "click_share", "share_entrance", 1);
            }

            @Override
            public void unverified() {
                //未验证显示Dialog
                LoginUtils.showUnbindMobileForShareDialog(mActivity);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.note_permissions:
            case R.id.share:
            case R.id.note_view_work_chat:
            case R.id.note_share_count:
                ActionTracker.logEntryPoint(mActivity,
                        item.getItemId() == R.id.note_view_work_chat ? "action-bar-share-workchat"
                                : "overflow-share-workchat", "action.tracker.share.note.workchat");
                onNoteShareClicked();
                return true;
            case R.id.note_view_share:
                startShare(ShareType.SINGLE_NOTE);
                return true;
            case R.id.goto_source: {
                GATracker.trackEvent("action bar", getGaName(), "goToSource", 0);
                // only open the clip if it exists
                try {
                    String link = mCurrentHelper.getSourceLink(0);
                    if (!link.startsWith("http")) {
                        link = "http://" + link;
                    }
                    handleFragmentAction(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
                } catch (Exception e) {
                    LOGGER.error("Got to source error:=" + e, e);
                }
                return true;
            }
            case R.id.context: {
                final Intent contextIntent = new Intent(mActivity, ContextActivity.class);

                contextIntent.putExtra("EXTRA_GUID", getGuid());
                contextIntent.putExtra("EXTRA_IS_LINKED", mIsLinked);
                contextIntent.putExtra("EXTRA_IS_BUSINESS", mIsBusinessNote);
                contextIntent.putExtra("EXTRA_IS_DELETED", isDeletedNote());
                startActivity(contextIntent);

                return true;
            }
            case R.id.create_android_shortcut: {
                break;
            }
            case R.id.create_shortcut: {
                // A missing or closed helper still consumes the click, but nothing happens.
                if (!isCurrentHelperValid()) {
                    return true;
                }

                // The shortcut carries the helper's guid and title plus the linked notebook guid.
                // The toolbar is refreshed once the task finishes, so the add and remove items
                // swap.
                Intent shortcutIntent = new Intent(Evernote.getEvernoteApplicationContext(), HomeDrawerFragment.class);
                shortcutIntent.putExtra("guid", mCurrentHelper.getGuid(0));
                shortcutIntent.putExtra("linked_notebook_guid", mLinkedNotebookGuid);
                shortcutIntent.putExtra("TYPE", ShortcutType.NOTE.getValue());
                shortcutIntent.putExtra("title", mCurrentHelper.getTitle(0));
                GATracker.trackDataWarehouseEvent("note-shortcutted", "note_overflow", "add_to_shortcuts");
                LOGGER.debug("attempting to add shortcut...");
                new ShortcutAdditionTask(mActivity, getAccount(), shortcutIntent,
                        new ShortcutUtils.ShortcutModifiedListener() {
                    @Override
                    public void shortcutModificationComplete() {
                        if (isAttachedToActivity()) {
                            refreshToolbar();
                        }
                    }
                }).execute();
                break;
            }
            case R.id.remove_shortcut: {
                if (!isCurrentHelperValid()) {
                    return true;
                }

                GATracker.trackDataWarehouseEvent("note-shortcutted", "note_overflow", "remove_from_shortcuts");
                new ShortcutDeletionTask(mActivity, getAccount(), ShortcutType.NOTE, getGuid(), mLinkedNotebookGuid,
                        mIsLinked, new ShortcutUtils.ShortcutModifiedListener() {
                    @Override
                    public void shortcutModificationComplete() {
                        if (isAttachedToActivity()) {
                            refreshToolbar();
                        }
                    }
                }).execute();

                return true;
            }
            case R.id.debug_sync: {
                SyncService.startSync(mActivity, null, "debug-option-in-editor");
                return true;
            }
            case R.id.export_res: {
                GATracker.trackEvent("action bar", getGaName(), "exportRes", 0);
                handleExportRes();
                return true;
            }
            case R.id.menu_delete_current_note: {
                handleDeleteNote();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Valid means non-empty and not closed. Menu actions that read the helper check this first.
     */
    public boolean isCurrentHelperValid() {
        return !EntityHelper.isEmpty(mCurrentHelper) && !mCurrentHelper.isClosed();
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        List<MenuItem> menuItemList = ActionBarUtil.getMenuItemList(menu);
        for (MenuItem item : menuItemList) {
            prepareOptionMenuItem(menu, item);
        }
    }

    /**
     * Delete is enabled only when permissions are absent or allow deletion, the helper is valid
     * and there is a guid. Shortcut items look up the key "<note type value>_<guid>". The equality
     * compare shows exactly one of the pair: with the key present, remove is visible (true ==
     * true) and create is hidden (false == true).
     */
    public void prepareOptionMenuItem(Menu menuItem, final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_current_note: {
                boolean enabled = (mPermissions == null || !mPermissions.mNoDelete)
                        && isCurrentHelperValid() && (getGuid() != null);
                item.setEnabled(enabled);
                break;
            }
            case R.id.goto_source: {
                boolean visible = isCurrentHelperValid() && !TextUtils.isEmpty(mCurrentHelper.getSourceLink(0));
                item.setVisible(visible);
                break;
            }
            case R.id.context: {
                boolean visible = ContextManager.getInstance().isEligibleForContext(getAccount())
                        && (mCurrentHelper != null) && !mCurrentHelper.isNoteLocal(0);
                item.setVisible(visible);
                item.setEnabled(visible);
                break;
            }
            case R.id.create_android_shortcut: {
                item.setEnabled(isExistsOnServer());
                break;
            }
            case R.id.create_shortcut:
            case R.id.remove_shortcut: {
                Map map = getAccount().shortcuts().getCurrentShortcutsMap();
                item.setEnabled(isExistsOnServer());
                final boolean visible = (item.getItemId() == R.id.remove_shortcut) == map.containsKey(ShortcutType.NOTE.getValue() + "_" + getGuid());
                item.setVisible(visible);
                break;
            }
            case R.id.note_permissions: {
                // The item is shown first and then hidden if the background check says the
                // permissions cannot be changed. Errors in the check count as false.
                if (getGuid() != null && isCurrentHelperValid() && mCurrentHelper.isExistsOnServer(0)) {
                    item.setVisible(true);
                    // only show the item if the share permissions can be modified
                    new GenericAsyncTask<>(new IGenericAsyncTaskCallback<Boolean>() {
                        @Override
                        public Boolean doInBackground() throws Exception {
                            try {
                                return getAccount().notes().canModifySingleNoteSharePermissions(getGuid());
                            } catch (Exception e) {
                                LOGGER.error("Disable note permission menu due to error in canModifySingleNoteSharePermissions", e);
                                return Boolean.FALSE;
                            }
                        }

                        @Override
                        public void result(Exception e, Boolean canModify) {
                            // The result can arrive after the fragment has exited, so it is
                            // ignored then.
                            if (!mbIsExited && e == null && canModify != null) {
                                item.setVisible(canModify);
                            }
                        }

                        @Override
                        public void cancelled() {
                        }
                    }).launch();
                    break;
                }
                item.setVisible(false);
                break;
            }
            // Enabled by canShare(false). Hidden when the note is already shared, publicly shared,
            // or the user's space role forbids sharing. A read-only space role from the activity's
            // intent then disables it.
            case R.id.share:
            case R.id.note_view_work_chat: {
                refreshShareOptionMenu(item, false);
                // Hide when the note is already shared or sharing isn't allowed in its space
                final int noteShareCount = mNoteHeaderView.getNoteShareCount();
                if (showNoteShareCount() && (noteShareCount > 1 || mNoteHeaderView.isNotePublicShared() || !mNoteHeaderView.mUserRoleAllowShareInSpace)) {
                    item.setVisible(false);
                }
                // In a space, read-only members can't share
                if (item.isEnabled() && getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    int extraRole = intent.getIntExtra(Extra.CO_SPACE_ROLE, RoleEnum.ROLE_NONE.getRole());

                    if (extraRole != RoleEnum.ROLE_NONE.getRole()) {
                        item.setEnabled(extraRole != RoleEnum.MEMBER_READ.getRole());
                    }
                }
                break;
            }
            // Without the role extra the default is OWNER, so plain notes stay enabled. Since this
            // setEnabled comes last, it replaces the enabled state set by refreshShareOptionMenu.
            case R.id.note_view_share: {
                if (ShareUtils.getInstance().isCanBeShareForYX()) {
                    refreshShareOptionMenu(item, false);
                } else item.setVisible(false);
                // In the space, only the owner can share
                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    int extraRole = intent.getIntExtra(Extra.CO_SPACE_ROLE, RoleEnum.OWNER.getRole());
                    item.setEnabled(extraRole == RoleEnum.OWNER.getRole());
                }
                break;
            }
            case R.id.note_share_count:
                item.setVisible(false);
                break;
            case R.id.debug_sync: {
                item.setVisible(Pref.Test.ALLOW_SYNC_FROM_EDITOR.getValue());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Used by the share menu cases to decide whether an already shared note hides the share item;
     * in this class it is always true.
     */
    public boolean showNoteShareCount() {
        return true;
    }

    /**
     * Enables the share menu item when the note can be shared.
     *
     * @param item     the share menu item
     * @param publicly whether public sharing is required
     */
    public void refreshShareOptionMenu(MenuItem item, boolean publicly) {
        item.setEnabled(canShare(publicly));
    }

    /**
     * Returns true if this note can be shared: the permissions allow it, and the note
     * is loaded, exists on the server and has a guid.
     *
     * @param publicly whether public sharing is required
     * @return whether the note can be shared.
     */
    public final boolean canShare(boolean publicly) {
        // Sharing is blocked by mNoShare, or by mNoSharePublicly only when publicly is true.
        // Example: permissions with only mNoSharePublicly set and publicly false still allow
        // sharing, provided the note is loaded, on the server and has a guid.
        return (mPermissions == null || !(mPermissions.mNoShare || publicly &&
                mPermissions.mNoSharePublicly)) && !EntityHelper.isEmpty(mCurrentHelper) && isExistsOnServer()
                && (getGuid() != null);
    }

    /**
     * An empty or missing helper counts as dirty.
     */
    public final boolean isDirty() {
        LOGGER.debug("####### isDirty = " + (EntityHelper.isEmpty(mCurrentHelper) || mCurrentHelper.isDirty(0)));
        return EntityHelper.isEmpty(mCurrentHelper) || mCurrentHelper.isDirty(0);
    }

    /**
     * Check to see if the note has been saved to the server successfully
     *
     * @return true if saved to server
     */
    public final boolean isExistsOnServer() {
        LOGGER.debug("###### isExistsOnServer = " + (!EntityHelper.isEmpty(mCurrentHelper) && mCurrentHelper.isExistsOnServer(0)));
        return !EntityHelper.isEmpty(mCurrentHelper) && mCurrentHelper.isExistsOnServer(0);
    }

    /**
     * True when the stored update sequence number is higher than the one the helper loaded,
     * meaning a newer copy was saved after the helper was built.
     */
    public boolean hasDownloadedNewerVersion() {
        return mCurrentHelper != null
                && mCurrentHelper.getUSN(0) < getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
    }

    /**
     * Restore Note
     */
    public void restoreNote() {
        if (!TextUtils.isEmpty(coSpaceId) && !TextUtils.isEmpty(getGuid())) {

            HashMap<String, Boolean> guidState = new HashMap<>();
            CoSpaceNoteRequest.Companion.getInstance().restoreNote(coSpaceId, getGuid(), new IRetrofitCallback() {
                @Override
                public void success() {
                    guidState.put(getGuid(), true);
                    new CoSpaceRestoreNoteAsyncTask(SingleNoteFragment.this, getAccount(), guidState, mIsBusinessNote).executeMultiNoteTask();

                    SyncService.startSync(new SyncService.SyncOptions(), "Restore note.");
                }

                @Override
                public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                    guidState.put(getGuid(), false);
                    new CoSpaceRestoreNoteAsyncTask(SingleNoteFragment.this, getAccount(), guidState, mIsBusinessNote).executeMultiNoteTask();
                    SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                }
            });
        } else {
            new RestoreNoteAsyncTask(this, getAccount(), getGuid(), mIsBusinessNote).executeMultiNoteTask();
        }
    }

    /**
     * Callback for restore note
     *
     * @param isSuccess true restore success
     */
    public void restoreNoteCallback(boolean isSuccess) {
        // subclass should override this method
    }

    @Override
    public void onResult(Object result, boolean isMetaAccount) {
        if (result instanceof MultiNoteAsyncTask.MultiNoteTaskResult && isAttachedToActivity()) {
            MultiNoteAsyncTask.MultiNoteTaskResult multiNoteTaskResult = (MultiNoteAsyncTask.MultiNoteTaskResult) result;

            switch (multiNoteTaskResult.getMode()) {
                case RESTORE:
                    if (!multiNoteTaskResult.getSuccesses().isEmpty()) {
                        setDeletedNote(false); // restored, so the note is no longer deleted
                        if (mIntent != null) {
                            mIntent.putExtra(Extra.DELETED_NOTE, false);
                        }
                        mActivity.invalidateOptionsMenu();
                        mNoteHeaderView.setIsDeletedNote(false);
                        refreshReminderInfo();

                        multiNoteTaskResult.getAndShowSnackbarForResult(mActivity, getView());
                    }
                    restoreNoteCallback(true);
                    break;
                case EXPUNGE:
                    discardUnsavedNoteAndExit();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (requestCode == REQUEST_FIRST_REMINDER) {
            long reminderDate;
            if (data == null) {
                reminderDate = 0L;
            } else {
                reminderDate = data.getLongExtra("EXTRA_NEW_REMINDER_DATE", 0);
            }
            long oldReminderDate = mReminder.dueDate == null ? 0L : mReminder.dueDate.getTime();
            LOGGER.debug("onActivityResult(): REQUEST_FIRST_REMINDER " + oldReminderDate + " -> " + reminderDate);
            if (reminderDate > 0L) {
                setReminderDate(oldReminderDate, reminderDate);
                mSetUsingFirstReminder = true;
                Pref.TRACK_NEXT_REMINDER_AS_FIRST_REMINDER.setValue(true);
            }
        } else if (requestCode == REQUEST_CODE_SHARE || requestCode == 116) {
            if (resultCode == RESULT_CODE_QZONE_BACK) {
                try {
                    shareToQQZone();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CODE_QUIT_SHARING_BACK) {
                mActivity.onBackPressed();
            } else {
                LOGGER.debug("onActivityResult(): REQUEST_CODE_SHARE");
                if (mNoteHeaderView != null) {
                    LOGGER.debug("onActivityResult(): REQUEST_CODE_SHARE refreshSharing");
                    mNoteHeaderView.refreshSharing();
                }
            }
        } else if (requestCode == 1001) {
            if (!TextUtils.isEmpty(Global.accountManager().getAccount().info().getUserMobile())) {
                startShare(ShareType.ALL);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void shareToQQZone() throws IOException {

    }

    /**
     * Needs mNoteHeaderView; the reminder callbacks all call this after changing mReminder.
     */
    public void refreshReminderInfo() {
        mNoteHeaderView.refreshReminderInfo(mPermissions, mReminder);
    }

    /**
     * Compares old and new values as "HHmmssSS" and "yyyyMMdd" strings to choose the analytics
     * events. Example: 10:00 on one day moved to 10:00 the next day sets only dateChanged. An old
     * date of 0 means a new reminder and logs both set events. A new date of 0 logs nothing but
     * still reaches setReminderDate, which removes the date.
     */
    public void handleReminderDatePicked(Intent data) {
        final long oldDate = data.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", 0);
        final long date = data.getLongExtra("EXTRA_RESULT_DATE", 0);

        if (date != 0) {
            SimpleDateFormat timeDf = new SimpleDateFormat("HHmmssSS");
            boolean timeChanged = !timeDf.format(new Date(oldDate)).equals(timeDf.format(new Date(date)));
            SimpleDateFormat dateDf = new SimpleDateFormat("yyyyMMdd");
            boolean dateChanged = !dateDf.format(new Date(oldDate)).equals(dateDf.format(new Date(date)));

            if (mSetUsingFirstReminder) {
                LOGGER.debug("handleReminderDatePicked(): " + oldDate + "->" + date + " " + dateChanged + "/" + timeChanged);
                if (dateChanged) GATracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_date");
                if (timeChanged) GATracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_time");
            } else {
                if (oldDate == 0) {
                    if (timeChanged || dateChanged) {
                        GATracker.trackDataWarehouseEvent("reminder", "reminder_action", "set_date");
                        GATracker.trackDataWarehouseEvent("reminder", "reminder_action", "set_time");
                    }
                } else {
                    if (timeChanged) {
                        GATracker.trackDataWarehouseEvent("reminder", "reminder_action", "change_time");
                    }
                    if (dateChanged) {
                        GATracker.trackDataWarehouseEvent("reminder", "reminder_action", "change_date");
                    }
                }
            }
        }

        setReminderDate(oldDate, date);
    }

    /**
     * An old date of 0 marks an add. The work is posted to mHandler so it runs on the handler's
     * thread even from a callback. A positive new date is cut to the minute, so 10:15:42.500
     * becomes 10:15:00.000; zero or negative removes the reminder date.
     */
    public final void setReminderDate(long oldDate, final long newDate) {
        final boolean isAdd = oldDate == 0L;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newDate > 0L) {
                    // drop seconds and milliseconds from the picked date
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(newDate);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date date = calendar.getTime();
                    LOGGER.debug("reminder: adding = " + isAdd + " " + date);
                    setReminderDate(date, isAdd);
                } else {
                    removeReminderDate();
                }
            }
        });
    }

    /**
     * Shows the share dialog for the note. The first time a note with file
     * attachments is shared, a notice about them is shown first.
     *
     * @param type the kind of share to offer
     */
    public void startShare(ShareType type) {
        if (SharedPrefUtils.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
            ShareNoteDialog.Companion.showShareNoteDialog(mActivity, mGuid, getNoteStoreUrl(), isBusiness(), mNoteHeaderView.isOwnerOfNormalShare(), type, mIsLinked);
        } else {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    ArrayList<ExportResourcesAdapter.ResourceItem> resourceItems = new ArrayList<ExportResourcesAdapter.ResourceItem>();
                    getResourcesForExport(attachments, resourceItems);

                    boolean hasFileAttachments = false;
                    for (int i = 0; i < attachments.size(); i++) {
                        // attachment types that count as files
                        switch (attachments.get(i).mType) {
                            case 0:
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                hasFileAttachments = true;
                                break;
                            default:
                                break;
                        }
                    }
                    emitter.onNext(hasFileAttachments);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean hasFileAttachments) {
                            if (hasFileAttachments) {
                                new AlertDialog.Builder(mActivity)
                                        .setMessage(R.string.note_share_attachments_type_file)
                                        .setPositiveButton(R.string.got_it, (dialog, which) -> {
                                            dialog.dismiss();
                                            ShareNoteDialog.Companion.showShareNoteDialog(mActivity, mGuid, getNoteStoreUrl(), isBusiness(), mNoteHeaderView.isOwnerOfNormalShare(), type, mIsLinked);
                                        })
                                        .create()
                                        .show();
                                SharedPrefUtils.putBoolean(mActivity, "share_note_with_attachment_file", true);
                            } else {
                                ShareNoteDialog.Companion.showShareNoteDialog(mActivity, mGuid, getNoteStoreUrl(), isBusiness(), mNoteHeaderView.isOwnerOfNormalShare(), type, mIsLinked);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mNoteLockState.mIsLockable) {
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
        }
    }

    /**
     * Removes queued copies of itself first so at most one poll is pending. It asks the lock
     * manager for status, and the answer goes to the subclass's callback. When the checks pass, it
     * reposts after getViewerPollFrequency, even if the status request threw.
     */
    public final Runnable mNoteLockStatusRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            // a failure before the check completes still reschedules the poll
            boolean shouldPostDelayed = true;
            try {
                shouldPostDelayed = shouldRequestNoteLockStatus();
                if (shouldPostDelayed) {
                    LOGGER.debug("lock:runnable invoking lock status");
                    getAccount().getNoteLockManager().getNotelockStatus(
                            getGuid(), mIsLinked, mIsBusinessNote, noteLockStatusCallback());
                    LOGGER.debug("lock:runnable invoked lock status");
                } else {
                    LOGGER.debug("lock:runnable NOT reset");
                }
            } catch (Throwable t) {
                LOGGER.error("lock:", t);
            } finally {
                if (shouldPostDelayed) {
                    LOGGER.debug("lock:runnable reset");
                    mHandler.postDelayed(this, getViewerPollFrequency());
                }
            }
        }
    };

    /**
     * In order: attached to an activity, note lockable, fragment in the foreground. The first
     * false stops both the request and the rescheduling.
     */
    public boolean shouldRequestNoteLockStatus() {
        if (!isAttachedToActivity()) {
            LOGGER.debug("lock:runnable fragment not attached ");
            return false;
        }

        if (!mNoteLockState.mIsLockable) {
            LOGGER.debug("lock:runnable note lockable check disabled");
            return false;
        }

        if (!isFragmentInForeground()) {
            LOGGER.debug("lock:runnable activity is not running");
            return false;
        }

        return true;
    }


    /**
     * Builds a dialog allowing the user to see "all" the people currently
     * viewing this note and initiate a message with them.
     *
     * @return A dialog.
     */
    public Dialog buildAllViewersDialog() {
        if (mViewPresenceLayout == null) {
            return null;
        }

        return mViewPresenceLayout.buildAllViewersDialog(mActivity, R.string.view_presence,
                new Consumer<Viewer>() {
                    @Override
                    public void accept(Viewer viewer) {
                        launchNoteMessageComposer(viewer);
                    }

                });
    }

    /**
     * Start polling if the note is locked, or we want the ability to lock it.
     */
    public void resetNoteLockStatusRunnable() {
        mHandler.sendEmptyMessage(MSG_RESET_NOTELOCK_STATUS_RUNNABLE);
    }

    @Override
    public final boolean handleMessage(@NonNull Message msg) {
        LOGGER.info("handleMessage()::" + msg.what);

        if (!isAttachedToActivity() || mActivity.isFinishing()) {
            return true;
        }

        return internalHandleMessage(msg);
    }

    /**
     * A reset clears any queued poll and, for a lockable note that is not RTE, posts one to run
     * right away. The message counts as handled even when nothing is posted.
     */
    public boolean internalHandleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case SingleNoteFragment.MSG_RESET_NOTELOCK_STATUS_RUNNABLE:
                mHandler.removeCallbacks(mNoteLockStatusRunnable);
                if (mNoteLockState.mIsLockable && !isRteNote()) {
                    LOGGER.debug("handleMessage:MSG_RESET_NOTELOCK_STATUS_RUNNABLE: "
                            + "post(mNotelockCheckRunnable) for guid: " + getGuid());
                    mHandler.post(mNoteLockStatusRunnable);
                }
                return true;
        }

        return false;
    }

    /**
     * Acts only on a successful GET_LOCK_STATUS with no lock holder and a changed update sequence
     * number. It clears the previous editor and downloads the note, which is a blocking network
     * call. The last editor's name is taken from the server attributes. The edit time comes from
     * the server note if set, otherwise from local data, and only when a name was found. Failures
     * are logged and leave the editor cleared.
     */
    public final void updateNoteLockState(NoteLockManager.Operation op, NoteLockManager.OperationResult result, NoteLockResult lockResult) {

        if (result == NoteLockManager.OperationResult.SUCCESS &&
                op == NoteLockManager.Operation.GET_LOCK_STATUS &&
                !lockResult.mLockStatus.isSetLockHolderUserId() &&
                lockResult.hasUsnChanged()) {
            try {
                NoteUtil noteUtil = getAccount().notes();
                mNoteLockState.resetEditUser();
                Note serverNote = NoteSyncManager.getInstance().downloadNote(getAccount(), getGuid());
                NoteAttributes attributes = serverNote.getAttributes();
                if (attributes.isSetLastEditorId()) {
                    mNoteLockState.mLastEditedUser = noteUtil.getUserName(attributes.getLastEditorId());
                }
                if (mNoteLockState.mLastEditedUser != null) {
                    mNoteLockState.mLastEditedTime = serverNote.isSetUpdated() ?
                            serverNote.getUpdated() :
                            noteUtil.getUpdated(getGuid(), mIsLinked);
                }
            } catch (Throwable t) {
                LOGGER.error(t);
            }
        }
    }

    /**
     * The banner is created on first use and then animated in with the lock state's message parsed
     * as HTML.
     */
    public void showNoteLockBanner() {
        inflateNoteLockBanner();
        mNoteLockBanner.animateIn(Html.fromHtml(mNoteLockState.getEditedMessage(mActivity)));
    }

    /**
     * One banner per fragment. "Refresh now" reloads from the server, and "later" only records the
     * dismissal in mNoteLockState.
     */
    public final void inflateNoteLockBanner() {
        if (mNoteLockBanner != null) {
            return;
        }
        LOGGER.debug("inflateNoteLockBanner(): start");
        mNoteLockBanner = new NoteLockBanner(mNoteLockBannerContainer)
                .setRefreshNowCallback(new Runnable() {
                    @Override
                    public void run() {
                        refreshNoteFromServer();
                    }
                })
                .setRefreshLaterCallback(new Runnable() {
                    @Override
                    public void run() {
                        mNoteLockState.mUpdateLaterDismissed = true;
                    }
                });
    }

    public abstract void refreshNoteFromServer();

    public final void hideNoteLockBanner() {
        if (mNoteLockBanner != null) {
            mNoteLockBanner.animateOut();
        }
    }

    /**
     * Logs the picker page view even when it returns early. Because isConnectionReadOnly returns
     * true in this class, the picker opens only in subclasses that override that method.
     */
    public final class NotebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GATracker.trackPageView("/notebookPicker");
            if (isConnectionReadOnly()) {
                return;
            }
            showNotebookPicker();
        }
    }

    /**
     * Base answer used by the notebook click listener and the header's tag layout.
     */
    public boolean isConnectionReadOnly() {
        return true;
    }

    /**
     * Returns the content hash of the note currently loaded in the helper.
     *
     * @return The byte hash of the note that is displayed, or an empty array.
     */
    public byte[] getCurrentNoteContentHash() {
        if (mCurrentHelper != null) {
            return mCurrentHelper.getContentHash(0);
        }

        return new byte[]{};
    }

    /**
     * False when logged out or when the note's stored type is personal, linked, business, single
     * or co-space share. Otherwise true only for a public note URL in the intent that does not
     * belong to this account. A failing type lookup is logged and falls through to the URL check.
     */
    public boolean isViewPublicSharedNote() {
        AppAccount account = getAccount();
        if (!account.isLoggedIn())
            return false;
        try {
            if (getGuid() != null) {
                NotesHelper.NoteType noteType = account.notes().getNoteType(getGuid());
                switch (noteType) {
                    case PERSONAL:
                    case LINKED:
                    case BUSINESS:
                    case SINGLE:
                    case COOPERATION_SPACE_SHARE_NOTE:
                        return false;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LOGGER.warn("isViewPublicSharedNote():", e);
        }
        PublicNoteUrl publicNoteUrl = resolvePublicNoteUrl();
        if (publicNoteUrl == null || publicNoteUrl.isUserNote(account)) {
            return false;
        }
        return true;
    }

    /**
     * Makes blocking network calls. It returns (needUpdate, needAlertDialog). Example: a revoked
     * single share for a note outside any co-space, not viewed as a public share, deletes the
     * local copy and posts the alert, returning (false, true); the public-share refresh is then
     * skipped. A public share is tried only when the first step neither updated nor raised an
     * alert.
     */
    public Pair<Boolean, Boolean> fetchSingleOrPublicShare(@NonNull AppAccount account, String guid, final Intent intent,
                                                           final Runnable showAlertDialogRunnable) {
        boolean needUpdate = false;
        boolean needAlertDialog = false;

        SingleNoteShareClient singleNoteShareClient = account.singleNoteShareClient();

        try {
            // if it's a single share, do a refresh
            needUpdate = singleNoteShareClient.updateNoteFromSingleNoteShare(guid, true);
        } catch (Exception e) {
            // a revoked share removes the local copy unless the note belongs to a co-space
            if (singleNoteShareClient.isSingleNoteRevoked(e)
                    && !(Boolean) new CoSpaceNoteHelper().guidContainsInCoSpaceNote(guid).blockingSingle(false)) {
                getAccount().notes().expungeNote(guid);
                if (!isViewPublicSharedNote()) {
                    mHandler.post(showAlertDialogRunnable);
                    needAlertDialog = true;
                }
            } else {
                LOGGER.error("failed to update note from server.", e);
            }
        }

        // if it's a public share, do a refresh too
        if (!needUpdate && !needAlertDialog) {
            try {
                if (isViewPublicSharedNote()) {
                    needUpdate = account.singleNoteShareClient().updateNoteFromPublicShare(intent.getData());
                }
            } catch (Exception e) {
                if (singleNoteShareClient.isSingleNoteRevoked(e)) {
                    mHandler.post(showAlertDialogRunnable);
                    needAlertDialog = true;
                } else {
                    LOGGER.error("failed to update note from server.", e);
                }
            }
        }

        return Pair.create(needUpdate, needAlertDialog);
    }

    @Nullable
    public final PublicNoteUrl resolvePublicNoteUrl() {
        if (null != mViewPublicSharedNoteState) {
            return mViewPublicSharedNoteState.mPublicNoteUrl;
        }

        mViewPublicSharedNoteState = new ViewPublicSharedNoteState();

        Intent intent = mActivity.getIntent();
        if (intent == null) {
            return null;
        }

        if (PublicNoteUrl.isValid(intent.getData())) {
            mViewPublicSharedNoteState.mPublicNoteUrl = PublicNoteUrl.fromUri(intent.getData());
            return mViewPublicSharedNoteState.mPublicNoteUrl;
        }

        return null;
    }

    /**
     * A null account or the same account returns false. A different account on the tablet main
     * activity finishes it through the handler and returns true; elsewhere the activity switches
     * to the new account and this returns false.
     */
    public boolean shouldExitDueToAccountChange(AppAccount account) {
        if (account != null && !getAccount().equals(account)) {
            if (mActivity instanceof TabletMainActivity) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });
                return true;
            }
            mActivity.setAccount(account, false);
        }
        return false;
    }

    /**
     * Holder for the public URL cached by resolvePublicNoteUrl; the private constructor leaves
     * creation to this fragment.
     */
    public static class ViewPublicSharedNoteState {
        public PublicNoteUrl mPublicNoteUrl;

        private ViewPublicSharedNoteState() {
        }
    }

    /**
     * Handles the reminder popup: clear, mark done, or open the date picker. Unknown items return
     * false so other handlers can take them.
     */
    public class ReminderMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private ReminderMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.clear_reminder: {
                    GATracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0);
                    removeReminder();
                    return true;
                }

                case R.id.mark_as_done: {
                    GATracker.trackEvent("reminder", "reminder_action", "mark_done", 0);
                    completeReminder();
                    return true;
                }

                case R.id.set_date: {
                    pickReminderDate();
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    public void removeReminderDate() {
        GATracker.trackEvent("reminder", "reminder_action", "remove_date", 0);
        removeReminderInternal(true, R.string.reminder_date_removed);
    }

    public void removeReminder() {
        removeReminderInternal(false, R.string.reminder_removed);
    }

    /**
     * Shows progress while the task runs; ReminderTaskResult hides it. The local reminder is
     * updated and redrawn even when the task reports an error. On success the reminder service is
     * restarted. If creating or starting the task throws, progress is hidden and a failure toast
     * is shown.
     */
    public void removeReminderInternal(final boolean removeDateOnly, @StringRes final int successMessageResourceId) {
        try {
            setProgressBarVisibility(true);
            reminderAsyncTask(new ReminderTaskResult() {
                @Override
                public void result(Exception e) {
                    mReminder.remove(removeDateOnly);
                    refreshReminderInfo();

                    if (e != null) {
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                        LOGGER.error("reminder: could not be removed", e);
                    } else {
                        LOGGER.debug("reminder removed");
                        ToastUtils.showToast(successMessageResourceId, Toast.LENGTH_LONG);

                        ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext());
                    }
                }
            }).removeReminder(true, true, removeDateOnly);
        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reminder could not be removed:", e);
        }
    }

    public void showReminderMenu() {
        mNoteHeaderView.showReminderMenu(mReminder);
    }

    /**
     * Opens the picker with the current due date when there is one. The result returns under
     * REQUEST_CODE_PICK_DATE_TIME.
     */
    public final void pickReminderDate() {
        if (!isAttachedToActivity()) {
            return;
        }

        Intent intent = new Intent(mActivity, DateTimePickerActivity.class);
        Date dueDate = mReminder.dueDate;
        if (dueDate != null) {
            intent.putExtra("EXTRA_DATE", dueDate.getTime());
        }
        startActivityForResult(intent, REQUEST_CODE_PICK_DATE_TIME);
    }

    /**
     * The date is stored locally before the error is checked, so the header shows it even after a
     * failure. The notification is updated only when an existing reminder changes, not on add. The
     * last flag is false here, while createDefaultReminder passes true.
     */
    public void setReminderDate(final Date date, final boolean add) {
        setProgressBarVisibility(true);
        reminderAsyncTask(new ReminderTaskResult() {
            @Override
            public void result(Exception e) {
                mReminder.setDate(date);
                refreshReminderInfo();

                final Context context = Evernote.getEvernoteApplicationContext();

                if (e != null) {
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    LOGGER.error("reminder: could not be added", e);
                } else {
                    LOGGER.debug("reminder: added = " + add + " " + date);
                    // Update reminder notification
                    if (!add) {
                        NotificationUtil.updateReminderNotification(getAccount(), getGuid(), mLinkedNotebookGuid, date);
                    }
                    ReminderUtil.startReminderService(context);
                }
            }
        }).addReminder(date.getTime(), true, true, false);
    }

    /**
     * Marks the reminder done locally and restarts the reminder service on success. Exceptions
     * inside the callback are caught so that the progress bar is still hidden and a failure toast
     * is shown.
     */
    public void completeReminder() {
        try {
            setProgressBarVisibility(true);
            reminderAsyncTask(new ReminderTaskResult() {
                @Override
                public void result(Exception e) {
                    try {
                        mReminder.complete();
                        refreshReminderInfo();

                        if (e != null) {
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                            LOGGER.error("reminder: could not be marked complete", e);
                        } else {
                            LOGGER.debug("reminder complete");
                            ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG);
                            ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext());
                        }
                    } catch (Exception ex) {
                        LOGGER.debug("reminder complete error", ex);
                        setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    }

                }
            }).completeReminder(true, true);
            GATracker.trackEvent("internal_android_click", getGaName(), "done_reminder", 0);
        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reminder could not be marked complete:", e);
        }
    }

    /**
     * Shows the given error message.
     */
    public abstract void showError(@StringRes int error);

    /**
     * Every reminder callback goes through this wrapper. Results after detaching are dropped.
     * Otherwise the progress bar is hidden before the subclass's result(e) runs, and a cancelled
     * task shows a failure toast.
     */
    public abstract class ReminderTaskResult implements IAsyncTaskResult<Void> {
        @Override
        public final void result(Exception e, Void result) {
            if (!isAttachedToActivity()) {
                return;
            }

            setProgressBarVisibility(false);
            result(e);
        }

        public abstract void result(Exception e);

        @Override
        public final void cancelled() {
            if (!isAttachedToActivity()) {
                return;
            }

            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * Any earlier progress dialog is hidden first, so only the newest stays in mProgressDialog.
     */
    public void showProgressDialog() {
        hideProgressDialog();
        mProgressDialog = buildProgressDialog(mActivity.getString(R.string.please_wait), false);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Business-or-better accounts get the quota dialog once, after which the shown flag is stored.
     * Otherwise the upload-quota banner is shown, but only when that dialog is not already open.
     */
    public void showQuotaExceededDialog(@Nullable AppAccountInfo info) {
        if (info != null && info.isUserBusinessOrBetter() && !AppAccountInfo.isProQuotaDialogShown(mActivity)) {
            betterShowDialog(quotaExceededDialogId());
            AppAccountInfo.setProQuotaDialogShown(true);
        } else if (!isDialogShowing(quotaExceededDialogId())) {
            EvernoteBanner.showUploadQuotaExceededBanner(mActivity, this, mInfoCardContainer);
        }
    }

    /**
     * shows the quota notice UI, whether it's an upgradable QUOTA_CHOICE notice, or the simple free to pro upgrade
     *
     * @param info the current account needed for showing the appropriate dialog
     */
    public void showQuotaExceededUi(@Nullable AppAccountInfo info) {
        if (!QuotaChoiceScreenTest.showChoiceScreen() || Utils.isNetworkUnreachable(mActivity)) {
            showQuotaExceededDialog(info);
        }
    }

    /**
     * Hides the container and drops its views. An already hidden container is left untouched.
     */
    public void hideInfoCard() {
        if (mInfoCardContainer != null && mInfoCardContainer.getVisibility() != View.GONE) {
            mInfoCardContainer.setVisibility(View.GONE);
            mInfoCardContainer.removeAllViews();
        }
    }

    /**
     * The fragment counts as foreground only when mVisibleState equals 2.
     */
    public boolean isFragmentInForeground() {
        return mVisibleState == 2;
    }

    @Nullable
    public String getNoteStoreUrl() {
        if (!TextUtils.isEmpty(mNoteStoreUrl)) {
            return mNoteStoreUrl;
        }

        try {
            Permissions perm = PermissionsHelper.getPermissions(Global.accountManager().getAccount(), getGuid());
            String ownerAuthToken = PermissionsHelper.getSession(perm.mReadSession, getGuid(), Global.accountManager().getAccount()).getNoteStoreUrl();
            return ownerAuthToken;
        } catch (Exception e) {
            e.printStackTrace();
            //use EN noteStore
            return Global.accountManager().getAccount().info().getNotestoreUrl();
        }
    }

}
