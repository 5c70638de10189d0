/*
 * Hosts a web-based template gallery and turns the page's requests into native screens, dialogs
 * and template applications. onViewCreated builds a JavaScript bridge over a WebView and a
 * TemplateCommandDispatcher on top of it. onStart feeds the bridge's events and notifications into
 * the view model, and the view model's state returns on the main thread, where handleAction maps
 * each CeAction to a link, popup, form, alert, paywall or template apply. Replies from pickers,
 * alerts, forms and notifications go back to the page through the bridge or the dispatcher. Setup
 * must run in order: injection in onCreate, then bridge creation, then the start-time
 * subscriptions, which are cleared in onStop and made again on each start.
 */
package com.evernote.ui.templates.gallery

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.android.ce.confirmalert.AlertResponseListener
import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.getFormDialogResponse
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider
import com.evernote.android.ce.javascript.commands.ApplyTemplatesFinishedArgument
import com.evernote.android.ce.javascript.commands.ApplyTemplatesFinishedErrorInfo
import com.evernote.android.ce.javascript.commands.ExecCommand
import com.evernote.android.ce.javascript.commands.ExecSuperTemplateCommand
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.templategallery.TemplateType
import com.evernote.client.AppAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.payment.RxBusPaymentCompletedBean
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.cooperation.paywall.CoSpacePaywallType
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.phone.NavigationManager
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ActivateAppCe
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ApplyPersonalTemplate
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ApplySuperTemplate
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.CloseSuperTemplate
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.ConfirmAlert
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.DialogRequest
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.NotificationRequest
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.OpenLink
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.OptionsPopup
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction.SuperTemplatePayWall
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult
import com.evernote.util.FeatureUtil
import com.evernote.util.Global
import com.evernote.util.serviceLevelFromString
import com.evernote.util.TabletUtil
import com.obnevio.everconnection.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.DarkModeUtils

import ext.android.fragment.support.withArguments
import ext.io.reactivex.disposables.plusAssign

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import timber.log.Timber

class TemplateGalleryFragment : Fragment(), TemplateOptionsListener, AlertResponseListener, IOnBackPressed {

    /**
     * Dagger subcomponent built in onCreate; onViewCreated derives the JavaScript component from
     * it, so it must exist before the view is created.
     */
    lateinit var component: TemplateGalleryFragmentComponent
    /**
     * Used by the view model delegate, so viewModel must not be read before injection in onCreate
     * has run.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory
    /**
     * Applies gallery templates for ApplySuperTemplate actions and reports a typed
     * TemplateApplyResult that decides where the user is sent next.
     */
    @Inject
    lateinit var templateApplier: TemplateApplier
    /**
     * Applies personal templates; its callback gives a note guid and space and super-note flags
     * instead of a result object.
     */
    @Inject
    lateinit var personalTemplateApplier: PersonalTemplateApplier
    /**
     * Turns native responses into messages the page reads; shared by the dispatcher and the direct
     * bridge calls in this class.
     */
    @Inject
    lateinit var eventParser: CeJavascriptEventParser
    @Inject
    lateinit var featureUtil: FeatureUtil

    /**
     * Read from the arguments; passed to the component builder and to both appliers.
     */
    lateinit var noteData: NoteData
    /**
     * Falls back to UNO when absent; SUPERNOTE hides the native toolbar and sends hardware back to
     * the page.
     */
    lateinit var templateType: TemplateType
    /**
     * When true, a created space is returned to the launching activity instead of opening the
     * space detail screen.
     */
    var isLaunchedFromNote = false

    /**
     * The promo flag and the three ids are read from the arguments only to build the
     * TemplateJsInfoProvider; missing ids become empty strings.
     */
    var promo = false
    var seriesid = ""
    var subseriesId = ""
    var templateId = ""

    /**
     * Created in onViewCreated and used from onStart on, so every use depends on the view having
     * been created first.
     */
    lateinit var bridge: CeJsBridgeAdapter
    /**
     * Wraps the bridge for the higher-level replies: apply finished, account update, alert and
     * form resolution.
     */
    lateinit var commandDispatcher: TemplateCommandDispatcher
    /**
     * Shows snackbar notifications requested by the page and sends the user's responses back to
     * it.
     */
    lateinit var actionNotificationPipeline: ActionNotificationPipeline
    lateinit var templateJsInfoProvider: TemplateJsInfoProvider

