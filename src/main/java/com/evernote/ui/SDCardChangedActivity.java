/*
 * Shows database and storage problems for one account and lets the user choose how to continue.
 * Callers start it through show(), which declines while an instance is alive (static sShowing,
 * cleared in onDestroy) or when nobody is logged in. init branches on the intent action: the
 * read-only, creation-failed and corrupted actions hide the layout and show an alert. Any other
 * action runs checkAndFinish and then offers sign out, continue or exit. Sign out and continue
 * enqueue a service intent and show a progress dialog that can't be cancelled. The receivers
 * registered in setListeners close that dialog and finish when the matching done broadcast
 * arrives.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.EDAMUsage;
import com.evernote.util.Global;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Activity to display a dialog when a database warning condition is triggered.
 * <p>
 * If you launch this activity, make sure that you pass<br/>
 * <ul>
 * <li>The {@link com.evernote.client.AppAccount} to the intent themselves using {@link Global#accountManager()}</li>
 * <li>You call {@link #show(android.content.Context, com.evernote.client.AppAccount, String, String)} </li>
 * </ul>
 */
public class SDCardChangedActivity extends BetterActivity {

    public static final Logger LOGGER = Logger.getLogger(SDCardChangedActivity.class);

    public static final String EXTRA_DB_READ_ONLY = "EXTRA_DB_READ_ONLY";

    public static final String EXTRA_DB_CREATION_FAILED = "EXTRA_DB_CREATION_FAILED";

    /**
     * This is true only while the choice screen is shown. A Back press then acts as Continue, and
     * configureThisSDcard clears it so the request isn't sent twice.
     */
    public boolean mCleanDBOnexit = false;

    /**
     * This is set in onPause for the creation-failed action, so coming back to the activity closes
     * it.
     */
    public boolean mFinishOnResume = false;

    /**
     * Dialog ids are passed to showDialog in init and matched in onCreateDialog.
     */
    public static final int DLG_READ_ONLY = 1;

    public static final int DLG_DB_OPEN_CREATION_FAILED = 2;

    public static final int DLG_DB_CORRUPTED = 3;

    /**
     * The sign-out and continue paths share this dialog, and the logout and login-prep receivers
     * cancel it.
     */
    public ProgressDialog mProgressdialog;

    /**
     * This holds the launching intent's action. It stays null when init finishes early on an
     * invalid account.
     */
    public String mAction = null;

    /**
     * This static guard is shared by every instance. show sets it after starting the activity, and
     * onDestroy resets it.
     */
    public static boolean sShowing = false;

