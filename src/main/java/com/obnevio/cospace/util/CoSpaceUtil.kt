/*
 * Groups cooperation-space helpers as nested holders: one shared progress dialog, a flow for
 * joining a space, per-tier paywall limits cached in shared preferences, and per-space update
 * counts cached there too. The join flow starts in showPermissionRequestDialog. It checks the
 * network, login, profile region and business context, then asks the server for the space's join
 * permission and branches to a direct join, an approval-request dialog or a locked notice. A
 * successful join and an "already a member" error both lead to invokeToSpace, which confirms the
 * space is in the user's list, fetches its data and opens the detail screen. Paywall and
 * update-count data are stored as Gson JSON strings, with a fallback when the stored text does not
 * parse.
 */
package com.obnevio.cospace.util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.tracker.GATracker
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.cooperation.SpaceErrorToastUtils
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.cospace.bean.PayWallProto
import com.obnevio.cospace.bean.PayWalls
import com.obnevio.cospace.request.CoSpaceBaseRequest
import com.obnevio.cospace.request.CoSpaceMemberRequest
import com.obnevio.cospace.request.CoSpaceRestfulRequest
import com.obnevio.everconnection.R
import com.obnevio.retrofit.bean.cospace.SpaceBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.retrofit.error.ExceptionHandler.ResponseThrowable
import com.obnevio.utils.SharedPrefUtils
import java.io.Serializable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class CoSpaceUtil {

    /**
     * Singleton holding the one progress dialog that every caller in this file shows and hides, so
     * calls that overlap share a single dialog.
     */
    object UIUtil : AnkoLogger {

        /**
         * Kept between calls so loadingDismiss can hide the dialog that an earlier loadingShow
         * opened; it is cleared on dismiss so the next show builds a new dialog for whatever
         * activity is then on screen.
         */
        private var mProgDialog: ProgressDialog? = null

        /**
         * With no activity given, the dialog is attached to the activity currently on screen.
         */
        fun loadingShow(activity: Activity? = null) {
            try {
                // A call made while the dialog is visible does nothing, so
                // showPermissionRequestDialog followed by invokeToSpace still leaves one dialog
                // up.
                if (!isLoadingShow()) {
                    // A dialog that was built but is hidden is reused rather than rebuilt.
                    if (mProgDialog == null) {
                        mProgDialog = ProgressDialog(activity ?: Global.visibility().getActivityOnScreen(), com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog)
                        mProgDialog!!.setMessage(Evernote.getEvernoteApplicationContext()!!.getString(R.string.processing))
                        mProgDialog!!.isIndeterminate = true
                        mProgDialog!!.setCanceledOnTouchOutside(false)
                        // A back-key cancel just closes the dialog with no further action, while
                        // outside touches are ignored by the line above.
                        mProgDialog!!.setOnCancelListener {
                        }
                    }
                    mProgDialog!!.show()
                }
            } catch (e: Exception) {
                // Failures, such as building a dialog with no activity on screen, are only logged.
                info(e.toString())
            }
        }

        /**
         * Dismisses only a visible dialog, but always drops the reference, even when the dialog
         * was already hidden.
         */
        fun loadingDismiss() {
            try {
                if (isLoadingShow()) {
                    mProgDialog!!.dismiss()
                }
                mProgDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun isLoadingShow(): Boolean {
            // True only when a dialog exists and is showing, which is the same as mProgDialog !=
            // null && isShowing.
            return !(mProgDialog == null || !mProgDialog!!.isShowing)
        }
    }

    /**
     * Runs the join-a-space flow, reached through getInstance; every network step shows the shared
     * loading dialog and ends by dismissing it or handing off to a method that does.
     */
    class PermissionUtil {

        /**
         * Permission codes compared with the server's reply: 0 joins at once, 1 asks the owner for
         * approval, and 2 shows the locked dialog.
         */
        var PUBLIC = 0
        val VERIFY = 1
        val PRIVATE = 2

        /**
         * Shown after an approval request has been sent; since it is not cancelable, only its
         * got-it button closes it.
         */
        fun showPermissionRequestSuccessDialog() {
            val builder = AlertDialog.Builder(Global.visibility().getActivityOnScreen(), com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog).setPositiveButton(R.string.got_it) { dialog, _ -> dialog.dismiss() }.setTitle(R.string.co_space_sent_successfully).setMessage(R.string.co_space_request_approved).setCancelable(false)
            val alertDialog = builder.create()
            alertDialog.show()
        }

        /**
         * Checks run in order, and the first failing one ends the call: no network gives a toast,
         * not logged in returns silently, a non-China profile gets a dialog, and a business
         * context gets a toast. The loading dialog appears only after all checks pass, and channel
         * is used only as an analytics label on a direct join.
         */
        fun showPermissionRequestDialog(spaceId: String, timestamp: String, key: String, channel: String = "") {
            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                ToastUtils.showToast(Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)
                return
            } else if (!Global.accountManager().isLoggedIn) {
                return
            } else if (!Global.accountManager().account.info().isChinaProfile) {
                val builder = AlertDialog.Builder(Global.visibility().getActivityOnScreen(), com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog).setPositiveButton(R.string.got_it) { dialog, _ -> dialog.dismiss() }.setMessage(R.string.dialog_en_account_message_cospace).setCancelable(false)
                val alertDialog = builder.create()
                alertDialog.show()
                return
            } else if (Global.accountManager().account.isBusinessContext) {
                ToastUtils.showToast(R.string.dialog_business_account_message_cospace_toast)
                return
            }
            // On the direct-join path this loading dialog stays up until invokeToSpace or
            // showErrorToast dismisses it.
            UIUtil.loadingShow()
            CoSpaceMemberRequest.instance.getJoinPermission(spaceId, object : IRetrofitAnyCallback {
                override fun success(vararg any: Any) {
                    try {
                        // The permission integer arrives as the first callback value.
                        val permission = any[0] as Int
                        if (permission == PUBLIC) {
                            CoSpaceMemberRequest.instance.requestJoinSpace(spaceId, timestamp, key, object : IRetrofitCallback {
                                override fun success() {
                                    // A direct join opens the space, then logs the join channel
                                    // and an owner-add event.
                                    invokeToSpace(spaceId)
                                    GATracker.trackEvent("SPACE", "Member_from", channel)
                                    GATracker.trackEvent("SPACE", "Member_add_by_owner", " ")
                                }

                                override fun failed(code: ResponseThrowable) {
                                    // "Already a member" is treated like success, so the user is
                                    // taken straight into the space.
                                    if (code.code == ExceptionHandler.ERROR.EXISTS_MEMBER) {
                                        invokeToSpace(spaceId)
                                    } else {
                                        showErrorToast(code.code)
                                    }
                                }
                            })
                        } else if (permission == VERIFY) {
                            // Closes the loading dialog before the approval dialog opens, so the
                            // two are never on screen together.
                            UIUtil.loadingDismiss()
                            requestJoinSpace(spaceId, timestamp, key)
                        } else if (permission == PRIVATE) {
                            UIUtil.loadingDismiss()
                            val builder = AlertDialog.Builder(Global.visibility().getActivityOnScreen(), com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog).setPositiveButton(R.string.got_it) { dialog, _ -> dialog.dismiss() }.setTitle(R.string.co_space_locked).setMessage(R.string.co_space_no_premission).setCancelable(false)
                            val alertDialog = builder.create()
                            alertDialog.show()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun failed(code: ResponseThrowable?) {
                    UIUtil.loadingDismiss()
                    // Same already-member shortcut as the direct join; any other code goes to
                    // showErrorToast.
                    if (code != null && code.code == ExceptionHandler.ERROR.EXISTS_MEMBER) {
                        invokeToSpace(spaceId)
                    } else if (showErrorToast(code?.code!!)) {
                        return
                    } else if (!TextUtils.isEmpty(code.message)) {
                    }
                }
            })
        }

        /**
         * Closes the loading dialog first, so callers need not. Returns false only for code 0,
         * where nothing is shown. Any other code shows a toast or dialog and returns true; for
         * example, 11016 shows the member-limit toast and returns true.
         */
        fun showErrorToast(code: Int): Boolean {
            UIUtil.loadingDismiss()
            when (code) {
                0 -> return false
                11037, 11016 -> ToastUtils.showToast(R.string.co_space_member_reached_limit)
                11010, 11018 -> {
                    val builder = AlertDialog.Builder(Global.visibility().getActivityOnScreen(), com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog).setPositiveButton(R.string.got_it) { dialog, _ -> dialog.dismiss() }.setTitle(R.string.co_space_locked).setMessage(R.string.co_space_no_premission).setCancelable(false)
                    val alertDialog = builder.create()
                    alertDialog.show()
                }
                11041 -> ToastUtils.showToast(R.string.co_space_reached_maximum_number)
                else -> if (SpaceErrorToastUtils.errorToast(code)) {
                    return true
                } else {
                    com.evernote.util.ToastUtils.showToast(R.string.net_error)
                }
            }
            return true
        }

        /**
         * Takes two requests: first the space list, to confirm the user belongs to spaceId, then
         * that space's data. Only after both succeed does it open the detail screen and start a
         * sync.
         */
        fun invokeToSpace(spaceId: String) {
            UIUtil.loadingShow()
            CoSpaceRestfulRequest.instance.getSpaceListOnly(object : IRetrofitAnyCallback {
                override fun success(vararg any: Any) {
                    // Stays false unless some guid in the list matches, and then leads to the
                    // not-exist toast below.
                    var spaceExists = false
                    try {
                        val spaceBean = any[0] as SpaceBean
                        val space = spaceBean.getSpace()
                        for (space in space) {
                            if (space.guid == spaceId) {
                                spaceExists = true
                                // The loading dialog stays up until this nested request reports
                                // back.
                                CoSpaceRestfulRequest.instance.getSpaceDataObservable(spaceId, object : IRetrofitAnyCallback {
                                    override fun success(vararg any: Any) {
                                        UIUtil.loadingDismiss()
                                        val intent = Intent(Evernote.getEvernoteApplicationContext(), CooperationSpaceDetailActivity::class.java)
                                        intent.putExtra("co_space_id", spaceId)
                                        intent.putExtra("co_space_hide_skittle", "")
                                        // Needed because the activity is started from the
                                        // application context rather than from an activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        Evernote.getEvernoteApplicationContext()!!.startActivity(intent)
                                        // Sync starts after the screen opens, with a caller tag
                                        // string.
                                        SyncService.startSync(SyncService.SyncOptions(), "CoSpaceMemberRequest.getJoinPermission")
                                    }

                                    override fun failed(code: ResponseThrowable?) {
                                        UIUtil.loadingDismiss()
                                        com.evernote.util.ToastUtils.showToast(R.string.co_space_cannot_open)
                                    }
                                })
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while reading the list is only logged; unless a match was
                        // found before it, the not-exist toast follows.
                        info(e.toString())
                    }
                    if (!spaceExists) {
                        UIUtil.loadingDismiss()
                        com.evernote.util.ToastUtils.showToast(R.string.co_space_not_exist)
                    }
                }

                override fun failed(code: ResponseThrowable?) {
                    UIUtil.loadingDismiss()
                    com.evernote.util.ToastUtils.showToast(R.string.co_space_not_exist)
                }
            })
        }

        /**
         * Sends nothing until the user confirms, and cancelling just closes the dialog. On
         * confirm, success shows the request-sent dialog, an already-member error opens the space,
         * and other codes go to showErrorToast.
         */
        fun requestJoinSpace(spaceId: String, timestamp: String, key: String) {
            val builder = AlertDialog.Builder(Global.visibility().getActivityOnScreen(), com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog).setPositiveButton(R.string.dialog_apply_permission_btn_ok) { _, _ ->
                UIUtil.loadingShow()
                CoSpaceMemberRequest.instance.requestJoinSpace(spaceId, timestamp, key, object : IRetrofitCallback {
                    override fun success() {
                        UIUtil.loadingDismiss()
                        showPermissionRequestSuccessDialog()
                    }

                    override fun failed(code: ResponseThrowable) {
                        UIUtil.loadingDismiss()
                        if (code.code == ExceptionHandler.ERROR.EXISTS_MEMBER) {
                            invokeToSpace(spaceId)
                        } else {
                            showErrorToast(code.code)
                        }
                    }
                })
            }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.setTitle(R.string.dialog_apply_permission_btn_ok).setMessage(R.string.co_space_request_permission_content).setCancelable(false)
            val alertDialog = builder.create()
            alertDialog.show()
        }

        companion object : AnkoLogger {

            /**
             * Lazy singleton with double-checked locking; the volatile field makes a newly created
             * instance visible to other threads before the second null check.
             */
            fun getInstance(): PermissionUtil {
                if (instance == null) {
                    synchronized(PermissionUtil::class.java) {
                        if (instance == null) {
                            instance = PermissionUtil()
                        }
                    }
                }
                return instance!!
            }

            @Volatile private var instance: PermissionUtil? = null
        }
    }

    /**
     * Supplies per-tier cooperation-space limits, read from a JSON copy in shared preferences or
     * from built-in defaults; reached through getInstance.
     */
    class PayWallUtil : AnkoLogger {

        private val SP_CO_SPACE_PAYWALL = "sp_co_space_paywall"

        /**
         * Maps the account's service level to the matching tier from getPayWalls, and each call
         * reads preferences again.
         */
        fun getCurrentUserPayWall(): PayWallProto {
            val serviceLevel = Global.accountManager().account.info().serviceLevel
            when (serviceLevel) {
                ServiceLevel.BASIC -> {
                    // The !! relies on the tier being present; the built-in defaults fill all five
                    // tiers.
                    return getPayWalls().cospaceBasic!!
                }
                ServiceLevel.PLUS -> {
                    return getPayWalls().cospacePlus!!
                }
                ServiceLevel.PREMIUM -> {
                    return getPayWalls().cospacePremium!!
                }
                ServiceLevel.BUSINESS -> {
                    return getPayWalls().cospaceBusiness!!
                }
                ServiceLevel.PRO -> {
                    return getPayWalls().cospaceProfessional!!
                }
                // PLUS_MINUS is treated like BASIC, returned below.
                else -> {}
            }
            return getPayWalls().cospaceBasic!!
        }

        /**
         * If the stored text does not parse into PayWalls, a default set is built. It is not
         * saved, so each call rebuilds it until setPayWalls stores data.
         */
        fun getPayWalls(): PayWalls {
            val payWall = SharedPrefUtils.getString(Evernote.getEvernoteApplicationContext(), SP_CO_SPACE_PAYWALL)
            var payWalls = jsonToBean(payWall, PayWalls::class.java)
            if (payWalls == null) {
                payWalls = PayWalls()
                payWalls.cospaceBasic = PayWallProto.createPayWallProto(20, 1, 3, 250)
                payWalls.cospacePlus = PayWallProto.createPayWallProto(20, 1, 3, 250)
                payWalls.cospacePremium = PayWallProto.createPayWallProto(50, 10, 10, 250)
                payWalls.cospaceProfessional = PayWallProto.createPayWallProto(500, 500, 500, 250)
                payWalls.cospaceBusiness = PayWallProto.createPayWallProto(-1, -1, -1, -1)
            }
            return payWalls
        }

        /**
         * Writes the same notebookLimit into every tier that is present, then stores the whole
         * object as JSON. A null argument is serialized by Gson as the text "null", which parses
         * back to null, so getPayWalls returns to its defaults.
         */
        fun setPayWalls(payWalls: PayWalls?, notebookLimit: Int) {
            payWalls?.cospaceBasic?.notebookLimit = notebookLimit
            payWalls?.cospacePlus?.notebookLimit = notebookLimit
            payWalls?.cospacePremium?.notebookLimit = notebookLimit
            payWalls?.cospaceProfessional?.notebookLimit = notebookLimit
            payWalls?.cospaceBusiness?.notebookLimit = notebookLimit

            val json = beanToJson(payWalls)
            info(json)
            SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SP_CO_SPACE_PAYWALL, json)
        }

        /**
         * bean 换成 json
         */
        fun beanToJson(person: Serializable?): String {
            // An empty string is returned if serialization throws.
            try {
                // 需要引入Gson类库
                return Gson().toJson(person)
            } catch (e: Exception) {
                info(e.toString())
            }
            return ""
        }

        /**
         * json 换成 bean
         */
        fun <T> jsonToBean(json: String, classOfT: Class<T>): T? {
            // Stays null when parsing throws; this copy swallows the error, while
            // UpdateCountUtil's copy logs it.
            var person: T? = null
            try {
                person = Gson().fromJson(json, classOfT)
            } catch (e: Exception) {
            }
            return person
        }

        companion object : AnkoLogger {
            /**
             * Same double-checked lazy singleton as PermissionUtil.
             */
            fun getInstance(): PayWallUtil {
                if (instance == null) {
                    synchronized(PayWallUtil::class.java) {
                        if (instance == null) {
                            instance = PayWallUtil()
                        }
                    }
                }
                return instance!!
            }

            @Volatile private var instance: PayWallUtil? = null
        }
    }

    /**
     * Keeps per-space update counts as one JSON list under a single preference key.
     */
    object UpdateCountUtil : AnkoLogger {

        const val SPACE_UPDATE_COUNT = "sp_co_space_space_update_count"
        const val EMPTY_STRING = ""

        fun deleteCoSpaceUpdateCount(spaceId: String) {
            try {
                // Locks on the CoSpaceBaseRequest class, so this read-modify-write of the stored
                // list cannot interleave with any other block that locks the same class object.
                synchronized(CoSpaceBaseRequest::class.java) {
                val databean = UpdateCountUtil.querySpaceUpdateCount()

                val size = databean.spaces.size
                if (size > 0) {
                    // Removes only the first entry with a matching id, for example [a, b, a] minus
                    // a gives [b, a]. The list is written back even when nothing matched.
                    for (i in 0 until size) {
                        if (spaceId == databean.spaces[i].spaceId) {
                            databean.spaces.removeAt(i)
                            break
                        }
                    }
                }
                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
                }
            } catch (e: Exception) {
                info(e.toString())
            }
        }

        /**
         * bean 换成 json
         */
        fun beanToJson(person: Serializable?): String {
            try {
                // 需要引入Gson类库
                return Gson().toJson(person)
            } catch (e: Exception) {
                info(e.toString())
            }
            return EMPTY_STRING
        }

        /**
         * json 换成 bean
         */
        fun <T> jsonToBean(json: String, classOfT: Class<T>): T? {
            var person: T? = null
            try {
                person = Gson().fromJson(json, classOfT)
            } catch (e: Exception) {
                info(e.toString())
            }
            return person
        }

        /**
         * 第一次调用一定不为null
         */
        fun querySpaceUpdateCount(): CoSpaceBaseRequest.SpaceUpdateDatabean {
            // When nothing stored parses, a newly constructed databean is returned, so callers
            // never receive null.
            val databean = SharedPrefUtils.getString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, EMPTY_STRING)
            val bean = jsonToBean(databean, CoSpaceBaseRequest.SpaceUpdateDatabean::class.java)
            return bean ?: CoSpaceBaseRequest.SpaceUpdateDatabean()
        }
    }
}
