/*
 * Runs note create, update and delete requests from other apps in the background, off the thread
 * that receives them. The service's intent handler only hands each intent to a job. The job
 * rebuilds the intent, binds legacy actions to the default personal account and checks app state
 * through a shared parser. It then sends the intent to the handler for its action. Create and
 * update parse the intent, check the result and save it through a draft, and their failures become
 * numeric codes that are sent back to the calling app. The draft's save callback shows a toast and
 * sends a local broadcast.
 */
package com.evernote.publicinterface;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.validation.GuidNotFoundException;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.module.CoSpaceNote;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uses the single worker thread of IntentService only as an entry point; the note work runs later
 * inside ENOperationJob.
 */
public class ENOperationService extends IntentService {

    public static final Logger LOGGER = Logger.getLogger(ENOperationService.class.getSimpleName());

    public ENOperationService() {
        super(ENOperationService.class.getSimpleName());
    }

    /**
     * The intent is not processed here, so this method returns as soon as the job is scheduled; a
     * null intent schedules nothing.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // just forward to JobManager for background execution
        if (intent != null) {
            ENOperationJob.startTransient(intent);
        }
    }

    /**
     * Job that does the note work. One instance keeps its parser for the whole onRunJob call, and
     * onRunJob sets the parser's account before any handler uses it.
     */
    public static final class ENOperationJob extends Job {

        public static final String TAG = "ENOperationJob";
        /**
         * Key for the whole Intent, stored as a parcelable in transient extras by startTransient.
         */
        public static final String EXTRA_INTENT = "EXTRA_INTENT";
        /**
         * Key that carries the intent action in a persisted bundle, since a
         * PersistableBundleCompat only holds plain values and cannot hold the Intent itself.
         */
        public static final String EXTRA_ACTION = "EXTRA_ACTION";

        /**
         * Shared by validateAppState, createNewNote and updateNote, so the account set on it in
         * onRunJob applies to all three.
         */
        public final ThirdPartyIntentParser mIntentParser;

        /**
         * Entry point for requests given as plain values; onRunJob turns the extras back into an
         * Intent, reading EXTRA_ACTION as the action and Intent.EXTRA_STREAM as a Uri string.
         */
        public static void startPersistable(@NonNull PersistableBundleCompat bundle) {
            new JobRequest.Builder(ENOperationJob.TAG)
                    .setExtras(bundle)
                    .startNow()
                    .build()
                    .scheduleAsync();
        }

        /**
         * Passes the Intent unchanged as a transient extra, which the job library keeps only in
         * memory and does not persist.
         */
        public static void startTransient(@NonNull Intent intent) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ENOperationJob.EXTRA_INTENT, intent);

