/*
 * Shows a filter screen for shared content: a list of people who shared attachments, with a footer
 * holding note, notebook and view-all buttons. State from the injected view model is observed
 * between onStart and onStop on the main scheduler and feeds showSenderList and the view-all
 * button's visibility. View-all clicks flow back into the view model as UI events. List taps and
 * the note and notebook buttons go straight to the parent fragment as a ShareFilterItem. Injection
 * in onCreate must come before any view model access, and onViewCreated must run before onStart
 * because it sets the button and the listener.
 */
package com.evernote.messaging.notesoverview.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.arch.rx.scheduler.MainThreadScheduler
import com.evernote.messaging.notesoverview.AttachmentSender
import com.evernote.messaging.notesoverview.SharedWithMeFilterAdapter
import com.evernote.ui.EvernoteFragment
import com.evernote.util.KeyboardUtil
import com.jakewharton.rxbinding2.view.clicks
import com.obnevio.everconnection.R
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SharedWithMeFilterFragment : EvernoteFragment() {
    /**
     * Created by the first state that arrives after the view is built, and reset to null in
     * onViewCreated so that a new list view gets its own adapter.
     */
    private var listAdapter: SharedWithMeFilterAdapter? = null
    private lateinit var viewAllButton: View

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    @MainThreadScheduler
    lateinit var mainScheduler: Scheduler

    // Resolves the view model on first access and binds it to the fragment lifecycle.
    val viewModel: SharedWithMeFilterViewModel by object : ReadOnlyProperty<Fragment, SharedWithMeFilterViewModel> {
        // Cached per fragment so that the lifecycle observer is added only once, on the first
        // read.
        private var instance: SharedWithMeFilterViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeFilterViewModel {
            if (instance == null) {
                instance = ViewModelProviders.of(thisRef, factory)
                    .get(SharedWithMeFilterViewModel::class.java)
                    .also { thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it)) }
            }
            return instance!!
        }
    }

    /**
     * Set from the parent fragment in onViewCreated; every filter choice is reported through it.
     */
    private lateinit var listener: OnShareFilterSelectedListener

    /**
     * Holds the subscriptions that live from onStart to onStop; clear, unlike dispose, leaves it
     * usable for the next onStart.
     */
    private val startDisposable = CompositeDisposable()

    enum class FilterType {
        NOTES, NOTEBOOKS, SHARED_BY_USER, KEYWORD
    }

    /**
     * The sender is null for every type except SHARED_BY_USER, which carries the tapped person.
     */
    data class ShareFilterItem(val filterType: FilterType, val sender: AttachmentSender?) {
        companion object {
            /**
             * Java sees this as a static defaultValue() getter. It is a keyword filter with no
             * sender, and in this file KEYWORD appears only here.
             */
            @JvmStatic
            @get:JvmName("defaultValue")
            val DEFAULT = ShareFilterItem(FilterType.KEYWORD, null)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds this screen's subcomponent from an ancestor and injects factory and
        // mainScheduler; both are lateinit, so this must happen before onStart or any viewModel
        // read.
        Components.findAny(this, SharedWithMeFilterComponentCreator::class.java)
            .plusSharedWithMeFilterComponentBuilder()
            .sharedWithMeFilterFragment(this)
            .build()
            .inject(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.shared_with_me_filter_screen, container, false)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // State updates are moved to the main thread before they touch views, since showSenderList
        // is marked UiThread.
        startDisposable += viewModel.observeState()
            .observeOn(mainScheduler)
            .subscribe { state ->
                showSenderList(state.attachmentSenders)
                viewAllButton.visibility = if (state.showShowAllButton) View.VISIBLE else View.GONE
            }

        // Each button click becomes OnViewAllClick and is pushed into the view model, which
        // subscribes here as the observer.
        startDisposable += viewAllButton
            .clicks()
            .map { SharedWithMeFilterUiEvent.OnViewAllClick }
            .subscribe(viewModel)
    }

    override fun onStop() {
        // Drops both subscriptions so that no view updates arrive while the fragment is stopped.
        startDisposable.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val inflater = LayoutInflater.from(context!!)
        val root = requireView().findViewById<ListView>(R.id.shared_by_list)
        // The footer holds the type filter buttons and the view-all button; it is inflated against
        // the list so its layout params suit a list row.
        val view = inflater.inflate(R.layout.shared_with_me_filter_types, root, false)

        requireView().findViewById<ListView>(R.id.shared_by_list)
            .addFooterView(view)

        viewAllButton = view.findViewById(R.id.btn_view_all)
        listAdapter = null

        try {
            // A parent that does not implement the listener fails here with a clearer message,
            // rather than at the first tap.
            listener = parentFragment as OnShareFilterSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Parent Fragment must implement OnShareFilterSelectedListener.")
        }

        requireView().findViewById<ListView>(R.id.shared_by_list)
            .setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                    // Any change of scroll state, such as the start of a drag, hides the soft
                    // keyboard.
                    if (mActivity != null && view != null) {
                        KeyboardUtil.hideKeyboardWithView(mActivity,
                            requireView().findViewById<View>(R.id.shared_by_list))
                    }
                }

                override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                }
            })

        requireView().findViewById<ListView>(R.id.shared_by_list).setOnItemClickListener { _, _, position, _ ->
            val sender = requireView().findViewById<ListView>(R.id.shared_by_list).getItemAtPosition(position) as? AttachmentSender
                ?: return@setOnItemClickListener
            listener.onFilterSelected(ShareFilterItem(FilterType.SHARED_BY_USER, sender))
        }

        view.findViewById<LinearLayout>(R.id.btn_notes_filter).setOnClickListener(
            TypeFilterClickListener(FilterType.NOTES))
        view.findViewById<LinearLayout>(R.id.btn_notebooks_filter).setOnClickListener(
            TypeFilterClickListener(FilterType.NOTEBOOKS))


    }

    @UiThread
    fun showSenderList(attachmentSenders: List<AttachmentSender>) {
        // Does nothing when called before the view exists or after it is destroyed.
        if (view?.findViewById<View>(R.id.shared_by_list) != null) {
            if (listAdapter == null) {

                // For the first list, an adapter is built and attached; later lists reuse it and
                // only refresh its data.
                listAdapter = SharedWithMeFilterAdapter(context, attachmentSenders)
                requireView().findViewById<ListView>(R.id.shared_by_list).adapter = listAdapter
            } else {
                listAdapter!!.updateSenders(attachmentSenders)
                listAdapter!!.notifyDataSetChanged()

            }
        }
    }


    override fun getDialogId(): Int {
        return 5325

    }

    override fun getFragmentName(): String {
        return "SharedWithMeFilterFragment"

    }

    /**
     * Reports a type-only filter, with no sender, to the parent.
     */
    inner class TypeFilterClickListener(private val mFilterType: FilterType) : View.OnClickListener {

        override fun onClick(view: View) {
            listener.onFilterSelected(ShareFilterItem(mFilterType, null))

        }
    }


    interface OnShareFilterSelectedListener {

        fun onFilterSelected(filterItem: ShareFilterItem)
    }


}
