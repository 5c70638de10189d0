/*
 * Sends profile and sharing requests for the logged-in account to that account's service URL, and
 * turns each reply into a typed result bean posted on the RxBus. httpRequestPost checks the url
 * key and the login state, picks the /third/profile or /third/privilege path, and gets a session
 * token on a background thread. It then moves to the UI thread, adds the parameters or JSON body
 * that the key needs, and enqueues the call. A reply with code 200 goes through
 * httpRequestSuccess, which parses the body into the bean class for that key; any other code or
 * failure goes through httpRequestFailed, which posts an empty bean of the same class. The key
 * string is the only link between the three methods, so a new endpoint needs the same key in all
 * three when-blocks.
 */
package com.obnevio.profile.presenter

import android.text.TextUtils
import android.util.Log
import com.evernote.util.Global
import com.evernote.util.http.UserAgentInterceptor
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.profile.bean.DeleteSharedPrivilege
import com.obnevio.profile.bean.FetchContactedUserByIdList
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPrivilegeByUserId
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.FetchValidSharedUserCount
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.ProfileBaseBean
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SaveContactedUser
import com.obnevio.profile.bean.SavePublicLinkPrivilege
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.profile.bean.SearchContactedUserList
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.SendPublicLinkInvitationEmail
import com.obnevio.profile.bean.StopSharing
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege
import com.obnevio.rxbus.RxBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

/**
 * Results never come back as return values: subscribers receive them on the RxBus and tell them
 * apart by bean class and httpCode.
 */
class ProfileServicePresenter : IProfileServicePresenter, AnkoLogger {

    /**
     * Each instance registers itself on the shared RxBus when it is constructed.
     */
    init {
        RxBus.getInstance().register(this)
    }

