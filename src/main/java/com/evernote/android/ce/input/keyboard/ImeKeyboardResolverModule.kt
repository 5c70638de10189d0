/*
 * Dagger module binding ImeKeyboardResolver to the settings-backed DeviceImeKeyboardResolver
 * implementation.
 */
package com.evernote.android.ce.input.keyboard

import dagger.Binds
import dagger.Module

@Module
abstract class ImeKeyboardResolverModule {
    @Binds
    internal abstract fun bindDeviceImeKeyboardResolver(resolver: DeviceImeKeyboardResolver): ImeKeyboardResolver
}
