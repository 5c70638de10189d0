/*
 * A bottom "more" menu for note-list selection. Tapping the note_more row toggles a menu container
 * and a dimming mask with slide and fade animations, and tints the more label and icon green while
 * open. Before opening, it asks the InnerInterface given through setMenuInterface whether copy is
 * allowed and which of the share, launcher, quick and remove-shortcut items to show. The host must
 * therefore set that interface before the first tap. The host wires each item's action through the
 * set…ClickListener methods. Whether the menu is open is read from the container's visibility, not
 * stored.
 */
package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obnevio.everconnection.R
import org.jetbrains.anko.textColor

class HomeNoteListSelectMenuView : LinearLayout {
    /**
     * Null until setMenuInterface is called. Opening the menu force-unwraps it, so a tap before
     * then throws NullPointerException.
     */
    private var innerInterface: InnerInterface? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
        initView()
    }

    /**
     * Hides the container and mask with slide-out and fade-out animations, and restores the gray
     * more label and icon that mark the closed state.
     */
    public fun dismissDialog() {
        findViewById<LinearLayout>(R.id.menu_container).visibility = View.GONE
        findViewById<LinearLayout>(R.id.menu_container).startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.slide_out_bottom_maintab
            )
        )
        findViewById<View>(R.id.mask).visibility = View.GONE
        findViewById<View>(R.id.mask).startAnimation(
            AnimationUtils.loadAnimation(
                context, R.anim
                    .fade_out_maintab
            )
        )
        findViewById<TextView>(R.id.note_more_tv).textColor = context.resources.getColor(R.color.promotion_text)
        findViewById<ImageView>(R.id.note_more_img).setImageResource(R.drawable.ic_more_gray)
    }
    /**
     * Reaches the same end state as dismissDialog but without animations.
     */
    fun dismissMenuDialog(){
        findViewById<LinearLayout>(R.id.menu_container).visibility = View.GONE
        findViewById<View>(R.id.mask).visibility = View.GONE
        findViewById<TextView>(R.id.note_more_tv).textColor = context.resources.getColor(R.color.promotion_text)
        findViewById<ImageView>(R.id.note_more_img).setImageResource(R.drawable.ic_more_gray)
    }

    fun initView() {
        // A tap on the mask outside the menu closes it.
        findViewById<View>(R.id.mask).setOnClickListener {
            dismissDialog()
        }
        findViewById<LinearLayout>(R.id.note_more).setOnClickListener {
            // The tap toggles: it closes the menu when the container is visible and opens it
            // otherwise.
            if(isShowDialog()){
                dismissDialog()
            }else{
                // Copy is recomputed on every open. It is disabled and grayed when
                // isAnyRteNoteSelected is true, and re-enabled with dark text otherwise, so an
                // earlier disable does not stick.
                if(innerInterface!!.isAnyRteNoteSelected()){
                    findViewById<TextView>(R.id.note_copy).isEnabled = false
                    findViewById<TextView>(R.id.note_copy).setTextColor(context.resources.getColor(R.color.gray_9e))
                }else{
                    findViewById<TextView>(R.id.note_copy).setTextColor(context.resources.getColor(com.obnevio.album.R.color.yxcommon_day_ff3b3b3b))
                    findViewById<TextView>(R.id.note_copy).isEnabled = true
                }
                innerInterface?.let {
                    // The single isShowShare answer drives both the share item and the
                    // add-to-launcher item.
                    showNoteShare(it.isShowShare())
                    showAddToLauncher(it.isShowShare())
                    // A shortCutType of 1 shows only the quick item, 2 shows only remove-shortcut,
                    // and any other value hides both. For example, 2 leaves note_quick GONE and
                    // note_remove_from_shortcuts VISIBLE.
                    showNoteQuick(it.shortCutType()==1)
                    showRemoveShortCut(it.shortCutType()==2)
                }
                findViewById<LinearLayout>(R.id.menu_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.menu_container).startAnimation(
                    AnimationUtils.loadAnimation(
                        context,
                        R.anim.slide_in_bottom_maintab
                    )
                )
                findViewById<View>(R.id.mask).visibility = View.VISIBLE
                findViewById<View>(R.id.mask).startAnimation(
                    AnimationUtils.loadAnimation(
                        context, R.anim
                            .fade_in_maintab
                    )
                )
                // Green marks the open state. Both dismiss methods switch back to gray.
                findViewById<TextView>(R.id.note_more_tv).textColor = context.resources.getColor(R.color.redesign_color_green)
                findViewById<ImageView>(R.id.note_more_img).setImageResource(com.obnevio.album.R.drawable.ic_more_green)
            }

        }
    }

    /**
     * True only while the container is VISIBLE. Both dismiss methods set it to GONE.
     */
    fun isShowDialog(): Boolean {
        return findViewById<LinearLayout>(R.id.menu_container).visibility == View.VISIBLE
    }

    /**
     * Registering also closes the menu with its animation, so calling this during setup leaves the
     * menu hidden.
     */
    public fun setDeleteOnClickListener(onClickListener: OnClickListener) {
        findViewById<RelativeLayout>(R.id.note_delete).setOnClickListener(onClickListener)
        dismissDialog()
    }

    public fun setMenuInterface(innerInterface: InnerInterface) {
        this.innerInterface = innerInterface
    }

    /**
     * Like the delete setter, this closes the menu after registering.
     */
    public fun setMoveOnClickListener(onClickListener: OnClickListener) {
        findViewById<RelativeLayout>(R.id.note_move).setOnClickListener(onClickListener)
        dismissDialog()
    }

    /**
     * Unlike the delete and move setters, this and the following setters only register the
     * listener and leave the menu state alone.
     */
    public fun setNoteAddToLauncherClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_add_to_launcher).setOnClickListener(onClickListener)
    }

    public fun setNoteCopyClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_copy).setOnClickListener(onClickListener)
    }

    public fun setNoteCopyLinkClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_copy_link).setOnClickListener(onClickListener)
    }

    public fun setNoteQuickClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_quick).setOnClickListener(onClickListener)
    }

    public fun setNoteShareClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_share).setOnClickListener(onClickListener)
    }

    public fun setNoteTagOnClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_tag).setOnClickListener(onClickListener)
    }

    public fun setRemoveShortCutClickListener(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.note_remove_from_shortcuts).setOnClickListener(onClickListener)
    }

    /**
     * These show helpers are also called on every open from the note_more listener, so a direct
     * call from outside is overridden at the next open.
     */
    public fun showAddToLauncher(show:Boolean){
        findViewById<TextView>(R.id.note_add_to_launcher).visibility = if (show) View.VISIBLE else View.GONE
    }

    public fun showNoteQuick(show: Boolean) {
        findViewById<TextView>(R.id.note_quick).visibility = if (show) View.VISIBLE else View.GONE
    }

    public fun showNoteShare(show: Boolean) {
        findViewById<TextView>(R.id.note_share).visibility = if (show) View.VISIBLE else View.GONE
    }

    public fun showRemoveShortCut(show:Boolean){
        findViewById<TextView>(R.id.note_remove_from_shortcuts).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Host callbacks consulted each time the menu opens. shortCutType values 1 and 2 select the
     * quick or remove-shortcut item, and isShowShare controls share and add-to-launcher.
     */
    interface InnerInterface {
        fun shortCutType(): Int
        fun isShowShare():Boolean
        fun isAnyRteNoteSelected():Boolean
    }
}
