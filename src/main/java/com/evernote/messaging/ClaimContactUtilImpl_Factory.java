/*
 * Builds ClaimContactUtilImpl instances from a Context provider. get delegates to provideInstance,
 * which reads a Context from the provider and constructs a new object on every call, with no
 * caching. newClaimContactUtilImpl does the same for a Context the caller already holds.
 */
package com.evernote.messaging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClaimContactUtilImpl_Factory implements Factory<ClaimContactUtilImpl> {
  public final Provider<Context> contextProvider;

  public ClaimContactUtilImpl_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override 
  public ClaimContactUtilImpl get() {  
    return provideInstance(contextProvider);
  }

  public static ClaimContactUtilImpl_Factory create(Provider<Context> contextProvider) {  
    return new ClaimContactUtilImpl_Factory(contextProvider);
  }

  /** Proxies {@link ClaimContactUtilImpl#ClaimContactUtilImpl(Context)}. */
  public static ClaimContactUtilImpl newClaimContactUtilImpl(Context context) {  
    return new ClaimContactUtilImpl(context);
  }

  public static ClaimContactUtilImpl provideInstance(Provider<Context> contextProvider) {
    return new ClaimContactUtilImpl(contextProvider.get());
  }
}
