/*
 * Decrypts and encrypts crypt blocks, each as a Single that does its work on the IO scheduler only
 * when subscribed. decrypt chooses AES or RC2 from the request's cipher field, then wraps the
 * plaintext together with the block id in CeCrypt JSON. encrypt AES-encrypts the plainText of each
 * CryptInfo with the given password and returns new copies.
 */
package com.evernote.android.ce.crypto

import com.evernote.android.lib.encryption.Encryption
import com.squareup.moshi.Moshi

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CeCrypto @Inject constructor(
        private val moshi: Moshi,
        private val encryption: Encryption
) {

    fun decrypt(decryptedRequest: DecryptionRequest, passPhrase: String): Single<String> {
        return Single
                .fromCallable {
                    val result =
                            if ("AES" == decryptedRequest.cipher) {
                                encryption.decryptAES(decryptedRequest.cipherText, passPhrase)
                            } else {
                                encryption.decryptRC2(decryptedRequest.cipherText, passPhrase)
                            }

                    // The result is serialized as {"decrypt": ...} through CeCryptJsonAdapter,
                    // with the Decrypt contents written by Moshi's Decrypt adapter.
                    val adapter = moshi.adapter(CeCrypt::class.java)
                    val json = adapter.toJson(CeCrypt(
                            decrypt = Decrypt(
                                    result,
                                    CryptoBlockId(decryptedRequest.id)
                            )
                    ))
                    return@fromCallable json
                }
                .subscribeOn(Schedulers.io())
    }

    fun encrypt(cryptInfo: List<CryptInfo>, password: String): Single<List<CryptInfo>> {
        return Single.fromCallable {
            cryptInfo.asSequence()
                    .map {
                        // Each copy clears plainText after encrypting it, so the returned list
                        // carries only ciphertext, and the input list is left unchanged.
                        return@map it.copy(
                                plainText = "",
                                cipherText = encryption.encryptAES(it.plainText, password)
                        )
                    }
                    .toList()
        }.subscribeOn(Schedulers.io())
    }

}
