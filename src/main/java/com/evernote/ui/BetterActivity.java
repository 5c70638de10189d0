/*
 * Activity base class that runs dialogs by integer id through a handler, wraps content in a
 * toolbar layout, tracks the soft keyboard and closes itself when login is required and the
 * account is not valid. betterShowDialog and betterRemoveDialog only post messages; mParentHandler
 * later builds dialogs through the overridable buildDialog and records each shown one in
 * mDialogsShowing, which betterRemoveAllDialogs and onDestroy empty. setContentView must run
 * before the keyboard flag or the progress bar is usable, because it creates both the keyboard
 * helper and the progress bar. onStart and configuration changes rebuild the options menu from
 * getOptionMenuResId.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.LGMenuHackUtil;
import com.evernote.util.Sneak;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.HashMap;

public class BetterActivity extends ENActivity implements ActionBarInterface, SoftKeyboardStateHelper.SoftKeyboardStateListener, BetterActivityInterface {

    public static final Logger LOGGER = Logger.getLogger(BetterActivity.class);

    /**
     * Message codes for mParentHandler; arg1 carries the dialog id and arg2 is always -1.
     */
    private static final int MSG_SHOW_DIALOG                = 1;
    private static final int MSG_REMOVE_DIALOG              = 2;

    private Toolbar mToolbar;

    /**
     * Written only by onSoftKeyboardStateChanged, so it stays false until setContentView has
     * registered the keyboard helper.
     */
    public boolean mIsKeyboardVisible = false;

    /**
     * Maps a dialog id to the dialog last shown for it; it is changed on the thread of
     * mParentHandler and in betterRemoveAllDialogs, which requires the main thread.
     */
    public HashMap<Integer, Dialog> mDialogsShowing = new HashMap();

    private SmoothProgressBar mSmoothProgressBar = null;

    public SoftKeyboardStateHelper mKeyboardHelper;

    /**
     * Created without a Looper, so it runs on the thread that constructs the activity; messages
     * are handled one at a time in posting order, so a show followed by a remove for the same id
     * takes effect in that order.
     */
    public Handler mParentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LOGGER.debug("mParentHandler - msg.what::=" + msg.what
                + " mbIsExited=" + BetterActivity.this.mbIsExited
                + " finishing=" + BetterActivity.this.isFinishing());

            //if we've exited let's not worry about showing dialogs
            if (BetterActivity.this.mbIsExited || BetterActivity.this.isFinishing()) {
                LOGGER.debug("mParentHandler - returning");
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_DIALOG: {
                    // Showing an id twice replaces the old dialog: a visible one is dismissed and
                    // removed before buildDialog runs again, so the map holds at most one dialog
                    // per id.
                    Dialog dialog = BetterActivity.this.mDialogsShowing.get(msg.arg1);
                    if (dialog != null && dialog.isShowing()) {
                        LOGGER.debug("mParentHandler - remove dialog: " + dialog);
                        dialog.dismiss();
                        BetterActivity.this.mDialogsShowing.remove(msg.arg1);
                    }
                    dialog = BetterActivity.this.buildDialog(msg.arg1);
                    if (dialog != null) {
                        LOGGER.debug("mParentHandler - showing dialog: " + dialog);
                        dialog.show();
                        // Only a non-null result is recorded; if buildDialog returns null, an
                        // older non-showing entry for this id stays in the map.
                        BetterActivity.this.mDialogsShowing.put(msg.arg1, dialog);
                    } else {
                        LOGGER.debug("mParentHandler - show dialog, dialog is null");
                    }
                    break;
                }

                case MSG_REMOVE_DIALOG: {
                    Dialog dialog = BetterActivity.this.mDialogsShowing.get(msg.arg1);
                    // Both early returns leave any non-showing entry in the map, and
                    // isDialogShowing still reports false for it.
                    if (dialog == null) {
                        LOGGER.debug("mParentHandler - remove dialog, dialog is null");
                        return;
                    }
                    if (!dialog.isShowing()) {
                        LOGGER.debug("mParentHandler - remove dialog, dialog is not showing");
                        return;
                    }
                    LOGGER.debug("mParentHandler - remove dialog: " + dialog);
                    dialog.dismiss();
                    BetterActivity.this.mDialogsShowing.remove(msg.arg1);
                    break;
                }
            }
        }
    };

    /**
     * Idempotent: setContentView can run many times, but only the first call creates a helper, so
     * the listener is registered once.
     */
    private void setKeyboardListener() {
        if (mKeyboardHelper != null) {
            return;
        }
        mKeyboardHelper = new SoftKeyboardStateHelper(this);
        mKeyboardHelper.addSoftKeyboardStateListener(this);
    }


    @Override
    public void onSoftKeyboardStateChanged(boolean isKeyboardVisible) {
        mIsKeyboardVisible = isKeyboardVisible;
    }

    public boolean isSoftKeyboardVisible() {
        return mIsKeyboardVisible;
    }

    public void betterRemoveAllDialogs() {
        /*
         * make the activity remove all dialogs safely, so the dialogs don't leak
         */
        LOGGER.debug("betterRemoveAllDialogs");
        // Unlike the other dialog methods this one works synchronously on the map and the dialogs,
        // so it is rejected off the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Sneak.sneakyThrow(new Exception("Must be called from UI Thread"));
        }
        // Dismisses every visible dialog, then clears all entries, including ones that were
        // already hidden.
        for (Dialog dialog : mDialogsShowing.values()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogsShowing.clear();
    }

    /**
     * Posts rather than dismissing directly, so it can be called from any thread and the removal
     * is ordered after earlier show requests.
     */
    public void betterRemoveDialog(int id) {
        mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_REMOVE_DIALOG, id, -1));
    }

    /**
     * Subclasses must override this for every id they pass to betterShowDialog; the default
     * reports an undefined-id exception through Sneak.sneakyThrow.
     */
    public Dialog buildDialog(int id) {
        LOGGER.debug("buildDialog id=" + id);
        Sneak.sneakyThrow(new Exception("Dialog with id=" + id + " not defined"));
        return null;
    }

    /**
     * The dialog is built and shown later on the handler's thread, not during this call; posting
     * the same id again replaces the existing dialog.
     */
    public void betterShowDialog(int id) {
        mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_SHOW_DIALOG, id, -1));
    }

    public Dialog buildErrorDialog(String title, String msg, String buttonName, final boolean exit) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);

        builder.setMessage(msg);
        final AlertDialog dialog = builder.create();

        // The positive button and cancelling (back key or outside touch) end the same way, so with
        // exit true the activity finishes whichever way the user leaves the dialog.
        dialog.setButton(Dialog.BUTTON_POSITIVE, buttonName, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (exit) {
                    finish();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (exit) {
                    finish();
                }
            }
        });

        return dialog;
    }

    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // The cancel listener only fires when cancelable is true or the dialog is cancelled in
        // code; with cancelable false the back key cannot finish the activity this way.
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancelling the progress dialog finishes the activity
                LOGGER.debug("Dialog cancelled, so exit");
                finish();
            }
        });
        return progressDialog;
    }

    /**
     * Returns false both for an id never shown and for one whose dialog was hidden without being
     * removed from the map.
     */
    public boolean isDialogShowing(int id) {
        Dialog dialog = this.mDialogsShowing.get(id);
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    @Override
    public SmoothProgressBar getProgressBar() {
        return mSmoothProgressBar;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes onCreateOptionsMenu run again each time the activity becomes visible.
        refreshActionBar();
    }

    /**
     * Menu resource inflated by onCreateOptionsMenu; the default 0 means no items are inflated.
     */
    public int getOptionMenuResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules closing, so the rest of onCreate still runs, including
        // setTaskDescription.
        if (!getAccount().isValid() && isLoginRequired()) {
            ToastUtils.showToast(R.string.active_account_not_found, Toast.LENGTH_LONG);
            finish();
        }

        Utils.setTaskDescription(this);
    }

    /**
     * Subclasses that can work without a signed-in account return false to skip the account checks
     * in onCreate and onResume.
     */
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the onCreate check so an account that became invalid while the activity was in
        // the background also closes it.
        if (!getAccount().isValid() && isLoginRequired()) {
            ToastUtils.showToast(R.string.active_account_not_found, Toast.LENGTH_LONG);
            finish();
        }
    }

    public void refreshActionBar() {
        invalidateOptionsMenu();
    }


    public String getTitleText() {
        return getTitle().toString();
    }


    @Override
    public Activity self() {
        return this;
    }

    /**
     * The deprecated custom-view hooks all return null and shouldToolbarCastShadow returns true,
     * as defaults for ActionBarInterface.
     */
    @Override
    @Deprecated
    public View getCustomView() {
        return null;
    }

    @Override
    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        return null;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuRes = getOptionMenuResId(); // can be 0
        // Any positive id is inflated; 0 skips inflation and leaves only items added elsewhere.
        if (menuRes > 0) {
            getMenuInflater().inflate(menuRes, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button is routed through onActionBarHomeIconClicked, which by
            // default behaves like the back key.
            case android.R.id.home:
                onActionBarHomeIconClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        LOGGER.info("onDestroy()");

        // Dialogs are dismissed before super.onDestroy so none outlives its window; lifecycle
        // callbacks run on the main thread, which betterRemoveAllDialogs requires.
        betterRemoveAllDialogs();

        if (mKeyboardHelper != null) {
            mKeyboardHelper.dispose();
        }
        ActionBarUtil.destroyProgressBar(mSmoothProgressBar);
        super.onDestroy();
    }

    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //
        // Refresh action bar on configuration changed
        //
        refreshActionBar();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that LGMenuHackUtil marks for interception is consumed on key down so the
        // framework does not act on it, and on key up it opens the options menu instead.
        if (LGMenuHackUtil.needIntercept(keyCode)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (LGMenuHackUtil.needIntercept(keyCode)) {
            openOptionsMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating the layout first lets the View overload decide whether to wrap it in the
        // toolbar layout.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {

        // A view that contains no toolbar_placeholder is placed inside the contentLayout frame of
        // activity_toolbar_base; a view that has one is used as it is.
        if (view.findViewById(R.id.toolbar_placeholder) == null) {
            View base = getLayoutInflater().inflate(R.layout.activity_toolbar_base, null);
            super.setContentView(base);

            FrameLayout contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
            contentLayout.addView(view);
        }
        else {
            super.setContentView(view);
        }

        // The keyboard helper is only created once, but the progress bar field is reassigned on
        // every call.
        setKeyboardListener();

        mSmoothProgressBar = ActionBarUtil.addProgressBar(this);
    }

    public void setSmoothProgressBarVisibility(boolean visibility) {
        // The ALWAYS_LOADING test preference forces the bar visible whatever the caller asks;
        // mSmoothProgressBar must already exist, so call this only after setContentView.
        if (Pref.Test.ALWAYS_LOADING.getValue()) {
            visibility = true;
        }
        mSmoothProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            // Raises the bar above its siblings so content in the same parent does not cover it.
            mSmoothProgressBar.bringToFront();
        }
    }

}
