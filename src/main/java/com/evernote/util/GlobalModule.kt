/*
 * Dagger module whose companion supplies the message manager, a Random and a visibility tracker.
 */
package com.evernote.util

import android.app.Application
import com.evernote.android.arch.common.globals.VisibilityTracker
import com.evernote.messages.MessageManager
import dagger.Module
import dagger.Provides
import java.util.Random
import javax.inject.Singleton

@Module
abstract class GlobalModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideMessageManager(): MessageManager {
            return MessageManager.getInstance()
        }

        /**
         * Unscoped, so every injection gets its own Random.
         */
        @Provides
        @JvmStatic
        fun provideRandom(): Random = Random()

        /**
         * One tracker per component, built from the Application.
         */
        @Provides
        @Singleton
        @JvmStatic
        fun provideVisibilityTracker(application: Application): VisibilityTracker {
            return AppVisibilityTracker(application)
        }
    }
}
