/*
 * Lets the user edit an existing workspace's title, description and directory listing, connected
 * to a presenter through Rx streams. Clicks, text edits and switch toggles are merged into one
 * event stream for the presenter. onStart subscribes to the presenter's state and drives the views
 * from it: an error shows a toast and finishes, a saved workspace starts a sync and closes the
 * screen, and the save button follows the state's enabled flag. On a first launch the form starts
 * disabled, is filled once from the first valid state, and each field's editability then follows
 * the workspace restrictions. Subscriptions exist only between onStart and onStop.
 */
package com.evernote.ui.workspace.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.edam.space.WorkspaceType
import com.evernote.ui.DisallowNewLineTextWatcher
import com.evernote.ui.ObservableFragment
import com.evernote.ui.workspace.leave.LeaveWorkspaceDialogFragment
import com.evernote.util.Global
import com.evernote.util.KeyboardUtil
import com.evernote.util.TabletUtil
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obnevio.everconnection.R
import ext.android.content.isPortrait
import ext.android.view.isEnabledRecursively
import ext.io.reactivex.mapNotNull
import ext.io.reactivex.shareBehavior
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A fragment used to manage existing workspaces.
 */
class ManageWorkspaceFragment : ObservableFragment<ManageWorkspaceState, ManageWorkspaceUiEvent, ManageWorkspacePresenter, ManageWorkspaceView>(), ManageWorkspaceView {

    companion object {
        /**
         * When false, onViewCreated hides the leave button, so no LeaveSpace click can be sent.
         */
        const val LEAVE_ENABLED = false
        /**
         * Request code given to the leave dialog as its target request and matched in
         * onActivityResult.
         */
        const val REQ_LEAVE_WORKSPACE = 4747
        /**
         * Boolean extra in the result intent built by closeScreen; it is true only after the space
         * was left.
         */
        const val EXTRA_LEAVE_DETAIL_SCREEN = "EXTRA_LEAVE_DETAIL_SCREEN"

        /**
         * When false, onViewCreated hides both the description field and the add-to-space group.
         */
        const val DESCRIPTION_ENABLED = false
    }

    /**
     * A new instance is created in every onStart and disposed in onStop; because it is lateinit,
     * calling onStop before any onStart would throw.
     */
    lateinit var startDisposable: CompositeDisposable

    /**
     * Found in the host activity's layout (action_create), not in this fragment's own view.
     */
    lateinit var saveButton: TextView
    lateinit var leaveSpaceButton: View
    lateinit var titleContainer: TextInputLayout
    lateinit var descriptionContainer: ViewGroup
    lateinit var titleView: EditText
    lateinit var descriptionView: EditText
    lateinit var addToSpaceDirectoryView: CompoundButton

    /**
     * True only when there is no saved state; it disables the form and allows the one-time fill in
     * onStart, which sets it back to false.
     */
    var firstLaunch: Boolean = false

    /**
     * Reads the lateinit views, so it must run after onViewCreated has bound them.
     */
    override fun observeUiEvents(): Observable<ManageWorkspaceUiEvent> {
        val save = RxView.clicks(saveButton).map { ManageWorkspaceUiEvent.SaveChanges }
        val leave = RxView.clicks(leaveSpaceButton).map { ManageWorkspaceUiEvent.LeaveSpace }

        // RxBinding text and checked streams also emit the current value on subscribe, so the
        // presenter receives the initial values as well as later edits.
        val title = RxTextView.textChanges(titleView)
                .map { ManageWorkspaceUiEvent.TitleChanged(it.toString()) }
        val description = RxTextView.textChanges(descriptionView)
                .map { ManageWorkspaceUiEvent.DescriptionChanged(it.toString()) }
        val addToSpaceDirectory = RxCompoundButton.checkedChanges(addToSpaceDirectoryView)
                .map { ManageWorkspaceUiEvent.AddToSpaceDirectory(it) }

        return Observable.mergeArray(save, leave, title, description, addToSpaceDirectory)
    }

    fun `_$_clearFindViewByIdCache`() {
    }

