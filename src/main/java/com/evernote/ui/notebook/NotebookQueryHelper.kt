/*
 * Lists distinct notebook stack names from two tables of the account database: local notebooks,
 * and remote notebooks that have no business id or a different one from the account's. UNION also
 * removes names found in both tables.
 */
package com.evernote.ui.notebook

import com.evernote.android.data.Converter
import com.evernote.android.data.Fetcher
import com.evernote.util.Global

import java.io.IOException

class NotebookQueryHelperKt {
    companion object {
        const val STACK_NAME_QUERY = "SELECT DISTINCT stack FROM notebooks UNION SELECT DISTINCT stack FROM remote_notebooks WHERE business_id IS NULL OR business_id!=?"

        /**
         * Each thread keeps its own one-element query argument array, which is reused across calls
         * instead of being allocated each time.
         */
        private val singleElementArray = ThreadLocal<Array<String>>()

        @JvmStatic
        @Throws(IOException::class)
        fun getStackNames(): List<String> {
            val account = Global.accountManager().account
            val stackNameQueryArgs = singleElementArray.get() ?: arrayOf("").also { singleElementArray.set(it) }
            // The business id is turned into text to fill the single "?" in the query. Because
            // each thread has its own array, concurrent callers cannot overwrite each other's
            // argument.
            stackNameQueryArgs[0] = account.info().businessId.toString()

            // Each row's stack column is converted to a String. Null values, such as notebooks
            // without a stack, are dropped.
            return Fetcher.of(
                account.databaseHelper.readableDatabase
                    .rawQuery(
                        "SELECT DISTINCT stack FROM notebooks UNION SELECT DISTINCT stack FROM remote_notebooks WHERE business_id IS NULL OR business_id!=?",
                        stackNameQueryArgs
                    )
            ).toList(Converter.STRING).filterNotNull()
        }
    }
}
