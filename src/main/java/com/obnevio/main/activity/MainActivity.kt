/*
 * Runs the main tabbed screen. It hands the home, hub, search, shortcut and mine fragments to
 * MainTabView through the IMainActivity getters, and lays out the tab bar, the main frame and an
 * optional custom bottom menu for either portrait or tablet landscape. Launch and new intents go
 * through handleNewIntent, which routes shortcut, tab, OCR and message requests. Every read of
 * homeFragment re-decides whether the promotion floating badge is shown, using remote config and
 * two preference keys. The hub popup runs on an RxJava interval kept in mPopupDisposable, and the
 * lifecycle callbacks start and stop it and adjust its persisted counters.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.Pref
import com.evernote.Preferences
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.config.constants.PromotionConstants
import com.evernote.engine.EngineUrlHelper
import com.evernote.note.composer.NoteActivity
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.ui.HomeActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.discoveryinxiang.EverhubDoubleEleven
import com.obnevio.everconnection.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.home.fragment.State
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.notebook.constant.NotebookConstant
import com.obnevio.ocr.OcrEngine
import com.obnevio.rxbus.RxBus
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.utils.SharedPrefGlobalUtils
import com.obnevio.websocket.service.WebSocketService
import com.obnevio.xgpush.common.XgPushController

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The views are lateinit and the homeFragment getter touches them, so nothing may read
 * homeFragment before initView has run.
 */
class MainActivity : BaseActivity(), IMainActivity, AnkoLogger {

    /**
     * Cached so that repeated getter calls return the same instance. MineFragment and
     * ShortcutListFragment are not cached and are built fresh on each call.
     */
    var mHomeFragment: HomeFragment? = null
    var mSearchFragment: SearchFragment? = null
    var mEverHubFragment: EverHubHomeFragment? = null
    lateinit var mMainTabMenuContainer: LinearLayout
    lateinit var mMainTabView: MainTabView
    lateinit var mPromotionFloatingViewContainer: ConstraintLayout
    lateinit var mPromotionFloatingView: ImageView
    lateinit var mPromotionFloatingClose: ImageView
    lateinit var presenter: MainPresenter
    /**
     * Holds the running popup timer, or null when none runs. onResume and onActiveAccountChanged
     * test it for null so that they do not start a second timer.
     */
    var mPopupDisposable: Disposable? = null
    var pullEverPinList = false
    var pullEverScanList = false
    /**
     * Preference key for the epoch-day start at which the promotion badge was closed.
     */
    val PROMOTION_FLOATING_TIME = "PROMOTION_FLOATING_TIME"
    /**
     * Preference key for the promotion badge. It defaults to true when absent and is set false by
     * the close button.
     */
    val PROMOTION_FLOATING_ENABLE = "PROMOTION_FLOATING_ENABLE"

    companion object {
        /**
         * Global preference flag that is set true once the create-note prompt has finished hiding.
         * Once it is set, showPrompt returns without showing anything.
         */
        const val IS_SHOW_PROMPT = "sp_home_main_tab_create_note_show_prompt"
    }

    val createDisposable = CompositeDisposable()

    /**
     * Uses the homeFragment getter, so this call also recomputes the promotion badge and the
     * status bar colour.
     */
    fun dismissNoteFragment() {
        homeFragment.dismissNoteFragment(homeFragment.noteFragmentContainerId)
    }

    /**
     * Only forwards the call while the tab bar is visible, which is the same test
     * isMultiSelectNoteActionModeShown uses.
     */
    fun endMultiSelectNoteActionMode() {
        if (mMainTabView.visibility == View.VISIBLE) {
            homeFragment.noteListFragment.endMultiSelectNoteActionMode()
        }
    }

