/*
 * Dagger module that supplies one app-wide Channels instance, chosen by the device's Android
 * version.
 */
package com.evernote.notifications

import android.os.Build
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlin.jvm.JvmStatic

@Module
abstract class ChannelModule{
    @Module
    companion object{
        @Provides
        @Singleton
        @JvmStatic
        fun provideChannel() : Channels{
            // Notification channels exist only from API 26 (O), so older devices get the empty
            // implementation.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelsImpl()
            } else {
                ChannelsNoOp
            }
        }
    }
}
