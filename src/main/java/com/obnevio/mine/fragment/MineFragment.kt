package com.obnevio.mine.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceActivity
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.config.constants.PromotionConstants
import com.evernote.edam.type.ServiceLevel
import com.evernote.engine.EngineUrlHelper
import com.evernote.properties.ReleaseProperties
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.Utils
import com.evernote.ui.phone.NavigationManager
import com.evernote.ui.tiers.HighestServiceLevelProxy
import com.evernote.ui.widget.RoundedFrameLayout
import com.evernote.util.BillingCycleEndHelper
import com.evernote.util.ColorUtil
import com.evernote.util.Global
import com.evernote.util.MemoryStatus
import com.evernote.util.TextUtil
import com.evernote.util.ToastUtils
import com.evernote.util.UpdateManager
import com.google.gson.Gson
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.ad.AdManager
import com.obnevio.mine.util.AvatarManager
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.paywall.discount.manager.PayWallDiscountManager
import com.obnevio.wallet.AccountBalanceModel
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletActivity
import com.obnevio.websocket.db.WebSocketTableUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale

open class MineFragment : BaseFragment(), View.OnClickListener, AccountBalanceModel.OnBalanceChangeListener,
    AccountBalanceModel.OnTranscriptionAvailableTimeChangeListener {
    override fun getTitleText() = ""

    var accountBalanceModel: AccountBalanceModel? = AccountBalanceModel.getInstance()

    private var syncDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initView()
        initListener()
    }

    /**
     * A change of active account refreshes the avatar, the account type and the account list.
     */
    override fun onActiveAccountChanged(account: AppAccount) {
        super.onActiveAccountChanged(account)
        populateSwitchUserUI()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with the removals in onDestroy. The model is a shared instance, so the listeners
        // would otherwise outlive this fragment.
        AccountBalanceModel.getInstance().addOnBalanceChangeListener(this)
        AccountBalanceModel.getInstance().addOnTranscriptionAvailableTimeChangeListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be an EvernoteFragmentActivity, or this cast throws at attach
        // time.
        mActivity = activity as EvernoteFragmentActivity
    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, so values changed in screens launched from here show
        // up when the user returns.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountBalanceModel.getInstance().removeOnBalanceChangeListener(this)
        AccountBalanceModel.getInstance().removeOnTranscriptionAvailableTimeChangeListener(this)
    }

    override fun onDestroyView() {
        syncDisposable?.dispose()
        super.onDestroyView()
    }

    fun initView() {
        // The trailing arrow on the homepage entry is tinted with the homepage color before it is
        // attached.
        val rightArrow = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
        ColorUtil.applyColorFilter(rightArrow, resources.getColor(R.color.redesign_yx_homepage_color), true)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            rightArrow,
            null
        )

        val promotionLogoUrl = ConfigurationManager.getInstance()
            .getConfig("promotion_activity_logo", "")
        // The promotion icon requires a non-empty logo URL, a non-business China profile, the
        // remote entrance flag, and the promotion switch all together. Otherwise it stays hidden.
        if (!TextUtils.isEmpty(promotionLogoUrl) && !account.info().isUserBusiness && account.info().isChinaProfile
            && ConfigurationManager.getInstance().getConfig(PromotionConstants.PROMOTION_ENTRANCE_ENABLE, false)
            && PromotionConstants.isPromotionEnable()
        ) {
            requireView().findViewById<ImageView>(R.id.promotion_icon).visibility = View.VISIBLE
            Glide.with(requireView().findViewById<ImageView>(R.id.promotion_icon))
                .load(promotionLogoUrl)
                .into(requireView().findViewById(R.id.promotion_icon))
            GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_4", "")
        } else {
            requireView().findViewById<ImageView>(R.id.promotion_icon).visibility = View.GONE
        }

        val myRewardsEnable = ConfigurationManager.getInstance()
            .getConfig("my_rewards_entrance", false)
        // The rewards entry needs its own remote flag plus the promotion switch, a non-business
        // China profile, and the float-user check.
        if (myRewardsEnable
            && PromotionConstants.isPromotionEnable()
            && !account.info().isUserBusiness && account.info().isChinaProfile
            && PromotionPreferenceFragment.isPromotionFloatUserEnable()
        ) {
            requireView().findViewById<TextView>(R.id.my_rewards).visibility = View.VISIBLE
            GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_5", "")
        } else {
            requireView().findViewById<TextView>(R.id.my_rewards).visibility = View.GONE
        }

        // Wallet and transcription rows exist only for non-business China-profile users. initData
        // fetches their data under the same condition.
        if (!account.info().isUserBusiness && account.info().isChinaProfile) {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility = View.GONE
        }
    }

    fun initToolbar() {
        toolbar = requireView().findViewById<View>(R.id.mine_toolbar) as Toolbar
        toolbar.apply {
            // The toolbar starts hidden and fully transparent. Only the scroll listener below
            // reveals and fades it in.
            visibility = View.GONE
            title = ""
            this.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
            alpha = 0f
        }

        requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

            val alpha = (scrollY * 1.0f / requireView().findViewById<TextView>(R.id.mine_user_name).y)
            if (alpha > .5f) {
                // Opacity ramps three times faster than the scroll ratio, starting at 0.5. A ratio
                // of 0.6 gives 0.3, and about 0.833 gives full opacity, after which it is clamped
                // to 1.
                var a = 3 * (alpha - .5f)
                a = if (a > 1) 1f else a
                toolbar.alpha = a
                toolbar.title = ""
            }
            toolbar.visibility = if (alpha > .5f) View.VISIBLE else View.GONE

            // Past 0.6 the toolbar is roughly 30% opaque, so the message icon and badge switch to
            // dark variants to stay visible against it. Below that they stay light over the header
            // image.
            if (alpha >= .6f) {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                    .setImageResource(R.drawable.redesign_vd_mine_message_black)
                requireView().findViewById<View>(R.id.mine_msg_count)
                    .setBackgroundResource(R.drawable.redesign_bg_circle_black)
            } else {
                requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                    .setImageResource(R.drawable.redesign_vd_mine_message_white)
                requireView().findViewById<View>(R.id.mine_msg_count)
                    .setBackgroundResource(R.drawable.redesign_bg_circle_mime)
            }

            // The title appears at 0.84, just after the toolbar reaches full opacity (about
            // 0.833), so the name is never drawn on a half-transparent bar.
            if (alpha >= .84f) {
                toolbar.findViewById<TextView>(R.id.mine_toolbar_title)
                    .text = Global.accountManager().account.info().displayUsername
            } else {
                toolbar.findViewById<TextView>(R.id.mine_toolbar_title)
                    .text = ""
            }

        })

    }

    fun initData() {
        populateAccountInfo()
        populateSyncInfo()
        populateAd()
        populateVersionInfo()
        fetchUnReadMessageCount()

        // Same condition as the wallet and transcription rows in initView. The balance and quota
        // callbacks fill those rows.
        if (!account.info().isUserBusiness && account.info().isChinaProfile) {
            AccountBalanceModel.getInstance().fetchAccountBalanceInfo()
            AccountBalanceModel.getInstance().fetchTranscriptionAvailableTime()
            AccountBalanceModel.getInstance().getTradePasscodeSetting()
            AccountBalanceModel.getInstance().loadSecurityInfo()
        }
    }

    fun initListener() {
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_name).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_start_time).setOnClickListener(mClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_info).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage).setOnClickListener(mClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container)
            .setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.my_rewards).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.wallet).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.transcriptions).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_activities).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_settings).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_help).setOnClickListener(mClickListener)
        requireView().findViewById<TextView>(R.id.mine_about).setOnClickListener(mClickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout)
            .setOnClickListener(mClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_sync).setOnClickListener(mClickListener)
    }

    fun populateAccountInfo() {

        updateAvatar()

        requireView().findViewById<TextView>(R.id.mine_user_name).text = CommonUserInfoManager.getInstance().nickName

        val startUsingTime = SimpleDateFormat(
            getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()
        ).format(account.info().accountCreatedDate)
        requireView().findViewById<TextView>(R.id.mine_user_start_time).text = getString(
            R.string.redesign_mine_start_use_time, startUsingTime
        )

        // In business context the business upload figure is used. The remaining amount is the
        // limit minus this value, and the total shown after the slash is the raw limit.
        val uploadedSize = if (account.isBusinessContext) account.info().businessUploadedSize
        else account.info().uploadedSize
        val uploadLimit = account.info().uploadLimit
        val leftInBillCycle = BillingCycleEndHelper.getDaysLeftInCycle(account.info().account)

        val allSize = MemoryStatus.formatSizePrecise(uploadLimit)
        val format = mActivity.resources.getString(
            R.string.redesign_mine_remain_summary,
            MemoryStatus.formatSizePrecise(uploadLimit - uploadedSize)
        )
        val supCur = getString(R.string.redesign_mine_remain_summary_prefix)
        val textSize1 = mActivity.resources.getDimensionPixelSize(R.dimen.size_15_sp)
        val textSize2 = mActivity.resources.getDimensionPixelSize(R.dimen.size_12_sp)

        val remainSpace = SpannableString(format)
        // If the prefix string is not found in the formatted text, no spans are applied and the
        // summary shows in the TextView's default size and color.
        val suIndex = format.indexOf(supCur)
        if (suIndex > -1) {
            // Three size spans cover the whole string: text before the prefix at 15sp, the prefix
            // itself at 12sp, and the rest at 15sp. One color span then covers all of it.
            remainSpace.setSpan(AbsoluteSizeSpan(textSize1), 0, suIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            remainSpace.setSpan(
                AbsoluteSizeSpan(textSize2),
                suIndex,
                suIndex + supCur.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            remainSpace.setSpan(
                AbsoluteSizeSpan(textSize1),
                suIndex + supCur.length,
                format.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            remainSpace.setSpan(
                ForegroundColorSpan(mActivity.resources.getColor(R.color.gray_33)),
                0,
                format.length,
                0
            )
        }

        // Total quota suffix, shown after the remaining amount at 12sp in a muted color, for
        // example " / 10 GB".
        val allSpace = SpannableString(" / $allSize")
        allSpace.setSpan(
            ForegroundColorSpan(mActivity.resources.getColor(com.obnevio.album.R.color.yxcommon_day_ff7a8083_4)),
            0,
            allSpace.length,
            0
        )
        allSpace.setSpan(AbsoluteSizeSpan(textSize2), 0, allSpace.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.mine_account_remain_space).text = TextUtils.concat(
            remainSpace,
            "",
            allSpace
        )

        val usageDesc = mActivity.resources.getString(R.string.redesign_mine_usage_desc)
        // The resource string takes the days left in the current billing cycle as its format
        // argument.
        requireView().findViewById<TextView>(R.id.mine_account_usage_desc).text = String.format(usageDesc, leftInBillCycle)

        fetchAccountBgImage()
        populateSwitchUserUI()

        requireView().findViewById<TextView>(R.id.mine_btn_account_upgrade).visibility =
            if (account.info().isUpgradeable) View.VISIBLE else View.GONE
    }

    fun populateAccountListInfo() {
        // The account list appears only for business users. Both rows show the same display name,
        // the business row shows the business name in its email slot, and the checked state
        // follows the current context.
        if (account.info().isUserBusiness) {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.VISIBLE
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business)
                .mName = account.info().displayUsername
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal)
                .mName = account.info().displayUsername
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).mAvatar = ""
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).mAvatar = ""
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).mEmail =
                account.info().businessName
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).mEmail =
                account.info().userEmail
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).isChecked =
                account.isBusinessContext
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).isChecked =
                account.isPersonalContext

            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).isBusiness = true
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).isBusiness = false

            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).refreshView()
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).refreshView()

            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal)
                .setOnClickListener {
                    // Tapping the item that is already checked does nothing. Only the unchecked
                    // context triggers a switch.
                    if (!requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_personal).isChecked) {
                        switchUserContext()
                    }
                }
            requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business)
                .setOnClickListener {
                    if (!requireView().findViewById<AccountItemComponent>(R.id.mine_account_list_item_business).isChecked) {
                        switchUserContext()
                    }
                }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_list).visibility = View.GONE
        }
    }

    val mClickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.mine_user_avatar, R.id.mine_user_name, R.id.mine_user_start_time, R.id.mine_area_account_info, R.id.mine_account_type -> launchAccountInfo()
            R.id.mine_yx_homepage -> launchYXHomePage()
            R.id.mine_msg_container -> launchMessage()
            R.id.my_rewards -> startMyRewardsActivity()
            R.id.mine_btn_account_upgrade -> launchTier()
            R.id.wallet -> startWalletActivity()
            R.id.transcriptions -> startTranscriptionsActivity()
            R.id.mine_activities -> launchPromotion()
            R.id.mine_settings -> launchSettings()
            R.id.mine_help -> launchHelp()
            R.id.mine_about -> launchAbout()
            R.id.mine_update_check_layout -> checkUpdate()
            R.id.mine_area_sync -> sync()
        }
    }

    fun launchYXHomePage() {
        GATracker.trackEvent("redesign", "my_account", "my_homepage_click")
        if (CommonUserInfoManager.isNewProfilePageEnable()){
            HomePageActivity.start(activity)
        }
    }

    fun launchMessage() {
        MineMessageActivity.launch(mActivity)
    }

    fun launchHelp() {
        GATracker.trackEvent("redesign", "my_account", "help_click")
        val intent = Intent()
        intent.setClass(context!!, EvernotePreferenceActivity::class.java)
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, HelpPreferenceFragment::class.java.name)
        Global.accountManager().putAccount(intent, account)
        // CLEAR_TOP reuses an existing preference activity in the task instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    fun launchAbout() {
        GATracker.trackEvent("redesign", "my_account", "about_click")
        val intent = Intent()
        intent.setClass(context!!, EvernotePreferenceActivity::class.java)
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AboutPreferenceFragment::class.java.name)
        Global.accountManager().putAccount(intent, account)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    fun launchTier() {
        // The origin tag passed to the tier screen depends on whether this is a China-profile
        // premium user.
        val highOrigin = if (account.info().isChinaProfile && account.info().isUserPremium) {
            "pro_account_button_settings"
        } else {
            "perm_account_button_settings"
        }
        val url = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(account, mActivity, null, highOrigin)
        startActivity(url)
    }

    fun launchAccountInfo() {
        val intent = Intent()
        intent.setClass(context!!, EvernotePreferenceActivity::class.java)
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment::class.java.name)
        Global.accountManager().putAccount(intent, account)
        GATracker.trackEvent("internal_android_click", "NoteListFragment", "accountInfo", 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    fun populateSwitchUserUI() {

        updateAvatar()
        requireView().findViewById<TextView>(R.id.mine_account_type).text = formatAccountTypeSummary()

        refreshAccountTypeIcon()
        populateAccountListInfo()

        requireView().findViewById<TextView>(R.id.mine_yx_homepage).visibility = if (MainActivityUtil.isEverHubEnable())
            View.VISIBLE
        else View.GONE

    }

    fun refreshAccountTypeIcon() {
        // Levels other than the four listed skip the whole block, so the TextView keeps whatever
        // drawables it already had.
        when (Global.defaultAccount().info().serviceLevel) {
            ServiceLevel.BASIC -> R.drawable.ic_account_basic
            ServiceLevel.PLUS -> R.drawable.ic_account_plus
            ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
            ServiceLevel.PRO -> R.drawable.ic_account_pro
            else -> null
        }?.let { drawableRes ->
            val rightArrow = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
            // A business user in business context gets no leading level icon. Only the trailing
            // arrow is shown.
            val levelIcon = if (account.info().isUserBusiness && account.isBusinessContext) {
                null
            } else {
                resources.getDrawable(drawableRes, null).apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            }

            requireView().findViewById<TextView>(R.id.mine_account_type)
                .setCompoundDrawablesWithIntrinsicBounds(levelIcon, null, rightArrow, null)
        }
    }

    fun formatAccountTypeSummary(): CharSequence? {
        // Used as an expression, so every ServiceLevel value must be handled here. PLUS_MINUS is
        // shown as basic, and premium in business context shows the business name instead of the
        // tier label.
        return when (account.info().serviceLevel) {
            ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> getString(R.string.redesign_account_basic)
            ServiceLevel.PLUS -> getString(R.string.redesign_account_plus)
            ServiceLevel.PREMIUM -> {
                if (account.info().isUserBusiness && account.isBusinessContext) {
                    account.businessName
                } else {
                    getString(R.string.redesign_account_premium)
                }
            }
            ServiceLevel.PRO -> getString(R.string.redesign_account_pro)
            ServiceLevel.BUSINESS -> getString(R.string.redesign_account_business)
        }
    }

    fun updateAvatar() {
        AvatarManager.setAvatar(
            requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)
        )
        // The business badge is shown only while a business user is in business context.
        requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge).visibility =
            if (account.info().isUserBusiness && account.isBusinessContext) View.VISIBLE else View.GONE
    }

    fun showAdImage(iv: ImageView, imgUrl: String) {
        val options = RequestOptions
            .placeholderOf(R.drawable.vd_album_default)
            .error(R.drawable.vd_album_default)
        Glide.with(iv)
            .load(imgUrl)
            .apply(options)
            .into(iv)
    }

    fun populateAd() {
        val adData = AdManager.fetchData()
        // With no ad data or an empty image URL the ad area is hidden. The click handler below is
        // still attached, and goBuy ignores an empty purchase URL.
        if (adData == null) {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
            return
        }

        if (TextUtils.isEmpty(adData.imgUrl)) {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.mine_area_ad).visibility = View.VISIBLE
            showAdImage(requireView().findViewById(R.id.mine_area_ad_image), adData.imgUrl ?: "")
            showAdImageBg(adData.backgroundColor)
        }

        requireView().findViewById<LinearLayout>(R.id.mine_area_ad).setOnClickListener {
            goBuy(adData.purchaseUrl)
            GATracker.trackEvent("redesign", "my_account", "ad_banner_click")
        }
    }

    fun showAdImageBg(backgroundColor: String?) {
        // Null or empty input is replaced by this literal, so the first-character check below
        // always has a non-empty string.
        val color = if (TextUtils.isEmpty(backgroundColor)) "#1A00B548" else backgroundColor
        var colorInt = 0
        try {
            // Accepts "#…" strings as-is and "0x…" strings rewritten to "#…" (so "0x" + "FF112233"
            // is parsed as "#FF112233"). Any other form, or a string parseColor rejects, falls
            // back to the resource color.
            colorInt = if (color?.get(0) == '#') {
                Color.parseColor(color)
            } else if (color?.startsWith("0x") == true) {
                Color.parseColor(color.replace("0x", "#"))
            } else {
                resources.getColor(R.color.redesign_color_green_alpha_10)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            colorInt = resources.getColor(R.color.redesign_color_green_alpha_10)
        }

        requireView().findViewById<RoundedFrameLayout>(R.id.mine_area_ad_image_bg).setBackgroundColor(colorInt)
    }

    fun goBuy(url: String?) {
        // An empty URL is a no-op. Supported deep links open in-app, and anything else opens in
        // the web market activity.
        if (TextUtils.isEmpty(url)) return

        try {
            if (EngineUrlHelper.isSupportedDeepLink(url)) {
                startActivity(EngineUrlHelper.getIntentForDeepLink(account, mActivity, url!!))
            } else {
                startActivity(WebActivity.createWebMarketActivityIntent(mActivity, Uri.parse(url), null))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun populateSyncInfo() {
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text =
            account.info().syncStatus.statusMsg
    }

    fun sync() {
        requireView().findViewById<ProgressBar>(R.id.mine_btn_sync_pb).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.mine_btn_sync_desc).text =
            getString(R.string.redesign_mine_syncing)

        // The same button toggles the sync: it starts a manual sync when none is running and
        // cancels the one in progress otherwise. Both paths show the spinner until a SyncDone
        // event or an error resets the area.
        if (!SyncService.isAccountSyncing(Global.accountManager().account)) {
            Log.d(
                TAG,
                "startManualSync()"
            )
            SyncService.startSync(
                context, SyncService.SyncOptions(
                    false,
                    SyncService.SyncType.MANUAL
                ), "manual sync via redesign mime," + MineFragment::class.java.name
            )
        } else {
            SyncService.cancelSync()
        }

        Global.syncEventSender().observeSyncEvents()

// observe SyncDone
        syncDisposable?.dispose()
        syncDisposable = SyncService.observeSyncEvents(
            SyncEvent.SyncDone::class.java
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread because of observeOn. It hides the spinner and restores
                // the status text from the account's sync status.
                populateSyncInfo()
            }, {
                populateSyncInfo()
            })
    }

    fun populateVersionInfo() {
        // Stays empty if the package lookup fails. The label then shows the version format with an
        // empty value.
        var currentApkVersionString: String? = ""
        try {
            val pInfo = mActivity.packageManager.getPackageInfo(mActivity.packageName, 0)
            val versionName: String = pInfo.versionName
            try { // label the version with the build type
                // Appends the build type to the version name, for example "X" becomes "X Beta".
                // Release builds show the bare name.
                currentApkVersionString = if (Global.features().isCIBuild) {
                    "$versionName CI"
                } else if (Global.features().isDevBuild) {
                    "$versionName Dev"
                } else if (Global.features().isBetaBuild) {
                    "$versionName Beta"
                } else {
                    versionName
                }
                try {
                    // CI and beta builds additionally get " <build/hash>" from release properties.
                    // If reading them fails, the labelled version is kept without that suffix.
                    if (Global.features().isCIBuild || Global.features().isBetaBuild) {
                        val properties = ReleaseProperties.getInstance(
                            Evernote.getEvernoteApplicationContext()
                        )
                        val buildString = mActivity.resources
                            .getString(
                                R.string.build,
                                properties.getProperty(ReleaseProperties.PropertyType.BUILD, ReleaseProperties.Property.REVISION)
                            )
                        currentApkVersionString =
                            currentApkVersionString + " <" + buildString + "/" + properties.getProperty(
                                ReleaseProperties.PropertyType.BUILD,
                                ReleaseProperties.Property.GIT_HASH
                            ) + ">"
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                currentApkVersionString = versionName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.mine_current_version).text = mActivity.resources.getString(
            R.string.version_number,
            currentApkVersionString
        )

    }

    fun checkUpdate() {
        GATracker.trackEvent("update", "click_update", "update_entrance", 1)
        requireView().findViewById<TextView>(R.id.mine_current_version).text = getString(R.string.checking_for_updates)
        // The version line shows the checking message first. When the network is unreachable it is
        // replaced by an error and no update check runs. Both update callbacks restore the version
        // text.
        if (Utils.isNetworkUnreachable(mActivity)) {
            requireView().findViewById<TextView>(R.id.mine_current_version).text = getString(R.string.network_is_unreachable)
            GATracker.trackEvent("settings", "support", "check_update", 0)
            return
        }

        UpdateManager.startUpdateProcessWithResult(activity, object : UpdateManager.UpdateApkResult {
            override fun newUpdate() {
                ToastUtils.showToast(R.string.new_update)
                populateVersionInfo()
            }

            override fun noUpdate() {
                populateVersionInfo()
                ToastUtils.showToast(R.string.redesign_toast_no_upgrade)
            }
        }, 2)
    }

    fun fetchAccountBgImage() {
        val bgUrl = CommonUserInfoManager.getInstance().bgUrl
        // A remote lookup happens only when EverHub is enabled and no background URL is cached.
        // Otherwise the cached value is used directly, and an empty one falls back to the default
        // image.
        if (MainActivityUtil.isEverHubEnable() && TextUtils.isEmpty(bgUrl)) {
            val url =
                account.info().serviceUrl + "/third/discovery/client/restful/public/blog-user/homepage"
            HttpRequest.getInstance().get().url(url).header("auth", account.info().authToken)
                .param("notePageSize", "10").param("userId", account.userId.toString()).enqueue(
                    object : HttpRequestResponse() {
                        override fun onSuccess(statusCode: Int, response: String?) {
                            // A non-200 status, an empty body, unparsable JSON, a missing blogUser
                            // or an empty image URL all end in the default background.
                            if (statusCode != 200) {
                                refreshUserInfo(null)
                                return
                            }
                            if (TextUtils.isEmpty(response)) {
                                refreshUserInfo(null)
                                return
                            }

                            val result: UserHomePageInfo? = try {
                                Gson().fromJson(response, UserHomePageInfo::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }

                            if (result?.blogUser == null || TextUtils.isEmpty(result.blogUser?.backgroundImageUrl)) {
                                refreshUserInfo(null)
                                return
                            }
                            // Note counts are stored only on the full-success path, that is, when
                            // a background URL was also returned.
                            CommonUserInfoManager.getInstance().savePublishedNoteCounts(result.blogUser.publishCounter.toLong())
                            CommonUserInfoManager.getInstance().saveSavedNoteCounts(result.blogUser.savedCounter.toLong())

                            refreshUserInfo(result.blogUser.backgroundImageUrl)
                        }

                        override fun onFailure(statusCode: Int, error: String?) {
                            Log.i(TAG, "mine homepage bg url error\uff1a$error")
                            refreshUserInfo(null)
                        }
                    }
                )

        } else {
            refreshUserInfo(bgUrl)
        }
    }

    fun refreshUserInfo(bgUrl: String?) {
        // An empty URL sets the default as the view's background resource, not as its image. A
        // successful load goes through Glide into the image with the same drawable as placeholder
        // and error.
        if (view == null) return
        val isUrlNull = TextUtils.isEmpty(bgUrl)

        if (!isUrlNull) {
            val options = RequestOptions
                .placeholderOf(R.drawable.homepage_default_bg)
                .error(R.drawable.homepage_default_bg)

            Glide.with(requireView().findViewById<ImageView>(R.id.mine_bg_image))
                .load(bgUrl)
                .apply(options)
                .into(requireView().findViewById(R.id.mine_bg_image))
        } else {
            requireView().findViewById<ImageView>(R.id.mine_bg_image).setBackgroundResource(R.drawable.homepage_default_bg)
        }
    }

    fun fetchUnReadMessageCount() {
        WebSocketTableUtil.queryUnreadCount(object : WebSocketTableUtil.IWebSocketTableUnReadCountCallback {
            override fun getWebSocketUnReadCount(unReadCount: Int) {
                // The unread-count callback can arrive after the view is gone. This check returns
                // early instead of letting requireView throw.
                if (view?.findViewById<TextView>(R.id.mine_msg_count) == null) {
                    return
                }
                if (unReadCount > 0) {
                    // Counts above 99 are capped as "99+". When the badge is visible the icon is
                    // shifted by a fixed dimension to make room, and the shift is reset to 0 when
                    // the badge is hidden.
                    val count = if (unReadCount > 99) {
                        "99+"
                    } else {
                        unReadCount.toString()
                    }
                    requireView().findViewById<TextView>(R.id.mine_msg_count).text = count
                    requireView().findViewById<TextView>(R.id.mine_msg_count).visibility = View.VISIBLE
                    val dimen = resources.getDimension(R.dimen.redesign_translation_x_8dp)
                    requireView().findViewById<ImageView>(R.id.mine_msg_icon).translationX = dimen
                } else {
                    requireView().findViewById<TextView>(R.id.mine_msg_count).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.mine_msg_icon).translationX = 0f
                }
            }
        })
    }

    fun getUserName(account: AppAccount): String {
        var name = account.info().displayUsername
        if (TextUtils.isEmpty(name)) {
            name = Evernote.getEvernoteApplicationContext().getString(R.string.dots)
        }

        if (TextUtil.isValidEmail(name)) {
            val index: Int = name.indexOf("@")
            if (index > 0) {
                name = name.substring(0, index)
            }
        }

        return name
    }

    /**
     * A new Intent is built on every access, so extras added by callers never leak into the next
     * use.
     */
    val allNotesIntent: Intent
        get() {
            val allNotesIntent = Intent()
            allNotesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            allNotesIntent.putExtra("FRAGMENT_ID", 2100)
            allNotesIntent.setClass(
                mActivity,
                NavigationManager.Main.getActivityClass()
            )
            allNotesIntent.putExtra("FILTER_BY", 8)
            return allNotesIntent
        }

    fun updateAllNotesIntent(activeAccount: AppAccount?) {
        val contentIntent = allNotesIntent
        Global.accountManager().putAccount(contentIntent, activeAccount)
        contentIntent.putExtra("KEEP_DRAWER_OPEN_EXTRA", false)
        contentIntent.putExtra(
            "IS_SWITCHING_ACCOUNT_FROM_DRAWER",
            true
        )
        handleFragmentAction(contentIntent)
    }

    /**
     * When the next account already equals the manager's active account, only the host activity is
     * pointed at it. Otherwise the manager is told to change the active user.
     */
    fun switchUserContext() {
        val nextAccount = Global.accountManager().getNextAccount(account)
        if (Global.accountManager().account == nextAccount) {
            mActivity.setAccount(nextAccount, true)
        } else {
            Global.accountManager().setActiveUser(nextAccount)
        }

        mHandler.post { }
    }

    fun startTranscriptionsActivity() {
        TranscriptionsPaymentActivity.launch(mActivity)
    }

    fun startMyRewardsActivity() {
        val url = ConfigurationManager.getInstance().getConfig("my_rewards_url", "")
        // With no configured URL nothing opens and no click is tracked.
        if (TextUtils.isEmpty(url)) return
        startActivity(WebActivity.createWebActivityIntent(mActivity, Uri.parse(url), true, true))
        GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_5", "")
    }

    fun startWalletActivity() {
        WalletActivity.launch(mActivity)
    }

    fun launchPromotion() {
        GATracker.trackEvent("internal_android_click", "enter_perk_list", "promotions")
        val intent = Intent()
        intent.setClass(activity!!, PromotionListActivity::class.java)
        startActivity(intent)
    }

    fun launchSettings() {
        PayWallDiscountManager.pullDataActively()
        GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "settings", 0)
        val intent = Intent()
        intent.setClass(activity!!, EvernotePreferenceActivity::class.java)
        startActivity(intent)
    }

    override fun OnTranscriptionAvailableTimeChanged(
        transcriptionAvailableTime: Int,
        transcriptionAvailableTimeFormattedValue: String?
    ) {
        if (view == null) return
        // The formatted string is parsed as HTML, so markup inside the resource string is rendered
        // rather than shown literally.
        requireView().findViewById<TextView>(R.id.transcriptions_desc).text = Html.fromHtml(
            resources.getString(
                R.string.transcriptions_quota,
                transcriptionAvailableTimeFormattedValue
            )
        )
    }

    override fun onBalanceChanged(amount: String?, balance: String?) {
        // A null amount leaves the previous balance text unchanged.
        if (amount == null || view == null) return

        requireView().findViewById<TextView>(R.id.wallet_desc).text = Html.fromHtml(
            resources.getString(
                R.string.current_balance,
                amount + resources.getString(R.string.ever_coin)
            )
        )
    }

}
