/*
 * Sends template-gallery results back into the JavaScript editor through CeJsBridgeAdapter,
 * returning the bridge's Single to the caller. Confirm-alert and form-dialog answers are routed by
 * TemplateType: SUPERNOTE uses executeSuperTemplateCommand, and other types use executeCommand. In
 * both cases the payload is serialized by eventParser.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.account.AccountType
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.JsRequest
import com.evernote.android.ce.javascript.commands.ApplyTemplatesFinishedArgument
import com.evernote.android.ce.javascript.commands.ExecCommand
import com.evernote.android.ce.javascript.commands.ExecSuperTemplateCommand
import com.evernote.android.ce.javascript.templategallery.TemplateType
import ext.kotlin.withQuotes
import io.reactivex.Single

class TemplateCommandDispatcher(
    private val bridge: CeJsBridgeAdapter,
    private val eventParser: CeJavascriptEventParser
) {
    /**
     * arg is handed to the bridge as is, without going through eventParser.
     */
    fun applyTemplateFinished(arg: ApplyTemplatesFinishedArgument): Single<JsRequest.CommandCallback.ExecuteCommandCallback> {
        return bridge.executeSuperTemplateCommand(
            ExecSuperTemplateCommand.ApplyTemplatesFinished,
            arg
        )
    }

    fun notifyAccountUpdate(accountType: AccountType): Single<JsRequest.CommandCallback.ExecuteCommandCallback> {
        // withQuotes wraps the account type string before it becomes the command argument, unlike
        // the other payloads here, which come from eventParser or arg.
        return bridge.executeSuperTemplateCommand(
            ExecSuperTemplateCommand.UpdateAccountType,
            accountType.toStringValue().withQuotes()
        )
    }

    fun resolveConfirmAlert(
        dialogId: String,
        result: ConfirmAlertResult,
        templateType: TemplateType
    ): Single<JsRequest.CommandCallback.ExecuteCommandCallback> {
        // SUPERNOTE confirmations resolve through ResolveDeleteTemplate, and all other types
        // through ResolveConfirmAlert. The ConfirmAlertResponse payload is identical either way.
        return if (templateType == TemplateType.SUPERNOTE) {
            bridge.executeSuperTemplateCommand(
                ExecSuperTemplateCommand.ResolveDeleteTemplate,
                eventParser.toMessage(
                    ConfirmAlertResponse(dialogId, result)
                )
            )
        } else {
            bridge.executeCommand(
                ExecCommand.ResolveConfirmAlert,
                eventParser.toMessage(
                    ConfirmAlertResponse(dialogId, result)
                )
            )
        }
    }

    fun resolveFormDialog(
        response: FormDialogResponse,
        templateType: TemplateType,
    ): Single<JsRequest.CommandCallback.ExecuteCommandCallback> {
        // SUPERNOTE forms resolve through ResolveUpdateTemplate, and others through
        // ResolveFormDialog, with the same serialized response.
        return if (templateType == TemplateType.SUPERNOTE) {
            bridge.executeSuperTemplateCommand(
                ExecSuperTemplateCommand.ResolveUpdateTemplate,
                eventParser.toMessage(response)
            )
        } else {
            bridge.executeCommand(
                ExecCommand.ResolveFormDialog,
                eventParser.toMessage(response)
            )
        }
    }
}
