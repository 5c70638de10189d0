/*
 * Hosts a web-based note editor (LightNoteComposer) and connects it to native pickers, dialogs and
 * permission prompts. newInstance stores the launch options in a Bundle, and onViewCreated reads
 * them back before injecting and loading the composer. Once the editor reports onReady, the
 * fragment sends INIT and, for a new memo only, seeds the contact, current time and any location
 * it already has. Editor callbacks open dialogs or activities under private request codes, and
 * onActivityResult turns each result into an execCommand call. memoGuid is shared state: once it
 * is set, onResume and the importSuccess bus event reload the editor with it.
 */
package com.obnevio.everconnection.quicknote

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionFileUtil
import com.evernote.android.permission.PermissionManager
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.GATracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.ui.BetterFragment
import com.evernote.ui.templates.gallery.IOnBackPressed
import com.evernote.util.ActionBarUtil
import com.evernote.util.Global
import com.evernote.util.IntentUtil
import com.evernote.util.SystemService
import com.evernote.util.TextUtil
import com.evernote.util.ToastUtils
import com.evernote.util.function.Lazy
import com.obnevio.everconnection.R
import com.obnevio.everconnection.flutter.FlutterApi
import com.obnevio.everconnection.flutter.FlutterPage
import com.obnevio.everconnection.quicknote.datepicker.SelectDateTimeDialog
import com.obnevio.everconnection.quicknote.dialog.AssociateOperationDialog
import com.obnevio.everconnection.quicknote.dialog.NoteExitDialog
import com.obnevio.everconnection.quicknote.dialog.NoteMenuDialog
import com.obnevio.everconnection.quicknote.dialog.PlayAudioDialog
import com.obnevio.everconnection.quicknote.dialog.RecordAudioDialog
import com.obnevio.everconnection.quicknote.editor.LightNoteComposer
import com.obnevio.everconnection.quicknote.editor.LightNoteComposerComponent
import com.obnevio.everconnection.quicknote.editor.LightNoteEventInterface
import com.obnevio.everconnection.quicknote.editor.LightNoteJSCommandConvret.LightNoteCommand
import com.obnevio.everconnection.quicknote.editor.OnReadyEvent
import com.obnevio.everconnection.quicknote.editor.logLightNote
import com.obnevio.everconnection.quicknote.event.QuickNoteBusBean
import com.obnevio.everconnection.quicknote.inters.QuickNoteListener
import com.obnevio.everconnection.quicknote.location.SelectLocationActivity
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe

import io.reactivex.subjects.PublishSubject

import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Receives editor events through LightNoteEventInterface and handles back and save clicks. The
 * composer is looked up by id on every use instead of being cached, so each lookup reflects the
 * current view hierarchy.
 */
class QuickNoteFragment : BetterFragment<QuickNoteActivity>(), LightNoteEventInterface, View.OnClickListener, IOnBackPressed {

    private val TAG = "QuickNoteFragment"
    // 附加内容
    private val REQUEST_CODE_ATTACH = 1001

    // 选择地址
    private val REQUEST_CODE_LOCATION = 1002

    // 选择原来收藏的印象笔记
    private val REQUEST_CODE_SEARCH_NOTE = 1003

    // 选择联系人
    private val REQUEST_CODE_ADD_CONTACT = 1004

    // 重新选择印象笔记
    private val REQUEST_CODE_UPDATE_NOTE = 1005

    /**
     * Set by the host. onSelectLocation forwards to it, so while it is null a location request
     * from the editor does nothing.
     */
    var quickNoteListener: QuickNoteListener? = null
    private val mContext = Evernote.getEvernoteApplicationContext()
    /**
     * Generated anew for every fragment instance, so a recreated fragment gets a different value.
     */
    val noteGuid = UUID.randomUUID().toString()
    var profileId: Long = 0

