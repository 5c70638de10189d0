package com.evernote.engine.oem

import com.evernote.util.Global

/**
 * Whether the current account is logged in, the check that callers with the same server choice
 * use (the account's service URL when true, the bootstrap file's server URL otherwise).
 */
fun isOemBuild(): Boolean = Global.accountManager().account.isLoggedIn
