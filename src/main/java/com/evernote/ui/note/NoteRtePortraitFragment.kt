/*
 * Shows the avatars of users present on a note as an overlapping horizontal strip. changePortraits
 * diffs the incoming user list against the adapter's list and picks one path. New users have their
 * profiles fetched and are prepended. Otherwise a departed user is briefly reinserted so
 * RtePortraitLayoutManager can animate its removal, or the strip is simply redrawn. A count badge
 * pulses when more than three users are present. Tapping an avatar or the badge opens a detail
 * popup, which every list update dismisses first. For non-history notes a connectivity receiver
 * dims avatars while offline.
 */
package com.evernote.ui.note

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.tracker.GATracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.PortraitDataBean
import com.evernote.util.KeyboardUtil
import com.evernote.util.ToastUtils
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger

/**
 * newInstance and onCreateView use the same key as a literal string.
 */
const val EXTRA_IS_HISTORY_NOTE = "EXTRA_IS_HISTORY_NOTE"

class NoteRtePortraitFragment : EvernoteFragment() {

    lateinit var portraitContainer: RelativeLayout
    lateinit var portraitRV: RecyclerView
    lateinit var portraitMore: TextView
    lateinit var adapter: RtePortraitAdapter
    lateinit var layoutManager: RtePortraitLayoutManager
    /**
     * Stays null when the fragment has no arguments. In that case no network receiver is
     * registered or unregistered.
     */
    @JvmField
    var isHistoryNote: Boolean? = false
    @JvmField
    var intentFilter: IntentFilter? = null
    @JvmField
    var networkChangeReceiver: NetworkChangeReceiver? = null
    lateinit var animator: ObjectAnimator
    /**
     * The last detail popup shown. It is kept so that list updates can dismiss it.
     */
    @JvmField
    var window: PopupWindow? = null
    /**
     * Set by changePortraits and used only as tracking data when an avatar is tapped.
     */
    @JvmField
    var noteGuid: String? = null


    interface NetWorkChangeCallback {

        fun stateChanged(isAvailable: Boolean)
    }

    /**
     * Example: adapter holds [A,B,C] and the reversed input is [C,D]. Then addList=[D], the kept
     * list is [C], and deleteList=[A,B], so the adapter is cut to [C]. Because additions win, D is
     * fetched and A and B vanish without animation. Only one branch runs per call.
     */
    @Synchronized
    fun changePortraits(list: MutableList<UserInfo>, noteGuid: String) {
        this.noteGuid = noteGuid
        // Reverses the caller's list in place, so the caller sees the reordered list afterwards.
        list.reverse()
        val original = adapter.list
        // 添加的集合
        val addList = list.filterNot { original.contains(it) }
        // 保留的集合
        val removeList = original.filter { list.contains(it) }
        // 需要删除的集合
        val deleteList = original.filterNot { list.contains(it) }
        // 更新原始的集合
        adapter.list = removeList.toMutableList()
        if (addList.isNotEmpty()) {
            pullPortraitsFromServer(addList)
        } else if (deleteList.isNotEmpty()) {
            deleteUserUI(deleteList, original, list)
        } else {
            remainUI(list)
        }
    }

    /**
     * Only the first departed user is reinserted at its old index. The layout manager then
     * animates it out, and its remove callback deletes it from the list. Example: the original
     * list is [A,B,C], the kept list is [A,C], and B left. B goes back in at index 1, giving
     * [A,B,C], and removal is animated at 1. If C left instead, index 2 is not below size 2, so C
     * is appended.
     */
    fun deleteUserUI(deleteList: List<UserInfo>, originList: List<UserInfo>, list: List<UserInfo>) {
        // Adapter and view changes are posted to the main thread. requireActivity throws if the
        // fragment is detached.
        requireActivity().runOnUiThread {
            if (window != null && window!!.isShowing) {
                window?.dismiss()
            }
            val removeUser = deleteList.first()
            val insertPosition = originList.indexOf(removeUser)
            val listSize = adapter.list.size
            if (insertPosition < listSize) {
                adapter.list.add(originList.indexOf(removeUser), removeUser)
            } else {
                adapter.list.add(removeUser)
            }

            val removePosition = adapter.list.indexOf(removeUser)
            Timber.d("##### AwarenessChangeEvent changePortraits removePosition == $removePosition")
            layoutManager.setAnimator(RtePortraitLayoutManager.Operation.REMOVE, removePosition)
            refreshMoreUI(list)
        }
    }