    /**
     * These four fields keep their defaults until onViewCreated copies the launch arguments into
     * them.
     */
    var modify_contact = false
    var default_contact = ""
    private var addContactResult: String? = null
    var from_create = false
    /**
     * A non-empty guid means an existing memo is being edited. In that case onReady stops after
     * INIT and skips the default contact, time and location.
     */
    var guid = ""
    /**
     * Holds a location that may arrive before the editor is ready. onReady replays it once the
     * editor can accept commands.
     */
    private var defaultLocation: LocationElement? = null
    /**
     * Becomes true in onReady and is not reset in this class. startLocation checks it to decide
     * between sending now and deferring.
     */
    private var isEditorReady = false
    /**
     * Empty until onClickWx or onCreateSuccess sets it. Once it is non-empty, onResume and
     * shareBusEvent re-send INIT with this guid.
     */
    var memoGuid = ""
    /**
     * Remembers the note last tapped in the editor. Its guid is the binding that
     * REQUEST_CODE_UPDATE_NOTE replaces.
     */
    var currentNoteElement= NoteElement("","")
    /**
     * Built on first use by showExitDialog and reused afterwards.
     */
    private var mExitDialog: NoteExitDialog? = null


    private var PERMISSON_REQUESTCODE = 0

    /**
     * ACCESS_BACKGROUND_LOCATION exists only from Android 10 (API 29), hence the API annotation on
     * this array.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    var needPermissions = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    private val BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION"

    /**
     * Kept so handleVoiceRecord can refuse to open a second recorder and stopRecord can reach the
     * one that is showing.
     */
    private var recordAudioDialog: RecordAudioDialog? = null

    /**
     * compute() uses the host activity if there is one, falls back to the application context, and
     * returns null otherwise. isInCall reads a null result as "not in a call".
     */
    private val mAudioManagerLazyInitializer = object : Lazy<AudioManager>() {
        override fun compute(): AudioManager? {
            return if (mActivity != null) {
                SystemService.audioManager(mActivity)
            } else if (mContext != null) {
                SystemService.audioManager(mContext)
            } else {
                null
            }
        }
    }

