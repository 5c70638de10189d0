/*
 * Abstract dialog fragment base that hands dialog and finish calls to the host mActivity and keeps
 * its own visibility state, result and exit flag. Clicks passed to onClickParent go to the parent
 * fragment if it implements the nested OnClickListener, and otherwise to the activity if it does.
 * mbIsExited is cleared in onActivityCreated and set in onDestroy, and isAttachedToActivity
 * combines it with the fragment's own checks. Results stored by setResult are read back through
 * getResultCode and getResultData.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.log.compat.Logger;

abstract public class EvernoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> implements DialogInterface.OnClickListener {

    /**
     * Lets a parent see which dialog fragment raised the click, besides the dialog and button id.
     */
    public static interface OnClickListener {
        public void onClick(DialogInterface dialog, int which, EvernoteDialogFragment dialogFragment);
    }
    
    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger("EvernoteFragment");
    
    /**
     * STATE_NOT_VISIBLE until onStart and after onStop, STATE_VISIBLE after onStart or onPause,
     * STATE_FOREGROUND after onResume.
     */
    public int mVisibleState = 0;
    public static final int STATE_NOT_VISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_FOREGROUND = 2;
    
    /**
     * Default 0 and null until setResult is called.
     */
    public int mFragmentResultCode = 0;
    public Intent mFragmentData = null;
    public boolean mbIsExited = false;
    
    public void show(FragmentManager manager) {
        // Uses getFragmentTag() as the tag, which is null unless a subclass overrides it.
        show(manager, getFragmentTag());
    }

    /**
     * Subclasses should override this to handle the intent.
     * The default implementation does nothing.
     * 
     * @param intent to handle
     * @return false
     */
    public boolean handleIntent(Intent intent) {
        return false;
    }
    
    /**
     * Key handling hook for subclasses. The default implementation returns false.
     */
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        return false;
    }

    public Dialog buildErrorDialog(String message, String title, String positiveLabel, Runnable onPositiveButton) {
        // All of these forwarders call mActivity directly, so they need a host; only showDialog
        // checks isAttachedToActivity first.
        return mActivity.buildErrorDialog(message, title, positiveLabel, onPositiveButton);
    }

    public Dialog buildErrorDialog(String message, String title, String positiveLabel, boolean bExitOnClickOk) {
        return mActivity.buildErrorDialog(message, title, positiveLabel, bExitOnClickOk);
    }

    public Dialog buildProgressDialog(String message, boolean bExitOnClickCancel) {
        return mActivity.buildProgressDialog(message, bExitOnClickCancel);
    }

    public String getFragmentTag() {
        return null;
    }

    public void onClickParent(DialogInterface dialog, int id) {
        // The parent fragment is tried before the activity, so a listening parent fragment takes
        // the click even when the activity also listens. With neither, the click is only logged.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof EvernoteDialogFragment.OnClickListener) {
            ((EvernoteDialogFragment.OnClickListener) parentFragment).onClick(dialog, id, this);
        }
        else if (mActivity instanceof EvernoteDialogFragment.OnClickListener) {
            ((EvernoteDialogFragment.OnClickListener) mActivity).onClick(dialog, id, this);
        }
        else {
            LOGGER.debug("Parent activity or fragment don't implement EvernoteDialogFragment.OnClickListener.");
        }
    }
    
    public void finishActivity() {
        mActivity.finish();
    }

    public int getResultCode() {
        return mFragmentResultCode;
    }

    public Intent getResultData() {
        return mFragmentData;
    }

    /**
     * Checks whether the parent fragment or activity implements EvernoteDialogFragment.OnClickListener.
     */
    public boolean hasOnClickInterceptor() {
        // Same checks as onClickParent, so a true result means a click will be delivered
        // somewhere.
        return getParentFragment() instanceof EvernoteDialogFragment.OnClickListener || mActivity instanceof EvernoteDialogFragment.OnClickListener;
    }
    
    public void refresh() { }
    
    public boolean isAttachedToActivity() {
        // True only when the fragment is not being removed, the framework activity and mActivity
        // are both non-null, and onDestroy has not yet run.
        return !isRemoving() && getActivity() != null && !mbIsExited && mActivity != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared here so a fragment created again after destruction counts as attached.
        mbIsExited = false;
    }
    
    @Override
    public void onDestroy() {
        // Set before super.onDestroy so isAttachedToActivity already returns false during the rest
        // of teardown.
        mbIsExited = true;
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mVisibleState = STATE_VISIBLE;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mVisibleState = STATE_FOREGROUND;
    }

    @Override
    public void onStart() {
        super.onStart();
        mVisibleState = STATE_VISIBLE;
    }

    @Override
    public void onStop() {
        super.onStop();
        mVisibleState = STATE_NOT_VISIBLE;
    }
    
    public void betterRemoveAllDialogs() {
        mActivity.betterRemoveAllDialogs();
    }

    public void betterRemoveDialog(int id) {
        mActivity.betterRemoveDialog(id);
    }

    public void betterShowDialog(int id) {
        mActivity.betterShowDialog(id);
    }

    public boolean isDialogShowing(int id) {
        return mActivity.isDialogShowing(id);
    }

    public void removeDialog(int id) {
        mActivity.removeDialog(id);
    }
    
    public void setResult(int result, Intent data) {
        // Stored data is not sent anywhere here; it is only read back through getResultCode and
        // getResultData.
        mFragmentResultCode = result;
        mFragmentData = data;
    }

    public void showDialog(int id) {
        // Skipped while detached or removing, so the host's showDialog is never called without a
        // host.
        if (isAttachedToActivity()) {
            mActivity.showDialog(id);
        }
    }

}
