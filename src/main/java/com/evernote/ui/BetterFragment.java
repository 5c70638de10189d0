/*
 * Fragment base that keeps a typed reference to its BetterFragmentActivity host and forwards
 * dialog building, showing and removal to it, dropping show and remove requests once it is
 * detached or exited. Attach, create, start, resume, pause, stop, destroy and detach each record a
 * breadcrumb under getFragmentName, which also keys a GnomeEngine callback that exists only
 * between onResume and onPause. mbIsExited and mActivity, set during the lifecycle, decide
 * isAttachedToActivity; keyboard tracking starts in onCreateView only when
 * mInterestedInKeyboardEvents was set beforehand, and ends in onDestroyView.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeEngineCallbackInterface;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.util.EDAMUsage;
import com.evernote.util.Global;
import com.evernote.util.SoftKeyboardStateHelper;

/**
 * Fragment that delegates dialog handling to its {@link BetterFragmentActivity}.
 */
public abstract class BetterFragment<T extends BetterFragmentActivity> extends Fragment implements SoftKeyboardStateHelper.SoftKeyboardStateListener, AppAccountProviderPlugin.AccountListener {

    private final static boolean DEBUG                     = false;
    public static final Logger LOGGER = Logger.getLogger(BetterFragment.class);

    /**
     * Must be true before onCreateView for a keyboard helper to be created; later changes have no
     * effect until the view is created again.
     */
    public boolean mInterestedInKeyboardEvents = false;
    /**
     * False from onCreate until onDestroy, then true, which makes isAttachedToActivity return
     * false.
     */
    public boolean mbIsExited = false;
    /**
     * Assigned in onAttach(Activity) and onActivityCreated by an unchecked cast; a host that is
     * not a BetterFragmentActivity fails there with ClassCastException.
     */
    public T mActivity = null;
    public SoftKeyboardStateHelper mKeyboardHelper;

    @NonNull
    public final Handler mHandler;

    public BetterFragment() {
        // The check is made on the runtime class, so a subclass receives main-thread messages in
        // its handleMessage just by implementing Handler.Callback.
        if (this instanceof Handler.Callback) { // Ignore in case not implements, interface added for avoid lint warnings
            mHandler = new Handler(Looper.getMainLooper(), (Handler.Callback) this);
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (T)getActivity();
    }

    @Override
    public void onAttach(Context context) {
        BreadcrumbLogger.logOnAttach(getFragmentName());
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        // The androidx Fragment's onAttach(Context) calls this overload when the host is an
        // activity, so mActivity is set from attach onwards.
        super.onAttach(activity);
        mActivity = (T)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BreadcrumbLogger.logOnCreate(getFragmentName(), savedInstanceState);
        super.onCreate(savedInstanceState);
        mbIsExited = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mInterestedInKeyboardEvents) {
            // The helper is built from mActivity, so this relies on attach having set it.
            mKeyboardHelper = new SoftKeyboardStateHelper(mActivity);
            mKeyboardHelper.addSoftKeyboardStateListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // mActivity must be non-null here, since the dialog cleanup below dereferences it.
        BreadcrumbLogger.logOnDestroy(getFragmentName());

        /*
         * make the activity remove all dialogs for this fragment safely, so
         * the dialogs don't leak
         */
        mActivity.betterRemoveAllDialogs(getDialogId());

        // Set after the dialogs are removed, so from here on show and remove requests from this
        // fragment are dropped with a warning.
        mbIsExited = true;
        super.onDestroy();
        Evernote.watchForLeak(mActivity, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the helper lets the next onCreateView build a fresh one if the view is created
        // again.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.removeSoftKeyboardStateListener(this);
            mKeyboardHelper.dispose();
            mKeyboardHelper = null;
        }
    }

    @Override
    public void onDetach() {
        BreadcrumbLogger.logOnDetach(getFragmentName());
        super.onDetach();
    }

    @Override
    public void onPause() {
        BreadcrumbLogger.logOnPause(getFragmentName());

        // stop receiving gnome callbacks while paused
        GnomeEngine.getInstance().removeGnomeEngineCallbackInterface(getFragmentName());
        super.onPause();
    }

    @Override
    public void onResume() {
        BreadcrumbLogger.logOnResume(getFragmentName());

        // Registered under the fragment name, the same key onPause uses to remove it.
        GnomeEngine.getInstance().addGnomeEngineCallbackInterface(getFragmentName(), new GnomeEngineCallbackInterface() {

            @Override
            public boolean showChoiceScreen(AppAccount account, String initialUrl, String titleForInitialUrl) {
                LOGGER.debug("onStart/showChoiceScreen - attempting to start a GnomeWebViewActivity. " +
                        "offendingAccount:" + getAccount().getUserId() +
                        " activeAccount:" + account.getUserId());
                // Only requests for this fragment's own account open GnomeWebViewActivity and
                // return true; for any other account it returns false and starts nothing.
                if (account.equals(getAccount())) {
                    mActivity.startActivity(GnomeWebViewActivity.generateIntent(mActivity, account, initialUrl, titleForInitialUrl));
                    return true;
                } else {
                    return false;
                }
            }
        });
        super.onResume();
    }

    @Override 
    public void onStart(){
        BreadcrumbLogger.logOnStart(getFragmentName());
        super.onStart();
        // Reported after super in both onStart and onStop, using the account resolved by
        // getAccount.
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }

    @Override 
    public void onStop(){
        BreadcrumbLogger.logOnStop(getFragmentName());
        super.onStop();
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }

    @NonNull
    public final AppAccount getAccount() {
        // Resolution order: the host activity's account, then an account found from the fragment
        // arguments, then the account manager's default, so it also works before attach.
        if (mActivity != null) {
            return mActivity.getAccount();
        }

        AppAccount account = Global.accountManager().getAccount(getArguments());
        return account != null ? account : Global.accountManager().getAccount();
    }

    /**
     * @deprecated Shim into betterShowDialog(id).
     */
    @Deprecated
    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public abstract int getDialogId();

    /**
     * Passes -424242 as the extra argument, so this and the two-argument form reach the same
     * activity method.
     */
    public final void betterShowDialog(int id) {
        // delegates to BetterFragmentActivity

        betterShowDialog(id, -424242);
    }

    public final void betterShowDialog(int id, int extraArg) {
        // When the fragment is not attached the request is logged and dropped, not queued, so a
        // dialog requested during teardown never appears.
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(id, extraArg);
        } else {
            LOGGER.warn("betterShowDialog - not attached to activity when showing dialog with id = " + id);
        }
    }


