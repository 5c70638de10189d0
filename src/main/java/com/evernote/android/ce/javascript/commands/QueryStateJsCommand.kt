/*
 * Turns a state query into a JavaScript statement that reports the answer back through the named
 * bridge.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.arch.releasetype.ReleaseType

class QueryStateJsCommand(data: Any?,
                          ceCommand: CeCommand<*>,
                          id: Int,
                          releaseType: ReleaseType = ReleaseType.CURRENT,
                          private val mBridgeName: String
) : CeJsCommand(data, ceCommand, id, releaseType) {

    /**
     * The command id goes first so the bridge can match the reply. Data that is not a String
     * reaches js as null.
     */
    override fun script(): String = "$mBridgeName.sendState(${id}, ${js("queryCommandState", data as? String)});"
}
