/*
 * Base editor for quick notes that keeps unsaved UI values in QuickNotePreferences and hands every
 * real save to an ENOperationService background job. onCreate picks the target notebook, onStart
 * posts a restore that reloads stored values only if they still match the note they were saved
 * against, and onStop autosaves by persisting the values and starting a job without closing. The
 * job answers through a local broadcast whose receiver stores the resulting note GUID in the same
 * preferences, so later saves become updates instead of creates. mIsSavingAndFinishing is shared
 * by all save paths and blocks repeat saves until onResume clears it; the notebook fields are
 * shared by the picker, validation and restore paths.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.NoteNotesHelper;
import com.evernote.note.Reminder;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActivityUtil;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

abstract public class AutoSavingNoteActivity extends EvernoteFragmentActivity {
    public static final Logger LOGGER = Logger.getLogger("AutoSavingNoteActivity");
    /**
     * Gates only the verbose debug logging below; it is true when the build is not a public one.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

//  CACHING APPROACH:
//  -----------------
//  On start, AutoSavingNoteActivity restores previously-saved title / content / (possibly other data) from QuickNotePreferences class.
//  On stop, AutoSavingNoteActivity saves current UI values into QuickNotePreferences class.
//  Saved note expiration time is determined via getSavedNoteExpirationPeriodMs().
//  If expiration time elapses before the activity restarts, the saved title/content values are discarded.
//  Clicking "Save" immediately starts an ENOperationService job to persist the note.

    public boolean mIsSavingAndFinishing = false;

    /**
     * Dialog ids handled by buildDialog: the first confirms leaving a non-empty note, the second
     * shows the caller-supplied success message before saving.
     */
    public static final int DLG_LEAVE_NONEMPTY = 1;
    public static final int DLG_NOTE_IS_SAVED = 3;

    /**
     * Request code that onActivityResult uses to pick out the notebook picker's answer;
     * RESULT_ID_EN_LOGGED_IN is passed as the request code when a login has to be launched.
     */
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 2201;
    public static final int RESULT_ID_EN_LOGGED_IN = 2;

    /**
     * A valid title is 1 to 255 characters with no control characters and no line or paragraph
     * separators, and it may neither start nor end with any separator. For example "Shopping list"
     * matches. A 300-character string, or one ending in a no-break space (trim only removes
     * characters up to U+0020), fails, and the save falls back to the untitled string.
     */
    public static final Pattern NOTE_TITLE_PATTERN = Pattern.compile(
            "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    /**
     * Three hours, which is 10,800,000 ms; subclasses can change it through
     * getSavedNoteExpirationPeriodMs.
     */
    public static final long DEFAULT_EXPIRATION_TIME_MS = TimeUnit.HOURS.toMillis(3);

    /**
     * Intent extra holding a message. When present, the Save action shows that message in a
     * non-cancelable dialog and saves only when it is acknowledged.
     */
    public static final String EXTRA_DIALOG_ON_SUCCESS = "EXTRA_DIALOG_BODY_ON_SUCCESS";

    /**
     * Non-null only when the launching intent carried EXTRA_DIALOG_ON_SUCCESS; onSaveRequested
     * branches on this.
     */
    public String mShowDialogOnSuccessString;

    /**
     * Current save target. It is changed by onCreate, the notebook picker, restore, validation and
     * the save broadcast, and it is read when the save bundle is built.
     */
    public boolean mNotebookIsLinked = false;
    public String mNotebookGuid;
    public String mNotebookName;
    public boolean mNotebookIsBusiness = false;
    /**
     * Set when the picker returns, so the onStart that follows does not restore stored values over
     * the notebook the user just chose.
     */
    public boolean mIsBackFromNotebookPicker = false;
    /**
     * Widget launches take their notebook from WidgetUtils rather than from the intent's notebook
     * extras.
     */
    public boolean mbFromWidget;
    public boolean mbFromNotificationBar;
    /**
     * Holds whether the current notebook is a workspace backing notebook; it is recomputed after
     * validation and after the picker returns.
     */
    public boolean mIsBackingNotebook;
    /**
     * Both co-space ids are read only on the non-widget path and only when no linked notebook GUID
     * was supplied. When present they are copied into the save bundle.
     */
    public String coSpaceGuid;
    public String coSpaceNotebookGuid;

    /**
     * Snapshot of the notebook resolved in onCreate. It fixes the preferences key for the
     * activity's lifetime and is the target that clearNoteValues resets to.
     */
    public String mInitialNotebookGuid;
    public boolean mInitialNotebookIsLinked;

    /**
     * Created by asyncNotebookValidation and dismissed from that task's callbacks.
     */
    public ProgressDialog mSpinner;

    /**
     * Subclasses fill their widgets from qvalues; clearNoteValues passes an empty QValues to blank
     * them.
     */
    public abstract void setUIValues(QuickNotePreferences.QValues qvalues);

    /**
     * Snapshot of the editor widgets. saveNoteWithOptions may replace its TITLE entry before
     * persisting it.
     */
    public abstract QuickNotePreferences.QValues getUIValues();

    /**
     * Called on the main thread whenever the notebook fields may have changed, so subclasses can
     * refresh notebook display.
     */
    public abstract void onNotebookDataUpdated();

    /**
     * The set of QType keys this editor uses. It decides which values are read from prefs and from
     * the note, and which are compared during restore.
     */
    public abstract QuickNotePreferences.QType[] getActivityTypes();

    /**
     * When false, syncNotebookValidation leaves mNotebookName null and skips the name lookup.
     */
    public boolean requiresNotebookName() {
        return false;
    }

    /**
     * Drives both the leave confirmation and the save short-circuit: an empty editor is never
     * saved and its persisted values are wiped.
     */
    public abstract boolean isEmpty();

    /**
     * Returns false, so this editor does not come under the PIN lock.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without an intent no notebook can be resolved, so the activity reports failure and
        // closes at once.
        if (intent == null) {
            LOGGER.error("QuickNoteActivity:intent is null");
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            finish();
            return;
        }

        // The disable action turns off the quick-note notification preference and its
        // notification, then finishes.
        if ("ACTION_DISABLE_NOTIFICATION_WIDGET".equals(intent.getAction())) {
            GATracker.trackEvent("notification", "quick_note_widget", "dismissed", 0);
            Pref.QUICK_NOTE_NOTIFICATION.setValue(false);
            NotificationUtil.enableNewNoteNotification(this, false);
            finish();
        }

        // In multi-window mode the decor view takes focus before its children, so focus can land
        // on the window itself.
        if (ActivityUtil.isInMultiWindowMode(this)) {
            getWindow().getDecorView().setFocusableInTouchMode(true);
            //noinspection ConstantConditions
            ((ViewGroup) getWindow().getDecorView()).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }

        // Save whether we're coming from a widget for later.
        mbFromWidget = !TextUtils.isEmpty(intent.getStringExtra("WIDGET_TYPE"));

        // Only this notification launch records the notification-widget analytics event at save
        // time.
        mbFromNotificationBar = "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());

        // Get the notebook to save the new note to.
        if (mbFromWidget) {
            // Widget intents encode the notebook in their own format, so WidgetUtils extracts both
            // the GUID and the linked flag.
            mNotebookGuid = WidgetUtils.getNotebookGuid(intent);
            mNotebookIsLinked = WidgetUtils.isNotebookLinked(intent);
        } else {
            // A linked-notebook extra wins over a personal one; a non-empty value marks the target
            // as linked.
            mNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            if(!TextUtils.isEmpty(mNotebookGuid)) {
                mNotebookIsLinked = true;
            }
            else{
                // With no notebook extra, the account default is used: business-only accounts get
                // the default business notebook marked linked, others get the default personal
                // notebook. If account info is null, the GUID stays empty.
                mNotebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
                //get the default notebook id
                if(TextUtils.isEmpty(mNotebookGuid) && getAccount().info() != null){
                    if(getAccount().info().isUserBusinessOnlyAccount()){
                        mNotebookGuid = getAccount().info().getDefaultBusinessNotebook();
                        mNotebookIsLinked = true;
                    }
                    else{
                        mNotebookGuid = getAccount().info().getDefaultPersonalNotebook();
                        mNotebookIsLinked = false;
                    }
                }
                coSpaceGuid = getIntent().getStringExtra("EXTRA_CO_SPACE_ID");
                coSpaceNotebookGuid = getIntent().getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
            }
        }

        // Captured after all defaults are resolved. Later changes to mNotebookGuid therefore never
        // change the preferences key.
        mInitialNotebookGuid = mNotebookGuid;
        mInitialNotebookIsLinked = mNotebookIsLinked;

        mShowDialogOnSuccessString = getIntent().getStringExtra(EXTRA_DIALOG_ON_SUCCESS);

        // A fresh launch discards any stored values for this key; a recreated activity (non-null
        // state) keeps them so onStart can restore them.
        if (savedInstanceState == null) {
            clearPersistence(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the leave-confirmation path and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishOrShowAlertIfNeeded();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The restore is posted rather than run inline, so it happens after onStart returns. The
        // login check runs inside the same runnable, after the restore.
        if (isAutoSavingActivity() && !mIsBackFromNotebookPicker) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    restoreLastSavedNoteIfApplied();
                    Utils.isLoggedInOrLaunchLogin(AutoSavingNoteActivity.this, RESULT_ID_EN_LOGGED_IN, true);
                }
            });
        }
    }

    /**
     * Key for the stored values. For initial notebook GUID g and subclass C it is g followed by
     * "__" and C's fully qualified name; a null GUID concatenates as the text "null". Different
     * editor classes and target notebooks therefore never share stored values.
     */
    public String getQuickNotePreferencesKey() {
        String curLinkedNotebookGuid = mInitialNotebookGuid;
        return curLinkedNotebookGuid + "__" + getClass().getName();
    }

    /**
     * Restores only when validate accepts the stored values within the expiry period and those
     * values still equal what the saved note holds. Any mismatch or failure clears both the UI and
     * the store.
     */
    public void restoreLastSavedNoteIfApplied() {
        if(DEBUG) {
            LOGGER.debug("restoreLastSavedNoteIfApplied - isAutoSavingActivity() = " + isAutoSavingActivity());
        }

        if (!isAutoSavingActivity()) {
            return;
        }

        // May return null, and that case is handled by blanking the UI without touching
        // persistence.
        final QuickNotePreferences prefs = QuickNotePreferences.getInstance(getQuickNotePreferencesKey());

        if(prefs == null) {
            LOGGER.warn("restoreTitleAndContentIfNeeded - prefs is null; setting title/content to blank strings");
            clearNoteValues(false);
            return;
        }

        // if the stored preferences are invalid or expired, reset everything (fields and prefs)
        if (!prefs.validate(getSavedNoteExpirationPeriodMs())) {
            if(DEBUG) {
                LOGGER.debug("restoreLastSavedNoteIfApplied - inavlid prefs");
            }
            // Expired or invalid data clears the UI and emits the new-note tracker event before
            // the store is reset.
            clearNoteValues(true);
            clearPersistence(prefs);
        }

        // otherwise the previously-stored fields are not expired and can be restored.
        else {
            // These are read on the main thread before the worker starts. The worker uses the note
            // GUID and linked flag recorded by the save broadcast.
            final String savedNoteGuid = prefs.getNoteGUID();
            final boolean isLinked = prefs.isLinkedNotebook();
            // parse title / content text from note contents.
            new Thread(new Runnable() {
                private NotesHelper notesHelper;

                @Override
                public void run() {
                    // Filled from the note itself and later compared field by field with what the
                    // preferences hold.
                    final QuickNotePreferences.QValues persistedValues = new QuickNotePreferences.QValues();
                    try {
                        // Maps the stored GUID to its current value before the note is looked up,
                        // passing 0 as the third argument.
                        String updatedGuid = EvernoteService.getUpdatedGuid(getAccount(), savedNoteGuid, 0);
                        if(DEBUG) {
                            LOGGER.debug("restoreTitleAndContentIfNeeded - saveNoteGuid = " + savedNoteGuid + "; updatedGuid = " + updatedGuid);
                        }
                        // Database queries run on this worker thread; the finally block releases
                        // notesHelper whether or not they succeed.
                        notesHelper = NotesHelper.generateHelperForNoteGUID(getAccount(), updatedGuid, isLinked);
                        if(DEBUG) {
                            LOGGER.debug("onCreate - notesHelper.getCount() = " + notesHelper.getCount());
                        }
                        notesHelper.getTitle(0);
                        NoteNotesHelper noteNotesHelper = new NoteNotesHelper(
                                AutoSavingNoteActivity.this, notesHelper, false);
                        String htmlContent = noteNotesHelper.getEnml();
                        // The restored note's notebook replaces the one chosen in onCreate.
                        // syncNotebookValidation then repairs or replaces it if it no longer
                        // exists, which may need account data and can throw when logged out.
                        mNotebookGuid = noteNotesHelper.getNotebookGuid();
                        mNotebookIsLinked = isLinked;

                        // Revalidate the notebook taken from the saved note.
                        syncNotebookValidation();

                        // Strips the fixed XML declaration, DOCTYPE, en-note wrapper and leading
                        // div, then the trailing closing tags, leaving the inner HTML for
                        // Html.fromHtml.
                        String htmlContentBody = htmlContent.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>", "");
                        htmlContentBody = htmlContentBody.replace("</div></en-note>", "");
                        Spanned content = Html.fromHtml(htmlContentBody);

                        // check for a reminder of which to set the time.
                        Reminder reminder = notesHelper.getReminder(0);
                        // Taken from the first row's reminder; a missing reminder or due date
                        // gives 0.
                        final long reminderDueDate;
                        if (reminder != null && reminder.dueDate != null) {
                            reminderDueDate = reminder.dueDate.getTime();
                        } else {
                            reminderDueDate = 0;
                        }
                        // This filled QValues is what the stored values are checked against.
                        persistedValues.extractTypeValuesFromNote(
                                getActivityTypes(), notesHelper, noteNotesHelper);

                    } catch (Exception exception) {
                        LOGGER.error("onCreate - exception thrown restoring title/body text: ", exception);
                        // Any failure, including a deleted note or validation throwing, posts a UI
                        // clear to the main thread and skips the comparison.
                        asyncClearNoteValues(true);
                        return;
                    } finally {
                        if (notesHelper != null) {
                            notesHelper.clean();
                        }
                    }

                    // Compare the values stored in the prefs with those read from the saved note.
                    // If the two versions don't match, the stored values are discarded.
                    final QuickNotePreferences.QValues tempValues = prefs.getValues(getActivityTypes());
                    // Computed on the worker, so the UI runnable only has to branch on a boolean.
                    final boolean bMatched = tempValues.isEqual(getActivityTypes(), persistedValues);

                    // post a runnable to the UI thread to set the title and content fields.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A mismatch means the stored values no longer describe the note, so
                            // the UI and store are wiped rather than showing stale text.
                            if (!bMatched) {
                                // Clear local values and persistence completely.
                                clearNoteValues(true);
                                clearPersistence(null);
                            } else {
                                setUIValues(tempValues);
                            }
                            // Runs in both branches, because the worker may have changed the
                            // notebook fields.
                            onNotebookDataUpdated();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Discard path from the leave dialog: the flag blocks the onStop autosave and the store is
     * cleared, so nothing is saved or restored.
     */
    public void closeNoteAndFinish() {
        mIsSavingAndFinishing = true;
        if (isAutoSavingActivity()) {
            clearPersistence(null);
        }
        finish();
    }

    /**
     * Cancel shares the back-key path: an empty editor closes, otherwise the leave dialog is
     * shown.
     */
    public void onCancelRequested() {
        finishOrShowAlertIfNeeded();
    }

    /**
     * With a success message the save is deferred to that dialog's button; otherwise the note is
     * saved, the store cleared and the activity finished.
     */
    public void onSaveRequested() {
        boolean hasDialog = (mShowDialogOnSuccessString != null);
        if (hasDialog) {
            betterShowDialog(DLG_NOTE_IS_SAVED);
        } else {
            saveNoteWithOptions(true, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Autosave keeps the note open: values stay persisted and a job is started, but the
        // activity is not finished. It is skipped after a close or discard, or after a save that
        // has not yet been followed by onResume.
        if (!mIsSavingAndFinishing && isAutoSavingActivity()) {
            saveNoteWithOptions(false, false);
        }
    }

    /**
     * Subclasses returning false skip all restore, persistence and task removal.
     */
    public boolean isAutoSavingActivity() {
        return true;
    }

    /**
     * bCloseNote decides whether stored values are cleared (final save) or persisted (autosave).
     * bFinishActivity decides whether the activity ends after the job is started. Both user save
     * paths pass true for both; onStop passes false for both.
     */
    public void saveNoteWithOptions(boolean bCloseNote, boolean bFinishActivity) {
        // avoid re-saving data on activity finish
        if (mIsSavingAndFinishing) {
            LOGGER.warn("saveNoteWithOptions(): mIsSavingAndFinishing=true");
            return;
        }

        if(DEBUG) {
            LOGGER.debug(
                    "saveNoteWithOptions - bCloseNote=" + bCloseNote +
                            "; bFinishActivity=" + bFinishActivity +
                            "; mIsSavingAndFinishing=" + mIsSavingAndFinishing);
        }

        // An empty editor also clears persistence, so an emptied note is not restored later.
        if (isEmpty()) {
            // Nothing to do
            LOGGER.debug("saveNoteWithOptions - nothing to save; returning now");
            // The flag stays false on this path, so later saves can still run.
            clearPersistence(null);
            return;
        }

        // The flag is set after the empty check, so a non-empty note blocks every later save,
        // including the one in onStop. It stays set until onResume clears it.
        mIsSavingAndFinishing = true;

        // At least title must have some value.
        QuickNotePreferences.QValues uiValues = getUIValues();
        // A missing title defaults to the empty string and then falls into the untitled
        // replacement below.
        String title = uiValues.getString(QuickNotePreferences.QType.TITLE, "");
        if (title != null) {
            title = title.trim();
        }
        // If the title is blank or invalid, we have to use a hard-coded valid string for the note title.
        if (TextUtils.isEmpty(title) || !NOTE_TITLE_PATTERN.matcher(title).matches()) {
            // The replacement is written back into uiValues, so the persisted values and the
            // bundle both carry it.
            title = getString(R.string.untitled_note);
            uiValues.put(QuickNotePreferences.QType.TITLE, title);
        }

        // Stays null for non-autosaving subclasses, so they always create a new note.
        String saveNoteGuid = null;

        if (isAutoSavingActivity()) {
            QuickNotePreferences prefs = QuickNotePreferences.getInstance(getQuickNotePreferencesKey());

            if(prefs == null) {
                LOGGER.warn("restoreTitleAndContentIfNeeded - prefs is null; setting title/content to blank strings");
                clearNoteValues(false);
                return;
            }

            // Read before any clearing. A GUID recorded by an earlier save broadcast turns this
            // save into an update of that note.
            saveNoteGuid = prefs.getNoteGUID();

            // A final save clears the store after its note GUID has been read, so a later session
            // starts a new note.
            if (bCloseNote) {
                clearPersistence(prefs);
            } else {
                // We only save the rest if we have a note to save. Otherwise, we wipe everything out.
                if (!isEmpty()) {
                    // Persisting the values means a restart within the expiry period can restore
                    // them, as long as they still match the saved note.
                    prefs.persistValues(uiValues);
                }
                else {
                    clearPersistence(prefs);
                }
            }
        }

        // building bundle with data to save
        PersistableBundleCompat bundle = new PersistableBundleCompat();

        // Update versus create is chosen only by whether a note GUID was stored, and the receiver
        // later reads the same action string back.
        if (!TextUtils.isEmpty(saveNoteGuid)) {
            bundle.putString("EXTRA_ACTION",
                    "com.obnevio.everconnection.action.UPDATE_NOTE.bg.V2");

            bundle.putString("note_guid", saveNoteGuid);
        } else {
            bundle.putString("EXTRA_ACTION",
                    "com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg.V2");
        }

        // Marks the job as coming from inside the app rather than from another app.
        bundle.putBoolean("FROM_THIRD_PARTY_APP", false);

        // Empty content is left out of the bundle; a zero due date or zero task order is likewise
        // not sent.
        String content = uiValues.getString(QuickNotePreferences.QType.CONTENT, "");
        long dueDate = uiValues.getLong(QuickNotePreferences.QType.REMINDER_DUE_DATE, 0);

        bundle.putString(Intent.EXTRA_TITLE, title);

        if (!TextUtils.isEmpty(content)) {
            bundle.putString(Intent.EXTRA_TEXT, content);
        }

        // add reminder time to bundle if set
        if (dueDate != 0) {
            bundle.putLong("REMINDER_TIME", dueDate);
        }

        long taskOrder = uiValues.getLong(QuickNotePreferences.QType.REMINDER_TASK_ORDER, 0l);
        if (taskOrder != 0) {
            bundle.putLong("REMINDER_ORDER", taskOrder);
        }

        // Tags come straight from the launching intent's list. When the extra is absent, null is
        // stored under the key.
        if (getIntent() != null) {
            ArrayList<String> tagList = getIntent().getStringArrayListExtra("TAG_NAME_LIST");
            // The list is converted because the persistable bundle takes a String array.
            bundle.putStringArray("TAG_NAME_LIST",
                    tagList != null ? tagList.toArray(new String[tagList.size()]) : null);
        }

        if (mbFromNotificationBar) {
            GATracker.trackEvent("new_note", "quick_note", "notification_widget", 0);
        }

        // add fields needed for create/save
        if (!TextUtils.isEmpty(mNotebookGuid)) {
            // The linked flag decides which key carries the GUID. With no GUID, neither key is
            // set.
            if (mNotebookIsLinked) {
                bundle.putString("LINKED_NOTEBOOK_GUID", mNotebookGuid);
            } else {
                bundle.putString("NOTEBOOK_GUID", mNotebookGuid);
            }
        }

        if (!TextUtils.isEmpty(coSpaceGuid)) {
            bundle.putString("CO_SPACE_GUID", coSpaceGuid);
        }
        if (!TextUtil.isEmpty(coSpaceNotebookGuid)){
            bundle.putString("CO_SPACE_NOTEBOOK_GUID", coSpaceNotebookGuid);
        }

        // register to receive a message from the service back to the UI saying that the
        // note is saved. the BroadcastReceiver is then unregistered there.
        IntentFilter filter = new IntentFilter();
        // Registered before the job starts, so the completion broadcast cannot arrive before the
        // receiver exists. The receiver unregisters itself when it fires.
        filter.addAction("com.obnevio.everconnection.widget.action.WIDGET_NOTE_SAVED");
        // Uses the application context's LocalBroadcastManager, so the registration is not tied to
        // this activity's context.
        LocalBroadcastManager.getInstance(Evernote.getEvernoteApplicationContext()).registerReceiver(mNoteSavedBroadcastReceiver, filter);

        // Attaches the current account to the bundle so the job saves under that account.
        Global.accountManager().putAccount(bundle, getAccount());
        // start the ENOperationService job
        ENOperationService.ENOperationJob.startPersistable(bundle);

        // Autosave returns here with the activity still open.
        if(!bFinishActivity) {
            return;
        }

        // Auto-saving editors also drop their task on finish.
        if (shouldRemoveTaskUponFinish()) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    public boolean shouldRemoveTaskUponFinish(){
        return isAutoSavingActivity();
    }

    /**
     * Upper age accepted by validate when restoring; the default is DEFAULT_EXPIRATION_TIME_MS.
     */
    public long getSavedNoteExpirationPeriodMs() {
        return DEFAULT_EXPIRATION_TIME_MS;
    }

    /**
     * Accepts a preferences instance already in hand, or null to look one up by this activity's
     * key. It does nothing for non-autosaving subclasses or when no instance exists.
     */
    public final void clearPersistence(QuickNotePreferences prefs) {
        if(DEBUG) {
            LOGGER.debug("clearPersistence()");
        }

        if (!isAutoSavingActivity()) {
            return;
        }

        if(prefs == null) {
            prefs = QuickNotePreferences.getInstance(getQuickNotePreferencesKey());
        }

        if(prefs != null) {
            if(DEBUG) {
                LOGGER.debug("clearPersistence() call prefs.resetAllData()");
            }
            // Clears all stored values for this key, including any recorded note GUID, so the next
            // save creates a new note.
            prefs.resetAllData();
        }
    }

    /**
     * For worker threads: the clear must touch widgets, so it is posted to the main-thread
     * handler.
     */
    public final void asyncClearNoteValues(final boolean bEmitNewNoteTrackerEvent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearNoteValues(bEmitNewNoteTrackerEvent);
            }
        });
    }

    /**
     * Blanks the editor and resets the target to the notebook resolved in onCreate. The tracker
     * event fires only for widget launches when requested.
     */
    public final void clearNoteValues(boolean bEmitNewNoteTrackerEvent) {
        if(DEBUG) {
            LOGGER.debug("clearNoteValues - bEmitNewNoteTrackerEvent = " + bEmitNewNoteTrackerEvent);
        }

        // clear the UI values
        setUIValues(new QuickNotePreferences.QValues());

        // The cached name is kept only when the current notebook already equals the initial one.
        // For example, initial A and current B clears the name before the GUID goes back to A.
        if (mInitialNotebookGuid == null || !mInitialNotebookGuid.equals(mNotebookGuid)) {
            mNotebookName = null;
        }
        mNotebookGuid = mInitialNotebookGuid;
        mNotebookIsLinked = mInitialNotebookIsLinked;

        // Subclasses refresh here because the notebook may have been reset.
        onNotebookDataUpdated();

        if(bEmitNewNoteTrackerEvent) {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("WIDGET_TYPE")) {
                WidgetTracker.trackNewNote(intent);
            }
        }
    }

    /**
     * Empty notes close without prompting; non-empty ones ask first, since leaving would discard
     * them.
     */
    public void finishOrShowAlertIfNeeded() {
        if (isEmpty()) {
            finish();
        }
        else {
            betterShowDialog(DLG_LEAVE_NONEMPTY);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // OK discards through closeNoteAndFinish; Cancel only dismisses and keeps editing.
            case DLG_LEAVE_NONEMPTY:
                return DialogUtil.getAlertDialogBuilder(this)
                        .setTitle(R.string.leaving_quick_note_editor_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                closeNoteAndFinish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            // Not cancelable, so the only way out is the button, which both saves and finishes.
            case DLG_NOTE_IS_SAVED:
                return DialogUtil.getAlertDialogBuilder(this)
                        .setMessage(mShowDialogOnSuccessString)
                        .setCancelable(false)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves before removing the dialog; the save finishes the activity
                                // unless the editor is empty.
                                saveNoteWithOptions(true, true);
                                betterRemoveDialog(DLG_NOTE_IS_SAVED);
                            }
                        })
                        .create();
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms saving once the activity is visible again. The picker flag is also cleared,
        // although the picker result path clears it itself after its background check.
        mIsSavingAndFinishing = false;
        mIsBackFromNotebookPicker = false;
    }

    public void startNotebookChooser() {
        Intent intent = new Intent();
        intent.setClass(this, NotebookPickerActivity.class);
        // Preselects the current notebook and carries the user id over, so the picker works with
        // the same account.
        intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
        AppAccountManagerUtil.copyUserId(getIntent(), intent);
        // Only the quick-reminder widget action tells the picker it was launched from a widget.
        if ("com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER".equals(getIntent().getAction())) {
            LOGGER.debug("Launching NotebookPickerActivity with EXTRA_LAUNCHED_FROM_WIDGET");
            intent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
        }

        startActivityForResult(intent, REQUEST_CODE_CHOOSE_NOTEBOOK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_NOTEBOOK) {
            // Set even when the picker is cancelled. onActivityResult runs before onStart, so the
            // onStart restore is skipped and cannot override the choice.
            mIsBackFromNotebookPicker = true;

            // Extras missing from the result fall back to false or null.
            if (resultCode == RESULT_OK && data != null) {

                // whether the notebook user selected is a linked notebook or not
                mNotebookIsLinked = data.getBooleanExtra(
                        "EXTRA_IS_LINKED_NB", false);
                mNotebookGuid = data.getStringExtra(
                        "EXTRA_NB_GUID");
                mNotebookName = data.getStringExtra(
                        "EXTRA_NB_TITLE");
                mNotebookIsBusiness = data.getBooleanExtra(
                        "EXTRA_IS_BUSINESS_NB", false);

                // Switch to the account of the selected notebook if it differs from the current one.
                if (Global.accountManager().hasDifferentAccount(data,
                        getAccount())) {
                    // The account is switched before the background check below, because that
                    // check reads getAccount().
                    setAccount(Global.accountManager().getAccountOrActive(
                            data), true);
                }

                // Slow operation incoming, get off the main thread
                Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on an io thread; the observer then calls onNotebookDataUpdated on
                        // the main thread and clears the picker flag.
                        mIsBackingNotebook = getAccount().notebooks().isWorkspaceBackingNotebook(mNotebookGuid, mNotebookIsLinked);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        onNotebookDataUpdated();
                        mIsBackFromNotebookPicker = false;
                    }
                });
            }
        }

        // Every result, including the picker's, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // returns true if values were changed, false if not
    // runs on a worker thread
    @WorkerThread
    public final boolean syncNotebookValidation() {
        // Repairs the notebook fields in place and reports whether the GUID or name changed. It
        // must run off the main thread and throws IllegalStateException when a replacement is
        // needed but the user is logged out. For example, GUID A that still exists with
        // requiresNotebookName false keeps name null and returns false.
        boolean changed = false;
        String originalGuid = mNotebookGuid;
        String originalName = mNotebookName;
        if (mNotebookGuid != null) {
            if (mNotebookIsLinked) {
                // A missing notebook is looked up again under its updated GUID. If that is not
                // found either, the GUID becomes null and the default is used below.
                if (!getAccount().notebooks().notebookExists(mNotebookGuid, true)) {
                    mNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), mNotebookGuid);
                    if (!getAccount().notebooks().linkedNotebookExists(mNotebookGuid)) {
                        mNotebookGuid = null;
                    }
                }

            } else if (!getAccount().notebooks().notebookExists(mNotebookGuid, false)) {
                mNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), mNotebookGuid);
                if (!getAccount().notebooks().notebookExists(mNotebookGuid, false)) {
                    mNotebookGuid = null;
                }
            }
        }

        // Both a missing notebook and a null starting GUID fall back to the default personal
        // notebook, which is not linked.
        if (mNotebookGuid == null) {
            if (!getAccount().isLoggedIn()) {
                LOGGER.error("QuickReminderActivity:User not signed in");
                throw new IllegalStateException("QuickReminderActivity:User not signed in");
            }

            mNotebookGuid = getAccount().info().getDefaultPersonalNotebook();
            mNotebookIsLinked = false;
        }

        if (mNotebookIsLinked) {
            // The name is looked up only when subclasses need it, using the linked flag to pick
            // the query.
            mNotebookName = requiresNotebookName() ? getAccount().notebooks().getNotebookName(mNotebookGuid, true) : null;
            mNotebookIsBusiness = getAccount().notebooks().isBusinessNotebook(mNotebookGuid);
        } else {
            mNotebookName = requiresNotebookName() ? getAccount().notebooks().getNotebookName(mNotebookGuid, false) : null;
            mNotebookIsBusiness = false;
        }

        // Recomputed after any replacement, so it matches the final GUID.
        mIsBackingNotebook = getAccount().notebooks().isWorkspaceBackingNotebook(mNotebookGuid, mNotebookIsLinked);

        // True when either the GUID or the name differs from its value on entry.
        changed = !(TextUtils.equals(originalGuid, mNotebookGuid) &&
                TextUtils.equals(originalName, mNotebookName));

        return changed;
    }

    /**
     * Main-thread wrapper: shows a cancelable spinner, runs syncNotebookValidation in the
     * background, then refreshes subclasses. Cancelling the spinner finishes the activity.
     */
    public void asyncNotebookValidation() {
        GenericAsyncTask<Boolean> nbValidator = new GenericAsyncTask<Boolean>(new IGenericAsyncTaskCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                return syncNotebookValidation();
            }

            @Override
            public void cancelled() {
                // Once the activity is finishing, the callbacks leave the spinner alone.
                if (isFinishing()) {
                    return;
                }
                mSpinner.dismiss();
            }

            @Override
            public void result(Exception e, Boolean result) {
                if (isFinishing()) {
                    LOGGER.debug("QuickReminderActivity:Activity has finished before nb aync task");
                    return;
                }

                // An exception, a missing GUID or a missing name all produce the failure toast.
                // The refresh below still runs.
                if (e != null || mNotebookGuid == null || mNotebookName == null) {
                    LOGGER.error(e);
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                }

                mSpinner.dismiss();

                // notify subclasses from a later pass of the handler
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the handler, so it runs after the spinner dismissal has been
                        // processed.
                        onNotebookDataUpdated();
                    }
                });
            }
        });

        // A new spinner is built on every call, and the callbacks dismiss whichever one
        // mNotebookSpinner currently refers to.
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getString(R.string.processing));
        mSpinner.setCancelable(true);
        // Backing out of the spinner abandons the editor rather than leaving it with an
        // unvalidated notebook.
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        mSpinner.show();
        // Launched after show(), so the spinner is already up when the background work begins.
        nbValidator.launch();
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    /**
     * BroadcastReceiver to handle messages from ENOperationService when a note is saved.
     */
    public BroadcastReceiver mNoteSavedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles one save result: status 1 shows a toast for the action taken, then the note
            // GUID is recorded for later updates and the receiver unregisters itself.
            if (intent == null) {
                return;
            }
            // A missing status reads as 0, which shows no toast but still records the GUID and
            // unregisters.
            int resultCode = intent.getIntExtra("status", 0);
            LOGGER.debug("mNoteSavedBroadcastReceiver - result code = " + resultCode);

            String noteGUID = intent.getStringExtra("NOTE_GUID");

            boolean isLinkedBook = false;
            // The linked GUID takes precedence; only when it is empty is the personal notebook
            // extra read, with the linked flag left false.
            String noteBookGUID = intent.getStringExtra("LINKED_NOTEBOOK_GUID");

            if (TextUtils.isEmpty(noteBookGUID)) {
                noteBookGUID = intent.getStringExtra("NOTEBOOK_GUID");
            }else{
                isLinkedBook = true;
            }

            String coSpaceGuid = intent.getStringExtra("CO_SPACE_GUID");

            if (resultCode == 1) {
                // The job echoes the action string it ran, which selects the updating or saving
                // toast.
                String action = intent.getStringExtra("SAVED_ACTION_TAKEN");
                if ("com.obnevio.everconnection.action.UPDATE_NOTE.bg.V2".equals(action)) {
                    new ToastUtils.ToastBuilder(
                            getResources().getString(R.string.updating_note), Toast.LENGTH_SHORT)
                            .cantClear()
                            .show();
                } else if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg.V2".equals(
                        action)) {
                    // New notes outside a co-space look up the notebook name on a worker thread
                    // before toasting on the UI thread. Both branches show the same saving text.
                    if (!TextUtils.isEmpty(noteBookGUID) && TextUtil.isEmpty(coSpaceGuid)) {
                        final String finalNotebookGuid = noteBookGUID;
                        final boolean finalIsLinked = isLinkedBook;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Maps the reported notebook GUID to its current value before
                                // looking up its name.
                                String noteBookGUID = EvernoteService.getUpdatedGuid(getAccount(), finalNotebookGuid, 0);
                                final String notebookName = getAccount().notebooks().getNotebookName(noteBookGUID, finalIsLinked);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(notebookName))
                                            new ToastUtils.ToastBuilder(
                                                    getString(R.string.saving_note), Toast.LENGTH_SHORT)
                                                    .cantClear()
                                                    .show();
                                        else {
                                            new ToastUtils.ToastBuilder(
                                                    getResources().getString(R.string.saving_note), Toast.LENGTH_SHORT)
                                                    .cantClear()
                                                    .show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // Co-space notes, or a result with no notebook GUID, toast at once without
                        // a lookup.
                        new ToastUtils.ToastBuilder(
                                getResources().getString(R.string.saving_note), Toast.LENGTH_SHORT)
                                .cantClear()
                                .show();
                    }
                }
            }

            // Uses the same key as the save, so the GUID is stored beside the values it belongs
            // to.
            QuickNotePreferences prefs = QuickNotePreferences.getInstance(
                    AutoSavingNoteActivity.this.getQuickNotePreferencesKey());
            // A final save has already cleared the store, so the GUID is recorded only for
            // autosaves. That is what turns the next save into an update.
            if (prefs != null && !prefs.isEmpty())
            {
                // The activity adopts the notebook the job reports, which may differ from what was
                // requested.
                mNotebookGuid = noteBookGUID;
                mNotebookIsLinked = isLinkedBook;
                prefs.persistNoteGUID(noteGUID, noteBookGUID, isLinkedBook);
            }
            // Every broadcast unregisters the receiver; each save registers it again.
            LocalBroadcastManager.getInstance(
                    Evernote.getEvernoteApplicationContext()).unregisterReceiver(
                    mNoteSavedBroadcastReceiver);
        }
    };

}
