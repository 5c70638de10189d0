/*
 * Turns JavaScript messages from the template gallery's editor page into UI actions and pairs them
 * with the choice of which editor file the web view should load. Each HandleJsRequest UI event is
 * routed through handleJsCeEvent or handleCeNotification into a CeAction, or into nothing when the
 * message only needs analytics tracking or has no handler. onCreate combines that action stream
 * with a web view URL stream into TemplateGalleryState values. setupData builds the
 * CommonEditorSetup passed to the editor, drawing on the injected NoteData, TemplateFeature and
 * accounts.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.evernote.Pref
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.ce.Editor
import com.evernote.android.ce.EditorManager
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.downloader.DownloadRemoteCeResolver
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.event.CeOpenLink
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.DeleteTemplateConfirmAlertEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplateAnalytic
import com.evernote.android.ce.event.SuperTemplatePayWallEvent
import com.evernote.android.ce.event.UpdateTemplateFormDialogEvent
import com.evernote.android.ce.javascript.bridge.JsRequest
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.templategallery.TemplateType
import com.evernote.android.ce.template.TemplateFeature
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction
import com.evernote.util.Global
import com.obnevio.note.composer.richtext.ce.CommonEditorSetupFactory
import ext.io.reactivex.mapNotNull
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import org.json.JSONObject
import timber.log.Timber

@SuppressLint("StaticFieldLeak")
class TemplateGalleryViewModel @Inject constructor(
    private val openLinkParser: CeOpenLinkParser,
    private val releaseType: ReleaseType,
    private val downloadLatestCeResolver: DownloadRemoteCeResolver,
    private val templateGalleryPrefProvider: TemplateGalleryPrefsProvider,
    private val editorManager: EditorManager,
    private val templateFeature: TemplateFeature,
    private var account: AppAccount,
    private val noteData: NoteData
) : ObservableViewModel<TemplateGalleryState, TemplateGalleryUiEvent>() {

    /**
     * Maps a notification name and its string payload to an action. Any exception thrown along the
     * way, such as malformed JSON in data, is logged and yields null, so the stream in onCreate
     * drops the message instead of ending.
     */
    private fun handleCeNotification(
        ceNotification: CeNotification,
        data: String
    ): CeAction? {
        return try {
            when (ceNotification) {
                CeNotification.OPEN_LINK -> {
                    val link: CeOpenLink? = openLinkParser.parse(data)
                    // normalizeScheme lower-cases the scheme, so hrefs starting with HTTPS and
                    // https produce the same Uri scheme.
                    val normalizedUri = Uri.parse(link?.href).normalizeScheme()
                    CeAction.OpenLink(normalizedUri)
                }
                CeNotification.TEMPLATE_ANALYTICS -> {

                    var category = ""
                    var action = ""
                    var label = ""
                    // data must be a JSON object; any other payload throws here and ends up in the
                    // catch below.
                    val payload = JSONObject(data)
                    if (payload.has("info")) {
                        category = payload.optString("category")
                        action = payload.optString("action")
                        label = payload.optString("label")
                    } else {
                        category = payload.optString("category")
                        action = payload.optString("action")
                        label = payload.optString("label")
                    }
                    // Events are tracked only when a category is present. optString gives an empty
                    // string for missing keys, so a missing action is sent as an empty string and
                    // a missing label as a single space.
                    if (!TextUtils.isEmpty(category)) {
                        GATracker.trackEvent(
                            category, if (TextUtils.isEmpty(action)) "" else action, if (TextUtils.isEmpty(
                                    label
                                )
                            ) " " else label
                        )
                    }
                    // Analytics produce no UI action, so null tells mapNotNull in onCreate to emit
                    // nothing.
                    null
                }
                CeNotification.APPLY_SUPER_TEMPLATE -> {
                    CeAction.ApplySuperTemplate(data)
                }
                else -> {
                    // Unknown notifications are only logged at debug level and then dropped.
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "Unhandled message - $ceNotification, please implement handler if you would like to handle this")
                    }
                    null
                }
            }
        } catch (e: Throwable) {
            Timber.log(Log.ERROR, null, e, null)
            null
        }
    }

    /**
     * Routes a typed editor event to a CeAction. Most request types are wrapped as they are.
     * Update-form and delete-confirm events are rebuilt as FormDialogRequest and
     * ConfirmAlertRequest, so the UI handles them through the same dialog and confirm-alert
     * actions. SuperTemplateAnalytic is only tracked and returns null.
     */
    private fun handleJsCeEvent(ceEvent: CeEvent): CeAction? {
        return when (ceEvent) {
            is OptionsPopupRequest -> {
                CeAction.OptionsPopup(ceEvent)
            }
            is ActivateAppCeEvent -> {
                CeAction.ActivateAppCe(ceEvent)
            }
            is FormDialogRequest -> {
                CeAction.DialogRequest(ceEvent)
            }
            is ActionNotificationRequest -> {
                CeAction.NotificationRequest(ceEvent)
            }
            is ConfirmAlertRequest -> {
                CeAction.ConfirmAlert(ceEvent)
            }
            is CloseSuperTemplateEvent -> {
                CeAction.CloseSuperTemplate(ceEvent)
            }
            is SuperTemplatePayWallEvent -> {
                CeAction.SuperTemplatePayWall(ceEvent)
            }
            is UpdateTemplateFormDialogEvent -> {
                val event = ceEvent
                // Copies every field across, including the same correlationId and version.
                val formDialogInfo = FormDialogRequest(event.isModal, event.titleText, event.titleIcon, event.formElements, event.submitText, event.cancelText, event.correlationId, event.version)
                CeAction.DialogRequest(formDialogInfo)
            }
            is SuperTemplateAnalytic -> {
                val event = ceEvent
                if (!TextUtils.isEmpty(event.category)) {
                    GATracker.trackEvent(
                        event.category, event.action, event.label
                    )
                }
                null
            }
            is DeleteTemplateConfirmAlertEvent -> {

                val event = ceEvent
                // The delete confirmation keeps its correlationId and texts but becomes a plain
                // ConfirmAlertRequest.
                CeAction.ConfirmAlert(ConfirmAlertRequest(event.correlationId, event.titleText, event.bodyText, event.confirmText, event.confirmType, event.cancelText))
            }
            is ApplyPersonalTemplateEvent -> {
                CeAction.ApplyPersonalTemplate(ceEvent)
            }
            else -> {
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "Unhandled CeEvent :: $ceEvent")
                }
                null
            }
        }
    }

    /**
     * True only when the selected editor is the download-latest variant and the build is internal.
     * onCreate uses this to decide whether to try fetching a remote editor.
     */
    private fun isWebUrlConfigured() = editorManager.selectedEditor() == Editor.CE_UNO_DOWNLOAD_LATEST && releaseType.isInternalBuild

    override fun onCreate() {
        super.onCreate()
        // Converts JS events into UI CeActions, each followed by a reset to NoCeActions
        val jsEventStream = uiEvents().ofType(TemplateGalleryUiEvent.HandleJsRequest::class.java)
            .mapNotNull {
                // Request types other than these two map to NoCeActions, which passes through
                // flatMap on its own.
                when (val event = it.event) {
                    is JsRequest.CeJsEvent -> handleJsCeEvent(event.event)
                    is JsRequest.CeNotificationRequest -> handleCeNotification(event.ceNotification, event.data)
                    else -> CeAction.NoCeActions
                }
            }.flatMap {
                // Each real action is followed by NoCeActions, which clears the action slot right
                // after the action is emitted. Otherwise combineLatest would pair the same action
                // again with a later URL. For example, a ConfirmAlert request yields a state
                // carrying ConfirmAlert and then a state carrying NoCeActions.
                if (it !is CeAction.NoCeActions) {
                    Observable.just(it, CeAction.NoCeActions)
                } else {
                    Observable.just(it)
                }
            }.startWith(CeAction.NoCeActions)

        // doOnError only logs the error; it still reaches the combined stream.
        val actionFlowable = jsEventStream.doOnError {
            Timber.log(Log.ERROR, null, it, null)
        }

        // Read once, so both the local and the server URL variants refer to the editor selected
        // when onCreate ran.
        val fileUrl = editorManager.selectedEditor().fileUrl

        // Falls back to the local editor file when the remote one can't be downloaded
        val uiState =
            Observable.combineLatest(
                actionFlowable, Observable.just(isWebUrlConfigured())
                    .flatMap<TemplateGalleryState.WebViewUrl> {
                        // If the download fails, the error is replaced by the local URL, so the
                        // combined stream keeps running.
                        if (it) {
                            downloadLatestCeResolver.downloadCustomCe()
                                .toObservable()
                                .map<TemplateGalleryState.WebViewUrl> { TemplateGalleryState.WebViewUrl.WebViewFromServer(fileUrl, it) }
                                .onErrorReturnItem(TemplateGalleryState.WebViewUrl.WebViewFromLocal(fileUrl))
                        } else {
                            // Without the remote path, only the local URL follows the initial
                            // WebViewLoading.
                            Observable.just(TemplateGalleryState.WebViewUrl.WebViewFromLocal(fileUrl))
                        }
                    }.startWith(TemplateGalleryState.WebViewUrl.WebViewLoading),
                BiFunction<CeAction, TemplateGalleryState.WebViewUrl, TemplateGalleryState> { ceAction, webViewUrl ->
                    TemplateGalleryState(ceAction, webViewUrl)
                }
            )

        // Both inputs start with an item, so the first state, NoCeActions with WebViewLoading, is
        // emitted as soon as this stream is subscribed.
        uiState.subscribeUntilDestroyed()
    }

    /**
     * Business mode requires both a business user and a business context on the account from the
     * global account manager, while the shard id comes from the injected account. The template URL
     * is passed only when the feature is enabled, otherwise an empty string. The super-template
     * flag is set only for SUPERNOTE.
     */
    fun setupData(isDarkMode: Boolean, templateType : TemplateType): CommonEditorSetup {
        val appAccount = Global.accountManager().account
        val isBusinessAccount = appAccount.info().isUserBusiness() && appAccount.isBusinessContext

        return CommonEditorSetupFactory.create(
            false,
            false,
            false,
            Pref.Test.CE_DEBUG.value,
            appAccount,
            noteData.guid,
            noteData.notebookGuid,
            noteData.isNewNote,
            account.info().shardId,
            null,
            templateFeature.isEnabled(),
            if (templateFeature.isEnabled()) templateFeature.getUrl() else "",
            false,
            isDarkMode,
            defaultApp = CeApp.TEMPLATE_MANAGER,
            isSuperTemplate = templateType == TemplateType.SUPERNOTE
        )
    }
}
