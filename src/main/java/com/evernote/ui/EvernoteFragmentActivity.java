/*
 * Hosts one main fragment in a shell layout and routes search, dialog building, key and touch
 * input, sync broadcasts and toolbar refreshes to it. The fragment is created and added on a fresh
 * start, or found again by its tag after recreation. Lifecycle callbacks keep mVisibleState and
 * mPaused in step, and storage events use that state to decide whether to show a dialog now or to
 * refresh on the next resume. onResume checks login first, then storage status, and only then
 * refreshes and asks for queued messages or an account switch. Receivers registered in onCreate
 * are unregistered in onDestroy.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.engine.comm.CommEngineCallbackInterface;
import com.evernote.engine.comm.CommEngineMessageActivity;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.util.Global;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.Arrays;
import java.util.List;

/**
 * The base activity class for hosting a main {@link EvernoteFragment}. The fragment is created by
 * {@link #createFragment()} on a fresh start and looked up by its tag when the activity is recreated
 * from a saved state. The current instance of the {@link EvernoteFragment} is available by calling
 * {@link #getMainFragment()}.
 */
public abstract class EvernoteFragmentActivity extends BetterFragmentActivity implements CommEngineCallbackInterface {

    /**
     * Static, so every instance and subclass logs through this one logger.
     */
    public static final Logger LOGGER = Logger.getLogger(EvernoteFragmentActivity.class);
    private static final boolean DEBUG = false;

    /**
     * Values held in mVisibleState: onStart sets STATE_VISIBLE, onResume sets STATE_FOREGROUND
     * once past the login check, onPause drops back to STATE_VISIBLE and onStop to
     * STATE_NOT_VISIBLE. handleSDCardEvent acts on dialogs only at STATE_FOREGROUND.
     */
    public static final int STATE_NOT_VISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_FOREGROUND = 2;

    /**
     * Request code handed to the login launch in checkIfLoginNeeded and recognized again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 0;
    /**
     * Tag under which onCreate adds the main fragment and later finds it again after recreation;
     * both uses must agree or a restored activity ends up with a null main fragment.
     */
    public static final String EVERNOTE_MAIN_FRAGMENT = "EVERNOTE_MAIN_FRAGMENT";
    /**
     * Intent action that handleFragmentAction treats as a request to finish with the main
     * fragment's result, instead of starting another activity.
     */
    public static final String ACTION_FRAGMENT_FINISHED = "ACTION_FRAGMENT_FINISHED";


    /**
     * Origin passed to MessageManager when onResume shows a pending dialog; stays OTHER unless
     * something assigns it.
     */
    public DialogProducer.ShowDialogCallOrigin mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.OTHER;
    /**
     * Null when createFragment returns null or when no fragment is found under the tag after
     * recreation, so most callers check it first.
     */
    public EvernoteFragment mMainFragment = null;
    public int mVisibleState = STATE_NOT_VISIBLE;
    /**
     * Set by handleSDCardEvent when a storage event arrives while the activity is not in the
     * foreground; onResume runs refreshActivity once and clears it.
     */
    public boolean mNeedsRefresh = false;
    /**
     * Last fragment announced through showingContextMenu; onCreateDialog asks it only for dialog
     * ids that do not belong to the main fragment.
     */
    public EvernoteFragment mContextMenuFragment = null;
    /**
     * Set in onPause and cleared in onResume only after the login check passes, on both the
     * storage-error path and the normal path.
     */
    public boolean mPaused = false;

    public boolean mTrackStartPageView = true;

    /**
     * mHandler uses the looper of the thread that builds the activity; mWorkerHandler posts to the
     * looper from MyLooper.singleton(), which is where the start-up sync is queued.
     */
    public Handler mHandler = new Handler();
    public Handler mWorkerHandler = new Handler(MyLooper.singleton());
    /**
     * Filled lazily by getLocalBroadcastManager and also set at the end of onCreate.
     */
    public LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Built in onCreate; always carries the two actions from setSyncIntentFilterInternal plus any
     * a subclass adds in setSyncIntentFilter.
     */
    public IntentFilter mSyncIntent;

    /**
     * Called only when there is no saved state. Returning null, as this default does, skips the
     * argument merge and the add transaction, leaving mMainFragment null.
     */
    public EvernoteFragment createFragment() {
        return null;
    }

