/*
 * Shows a desktop-app promotion whose screenshots, titles and description depend on a mode read
 * from the launching intent: Mac, Windows, or, for any other value, the combined Mac-and-Windows
 * text. On create it starts an UpsellEmailTask unless saved state says the email was already sent.
 * The task shows a progress dialog and asks the account's service session to send the upsell email
 * in the background. On success it dismisses the dialog and sets mSentEmail; on failure it
 * finishes the activity. mSentEmail is saved with the instance state, and cancelling the dialog or
 * destroying the fragment cancels a pending task.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.obnevio.everconnection.R;

public class DesktopUpsellFragment extends AbstractUpsellFragment {

    public static final Logger LOGGER = Logger.getLogger("DesktopUpsellFragment");

    /**
     * Intent extra key holding one of the Modes values; onCreate falls back to Modes.MAC when it
     * is absent.
     */
    public static final String EXTRA_UPSELL_TYPE = "EXTRA_UPSELL_TYPE";

    /**
     * Bundle key under which mSentEmail survives recreation.
     */
    public static final String SI_SENT_EMAIL = "SI_SENT_EMAIL";

    public static final int DLG_PROGRESS = 1;

    /**
     * Becomes true only after a successful UpsellEmailTask or a restore from saved state; while
     * true, onCreate does not send again.
     */
    public boolean mSentEmail = false;
    /**
     * Selects the resources the getters return; any value other than MAC or WINDOWS, such as
     * DESKTOP (2), takes the combined or default branches.
     */
    public int mUpsellMode = Modes.MAC;

    @Override
    public Dialog buildDialog(int id) {
        // DLG_PROGRESS is the dialog requested by UpsellEmailTask.onPreExecute; every other id
        // goes to the superclass.
        if (id == DLG_PROGRESS) {
            ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            // Back or an outside tap cancels the dialog; this stops the running send and closes
            // the screen, but does nothing once the task has finished and cleared mEmailTask.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mEmailTask != null) {
                        mEmailTask.cancel(true);
                        finishActivity();
                    }
                }
            });
            return dialog;
        }
        return super.buildDialog(id);
    }

    @Override
    public String getGAName() {
        return "DesktopUpsellFragment";
    }

    @Override
    public String getFragmentName() {
        return "DesktopUpsellFragment";
    }

    @Override
    public boolean isMessageEnabled() {
        return true;
    }

    @Override
    public int getMainImageRes() {
        // Any mode other than WINDOWS, including DESKTOP, shows the Mac screenshot.
        if (mUpsellMode == Modes.MAC) {
            return R.drawable.screenshot_mac_01;

        } else if (mUpsellMode == Modes.WINDOWS) {
            return R.drawable.screenshot_win_01;

        }
        return R.drawable.screenshot_mac_01;
    }

    @Override
    public int[] getImages() {
        if (mUpsellMode == Modes.MAC) {
            return new int[]{R.drawable.screenshot_mac_02, R.drawable.screenshot_mac_03, R.drawable.screenshot_mac_04};

        } else if (mUpsellMode == Modes.WINDOWS) {
            return new int[]{R.drawable.screenshot_win_02, R.drawable.screenshot_win_03, R.drawable.screenshot_win_04};

        }
        return new int[]{R.drawable.screenshot_mac_02, R.drawable.screenshot_mac_01, R.drawable.screenshot_win_04};

    }

    @Override
    public String getTitleText() {
        // Starts from the combined string, so DESKTOP or any unknown mode keeps it.
        int id = R.string.upsell_for_mac_and_windows;
        if (mUpsellMode == Modes.MAC) {
            id = R.string.upsell_for_mac;

        } else if (mUpsellMode == Modes.WINDOWS) {
            id = R.string.upsell_for_windows;

        }
        return mActivity.getString(id);
    }

    @Override
    public String getUpsellTitle() {
        int id = R.string.upsell_mac_windows_card_title;
        if (mUpsellMode == Modes.MAC) {
            id = R.string.upsell_mac_card_title;

        } else if (mUpsellMode == Modes.WINDOWS) {
            id = R.string.upsell_windows_card_title;

        }
        return mActivity.getString(id);
    }

    @Override
    public String getDescription() {
        // Only Mac mode has a description; every other mode returns null.
        if (mUpsellMode == Modes.MAC) {
            return mActivity.getString(R.string.upsell_mac_card_description);

        }
        return null;
    }

    @Override
    public int getBackgroundResourceId() {
        return R.drawable.btn_primary_states;
    }

    @Override
    public int getDialogId() {
        return 2400;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            // A missing extra leaves Modes.MAC.
            mUpsellMode = intent.getIntExtra(EXTRA_UPSELL_TYPE, Modes.MAC);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSentEmail = savedInstanceState.getBoolean(SI_SENT_EMAIL, false);
        }
        // A first start, or a recreation before any successful send, starts the task; after a
        // success the restored flag prevents a second email.
        if (!mSentEmail) {
            mEmailTask = new UpsellEmailTask();
            mEmailTask.execute();
        }
    }

    @Override
    public String getMessageTitle() {
        return mActivity.getString(R.string.upsell_almost_there);
    }

    @Override
    public String getMessage() {
        // Puts each of the three setup steps on its own line.
        return String.format("%1$s\n%2$s\n%3$s", mActivity.getString(R.string.upsell_desktop_step1),
                mActivity.getString(R.string.upsell_desktop_step2), mActivity.getString(R.string.upsell_desktop_step3));
    }

    @Override
    public void onDestroy() {
        if (mEmailTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so its progress dialog is removed
            // here instead.
            mEmailTask.cancel(true);
            betterRemoveAllDialogs();
            mEmailTask = null;
        }
        super.onDestroy();
    }

    public UpsellEmailTask mEmailTask = null;

    /**
     * Async task that sends the email and displays a progress dialog.
     *
     */
    public class UpsellEmailTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Private, so only the enclosing fragment creates instances.
         */
        private UpsellEmailTask() {
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is up while the
            // email is sent.
            betterShowDialog(DLG_PROGRESS);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Boolean doInBackground(Void... params) {
            boolean sent = false;
            // Any exception, including one from the session lookup, is logged and reported as
            // false rather than thrown.
            try {
                EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), getAccount().info())
                        .sendUpsellEmail();
                sent = true;
            } catch (Exception ex) {
                LOGGER.error("error sending upsell email", ex);
            }
            return Boolean.valueOf(sent);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(final Boolean sent) {
            // Success keeps the screen and drops the dialog; false or null closes the activity.
            // Clearing mEmailTask afterwards turns the cancel listener and onDestroy cleanup into
            // no-ops.
            if (sent != null && sent.booleanValue()) {
                mSentEmail = true;
                betterRemoveDialog(DLG_PROGRESS);
            } else {
                finishActivity();
            }
            mEmailTask = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SI_SENT_EMAIL, mSentEmail);
        super.onSaveInstanceState(outState);
    }

    /**
     * Integer values carried by EXTRA_UPSELL_TYPE.
     */
    public static class Modes {

        public static final int MAC = 0;
        public static final int WINDOWS = 1;
        public static final int DESKTOP = 2;

    }
}
