/*
 * Implements the main screen's tab bar as a RelativeLayout inflated from view_maintab, with two
 * alternative tab layouts (portrait and landscape), a create-note menu, a qbcl overlay, and a
 * popup and red point on the P2 tab. Each constructor wires listeners in initView and then binds
 * one layout through setPortraitModel or setLandscapeModel; both rebind mTabItemArrayOf and replay
 * clickTabItem to restore the selection. A tab switch holds mLock and runs two Observables in
 * sequence, restyling the other tabs and then the target, before asking the IMainActivity given to
 * setIMain to show a fragment. Tab icons are cached per position, and the P2 icons and popup
 * images can be overridden by drawables pushed in from outside. iMain is lateinit, so setIMain
 * must be called before the first switch completes.
 */
package com.obnevio.main.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.evernote.Pref
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.eninkcontrol.store.PenkitUtils
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.util.ActivityUtil
import com.evernote.util.DialogUtil
import com.evernote.util.DpUtil
import com.evernote.util.Global
import com.evernote.util.ViewUtil
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.EverhubDoubleEleven
import com.obnevio.everconnection.R
import com.obnevio.main.activity.IMainActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.ocr.OcrEngine
import com.obnevio.rxbus.RxBus
import com.obnevio.share.view.FlowLayout
import com.obnevio.utils.AnimationUtils
import com.obnevio.utils.NoteUtils

import ext.android.content.dpToPx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.locks.ReentrantLock

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info

import kotlinx.android.extensions.LayoutContainer

import timber.log.Timber

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The view is its own click and long-click listener, so onClick and onLongClick tell sources apart
 * only by view id, and each id has a portrait and a landscape variant.
 */
class MainTabView : RelativeLayout, View.OnClickListener, View.OnLongClickListener, AnkoLogger, LayoutContainer {
    /**
     * All three constructors do the same thing: inflate into this view as root, wire listeners,
     * then bind one layout. isShow is false, so the setter hides both tab containers. The tabs are
     * still bound and a selection is replayed, but nothing shows until a later call passes true.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initView()
        // The layout is chosen from MainActivityUtil.isTableLandscape rather than from a layout
        // attribute, so the same XML serves both modes.
        if (MainActivityUtil.isTableLandscape(context)) {
            setLandscapeModel(false)
        } else {
            setPortraitModel(false)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initView()
        if (MainActivityUtil.isTableLandscape(context)) {
            setLandscapeModel(false)
        } else {
            setPortraitModel(false)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initView()
        if (MainActivityUtil.isTableLandscape(context)) {
            setLandscapeModel(false)
        } else {
            setPortraitModel(false)
        }
    }

    /**
     * Returning this makes LayoutContainer-based view lookups search inside this tab bar.
     */
    override val containerView: View?
        get() = this

    /**
     * Written only in the last completion callback of clickTabItem, so getPos reports the last tab
     * whose switch fully finished, not one still in flight.
     */
    private var mPosition = 0 //索引
    private var mIsBusiness = false
    /**
     * Passed with mCoSpaceNotebookId to NoteUtils.getNoteIntent by every create-note path in this
     * view (both new-note buttons and getNoteIntent).
     */
    private var mCoSpaceId = "" //新建笔记使用的spaceId
    private var mCoSpaceNotebookId = "" //新建笔记使用的notebookUid
    /**
     * Holds the subscription to the menu's item clicks. showCreateNoteMenu disposes the old one
     * before storing a new one, so at most one handler reacts to menu taps.
     */
    var disposable: Disposable? = null //菜单点击订阅
    /**
     * Locked at the start of every tab switch and unlocked either when the focus chain completes
     * or in doOnError. setUnselectedEverhubNewIcon reads isLocked to tell whether a switch is
     * still running.
     */
    private val mLock = ReentrantLock()
    /**
     * Slot index equals tab position 0..3. The views are replaced whenever the orientation layout
     * is rebound, and each view's tag holds true for the focused tab and false for the others.
     */
    private val mTabItemArrayOf = arrayOfNulls<View>(4) //tab控件
    /**
     * Underline views exist only in the landscape layout. setPortraitModel swaps in an all-null
     * array, so the null-safe calls in clickTabItem skip them in portrait.
     */
    private var mTabItemArrayOfLine = arrayOfNulls<View>(4) //tab上面横线
    /**
     * Lazily filled by the two status Observables with bounds already set, and replaced for P2 by
     * resetEverhubIcon and onAccountChanged.
     */
    private val mTabItemDrawableResFocused = arrayOfNulls<Drawable>(4) //聚焦的资源
    private val mTabItemDrawableResUnFocus = arrayOfNulls<Drawable>(4) //未聚焦的资源
    private var mCreateFirstTextNotePrompt: MaterialTapTargetPrompt? = null
    private var mQbclContainer: RelativeLayout? = null
    private var mTagList: ArrayList<String>? = null
    /**
     * Override icons for P2 pushed in by setSelectedEverhubNewIcon and
     * setUnselectedEverhubNewIcon. They take effect only while
     * EverhubDoubleEleven.changeEntranceIcon and isEverHubEnable both hold.
     */
    private var mNewEverhubSelectedDrawable: Drawable? = null
    private var mNewEverhubUnselectedDrawable: Drawable? = null
    /**
     * Kept so that handlePopup and showPopup can restore the popup image after an orientation
     * change or a hide, without the caller pushing the drawable again.
     */
    private var mPopupLandscapeDrawable: Drawable? = null
    private var mPopupPortraitDrawable: Drawable? = null
    /**
     * Must be set through setIMain before a tab switch reaches its completion step, which
     * dereferences it to fetch and show fragments.
     */
    private lateinit var iMain: IMainActivity

    /**
     * The P2 tab shows either the everhub icon or the shortcut icon, decided each time this is
     * called. It runs once while the icon lists are built and again in onAccountChanged.
     */
    private fun getTabP2DrawableIntFocused(): Int {
        return if (MainActivityUtil.isEverHubEnable()) {
            R.drawable.ic_main_tab_everhub_0
        } else {
            R.drawable.ic_main_tab_shortcut_0
        }
    }

    private fun getTabP2DrawableIntUnFocus(): Int {
        return if (MainActivityUtil.isEverHubEnable()) {
            R.drawable.ic_main_tab_everhub_1
        } else {
            R.drawable.ic_main_tab_shortcut_1
        }
    }

    /**
     * Property initializers run after the super call and before any secondary constructor body, so
     * both lists exist before initView and the first tab binding. Index order matches tab
     * position, and entry 2 is fixed at construction until onAccountChanged rewrites it.
     */
    private val mTabItemDrawableIntFocused = arrayListOf( //选中的图标
            R.drawable.ic_main_tab_home_0,
            R.mipmap.ic_main_tab_search_0,
            getTabP2DrawableIntFocused(),
            R.drawable.ic_main_tab_account_0
    )

    private val mTabItemDrawableIntUnFocus = arrayListOf( //未选中的图标
            R.drawable.ic_main_tab_home_1,
            R.mipmap.ic_main_tab_search_1,
            getTabP2DrawableIntUnFocus(),
            R.drawable.ic_main_tab_account_1
    )

