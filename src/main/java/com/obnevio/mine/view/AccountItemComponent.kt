/*
 * Shows one account row with an avatar, name, email, check mark and business badge. The
 * constructor reads the values from XML attributes, inflates the row layout into itself and binds
 * the child views. refreshView then pushes the fields onto those views and calls updateMargin.
 * Later changes to mName, isChecked, isBusiness or the other fields stay invisible until
 * refreshView is called again.
 */
package com.obnevio.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.everconnection.R

import java.util.logging.Logger

class AccountItemComponent @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    val LOGGER: Logger = Logger.getLogger("AccountItemComponent")
    lateinit var avatarIv: AvatarImageView
    lateinit var nameLayout: LinearLayout
    lateinit var nameTv: TextView
    lateinit var emailTv: TextView
    lateinit var checkedIv: ImageView
    lateinit var badgeIv: ImageView
    var mAvatar: String? = null
    var mName: String? = null
    var mEmail: String? = null
    var isChecked: Boolean = false
    var isBusiness: Boolean = false

    /**
     * Views are inflated and bound only when attrs is non-null; without attributes the lateinit
     * views stay unset, and refreshView would throw.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountItemComponent)
            mAvatar = typedArray.getString(0)
            mName = typedArray.getString(4)
            mEmail = typedArray.getString(2)
            isChecked = typedArray.getBoolean(1, false)
            isBusiness = typedArray.getBoolean(3, false)
            //设置布局
            val view = LayoutInflater.from(context).inflate(R.layout.mime_account_list_item, this, true)
            avatarIv = view.findViewById(R.id.mime_item_account_avatar)
            nameLayout = view.findViewById(R.id.mime_item_middle)
            nameTv = view.findViewById(R.id.mime_item_account_name)
            emailTv = view.findViewById(R.id.mime_item_account_email)
            checkedIv = view.findViewById(R.id.mime_item_account_checked)
            badgeIv = view.findViewById(R.id.mime_item_account_avatar_badge)
            refreshView()
            typedArray.recycle()
        }
    }

    fun refreshView() {
        // For a China profile, a non-business row shows CommonUserInfoManager's avatar and a
        // business row shows the account photoUrl; other profiles always show photoUrl.
        avatarIv.setUrl(if (Global.accountManager().account.info().isChinaProfile){
            if (isBusiness) Global.accountManager().account.info().photoUrl else CommonUserInfoManager.getInstance().getAvatarUrl()
        }else {
            Global.accountManager().account.info().photoUrl
        })
        nameTv.text = mName
        emailTv.text = mEmail
        // INVISIBLE keeps the check mark's layout space reserved, while the badge uses GONE and
        // gives its space back.
        checkedIv.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
        badgeIv.visibility = if (isBusiness) View.VISIBLE else View.GONE
        updateMargin()
    }

    fun updateMargin() {
        // The cast requires nameLayout to sit in a ConstraintLayout; params from any other parent
        // throw ClassCastException.
        val layoutParams = nameLayout.layoutParams as ConstraintLayout.LayoutParams
        val startMargin = resources.getDimensionPixelSize(R.dimen.ui_18_dp)
        val topMargin = resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        // Business rows, where the badge is shown, get a start margin of 0; other rows get the
        // ui_18_dp inset. Top and bottom both use ui_17_dp.
        layoutParams.setMargins(if (isBusiness) 0 else startMargin, topMargin, 0, bottomMargin)
        nameLayout.layoutParams = layoutParams
    }
}
