/*
 * Injects field dependencies into an existing SharingContentProvider. injectMembers wraps each
 * stored provider in DoubleCheck.lazy and assigns the resulting Lazy to the instance's
 * mimeTypeFinder and fileSharingAppAdapter fields. The wrapped providers are not invoked during
 * injection, so the MimeTypeFinder and the adapter are created only when first requested through
 * the Lazy and are then reused.
 */
package com.evernote.android.permission.sharing;

import com.evernote.android.arch.common.util.MimeTypeFinder;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class SharingContentProvider_MembersInjector implements MembersInjector<SharingContentProvider> {
  public final Provider<MimeTypeFinder> mimeTypeFinderProvider;

  public final Provider<FileSharingAppAdapter> fileSharingAppAdapterProvider;

  public SharingContentProvider_MembersInjector(Provider<MimeTypeFinder> mimeTypeFinderProvider,
      Provider<FileSharingAppAdapter> fileSharingAppAdapterProvider) {
    this.mimeTypeFinderProvider = mimeTypeFinderProvider;
    this.fileSharingAppAdapterProvider = fileSharingAppAdapterProvider;
  }

  @Override
  public void injectMembers(SharingContentProvider instance) {
    // A new Lazy is made on each injectMembers call, so two injected instances share memoized
    // values only if the underlying providers are scoped.
    injectMimeTypeFinder(instance, DoubleCheck.lazy(mimeTypeFinderProvider));
    injectFileSharingAppAdapter(instance, DoubleCheck.lazy(fileSharingAppAdapterProvider));
  }

  public static MembersInjector<SharingContentProvider> create(
      Provider<MimeTypeFinder> mimeTypeFinderProvider,
      Provider<FileSharingAppAdapter> fileSharingAppAdapterProvider) {
    return new SharingContentProvider_MembersInjector(mimeTypeFinderProvider, fileSharingAppAdapterProvider);
  }

  public static void injectFileSharingAppAdapter(SharingContentProvider instance,
      Lazy<FileSharingAppAdapter> fileSharingAppAdapter) {
    instance.fileSharingAppAdapter = fileSharingAppAdapter;
  }

  public static void injectMimeTypeFinder(SharingContentProvider instance,
      Lazy<MimeTypeFinder> mimeTypeFinder) {
    instance.mimeTypeFinder = mimeTypeFinder;
  }
}
