/*
 * A follow button view that inflates its own layout, turns the two follow flags from the server
 * into one of four button states, and restyles its text, text color, start icon and background
 * from that state. The companion helpers do the state-to-resource mapping and can style any
 * TextView. A tap, ignored while loading, shows a spinner, tracks the click and sends a follow or
 * unfollow request chosen from currentState. The reply then restores the text, applies the new
 * state and notifies the registered callback. Until mEncryptedUserId is set, by the setters below
 * or directly, taps do nothing.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.net.EverHubFollowRequest
import com.obnevio.discoveryinxiang.util.EverHubTrack
import com.obnevio.everconnection.R

class EverHubFollowButton : FrameLayout {

    companion object {
        /**
         * 关注状态：
         * 1. 互不关注
         * 2. 已关注对方
         * 3. 对方已关注我（可回关）
         * 4. 互相关注
         */
        const val FOLLOW_STATE_NONE = 1
        const val FOLLOW_STATE_FOLLOWED = 2
        const val FOLLOW_STATE_FOLLOW_BACK = 3
        const val FOLLOW_STATE_BOTH = 4

        fun convertFollowStatusToButtonState(
            isFollowing: Boolean?,
            isFollowed: Boolean?
        ): Int {
            // Null flags count as false: following only gives 2, followed only gives 3, both give
            // 4, neither gives 1.
            return if (isFollowing == true) {
                if (isFollowed == true) {
                    FOLLOW_STATE_BOTH
                } else {
                    FOLLOW_STATE_FOLLOWED
                }
            } else {
                if (isFollowed == true) {
                    FOLLOW_STATE_FOLLOW_BACK
                } else {
                    FOLLOW_STATE_NONE
                }
            }
        }

        /**
         * Unknown states fall back to the same color as NONE and FOLLOW_BACK.
         */
        fun getFollowTextColor(state: Int) = when (state) {
            FOLLOW_STATE_NONE, FOLLOW_STATE_FOLLOW_BACK -> com.obnevio.album.R.color.yxcommon_day_ffffff
            FOLLOW_STATE_FOLLOWED, FOLLOW_STATE_BOTH -> R.color.ever_hub_follow_color
            else -> com.obnevio.album.R.color.yxcommon_day_ffffff
        }

        fun getFollowBg(
            state: Int?,
            defaultBg: Int = R.drawable.bg_ever_hub_followed,
            activeBg: Int = R.drawable.bg_ever_hub_follow
        ): Int {
            // A null state picks defaultBg, so the loading look from showLoading uses the followed
            // background.
            return when (state) {
                FOLLOW_STATE_FOLLOWED, FOLLOW_STATE_BOTH -> defaultBg
                FOLLOW_STATE_FOLLOW_BACK, FOLLOW_STATE_NONE -> activeBg
                else -> defaultBg
            }
        }

        fun getFollowDrawStart(
            state: Int
        ): Int {
            // 0 clears the start drawable when passed to setCompoundDrawablesWithIntrinsicBounds,
            // so only NONE and FOLLOW_BACK show the icon.
            return when (state) {
                FOLLOW_STATE_FOLLOWED -> 0
                FOLLOW_STATE_FOLLOW_BACK, FOLLOW_STATE_NONE -> R.drawable.ic_ever_hub_follow
                else -> 0
            }
        }

        fun TextView.setFollowTextStyleByState(state: Int) {
            text = getFollowText(state, resources)
            setTextColor(ContextCompat.getColor(context, getFollowTextColor(state)))
            setCompoundDrawablesWithIntrinsicBounds(getFollowDrawStart(state), 0, 0, 0)
        }

        /**
         * On the JVM the extension above and this function would both become
         * setFollowTextStyleByState(TextView, int), so this one is renamed to avoid the signature
         * clash.
         */
        @JvmName("setFollowTextStyleByStateOf")
        fun setFollowTextStyleByState(textView: TextView, state: Int) = textView.setFollowTextStyleByState(state)

        fun getFollowText(
            state: Int,
            resource: Resources
        ): String {
            return when (state) {
                FOLLOW_STATE_NONE -> R.string.follow_none
                FOLLOW_STATE_FOLLOWED -> R.string.followed
                FOLLOW_STATE_FOLLOW_BACK -> R.string.follow_back
                FOLLOW_STATE_BOTH -> R.string.follow_both
                else -> R.string.follow_none
            }.let {
                resource.getString(it)
            }
        }

        /**
         * True for states 2 and 4. A tap in these states sends an unfollow request and passes true
         * to the click callback.
         */
        fun isDoUnFollowed(currentState: Int): Boolean {
            return currentState == FOLLOW_STATE_FOLLOWED || currentState == FOLLOW_STATE_BOTH
        }
    }

    lateinit var tvFollow: TextView
    lateinit var progressLoading: ProgressBar
    lateinit var frameContainer: FrameLayout

    var mEncryptedUserId: String? = null
    var mUserId: String? = null
    var currentState: Int = FOLLOW_STATE_NONE

    /**
     * Invoked only after a non-null response, with whether the finished request was an unfollow.
     */
    var mBlock: ((isDoUnFollowed: Boolean) -> Unit)? = null

    /**
     * 判断 loading 是否展示
     */
    fun isLoadingShow(): Boolean {
        return progressLoading.visibility == View.VISIBLE
    }

    /**
     * 展示 loading
     */
    fun showLoading() {
        // Swaps in the default background while the text is hidden. setFollowState puts the state
        // background back once the reply arrives.
        changeBg(null)
        tvFollow.visibility = View.INVISIBLE
        progressLoading.visibility = View.VISIBLE
    }

    /**
     * 隐藏 loading
     */
    fun dismissLoading() {
        tvFollow.visibility = View.VISIBLE
        progressLoading.visibility = View.GONE
    }

    fun changeBg(state: Int?) {
        frameContainer.let {
            it.setBackgroundResource(getFollowBg(state))
        }
    }


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.btn_ever_hub_follow, this, true)
        // Must run before any other method, since the lateinit views are assigned here. Earlier
        // access throws UninitializedPropertyAccessException.
        initView()
    }

    fun initView() {
        tvFollow = findViewById(R.id.tv_follow)
        progressLoading = findViewById(R.id.progress_loading)
        frameContainer = findViewById(R.id.fr_follow)
        tvFollow.setOnClickListener {
            // Ignores taps while a request is in flight, so one button never sends two overlapping
            // requests.
            if (!isLoadingShow()) {
                handleFollowRequest()
            }
        }
    }

    /**
     * 点击后发送关注请求
     */
    fun handleFollowRequest() {
        // With no encrypted id, nothing happens: no loading, no tracking, no request.
        mEncryptedUserId?.let {
            //点击后需要进入loading 状态，请求结束再退出loading
            showLoading()
            // Fixed before the request so the callback reports what was sent, even though the
            // reply changes currentState.
            val unFollowed = isDoUnFollowed(currentState)
            EverHubTrack.trackClickFollow(unFollowed, mUserId)
            EverHubFollowRequest.follow(
                it,
                unFollowed,
                true
            ) { response ->
                dismissLoading()
                // A null response keeps currentState but reapplies it, which restores the
                // background that showLoading replaced.
                setStateByResponse(response, mEncryptedUserId, mUserId)
                response?.let { mBlock?.invoke(unFollowed) }
            }
        }
    }

    /**
     * 设置点击关注后的回调
     */
    fun setFollowClickedEvent(block: ((isDoUnFollowed: Boolean) -> Unit)?) {
        mBlock = block
    }

    /**
     * 根据接口响应状态，设置 UI 状态。
     */
    fun setStateByResponse(
        followStatusResponse: EverHubGetFollowStatusResponse?,
        encryptedUserId: String?,
        userId: String?
    ) {
        //设置当前用户的 UserId
        this.mEncryptedUserId = encryptedUserId
        this.mUserId = userId
        // A missing response re-renders the previous state instead of guessing a new one.
        if (followStatusResponse == null) {
            setFollowState(currentState)
        } else {
            setStateByFollowState(
                followStatusResponse.isFollowing,
                followStatusResponse.isFollowed,
                encryptedUserId,
                userId
            )
        }

    }

    /**
     * 根据 [isFollowing] [isFollowed]，设置 UI 状态，
     * @param encryptedUserId 加密UserId
     * @param userId 用户ID
     */
    fun setStateByFollowState(
        isFollowing: Boolean,
        isFollowed: Boolean,
        encryptedUserId: String?,
        userId: String?
    ) {
        this.mEncryptedUserId = encryptedUserId
        this.mUserId = userId
        val buttonState = convertFollowStatusToButtonState(isFollowing, isFollowed)
        setFollowState(buttonState)
    }

    /**
     * 设置 当前 状态。
     */
    private fun setFollowState(@IntRange(
        from = FOLLOW_STATE_NONE.toLong(),
        to = FOLLOW_STATE_BOTH.toLong()
    ) state: Int) {
        // @IntRange only guides lint. Values outside 1..4 still get stored and fall through to the
        // else branches of the helpers.
        this.currentState = state
        tvFollow.setFollowTextStyleByState(state)
        changeBg(state)
    }
}
