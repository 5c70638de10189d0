/*
 * Passcode-based string encryption with AES, and decryption with AES or RC2.
 */
package com.evernote.android.lib.encryption

interface Encryption {

    fun decryptAES(text: String, passCode: String): String

    fun decryptRC2(text: String, passCode: String): String

    fun encryptAES(text: String, passCode: String): String
}