            new JobRequest.Builder(ENOperationJob.TAG)
                    .setTransientExtras(bundle)
                    .startNow()
                    .build()
                    .scheduleAsync();
        }

        public ENOperationJob() {
            mIntentParser = new ThirdPartyIntentParser(
                    Evernote.getEvernoteApplicationContext());
        }

        /**
         * Reads the intent from transient extras first and falls back to the persisted bundle. It
         * then checks the legacy binding and the app state, and runs the handler for the action.
         * It returns FAILURE only when there is no intent or a check fails. Errors inside a
         * handler are reported to the caller, not through the job result.
         */
        @NonNull
        @Override
        public Result onRunJob(Params params) {
            LOGGER.debug("ENOperationJob::onRunJob()");
            Intent intent = params.getTransientExtras().getParcelable(EXTRA_INTENT);

            if (intent == null) {
                // fallback if we persisted the job
                PersistableBundleCompat bundle = params.getExtras();
                // An empty bundle leaves intent null, so the job fails at the null check below.
                if (!bundle.isEmpty()) {
                    LOGGER.debug("ENOperationJob::onRunJob(): converting bundle of size "
                            + bundle.size()
                            + " to intent...");
                    intent = new Intent();
                    for (@NonNull String key : bundle.keySet()) {
                        switch (key) {
                            case Intent.EXTRA_STREAM:
                                // The stream Uri is stored as its string form in a persistable
                                // bundle and is parsed back into a Uri here.
                                intent.putExtra(key, Uri.parse(bundle.getString(key, null)));
                                break;

                            case EXTRA_ACTION:
                                // The action is stored as a plain extra and becomes the Intent's
                                // action again, which the dispatch below matches.
                                intent.setAction(bundle.getString(key, null));
                                break;

                            default:
                                // Each supported persistable type is copied with the matching
                                // typed putExtra, so readers that use typed getters such as
                                // getIntExtra find the value.
                                Object object = bundle.get(key);
                                if (object instanceof Boolean) {
                                    intent.putExtra(key, (Boolean) object);
                                } else if (object instanceof Double) {
                                    intent.putExtra(key, (Double) object);
                                } else if (object instanceof double[]) {
                                    intent.putExtra(key, (double[]) object);
                                } else if (object instanceof Integer) {
                                    intent.putExtra(key, (Integer) object);
                                } else if (object instanceof int[]) {
                                    intent.putExtra(key, (int[]) object);
                                } else if (object instanceof Long) {
                                    intent.putExtra(key, (Long) object);
                                } else if (object instanceof long[]) {
                                    intent.putExtra(key, (long[]) object);
                                } else if (object instanceof String) {
                                    intent.putExtra(key, (String) object);
                                } else if (object instanceof String[]) {
                                    // For example TAG_NAME_LIST holding {"a","b"} becomes an
                                    // ArrayList ["a","b"], so it can be read with
                                    // getStringArrayListExtra; other String[] keys stay arrays.
                                    if (isConvertArrayToListRequiredForKey(key)) {
                                        ArrayList<String> list =
                                                new ArrayList<>(Arrays.asList((String[]) object));
                                        intent.putStringArrayListExtra(key, list);
                                    } else {
                                        intent.putExtra(key, (String[]) object);
                                    }
                                } else if (object == null) {
                                    // A null value is logged and the key is left out of the
                                    // rebuilt intent.
                                    LOGGER.warn("null value for key:" + key);
                                } else {
                                    LOGGER.error("unhandled key:" + key + " " + object);
                                    // Dev builds fail at once on an unsupported value type; other
                                    // builds log it and drop the key.
                                    if (Global.features().isDevBuild()) {
                                        throw new RuntimeException("unhandled key: " + key);
                                    }
                                }
                        }
                    }
                }
            }

            if (intent == null) {
                LOGGER.warn("Intent is null");
                return Result.FAILURE;
            }
            // Must run before the account lookup below, because for legacy actions it writes the
            // default account into the intent and getAccountOrActive then reads it.
            if (!preProcessIfLegacyIntent(intent)) {
                LOGGER.warn("Invalid legacy intent received from third parties. "
                        + "Dropping intent " + intent.getAction());
                return Result.FAILURE;
            }

            AppAccount account = Global.accountManager().getAccountOrActive(intent);
            mIntentParser.setAccount(account);
            // The parser needs the account set above, because validateAppState calls
            // validateBeforeParsing on it.
            if (!validateAppState(intent)) {
                return Result.FAILURE;
            }
            String action = intent.getAction();

            // Each operation accepts both a legacy and a V2 action and handles them the same way.
            // Any other action does nothing and still returns SUCCESS.
            if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg.V2".equals(action)
                    || "com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg".equals(action)) {
                createNewNote(intent);
            } else if ("com.obnevio.everconnection.action.UPDATE_NOTE.bg.V2".equals(action)
                    || "com.obnevio.everconnection.action.UPDATE_NOTE.bg".equals(action)) {
                updateNote(intent);
            } else if ("com.obnevio.everconnection.action.DELETE_NOTE.bg.V2".equals(action)
                    || "com.obnevio.everconnection.action.DELETE_NOTE.bg".equals(action)) {
                deleteNote(intent);
            }

            return Result.SUCCESS;
        }

        /**
         * Only specific keys require the string array being an array list that the resulting bundle can be
         * converted back to the proper string array.
         */
        public final boolean isConvertArrayToListRequiredForKey(@NonNull String key) {
            // No other key converts, so every other String[] value is rebuilt as an array.
            return "TAG_NAME_LIST".equals(key);
        }

        /**
         * Legacy intents are bound to the default account, as long as it is a valid personal account.
         * Otherwise the intent is rejected.
         */
        public final boolean preProcessIfLegacyIntent(@NonNull Intent intent) {
            String action = intent.getAction();
            // Only the three non-V2 actions are legacy; V2 actions pass through unchanged and
            // return true.
            if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg".equals(action)
                    || "com.obnevio.everconnection.action.UPDATE_NOTE.bg".equals(action)
                    || "com.obnevio.everconnection.action.DELETE_NOTE.bg".equals(action)) {
                AppAccount account = Global.accountManager().getDefaultAccount();
                // A default account that is invalid or not personal makes the whole request fail
                // in onRunJob.
                if (!account.isValid() || !account.isPersonalContext()) {
                    return false;
                }

                // Binds the intent to the default account, so later lookups resolve to it and not
                // to the active account.
                Global.accountManager().putAccount(intent, account);
            }

            return true;
        }

        /**
         * Returns true if the app has validated its state. False otherwise. Also, handles sending error
         * notifications to 3rd party apps.
         */
        public final boolean validateAppState(Intent intent) {
            // A non-zero result means the app cannot take requests right now; zero means it can.
            int appError = mIntentParser.validateBeforeParsing();
            if (appError != 0) {
                final String action = intent.getAction();
                // Only V2 actions get an error sent back; a failing legacy action is dropped with
                // no reply. The request types 1, 2 and 3 match the ones createNewNote, updateNote
                // and broadcastError use for create, update and delete.
                if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg.V2".equals(action)) {
                    broadcastError(intent, appError, 1);
                } else if ("com.obnevio.everconnection.action.UPDATE_NOTE.bg.V2".equals(action)) {
                    broadcastError(intent, appError, 2);
                } else if ("com.obnevio.everconnection.action.DELETE_NOTE.bg.V2".equals(action)) {
                    broadcastError(intent, appError, 3);
                }
                return false;
            }
            return true;
        }

        /**
         * Waits for the default notebook if needed, then parses the intent and picks a notebook.
         * It checks the data and saves a new draft synchronously. Every exit, even an early
         * return, passes through the finally block, which sends the error code (if any) back to
         * the caller.
         */
        public final void createNewNote(Intent intent) {
            LOGGER.debug("ENOperationService::createNewNote()");
            int requestType = 1;

            // Starts at 0, which broadcastError treats as success and sends nothing.
            int error = 0;
            try {
                // Runs the same check as validateAppState again. A non-zero result returns at
                // once, and the finally block still sends that code back.
                error = mIntentParser.validateBeforeParsing();
                if (error != 0) {
                    return;
                }

                AppAccount account = Global.accountManager().getAccountOrActive(intent);
                AppAccountInfo accountInfo = account.info();

                LOGGER.debug("ENOperationService::createNewNote(): " + account.getUserId());
                if (!account.isLoggedIn()) {
                    LOGGER.debug("ENOperationService::createNewNote(): not logged in and authenticated ");
                    // Caught below and turned into error 1.
                    throw new IllegalStateException("user not logged in");
                }

                // Only a note for a non-linked notebook depends on the personal default notebook,
                // so linked requests skip the wait.
                if (!mIntentParser.parseIsLinked(intent)) {
                    // Saving into the personal default notebook requires it to be synced down first.
                    if (TextUtils.isEmpty(accountInfo.getDefaultNotebook())) {
                        LOGGER.debug("ENOperationService::createNewNote(): default notebook guid not found, waiting until it's synced down.");
                        final CountDownLatch latch = new CountDownLatch(1);
                        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // Other notebook updates are ignored until the account is
                                    // logged in and has a default notebook, so a single matching
                                    // broadcast releases the wait.
                                    if (account.isLoggedIn() && !TextUtils.isEmpty(accountInfo.getDefaultNotebook())) {
                                        LOGGER.debug("ENOperationService::createNewNote(): latch count down.");
                                        latch.countDown();
                                    }
                                }
                        };
                        IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.NOTEBOOK_UPDATED");
                        getContext().registerReceiver(broadcastReceiver, filter);
                        try {
                            LOGGER.debug("ENOperationService::createNewNote(): wait for latch.");
                            // Returns after the countdown or after 10 minutes. The result is not
                            // used, so the notebook is checked again below.
                            latch.await(10, TimeUnit.MINUTES);  // Wait until the default notebook is synced down
                            LOGGER.debug("ENOperationService::createNewNote(): latch wait done.");

                            if (TextUtils.isEmpty(accountInfo.getDefaultNotebook())) {
                                LOGGER.error("ENOperationService::createNewNote(): default notebook not found ..");
                                // A timeout with no default notebook ends the request, and the
                                // finally block sends error 9 back.
                                error = 9;
                                return;
                            } else {
                                LOGGER.debug("ENOperationService::createNewNote(): default notebook guid synced!");
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is logged and the method goes on to parse the intent.
                            LOGGER.error("ENOperationService::createNewNote(): error:", e);
                        } finally {
                            // Runs on every path out of the wait, so the receiver never stays
                            // registered after this call.
                            getContext().unregisterReceiver(broadcastReceiver);
                        }
                    }
                }

                ParsedNoteData parsedData = mIntentParser.parseIntent(intent);
                // A due date without a reminder date gets the current time as its reminder date.
                if (parsedData.reminderDueDate != null && parsedData.reminderDate == null) {
                    parsedData.reminderDate = new Date();
                }

                parsedData.notebookGuid = EvernoteService.getUpdatedGuid(account, parsedData.notebookGuid, 0);
                String notebookName = account.notebooks().getNotebookName(parsedData.notebookGuid, parsedData.isLinked);
                // An empty name is treated as an unusable notebook and the note falls back to a
                // default notebook.
                boolean hasEmptyName = TextUtils.isEmpty(notebookName);
                if (hasEmptyName)
                {
                    LOGGER.debug("createNewNote - notebookName is empty; setting notebookGuid to default notebook GUID");
                    // For example, a legacy business account with a business default of "B" saves
                    // into "B" as linked. If it has none, the note goes to the personal default as
                    // not linked.
                    if (accountInfo.isUserLegacyBusinessAccount()) {
                        String notebookGuid = accountInfo.getDefaultBusinessNotebook();

                        if (TextUtils.isEmpty(notebookGuid)) {
                            LOGGER.debug("createNewNote -- default business notebook non-existant, saving in personal default notebook");
                            parsedData.notebookGuid = accountInfo.getDefaultNotebook();
                            parsedData.isLinked = false;
                        } else {
                            parsedData.isLinked = true;
                            parsedData.notebookGuid = notebookGuid;
                        }
                    }
                    else
                    {
                        // Other accounts use the personal default notebook, which counts as linked
                        // only for business-only accounts.
                        parsedData.notebookGuid = accountInfo.getDefaultNotebook();
                        parsedData.isLinked = accountInfo.isUserBusinessOnlyAccount();
                    }
                }

                // A null draft means the checks run for a brand new note.
                error = mIntentParser.validateTransaction(parsedData, null);
                if (error == 0) {
                    // Only track GA events for third party calls
                    boolean fromThirdPartyApp = intent.getBooleanExtra("FROM_THIRD_PARTY_APP",
                            true);
                    if (fromThirdPartyApp)
                        GATracker.trackEvent("new_note", "new_note", "3rd_party");

                    // Create the new note
                    String cospace_guid = intent.getStringExtra("CO_SPACE_GUID");
                    String cospace_nb_guid = intent.getStringExtra("CO_SPACE_NOTEBOOK_GUID");
                    // One guid is made here so the co-space row and the draft point to the same
                    // note.
                    String guid = Evernote.generateGuid();
                    if (!TextUtil.isEmpty(cospace_guid)) {
                        CoSpaceNote note = new CoSpaceNote(
                                guid,
                                cospace_nb_guid,
                                cospace_guid,
                                false,
                                0,
                                true);
                        // The insert runs on the io scheduler and is not awaited, so the draft
                        // save below can finish first.
                        new CoSpaceNoteHelper().insert(note)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe();
                    }
                    Draft draft = new DraftNewNote(
                            getContext().getApplicationContext(),
                            guid,
                            parsedData.notebookGuid,
                            parsedData.isLinked,
                            !fromThirdPartyApp, // is widget
                            new ServiceQuickSaveInterface(parsedData, true),
                            accountInfo.getAccount(),
                            cospace_guid
                    );
                    // Blocks the job thread until the save ends; the result comes back through
                    // ServiceQuickSaveInterface.onSaveFinish.
                    draft.saveAndExitSynchronous(getContext().getApplicationContext(), false);
                } else {
                    LOGGER.debug("ENOperationService::createNewNote(): ERROR:" + error);
                    // Code 5 also shows the user a note-size notification before the code is sent
                    // back.
                    if (error == 5) {
                        NotificationUtil.notifyNoteSizeExceeded(getContext(), accountInfo.getAccount());
                    }
                }
            } catch (IllegalStateException e) {
                error = 1;
                LOGGER.error("User not logged in.", e);
            } catch (IllegalArgumentException e) {
                error = 2;
                LOGGER.error("Illegal arguments passed to ENOperationService", e);
            } catch (IOException e) {
                error = 9;
                LOGGER.error("IOException", e);
            } catch (Exception e) {
                error = 4;
                LOGGER.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
            } finally {
                // Sends the final code with request type 1; a result of 0 sends nothing.
                broadcastError(intent, error, requestType);
            }
        }

        /**
         * Edits an existing note. The intent is parsed first because the note guid for
         * DraftEditNote comes from it. The checks run against that draft, and failures go back to
         * the caller with request type 2 in the finally block.
         */
        public void updateNote(Intent intent) {
            LOGGER.debug("ENOperationService::updateNote()");

            int requestType = 2;

            int error = 0;
            try {
                error = mIntentParser.validateBeforeParsing();
                if (error != 0) {
                    return;
                }

                ParsedNoteData parsedData = mIntentParser.parseIntent(intent);

                AppAccount account = Global.accountManager().getAccountOrActive(intent);
                DraftEditNote draft = new DraftEditNote(
                        getContext().getApplicationContext(),
                        parsedData.noteGuid,
                        parsedData.notebookGuid,
                        parsedData.isLinked,
                        new ServiceQuickSaveInterface(parsedData, false),
                        account
                );

                // Passing the draft lets the checks run against the existing note, unlike the null
                // used for new notes.
                error = mIntentParser.validateTransaction(parsedData, draft);
                if (error == 0) {
                    draft.saveAndExitSynchronous(getContext().getApplicationContext(), false);
                } else if (error == 5) {
                    NotificationUtil.notifyNoteSizeExceeded(getContext(), account);
                }
            } catch (IllegalStateException e) {
                error = 1;
                LOGGER.error("User not logged in.", e);
            } catch (GuidNotFoundException e) {
                error = 7;
                LOGGER.error("Illegal arguments passed to ENOperationService -- guid not found", e);
            } catch (IllegalArgumentException e) {
                error = 2;
                LOGGER.error("Illegal arguments passed to ENOperationService", e);
            } catch (Exception e) {
                error = 4;
                LOGGER.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
            } finally {
                broadcastError(intent, error, requestType);
            }
        }

        /**
         * Deletes directly, with no state check and no error report to the caller; any exception
         * goes up to onRunJob.
         */
        public void deleteNote(Intent intent) {
            String noteGuid = intent.getStringExtra("note_guid");
            String linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
            LOGGER.debug("ENOperationService::deleteNote()::noteGuid=" + noteGuid + "::lnbGuid=" + linkedNotebookGuid);

            Uri notebookUri = EvernoteContract.Notes.CONTENT_URI_ACTIVE;
            // A linked notebook guid in the intent switches the delete to the linked-notes content
            // URI; without one the note is removed from the active notes URI.
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                notebookUri = EvernoteContract.LinkedNotes.CONTENT_URI;
            }

            AppAccount account = Global.accountManager().getAccountOrActive(intent);
            account.notes().delete(noteGuid, notebookUri);
        }

        /**
         * Does nothing for code 0 or when the intent's content class has no app helper. Otherwise
         * it sends the error, request type and the caller's NOTEAPPDATA_VALUE id back through that
         * helper.
         */
        public final void broadcastError(Intent intent, int error, int requestType) {
            ContentClass contentClass = ContentClass.of(intent);
            String guid = intent.getStringExtra("NOTEAPPDATA_VALUE");
            ContentClassAppHelper appHelper = contentClass.getAppHelper();
            if (error != 0 && appHelper != null) {
                LOGGER.debug("failed, broadcasting error : " + error +
                        " requestType : " + requestType);
                appHelper.broadcastNoteSaveError(null, contentClass, guid, requestType, error);
            }
        }
    }

    /**
     * Save callbacks for a draft that is saved with no editor on screen. They report content as
     * always changed, do nothing on meta info, lock or content-flag changes, and keep the local
     * copy when the notes conflict.
     */
    public static class ServiceQuickSaveInterface extends QuickSaveInterface {

        /**
         * Picks the create or the edit error toast in onSaveFinish.
         */
        public boolean mIsNew;

        private ServiceQuickSaveInterface(ParsedNoteData parsedData, boolean isNew) {
            super(parsedData);
            mIsNew = isNew;
        }

        @Override
        public boolean isContentChanged() {
            // Always true, so saveAndExitSynchronous never skips the save as unchanged.
            return true;
        }

        @Override
        public void setContentChanged(boolean contentChanged) {
        }

        @Override
        public void releaseNotelock() {
        }

        @Override
        public boolean onSaveStart() {
            // Always lets the save go ahead.
            return true;
        }

        @Override
        public void onSaveFinish(String errorText, String noteGuid, boolean isQuickSend) {
            LOGGER.debug("Quick_send::onSaveFinish()::" + errorText);

            if (!TextUtils.isEmpty(errorText)) {
                if (mIsNew) {
                    ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(R.string.edit_error, Toast.LENGTH_SHORT);
                }
            }

            Intent intent = new Intent("com.obnevio.everconnection.widget.action.WIDGET_NOTE_SAVED");
            intent.putExtra("SAVED_ACTION_TAKEN", mNoteData.action);
            intent.putExtra("NOTE_GUID", noteGuid);
            intent.putExtra("NOTEBOOK_GUID", mNoteData.notebookGuid);
            if (mNoteData.isLinked) {
                // For a linked notebook the same guid is also sent under LINKED_NOTEBOOK_GUID, so
                // receivers can tell linked saves apart.
                intent.putExtra("LINKED_NOTEBOOK_GUID", mNoteData.notebookGuid);
            }
            intent.putExtra("status", TextUtils.isEmpty(errorText) ? 1 : 0);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void onMetaInfoChanged(MetaInfo metaInfo) {
        }

        @Override
        public Draft.ConflictResolution onConflictDetection(Note note) {
            return Draft.ConflictResolution.TAKE_LOCAL;
        }
    }
}