    companion object {

        val PROFILE_ID = "profileId"

        val MODIFY_CONTACT = "modify_contact"

        val DEFAULT_CONTACT = "default_contact"

        val FROM_CREATE = "from_create"

        val GUID = "guid"

        /**
         * The keys are the companion constants read back in onViewCreated. A missing key reads as
         * 0, false or "" there.
         */
        fun newInstance(profileId: Long, modify_contact: Boolean, default_contact: String, from_create: Boolean, guid: String): QuickNoteFragment {
            val quickNoteFragment = QuickNoteFragment()
            val bundle = Bundle()
            bundle.putLong(PROFILE_ID, profileId)
            bundle.putBoolean(MODIFY_CONTACT, modify_contact)
            bundle.putString(DEFAULT_CONTACT, default_contact)
            bundle.putBoolean(FROM_CREATE, from_create)
            bundle.putString(GUID, guid)
            quickNoteFragment.arguments = bundle
            return quickNoteFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quick_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroy, so shareBusEvent can receive events for
        // the whole span between those two callbacks.
        RxBus.getInstance().register(this)

        // getLong and getBoolean already return 0 or false for an absent key. The elvis defaults
        // matter only when the arguments Bundle itself is null.
        profileId = arguments?.getLong(PROFILE_ID) ?: 0
        modify_contact = arguments?.getBoolean(MODIFY_CONTACT) ?: false
        default_contact = arguments?.getString(DEFAULT_CONTACT) ?: ""
        from_create = arguments?.getBoolean(FROM_CREATE) ?: false
        guid = arguments?.getString(GUID) ?: ""

        (view.findViewById(R.id.quick_note_composer) as LightNoteComposer).let { lightNoteComposer ->
            Components.find(this, LightNoteComposerComponent::class.java).inject(lightNoteComposer)
        }
        // Injection happens first, so the composer has its dependencies before initView registers
        // callbacks and starts loading the editor.
        initView()
    }

    fun setUpWithoutFontOrListActions(): Boolean {
        return false
    }

    override fun getDialogId(): Int {
        return 0
    }

    fun initView() {
        ActionBarUtil.setStatusBarColor(activity,resources.getColor(R.color.everconnection_day_fff7f8f9))
        // The fragment registers as the event receiver before loadLightNote, so onReady and later
        // callbacks have somewhere to arrive.
        requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).registerLightNoteEventInterface(this)
        requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).loadLightNote()
        requireView().findViewById<ImageView>(R.id.quick_note_back).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.quick_note_save).setOnClickListener(this)
        listenerKeyBoard()
    }

    /**
     * INIT always carries the auth token, profileId, modify_contact and guid. The remaining steps
     * seed a blank memo.
     */
    override fun onReady(onReadyEvent: OnReadyEvent) {
        logLightNote("onReadyEvent")
        isEditorReady = true
        val basicInfo = BasicInfo(profileId, Global.accountManager().account.authToken, modify_contact, guid)
        requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.INIT, basicInfo)
        if(!TextUtils.isEmpty(guid)) return
        addContactResult = default_contact
        requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer)?.execCommand(LightNoteCommand.CONTACT_UPDATE, addContactResult)
        // Calendar.MONTH is zero-based, hence the +1. For example, a MONTH of 2 and a MINUTE of 7
        // become "03" and "07" through get2LengthString.
        Calendar.getInstance().let { calendar ->
            val time = calendar.get(Calendar.YEAR).toString() + "年" +
                    get2LengthString(calendar.get(Calendar.MONTH) + 1) + "月" +
                    get2LengthString(calendar.get(Calendar.DAY_OF_MONTH)) + "日 " +
                    get2LengthString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                    get2LengthString(calendar.get(Calendar.MINUTE))
            val timeElement = TimeElement(timestamp = time)
            requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.TIME_UPDATE, timeElement)
        }
        // Sends a location that startLocation stored before the editor was ready.
        defaultLocation?.let {
            requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.LOCATION_UPDATE, it)
        }
    }


    /**
     * Saving the guid as memoGuid lets onResume reload the memo when the user comes back from the
     * mini program. The userId and memoGuid are passed as query parameters.
     */
    override fun onClickWx(guid: String) {
        memoGuid = guid
        MiniProgramHelp.launchTaskMiniProgrammer(context, "/pages/index/index?tab=importWxFile&userId=" + Global.accountManager().account.userId + "&memoGuid=" + memoGuid)
    }

    /**
     * currentNoteElement is set before the menu opens, so the cancel and rebind actions both act
     * on this tapped note.
     */
    override fun onClickNote(noteGuid: String, noteName: String) {
        currentNoteElement = NoteElement(noteGuid, noteName)
        activity?.let {
            NoteMenuDialog.showMoreMenu(it,currentNoteElement,object : NoteMenuDialog.NoteItemClickListener{
                override fun onNoteDetailClick() {
                    val intent = Intent(activity, NewNoteActivity::class.java)
                    intent.putExtra("GUID", noteGuid)
                    activity!!.startActivity(intent)
                }

                override fun onNoteCancelClick() {
                    requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.NOTE_CANCLE, currentNoteElement)
                }

                override fun onNoteUpdateBindClick() {
                    // Passing a non-empty guid makes startNoteSearchActivity use
                    // REQUEST_CODE_UPDATE_NOTE, which rebinds the note instead of adding one.
                    startNoteSearchActivity(noteGuid)

                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume memoGuid is still empty and nothing happens. After a memo exists,
        // every resume re-sends INIT so the editor shows current content.
        if(!TextUtils.isEmpty(memoGuid)){
            val basicInfo = BasicInfo(profileId, Global.accountManager().account.authToken, modify_contact, memoGuid)
            requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.INIT, basicInfo)
        }

    }

    /**
     * memoGuid is stored before the activity finishes. The event sent to Flutter depends on
     * whether the screen was opened to create or to update a memo.
     */
    override fun onCreateSuccess(noteGuid: String) {
        memoGuid = noteGuid
        ToastUtils.makeToast(R.string.yx_quick_note_save_success, Toast.LENGTH_SHORT).show()
        // requireActivity throws when the fragment is detached. Catching that exception lets
        // finishActivity still run.
        try {
            requireActivity().runOnUiThread {
                if (from_create) {
                    FlutterApi.emitAddMemoSuccessEvent()
                } else {
                    FlutterApi.emitUpdateMemoSuccessEvent()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finishActivity()
    }

    override fun onSelectTime() {
        showSelectTimeDialog()
    }

    override fun onSelectYxbj() {
        startNoteSearchActivity()
    }

    override fun onSelectLocation() {
        quickNoteListener?.onSelectionLocation()
    }

    override fun onAddContact() {
        // The current contacts are handed to the picker so it starts from them. The picker's
        // answer comes back under REQUEST_CODE_ADD_CONTACT.
        startActivityForResult(FlutterPage.getLaunchAddMemoContactIntent(requireContext(),addContactResult),REQUEST_CODE_ADD_CONTACT)
    }

    override fun onDeleteContact(contacts: String) {
        // Keeps addContactResult in step with the editor, so the next picker opens with only the
        // remaining contacts.
        addContactResult = contacts
    }

    override fun onDestroyView() {
        // The composer is torn down before the view hierarchy goes. The safe calls tolerate a view
        // that is already gone.
        view?.findViewById<LightNoteComposer>(R.id.quick_note_composer)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
    }

    @Keep
    @RxBusSubscribe
    fun shareBusEvent(quickNoteBusBean: QuickNoteBusBean) {
        if ("importSuccess" == quickNoteBusBean.result) {
            val basicInfo = BasicInfo(profileId, Global.accountManager().account.authToken, modify_contact, memoGuid)
            requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.INIT, basicInfo)
        }
    }


    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.quick_note_save -> {

            }
            // The back button does not finish directly. It logs the click and asks for
            // confirmation through the exit dialog.
            R.id.quick_note_back -> {
                GATracker.trackEvent("memo", "click_quit", "")
                showExitDialog()
            }
        }
    }


    /**
     * A null or empty guid means binding a new note (REQUEST_CODE_SEARCH_NOTE). Otherwise the
     * request rebinds that note (REQUEST_CODE_UPDATE_NOTE), and onActivityResult treats the two
     * differently.
     */
    fun startNoteSearchActivity(currentGuid:String? = null){
        if (TextUtil.isEmpty(currentGuid)) {
            startActivityForResult(TaskNoteSearchActivity.getIntent(context, arrayListOf(currentGuid)), REQUEST_CODE_SEARCH_NOTE)
        }else{
            startActivityForResult(TaskNoteSearchActivity.getIntent(context, arrayListOf(currentGuid)), REQUEST_CODE_UPDATE_NOTE)
        }
    }


    /**
     * The dialog is anchored at the bottom of the composer. The time text is built from the
     * picker's strings as given, with none of the zero padding onReady applies.
     */
    fun showSelectTimeDialog() {
        val dateDialog = SelectDateTimeDialog(mActivity, true)
        dateDialog.showAtLocation(requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer), Gravity.BOTTOM, 0, 0)
        dateDialog.setDateClickListener(object : SelectDateTimeDialog.dateClickListener {
            override fun dateClick(year: String, month: String, day: String, hour: String, minute: String) {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "user selected: $year-$month-$day $hour:$minute")
                }
                val time = "$year" + "年" + month + "月" + day + "日 $hour:$minute"
                val timeElement = TimeElement(timestamp = time)
                requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.TIME_UPDATE, timeElement)
                dateDialog.dismiss()
            }
        })
    }

    /**
     * 开启地址选择
     */
    fun openSelectLocation() {
        // The result arrives under REQUEST_CODE_LOCATION with "name" and "detail" extras, which
        // become a LocationElement.
        val intent = Intent(mActivity, SelectLocationActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_LOCATION)

    }

    /**
     * 开启附件选择器
     */

    fun startActivityForContent() {
        // Lets the user pick one or more audio files, for devices without a microphone.
        // StorageMigrationJob.pauseService runs before the picker opens.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = "audio/*"
        StorageMigrationJob.pauseService()
        startActivityForResult(intent, REQUEST_CODE_ATTACH)
    }

    /**
     * Checks run in a fixed order: no microphone falls back to the file picker, and an active call
     * shows a toast. A missing permission only triggers an async request, so the user must tap
     * again after granting it. A recorder that is already showing is left alone.
     */
    fun handleVoiceRecord() {
        val hasFeatures = Global.features().hasMicrophone(mContext)
        if (!hasFeatures) {
            startActivityForContent()
            return
        }
        if (isInCall()) {
            ToastUtils.showToast(R.string.no_audio_record_phone_call)
            return
        }
        if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager.instance().askForPermissionAsync(Permission.MICROPHONE, mActivity)
            return
        }

        if (recordAudioDialog?.isShowing == true) {
            return
        }

        recordAudioDialog = RecordAudioDialog(mActivity, this)
        recordAudioDialog?.show()
        recordAudioDialog?.startRecord()
    }

    fun stopRecord() {
        // Only a recorder that is currently showing is told to stop.
        if (recordAudioDialog?.isShowing == true) {
            recordAudioDialog?.stopRecord()
        }
    }

    fun handleVoicePlay(audioUri: Uri, title: String?) {
        val playAudioDialog = PlayAudioDialog(mActivity, audioUri, title)
        playAudioDialog.show()
    }


    fun showAssociateOperateDialog() {
        val associateOpterationDialog = AssociateOperationDialog(mActivity)
        associateOpterationDialog.show()
    }


    /**
     * Permission is needed only when storage access is not yet granted and PermissionFileUtil
     * reports that this intent's data requires it.
     */
    fun isStoragePermissionRequired(data: Intent?): Boolean {
        return !PermissionManager.instance().hasPermission(Permission.STORAGE) && PermissionFileUtil.isStoragePermissionRequired(mContext, data, 1)
    }

    private var mPendingAttachmentIntent: Intent? = null
    fun addAttachmentsFromIntent(data: Intent) {

        // Any earlier pending intent is dropped first. When permission is missing, this intent is
        // kept in mPendingAttachmentIntent while the request runs.
        mPendingAttachmentIntent = null

        if (isStoragePermissionRequired(data)) {
            mPendingAttachmentIntent = data
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity)
            return
        }
        IntentUtil.getUriAndMimes(data)
    }

    /**
     * 监听布局变化，上报编辑器的可见高度
     */
    fun listenerKeyBoard() {
        // Every global layout posts a measurement of the composer height divided by the WebView
        // scale. For example, a height of 1200 px at scale 2.0 gives 600. throttleLast emits only
        // the newest value in each 200 ms window.
        val onKeyboardListener = PublishSubject.create<Float>()
        onKeyboardListener.throttleLast(200L, TimeUnit.MILLISECONDS).subscribe {}
        requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).rootView.viewTreeObserver.addOnGlobalLayoutListener {
            requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).post {
                // post runs after the layout pass, by which time the view may be gone, so view?.
                // skips the measurement then.
                view?.findViewById<LightNoteComposer>(R.id.quick_note_composer)?.let {
                    val webview_H: Float = (it.height).toFloat() / (it.mWebView.scale)
                    onKeyboardListener.onNext(webview_H)
                }
            }
        }
    }


    /**
     * Every branch requires RESULT_OK and non-null data, so cancelled pickers change nothing.
     * Missing location and note extras become empty strings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_ATTACH -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    addAttachmentsFromIntent(data)
                }
            }
            REQUEST_CODE_LOCATION -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val name = data.getStringExtra("name") ?: ""
                    val detail = data.getStringExtra("detail") ?: ""
                    val locationElement = LocationElement(name = name, detail = detail)
                    requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.LOCATION_UPDATE, locationElement)
                }
            }
            REQUEST_CODE_SEARCH_NOTE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val updateNoteGuid = data.getStringExtra("extra_result_note_guid") ?: ""
                    val updateNoteTitle = data.getStringExtra("extra_result_note_title") ?: ""
                    val noteElmenet = NoteElement(updateNoteGuid, updateNoteTitle)
                    requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.NOTE_UPDATE, arrayOf(noteElmenet))
                }
            }
            REQUEST_CODE_ADD_CONTACT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Unlike the other branches, the contact extra is passed on as read, without
                    // an empty-string default.
                    addContactResult = data.getStringExtra("extra_data")
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "addContactResult: $addContactResult")
                    }
                    requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.CONTACT_UPDATE, addContactResult)
                }
            }

            REQUEST_CODE_UPDATE_NOTE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val updateNoteGuid = data.getStringExtra("extra_result_note_guid") ?: ""
                    val updateNoteTitle = data.getStringExtra("extra_result_note_title") ?: ""
                    val noteElmenet = NoteElement(updateNoteGuid, updateNoteTitle)
                    // The old guid from currentNoteElement is paired with the newly chosen note,
                    // so the editor replaces the right binding.
                    val updateNoteElement = UpdateNoteElement(currentNoteElement.noteGuid, noteElmenet)
                    requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.NOTE_BIND_UPDATE, updateNoteElement)
                }
            }
        }

    }

    /**
     * Only AudioManager.MODE_IN_CALL counts as a call here. Any other mode, or a missing
     * AudioManager, returns false.
     */
    fun isInCall(): Boolean {
        val audioManager = mAudioManagerLazyInitializer.get()
        return if (audioManager == null) {
            false
        } else audioManager.mode == AudioManager.MODE_IN_CALL
    }

    fun showExitDialog() {
        // The dialog is configured once as a full-width sheet at the bottom. Later calls reuse it,
        // and the isShowing check stops it from being shown twice.
        if (mExitDialog == null) {
            mExitDialog = NoteExitDialog(requireContext(), R.style.Dialog_ExitAuth)
            mExitDialog!!.setExitCallback(object : NoteExitDialog.NoteExitCallback {
                override fun exitDialog() {
                    finishActivity()
                }
            })
            val dialogWindow = mExitDialog!!.window
            val lP = dialogWindow!!.attributes
            lP.width = ViewGroup.LayoutParams.MATCH_PARENT
            lP.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lP.gravity = Gravity.BOTTOM
            dialogWindow.attributes = lP
        }
        if (!mExitDialog!!.isShowing) {
            mExitDialog!!.show()
        }
    }

    /**
     * Pads single digits for the default time text: 7 gives "07" and 12 stays "12".
     */
    fun get2LengthString(num: Int): String {
        return if (num < 10) {
            "0$num"
        } else num.toString()
    }

    /**
     * The location is always stored. It is sent at once only when the editor is ready; otherwise
     * onReady sends it later.
     */
    fun startLocation(locationElement: LocationElement){
        defaultLocation = locationElement
        if(isEditorReady){
            requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.LOCATION_UPDATE, locationElement)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any value other than UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO leaves darkMode false. The
        // mode reaches the editor only when Pref.USE_FOLLOW_SYSTEM is on.
        val flags: Int = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val modeElement = ModeElement(false)
        when (flags) {
            Configuration.UI_MODE_NIGHT_NO -> {
                modeElement.darkMode = false
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                modeElement.darkMode = true
            }
        }
        val isAutoMode = Pref.USE_FOLLOW_SYSTEM.getValue()
        if(isAutoMode)requireView().findViewById<LightNoteComposer>(R.id.quick_note_composer).execCommand(LightNoteCommand.UPDATE_MODE, modeElement)
    }

    /**
     * The same TAG string serves as the fragment name.
     */
    override fun getFragmentName() = TAG

}