    //------------点击事件------------------------------------------------
    /**
     * 点击选中的tab，回调下相关数据
     */
    fun clickTabItem(position: Int) {
        // While the qbcl overlay is open, a tab tap only closes it, and the selection stays as it
        // was.
        if (isShownQbcl()) {
            dismissQbcl()
            return
        }
        // Tapping the already focused tab never switches. Only the home tab reacts, treating two
        // taps in quick succession as a double tap.
        if (isFocusedTab(position)) {
            if (position == 0) {
                val clickTime = System.currentTimeMillis()
                // Example: taps on the focused home tab at 1000 ms and 1250 ms differ by 250 <
                // 300, so a MainRxBean with code 2 is posted. A third tap at 1500 ms also fires,
                // because lastClickHomeTime moves on every tap.
                if (clickTime - lastClickHomeTime < DOUBLE_CLICK_TIME) {
                    val mainRxBean = MainRxBean()
                    mainRxBean.code = 2
                    RxBus.getInstance().post(mainRxBean)
                }
                lastClickHomeTime = clickTime
            }
            return
        }
        // The host activity is reached directly through context. Leaving the notes tab (position
        // 0) ends any multi-select action mode first.
        val activity = context
        if (position != 0 && activity is MainActivity) { //不是笔记tab 关闭多选操作
            if (activity.isMultiSelectNoteActionModeShown) {
                activity.endMultiSelectNoteActionMode()
            }
        }
        // The lock is taken on the calling thread and held across both asynchronous chains until
        // the final completion or an error.
        mLock.lock()
        // Each emitted pair is one non-target tab and its unfocused icon, delivered on the main
        // thread. A plain TextView tab is restyled directly. The P2 tab is a container, so its
        // inner label is looked up by the id for the current orientation.
        resetTabStatusObservable(position)
                .subscribe({ p ->
                    mTabItemArrayOf[p.first]?.let {
                        if (it is TextView) {
                            it.setCompoundDrawables(null, p.second, null, null)
                            it.setTextColor(resources.getColor(R.color.gray_b4))
                        } else {
                            val textView = if (MainActivityUtil.isTableLandscape(context)) {
                                it.findViewById<TextView>(R.id.maintab_p2_land_tv)
                            } else {
                                it.findViewById<TextView>(R.id.maintab_p2_tv)
                            }
                            // needToReset is set when an override icon arrived mid-switch. The
                            // first P2 reset afterwards uses that override, falling back to the
                            // emitted drawable, and clears the flag so later resets take the
                            // normal path.
                            if (needToReset) {
                                needToReset = false
                                textView.setCompoundDrawables(null, mNewEverhubUnselectedDrawable ?: p.second, null, null)
                            } else {
                                textView.setCompoundDrawables(null, p.second, null, null)
                            }
                            textView.setTextColor(resources.getColor(R.color.gray_b4))
                        }
                        // Marking the tab unfocused here is what isFocusedTab, getCurrentTabItem
                        // and the orientation setters read back later.
                        it.tag = false
                    }
                    mTabItemArrayOfLine[p.first]?.visibility = View.GONE
                }, {}, {
                    setFocusTabStatusObservable(position)
                            .subscribe({ p ->
                                mTabItemArrayOf[position]?.let {
                                    if (it is TextView) {
                                        it.setCompoundDrawables(null, p, null, null)
                                        it.setTextColor(Color.WHITE)
                                    } else {
                                        val textView = if (MainActivityUtil.isTableLandscape(context)) {
                                            it.findViewById<TextView>(R.id.maintab_p2_land_tv)
                                        } else {
                                            it.findViewById<TextView>(R.id.maintab_p2_tv)
                                        }
                                        textView.setCompoundDrawables(null, p, null, null)
                                        textView.setTextColor(Color.WHITE)
                                    }
                                    // Tagging the target true makes later taps on it go to the
                                    // re-tap branch instead of switching again.
                                    it.tag = true
                                }
                                mTabItemArrayOfLine[position]?.visibility = View.VISIBLE
                            }, {}, {
                                // From here on the switch counts as done: mPosition moves and the
                                // matching fragment is requested from iMain.
                                mPosition = position
                                var baseFragment: BaseFragment? = null

                                // The when has no else, so a position outside 0..3 leaves
                                // baseFragment null, and that null is still passed to
                                // showFragment.
                                @Suppress("NON_EXHAUSTIVE_WHEN")
                                when (position) {
                                    0 -> {
                                        GATracker.trackEvent("redesign", "homepage", "homepage_click")
                                        baseFragment = iMain.getHomeFragment()
                                    }
                                    1 -> {
                                        GATracker.trackEvent("redesign", "homepage", "search_click")
                                        // Entering the search tab also posts a MainRxBean with
                                        // code 3 on RxBus before the search fragment is shown.
                                        RxBus.getInstance().post(MainRxBean().apply {
                                            code = 3
                                        })
                                        baseFragment = iMain.getSearchFragment()
                                    }
                                    // Whether P2 opens the hub or the shortcut fragment is decided
                                    // at click time by isEverHubEnable, independently of which
                                    // icon is cached.
                                    POSTION_P2 -> {
                                        baseFragment = if (MainActivityUtil.isEverHubEnable()) {
                                            GATracker.trackEvent("redesign", "homepage", "everhub_click")
                                            iMain.getHubFragment()
                                        } else {
                                            GATracker.trackEvent("redesign", "homepage", "shortcut_click")
                                            iMain.getShortcutFragment()
                                        }
                                    }
                                    3 -> {
                                        GATracker.trackEvent("redesign", "homepage", "my_click")
                                        baseFragment = iMain.getMineFragment()
                                    }
                                }
                                iMain.showFragment(baseFragment)
                                // This is the normal release point of mLock. It runs on the main
                                // thread, because observeOn moved the callbacks there.
                                mLock.unlock()
                            })
                })
        // Runs right after the chains are subscribed, before they finish. It is reached only when
        // switching to P2 from another tab, because a re-tap on P2 returns earlier.
        if (position == POSTION_P2) {
            dismissRedPointAndPopup()
        }
    }

    /**
     * Declared below its first use but still initialized before any constructor body runs, so
     * clickTabItem already sees 2 when called during construction.
     */
    private val POSTION_P2 = 2
    private var lastClickHomeTime: Long = 0
    /**
     * Window in milliseconds within which two taps on the focused home tab count as a double tap.
     */
    private val DOUBLE_CLICK_TIME = 300L

