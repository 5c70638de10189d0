/*
 * Hosts one VoiceMainFragment as the main screen. It registers on RxBus, sets up push, and starts
 * a WebSocket service when the account is logged in and has a China profile. All of this is undone
 * in onDestroy. On tablets in landscape, launches of the note editor are caught and shown inside
 * the voice fragment rather than as a new activity. The skittles view is inflated the first time
 * it is needed and then shared.
 */
package com.obnevio.main.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.note.composer.NoteActivity
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.skittles.SkittlesFactory
import com.evernote.ui.skittles.SkittlesOwner
import com.evernote.util.ActionBarUtil
import com.obnevio.album.R
import com.obnevio.main.fragment.VoiceMainFragment
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.service.WebSocketService
import com.obnevio.xgpush.common.XgPushController
import timber.log.Timber
import com.evernote.util.Global

open class VoiceMainActivity : EvernoteFragmentActivity(), SkittlesOwner {
    /**
     * Created once by createFragment and returned on every later call. The calls that use it
     * through ?. do nothing while it is null.
     */
    var mVoiceMainFragment: VoiceMainFragment? = null
    /**
     * Inflated the first time getSkittle is called. onDestroy destroys it only if it was created.
     */
    var mSkittles: ISkittles? = null


    override fun getLayoutId(): Int {
        return com.obnevio.everconnection.R.layout.activity_main_voice
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarGrayBg()
        // Matched by the unregister call in onDestroy.
        RxBus.getInstance().register(this)
        initPlugin()
        startWebSocket()
        GATracker.trackEvent("abtest", "redesign", "a")

    }


    fun initPlugin() {
        XgPushController.initXG(this)
    }

    fun handleNewIntent(intent: Intent?, isRelaunch: Boolean) {
        if (intent == null) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "handleNewIntent() intent == null")
            }
            return
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent == null) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "onNewIntent() intent == null")
            }
            return
        }

        // Handling is passed to mHandler to run later, with isRelaunch set to true.
        mHandler.post { handleNewIntent(intent, true) }
    }


    override fun createFragment(): EvernoteFragment {
        if (mVoiceMainFragment == null) {
            mVoiceMainFragment = VoiceMainFragment()
        }
        return mVoiceMainFragment!!
    }

    /**
     * Teardown runs before super.onDestroy, in this order: the bus, then the skittles, then the
     * socket.
     */
    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        mSkittles?.onDestroy()
        stopWebSocket()
        super.onDestroy()
    }

    override fun getSkittle(childFragment: EvernoteFragment?): ISkittles {
        if (mSkittles == null) {
            mSkittles = SkittlesFactory.inflateSkittles(this, 2131362909)
        }
        return mSkittles!!
    }

    override fun handleFragmentAction(fragment: Fragment, intent: Intent, requestCode: Int, activityOptions: Bundle?) {
        // The check applies only on a tablet in landscape when the intent's component is
        // NoteActivity. If the pad-landscape edit-click extra is true, the normal path is taken.
        // Otherwise a NewNoteFragment is built from the intent and the account, set as
        // mMainFragment, and shown inside the voice fragment. On that path requestCode and
        // activityOptions are not used.
        if (MainActivityUtil.isTableLandscape(this) && intent.component != null && intent.component?.className == NoteActivity::class.java.name) {
            if (intent.hasExtra("intent_param_pad_land_edit_click") && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
                return
            }
            setScreenChanged()
            val noteFragment: NewNoteFragment<*> = NewNoteFragment.newInstance(intent, account, ContentClass.of(intent))
            mMainFragment = noteFragment
            mVoiceMainFragment?.showNoteFragment(noteFragment)
            return
        }
        super.handleFragmentAction(fragment, intent, requestCode, activityOptions)
    }

    fun setScreenChanged() {

    }

    fun dismissNoteFragment(){
        mVoiceMainFragment?.dismissNoteFragment()
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtil.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
    }


    fun startWebSocket() {
        // Both must hold: the account is logged in and its info has a China profile.
        if (Global.accountManager().account.isLoggedIn && Global.accountManager().account.info().isChinaProfile) {
            WebSocketService.start(this)
        }
    }

    fun stopWebSocket() {
        WebSocketService.unbindService(this)
    }

    override fun onActiveAccountChanged(account: AppAccount) {
        super.onActiveAccountChanged(account)

    }

}
