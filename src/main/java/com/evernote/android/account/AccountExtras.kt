package com.evernote.android.account

/**
 * Key for passing an account in intent extras or bundle arguments.
 */
object AccountExtras {
    /**
     * Holds userIdCompat, not userId, so legacy personal contexts stay distinct.
     */
    const val EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID"
}