    /**
     * Nothing was added or removed, so the kept list is redrawn without animation.
     */
    fun remainUI(list: List<UserInfo>) {
        requireActivity().runOnUiThread {
            if (window != null && window!!.isShowing) {
                window?.dismiss()
            }
            layoutManager.setAnimator(RtePortraitLayoutManager.Operation.NONE)
            adapter.notifyDataSetChanged()
            refreshMoreUI(list)
        }
    }

    /**
     * New users are prepended. distinct keeps the first occurrence, so any duplicate already in
     * the list collapses onto the new entry at the front. activity?. silently skips the update
     * when the fragment is detached.
     */
    @Synchronized
    fun getAvatarCompleted(list: List<UserInfo>) {
        activity?.runOnUiThread {
            if (window != null && window!!.isShowing) {
                window?.dismiss()
            }
            adapter.list.addAll(0, list)
            adapter.list = adapter.list.distinct().toMutableList()
            adapter.notifyDataSetChanged()
            layoutManager.setAnimator(RtePortraitLayoutManager.Operation.ADD)
            refreshMoreUI(adapter.list)
        }
    }

    /**
     * Sends one profile GET per new user and counts finished requests in an AtomicInteger, because
     * the callbacks may arrive in any order. The request that brings the count to addList.size
     * triggers getAvatarCompleted once. Example: with 3 users, the third response triggers it,
     * whether it succeeded or failed.
     */
    @Synchronized
    fun pullPortraitsFromServer(addList: List<UserInfo>) {
        val index = AtomicInteger(0)
        addList.forEach { userInfo ->
            val token = account.info().authToken
            HttpRequest.getInstance().get().header("auth", token).param("userId", userInfo.userID.toString()).url(account.info().serviceUrl + "/third/profile/public/restful/public-user-profile").enqueue(object : HttpRequestResponse() {

                override fun onSuccess(statusCode: Int, response: String) {
                    val userProfile = Gson().fromJson(response, PortraitDataBean::class.java).userProfile
                    if (userProfile != null) {
                        Timber.d("##### AwarenessChangeEvent pullPortraitsFromServer userProfile")
                        // Matches the profile to users by comparing the profile's numeric userId
                        // as a string with UserInfo.userID.
                        val list = addList.filter { userProfile.userId.toString() == it.userID }
                        list.forEach {
                            Timber.d("##### AwarenessChangeEvent pullPortraitsFromServer ======== ${userProfile.avatarUrl}")
                            it.avatarUrl = userProfile.avatarUrl
                            it.name = userProfile.nickname
                        }
                    }
                    if (index.incrementAndGet() >= addList.size) {
                        getAvatarCompleted(addList)
                    }
                }

                // Failures still count toward completion, so a user whose fetch failed is added
                // with the info it already had.
                override fun onFailure(statusCode: Int, error: String) {
                    if (index.incrementAndGet() >= addList.size) {
                        getAvatarCompleted(addList)
                    }
                }
            })
        }
    }

    override fun getFragmentName(): String {
        return NoteRtePortraitFragment::class.java.name
    }

    /**
     * Must run before changePortraits or any other call that touches adapter or layoutManager,
     * because both are lateinit.
     */
    fun initRecyclerView() {
        layoutManager = RtePortraitLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.HORIZONTAL
        portraitRV.layoutManager = layoutManager
        adapter = RtePortraitAdapter(requireContext())
        portraitRV.adapter = adapter
        adapter.itemClickListener = (object : RtePortraitAdapter.ItemClickListener {
            override fun click(position: Int) {
                KeyboardUtil.hideKeyboardWithContentView(mActivity)
                window = PortraitPopupWindowUtil.showPortraitDetailPopup(requireContext(), portraitContainer, adapter.list)
                GATracker.trackEvent("RTE", "show_avatar_window", "", "note_id=$noteGuid,user_id=${account.userId}")
            }
        })
        // The layout manager reports the end of its animations here. After an add the strip is
        // refreshed and relaid out. After a remove, the item reinserted by deleteUserUI is dropped
        // from the list.
        layoutManager.callBack = (object : RtePortraitLayoutManager.CallBack {
            override fun addFinish() {
                Timber.d("##### AwarenessChangeEvent callback addFinish")
                adapter.notifyDataSetChanged()
                portraitRV.requestLayout()
            }

            override fun remove(position: Int) {
                Timber.d("##### AwarenessChangeEvent callback position = $position")
                // Skips positions past the end, which can happen if the list shrank before the
                // animation finished.
                if (position > adapter.list.size - 1) {
                    return
                }
                adapter.list.removeAt(position)
                adapter.notifyDataSetChanged()
            }
        })
    }

