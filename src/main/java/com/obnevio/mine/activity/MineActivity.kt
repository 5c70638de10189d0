/*
 * Hosts MineNewFragment in a pin-lockable activity built on EvernoteFragmentActivity and makes the
 * status bar transparent right after the base onCreate runs. Other code opens it through the
 * companion start method, which sends an explicit intent for this class.
 */
package com.obnevio.mine.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.mine.fragment.MineNewFragment

/**
 * <b>功能描述：</b> 我的 activity <br/>
 */
class MineActivity : EvernoteFragmentActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(
                context,
                MineActivity::class.java
            )
            context.startActivity(intent)
        }
    }

    override fun createFragment(): EvernoteFragment {
        return MineNewFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the window already exists when its flags are changed.
        transparentStatusBar(this)
    }

    /**
     * 让状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The status bar color only applies when the window draws system bar backgrounds and the
        // translucent-status flag is off, so both steps must come before setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.setStatusBarColor(Color.TRANSPARENT)
    }
}
