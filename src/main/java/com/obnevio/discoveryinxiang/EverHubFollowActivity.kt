/*
 * Shows a paged list of follow relationships, either for the signed-in account or for another
 * user, fetched from a follower endpoint and shown in a RecyclerView. onCreate reads the launch
 * extras into fields and wires the views. It then calls handleRequestListData, which checks
 * connectivity and calls requestListData; that request's callback passes the parsed response to
 * analysisFollowersResponse, which fills or creates the adapter and may start the next page. Two
 * fields are shared state: mPaginationBreak holds the server's page-break token for the next
 * request, and mIsLoading blocks overlapping requests. When nothing comes back, an empty-state
 * layout is inflated from a stub, with a share or follow button chosen by page type.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.net.EverHubFollowRequest
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.adapter.EverHubFollowAdapter
import com.obnevio.discoveryinxiang.util.EverHubTrack
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.discoveryinxiang.view.CustomLayoutManager
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import ext.kotlin.toInt
import org.jetbrains.anko.internals.AnkoInternals

class EverHubFollowActivity : EvernoteActivity(),
        ShareDialogFragment.onSyncGenerateCardClickListener {

    /**
     * Returns the bitmap that startSelfFollow registered against the launch intent with
     * EverHubUtil.addBitmap, since it clears the bitmap from the ShareInfo before putting that
     * into the extras.
     */
    override fun onGenerateCardClick(): Bitmap? {
        return if (intent == null) {
            null
        } else {
            EverHubUtil.getBitmap(this.intent)
        }
    }


    /**
     * Set by requestListData and cleared in both of its callbacks; refreshListData also checks it,
     * so a refresh cannot overlap a request that is in flight.
     */
    private var mIsLoading = false
    private var mLayoutManager: LinearLayoutManager? = null
    private var mEmptyView: View? = null
    private var mFollowAdapter: EverHubFollowAdapter? = null
    /**
     * Stays PAGE_TYPE_FOLLOW_ME when the intent has no page type. It selects the title, the empty
     * text and button, the isReversed flag, and whether encryptedUserId is sent.
     */
    private var mPageType: Int = PAGE_TYPE_FOLLOW_ME
    /**
     * A null token means the next request asks for the first page. Each response overwrites it,
     * and refreshListData clears it.
     */
    private var mPaginationBreak: String? = null
    private var mEncryptedUserId: String? = null
    private var mUserId: String? = null
    private var mShareInfo: ShareInfo? = null
    private var mShareUserInfo: EverHubShareUserInfo? = null
    /**
     * Decides whether the next tap on the empty-state follow button unfollows; it is updated from
     * the follow status the server returns.
     */
    private var mIsUnfollow = false

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_follow)

        initIntent(intent)
        initView()
        handleRequestListData()

        // Logs pv_watchlist for page types 3 and 4 and pv_fanlist otherwise, tagged other for
        // types 2 and 4 and self for the rest.
        EverHubTrack.trackSocial(if (isReversed()) "pv_watchlist" else "pv_fanlist"
            , if (isVisitOthers(mPageType)) "other" else "self", mUserId)
    }

    private fun initIntent(intent: Intent?) {
        intent?.let {
            // With a null intent every field keeps its default. The as? casts turn an extra of the
            // wrong type into null instead of throwing.
            mPageType = it.getIntExtra(PAGE_TYPE_PARAM_KEY, PAGE_TYPE_FOLLOW_ME)
            if (it.hasExtra(ENCRYPT_USER_ID_PARAM_KEY)) {
                mEncryptedUserId = it.getStringExtra(ENCRYPT_USER_ID_PARAM_KEY)
            }
            if (it.hasExtra(SHARE_INFO_PARAM_KEY)) {
                mShareInfo = it.getSerializableExtra(SHARE_INFO_PARAM_KEY) as? ShareInfo
            }
            if (it.hasExtra(USER_ID_PARAM_KEY)) {
                mUserId = it.getStringExtra(USER_ID_PARAM_KEY)
            }
            if (it.hasExtra("share_user_model")) {
                mShareUserInfo = it.getSerializableExtra("share_user_model") as? EverHubShareUserInfo
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = getTitleByPageType()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@EverHubFollowActivity.finish()
        }
        val pullToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        pullToRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh)
        // Pull-to-refresh and the refresh text view both go through refreshListData, so both get
        // its in-flight guard.
        pullToRefreshLayout.setOnRefreshListener { refreshListData() }
        findViewById<TextView>(R.id.refresh).setOnClickListener { refreshListData() }
    }

    /**
     * The error group and the list container are shown mutually exclusively.
     */
    private fun changeErrorViewVisibility(visible: Boolean) {
        findViewById<Group>(R.id.error_layout)?.let {
            changeViewVisibility(it, visible)
        }
        changeViewVisibility(findViewById(R.id.pull_to_refresh_container), !visible)
    }

    private fun changeRefreshState(visible: Boolean) {
        if (visible) {
            // The spinner is shown only for a first-page request. Later pages load without it,
            // while hiding it is unconditional.
            if (isRequestFirstPage()) {
                findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
                    .isRefreshing = true
            }
        } else {
            findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
                .apply {
                    if (isRefreshing) {
                        isRefreshing = false
                    }
                }
        }
    }

    private fun isRequestFirstPage(): Boolean {
        // True when no adapter exists yet or its data is empty, as after refreshListData clears
        // it.
        return mFollowAdapter?.data?.let {
            it.isEmpty()
        } ?: true
    }

    private fun changeEmptyViewVisibility(visible: Boolean) {
        if (visible) {
            // The first time the empty view is needed, the stub is inflated; later calls only
            // toggle the view that was kept.
            mEmptyView?.run {
                changeViewVisibility(this, true)
            } ?: run {
                initEmptyView()
            }
        } else {
            mEmptyView?.run {
                changeViewVisibility(this, false)
            }
        }
        // The list is hidden whenever the empty view is shown, and shown again when the empty view
        // is hidden.
        changeViewVisibility(findViewById<RecyclerView>(R.id.rv_follow), !visible)
    }

    /**
     * Ignores null views and writes visibility only when it actually changes.
     */
    private fun changeViewVisibility(view: View?, visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        view?.let {
            if (view.visibility != visibility) {
                view.visibility = visibility
            }
        }
    }

    /**
     * Runs once, on the first non-empty page; later pages reuse this adapter through resetData or
     * addData.
     */
    private fun initAdapter(users: List<EverHubFollowUser>, nextPage: Boolean) {
        val followList = findViewById<RecyclerView>(R.id.rv_follow)
        mLayoutManager = CustomLayoutManager(this)
        followList.layoutManager = mLayoutManager
        mFollowAdapter = EverHubFollowAdapter().apply {
            addData(users, nextPage)
        }
        // Every scroll state change re-checks whether the end of the list is visible, which drives
        // infinite loading.
        followList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                checkIfLoadNextPage()
            }
        })
        followList.adapter = mFollowAdapter
    }

    private fun initEmptyView() {
        // After inflate() the stub is removed from the hierarchy, so this lookup finds nothing on
        // a later call.
        val emptyStateView: ViewStub? = findViewById(R.id.empty_state_view_stub)
        emptyStateView?.let { stub ->
            stub.layoutResource = R.layout.empty_ever_hub_follow
            mEmptyView = stub.inflate()
            // Views of the inflated layout are looked up from the activity, the stub is gone after inflate()
            findViewById<TextView>(R.id.tv_msg)?.text = getEmptyText()
            // The invite button is shown and wired only when getEmptyButtonText gives text;
            // otherwise it is hidden.
            getEmptyButtonText()?.let { text ->
                findViewById<FrameLayout>(R.id.fr_invite)?.run {
                    changeViewVisibility(this, true)
                    setOnClickListener(getEmptyButtonClickEvent())
                }
                findViewById<TextView>(R.id.tv_invite)?.text = text
            } ?: run {
                findViewById<FrameLayout>(R.id.fr_invite)?.run {
                    changeViewVisibility(this, false)
                }
            }
        }
    }

    private fun checkIfLoadNextPage() {
        // Without a page-break token there are no more pages, so nothing is checked.
        if (hasPaginationBreak()) {
            // Runs 50 ms later, letting the RecyclerView lay out new data or a new configuration
            // before visible positions are read.
            findViewById<RecyclerView>(R.id.rv_follow).postDelayed({
                mFollowAdapter?.data?.let { data ->
                    if (data.size > 0) {
                        mLayoutManager?.let {
                            // Position data.size lies one past the last user, so the request fires
                            // only when the row after the data is fully visible; with 20 users
                            // loaded that is position 20.
                            if (it.findLastCompletelyVisibleItemPosition() == data.size) {
                                handleRequestListData()
                            }
                        }
                    }
                }
            }, 50)
        }
    }

    private fun handleRequestListData() {
        // When offline, the error layout is shown and no request is sent.
        if (isNetworkUnreachable()) {
            changeErrorViewVisibility(true)
        } else {
            changeErrorViewVisibility(false)
            changeRefreshState(true)
            requestListData()
        }
    }

    private fun isNetworkUnreachable(): Boolean {
        return Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())
    }

    private fun refreshListData() {
        // Ignored while a request is in flight. Otherwise the token and data are cleared, so the
        // next request is a first page, the spinner shows, and the response goes through
        // resetData.
        if (mIsLoading) {
            return
        }
        mPaginationBreak = null
        mFollowAdapter?.apply {
            data.clear()
            notifyDataSetChanged()
        }
        handleRequestListData()
    }

    private fun getTitleByPageType(): String {
        // Any page type outside 1 to 4 falls back to R.string.empty.
        return getString(when (mPageType) {
            PAGE_TYPE_FOLLOW_ME -> {
                R.string.follow_me
            }
            PAGE_TYPE_FOLLOW_OTHER -> {
                R.string.follow_other
            }
            PAGE_TYPE_MINE_FOLLOW -> {
                R.string.mine_follow
            }
            PAGE_TYPE_OTHERS_FOLLOW -> {
                R.string.others_follow
            }
            else -> {
                R.string.empty
            }
        })
    }


    private fun getEmptyText(): String {
        return getString(when (mPageType) {
            PAGE_TYPE_FOLLOW_ME -> {
                R.string.none_follow_me
            }
            PAGE_TYPE_FOLLOW_OTHER -> {
                R.string.none_follow_other
            }
            PAGE_TYPE_MINE_FOLLOW -> {
                R.string.none_mine_follow
            }
            PAGE_TYPE_OTHERS_FOLLOW -> {
                R.string.none_others_follow
            }
            else -> {
                R.string.empty
            }
        })
    }

    private fun getEmptyButtonText(): String? {
        // Page type 1 gets a share button only when share info was passed, and type 2 gets a
        // follow button. Types 3 and 4 return null, which hides the button.
        return when (mPageType) {
            PAGE_TYPE_FOLLOW_ME -> {
                mShareInfo?.let {
                    getString(R.string.share_self)
                }
            }
            PAGE_TYPE_FOLLOW_OTHER -> {
                getString(R.string.follow_none)
            }
            else -> {
                null
            }
        }
    }

    private fun getEmptyButtonClickEvent(): View.OnClickListener? {
        // Matches getEmptyButtonText: type 1 opens the share dialog, type 2 follows the viewed
        // user, and other types get no listener.
        return when (mPageType) {
            PAGE_TYPE_FOLLOW_ME -> {
                View.OnClickListener {
                    showShareDialog()
                }
            }
            PAGE_TYPE_FOLLOW_OTHER -> {
                View.OnClickListener {
                    followUser()
                }
            }
            else -> {
                null
            }
        }
    }

    private fun hasPaginationBreak(): Boolean {
        // An empty token counts the same as none.
        return !mPaginationBreak.isNullOrEmpty()
    }

    private fun requestListData() {
        if (mIsLoading) {
            return
        }
        mIsLoading = true
        // Sends the account auth token, a page size of 20 and the isReversed flag converted with
        // toInt.
        val httpReq = HttpRequest.getInstance().get().url(EverHubFollowRequest.getRequestUrl(GET_FOLLOWERS))
                .header("auth", Global.accountManager().account.authToken)
                .param("pagination.pageSize", PAGE_SIZE.toString())
                .param("isReversed", isReversed().toInt().toString())

        // The page-break parameter is added only after a page has supplied a token.
        mPaginationBreak?.let {
            httpReq.param("pagination.pageBreak", it)
        }
        // encryptedUserId is sent only for other-user pages, types 2 and 4.
        if(isVisitOthers(mPageType)) {
            httpReq.param("encryptedUserId", mEncryptedUserId)
        }

        httpReq.enqueue(object : HttpRequestResponse() {
            override fun onSuccess(statusCode: Int, response: String?) {
                mIsLoading = false
                // A non-200 status or a null or empty body is shown as an error; otherwise the
                // body is parsed with Gson.
                if (statusCode != 200 || response == null || response.isEmpty()) {
                    showError()
                } else {
                    analysisFollowersResponse(Gson().fromJson(response, EverHubFollowListResponse::class.java))
                }
            }

            override fun onFailure(statusCode: Int, error: String?) {
                mIsLoading = false
                showError()
            }
        })
    }

    private fun isReversed(): Boolean {
        // True for page types 3 and 4. It is sent to the server and picks the tracking event in
        // onCreate.
        return mPageType == PAGE_TYPE_MINE_FOLLOW || mPageType == PAGE_TYPE_OTHERS_FOLLOW
    }


    private fun showError() {
        changeRefreshState(false)
        changeErrorViewVisibility(true)
    }

    private fun analysisFollowersResponse(resp: EverHubFollowListResponse) {
        changeRefreshState(false)
        val followUsers = resp.follower
        // Handles a non-empty page of users; an empty or missing list goes to the else branch.
        if (followUsers != null && !followUsers.isEmpty()) {
            changeEmptyViewVisibility(false)
            // nextPage is true only for a non-empty token: a token of "" or null gives false.
            val nextPage = resp.pagination?.pageBreak?.let {
                it.isNotEmpty()
            } ?: false
            // The token is stored even when null, which stops checkIfLoadNextPage from loading
            // further.
            mPaginationBreak = resp.pagination?.pageBreak
            mFollowAdapter?.let {
                // Empty adapter data means this is a first page after a refresh, so it replaces
                // the data; otherwise it is appended.
                if (it.data.isEmpty()) {
                    it.resetData(followUsers, nextPage)
                } else {
                    it.addData(followUsers, nextPage)
                }
            } ?: run {
                initAdapter(followUsers, nextPage)
            }
            // Checked again at once because a short page may leave the end visible without any
            // scrolling.
            checkIfLoadNextPage()
        } else {
            // An empty page shows the empty view only if nothing is loaded yet; with earlier pages
            // present it just ends loading more on the adapter.
            mFollowAdapter?.apply {
                if (data != null && data.isEmpty()) {
                    changeEmptyViewVisibility(true)
                } else {
                    loadMoreFinished(false)
                }
            } ?: run {
                changeEmptyViewVisibility(true)
            }
        }
    }

    private fun followUser() {
        // Does nothing without an encrypted user id, which only other-user launches carry.
        mEncryptedUserId?.let {
            var progressLoading = findViewById<ProgressBar>(R.id.progress_loading)
            // A visible progress bar means a follow call is in flight, so further taps are
            // ignored.
            if (progressLoading.visibility == View.VISIBLE) {
                return
            }
            showLoading(true)

            EverHubTrack.trackClickFollow(mIsUnfollow, mUserId, "nullfan")

            // A null status leaves the button as it is, but the loading state is still cleared
            // afterwards.
            EverHubFollowRequest.follow(it, mIsUnfollow, true) { followStatus ->
                followStatus?.apply {
                    val state = EverHubFollowButton.convertFollowStatusToButtonState(this.isFollowing, this.isFollowed)
                    findViewById<TextView>(R.id.tv_invite)?.let {
                        EverHubFollowButton.setFollowTextStyleByState(it, state)
                    }
                    findViewById<FrameLayout>(R.id.fr_invite).setBackgroundResource(EverHubFollowButton.getFollowBg(state
                        , R.drawable.ic_bg_ever_hub_default, R.drawable.ic_bg_ever_hub_invite))
                    mIsUnfollow = EverHubFollowButton.isDoUnFollowed(state)
                }
                showLoading(false)
            }
        }
    }

    /**
     * Swaps the progress bar and the invite text inside the button.
     */
    private fun showLoading(show: Boolean) {
        var progressLoading = findViewById<ProgressBar>(R.id.progress_loading)
        progressLoading.visibility = if (show) View.VISIBLE else View.GONE
        var tvInvite = findViewById<TextView>(R.id.tv_invite)
        tvInvite.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun showShareDialog() {
        // Does nothing without share info, which only startSelfFollow supplies.
        mShareInfo?.apply {
            enableDisplayMiniAppOnWxMsg()
            setFromFollowListNoFans()

            EverHubTrack.trackClickShareNoFans("click_share_button")

            ShareDialogFragment.startShareDialogFragment(this@EverHubFollowActivity,
                this, mShareUserInfo,
                intArrayOf(R.id.share_to_homepage_layout, R.id.dialog_share_report, R.id.dialog_share_stop),
                R.string.homepage_share_to, true, "")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The visible range can change with the new configuration, so the end of the list is
        // checked again.
        checkIfLoadNextPage()
    }


    companion object {

        const val SHARE_INFO_PARAM_KEY = "share_info"

        const val USER_ID_PARAM_KEY = "user_id"

        const val PAGE_TYPE_FOLLOW_ME = 1

        const val PAGE_TYPE_FOLLOW_OTHER = 2

        const val PAGE_TYPE_MINE_FOLLOW = 3

        const val PAGE_TYPE_OTHERS_FOLLOW = 4

        const val PAGE_TYPE_PARAM_KEY = "page_type"

        const val ENCRYPT_USER_ID_PARAM_KEY = "encrypt_user_id"

        /**
         * The number of users asked for in each request.
         */
        const val PAGE_SIZE = 20

        /**
         * Path passed to EverHubFollowRequest.getRequestUrl for every list request.
         */
        const val GET_FOLLOWERS = "public/blog-user/follower"

        /**
         * A null context makes this a no-op. block runs on the intent after the page type and user
         * id are set and before the activity starts.
         */
        fun startFollow(ctx: Context?, @IntRange(from = PAGE_TYPE_FOLLOW_ME.toLong(), to = PAGE_TYPE_OTHERS_FOLLOW.toLong()) pageType: Int,
                        userId: String?, block: Intent.() -> Unit) {
            ctx?.let {
                val intent = AnkoInternals.createIntent(it, EverHubFollowActivity::class.java,
                        arrayOf(PAGE_TYPE_PARAM_KEY to pageType,
                        USER_ID_PARAM_KEY to userId))
                intent.block()
                it.startActivity(intent)
            }
        }

        fun startOthersFollow(ctx: Context?, pageType: Int, userId: String, encryptedUserId: String? = null) {
            // Other-user page types 2 and 4 throw without an encrypted id, because requestListData
            // and followUser depend on it.
            if (isVisitOthers(pageType) && encryptedUserId == null) {
                throw IllegalArgumentException("when look others follow page , " + "encryptedUserId  is required ")
            }
            startFollow(ctx, pageType, userId) {
                if (encryptedUserId != null) {
                    putExtra(ENCRYPT_USER_ID_PARAM_KEY, encryptedUserId)
                }
            }
        }

        fun startSelfFollow(ctx: Context?, pageType: Int, shareInfo: ShareInfo? = null,
                            shareUserInfo: EverHubShareUserInfo? = null) {
            // Uses the signed-in account's user id, so the self pages need no encrypted id.
            startFollow(ctx, pageType, Global.accountManager().account.userId.toString()) {
                shareInfo?.let { shareInfo ->
                    shareInfo.bmp?.let {
                        // The bitmap is moved out of the ShareInfo before it goes into the extras;
                        // onGenerateCardClick reads it back by intent.
                        EverHubUtil.addBitmap(this@startFollow, it)
                        shareInfo.bmp = null
                    }
                    putExtra(SHARE_INFO_PARAM_KEY, shareInfo)
                }
                shareUserInfo?.let {
                    putExtra("share_user_model", it)
                }
            }
        }

        /**
         * True for page types 2 and 4, which show another user's lists.
         */
        fun isVisitOthers(pageType: Int): Boolean {
            return pageType == PAGE_TYPE_OTHERS_FOLLOW || pageType == PAGE_TYPE_FOLLOW_OTHER
        }
    }


}