    fun initDrawing() {
        // Reverse the drawing order so earlier portraits are drawn on top
        portraitRV.setChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }
        portraitRV.invalidate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.include_note_header_layout_portrait, container, false)
        portraitContainer = view.findViewById(R.id.portraitContainer)
        portraitRV = view.findViewById(R.id.portraitRV)
        portraitMore = view.findViewById(R.id.portraitMore)
        portraitMore.setOnClickListener {
            window = PortraitPopupWindowUtil.showPortraitDetailPopup(requireContext(), portraitContainer, adapter.list)
        }
        // The badge fades out and back in over one second each time refreshMoreUI shows it.
        animator = ObjectAnimator.ofFloat(portraitMore, "alpha", 1f, 0f, 1f)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()
        initRecyclerView()
        initDrawing()
        // Only non-history notes listen for connectivity. onDestroy checks the same condition
        // before unregistering.
        isHistoryNote = arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false)
        isHistoryNote?.let {
            Timber.d("####### isHistoryNote: $isHistoryNote")
            if (!it) {
                registerNetWorkReceiver()
            }
        }
        return view
    }


    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Example: with 5 users the badge reads "5", is shown and pulses. With 3 it is hidden,
     * although its text is still updated.
     */
    fun refreshMoreUI(list: List<UserInfo>) {
        if (list.size > 3) {
            portraitMore.visibility = View.VISIBLE
            portraitMore.text = "${list.size}"
            animator.start()
        } else {
            portraitMore.visibility = View.GONE
            portraitMore.text = "${list.size}"
        }
        portraitRV.requestLayout()
    }

    /**
     * Registered on the host activity, so it must be unregistered from that same activity.
     */
    fun registerNetWorkReceiver() {
        intentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        networkChangeReceiver = NetworkChangeReceiver(object : NetWorkChangeCallback {
            override fun stateChanged(isAvailable: Boolean) {
                // The offline toast appears only while the fragment is resumed, but the adapter is
                // re-dimmed in every state.
                val isResume = lifecycle.currentState === Lifecycle.State.RESUMED
                Timber.d("###### registerNetWorkReceiver isAvailable: $isAvailable ,,isResume: $isResume")
                if (!isAvailable) {
                    if (isResume) {
                        ToastUtils.makeToast(R.string.network_offline_error, Toast.LENGTH_LONG).show()
                    }
                }
                adapter.netWorkAvailable = isAvailable
                adapter.notifyDataSetChanged()
            }
        })
        requireActivity().registerReceiver(networkChangeReceiver, intentFilter)
    }

    /**
     * The null check covers a fragment whose receiver was never created.
     */
    fun unRegisterNetWorkReceiver() {
        if (networkChangeReceiver != null) {
            requireActivity().unregisterReceiver(networkChangeReceiver)
        }
    }

    override fun onDestroy() {
        if (isHistoryNote != null && isHistoryNote == false) {
            unRegisterNetWorkReceiver()
        }
        super.onDestroy()
    }

    /**
     * Reads the active network from the application-level ConnectivityManager. No active network
     * or an unavailable one reports false. Exceptions while querying are logged and no state
     * change is reported.
     */
    class NetworkChangeReceiver(var callback: NetWorkChangeCallback?) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val connectionManager = (Evernote.getEvernoteApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
            try {
                val networkInfo = connectionManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) {
                    callback?.stateChanged(true)
                } else {
                    callback?.stateChanged(false)
                }
            } catch (e: java.lang.Exception) {
                Timber.d("###### e = ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Stores the history flag in arguments so onCreateView can decide whether to watch
         * connectivity.
         */
        fun newInstance(isHistoryNote: Boolean): NoteRtePortraitFragment {
            val fragment = NoteRtePortraitFragment()
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_IS_HISTORY_NOTE", isHistoryNote)
            fragment.arguments = bundle
            return fragment
        }
    }

}
