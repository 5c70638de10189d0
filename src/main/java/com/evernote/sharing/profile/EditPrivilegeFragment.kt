/*
 * Shows three radio options (public, request, private) for a link's edit privilege and lets the
 * user pick one when changes are allowed. `newInstance` stores the permission flag and the
 * starting privilege in the arguments, and `onCreateView` reads them back. `onCreateView` binds
 * the three radio buttons before calling `initListener` and `initRadioButton`, because both of
 * those use the buttons. Taps go to whatever `clickListener` holds at that moment. This fragment's
 * own `onClick` runs only if that listener is this fragment or calls it, and it then updates the
 * checked state through `refreshSelectionUI`.
 */
package com.evernote.sharing.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evernote.ui.EvernoteFragment
import com.obnevio.everconnection.R
import com.obnevio.profile.bean.EditPrivilege

class EditPrivilegeFragment : EvernoteFragment(), View.OnClickListener {


    /**
     * The ordinals are PRIVATE = 0, REQUEST = 1 and PUBLIC = 2, and `onClick` passes them to
     * `refreshSelectionUI`.
     */
    enum class PRIVILEGE {
        PRIVATE, REQUEST, PUBLIC
    }

    companion object {
        const val IS_CAN_MODIFY_EDIT = "IS_CAN_MODIFY_EDIT"
        const val EDIT_PRIVILEGE_FLAG = "EDIT_PRIVILEGE_FLAG"

        /**
         * `editPrivilege` is expected to be an `EditPrivilege` ordinal, since that is how
         * `initRadioButton` interprets it.
         */
        fun newInstance(isCanModifyLinkSetting: Boolean, editPrivilege: Int): EditPrivilegeFragment {
            val args = Bundle()
            args.putBoolean(IS_CAN_MODIFY_EDIT, isCanModifyLinkSetting)
            args.putInt(EDIT_PRIVILEGE_FLAG, editPrivilege)
            val fragment = EditPrivilegeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentName(): String {
        return EditPrivilegeFragment::class.java.name
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * This is read only once, inside `initListener` during `onCreateView`, so it must be set
     * before the view is created. Assigning it later does not rebind the rows or buttons.
     */
    var clickListener: View.OnClickListener? = null

    /**
     * These are assigned in `onCreateView`. Calling `initListener`, `initRadioButton` or
     * `refreshSelectionUI` before then throws `UninitializedPropertyAccessException`.
     */
    private lateinit var rbPublic: RadioButton
    private lateinit var rbRequest: RadioButton
    private lateinit var rbPrivate: RadioButton

    /**
     * This wires each option's row and its radio button to the same listener, and colours the
     * titles, descriptions and icon to show whether editing is allowed. Titles turn black and
     * descriptions a mid gray when allowed; otherwise both use the lighter gray.
     */
    fun initListener(rootView: View, canModifyLinkSetting: Boolean) {
        val colorGray = ContextCompat.getColor(requireContext(), R.color.gray_b8)
        val colorBlack = ContextCompat.getColor(requireContext(), R.color.gray_21)
        val colorGray2 = ContextCompat.getColor(requireContext(), R.color.gray_8c)

        val colorTitle = if (canModifyLinkSetting) colorBlack else colorGray
        val colorDesc = if (canModifyLinkSetting) colorGray2 else colorGray

        // Only clickable when the link setting may be modified
        var listener: View.OnClickListener? = null
        // When changes aren't allowed, `listener` stays null, so passing it clears any click
        // handler on the rows and buttons.
        if (canModifyLinkSetting) {
            listener = clickListener
        }

        rootView.findViewById<LinearLayout>(R.id.profile_edit_link_public).setOnClickListener(listener)
        rbPublic.setOnClickListener(listener)
        rootView.findViewById<LinearLayout>(R.id.profile_edit_link_request).setOnClickListener(listener)
        rbRequest.setOnClickListener(listener)
        rootView.findViewById<LinearLayout>(R.id.profile_edit_link_private).setOnClickListener(listener)
        rbPrivate.setOnClickListener(listener)

        rootView.findViewById<TextView>(R.id.profile_edit_link_public_title).setTextColor(colorTitle)
        rootView.findViewById<TextView>(R.id.profile_edit_link_public_desc).setTextColor(colorDesc)

        rootView.findViewById<TextView>(R.id.profile_edit_link_request_title).setTextColor(colorTitle)
        rootView.findViewById<TextView>(R.id.profile_edit_link_request_desc).setTextColor(colorDesc)

        rootView.findViewById<TextView>(R.id.profile_edit_link_private_title).setTextColor(colorTitle)
        rootView.findViewById<TextView>(R.id.profile_edit_link_private_desc).setTextColor(colorDesc)

        // Disabling the buttons as well keeps them from being toggled directly, even though their
        // click listener is already null.
        rbPublic.isEnabled = canModifyLinkSetting
        rbRequest.isEnabled = canModifyLinkSetting
        rbPrivate.isEnabled = canModifyLinkSetting

        rootView.findViewById<TextView>(R.id.profile_edit_link_title).setTextColor(colorTitle)
        rootView.findViewById<TextView>(R.id.profile_edit_link_description).setTextColor(colorDesc)

        val resId = if (canModifyLinkSetting) R.drawable.ic_profile_setting_edit else R.drawable.ic_profile_setting_edit_disable
        rootView.findViewById<ImageView>(R.id.profile_edit_logo).setImageResource(resId)
    }


    /**
     * This maps `EditPrivilege` ordinals to buttons: `EDIT_INVITATION` checks public, `EDIT_ONLY`
     * checks request, and `EDIT_DISABLE` checks private. Any other value leaves every button
     * unchecked.
     */
    fun initRadioButton(editPrivilege: Int) {
        when (editPrivilege) {
            EditPrivilege.EDIT_INVITATION.ordinal -> {
                rbPublic.isChecked = true
            }
            EditPrivilege.EDIT_ONLY.ordinal -> {
                rbRequest.isChecked = true
            }
            EditPrivilege.EDIT_DISABLE.ordinal -> {
                rbPrivate.isChecked = true
            }
        }
    }

    /**
     * A row and its radio button share the same branch, so tapping either one selects the same
     * option. Any other view id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.profile_edit_link_public, R.id.profile_edit_link_public_radio -> {
                refreshSelectionUI(PRIVILEGE.PUBLIC.ordinal)
            }
            R.id.profile_edit_link_request, R.id.profile_edit_link_request_radio -> {
                refreshSelectionUI(PRIVILEGE.REQUEST.ordinal)
            }
            R.id.profile_edit_link_private, R.id.profile_edit_link_private_radio -> {
                refreshSelectionUI(PRIVILEGE.PRIVATE.ordinal)
            }
            else -> {

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.profile_sharing_link_setting_edit, container, false)
        rbPublic = rootView.findViewById(R.id.profile_edit_link_public_radio)
        rbRequest = rootView.findViewById(R.id.profile_edit_link_request_radio)
        rbPrivate = rootView.findViewById(R.id.profile_edit_link_private_radio)

        // If the argument is missing, this defaults to false, which renders the screen read-only.
        val isEnableLinkSetting = requireArguments().getBoolean(IS_CAN_MODIFY_EDIT, false)
        initListener(rootView, isEnableLinkSetting)
        // If the argument is missing, this falls back to `EDIT_ONLY`, which checks the request
        // option.
        val editPrivilege = requireArguments().getInt(EDIT_PRIVILEGE_FLAG, EditPrivilege.EDIT_ONLY.ordinal)
        initRadioButton(editPrivilege)
        return rootView
    }


    /**
     * This sets all three buttons explicitly so that exactly one ends up checked. Only 2 (PUBLIC)
     * and 1 (REQUEST) have their own branches. Every other value, such as 0 or 5, checks private.
     */
    fun refreshSelectionUI(permission: Int) {
        if (permission == PRIVILEGE.PUBLIC.ordinal) {
            rbPublic.isChecked = true
            rbRequest.isChecked = false
            rbPrivate.isChecked = false
        } else if (permission == PRIVILEGE.REQUEST.ordinal) {
            rbPublic.isChecked = false
            rbRequest.isChecked = true
            rbPrivate.isChecked = false
        } else {
            rbPublic.isChecked = false
            rbRequest.isChecked = false
            rbPrivate.isChecked = true
        }
    }


}
