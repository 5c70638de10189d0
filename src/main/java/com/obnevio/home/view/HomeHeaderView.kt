/*
 * Builds the home screen header: a layout with avatar, greeting, upgrade and OCR icons and a row
 * of shortcut cards, each card present twice (a plain id and a "_land" id), with every tap routed
 * through one onClick. Construction sizes the cards in setCardLP, which then calls resetUserInfo.
 * That refresh picks, from the account type, which cards, icons and card container are visible,
 * and fills the upgrade and promotion entrances from remote configuration JSON. mTierDeepLink is
 * written by the tier refresh and read on tap, and cardWidth is written by setCardLP before
 * setCardsVisible reads it. At most once per UTC day the card row slides left and back to hint
 * that it scrolls.
 */
package com.obnevio.home.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.preference.PreferenceActivity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.Evernote
import com.evernote.Preferences
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.edam.type.ServiceLevel
import com.evernote.engine.EngineUrlHelper
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.tiers.HighestServiceLevelProxy
import com.evernote.util.ActivityUtil
import com.evernote.util.DpUtil
import com.evernote.util.Global
import com.evernote.util.TextUtil
import com.obnevio.common.views.ReboundHorizontalScrollView
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.everconnection.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.mine.util.AvatarManager
import com.obnevio.ocr.OcrEngine
import com.obnevio.paywall.discount.manager.PayWallDiscountManager
import com.obnevio.space.CoSpaceActivity
import com.obnevio.utils.AccountUtils
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.NoteUtils
import com.obnevio.utils.ViewUtils
import org.jetbrains.anko.dip
import org.jetbrains.anko.windowManager
import org.json.JSONException
import org.json.JSONObject

/**
 * The view is its own click listener for every tappable header element, and onClick dispatches
 * taps by view id.
 */
@SuppressLint("SetTextI18n")
class HomeHeaderView : RelativeLayout, View.OnClickListener {

    @Suppress("PrivatePropertyName")
    private val TAG = "HomeHeaderView"

    /**
     * Preference key holding the start of the UTC day on which the scroll hint last ran; each
     * constructor's pre-draw check reads and writes it.
     */
    @Suppress("PropertyName")
    val HOME_HEADER_ANIM_TIME = "HOME_HEADER_ANIM_TIME"

    /**
     * Target of a tap on the tier icon. It is null until set, holds the config "url" once
     * refreshTierEntrance shows a promotion, and is emptied when ifShowQuickUpgrade shows the
     * default icon. onClick treats null and empty alike and opens the default tier screen.
     */
    private var mTierDeepLink: String? = null

    /**
     * Card width in pixels, computed by setCardLP. setCardsVisible multiplies it by six to choose
     * a container, so it must be set before resetUserInfo runs.
     */
    private var cardWidth = 0

    constructor(context: Context) : super(context) {
        // Inflates with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)

        // Registers this view on every tappable element; the plain and "_land" copies of each card
        // share one branch in onClick.
        MainActivityUtil.setViewsClickListener(
            this,
            findViewById(R.id.icon_home_header_tire),
            findViewById(R.id.icon_home_header_ocr),
            findViewById(R.id.home_header_view_avatar),
            findViewById(R.id.home_header_view_name),
            findViewById(R.id.home_header_view_cospace),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_cospace_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land)
        )

