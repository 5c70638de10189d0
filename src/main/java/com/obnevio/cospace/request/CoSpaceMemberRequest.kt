/*
 * Sends co-space member operations (joining, answering join requests, inviting, changing roles,
 * removing members, reading join permission, leaving) to the server and reports each outcome to a
 * callback. Each method first checks connectivity, then turns a session token from a session
 * observable into one API call through flatMap. It keeps the emitted response in a local variable
 * and inspects its status once the stream completes. Status 0 means success; any other status
 * becomes a ResponseThrowable carrying the server message and status. Membership-changing calls
 * send the space's stored update count and, on success, refresh local space data through
 * CoSpaceRequest.
 */
package com.obnevio.cospace.request

import com.evernote.Evernote
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.cooperation.SpaceErrorToastUtils
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.cospace.module.CoSpace
import com.obnevio.everconnection.R
import com.obnevio.retrofit.bean.cospace.CommonResponseBean
import com.obnevio.retrofit.bean.cospace.InviteUserInfoBean
import com.obnevio.retrofit.bean.cospace.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.cospace.UpdateDataBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.retrofit.error.ExceptionHandler.Companion.handleException
import com.obnevio.retrofit.error.ExceptionHandler.ResponseThrowable
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.AnkoLogger

/**
 * Reached through getInstance; it keeps no per-request state, since each method holds its response
 * in a local variable.
 */
class CoSpaceMemberRequest : CoSpaceBaseRequest(), AnkoLogger {

  companion object {
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private var mCoSpaceMemberRequest: CoSpaceMemberRequest? = null

    /**
     * Creates the instance on the first call and returns the cached instance once it is set.
     */
    fun getInstance(): CoSpaceMemberRequest {
      if (mCoSpaceMemberRequest == null) {
        synchronized(CoSpaceMemberRequest::class.java) {
          mCoSpaceMemberRequest = CoSpaceMemberRequest()
        }
      }
      return mCoSpaceMemberRequest!!
    }
  }

