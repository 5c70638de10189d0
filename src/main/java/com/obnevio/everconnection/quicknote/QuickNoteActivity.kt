/*
 * Hosts one quick-note fragment built from five launch extras and feeds it addresses from a Baidu
 * LocationClient. Extras are read into fields in onCreate and again in onNewIntent, then
 * startQuickNoteFragment builds a fresh fragment from those fields; on a state restore the
 * existing fragment is looked up by tag instead. The fragment calls back through
 * onSelectionLocation, which checks location permissions before opening location selection.
 * initLocation creates and starts the client, MyLocationListener forwards each usable fix to the
 * current fragment, and onStop unregisters, stops and drops the client.
 */
package com.obnevio.everconnection.quicknote

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.templates.gallery.IOnBackPressed
import com.obnevio.everconnection.R
import com.obnevio.everconnection.quicknote.inters.QuickNoteListener

import ext.android.app.hideKeyboard

/**
 * 全局速记入口，关联笔记的编辑与创建
 */
class QuickNoteActivity : EvernoteFragmentActivity(), QuickNoteListener {

    private var profileId: Long = 0
    private var modify_contact: Boolean = false
    private var default_contact: String = ""
    private var from_create: Boolean = false // 是否是创建记录
    private var guid: String = ""

    private var quickNoteFragment: QuickNoteFragment? = null
    private val QUICK_NOTE_FRAGMENT = "quick_note_fragment"
    private var locationClient: LocationClient? = null

    /**
     * Sent with the reflective permission request in checkPermissions and compared against in
     * onRequestPermissionsResult.
     */
    var PERMISSON_REQUESTCODE = 0

