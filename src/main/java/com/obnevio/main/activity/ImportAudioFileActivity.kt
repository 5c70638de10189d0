/*
 * Offers two ways to bring audio into notes. One opens a help page in a WebActivity, and the other
 * starts a new attachment-type note marked as coming from this screen. The activity is
 * pin-lockable and also acts as a SkittlesOwner, lazily inflating one skittles control that it
 * hands out to child fragments.
 */
package com.obnevio.main.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittlesFactory
import com.evernote.ui.skittles.SkittlesOwner
import com.evernote.util.ActionBarUtil
import com.evernote.util.ActivityUtil
import com.obnevio.everconnection.R
import com.obnevio.utils.NoteUtils

open class ImportAudioFileActivity : EvernoteFragmentActivity(), SkittlesOwner {
    private var mSkittles: ISkittles? = null
    /**
     * Passed to WebActivity as the left icon style extra.
     */
    private val leftBackGreenStyle = 1

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, ImportAudioFileActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Set to true on the new-note intent so the receiving screen can tell that the note was
         * started from the audio import flow.
         */
        const val EXTRA_FROM_IMPORT_AUDIO = "extra_from_import_audio"
    }

    fun init() {}


    override fun isPinLockable(): Boolean {
        return true
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_inport_audio_file
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        init()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtil.setStatusBarColor(this,
                ContextCompat.getColor(this, com.obnevio.album.R.color.yxcommon_day_fcfcfc))
    }

    fun initListener() {
        findViewById<ImageView>(R.id.promotion_image_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_import_fromother_application).setOnClickListener {
            importFromOtherApps()
        }
        findViewById<TextView>(R.id.btn_import_from_localfile).setOnClickListener {
            importFromLocalFile()
        }
    }

    fun importFromOtherApps() {
        // The web screen is configured only through extras: it shows a header, uses the given left
        // icon style and takes the import-audio string as its title.
        val intent = WebActivity.createWebActivityIntent(this, Uri.parse("https://www.help.example/help/voicenote-android/"))
        intent.putExtra("EXTRA_SHOW_HEADER", true)
        intent.putExtra("EXTRA_LEFT_ICON_STYLE", leftBackGreenStyle)
        intent.putExtra("title_extra", getString(R.string.import_audio))
        startActivity(intent)
    }

    fun importFromLocalFile() {
        val intent = Intent()
        // NoteUtils builds an attachment-type note intent from an empty Intent. Notebook
        // parameters and the content class are then stored in that same intent.
        val newIntent = NoteUtils.getNoteIntent(this, intent, NoteType.ATTACHMENT, false, "", "")
        NoteUtils.newNoteIntentPutNoteBookParam(newIntent)
        ContentClass.PESO_SUPER_NOTE.saveIn(newIntent)
        // newIntent can be null here, and the safe call skips the flag in that case.
        newIntent?.putExtra(EXTRA_FROM_IMPORT_AUDIO, true)
        ActivityUtil.startActivityWithExpandFromViewAnimation(this, newIntent, null)
    }

    override fun getSkittle(childFragment: EvernoteFragment?): ISkittles {
        // The skittles view is inflated on the first call and reused for every later call,
        // whatever childFragment is passed.
        if (mSkittles == null) {
            mSkittles = SkittlesFactory.inflateSkittles(this, 2131362906)
        }

        return mSkittles!!
    }
}