  /**
   * Unlike the other methods, this uses the base-class connectivity check and session observable
   * instead of CoSpaceRequest's.
   */
  fun requestJoinSpace(spaceId: String, timestamp: String, key: String, callback: IRetrofitCallback?) {
    if (isNetworkUnreachable(callback)) return
    // The last response emitted by the API call, read in doOnComplete; the !! there assumes one
    // response arrived before completion.
    var mResponseChildBean: CommonResponseBean.CommonResponseChildBean? = null
    // Both scheduling calls target the main thread, so callbacks run there. doOnError reports
    // failures, and the empty error handler in subscribe keeps the error from escaping the stream
    // unhandled.
    sessionObservable()
        .flatMap {
          // The raw key is never sent; the body carries the md5 helper's result for spaceId,
          // timestamp and key joined in that order, e.g. "s1", "100", "k" gives md5("s1100k").
          RetrofitManager.singleton.getRetrofitApiService().requestJoinSpace(it,
              createBody(
                  Pair(SPACE_ID, spaceId),
                  Pair(TIMESTAMP, timestamp),
                  Pair(KEY, md5(spaceId + timestamp + key))
              ))
        }
        .doOnNext { mResponseChildBean = it }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          // Status 0 calls success; any other status fails with the server's msg and status.
          when (mResponseChildBean!!.status) {
            0 -> callback?.success()
            else -> callback?.failed(ResponseThrowable(mResponseChildBean!!.msg, mResponseChildBean!!.status))
          }
        }
        .doOnError { callback?.failed(handleException(it)) }
        .subscribe({}, {})
  }

  /**
   * 处理加入空间请求
   */
  fun processJoinRequest(spaceId: String, requestUserId: String, agree: Boolean, callback: IRetrofitCallback?) {
    // When offline, no request is made and the callback fails with NETWORK_CONNECT_ERROR and an
    // empty message.
    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
      callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
      return
    }
    var mResponseChildBean: CommonResponseBean.CommonResponseChildBean? = null
    CoSpaceRequest.getInstance().getSessionObservable()
        .flatMap {
          RetrofitManager.singleton.getRetrofitApiService().processJoinRequest(it, JsonObject()
              .apply {
                addProperty("spaceId", spaceId)
                // The user answering the request is the current account's userId, while
                // requestUserId names the user who asked to join.
                addProperty("userId", Global.accountManager().account.info().userId)
                addProperty("requestUserId", requestUserId)
                addProperty("agree", agree)
              })
        }
        .doOnNext { mResponseChildBean = it }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          // Status 0 is reported as success with no toast.
          if (mResponseChildBean!!.status == 0) {
            callback?.success()
          } else {
            val status = mResponseChildBean!!.status
            when (status) {
              // These two statuses show no toast but still fall through to the failed callback
              // below.
              11020, 11021 -> {
              }
              // 空间或成员数量达到上限：提示并跳转到升级页
              11000, 11035, 11036, 11037, 11038 -> {
                // 11037 and 11038 show the member-limit toast, and 11000, 11035 and 11036 show the
                // space-count toast. All five then open the tier carousel at PRO level from
                // whichever activity is on screen.
                if (status == 11037 || status == 11038) {
                  ToastUtils.showToast(R.string.co_space_member_reached_limit_owner)
                }
                if (status == 11000 || status == 11035 || status == 11036) {
                  ToastUtils.showToast(R.string.co_space_reached_maximum_number_owner)
                }
                Global.visibility().activityOnScreen.startActivity(
                    TierCarouselActivity.generateIntent(Global.accountManager().account,
                        Global.visibility().activityOnScreen, true, ServiceLevel.PRO, ""))
              }
              else -> {
                // The generic failed_to_restore toast appears only when errorToast returns false.
                if (!SpaceErrorToastUtils.errorToast(status)) {
                  ToastUtils.showToast(R.string.failed_to_restore)
                }
              }
            }
            // Every non-zero status, including 11020 and 11021, ends here.
            callback?.failed(ResponseThrowable(mResponseChildBean!!.msg, mResponseChildBean!!.status))
          }
        }
        .doOnError {
          callback?.failed(handleException(it))
        }
        .subscribe({}, {})
  }

  /**
   * 处理批量邀请协作者，需要更新空间数据（更新成员列表）
   */
  fun invite(spaceId: String, requestUserInfos: ArrayList<InviteUserInfoBean>, callback: IRetrofitCallback?) {
    // When offline, the callback fails with NETWORK_CONNECT_ERROR before any session is requested.
    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
      callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
      return
    }
    var mUpdateDataBean: UpdateDataBean? = null
    CoSpaceRequest.getInstance()
        .getSessionObservable()
        .flatMap {
          RetrofitManager.singleton.getRetrofitApiService()
              .invite(it, JsonObject().apply {
                addProperty(SPACE_ID, spaceId)
                // Builds one object per invitee with requestUserId, phone, email and role. An
                // empty list sends an empty array.
                val inviteUserInfo = JsonArray()
                try {
                  if (requestUserInfos.size > 0) {
                    for (i in requestUserInfos.indices) {
                      val jsonObject = JsonObject()
                      jsonObject.addProperty(REQUEST_USER_ID, requestUserInfos[i].requestUserId)
                      jsonObject.addProperty(PHONE, requestUserInfos[i].phone)
                      jsonObject.addProperty(EMAIL, requestUserInfos[i].email)
                      jsonObject.addProperty(ROLE, requestUserInfos[i].role)
                      inviteUserInfo.add(jsonObject)
                    }
                  }
                } catch (e: Exception) {
                  // If building an entry throws, the trace is printed and the array is sent with
                  // the entries added so far.
                  e.printStackTrace()
                }
                add("inviteUserInfo", inviteUserInfo)
                // The space's stored update count is sent along with the invitees.
                addProperty(UPDATE_COUNT, CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
              })
        }
        .doOnNext {
          mUpdateDataBean = it
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          // On status 0, local space data is refreshed from the response before success is called,
          // so the callback sees updated members.
          when (mUpdateDataBean!!.commonResponse.status) {
            0 -> {
              CoSpaceRequest.getInstance().updateSpaceAllData(mUpdateDataBean)
              callback?.success()
            }
            else -> {
              callback?.failed(ResponseThrowable(mUpdateDataBean!!.commonResponse.msg, mUpdateDataBean!!.commonResponse.status))
            }
          }
        }
        .doOnError {
          callback?.failed(handleException(it))
        }
        .subscribe({}, {})
  }

  /**
   * 提权或降权
   */
  fun modifySpaceRole(spaceId: String, targetUserId: Int, role: Int, callback: IRetrofitCallback?) {
    // When offline, the callback fails with NETWORK_CONNECT_ERROR and no request is made.
    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
      callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
      return
    }
    var mUpdateDataBean: UpdateDataBean? = null
    CoSpaceRequest.getInstance().getSessionObservable()
        .flatMap {
          RetrofitManager.singleton.getRetrofitApiService().modifySpaceRole(it, JsonObject()
              .apply {
                addProperty("spaceId", spaceId)
                addProperty("targetUserId", targetUserId)
                addProperty("role", role)
                // Like invite and removeMember, this sends the space's stored update count.
                addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
              })
        }
        .doOnNext {
          mUpdateDataBean = it
        }.subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          // Status 0 refreshes local space data before success. Any other status fails with the
          // server's msg and status, and local data is left unchanged.
          when (mUpdateDataBean!!.commonResponse.status) {
            0 -> {
              CoSpaceRequest.getInstance().updateSpaceAllData(mUpdateDataBean!!)
              callback?.success()
            }
            else -> {
              callback?.failed(ResponseThrowable(mUpdateDataBean!!.commonResponse.msg, mUpdateDataBean!!.commonResponse.status))
            }
          }
        }
        .doOnError { callback?.failed(handleException(it)) }
        .subscribe({}, {})
  }

  /**
   * 删除协作者，需要更新空间下的数据
   */
  fun removeMember(spaceId: String, targetUserId: Int, callback: IRetrofitCallback?) {
    // When offline, the callback fails at once with NETWORK_CONNECT_ERROR.
    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
      callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
      return
    }
    var mUpdateDataBean: UpdateDataBean? = null
    CoSpaceRequest.getInstance().getSessionObservable()
        .flatMap {
          RetrofitManager.singleton.getRetrofitApiService().removeMember(it, JsonObject()
              .apply {
                addProperty("spaceId", spaceId)
                addProperty("targetUserId", targetUserId)
                addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
              })
        }
        .doOnNext {
          mUpdateDataBean = it
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          // The member list is updated locally only on status 0, through updateSpaceAllData. Any
          // other status fails the callback.
          when (mUpdateDataBean!!.commonResponse.status) {
            0 -> {
              CoSpaceRequest.getInstance().updateSpaceAllData(mUpdateDataBean)
              callback?.success()
            }
            else -> {
              callback?.failed(ResponseThrowable(mUpdateDataBean!!.commonResponse.msg, mUpdateDataBean!!.commonResponse.status))
            }
          }
        }
        .doOnError {
          callback?.failed(handleException(it))
        }
        .subscribe({}, {})
  }

  /**
   * 获取空间的加入权限
   */
  fun getJoinPermission(spaceId: String, callback: IRetrofitAnyCallback?) {
    // Uses IRetrofitAnyCallback so a value can be returned on success.
    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
      callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
      return
    }
    var mJoinPermissionResponseBean: JoinPermissionResponseBean? = null
    CoSpaceRequest.getInstance().getSessionObservable()
        .flatMap {
          RetrofitManager.singleton.getRetrofitApiService().getJoinPermission(it, JsonObject().apply {
            addProperty("spaceId", spaceId)
          })
        }
        .doOnNext {
          mJoinPermissionResponseBean = it
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          when (mJoinPermissionResponseBean!!.commonResponse.status) {
            0 -> {
              // Passes the response's joinPermission to success. Nothing is stored locally.
              callback?.success(mJoinPermissionResponseBean!!.joinPermission)
            }
            else -> {
              callback?.failed(ResponseThrowable(mJoinPermissionResponseBean!!.commonResponse.msg, mJoinPermissionResponseBean!!.commonResponse.status))
            }
          }
        }
        .doOnError {
          callback?.failed(handleException(it))
        }
        .subscribe({}, {})
  }

  /**
   * 退出空间
   */
  fun exitSpace(spaceId: String, requestUserId: String, callback: IRetrofitCallback?) {
    // When offline, the callback fails with NETWORK_CONNECT_ERROR before the session is fetched.
    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
      callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
      return
    }

    var mCommonResponseBean: CommonResponseBean? = null

    CoSpaceRequest.getInstance().getSessionObservable()
        .flatMap {
          RetrofitManager.singleton.getRetrofitApiService().exitSpace(it, JsonObject().apply {
            addProperty("spaceId", spaceId)
            // The session token goes in the body as authToken and is also passed to exitSpace as
            // its first argument.
            addProperty("authToken", it)
            addProperty("requestUserId", requestUserId)
            addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
          })
        }
        .doOnNext {
          mCommonResponseBean = it
        }.subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
          // On a non-zero status the local space is kept and the callback fails.
          if (mCommonResponseBean!!.commonResponse.status != 0) {
            callback?.failed(ResponseThrowable(mCommonResponseBean!!.commonResponse.msg, mCommonResponseBean!!.commonResponse.status))
          } else {
            // On success, the space's stored update count is removed before its local record is
            // deleted.
            CoSpaceRequest.getInstance().deleteCoSpaceUpdateCount(spaceId)
            // Success is reported only when the local delete completes; if the delete errors, the
            // callback fails with the handled exception instead.
            CoSpaceHelper().delete(CoSpace(spaceId)).subscribe({}, {
              callback?.failed(handleException(it))
            }, {
              callback?.success()
            })
          }
        }.doOnError {
          callback?.failed(handleException(it))
        }.subscribe({}, {})
  }

}
