/*
 * A full-width popup that lists the edit-privilege choices through EditPrivilegeAdapter,
 * highlighting the privilege passed in. Tapping a row posts a FetchSharedEditPrivilege event on
 * RxBus and then dismisses the popup. Tapping the empty area or outside the popup only dismisses
 * it. The choice reaches RxBus subscribers rather than being returned to the caller.
 */
package com.evernote.ui.widget

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.evernote.sharing.profile.EditPrivilegeAdapter
import com.evernote.sharing.profile.EditPrivilegeFragment
import com.obnevio.everconnection.R
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.rxbus.RxBus

class EditPrivilegePopupWindow(private val mContext: FragmentActivity, private val selectPrivilege: Int) :
    PopupWindow(mContext) {

    private lateinit var popupListView: ListView

    init {
        setBackgroundDrawable(ColorDrawable())
        width = ViewGroup.LayoutParams.MATCH_PARENT // 设置弹窗的宽度
        height = ViewGroup.LayoutParams.WRAP_CONTENT // 设置弹窗的高度
        isOutsideTouchable = true // 设置弹窗外部是否可触摸
        isFocusable = true // 设置弹窗是否可以获取焦点

        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_privilege, null, false)
        contentView.also {
            setContentView(it)
            initView(it)
        }
    }

    private fun initView(contentView: View) {
        contentView.findViewById<View>(R.id.empty).setOnClickListener { dismiss() }
        popupListView = contentView.findViewById(R.id.popupListView)
        popupListView.adapter = EditPrivilegeAdapter(mContext, selectPrivilege)
        // Row positions map in order to PUBLIC, REQUEST and PRIVATE, so the adapter's row order
        // must match; for example, tapping row 1 posts REQUEST's ordinal. Any other position posts
        // nothing but still dismisses the popup.
        popupListView.setOnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> RxBus.getInstance().post(FetchSharedEditPrivilege(EditPrivilegeFragment.PRIVILEGE.PUBLIC.ordinal))
                1 -> RxBus.getInstance().post(FetchSharedEditPrivilege(EditPrivilegeFragment.PRIVILEGE.REQUEST.ordinal))
                2 -> RxBus.getInstance().post(FetchSharedEditPrivilege(EditPrivilegeFragment.PRIVILEGE.PRIVATE.ordinal))
            }
            dismiss()
        }
    }
}
