/*
 * Supplies a SharedPreferences instance to Dagger. It takes a Context from the stored provider and
 * passes it to BaseExperimentModule's provider method. get() delegates to the static
 * provideInstance, which goes through the null-checking proxy, so the module method is reached
 * through the same check on either path.
 */
package com.evernote.android.experiment;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory implements Factory<SharedPreferences> {
    /**
     * This provider is queried again on each get() call, because this class keeps no cached
     * preferences instance.
     */
    public final Provider<Context> contextProvider;

    public BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPreferences get() {
        return provideInstance(this.contextProvider);
    }

    public static SharedPreferences provideInstance(Provider<Context> contextProvider) {
        // The Context is resolved first and only then handed to the module, so a failure inside
        // the Context provider surfaces here before any preferences lookup happens.
        return proxyProvideFirebaseSharedPreferences$base_release(contextProvider.get());
    }

    public static BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory create(Provider<Context> contextProvider) {
        return new BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory(contextProvider);
    }

    public static SharedPreferences proxyProvideFirebaseSharedPreferences$base_release(Context context) {
        // If the module method returns null, checkNotNull throws a NullPointerException with this
        // message, so null is never handed back to Dagger.
        return Preconditions.checkNotNull(BaseExperimentModule.provideFirebaseSharedPreferences$base_release(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
