/*
 * Serves the host side of the MethodApi.YXHostApi bridge, so Flutter code can read account and app
 * data, open native screens, request photos and permissions, log, track events and store account
 * booleans. Most calls build an Intent and start an activity from the held FragmentActivity. Calls
 * that answer through a MethodApi.Result either hand the callback to a presenter or keep it in a
 * field until an activity result launcher fires. The two launchers are registered while the object
 * is built, so it must be created before the host activity is started. The receiver and
 * pending-callback fields are shared state: the launch methods set them and their callbacks clear
 * them.
 */
package com.obnevio.everconnection.flutter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.client.tracker.GATracker
import com.evernote.constants.ServiceURLs
import com.evernote.note.composer.NewNoteActivity
import com.evernote.properties.ReleaseProperties
import com.evernote.ui.InformationActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity
import com.evernote.util.Global
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.discoveryinxiang.util.OnLoadUserInfoListener
import com.obnevio.everconnection.R
import com.obnevio.everconnection.activity.FileViewActivity
import com.obnevio.everconnection.activity.LogTransparentActivity
import com.obnevio.everconnection.activity.ScanQRCodeActivity
import com.obnevio.everconnection.activity.ShareQRCodeActivity
import com.obnevio.everconnection.activity.ShareWXACodeActivity
import com.obnevio.everconnection.common.ImagePresenter
import com.obnevio.everconnection.common.LogoutHelper
import com.obnevio.everconnection.common.PermissionPresenter
import com.obnevio.everconnection.common.WechatPresenter
import com.obnevio.everconnection.method_api.MethodApi
import com.obnevio.everconnection.quicknote.QuickNoteActivity
import com.obnevio.everconnection.util.UserSharePrefsUtil
import com.obnevio.login.LoginUtils
import com.obnevio.utils.DarkModeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * activity is the context for intents and receiver registration, while caller registers the result
 * launchers and is also handed to the permission and image presenters.
 */
