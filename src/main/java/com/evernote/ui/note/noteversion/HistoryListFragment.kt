/*
 * Shows a paged history of one note's versions and opens a chosen version in the note viewer.
 * onCreateView reads the note guid, builds the view model, wires pull-to-refresh and the list,
 * registers the observer and then starts the first refresh. A refresh asks for versions up to one
 * day past now. Stopping the scroll on the last row asks for the next page, keyed by the last
 * row's ts. Every answer arrives through responseLiveData, and the observer replaces the list on a
 * refresh or appends to it on load-more, then keeps the response whose more flag decides whether
 * later scrolling loads again.
 */
package com.evernote.ui.note.noteversion

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.tracker.GATracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.Utils
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import timber.log.Timber

/**
 * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an Int and is widened when
 * added to a Long in onRefresh.
 */
const val DAY = 24 * 60 * 60 * 1000

class HistoryListFragment : EvernoteFragment() {

    lateinit var viewModel: HistoryListViewModel
    lateinit var guid: String
    lateinit var adapter: HistoryListAdapter
    lateinit var rvNoteHistory: RecyclerView
    lateinit var refreshNoteHistory: SwipeRefreshLayout
    /**
     * Latest delivered response. While it is null the scroll listener does nothing, and once set
     * its more flag picks between loading and the no-more footer.
     */
    var noteVersionResponse: NoteVersionResponse? = null

