/*
 * Sends profile sharing service requests through one shared proxy. Each public method passes an
 * action name and its arguments, in a fixed order, to the presenter's httpRequestPost. The
 * presenter is created when the proxy is constructed. Nothing is returned; callers such as the
 * join dialog listen for result beans on RxBus. httpRequestCancel cancels through HttpRequest
 * using that same presenter instance.
 */
package com.obnevio.profile.proxy

import com.google.gson.JsonArray
import com.obnevio.httprequest.HttpRequest
import com.obnevio.profile.presenter.IProfileServicePresenter
import com.obnevio.profile.presenter.ProfileServicePresenter

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class ProfileServiceProxy : AnkoLogger {
    companion object {
        private @Volatile
        var mInstance: ProfileServiceProxy? = null
        /**
         * Returns the shared proxy and creates it on the first call; construction also creates the
         * presenter.
         */
        fun getInstance(): ProfileServiceProxy {

            if (mInstance == null) {
                synchronized(ProfileServiceProxy::class.java) {
                    mInstance = ProfileServiceProxy()
                }
            }
            return mInstance!!
        }
    }

    /**
     * Set during construction by init, which is why the request methods read it with !!.
     */
    private var mPresenter: IProfileServicePresenter? = null

    fun getPresenter(): IProfileServicePresenter {
        if (mPresenter == null) {
            synchronized(ProfileServicePresenter::class.java) {
                mPresenter = ProfileServicePresenter()
            }
        }
        return mPresenter!!
    }

    fun httpRequestCancel() {
        // Hands HttpRequest the same presenter instance that issued the posts.
        HttpRequest.getInstance().cancel(getPresenter())
    }

    init {
        getPresenter()
    }

    /***
     * param: guid, shardId
     */
    fun quitSharing(guid: String, shardId: String) {
        // The first argument names the action and the rest follow in the listed order, so swapping
        // guid and shardId would send each in the other's position.
        this.mPresenter!!.httpRequestPost("quitSharing", guid, shardId)
    }

    /***
     * param: guid, shardId, title, privilege, channel, linkPrivilege, permission
     */
    fun getPublicLink(guid: String, shardId: String,title: String,privilege:String,
                      channel:String,linkPrivilege:String,permission: String) {
        // Seven strings are sent in the order given in the comment above.
        this.mPresenter!!.httpRequestPost("getPublicLink", guid, shardId,title, privilege,channel,linkPrivilege,permission)
    }
    /***
     * param: emailList,publicLink
     */
    fun sendPublicLinkInvitationEmail(emailList : JsonArray, publicLink: String) {
        // emailList is passed as the Gson array itself, not as a string.
        this.mPresenter!!.httpRequestPost("sendPublicLinkInvitationEmail", emailList,publicLink)
    }

    /***
     * param: guid,shareId
     */
    fun fetchValidSharedPrivilegeList(guid:String, shareId:String) {
        this.mPresenter!!.httpRequestPost("fetchValidSharedPrivilegeList", guid,shareId)
    }

    /***
     *  param: guid, shardId, title
     *  fetchSharedPublicLinkPrivilege
     */

    fun fetchSharedPublicLinkPrivilege(guid:String, shardId:String,title: String) {
        // The join dialog passes EMPTY as the title and takes the reply in
        // onResponseSharedPublicLinkPrivilege.
        this.mPresenter!!.httpRequestPost("fetchSharedPublicLinkPrivilege", guid,shardId,title)
    }

    /**
     * 修改公开链接权限接口
     * param:guid,prePrivilege, privilege,editPermission
     */
    fun updatePublicLinkPrivilege(guid:String, prePrivilege:String,privilege: String, editPermission:String) {
        this.mPresenter!!.httpRequestPost("updatePublicLinkPrivilege", guid,prePrivilege,privilege,editPermission)
    }
    fun saveSharedPrivilege(guid:String, ownerId:String,shardId:String,title:String,saveData:String) {
        this.mPresenter!!.httpRequestPost("saveSharedPrivilege", guid,ownerId,shardId,title,saveData)
    }
    /**
     * param:guid,email
     */
    fun joinSharedNote(guid: String,email: String) {
        // The join dialog passes EMPTY as the email after a privilege-2 reply.
        this.mPresenter!!.httpRequestPost("joinSharedNote", guid,email)
    }

    fun sendNotification(receiverList: JsonArray?,
                         yxbjAccount: String,
                         subType: Int,
                         guid: String,
                         customData: String) {
        // Logs every argument through Anko's info before sending; a null receiverList prints as
        // "null" and is still posted as a null argument.
        info {
            "sendNotification params:\n" +
                    "receiverList:$receiverList \n" +
                    "yxbjAccount:$yxbjAccount \n" +
                    "subType:$subType \n" +
                    "guid:$guid \n" +
                    "customData:$customData \n"
        }
        this.mPresenter!!.httpRequestPost("sendNotification", receiverList, yxbjAccount, subType, guid, customData)
    }

    /**
     * 搜索联系过的用户
     * searchKey   搜索关键字
     */
    fun searchContactedUserList(
        searchKey: String
    ) {
        this.mPresenter!!.httpRequestPost("searchContactedUserList", searchKey)
    }

    /**
     * 获取联系过的用户
     * offset  偏移量
     * pageSize  一页大小
     */
    fun fetchContactedUserList(
        offset: String, pageSize: String
    ) {
        // Offset and page size are sent as strings, not numbers, in that order.
        this.mPresenter!!.httpRequestPost("fetchContactedUserList", offset, pageSize)
    }
}
