/*
 * Lets the user pick one entry from a list of parsed beans and, if that entry is downloaded, sends
 * its hash as a local broadcast. The companion builds the dialog, keeps it in a static field and
 * shows it. Showing runs onCreate, which sets the layout and calls initView to add one radio
 * button per bean. onClick maps the checked button back to its bean, and dismiss clears the static
 * field before closing.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.ui.helper.EnmlParseBean
import com.evernote.util.DpUtil
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R

class ExportAudioChooseVoiceDialog private constructor(private var mActivity: Activity, private var mParserEnmlBeanList : List<EnmlParseBean>) : AlertDialog(mActivity), View.OnClickListener {
    var chooseVoiceLayout : RadioGroup ?= null
    fun initView() {
        chooseVoiceLayout = findViewById(R.id.choose_voice_layout)
        findViewById<View>(R.id.export_audio_export)?.setOnClickListener(this)
        findViewById<View>(R.id.export_audio_cancle)?.setOnClickListener(this)
        if(mParserEnmlBeanList.isNotEmpty()){
            val mLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,DpUtil.dip2px(mActivity,50f))
            (0 until mParserEnmlBeanList.size).forEach {
                val radioButton = layoutInflater.inflate(R.layout.export_audio_choose_voice_radiobutton, null, false) as RadioButton
                radioButton.text = mParserEnmlBeanList[it].name
                // Each button's id is its index in the list, so onClick can index the list with
                // the checked id directly; for example, the third bean gets id 2.
                radioButton.id = it
                chooseVoiceLayout?.addView(radioButton, mLayoutParams)
            }
            // Preselects the first bean (id 0), so pressing export without touching the list still
            // picks an entry.
            chooseVoiceLayout?.check(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_export_audio_choose_voice)
        initView()
    }

    override fun onClick(v: View?) {
        val buttonId = v?.id
        when(buttonId){
            R.id.export_audio_export ->{
                // A null group falls back to index 0; a group with nothing checked returns -1,
                // which the range test below catches.
                val checkedRadioButtonId = chooseVoiceLayout?.checkedRadioButtonId ?: 0
                // An id outside the list, such as -1 or any id when the list is empty, closes the
                // dialog without broadcasting.
                if (checkedRadioButtonId !in mParserEnmlBeanList.indices) {
                    dismiss()
                    return
                }
                val isDownLoadEd = mParserEnmlBeanList[checkedRadioButtonId].isDownLoadEd
                // Only a downloaded entry is broadcast, under the extra key chooseHas; otherwise a
                // toast asks for the download first, and in both cases the dialog then closes.
                if(isDownLoadEd){
                    val hash = mParserEnmlBeanList[checkedRadioButtonId].hash
                    val intent= Intent("com.obnevio.everconnection.action.NOTE_TO_voice_choosed")
                    intent.putExtra("chooseHas", hash)
                    //发送
                    val localBroadcastManager = LocalBroadcastManager.getInstance(context)
                    localBroadcastManager.sendBroadcast(intent)
                }else{
                    ToastUtils.showToast(R.string.download_audio_file_first)
                }
                dismiss()
            }
            R.id.export_audio_cancle ->{
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // The static reference is cleared on every close, whether it comes from export, cancel or
        // the range check.
        mExportAudioChooseDialog = null
        super.dismiss()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var mExportAudioChooseDialog: ExportAudioChooseVoiceDialog? = null
        fun showImportSuccessDialog(activity: Activity,parserEnmlBeanList: List<EnmlParseBean>) {
            mExportAudioChooseDialog = ExportAudioChooseVoiceDialog(activity,parserEnmlBeanList)
            mExportAudioChooseDialog!!.show()
        }
    }
}