    /**
     * Background location exists only from API 29, hence the annotation; findDeniedPermissions
     * skips it, so at most the fine and coarse permissions are ever requested from this array.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    var needPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    /**
     * Returns true only when running on and targeting M or later and no given permission needs
     * requesting. When some do, it fires a request and returns false. Below M, or on any
     * throwable, it returns false.
     */
    fun checkPermissions(vararg permissions: String): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ) {
                val needRequestPermissionList: List<String> = findDeniedPermissions(permissions)
                if (needRequestPermissionList.isNotEmpty()) {
                    // requestPermissions is looked up by name and invoked on this activity; the
                    // answer arrives later in onRequestPermissionsResult, not in this call.
                    QuickNoteActivity::class.java.getMethod(
                        "requestPermissions",
                        Array<String>::class.java,
                        Int::class.java
                    ).invoke(this, needRequestPermissionList.toTypedArray(), PERMISSON_REQUESTCODE)
                    return false
                } else {
                    return true
                }
            }else{
                return false
            }
        } catch (e: Throwable) {
        }
        return false
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    fun findDeniedPermissions(permissions: Array<out String>): List<String> {
        // A permission is listed when checkSelfPermission does not report it granted or when
        // shouldShowRequestPermissionRationale returns true. Below M the list stays empty, and a
        // throwable ends the loop, returning whatever was collected so far.
        val needRequestPermissionList: MutableList<String> = ArrayList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ) {
            try {
                for (perm in permissions) {
                    val checkSelfMethod = QuickNoteActivity::class.java.getMethod(
                        "checkSelfPermission",
                        String::class.java
                    )
                    val shouldShowRequestPermissionRationaleMethod = QuickNoteActivity::class.java.getMethod(
                        "shouldShowRequestPermissionRationale",String::class.java
                    )
                    if (checkSelfMethod.invoke(this, perm) as Int != PackageManager.PERMISSION_GRANTED
                        || shouldShowRequestPermissionRationaleMethod.invoke(this, perm) as Boolean
                    ) {

                        // Background location is never listed. Example: with fine, coarse and
                        // background all denied, the result is fine then coarse.
                        if(BACKGROUND_LOCATION_PERMISSION.equals(perm)){
                            continue
                        }
                        needRequestPermissionList.add(perm)
                    }
                }
            } catch (e: Throwable) {

            }
        }
        return needRequestPermissionList
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    fun verifyPermissions(grantResults: IntArray): Boolean {
        // An empty results array passes the loop untouched and counts as all granted.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    // 快速记录(从全局快速记录进入)
    companion object {
        /**
         * Both factories write the same five extras that onCreate and onNewIntent read back; this
         * one starts the activity itself, while quickNoteIntent only returns the intent.
         */
        @JvmStatic
        fun launchQuickNote(
            context: Context, profileId: Long, modifyContact: Boolean,
            contact: String, isCreate: Boolean, guid: String,
        ) {
            Intent(context, QuickNoteActivity::class.java).also {
                it.putExtra(QuickNoteFragment.PROFILE_ID, profileId)
                it.putExtra(QuickNoteFragment.MODIFY_CONTACT, modifyContact)
                it.putExtra(QuickNoteFragment.DEFAULT_CONTACT, contact)
                it.putExtra(QuickNoteFragment.FROM_CREATE, isCreate)
                it.putExtra(QuickNoteFragment.GUID, guid)
                context.startActivity(it)
            }
        }

        @JvmStatic
        fun quickNoteIntent(
            context: Context, profileId: Long, modifyContact: Boolean,
            contact: String, isCreate: Boolean, guid: String,
        ): Intent {
            return Intent(context, QuickNoteActivity::class.java).also {
                it.putExtra(QuickNoteFragment.PROFILE_ID, profileId)
                it.putExtra(QuickNoteFragment.MODIFY_CONTACT, modifyContact)
                it.putExtra(QuickNoteFragment.DEFAULT_CONTACT, contact)
                it.putExtra(QuickNoteFragment.FROM_CREATE, isCreate)
                it.putExtra(QuickNoteFragment.GUID, guid)
            }
        }
    }

    /**
     * Compared by equals in findDeniedPermissions to drop background location from requests.
     */
    private val BACKGROUND_LOCATION_PERMISSION: String = "android.permission.ACCESS_BACKGROUND_LOCATION"

    /**
     * A single listener lives as long as the activity; its fragment reference is reassigned
     * whenever a new fragment is built or location is initialised, so fixes reach the fragment
     * currently shown.
     */
    val myLocationListener = MyLocationListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initLocation constructs any LocationClient.
        LocationClient.setAgreePrivacy(true)
        setContentView(R.layout.activity_quick_note)

        intent.getLongExtra(QuickNoteFragment.PROFILE_ID, 0).also {
            profileId = it
        }
        getIntent().getBooleanExtra(QuickNoteFragment.MODIFY_CONTACT, false).also {
            modify_contact = it
        }
        // A missing string extra goes through toString on null and becomes the four-character text
        // null, not an empty string; the guid read below behaves the same way.
        getIntent().getStringExtra(QuickNoteFragment.DEFAULT_CONTACT).toString().also {
            default_contact = it
        }
        getIntent().getBooleanExtra(QuickNoteFragment.FROM_CREATE, false).also {
            from_create = it
        }
        getIntent().getStringExtra(QuickNoteFragment.GUID).toString().also {
            guid = it
        }

        // 仅在首次创建时添加 fragment，状态恢复时不重复添加
        if (savedInstanceState == null) {
            startQuickNoteFragment()
        } else {
            // The fragment manager has already recreated the fragment, so only the listener is
            // attached again; initLocation below then points the location listener at it.
            quickNoteFragment = supportFragmentManager.findFragmentByTag(QUICK_NOTE_FRAGMENT) as? QuickNoteFragment
            quickNoteFragment?.quickNoteListener = this
        }

        // Runs on every create whatever the permission state; if no client can be built it returns
        // early.
        initLocation()
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return this intent rather than the one the activity was
        // created with.
        setIntent(intent)

        if (intent != null) {
            (intent.getLongExtra(QuickNoteFragment.PROFILE_ID, 0)).also {
                profileId = it
            }
            intent.getBooleanExtra(QuickNoteFragment.MODIFY_CONTACT, false).also {
                modify_contact = it
            }
            intent.getStringExtra(QuickNoteFragment.DEFAULT_CONTACT).toString().also {
                default_contact = it
            }
            intent.getBooleanExtra(QuickNoteFragment.FROM_CREATE, false).also {
                from_create = it
            }
            intent.getStringExtra(QuickNoteFragment.GUID).toString().also {
                guid = it
            }
        }

        // An existing fragment is replaced by one built from the new extras read above.
        startQuickNoteFragment()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionManager interprets the results for location: a grant starts location updates,
        // while the explain and denied outcomes each open a different explanation screen.
        when (PermissionManager.instance()
            .permissionGranted(Permission.LOCATION, permissions, grantResults)) {
            PermissionManager.GrantResult.GRANTED -> {
                initLocation()
            }
            PermissionManager.GrantResult.EXPLAIN -> {
                PermissionExplanationActivity.explainAsync(
                    this,
                    PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH
                )
            }

            PermissionManager.GrantResult.DENIED -> {
                PermissionExplanationActivity.explainAsync(
                    this,
                    PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH_DENIED
                )
            }
            else -> {}
        }

        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                initLocation()
            }
        }
    }

    /**
     * The client is released and the field cleared, so no further fixes arrive until initLocation
     * runs again; in this class only onCreate and onRequestPermissionsResult call it.
     */
    override fun onStop() {
        if (locationClient != null) {
            locationClient?.unRegisterLocationListener(myLocationListener)
            if (locationClient!!.isStarted) {
                locationClient?.stop()
            }
            locationClient = null
        }
        super.onStop()
    }

    /**
     * The tag lets onCreate find this fragment again after a state restore. Any fragment already
     * in the container is replaced.
     */
    fun startQuickNoteFragment() {
        // Built from the current field values, so onNewIntent must update the fields before
        // calling this.
        quickNoteFragment = QuickNoteFragment.newInstance(
            profileId,
            modify_contact,
            default_contact,
            from_create,
            guid
        )
        quickNoteFragment?.quickNoteListener = this
        // Redirects location results to the new fragment; without this they would go to the
        // replaced one.
        myLocationListener.fragment = quickNoteFragment
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the cost that such a change may not survive a later restore.
        supportFragmentManager.beginTransaction().replace(
            R.id.full_screen_fragment_container,
            quickNoteFragment!!,
            QUICK_NOTE_FRAGMENT
        ).commitAllowingStateLoss()
    }

    /**
     * initialize map location
     */
    fun initLocation() {
        // If the constructor throws, the field keeps its previous value, and the early return
        // below happens only when that value is null.
        try {
            locationClient = LocationClient(application)
        } catch (e: Exception) {
        }
        if (locationClient == null) {
            return
        }
        myLocationListener.fragment = quickNoteFragment
        //注册监听函数
        locationClient?.registerLocationListener(myLocationListener)

        // Requests high-accuracy mode with GPS on and a scan span of 0, and asks for the address
        // and location description that onReceiveLocation reads back as addrStr and
        // locationDescribe.
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.setScanSpan(0)
        option.setOpenGps(true)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(true)
        option.setEnableSimulateGps(false)
        option.setIsNeedAddress(true)
        option.setNeedNewVersionRgc(true)
        option.setIsNeedLocationDescribe(true)
        locationClient!!.setLocOption(option)

        // A client that is already running is stopped first so start is issued on a stopped
        // client.
        if (locationClient!!.isStarted) locationClient!!.stop()
        locationClient?.start()
    }

    override fun onSelectionLocation() {
        // This branch is taken on devices above P whose app also targets above P. Selection opens
        // only when nothing needed requesting; otherwise a request is sent and nothing in
        // onRequestPermissionsResult opens selection, so the user must trigger it again. Example:
        // API 30, target 30, fine and coarse granted gives an empty list, so the result is true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && applicationContext.applicationInfo.targetSdkVersion > Build.VERSION_CODES.P) {
            var result = checkPermissions(*needPermissions!!)

            if (result) {
                quickNoteFragment?.openSelectLocation()
            }
        } else {
            // Older devices or targets go through PermissionManager, whose result comes back to
            // onRequestPermissionsResult.
            if (!PermissionManager.instance().hasPermission(Permission.LOCATION)) {
                PermissionManager.instance().askForPermissionAsync(Permission.LOCATION, this)
            } else {
                quickNoteFragment?.openSelectLocation()
            }
        }
    }

    class MyLocationListener : BDAbstractLocationListener() {

        var fragment: QuickNoteFragment? = null

        override fun onReceiveLocation(location: BDLocation) {
            // Only GPS and network fixes are forwarded; every other location type is dropped
            // without notice.
            if (location.locType == BDLocation.TypeGpsLocation || location.locType == BDLocation.TypeNetWorkLocation) {
                // cityName takes the full address string, and addressName the location
                // description.
                val cityName = location.addrStr
                val addressName = location.locationDescribe

                val locationInfo = LocationElement(
                    addressName,
                    cityName
                )
                // With no fragment attached yet, the fix is dropped.
                fragment?.startLocation(locationInfo)
            }
        }
    }

    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container)
        // super runs only when the fragment implements IOnBackPressed and returns false. With no
        // fragment, or one that does not implement it, the press is ignored.
        if (fragment is IOnBackPressed && !fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