    companion object {
        const val GUID = "GUID"
        /**
         * Request code for the version detail screen, started from the host activity in
         * gotoVersionDetail.
         */
        const val QUIT_HISTORY_VERSION_BACK = 2

        /**
         * The guid travels in the arguments Bundle and is read back in onCreateView, where a
         * missing value becomes "".
         */
        fun newFragment(guid: String): HistoryListFragment {
            val args = Bundle()
            val fragment = HistoryListFragment()
            args.putString(GUID, guid)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentName(): String {
        return HistoryListFragment::class.java.name
    }

    override fun getTitleText(): String {
        return getString(R.string.note_history_title)
    }

    /**
     * Passes the note guid, the version's ts as the title and the whole version object, which
     * putExtra only accepts as Parcelable or Serializable.
     */
    fun gotoVersionDetail(position: Int) {
        Timber.d("##### NoteVersionFragment gotoVersionDetail")
        // The position indexes adapter.list directly.
        val noteVersion = adapter.list[position]
        val intent = Intent().apply {
            putExtra("note_guid", guid)
            putExtra("NOTE_TYPE", 4)
            putExtra("NAME", noteVersion.ts)
            // 历史版本头部展示
            putExtra("IS_FROM_RTE_HISTORY", true)
            putExtra("RTE_HISTORY_CONTENT", noteVersion)
            setClass(mActivity.applicationContext, NavigationManager.NoteView.getActivityClass())
        }
        // Started through the activity, so the result for QUIT_HISTORY_VERSION_BACK is delivered
        // to the activity rather than this fragment.
        requireActivity().startActivityForResult(intent, QUIT_HISTORY_VERSION_BACK)
    }

    fun initRecyclerView(view: View) {
        rvNoteHistory = view.findViewById(R.id.rvNoteHistory)
        val lm = LinearLayoutManager(context)
        lm.orientation = LinearLayoutManager.VERTICAL
        rvNoteHistory.layoutManager = lm
        adapter = HistoryListAdapter(requireContext())
        rvNoteHistory.adapter = adapter
        // A tap opens the detail first and then logs an event carrying the note id and the user
        // id.
        adapter.itemClickListener = (object : HistoryListAdapter.ItemClickListener {
            override fun click(position: Int) {
                gotoVersionDetail(position)
                GATracker.trackEvent(
                    "RTE",
                    "click_version_list",
                    "",
                    StringBuilder().append("note_id=").append(guid).append(",user_id=")
                        .append(this@HistoryListFragment.account.userId).toString()
                )
            }
        })
        // Pagination happens only when scrolling comes to rest and the last adapter position
        // (itemCount - 1) is fully visible, so a partly shown last row does not trigger it.
        rvNoteHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        noteVersionResponse?.let {
                            val lastVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition()
                            if (lastVisibleItemPosition == adapter.itemCount - 1) {
                                if (it.more) {
                                    Timber.d("NoteVersionFragment onScrollStateChanged")
                                    loadMore()
                                } else {
                                    Timber.d("NoteVersionFragment onScrollStateChanged noMore")
                                    adapter.noMoreFooterText()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    fun loadMore() {
        if (viewModel.isLoading) {
            Timber.d("NoteVersionFragment loadMore isLoading")
            return
        }
        // Cursor is the ts of the last loaded version: with 10 versions it is list[9].ts.
        val lastUpdated = if (adapter.list.size > 1) {
            adapter.list[adapter.list.size - 1].ts
        } else {
            // 列表不足两项时传入的时间戳为当前时间
            System.currentTimeMillis()
        }
        // isRefresh is false, so the observer appends the page. The footer changes before the
        // answer arrives and is later reset or switched to no-more.
        viewModel.request(false, lastUpdated)
        adapter.updateFooterText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_note_version_history, container, false)
        val toolbar = rootView.findViewById<View>(com.obnevio.album.R.id.toolbar) as Toolbar
        setToolbar(toolbar)
        // This guid goes to the factory, so the view model keeps the same note for every request.
        guid = requireArguments().getString(GUID, "")
        viewModel =
            ViewModelProviders.of(this, HistoryListModelFactory(guid)).get(
                HistoryListViewModel::class.java
            )
        refreshNoteHistory = rootView.findViewById(R.id.refreshNoteHistory)
        // This fragment is passed as the listener, so a swipe calls onRefresh.
        initPullToRefresh(refreshNoteHistory, this)
        initRecyclerView(rootView)
        // The lateinit refreshNoteHistory and adapter are assigned above, which must happen before
        // the observer and onRefresh use them.
        viewModelObserve()
        onRefresh()

        GATracker.trackEvent(
            "RTE",
            "show_noteversion_page",
            "",
            StringBuilder().append("note_id=").append(guid).append(",user_id=")
                .append(Global.accountManager().account.userId).toString()
        )
        return rootView
    }

    /**
     * Refresh is skipped while a request is in flight. Otherwise the spinner is shown and the
     * first page is requested with a cursor one day past now.
     */
    override fun onRefresh() {
        if (viewModel.isLoading) {
            Timber.d(
                "NoteVersionFragment onRefresh isLoading "
            )
            return
        }
        refreshNoteHistory.isRefreshing = true
        // 时间戳传当前时间+一天
        val lastUpdated = System.currentTimeMillis() + DAY
        viewModel.request(true, lastUpdated)
    }

    override fun getDialogId(): Int {
        return 0
    }

    fun viewModelObserve() {
        viewModel.responseLiveData.observe(
            viewLifecycleOwner,
            object : Observer<HistoryListViewModel.NoteVersionModelBean> {
                override fun onChanged(bean: HistoryListViewModel.NoteVersionModelBean) {
                    Timber.d("NoteVersionFragment response observe ---- ${bean.isRefresh}")
                    // The offline toast is shown on every delivery, whether it succeeded or not.
                    if (Utils.isNetworkUnreachable(context)) {
                        val toast = ToastUtils.makeToast(
                            R.string.offline_check_your_connection,
                            Toast.LENGTH_LONG
                        )
                        toast.show()
                    }
                    // On a refresh the spinner stops first, and a failed refresh empties the list.
                    if (bean.isRefresh) {
                        refreshNoteHistory.isRefreshing = false
                        if (!bean.success) {
                            adapter.list = ArrayList()
                            adapter.notifyDataSetChanged()
                            // Returning here leaves noteVersionResponse at its previous value, so
                            // the scroll listener still uses the old more flag.
                            return
                        }
                        bean.response?.let {
                            // This list object is replaced here, and later load-more pages are
                            // appended to it.
                            adapter.list = it.data
                        }
                    } else {
                        // A failed page leaves the list as it was and resets the footer, so
                        // scrolling to the bottom again retries the same cursor.
                        if (!bean.success) {
                            adapter.resetFooterText()
                            return
                        }
                        bean.response?.let {
                            adapter.list.addAll(it.data)
                        }
                    }
                    // 刷新底部提示文本
                    bean.response?.let {
                        if (it.more) {
                            adapter.resetFooterText()
                        } else {
                            adapter.noMoreFooterText()
                        }
                    }
                    // Kept for the scroll listener's more check.
                    noteVersionResponse = bean.response
                    adapter.notifyDataSetChanged()
                }
            })
    }
}
