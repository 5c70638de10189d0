/*
 * Callback that reports generated summary text, or a failure with no details.
 */
package com.obnevio.summary

interface SummaryCallback {

    /**
     * 成功
     */
    fun onSuccess(summary : String)

    /**
     * 失败
     */
    fun onFailure()

}
