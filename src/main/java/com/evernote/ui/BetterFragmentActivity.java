/*
 * Abstract base activity that adds shared behaviour on top of AppCompatActivity. It manages
 * dialogs by integer id: requests are posted to a main-thread handler, built by the owning
 * fragment or the subclass, and tracked in a map until they are removed or onDestroy clears them.
 * DialogFragment show and dismiss requests made while the activity is not visible are queued and
 * replayed in onStart. Outgoing intents are passed through AppAccountProviderPlugin, and pin-lock,
 * toolbar, menu, action-mode and root-view drag-and-drop handling are wired into the lifecycle
 * callbacks. mVisible is set at the end of onStart and cleared in onSaveInstanceState and onStop,
 * and it decides whether fragment dialogs run at once or wait.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarHackUtil;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Pref;
import com.evernote.android.arch.common.lifecycleaware.ThemeValidator;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipActivity;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ActivityUtil;
import com.evernote.util.EDAMUsage;
import com.evernote.util.Sneak;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.utils.CodeQualityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements View.OnDragListener so that setContentView can register the activity itself on the
 * root view; drops then reach onDrag.
 */
public abstract class BetterFragmentActivity extends AppCompatActivity implements ActionBarInterface, SoftKeyboardStateHelper.SoftKeyboardStateListener, AppAccountProviderPlugin.AccountDependent, BetterActivityInterface, View.OnDragListener {

    /**
     * Delegates to the account plugin; the result is declared non-null, so callers such as onPause
     * and onResume pass it on unchecked.
     */
    @NonNull
    public final AppAccount getAccount() {
        return mAccountProviderPlugin.getAccount();
    }

    /**
     * Hands both arguments to the plugin; whether listeners are notified depends on fireEvents.
     */
    public final void setAccount(@NonNull AppAccount account, boolean fireEvents) {
        mAccountProviderPlugin.setAccount(account, fireEvents);
    }

    /**
     * Returns true here; subclasses can override it to report a different answer to the
     * AccountDependent contract.
     */
    public boolean isListeningToAccountChanges() {
        return true;
    }

    /**
     * Empty hook that subclasses override to react when the plugin switches accounts.
     */
    public void onActiveAccountChanged(@NonNull AppAccount account) {
        // do nothing
    }

    /**
     * Built during construction, before any lifecycle callback, so onNewIntent and the
     * startActivity overrides can use it at any point.
     */
    @NonNull
    private final AppAccountProviderPlugin<BetterFragmentActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    /**
     * Exposes this object as a plain Activity for BetterActivityInterface.
     */
    @Override
    public Activity self() {
        return this;
    }

    public static final Logger LOGGER = Logger.getLogger(BetterFragmentActivity.class);

    /**
     * Set by both setContentView overloads; getRootView falls back to the android.R.id.content
     * view while this is null.
     */
    public View mRootView = null;

    // The most recently started ActionMode
    public ActionMode mMode = null;

    /**
     * Returned by getToolbar. This class never assigns it, so it stays null unless a subclass sets
     * it, and dispatchKeyEvent then hands menu key events to super.
     */
    public Toolbar mToolbar = null;

    /**
     * Pixel height of the system "status_bar_height" dimension, read in onCreate; it stays 0 when
     * that resource is not found.
     */
    private int mStatusBarHeight = 0;
    /**
     * Created by each setContentView(View) call and handed to ActionBarUtil.destroyProgressBar in
     * onDestroy.
     */
    private SmoothProgressBar mSmoothProgressBar = null;

    //Menu
    public Menu mMenu = null;

    /**
     * Stub handed to ActionBarHackUtil during the action-mode clean-up branch of setActionMode;
     * that branch replaces it with the copy returned by copyStub.
     */
    public ViewStubCompat mActionModeStubCopy = null;

    // pin lock handler
    private PinLockHandler mPinLockHandler = null;

    /**
     * Written only by onSoftKeyboardStateChanged, which the keyboard helper calls back.
     */
    public boolean mIsKeyboardVisible = false;
    /**
     * mParentHandler checks this flag so that dialog messages still queued after destruction do
     * nothing.
     */
    public boolean mbIsExited = false; // set once onDestroy has run
    /**
     * Filled at the start of onCreate, before super.onCreate, so it is ready for anything that
     * runs during creation.
     */
    public boolean mIsTablet;
    /**
     * True from just before super.onStart until onStop begins; read through isActivityStarted.
     */
    public boolean mActivityIsStarted = false;

    /**
     * Together with mNonUIActivity, this decides in onResume whether the login-info usage event is
     * sent.
     */
    public boolean mInvokedFromThirdParty;
    public boolean mNonUIActivity;

    private static final boolean DEBUG = false;
    /**
     * Stands in for a null tag. internalShowDialog skips its duplicate check for this tag, so
     * several untagged dialogs can be shown at once.
     */
    private static final String DEFAULT_TAG_DIALOG_FRAGMENT = "no_tag";