    override fun providePresenter(): ManageWorkspacePresenter {
        // Throws if the fragment has no arguments or the arguments lack the workspace GUID.
        return ManageWorkspacePresenter(
                arguments!!.getString(ManageWorkspaceActivity.EXTRA_WORKSPACE_GUID)!!,
                account.workspaceDao(),
                Global.syncEventSender(),
                Global.tracker())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firstLaunch = savedInstanceState == null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_LEAVE_WORKSPACE) {
            // A missing result means the space could not be left
            val result = data?.getIntExtra("EXTRA_RESULT", -1) ?: -1
            // The outcome comes from the EXTRA_RESULT extra, not from resultCode. Missing data
            // counts as -1 and shows a toast, 1 closes with true, and any other value does
            // nothing.
            when (result) {
                -1 -> ToastUtils.showToast(R.string.could_not_leave_space)
                1 -> closeScreen(leaveWorkspaceDetailScreen = true)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getDialogId() = 5625

    override fun getTitleText(): String = Evernote.getEvernoteApplicationContext().getString(R.string.manage_space)

    override fun getFragmentName() = "ManageWorkspaceFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_manage_workspace, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        saveButton = mActivity.findViewById(R.id.action_create)
        saveButton.setText(R.string.save)
        // Starts disabled; the state subscription in onStart enables it whenever savedEnabled is
        // true.
        saveButton.isEnabled = false
        titleView = view.findViewById(R.id.title)
        titleContainer = view.findViewById(R.id.title_container)
        descriptionView = view.findViewById(R.id.description)
        descriptionContainer = view.findViewById(R.id.description_container)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
        leaveSpaceButton = view.findViewById(R.id.leave_space)

        if (!DESCRIPTION_ENABLED) {
            view.findViewById<View>(R.id.add_to_space_group).visibility = View.GONE
            descriptionContainer.visibility = View.GONE
        }
        titleView.imeOptions = EditorInfo.IME_ACTION_DONE

        if (!LEAVE_ENABLED) {
            leaveSpaceButton.visibility = View.GONE
        }

        // Input filters cap the title at 100 characters and the description at 300; longer input,
        // including pasted text, is cut at the limit.
        titleView.filters = arrayOf(InputFilter.LengthFilter(100))

        descriptionView.filters = arrayOf(InputFilter.LengthFilter(300))
        // Keep the title on a single line
        titleView.addTextChangedListener(DisallowNewLineTextWatcher())

        // Don't let the user interact with the form until they have the form content
        if (firstLaunch) {
            // A restored instance skips this, so its fields stay usable; on a first launch the
            // one-time fill in onStart re-enables each field according to the restrictions.
            titleContainer.isEnabledRecursively = false
            descriptionContainer.isEnabledRecursively = false
            addToSpaceDirectoryView.isEnabled = false
        }
    }

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()

        // Every subscription below reads this stream, which is observed on the main thread so that
        // views are only touched there.
        val sharedState = presenter.observeState().observeOn(AndroidSchedulers.mainThread()).shareBehavior()

        // Observe state changes
        startDisposable += sharedState.mapNotNull { it.error }.subscribe {
            // Any error in the state ends the screen: a generic toast, then the activity finishes.
            ToastUtils.showToast(R.string.unknown_error)
            finishActivity()
        }

        // A non-null newWorkspace means the save completed, so a sync is started and the screen
        // closes with leaveWorkspaceDetailScreen set to false.
        startDisposable += sharedState.mapNotNull { it.newWorkspace }.subscribe {
            /*
             * Trigger a sync to push the new workspace faster. Ideally this would be done in the presenter, but
             * we don't have a good way to mock the sync service, yet.
             */
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "ManageWorkspaceFragment")

            closeScreen(leaveWorkspaceDetailScreen = false)
        }

        // States that carry an error or a saved workspace are skipped here, because those
        // subscriptions close the screen.
        startDisposable += sharedState.filter { it.newWorkspace == null && it.error == null }.subscribe {
            saveButton.isEnabled = it.savedEnabled
        }

        // ofType drops every command except ShowLeaveWorkspaceScreen.
        startDisposable += sharedState.mapNotNull { it.command }.ofType(ManageWorkspaceState.Command.ShowLeaveWorkspaceScreen::class.java).subscribe {
            val dialogFragment = LeaveWorkspaceDialogFragment.create(it.workspaceGuid, account)
            // The target fragment setting sends the dialog's result back to onActivityResult with
            // REQ_LEAVE_WORKSPACE.
            dialogFragment.setTargetFragment(this, REQ_LEAVE_WORKSPACE)
            dialogFragment.show(requireFragmentManager(), "LeaveWorkspaceDialogFragment")
        }

        // We subscribe to the shared state behavior, take 1 if we're coming in for the first
        // time, otherwise take 0.
        startDisposable += sharedState
                .filter { it.newWorkspace == null
                        && it.error == null
                        && it.workspace != WorkspaceDataObject.INVALID}
                .take(if (firstLaunch) 1 else 0)
                .subscribe {
            // Hint animation is off while text is set from code and is turned back on at the end
            // of this block.
            titleContainer.isHintAnimationEnabled = false
            val workspace = it.workspace.workspace

            titleView.setText(workspace.name ?: "")

            descriptionView.setText(workspace.descriptionText ?: "")

            // The switch is checked only for DISCOVERABLE; any other workspace type leaves it
            // unchecked.
            addToSpaceDirectoryView.isChecked = workspace.workspaceType == WorkspaceType.DISCOVERABLE

            val restrictions = it.workspace.restrictions

            // Each control is enabled only when its restriction flag is false. For example, if
            // isNoUpdateName is true, the title is filled in but stays disabled.
            titleContainer.isEnabledRecursively = !restrictions.isNoUpdateName
            descriptionContainer.isEnabledRecursively = !restrictions.isNoUpdateDescription
            addToSpaceDirectoryView.isEnabled = !restrictions.isNoUpdateType

            // If you can't update any of the three options, hide the keyboard
            if (restrictions.isNoUpdateName && restrictions.isNoUpdateDescription && restrictions.isNoUpdateType) {
                KeyboardUtil.hideKeyboardOnLaunch(mActivity)
            } else if (!restrictions.isNoUpdateName) {
                // If you can update the workspace title, bring up the keyboard in portrait or on tablets
                titleView.setSelection(titleView.text.length)
                // The keyboard opens after 100 ms only in portrait or on a tablet. If the name is
                // locked but another field is editable, neither branch runs and the keyboard is
                // left as it is.
                if (mActivity.isPortrait() || TabletUtil.isTablet()) {
                    KeyboardUtil.showKeyboardDelayed(titleView, 100L)
                } else {
                    KeyboardUtil.hideKeyboardOnLaunch(mActivity)
                }
            }

            titleContainer.isHintAnimationEnabled = true
            // Set to false so that a later onStart uses take(0) and does not overwrite the user's
            // edits with presenter values.
            firstLaunch = false
        }
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    fun closeScreen(leaveWorkspaceDetailScreen: Boolean) {
        // Sets RESULT_OK with the detail-screen flag, then finishes the host activity, which the
        // caller can read through EXTRA_LEAVE_DETAIL_SCREEN.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LEAVE_DETAIL_SCREEN, leaveWorkspaceDetailScreen))
        finishActivity()
    }
}
