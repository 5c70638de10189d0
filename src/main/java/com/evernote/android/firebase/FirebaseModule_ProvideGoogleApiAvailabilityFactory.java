/*
 * Provides GoogleApiAvailability through FirebaseModule.provideGoogleApiAvailability, which takes
 * no inputs, so one shared INSTANCE serves every create() call.
 */
package com.evernote.android.firebase;

import com.google.android.gms.common.GoogleApiAvailability;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseModule_ProvideGoogleApiAvailabilityFactory implements Factory<GoogleApiAvailability> {
  public static final FirebaseModule_ProvideGoogleApiAvailabilityFactory INSTANCE = new FirebaseModule_ProvideGoogleApiAvailabilityFactory();

  @Override
  public GoogleApiAvailability get() {
    return provideInstance();
  }

  public static GoogleApiAvailability provideInstance() {
    return proxyProvideGoogleApiAvailability();
  }

  public static FirebaseModule_ProvideGoogleApiAvailabilityFactory create() {
    return INSTANCE;
  }

  public static GoogleApiAvailability proxyProvideGoogleApiAvailability() {
    // A null from the module method becomes a NullPointerException carrying this message rather
    // than being returned.
    return Preconditions.checkNotNull(FirebaseModule.provideGoogleApiAvailability(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