    /**
     * Maps a dialog id to the Dialog that mParentHandler last showed for it. Entries leave only
     * through removeDialogInternal or a clear; a dialog the user dismisses stays mapped but
     * reports isShowing() false.
     */
    public HashMap<Integer, Dialog> mDialogsShowing = new HashMap<>();
    /**
     * Created at most once, on the first setContentView call, and disposed in onDestroy.
     */
    public SoftKeyboardStateHelper mKeyboardHelper;
    public Integer mCurrentDialog;
    public String msDialogMessage;


    public boolean mShouldShowDialog = false;

    /**
     * True only between the end of onStart and the next onSaveInstanceState or onStop;
     * showDialogFragment and dismissDialog queue their work while it is false.
     */
    public boolean mVisible = false;
    /**
     * Pending show and dismiss requests, restored from saved state in onCreate and drained in
     * order at the end of onStart.
     */
    private List<Message> mRunWhenVisibleMessages;
    /**
     * Static main-looper handler that refreshActionBarInternal uses to move a toolbar refresh off
     * a background thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());


    /**
     * Sentinel meaning "no extra data". Any other value that reaches buildDialog(int) makes
     * checkNonDefaultArg log a warning, because that overload cannot receive it.
     */
    public static final int DEFAULT_DIALOG_ARG = -424242;

    /**
     * Message codes for mParentHandler; arg1 carries the dialog id and arg2 the data.
     */
    private static final int MSG_SHOW_DIALOG = 1;
    private static final int MSG_REMOVE_DIALOG = 2;

    /**
     * Bundle key that onCreate reads the pending message list from.
     */
    private static final String KEY_MESSAGE_LIST = "messageList";
    /**
     * Codes for the queued fragment-dialog requests. These Messages are never sent to a handler;
     * only the loop in onStart reads them.
     */
    private static final int SHOW_DIALOG_FRAGMENT = 634;
    private static final int DISMISS_DIALOG_FRAGMENT = 396;

