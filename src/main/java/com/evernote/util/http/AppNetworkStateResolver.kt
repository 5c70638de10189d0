/*
 * Reports the network as reachable exactly when Utils.isNetworkUnreachable returns false for the
 * application context.
 */
package com.evernote.util.http

import com.evernote.Evernote
import com.evernote.ui.helper.Utils

object AppNetworkStateResolver: NetworkStateResolver {

    override fun isNetworkReachable(): Boolean {
        return !Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())
    }

}
