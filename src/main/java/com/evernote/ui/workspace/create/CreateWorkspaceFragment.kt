/*
 * Shows the create-space form and connects it to a presenter in both directions. observeUiEvents
 * turns title, description, switch and create-button input into events, and onStart renders the
 * presenter's state. An error state shows a toast and closes the screen. A created workspace
 * triggers a sync and returns its guid and name as RESULT_OK extras; any other state only sets
 * whether the create button is enabled. A tappable "what are spaces for" section expands and
 * collapses with a fade and an arrow rotation.
 */
package com.evernote.ui.workspace.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText

import androidx.constraintlayout.widget.Group

import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.DisallowNewLineTextWatcher
import com.evernote.ui.ObservableFragment
import com.evernote.util.Global
import com.evernote.util.KeyboardUtil
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obnevio.everconnection.R

import ext.io.reactivex.disposables.plusAssign
import ext.io.reactivex.shareBehavior

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CreateWorkspaceFragment : ObservableFragment<CreateWorkspaceState,
        CreateWorkspaceUiEvent,
        CreateWorkspacePresenter,
        CreateWorkspaceView>(), CreateWorkspaceView {

    private lateinit var titleView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var addToSpaceDirectoryView: CompoundButton
    private lateinit var createButton: View
    private lateinit var whatAreSpacesForGroup: Group
    private lateinit var whatAreSpacesForDesc: View
    private lateinit var whatAreSpacesForArrow: View
    /**
     * True while the "what are spaces for" description is expanded; each tap on the section flips
     * it.
     */
    private var descriptionVisible: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_create_workspace, container, false)
    }

    /**
     * Recreated in every onStart and disposed in onStop, so state updates reach the views only
     * while the fragment is started.
     */
    private lateinit var startDisposable: CompositeDisposable

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()
        startDisposable += presenter
            .observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .shareBehavior()
            .subscribe {
                // Branch order matters: error is checked before workspace, so a state carrying
                // both closes with the error toast, and createEnabled applies only when neither is
                // set.
                when {
                    it.error != null -> {
                        ToastUtils.showToast(R.string.unknown_error)
                        finishActivity()
                    }

                    it.workspace != null -> {
                        // Trigger a sync so the new workspace is pushed sooner
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "CreateWorkspaceFragment")
                        // The caller reads the new workspace's guid and name under the companion's
                        // extra keys.
                        val intent = Intent()
                            .putExtra(EXTRA_CREATED_WORKSPACE_GUID, it.workspace.guid)
                            .putExtra(EXTRA_CREATED_WORKSPACE_NAME, it.workspace.name)
                        setResult(Activity.RESULT_OK, intent)
                        finishActivity()
                    }
                    else -> createButton.isEnabled = it.createEnabled
                }
            }
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    override fun getTitleText(): String =
        Evernote.getEvernoteApplicationContext().getString(R.string.create_space)

    override fun getFragmentName() = "CreateWorkspaceFragment"

    override fun getDialogId() = 5625

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The create button is looked up in the hosting activity rather than in the fragment's own
        // view.
        createButton = mActivity.findViewById(R.id.action_create)

        titleView = view.findViewById(com.radaee.R.id.title)
        descriptionView = view.findViewById(R.id.description)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
        whatAreSpacesForGroup = view.findViewById(R.id.what_are_spaces_for_group)
        whatAreSpacesForDesc = view.findViewById(R.id.what_are_spaces_for_desc);
        whatAreSpacesForArrow = view.findViewById(R.id.what_are_spaces_for_arrow)

        // With DESCRIPTION_ENABLED false, the directory switch and description field are hidden,
        // and observeUiEvents also drops their events.
        if (!DESCRIPTION_ENABLED) {
            view.findViewById<View>(R.id.add_to_space_group).visibility = View.GONE
            view.findViewById<View>(R.id.description_container).visibility = View.GONE
        }

        titleView.imeOptions = EditorInfo.IME_ACTION_DONE
        // These 100- and 300-character caps match the bounds in WorkspaceValidator.
        titleView.filters = arrayOf(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf(InputFilter.LengthFilter(300))
        titleView.addTextChangedListener(DisallowNewLineTextWatcher())

        val onClickListener = View.OnClickListener { setWhatAreSpacesForVisible(!descriptionVisible, true) }
        // Every view referenced by the group gets the same listener, so tapping any part of the
        // section toggles the description with animation.
        whatAreSpacesForGroup.referencedIds.forEach { id -> view.findViewById<View>(id).setOnClickListener(onClickListener) }

        // The keyboard opens only on first creation, not after a restore.
        if (savedInstanceState == null) KeyboardUtil.showKeyboardDelayed(titleView, 100)
        // The expanded flag is not saved, so the section always starts collapsed, without
        // animation.
        setWhatAreSpacesForVisible(false, false)

        if (savedInstanceState == null) {
            val titleContainer = view.findViewById<TextInputLayout>(R.id.title_container)

            // Keep the hint from animating on first display, then re-enable the animation
            titleContainer.isHintAnimationEnabled = false
            mHandler.post { titleContainer.isHintAnimationEnabled = true }
        }
    }

    private fun setWhatAreSpacesForVisible(visible: Boolean, animate: Boolean) {
        // Animated changes last 60000 / 333 = 180 ms (integer division); unanimated ones finish at
        // once.
        val duration = if (animate) DateUtils.MINUTE_IN_MILLIS / 333 else 0L

        // Cancelling first stops a half-finished fade or rotation before the new target is set.
        whatAreSpacesForDesc.animate().cancel()
        whatAreSpacesForArrow.animate().cancel()

        if (visible) {
            whatAreSpacesForDesc.visibility = View.VISIBLE
            whatAreSpacesForDesc
                .animate()
                .alpha(1f)
                .setDuration(duration)
                .start()

            whatAreSpacesForArrow
                .animate()
                .rotation(90f)
                .setDuration(duration)
                .start()
        } else {
            // Collapsing fades to transparent and only then sets GONE, so the layout closes after
            // the fade.
            whatAreSpacesForDesc
                .animate()
                .alpha(0f)
                .setDuration(duration)
                .withEndAction { whatAreSpacesForDesc.visibility = View.GONE }
                .start()

            whatAreSpacesForArrow
                .animate()
                .rotation(0f)
                .setDuration(duration)
                .start()
        }

        descriptionVisible = visible
    }

    override fun providePresenter() =
        CreateWorkspacePresenter(account.workspaceDao(), Global.tracker())


    /**
     * RxTextView.textChanges emits the current text on subscription, so the presenter gets the
     * initial title at once. The casts widen each stream to CreateWorkspaceUiEvent so merge
     * accepts them.
     */
    override fun observeUiEvents(): Observable<CreateWorkspaceUiEvent> =
        Observable.merge(
            RxTextView.textChanges(titleView)
                .map { CreateWorkspaceUiEvent.TitleChanged(it.toString()) }
                .cast(CreateWorkspaceUiEvent::class.java),
            RxTextView.textChanges(descriptionView)
                .map { CreateWorkspaceUiEvent.DescriptionChanged(it.toString()) }
                .cast(CreateWorkspaceUiEvent::class.java)
                .filter { DESCRIPTION_ENABLED },
            RxCompoundButton.checkedChanges(addToSpaceDirectoryView)
                .map { CreateWorkspaceUiEvent.AddToSpaceDirectory(it) }
                .cast(CreateWorkspaceUiEvent::class.java)
                .filter { DESCRIPTION_ENABLED },
            RxView.clicks(createButton)
                .map { CreateWorkspaceUiEvent.CreateWorkspace }
                .cast(CreateWorkspaceUiEvent::class.java)
        )

    companion object {
        // Read by onViewCreated and observeUiEvents; while false, no description or directory
        // input reaches the presenter.
        const val DESCRIPTION_ENABLED = false
        internal const val EXTRA_CREATED_WORKSPACE_GUID = "EXTRA_CREATED_WORKSPACE_GUID"
        internal const val EXTRA_CREATED_WORKSPACE_NAME = "EXTRA_CREATED_WORKSPACE_NAME"
    }
}
