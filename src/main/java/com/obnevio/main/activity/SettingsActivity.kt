/*
 * Settings screen with links to dark-mode preferences and account cancellation, plus a switch for
 * real-time audio transcription. The switch's state lives in Preferences under one key. Each
 * change, whether from the switch or its label row, is written back and reported to GATracker.
 */
package com.obnevio.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Switch
import android.widget.ImageView
import android.widget.TextView

import com.evernote.Preferences
import com.evernote.client.tracker.GATracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity
import com.evernote.ui.widget.DarkModePreferenceFragment
import com.obnevio.everconnection.R

class SettingsActivity  : EvernoteFragmentActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        init()
        initListener()
    }

    fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.mine_item_Settings)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }


    }

    fun initListener(){
        //夜间模式
        findViewById<TextView>(R.id.tv_settings_darkmode).setOnClickListener {
            val intent = Intent(this, EvernotePreferenceActivity::class.java)
            // This extra names the preference fragment class that the preference activity opens,
            // here the dark-mode page.
            intent.putExtra(":android:show_fragment", DarkModePreferenceFragment::class.java.name)
            startActivity(intent)
        }

        //注销用户
        findViewById<TextView>(R.id.tv_account_cancellation).setOnClickListener {
            startActivity(VerifyAccountActivity.getIntent(this))
        }

        findViewById<Switch>(R.id.switch_audio_realtime).apply {
            // When the key has never been written, transcription counts as enabled.
            isChecked = Preferences.getBooleanValue("enable_audio_transcription",true)
            // Every change is saved first, then tracked as an open or close event to match the new
            // state.
            setOnCheckedChangeListener { _, isChecked ->
                Preferences.writeBoolean("enable_audio_transcription", isChecked)
                if(isChecked){
                    GATracker.trackEvent("my", "settings", "transcriptions_open")
                }else{
                    GATracker.trackEvent("my", "settings", "transcriptions_close")
                }

            }
        }
        // 录音时实时转写
        findViewById<TextView>(R.id.tv_setting_audio_realtime_recording).setOnClickListener {
            // Flipping the switch from code still fires the change listener above, so tapping the
            // label also saves the preference and sends the tracking event.
            findViewById<Switch>(R.id.switch_audio_realtime).apply {
                isChecked= !isChecked
            }
        }
    }
    override fun isPinLockable(): Boolean {
        return false
    }



    companion object {

        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
