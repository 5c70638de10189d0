/*
 * Shows the member list and member count of one workspace. onCreate reads the workspace guid from
 * the arguments, and onCreateView builds the list and an empty adapter without attaching it.
 * onStart subscribes to the presenter's state and drops in-progress states. On the main thread it
 * then either finishes the screen with an error toast or pushes the results to the adapter and the
 * count text. onStop disposes that subscription, and the next onStart subscribes again.
 */
package com.evernote.ui.workspace.members

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.plurals.Plurr
import com.evernote.android.plurals.PlurrComponent
import com.evernote.ui.ObservableFragment
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class WorkspaceMembersFragment : ObservableFragment<WorkspaceMembersState,
        WorkspaceMembersUiState, WorkspaceMembersPresenter, WorkspaceMembersView>(), WorkspaceMembersView {

    lateinit var plurr: Plurr
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var listAdapter: WorkspaceMembersAdapter
    private lateinit var memberCountText: TextView
    private lateinit var workspaceGuid: String
    private lateinit var disposables: CompositeDisposable

    companion object {
        const val EXTRA_WORKSPACE_GUID = "EXTRA_WORKSPACE_GUID"

        /**
         * All of the intent's extras become the arguments, so the caller must put
         * EXTRA_WORKSPACE_GUID in the intent, or onCreate throws on the !!.
         */
        fun newInstance(intent: Intent) =
            WorkspaceMembersFragment().apply {
                arguments = intent.extras
            }
    }

    override fun getDialogId() = 5625

    override fun getFragmentName() = "WorkspaceMembersFragment"

    /**
     * Observable.just emits a single WorkspaceMembersUiState(true) and then completes.
     */
    override fun observeUiEvents(): Observable<WorkspaceMembersUiState> = Observable.just(WorkspaceMembersUiState(true))

    /**
     * providePresenter reads workspaceGuid, so the guid must be assigned before the presenter is
     * first requested.
     */
    override fun providePresenter(): WorkspaceMembersPresenter =
        WorkspaceMembersPresenter(account.workspaceDao(), Global.syncEventSender(), workspaceGuid)

    override fun onCreate(savedInstanceState: Bundle?) {
        plurr = Components.findAny(this, PlurrComponent::class.java).plurr()
        // Both fields are assigned before super.onCreate runs.
        workspaceGuid = arguments!!.getString(EXTRA_WORKSPACE_GUID)!!
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setScreenTitle(mActivity.getString(R.string.workspaces))
        val root = inflater.inflate(R.layout.workspace_members_fragment, container, false) as ViewGroup
        recyclerView = root.findViewById(R.id.list)
        layoutManager = LinearLayoutManager(mActivity)
        recyclerView.layoutManager = layoutManager
        // The adapter starts with an empty list and is not set on the RecyclerView here. onStart
        // attaches it when the first results arrive.
        listAdapter = WorkspaceMembersAdapter(account, emptyList())
        memberCountText = root.findViewById(R.id.member_count)
        return root
    }

    override fun onStart() {
        super.onStart()
        // share() multicasts the logged stream, so the presenter's state is subscribed only once
        // however many subscribers attach to state.
        val state = presenter.observeState()
            .doOnNext {
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "state $it")
                }
            }
            .share()
        // A new composite is made on every start, because onStop disposes the old one, and a
        // disposed composite would dispose anything added to it straight away.
        disposables = CompositeDisposable()
        // Each state is logged first and in-progress states are then filtered out, so the
        // subscriber on the main thread only sees error or result states.
        disposables += state
            .doOnNext {
                // error is checked first, so a state that has both an error and inProgress is
                // logged as an error.
                when {
                    it.error != null -> if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "#### Error " + it + ".error")
                    }
                    it.inProgress -> if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "#### Progress")
                    }
                    else -> if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "#### Arrays ${it.results.joinToString()}}")
                    }
                }
            }
            .filter { !it.inProgress }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An error closes the screen and shows a generic toast. Any results in that state
                // are not shown.
                if (it.error != null) {
                    finishActivity()
                    ToastUtils.showToast(R.string.unknown_error)
                } else {
                    // the adapter is attached only once the first results are in
                    if (recyclerView.adapter == null) {
                        // Setting the results before attaching means the first layout reads them
                        // directly. Later states take the DiffUtil path.
                        listAdapter.notifyDataSetChangedFirst(it.results)
                        recyclerView.adapter = listAdapter
                    } else {
                        listAdapter.notifyDataSetChanged(it.results)
                    }
                    if (::plurr.isInitialized) {
                        // The count uses plural_x_members with N set to the result size, so three
                        // members format with N = "3".
                        memberCountText.text = plurr.format(R.string.plural_x_members, "N", it.results.size.toString())
                    }
                }
            }
    }

    override fun onStop() {
        // Disposing here stops UI updates while the fragment is stopped.
        disposables.dispose()
        super.onStop()
    }
}
