/*
 * Shared lifecycle handling for landing authentication fragments that can run embedded or be shown
 * as a dialog. Reaching onCreateDialog switches the fragment into dialog mode. In that mode,
 * onResume registers it as the host activity's current fragment and onDestroyView clears that
 * slot. A soft-keyboard helper is created lazily in onCreateView with the fragment as its
 * listener, and is released in onDestroyView. The password-reset helpers use the logged-in account
 * when there is one, and otherwise fall back to the selected bootstrap profile.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.ViewPagerSelectedInterface;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.evernote.util.SoftKeyboardStateHelper;

/**
 * Base for landing auth screens that can run embedded or as a dialog. The host must be both a
 * BetterFragmentActivity and an AuthActivity, which is what lets mActivity be used as an
 * AuthActivity below.
 */
public abstract class BaseAuthFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity> extends EnDialogFragment<T> implements LandingInterfaces.BootstrapInfoListener, ViewPagerSelectedInterface, SoftKeyboardStateHelper.SoftKeyboardStateListener {
    public static final Logger LOGGER = Logger.getLogger("BaseAuthFragment");
    public SoftKeyboardStateHelper mKeyboardHelper;
    public boolean mIsVisible = false;
    public boolean mDialogMode = false;
    /**
     * Guards mbIsExited, which onCreate resets to false while holding this lock; other reads or
     * writes of the flag should hold the same lock to see a consistent value.
     */
    public final Object mLock = new Object();
    public boolean mbIsExited = false;

    /**
     * Returns null, so no dialog is built for any id unless this is overridden.
     */
    public Dialog buildDialog(int id) {
        return null;
    }

    public abstract int getDialogId();

    @Nullable
    public String getTitle(Context context, int i) {
        return null;
    }

    public boolean isFullScreenDialog() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    public void bootstrapErrorReceived(String errorText) {
    }

    public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
    }

    public void bootstrapProfileSelectionUpdated() {
    }

    public Dialog onCreateDialog(int id) {
        return null;
    }

    public boolean isDialogMode() {
        return this.mDialogMode;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        synchronized (this.mLock) {
            this.mbIsExited = false;
        }
    }

    /**
     * Only full-screen dialogs are changed: the title bar is removed, an empty match-parent
     * RelativeLayout becomes the content, and the window gets an opaque white background (-1 as an
     * ARGB int) stretched to fill the screen. requestWindowFeature has to run before
     * setContentView, because the platform rejects feature requests once content is set.
     */
    private void initDialog(Dialog dialog) {
        if (isFullScreenDialog()) {
            RelativeLayout relativeLayout = new RelativeLayout(this.mActivity);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(relativeLayout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Reaching this callback is what marks dialog mode, so the flag is set before initDialog and
     * before onResume or onDestroyView read it.
     */
    public Dialog onCreateDialog(Bundle bundle) {
        this.mDialogMode = true;
        Dialog dialog = super.onCreateDialog(bundle);
        initDialog(dialog);
        return dialog;
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The keyboard listener is attached before the view is built; setKeyboardListener does
        // nothing when a helper already exists, so recreating the view does not stack listeners.
        setKeyboardListener();
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public void onDestroyView() {
        // Clears the current-fragment slot only in dialog mode, mirroring onResume, and disposes
        // the keyboard helper before the superclass tears down the view.
        if (isDialogMode()) {
            this.mActivity.setCurrentFragment(null);
        }
        removeKeyboardListener();
        super.onDestroyView();
    }

    public void onPause() {
        // The flag drops before the superclass pauses, while onResume raises it only after the
        // superclass resumes and the fragment is registered.
        this.mIsVisible = false;
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (isDialogMode()) {
            this.mActivity.setCurrentFragment(this);
        }
        this.mIsVisible = true;
    }

    /**
     * Callers get -1 instead of an exception when the superclass show throws; the error is only
     * logged.
     */
    public int show(FragmentTransaction fragmentTransaction, String tag) {
        try {
            return super.show(fragmentTransaction, tag);
        } catch (Exception e) {
            LOGGER.error("show()::error=", e);
            return -1;
        }
    }

    /**
     * Lazy and idempotent: a helper is created and subscribed only when none exists.
     */
    public final void setKeyboardListener() {
        if (this.mKeyboardHelper == null) {
            this.mKeyboardHelper = new SoftKeyboardStateHelper(this.mActivity);
            this.mKeyboardHelper.addSoftKeyboardStateListener(this);
        }
    }

    /**
     * Unsubscribes, disposes and nulls the helper, so a later setKeyboardListener call can build a
     * fresh one.
     */
    public final void removeKeyboardListener() {
        if (this.mKeyboardHelper != null) {
            this.mKeyboardHelper.removeSoftKeyboardStateListener(this);
            this.mKeyboardHelper.dispose();
            this.mKeyboardHelper = null;
        }
    }

    public void onSoftKeyboardStateChanged(boolean shown) {
    }

    public void setDialogMode(boolean dialogMode) {
        this.mDialogMode = dialogMode;
    }

    public void showDialog(int id) {
        if (this.mActivity != null) {
            this.mActivity.showDialog(id);
        }
    }

    public void removeDialog(int id) {
        if (this.mActivity != null) {
            this.mActivity.removeDialog(id);
        }
    }

    public void notifyVisible() {
    }

    public void showResetWebView(String username) {
        String url;
        if (Global.accountManager().isLoggedIn()) {
            url = Global.accountManager().getAccount().info().getServiceUrl();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("https://");
            stringBuilder.append(Login.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost());
            url = stringBuilder.toString();
        }
        this.mActivity.launchResetPasswordWebActivity(url, username, 1);
    }

    /**
     * Logged-in users go straight to the reset action with their stored username and email;
     * everyone else is shown the fragment tagged RESET_FRAGMENT_TAG.
     */
    public void resetPassword() {
        if (Global.accountManager().isLoggedIn()) {
            AppAccountInfo info = Global.accountManager().getAccount().info();
            this.mActivity.resetPasswordAction(info.getUsername(), info.getUserEmail());
            return;
        }
        this.mActivity.showFragment("RESET_FRAGMENT_TAG");
    }
}
