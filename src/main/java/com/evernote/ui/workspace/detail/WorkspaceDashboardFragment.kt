/*
 * Shows a workspace dashboard page in a web view, or an offline message in its place. The
 * presenter's state stream is subscribed from onStart to onStop. A state that is offline or has no
 * URL shows the offline view. A state with a URL stores it and shows the web view, which then
 * loads it. Links whose scheme starts with evernote are opened as view intents instead.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.AppComponent
import com.evernote.android.arch.dagger.component.Components
import com.evernote.ui.ObservableFragment
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.obnevio.everconnection.R
import com.obnevio.utils.DarkModeUtils
import ext.android.content.getThemeColor
import ext.io.reactivex.shareBehavior
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.evernote.client.SyncService
import timber.log.Timber

class WorkspaceDashboardFragment :
    ObservableFragment<WorkspaceDashboardState, WorkspaceDashboardUiEvent, WorkspaceDashboardPresenter, WorkspaceDashboardView>(),
    WorkspaceDashboardView {

    companion object {

        const val EVERNOTE_SCHEME = "evernote"

        /**
         * The intent's extras become the arguments as they are, so they must hold
         * EXTRA_WORKSPACE_GUID or onCreate throws.
         */
        fun newInstance(intent: Intent) = WorkspaceDashboardFragment().apply {
            arguments = intent.extras
        }
    }

    lateinit var webView: WorkspaceDashboardWebView
    lateinit var offlineView: View

    lateinit var workspaceGuid: String
    /**
     * Recreated in every onStart because onStop disposes it, and a disposed CompositeDisposable
     * disposes anything added to it afterwards.
     */
    lateinit var startDisposable: CompositeDisposable

    /**
     * Last dashboard URL received from the presenter; it stays null until a state with a URL
     * arrives, so nothing is loaded before that.
     */
    var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so it is ready if the base class builds the presenter there.
        // Null arguments throw a NullPointerException, and a missing GUID throws an
        // IllegalArgumentException.
        workspaceGuid = requireNotNull(
            arguments!!.getString("EXTRA_WORKSPACE_GUID")
        ) { "Missing workspace GUID" }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.workspace_dashboard_fragment,
            container,
            false
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        webView.setOnTouchListener(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()
        // observeOn moves every state to the main thread, so the branches below may touch the
        // views.
        val stateObservable: Observable<WorkspaceDashboardState> = presenter.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .shareBehavior()

        val disposable = stateObservable.subscribe { state ->
            when {
                !state.online -> {
                    // no network! show the offline message
                    showViewBasedOnConnectivity(false)
                }

                // An online state without a URL also shows the offline view, logs any state error
                // as a warning and starts a manual sync.
                state.url == null -> {
                    if (Timber.isLoggable(Log.WARN, null)) {
                        Timber.rawLog(Log.WARN, null, state.error, "Couldn't load dashboard url for ${state.guid}")
                    }

                    /**
                     * This is a really rare case where the dashboard URL hasn't been synced after an app upgrade, yet.
                     * It doesn't happen with a new login. As a simple workaround show the offline screen.
                     */
                    showViewBasedOnConnectivity(false)

                    SyncService.startSync(
                        SyncService.SyncOptions(true, SyncService.SyncType.MANUAL),
                        "WorkspaceDashboardFragment"
                    )
                }

                else -> {
                    url = state.url
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "DASHBOARD URL LOADED : url= $url")
                    }
                    // The state says online, but the device network is checked again, and only a
                    // reachable network shows the web view and loads the stored URL.
                    showViewBasedOnConnectivity(!Utils.isNetworkUnreachable(activity))
                }
            }
        }
        startDisposable += disposable
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = WorkspaceDashboardWebView.obtain(context!!).apply {
            // The handler returns true when it opened the link itself. For example, a scheme of
            // evernote starts an ACTION_VIEW intent and returns true, while https returns false.
            // Any scheme that merely starts with evernote also matches.
            attachToFragment(this@WorkspaceDashboardFragment) { uri ->
                val isEvernoteLink = uri.scheme?.startsWith(EVERNOTE_SCHEME) == true
                if (isEvernoteLink) {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                    return@attachToFragment true
                }
                false
            }
        }
        offlineView = view.findViewById(R.id.offline_view)
        showViewBasedOnConnectivity(!Utils.isNetworkUnreachable(activity))
    }

    fun isDarkMode(): Boolean = DarkModeUtils.isDarkMode()

    /**
     * This view sends no UI events, so the presenter receives none.
     */
    override fun observeUiEvents(): Observable<WorkspaceDashboardUiEvent> = Observable.empty()

    /**
     * Needs both views, so it may run only after onViewCreated. When online it also sets the
     * themed background and loads the stored URL again, so every call with true reloads a known
     * URL.
     */
    fun showViewBasedOnConnectivity(online: Boolean) {
        if (online) {
            offlineView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.setBackgroundColor(mActivity.getThemeColor(com.obnevio.album.R.attr.bgSecondary))
            url?.let(webView::loadUrl)
        } else {
            offlineView.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }
    }

    override fun providePresenter(): WorkspaceDashboardPresenter = WorkspaceDashboardPresenter(
        requireContext().applicationContext,
        Global.syncEventSender(),
        Global.dashboardLoader(),
        account,
        Components.findAny(requireContext().applicationContext, AppComponent::class.java).connectivityChecker(),
        workspaceGuid
    )

    override fun getDialogId(): Int = 5625

    override fun getFragmentName(): String = "WorkspaceDashboardFragment"
}