    /**Drawable过渡*/
    fun resetTabStatusObservable(position: Int): Observable<Pair<Int, Drawable>> {
        // The flag is read once when the Observable is built, on the caller's thread, not again
        // when it is subscribed on the io scheduler.
        val isChangeEntranceIcon = EverhubDoubleEleven.changeEntranceIcon()
        return Observable.create<Pair<Int, Drawable>> {
            // Emits every position except the target, in ascending order. For example, a target of
            // 2 emits 0, 1 and 3 and then completes.
            for (p in 0 until 4) {
                if (p != position) {
                    // The override icon replaces the cached one only for P2, and only when hub
                    // mode is on and an override has been supplied.
                    if (isChangeEntranceIcon && p == POSTION_P2 && MainActivityUtil.isEverHubEnable()
                            && mNewEverhubUnselectedDrawable != null) {
                        it.onNext(Pair(p, mNewEverhubUnselectedDrawable!!))
                    } else {
                        // A cached drawable gets its bounds reset to its minimum size before
                        // reuse. On a cache miss the resource is loaded from
                        // mTabItemDrawableIntUnFocus on the io thread and stored for next time.
                        mTabItemDrawableResUnFocus[p]?.let { drawable ->
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            it.onNext(Pair(p, drawable))
                        } ?: run {
                            val drawable = resources.getDrawable(mTabItemDrawableIntUnFocus[p]).apply {
                                setBounds(0, 0, minimumWidth, minimumHeight)
                            }
                            mTabItemDrawableResUnFocus[p] = drawable
                            it.onNext(Pair(p, mTabItemDrawableResUnFocus[p]!!))
                        }
                    }
                }
            }
            it.onComplete()
        }.doOnError {
            mLock.unlock()
            info { it.toString() }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits exactly one drawable for the target tab and completes: the override selected icon for
     * P2 when the same conditions as the reset chain hold, otherwise the cached focused icon. On a
     * miss it loads from mTabItemDrawableIntFocused with bounds set and caches it.
     */
    fun setFocusTabStatusObservable(position: Int): Observable<Drawable> {
        val isChangeEntranceIcon = EverhubDoubleEleven.changeEntranceIcon()
        return Observable.create<Drawable> {
            if (isChangeEntranceIcon && position == POSTION_P2 && MainActivityUtil.isEverHubEnable()
                    && mNewEverhubSelectedDrawable != null) {
                it.onNext(mNewEverhubSelectedDrawable!!)
            } else {
                mTabItemDrawableResFocused[position]?.let { drawable ->
                    it.onNext(drawable)
                } ?: run {
                    val drawable = resources.getDrawable(mTabItemDrawableIntFocused[position]).apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
                    mTabItemDrawableResFocused[position] = drawable
                    it.onNext(mTabItemDrawableResFocused[position]!!)
                }
            }
            it.onComplete()
        }.doOnError {
            mLock.unlock()
            info { it.toString() }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取更新点击的tab item
     */
    fun getCurrentTabItem(): Int {
        // Returns the first slot tagged true, or 0 when none is tagged yet, for instance while the
        // very first switch has not reached its focus step.
        for (i in mTabItemArrayOf.indices) {
            if (mTabItemArrayOf[i]?.tag == true) {
                return i
            }
        }
        return 0
    }

    /**
     * 是否点击的聚焦
     */
    fun isFocusedTab(position: Int): Boolean {
        // An unbound slot or one with no tag counts as unfocused. A position outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return mTabItemArrayOf[position]?.tag == true
    }

    /**
     * 当前是否横屏模式
     */
    fun isLandscapeModel(): Boolean {
        // Landscape is judged by the landscape container's visibility, not by the device
        // configuration. Right after construction both containers are GONE, so this returns false
        // even on a landscape tablet.
        return findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility == View.VISIBLE
    }

    /**
     * 设置MainTabView所依赖IMainActivity
     */
    fun setIMain(i: IMainActivity) {
        // Supplies the object that returns fragments for each tab and shows them. It is required
        // before any switch's completion step runs.
        this.iMain = i
    }

    /**
     * 横屏开启: 显示横屏的TabItem布局，隐藏竖屏的TabItem布局，重新绑定tab并恢复选中状态，隐藏菜单
     */
    fun setLandscapeModel(isShow: Boolean = true) {
        // The portrait container is always hidden, and the landscape one is shown only when isShow
        // is true.
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility = View.GONE //隐藏
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = if (isShow) View.VISIBLE else View.GONE //显示
        // The selection is read from the views bound before this call, so it survives the
        // rebinding that follows.
        var selectedPosition = 0 //先获取focused tab的位置
        for (i in mTabItemArrayOf.indices) {
            if (mTabItemArrayOf[i]?.tag == true) {
                selectedPosition = i
                break
            }
        }
        // Every slot is rebound to the landscape views together with its underline. A fresh
        // listener is set on each, since these are different view objects.
        for (position in mTabItemArrayOf.indices) {
            if (position == 0) { //tab home
                mTabItemArrayOf[0] = findViewById(R.id.maintab_p0_land) //重置view
                mTabItemArrayOfLine[0] = findViewById(R.id.maintab_p0_land_line)
            } else if (position == 1) { //tab search
                mTabItemArrayOf[1] = findViewById(R.id.maintab_p1_land) //重置view
                mTabItemArrayOfLine[1] = findViewById(R.id.maintab_p1_land_line)
            } else if (position == POSTION_P2) {
                // The previous P2 view is kept so populateP2ViewInCached can copy its label and
                // top icon onto the new P2 view.
                val p2 = mTabItemArrayOf[2]
                mTabItemArrayOf[2] = findViewById(R.id.maintab_p2_land) //重置view
                mTabItemArrayOfLine[2] = findViewById(R.id.maintab_p2_land_line)
                populateP2ViewInCached(p2)
            } else if (position == 3) {
                mTabItemArrayOf[3] = findViewById(R.id.maintab_p3_land) //重置view
                mTabItemArrayOfLine[3] = findViewById(R.id.maintab_p3_land_line)
            }
            mTabItemArrayOf[position]?.setOnClickListener(this)
        }
        // The red point, popup and qbcl margin all depend on orientation, so they are recomputed
        // for the new layout before the selection is replayed.
        handleRedPoint()
        handlePopup()
        resetQbclLp()
        // When the newly bound view is not tagged focused, this runs a full switch, which restyles
        // the new views and shows the fragment again. dismissMenuWithoutAnim then closes any open
        // menu.
        clickTabItem(selectedPosition) //恢复选中的tab
        dismissMenuWithoutAnim()
    }

    /**
     * 竖屏开启: 显示竖屏的TabItem布局，隐藏横屏的TabItem布局，重新绑定tab并恢复选中状态，隐藏菜单
     */
    fun setPortraitModel(isShow: Boolean = true) {
        // Mirror of setLandscapeModel: the landscape container is always hidden, and the portrait
        // one is shown only when isShow is true.
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility = if (isShow) View.VISIBLE else View.GONE //显示
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = View.GONE //隐藏
        var selectedPosition = 0 //先获取focused tab的位置
        for (i in mTabItemArrayOf.indices) {
            if (mTabItemArrayOf[i]?.tag == true) {
                selectedPosition = i
                break
            }
        }
        for (position in mTabItemArrayOf.indices) {
            if (position == 0) { //tab home
                mTabItemArrayOf[0] = findViewById(R.id.maintab_p0) //重置view
            } else if (position == 1) { //tab search
                mTabItemArrayOf[1] = findViewById(R.id.maintab_p1) //重置view
            } else if (position == POSTION_P2) { //tab shortcut
                // Carries the label and icon of the previous P2 view over to the portrait one.
                val p2 = mTabItemArrayOf[2]
                mTabItemArrayOf[2] = findViewById(R.id.maintab_p2) //重置view
                populateP2ViewInCached(p2)
            } else if (position == 3) { //tab account
                mTabItemArrayOf[3] = findViewById(R.id.maintab_p3) //重置view
            }
            mTabItemArrayOf[position]?.setOnClickListener(this)
        }
        handleRedPoint()
        handlePopup()
        resetQbclLp()
        // Portrait has no underlines, so the array is nulled after rebinding and before
        // clickTabItem, which then leaves the hidden landscape underlines untouched.
        mTabItemArrayOfLine = arrayOfNulls(4)
        clickTabItem(selectedPosition) //恢复选中的tab
        dismissMenuWithoutAnim()
    }

    /**
     * 创建笔记的菜单按钮
     */
    fun getTabCreateNoteView(): View {
        // Exposes the portrait create-note button, for example as an anchor for callers. The
        // landscape button maintab_menu_land is not returned here.
        return findViewById<ImageView>(R.id.maintab_menu)
    }

    /**
     * 是否开启菜单
     */
    fun isShowMenu(): Boolean {
        // True when either the bottom (portrait) or the left (landscape) menu panel is visible.
        return findViewById<LinearLayout>(R.id.maintab_menu_container_parent)?.visibility == View.VISIBLE
                || findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent)?.visibility == View.VISIBLE
    }

    /**
     * 是否显示qbcl
     */
    fun isShownQbcl(): Boolean {
        // A cached container that is INVISIBLE counts as not shown, just like a GONE one.
        return mQbclContainer != null && mQbclContainer!!.visibility == View.VISIBLE
    }

    /**隐藏view*/
    private fun setViewGone(vararg viewArray: View?) {
        // Null views and views already GONE are skipped, so the call is harmless when parts of the
        // menu were never shown.
        viewArray.filterNot { it == null || it.visibility == View.GONE }.forEach {
            it?.visibility = View.GONE
        }
    }

    /**
     * 隐藏菜单不含动画
     */
    fun dismissMenuWithoutAnim() {
        // Hides both menu panels, all four gray backdrops, both new-note buttons and the qbcl
        // container at once, with no animation. Used before launching a note and after rebinding
        // the tabs.
        findViewById<LinearLayout>(R.id.maintab_menu_container_parent)?.visibility = View.GONE
        setViewGone(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent), findViewById(R.id.maintab_menu_container_parent), findViewById(R.id.maintab_bg_gray), findViewById<View>(R.id.maintab_bg_gray_bottom),
                findViewById(R.id.maintab_bg_gray_left), findViewById<View>(R.id.maintab_bg_gray_bottom_left),
                findViewById(R.id.maintab_menu_new_note), findViewById<View>(R.id.maintab_menu_new_note_left), findViewById<RelativeLayout>(R.id.qbcl_container))
    }

    /**
     * 隐藏menu菜单
     */
    fun dismissMenu() {
        // Any first-text-note prompt is closed first, so it cannot stay floating over a menu that
        // is going away.
        mCreateFirstTextNotePrompt?.dismiss()
        //只对可见的菜单执行退出动画
        if (findViewById<View>(R.id.maintab_menu_container_left_parent).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left_maintab))
            AnimationUtils.clearAnimation(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent))
        }
        if (findViewById<View>(R.id.maintab_menu_container_parent).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab))
            AnimationUtils.clearAnimation(findViewById<LinearLayout>(R.id.maintab_menu_container_parent))
        }
        // Both panels are set GONE unconditionally once their exit animations have started, so
        // isShowMenu returns false straight away.
        findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility = View.GONE
        setViewGone(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent), findViewById(R.id.maintab_menu_container_parent))
        // clearAnim = false skips AnimationUtils.clearAnimation for the two gray backdrops, so the
        // listeners below still find their fade-out animation. The bottom pair is faded and
        // cleared normally.
        dismissMarkWithAnim(findViewById<View>(R.id.maintab_bg_gray), findViewById(R.id.maintab_bg_gray_left), clearAnim = false)
        dismissMarkWithAnim(findViewById<View>(R.id.maintab_bg_gray_bottom), findViewById(R.id.maintab_bg_gray_bottom_left))
        // When the backdrop fade ends, the matching new-note button is hidden and the animation is
        // cleared. This only hooks in if the backdrop was visible, because dismissMarkWithAnim
        // skips views already GONE.
        findViewById<View>(R.id.maintab_bg_gray).animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ImageView>(R.id.maintab_menu_new_note).visibility = View.GONE
                findViewById<View>(R.id.maintab_bg_gray).clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        findViewById<View>(R.id.maintab_bg_gray_left).animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ImageView>(R.id.maintab_menu_new_note_left).visibility = View.GONE
                findViewById<View>(R.id.maintab_bg_gray_left).clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * 隐藏标记
     */
    fun dismissMarkWithAnim(vararg mark: View?, clearAnim: Boolean = true) {
        // clearAnim follows a vararg, so callers must pass it by name. Each remaining view starts
        // its fade-out and is set GONE at once.
        mark.filterNotNull().filterNot { it.visibility == View.GONE }.forEach {
            it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_maintab))
            it.visibility = View.GONE
            if (clearAnim) {
                AnimationUtils.clearAnimation(it)
            }
        }
    }

    /**
     * 显示标记
     */
    fun showMarkWithAnim(vararg mark: View?) {
        // The same pattern for appearing: views already VISIBLE are skipped, so repeated calls do
        // not restart the fade-in.
        mark.filterNotNull().filterNot { it.visibility == View.VISIBLE }.forEach {
            it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_maintab))
            it.visibility = View.VISIBLE
            AnimationUtils.clearAnimation(it)
        }
    }

    /**
     * Portrait and landscape ids map to the same actions, so one listener serves whichever layout
     * is bound.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            /**点击事件，切换下tab*/
            R.id.maintab_p0, R.id.maintab_p0_land -> clickTabItem(0)
            R.id.maintab_p1, R.id.maintab_p1_land -> clickTabItem(1)
            R.id.maintab_p2, R.id.maintab_p2_land -> clickTabItem(2)
            R.id.maintab_p3, R.id.maintab_p3_land -> clickTabItem(3)
            R.id.maintab_menu, R.id.maintab_menu_land -> showCreateNoteMenu()
            // The overlay is closed before starting QuickNoteConfigActivity, so it is gone when
            // the user comes back.
            R.id.qbcl_customize -> {
                dismissQbcl()
                context?.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> dismissQbcl()
            // Tapping the qbcl container's own background also dismisses it, as does "not now".
            R.id.qbcl_container -> dismissQbcl()
        }
    }

    /**
     * A long press on either create-note button opens qbcl. Returning true consumes the long
     * press, so no click follows it.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.maintab_menu, R.id.maintab_menu_land -> showQbcl()
        }
        return true
    }

    /**显示qbcl*/
    fun showQbcl() {
        // The overlay is shifted 50dp right in landscape and sits at 0 in portrait. Nothing
        // happens if the container was not found in initView.
        mQbclContainer?.let {
            val params = (it.layoutParams as RelativeLayout.LayoutParams).apply {
                val leftMargin = when (MainActivityUtil.isTableLandscape(context)) {
                    false -> 0
                    else -> context.dip(50)
                }
                setMargins(leftMargin, 0, 0, 0)
            }
            it.layoutParams = params
            showMarkWithAnim(it)
        }
    }

    /**隐藏qbcl*/
    fun dismissQbcl() {
        mQbclContainer?.let { dismissMarkWithAnim(it) }
    }

    /**
     * 初始化点击事件//切换下view
     */
    fun initView() {
        // Only the portrait P2 label is set here. The landscape label is filled through
        // populateP2ViewInCached and onAccountChanged.
        findViewById<TextView>(R.id.maintab_p2_tv).text =
                if (MainActivityUtil.isEverHubEnable()) resources.getString(R.string.main_tab_everhub) else resources.getString(R.string.main_tab_shortcut)
        findViewById<ImageView>(R.id.maintab_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnClickListener(this)
        // Each of the four gray backdrops closes the open menu with its exit animation when
        // tapped.
        findViewById<View>(R.id.maintab_bg_gray).setOnClickListener { dismissMenu() }
        findViewById<View>(R.id.maintab_bg_gray_left).setOnClickListener { dismissMenu() }
        findViewById<View>(R.id.maintab_bg_gray_bottom).setOnClickListener { dismissMenu() }
        findViewById<View>(R.id.maintab_bg_gray_bottom_left).setOnClickListener { dismissMenu() }
        // The new-note buttons create a note of the first type in the user's configuration, so
        // that list must not be empty. Unlike getNoteIntent, they take the account from
        // ViewUtil.getAccountInView instead of the default account.
        findViewById<ImageView>(R.id.maintab_menu_new_note_left).setOnClickListener {
            dismissMenuWithoutAnim()
            val list = NoteUtils.getUserConfiguration()
            val noteIntent = NoteUtils.getNoteIntent(context, Intent(), list[0], true, mCoSpaceId, mCoSpaceNotebookId)
            //如果是选中了某个笔记本，那么从这个笔记本新建笔记，需要设置该笔记本
            NoteUtils.newNoteIntentPutNoteBookParam(noteIntent)
            Global.accountManager().putAccount(noteIntent, ViewUtil.getAccountInView(findViewById<View>(R.id.maintab_menu_new_note_left)))
            ActivityUtil.startActivityWithExpandFromViewAnimation(context, noteIntent, findViewById(R.id.maintab_menu_new_note_left))
        }
        findViewById<ImageView>(R.id.maintab_menu_new_note).setOnClickListener {
            dismissMenuWithoutAnim()
            val list = NoteUtils.getUserConfiguration()
            val noteIntent = NoteUtils.getNoteIntent(context, Intent(), list[0], true, mCoSpaceId, mCoSpaceNotebookId)
            //如果是选中了某个笔记本，那么从这个笔记本新建笔记，需要设置该笔记本
            NoteUtils.newNoteIntentPutNoteBookParam(noteIntent)
            Global.accountManager().putAccount(noteIntent, ViewUtil.getAccountInView(findViewById<View>(R.id.maintab_menu_new_note)))
            ActivityUtil.startActivityWithExpandFromViewAnimation(context, noteIntent, findViewById(R.id.maintab_menu_new_note))
        }
        // Cached once because isShownQbcl, showQbcl, dismissQbcl and resetQbclLp all act on this
        // container.
        mQbclContainer = findViewById(R.id.qbcl_container)
        mQbclContainer?.setOnClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu).setOnLongClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnLongClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * Shows a one-time tap-target prompt on the text-note item of the left menu panel. The
     * preference flag is cleared only when the prompt finishes hiding, so it keeps appearing until
     * it has been seen and dismissed. Both orientation branches read maintab_menu_container_left.
     * An index of -1 or one out of range makes getChildAt return null and ends the method.
     * Exceptions are printed and swallowed.
     */
    fun showCreateFirstTextNote(textNotePosition: Int) {
        try {
            val isCreateFirstTextNote = Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.value
            info { "showTextNotePrompt: isCreateFirstTextNote = $isCreateFirstTextNote" }
            if (!isCreateFirstTextNote) {
                return
            }
            //查找到新建文本第一条目
            val view: View =
                    when (MainActivityUtil.isTableLandscape(context)) {
                        true -> findViewById<FlowLayout>(R.id.maintab_menu_container_left).getChildAt(textNotePosition)
                        false -> findViewById<FlowLayout>(R.id.maintab_menu_container_left).getChildAt(textNotePosition)
                    } ?: return
            // The icon id comes from another module's R class, so the target is found only if the
            // item layout uses that id.
            val textTarget = view.findViewById<View>(com.radaee.R.id.icon)
            if (textTarget == null) {
                return
            }
            // The prompt is kept in a field so dismissMenu can close it early.
            mCreateFirstTextNotePrompt = MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(textTarget)
                    .setFocalRadius(R.dimen.redesign_text_note_focal_radius)
                    .setFocalToTextPadding(R.dimen.redesign_24_dp)
                    .setBackgroundColourFromRes(R.color.new_evernote_green)
                    .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                    .setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText(R.string.redesign_prompt_create_text_note)
                    .setAnimationInterpolator(FastOutSlowInInterpolator())
                    .setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                    .setBackgroundCenterHorizontalExtraOffset(DpUtil.dip2px(context, 45f))
                    .setBackgroundCenterVerticalExtraOffset(DpUtil.dip2px(context, 60f))
                    .setOnHidePromptListener(object : MaterialTapTargetPrompt.OnHidePromptListener {
                        override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {
                        }

                        override fun onHidePromptComplete() {
                            Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.value = false
                        }
                    })
                    .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 展示创建笔记菜单
     */
    fun showCreateNoteMenu() {
        // As with tab taps, an open qbcl overlay makes this call only close it.
        if (isShownQbcl()) {
            dismissQbcl()
            return
        }
        // The left flow layout is emptied each time the menu opens, so items from an earlier
        // opening do not pile up.
        if (findViewById<FlowLayout>(R.id.maintab_menu_container_left).childCount > 0) {
            findViewById<FlowLayout>(R.id.maintab_menu_container_left).removeAllViews()
        }
        val userConfiguration = NoteUtils.getUserConfiguration()
        // Position of TEXT in the configured order, or -1 when it is absent, which makes
        // showCreateFirstTextNote return without a prompt.
        val textNotePosition = userConfiguration.indexOf(NoteType.TEXT)
        val layoutParams: FlowLayout.LayoutParams =
                if (MainActivityUtil.isTableLandscape(context)) {
                    FlowLayout.LayoutParams((context.dpToPx(324)) / 4, context.dpToPx(90))
                } else {
                    FlowLayout.LayoutParams((MainActivityUtil.getMinDisplayWidth(context) - context.dip(20) - context.dip(20)) / 4, context.dpToPx(90))
                }
        // Landscape uses the left menu with a data width of 368dp. Portrait sizes its menu from
        // the smaller display width: with density 1 and a minimum width of 360, setData gets 323
        // and the layout width becomes 330.
        val menu: MainMenu =
                if (MainActivityUtil.isTableLandscape(context)) { //平板菜单
                    findViewById(R.id.main_tab_menu_view_left)
                } else {
                    findViewById<MainMenu>(R.id.main_tab_menu_view).setData(userConfiguration, MainActivityUtil.getMinDisplayWidth(context) - context.dip(37))
                    val menuLayoutParams = findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams
                    menuLayoutParams.width = MainActivityUtil.getMinDisplayWidth(context) - context.dip(30)
                    findViewById<MainMenu>(R.id.main_tab_menu_view).layoutParams = menuLayoutParams
                    findViewById(R.id.main_tab_menu_view)
                }
        if (MainActivityUtil.isTableLandscape(context)) {
            menu.setData(userConfiguration, context.dip(368))
        }
        // Resets the menu's position, then replaces any previous click subscription, so only the
        // newest subscription opens notes.
        menu.resetPosition()
        disposable?.dispose()
        disposable = menu.onItemClick()
                .subscribe {
                    showCreateNoteMenuOnItemClick(this, it.first, it.second)
                }
        // Both panels slide in over 300 ms with MainTabSpringInterpolator(1.0F) and fillAfter. The
        // panel is set VISIBLE after the animation starts.
        if (MainActivityUtil.isTableLandscape(context)) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left_maintab)
            animation.fillAfter = true
            animation.duration = 300L
            animation.interpolator = MainTabSpringInterpolator(1.0F)
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).startAnimation(animation)
            AnimationUtils.clearAnimation(findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent))
            findViewById<LinearLayout>(R.id.maintab_menu_container_left_parent).visibility = View.VISIBLE
            // In landscape the backdrops and the new-note button fade in together, and no
            // first-text-note prompt is shown.
            showMarkWithAnim(findViewById(R.id.maintab_bg_gray_bottom_left), findViewById(R.id.maintab_bg_gray_left), findViewById(R.id.maintab_menu_new_note_left))
        } else {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_maintab)
            animation.fillAfter = true
            animation.duration = 300L
            animation.interpolator = MainTabSpringInterpolator(1.0F)
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).startAnimation(animation)
            AnimationUtils.clearAnimation(findViewById<LinearLayout>(R.id.maintab_menu_container_parent))
            findViewById<LinearLayout>(R.id.maintab_menu_container_parent).visibility = View.VISIBLE
            showMarkWithAnim(findViewById(R.id.maintab_bg_gray), findViewById(R.id.maintab_bg_gray_bottom))
            // In portrait the new-note button appears without a fade, while the two backdrops fade
            // in.
            findViewById<ImageView>(R.id.maintab_menu_new_note).visibility = View.VISIBLE
            // The first-text-note prompt waits for the backdrop fade-in to end, so it is placed
            // over a menu that is already laid out.
            findViewById<View>(R.id.maintab_bg_gray).animation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    showCreateFirstTextNote(textNotePosition)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        GATracker.trackEvent("note", "click_add", " ")
    }

    /**
     * Builds the create intent for the given type, adds notebook data, attaches the default
     * account and starts it with an expand animation from menuItem. Any Throwable makes it return
     * false instead of propagating, and true means the launch call returned.
     */
    fun getNoteIntent(item: NoteType, menuItem: View): Boolean {
        try {
            val noteIntent = NoteUtils.getNoteIntent(context, Intent(), item, true, mCoSpaceId, mCoSpaceNotebookId)
            NoteUtils.newNoteIntentPutNoteBookParam(noteIntent)
            Global.accountManager().putAccount(noteIntent, Global.defaultAccount())
            ActivityUtil.startActivityWithExpandFromViewAnimation(context, noteIntent, menuItem)
        } catch (e: Throwable) {
            return false
        }
        return true
    }

    //展示创建笔记菜单点击事件
    private fun showCreateNoteMenuOnItemClick(mainTabView: MainTabView, menuItem: View, item: NoteType) {
        // Every type except the handwriting dialog path ends in dismissMenu. OCR launches through
        // OcrEngine using the hosting activity found by getActivity.
        when (item) {
            NoteType.OCR -> OcrEngine.getInstance().launchOcr(mainTabView.getActivity(), "", "")
            NoteType.HANDWRITING -> {
                // When the pen kit is available and HANDWRITING_FIRST_SHOW is set, a dialog is
                // shown and the menu closed, and this method creates no note itself.
                if (PenkitUtils.isPenKitAvailable(mainTabView.context) && Pref.HANDWRITING_FIRST_SHOW.value) {
                    DialogUtil.createPenKitDialog(mainTabView.context, CreateNoteMenuItemClickListener(mainTabView, item, menuItem)).show()
                    mainTabView.dismissMenu()
                    return
                }
                // The pen kit is enabled or disabled to match the stored preference before the
                // note is opened, and the tracking label follows the same preference.
                val isHuaweiPenKitEnabled = Pref.HUAWEI_PENKIT_ENABLE.value
                PenkitUtils.setEnabledPenKit(isHuaweiPenKitEnabled)
                if (Pref.HUAWEI_PENKIT_ENABLE.value) {
                    GATracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0)
                } else {
                    GATracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0)
                }
                mainTabView.getNoteIntent(item, menuItem)
            }
            NoteType.SUPER_NOTE -> {
                GATracker.trackEvent("supernote","new_supernote","android_entrance")
                mainTabView.getNoteIntent(item, menuItem)
            }
            else -> mainTabView.getNoteIntent(item, menuItem)
        }
        mainTabView.dismissMenu()
    }

    fun getPos() = mPosition

    /** 获取当前的activity */
    fun getActivity(): Activity? {
        // Walks down the ContextWrapper chain until it meets an Activity. It returns null when the
        // chain ends without one, for example with an application context.
        var context = this.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }


    /**
     * Both P2 drawables are reloaded from the resource ids currently in the icon lists, which this
     * method does not refresh. It does nothing unless hub mode is on, returns early when P2 or its
     * label is missing, and swallows exceptions.
     */
    fun resetEverhubIcon() {
        try {
            if (MainActivityUtil.isEverHubEnable()) {
                // Both cached P2 drawables are replaced, so later tab switches use the reloaded
                // resources too. Only the icon on screen depends on whether P2 is the focused
                // tab.
                val progressView: View? = mTabItemArrayOf[POSTION_P2]
                progressView ?: return
                @Suppress("LABEL_NAME_CLASH")
                val tv: TextView? = when (MainActivityUtil.isTableLandscape(context)) {
                    false -> progressView.findViewById<TextView>(R.id.maintab_p2_tv)
                    true -> progressView.findViewById<TextView>(R.id.maintab_p2_land_tv)
                }
                tv ?: return
                val drawableInt: Drawable = resources.getDrawable(mTabItemDrawableIntFocused[POSTION_P2])
                drawableInt.setBounds(0, 0, drawableInt.minimumWidth, drawableInt.minimumHeight)
                mTabItemDrawableResFocused[POSTION_P2] = drawableInt
                val drawableNoInt: Drawable = resources.getDrawable(mTabItemDrawableIntUnFocus[POSTION_P2])
                drawableNoInt.setBounds(0, 0, drawableNoInt.minimumWidth, drawableNoInt.minimumHeight)
                mTabItemDrawableResUnFocus[POSTION_P2] = drawableNoInt
                if (isFocusedTab(POSTION_P2)) {
                    tv.setCompoundDrawables(null, drawableInt, null, null)
                } else {
                    tv.setCompoundDrawables(null, drawableNoInt, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**刷新qbcl位置*/
    fun resetQbclLp() {
        mQbclContainer?.let {
            if (it.visibility != View.VISIBLE) return
            val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(when (MainActivityUtil.isTableLandscape(context)) {
                true -> context.dip(50)
                false -> 0
            }, 0, 0, 0)
            it.layoutParams = layoutParams
        }
    }

    /**
     * The drawable is stored even when the gates below fail, so a later reset chain can still use
     * it. When a switch holds mLock, needToReset asks that switch's reset callback to reapply this
     * icon, replacing the drawable the chain chose before it arrived.
     */
    fun setUnselectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mNewEverhubUnselectedDrawable = drawable
        if (!EverhubDoubleEleven.changeEntranceIcon()) return
        if (!MainActivityUtil.isEverHubEnable()) return
        val p2View = mTabItemArrayOf[POSTION_P2] ?: return
        @Suppress("LABEL_NAME_CLASH")
        val tv = when (MainActivityUtil.isTableLandscape(context)) {
            false -> p2View.findViewById<TextView>(R.id.maintab_p2_tv)
            true -> p2View.findViewById<TextView>(R.id.maintab_p2_land_tv)
        }
        // A selected P2 keeps its selected icon. The new unselected icon is drawn only when P2
        // is not the focused tab.
        if (!isFocusedTab(POSTION_P2)) {
            tv.setCompoundDrawables(null, drawable, null, null)
        }
        //tab切换进行中时，切换完成后需重新设置未选中图标
        needToReset = mLock.isLocked
    }

    /**
     * Set only by setUnselectedEverhubNewIcon, which assigns false when no switch is running, and
     * cleared by the first P2 reset that uses it.
     */
    private var needToReset = false

    /**
     * Selected counterpart of setUnselectedEverhubNewIcon. It is applied immediately only while P2
     * is focused and has no mid-switch handling, because the focus chain reads the field when it
     * runs.
     */
    fun setSelectedEverhubNewIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mNewEverhubSelectedDrawable = drawable
        if (!EverhubDoubleEleven.changeEntranceIcon()) return
        if (!MainActivityUtil.isEverHubEnable()) return
        val p2View = mTabItemArrayOf[POSTION_P2] ?: return
        @Suppress("LABEL_NAME_CLASH")
        val tv = when (MainActivityUtil.isTableLandscape(context)) {
            false -> p2View.findViewById<TextView>(R.id.maintab_p2_tv)
            true -> p2View.findViewById<TextView>(R.id.maintab_p2_land_tv)
        }
        if (isFocusedTab(POSTION_P2)) {
            tv.setCompoundDrawables(null, drawable, null, null)
        }
    }

    /**
     * Always remembered for later restores. It is shown only when EverhubDoubleEleven.showPopup
     * and hub mode hold and the layout is portrait, so a landscape call just stores it.
     */
    fun setPortraitPopupIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mPopupPortraitDrawable = drawable
        if (!EverhubDoubleEleven.showPopup()) return
        if (!MainActivityUtil.isEverHubEnable()) return
        if (MainActivityUtil.isTableLandscape(context)) return
        val popup = findViewById<View>(R.id.maintab_p2_popup_container)
        val popupImage = findViewById<ImageView>(R.id.maintab_p2_popup)
        popupImage?.setImageDrawable(drawable)
        popup?.visibility = View.VISIBLE
    }

    /**
     * Landscape mirror of setPortraitPopupIcon, stored unconditionally and shown only in landscape
     * under the same flags.
     */
    fun setLandscapePopupIcon(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mPopupLandscapeDrawable = drawable
        if (!EverhubDoubleEleven.showPopup()) return
        if (!MainActivityUtil.isEverHubEnable()) return
        if (!MainActivityUtil.isTableLandscape(context)) return
        val popup = findViewById<View>(R.id.maintab_p2_popup_container_land)
        val popupImage = findViewById<ImageView>(R.id.maintab_p2_popup_land)
        popupImage?.setImageDrawable(drawable)
        popup?.visibility = View.VISIBLE
    }

    /**
     * Re-shows the popup for the current orientation from the stored drawable and hides the other
     * orientation's popup. When no drawable has been stored for that orientation, visibility is
     * left as it was. Hub mode off or showPopup false hides both.
     */
    fun handlePopup() {
        val showPopup = EverhubDoubleEleven.showPopup()
        Timber.i { "handlePopup showPopup = $showPopup" }
        val popup = findViewById<View>(R.id.maintab_p2_popup_container)
        val popupLand = findViewById<View>(R.id.maintab_p2_popup_container_land)
        if (MainActivityUtil.isEverHubEnable()) {
            if (showPopup) {
                if (MainActivityUtil.isTableLandscape(context)) {
                    mPopupLandscapeDrawable?.let {
                        setLandscapePopupIcon(it)
                        popupLand?.visibility = View.VISIBLE
                        popup?.visibility = View.GONE
                    }
                } else {
                    mPopupPortraitDrawable?.let {
                        setPortraitPopupIcon(it)
                        popup?.visibility = View.VISIBLE
                        popupLand?.visibility = View.GONE
                    }
                }
            } else {
                popup?.visibility = View.GONE
                popupLand?.visibility = View.GONE
            }
        } else {
            popup?.visibility = View.GONE
            popupLand?.visibility = View.GONE
        }
    }

    /**
     * Reached when switching to P2. The image is always cleared, but EVERHUB_POPUP_SHOW_COUNT and
     * the dismiss time advance only if the popup was visible, and the time is stored only while
     * logged in. The red point count likewise increments only if it was visible.
     */
    fun dismissRedPointAndPopup() {
        val popup = if (MainActivityUtil.isTableLandscape(context)) {
            findViewById<View>(R.id.maintab_p2_popup_container_land)
        } else {
            findViewById<View>(R.id.maintab_p2_popup_container)
        }
        val popupImage = if (MainActivityUtil.isTableLandscape(context)) {
            findViewById<ImageView>(R.id.maintab_p2_popup_land)
        } else {
            findViewById<ImageView>(R.id.maintab_p2_popup)
        }
        popupImage?.setImageDrawable(null)
        if (popup?.visibility == View.VISIBLE) {
            popup.visibility = View.GONE
            Pref.EVERHUB_POPUP_SHOW_COUNT.increment()
            if (Global.accountManager().isLoggedIn) {
                Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value = System.currentTimeMillis()
            }
        }

        @Suppress("LABEL_NAME_CLASH")
        val redPoint = when (MainActivityUtil.isTableLandscape(context)) {
            false -> findViewById<View>(R.id.maintab_p2_red_point)
            true -> findViewById<View>(R.id.maintab_p2_land_red_point)
        }
        redPoint ?: return
        if (redPoint.visibility == View.VISIBLE) {
            redPoint.visibility = View.GONE
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.increment()
        }
    }

    /**
     * Hides only the current orientation's popup and, unlike dismissRedPointAndPopup, touches no
     * counters.
     */
    fun hidePopup() {
        if (MainActivityUtil.isTableLandscape(context)) {
            val popup = findViewById<View>(R.id.maintab_p2_popup_container_land)
            val popupImage = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            popupImage?.setImageDrawable(null)
            popup?.visibility = View.GONE
        } else {
            val popup = findViewById<View>(R.id.maintab_p2_popup_container)
            val popupImage = findViewById<ImageView>(R.id.maintab_p2_popup)
            popupImage?.setImageDrawable(null)
            popup?.visibility = View.GONE
        }
    }

    /**
     * Unlike handlePopup, this skips the EverhubDoubleEleven.showPopup check. It shows the stored
     * drawable for the current orientation, and does nothing if none is stored.
     */
    fun showPopup() {
        if (!MainActivityUtil.isEverHubEnable()) return
        val popup = findViewById<View>(R.id.maintab_p2_popup_container)
        val popupLand = findViewById<View>(R.id.maintab_p2_popup_container_land)
        if (MainActivityUtil.isTableLandscape(context)) {
            val popupImage = findViewById<ImageView>(R.id.maintab_p2_popup_land)
            mPopupLandscapeDrawable?.let {
                popupImage?.setImageDrawable(it)
                popupLand?.visibility = View.VISIBLE
                popup?.visibility = View.GONE
            }
        } else {
            val popupImage = findViewById<ImageView>(R.id.maintab_p2_popup)
            mPopupPortraitDrawable?.let {
                popupImage?.setImageDrawable(it)
                popup?.visibility = View.VISIBLE
                popupLand?.visibility = View.GONE
            }
        }
    }

    /**
     * Red point visibility follows EverhubDoubleEleven.showRedPoint for the current orientation.
     * Nothing changes when hub mode is off.
     */
    fun handleRedPoint() {
        if (!MainActivityUtil.isEverHubEnable()) return
        val redPoint = if (MainActivityUtil.isTableLandscape(context)) {
            findViewById<ImageView>(R.id.maintab_p2_land_red_point)
        } else {
            findViewById<ImageView>(R.id.maintab_p2_red_point)
        }
        redPoint ?: return
        val isShowRedPoint = EverhubDoubleEleven.showRedPoint()
        Timber.i { "showRedPoint = $isShowRedPoint" }
        redPoint.visibility = if (isShowRedPoint) View.VISIBLE else View.GONE
    }

    /**
     * Checks only the popup of the current orientation. A missing view counts as not shown.
     */
    fun isPopupShow(): Boolean {
        val popup: View? = if (MainActivityUtil.isTableLandscape(context)) {
            findViewById(R.id.maintab_p2_popup_container_land)
        } else {
            findViewById(R.id.maintab_p2_popup_container)
        }
        popup ?: return false
        return popup.visibility == View.VISIBLE
    }

    /**
     * Hides the red point of the current orientation only.
     */
    fun hideRedPoint() {
        @Suppress("LABEL_NAME_CLASH")
        val redPoint = when (MainActivityUtil.isTableLandscape(context)) {
            false -> findViewById<ImageView>(R.id.maintab_p2_red_point)
            true -> findViewById<ImageView>(R.id.maintab_p2_land_red_point)
        }
        redPoint ?: return
        redPoint.visibility = View.GONE
    }

    /**
     * Recomputes the P2 icon and label after an account change. With both override icons present
     * and the flags on, it picks the override for the focus state. Otherwise it rereads the P2
     * resource ids, since hub mode may differ per account, and refills both caches. The red point
     * and popup are then shown or hidden to match hub mode.
     */
    fun onAccountChanged(account: AppAccount) {
        var drawable : Drawable? = null
        if (EverhubDoubleEleven.changeEntranceIcon() && MainActivityUtil.isEverHubEnable()
            && mNewEverhubUnselectedDrawable!=null && mNewEverhubSelectedDrawable!=null) {

            drawable = if (isFocusedTab(POSTION_P2)) mNewEverhubSelectedDrawable else mNewEverhubUnselectedDrawable

        } else {
            mTabItemDrawableIntFocused[POSTION_P2] = getTabP2DrawableIntFocused()

            mTabItemDrawableIntUnFocus[POSTION_P2] = getTabP2DrawableIntUnFocus()

            val drawableInt: Drawable = resources.getDrawable(mTabItemDrawableIntFocused[POSTION_P2])
            drawableInt.setBounds(0, 0, drawableInt.minimumWidth, drawableInt.minimumHeight)
            mTabItemDrawableResFocused[POSTION_P2] = drawableInt
            val drawableNoInt: Drawable = resources.getDrawable(mTabItemDrawableIntUnFocus[POSTION_P2])
            drawableNoInt.setBounds(0, 0, drawableNoInt.minimumWidth, drawableNoInt.minimumHeight)
            mTabItemDrawableResUnFocus[POSTION_P2] = drawableNoInt

            drawable = if (isFocusedTab(POSTION_P2)) mTabItemDrawableResFocused[POSTION_P2] else mTabItemDrawableResUnFocus[POSTION_P2]
        }
        val p2View = mTabItemArrayOf[POSTION_P2]
        // The chosen drawable is applied to the label of the currently bound P2 view, and the
        // label text is reset to match hub mode.
        drawable?.let {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)

            p2View?.apply {
                @Suppress("NAME_SHADOWING") val tv = when (MainActivityUtil.isTableLandscape(context)) {
                    false -> this.findViewById<TextView>(R.id.maintab_p2_tv)
                    true -> this.findViewById<TextView>(R.id.maintab_p2_land_tv)
                }
                tv.setCompoundDrawables(null, it, null, null)
                tv.text = if (MainActivityUtil.isEverHubEnable()) resources.getString(R.string.main_tab_everhub) else resources.getString(R.string.main_tab_shortcut)

                mTabItemArrayOf[POSTION_P2] = p2View
            }
        }

        if (MainActivityUtil.isEverHubEnable()) {
            handleRedPoint()
            handlePopup()
        } else {
            hideRedPoint()
            hidePopup()
        }
    }

    /**
     * Copies the text and top drawable from the previously bound P2 label onto the current one.
     * Both lookups use the id for the current orientation, so if the cached view has no such label
     * nothing is copied. The first binding passes null and does nothing.
     */
    fun populateP2ViewInCached(p2ViewCached: View?) {
        p2ViewCached?.let {
            val tv = if (MainActivityUtil.isTableLandscape(context)) it.findViewById<TextView>(R.id.maintab_p2_land_tv) else it.findViewById<TextView>(R.id.maintab_p2_tv)
            tv?.apply {
                val text = this.text
                val drawable = this.compoundDrawables[1] //drawableTop
                val p2Cur: View = mTabItemArrayOf[2] ?: return
                // Only a RelativeLayout P2 view is filled in. Any other view type is left as the
                // layout inflated it.
                if (p2Cur is RelativeLayout) {
                    val tvCur = if (MainActivityUtil.isTableLandscape(context)) p2Cur.findViewById<TextView>(R.id.maintab_p2_land_tv) else p2Cur.findViewById<TextView>(R.id.maintab_p2_tv)
                    tvCur?.let {
                        it.text = text
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        it.setCompoundDrawables(null, drawable, null, null)
                    }
                }
            }
        }
    }
}