    // Creates the view model lazily and binds it to the fragment lifecycle on first access.
    private val viewModelDelegate = object : ReadOnlyProperty<Fragment, TemplateGalleryViewModel> {

        // One delegate exists per fragment instance, so the provider lookup and the observer
        // registration run once per instance.
        private var instance: TemplateGalleryViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): TemplateGalleryViewModel {
            if (instance == null) {
                // The model is scoped to the fragment's ViewModelStore, so a recreated fragment
                // gets the kept model but registers a new lifecycle observer through its own
                // delegate.
                val model = ViewModelProviders.of(thisRef, factory).get(TemplateGalleryViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                instance = model
            }
            return instance!!
        }

    }

    /**
     * First read in onViewCreated to build the bridge's setup data.
     */
    val viewModel by viewModelDelegate

    /**
     * Holds subscriptions made in onStart; clear in onStop disposes them but keeps the container
     * usable for the next start.
     */
    val startDisposable = CompositeDisposable()
    /**
     * Cleared in onDestroyView, tying anything added here to the view's lifetime.
     */
    val createDisposable = CompositeDisposable()

    /**
     * Used to post navigation from the appliers' callbacks, so it runs on the main thread whatever
     * thread the callback uses.
     */
    val mHandler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without note data onCreate returns here, skipping the argument reads, injection and bus
        // registration below.
        noteData = arguments?.getParcelable(ARG_NOTE_DATA) ?: return

        // The nullable cast lets a missing value fall back to UNO.
        templateType = (arguments?.get(ARG_TEMPLATE_TYPE) as TemplateType? ?: TemplateType.UNO)
        isLaunchedFromNote = arguments?.getBoolean(ARG_LAUNCH_FROM_NOTE) ?: false

        promo = arguments?.getBoolean(EXTRA_PROMO) ?: false
        seriesid = arguments?.getString(EXTRA_SERIESID) ?: ""
        subseriesId = arguments?.getString(EXTRA_SUBSERIESID) ?: ""
        templateId = arguments?.getString(EXTRA_TEMPLATEID) ?: ""

        Timber.i { "current template type is $templateType, isLaunchedFromNote = $isLaunchedFromNote" }

        // Captures the launch options that the bridge receives in onViewCreated.
        templateJsInfoProvider = TemplateJsInfoProvider(templateType, promo, seriesid, subseriesId, templateId)

        // Finds a parent component creator, builds the fragment subcomponent with this fragment
        // and the note data, then fills the @Inject fields.
        component = Components.findAny(this, TemplateGalleryFragmentComponentCreator::class.java)
            .plusTemplateGalleryFragmentComponentBuilder()
            .fragment(this)
            .noteData(noteData)
            .build()
            .also { it.inject(this) }

        // Enables the sticky payment-completed subscriber below; undone in onDestroy.
        RxBus.getInstance().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_template_gallery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds the bridge over the WebView container, seeded with view model setup data for the
        // current dark mode and template type; the adapter observes the fragment's lifecycle, not
        // the view's.
        bridge = component.plusTemplateGalleryJsComponent()
            .webView(requireView().findViewById(R.id.templates_web_view_container))
            .ceSetupData(viewModel.setupData(isDarkMode(), templateType))
            .infoProvider(templateJsInfoProvider)
            .build()
            .ceJsBridgeAdapter()
            .also { lifecycle.addObserver(it) }
        // Depends on the bridge, so it is created right after it.
        commandDispatcher = TemplateCommandDispatcher(bridge, eventParser)

