/*
 * Hosts the main screen: one Flutter fragment in a full-screen container, plus actions driven by
 * two boolean intent extras. onCreate sets up the window, adds the fragment only if none tagged
 * TAG_MAIN exists yet, then passes the launch intent to handleIntent. onNewIntent sends later
 * intents through the same handleIntent. One extra starts a delayed real-name authentication call
 * on the Flutter side. The other opens a dialog whose confirm button logs the user out.
 */
package com.obnevio.everconnection

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.everconnection.common.LogoutHelper
import com.obnevio.everconnection.flutter.FlutterApi
import com.obnevio.everconnection.flutter.FlutterPage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class EverConnectionMainActivity : EvernoteFragmentActivity() {

    /**
     * Callers set the two extras to true to trigger each action. TAG_MAIN lets initMainFragment
     * find a fragment it has already added.
     */
    companion object {
        const val TAG_MAIN = "MAIN"
        const val EXTRA_REAL_NAME_AUTHENTICATION = "real_name_authentication"
        const val EXTRA_USER_ID_NOT_EQUAL = "user_id_not_equal"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_everconnection
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun isInitThemeValidator(): Boolean {
        return false
    }

    /**
     * Each extra is checked on its own, so an intent carrying both starts the delayed
     * authentication and also shows the dialog. A missing extra reads as false, so a plain launch
     * does nothing here.
     */
    fun handleIntent(targetIntent: Intent) {
        if (targetIntent.getBooleanExtra(EXTRA_REAL_NAME_AUTHENTICATION, false)) {
            // lifecycleScope cancels this coroutine if the activity is destroyed during the delay,
            // and the authentication call is then skipped.
            lifecycleScope.launch {
                // 延时一秒后再调用
                delay(1000)
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "realNameAuthentication")
                }
                FlutterApi.realNameAuthentication()
            }
        }

        if (targetIntent.getBooleanExtra(EXTRA_USER_ID_NOT_EQUAL, false)) {
            showUserIdNotEqualDialog()
        }
    }

    /**
     * After a configuration change the fragment manager restores the tagged fragment itself, so
     * the add normally runs only on a first start.
     */
    fun initMainFragment() {
        // 已添加过主页面时不再重复创建
        if (supportFragmentManager.findFragmentByTag(TAG_MAIN) == null) {
            val mainFlutterFragment = FlutterPage.getMainFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_main_container, mainFlutterFragment, TAG_MAIN)
                    .commit()
        }
    }

    /**
     * The window is set up before the fragment is added, and the fragment is in place before any
     * intent action runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullscreen()
        initMainFragment()
        intent?.let { handleIntent(it) }
    }

    /**
     * setIntent is not called, so getIntent keeps returning the intent the activity was created
     * with. The new intent is handled directly.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        runOnUiThread {
            handleIntent(intent)
        }
    }

    /**
     * Together with the layout flags below, content draws behind the translucent status bar, so
     * layouts must leave room for it themselves.
     */
    fun setFullscreen() {
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 半透明黑色状态栏
        window.statusBarColor = 0x40000000
        // 布局延伸到状态栏下方
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    }
    /**
     * The dialog is built on a context wrapped in StandardDialogTheme. Each call creates a new
     * dialog, so two intents carrying the extra show two dialogs.
     */
    fun showUserIdNotEqualDialog() {
        AlertDialog.Builder(ContextThemeWrapper(this, R.style.StandardDialogTheme)).apply {
            this.setTitle(R.string.reminder_word)
            this.setMessage(R.string.yx_user_id_not_equal_title)
            this.setPositiveButton(R.string.yx_user_id_not_equal_positive) { _, _ ->
                LogoutHelper.logout(this@EverConnectionMainActivity)
            }
            this.setNegativeButton(R.string.cancel){ _, _ ->
                //不做处理
            }
            this.show()
        }
    }
}
