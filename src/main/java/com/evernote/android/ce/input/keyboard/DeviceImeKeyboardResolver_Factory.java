/*
 * Dagger factory that builds a DeviceImeKeyboardResolver from an Android Context. get delegates to
 * provideInstance, which asks the provider for a Context and constructs a new resolver on each
 * call.
 */
package com.evernote.android.ce.input.keyboard;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceImeKeyboardResolver_Factory implements Factory<DeviceImeKeyboardResolver> {
  public final Provider<Context> contextProvider;

  public DeviceImeKeyboardResolver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceImeKeyboardResolver get() {
    return provideInstance(contextProvider);
  }

  public static DeviceImeKeyboardResolver_Factory create(Provider<Context> contextProvider) {
    return new DeviceImeKeyboardResolver_Factory(contextProvider);
  }

  /**
   * Used when the Context is already at hand, so no provider lookup is needed.
   */
  public static DeviceImeKeyboardResolver newDeviceImeKeyboardResolver(Context context) {
    return new DeviceImeKeyboardResolver(context);
  }

  public static DeviceImeKeyboardResolver provideInstance(Provider<Context> contextProvider) {
    return new DeviceImeKeyboardResolver(contextProvider.get());
  }
}
