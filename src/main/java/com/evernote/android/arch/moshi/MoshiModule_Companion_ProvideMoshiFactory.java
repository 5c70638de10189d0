/*
 * Supplies a Moshi instance by calling provideMoshi on the stored companion module, with no other
 * inputs. get goes through provideInstance to proxyProvideMoshi, which rejects a null result, and
 * the module is invoked on every get.
 */
package com.evernote.android.arch.moshi;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiModule_Companion_ProvideMoshiFactory implements Factory<Moshi> {
  public final MoshiModule.Companion module;

  /**
   * The module is kept as given; a null module only fails when get runs.
   */
  public MoshiModule_Companion_ProvideMoshiFactory(MoshiModule.Companion module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    return provideInstance(module);
  }

  public static Moshi provideInstance(MoshiModule.Companion module) {
    return proxyProvideMoshi(module);
  }

  public static MoshiModule_Companion_ProvideMoshiFactory create(MoshiModule.Companion module) {
    return new MoshiModule_Companion_ProvideMoshiFactory(module);
  }

  public static Moshi proxyProvideMoshi(MoshiModule.Companion instance) {
    // Throws NullPointerException with this message if provideMoshi returns null.
    return Preconditions.checkNotNull(
        instance.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
