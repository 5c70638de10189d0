/*
 * Shows a dialog with a grid of note-type tiles and starts the new-note screen for the tile the
 * user picks. `showDialog` creates the dialog with a vertical offset. `onCreate` sets the style,
 * `onCreateView` inflates the layout, and `onViewCreated` calls `initView` to add one tile per
 * configured NoteType and read the business, co-space and tag arguments. `onStart` sizes and
 * places the window. A tap builds an intent from those argument fields, starts it with an expand
 * animation and dismisses. `showDialog` sets no arguments, so through it `mIsBusiness` stays false
 * and the other argument fields stay null.
 */
package com.obnevio.middleTab

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.ActivityUtil
import com.evernote.util.Global
import com.evernote.util.ViewUtil
import com.obnevio.everconnection.R
import com.obnevio.share.view.FlowLayout
import com.obnevio.utils.NoteUtils
import ext.android.content.dpToPx
import org.jetbrains.anko.dip

/**
 * The lint check is suppressed because this fragment takes a constructor argument. mPositionY is
 * set only through the constructor, not restored from the arguments Bundle: a dialog that the
 * fragment manager recreates through the no-argument constructor gets 0 and sits at the centre.
 */
@SuppressLint("ValidFragment")
class MiddleTabDialog constructor(private val mPositionY: Int = 0) : DialogFragment() {

    /**
     * Calls `requireActivity()` on every access, so it throws when the fragment is not attached.
     */
    private val mActivity: Activity get() = requireActivity()

    /**
     * Number of tiles per row; `initView` divides the usable width by it.
     */
    val COLUMNS_NUM = 4

    /**
     * Filled from the arguments in `initView` and passed to `getNewNoteIntent` in `launch`.
     */
    private var mIsBusiness: Boolean = false

    private var mCoSpaceId: String? = null

    private var mCoSpaceNotebookId: String? = null

    /**
     * A null or empty list adds no tag extra in `launch`.
     */
    private var mTagList: ArrayList<String>? = null

    /**
     * Holds a single listener; each new call to `setOnDismissListener` replaces the old one.
     */
    private var mListener: OnDismissListener? = null

    fun initView() {
        val data = data
        val metrics = resources.displayMetrics
        // The shorter screen side is used so the grid keeps the same width in either orientation,
        // the same width that `onStart` gives the window.
        val width = Math.min(metrics.widthPixels, metrics.heightPixels)

        // Example: with a 1080 px shorter side at density 3, dip(20) is 60, so each tile is (1080
        // − 60) / 4 = 255 px wide. Integer division drops any remainder.
        val itemWidth = (width - requireActivity().dip(20)) / COLUMNS_NUM
        val itemHeight = mActivity.dpToPx(90)
        // A single params object is shared by all tiles, since each has the same size.
        val itemParams = FlowLayout.LayoutParams(itemWidth, itemHeight)

        for (config in data) {
            // The tile is inflated with no parent, so its layout params are set explicitly below.
            val view = LayoutInflater.from(context).inflate(R.layout.item_home_menu, null, false)
            val text = view.findViewById<TextView>(R.id.title)
            val imageView = view.findViewById<ImageView>(R.id.icon)
            text.text = mActivity.getString(config.text)
            imageView.setImageResource(config.icon)

            // Each lambda captures its own `config`, so each tile launches its own note type.
            view.setOnClickListener { v -> launch(config, v) }
            view.layoutParams = itemParams

            (this.view?.findViewById<View>(R.id.middle_tab_create_note_container) as FlowLayout).addView(view)
        }

        // The arguments are read after the tiles are built; this still works because they are used
        // only when a tile is tapped.
        arguments?.apply {
            mIsBusiness = getBoolean(EXTRA_IS_BUSINESS)
            mCoSpaceId = getString(EXTRA_CO_SPACE_ID)
            mCoSpaceNotebookId = getString(EXTRA_CO_SPACE_NOTEBOOK_ID)

            mTagList = getStringArrayList("TAG_NAME_LIST")
        }

    }

    /**
     * Calls `NoteUtils.getUserConfiguration()` on each access; `initView` reads it once into a
     * local.
     */
    val data: List<NoteType>
        get() {
            return NoteUtils.getUserConfiguration()
        }

    fun launch(noteType: NoteType, v: View) {
        var intent: Intent? = SkittlesController.getNewNoteIntent(mActivity, Intent(), noteType, true, mIsBusiness, mCoSpaceId,
                mCoSpaceNotebookId)

        // A null result becomes an empty Intent, so the tag and account extras below can still be
        // attached.
        if (intent == null) {
            intent = Intent()
        }

        // The tag list is attached only when it is non-null and has at least one entry, under the
        // same key it was read from.
        mTagList?.run {
            if (mTagList!!.size > 0) {
                intent.putStringArrayListExtra("TAG_NAME_LIST", mTagList)
            }
        }
        // The account is resolved from the tapped tile and written into the intent.
        val account = ViewUtil.getAccountInView(v)
        Global.accountManager().putAccount(intent, account)
        // The fragment's root view, not the tapped tile, is passed as the animation's source view.
        ActivityUtil.startActivityWithExpandFromViewAnimation(mActivity, intent, view)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in `onCreate` so the style applies before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareNoteDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_middle_tab_dialog_layout, container)
    }

    /**
     * The listener fires whenever the view is torn down, so it also fires on teardown without a
     * user dismiss, such as a configuration change.
     */
    override fun onDestroyView() {
        mListener?.onDismiss()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val attributes = dialog!!.window!!.attributes
        val metrics = resources.displayMetrics
        // Matches the width that `initView` used for the tiles, so four tiles fill one row.
        attributes.width = Math.min(metrics.widthPixels, metrics.heightPixels)
        attributes.gravity = Gravity.CENTER
        // With CENTER gravity, `y` shifts the window vertically from the centre by `mPositionY`
        // pixels; 0 keeps it centred.
        attributes.y = this.mPositionY
        dialog!!.window!!.attributes = attributes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        this.mListener = listener
    }

    interface OnDismissListener {
        fun onDismiss()
    }

    companion object {

        /**
         * Used as the fragment tag in `show`.
         */
        val TAG = MiddleTabDialog::class.java.name

        const val EXTRA_IS_BUSINESS = "is_business"

        const val EXTRA_CO_SPACE_ID = "co_space_id"

        const val EXTRA_CO_SPACE_NOTEBOOK_ID = "co_space_notebook_id"

        /**
         * Shows the dialog centred, with a zero offset.
         */
        fun showDialog(activity: AppCompatActivity) {
            showDialog(activity, 0)
        }

        fun showDialog(activity: AppCompatActivity, positionY: Int) {
            // A new instance is created and shown on each call.
            MiddleTabDialog(positionY).show(activity.supportFragmentManager, TAG)
        }
    }


}
