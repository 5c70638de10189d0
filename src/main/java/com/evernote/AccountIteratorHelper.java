/*
 * Gives the startup thread a raw iterator over the account manager's accounts.
 */
package com.evernote;

import com.evernote.util.Global;

import java.util.Iterator;

final class AccountIteratorHelper  {
    static Iterator getAccountIterator() {
        return Global.accountManager().getAccounts().iterator();
    }
}
