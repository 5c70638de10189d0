/*
 * One callback reporting whether processing of remote style sheets failed.
 */
package com.obnevio.clipper

interface StyleSheetDelegate {
    fun didFinishProcessRemoteStyleSheets(failed: Boolean)
}
