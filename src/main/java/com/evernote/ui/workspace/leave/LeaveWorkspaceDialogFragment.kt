/*
 * Shows a progress dialog that back presses and outside touches cannot close while the presenter
 * leaves a workspace, and reports the outcome to the target fragment. Cancel clicks go out as
 * events through a relay that the presenter observes. Presenter states come back on the main
 * thread between onStart and onStop. A state with no result only turns the cancel button on or
 * off. The first state with a result sets the result code and dismisses the dialog.
 */
package com.evernote.ui.workspace.leave

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import com.evernote.client.AppAccount
import com.evernote.ui.ObservableDialogFragment
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.evernote.util.http.AppNetworkStateResolver
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everconnection.R
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LeaveWorkspaceDialogFragment : ObservableDialogFragment<LeaveWorkspaceState, LeaveWorkspaceUiEvent, LeaveWorkspacePresenter, LeaveWorkspaceView>(), LeaveWorkspaceView {
    companion object {
        const val EXTRA_GUID = "EXTRA_GUID"
        const val EXTRA_RESULT = "EXTRA_RESULT"

        /**
         * Outcome codes carried in EXTRA_RESULT; the Android result code passed alongside them is
         * always RESULT_OK.
         */
        const val RESULT_SUCCESS = 1
        const val RESULT_CANCELED = 2
        const val RESULT_ERROR = -1

        const val TAG = "LeaveWorkspaceDialogFragment"

        /**
         * Stores the workspace guid and account in the arguments, where onCreate reads them back;
         * the caller must still set a target fragment, because setResult dereferences it.
         */
        fun create(workspaceGuid: String, account: AppAccount): LeaveWorkspaceDialogFragment {
            val fragment = LeaveWorkspaceDialogFragment()

            fragment.arguments = Bundle().apply {
                putString(EXTRA_GUID, workspaceGuid)
                Global.accountManager().putAccount(this, account)
            }

            return fragment
        }
    }

    /**
     * Carries cancel clicks to the presenter; a PublishRelay keeps no value, so only subscribers
     * present at the moment of a click receive it.
     */
    private val uiEventRelay: PublishRelay<LeaveWorkspaceUiEvent> = PublishRelay.create()

    override fun observeUiEvents(): Observable<LeaveWorkspaceUiEvent> = uiEventRelay

    private lateinit var account: AppAccount
    private lateinit var guid: String

    private lateinit var startDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter reads guid and account, so both lateinit fields are filled here before
        // super.onCreate runs; a missing guid throws.
        guid = arguments!!.getString(EXTRA_GUID)!!
        // Fall back to the current account when the arguments carry none
        account = Global.accountManager().getAccount(arguments) ?: Global.accountManager().account

        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches do not close the dialog; the cancel button sends a
        // Cancel event instead.
        isCancelable = false

        val progress = ProgressBar(context, null, android.R.attr.progressBarStyle)
        progress.isIndeterminate = true

        val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.leaving_space)
                .setView(progress)
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    uiEventRelay.accept(LeaveWorkspaceUiEvent.Cancel)
                }
                .setCancelable(isCancelable)
                .create()

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // A new container is made on each start, because onStop disposed of the previous one.
        startDisposable = CompositeDisposable()

        // The dialog's buttons exist only after super.onStart has shown it, so the button lookup
        // below happens here and not in onCreateDialog.
        val alertDialog = dialog as AlertDialog
        startDisposable += presenter.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    if (state.result != null) {
                        // Each presenter result maps to a result code; for example, NO_NETWORK
                        // shows a toast and is then reported as RESULT_CANCELED.
                        when (state.result) {
                            LeaveWorkspaceState.Result.SUCCESS -> setResult(RESULT_SUCCESS)
                            LeaveWorkspaceState.Result.ERROR -> setResult(RESULT_ERROR)
                            LeaveWorkspaceState.Result.CANCELED -> setResult(RESULT_CANCELED)
                            LeaveWorkspaceState.Result.NO_NETWORK -> {
                                ToastUtils.showToast(R.string.network_is_unreachable, Toast.LENGTH_LONG)
                                setResult(RESULT_CANCELED)
                            }
                        }
                        // Allowing state loss keeps the dismissal from throwing when the result
                        // arrives after the host has saved its state.
                        dismissAllowingStateLoss()
                    } else {
                        // The presenter starts with cancelable set to true and sets it to false
                        // once the first sync succeeds, so cancel is offered only before that
                        // point.
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .isEnabled = state.cancelable
                    }
                }
    }

    override fun onStop() {
        startDisposable.dispose()

        super.onStop()
    }

    private fun setResult(result: Int) {
        // Calls the target fragment's onActivityResult directly; the outcome travels in the
        // EXTRA_RESULT extra.
        targetFragment!!
                .onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent()
                        .putExtra(EXTRA_RESULT, result))
    }

    /**
     * Uses the guid and account filled in by onCreate, together with the global sync event sender
     * and network state resolver.
     */
    override fun providePresenter() = LeaveWorkspacePresenter(
            guid,
            account,
            Global.syncEventSender(),
            AppNetworkStateResolver
    )
}