    /**
     * This receiver is registered only in setListeners. When the SD card is reported removed, exit
     * handling is handed to Utils.
     */
    public BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SDCardManager.isSDCardRemoved(intent)) {
                LOGGER.debug("onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                Utils.handleSDCardExit(SDCardChangedActivity.this, new Handler());
            }

        }
    };

    public RadioButton mBtnSignOut;
    public RadioButton mBtnContinue;
    public RadioButton mBtnExitEvernote;
    public Button mBtnOk;

    public AppAccount mAccount;

    /**
     * Picking any radio button enables OK. OK then acts on the checked button, and with none
     * checked (id -1) no case matches and nothing happens.
     */
    public View.OnClickListener mButtonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_sign_out:
            case R.id.btn_continue:
            case R.id.exit_evernote:
                mBtnOk.setEnabled(true);
                break;
            case R.id.ok:
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                switch (checkedRadioButtonId) {
                case R.id.btn_continue:
                    configureThisSDcard();
                    break;
                case R.id.btn_sign_out:
                    mAccount.info().setLastDBFilePath(null);
                    // The progress dialog can't be cancelled. It stays up until
                    // mLogoutBroadcastReceiver gets the logout-done broadcast.
                    mProgressdialog = new ProgressDialog(SDCardChangedActivity.this);
                    mProgressdialog.setMessage(getString(R.string.signing_out));
                    mProgressdialog.setIndeterminate(true);
                    mProgressdialog.setCancelable(false);
                    mProgressdialog.show();
                    // The logout request carries the account in the intent and is queued on
                    // EvernoteService rather than run here.
                    Intent intent = new Intent();
                    intent.setAction("com.obnevio.everconnection.action.LOG_OUT");
                    Global.accountManager().putAccount(intent, mAccount);
                    EvernoteService.enqueue(intent);
                    break;
                case R.id.exit_evernote:
                    Utils.killEvernote(SDCardChangedActivity.this);
                    break;
                }
                break;
            }
        }
    };

    /**
     * Shows this activity with the provided parameters
     *
     * @param context - Context to start activity from
     * @param account - account referenced in intent action
     * @param action  - DB intent action
     * @param message - error message to display
     */
    public synchronized static void show(Context context, @NonNull AppAccount account, String action, String message) {
        LOGGER.debug("show() action=" + action + " message=" + message + "::userId=" + account.getUserId());

        // Only one instance is launched at a time. Later calls are dropped until onDestroy of the
        // current one resets the flag.
        if (sShowing) {
            LOGGER.debug("show() - won't show because dialog is already on screen");
            return;
        }

        if (!(Global.accountManager().isLoggedIn())) {
            LOGGER.debug("show() - won't show because user is not logged in");
            return;
        }

        // The caller's action becomes the intent action, which init later uses to choose a dialog
        // or the choice screen.
        Intent intent = new Intent(action);
        intent.setClass(context, SDCardChangedActivity.class);
        // With a null or empty message no EXTRA_TEXT is added, so the creation-failed dialog then
        // gets a null message.
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        Global.accountManager().putAccount(intent, account);
        // NEW_TASK is needed because the context may not be an Activity, and Android requires the
        // flag when starting an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        sShowing = true;
    }

    /**
     * Returns true when the activity is already ending. The checks run in order: a non-empty SD
     * card status is toasted and the app is killed, then an empty saved database path, then a
     * logged-out state, each of which just finishes. False means the choice screen should be
     * shown.
     */
    public final boolean checkAndFinish() {
        String sdCardStatus = SDCardManager.getSDCardStatus(this);
        if (!TextUtils.isEmpty(sdCardStatus)) {
            ToastUtils.showToast(sdCardStatus, Toast.LENGTH_SHORT);
            Utils.killEvernote(this);
            return true;
        }

        String dbPath = mAccount.info().getLastDBFilePath();
        LOGGER.info("checkAndFinish()::dbPath=" + dbPath);
        if (TextUtils.isEmpty(dbPath)) {
            finish();
            return true;
        }

        if (!(Global.accountManager().isLoggedIn())) {
            LOGGER.info("checkAndFinish()::not logged in");
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.info("onCreate()");
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Each dialog id gets its own alert, and an unknown id returns null.
        switch (id) {
        case DLG_DB_OPEN_CREATION_FAILED:
            // The message is the EXTRA_TEXT set by show. Exit or cancelling kills the app, while
            // Send log only starts SendLogTask on the thread pool.
            return new AlertDialog.Builder(this).setTitle(R.string.db_error).setMessage(getIntent().getStringExtra(Intent.EXTRA_TEXT))
                    .setPositiveButton(R.string.exit_evernote, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.killEvernote(SDCardChangedActivity.this);
                        }
                    }).setNegativeButton(R.string.send_log_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SendLogTask(SDCardChangedActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Utils.killEvernote(SDCardChangedActivity.this);
                        }
                    }).create();

        case DLG_DB_CORRUPTED:
            // For a corrupted database, both OK and cancelling just finish this activity.
            return new AlertDialog.Builder(this).setTitle(R.string.db_corrupted_title).setMessage(R.string.db_corrupted)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).create();

        case DLG_READ_ONLY:
            // For a read-only database, Restart relaunches the app, while Continue or cancelling
            // only finishes this activity.
            return new AlertDialog.Builder(this).setTitle(R.string.db_error).setMessage(R.string.db_read_only)
                    .setPositiveButton(R.string.restart_evernote, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.restartEvernote(SDCardChangedActivity.this);
                        }
                    }).setNegativeButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).create();
        }

        return null;
    }

    @Override
    public void onDestroy() {
        // The static guard is cleared first, so a later show call can launch the screen again.
        sShowing = false;
        LOGGER.info("onDestroy()");
        // Receivers are registered only in setListeners. On init's early-return paths
        // unregistering throws, and the empty catch absorbs that.
        try {
            if (mLogoutBroadcastReceiver != null) {
                unregisterReceiver(mLogoutBroadcastReceiver);
            }
            if (mLoginPrepBroadcastReceiver != null) {
                unregisterReceiver(mLoginPrepBroadcastReceiver);
            }
            if (mSDCardBroadcastReceiver != null) {
                unregisterReceiver(mSDCardBroadcastReceiver);
                mSDCardBroadcastReceiver = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the choice screen, Back first sends the same login-prep request as Continue, and
        // default Back handling still follows.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCleanDBOnexit) {
            configureThisSDcard();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The constant is compared first, so a null mAction is handled without a null check.
        if ("com.obnevio.everconnection.action.DB_OPEN_CREATION_FAILED".equals(mAction)) {
            mFinishOnResume = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to PermissionManager before the default handling.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause on the creation-failed action the activity finishes here, though the usage
        // event below is still recorded.
        if (mFinishOnResume) {
            finish();
        }
        EDAMUsage.getInstance().loginInfoEvent(mAccount);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * register broadcast receiver, get user id and set connection based on action
     *
     * @param icicle - bundle from oncreate
     */
    public final void init(Bundle icicle) {
        // The layout is set before branching, so the dialog paths can hide R.id.root.
        setContentView(R.layout.sdcard_changed_layout);

        Intent intent = getIntent();
        String action = intent.getAction();
        // The account comes from the intent, or is the active one. An invalid account finishes the
        // activity before any state is stored.
        mAccount = Global.accountManager().getAccountOrActive(intent);
        if (!mAccount.isValid()) {
            finish();
            return;
        }

        mAction = action;

        // Each of the three database actions hides the layout, shows its dialog and returns. Those
        // paths skip the SD card checks and never register the receivers.
        if ("com.obnevio.everconnection.action.DB_READ_ONLY".equals(action)) {
            findViewById(R.id.root).setVisibility(View.GONE);
            showDialog(DLG_READ_ONLY);
            return;
        }

        if ("com.obnevio.everconnection.action.DB_OPEN_CREATION_FAILED".equals(action)) {
            findViewById(R.id.root).setVisibility(View.GONE);
            showDialog(DLG_DB_OPEN_CREATION_FAILED);
            return;
        }

        if ("com.obnevio.everconnection.action.DB_CORRUPTED".equals(action)) {
            findViewById(R.id.root).setVisibility(View.GONE);
            showDialog(DLG_DB_CORRUPTED);
            return;
        }

        // if there's an sdcard error, then finish immediately
        if (checkAndFinish()) {
            return;
        }

        // Reaching here means the choice screen is shown, so Back now acts as Continue.
        mCleanDBOnexit = true;

        mBtnSignOut = (RadioButton) findViewById(R.id.btn_sign_out);
        mBtnContinue = (RadioButton) findViewById(R.id.btn_continue);
        mBtnExitEvernote = (RadioButton) findViewById(R.id.exit_evernote);
        mBtnOk = (Button) findViewById(R.id.ok);
        setListeners();
    }

    /**
     * Creates local user for this SDCard
     */
    public void configureThisSDcard() {
        // Clearing the flag first keeps a later Back from sending a second request. The progress
        // dialog stays until the login-prep-done broadcast arrives.
        mCleanDBOnexit = false;
        mAccount.info().setLastDBFilePath(null);
        Intent intent = new Intent();
        intent.setAction("com.obnevio.everconnection.action.LOG_IN_PREP");
        Global.accountManager().putAccount(intent, mAccount);
        EvernoteService.enqueue(intent);
        mProgressdialog = new ProgressDialog(this);
        mProgressdialog.setMessage(getString(R.string.processing));
        mProgressdialog.setIndeterminate(true);
        mProgressdialog.setCancelable(false);
        mProgressdialog.show();
    }

    // Handler for logout
    public BroadcastReceiver mLogoutBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers a broadcast that arrives when no progress dialog was created
            // here.
            if (mProgressdialog != null) {
                mProgressdialog.cancel();
            }
            // The try block keeps a failed abort from stopping the navigation and finish below.
            try {
                // Prevent others from processing the broadcast.
                abortBroadcast();
            } catch (Exception e) {
            }
            // CLEAR_TOP returns to the main activity and removes any activities above it in the
            // task.
            startActivity(new Intent(SDCardChangedActivity.this, NavigationManager.Main.getActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    };

    public BroadcastReceiver mLoginPrepBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mLoginPrepBroadcastReceiver()::onReceive");

            // The dialog is cancelled only if it exists and is still showing.
            if (mProgressdialog != null && mProgressdialog.isShowing()) {
                mProgressdialog.cancel();
            }
            try {
                abortBroadcast();
            } catch (Exception e) {
            }
            // Inside the anonymous receiver, this is the receiver itself, so the tag names the
            // receiver class.
            EvernoteService.enableAndStartSync("loginPrepBroadcastReceiver," + this.getClass().getName());
            finish();
        }
    };

    public final void setListeners() {
        // Removal events go to mSDCardBroadcastReceiver only after this registration.
        SDCardManager.registerSDCardReceiver(this, mSDCardBroadcastReceiver);

        // register the broadcast receiver
        IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        // Priority 5 places these receivers relative to others when the done broadcasts are
        // ordered, which their abortBroadcast calls rely on.
        filter.setPriority(5);
        registerReceiver(mLogoutBroadcastReceiver, filter);

        IntentFilter loginPrepFilter = new IntentFilter("com.obnevio.everconnection.action.LOG_IN_PREP_DONE");
        loginPrepFilter.setPriority(5);
        registerReceiver(mLoginPrepBroadcastReceiver, loginPrepFilter);

        // All four buttons share one listener, which tells them apart by view id.
        mBtnSignOut.setOnClickListener(mButtonClickListner);
        mBtnContinue.setOnClickListener(mButtonClickListner);
        mBtnExitEvernote.setOnClickListener(mButtonClickListner);
        mBtnOk.setOnClickListener(mButtonClickListner);
    }
}