    /**
     * @deprecated Shim into betterRemoveDialog(id).
     */
    @Deprecated
    public void removeDialog(int id) {
        // Calls the activity's removeDialog only when its tracked dialog for this id is not
        // showing, then always posts the handler-based removal as well.
        if(!mActivity.isDialogShowing(id)) {
            mActivity.removeDialog(id);
        }

        betterRemoveDialog(id);
    }

    public void betterRemoveDialog(int id) {
        // delegates to BetterFragmentActivity

        if (isAttachedToActivity()) {
            mActivity.betterRemoveDialog(id);
        } else {
            LOGGER.warn("betterRemoveDialog - not attached to activity when removing dialog with id = " + id);
        }
    }

    /**
     * This delegate and the others below that lack an attachment check need mActivity set; before
     * attach they fail with NullPointerException.
     */
    public boolean betterHasDialogsShowing() {
        // delegates to BetterFragmentActivity
        return mActivity.betterHasDialogsShowing();
    }

    public void betterRemoveAllDialogs() {
        // delegates to BetterFragmentActivity
        mActivity.betterRemoveAllDialogs();
    }

    public boolean isDialogShowing(int id) {
        // delegates to BetterFragmentActivity
        return mActivity.isDialogShowing(id);
    }

    @Deprecated
    public Dialog onCreateDialog(int id) {
        return null;
    }

    /**
     * Default for ids this fragment does not define: logs a warning and returns null rather than
     * failing.
     */
    public Dialog buildDialog(int id) {
        LOGGER.warn("Unknown dialog id " + id);
        return null;
    }

    public Dialog buildDialog(int id, int extraArg) {
        // The extra argument goes to BetterFragmentActivity.checkNonDefaultArg and then is
        // dropped, so overriding only buildDialog(int) is enough for ids that need no extra value.
        BetterFragmentActivity.checkNonDefaultArg(id, extraArg, this);
        return buildDialog(id);
    }

    public void onPrepareDialog(int id, Dialog dialog) {
    }

    public Dialog buildErrorDialog(String title, String msg, String buttonName, final boolean exit) {
        // Built by the host activity, so with exit true it is the activity that finishes.
        return mActivity.buildErrorDialog(title, msg, buttonName, exit);
    }

    public Dialog buildErrorDialog(String title, String msg, String buttonName, Runnable action) {
        return mActivity.buildErrorDialog(title, msg, buttonName, action);
    }

    public Dialog buildProgressDialog(String message, boolean cancelable) {
        return mActivity.buildProgressDialog(message, cancelable);
    }

    /**
     * True while the fragment is attached to its activity and has not been removed or exited.
     */
    public boolean isAttachedToActivity() {
        // Returns false as soon as any part fails: removal in progress, no host, onDestroy
        // reached, or mActivity not yet assigned.
        return !isRemoving() && getActivity() != null && !mbIsExited && mActivity != null;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch is logged with the fragment name before the framework starts it;
        // startActivityForResult does the same.
        BreadcrumbLogger.logStartActivity(getFragmentName(), intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        BreadcrumbLogger.logStartActivity(getFragmentName(), intent);
        super.startActivityForResult(intent, requestCode);
    }

    public abstract String getFragmentName();

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account) {
    }

    public void finishActivity() {
        // Guarded like the dialog requests, so calling it after detach only logs a warning.
        if (isAttachedToActivity()) {
            mActivity.finish();
        } else {
            LOGGER.warn("finishActivity - not attached to activity; aborting");
        }
    }

    @Nullable
    public Dialog getDialogById(int dialogId) {
        return mActivity.getDialogById(dialogId);
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean show) {
        //  Should be overriden in any subclass to receive keyboard events
    }
}