class YXHostApiImpl(val activity: FragmentActivity, caller: ActivityResultCaller) :
    MethodApi.YXHostApi {

    /**
     * Pending callback for launchRealNameAuthPage; only one is held, so a new call replaces one
     * still waiting.
     */
    private var mRealNameAuthResult: MethodApi.Result<MethodApi.RequstRelNameResult>? = null

    /**
     * Receiver registered by launchBindPhonePage, kept so a repeat call or the receiver itself can
     * unregister it; null when none is registered.
     */
    private var mUserInfoSyncReceiver: BroadcastReceiver? = null

    /**
     * Pending callback for scanBusinessCardPageValue, answered and cleared by its launcher.
     */
    private var mScanBusinessCardReturnDataResult: MethodApi.Result<String>? = null

    /**
     * registerForActivityResult must run before the caller reaches the started state, which is why
     * both launchers are field initialisers.
     */
    private val mRealNameAuthLauncher: ActivityResultLauncher<Unit> =
        caller.registerForActivityResult(FlutterActivityResultContracts.RealNameAuth()) { result ->
            // A null result is reported as an error. The pending callback is cleared either way, so
            // each launch answers Flutter at most once.
            if (result != null) {
                mRealNameAuthResult?.success(result)
            } else {
                mRealNameAuthResult?.error(IllegalStateException("Real name auth returned no result"))
            }
            mRealNameAuthResult = null
        }

    /**
     * Passes whatever the contract yields straight to Flutter with no null check, then clears the
     * callback so it is not answered twice.
     */
    private val mScanBusinessCardReturnDataLauncher: ActivityResultLauncher<Unit> =
        caller.registerForActivityResult(FlutterActivityResultContracts.ScanBusinessCardReturnData()) { result ->
            mScanBusinessCardReturnDataResult?.success(result)
            mScanBusinessCardReturnDataResult = null
        }

    /**
     * Built on the first binding call, not with the instance.
     */
    private val wechatPresenter: WechatPresenter by lazy {
        WechatPresenter(activity)
    }

    /**
     * Created with the instance and given the same caller as the launchers.
     */
    private val permissionPresenter = PermissionPresenter(activity, caller)

    private val imagePresenter = ImagePresenter(caller)

    override fun getAppVersion(): String {
        return getAppVersionName()
    }

    /**
     * Reads a test preference holding the proxy URL that Flutter should use.
     */
    override fun getApiProxyAddress(): String {
        return Pref.Test.CONFIG_FLUTTER_PROXY_URL.getValue()
    }

    override fun fetchAddressBookList(result: MethodApi.Result<List<String>>?) {
    }

    /**
     * Nickname and mobile come from the local account at once; only the avatar may need a network
     * request.
     */
    override fun getUserInfo(result: MethodApi.Result<MethodApi.UserInfo>) {
        val userInfo = MethodApi.UserInfo()
        userInfo.nickname = Global.accountManager().account.info().name
        userInfo.avatar = CommonUserInfoManager.getInstance().currentCommonUserInfo.avatarUrl
        userInfo.mobile = Global.accountManager().account.info().userMobile
        // A null or empty avatar URL triggers a personal-info request, and result is then answered
        // only from that listener.
        if ((userInfo.avatar ?: "").isNotEmpty()) {
            result.success(userInfo)
        }
        else {
            CommonUserInfoManager.getInstance()
                .requestPersonalInfo(object : OnLoadUserInfoListener {
                    override fun onUserInfoLoaded(commonUserInfo: CommonUserInfo) {
                        userInfo.avatar = commonUserInfo.avatarUrl
                        result.success(userInfo)
                    }
                })
        }
    }

    /**
     * startActivity returns at once, so the mobile number read below is still the value from
     * before binding.
     */
    override fun launchBindPhonePage() {
        activity.startActivity(LoginUtils.getBindMobileWebActivityIntent(activity))
        // Drops a receiver left from an earlier call, so at most one is listening at a time.
        mUserInfoSyncReceiver?.let {
            activity.unregisterReceiver(it)
            mUserInfoSyncReceiver = null
        }
        val oldMobile = Global.accountManager().account.info().userMobile
        // Waits for the next user info sync and pushes a changed mobile number to Flutter
        activity.registerReceiver(object : BroadcastReceiver() {
            // The receiver stores itself while it is being constructed, so the field is set even
            // before registerReceiver returns.
            init {
                mUserInfoSyncReceiver = this
            }

            override fun onReceive(context: Context, intent: Intent) {
                val curMobile = Global.accountManager().account.info().userMobile
                // Only a changed number is pushed; a sync that leaves it equal still ends the
                // listening.
                if (curMobile != oldMobile) {
                    FlutterApi.updateUserMobile(curMobile)
                }
                // One-shot: the receiver unregisters after the first sync broadcast.
                activity.unregisterReceiver(this)
                mUserInfoSyncReceiver = null
            }
        }, IntentFilter("com.obnevio.everconnection.action.USER_INFO_SYNC"))
    }

    override fun launchDeleteAccountPage() {
        activity.startActivity(VerifyAccountActivity.getIntent(activity))
    }

    /**
     * The callback is stored before launching so the launcher's callback can find it.
     */
    override fun launchRealNameAuthPage(result: MethodApi.Result<MethodApi.RequstRelNameResult>) {
        mRealNameAuthResult = result
        mRealNameAuthLauncher.launch(Unit)
    }

    override fun launchLogoutPage() {
        LogoutHelper.logout(activity)
    }

    override fun launchActivityLogPage() {
        LogTransparentActivity.start(activity)
    }

    override fun launchScanBusinessCardPage() {
        val intent = Intent(activity, MagicCameraActivity::class.java)
        // Hands the current auth token to the camera screen as an extra.
        intent.putExtra(
            "extra_auth_token",
            Global.accountManager().account.info().authToken
        )
        activity.startActivity(intent)
    }

    override fun launchNoticePage() {
        activity.startActivity(Intent(activity, InformationActivity::class.java))
    }

    override fun launchFeedbackPage() {
        // commitQuestionPath is the base, and account parameters are added only for a logged-in
        // user.
        val uriBuilder = Uri.parse(commitQuestionPath).buildUpon()
        // Any exception while reading account info is swallowed. Parameters appended before the
        // throw stay on the builder, and the page still opens.
        kotlin.runCatching {
            if (Global.accountManager() != null && Global.accountManager().isLoggedIn) {
                uriBuilder
                    .appendQueryParameter(
                        "uid",
                        Global.accountManager().account.info().userId.toString()
                    )
                    .appendQueryParameter(
                        "em",
                        Global.accountManager().account.info().userEmail
                    )
                    .appendQueryParameter(
                        "un",
                        Global.accountManager().account.info().username
                    )
                uriBuilder.appendQueryParameter("sla", SLA_KEY)
            }
        }
        // createdate is always added, as eight digits (year, month, day) formatted in the device's
        // default locale.
        uriBuilder.appendQueryParameter("createdate", SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()))
        // Opened as a work-order web page with a fixed title.
        val intent = WebActivity.createWorkOrderWebActivityIntent(
            activity,
            uriBuilder.build(),
            "反馈建议"
        )
        activity.startActivity(intent)
    }

    /**
     * Both policy pages build their URL from the account's marketing URL through ServiceURLs.
     */
    override fun launchPrivacyPolicyPage() {
        val intent = WebActivity.createWebActivityIntent(
            activity,
            Uri.parse(
                ServiceURLs.getPrivacyPolicyUrl(
                    Global.accountManager().account.info().marketingUrl
                )
            )
        )
        activity.startActivity(intent)
    }

    override fun launchServicePolicyPage() {
        val intent = WebActivity.createWebActivityIntent(
            activity,
            Uri.parse(
                ServiceURLs.getTermsOfServiceUrl(
                    Global.accountManager().account.info().marketingUrl
                )
            )
        )
        activity.startActivity(intent)
    }

    /**
     * All three values may be null and go into the intent as they are.
     */
    override fun shareWithQRCodePage(profile: String?, colorTheme: String?, isMine: Boolean?) {
        val intent = Intent(activity, ShareQRCodeActivity::class.java)
        intent.putExtra("extra_data_profile", profile)
        intent.putExtra("extra_data_color_theme", colorTheme)
        intent.putExtra("extra_data_is_mine", isMine)
        activity.startActivity(intent)
    }

    override fun shareWithCardPage(profile: String, colorTheme: String, isMine: Boolean) {
        Timber.i("shareWithCardPage: profile=${profile}, colorTheme=${colorTheme}, isMine=${isMine}")
        ShareWXACodeActivity.start(activity, profile, colorTheme, isMine)
    }

    /**
     * Same pattern as the real-name flow: store the callback, then launch, and the launcher
     * answers it.
     */
    override fun scanBusinessCardPageValue(result: MethodApi.Result<String>) {
        mScanBusinessCardReturnDataResult = result
        mScanBusinessCardReturnDataLauncher.launch(Unit)
    }

    override fun launchScanQRCodePage(profile: String, colorTheme: String) {
        ScanQRCodeActivity.start(
            activity,
            profile,
            colorTheme
        )
    }

    /**
     * Both dark-mode calls only show a confirm-restart dialog, and null counts as false. Here the
     * follow-system flag is false and the dark flag is the given value.
     */
    override fun setDarkMode(isDarkMode: Boolean?) {
        DarkModeUtils.showConfirmRestartDialog(activity, false, isDarkMode ?: false)
    }

    /**
     * Follow-system takes the given value, while the dark flag is forced to false.
     */
    override fun setFollowSystemDarkMode(followSystem: Boolean?) {
        DarkModeUtils.showConfirmRestartDialog(
            activity,
            followSystem ?: false,
            false
        )
    }

    /**
     * Sets RESULT_OK with the data under extra_data but does not finish the activity; the
     * launching screen receives it only once this activity finishes.
     */
    override fun setResultData(data: String) {
        val intent = Intent()
        intent.putExtra("extra_data", data)
        activity.setResult(Activity.RESULT_OK, intent)
    }

    override fun takePhoto(result: MethodApi.Result<String>) {
        imagePresenter.takePhoto(result)
    }

    override fun launchCreateNotePage(
        profileId: Long,
        canModifyContact: Boolean,
        contact: String,
    ) {
        // canModifyContact is inverted for the quick-note call. A new note passes true with an
        // empty guid, while launchEditNotePage passes false with the note's guid.
        QuickNoteActivity.launchQuickNote(
            activity,
            profileId,
            !canModifyContact,
            contact,
            true,
            ""
        )
    }

    override fun launchEditNotePage(profileId: Long, guid: String) {
        QuickNoteActivity.launchQuickNote(
            activity,
            profileId,
            false,
            "",
            false,
            guid
        )
    }

    override fun logError(msg: String) {
        Timber.e(msg)
    }

    override fun logInfo(msg: String) {
        Timber.i(msg)
    }

    override fun logWarn(msg: String) {
        Timber.w(msg)
    }

    override fun trackEvent(category: String, action: String, label: String, extra: Map<String, String>) {
        // The fourth argument is passed as null, and extra goes in as the custom dimensions.
        GATracker.trackEventWithCustomDimensions(category, action, label, null, extra)
    }

    override fun choosePhotoFromAlbum(
        maxCount: Long,
        result: MethodApi.Result<List<String>>,
    ) {
        imagePresenter.choosePhotoFromAlbum(maxCount, result)
    }

    override fun requestPermission(permission: String, result: MethodApi.Result<Boolean>) {
        permissionPresenter.requestPermission(permission, result)
    }

    override fun openNote(noteGuid: String) {
        // The note guid is passed under the GUID extra key.
        activity.startActivity(Intent(activity, NewNoteActivity::class.java).apply {
            putExtra("GUID", noteGuid);
        })
    }

    override fun openFile(
        resourceGuid: String,
        fileName: String,
        fileUrl: String,
        fileType: String,
        fileHash: String,
        fileMime: String,
        fileSize: Long
    ) {
        // Each file field goes in as its own extra for FileViewActivity to read.
        val intent = Intent(activity, FileViewActivity::class.java)
        intent.putExtra("resource_guid", resourceGuid)
        intent.putExtra("file_name", fileName)
        intent.putExtra("file_url", fileUrl)
        intent.putExtra("file_type", fileType)
        intent.putExtra("file_hash", fileHash)
        intent.putExtra("file_mime", fileMime)
        intent.putExtra("file_size", fileSize)
        activity.startActivity(intent)
    }

    override fun shareWithWXACodePage(name: String?) {
        activity.startActivity(Intent(activity, ShareWXACodeActivity::class.java))
    }

    /**
     * Starts from versionName and adds one build-type suffix, checked in the order CI, Dev, Beta,
     * so the first true flag wins.
     */
    fun getAppVersionName(): String {
        var appName = ""
        var version = ""
        try {
            version =
                activity.packageManager.getPackageInfo(
                    activity.packageName,
                    0
                ).versionName
            appName = version
            if (Global.features().isCIBuild) {
                appName += " CI"
            }
            else if (Global.features().isDevBuild) {
                appName += " Dev"
            }
            else if (Global.features().isBetaBuild) {
                appName += " Beta"
            }
            // CI and Beta builds also get the revision and git hash in angle brackets. For
            // example, versionName 1.2 on a Beta build gives "1.2 Beta <", then the R.string.build
            // text formatted with the revision, then "/", the hash and ">".
            if (Global.features().isCIBuild || Global.features().isBetaBuild) {
                val releaseProperties = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext())
                appName += " <" +
                        activity.resources.getString(
                            R.string.build,
                            releaseProperties.getProperty(
                                ReleaseProperties.PropertyType.BUILD,
                                ReleaseProperties.Property.REVISION
                            )
                        ) +
                        "/" + releaseProperties.getProperty(
                    ReleaseProperties.PropertyType.BUILD,
                    ReleaseProperties.Property.GIT_HASH
                ) + ">"
            }
        }
        catch (e: Exception) {
            // Any failure is logged and the text built so far is returned. This is empty if the
            // package lookup itself failed.
            Timber.e("getAppVersionName error: $e")
        }
        return appName
    }

    /**
     * Forwards the event name and extras unchanged to FlutterApi.handleEvent.
     */
    override fun transitEvent(eventName: String, extra: Map<String, String>) {
        FlutterApi.handleEvent(eventName, extra)
    }

    override fun bindWechat(result: MethodApi.Result<Boolean>) {
        wechatPresenter.bindWechat(result)
    }

    override fun unbindWechat(result: MethodApi.Result<Boolean>) {
        wechatPresenter.unbindWechat(result)
    }

    override fun getWechatBindingInfo(result: MethodApi.Result<MethodApi.WechatBindingInfo>) {
        wechatPresenter.handleGetWechatBindingInfo(result)
    }

    /**
     * Reads a per-account boolean, with false as the fallback.
     */
    override fun getAccountPreferenceBool(key: String): Boolean {
        return UserSharePrefsUtil.getBoolean(key, false)
    }

    override fun setAccountPreferenceBool(key: String, value: Boolean) {
        UserSharePrefsUtil.putBoolean(key, value)
    }

    /**
     * Base address for the feedback page; launchFeedbackPage appends its query parameters to it.
     */
    private val commitQuestionPath = "https://support.example/contact/support/everconnection/?"

    /**
     * Sent as the sla parameter, and only for a logged-in user.
     */
    private val SLA_KEY = "YOUR_SLA_KEY"

}