        // Super-note galleries have no native toolbar; back is passed to the page through
        // onBackPressed.
        if (templateType == TemplateType.SUPERNOTE) requireView().findViewById<Toolbar>(R.id.template_gallery_toolbar).visibility = View.GONE
        // The pipeline needs the view for snackbars and the bridge for replies, so it follows
        // bridge creation.
        initNotificationPipeline(view)
        initializeToolbar()
    }

    override fun onStart() {
        super.onStart()

        // Page requests and notifications share one view model input, each wrapped as a
        // HandleJsRequest event; the view model is the subscriber.
        val reqs = bridge.handleEvents()
        startDisposable += Observable.merge(reqs, bridge.handleNotifications()).
            map { TemplateGalleryUiEvent.HandleJsRequest(it) }.
            subscribe(viewModel)

        // Every state emission reaches handleAction on the main thread; a null or unhandled action
        // falls to the else branch and does nothing.
        startDisposable += viewModel.observeState().observeOn(AndroidSchedulers.mainThread()).subscribe {
            handleAction(it.ceAction)
        }
    }

    override fun onStop() {
        startDisposable.clear()
        super.onStop()

    }

    override fun onDestroy() {
        // Stops bus delivery to this fragment and removes any sticky payment-completed event the
        // bus still holds.
        RxBus.getInstance().unregister(this)
        RxBus.getInstance().removeStickyEvent(RxBusPaymentCompletedBean::class.java)
        super.onDestroy()
    }

    override fun onDestroyView() {
        createDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Dispatches on the action type; navigation, dialogs and results to the page each start from
     * here.
     */
    fun handleAction(action: CeAction?) {
        when (action) {
            is OpenLink -> {
                try {
                    // Opens the uri in any app that handles ACTION_VIEW, marked with a
                    // launched-from flag; with no such app a toast is shown instead.
                    startActivity(Intent(Intent.ACTION_VIEW, action.uri).apply {
                        putExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", true)
                    })
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.browser_unavailable, Toast.LENGTH_LONG).show()
                }
            }

            is OptionsPopup -> showOptionsPopup(action.optionsPopupRequest)

            is DialogRequest -> showDialogOptionsRequest(action.formDialogRequest)

            is ActivateAppCe -> {
                // Only a CE app activation closes the gallery, after saving the result to the host
                // when it is a TemplateGalleryActivity; other apps are ignored.
                if (action.app.app == CeApp.CE) {
                    (activity as? TemplateGalleryActivity)?.saveResult(action.app)
                    activity?.finish()
                }
            }

            is NotificationRequest -> actionNotificationPipeline.showRequest(action.notificationRequest)

            is ConfirmAlert -> showConfirmAlertDialog(action.confirmAlertRequest)

            is CloseSuperTemplate -> {
                activity?.finish()
            }

            is SuperTemplatePayWall -> {
                // Opens the tier carousel for the default account, with the service level parsed
                // from the event's string and the event's offer.
                startActivity(NewTierCarouselActivity.generateIntent(
                    Global.defaultAccount(), context,
                    true,
                    serviceLevelFromString(action.payWallEvent.serviceLevel),
                    action.payWallEvent.offer
                ))
            }

            is ApplyPersonalTemplate -> {
                val applyPersonalTemplateEvent = action.applyPersonalTemplateEvent
                // The callback reports success with a note guid and flags; failures only reach the
                // page through applyTemplateFinished.
                personalTemplateApplier.apply(applyPersonalTemplateEvent, noteData, context,
                    object : PersonalTemplateApplier.ICallback {
                        override fun applyFinished(
                            success: Boolean,
                            noteGuid: String?,
                            error: String?,
                            isSpaceNote: Boolean,
                            isSuperNote: Boolean
                        ) {
                            Timber.i { "apply template finished, success=$success, noteGuid=$noteGuid, error=$error" }
                            // The page learns the outcome on success and failure alike; the
                            // command is fire-and-forget, and navigation follows only on success.
                            commandDispatcher.applyTemplateFinished(
                                ApplyTemplatesFinishedArgument(
                                    success,
                                    ApplyTemplatesFinishedErrorInfo(errorMessage = error)
                                )
                            ).subscribe()
                            if (success) {
                                mHandler.post {
                                    // Personal notes open in the note view; space notes are
                                    // returned to the host activity and the gallery closes.
                                    if (!isSpaceNote) {
                                        viewNote(TemplateNoteApplyResult(noteGuid, isSpaceNote, isSuperNote))
                                    } else {
                                        viewSpaceNote(noteGuid, isSuperNote)
                                    }
                                }
                            }
                        }
                    })
            }

            is ApplySuperTemplate -> {
                val templateData = action.templateData
                // Unlike the personal path, the result object's subtype picks the destination.
                templateApplier.apply(
                        templateData,
                        noteData,
                        context,
                        object : TemplateApplier.ICallback {
                            override fun applyFinished(success: Boolean, error: String?, templateApplyResult: TemplateApplyResult?) {
                                commandDispatcher.applyTemplateFinished(
                                    ApplyTemplatesFinishedArgument(
                                        success,
                                        ApplyTemplatesFinishedErrorInfo(errorMessage = error)
                                    )
                                ).subscribe()
                                if (success) {
                                    mHandler.post {
                                        // Notebook opens its first note and posts a notebook
                                        // intent; Space goes to viewSpace; Note mirrors the
                                        // personal path; SpaceNotebook returns its first note as a
                                        // space note; anything else does nothing.
                                        when (templateApplyResult) {
                                            is TemplateNotebookApplyResult -> {
                                                viewNote(
                                                    TemplateNoteApplyResult(
                                                        templateApplyResult.firstNoteGuid,
                                                        false,
                                                        templateApplyResult.isFirstNoteSuperNote
                                                    )
                                                )
                                                // Posted sticky, so the bus keeps the bean for
                                                // subscribers that register after this point;
                                                // skipped when the notebook guid is null.
                                                if(templateApplyResult.notebookGuid!=null){
                                                    val account = Global.defaultAccount();
                                                    val bean = HomeRxBusBean();
                                                    bean.notebookGuid = templateApplyResult.notebookGuid;
                                                    bean.intent = account.notebooks().getViewPersonalNotebookIntent(templateApplyResult.notebookGuid, templateApplyResult.notebookName);
                                                    RxBus.getInstance().postSticky(bean);
                                                }
                                            }
                                            is TemplateSpaceApplyResult -> viewSpace(templateApplyResult)
                                            is TemplateNoteApplyResult -> {
                                                if (!templateApplyResult.isSpaceNote) {
                                                    viewNote(templateApplyResult)
                                                } else {
                                                    viewSpaceNote(templateApplyResult.noteGuid, templateApplyResult.isSuperNote)
                                                }
                                            }
                                            is TemplateSpaceNotebookApplyResult -> {
                                                viewSpaceNote(templateApplyResult.firstNoteGuid, templateApplyResult.isFirstNoteSuperNote)
                                            }
                                            else -> {}
                                        }

                                    }
                                } else {
                                    // 11035: the space count limit was hit, so show the space paywall.
                                    if (templateApplyResult is TemplateSpaceApplyResult &&
                                        (templateApplyResult.errorCode != null && templateApplyResult.errorCode == 11035)
                                    ) {
                                        // Only a space result with that code opens the paywall;
                                        // every other failure is shown only by the page.
                                        CooperationSpacePaywallActivity.start(
                                            context,
                                            CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT
                                        )
                                    }
                                }
                            }
                        })
            }
            else -> {}
        }
    }

    fun initNotificationPipeline(view: View) {
        // Responses are resolved on the main thread by sending ResolveActionNotification with the
        // parsed message.
        actionNotificationPipeline = ActionNotificationPipeline(SnackbarActionNotificationFactory(view))
        actionNotificationPipeline.observeResponses()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                bridge.executeCommand(ExecCommand.ResolveActionNotification, eventParser.toMessage(it))
                    .subscribe()
            }
    }

    fun initializeToolbar() {
        // Reads the toolbar from the created view; if it is not found, no listener is set.
        val toolbar = view?.findViewById<Toolbar>(R.id.template_gallery_toolbar)
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePaymentCompleted(paymentCompletedBean: RxBusPaymentCompletedBean) {
        // The payment's success flag is only logged; the refresh below runs either way.
        Timber.i { "receive payment completed message, success=" + paymentCompletedBean.success + ", error=" + paymentCompletedBean.error }
        val account: AppAccount = Global.defaultAccount();
        // Refresh the user's premium info off the main thread, then tell the page the account changed.
        Observable.create<Boolean> { emitter ->
            kotlin.runCatching {
                // Opens a session for the default account, refreshes user and premium info, then
                // saves it.
                val session = EvernoteService.getSession(context, account.info())
                SyncService.refreshUserAndPremiumInfo(session);
                SyncService.saveUserAndPremiumInfo(session, context, session.user, account);
                // One true value then completion; any exception from the refresh is routed to
                // onError instead.
                emitter.onNext(true)
                emitter.onComplete()
            }.onFailure {
                emitter.onError(it)
            }
        }
            .subscribeOn(Schedulers.computation())
            .doOnError { Timber.e(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only after a successful refresh is the page told the account type.
                commandDispatcher.notifyAccountUpdate(account.accountType).subscribe()
            }, {})
    }

    fun isDarkMode(): Boolean = DarkModeUtils.isDarkMode()

    fun viewNote(applyTemplateResult: TemplateNoteApplyResult) {
        // Needs a guid and an attached context, otherwise nothing opens; super notes add a SOURCE
        // extra with their content class.
        if (applyTemplateResult.noteGuid != null && context != null) {
            startActivity(
                    Intent("com.obnevio.everconnection.action.VIEW_NOTE")
                            .setClass(requireContext(), NavigationManager.NoteView.getActivityClass())
                            .putExtra("note_guid", applyTemplateResult.noteGuid).apply {
                                if (applyTemplateResult.isSuperNote) {
                                    putExtra("SOURCE", ContentClassUtil.SUPER_NOTE_CONTENT_CLASS)
                                }
                            }
            )
        }
    }

    fun viewSpace(templateApplyResult: TemplateSpaceApplyResult) {
        // From a note, the space goes back to the host activity; otherwise the detail screen
        // opens; the gallery finishes in both cases.
        if (isLaunchedFromNote) {
            (activity as? TemplateGalleryActivity)?.saveResult(templateApplyResult)
        } else {
            CooperationSpaceDetailActivity.start(context, templateApplyResult.spaceGuid, templateApplyResult.spaceName)
        }
        activity?.finish()
    }

    fun viewSpaceNote(guid: String?, isSuperNote: Boolean) {
        // Returns the note to the host activity marked as a space note instead of opening it here.
        if (guid == null || context == null) return
        (activity as? TemplateGalleryActivity)?.saveResult(TemplateNoteApplyResult(guid, true, isSuperNote))
        activity?.finish()
    }

    override fun optionSelected(dialogId: String, option: OptionsPopupOption) {
        // The reply carries the popup's correlation id and the chosen option's id, so the page can
        // match it to its request.
        bridge.executeCommand(
            ExecCommand.ResolveOptionsPopup,
            eventParser.toMessage(OptionsPopupResponse(dialogId, option.id))
        ).subscribe()
    }

    override fun alertResponseSelected(dialogId: String, result: ConfirmAlertResult) {
        // Passes the template type along so the dispatcher can resolve the alert for the current
        // gallery kind.
        commandDispatcher.resolveConfirmAlert(dialogId, result, templateType).subscribe()
    }

    fun showConfirmAlertDialog(confirmAlertRequest: ConfirmAlertRequest) {
        // Shown in the child fragment manager; this fragment implements AlertResponseListener,
        // whose alertResponseSelected sends the answer on.
        ConfirmAlertDialogFragment.newInstance(confirmAlertRequest).show(childFragmentManager, "confirm_alert_dialog")
    }

    fun showOptionsPopup(optionsPopup: OptionsPopupRequest?) {
        // A null request throws here on the non-null assertion.
        TemplateOptionsBottomDialogFragment.newInstance(optionsPopup!!.correlationId, optionsPopup.options)
            .show(childFragmentManager, "template_options_bottom_dialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A form reply is matched by request code; a missing intent or response is dropped, and
        // other codes go to the superclass.
        if (requestCode == REQ_FORM_DIALOG) {
            data?.getFormDialogResponse()?.let { response ->
                commandDispatcher.resolveFormDialog(response, templateType).subscribe()
            }
        } else {
            Timber.d { "Unrecognized requestCode :: $requestCode" }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun showDialogOptionsRequest(formDialogRequest: FormDialogRequest) {
        activity?.let {
            // Needs an attached activity; the result comes back to onActivityResult under
            // REQ_FORM_DIALOG.
            startActivityForResult(FormDialogRequestActivity.intent(it, formDialogRequest), REQ_FORM_DIALOG)
        }
    }

    override fun onBackPressed(): Boolean {
        // Other types return false so default back handling goes on; SUPERNOTE sends
        // HandleHardwareBack to the page and consumes the event.
        if (templateType != TemplateType.SUPERNOTE) {
            return false
        }
        bridge.executeSuperTemplateCommand(ExecSuperTemplateCommand.HandleHardwareBack).subscribe()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Phones are locked to portrait while the gallery is visible.
        if (!TabletUtil.isTablet()) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onPause() {
        if (!TabletUtil.isTablet()) {
            // Restores sensor rotation on phones so the portrait lock from onResume holds only
            // while this fragment is resumed.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        super.onPause()
    }

    companion object {
        /**
         * Argument keys written by newInstance and read in onCreate.
         */
        const val ARG_NOTE_DATA = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA"
        const val ARG_TEMPLATE_TYPE = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE"
        const val ARG_LAUNCH_FROM_NOTE = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.LAUNCH_FROM_NOTE "

        const val EXTRA_PROMO = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO"
        const val EXTRA_SERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID"
        const val EXTRA_SUBSERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID"
        const val EXTRA_TEMPLATEID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID"

        /**
         * Request code for the form dialog activity, matched in onActivityResult.
         */
        const val REQ_FORM_DIALOG = 521

        /**
         * Stores every option as an argument; null ids are kept as given and read back as empty
         * strings, and a null noteData makes onCreate return early.
         */
        fun newInstance(
            noteData: NoteData?,
            templateType: TemplateType = TemplateType.UNO,
            launchFromNote: Boolean,
            promo: Boolean,
            seriesid: String? = "",
            subseriesid: String? = "",
            templateid: String? = ""

        ) =
            TemplateGalleryFragment().withArguments(
                ARG_NOTE_DATA to noteData,
                ARG_TEMPLATE_TYPE to templateType,
                ARG_LAUNCH_FROM_NOTE to launchFromNote,
                EXTRA_PROMO to promo,
                EXTRA_SERIESID to seriesid,
                EXTRA_SUBSERIESID to subseriesid,
                EXTRA_TEMPLATEID to templateid
            )
    }
}
