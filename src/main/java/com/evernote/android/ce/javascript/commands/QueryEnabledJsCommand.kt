/*
 * Builds the script that asks the editor whether a command is enabled and passes the answer to the
 * bridge with the request id.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.arch.releasetype.ReleaseType

class QueryEnabledJsCommand(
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
     * The queryCommandEnabled result becomes the second argument, so with bridge "EN" and id 3
     * this yields "EN.commandEnabled(3, …);", pairing the answer with its request.
     */
    override fun script(): String {
        return "$mBridgeName.commandEnabled($id, ${js(functionName = "queryCommandEnabled",
                                                      data = data as? String)});"
    }
}