        // The promotion card starts visible only when the remote "home_promotion" config is
        // non-empty; refreshPromotionEntrance later narrows this by account.
        val visibility = if (TextUtils.isEmpty(ConfigurationManager.getInstance().getConfig("home_promotion", ""))) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.home_header_view_promotion).visibility = visibility
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land).visibility = visibility

        // Sizes the cards and then refreshes all account-dependent state, since setCardLP ends by
        // calling resetUserInfo.
        setCardLP()

        // Runs the scroll hint only when more than 86,400,000 ms (one day) have passed since the
        // stored value. With nothing stored, the default 0 lets the check pass on the first run.
        if (System.currentTimeMillis() - Preferences.getDefaultPreferences().getLong(HOME_HEADER_ANIM_TIME, 0) > 86400000) {
            val homeHeaderContainer = findViewById<LinearLayout>(R.id.home_header_container)
            homeHeaderContainer.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Overflow of the card row beyond its parent, which must be a FrameLayout
                        // or this cast throws. Example: a 1400 px row in a 1080 px parent gives
                        // 320 px to slide.
                        val scrollX = homeHeaderContainer.width - (homeHeaderContainer.parent as FrameLayout).width
                        // When the row fits (zero or negative overflow), nothing animates and no
                        // time is stored, so the check repeats on the next construction.
                        if (scrollX > 0) {
                            val animator1 = ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, 0f, -scrollX.toFloat())
                            val animator2 =
                                ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, -scrollX.toFloat(), 0f)
                            // Both animators are started together but with different delays: the
                            // row slides left from 2000 to 2700 ms and back from 3000 to 3700 ms,
                            // leaving a 300 ms pause at the far end.
                            animator1.duration = 700
                            animator1.startDelay = 2000
                            animator2.duration = 700
                            animator2.startDelay = 3000
                            animator1.start()
                            animator2.start()
                            // Stores the current time rounded down to UTC midnight, so the hint
                            // reruns on the first construction of the next UTC day rather than
                            // exactly 24 hours later. Example: a hint shown at 15:00 stores that
                            // day's 00:00, and the check then passes at any time after the
                            // following midnight.
                            Preferences.getDefaultPreferences().edit().putLong(
                                HOME_HEADER_ANIM_TIME,
                                System.currentTimeMillis() - System.currentTimeMillis() % (24 * 60 * 60 * 1000)
                            ).apply()
                        }
                        // Removed after the first pre-draw whether or not it animated, so later
                        // layout passes do not restart the hint. Returning true lets this frame
                        // draw.
                        homeHeaderContainer.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                }
            )
        }
    }

    /**
     * XML inflation constructor. It runs the same setup as the context-only constructor, so a
     * change to one body has to be made in all three.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)

        MainActivityUtil.setViewsClickListener(
            this,
            findViewById(R.id.icon_home_header_tire),
            findViewById(R.id.icon_home_header_ocr),
            findViewById(R.id.home_header_view_avatar),
            findViewById(R.id.home_header_view_name),
            findViewById(R.id.home_header_view_cospace),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_cospace_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land)
        )

        val visibility = if (TextUtils.isEmpty(ConfigurationManager.getInstance().getConfig("home_promotion", ""))) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.home_header_view_promotion).visibility = visibility
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land).visibility = visibility

        setCardLP()

        if (System.currentTimeMillis() - Preferences.getDefaultPreferences().getLong(HOME_HEADER_ANIM_TIME, 0) > 86400000) {
            val homeHeaderContainer = findViewById<LinearLayout>(R.id.home_header_container)
            homeHeaderContainer.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val scrollX = homeHeaderContainer.width - (homeHeaderContainer.parent as FrameLayout).width
                        if (scrollX > 0) {
                            val animator1 = ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, 0f, -scrollX.toFloat())
                            val animator2 =
                                ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, -scrollX.toFloat(), 0f)
                            animator1.duration = 700
                            animator1.startDelay = 2000
                            animator2.duration = 700
                            animator2.startDelay = 3000
                            animator1.start()
                            animator2.start()
                            Preferences.getDefaultPreferences().edit().putLong(
                                HOME_HEADER_ANIM_TIME,
                                System.currentTimeMillis() - System.currentTimeMillis() % (24 * 60 * 60 * 1000)
                            ).apply()
                        }
                        homeHeaderContainer.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                }
            )
        }
    }

    /**
     * Constructor with a default style attribute. The body repeats the same inflation, listener,
     * promotion, sizing and scroll hint steps.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this, true)

        MainActivityUtil.setViewsClickListener(
            this,
            findViewById(R.id.icon_home_header_tire),
            findViewById(R.id.icon_home_header_ocr),
            findViewById(R.id.home_header_view_avatar),
            findViewById(R.id.home_header_view_name),
            findViewById(R.id.home_header_view_cospace),
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_promotion),
            findViewById(R.id.home_header_view_cospace_land),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template_land),
            findViewById(R.id.home_header_view_mindmap_land),
            findViewById(R.id.home_header_view_promotion_land)
        )

        val visibility = if (TextUtils.isEmpty(ConfigurationManager.getInstance().getConfig("home_promotion", ""))) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.home_header_view_promotion).visibility = visibility
        findViewById<LinearLayout>(R.id.home_header_view_promotion_land).visibility = visibility

        setCardLP()

        if (System.currentTimeMillis() - Preferences.getDefaultPreferences().getLong(HOME_HEADER_ANIM_TIME, 0) > 86400000) {
            val homeHeaderContainer = findViewById<LinearLayout>(R.id.home_header_container)
            homeHeaderContainer.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val scrollX = homeHeaderContainer.width - (homeHeaderContainer.parent as FrameLayout).width
                        if (scrollX > 0) {
                            val animator1 = ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, 0f, -scrollX.toFloat())
                            val animator2 =
                                ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, -scrollX.toFloat(), 0f)
                            animator1.duration = 700
                            animator1.startDelay = 2000
                            animator2.duration = 700
                            animator2.startDelay = 3000
                            animator1.start()
                            animator2.start()
                            Preferences.getDefaultPreferences().edit().putLong(
                                HOME_HEADER_ANIM_TIME,
                                System.currentTimeMillis() - System.currentTimeMillis() % (24 * 60 * 60 * 1000)
                            ).apply()
                        }
                        homeHeaderContainer.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                }
            )
        }
    }

    /**
     * Returns the default account from Global; callers fetch it on each check instead of keeping a
     * copy.
     */
    private fun getAccount(): AppAccount {
        return Global.defaultAccount()
    }

    /**
     * Applies the given visibility to exactly one of the two card containers and hides the other.
     * Phones in portrait always use the scroll view. In landscape or on a tablet, a landscape
     * tablet whose MainActivity home fragment has a note fragment open keeps the scroll view.
     * Otherwise the linear grid is chosen when six cards plus 20 dp exceed the display height.
     * Example at density 3: a cardWidth of 234 gives 1404 + 60 = 1464 px, which is above a 1080 px
     * landscape height, so the linear grid is used.
     */
    private fun setCardsVisible(visible: Int) {
        if (MainActivityUtil.isLandscape(context) || MainActivityUtil.isTablet()) {
            if (MainActivityUtil.isTableLandscape(context) && context is MainActivity) {
                if ((context as MainActivity).homeFragment.mCurrentFragmentForNote != null) {
                    findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visible
                    findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
                    return
                }
            }
            if (cardWidth * 6 + (context.dip(20)) > context.windowManager.defaultDisplay.height) {
                findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = View.GONE
                findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = visible
            } else {
                findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visible
                findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
            }
        } else {
            findViewById<ReboundHorizontalScrollView>(R.id.home_header_grid).visibility = visible
            findViewById<LinearLayout>(R.id.home_header_grid_land).visibility = View.GONE
        }
    }

    /**
     * Reads the banner switch from the application preferences. An absent value counts as true, so
     * the discount and promotion paths are active by default.
     */
    fun allowHomeRecommendedBannerShow(): Boolean {
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext())
            .getBoolean("HOME_RECOMMEND_BANNER_ON_OFF", true)
    }

    /**
     * Walks the ContextWrapper chain from this view's context to find the hosting Activity. It
     * returns null when the chain ends without one, for example for a view created with the
     * application context.
     */
    val activity: Activity?
        get() {
            var context: Context? = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }

    fun getUserName(account: AppAccount): String {
        var displayUsername = account.info().displayUsername
        if (TextUtils.isEmpty(displayUsername)) {
            displayUsername = Evernote.getEvernoteApplicationContext().getString(R.string.dots)
        }
        if (TextUtil.isValidEmail(displayUsername)) {
            val atIndex = displayUsername.indexOf("@")
            if (atIndex > 0) {
                displayUsername = displayUsername.substring(0, atIndex)
            }
        }
        return displayUsername
    }

    /**
     * 处理新用户优惠入口
     * @return true 如果已用优惠码打开会员页面
     */
    fun handleNewSignInUserDiscount(): Boolean {
        // Stays false when there is no promo bean or its code is empty, so the caller falls
        // through to its other tier paths.
        var result = false
        PayWallDiscountManager.getNewUserPromoCodeBean()?.let { discountBean ->

            if (!TextUtils.isEmpty(discountBean.promotionCode)) {
                // Only the exact value "premium" preselects PREMIUM; any other or null target type
                // preselects PRO.
                val serviceLevel = if (discountBean.targetAccountType == "premium") {
                    ServiceLevel.PREMIUM
                } else {
                    ServiceLevel.PRO
                }

                startTierActivity(discountBean.promotionCode, serviceLevel)

                //埋点
                GATracker.trackEvent("new_user_discount_banner", "click_new_user_discount_banner", " ")

                result = true
            }

        }

        return result
    }

    /**
     * Decides the default upgrade icon. Business and non-China-profile accounts always hide it.
     * For Pro accounts that cannot buy Pro, or that hold a recurring SKU containing "year", the
     * result follows noPromotionShow. Every other eligible account sees the icon. A null view is
     * allowed and only skips the view changes.
     */
    fun ifShowQuickUpgrade(tierIv: ImageView?, noPromotionShow: Boolean) {
        // 判断会员入口是否显示
        val currentInternalSku = getAccount().info().currentInternalSku
        var needHide = true
        if (!getAccount().info().isUserBusiness && getAccount().info().isChinaProfile) {
            needHide = false
            if (getAccount().info().isUserPro) {
                if (!getAccount().info().canPurchasePro()
                        || getAccount().info().canPurchasePro() && getAccount().info()
                        .isRecurring && !TextUtils.isEmpty(currentInternalSku) &&
                        currentInternalSku.contains("year")
                ) {
                    needHide = noPromotionShow
                }
            }
        }

        if (needHide) {
            if (tierIv == null) {
                return
            }
            tierIv.visibility = View.GONE
        } else {
            // Clears any promotion link before the null check, so a later tap opens the plain tier
            // screen even when no view was passed.
            mTierDeepLink = ""
            if (tierIv == null) {
                return
            }
            // Resets the size to wrap_content, replacing the fixed size a promotion image may have
            // set in refreshTierEntrance.
            tierIv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            tierIv.setImageResource(R.drawable.icon_home_header_tire)
            tierIv.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // Drops taps that ViewUtils reports as a rapid repeat, before any branch runs.
        if (ViewUtils.doubleClick()) {
            return
        }
        when (v?.id) {
            R.id.icon_home_header_tire -> {
                // With banners allowed, the new-user discount takes priority, then a stored
                // promotion link. With banners off, the plain tier screen always opens. The
                // flash_click event below is sent on every path except the discount path, which
                // returns early.
                if (allowHomeRecommendedBannerShow()) {
                    if (handleNewSignInUserDiscount()) {
                        return
                    }
                    if (TextUtils.isEmpty(mTierDeepLink)) {
                        startTierActivity()
                    } else {
                        val intent = when {
                            // Supported app deep links become an in-app intent for the current
                            // account. Any other link opens in the web activity, started with
                            // FLAG_ACTIVITY_NEW_TASK.
                            EngineUrlHelper.isSupportedDeepLink(mTierDeepLink) -> {
                                EngineUrlHelper.getIntentForDeepLink(Global.accountManager().account, context, mTierDeepLink!!)
                            }
                            else -> {
                                WebActivity.createWebActivityIntentFromAds(context, Uri.parse(mTierDeepLink)).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            }
                        }!!
                        context.startActivity(intent)
                        GATracker.trackEvent("2020_double_11_promotion", "click_home_promotion_banner", "")
                    }
                } else {
                    startTierActivity()
                }
                GATracker.trackEvent("redesign", "homepage", "flash_click")
            }
            R.id.home_header_view_promotion, R.id.home_header_view_promotion_land -> {
                // Re-reads and parses the config on every tap, so the target follows the current
                // remote value. Malformed JSON or a failed start is caught and only printed, and
                // the tap then opens nothing.
                val promotionConfig = ConfigurationManager.getInstance().getConfig("home_promotion", "")
                if (!TextUtils.isEmpty(promotionConfig)) {
                    try {
                        val deepLink = JSONObject(promotionConfig).optString("deeplink")
                        // Nothing opens and nothing is tracked when the config has no "deeplink"
                        // key.
                        if (!TextUtils.isEmpty(deepLink)) {
                            if (EngineUrlHelper.isSupportedDeepLink(deepLink)) {
                                context.startActivity(
                                    EngineUrlHelper.getIntentForDeepLink(Global.accountManager().account, context, deepLink)
                                )
                            } else {
                                context.startActivity(WebActivity.createWebActivityIntent(context, Uri.parse(deepLink), true))
                            }
                            GATracker.trackEvent("2020_double_11_promotion", "click_home_ad_cube", "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            R.id.icon_home_header_ocr -> {
                startOcr()
                GATracker.trackEvent("redesign", "homepage", "ocr_click")
            }
            R.id.home_header_view_avatar, R.id.home_header_view_name -> {
                startAccountSetting()
            }

            R.id.home_header_view_cospace, R.id.home_header_view_cospace_land -> {
                CoSpaceActivity.startActivity(context)
                GATracker.trackEvent("redesign", "homepage", "space_click")
            }
            R.id.home_header_view_supernote, R.id.home_header_view_supernote_land -> {
                // Builds a super note intent, adds the notebook parameter and the default account,
                // then opens it with an expand animation from this header view.
                val noteIntent = NoteUtils.getNoteIntent(context, Intent(), NoteType.SUPER_NOTE, true, "", "")
                NoteUtils.newNoteIntentPutNoteBookParam(noteIntent)
                Global.accountManager().putAccount(noteIntent, Global.defaultAccount())
                GATracker.trackEvent("supernote", "new_supernote", "top_entrance")
                ActivityUtil.startActivityWithExpandFromViewAnimation(context, noteIntent, this)
            }
            R.id.home_header_view_mindmap, R.id.home_header_view_mindmap_land -> {
                // 新建evernote思维导图
                NoteUtils.getNoteIntent(context, Intent(), NoteType.MIND_MAP, false, null, null)?.apply {
                    putExtra("from", "main_page")
                }?.also {
                    context.startActivity(it)
                }
            }
            R.id.home_header_view_template, R.id.home_header_view_template_land -> {
                GATracker.trackEvent("s_Templates", "show_yx_templates_entrance", "click_top_templates")

                // Casts the context to MainActivity, so this card works only when that activity is
                // the view's direct context; any other host throws ClassCastException.
                TemplateGalleryActivity.launchSupernoteTemplates((context as MainActivity).homeFragment, "", "", null, null, true, false, null)
            }
            else -> {
            }
        }
    }

    fun startOcr() {
        // Passes the Activity found by the activity property, which is null when the view's
        // context chain holds no Activity.
        OcrEngine.getInstance().launchOcr(this.activity, "", "")
    }

    /**
     * 刷新/home_promotion双十一活动入口
     */
    fun refreshPromotionEntrance(promotionIv: ImageView?, promotion: LinearLayout?) {
        // If either view is missing, nothing changes.
        if (promotionIv == null || promotion == null) {
            return
        }
        val promotionConfig = ConfigurationManager.getInstance().getConfig("home_promotion", "")
        // Hidden for an empty config, business accounts and non-China profiles. Otherwise a show
        // event is sent on every refresh, once for each orientation copy.
        if (TextUtils.isEmpty(promotionConfig) || getAccount().info().isUserBusiness || !getAccount().info().isChinaProfile) {
            promotion.visibility = View.GONE
        } else {
            GATracker.trackEvent("2020_double_11_promotion", "show_home_ad_cube", "")
            promotion.visibility = View.VISIBLE
            try {
                val configObj = JSONObject(promotionConfig)
                val iconUrl = configObj.optString("icon")
                val iconDarkUrl = configObj.optString("icon_dark")
                // The dark icon is used only in dark mode and only when "icon_dark" is non-empty;
                // otherwise "icon" is loaded, which is empty if absent. If parsing fails, the
                // entrance stays visible without a new image.
                if (DarkModeUtils.isDarkMode() && iconDarkUrl.isNotEmpty()) {
                    Glide.with(context).load(iconDarkUrl).into(promotionIv)
                } else {
                    Glide.with(context).load(iconUrl).into(promotionIv)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Chooses between a remote promotion image and the default upgrade icon. An empty
     * "homepage_topbar" config, a business account or a non-China profile goes straight to
     * ifShowQuickUpgrade, which hides the icon for the latter two. Otherwise the promotion applies
     * only when the user's service level value is below "invalid_lvl" and the installed version
     * code is at least "android_versioncode".
     */
    fun refreshTierEntrance(tierIv: ImageView?) {
        val account = Global.accountManager().account
        var isShowPromotion = false
        if (tierIv == null) {
            return
        }
        val tierConfig = ConfigurationManager.getInstance().getConfig("homepage_topbar", "")
        if (TextUtils.isEmpty(tierConfig) || account.info().isUserBusiness || !account.info().isChinaProfile) {
            ifShowQuickUpgrade(tierIv, TextUtils.isEmpty(tierConfig))
            return
        }
        try {
            // Made visible before parsing. If the promotion is not chosen, the ifShowQuickUpgrade
            // call at the end decides the final visibility.
            tierIv.visibility = View.VISIBLE
            val configObj = JSONObject(tierConfig)
            val versionCode = configObj.optInt("android_versioncode")
            var isCheckVersionCode = false
            // Missing keys read as 0, so without "invalid_lvl" the level test needs a value below
            // zero. Example: invalid_lvl 3 and level value 1, with an installed code of 120
            // against a required 110, passes both tests.
            if (Global.accountManager().account.info().serviceLevel.value < configObj.optInt("invalid_lvl")) {
                val packageInfo = Evernote.getEvernoteApplicationContext().packageManager
                    .getPackageInfo(Evernote.getEvernoteApplicationContext().packageName, 0)
                // longVersionCode exists only from API 28; older releases use the int versionCode.
                val versionCodeCurrent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
                isCheckVersionCode = versionCodeCurrent >= versionCode
            }
            if (isCheckVersionCode) {
                // Looks up icon, then 3x, then the current theme name. Any missing level yields
                // null, which is passed to Glide unchanged. The link is stored before the image
                // loads, so a tap during loading already opens the promotion.
                val iconJSONObject = configObj.optJSONObject("icon")
                val icon3X = iconJSONObject?.optJSONObject("3x")
                val resultIcon3X = icon3X?.optString(DarkModeUtils.getThemeName())
                mTierDeepLink = configObj.optString("url")

                Glide.with(tierIv).load(resultIcon3X).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Fixes the height at 40 dp and derives the width from the image. Example
                        // at density 3: a 300x100 image gives a targetHeight of 120, an
                        // aspectRatio of 300 / 100 = 3 in integer division, and a width of 3 *
                        // min(100, 120) + 1 = 301 px.
                        val targetHeight = DpUtil.dip2px(context, 40f)
                        val aspectRatio: Int = resource.intrinsicWidth / resource.intrinsicHeight
                        val targetWidth = aspectRatio * resource.intrinsicHeight.coerceAtMost(targetHeight) + 1

                        tierIv.layoutParams = LinearLayout.LayoutParams(targetWidth, targetHeight)
                        tierIv.setImageDrawable(resource)
                    }
                })

                GATracker.trackEvent("2020_double_11_promotion", "show_home_promotion_banner", "")
                isShowPromotion = true
            } else {
                isShowPromotion = false
            }

        } catch (e: JSONException) {
            isShowPromotion = false
            e.printStackTrace()
        }
        if (!isShowPromotion) {
            ifShowQuickUpgrade(tierIv, TextUtils.isEmpty(tierConfig))
        }
    }

    /**
     * Refreshes every account-dependent part of the header. setCardLP calls it, and it reads
     * cardWidth through setCardsVisible, so cardWidth must already be set.
     */
    fun resetUserInfo() {
        // The greeting uses the shared nickname from CommonUserInfoManager, not getUserName.
        findViewById<TextView>(R.id.home_header_view_name).text = "Hi ${CommonUserInfoManager.getInstance().getNickName()}"
        // Personal and EN accounts get a service-level badge on the name; EN then hides the cards
        // and OCR icon, while personal shows both. Business-business hides the cards and shows the
        // business avatar. Business-personal shows the cards without a badge.
        if (AccountUtils.getAccountType() == AccountUtils.AccountType.PERSIONAL || AccountUtils.getAccountType() == AccountUtils.AccountType.EN) {
            setCardsVisible(View.VISIBLE)
            var vipIconId: Int? = null
            // Only the four listed levels get a badge; any other level leaves whatever compound
            // drawable the name already has.
            when (Global.defaultAccount().info().serviceLevel) {
                ServiceLevel.BASIC -> vipIconId = R.drawable.ic_account_basic
                ServiceLevel.PLUS -> vipIconId = R.drawable.ic_account_plus
                ServiceLevel.PREMIUM -> vipIconId = R.drawable.ic_account_premium
                ServiceLevel.PRO -> vipIconId = R.drawable.ic_account_pro
                else -> {
                }
            }
            vipIconId?.let {
                val drawable = resources.getDrawable(it, null)
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's own minimum size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, drawable, null)
                findViewById<TextView>(R.id.home_header_view_name).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
            if (AccountUtils.getAccountType() == AccountUtils.AccountType.EN) {
                setCardsVisible(View.GONE)
                findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.GONE
            } else {
                setCardsVisible(View.VISIBLE)
                findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
            }
        } else if (AccountUtils.getAccountType() == AccountUtils.AccountType.BUSINESS_BUSINESS) {
            findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, null, null)
            setCardsVisible(View.GONE)
            findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
        } else if (AccountUtils.getAccountType() == AccountUtils.AccountType.BUSINESS_PERSIONAL) {
            findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, null, null)
            setCardsVisible(View.VISIBLE)
            findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
            findViewById<ImageView>(R.id.icon_home_header_ocr).visibility = View.VISIBLE
        }
        // The super note, template and mind map cards, in both copies, appear only for personal
        // accounts; every other type hides them regardless of the choices above.
        arrayOf<LinearLayout>(
            findViewById(R.id.home_header_view_supernote),
            findViewById(R.id.home_header_view_supernote_land),
            findViewById(R.id.home_header_view_template),
            findViewById(R.id.home_header_view_template_land)
        ).forEach {
            it.visibility = if (AccountUtils.getAccountType() == AccountUtils.AccountType.PERSIONAL) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        arrayOf<FrameLayout>(
            findViewById(R.id.home_header_view_mindmap),
            findViewById(R.id.home_header_view_mindmap_land)
        ).forEach {
            it.visibility = if (AccountUtils.getAccountType() == AccountUtils.AccountType.PERSIONAL) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        setAvatar()

        // Tier icon order: with banners allowed, a pending new-user discount fills the icon, and
        // otherwise the remote tier config is applied. With banners off, the default upgrade icon
        // follows ifShowQuickUpgrade with noPromotionShow true.
        if (allowHomeRecommendedBannerShow()) {
            if (PayWallDiscountManager.checkNewUserDiscountNeedShow()) {
                PayWallDiscountManager.populateNewUserDiscountUI(findViewById(R.id.icon_home_header_tire))
            } else {
                refreshTierEntrance(findViewById(R.id.icon_home_header_tire))
            }
        } else {
            ifShowQuickUpgrade(findViewById(R.id.icon_home_header_tire), true)
        }
        // Both orientation copies of the promotion card are refreshed, each with its own image
        // view.
        refreshPromotionEntrance(findViewById(R.id.home_header_view_promotion_img), findViewById(R.id.home_header_view_promotion))
        refreshPromotionEntrance(findViewById(R.id.home_header_view_promotion_land_img), findViewById(R.id.home_header_view_promotion_land))
    }

    fun setAvatar() {
        AvatarManager.setAvatar(findViewById<AvatarImageView>(R.id.home_header_view_avatar))
    }

    /**
     * Card width is 10/46 of the display's shorter side, or of 360 dp on a landscape tablet,
     * capped at 94 dp. Height is the width times 92/82. Example at density 3 on a 1080x2340
     * display: 1080 * 10 / 46 = 234, below the 282 px cap, so cards are 234x262 after integer
     * division.
     */
    fun setCardLP() {
        cardWidth = (if (MainActivityUtil.isTableLandscape(context)) {
            context.dip(360)
        } else {
            if (context.windowManager.defaultDisplay.width > context.windowManager.defaultDisplay.height) {
                context.windowManager.defaultDisplay.height
            } else {
                context.windowManager.defaultDisplay.width
            }
        }) * 10 / 46
        cardWidth = context.dip(94).coerceAtMost(cardWidth)
        val cardHeight = (cardWidth * 92) / 82
        // Applies the same size to every card in both copies, including hidden ones, so switching
        // containers needs no resize.
        MainActivityUtil.setViewsLayoutWidthAndHeight(
            cardWidth, cardHeight,
            findViewById<LinearLayout>(R.id.home_header_view_cospace),
            findViewById<LinearLayout>(R.id.home_header_view_supernote),
            findViewById<LinearLayout>(R.id.home_header_view_template),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap),
            findViewById<LinearLayout>(R.id.home_header_view_promotion),
            findViewById<LinearLayout>(R.id.home_header_view_cospace_land),
            findViewById<LinearLayout>(R.id.home_header_view_supernote_land),
            findViewById<LinearLayout>(R.id.home_header_view_template_land),
            findViewById<FrameLayout>(R.id.home_header_view_mindmap_land),
            findViewById<LinearLayout>(R.id.home_header_view_promotion_land)
        )

        // Ends with a full account refresh, so each constructor sets up visibility and entrances
        // through this call.
        resetUserInfo()
    }

    /**
     * Opens the new profile page when it is enabled, tracked as profile_click. Otherwise it opens
     * the preference activity directly on the account info fragment for the default account, with
     * CLEAR_TOP so activities above an existing instance are closed.
     */
    fun startAccountSetting() {
        if (CommonUserInfoManager.isNewProfilePageEnable()){
            GATracker.trackEvent("redesign", "homepage", "profile_click")
            HomePageActivity.start(context)
        }else {
            context.startActivity(Intent().apply {
                setClass(context, EvernotePreferenceActivity::class.java)
                putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment::class.java.name)
                Global.accountManager().putAccount(this, getAccount())
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }
    }

    /**
     * Opens the tier screen with no promo code, so the default code below applies, and with no
     * preselected level.
     */
    fun startTierActivity() {
        startTierActivity("", null)
    }

    /**
     * A null or empty promoCode is replaced with a fixed default code. The intent is built for the
     * account's region, with the activity currently on screen and the optional starting level. The
     * upgrade event is tracked on every call, before the start.
     */
    fun startTierActivity(promoCode: String?, startingSelection: ServiceLevel?) {

        GATracker.trackEvent("internal_android_option", "NoteListFragment", "upgrade", 0L)

        val orPromoCode = when {
            TextUtils.isEmpty(promoCode) -> "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"
            else -> promoCode
        }

        context.startActivity(
            HighestServiceLevelProxy.getTierActivityIntentByUserRegion(
                getAccount(),
                Global.visibility().activityOnScreen,
                startingSelection,
                orPromoCode
            )
        )
    }
}
