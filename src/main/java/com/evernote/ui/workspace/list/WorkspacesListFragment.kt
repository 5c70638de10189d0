/*
 * Builds the workspace list screen in code and drives it from a presenter. Refresh requests go out
 * through observeUiEvents and come back as states through observeState, which render draws. Every
 * request has forceRefresh set: one is emitted when the events are subscribed to, and another on
 * every onResume. The state subscription lives from onStart to onStop, so nothing is drawn while
 * the screen is stopped. render also shows a one-time toast and clears the preference that asked
 * for it.
 */
package com.evernote.ui.workspace.list

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.ObservableFragment
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everconnection.R
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Lists the account's workspaces (spaces); tapping one opens its detail screen. The list is loaded
 * when the screen starts and again each time it comes back to the front.
 */
class WorkspacesListFragment : ObservableFragment<WorkspacesListState,
        WorkspacesListUiState, WorkspacesListPresenter, WorkspacesListView>(), WorkspacesListView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var messageText: TextView
    private lateinit var listAdapter: WorkspacesListAdapter
    private lateinit var disposables: CompositeDisposable

    /** Refresh requests; the presenter reloads on every one because forceRefresh is set. */
    private val refreshRelay = PublishRelay.create<WorkspacesListUiState>()

    override fun getDialogId() = 5626

    override fun getFragmentName() = "WorkspacesListFragment"

    /**
     * startWith gives each subscriber a first refresh, because a PublishRelay keeps no value and
     * drops anything accepted while nobody subscribes.
     */
    override fun observeUiEvents(): Observable<WorkspacesListUiState> =
        refreshRelay.startWith(refreshEvent())

    private fun refreshEvent() = WorkspacesListUiState(enteredText = "", forceRefresh = true)

    /**
     * Built from the app preferences and the current account's workspace DAO.
     */
    override fun providePresenter(): WorkspacesListPresenter =
        WorkspacesListPresenter(Global.prefs(), account.workspaceDao())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setScreenTitle(mActivity.getString(R.string.workspaces))
        val context = inflater.context
        // A FrameLayout stacks its children in the order they are added, so the message text draws
        // above the spinner and the list.
        val root = FrameLayout(context)
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Starts empty; render fills it from each state.
        listAdapter = WorkspacesListAdapter(this, emptyList())
        recyclerView.adapter = listAdapter
        root.addView(recyclerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressBar = ProgressBar(context)
        root.addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        messageText = TextView(context)
        messageText.gravity = Gravity.CENTER
        messageText.visibility = View.GONE
        root.addView(messageText, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return root
    }

    override fun onStart() {
        super.onStart()
        // A fresh container on every start: the one disposed in onStop rejects additions.
        disposables = CompositeDisposable()
        // render touches views, so each state is moved to the main thread first.
        disposables += presenter.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { render(it) }
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes back to the front, for example after its detail
        // screen closes.
        refreshRelay.accept(refreshEvent())
    }

    private fun render(state: WorkspacesListState) {
        // Results stay listed while a reload is in progress.
        listAdapter.notifyDataSetChanged(state.results)
        // The spinner shows only while a first load is running: inProgress with 3 results keeps it
        // hidden, and inProgress with 0 results shows it.
        progressBar.visibility = if (state.inProgress && state.results.isEmpty()) View.VISIBLE else View.GONE
        // An error takes precedence over the empty message. The empty message waits until loading
        // ends, so a load that has no results yet shows only the spinner.
        when {
            state.error != null -> {
                messageText.setText(R.string.unknown_error)
                messageText.visibility = View.VISIBLE
            }
            !state.inProgress && state.results.isEmpty() -> {
                messageText.setText(R.string.empty_space_search_title)
                messageText.visibility = View.VISIBLE
            }
            else -> messageText.visibility = View.GONE
        }
        if (state.showTooltip) {
            // Told once: the flag is cleared when the hint has been shown.
            ToastUtils.showToast(R.string.new_spaces)
            Global.prefs().hasNewWorkspaces.value = false
        }
    }

    override fun onStop() {
        // Stops rendering while the screen is not visible; onStart builds a new subscription.
        disposables.dispose()
        super.onStop()
    }
}
