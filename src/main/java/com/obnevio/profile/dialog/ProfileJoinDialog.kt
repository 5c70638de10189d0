/*
 * Opens a shared note from a scheme URL for a logged-in China-profile account. show checks the
 * network, then init checks the account, reads the note guid, share id, owner id and space owner
 * id from the URL query, and asks the service for the link's privilege. Replies come back through
 * RxBus to the two subscribed handlers, so the instance registers when it is built and unregisters
 * when it is dismissed. The privilege reply shows an error, offers an application, or joins the
 * note. A join reply may save a message attachment before the note opens in the activity on screen
 * or in a new task.
 */
package com.obnevio.profile.dialog

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.annotation.Keep

import com.evernote.Evernote
import com.evernote.client.MessageSyncService
import com.evernote.ui.helper.Utils
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.Global
import com.evernote.util.ServerUtils
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.db.ProfileDbUtil
import com.obnevio.profile.proxy.ProfileServiceProxy
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe

class ProfileJoinDialog(val schemeUrl: String) : ProfileBaseDialog(){

    companion object {
        fun show(schemeUrl: String) {
            // Without a network the dialog is never built, so nothing registers on RxBus and only
            // a long toast is shown.
            if (!Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                ProfileJoinDialog(schemeUrl).init()
            } else {
                ToastUtils.showToast(Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Set from the URL query in init; once the privilege request is sent, all four are non-null,
     * which the !! reads in the response handlers rely on.
     */
    var mNoteGuid: String? = null
    var mShareId: String? = null
    var mOwnerId: String? = null
    var mSpaceOwnerId: String? = null

    init {
        // Registration happens at construction so the subscribed handlers are already listening
        // when init sends its request.
        RxBus.getInstance().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        RxBus.getInstance().unregister(this)
    }

    fun getPrivilegeFromSharedPublicLink(guid: String?, privilege: Int?) {
        // Privilege 0 shows the locked-note error. 1 offers an application with the stored guid
        // and space owner id. 2 joins with the guid from the response and EMPTY as the email. Null
        // or any other value does nothing.
        when (privilege) {
            0 -> {
                // 私有笔记
                showError(ProfileJoinError.NOTE_LOCK)
            }
            1 -> {
                // 需申请
                showApply(mNoteGuid, mSpaceOwnerId)
            }
            2 -> {
                // 可直接查看，自动加入
                loadingShow()
                // The join reply reaches onResponseFromJoinSharedNote, which dismisses this
                // loading indicator.
                ProfileServiceProxy.getInstance().joinSharedNote(guid!!, this.EMPTY)
            }
        }
    }

    fun init() {
        // Checks run in order (login, China profile, then URL), and the first failure shows its
        // error and stops.
        if (!Global.accountManager().isLoggedIn) {
            showError(ProfileJoinError.NOT_LOGIN)
            return
        }
        if (!Global.accountManager().account.info().isChinaProfile) {
            showError(ProfileJoinError.EN_ACCOUNT)
            return
        }
        val uri = Uri.parse(schemeUrl)
        if (uri == null) {
            showError(ProfileJoinError.NET_ERROR)
            return
        }
        mNoteGuid = uri.getQueryParameter(this.KEY_GUID)
        mShareId = uri.getQueryParameter(this.KEY_SHARDID)
        mOwnerId = uri.getQueryParameter(this.KEY_OWNERID)
        mSpaceOwnerId = uri.getQueryParameter(this.KEY_SPACE_OWNER_ID)

        val spaceOwnerId = mSpaceOwnerId
        // Without a guid no request can be made, so the bus registration is dropped here and
        // nothing is shown.
        if (mNoteGuid == null) {
            RxBus.getInstance().unregister(this)
            return
        }
        // Missing ids become empty strings; an empty owner id later makes the join handler skip
        // the attachment insert.
        if (mShareId == null) mShareId = ""
        if (mOwnerId == null) mOwnerId = ""
        if (spaceOwnerId == null) mSpaceOwnerId = ""
        loadingShow()
        // The reply arrives as a FetchSharedPublicLinkPrivilege bean in
        // onResponseSharedPublicLinkPrivilege.
        ProfileServiceProxy.getInstance().fetchSharedPublicLinkPrivilege(mNoteGuid!!, mShareId!!, EMPTY)
    }

    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(bean: JoinSharedNote) {
        loadingDismiss()
        // A 200 in either the body code or the HTTP code counts as a reply. So a reply with HTTP
        // 200 and body code HTTP_ERROR_LIMIT passes here and is caught by the next check.
        if(! (bean.code == 200 || bean.httpCode == 200)){
            showError(ProfileJoinError.NET_ERROR)
            return
        }
        if(bean.code == HTTP_ERROR_LIMIT){
            // 笔记分享数量已达上限
            showError(ProfileJoinError.NOTE_SHARE_COUNT_LIMIT)
            return
        }
        // Sync starts before the attachment is saved. When an attachment is saved, the note opens
        // only once the insert callback finishes.
        MessageSyncService.startSync(Global.accountManager().account)
        //保存协作信息
        val util = ProfileDbUtil
        // Without a decimal integer owner id no attachment is saved and the note opens directly.
        val ownerId = mOwnerId!!.toIntOrNull()
        // For example, "1024" gives 1024 and an attachment insert, while "" or "abc" gives null
        // and the note opens at once.
        if (ownerId == null) {
            openJoinNote(mNoteGuid!!, mShareId!!)
            return
        }
        util.insertMessageAttachment(mNoteGuid!!, mShareId!!, ownerId,
                object : ProfileDbUtil.IMessageAttachmentsInsertCallback {
                    override fun finish() {
                        openJoinNote(mNoteGuid!!, mShareId!!)
                    }
                })
    }


    @RxBusSubscribe
    @Keep
    fun onResponseSharedPublicLinkPrivilege(bean: FetchSharedPublicLinkPrivilege) {
        loadingDismiss()
        // Only the HTTP code is checked here, unlike the join handler; the body code is tested
        // separately next.
        if (bean.httpCode != 200) {
            showError(ProfileJoinError.NET_ERROR)
            return
        }
        if (bean.code == PUBLIC_LINK_NOT_EXIST) {
            //公开链接不存在
            showError(ProfileJoinError.PUBLIC_LINK_NOT_EXIST)
            return
        }
        // A successful reply is expected to carry data; the guid used from here on comes from the
        // response, not from the URL.
        val userRole = bean.data!!.userRole
        val privilege = bean.data!!.privilege
        val guid = bean.data!!.guid

        // 0：按公开链接权限处理；1、2：直接打开笔记
        when (userRole) {
            0 ->{
                getPrivilegeFromSharedPublicLink(guid, privilege)
            }
            // Roles 1 and 2 skip the privilege check and open the note with the response guid and
            // the share id from the URL. Any other role leaves the dialog showing nothing further.
            1, 2 ->{
                openJoinNote(guid!!,mShareId!!)
            }
            else ->{

            }
        }

    }

    fun openJoinNote(guid: String, shardId: String) {

        // intent for the note to open
        var g_viewNoteIntent: Intent? = Global.accountManager().account.notes().getViewNoteIntent(guid, true)
        // Falls back to a hand-built VIEW_NOTE intent when the account gives none; CLEAR_TOP
        // reuses a note activity already in the task.
        if (g_viewNoteIntent == null) {
            g_viewNoteIntent = Intent()
            g_viewNoteIntent!!.setAction("com.obnevio.everconnection.action.VIEW_NOTE")
            g_viewNoteIntent!!.putExtra("note_guid", guid)
            g_viewNoteIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // add extra about the storeUrl
        g_viewNoteIntent!!.putExtra("NOTE_STOREURL", ServerUtils.getNoteStoreUrl(shardId))

        val curActivity = Global.visibility().activityOnScreen
        // With an activity showing, the note view is started from it and that activity is then
        // finished, so Back does not return to it.
        if (curActivity != null) {
            // if there is a activity on screen, just open the note on this activity
            g_viewNoteIntent!!.setClass(curActivity, NavigationManager.NoteView.getAloneActivityClass())
            curActivity.startActivity(g_viewNoteIntent)
            curActivity.finish()
        } else {
            // pop up NoteView
            val context = Evernote.getEvernoteApplicationContext()
            g_viewNoteIntent!!.setClass(context, NavigationManager.NoteView.getAloneActivityClass())
            // Android requires NEW_TASK when an activity is started from the application context
            // rather than from an activity.
            g_viewNoteIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(g_viewNoteIntent)
        }
    }
}
