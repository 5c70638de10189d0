/*
 * Stores the account in the intent and returns the same intent for chaining.
 */
package ext.android.content

import android.content.Intent
import com.evernote.client.AppAccount
import com.evernote.util.Global

fun Intent.putAccount(account: AppAccount?): Intent {
    Global.accountManager().putAccount(this, account)
    return this
}
