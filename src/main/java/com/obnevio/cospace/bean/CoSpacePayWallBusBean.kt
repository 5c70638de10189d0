/*
 * Serializable carrier of a note GUID, an EDAMErrorCode and that error's parameter string.
 */
package com.obnevio.cospace.bean

import com.evernote.edam.error.EDAMErrorCode
import java.io.Serializable

class CoSpacePayWallBusBean(
    var noteGuid: String,
    var errorCode: EDAMErrorCode,
    var errorParam: String
):Serializable