    /**
     * The lock covers only the synchronous checks and builder setup. The doAsync block and the
     * UI-thread parameter step run after the method returns and the lock is released.
     */
    @Synchronized
    override fun httpRequestPost(url: String, vararg anys: Any?) {
        // An empty or null key reports code 404 without any network call. Because no branch
        // matches it, the failure bean is a plain ProfileBaseBean.
        if (TextUtils.isEmpty(url)) {
            httpRequestFailed(url, 404)
            return
        }
        val account = Global.accountManager().account
        // A logged-out account reports code 500 for this key, synchronously, before any request is
        // built.
        if (!account.isLoggedIn) {
            httpRequestFailed(url, 500)
            return
        }

        val builder = HttpRequest.getInstance().post().tag(this)
        // Only "fetchContactedUserList" and "searchContactedUserList" go to /third/profile. Every
        // other key, unknown ones included, goes to /third/privilege. For example, "quitSharing"
        // becomes serviceUrl + "/third/privilege/quitSharing".
        builder.url(
                when (url) {
                    "fetchContactedUserList" -> "${account.info().serviceUrl}/third/profile/$url"
                    "searchContactedUserList" -> "${account.info().serviceUrl}/third/profile/$url"
                    else -> "${account.info().serviceUrl}/third/privilege/$url"
                }
        )

        // The token is fetched off the UI thread because createSessionAuthenticationToken is a
        // call on the user store client that may block.
        doAsync {
            var session: String? = null
            try {
                val authToken = account.session().authenticationToken
                // If creating a session token fails, the raw authentication token is sent instead.
                // Only a failure to read the authentication token itself reaches the outer catch.
                try {
                    session = account.session().userStoreClient.createSessionAuthenticationToken(authToken)
                } catch (e: Exception) {
                    session = authToken
                }
            } catch (e: Exception) {
                e.printStackTrace()

                info { "failed url --- $url" }

                // This failure is posted from the background thread, and it uses code 404 even
                // though the cause was the session, not the URL.
                httpRequestFailed(url, 404)

                return@doAsync
            }

            // The builder is filled in here, on the UI thread, after the token is known. The
            // builder is created per call, so concurrent calls do not share one.
            uiThread {
                // Every key sends token and userAgent as parameters. The two JSON keys below also
                // put the token inside the JSON body.
                builder.param("token", session)
                builder.param("userAgent", UserAgentInterceptor.getUserAgentString())
                // A key with no branch here is still sent, carrying only token and userAgent.
                when (url) {
                    "fetchContactedUserByIdList" -> {
                        // toString() on a null argument yields the text "null", which is sent as
                        // the value instead of failing.
                        builder.param("userIdList", anys[0].toString())
                        builder.param("auditNickname", anys[1].toString())
                    }
                    "searchContactedUserList" -> {
                        // Every branch except fetchContactedUserByIdList adds the account's own
                        // userId; callers never pass it in anys.
                        builder.param("userId", account.userId.toString())
                        builder.param("searchKey", anys[0].toString())
                    }
                    "saveContactedUser" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("saveData", anys[0].toString())
                    }
                    "fetchSharedPublicLinkPrivilege" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("shardId", anys[1].toString())
                        builder.param("title", anys[2].toString())
                    }
                    "fetchContactedUserList" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("offset", anys[0].toString())
                        builder.param("pageSize", anys[1].toString())
                    }
                    "savePublicLinkPrivilege" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("privilege", anys[1].toString())
                    }
                    "saveSharedPrivilege" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("ownerId", anys[1].toString())
                        builder.param("shardId", anys[2].toString())
                        builder.param("title", anys[3].toString())
                        builder.param("saveData", anys[4].toString())
                    }
                    "fetchSharedPrivilegeByUserId" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                    }
                    "fetchValidSharedPrivilegeList" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("shardId", anys[1].toString())
                    }
                    "quitSharing" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("shardId", anys[1].toString())
                    }
                    "fetchValidSharedUserCount" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                    }
                    "joinSharedNote" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("email", anys[1].toString())
                    }
                    "deleteSharedPrivilege" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("recipientUserId", anys[1].toString())
                    }
                    "sendNotification" -> {
                        // sendNotification builds a JSON body instead of form parameters. A null
                        // anys[0] becomes an empty receiverId array. Any other value must be a
                        // JsonArray, or the cast throws.
                        val json = JsonObject()
                        json.addProperty("token", session)
                        json.addProperty("userId", account.userId.toString())
                        json.add("receiverId", if (anys[0] == null) JsonArray() else anys[0] as JsonArray)
                        json.addProperty("yxbjAccount", anys[1].toString())
                        json.addProperty("subType", anys[2].toString())
                        json.addProperty("guid", anys[3].toString())
                        json.addProperty("customData", anys[4].toString())
                        builder.json(json)
                    }
                    "stopSharing" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                    }
                    "sendPublicLinkInvitationEmail" -> {
                        val json = JsonObject()
                        json.addProperty("token", session)
                        json.addProperty("userId", account.userId.toString())
                        // Unlike receiverId above, emailList has no null fallback, so anys[0] must
                        // be a non-null JsonArray.
                        json.add("emailList", anys[0] as JsonArray)
                        json.addProperty("publicLink", anys[1].toString())
                        builder.json(json)
                    }
                    "updatePublicLinkPrivilege" -> {
                        // anys[1] and anys[2] are sent as prePrivilege and privilege, the values
                        // before and after the update.
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("prePrivilege", anys[1].toString())
                        builder.param("privilege", anys[2].toString())
                        builder.param("permission", anys[3].toString())
                    }
                    "getPublicLink" -> {
                        builder.param("userId", account.userId.toString())
                        builder.param("guid", anys[0].toString())
                        builder.param("shardId", anys[1].toString())
                        builder.param("title", anys[2].toString())
                        builder.param("privilege", anys[3].toString())
                        builder.param("channel", anys[4].toString())
                        builder.param("linkPrivilege", anys[5].toString())
                        builder.param("permission", anys[6].toString())
                    }
                }
                // The callback captures url, so the reply is routed back to the bean class of the
                // key that started it.
                builder.enqueue(object : HttpRequestResponse() {
                    override fun onSuccess(code: Int, response: String) {
                        // Only exactly 200 counts as success. A 201 or 204 reply goes through
                        // httpRequestFailed, and its bean carries that code with no parsed body.
                        if (code != 200) {
                            httpRequestFailed(url, code)
                            Log.d("profile", "profile sharing http failed")
                            return
                        }
                        Log.d("profile", "profile sharing http success:")
                        httpRequestSuccess(url, code, response)
                    }

                    // The code from the request library is passed through unchanged, so
                    // subscribers see the same httpCode as for a non-200 reply.
                    override fun onFailure(code: Int, error: String) {
                        Log.d("profile", "profile send notification failed:")
                        httpRequestFailed(url, code)
                    }

                })
            }
        }
    }

    /**
     * A fresh Gson parses the body into the bean class for the key. If parsing throws, an empty
     * bean of that class is used instead. A malformed 200 body therefore still posts a bean with
     * httpCode 200, but with none of its fields filled.
     */
    fun httpRequestSuccess(url: String, code: Int, response: String?) {
        // Every branch's class must be a subtype of ProfileBaseBean, since each result is assigned
        // to this typed val and later gets httpCode set.
        val bean: ProfileBaseBean = when (url) {
            "fetchContactedUserByIdList" -> {
                try {
                    Gson().fromJson(response, FetchContactedUserByIdList::class.java)
                } catch (e: Exception) {
                    FetchContactedUserByIdList()
                }
            }
            "searchContactedUserList" -> {
                try {
                    Gson().fromJson(response, SearchContactedUserList::class.java)
                } catch (e: Exception) {
                    SearchContactedUserList()
                }
            }
            "saveContactedUser" -> {
                try {
                    Gson().fromJson(response, SaveContactedUser::class.java)
                } catch (e: Exception) {
                    SaveContactedUser()
                }
            }
            "fetchSharedPublicLinkPrivilege" -> {
                try {
                    Gson().fromJson(response, FetchSharedPublicLinkPrivilege::class.java)
                } catch (e: Exception) {
                    FetchSharedPublicLinkPrivilege()
                }
            }
            "fetchContactedUserList" -> {
                try {
                    Gson().fromJson(response, FetchContactedUserList::class.java)
                } catch (e: Exception) {
                    FetchContactedUserList()
                }
            }
            "savePublicLinkPrivilege" -> {
                try {
                    Gson().fromJson(response, SavePublicLinkPrivilege::class.java)
                } catch (e: Exception) {
                    SavePublicLinkPrivilege()
                }
            }
            "saveSharedPrivilege" -> {
                try {
                    Gson().fromJson(response, SaveSharedPrivilege::class.java)
                } catch (e: Exception) {
                    SaveSharedPrivilege()
                }
            }
            "fetchSharedPrivilegeByUserId" -> {
                try {
                    Gson().fromJson(response, FetchSharedPrivilegeByUserId::class.java)
                } catch (e: Exception) {
                    FetchSharedPrivilegeByUserId()
                }
            }
            "fetchValidSharedPrivilegeList" -> {
                try {
                    Gson().fromJson(response, FetchValidSharedPrivilegeList::class.java)
                } catch (e: Exception) {
                    FetchValidSharedPrivilegeList()
                }
            }
            "quitSharing" -> {
                try {
                    Gson().fromJson(response, QuitSharing::class.java)
                } catch (e: Exception) {
                    QuitSharing()
                }
            }
            "fetchValidSharedUserCount" -> {
                try {
                    Gson().fromJson(response, FetchValidSharedUserCount::class.java)
                } catch (e: Exception) {
                    FetchValidSharedUserCount()
                }
            }
            "joinSharedNote" -> {
                try {
                    Gson().fromJson(response, JoinSharedNote::class.java)
                } catch (e: Exception) {
                    JoinSharedNote()
                }
            }
            "deleteSharedPrivilege" -> {
                try {
                    Gson().fromJson(response, DeleteSharedPrivilege::class.java)
                } catch (e: Exception) {
                    DeleteSharedPrivilege()
                }
            }
            "sendNotification" -> {
                try {
                    Gson().fromJson(response, SendNotification::class.java)
                } catch (e: Exception) {
                    SendNotification()
                }
            }
            "stopSharing" -> {
                try {
                    Gson().fromJson(response, StopSharing::class.java)
                } catch (e: Exception) {
                    StopSharing()
                }
            }
            "sendPublicLinkInvitationEmail" -> {
                try {
                    Gson().fromJson(response, SendPublicLinkInvitationEmail::class.java)
                } catch (e: Exception) {
                    SendPublicLinkInvitationEmail()
                }
            }
            "updatePublicLinkPrivilege" -> {
                try {
                    Gson().fromJson(response, UpdatePublicLinkPrivilege::class.java)
                } catch (e: Exception) {
                    UpdatePublicLinkPrivilege()
                }
            }
            "getPublicLink" -> {
                try {
                    Gson().fromJson(response, GetPublicLink::class.java)
                } catch (e: Exception) {
                    GetPublicLink()
                }
            }
            else -> {
                // An unknown key still posts a result, as a bare ProfileBaseBean. Subscribers
                // listening for a specific class will not receive it.
                ProfileBaseBean()
            }
        }
        // httpCode is set after parsing, so it overwrites anything parsing put there and always
        // holds the transport code passed in.
        bean.httpCode = code
        // Posting is the only way a result reaches callers. The bean goes out on whatever thread
        // the response callback runs on.
        RxBus.getInstance().post(bean)
    }

    /**
     * 事件分发
     */
    fun httpRequestFailed(url: String, code: Int) {
        // The bean matches the key's success class but carries no parsed data. Subscribers must
        // check httpCode to tell a failure from an empty success. The code is 404 for an empty key
        // or a token failure, 500 for a logged-out account, or the server's code otherwise.
        val bean = when (url) {
            "fetchContactedUserByIdList" -> FetchContactedUserByIdList()
            "searchContactedUserList" -> SearchContactedUserList()
            "saveContactedUser" -> SaveContactedUser()
            "fetchSharedPublicLinkPrivilege" -> FetchSharedPublicLinkPrivilege()
            "fetchContactedUserList" -> FetchContactedUserList()
            "savePublicLinkPrivilege" -> SavePublicLinkPrivilege()
            "saveSharedPrivilege" -> SaveSharedPrivilege()
            "fetchSharedPrivilegeByUserId" -> FetchSharedPrivilegeByUserId()
            "fetchValidSharedPrivilegeList" -> FetchValidSharedPrivilegeList()
            "quitSharing" -> QuitSharing()
            "fetchValidSharedUserCount" -> FetchValidSharedUserCount()
            "joinSharedNote" -> JoinSharedNote()
            "deleteSharedPrivilege" -> DeleteSharedPrivilege()
            "sendNotification" -> SendNotification()
            "stopSharing" -> StopSharing()
            "sendPublicLinkInvitationEmail" -> SendPublicLinkInvitationEmail()
            "updatePublicLinkPrivilege" -> UpdatePublicLinkPrivilege()
            "getPublicLink" -> GetPublicLink()
            else -> ProfileBaseBean()
        }
        // Only httpCode is set here, and it holds the 404, 500 or server code that the caller
        // passed in.
        bean.httpCode = code
        // A failure is posted on the same bus and as the same bean type as a success, so one
        // subscriber per class handles both outcomes.
        RxBus.getInstance().post(bean)
    }
}
