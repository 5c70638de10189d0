/*
 * Builds the script that runs one command in the editor and then reports back to the named bridge
 * with the command's id.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.arch.releasetype.ReleaseType

class ExecJsCommand(
    data: Any?,
    ceCommand: CeCommand<*>,
    id: Int,
    releaseType: ReleaseType = ReleaseType.CURRENT,
    private val mBridgeName: String
) : CeJsCommand(data = data,
                ceCommand = ceCommand,
                id = id,
                releaseType = releaseType) {

    /**
     * Data that is not a String reaches js as null. With bridge "EN" and id 7 the script ends with
     * "EN.commandExecuted(7);", which runs after the execCommand statement.
     */
    override fun script(): String {
        return "${js(functionName = "execCommand", data = data as? String)};" +
            "$mBridgeName.commandExecuted($id);"
    }
}
