/*
 * Dagger module providing one ConnectivityChecker per component: the network-callback version on
 * Android N and later, the broadcast version below that.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.os.Build
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
abstract class ConnectivityCheckerModule {

    @Module
    companion object {
        @JvmStatic
        @Singleton
        @Provides
        fun provideConnectivityChecker(context: Context): ConnectivityChecker =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ConnectivityChecker24(context)
            else ConnectivityChecker21(context)
    }
}