    /**
     * Runs on the main looper, so every show and remove happens on the UI thread, in the order the
     * requests were posted.
     */
    public Handler mParentHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A message posted before onDestroy or finish() can still be delivered afterwards; it
            // is dropped so no dialog is built for a window that is going away.
            if (mbIsExited || isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_DIALOG: {
                    // only one dialog per id can be shown at a time
                    Dialog oldDialog = mDialogsShowing.get(msg.arg1);
                    // An old dialog that is no longer showing is not removed here; the put below
                    // simply overwrites its entry.
                    if (oldDialog != null && oldDialog.isShowing()) {
                        oldDialog.dismiss();
                        mDialogsShowing.remove(msg.arg1);
                    }

                    // build the dialog
                    Dialog dialog = buildDialog(msg.arg1, msg.arg2);
                    // A null result means no fragment owns the id and the subclass's
                    // buildDialog(int) built nothing, so the legacy onCreateDialog path is tried
                    // next.
                    if (dialog == null) {
                        // fall back to onCreateDialog
                        dialog = onCreateDialog(msg.arg1);

                        // no such dialog
                        if (dialog == null) {
                            // Nothing was built, so nothing is shown or recorded; if an old dialog
                            // was open, it has already been dismissed and unmapped.
                            return;
                        }
                    }

                    // show the dialog and add it to the list of dialogs showing
                    dialog.show();
                    // Keyed by dialog id, so showing an id again replaces the earlier entry.
                    mDialogsShowing.put(msg.arg1, dialog);
                    break;
                }
                // Removal goes through the same handler, so betterShowDialog(5) followed by
                // betterRemoveDialog(5) first shows dialog 5 and then dismisses it, instead of the
                // removal running before the show.
                case MSG_REMOVE_DIALOG: {
                    removeDialogInternal(msg.arg1);
                    break;
                }
            }
        }
    };

    /**
     * Shortcut that passes DEFAULT_DIALOG_ARG, so checkNonDefaultArg stays quiet.
     */
    public final void betterShowDialog(final int dialogId) {
        betterShowDialog(dialogId, DEFAULT_DIALOG_ARG);
    }

    /**
     * Only posts a message, even on the main thread. isDialogShowing(dialogId) called right after
     * this returns false until the handler has run.
     */
    public final void betterShowDialog(final int dialogId, final int data) {
        mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_SHOW_DIALOG, dialogId, data));
    }

    /**
     * The object is used only for its class name in the warning. For example, betterShowDialog(5,
     * 7) that ends in buildDialog(int) logs a warning naming this class and dialog #5.
     */
    public static void checkNonDefaultArg(int dialogId, int data, Object o) {
        if (data != DEFAULT_DIALOG_ARG) {
            LOGGER.warn("Ignoring non-default argument. You should implement buildDialog(int, int) in " + o.getClass().getSimpleName() + " for dialog #" + dialogId);
        }
    }

    /**
     * arg2 is set to -1 and is not read by the remove branch.
     */
    public void betterRemoveDialog(final int dialogId) {
        mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_REMOVE_DIALOG, dialogId, -1));
    }

    /**
     * Runs at once rather than through the handler. An unknown id does nothing, and a dialog that
     * is mapped but no longer showing is only unmapped.
     */
    public void removeDialogInternal(final int dialogId) {
        // get the old dialog
        Dialog oldDialog = mDialogsShowing.get(dialogId);

        // if the old dialog is there, remove it
        if (oldDialog != null) {
            if (oldDialog.isShowing()) {

                // remove the dialog
                oldDialog.dismiss();
            }

            // remove from the list
            mDialogsShowing.remove(dialogId);
        }
    }

    /**
     * Checks that the current thread is the main looper's thread and otherwise passes an Exception
     * to Sneak.sneakyThrow. onDestroy calls this after setting mbIsExited.
     */
    @UiThread
    public void betterRemoveAllDialogs() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Sneak.sneakyThrow(new Exception("betterRemoveAllDialogs: Must be called from UI Thread"));
        }

        for (Dialog dialog : mDialogsShowing.values()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        mDialogsShowing.clear();
    }

    /**
     * Only ids that FragmentIDs assigns to fragmentId are removed. They are gathered into a
     * separate list first, because removing from the HashMap while iterating its keySet would
     * throw ConcurrentModificationException.
     */
    @UiThread
    public void betterRemoveAllDialogs(int fragmentId) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Sneak.sneakyThrow(new Exception("betterRemoveAllDialogs: Must be called from UI Thread"));
        }

        ArrayList<Integer> dialogIdsToRemove = new ArrayList<>();

        if (!mDialogsShowing.isEmpty()) {
            Set<Integer> dialogIds = mDialogsShowing.keySet();
            for (int dialogId : dialogIds) {
                if (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(dialogId, fragmentId)) {
                    dialogIdsToRemove.add(dialogId);
                }
            }
        }

        for (int dialogId : dialogIdsToRemove) {
            removeDialogInternal(dialogId);
        }
    }

    /**
     * Looks only at dialogs tracked in mDialogsShowing; entries that have been dismissed but not
     * removed count as not showing.
     */
    public boolean betterHasDialogsShowing() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Sneak.sneakyThrow(new Exception("betterHasDialogsShowing: Must be called from UI Thread"));
        }

        Collection<Dialog> dialogs = mDialogsShowing.values();
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }

        return false;
    }

    /**
     * May return a dialog that is no longer on screen; returns null for ids that were never shown
     * or have been removed.
     */
    @Nullable
    public Dialog getDialogById(int dialogId) {
        return mDialogsShowing.get(dialogId);
    }

    /**
     * Builds a dialog for the given Id.
     *
     * @param dialogId - id of the dialogId to build
     * @return a dialog to display
     */
    public Dialog buildDialog(int dialogId) {
        // The default builds nothing, so the handler falls back to onCreateDialog; subclasses
        // override this to supply their own dialogs.
        return null;
    }

    /**
     * @param dialogId -- the dialogId to build
     * @param data     -- extra argument passed along to the dialog builder
     * @return a dialog to display
     */
    public Dialog buildDialog(int dialogId, int data) {
        // Fragments are asked first, so a fragment whose id range covers dialogId takes precedence
        // over this activity's buildDialog(int) override.
        Dialog builtDialog = buildDialog(dialogId, data, getSupportFragmentManager());
        if (builtDialog != null) {
            return builtDialog;
        }

        // Reached only when no fragment built the dialog. The data value is lost from here on, so
        // a non-default value is logged.
        checkNonDefaultArg(dialogId, data, this);

        return buildDialog(dialogId);
    }

    /**
     * Searches fragmentManager's fragments depth-first; the recursion into each fragment's child
     * manager ends when a manager is null or has no fragments.
     */
    public Dialog buildDialog(int dialogId, int data, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return null;
        }

        // check if this dialog belongs to a fragment - if so, create it
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BetterFragment) {
                    // look for the fragment with that dialogId range
                    if ((((BetterFragment) fragment).isAttachedToActivity())
                            && (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(dialogId, (BetterFragment) fragment))) {
                        // build the dialog
                        return ((BetterFragment) fragment).buildDialog(dialogId, data);
                    }
                }
                // Other fragments are searched through their child managers, and the first
                // non-null dialog found there wins.
                if (null != fragment) {
                    Dialog dialog = buildDialog(dialogId, data, ViewUtil.getChildFragmentManagerSafe(fragment));
                    if (null != dialog) {
                        return dialog;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false both for ids that are not tracked and for tracked dialogs that have been
     * dismissed.
     */
    public boolean isDialogShowing(int dialogId) {
        Dialog dialog = mDialogsShowing.get(dialogId);
        return dialog != null && dialog.isShowing();
    }

    /**
     * The guard keeps a single helper and a single listener registration when setContentView runs
     * more than once.
     */
    private void setKeyboardListener() {
        if (mKeyboardHelper != null) {
            return;
        }

        mKeyboardHelper = new SoftKeyboardStateHelper(this);
        mKeyboardHelper.addSoftKeyboardStateListener(BetterFragmentActivity.this);
    }

    /**
     * Cancelling the dialog, for example with Back when cancelable is true, finishes the whole
     * activity.
     */
    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog d = new ProgressDialog(this);
        d.setMessage(message);
        d.setIndeterminate(true);
        d.setCancelable(cancelable);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        return d;
    }

    /**
     * True wraps finish() in the after-dismiss Runnable; false passes null, so closing the dialog
     * does nothing more.
     */
    public Dialog buildErrorDialog(String title, String error, final String ok, final boolean exitOnDismiss) {
        return buildErrorDialog(title, error, ok, exitOnDismiss ? new Runnable() {
            @Override
            public void run() {
                finish();
            }
        } : null);
    }

    /**
     * Uses runForCancelAction = true, so cancelling the dialog runs runAfterDismiss just as the OK
     * button does.
     */
    public Dialog buildErrorDialog(String title, String error, final String ok, final Runnable runAfterDismiss) {
        return buildErrorDialog(title, error, ok, runAfterDismiss, true);
    }

    /**
     * An empty or null title leaves the dialog without a title. The buttons are attached to the
     * created AlertDialog so that their lambdas can dismiss it directly.
     */
    public Dialog buildErrorDialog(String title, String error, final String ok, final Runnable runAfterDismiss, final boolean runForCancelAction) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(BetterFragmentActivity.this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(error);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, (dialog, which) -> {
            alertDialog.dismiss();
            if (runAfterDismiss != null) {
                runAfterDismiss.run();
            }
        });
        // With runForCancelAction false, a cancel only closes the dialog and the Runnable runs
        // only from the positive button.
        alertDialog.setOnCancelListener(dialog -> {
            alertDialog.dismiss();
            if (runAfterDismiss != null && runForCancelAction) {
                runAfterDismiss.run();
            }
        });
        return alertDialog;
    }

    /**
     * The positive button and cancel only close the dialog, while the neutral button also runs
     * runOnNeutralAction when it is non-null.
     */
    public Dialog buildErrorNeutralActionDialog(String title, String error, final String ok, final String neutralActionText, final Runnable runOnNeutralAction) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(BetterFragmentActivity.this);

        // whether this is the two-factor dialog, so that dismissing it can be tracked
        boolean isIn2Fa = false;

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            // Compares against the localized string resource, so the flag is set only when the
            // caller passes exactly that text as the title.
            isIn2Fa = title.equals(getString(R.string.mobile_used_twofactor_title));
        }

        builder.setMessage(error);

        final AlertDialog alertDialog = builder.create();
        // The lambdas below need an effectively final capture, and isIn2Fa is reassigned above, so
        // it is copied here.
        final boolean two2FA = isIn2Fa;

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, (dialog, which) -> {
            alertDialog.dismiss();
            if (two2FA) {
                GATracker.trackEvent("account_signup", "click_yx_dialog", "2fa_cancel");
            }
        });

        alertDialog.setOnCancelListener(dialog -> {
            alertDialog.dismiss();
            if (two2FA) {
                GATracker.trackEvent("account_signup", "click_yx_dialog", "2fa_cancel");
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralActionText, (dialog, which) -> {
            alertDialog.dismiss();
            if (runOnNeutralAction != null) {
                runOnNeutralAction.run();
            }
        });

        return alertDialog;
    }

    /**
     * Uses the fragment's own getFragmentTag() as the tag; a null tag becomes
     * DEFAULT_TAG_DIALOG_FRAGMENT in the overload.
     */
    public void showDialogFragment(EvernoteDialogFragment evernoteDialogFragment) {
        showDialogFragment(evernoteDialogFragment, evernoteDialogFragment.getFragmentTag());
    }

    /**
     * While the activity is not visible, the request is stored and replayed in onStart. This is
     * because show() commits a fragment transaction, which must not happen after the state is
     * saved.
     */
    public void showDialogFragment(DialogFragment dialogFragment, String tag) {
        if (tag == null) {
            tag = DEFAULT_TAG_DIALOG_FRAGMENT;
        }

        if (mVisible) {
            internalShowDialog(dialogFragment, tag);
        } else {
            // The Message only holds the request; it is added to the pending list rather than
            // sent.
            Message message = new Message();
            message.obj = new DialogHolder(dialogFragment, tag);
            message.what = SHOW_DIALOG_FRAGMENT;
            mRunWhenVisibleMessages.add(message);
        }
    }

    /**
     * Mirrors showDialogFragment: the dismissal runs now or is queued, so a show and a dismiss
     * queued for the same tag replay in the order they were requested.
     */
    public void dismissDialog(String fragmentTag) {
        if (fragmentTag == null) {
            fragmentTag = DEFAULT_TAG_DIALOG_FRAGMENT;
        }

        if (mVisible) {
            internalDismissDialog(fragmentTag);
        } else {
            Message message = new Message();
            message.obj = fragmentTag;
            message.what = DISMISS_DIALOG_FRAGMENT;
            mRunWhenVisibleMessages.add(message);
        }
    }

    /**
     * Does nothing when no fragment has the tag or when the fragment found is not a
     * DialogFragment.
     */
    private void internalDismissDialog(String fragmentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss();
        }
    }

    /**
     * A custom tag that is already in the fragment manager makes the call a no-op.
     * executePendingTransactions adds the fragment right away, so a second show with the same tag
     * in the same frame sees it and is skipped.
     */
    private void internalShowDialog(DialogFragment fragment, String tag) {
        if (tag == null || DEFAULT_TAG_DIALOG_FRAGMENT.equals(tag) || getSupportFragmentManager().findFragmentByTag(tag) == null) {
            fragment.show(getSupportFragmentManager(), tag);
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Returns null by default; subclasses override it to report which fragment has focus.
     */
    public EvernoteFragment getFocusedEvernoteFragment() {
        return null;
    }

    /**
     * Read in onCreate, onStart and onStop. onStart and onStop call mPinLockHandler without a null
     * check, so the answer must not change during the activity's life.
     */
    public abstract boolean isPinLockable();

    // ****************************************************************************************
    // region					Android Activity Overrides
    // ----------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");

        // check whether the pin lock needs to be unlocked.
        if (mPinLockHandler != null && mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            // The pin-lock handler consumed the result, so neither super nor the fragments see it.
            return;
        }

        // Exceptions thrown by super, which also dispatches to fragments, are recorded and
        // reported instead of crashing the activity.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            CriticalBreadcrumbLogger.record("onActivityResult threw an exception: " + ex.getMessage());
            LOGGER.error("Error onActivityResult: ", ex);
            SystemUtils.reportException(ex);
        }
    }

    @Override
    public void finish() {
        // Logs a breadcrumb under getGAName() before the activity finishes.
        BreadcrumbLogger.logFinish(getGAName());
        super.finish();
    }

    /**
     * An IllegalStateException during back navigation, such as the fragment manager raises once
     * state is saved, is logged and swallowed.
     */
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            LOGGER.debug("onBackPressed: IllegalStateException ignored: " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toolbar is rebuilt and then fully refreshed, so the menu is recreated for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        initToolbar();
        refreshToolbar(true);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each intent goes through the account plugin before the batch is launched.
        for (Intent intent : intents) {
            mAccountProviderPlugin.addAccountIfNecessary(intent);
        }
        super.startActivities(intents, options);
    }

    /**
     * Log the launch of an activity
     */
    @Override
    public void startActivity(Intent intent) {
        // Before launching, the intent's extras class loader is set to this class's loader. A
        // launch failure, such as no matching activity, shows a toast instead of propagating.
        BreadcrumbLogger.logStartActivity(getGAName(), intent);
        try {
            intent.setExtrasClassLoader(getClass().getClassLoader());
            // The mock flag makes any existing instances of the target class finish and clears
            // FLAG_ACTIVITY_REORDER_TO_FRONT, so a fresh instance starts instead of an old one
            // being brought forward.
            if (intent.getBooleanExtra(PromotionsProducer.MOCK_REORDER_TO_FRONT, false)) {
                try {
                    // An implicit intent has no component, so getComponent() returns null and the
                    // resulting exception is caught below; the launch still goes ahead with the
                    // flags adjusted.
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());

                    for (Activity activity : ActivityUtil.getActivities(cls)) {
                        activity.finish();
                    }

                } catch (Exception e) {
                    LOGGER.error("startActivity(): unable to finish the other activities", e);
                }

                intent.removeExtra(PromotionsProducer.MOCK_REORDER_TO_FRONT);
                // The mask clears only the reorder bit; every other flag on the intent is kept.
                intent.setFlags(intent.getFlags() & (~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }

            super.startActivity(intent);
        } catch (Exception ex) {
            LOGGER.error("Error launching activity: ", ex);
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The plugin returns the intent to launch, and that returned intent replaces the local
        // variable.
        intent = mAccountProviderPlugin.addAccountIfNecessary(intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The three-argument form adds the account through the plugin and does not catch launch
        // failures.
        super.startActivityForResult(mAccountProviderPlugin.addAccountIfNecessary(intent), requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Launch failures from fragments end in the same toast as in startActivity.
        try {
            super.startActivityFromFragment(fragment, intent, requestCode);
        } catch (Exception ex) {
            LOGGER.error("Error launching activity: ", ex);
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        intent = mAccountProviderPlugin.addAccountIfNecessary(intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }


    /**
     * Log the launch of an activity
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The two-argument form logs a breadcrumb and turns launch failures into the "no activity
        // found" toast.
        BreadcrumbLogger.logStartActivity(getGAName(), intent);
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            LOGGER.error("Error launching activity: ", ex);
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    /**
     * Name used for breadcrumbs; subclasses can override it.
     */
    public String getGAName() {
        return getLocalClassName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Filled before super.onCreate so the flag is ready during creation.
        mIsTablet = TabletUtil.isTablet();
        if (isInitThemeValidator()) {
            ThemeValidator.attach(this);
        }
        // The pin-lock handler exists only for pin-lockable activities; onActivityResult,
        // onDestroy and the other callbacks rely on this.
        if (isPinLockable()) {
            mPinLockHandler = new PinLockHandler();
            mPinLockHandler.onCreate(this);
        }

        super.onCreate(savedInstanceState);

        CodeQualityUtils.INSTANCE.strictMode();

        setStatusBarColor();

        // Restores requests that were still pending; when none were saved, an empty list is
        // created so the show and dismiss calls can always add to it.
        if (savedInstanceState != null) {
            mRunWhenVisibleMessages = savedInstanceState.getParcelableArrayList(KEY_MESSAGE_LIST);
        }

        if (mRunWhenVisibleMessages == null) {
            mRunWhenVisibleMessages = new ArrayList<>();
        }

        // getIdentifier returns 0 when the resource is absent, and the check leaves the height at
        // 0 in that case.
        int statusBarHeightRes = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (statusBarHeightRes > 0) {
            mStatusBarHeight = getResources().getDimensionPixelSize(statusBarHeightRes);
        }
        Utils.setTaskDescription(this);
    }

    /**
     * Checks the top-level fragments and their direct children, one level deep. The first attached
     * BetterFragment that owns the id builds the dialog; otherwise the framework default is used.
     */
    @Override
    public Dialog onCreateDialog(int dialogId) {
        // collect the fragments and their direct child fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        List<Fragment> childFragments = new ArrayList<>();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                List<Fragment> children = fragment.getChildFragmentManager().getFragments();
                if (!children.isEmpty()) {
                    childFragments.addAll(children);
                }
            }
        }
        if (!childFragments.isEmpty()) {
            // Children are appended after the top-level fragments, so a top-level owner is found
            // first.
            fragments.addAll(childFragments);
        }

        // let the fragment owning this dialog id create it
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BetterFragment) {
                    BetterFragment betterFragment = (BetterFragment) fragment;
                    if (betterFragment.isAttachedToActivity()
                            && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(dialogId, betterFragment)) {
                        return betterFragment.onCreateDialog(dialogId);
                    }
                }
            }
        }
        return super.onCreateDialog(dialogId);
    }

    @Override
    public void onDestroy() {
        BreadcrumbLogger.logOnDestroy(getGAName());
        if (mKeyboardHelper != null) {
            mKeyboardHelper.dispose();
        }
        mbIsExited = true;
        betterRemoveAllDialogs();
        ActionBarUtil.destroyProgressBar(mSmoothProgressBar);
        if (mPinLockHandler != null) {
            mPinLockHandler.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The account plugin sees the new intent before the breadcrumb is logged and super runs.
        mAccountProviderPlugin.onNewIntent(intent);
        BreadcrumbLogger.logOnNewIntent(getGAName());
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // The login-info usage event is sent for every activity except LandingActivity.
        if (!(this instanceof LandingActivity)) {
            EDAMUsage.getInstance().loginInfoEvent(getAccount());
        }
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager handles the result before super passes it on to fragments.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(this instanceof LandingActivity)) {
            // The event is skipped only when both flags are true. For example, with
            // mInvokedFromThirdParty true and mNonUIActivity false, it is still sent.
            if (!mInvokedFromThirdParty || !mNonUIActivity) {
                EDAMUsage.getInstance().loginInfoEvent(getAccount());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // The menu key goes to onKeyDown or onKeyUp first; if neither consumes it, the key-up
        // toggles the toolbar's overflow menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (onKeyDown(keyCode, event)) {
                    return true;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                if (onKeyUp(keyCode, event)) {
                    return true;
                }
            }
            // Every non-up action of the menu key, such as an unconsumed ACTION_DOWN, is consumed
            // here, so only the key-up toggles the overflow menu.
            if (action != KeyEvent.ACTION_UP) {
                return true;
            }
            Toolbar toolbar = getToolbar();
            if (toolbar == null) {
                return super.dispatchKeyEvent(event);
            }
            // A second menu key press closes an overflow menu that is open or about to open.
            if (toolbar.isOverflowMenuShowing() || toolbar.isOverflowMenuShowPending()) {
                toolbar.hideOverflowMenu();
                return true;
            }
            if (toolbar.canShowOverflowMenu()) {
                toolbar.showOverflowMenu();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        try {
            // Other keys go to super; an AbstractMethodError raised during dispatch is logged and
            // the event is treated as handled.
            return super.dispatchKeyEvent(event);
        } catch (AbstractMethodError e) {
            LOGGER.error("Error dispatchKeyEvent", e);
            return true;
        }
    }

    // endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mVisible = false; // fragment transactions can't be committed once the state is saved

        // mVisible is cleared before super saves the state, so any show or dismiss request from
        // here until the next onStart is queued.
        super.onSaveInstanceState(outState);
    }

    // ****************************************************************************************
    // region					ActionBarInterface
    // ----------------------------------------------------------------------------------------

    @Override
    public int getOptionMenuResId() {
        // 0 means no menu resource, so onCreateOptionsMenu inflates nothing.
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for later use, and getOptionMenuResId is inflated only when it returns
        // a positive id.
        mMenu = menu;
        if (getOptionMenuResId() > 0) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(getOptionMenuResId(), menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up button goes to onActionBarHomeIconClicked, which performs back navigation
        // unless a subclass overrides it.
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomeIconClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Non-lockable activities wipe any pin-lock grace period when they start.
        if (isPinLockable()) {
            mPinLockHandler.onStart(this);
        } else {
            PinLockHelper.wipeGracePeriodIfExists();
        }
        initToolbar();
        mActivityIsStarted = true;
        super.onStart();
        // mVisible is still false while super.onStart runs, so dialog requests made during
        // fragments' onStart are queued and then replayed by the loop below.
        mVisible = true;

        // Activity tracking runs only after the user has agreed in PrivacyUtil.
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStart(this);
        }

        // Requests are replayed in the order they were queued. For example, a show followed by a
        // dismiss for the same tag leaves the dialog closed.
        for (Message message : mRunWhenVisibleMessages) {
            switch (message.what) {
                case SHOW_DIALOG_FRAGMENT:
                    DialogHolder dialogHolder = (DialogHolder) message.obj;
                    internalShowDialog(dialogHolder.mFragment, dialogHolder.mTag);
                    break;
                case DISMISS_DIALOG_FRAGMENT:
                    String fragmentTag = (String) message.obj;
                    internalDismissDialog(fragmentTag);
                    break;
                default:
                    break;
            }
        }

        mRunWhenVisibleMessages.clear();
        refreshToolbar();
    }

    @Override
    public void onStop() {
        mActivityIsStarted = false;
        if (isPinLockable()) {
            // A recreate caused by a configuration change, rather than by finishing, earns the
            // rotation grace period before the handler's onStop runs.
            if (!isFinishing() && isChangingConfigurations()) {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.SCREEN_ROTATION_WITH_RECREATE);
            }
            mPinLockHandler.onStop(this);
        }
        super.onStop();
        // Cleared after super.onStop, from which point requests are queued until the next onStart.
        mVisible = false;

        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStop(this);
        }
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    public void setContentView(int layoutId) {
        // Inflated here so that mRootView holds the layout's own root view; the overload below
        // does the remaining setup.
        mRootView = getLayoutInflater().inflate(layoutId, null);
        setContentView(mRootView);
    }

    @Override
    public void setContentView(View view) {
        // Each call adds a new progress bar and sets the drag listener on the root view, while the
        // keyboard helper is created only once.
        super.setContentView(view);
        LOGGER.debug("%%%%%%%%%% setContentView(): " + view);
        mRootView = view;
        // Set up the keyboard listener
        setKeyboardListener();
        mSmoothProgressBar = ActionBarUtil.addProgressBar(this);
        getRootView().setOnDragListener(this);
    }

    @NonNull
    public View getRootView() {
        // Falls back to the content frame, so callers such as setContentView(View) get a view once
        // content has been set.
        return mRootView != null ? mRootView : findViewById(android.R.id.content);
    }

    /**
     * Returns 0 by default; subclasses override it to report a top inset.
     */
    public int getTopInset() {
        return 0;
    }

    @Override
    public SmoothProgressBar getProgressBar() {
        return mSmoothProgressBar;
    }

    @Deprecated
    @Nullable
    @Override
    public View getTitleCustomView() {
        return null;
    }

    public void setSmoothProgressBarVisibility(boolean visible) {
        Pref.Test.ALWAYS_LOADING.getValue();
        ProgressBar progressBar = mSmoothProgressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Specifies the title that should show in the Toolbar.
     *
     * @return the title that should be displayed.
     */
    @Override
    public String getTitleText() {
        // Uses the activity title as the toolbar title.
        return getTitle().toString();
    }

    /**
     * Specifies a custom view to show in the action bar.
     *
     * @return the custom view.
     */
    @Nullable
    @Override
    @Deprecated
    public View getCustomView() {
        return null;
    }

    /**
     * Specifies a custom view to show in the action home bar.
     *
     * @return the custom view.
     */
    @Override
    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    /**
     * Returns whether or not a shadow should be casted.  By default, returns true.
     */
    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * Empty hook that onStart and onConfigurationChanged call before each toolbar refresh.
     */
    public void initToolbar() {

    }

    /**
     * Partial refresh, used at the end of onStart.
     */
    public void refreshToolbar() {
        refreshToolbar(false);
    }

    public void refreshToolbar(boolean doFullRefresh) {
        refreshActionBarInternal(doFullRefresh);
    }

    /**
     * On the main thread the refresh runs at once; from any other thread it is posted to sHandler
     * and runs later on the main looper.
     */
    public void refreshActionBarInternal(boolean fullRefresh) {
        if (Utils.isMainThread()) {
            refreshActionBarInternalImpl();
        } else {
            LOGGER.warn("refreshActionBarInternal - called on a background thread!");
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshActionBarInternalImpl();
                }
            });
        }
    }

    public void refreshActionBarInternalImpl() {
        // Invalidating the menu makes the framework call onCreateOptionsMenu again, which
        // re-inflates getOptionMenuResId.
        invalidateOptionsMenu();
    }

    /**
     * Does nothing when no action mode is active.
     */
    public void setActionModeTitle(String title) {
        if (mMode != null) {
            mMode.setTitle(title);
        }
    }

    public void setActionMode(ActionMode actionMode, boolean skipCleanup) {
        // the clean-up only runs when the action mode ends and a stub copy exists
        boolean forceCleanup = skipCleanup ? false : skipCleanup;
        // mMode is updated before any clean-up, so isActionModeStarted reflects the new mode even
        // if the clean-up throws.
        mMode = actionMode;

        if (!forceCleanup && (actionMode != null || mActionModeStubCopy == null)) {
            LOGGER.debug("setActionMode - skipping action bar clean-up");
        } else {
            try {
                LOGGER.debug("setActionMode - attempting to force refresh the action bar");

                ActionBarHackUtil.cleanupActionMode(this, mActionModeStubCopy);
                // The copy returned by copyStub is kept as the stub for the next clean-up.
                mActionModeStubCopy = ActionBarHackUtil.copyStub(this, mActionModeStubCopy);

            } catch (Exception ex) {
                LOGGER.error("Error trying to cleanup action mode", ex);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem pItem) {
        return false;
    }

    public boolean isActionModeStarted() {
        return mMode != null;
    }

    /**
     * Delegates with skipCleanup set to false.
     */
    public void setActionMode(ActionMode actionMode) {
        this.setActionMode(actionMode, false);
    }

    /**
     * If finish() throws, the error is logged and mMode is not cleared, so isActionModeStarted
     * still returns true.
     */
    public void dismissActionMode() {
        try {
            if (mMode != null) {
                mMode.finish();
                mMode = null;
            }
        } catch (Exception ex) {
            LOGGER.error("dismissActionMode - exception thrown dismissing action mode: ", ex);
        }
    }

    @Deprecated
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        LOGGER.debug("Action Mode Started");
        // Keeps mMode in step with modes the framework starts; onActionModeFinished clears it
        // again.
        mMode = mode;
    }

    @Deprecated
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        LOGGER.debug("Action Mode Finished");
        mMode = null;
    }

    /**
     * Returns a new, empty Object, so nothing from this activity is carried over to its recreated
     * instance through this channel.
     */
    @SuppressWarnings("all")
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object();
    }

    public boolean isSoftKeyboardVisible() {
        return mIsKeyboardVisible;
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean shown) {
        // Updated from the keyboard helper created in setKeyboardListener.
        mIsKeyboardVisible = shown;
    }

    /**
     * Consulted in onCreate; true attaches the ThemeValidator, and subclasses can return false to
     * skip it.
     */
    public boolean isInitThemeValidator() {
        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Returning true for ACTION_DRAG_STARTED registers the root view for the rest of the drag.
        // Entering and dropping are handed to the handlers below, and unknown actions return
        // false.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                LOGGER.debug("action_drag_started");
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                LOGGER.debug("action_drag_location");
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                LOGGER.debug("action_drag_exited");
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                LOGGER.debug("action_drag_entered");
                if (this instanceof NewNoteActivity) {
                    GATracker.trackEvent("file_drag", "drag_to_note_try", "");
                }
                return handleDragEntered(v, event);
            case DragEvent.ACTION_DRAG_ENDED:
                LOGGER.debug("action_drag_ended");
                return true;
            case DragEvent.ACTION_DROP:
                LOGGER.debug("action_drop");
                return handleDragDrop(v, event);
            default:
                break;
        }

        return false;
    }

    /**
     * Returns false when the drag has no MIME types. Plain text is only logged, and any other
     * non-empty drag is accepted.
     */
    public boolean handleDragEntered(View v, DragEvent event) {
        LOGGER.debug("event = " + event.toString());
        ClipDescription description = event.getClipDescription();
        if (description.getMimeTypeCount() <= 0) {
            return false;
        }

        if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            LOGGER.debug("this = " + BetterFragmentActivity.this);
        }

        return true;
    }

    /**
     * Returns false for an empty clip or below Android N, since requestDragAndDropPermissions
     * needs API 24; otherwise the items are handled and true is returned.
     */
    public boolean handleDragDrop(View v, DragEvent event) {
        LOGGER.debug("event = " + event.toString());
        ClipData clipData = event.getClipData();
        if (clipData == null || clipData.getItemCount() == 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        DragAndDropPermissions permissions = requestDragAndDropPermissions(event);

        List<Uri> uris = new ArrayList<>();

        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            CharSequence text = item.getText();
            // An item without text is treated as a content URI and collected.
            if (TextUtils.isEmpty(text)) {
                Uri uri = item.getUri();
                uris.add(uri);
            } else {
                LOGGER.debug("text = " + text);

                boolean isNetworkUrl = URLUtil.isNetworkUrl(text.toString());
                LOGGER.debug("isNetworkUrl = " + isNetworkUrl);
                if (isNetworkUrl) {
                    Intent intent = new Intent(BetterFragmentActivity.this, ClipActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(intent);
                    uris.clear();
                    // The first network URL ends the loop, so later items in the same drop are
                    // ignored.
                    break;
                }
            }
        }

        // The permissions can be null, so they are released only when they were granted.
        if (permissions != null) {
            permissions.release();
        }

        return true;
    }

    public boolean isActivityStarted() {
        return mActivityIsStarted;
    }

    public boolean isExited() {
        return mbIsExited;
    }

    /**
     * Pairs a DialogFragment with its tag so that a queued show request can be replayed in
     * onStart.
     */
    public static class DialogHolder {
        public DialogFragment mFragment;
        public String mTag;

        public DialogHolder(DialogFragment mFragment, String mTag) {
            this.mFragment = mFragment;
            this.mTag = mTag;
        }
    }

    /**
     * Value measured in onCreate; 0 when the system dimension was not found.
     */
    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    /**
     * Called from onCreate after super.onCreate; subclasses can override it to choose another
     * colour.
     */
    public void setStatusBarColor() {
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(com.obnevio.album.R.color.white));
    }

    /**
     * Sets the status bar to the alternative background colour resource instead of white.
     */
    public void setStatusBarGrayBg() {
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(com.obnevio.album.R.color.yxcommon_day_fcfcfc));
    }
}
