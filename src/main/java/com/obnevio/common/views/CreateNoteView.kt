/*
 * A bottom note-creation panel: the constructors inflate view_create_note, and initView wires up
 * the menu, the arrow button, the quick-note button, the mask and a customization prompt. Tapping
 * the arrow calls show, which slides the panel in and fades in the mask. Tapping the mask, a menu
 * item or the quick-note button calls dismiss, which reverses that. Menu clicks arrive through an
 * Rx subscription and go to onItemClick, which either hands them to an external SkittlesListener
 * or builds a note intent itself. Long-pressing the arrow shows the separate customization prompt,
 * whose buttons are handled in onClick.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.skittles.NoteType
import com.evernote.util.ActivityUtil
import com.evernote.util.Global
import com.obnevio.everconnection.R
import com.obnevio.home.view.getLatestSelectNotebookGuid
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.main.view.MainMenu
import com.obnevio.main.view.MainTabSpringInterpolator
import com.obnevio.notebook.constant.NotebookConstant
import com.obnevio.ocr.OcrEngine
import com.obnevio.utils.AnimationUtils
import com.obnevio.utils.NoteUtils
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class CreateNoteView : RelativeLayout, View.OnClickListener, View.OnLongClickListener, AnkoLogger {

    private var mIsBusiness = false
    private var mNotebookGuid = ""
    private var mListener: ISkittles.SkittlesListener? = null
    /**
     * Subscription to the menu's item clicks, kept so that a repeated initView can dispose of the
     * old one before subscribing again.
     */
    var disposable: Disposable? = null
    private var mCoSpaceId = ""
    private var mCoSpaceNotebookId = ""
    private var mQbclContainer: RelativeLayout? = null

    /**
     * Walks the chain of ContextWrapper base contexts until it reaches an Activity, and returns
     * null if the chain ends first; onItemClick passes the result to the OCR launcher.
     */
    private val activity: Activity?
        get() {
            var context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }

    /**
     * Last-resort source of the notebook guid in onItemClick, consulted only when neither
     * setNotebookGuid nor the latest selection supplies one.
     */
    private var callback: interfaceCreateNote? = null

    interface interfaceCreateNote {
        val notebookGuid: String
    }

    /**
     * Each constructor inflates the layout into this view before calling initView, because
     * initView looks up the inflated children by id.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        initView()
    }

    fun initView() {
        // The menu is filled only when NoteUtils returns a configuration; on null, setData, the
        // width change and the click subscription are all skipped.
        val noteTypeList = NoteUtils.getUserConfiguration(mCoSpaceId)

        if (noteTypeList != null) {
            // The menu content gets a width 7dp smaller than the one set on the menu view's layout
            // params below; with a minimum display width of 1080 at density 3, setData receives
            // 969 and the view gets 990.
            findViewById<MainMenu>(R.id.menu_view).setData(noteTypeList, MainActivityUtil.getMinDisplayWidth(context) - context.dip(37))
            val layoutParams = findViewById<MainMenu>(R.id.menu_view).layoutParams
            layoutParams.width = MainActivityUtil.getMinDisplayWidth(context) - context.dip(30)
            findViewById<MainMenu>(R.id.menu_view).layoutParams = layoutParams

            // Disposing first means that a second call to initView does not leave an older
            // subscription delivering each click a second time.
            disposable?.dispose()

            // Each emitted pair carries the clicked view first and the note type second, so they
            // are swapped to match onItemClick's parameter order.
            disposable = findViewById<MainMenu>(R.id.menu_view).onItemClick().subscribe { pair ->
                onItemClick(pair.second, pair.first)
            }
        }

        findViewById<View>(R.id.bg_view_crate_note_mask).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnClickListener { show() }
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnLongClickListener(this)
        // The quick-note button always creates a text note and, unlike onItemClick, takes its
        // notebook only from the latest selection, ignoring setNotebookGuid and the callback; it
        // dismisses the panel whether or not an intent was built.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).setOnClickListener {
            var intent = NoteUtils.getNoteIntent(context, Intent(), NoteType.TEXT, true, mCoSpaceId, mCoSpaceNotebookId)
            if (null != intent) {
                val notebookGuid = NotebookConstant.getLatestSelectNotebookGuid()
                if (!TextUtils.isEmpty(notebookGuid)) {
                    intent.putExtra("NOTEBOOK_GUID", notebookGuid)
                }
                Global.accountManager().putAccount(intent, Global.defaultAccount())
                ActivityUtil.startActivityWithExpandFromViewAnimation(context, intent, findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note))
            }
            dismiss()
        }
        mQbclContainer = findViewById(R.id.bg_view_crate_note_mask_qbcl)
        // The prompt's backdrop and both of its buttons share this view's onClick.
        mQbclContainer!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    fun setCallback(c: interfaceCreateNote) {
        callback = c
    }

    /**
     * Null is stored as an empty string so the non-null field can go to NoteUtils; the menu
     * already built by initView is not rebuilt here.
     */
    fun setCoSpaceId(cospaceId: String?) {
        mCoSpaceId = cospaceId ?: ""
    }

    fun setCoSpaceNotebookId(coSpaceNotebookId: String) {
        this.mCoSpaceNotebookId = coSpaceNotebookId
    }

    /**
     * 底部条
     */
    fun dismiss() {
        // The panel is set GONE before its slide-out starts; the quick-note button is then hidden
        // and the arrow restored, the reverse of show.
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab))

        dismissMarkWithAnim(findViewById(R.id.bg_view_crate_note_mask))

        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.VISIBLE


    }

    fun show() {
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.VISIBLE
        // 设置弹跳效果
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_maintab)
        // fillAfter keeps the end state of the slide-in, which runs for 300 ms with the spring
        // interpolator.
        animation.fillAfter = true
        animation.duration = 300
        animation.interpolator = MainTabSpringInterpolator(1f)//弹跳幅度
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(animation)
        AnimationUtils.clearAnimation(findViewById<LinearLayout>(R.id.bg_view_crate_note_parent))

        showMarkWithAnim(findViewById(R.id.bg_view_crate_note_mask))

        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.GONE

        findViewById<MainMenu>(R.id.menu_view).resetPosition()
    }


    /**
     * 显示蒙层，可添加渐现动画
     */
    fun showMarkWithAnim(vararg masks: View) {
        // Only masks that are currently GONE are animated, so calling show while already shown
        // replays no fade, and INVISIBLE masks are left untouched.
        for (mask in masks) {
            if (mask.visibility == View.GONE) {
                mask.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_maintab))
                mask.visibility = View.VISIBLE

                AnimationUtils.clearAnimation(mask)
            }
        }
    }

    /**
     * 隐藏蒙层，可添加渐隐动画
     */
    fun dismissMarkWithAnim(vararg masks: View) {
        // Only VISIBLE masks fade out, so dismissing an already hidden panel replays no mask fade,
        // although dismiss still restarts the panel's own slide-out.
        for (mask in masks) {
            if (mask.visibility == View.VISIBLE) {
                mask.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_maintab))
                mask.visibility = View.GONE

                AnimationUtils.clearAnimation(mask)
            }
        }
    }

    fun animateCollapse() {
        dismiss()
    }

    /**
     * Reports whether the panel container is visible, the state that show and dismiss toggle.
     */
    fun isShow(): Boolean {
        return findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility == View.VISIBLE
    }

    fun childrenAreCollapsed(): Boolean {
        return findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility == View.VISIBLE
    }

    fun setBackgroundAnimationHidden(hide: Boolean) {
        // do nothing
    }

    fun setItemClickListener(l: ISkittles.SkittlesListener) {
        this.mListener = l
    }


    /**
     * With an external listener set, the click is handed over and the panel dismissed without
     * building an intent. Otherwise OCR starts the engine on the enclosing Activity, and every
     * other type gets an intent from NoteUtils. That intent's notebook comes, in order, from
     * setNotebookGuid, the latest selected notebook, then the callback. For example, with no
     * stored guid and no recent selection, a non-empty callback guid is used.
     */
    fun onItemClick(type: NoteType, view: View) {
        if (mListener != null) {
            mListener?.onItemClick(view, type)
            dismiss()
            return
        }
        if (type == NoteType.OCR) {
            OcrEngine.getInstance().launchOcr(activity, "", "")
        } else {
            var intent = NoteUtils.getNoteIntent(context, Intent(), type, true, mCoSpaceId, mCoSpaceNotebookId)

            // When NoteUtils returns no intent nothing is launched, but the panel is still
            // dismissed below.
            if (null != intent) {

                if (!TextUtils.isEmpty(mNotebookGuid)) {
                    intent.putExtra("NOTEBOOK_GUID", mNotebookGuid)
                } else {
                    val notebookGuid = NotebookConstant.getLatestSelectNotebookGuid()
                    if (!TextUtils.isEmpty(notebookGuid)) {
                        intent.putExtra("NOTEBOOK_GUID", notebookGuid)
                    } else if (callback != null && !TextUtils.isEmpty(callback?.notebookGuid)) {
                        intent.putExtra("NOTEBOOK_GUID", callback?.notebookGuid)
                    }
                }
                Global.accountManager().putAccount(intent, Global.defaultAccount())
                ActivityUtil.startActivityWithExpandFromViewAnimation(context, intent, view)
            }
        }
        dismiss()
    }

    fun setIsBusiness(isBusiness: Boolean) {
        this.mIsBusiness = isBusiness
    }

    fun setNotebookGuid(notebookGuid: String) {
        this.mNotebookGuid = notebookGuid
    }

    /**
     * Both the not-now button and the prompt's backdrop just hide the prompt; customize hides it
     * and then opens QuickNoteConfigActivity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.qbcl_not_now -> dismissQbcl()
            R.id.bg_view_crate_note_mask_qbcl -> dismissQbcl()
            R.id.qbcl_customize -> {
                dismissQbcl()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
        }
    }

    /**
     * Returning true consumes the long press, so the arrow's click listener, which would call
     * show, does not fire as well; true is returned for any view passed in.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.ic_view_crate_note_arrow_menu -> {
                showQbcl()
            }
        }
        return true
    }

    fun showQbcl() {
        // The prompt reuses the mask fade helpers, so showing it while it is already visible does
        // nothing.
        mQbclContainer?.let {
            showMarkWithAnim(it)
        }
    }

    fun dismissQbcl() {
        mQbclContainer?.let {
            dismissMarkWithAnim(it)
        }
    }

    /**
     * A null container compares unequal to VISIBLE, so this returns false before initView has set
     * it.
     */
    fun isShownQbcl(): Boolean {
        return mQbclContainer?.visibility == View.VISIBLE
    }
}
