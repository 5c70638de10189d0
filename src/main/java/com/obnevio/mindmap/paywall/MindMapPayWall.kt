/*
 * Shows a dialog offering a plan upgrade for a mind map feature, with its banner, title and text
 * taken from the chosen Type, and sends the user to the tier carousel on accept. Callers go
 * through show, which packs the type and note id into the fragment arguments. onCreate reads them
 * back into the lateinit fields before onViewCreated binds the views and logs a show event.
 * Tapping upgrade logs an accept event, opens the carousel at a target service level and dismisses
 * the dialog, while cancel only dismisses it.
 */
package com.obnevio.mindmap.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.evernote.android.account.AccountType
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.Global
import com.obnevio.cospace.bean.PayWalls
import com.obnevio.everconnection.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.permission.getTitle
import com.obnevio.mindmap.permission.mindMapMaxNodes

import kotlin.Triple

import org.jetbrains.anko.sdk27.coroutines.onClick

class MindMapPayWall : DialogFragment() {

    /**
     * Both fields are set only in onCreate from the arguments, so any read before onCreate throws.
     */
    lateinit var type: Type
    lateinit var noteId: String

    /**
     * Each constant supplies the banner drawable, title, description and the offer code handed to
     * the carousel.
     */
    enum class Type(
        @DrawableRes val icon: Int,
        @StringRes val title: Int,
        @StringRes val desc: Int,
        val offerCode: String
    ) {
        EXPORT_MAP(
            R.drawable.icon_mind_map_pall_wall_export_map,
            R.string.mindmap_paywall_upgrade,
            R.string.mindmap_paywall_export_img,
            "mind_mapping_unpro_outline_exportpic_mode"
        ),

        OUTLINE_MODE(
            R.drawable.icon_mind_map_pall_wall_outline_mode,
            R.string.mindmap_paywall_upgrade,
            R.string.mindmap_paywall_outline_mode,
            "mind_mapping_unpro_outline_mode"
        ),

        /**
         * The description of NODE_OVER is a format string, filled in onViewCreated with the
         * account tier's title and its node limit.
         */
        NODE_OVER(
            R.drawable.icon_mind_map_pall_wall_node_limit,
            R.string.mindmap_paywall_node_exceeds_limit,
            R.string.mindmap_paywall_node_exceeds_limit_desc,
            "mindmap_node_limit_reached"
        ),

        NOTEBOOK_DIR(
            R.drawable.icon_mind_map_pall_wall_create_contents,
            R.string.mindmap_paywall_upgrade,
            R.string.mindmap_paywall_dir,
            "mindmap_create_mindmap_table"
        )
    }

    companion object {
        const val PARAM_TYPE = "type"
        const val PARAM_NOTE_ID = "noteId"

        /**
         * A non-null noteId is needed in practice, since onCreate applies !! to it. The fragment
         * tag is the string form of the PayWalls class.
         */
        fun show(fm: FragmentManager, type: Type, noteId: String?) {
            MindMapPayWall().apply {
                arguments = Bundle().apply {
                    putSerializable(PARAM_TYPE, type)
                    putString(PARAM_NOTE_ID, noteId)
                }
            }.show(fm, PayWalls::class.toString())

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The values are read from arguments rather than saved state, so they are restored the
        // same way when the system recreates the dialog.
        type = requireArguments().getSerializable(PARAM_TYPE) as Type
        noteId = requireArguments().getString(PARAM_NOTE_ID)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.banner).setImageResource(type.icon)
        requireView().findViewById<TextView>(R.id.title).setText(type.title)
        // Only NODE_OVER formats its description; the other types use the string resource as is.
        if (type == Type.NODE_OVER) {
            val accountType = Global.accountManager().account.accountType
            requireView().findViewById<TextView>(R.id.desc).text = getString(
                type.desc,
                getString(accountType.getTitle()),
                accountType.mindMapMaxNodes()
            )
        } else {
            requireView().findViewById<TextView>(R.id.desc).setText(type.desc)
        }
        requireView().findViewById<View>(R.id.upgrade).onClick {
            upgradeEvent()
            // Target level: OUTLINE_MODE always asks for PRO, and NODE_OVER asks for PRO only when
            // the account is PREMIUM. Every other case asks for PREMIUM. For example, a PREMIUM
            // account at the node limit is sent to PRO, a lower account to PREMIUM.
            startActivity(
                NewTierCarouselActivity.generateIntent(
                    Global.accountManager().account,
                    requireContext(), true,
                    if (type == Type.OUTLINE_MODE) {
                        ServiceLevel.PRO
                    } else if (type == Type.NODE_OVER
                        && Global.accountManager().account.accountType == AccountType.PREMIUM
                    ) {
                        ServiceLevel.PRO
                    } else {
                        ServiceLevel.PREMIUM
                    }, type.offerCode
                )
            )
            // dismissAllowingStateLoss avoids an exception if the activity has already saved its
            // state when the tap arrives.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<View>(R.id.cancel).onClick {
            dismissAllowingStateLoss()
        }
        showEvent()
    }

    /**
     * Each Triple is (category, action, label), with the note id added as a custom dimension.
     * NODE_OVER falls into else and maps to null, so its show event is never logged.
     */
    fun showEvent() {
        when (type) {
            Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show", "paywall")
            Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show", "paywall")
            Type.NOTEBOOK_DIR -> Triple(
                "mindmap_editor",
                "show_upsell_message",
                "create_mindmap_table"
            )
            else -> null
        }?.let {
            MindMapAnalytics.mindMapAnalytics(it.second) {
                category = it.first
                label = it.third
                custom(GoogleAnalyticsDimension.NOTE_ID to noteId)
            }
        }
    }

    /**
     * This when has no else, so adding a Type forces a new branch here, while showEvent quietly
     * skips a new type.
     */
    fun upgradeEvent() {
        when (type) {
            Type.OUTLINE_MODE -> Triple(
                "mindmap_outline",
                "click_switch_outline_show_accept",
                "paywall"
            )
            Type.NODE_OVER -> Triple(
                "mindmap_editor",
                "click_accept_upsell",
                "mindmap_node_limit_reached"
            )
            Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show_accept", "paywall")
            Type.NOTEBOOK_DIR -> Triple(
                "mindmap_editor",
                "click_accept_upsell",
                "create_mindmap_table"
            )
        }.let {
            MindMapAnalytics.mindMapAnalytics(it.second) {
                category = it.first
                label = it.third
                custom(GoogleAnalyticsDimension.NOTE_ID to noteId)
            }
        }
    }

}
