/*
 * Opens a workspace (space) named by a deep-link URI, with the workspace id taken from the URI's
 * last path segment. If the app is in the background and pin lock is off, a blocking progress
 * dialog is shown. A worker thread then checks for a logged-in business account with workspaces,
 * loads the workspace, makes that account active and starts the space on top of the all-notes
 * screen. The dialog is then dismissed and the broker activity finished. Otherwise the workspace
 * is loaded with the activity's current account and its detail screen is started directly.
 */
@file:JvmName("URIBrokerActivityKt")

package ext.com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evernote.client.AppAccountManagerUtil
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.helper.Utils
import com.evernote.ui.phone.NavigationManager
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.FeatureUtil
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import timber.log.Timber

fun URIBrokerActivity.startSpaceActivity(intent: Intent) {
    val data = intent.data
    // Without a URI there is no workspace id, so the method returns and the activity is not
    // finished here.
    if (data == null) {
        if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "Intent doesn't have URI: $intent")
        return
    }

    // For a path /x/abc the id is abc; a URI with no path segments returns silently.
    val workspaceId = data.lastPathSegment ?: return
    if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "startSpaceActivity entered: ")

    // Switching accounts happens only on this background path; when the app is visible or pin lock
    // is on, the current account is used as is.
    if (!Global.visibility().isApplicationVisible && !PinLockHelper.isFeatureEnabled()) {
        if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "application is not visible, checking if sync and/or account change is needed ...")

        // The dialog can't be cancelled by touch or back, so the user waits until the finally
        // block dismisses it.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.syncing))
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true
        progressDialog.show()

        // Switch to the business account owning the space and open it on top of the main screen
        thread {
            try {
                if (Global.accountManager().hasAccount()) {

                    // Only a business account is tried; null means none is available and ends in
                    // the space_not_found toast.
                    val appAccount = AppAccountManagerUtil.getBusinessAccountIfAvailable()

                    // Both a business account and the WORKSPACES feature for that account are
                    // required.
                    if (appAccount != null && Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, appAccount)) {

                        appAccount.workspaceDao()
                                .getWorkspace(workspaceId)
                                .subscribeOn(Schedulers.io())
                                .subscribe { workspace, error ->
                                    if (error == null) {
                                        val bindIntentWorkspace = WorkspaceDetailFragment.getWorkspaceIntent(appAccount, workspaceId, workspace.workspace.name)
                                        val accountManager = Global.accountManager()
                                        // The business account becomes the active user before any
                                        // activity starts, and it is attached to the detail intent
                                        // and to the wrapping navigation intent.
                                        accountManager.setActiveUser(appAccount)
                                        accountManager.putAccount(bindIntentWorkspace, appAccount)

                                        // Wraps the detail intent so the main all-notes screen
                                        // opens first, with the space above it.
                                        val navigationIntent = NavigationManager.startTargetFromAllNotesIntent(
                                                this,
                                                bindIntentWorkspace
                                        )
                                        val targetIntent = Global.accountManager().putAccount(
                                                navigationIntent,
                                                appAccount
                                        )

                                        // The lookup callback runs on an io thread, so
                                        // startActivity is posted to the main looper.
                                        Handler(Looper.getMainLooper()).post {
                                            if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "...starting main and then opening the note")
                                            startActivity(targetIntent)
                                        }
                                    } else {
                                        if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "startSpaceActivity()::$error")
                                        ToastUtils.showToast(R.string.space_not_found)
                                    }
                                }

                    } else {
                        if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "startSpaceActivity():: no business account with spaces is logged in")
                        ToastUtils.showToast(R.string.space_not_found)
                    }

                } else {
                    if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "startSpaceActivity()::no logged in accounts")
                    // With no account at all, login is offered instead of opening the space.
                    Utils.isLoggedInOrLaunchLogin(this, 0, false)
                }
            } finally {
                // The dismiss is skipped once the activity has exited, but finish runs on every
                // outcome of the try block.
                if (!isExited) {
                    progressDialog.dismiss()
                }
                finish()
            }
        }

    } else {
        if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "application is visible or pinlock is enabled. Just start space activity")

        // This path loads the workspace with the activity's current account, without changing the
        // active user or showing a dialog.
        account.workspaceDao()
                .getWorkspace(workspaceId)
                .subscribeOn(Schedulers.io())
                .subscribe { workspace, error ->
                    if (error == null) {
                        // Here the detail screen opens on its own, with no all-notes screen below
                        // it.
                        val intent = WorkspaceDetailFragment.getWorkspaceIntent(account, workspaceId, workspace.workspace.name)
                        startActivity(intent)
                    } else {
                        // A failed lookup is logged and reported with the same space_not_found
                        // toast as the background path.
                        if (Timber.isLoggable(Log.DEBUG, null)) Timber.rawLog(Log.DEBUG, null, null, "startSpaceActivity()::$error")
                        ToastUtils.showToast(R.string.space_not_found)
                    }
                }
    }
}
