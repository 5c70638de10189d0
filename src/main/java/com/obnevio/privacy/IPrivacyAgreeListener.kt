/*
 * Callback through which a privacy prompt reports agreement or refusal.
 */
package com.obnevio.privacy

interface IPrivacyAgreeListener {

    /**
     * 同意
     */
    fun agree()

    /**
     * 拒绝
     */
    fun refuse()

}
