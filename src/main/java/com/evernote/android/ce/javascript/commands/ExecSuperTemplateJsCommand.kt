/*
 * Wraps a super template command with its data and id. The script comes entirely from
 * SuperTemplateJsScriptBuilder using only the command and data.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.arch.releasetype.ReleaseType

class ExecSuperTemplateJsCommand(
    data: Any?,
    val command: ExecSuperTemplateCommand,
    id: Int,
    releaseType: ReleaseType = ReleaseType.CURRENT
) : CeJsCommand(data = data, ceCommand = command, id = id, releaseType = releaseType) {

    override fun script(): String = SuperTemplateJsScriptBuilder.build(command, data)
}
