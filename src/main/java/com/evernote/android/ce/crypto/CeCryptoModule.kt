/*
 * Dagger module that binds Encryption to DefaultEncryption and provides CeCrypto built from Moshi
 * and DefaultEncryption.
 */
package com.evernote.android.ce.crypto

import com.evernote.android.lib.encryption.DefaultEncryption
import com.evernote.android.lib.encryption.Encryption
import com.squareup.moshi.Moshi

import dagger.Binds
import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

@Module
abstract class CeCryptoModule {

    @Module
    companion object {
        /**
         * Asks for DefaultEncryption directly, so CeCrypto does not depend on the Encryption
         * binding below.
         */
        @Provides
        @JvmStatic
        fun providesCeCrypto(moshi: Moshi, encryption: DefaultEncryption): CeCrypto =
            CeCrypto(moshi, encryption)
    }

    @Binds
    abstract fun bindsCeEncryption(defaultCeEncryption: DefaultEncryption) : Encryption

}