    /**
     * For a shortcut intent, this posts a type-0 HomeRxBusBean on RxBus carrying the intent and
     * the "KEY" notebook guid, using an empty guid when the extra is missing. It returns true so
     * that handleNewIntent does no other work for this intent.
     */
    fun fromShortCutIntent(intent: Intent): Boolean {
        return if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
            val bean = HomeRxBusBean()
            bean.intent = intent
            bean.type = 0
            bean.notebookGuid = intent.getStringExtra("KEY") ?: ""
            RxBus.getInstance().post(bean)
            true
        } else {
            false
        }
    }

    /**
     * Returns null instead of throwing when reading the home fragment's app bar state fails. Any
     * exception is only logged at info level.
     */
    fun getAppBarStatus(): State? {
        return try {
            homeFragment.mAppbarState
        } catch (e: Exception) {
            info { "$e" }
            null
        }
    }

    fun getCurrentTabPosition(): Int {
        return mMainTabView.currentTabItem
    }

    /**
     * This getter has side effects on every read. It sets the gray status bar and lazily creates
     * the fragment. It also re-evaluates the promotion badge, which can be shown only on tab 0,
     * with a non-empty promotion_floating config, for a non-business China-profile account.
     */
    override val homeFragment: HomeFragment
        get() {
            setStatusBarGrayBg()
            if (mHomeFragment == null) {
                mHomeFragment = HomeFragment()
            }
            val promotionFloatingStr = ConfigurationManager.getInstance().getConfig("promotion_floating", "")
            if(mMainTabView.pos == 0 &&
                    !TextUtils.isEmpty(promotionFloatingStr) &&
                    !account.info().isUserBusiness && account.info().isChinaProfile) {
                val isConfig = ConfigurationManager.getInstance().getConfig<Boolean>("promotion_entrance_enable", false)
                // All three switches must be on. If any is off, the badge is hidden no matter what
                // the preferences hold.
                if(isConfig && PromotionConstants.isPromotionEnable() && PromotionPreferenceFragment.isPromotionFloatUserEnable()) {
                    val isShow = Preferences.getDefaultPreferences().getBoolean(PROMOTION_FLOATING_ENABLE, true)
                    if (isShow) {
                        mPromotionFloatingViewContainer.visibility = View.VISIBLE
                        GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "")
                    }else {
                        // The timestamp defaults to 0 when missing, so the badge shows on the
                        // first check after a close that never stored a time.
                        val timestamp = Preferences.getDefaultPreferences().getLong(PROMOTION_FLOATING_TIME, 0)
                        // shown again once a day has passed since it was closed
                        if(System.currentTimeMillis() - timestamp > 86400000L) {
                            mPromotionFloatingViewContainer.visibility = View.VISIBLE
                            GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "")
                            // Turning the flag back on means later reads take the isShow branch
                            // without checking the time again.
                            Preferences.getDefaultPreferences().edit().putBoolean(PROMOTION_FLOATING_ENABLE, true).apply()
                        }else {
                            mPromotionFloatingViewContainer.visibility = View.GONE
                        }
                    }
                    // Listeners and the icon are bound again on each getter call in which the
                    // badge ends up visible.
                    if(mPromotionFloatingViewContainer.visibility == View.VISIBLE){
                        setupFloatingView()
                    }
                }else {
                    mPromotionFloatingViewContainer.visibility = View.GONE
                }
            }else {
                mPromotionFloatingViewContainer.visibility = View.GONE
            }
            return mHomeFragment!!
        }

    /**
     * Hides the promotion badge and switches to a white status bar before returning the cached hub
     * fragment. It asks that fragment to check for followers messages on every read.
     */
    override val hubFragment: EverHubHomeFragment
        get() {
            mPromotionFloatingViewContainer.visibility = View.GONE
            setStatusBarWhite()
            if (mEverHubFragment == null) {
                mEverHubFragment = EverHubHomeFragment()
            }
            mEverHubFragment?.ifShowFollowersUpMsg()
            return mEverHubFragment!!
        }

    /**
     * Returns a new MineFragment on every call; no instance is cached.
     */
    override fun getMineFragment(): MineFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return MineFragment()
    }

    override fun getSearchFragment(): SearchFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (mSearchFragment == null) {
            mSearchFragment = SearchFragment()
        }
        return mSearchFragment!!
    }

    /**
     * Returns a new ShortcutListFragment on every call; no instance is cached.
     */
    override fun getShortcutFragment(): ShortcutListFragment {
        mPromotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return ShortcutListFragment()
    }

    override fun getActivity(): AppCompatActivity {
        return this
    }

    /**
     * On a tablet in landscape, a request to start NoteActivity is shown as a NewNoteFragment
     * inside the home fragment's note container instead of as a separate activity. The exception
     * is an intent carrying a true intent_param_pad_land_edit_click extra. Every other intent
     * takes the base behaviour.
     */
    override fun handleFragmentAction(fragment: Fragment, intent: Intent, requestCode: Int, activityOptions: Bundle?) {
        if (MainActivityUtil.isTableLandscape(this) && intent.component != null) {
            if (intent.component?.className == NoteActivity::class.java.name) {
                if (intent.hasExtra("intent_param_pad_land_edit_click") &&
                        intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                    super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
                } else {
                    // The layout is refreshed first so that the split panes match the current
                    // orientation before the note fragment is attached.
                    setScreenChanged()

                    val noteFragment = NewNoteFragment.newInstance(intent, account, ContentClass.of(intent))
                    // The embedded note fragment is kept in mMainFragment, which is declared
                    // outside the code shown here.
                    mMainFragment = noteFragment
                    homeFragment.showNoteFragment(noteFragment, homeFragment.noteFragmentContainerId)
                }
            } else {
                super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
            }
        } else {
            super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
        }
    }

    /**
     * Shortcut intents return early. Otherwise fragment id 2100 switches to the home tab, and
     * fragment id 3750 opens MineMessageActivity. The id defaults to 0, which matches neither
     * case. initOcr runs for every intent that is not a shortcut.
     */
    fun handleNewIntent(intent: Intent) {
        if (fromShortCutIntent(intent)) {
            return
        }

        val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
        if (fragmentId == 2100) {
            showFragment(homeFragment)
            mMainTabView.clickTabItem(0)
        }

        initOcr(intent)
        if (fragmentId == 3750) {
            MineMessageActivity.launch(this)
        }
    }

    fun hideAppbar() {
        try {
            homeFragment.hideAppbar()
        } catch (e: Exception) {
            info { "$e" }
        }
    }

    fun hideCustomBottomView() {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.visibility = View.GONE
        mMainTabView.visibility = View.VISIBLE
    }

    fun hideHomeFragmentHeader() {
        homeFragment.hideHeader()
    }

    /**
     * Starts the OCR camera only for the widget OCR action with its flag set. The flag is then
     * cleared on the same intent, so the second pass from onCreate, which calls this and then
     * posts handleNewIntent with the same intent, does not open the camera twice.
     */
    fun initOcr(intent: Intent) {
        if ((intent.action == "com.obnevio.everconnection.widget.action.WIDGET_OCR") &&
                (intent.getBooleanExtra("extra_from_widget_ocr", false))) {
            OcrEngine.getInstance().startCameraFromWidgetOcr(intent, this@MainActivity)
            intent.putExtra("extra_from_widget_ocr", false)
        }
    }

    /**
     * The ads link extra is replaced with an empty string after it is handed to processAdsLink, so
     * later reads of the activity intent find no pending link.
     */
    fun initOpenScreenAd() {
        val url = intent.getStringExtra("ads_clicked_link")
        HomeActivity.processAdsLink(this, url)
        intent.putExtra("ads_clicked_link", "")
    }

    fun initPlugin() {
        XgPushController.initXG(this)
    }

    /**
     * The presenter comes from ViewModelProviders through MainPresenterFactory, so the instance is
     * scoped to this activity's ViewModel store.
     */
    fun initPresenter() {
        presenter = ViewModelProviders.of(this, MainPresenterFactory()).get(MainPresenter::class.java)
    }

    /**
     * All views must be looked up before homeFragment is read, because its getter writes
     * mMainTabView and the floating container.
     */
    fun initView() {
        mMainTabView = findViewById(R.id.main_tab)
        mMainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        mPromotionFloatingViewContainer = findViewById(R.id.floating_container)
        mPromotionFloatingView = findViewById(R.id.floating_logo)
        mPromotionFloatingClose = findViewById(R.id.floating_logo_close)
        mMainTabView.setIMain(this)
        val fragment = homeFragment
        showFragment(fragment)

        loadEverhubIcon()

        setScreenChanged()
    }

    /**
     * Reports tab bar visibility. showCustomBottomView hides the tab bar in portrait, which makes
     * this return false.
     */
    fun isMultiSelectNoteActionModeShown(): Boolean {
        return mMainTabView.visibility == View.VISIBLE
    }

    /**
     * Loads the selected and unselected hub tab icons as two independent Glide requests tied to
     * this activity. If either load fails, the tab falls back through resetEverhubIcon, even when
     * the other icon has already been set.
     */
    fun loadEntranceIcon() {
        Glide.with(this)
                .asDrawable()
                .load(EverhubDoubleEleven.unselectedUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        mMainTabView.setUnselectedEverhubNewIcon(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (Timber.isLoggable(Log.INFO, null)) {
                            Timber.rawLog(Log.INFO, null, null,
                                    "entranceIcon: unselectedUrl loadFailed errorDrawable = $errorDrawable")
                        }
                        mMainTabView.resetEverhubIcon()

                    }
                })

        Glide.with(this)
                .asDrawable()
                .load(EverhubDoubleEleven.selectedUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        mMainTabView.setSelectedEverhubNewIcon(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (Timber.isLoggable(Log.INFO, null)) {
                            Timber.rawLog(Log.INFO, null, null,
                                    "entranceIcon: selectedUrl loadFailed errorDrawable = $errorDrawable")
                        }
                        mMainTabView.resetEverhubIcon()

                    }
                })
    }

    /**
     * Refreshes the red point, then shows the alternate hub icons only for
     * EverhubDoubleEleven.changeLong milliseconds before restoring the default. It then either
     * loads the popup images and starts the popup timer, or hides the popup.
     */
    fun loadEverhubIcon() {
        mMainTabView.handleRedPoint()
        val changeIcon = EverhubDoubleEleven.changeEntranceIcon()
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "changeIcon = $changeIcon")
        }
        if (changeIcon) {
            loadEntranceIcon()
            mMainTabView.postDelayed(
                    { mMainTabView.resetEverhubIcon() },
                    EverhubDoubleEleven.changeLong
            )
        } else {
            mMainTabView.resetEverhubIcon()
        }

        val showPopup = EverhubDoubleEleven.showPopup()
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "showPopup = $showPopup")
        }
        if (showPopup) {
            loadPopupIcon()
            startPopupInterval()
        } else {
            mMainTabView.hidePopup()
        }
    }

    /**
     * The portrait and landscape popup images load separately, and no failure handler is attached,
     * so a failed load leaves that image unchanged.
     */
    fun loadPopupIcon() {
        Glide.with(this)
                .asDrawable()
                .load(EverhubDoubleEleven.portraitUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        mMainTabView.setPortraitPopupIcon(resource)
                    }
                })

        Glide.with(this)
                .asDrawable()
                .load(EverhubDoubleEleven.landscapeUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        mMainTabView.setLandscapePopupIcon(resource)
                    }
                })
    }

    /**
     * Clears the cached notebook constants and passes the new account to the tab view. It starts
     * the popup timer only if none is running, and stops any running timer when the hub is
     * disabled for the new account.
     */
    override fun onActiveAccountChanged(account: AppAccount) {
        super.onActiveAccountChanged(account)
        NotebookConstant.reset()
        mMainTabView.onAccountChanged(account)
        if (MainActivityUtil.isEverHubEnable()) {
            if (mPopupDisposable == null) {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "onActiveAccountChanged startPopupInterval")
                }
                startPopupInterval()
            }
        } else {
            stopInterval()
        }
    }

    /**
     * Results for request codes 401, 404 and 1001 go only to OcrEngine and skip the base handler.
     * All other codes go to the base handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            401 -> {
                OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data)
            }
            404 -> {
                OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data)
            }
            1001 -> {
                OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Back is consumed in order: an open menu, then an open Qbcl view, then a return to tab 0 from
     * any other tab. Only on tab 0 does it launch the home screen, which sends the app to the
     * background without finishing this activity.
     */
    override fun onBackPressed() {
        mMainTabView.dismissRedPointAndPopup()
        if (mMainTabView.isShowMenu()) {
            mMainTabView.dismissMenu()
        } else if (mMainTabView.isShownQbcl()) {
            mMainTabView.dismissQbcl()
        } else {
            if (mMainTabView.currentTabItem != 0) {
                mMainTabView.clickTabItem(0)
                return
            }
            val home = Intent()
            home.action = Intent.ACTION_MAIN
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return
        }
    }

    /**
     * Rebuilds the tab, frame and menu layout for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setScreenChanged()
    }

    /**
     * Setup order matters here. The views exist before the presenter tracker and the prompt use
     * them, and the WebSocket service starts only for a logged-in China-profile account. The
     * intent is handled through mHandler, so it runs after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.getInstance().register(this)
        initPresenter()
        initView()
        initPlugin()
        showPrompt()
        presenter.gATracker()

        //开启webSocket服务
        if (Global.accountManager().account.isLoggedIn && Global.accountManager().account.info().isChinaProfile) {
            WebSocketService.start(this)
        }

        initOpenScreenAd()
        // On recreation from saved state, the widget OCR check is skipped here. The posted
        // handleNewIntent below still calls initOcr.
        if (savedInstanceState == null) {
            initOcr(intent)
        }
        if (intent != null) {
            mHandler.post { handleNewIntent(intent) }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // super is intentionally not called, so no instance state is saved
    }

    /**
     * The popup timer is stopped and this activity's subscriptions are disposed and unregistered
     * from RxBus before super.onDestroy runs.
     */
    override fun onDestroy() {
        stopInterval()
        createDisposable.dispose()
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * A null intent is ignored. Otherwise the intent is handled on a later pass of the message
     * loop, as it is in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        mHandler.post { handleNewIntent(intent) }
    }

    /**
     * Reverses the counter increments and the popup flag that onStop set, so a stop followed by a
     * restart leaves both show counts where they were.
     */
    override fun onRestart() {
        super.onRestart()
        if (Global.accountManager().isLoggedIn) {
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.decrement()
            Pref.EVERHUB_POPUP_SHOW_COUNT.decrement()
            Pref.EVERHUB_POPUP_SHOW.value = false
        }
    }

    /**
     * A popup flag left true is cleared. If no timer is running, the popup images are reloaded and
     * the timer is started. After onStop has disposed the timer, mPopupDisposable is null, so each
     * return to the foreground restarts it.
     */
    override fun onResume() {
        super.onResume()
        if (Global.accountManager().isLoggedIn) {
            val isPopupShow = Pref.EVERHUB_POPUP_SHOW.value
            if (isPopupShow) {
                Pref.EVERHUB_POPUP_SHOW.value = false
            }

            if (mPopupDisposable == null) {
                loadPopupIcon()
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "popup: onResume startPopupInterval")
                }
                startPopupInterval()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The last dismiss time and the counters are recorded only for a logged-in account. The popup
     * timer is stopped in every case.
     */
    override fun onStop() {
        super.onStop()
        if (Global.accountManager().isLoggedIn) {
            Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value = System.currentTimeMillis()
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.increment()
            Pref.EVERHUB_POPUP_SHOW_COUNT.increment()
            Pref.EVERHUB_POPUP_SHOW.value = true
        }
        stopInterval()
    }

    /**
     * Gives the custom bottom menu the same width as the home main container and a 50dp start
     * margin, matching the main frame's left offset in landscape. A missing width throws on !!,
     * and that exception is caught here and logged.
     */
    fun setLandscapeModel() {
        try {
            val width = homeFragment.homeMainContainer.layoutParams?.width!!
            val lp = RelativeLayout.LayoutParams(
                    width,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            )
            lp.marginStart = dip(50)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            lp.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = lp
        } catch (e: Exception) {
            error { "$e" }
        }
    }

    /**
     * In portrait the custom bottom menu fills the parent, aligned bottom-start.
     */
    fun setPortraitModel() {
        val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lp.addRule(RelativeLayout.ALIGN_PARENT_START)
        mMainTabMenuContainer.layoutParams = lp
    }

    /**
     * The main frame gets a 50dp left margin in landscape or a 50dp bottom margin in portrait. The
     * tab view, the home fragment and the menu container are then switched to the matching model.
     * An open tab menu is closed without animation.
     */
    fun setScreenChanged() {
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )

        if (MainActivityUtil.isTableLandscape(this)) {
            //左分栏
            layoutParams.setMargins(dip(50), 0, 0, 0)
            findViewById<FrameLayout>(R.id.main_frame).layoutParams = layoutParams

            //底部Tab
            mMainTabView.visibility = View.VISIBLE

            mMainTabView.setLandscapeModel()
            homeFragment.setLandscapeModel()
            setLandscapeModel()
        } else {
            //底部分栏
            layoutParams.setMargins(0, 0, 0, dip(50))

            //底部Tab
            if (mMainTabMenuContainer.childCount <= 0 || mMainTabMenuContainer.visibility != View.VISIBLE) {
                mMainTabView.visibility = View.VISIBLE
            } else {
                mMainTabView.visibility = View.GONE
            }

            mMainTabView.setPortraitModel()
            homeFragment.setPortraitModel()
            setPortraitModel()
        }
        findViewById<FrameLayout>(R.id.main_frame).layoutParams = layoutParams

        mMainTabView.dismissMenuWithoutAnim()
    }

    /**
     * setup floating view
     */
    fun setupFloatingView() {
        val promotionFloatingStr = ConfigurationManager.getInstance().getConfig("promotion_floating", "")
        try {
            val jsonObject = JSONObject(promotionFloatingStr)
            val icon = jsonObject.optString("icon")
            val deeplink = jsonObject.optString("deeplink")
            Glide.with(mPromotionFloatingView).load(icon).into(mPromotionFloatingView)
            mPromotionFloatingView.setOnClickListener {
                if(!TextUtils.isEmpty(deeplink)) {
                    if (EngineUrlHelper.isSupportedDeepLink(deeplink)) {
                        startActivity(EngineUrlHelper.getIntentForDeepLink(account, activity, deeplink))
                    } else {
                        startActivity(WebActivity.createWebActivityIntent(activity, Uri.parse(deeplink), true, true))
                    }
                    GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_3", "")
                }
            }

            // Closing hides the badge and stores the start of the current epoch day along with a
            // disabled flag. The homeFragment getter compares that stored time against one day.
            mPromotionFloatingClose.setOnClickListener {
                mPromotionFloatingViewContainer.visibility = View.GONE
                Preferences.getDefaultPreferences().edit()
                        .putLong(
                                PROMOTION_FLOATING_TIME,
                                System.currentTimeMillis() - System.currentTimeMillis() % 86400000L)
                        .apply()
                Preferences.getDefaultPreferences().edit()
                        .putBoolean(PROMOTION_FLOATING_ENABLE, false)
                        .apply()
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }

    fun showAppbar() {
        try {
            homeFragment.showAppbar()
        } catch (e: Exception) {
            info { "$e" }
        }
    }

    /**
     * Replaces any previous custom view with the new one. In landscape the container is sized like
     * the home main container. The tab bar is hidden only when the tab view is not in its
     * landscape model.
     */
    fun showCustomBottomView(view: View) {
        if (mMainTabMenuContainer.childCount > 0) {
            mMainTabMenuContainer.removeAllViews()
        }
        mMainTabMenuContainer.addView(view)
        mMainTabMenuContainer.visibility = View.VISIBLE
        if (MainActivityUtil.isTableLandscape(this)) {
            //左分栏
            val width = homeFragment.homeMainContainer.layoutParams?.width!!
            val lp = RelativeLayout.LayoutParams(
                    width,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            )
            lp.marginStart = dip(50)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            lp.addRule(RelativeLayout.ALIGN_PARENT_START)
            mMainTabMenuContainer.layoutParams = lp
        }
        if (!mMainTabView.isLandscapeModel()) {
            mMainTabView.visibility = View.GONE
        }

    }

    fun showHomeFragmentHeader() {
        homeFragment.showHeader()
    }

    /**
     * Shows the create-note tap-target prompt once, and touches outside it are captured by the
     * prompt. The done flag is written only when the hide animation completes, so a prompt that
     * never completes its hide is shown again next time.
     */
    fun showPrompt() {
        val isShowPrompt = SharedPrefGlobalUtils.getBoolean(this, IS_SHOW_PROMPT, false)
        info { "showPrompt - $isShowPrompt" }
        if (isShowPrompt) return

        MaterialTapTargetPrompt.Builder(activity)
                .setTarget(mMainTabView.getTabCreateNoteView())
                .setFocalRadius(R.dimen.redesign_main_radius)
                .setBackgroundColourFromRes(R.color.new_evernote_green)
                .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                .setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText(R.string.redesign_prompt_message)
                .setAnimationInterpolator(FastOutSlowInInterpolator())
                .setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                .setOnHidePromptListener(object : MaterialTapTargetPrompt.OnHidePromptListener {
                    override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {

                    }

                    override fun onHidePromptComplete() {
                        SharedPrefGlobalUtils.putBoolean(
                                mMainTabView.getContext(), IS_SHOW_PROMPT,
                                true
                        )
                    }
                })
                .show()
    }

    /**
     * Does nothing when the hub is disabled. Otherwise, every EverhubDoubleEleven.interval
     * minutes, starting one interval from now, it may show the popup and bump the persisted show
     * count. Ticks arrive off the main thread, so view changes go through runOnUiThread and are
     * skipped while the activity is finishing.
     */
    fun startPopupInterval() {
        if (!MainActivityUtil.isEverHubEnable()) {
            return
        }

        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "popup: startPopupInterval")
        }
        mPopupDisposable = Observable.interval(
                EverhubDoubleEleven.interval,
                EverhubDoubleEleven.interval,
                TimeUnit.MINUTES
        ).subscribeOn(Schedulers.io()).subscribe {
            if (EverhubDoubleEleven.showPopup()) {
                if (!isFinishing) {
                    runOnUiThread {
                        mMainTabView.showPopup()
                    }
                }
                Pref.EVERHUB_POPUP_SHOW_COUNT.increment()
            }

            val hasShowCount = Pref.EVERHUB_POPUP_SHOW_COUNT.value
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "popup: startPopupInterval hasShowCount $hasShowCount")
            }
            // Once the persisted count reaches totalCount, for example 3 of 3, the popup is hidden
            // and the timer disposes itself from inside its own callback.
            if (hasShowCount >= EverhubDoubleEleven.totalCount) {
                if (!isFinishing) {
                    runOnUiThread {
                        mMainTabView.hidePopup()
                    }
                }
                stopInterval()
            }
        }
    }

    /**
     * Safe to call repeatedly: it disposes only a live subscription and always clears the field,
     * which lets onResume and onActiveAccountChanged start a fresh timer later.
     */
    fun stopInterval() {
        val popupDisposable = mPopupDisposable
        if (popupDisposable != null) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "popup: stop interval")
            }
            if (popupDisposable.isDisposed.not()) {
                popupDisposable.dispose()
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "popup: dispose interval")
                }
            }
        }
        mPopupDisposable = null
    }
}
