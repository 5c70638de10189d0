/*
 * Dagger module that binds the injected Application as the app-wide Context and derives an
 * ActivityManager and a @Default-qualified SharedPreferences from that Context.
 */
package com.evernote.android.arch.dagger

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.evernote.android.arch.dagger.qualifier.Default
import dagger.Binds
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
abstract class AndroidModule {
    @Binds
    abstract fun bindContext(application: Application): Context

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideActivityManager(context: Context): ActivityManager {
            return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }

        @JvmStatic
        @Default
        @Provides
        fun provideDefaultSharedPreferences(context: Context): SharedPreferences {
            // This is the file name the platform uses for default preferences, so package
            // com.example.app opens com.example.app_preferences.
            val prefName = "${context.packageName}_preferences"
            return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        }
    }
}
