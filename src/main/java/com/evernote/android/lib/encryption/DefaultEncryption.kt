/*
 * Injectable singleton that hands each Encryption call unchanged to EvernoteEncryption, so callers
 * can depend only on the interface.
 */
package com.evernote.android.lib.encryption

import com.evernote.android.encryption.EvernoteEncryption

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultEncryption @Inject constructor() : Encryption {

    override fun decryptAES(text: String, passCode: String): String =
            EvernoteEncryption.decryptAES(text, passCode)

    override fun decryptRC2(text: String, passCode: String): String =
            EvernoteEncryption.decryptRC2(text, passCode)

    override fun encryptAES(text: String, passCode: String): String =
            EvernoteEncryption.encryptAES(text, passCode)

}
