/*
 * Turns a value query into a JavaScript statement that returns the value through the named bridge.
 */
package com.evernote.android.ce.javascript.commands

import com.evernote.android.arch.releasetype.ReleaseType

class QueryValueJsCommand(data: Any?,
                          ceCommand: CeCommand<*>,
                          id: Int,
                          releaseType: ReleaseType = ReleaseType.CURRENT,
                          private val mBridgeName: String
) : CeJsCommand(data, ceCommand, id, releaseType) {

    /**
     * Same shape as the state query, but it calls sendData with the queryCommandValue result.
     * Non-String data reaches js as null.
     */
    override fun script(): String = "$mBridgeName.sendData($id, ${js("queryCommandValue", data as? String)});"
}
