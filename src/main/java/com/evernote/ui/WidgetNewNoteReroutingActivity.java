/*
 * Reroutes a home-screen widget's launch intent: the OCR action goes to the main activity with a
 * flag extra, and any other action goes to the new-note activity, both started in a fresh, cleared
 * task. If the intent carries a notebook guid, a background task swaps a guid that no longer
 * exists for its current one while a cancelable spinner shows, and the result callback then
 * launches the target and finishes. Without a guid, the intent is started at once. Permission
 * results are forwarded to the shared permission manager.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.PermissionManager;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widget.EvernoteProgressDialog;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.WidgetUtils;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.obnevio.everconnection.R;

/**
 * Routes a widget intent either to the main activity (for OCR) or to WidgetNewNoteActivity.
 * When a notebook guid is passed, it is checked and refreshed in the background before launching.
 */
public class WidgetNewNoteReroutingActivity extends Activity {

    /**
     * Set to true on the rerouted OCR intent so the main activity can tell the launch came from
     * the widget.
     */
    public static final String EXTRA_FROM_WIDGET_OCR = "extra_from_widget_ocr";

    public static final Logger LOGGER = Logger.getLogger(WidgetNewNoteReroutingActivity.class);

    /**
     * Created only on the notebook-guid path; both task callbacks dismiss it, so it is assigned
     * before the task is launched.
     */
    public EvernoteProgressDialog mSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The incoming intent itself is retargeted and reused, so all its extras, including the
        // account and notebook guid, travel on to the target.
        if ("com.obnevio.everconnection.widget.action.WIDGET_OCR".equals(intent.getAction())) {
            intent.setClass(this, NavigationManager.Main.getActivityClass());
            intent.putExtra(EXTRA_FROM_WIDGET_OCR, true);
        } else {
            intent.setClass(this, WidgetNewNoteActivity.class);
        }

        // NEW_TASK combined with CLEAR_TASK starts the target as the root of a new task, dropping
        // whatever that task held.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This call may finish the activity, and the isFinishing check below then stops any
        // launch.
        WidgetUtils.finishIfNotPlacedBySameUser(intent, this);
        if (isFinishing()) {
            return;
        }

        if (intent.hasExtra("NOTEBOOK_GUID")) {
            final String guid = intent.getStringExtra("NOTEBOOK_GUID");

            GenericAsyncTask<Object> bt = new GenericAsyncTask<>(
                    new IGenericAsyncTaskCallback<Object>() {

                        @Override
                        public void cancelled() {
                            if (isFinishing()) {
                                return;
                            }

                            mSpinner.dismiss();
                        }

                        @Override
                        public Object doInBackground() throws Exception {
                            // Falls back to the current account when the intent yields none.
                            AppAccount account = Global.accountManager().getAccount(intent);
                            if (account == null) {
                                LOGGER.warn("WidgetNewNoteReroutingActivity: null account from intent");
                                account = Global.accountManager().getAccount();
                            }

                            // A guid that no longer exists is replaced by NotebookManager's
                            // updated guid. It is written back into the shared intent, so result()
                            // launches with the new value.
                            if (!account.notebooks().notebookExists(guid, false)) {
                                // the notebook no longer exists under this guid; look up its current one
                                final NotebookManager nm = NotebookManager.getInstance();
                                String newGuid = nm.getUpdatedGuid(account, guid);
                                intent.putExtra("NOTEBOOK_GUID", newGuid);
                            }
                            return null;
                        }

                        @Override
                        public void result(final Exception exception, Object ignored) {
                            // Cancelling the spinner finishes the activity, and in that case
                            // nothing is tracked or launched.
                            if (isFinishing()) {
                                LOGGER.debug("WidgetNewNoteReroutingActivity:Activity has finished before async task");
                                return;
                            }
                            // tracking code
                            if ("com.obnevio.everconnection.widget.action.WIDGET_OCR".equals(intent.getAction())) {
                                String widget = WidgetActionsSettingsActivity.ActionBarIconType.OCR.getTrackerAction();
                                // A missing widget type is reported as "other".
                                String widgetType = intent.getStringExtra("WIDGET_TYPE");
                                GATracker.trackDataWarehouseEvent("new_note",
                                        widget,
                                        widgetType != null ? widgetType : "other");
                            }

                            // Starting the target and finishing come before dismissing the
                            // spinner, so this activity closes as the target opens.
                            startActivity(intent);
                            finish();
                            mSpinner.dismiss();
                        }
                    });

            mSpinner = new EvernoteProgressDialog(this);
            mSpinner.setMessage(getString(R.string.processing));
            mSpinner.setCancelable(true);
            // Cancelling only finishes the activity, and result() then sees isFinishing and skips
            // the launch.
            mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mSpinner.show();

            bt.launch();
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The shared permission manager handles the result first, then the default Activity
        // handling runs.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