    /**
     * @return layout id from which activity's content view should be set.
     */
    public int getLayoutId() {
        // Whatever layout is returned needs a view with id list_fragment, because onCreate adds
        // the main fragment into that container.
        return R.layout.fragment_shell;
    }

    /**
     * Provide extra arguments to be added to the arguments of this activity's corresponding fragment. This
     * is used in situations where, e.g., this activity is started with an intent where the extras need
     * to be passed to the fragment.
     *
     * @return the extra fragment arguments
     */
    public Bundle provideExtraFragmentArgs() {
        // The default adds nothing, so the fragment receives only the starting intent's extras.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (null != window) {
            // Asks for a 32-bit RGBA surface for the window when one exists.
            window.setFormat(PixelFormat.RGBA_8888);
        }

        setContentView(getLayoutId());

        // Registered non-recursively, so only fragments directly under this activity's fragment
        // manager reach onFragmentViewCreated; the same listener instance is unregistered in
        // onDestroy.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentCallbackListener, false);

        // The start-up sync runs only when the process-level flag says none has started yet and
        // the account is logged in; it is posted to the worker looper and fires 3000 ms later.
        if (!Evernote.hasProcessStartedSync() && getAccount().isLoggedIn()) {
            LOGGER.debug("Starting process launch sync operation");
            mWorkerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reason string is the fixed prefix followed directly by the concrete
                    // class name, with no separator.
                    SyncService.startSync(getApplicationContext(), null, "Process start sync" + getClass().getName());
                }
            }, 3000);
        }

        // The filter is created before the fragment work and filled after it, so a registered
        // receiver can already hand events to mMainFragment.
        mSyncIntent = new IntentFilter();
        if (savedInstanceState == null) {
            mMainFragment = createFragment();
            // Arguments are filled only when the fragment has none of its own. The intent extras
            // are cloned before merging so the intent's bundle stays unchanged. When the intent
            // has no extras, the arguments from provideExtraFragmentArgs() are used alone.
            if (mMainFragment != null && mMainFragment.getArguments() == null && intent != null) {
                Bundle extras = intent.getExtras();
                Bundle extraArgs = provideExtraFragmentArgs();
                // When both exist, the merge overwrites on key clashes: intent extras {a=1} with
                // extra args {a=2, b=3} give {a=2, b=3}. When only the intent has extras, its
                // bundle is set as the arguments unchanged.
                if (extras != null && extraArgs != null) {
                    extras = (Bundle)extras.clone();
                    extras.putAll(extraArgs);
                } else if (extraArgs != null) {
                    extras = extraArgs;
                }
                mMainFragment.setArguments(extras);
            }

            if (mMainFragment != null) {
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                tx.add(R.id.list_fragment, mMainFragment, EVERNOTE_MAIN_FRAGMENT);
                // Allowing state loss lets the commit go through even after state was saved; in
                // that case the add is not kept in the saved state.
                tx.commitAllowingStateLoss();
            }

        } else {
            // After recreation the fragment manager restores the fragment itself; only the
            // reference is recovered here, and the cast fails if a fragment of another type sits
            // under this tag.
            mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag(EVERNOTE_MAIN_FRAGMENT);
        }
        // Internal actions are added first, so an override of setSyncIntentFilter sees them and
        // the default registration always has at least two actions.
        setSyncIntentFilterInternal(mSyncIntent);
        setSyncIntentFilter(mSyncIntent);

        // Unregistered in onDestroy, where any exception from unregistering is swallowed.
        SDCardManager.registerSDCardReceiver(this, mSDCardBroadcastReceiver);
        IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.ACTION_PROMO_ENABLED");
        filter.addAction("com.obnevio.everconnection.action.ACTION_PROMO_DISABLED");
        // Reuses the cached instance when one already exists.
        mLocalBroadcastManager = getLocalBroadcastManager();

        Evernote.updateLaunchTime(this);
    }

    /**
     * Sets a filter for catching broadcasts. Subclasses are encouraged to implement this method
     * to control the type of broadcasts this activity and its main fragment are interested in.
     *
     * @param syncIntent the intent that should be used to catch broadcast intents
     */
    public void setSyncIntentFilter(IntentFilter syncIntent) {
        // Registers the sync receiver only when the filter has actions. An override that never
        // calls this leaves the receiver unregistered, and the unregister in onDestroy then fails
        // silently.
        if (syncIntent.countActions() > 0) {
            registerReceiver(mSyncBroadcastReceiver, syncIntent);
        }
    }

    /**
     * Logout-done and note-uploaded broadcasts are added for every activity, whatever a subclass
     * adds later.
     */
    private void setSyncIntentFilterInternal(IntentFilter syncIntent) {
        syncIntent.addAction("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        syncIntent.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
    }

    /**
     * Taken from the application context, so the instance is not bound to this activity's
     * lifetime.
     */
    public LocalBroadcastManager getLocalBroadcastManager() {
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
        return mLocalBroadcastManager;
    }

    @Override
    public void onDestroy() {
        // Set before teardown starts, so isExited already reports true while receivers and dialogs
        // are removed.
        mbIsExited = true;
        try {
            // unregisterReceiver throws when the receiver is not registered; the empty catch lets
            // destroy carry on.
            unregisterReceiver(mSDCardBroadcastReceiver);
        } catch (Exception e) {
        }
        betterRemoveAllDialogs();

        try {
            if (mSyncBroadcastReceiver != null) {
                unregisterReceiver(mSyncBroadcastReceiver);
            }
        } catch (Exception e) {
        }
        // Pairs with the registration in onCreate, so the listener stops getting callbacks for
        // this activity.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentCallbackListener);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mVisibleState = STATE_VISIBLE;

        // Only activities that implement TutorialHandler report start and stop to TutorialManager;
        // others just log a warning when its DEBUG flag is on.
        if (this instanceof Tutorial.TutorialHandler) {
            TutorialManager.INSTANCE.tutorialHandlerStarted((Tutorial.TutorialHandler) this);
        } else if (TutorialManager.DEBUG) {
            LOGGER.warn("onStart - EvernoteFragmentActivity is not instance of TutorialHandler");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mVisibleState = STATE_NOT_VISIBLE;

        if (this instanceof Tutorial.TutorialHandler) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((Tutorial.TutorialHandler) this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        // checking sd card dialog and sd card error dialog
        betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
        betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
        // A paused activity can still be on screen, so the state drops to STATE_VISIBLE here, not
        // to STATE_NOT_VISIBLE.
        mVisibleState = STATE_VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When login is needed the activity finishes at once, leaving mPaused and mVisibleState as
        // onPause set them.
        if (checkIfLoginNeeded()) {
            // If not logged in send to login otherwise carry on
            LOGGER.debug("finishing activity to start landing activity");
            finish();
            return;
        }

        LOGGER.info("Checking SDcard");
        // A null status means storage is usable. A status equal to the checking_sdcard text shows
        // the checking dialog; any other non-null text swaps in the error dialog. Both paths
        // return early, skipping the pending refresh and the message check.
        String sdCardAlertMessage = SDCardManager.getSDCardStatus(getApplicationContext());

        if (sdCardAlertMessage != null) {
            if (sdCardAlertMessage.equals(
                    getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=829");
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
            } else {
                LOGGER.debug("showing Dialog=826");
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
            }
            mVisibleState = STATE_FOREGROUND;
            mPaused = false;
            return;
        }

        // A refresh deferred by handleSDCardEvent runs here once, and the flag is cleared whether
        // or not it ran.
        if (mNeedsRefresh) {
            refreshActivity();
        }
        mNeedsRefresh = false;
        mVisibleState = STATE_FOREGROUND;
        mPaused = false;

        // When an authentication screen is launched, another logged-in account becomes active if
        // there is one, otherwise the activity finishes. Queued messages are shown only when no
        // authentication is needed.
        if (AuthenticationUtil.launchAuthActivityIfNeeded(getApplicationContext(), getAccount())) {
            if (Global.accountManager().hasMultipleLoggedInAccounts()) {
                AppAccount nextAccount = Global.accountManager().getNextAccount(getAccount());
                Global.accountManager().setActiveUser(nextAccount);
            } else {
                finish();
            }
        } else {
            MessageManager.getInstance().showDialog(this, getAccount(), mShowDialogCallOrigin);
        }
    }

    /**
     * @return true if the user is not logged in (a login is launched in that case)
     */
    public final boolean checkIfLoginNeeded() {
        // The helper returns true when the user is logged in, so the result is inverted.
        return !Utils.isLoggedInOrLaunchLogin(this, REQUEST_CODE_LOGIN, mInvokedFromThirdParty);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means no platform search UI is started; handleSearchClick does the work
        // instead.
        handleSearchClick();
        return false;
    }

    public void handleSearchClick() {
        // With no attached main fragment, SearchActivity is started with CLEAR_TOP, so an instance
        // already in the task is brought forward and the activities above it are closed.
        if (mMainFragment != null && mMainFragment.isAttachedToActivity()) {
            mMainFragment.handleSearchClick();
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    public void refreshActivity() {
        // Does nothing when there is no main fragment.
        if (mMainFragment != null)
            mMainFragment.refresh();
    }

    public BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops the event while finishing or when the intent's account is logged out. It also
            // drops events for another user id, unless isSavingNoteAfterMove matches; the rest go
            // to handleSyncEvent.
            AppAccount syncUser = Global.accountManager().getAccountOrActive(intent);
            if (isFinishing() || !syncUser.isLoggedIn()) {
                LOGGER.error("mSyncBroadcastReceiver()::finishing or not logged in");
                return;
            }

            // if the event doesn't have the right user id
            if (!isSavingNoteAfterMove(intent) && syncUser.getUserId() != getAccount().getUserId()) {
                LOGGER.debug("mSyncBroadcastReceiver()::intent user=" + syncUser + "::getAccount() =" + getAccount());
                return;
            }

            handleSyncEvent(context, intent);
        }
    };


    @Override
    public Dialog buildDialog(int id, int internalId) {
        // The fragment is asked only for ids that belong to it; a null result from it falls
        // through to the superclass.
        if (mMainFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mMainFragment)) {
            Dialog dialog = mMainFragment.buildDialog(id, internalId);
            if (dialog != null) {
                return dialog;
            }
        }

        return super.buildDialog(id, internalId);
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        // Activity-owned ids are built here first. For FRAGMENT_ACTIVITY_PROGRESS the result is an
        // indeterminate, cancelable dialog with the processing message. Any other id is offered to
        // the main fragment when it owns the id, and null is returned otherwise.
        switch (id) {
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                dialog = SDCardManager.getCheckingSDDialog(this);
                break;
            }
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                dialog = SDCardManager.getNoSDCardDialog(this);
                break;
            }
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_PROGRESS: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_PROGRESS dialog");
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                break;
            }
            default: {
                // as a last resort let the main fragment build the dialog
                if (mMainFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mMainFragment)) {
                    final Dialog tryDialog = mMainFragment.buildDialog(id);
                    if (tryDialog != null) {
                        return tryDialog;
                    }
                }
            }
        }
        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // The fragment prepares its own dialogs before the superclass does.
        if (mMainFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mMainFragment)) {
            mMainFragment.onPrepareDialog(id, dialog);
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public Dialog onCreateDialog(int id) {

        // The context-menu fragment is only tried when the main fragment does not own the id; if
        // the main fragment owns it but returns null, the code skips to the 828 check and the
        // superclass.
        if (mMainFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mMainFragment)) {
            Dialog dialog = mMainFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else if (mContextMenuFragment != null
                && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mContextMenuFragment)) {
            Dialog dialog = mContextMenuFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }

        // progress dialog
        if (id == 828) {
            // Id 828 gets the same indeterminate, cancelable processing dialog that buildDialog
            // makes for FRAGMENT_ACTIVITY_PROGRESS.
            ProgressDialog ret = new ProgressDialog(this);
            ret.setMessage(getString(R.string.processing));
            ret.setIndeterminate(true);
            ret.setCancelable(true);
            return ret;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public String getGAName() {
        // Names longer than 17 characters are cut at the first "Activity" when it is not at the
        // start: SearchResultsActivity (21 characters, match at 13) becomes SearchResults, while
        // SearchActivity (14 characters) is kept whole.
        String name = getClass().getSimpleName();
        try {
            if (name.length() > 17) {
                int idx = name.indexOf("Activity");
                if (idx > 0) {
                    name = name.substring(0, idx);
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

    private boolean isSavingNoteAfterMove(Intent intent) {
        // True only for a save-done action whose note_type extra is 4; a missing extra reads as 0
        // and does not match.
        return "com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(intent.getAction()) &&
                intent.getIntExtra("note_type", 0) == 4;
    }

    /**
     * Subclasses should override this to handle sync actions. The implementation here passes the event to the main fragment.
     *
     * @param context The context the activity is operating in.
     * @param intent The intent that triggered the event.
     * @return True if the intent was handled.
     */
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Returns false when there is no main fragment.
        return (mMainFragment != null && mMainFragment.handleSyncEvent(context, intent));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the preference is true the method returns true without calling super.
        return Preferences.getPreferences(this).getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false)
                || super.onPrepareOptionsMenu(menu);
    }

    public void handleFragmentAction(Fragment fragment, Intent intent) {
        // The overloads pass -1 as the request code, so the target is started with no result
        // expected back.
        handleFragmentAction(fragment, intent, -1, null);
    }

    public void handleFragmentAction(Fragment fragment, Intent intent, Bundle options) {
        handleFragmentAction(fragment, intent, -1, options);
    }

    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        try {
            // The finish action copies the main fragment's result code and data before finishing.
            // Without a main fragment it finishes with whatever result was set before. Any
            // exception, such as no activity matching the intent, is logged and not rethrown.
            if (ACTION_FRAGMENT_FINISHED.equals(intent.getAction())) {
                if (mMainFragment != null) {
                    setResult(mMainFragment.getResultCode(), mMainFragment.getResultData());
                }
                finish();
            } else {
                if (fragment != null) {
                    // With a fragment the start goes through startActivityFromFragment, so a
                    // result comes back to that fragment.
                    startActivityFromFragment(fragment, intent, requestCode, options);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            LOGGER.error("handleFragmentAction failed with:", e);
        }
    }

    public void showingContextMenu(EvernoteFragment fragment) {
        // Overwritten on each call; onCreateDialog reads it later.
        mContextMenuFragment = fragment;
    }

    public boolean handleSDCardEvent(Intent intent) {
        LOGGER.info("handleSDCardEvent - Action: " + intent.getAction());
        // Outside the foreground nothing is shown; a refresh is queued for the next onResume
        // instead. In the foreground, a USB mass-storage connect shows the checking dialog, a
        // still-mounted event clears both dialogs and refreshes, and a removal swaps the checking
        // dialog for the error dialog. Any other action is ignored. Always returns false.
        if (mVisibleState == STATE_FOREGROUND) {
            if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {
                LOGGER.debug("handleSDCardEvent - trying to show checking sd card dialog");
                LOGGER.debug("showing Dialog=829");
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
                refreshActivity();
            } else if (SDCardManager.isSDCardRemoved(intent)) {
                LOGGER.debug("showing Dialog=826");
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
            }
        } else {
            mNeedsRefresh = true;
        }

        return false;
    }

    private BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards every event; visibility decides what handleSDCardEvent does with it.
            handleSDCardEvent(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result is only logged here; handling is left to the superclass.
        if (requestCode == REQUEST_CODE_LOGIN) {
            LOGGER.debug("onActivityResult()::came back from Login::loggedIn=" + Global.accountManager().isLoggedIn());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Activity self() {
        return this;
    }

    @Override
    public boolean onKeyDown(final int keycode, KeyEvent keyEvent) {

        // Ctrl+N is always consumed, even when no note opens. It does something only when the
        // activity is a SkittlesOwner, and then opens a new note in the first visible fragment
        // whose skittle is interactable.
        if (keycode == KeyEvent.KEYCODE_N && keyEvent.isCtrlPressed()) {
            LOGGER.debug("onKeyUp(): CTRL+N is pressed");
           for (final EvernoteFragment fragment : getVisibleFragments()) {
                if (this instanceof SkittlesOwner && fragment != null) {
                    ISkittles skittles = ((SkittlesOwner) this).getSkittle(fragment);
                    if (skittles != null && skittles.isInteractable()) {
                        LOGGER.debug("onKeyUp(): Opening new note");
                        fragment.handleNewNoteClick();
                        break;
                    }
                }
            }
            return true;
        } else if (mMainFragment != null && mMainFragment.isAttachedToActivity()) {
            // Other keys go to the attached main fragment first and reach the superclass only when
            // the fragment does not consume them.
            if (mMainFragment.onKeyDown(keycode, keyEvent)) {
                return true;
            }
        }
        return super.onKeyDown(keycode, keyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        EvernoteFragment mainFragment = getMainFragment();
        // The fragment's answer is returned as is, so the superclass never sees touches while a
        // main fragment is attached.
        if (mainFragment != null && mainFragment.isAttachedToActivity()) {
            return mainFragment.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    public EvernoteFragment getMainFragment() {
        return mMainFragment;
    }
    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        return getMainFragment();
    }

    public boolean isInvokefromThirdParty() {
        return mInvokedFromThirdParty;
    }

    public List<EvernoteFragment> getVisibleFragments() {
        // Always a fixed-size, one-element list, and that element is null when there is no main
        // fragment, which is why callers check each entry.
        return Arrays.asList(mMainFragment);
    }

    /**
     * Default hook does nothing; the lifecycle listener calls it for every EvernoteFragment view
     * created under this activity's fragment manager.
     */
    public void onFragmentViewCreated(
            @SuppressWarnings("UnusedParameters") FragmentManager fm,
            @SuppressWarnings("UnusedParameters") EvernoteFragment f,
            @SuppressWarnings("UnusedParameters") View v,
            @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) { }
    /**
     * Kept in a field so the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private FragmentManager.FragmentLifecycleCallbacks mFragmentCallbackListener =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(
                        FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    // Views of other fragment types are ignored, because the hook only accepts
                    // EvernoteFragment.
                    if (f instanceof EvernoteFragment) {
                        EvernoteFragmentActivity.this.onFragmentViewCreated(
                                fm, (EvernoteFragment) f, v, savedInstanceState);
                    }
                }
            };

    // region ICommEngineCallback
    @Override
    public boolean show(CommEnginePlacement placement, String messageType, CommEnginePriority priority) {
        // A null placement counts as fullscreen here. Only fullscreen opens the message activity
        // and returns true; any other placement is logged and refused.
        if (placement == null || placement.equals(CommEnginePlacement.FULLSCREEN)) {
            startActivity(CommEngineMessageActivity.generateIntent(this, placement, messageType));
            return true;
        }

        LOGGER.warn("show - show requested for unsupported placement = " + placement);
        return false;
    }

    @Override
    public boolean dismissMessage(CommEnginePlacement placement) {
        // Unlike show, a null placement is refused. A fullscreen dismissal is done by sending a
        // local broadcast, so only receivers registered with the local broadcast manager get it.
        if (placement == null || !placement.equals(CommEnginePlacement.FULLSCREEN)) {
            LOGGER.warn("dismissMessage - removal requested for unsupported placement = " + placement);
            return false;
        }

        getLocalBroadcastManager().sendBroadcast(new Intent("DISMISS_FULLSCREEN_COMM_ENGINE_MSG"));
        return true;
    }
    // endregion
    // region ActionBar
    @SuppressLint("RtlHardcoded")
    public void addCustomView(Toolbar toolbar, View view) {
        // RIGHT is an absolute gravity, so the view sits on the right edge even in right-to-left
        // layouts.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Gravity.RIGHT);
        toolbar.addView(view, params);
    }

    @Override
    public void refreshActionBarInternal(boolean defer) {
        // The local shadows the field and is read through getMainFragment, so an override of that
        // getter is honored.
        EvernoteFragment mMainFragment = getMainFragment();
        Toolbar toolbar = mMainFragment != null ? mMainFragment.getToolbar() : null;
        if (toolbar != null) {
            View view = getCustomView();
            // The view is moved only when it is not already in this toolbar; it is first detached
            // from its old parent because a view that still has a parent cannot be added to
            // another.
            if (view != null && toolbar.indexOfChild(view) == -1) {
                ViewUtil.removeFromParent(view);
                addCustomView(toolbar, view);
            }
        }
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    /**
     * Both drawer queries default to false for activities without a drawer.
     */
    public boolean isDrawerOpened() {
        return false;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // Ignored when there is no main fragment.
        if (getMainFragment() != null) {
            getMainFragment().onHomeIconClicked();
        }
    }
    // endregion
}
