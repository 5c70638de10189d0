/*
 * Reports a successful audio import and offers a start button and a cancel button. The companion
 * creates the dialog, keeps it in a static field and shows it; onCreate sets the layout and wires
 * both buttons to onClick. Start sends a local broadcast and closes the dialog, cancel only closes
 * it, and dismiss clears the static field first.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obnevio.everconnection.R
import com.obnevio.share.dialog.ShareBaseDialog

/**
 * 音频导入成功提示对话框
 */
class ImportAudioSuccessDialog private constructor(activity: Activity) : ShareBaseDialog(activity), View.OnClickListener {
    init {
        // mActivity belongs to ShareBaseDialog, so it is assigned here from the constructor
        // parameter.
        mActivity  = activity
    }
    fun initView() {
        findViewById<View>(R.id.dialog_import_success_start_trans)?.setOnClickListener(this)
        findViewById<View>(R.id.dialog_import_success_start_cancle)?.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_import_audio_success)
        initView()
    }

    override fun onClick(v: View?) {
        val buttonId = v?.id
        when(buttonId){
            R.id.dialog_import_success_start_trans->{
                startTransFirstVoice()
            }
            R.id.dialog_import_success_start_cancle->{
                dismiss()
            }
        }
    }

    /**开启第一个语音的转录*/
    fun startTransFirstVoice() {
        // The intent carries only its action and no extras, and LocalBroadcastManager delivers it
        // only to receivers inside this app process.
        val intent= Intent("com.obnevio.everconnection.action.START_TRANS_VOICE")
        //发送
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(intent)
        dismiss()
    }

    override fun dismiss() {
        mImportSuccessDialog = null
        super.dismiss()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var mImportSuccessDialog: ImportAudioSuccessDialog? = null
        fun showImportSuccessDialog(activity : Activity) {
            mImportSuccessDialog = ImportAudioSuccessDialog(activity)
            mImportSuccessDialog!!.show()
        }
    }
}
