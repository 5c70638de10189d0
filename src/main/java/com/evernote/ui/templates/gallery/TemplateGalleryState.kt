/*
 * Models the template gallery screen as an immutable pair of one pending CE action and the web
 * view's content source. Each sealed hierarchy allows exactly one branch at a time.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplatePayWallEvent

data class TemplateGalleryState(
    val ceAction: CeAction,
    val webViewUrl: WebViewUrl,
) {

    sealed class CeAction {
        /**
         * Used when no action is pending.
         */
        object NoCeActions : CeAction()
        /**
         * Holds a Uri, while most sibling branches wrap a CE event or request object.
         */
        data class OpenLink(val uri: Uri) : CeAction()
        data class ActivateAppCe(val app: ActivateAppCeEvent) : CeAction()
        data class DialogRequest(val formDialogRequest: FormDialogRequest) : CeAction()
        data class NotificationRequest(val notificationRequest: ActionNotificationRequest) : CeAction()
        data class OptionsPopup(val optionsPopupRequest: OptionsPopupRequest) : CeAction()
        data class ConfirmAlert(val confirmAlertRequest: ConfirmAlertRequest) : CeAction()
        data class CloseSuperTemplate(val closeSuperTemplateEvent: CloseSuperTemplateEvent) : CeAction()
        data class SuperTemplatePayWall(val payWallEvent: SuperTemplatePayWallEvent) : CeAction()
        /**
         * Carries the template as a raw String instead of an event object.
         */
        data class ApplySuperTemplate(val templateData: String) : CeAction()
        data class ApplyPersonalTemplate(val applyPersonalTemplateEvent: ApplyPersonalTemplateEvent) : CeAction()
    }

    sealed class WebViewUrl {
        /**
         * Has no URL yet, unlike the other two branches.
         */
        object WebViewLoading : WebViewUrl()
        data class WebViewFromLocal(val url: String) : WebViewUrl()
        /**
         * Pairs the URL with its HTML, whereas WebViewFromLocal holds only a URL.
         */
        data class WebViewFromServer(val url: String, val html: String) : WebViewUrl()
    }
}
