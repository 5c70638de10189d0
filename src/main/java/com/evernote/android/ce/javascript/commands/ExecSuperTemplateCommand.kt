/*
 * Lists the commands sent to the super template side, each holding the bridge object its call is
 * addressed to. Every command uses "superTemplate" unless it passes another bridge name.
 */
package com.evernote.android.ce.javascript.commands

sealed class ExecSuperTemplateCommand(name: String, isSensitive: Boolean = false,
                                      val bridgeName : String = "superTemplate")
    : CeCommand<ExecSuperTemplateJsCommand>(name, isSensitive) {

    object ApplyTemplatesFinished : ExecSuperTemplateCommand("applyTemplatesFinished")
    object UpdateAccountType : ExecSuperTemplateCommand("updateAccountType")
    object HandleHardwareBack : ExecSuperTemplateCommand("handleBackward")
    /**
     * This object and the next override the bridge to "EN", so their calls are addressed to a
     * different object than the other three.
     */
    object ResolveDeleteTemplate : ExecSuperTemplateCommand("resolveDeleteTemplate", bridgeName = "EN")
    object ResolveUpdateTemplate : ExecSuperTemplateCommand("resolveUpdateTemplate", bridgeName = "EN")
}
